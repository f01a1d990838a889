/*
 * Builds and draws the 3D scene of a billiards game with the M3G API, keeping all of its state in
 * static fields. The init methods create lights, textures, appearances and generated
 * level-of-detail meshes for balls, bands, shadows, aim ticks and a stop disc, and the load
 * methods read arena, table, player and cue models from resources. render() binds Graphics3D to a
 * 2D Graphics, draws arena, stop disc, shadows, balls, bands, aim guide, player, cue and an icon
 * ball, then releases it. Appearances, materials and compositing modes are shared between meshes,
 * so render() changes colours and modes just before each draw. init() must run first, since it
 * creates the renderer and every entry of transforms; loadPlayerModels() must precede
 * loadBodyHeadTextures().
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class GameRenderer {

    private static final int[] CYLINDER_INDICES = {0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 4, 5, 6, 7};
    private static final short[] CYLINDER_VERTICES = {-850, -850, 0, 850, -850, 0, 850, 850, 0, -850, 850, 0};
    private static final VertexArray CYLINDER_VERTEX_ARRAY = new VertexArray(4, 2, 2);
    private static final short[][] uvTable = {{0, 64, 32, 64, 32, 0, 0, 0}, {32, 64, 64, 64, 64, 0, 32, 0}};
    private static final VertexArray[] uvArrays = {
            new VertexArray(uvTable[0].length / 2, 2, 2),
            new VertexArray(uvTable[1].length / 2, 2, 2)
    };

    private static float spinAngle = 0.0f;
    /**
     * Flips each time spinAngle wraps; it picks the colour of icon 19 and whether icon 23 shows
     * its band.
     */
    private static boolean spinForward = true;
    /**
     * Indexed by level of detail, 0 being the most detailed; entries at or above the matching
     * layer count are left null by the builders.
     */
    private static final Mesh[] ballMeshes = new Mesh[3];
    private static final Mesh[] ballBandMeshes = new Mesh[3];
    private static final Mesh[] shadowMeshes = new Mesh[3];
    private static Mesh stopDiscMesh;
    private static Mesh tickMesh;
    private static float ballScale = 1.0f;

    private static final VertexBuffer[] ballVertexBuffers = new VertexBuffer[3];
    private static final IndexBuffer[] ballIndexBuffers = new IndexBuffer[3];
    private static final VertexBuffer[] bandVertexBuffers = new VertexBuffer[3];
    private static final IndexBuffer[] bandIndexBuffers = new IndexBuffer[3];
    /**
     * One accumulated orientation per ball slot, randomised in initBalls and updated by
     * rotateBall; only the band pass in render reads them.
     */
    private static final Transform[] ballRotations = new Transform[16];
    /**
     * Scratch matrix reused by rotateBall so no Transform is allocated per call.
     */
    private static final Transform tempTransform = new Transform();

    private static VertexBuffer stopDiscVertexBuffer = new VertexBuffer();
    private static IndexBuffer stopDiscIndexBuffer;
    private static VertexBuffer tickVertexBuffer = new VertexBuffer();
    private static IndexBuffer tickIndexBuffer;

    private static final VertexBuffer[] shadowVertexBuffers = new VertexBuffer[3];
    private static final IndexBuffer[] shadowIndexBuffers = new IndexBuffer[3];

    private static Graphics3D renderer;
    private static Light ambientLight;
    private static Light directionalLight;
    /**
     * Slots filled here: 0 balls and bands, 1 shadows, 2 arena and table, 5 ticks, 6 created in
     * initBalls, 8 stop disc.
     */
    public static Appearance[] appearances = new Appearance[10];
    /**
     * Shared by every ball and band mesh through appearances[0], so render sets its diffuse colour
     * (Material.DIFFUSE is 2048) before each ball it draws.
     */
    public static Material ballMaterial = new Material();
    public static Material tickMaterial = new Material();
    public static PolygonMode ballPolygonMode = new PolygonMode();
    public static PolygonMode flatPolygonMode = new PolygonMode();
    /**
     * Slot 1 is the opaque replace mode for balls and slot 7 alpha blending without depth writes
     * for translucent balls; render swaps appearances[0] between the two.
     */
    private static final CompositingMode[] compositingModes = new CompositingMode[8];
    /**
     * Slots: 0 player, 1 cue, 2 arena group, 4 directional light, 5 per-draw scratch, 6 a copy of
     * 5 used for bands.
     */
    private static final Transform[] transforms = new Transform[7];
    private static Texture2D arenaTexture;
    private static Texture2D headTexture;
    private static Texture2D bodyTexture;
    private static Group arenaGroup = null;
    private static Mesh arenaMesh = null;
    private static Mesh tableMesh = null;
    /**
     * Slot 0 holds the player model, slot 1 the cue.
     */
    private static Object3D[] characterModels = new Object3D[2];
    private static final String[] TEXTURE_PATHS = {"/shading2.png", "/highlight2.png"};
    private static Appearance headAppearance;
    private static Appearance bodyAppearance;
    /**
     * Number of meshes each builder actually created; render keeps its chosen level index below
     * these counts.
     */
    private static int ballLayerCount = 0;
    private static int bandLayerCount = 0;
    private static int shadowLayerCount = 0;

    public static Mesh ringMesh;
    public static VertexBuffer ringVertexBuffer;
    public static IndexBuffer ringIndexBuffer;

    /**
     * Sets the stored rotation to R(angle, axis) times the old rotation: identity, then
     * postRotate, then postMultiply by the current value, so the new turn is applied on top of the
     * existing orientation. The angle is in degrees, as M3G rotations are.
     */
    public static final void rotateBall(float angle, Vec3 axis, int ballIndex) {
        tempTransform.setIdentity();
        tempTransform.postRotate(angle, axis.x, axis.y, axis.z);
        tempTransform.postMultiply(ballRotations[ballIndex]);
        ballRotations[ballIndex].set(tempTransform);
    }

    /**
     * Yields T(position) * Rx(rotation.x) * Ry(-rotation.z) * S(0.5): the model is halved, turned
     * about Y, then about X, then placed. render() draws the player with this matrix.
     */
    public static final void setPlayerTransform(Vec3 rotation, Vec3 position) {
        transforms[0].setIdentity();
        transforms[0].postTranslate(position.x, position.y, position.z);
        transforms[0].postRotate(rotation.x, 1.0F, 0.0F, 0.0F);
        transforms[0].postRotate(-rotation.z, 0.0F, 1.0F, 0.0F);
        transforms[0].postScale(0.5F, 0.5F, 0.5F);
    }

    /**
     * Draws one frame in a fixed order: opaque background geometry, shadows, balls and then their
     * bands, translucent guides, then player, cue and icon. Each draw reuses transforms[5], so
     * every block resets it with setIdentity before building its matrix.
     */
    public static void render(Graphics graphics, float unusedX, float unusedY, boolean showCue, boolean showPlayer, boolean showAimGuide) {
        // Every frame binds here and releases at the end of the method.
        renderer.bindTarget(graphics);
        // A null background clears the colour and depth buffers to their defaults.
        renderer.clear(null);
        // Runs before any of ShotController's ball arrays are read further down.
        ShotController.updateBalls();
        Projection.applyPerspective(renderer);
        // Stays null until loadArena has run.
        if (arenaGroup != null) {
            renderer.render(arenaGroup, transforms[2]);
        }

        // The disc vertices are stored relative to aimTarget, so translating to aimTarget puts
        // them back in place.
        if (GameCanvas2.previewReady) {
            transforms[5].setIdentity();
            transforms[5].postTranslate(GameCanvas2.aimTarget.x, GameCanvas2.aimTarget.y, 0.0F);
            renderer.render(stopDiscMesh, transforms[5]);
        }

        // For camera shots 4 and 5 no shadows are drawn.
        if ((CameraDirector.getShot() != 4) && CameraDirector.getShot() != 5) {
            for (int ballIndex = GameCanvas2.activeBallCount - 1; ballIndex >= 0; ballIndex--) {
                // Choose the shadow's level of detail by distance
                int shadowLod = shadowLayerCount - 1;
                // Starts at the coarsest level and walks down; every level whose threshold exceeds
                // the distance overrides the choice, so the last override is the finest passing
                // level. With two layers: start at 1, then lod 0 wins if the distance is below
                // lodDistances[0][0] * 10.
                for (int lod = shadowLod - 1; lod >= 0; lod--) {
                    if (ShotController.ballDistance[ballIndex] < Collisions.lodDistances[0][lod] * 10.0F) {
                        shadowLod = lod;
                    }
                }

                // Balls with state bit 4 set get no shadow. The disc is offset along z by
                // 6.640625, the same value used as the radius of the ball meshes.
                if (ShotController.ballVisible[ballIndex] && (ShotController.balls[ballIndex].state & 4) == 0) {
                    transforms[5].setIdentity();
                    transforms[5].postTranslate(ShotController.balls[ballIndex].position.x, ShotController.balls[ballIndex].position.y, ShotController.balls[ballIndex].position.z + 6.640625F);
                    transforms[5].postScale(ballScale, ballScale, ballScale);
                    renderer.render(shadowMeshes[shadowLod], transforms[5]);
                }
            }
        }

        transforms[4].setIdentity();
        // The light's direction follows the camera's X rotation turned by 180 degrees; slot 1 is
        // the directional light that init added second.
        transforms[4].postRotate(-Projection.cameraRotX() + 180.0F, 1.0F, 0.0F, 0.0F);
        renderer.setLight(1, directionalLight, transforms[4]);

        int ballLod;
        // Draws a translucent ball at focusPoint, picking its level by the camera's distance to
        // that point scaled by 10.
        if (GameCanvas2.focusActive) {
            ballLod = ballLayerCount - 1;
            for (int lod = ballLod - 1; lod >= 0; lod--) {
                if (Projection.distanceTo(GameCanvas2.focusPoint) < Collisions.lodDistances[3][lod] * 10.0F) {
                    ballLod = lod;
                }
            }

            // Mode 7 blends without writing depth, so the half-alpha ball does not hide what is
            // drawn after it.
            appearances[0].setCompositingMode(compositingModes[7]);
            ballMeshes[ballLod].setAlphaFactor(0.5F);
            transforms[5].setIdentity();
            transforms[5].postTranslate(GameCanvas2.focusPoint.x, GameCanvas2.focusPoint.y, GameCanvas2.focusPoint.z);
            // Ball meshes are flat discs in the z = 0 plane; applying the camera rotation and then
            // a 180 degree turn about X makes the disc face the viewer.
            transforms[5].postMultiply(Projection.getCameraRotation());
            transforms[5].postRotate(180.0F, 1.0F, 0.0F, 0.0F);
            ballMaterial.setColor(2048, ShotController.balls[0].argb);
            renderer.render(ballMeshes[ballLod], transforms[5]);
            ballMeshes[ballLod].setAlphaFactor(1.0F);
        }

        // Restores the opaque mode for the regular balls drawn next.
        appearances[0].setCompositingMode(compositingModes[1]);
        ballMeshes[0].setAlphaFactor(1.0F);

        int ballIndex;
        BilliardBall ball;
        // Per-frame arrays sized by activeBallCount, filled in the first pass and read by the two
        // drawing passes.
        boolean[] ballVisible = new boolean[GameCanvas2.activeBallCount];
        int[] ballMeshIndex = new int[GameCanvas2.activeBallCount];
        int[] ballBandIndex = new int[GameCanvas2.activeBallCount];

        for (ballIndex = GameCanvas2.activeBallCount - 1; ballIndex >= 0; ballIndex--) {
            // Debug mode 14 shows only the selected ball.
            if (((GameCanvas2.debugMode != 14) || (ballIndex == GameCanvas2.selectedBall)) && ShotController.ballVisible[ballIndex]) {
                ballVisible[ballIndex] = true;
                ballMeshIndex[ballIndex] = ballLayerCount - 1;
                ballBandIndex[ballIndex] = bandLayerCount - 1;

                // The band index is tied to the mesh index here, so it can exceed bandLayerCount -
                // 1; the clamp below pulls it back into range.
                for (int lod = ballMeshIndex[ballIndex] - 1; lod >= 0; lod--) {
                    // Unlike the shadow and focus checks, this threshold is not multiplied by 10.
                    if (ShotController.ballDistance[ballIndex] < Collisions.lodDistances[3][lod]) {
                        ballMeshIndex[ballIndex] = ballBandIndex[ballIndex] = lod;
                    }
                }

                // Needed because ballLayerCount can be larger than bandLayerCount, and
                // ballBandMeshes beyond bandLayerCount are null.
                if (ballBandIndex[ballIndex] >= bandLayerCount) {
                    ballBandIndex[ballIndex] = bandLayerCount - 1;
                }
            } else {
                ballVisible[ballIndex] = false;
            }
        }

        // First pass: ball bodies as camera-facing discs, each coloured through the shared
        // ballMaterial.
        for (ballIndex = GameCanvas2.activeBallCount - 1; ballIndex >= 0; ballIndex--) {
            if (ballVisible[ballIndex]) {
                ball = GameCanvas2.balls[ballIndex];
                // Balls with ballId 1 get a white body here; their colour comes from the band
                // drawn in the next pass.
                if (ball.ballId == 1) {
                    ballMaterial.setColor(2048, 0xffffffff);
                } else {
                    ballMaterial.setColor(2048, ball.argb);
                }

                transforms[5].setIdentity();
                transforms[5].postTranslate(ball.position.x, ball.position.y, ball.position.z);
                transforms[6].set(transforms[5]);
                transforms[5].postMultiply(Projection.getCameraRotation());
                transforms[5].postRotate(180.0F, 1.0F, 0.0F, 0.0F);
                renderer.render(ballMeshes[ballMeshIndex[ballIndex]], transforms[5]);
            }
        }

        // Second pass, after all bodies: the band mesh is oriented by the ball's own rotation, not
        // the camera, so it turns as rotateBall updates the ball.
        for (ballIndex = GameCanvas2.activeBallCount - 1; ballIndex >= 0; ballIndex--) {
            ball = GameCanvas2.balls[ballIndex];
            if (ball.ballId == 1 && ballVisible[ballIndex]) {
                transforms[5].setIdentity();
                transforms[5].postTranslate(ball.position.x, ball.position.y, ball.position.z);
                transforms[5].postMultiply(ballRotations[ballIndex]);
                ballMaterial.setColor(2048, ball.argb);
                renderer.render(ballBandMeshes[ballBandIndex[ballIndex]], transforms[5]);
            }
        }

        // Switches off the directional light so later draws get only the ambient light.
        renderer.setLight(1, null, null);

        // Aim guide: a translucent ball at the aim ball, a row of ticks along its path and, in
        // mode 1, a second row along the target ball's path.
        if (showAimGuide) {
            ballLod = ballLayerCount - 1;

            for (int lod = ballLod - 1; lod >= 0; lod--) {
                if (Projection.distanceTo(GameCanvas2.focusPoint) < Collisions.lodDistances[3][lod] * 10.0F) {
                    ballLod = lod;
                }
            }

            appearances[0].setCompositingMode(compositingModes[7]);
            ballMeshes[ballLod].setAlphaFactor(0.5F);

            int ballValue = GameCanvas2.getStat(GameCanvas2.playerCharacters[CharacterScreen.getTurnPlayer()], 0);
            // Integer maths: a stat of 75 gives 750 / 100 = 7 ticks, and 100 gives 10.
            int tickCount = 10 * ballValue / 100;
            BilliardBall aimBall = GameCanvas2.aimBall;
            Vec3 aimCenter = aimBall.position;
            int targetIndex = aimBall.motion.firstId();
            int mode;
            // When the aim ball's first motion entry has kind 1, mode 1 also draws ticks from ball
            // targetIndex.
            if (aimBall.motion.firstKind() == 1) {
                mode = 1;
            } else {
                mode = 0;
            }

            Vec3 aimDirNorm = Vec3.obtain();
            Vec3 desiredDir = Vec3.obtain();
            Vec3 targetDirNorm = Vec3.obtain();
            Vec3 targetPos = Vec3.obtain();
            desiredDir.set(GameCanvas2.aimBall.velocity);
            desiredDir.normalize();

            if (mode != 0) {
                targetDirNorm.set(ShotController.balls[targetIndex].motion.tmpVelocity);
                targetDirNorm.normalize();
                // Scales the count by the cosine between the aim ball's velocity and the target's
                // path: 7 ticks at a dot product of 0.5 give 3 after the cast truncates.
                tickCount = (int) (tickCount * desiredDir.dot(targetDirNorm));
            }

            // A non-positive result from the scaling also ends here, so at least two ticks are
            // drawn.
            if (tickCount <= 1) {
                tickCount = 2;
            }

            // tickTimer accumulates frameDelta each frame; every time it passes 250 the highlighted
            // tick advances one step and wraps after tickCount.
            ShotController.tickTimer += GameCanvas2.frameDelta;
            if (ShotController.tickTimer > 250) {
                ShotController.tickTimer = 0;
                ShotController.highlightTick++;
                // highlightTick may equal tickCount for one cycle, in which case no tick is
                // highlighted.
                if (ShotController.highlightTick > tickCount) {
                    ShotController.highlightTick = 0;
                }
            }

            // The first row follows tmpVelocity, while the scaling above used velocity.
            aimDirNorm.set(aimBall.motion.tmpVelocity);
            aimDirNorm.normalize();

            transforms[5].setIdentity();
            transforms[5].postTranslate(aimCenter.x, aimCenter.y, aimCenter.z);
            transforms[5].postMultiply(Projection.getCameraRotation());
            transforms[5].postRotate(180.0F, 1.0F, 0.0F, 0.0F);
            ballMaterial.setColor(2048, ShotController.balls[0].argb);
            // Ambient white is switched on only for the ghost-ball draw and cleared just after,
            // since ballMaterial is shared with every other ball.
            ballMaterial.setColor(1024, 0xffffff);
            ballMeshes[0].setAlphaFactor(0.5F);
            // appearances[0] still carries mode 7 from a few lines up, so this ball is blended at
            // half alpha.
            renderer.render(ballMeshes[0], transforms[5]);
            ballMeshes[0].setAlphaFactor(1.0F);
            ballMaterial.setColor(1024, 0);
            // Material.AMBIENT is 1024; the first tick row keeps this white because its loop never
            // changes the colour.
            tickMaterial.setColor(1024, 0xffffff);

            // 57.29578 is 180 / pi, turning radians into degrees. The arguments are passed as (x,
            // y), and the result is negated to get the turn about z that aligns the tick mesh,
            // which points along +y.
            float angle = -57.29578F * (float) ScoreManager.atan2(aimDirNorm.x, aimDirNorm.y);
            transforms[5].setIdentity();
            transforms[5].postTranslate(aimCenter.x, aimCenter.y, 0.0f);
            transforms[5].postRotate(angle, 0.0f, 0.0f, 1.0f);
            // The first tick starts 6.640625 out from the ball centre.
            transforms[5].postTranslate(0.0F, 6.640625F, 0.0F);

            int tick;
            // postTranslate accumulates on transforms[5], so tick n sits at 6.640625 + 13.28125 *
            // n along the direction; tick 2 is at 33.203125.
            for (tick = 0; tick < tickCount; tick++) {
                renderer.render(tickMesh, transforms[5]);
                transforms[5].postTranslate(0.0F, 13.28125F, 0.0F);
            }

            // Second row starts at the target ball and follows its normalised tmpVelocity.
            if (mode != 0) {
                transforms[5].setIdentity();
                transforms[5].postTranslate(ShotController.balls[targetIndex].position.x, ShotController.balls[targetIndex].position.y, 0.0f);
                angle = -57.29578F * (float) ScoreManager.atan2(targetDirNorm.x, targetDirNorm.y);
                transforms[5].postRotate(angle, 0.0f, 0.0f, 1.0f);
                transforms[5].postTranslate(0.0F, 6.640625F, 0.0F);

                for (tick = 0; tick < tickCount; tick++) {
                    // Every tick is the target ball's colour except the one at highlightTick, which is
                    // white, producing a moving highlight.
                    if (tick != ShotController.highlightTick) {
                        tickMaterial.setColor(1024, ShotController.balls[targetIndex].rgb);
                    } else {
                        tickMaterial.setColor(1024, 0xffffff);
                    }

                    renderer.render(tickMesh, transforms[5]);
                    transforms[5].postTranslate(0.0F, 13.28125F, 0.0F);
                }
            }

            ballMeshes[ballLod].setAlphaFactor(1.0F);

            // Each Vec3 taken with obtain above is handed back here.
            Vec3.release(aimDirNorm);
            Vec3.release(targetDirNorm);
            Vec3.release(targetPos);
            Vec3.release(desiredDir);
        }

        if (showPlayer) {
            // Uses the matrix built by setPlayerTransform.
            renderer.render((Node) characterModels[0], transforms[0]);
        }

        if (showCue) {
            transforms[1].setIdentity();
            transforms[1].postTranslate(ShotController.balls[0].position.x, ShotController.balls[0].position.y, ShotController.balls[0].position.z);
            // aimAngle & 4095 keeps a 12-bit angle and 0.087890625 is 360 / 4096 degrees per unit;
            // aimAngle 1024 gives 90 degrees, so the cue turns by 180 about z.
            transforms[1].postRotate(270.0F - 0.087890625F * (float) (GameCanvas2.aimAngle & 4095), 0.0F, 0.0F, 1.0F);
            transforms[1].postRotate(-90.0F, 1.0F, 0.0F, 0.0F);
            // The x offset grows with shotPower times cueAnimAdjust, moving the cue along its
            // length; y offsets it by 6.640625.
            transforms[1].postTranslate(3.0F + 2.0F * GameCanvas2.shotPower * ShotController.cueAnimAdjust, 6.640625F, 0.0F);
            transforms[1].postScale(16.0F, 16.0F, 16.0F);
            renderer.render((Node) characterModels[1], transforms[1]);
        }

        // A targetIcon of -1 means no icon. Otherwise one small ball is drawn under a parallel
        // projection, and it stays set until the next frame calls applyPerspective.
        if (GameCanvas2.targetIcon != -1) {
            transforms[4].setIdentity();
            transforms[4].postRotate(-75.0F, 1.0F, 0.0F, 0.0F);
            renderer.setLight(1, directionalLight, transforms[4]);
            Projection.applyParallel(renderer);
            // Advances by 180 degrees per second of frameDelta milliseconds; after passing 90 it
            // wraps by 180 and flips spinForward, so the angle stays in -90..90.
            spinAngle += 360.0F * (GameCanvas2.frameDelta / 1000.0F) * 0.5F;

            if (spinAngle > 90.0F) {
                spinForward = !spinForward;
                spinAngle -= 180.0F;
            }

            ballIndex = GameCanvas2.targetIcon;
            Vec3 cameraPos = Projection.getCameraPos();
            transforms[5].setIdentity();
            transforms[5].postTranslate(cameraPos.x, cameraPos.y, cameraPos.z);
            transforms[5].postMultiply(Projection.getCameraRotation());
            // The camera's position and rotation are applied before this offset, so the icon stays
            // fixed in the camera's frame: left, up and in front of it.
            transforms[5].postTranslate(-17.5F, 17.5F, -5.0F);
            transforms[5].postRotate(180.0F, 1.0F, 0.0F, 0.0F);
            // The copy is taken before the body's spin and scale, so the band gets its own
            // rotation and scale below.
            transforms[6].set(transforms[5]);

            // Base colour by icon index; the branches further down can still override it.
            if ((ballIndex == 24) || (ballIndex == 20)) {
                ballMaterial.setColor(2048, -12566464);
            } else if (GameCanvas2.gameType == 122) {
                ballMaterial.setColor(2048, ShotController.balls[ballIndex].argb);
            } else if (ballIndex == 17) {
                ballMaterial.setColor(2048, -57312);
            } else if (ballIndex == 18) {
                ballMaterial.setColor(2048, -13312);
            } else {
                ballMaterial.setColor(2048, -12566273);
            }

            if (ballIndex == 19) {
                if (spinForward) {
                    ballMaterial.setColor(2048, -13312);
                } else {
                    ballMaterial.setColor(2048, -57312);
                }

                // Icon 19 spins its body and alternates two colours as spinForward flips.
                transforms[5].postRotate(spinAngle, 0.0F, 1.0F, 0.0F);
            } else if ((ballIndex != 17) && (ballIndex != 18)) {
                // Other icons except 17 and 18 spin only the band transform, a quarter turn ahead
                // of spinAngle.
                transforms[6].postRotate(spinAngle + 90.0F, 0.0F, 1.0f, 0.0f);
                transforms[6].postScale(0.3F, 0.3F, 0.3F);
            }

            // Icons 22 and 9, and 23 while spinForward is true, get a white body with a coloured
            // band drawn over it.
            if ((ballIndex == 22) || (ballIndex == 9) || ((ballIndex == 23) && spinForward)) {
                ballMaterial.setColor(2048, 0xffffffff);
            }

            transforms[5].postScale(0.3F, 0.3F, 0.3F);
            renderer.render(ballMeshes[0], transforms[5]);

            if ((ballIndex == 22) || (ballIndex == 9) || ((ballIndex == 23) && spinForward)) {
                if (ballIndex == 9) {
                    ballMaterial.setColor(2048, -13312);
                } else {
                    ballMaterial.setColor(2048, -12566273);
                }

                renderer.render(ballBandMeshes[0], transforms[6]);
            }

            // Turns the directional light off again after the icon.
            renderer.setLight(1, null, null);
        }

        renderer.releaseTarget();
    }

    // type 0 picks the World root, type 1 the Group root
    private static final Object3D loadModel(String path, int type) {
        System.gc();
        Object3D[] loaded = null;

        int index = 0;
        try {
            loaded = Loader.load(path);
            for(int i = loaded.length - 1; i >= 0; i--) {
                String cls = loaded[i].getClass().getName();
                if(cls.endsWith("World") && type == 0) {
                    index = i;
                } else if(cls.endsWith("Group") && type == 1) {
                    index = i;
                }
            }
        } catch(Throwable e) {
        }

        return loaded[index];
    }

    /**
     * Toggles depth testing on mode 3 (arena and table), mode 1 (opaque balls) and mode 6, each
     * flipped on its own.
     */
    public static final void toggleDepthTest() {
        if (!compositingModes[3].isDepthTestEnabled())
            compositingModes[3].setDepthTestEnable(true);
        else
            compositingModes[3].setDepthTestEnable(false);

        if (compositingModes[1].isDepthTestEnabled())
            compositingModes[1].setDepthTestEnable(false);
        else
            compositingModes[1].setDepthTestEnable(true);

        if (compositingModes[6].isDepthTestEnabled())
            compositingModes[6].setDepthTestEnable(false);
        else
            compositingModes[6].setDepthTestEnable(true);
    }

    /**
     * Sets the player model's animation to the given world time; slot 0 is filled by
     * loadPlayerModels.
     */
    public static final void animatePlayer(int time) {
        if (characterModels != null) {
            characterModels[0].animate(time);
        }
    }

    /**
     * Loads the player and cue, then replaces the appearances of the meshes with user IDs 147, 149
     * and 151 in the player and 21 in the cue. Body and head share one replace-mode
     * CompositingMode and the flat PolygonMode; their textures are set later by
     * loadBodyHeadTextures.
     */
    public static final void loadPlayerModels() {
        try {
            characterModels[0] = loadModel("/player.m3g", 0);
            // No Material is set on these appearances, so M3G draws their meshes without lighting.
            bodyAppearance = new Appearance();
            bodyAppearance.setPolygonMode(flatPolygonMode);
            CompositingMode mode0 = new CompositingMode();
            mode0.setBlending(68);
            bodyAppearance.setCompositingMode(mode0);
            ((Mesh) characterModels[0].find(147)).setAppearance(0, bodyAppearance);
            ((Mesh) characterModels[0].find(149)).setAppearance(0, bodyAppearance);
            headAppearance = new Appearance();
            headAppearance.setPolygonMode(flatPolygonMode);
            headAppearance.setCompositingMode(mode0);
            ((Mesh) characterModels[0].find(151)).setAppearance(0, headAppearance);
            characterModels[1] = loadModel("/cue.m3g", 0);
            ((Mesh) characterModels[1].find(21)).setAppearance(0, bodyAppearance);
        } catch (Throwable e) {
        }
    }

    /**
     * Runs once, guarded by tableMesh. It takes mesh 18 out of the loaded scene, gives it the
     * arena appearance and stretches it to 1.4 along y. It needs appearances[2] from loadArena,
     * and the table is attached only if arenaGroup already exists.
     */
    public static final void loadTable() {
        try {
            if (tableMesh == null) {
                transforms[2].setIdentity();
                transforms[2].postRotate(90.0F, 0.0F, 0.0F, 1.0F);
                transforms[2].postRotate(-90.0F, 1.0F, 0.0F, 0.0F);
                transforms[2].postScale(1.0F, 1.0F, 1.0F);
                Object3D table = loadModel("/table.m3g", 0);
                tableMesh = (Mesh) table.find(18);
                ((Group) table).removeChild(tableMesh);
                tableMesh.setAppearance(0, appearances[2]);
                Transform transform = new Transform();
                transform.setIdentity();
                transform.postScale(1.0F, 1.4F, 1.0F);
                tableMesh.setTransform(transform);
                if (arenaGroup != null) {
                    arenaGroup.addChild(tableMesh);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Builds the arena appearance and group once, then loads the arena mesh for the current
     * matchType if none is loaded. The loaded mesh is detached from its file's root and added to
     * arenaGroup, which render draws with transforms[2].
     */
    public static final void loadArena() {
        try {
            if (appearances[2] == null) {
                compositingModes[3] = new CompositingMode();
                // 68 is CompositingMode.REPLACE.
                compositingModes[3].setBlending(68);
                appearances[2] = new Appearance();
                appearances[2].setPolygonMode(flatPolygonMode);
                appearances[2].setCompositingMode(compositingModes[3]);
                appearances[2].setTexture(0, arenaTexture);
            }

            if (arenaGroup == null) {
                arenaGroup = new Group();
                transforms[2].setIdentity();
                transforms[2].postRotate(90.0F, 0.0F, 0.0F, 1.0F);
                transforms[2].postRotate(-90.0F, 1.0F, 0.0F, 0.0F);
                transforms[2].postScale(1.0F, 1.0F, 1.0F);
            }

            if (arenaMesh == null) {
                // Match type 0 selects one arena file, any other value the second.
                String arenaPath = GameCanvas2.matchType == 0 ? "/arenaa.m3g" : "/arenab.m3g";
                System.gc();
                Object3D arenaModel = loadModel(arenaPath, 0);
                arenaMesh = (Mesh) arenaModel.find(18);
                ((Group) arenaModel).removeChild(arenaMesh);
                arenaMesh.setAppearance(0, appearances[2]);
                Transform transform = new Transform();
                transform.setIdentity();
                // Shifts the arena mesh down by 13.5 within the group.
                transform.postTranslate(0.0F, -13.5F, 0.0F);
                arenaMesh.setTransform(transform);
                if (arenaMesh != null) {
                    arenaGroup.addChild(arenaMesh);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Detaches and forgets the arena mesh so the next loadArena loads one for the current
     * matchType; arenaGroup must already exist.
     */
    public static final void unloadArena() {
        arenaGroup.removeChild(arenaMesh);
        arenaMesh = null;
        System.gc();
    }

    /**
     * Sets up the renderer, the camera, both lights and all seven transforms, which every later
     * method and render rely on. After resetLights the ambient light is added first and the
     * directional light second, the second being the slot that render's setLight(1, ...) calls
     * change.
     */
    public static final void init() {
        try {
            renderer = Graphics3D.getInstance();
            CameraDirector.clearCameras();
            Projection.setupCamera(renderer);
            ambientLight = new Light();
            ambientLight.setIntensity(1.0F);
            ambientLight.setMode(Light.AMBIENT);
            ambientLight.setRenderingEnable(true);
            directionalLight = new Light();
            directionalLight.setColor(0xFFFFFF);
            directionalLight.setIntensity(1.0F);
            directionalLight.setMode(Light.DIRECTIONAL);
            directionalLight.setRenderingEnable(true);

            for (int index = 0; index < 7; index++) {
                transforms[index] = new Transform();
            }

            transforms[4].setIdentity();
            Image arenaImage = Image.createImage("/arenas1and2.png");
            System.gc();
            // 99 is Image2D.RGB; the remaining constants are M3G enums for replace blending,
            // filtering and clamp wrapping.
            arenaTexture = new Texture2D(new Image2D(99, arenaImage));
            arenaTexture.setBlending(228);
            arenaTexture.setFiltering(208, 210);
            arenaTexture.setWrapping(240, 240);
            renderer.resetLights();
            renderer.addLight(ambientLight, null);
            renderer.addLight(directionalLight, transforms[4]);
            // 164 is PolygonMode.SHADE_FLAT and 160 is CULL_BACK.
            flatPolygonMode.setShading(164);
            flatPolygonMode.setTwoSidedLightingEnable(false);
            flatPolygonMode.setPerspectiveCorrectionEnable(false);
            flatPolygonMode.setCulling(160);
            compositingModes[5] = new CompositingMode();
            // 66 is CompositingMode.MODULATE.
            compositingModes[5].setBlending(66);
            // A negative depth offset pulls the stop disc towards the camera so it wins the depth
            // test over the table surface it lies on.
            compositingModes[5].setDepthOffset(-2.0F, -1.5F);
            appearances[8] = new Appearance();
            appearances[8].setCompositingMode(compositingModes[5]);
            appearances[8].setPolygonMode(flatPolygonMode);
        } catch (Throwable e) {
        }
    }

    /**
     * Loads body texture body<n>.png and head texture head<HEAD_INDEX[character]>.png, then
     * attaches them to the appearances made in loadPlayerModels, which must run first. If a load
     * throws, the field keeps its previous texture and that one is applied.
     */
    public static void loadBodyHeadTextures(int character, int body) {
        try {
            Image2D bodyImage = new Image2D(99, Image.createImage("/body" + body + ".png"));
            bodyTexture = new Texture2D(bodyImage);
        } catch (Throwable e) {
        }

        bodyTexture.setBlending(228);
        bodyTexture.setFiltering(208, 210);
        bodyTexture.setWrapping(240, 240);
        bodyAppearance.setTexture(0, bodyTexture);

        try {
            Image2D headImage = new Image2D(99, Image.createImage("/head" + ShotController.HEAD_INDEX[character] + ".png"));
            headTexture = new Texture2D(headImage);
        } catch (Throwable e) {
        }

        headTexture.setBlending(228);
        headTexture.setFiltering(208, 210);
        headTexture.setWrapping(240, 240);
        headAppearance.setTexture(0, headTexture);
    }

    /**
     * Builds the ball and band meshes, the 16 random ball rotations and the shared ball material
     * and modes. The band loop runs up to ballLayerCount, so it depends on the ball loop having
     * set that count.
     */
    public static final void initBalls() {
        System.out.println("init balls");
        try {
            int rings;
            ballPolygonMode.setPerspectiveCorrectionEnable(false);
            ballPolygonMode.setTwoSidedLightingEnable(false);
            ballPolygonMode.setCulling(160);
            compositingModes[1] = new CompositingMode();
            compositingModes[1].setBlending(68);
            compositingModes[7] = new CompositingMode();
            // 64 is CompositingMode.ALPHA; depth writes are off so translucent balls do not
            // occlude later draws.
            compositingModes[7].setBlending(64);
            compositingModes[7].setDepthWriteEnable(false);
            compositingModes[7].setAlphaWriteEnable(true);
            appearances[0] = new Appearance();
            appearances[0].setCompositingMode(compositingModes[1]);
            appearances[0].setPolygonMode(ballPolygonMode);
            compositingModes[6] = new CompositingMode();
            compositingModes[6].setBlending(68);
            compositingModes[6].setAlphaWriteEnable(false);
            compositingModes[6].setDepthOffset(-8.0F, -3.5F);
            appearances[6] = new Appearance();
            appearances[6].setCompositingMode(compositingModes[6]);
            appearances[6].setPolygonMode(ballPolygonMode);
            int lod = ballLayerCount = 0;

            // Ball meshes, from the most detailed to the coarsest
            while (lod < 3) {
                // rings is 3, 2, then 1; only levels with at least two rings are built, so two
                // ball meshes are made.
                rings = 3 - lod;
                // This equals the sum of 4 * 2^ring over the rings: for 3 rings, 4 + 8 + 16 = 28.
                int vertexCapacity = 4 * (int) ShotController.powInt(2.0F, rings) - 4;
                Collisions.beginStrip(vertexCapacity, false, 0.0F, 0.0F, 1.0F, true);
                if (rings >= 2) {
                    for (int ring = 0; ring < rings; ring++) {
                        int segments = 4 * (int) ShotController.powInt(2.0F, ring);
                        float radius = Collisions.ringRadii[rings - 1][ring];

                        for (int segment = 0; segment < segments; segment++) {
                            float angle = (float) ((double) segment * 3.141592653589793D * 2.0D / (double) segments);
                            float sin = (float) Math.sin(angle) * radius;
                            float cos = (float) Math.cos(angle) * radius;
                            // All positions lie in z = 0, so the mesh is a flat disc whose normals
                            // follow a hemisphere facing -z; radius must stay at or below 1 for
                            // the square root to be real.
                            float depth = (float) (-Math.sqrt(1.0F - (cos * cos + sin * sin)));
                            Collisions.addVertex(sin * 6.640625F, cos * 6.640625F, 0.0F, sin, cos, depth);
                        }
                    }

                    ballLayerCount++;
                    Collisions.buildSequence(rings);
                    VertexArray positionArray = new VertexArray(Collisions.vertexCount(), 3, 2);
                    positionArray.set(0, Collisions.vertexCount(), Collisions.positions());
                    VertexArray normalArray = new VertexArray(Collisions.vertexCount(), 3, 2);
                    normalArray.set(0, Collisions.vertexCount(), Collisions.normals());
                    ballVertexBuffers[lod] = new VertexBuffer();
                    // Vertex values are multiplied by 1/128 when drawn.
                    ballVertexBuffers[lod].setPositions(positionArray, 0.0078125F, (float[]) null);
                    ballVertexBuffers[lod].setNormals(normalArray);
                    ballIndexBuffers[lod] = new TriangleStripArray(Collisions.indices(), Collisions.stripLengths());
                    ballMeshes[lod] = new Mesh(ballVertexBuffers[lod], ballIndexBuffers[lod], appearances[0]);
                    appearances[0].setMaterial(ballMaterial);
                    Collisions.clearBuffers();
                }

                lod++;
            }

            lod = bandLayerCount = 0;

            // Band meshes drawn over the balls with ballId 1
            while (lod < ballLayerCount) {
                // lod starts at 0, so after the clamp every band mesh has one ring above and one
                // below the equator.
                rings = 1 - lod;
                if (rings < 1) {
                    rings = 1;
                }

                // Gives 16 segments at level 0 and 8 at level 1; smaller counts are skipped.
                int segments = 16 / (1 << lod);
                if (segments >= 8) {
                    // Equator plus one upper and one lower ring per band: 16 segments give 48.
                    int vertexCapacity = segments * (rings * 2) + segments;
                    Collisions.beginStrip(vertexCapacity, false, 0.0F, 0.0F, 1.0F, true);

                    for (int segment = 0; segment < segments; segment++) {
                        float angle = (float) ((double) segment * 3.141592653589793D * 2.0D / (double) segments);
                        float sin = (float) Math.sin(angle);
                        float cos = (float) Math.cos(angle);
                        Collisions.addVertex(sin * 6.640625F, cos * 6.640625F, 0.0F, sin, cos, 0.0F);
                    }

                    float angleOffset = 0.0F;

                    for (int band = 0; band < rings; band++) {
                        float height = 3.3203125F * ((float) (band + 1) / (float) rings);
                        // 44.0979 is about 6.640625 squared, so each ring lies on the sphere: at
                        // height 3.3203125, sqrt(44.0979 - 11.0245) / 6.640625 is about 0.866.
                        float ringScale = (float) Math.sqrt(44.0979F - height * height) / 6.640625F;
                        // Rotates each ring by half a segment so its vertices fall between those
                        // of the ring inside it.
                        angleOffset += (float) (6.283185307179586D / (double) segments) * 0.5F;

                        for (int segment = 0; segment < segments; segment++) {
                            float angle = (float) ((double) segment * 3.141592653589793D * 2.0D / (double) segments) + angleOffset;
                            float sin = (float) Math.sin(angle);
                            float cos = (float) Math.cos(angle);
                            Collisions.addVertex(sin * 6.640625F * ringScale, cos * 6.640625F * ringScale, height, sin, cos, height / 6.640625F);
                        }

                        for (int segment = 0; segment < segments; segment++) {
                            float angle = (float) ((double) segment * 3.141592653589793D * 2.0D / (double) segments) + angleOffset;
                            float sin = (float) Math.sin(angle);
                            float cos = (float) Math.cos(angle);
                            Collisions.addVertex(sin * 6.640625F * ringScale, cos * 6.640625F * ringScale, -height, sin, cos, -height / 6.640625F);
                        }
                    }

                    bandLayerCount++;
                    Collisions.buildTree(rings);
                    VertexArray positionArray = new VertexArray(Collisions.vertexCount(), 3, 2);
                    positionArray.set(0, Collisions.vertexCount(), Collisions.positions());
                    VertexArray normalArray = new VertexArray(Collisions.vertexCount(), 3, 2);
                    normalArray.set(0, Collisions.vertexCount(), Collisions.normals());
                    bandVertexBuffers[lod] = new VertexBuffer();
                    bandVertexBuffers[lod].setPositions(positionArray, 0.0078125F, (float[]) null);
                    bandVertexBuffers[lod].setNormals(normalArray);
                    bandIndexBuffers[lod] = new TriangleStripArray(Collisions.indices(), Collisions.stripLengths());
                    ballBandMeshes[lod] = new Mesh(bandVertexBuffers[lod], bandIndexBuffers[lod], appearances[0]);
                    Collisions.clearBuffers();
                }

                lod++;
            }

            // Random starting orientation for each ball
            Random random = new Random();
            // Axis components come from nextFloat in 0..1, so every axis lies in the positive
            // octant; angles span 0..360 degrees.
            for (int index = 15; index >= 0; index--) {
                float axisX = random.nextFloat();
                float axisY = random.nextFloat();
                float axisZ = random.nextFloat();
                float angle = random.nextFloat() * 360.0F;
                ballRotations[index] = new Transform();
                ballRotations[index].setIdentity();
                ballRotations[index].postRotate(angle, axisX, axisY, axisZ);
            }

            ballMaterial.setShininess(65.0F);
            // 8192 is Material.SPECULAR.
            ballMaterial.setColor(8192, 0x202020);
        } catch (Throwable e) {
        }
    }

    /**
     * Builds flat shadow discs, one centre vertex plus a rim, with 16 then 8 segments; the
     * 4-segment level is skipped, leaving two levels. They are drawn with modulate blending and a
     * fixed vertex colour.
     */
    public static final void initShadows() {
        try {
            compositingModes[0] = new CompositingMode();
            compositingModes[0].setBlending(66);
            appearances[1] = new Appearance();
            appearances[1].setCompositingMode(compositingModes[0]);
            appearances[1].setPolygonMode(flatPolygonMode);
            int lod = shadowLayerCount = 0;

            // Flat discs used as ball shadows
            while (lod < 3) {
                int segments = 16 / (1 << lod);
                if (segments >= 8) {
                    Collisions.beginStrip(segments + 1, false, 0.0F, 0.0F, 1.0F, true);
                    Collisions.addVertex(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F);

                    for (int segment = 0; segment < segments; segment++) {
                        float angle = (float) ((double) segment * 3.141592653589793D * 2.0D / (double) segments);
                        float sin = (float) Math.sin(angle);
                        float cos = (float) Math.cos(angle);
                        Collisions.addVertex(sin * 6.640625F, cos * 6.640625F, 0.0F, sin, cos, 0.0F);
                    }

                    shadowLayerCount++;
                    Collisions.finishBuild();
                    VertexArray positionArray = new VertexArray(Collisions.vertexCount(), 3, 2);
                    positionArray.set(0, Collisions.vertexCount(), Collisions.positions());
                    VertexArray normalArray = new VertexArray(Collisions.vertexCount(), 3, 2);
                    normalArray.set(0, Collisions.vertexCount(), Collisions.normals());
                    shadowVertexBuffers[lod] = new VertexBuffer();
                    shadowVertexBuffers[lod].setPositions(positionArray, 0.0078125F, (float[]) null);
                    shadowVertexBuffers[lod].setNormals(normalArray);
                    shadowIndexBuffers[lod] = new TriangleStripArray(Collisions.indices(), Collisions.stripLengths());
                    // No per-vertex colours are given, so this default colour applies to the whole
                    // disc.
                    shadowVertexBuffers[lod].setDefaultColor(0xFF808080);
                    shadowMeshes[lod] = new Mesh(shadowVertexBuffers[lod], shadowIndexBuffers[lod], appearances[1]);
                    Collisions.clearBuffers();
                }

                lod++;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Builds a translucent disc of radius 9.359375 with the given number of rim segments, using
     * appearances[3] and half alpha.
     */
    public static final void buildRing(int segments) {
        Collisions.beginStrip(segments + 1, false, 0.0F, 0.0F, 127.0F, true);
        Collisions.addVertex(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -127.0F);

        for (int segment = 0; segment < segments; ++segment) {
            float angle = 3.1415927F * (float) segment * 2.0F / (float) segments;
            float sin = (float) Math.sin((double) angle);
            float cos = (float) Math.cos((double) angle);
            // Positions are multiplied by 128 here and truncated to int before the 1/128 vertex
            // scale applies.
            Collisions.addVertex((int) (sin * 9.359375F * 128.0F), (int) (cos * 9.359375F * 128.0F), 0.0F, -(int) (sin * 127.0F * 0.0078125F), -(int) (cos * 127.0F * 0.0078125F), 0.0F);
        }

        Collisions.finishBuild();
        VertexArray positionArray = new VertexArray(Collisions.vertexCount(), 3, 2);
        positionArray.set(0, Collisions.vertexCount(), Collisions.positions());
        VertexArray normalArray = new VertexArray(Collisions.vertexCount(), 3, 2);
        normalArray.set(0, Collisions.vertexCount(), Collisions.normals());
        ringVertexBuffer = new VertexBuffer();
        ringVertexBuffer.setPositions(positionArray, 0.0078125F, (float[]) null);
        ringVertexBuffer.setNormals(normalArray);
        ringIndexBuffer = new TriangleStripArray(Collisions.indices(), Collisions.stripLengths());
        ringVertexBuffer.setDefaultColor(-12566273);
        ringMesh = new Mesh(ringVertexBuffer, ringIndexBuffer, appearances[3]);
        ringMesh.setAlphaFactor(0.5F);
        Collisions.clearBuffers();
    }

    /**
     * Rebuilds the stop disc around the current aimTarget with a radius proportional to aimError,
     * allocating new buffers and a new mesh on each call; render draws it when previewReady is
     * true.
     */
    public static final void buildStopDisc() {
        // Capacity 33 is the centre plus 32 rim points.
        Collisions.beginStrip(33, false, 0.0F, 0.0F, 127.0F, true);
        float cx = GameCanvas2.aimTarget.x;
        float cy = GameCanvas2.aimTarget.y;

        Collisions.addVertex(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F);
        final int segments = 32;
        // Radius scales with aimError; 99.609375 is fifteen ball radii.
        final float discRadius = 99.609375F * GameCanvas2.aimError;
        for (int i = 0; i < segments; i++) {
            float angle = (float) ((double) i * 3.141592653589793D * 2.0D / segments);
            float x = (float) Math.sin(angle);
            float y = (float) Math.cos(angle);

            // With aimError 0.5 the radius is about 49.8; from a centre x of 60 the rim reaches
            // 109.8, which is clamped to 87.359375 and stored as an offset of 27.36.
            float clampedX = x * discRadius + cx;
            float clampedY = y * discRadius + cy;

            // Keep the outline inside the table area
            if (clampedX > 87.359375F)
                clampedX = 87.359375F;
            else if (clampedX < -87.359375F)
                clampedX = -87.359375F;

            if (clampedY > 176.01562F)
                clampedY = 176.01562F;
            else if (clampedY < -176.01562F)
                clampedY = -176.01562F;

            // Offsets are stored relative to aimTarget because render() translates the disc
            // back to that point.
            Collisions.addSampleIfChanged(clampedX - cx, clampedY - cy, 0.0f, -x, -y, 0.0f);
        }

        Collisions.finishBuild();
        VertexArray positions = new VertexArray(Collisions.vertexCount(), 3, 2);
        positions.set(0, Collisions.vertexCount(), Collisions.positions());
        VertexArray normals = new VertexArray(Collisions.vertexCount(), 3, 2);
        normals.set(0, Collisions.vertexCount(), Collisions.normals());
        stopDiscVertexBuffer = new VertexBuffer();
        stopDiscVertexBuffer.setPositions(positions, 0.0078125F, (float[])null);
        stopDiscVertexBuffer.setNormals(normals);
        stopDiscIndexBuffer = new TriangleStripArray(Collisions.indices(), Collisions.stripLengths());
        stopDiscVertexBuffer.setDefaultColor(-8355712);
        stopDiscMesh = new Mesh(stopDiscVertexBuffer, stopDiscIndexBuffer, appearances[8]);
        Collisions.clearBuffers();
    }

    /**
     * Builds the single-triangle tick mesh and its material and appearance used by the aim guide.
     */
    public static final void initTicks() {
        try {
            tickMaterial.setColor(1024, 0xFFFFFF);
            tickMaterial.setColor(2048, 0xFFFFFFFF);
            tickMaterial.setColor(8192, 0x202020);
            compositingModes[2] = new CompositingMode();
            compositingModes[2].setBlending(68);
            compositingModes[2].setDepthWriteEnable(true);
            // A negative depth offset lets the ticks win the depth test over the table they lie
            // on.
            compositingModes[2].setDepthOffset(-6.0F, -2.0F);
            compositingModes[2].setAlphaWriteEnable(false);
            appearances[5] = new Appearance();
            appearances[5].setCompositingMode(compositingModes[2]);
            appearances[5].setPolygonMode(flatPolygonMode);
            appearances[5].setMaterial(tickMaterial);
            // A single triangle pointing along +y
            short[] vertices = new short[]{0, 1700, 0, 850, 0, 0, -850, 0, 0};
            VertexArray positionArray = new VertexArray(vertices.length / 3, 3, 2);
            positionArray.set(0, vertices.length / 3, vertices);
            VertexArray normalArray = new VertexArray(vertices.length / 3, 3, 2);
            // All three normals point along -y.
            short[] vertexNormals = new short[]{0, -128, 0, 0, -128, 0, 0, -128, 0};
            normalArray.set(0, vertices.length / 3, vertexNormals);
            int[] indices = new int[]{0, 1, 2};
            int[] stripLengths = new int[]{3};
            tickIndexBuffer = new TriangleStripArray(indices, stripLengths);
            tickVertexBuffer = new VertexBuffer();
            tickVertexBuffer.setPositions(positionArray, 0.0078125F, (float[])null);
            tickVertexBuffer.setNormals(normalArray);
            tickVertexBuffer.setDefaultColor(0xFFFFFFFF);
            tickMesh = new Mesh(tickVertexBuffer, tickIndexBuffer, appearances[5]);
        } catch (Throwable e) {
        }
    }

}
