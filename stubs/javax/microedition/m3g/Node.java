// Part of a stand-in for the M3G (JSR-184) renderer, written because no package registry
// serves JSR-184. It keeps what it is given and draws nothing.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    Group parent;
    boolean renderingEnabled = true;
    float alphaFactor = 1.0F;

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    public void setAlphaFactor(float alphaFactor) {
        // JSR-184 rejects values outside [0, 1].
        this.alphaFactor = alphaFactor;
    }
}
