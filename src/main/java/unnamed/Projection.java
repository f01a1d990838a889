/*
 * Keeps one static 3D camera setup for M3G rendering: a perspective camera and a parallel camera
 * that share one view transform. setupCamera and resetPerspective fit the projection to the
 * screen's aspect ratio. computeOrbitView turns the view into an orbit around a point and records
 * the camera's position and angles. toScreen and isOnScreen run world points through the inverse
 * view and the perspective projection into pixels. All state is static, so every caller sees the
 * same camera, and the projection methods use whichever view was set last.
 */
package unnamed;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

public class Projection {
    /**
     * Perspective camera used by every method here; setupCamera and resetPerspective give it a
     * 60-degree field, near 1 and far 3000, at the screen's aspect ratio.
     */
    private static Camera camera = new Camera();
    private static Transform projection = new Transform();
    /**
     * Scratch homogeneous point used by toScreen and isOnScreen; each call overwrites all four
     * entries before reading them.
     */
    private static float[] screenCoords = new float[4];
    /**
     * View handed to Graphics3D by applyParallel and applyPerspective and inverted by the
     * projection methods; computeOrbitView edits this object in place.
     */
    private static Transform viewTransform = new Transform();
    /**
     * Rotation-only part of the last orbit view, without either translation; getCameraRotation
     * returns it live.
     */
    private static Transform cameraTransform = new Transform();
    private static Transform tempTransform = new Transform();
    /**
     * Camera position from the last computeOrbitView; distanceTo and getCameraPos read it.
     */
    private static Vec3 cameraPos = new Vec3(false, false);
    private static Vec3 cameraRot = new Vec3(false, false);
    private static Transform tempProjection = new Transform();
    private static Transform viewInv = new Transform();
    /**
     * Turns a world radius into a pixel margin in isOnScreen.
     */
    public static float fovScale = 2.2282286F;
    /**
     * Float division of screenWidth by screenHeight: 240 / 320 gives 0.75; a zero screenHeight
     * gives infinity or NaN, not an exception.
     */
    public static float aspectRatio = 0.0f;
    private static Camera parallelCamera = new Camera();

    public static final void applyParallel(Graphics3D graphics3D) {
        graphics3D.setCamera(parallelCamera, viewTransform);
    }

    public static final void setupCamera(Graphics3D graphics3D) {
        // Each call resets the view to identity, discarding any view from computeOrbitView.
        viewTransform = new Transform();
        aspectRatio = (float) GameCanvas2.screenWidth / (float) GameCanvas2.screenHeight * 1.0F;
        camera.setPerspective(60.0F, aspectRatio, 1.0F, 3000.0F);
        parallelCamera.setParallel(60.0F, aspectRatio, 1.0F, 3000.0F);
        projection = new Transform();
        camera.getProjection(projection);
        graphics3D.setCamera(camera, viewTransform);
    }

    public static final void applyPerspective(Graphics3D graphics3D) {
        graphics3D.setCamera(camera, viewTransform);
    }

    public static final float cameraRotX() {
        return cameraRot.x;
    }

    public static final float distanceTo(Vec3 point) {
        // Euclidean distance to the position recorded by the last computeOrbitView, not to a view
        // set by setupCamera.
        double dx = (double) (point.x - cameraPos.x);
        double dy = (double) (point.y - cameraPos.y);
        double dz = (double) (point.z - cameraPos.z);
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public static final void computeOrbitView(Vec3 position, Vec3 rotation, float distance) {
        // Steps compose left to right: translate to position, turn about z, tilt about x, then
        // move distance along the turned z axis, so the camera circles position at that radius.
        // Example: position at the origin, rotation.x 90, rotation.z 0 and distance 500 put the
        // camera at (0, -500, 0).
        viewTransform.setIdentity();
        cameraTransform.setIdentity();
        viewTransform.postTranslate(position.x, position.y, position.z);
        viewTransform.postRotate(rotation.z, 0.0F, 0.0F, 1.0F);
        viewTransform.postRotate(rotation.x, 1.0F, 0.0F, 0.0F);
        cameraTransform.postRotate(rotation.z, 0.0F, 0.0F, 1.0F);
        cameraTransform.postRotate(rotation.x, 1.0F, 0.0F, 0.0F);
        viewTransform.postTranslate(0.0F, 0.0F, distance);
        float[] matrix = new float[16];
        // Transform.get fills the matrix row by row, so entries 3, 7 and 11 form the translation
        // column, which is the camera's world position.
        viewTransform.get(matrix);
        cameraPos.x = matrix[3];
        cameraPos.y = matrix[7];
        cameraPos.z = matrix[11];

        cameraRot.x = rotation.x;
        // No roll is applied, so y is held at 0.
        cameraRot.y = 0.0F;
        cameraRot.z = rotation.z;
    }

    /**
     * Same placement as computeOrbitView, written to result without touching the view.
     */
    public static final void computeOffsetView(Vec3 rotation, Vec3 position, float distance, Vec3 result) {
        tempTransform.setIdentity();
        tempTransform.postTranslate(position.x, position.y, position.z);
        tempTransform.postRotate(rotation.z, 0.0F, 0.0F, 1.0F);
        tempTransform.postRotate(rotation.x, 1.0F, 0.0F, 0.0F);
        tempTransform.postTranslate(0.0F, 0.0F, distance);
        float[] matrix = new float[16];
        tempTransform.get(matrix);
        result.x = matrix[3];
        result.y = matrix[7];
        result.z = matrix[11];
    }

    /**
     * World point to pixels: inverse view, projection, divide by w, then map -1..1 to 0..2 *
     * centerX with y flipped. Rounded x goes to screenPoint.screenX and y to screenY.
     */
    public static final void toScreen(Vec3 point, Vec3 screenPoint, int centerX, int centerY) {
        screenCoords[0] = point.x;
        screenCoords[1] = point.y;
        screenCoords[2] = point.z;
        screenCoords[3] = 1.0F;

        camera.getProjection(tempProjection);
        // The point goes into camera space by the inverse view, then into clip space by the
        // perspective projection; the parallel camera plays no part here.
        viewInv.set(viewTransform);
        viewInv.invert();
        viewInv.transform(screenCoords);
        tempProjection.transform(screenCoords);

        // Example: clip x / w of 0.5 with centerX 120 gives 0.5 * 120 + 120 = 180; y / w of 0.5
        // with centerY 160 gives 160 - 80 = 80.
        screenCoords[0] = screenCoords[0] / screenCoords[3] * centerX + centerX;
        screenCoords[1] = (float) centerY - screenCoords[1] / screenCoords[3] * (float) centerY;
        screenPoint.screenX = (int) (screenCoords[0] + 0.5F);
        screenPoint.screenY = (int) (screenCoords[1] + 0.5F);
    }

    public static final boolean isOnScreen(Vec3 point, float radius, int centerX, int centerY) {
        screenCoords[0] = point.x;
        screenCoords[1] = point.y;
        screenCoords[2] = point.z;
        screenCoords[3] = 1.0F;

        camera.getProjection(tempProjection);
        viewInv.set(viewTransform);
        viewInv.invert();
        viewInv.transform(screenCoords);
        tempProjection.transform(screenCoords);

        screenCoords[0] = screenCoords[0] / screenCoords[3] * (float) centerX + (float) centerX;
        screenCoords[1] = (float) centerY - screenCoords[1] / screenCoords[3] * (float) centerY;

        int screenX = (int) (screenCoords[0] + 0.5F);
        int screenY = (int) (screenCoords[1] + 0.5F);
        // Depth is clip z before the divide by w; the cast truncates toward zero, so any clip z
        // above -1.5 passes the depth >= 0 test.
        int depth = (int) (screenCoords[2] + 0.5F);
        // The margin grows with radius and shrinks with w: radius 6.640625, w 100 and centerX 120
        // give about 17.8 pixels.
        float margin = radius * fovScale / screenCoords[3] * (float) centerX;
        // Passes while the rounded pixel lies inside the 2 * centerX by 2 * centerY screen,
        // widened by margin on every side.
        return !(screenX < -margin) && !(screenX > (centerX << 1) + margin) &&
                !(screenY < -margin) && !(screenY > (centerY << 1) + margin) &&
                depth >= 0;
    }

    public static final void resetPerspective() {
        // Same aspect and perspective as setupCamera, but the view and the parallel camera are
        // kept and nothing is bound to Graphics3D.
        aspectRatio = (float) GameCanvas2.screenWidth / (float) GameCanvas2.screenHeight * 1.0F;
        camera.setPerspective(60.0F, aspectRatio, 1.0F, 3000.0F);
        projection = new Transform();
        camera.getProjection(projection);
    }

    public static final Transform getCameraRotation() {
        // Live transform: a caller's changes alter it until the next computeOrbitView.
        return cameraTransform;
    }

    public static final Vec3 getCameraPos() {
        return cameraPos;
    }
}
