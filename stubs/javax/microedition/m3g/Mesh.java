// Part of a stand-in for the M3G (JSR-184) renderer, written because no package registry
// serves JSR-184. It keeps what it is given and draws nothing.
package javax.microedition.m3g;

public class Mesh extends Node {
    final VertexBuffer vertices;
    final IndexBuffer submesh;
    final Appearance[] appearances = new Appearance[1];

    /** One submesh; any argument may be null (the game passes a null Appearance). */
    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        // JSR-184 throws NullPointerException for null vertices or submesh.
        this.vertices = vertices;
        this.submesh = submesh;
        this.appearances[0] = appearance;
    }

    public void setAppearance(int index, Appearance appearance) {
        appearances[index] = appearance;
    }
}
