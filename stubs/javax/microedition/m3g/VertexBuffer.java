// Part of a stand-in for the M3G (JSR-184) renderer, written because no package registry
// serves JSR-184. It keeps what it is given and draws nothing.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
    VertexArray positions;
    float positionScale = 1.0F;
    float[] positionBias;
    VertexArray normals;
    int defaultColor = 0xFFFFFFFF;

    public void setPositions(VertexArray positions, float scale, float[] bias) {
        // JSR-184 throws unless positions have three components.
        this.positions = positions;
        this.positionScale = scale;
        this.positionBias = bias == null ? null : bias.clone();
    }

    public void setNormals(VertexArray normals) {
        this.normals = normals;
    }

    public void setDefaultColor(int argb) {
        defaultColor = argb;
    }
}
