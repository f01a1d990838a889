// Part of a stand-in for the M3G (JSR-184) renderer, written because no package registry
// serves JSR-184. It keeps what it is given and draws nothing.
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
    int culling = 160; // CULL_BACK
    int shading = 165; // SHADE_SMOOTH
    boolean twoSidedLighting;
    boolean perspectiveCorrection;

    public void setCulling(int mode) {
        // Unchecked here; JSR-184 rejects unknown modes.
        culling = mode;
    }

    public void setShading(int mode) {
        shading = mode;
    }

    public void setTwoSidedLightingEnable(boolean enable) {
        twoSidedLighting = enable;
    }

    public void setPerspectiveCorrectionEnable(boolean enable) {
        perspectiveCorrection = enable;
    }
}
