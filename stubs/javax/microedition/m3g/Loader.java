// Part of a stand-in for the M3G (JSR-184) renderer, written because no package registry
// serves JSR-184. It keeps what it is given and draws nothing.
//
// The .m3g file is NOT parsed: Loader only checks that the resource exists and then builds a
// fixed scene with one Mesh for each user id the game looks up.
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

public class Loader {
    // 147, 149, 151: player body, body and head (player.m3g); 21: cue (cue.m3g);
    // 18: table or arena mesh (table.m3g, arenaa.m3g, arenab.m3g).
    private static final int[] MESH_IDS = {147, 149, 151, 21, 18};

    private Loader() {
    }

    /**
     * Throws IOException if the resource is missing. Otherwise returns one root, a World whose
     * direct children are Meshes with the user ids above, each with its own Appearance.
     */
    public static Object3D[] load(String name) throws IOException {
        // A phone's M3G reads the MIDlet's JAR; in MicroEmulator this class is on the emulator's
        // class path, so the resource is looked up through the running MIDlet's class.
        javax.microedition.midlet.MIDlet midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
        InputStream in = (midlet != null ? midlet.getClass() : Loader.class).getResourceAsStream(name);
        if (in == null) {
            throw new IOException("resource not found: " + name);
        }
        // A corrupt file still loads here; JSR-184 throws IOException for invalid data.
        in.close();
        World world = new World();
        for (int i = 0; i < MESH_IDS.length; i++) {
            Mesh mesh = new Mesh(new VertexBuffer(),
                    new TriangleStripArray(new int[] {0, 0, 0}, new int[] {3}), new Appearance());
            mesh.userID = MESH_IDS[i];
            world.addChild(mesh);
        }
        return new Object3D[] {world};
    }
}
