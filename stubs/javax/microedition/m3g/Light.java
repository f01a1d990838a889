// Part of a stand-in for the M3G (JSR-184) renderer, written because no package registry
// serves JSR-184. It keeps what it is given and draws nothing.
package javax.microedition.m3g;

public class Light extends Node {
    public static final int AMBIENT = 128;
    public static final int DIRECTIONAL = 129;

    int mode = DIRECTIONAL;
    int color = 0xFFFFFF;
    float intensity = 1.0F;

    public void setMode(int mode) {
        // Unchecked; JSR-184 rejects unknown modes.
        this.mode = mode;
    }

    public void setColor(int rgb) {
        color = rgb & 0xFFFFFF;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
