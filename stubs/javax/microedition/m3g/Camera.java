// Part of a stand-in for the M3G (JSR-184) renderer, written because no package registry
// serves JSR-184. It draws nothing, but it keeps its projection parameters and computes the
// real JSR-184 projection matrix (the game uses it to place 2D graphics and to cull).
package javax.microedition.m3g;

public class Camera extends Node {
    public static final int GENERIC = 50;
    public static final int PARALLEL = 48;
    public static final int PERSPECTIVE = 49;

    // A new camera is GENERIC with an identity projection, as in JSR-184.
    int type = GENERIC;
    float fovyOrHeight;
    float aspect;
    float near;
    float far;

    /** fovy in degrees. The values are stored unchecked. */
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        set(PERSPECTIVE, fovy, aspectRatio, near, far);
    }

    /** height of the view volume. The values are stored unchecked. */
    public void setParallel(float height, float aspectRatio, float near, float far) {
        set(PARALLEL, height, aspectRatio, near, far);
    }

    private void set(int type, float fovyOrHeight, float aspect, float near, float far) {
        this.type = type;
        this.fovyOrHeight = fovyOrHeight;
        this.aspect = aspect;
        this.near = near;
        this.far = far;
    }

    /** Writes the projection matrix into transform (if not null) and returns the type. */
    public int getProjection(Transform transform) {
        if (transform != null) {
            float[] m = transform.m;
            transform.setIdentity();
            float n = near;
            float f = far;
            if (type == PERSPECTIVE) {
                float h = (float) Math.tan(Math.toRadians(fovyOrHeight) / 2.0);
                m[0] = 1.0F / (aspect * h);
                m[5] = 1.0F / h;
                m[10] = -(f + n) / (f - n);
                m[11] = -2.0F * f * n / (f - n);
                m[14] = -1.0F;
                m[15] = 0.0F;
            } else if (type == PARALLEL) {
                m[0] = 2.0F / (aspect * fovyOrHeight);
                m[5] = 2.0F / fovyOrHeight;
                m[10] = -2.0F / (f - n);
                m[11] = -(f + n) / (f - n);
            }
        }
        return type;
    }
}
