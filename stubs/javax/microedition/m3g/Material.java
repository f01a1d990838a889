// Part of a stand-in for the M3G (JSR-184) renderer, written because no package registry
// serves JSR-184. It keeps what it is given and draws nothing.
package javax.microedition.m3g;

public class Material extends Object3D {
    // Ambient (1024), diffuse (2048), emissive (4096), specular (8192), with JSR-184 defaults.
    final int[] colors = {0x00333333, 0xFFCCCCCC, 0x00000000, 0x00000000};
    float shininess;

    /** target is an OR of the bits 1024, 2048, 4096 and 8192; each one named gets the colour. */
    public void setColor(int target, int argb) {
        // Zero or unknown bits are ignored here; JSR-184 throws IllegalArgumentException.
        for (int i = 0; i < 4; i++) {
            if ((target & (1024 << i)) != 0) {
                colors[i] = argb;
            }
        }
    }

    public void setShininess(float shininess) {
        this.shininess = shininess;
    }
}
