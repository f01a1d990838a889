// Part of a stand-in for the M3G (JSR-184) renderer, written because no package registry
// serves JSR-184. It keeps what it is given and draws nothing.
package javax.microedition.m3g;

public class VertexArray extends Object3D {
    final int componentCount;
    final int componentSize;
    final short[] values;

    /** Never throws: a negative count gives an empty array. */
    public VertexArray(int numVertices, int numComponents, int componentSize) {
        this.componentCount = numComponents;
        this.componentSize = componentSize;
        // JSR-184 throws IllegalArgumentException for out-of-range arguments instead.
        this.values = new short[Math.max(0, numVertices * numComponents)];
    }

    /** Copies count vertices from values into this array, starting at vertex firstVertex. */
    public void set(int firstVertex, int count, short[] values) {
        System.arraycopy(values, 0, this.values, firstVertex * componentCount, count * componentCount);
    }
}
