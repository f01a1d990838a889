// Part of a stand-in for the M3G (JSR-184) renderer, written because no package registry
// serves JSR-184. It keeps what it is given and draws nothing, but clear() blacks out the target.
package javax.microedition.m3g;

import java.util.Vector;

public class Graphics3D {
    private static Graphics3D instance;

    Object target;
    Camera camera;
    final Transform cameraTransform = new Transform();
    // Light i and a copy of its transform (or null) are at index i of these two lists.
    final Vector<Light> lights = new Vector<Light>();
    final Vector<Transform> lightTransforms = new Vector<Transform>();

    private Graphics3D() {
    }

    /** The one shared instance. */
    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    /** Keeps the target (an lcdui Graphics); binding again just replaces it. */
    public void bindTarget(Object target) {
        // JSR-184 throws IllegalStateException when a target is already bound, and
        // NullPointerException for null.
        this.target = target;
    }

    public void releaseTarget() {
        target = null;
    }

    /** Clears the bound target to black, the default background, as M3G does; the HUD is drawn over it. */
    public void clear(Background background) {
        // With no target bound this does nothing; JSR-184 throws IllegalStateException.
        if (target instanceof javax.microedition.lcdui.Graphics) {
            javax.microedition.lcdui.Graphics g = (javax.microedition.lcdui.Graphics) target;
            g.setColor(0);
            g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        }
    }

    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
        setOrIdentity(cameraTransform, transform);
    }

    /** Draws nothing; node may be null. */
    public void render(Node node, Transform transform) {
    }

    public int addLight(Light light, Transform transform) {
        lights.addElement(light);
        lightTransforms.addElement(copyOrNull(transform));
        return lights.size() - 1;
    }

    /** Replaces light index; an index past the end grows the list instead of throwing. */
    public void setLight(int index, Light light, Transform transform) {
        if (index < 0) {
            throw new IndexOutOfBoundsException("light index " + index);
        }
        while (lights.size() <= index) {
            lights.addElement(null);
            lightTransforms.addElement(null);
        }
        lights.setElementAt(light, index);
        lightTransforms.setElementAt(copyOrNull(transform), index);
    }

    public void resetLights() {
        lights.removeAllElements();
        lightTransforms.removeAllElements();
    }

    private static void setOrIdentity(Transform dst, Transform src) {
        if (src == null) {
            dst.setIdentity();
        } else {
            dst.set(src);
        }
    }

    private static Transform copyOrNull(Transform src) {
        if (src == null) {
            return null;
        }
        Transform copy = new Transform();
        copy.set(src);
        return copy;
    }
}
