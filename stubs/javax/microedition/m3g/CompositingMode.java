// Part of a stand-in for the M3G (JSR-184) renderer, written because no package registry
// serves JSR-184. It keeps what it is given and draws nothing.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    int blending = 68; // REPLACE
    boolean depthTest = true;
    boolean depthWrite = true;
    boolean alphaWrite = true;
    float depthOffsetFactor;
    float depthOffsetUnits;

    /**
     * Stored unchecked; JSR-184 rejects unknown modes with IllegalArgumentException.
     */
    public void setBlending(int mode) {
        blending = mode;
    }

    public void setDepthTestEnable(boolean enable) {
        depthTest = enable;
    }

    public boolean isDepthTestEnabled() {
        return depthTest;
    }

    public void setDepthWriteEnable(boolean enable) {
        depthWrite = enable;
    }

    public void setAlphaWriteEnable(boolean enable) {
        alphaWrite = enable;
    }

    public void setDepthOffset(float factor, float units) {
        depthOffsetFactor = factor;
        depthOffsetUnits = units;
    }
}
