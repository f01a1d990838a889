/*
 * Drives one billiard shot on shared static state. Loading stages are queued and then run one at a
 * time; a shot sets up guide points, a player pose and an animation timeline. Each frame then
 * advances ball physics by a time-scaled frame delta, updates ball visibility and rolling, steps
 * the animation and slow-motion ramps, and fires timed sound events. Per-node setup methods run
 * their body once, guarded by state bit 1 on the StateNode. timeScale links the parts:
 * setSlowMotion and updateAnimation change it, and both the physics budget and the animation clock
 * scale by it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShotController {
    /**
     * Entry i is i mod 8, so any character id from 0 to 31 maps onto eight head images.
     */
    public static final int[] HEAD_INDEX = {
            0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 4, 5, 6, 7,
            0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 4, 5, 6, 7
    };

    /**
     * Set by setBalls; only the first GameCanvas2.activeBallCount entries are used, and entry 0
     * gets updateSpin and anchors the player pose.
     */
    public static BilliardBall[] balls;
    /**
     * Indexed by ball, so GameCanvas2.activeBallCount must not exceed 17.
     */
    public static boolean[] ballVisible = new boolean[17];
    public static float[] ballDistance = new float[17];
    /**
     * Bit i is set while ball i is visible and has state bit 4, and cleared when it is hidden.
     */
    public static int pocketedMask;
    public static Vec3 cueBallPos = new Vec3(false, false);
    public static Vec3 cueBallVel = new Vec3(false, false);

    public static Vec3 playerPosition = new Vec3(false, false);
    public static Vec3 playerRotation = new Vec3(false, false);
    /**
     * 1 while a shot animation runs; endAnimation puts it back to -1, and updateAnimation acts
     * only on 1.
     */
    public static int animState = -1;
    /**
     * Cue factor: startAim sets 1.0, and updateAnimation drives it along a sine curve while the
     * player is not shown.
     */
    public static float cueAnimAdjust = 1.0f;
    public static int animStartTime;
    public static int animEndTime;
    public static int animMidTime;
    public static int animTime;
    public static boolean cueVisible;
    public static boolean aimGuideVisible;
    public static boolean playerVisible;
    /**
     * Physics time in steps: the whole part counts finished steps, the fraction is progress into
     * the current one.
     */
    public static float physicsAccum;
    /**
     * Whole steps counted so far, raised by advancePhysics each time physicsAccum crosses a whole
     * number.
     */
    public static int physicsTicks;
    /**
     * Set at a step boundary; the spin and pocket updates for it run at the next pass through the
     * advancePhysics loop, possibly in a later call.
     */
    public static boolean stepPending;
    public static int highlightTick;
    public static int tickTimer;
    /**
     * Guide points from updateShot: cuePosA lies behind balls[0] against the aim, cuePosB and
     * cuePosC to either side of cuePosA.
     */
    public static Vec3 cuePosA = new Vec3(false, false);
    public static Vec3 cuePosB = new Vec3(false, false);
    public static Vec3 cuePosC = new Vec3(false, false);
    /**
     * 1.0 is real time; slow motion lowers it toward minScale and advancePhysics forces 8.0 while
     * GameCanvas2.skipRequested is set.
     */
    public static float timeScale = 1.0f;
    public static boolean slowMotion;
    public static float minScale = 0.1f;
    /**
     * Drives the ramps in updateAnimation, where timeScale is slowTimer / 500.
     */
    public static int slowTimer;
    public static int elapsedTotal;
    private static int maxTime = 20;
    private static int minTime = 10;
    /**
     * True while the animation clock is stopped; updateShot clears it and endAnimation sets it.
     */
    public static boolean animDone = true;
    /**
     * Stages asked for by queueFlags and not yet run by stepFlags; doneFlags holds the stages
     * already run.
     */
    private static int pendingFlags;
    private static int doneFlags = 0;

    /**
     * Adds the x and y of pocketCentres[index] to every point, leaving z alone; an index outside 0..5
     * does nothing. subOffset undoes it.
     */
    public static synchronized void addOffset(Vec3[] points, int index) {
        if (index < 6 && index >= 0) {
            for (int i = 0; i < points.length; i++) {
                points[i].x += GameCanvas2.pocketCentres[index].x;
                points[i].y += GameCanvas2.pocketCentres[index].y;
            }
        }
    }

    public static synchronized void subOffset(Vec3[] points, int index) {
        // Reverse of addOffset for the same index.
        if (index < 6 && index >= 0) {
            for (int i = 0; i < points.length; i++) {
                points[i].x -= GameCanvas2.pocketCentres[index].x;
                points[i].y -= GameCanvas2.pocketCentres[index].y;
            }
        }
    }

    /**
     * Returns the pocketMouths index (0..5) best lined up with direction as seen from position, or
     * -1 if none qualifies. The inputs are copied, not changed.
     */
    public static final int nearestPocket(Vec3 position, Vec3 direction) {
        // Each vector taken from Vec3.obtain is handed back with Vec3.release before returning.
        Vec3 dir = Vec3.obtain();
        Vec3 pos = Vec3.obtain();
        dir.set(direction);
        pos.set(position);
        // Speed in the table plane, taken before normalizing, limits reach: a pocket counts only
        // while dist / mag² is below 15, so mag 2 reaches pockets closer than 60 units.
        float mag = (float) Math.sqrt(dir.x * dir.x + dir.y * dir.y);
        dir.normalize();

        int bestIdx = -1;
        float bestDot = 0.0f;
        Vec3 temp = Vec3.obtain();

        for (int i = 0; i < 6; i++) {
            temp.set(pos);
            GameCanvas2.pocketMouths[i].subtract(temp, temp);
            float dist = (float) Math.sqrt(temp.x * temp.x + temp.y * temp.y);
            float threshold = (dist / (mag * mag));
            // Required cosine between aim and pocket, 1 - 60 / dist²: about 0.983 at dist 60,
            // looser for closer pockets; the cosine must also beat bestDot, which starts at 0.
            float tightness = 1.0F - (60.0F / (dist * dist));
            temp.normalize();
            float d = temp.dot(dir);
            if (d > bestDot && d > tightness && threshold < 15.0F) {
                bestDot = d;
                bestIdx = i;
            }
        }

        Vec3.release(dir);
        Vec3.release(pos);
        Vec3.release(temp);
        return bestIdx;
    }

    /**
     * Queues each requested stage (bits 1, 2, 4, 8, 0x10, 0x40, 0x80) that is not in doneFlags and
     * returns how many were newly queued. Example: flags 0x0D with doneFlags 1 queues 4 and 8 and
     * returns 2. Bit 0x40000000 instead queues only stage 2, even if done, and returns 1. The top
     * two bits of flags are kept only when some stage is pending.
     */
    public static final int queueFlags(int flags) {
        int count = 0;
        if ((flags & 0x40000000) == 0) {
            if ((doneFlags & 1) == 0 && (flags & 1) != 0) {
                pendingFlags |= 1;
                count++;
            }
            if ((doneFlags & 2) == 0 && (flags & 2) != 0) {
                pendingFlags |= 2;
                count++;
            }
            if ((doneFlags & 4) == 0 && (flags & 4) != 0) {
                pendingFlags |= 4;
                count++;
            }
            if ((doneFlags & 8) == 0 && (flags & 8) != 0) {
                pendingFlags |= 8;
                count++;
            }
            if ((doneFlags & 0x10) == 0 && (flags & 0x10) != 0) {
                pendingFlags |= 0x10;
                count++;
            }
            if ((doneFlags & 0x40) == 0 && (flags & 0x40) != 0) {
                pendingFlags |= 0x40;
                count++;
            }
            if ((doneFlags & 0x80) == 0 && (flags & 0x80) != 0) {
                pendingFlags |= 0x80;
                count++;
            }
        } else {
            pendingFlags |= 2;
            count = 1;
        }
        if (pendingFlags != 0) {
            pendingFlags |= flags & 0xC0000000;
        }
        return count;
    }

    /**
     * Runs at most one pending stage per call, in the order 1, 0x10, 2, 4, 8, 0x40, moving its bit
     * to doneFlags and returning false so the caller calls again. Stage 0x80 differs: it runs, and
     * the same call clears pendingFlags and returns true. With no stage bit pending, leftover top
     * bits are cleared and true is returned.
     */
    public static final boolean stepFlags() {
        if ((pendingFlags & 1) != 0) {
            GameRenderer.init();
            GameCanvas2.initSnapshots();
            pendingFlags &= ~1;
            doneFlags |= 1;
            return false;
        }
        if ((pendingFlags & 0x10) != 0) {
            GameRenderer.initBalls();
            pendingFlags &= ~0x10;
            doneFlags |= 0x10;
            return false;
        }
        if ((pendingFlags & 2) != 0) {
            GameRenderer.loadArena();
            pendingFlags &= ~2;
            doneFlags |= 2;
            return false;
        }
        if ((pendingFlags & 4) != 0) {
            GameRenderer.loadTable();
            pendingFlags &= ~4;
            doneFlags |= 4;
            return false;
        }
        if ((pendingFlags & 8) != 0) {
            GameRenderer.loadPlayerModels();
            pendingFlags &= ~8;
            doneFlags |= 8;
            return false;
        }
        if ((pendingFlags & 0x40) != 0) {
            GameRenderer.initTicks();
            pendingFlags &= ~0x40;
            doneFlags |= 0x40;
            return false;
        }
        if ((pendingFlags & 0x80) != 0) {
            GameRenderer.initShadows();
            pendingFlags &= ~0x80;
            doneFlags |= 0x80;
        }
        pendingFlags = 0;
        return true;
    }

    public static void startShowcaseCamera(StateNode stateNode) {
        // Runs once per node: state bit 1 marks it done, so later calls on the same node do
        // nothing.
        if (!stateNode.isDone(1)) {
            stateNode.addStateBits(1);
            CameraDirector.setMode(2);
        }
    }

    /**
     * Same once-per-node guard as startShowcaseCamera, with camera mode 0.
     */
    public static void startAimCamera(StateNode stateNode) {
        if (!stateNode.isDone(1)) {
            stateNode.addStateBits(1);
            CameraDirector.setMode(0);
        }
    }

    private static boolean isOutside(Vec3 v, float extentX, float extentY) {
        // True when v lies strictly outside the rectangle centred on the origin with half-sizes
        // extentX and extentY; a point on an edge counts as inside.
        return v.x > extentX || v.x < -extentX || v.y > extentY || v.y < -extentY;
    }

    /**
     * Limits the y of aimBall to -80..80.
     */
    public static final float clampedAimBallY() {
        Vec3 pos = GameCanvas2.aimBall.position;
        return pos.y > 80.0f ? 80.0f : pos.y < -80.0f ? -80.0f : pos.y;
    }

    /**
     * Ignored while GameCanvas2.skipRequested is set. Type 1 slows to 0.1, type 2 to 0.4, any other type
     * ends slow motion; slowTimer 500 is timeScale 1.0 in updateAnimation.
     */
    public static final void setSlowMotion(int type) {
        if (!GameCanvas2.skipRequested) {
            if (type == 1) {
                slowTimer = 500;
                slowMotion = true;
                minScale = 0.1f;
            } else if (type == 2) {
                slowTimer = 500;
                slowMotion = true;
                minScale = 0.4f;
            } else {
                slowTimer = 0;
                slowMotion = false;
            }
        }
    }

    public static final float powInt(float base, int expo) {
        // Repeated multiplication for an expo of 1 or more: powInt(2, 3) is 8; expo 0 gives 1.
        if (expo == 0) {
            return 1.0F;
        } else {
            float result = base;
            for (int i = 1; i < expo; i++) {
                result *= base;
            }
            return result;
        }
    }

    // Angle is given in 1/4096ths of a full turn.
    public static final float sinAngle(int angle) {
        // Example: angle 1024 is 1024 * 0.087890625 = 90 degrees, giving 1.0; angles past 4096
        // wrap through the sine.
        return (float)Math.sin(Math.toRadians((double)((float)angle * 0.087890625F)));
    }

    // Angle is given in 1/4096ths of a full turn.
    public static final float cosAngle(int angle) {
        return (float)Math.cos(Math.toRadians((double)((float)angle * 0.087890625F)));
    }

    public static void render(Graphics graphics) {
        // Hands the renderer sine and cosine of the aim angle and the three visibility flags; no
        // state changes here.
        GameRenderer.render(graphics, sinAngle(GameCanvas2.aimAngle), cosAngle(GameCanvas2.aimAngle), cueVisible, playerVisible, aimGuideVisible);
    }

    public static void setBalls(BilliardBall[] newBalls) {
        balls = newBalls;
    }

    private static void resetTiming() {
        slowMotion = false;
        timeScale = 1.0F;
    }

    public static void resetFlags() {
        // The arena is unloaded and stage 2 dropped from doneFlags so a later queueFlags can queue
        // it again; every pending stage is dropped, not only stage 2.
        GameRenderer.unloadArena();
        pendingFlags &= ~2;
        doneFlags &= ~2;
        pendingFlags = 0;
    }

    public static void resetState() {
        // Only slow motion and timeScale are reset.
        resetTiming();
    }

    public static final Vec3 cueBallPosition() {
        return cueBallPos;
    }

    public static final Vec3 cueBallVelocity() {
        return cueBallVel;
    }

    /**
     * animTime advances 3 units per frameDelta unit at full speed, so this is the mid offset in
     * frameDelta units: (10262 - 753) / 3 = 3169 while the player is shown.
     */
    public static final int shotProgress() {
        return (int)((float)(animMidTime - animStartTime) / 3.0F);
    }

    public static void resetView() {
        // The perspective is rebuilt for the current screen size before the camera director
        // resets.
        Projection.resetPerspective();
        CameraDirector.resetCamera();
    }

    public static void updateShot(StateNode stateNode) {
        // The first call per node sets up the shot; the check at the end runs on every call.
        if (!stateNode.isDone(1)) {
            stateNode.addStateBits(1);
            playerVisible = false;
            animStartTime = 0;
            animState = 1;
            int mode = 1;
            if (mode == 1) {
                float posX = 0.0f;
                float rotZ = 0.0f;
                float posY = 0.0f;
                // Player placement is computed only with guidesOn, without GameCanvas2.skipRequested and when
                // the current command has no flag 0x8000000; otherwise playerVisible stays false.
                if (CharacterScreen.guidesOn && !GameCanvas2.skipRequested && !CharacterScreen.isLag()) {
                    // The mask wraps the angle to one turn; sinAngle gets the raw angle, which
                    // gives the same result.
                    float aimDegrees = (float)(GameCanvas2.aimAngle & 4095) * 0.087890625F;
                    // The player stands at balls[0], and the guide points are measured from there.
                    posX = balls[0].position.x;
                    posY = balls[0].position.y;
                    // (dirX, dirY) points against the aim, so cuePosA lands 169.375 units behind
                    // balls[0]; cuePosB and cuePosC add perpendiculars of 40.359375 to it.
                    // Example: aimAngle 0 gives offset (0, -169.375), cuePosA (x, y - 169.375),
                    // cuePosB (x + 40.359375, y - 169.375) and cuePosC (x - 40.359375, y -
                    // 169.375).
                    float dirX = -sinAngle(GameCanvas2.aimAngle);
                    float dirY = -cosAngle(GameCanvas2.aimAngle);
                    Vec3 offset = new Vec3(dirX, dirY, 0.0f);
                    offset.normalize();
                    offset.scale(33.875F * 5.0F);
                    cuePosA.x = posX + offset.x;
                    cuePosA.y = posY + offset.y;
                    cuePosA.z = 0.0F;

                    cuePosB.x = -offset.y;
                    cuePosB.y = offset.x;
                    cuePosB.z = 0.0F;
                    cuePosB.normalize();
                    cuePosB.scale(40.359375F);
                    cuePosB.add(cuePosA);

                    cuePosC.x = offset.y;
                    cuePosC.y = -offset.x;
                    cuePosC.z = 0.0F;
                    cuePosC.normalize();
                    cuePosC.scale(40.359375F);
                    cuePosC.add(cuePosA);

                    float limitX = 133.84375F;
                    float limitY = 44.5F * 5.0F;
                    // Shown only when all three points lie outside the rectangle of half-size
                    // 133.84375 by 222.5.
                    if (isOutside(cuePosA, limitX, limitY)
                            && isOutside(cuePosB, limitX, limitY)
                            && isOutside(cuePosC, limitX, limitY)) {
                        playerVisible = true;
                    }

                    // Example: aimAngle 1024 is 90 degrees, giving rotZ 180.
                    rotZ = 270.0F - aimDegrees;
                }

                if (playerVisible) {
                    playerPosition.x = posX;
                    playerPosition.y = posY;
                    // Fixed pose of z -5 and a -90-degree tilt about x; only the turn about z,
                    // rotZ, follows the aim.
                    playerPosition.z = -5.0F;
                    playerRotation.x = -90.0F;
                    playerRotation.z = rotZ;
                    GameRenderer.setPlayerTransform(playerRotation, playerPosition);
                    // A shown player plays animation time 753 to 14823; otherwise a 2500-unit clock
                    // runs with mid equal to end.
                    animStartTime = 753;
                    animMidTime = 10262;
                    animEndTime = 14823;
                    animTime = animStartTime;
                } else {
                    animStartTime = 0;
                    animEndTime = 2500;
                    animMidTime = animEndTime;
                    animTime = animStartTime;
                }
            } else if (mode != 2) {
                if (mode != 3) {
                    if (mode == 4 && CharacterScreen.guidesOn) {
                        animStartTime = 0x7482;
                        animEndTime = 0x8EFF;
                        animTime = animStartTime;
                        playerPosition.x = 80.71875F;
                        playerPosition.y = 0.0F;
                        playerPosition.z = -5.0F;
                        playerRotation.x = -90.0F;
                        playerRotation.z = 0.0F;
                        GameRenderer.setPlayerTransform(playerRotation, playerPosition);
                    }
                } else if (CharacterScreen.guidesOn) {
                    animStartTime = 21844;
                    animEndTime = 29766;
                    animTime = animStartTime;
                    playerPosition.x = 80.71875F;
                    playerPosition.y = 0.0F;
                    playerPosition.z = -5.0F;
                    playerRotation.x = -90.0F;
                    playerRotation.z = 0.0F;
                    GameRenderer.setPlayerTransform(playerRotation, playerPosition);
                }
            } else if (CharacterScreen.guidesOn) {
                animStartTime = 15303;
                animEndTime = 21844;
                animTime = animStartTime;
                playerPosition.x = 80.71875F;
                playerPosition.y = 0.0F;
                playerPosition.z = -5.0F;
                playerRotation.x = -90.0F;
                playerRotation.z = 0.0F;
                GameRenderer.setPlayerTransform(playerRotation, playerPosition);
            }

            // Every shot starts at full speed with slow motion off.
            resetTiming();
            if (playerVisible) {
                // State 512 marks a shown player, and the cue is hidden while the player is shown.
                stateNode.addState(512);
                cueVisible = false;
            }
            CameraDirector.setMode(mode);
            // Poses the player at the start of the chosen timeline.
            GameRenderer.animatePlayer(animTime);
            // State 8192 stays until advancePhysics finds that no ball moved.
            stateNode.addState(8192);
        }

        // Without state flag 512, animDone is cleared once (bit 2) so updateAnimation advances
        // animTime; with the player shown animDone is left unchanged here.
        if (!stateNode.isWaiting(512) && !stateNode.isDone(2)) {
            stateNode.addStateBits(2);
            animDone = false;
        }
    }

    public static final void updateBalls() {
        int i = 0;
        // Each frame checks only the first activeBallCount balls.
        while (i < GameCanvas2.activeBallCount) {
            BilliardBall ball = balls[i];
            // A ball at z 13.28125 or above, or whose 6.640625-radius sphere misses the screen, is
            // hidden and its pocketedMask bit cleared.
            if (ball.position.z >= 13.28125F || !Projection.isOnScreen(ball.position, 6.640625F, GameCanvas2.centerX, GameCanvas2.centerY)) {
                ballVisible[i] = false;
                pocketedMask &= ~(1 << i);
            } else {
                // Ball id 0 is never rolled here; for the others, the xy offset gathered since the
                // last frame becomes a rolling rotation.
                if (ball.ballId != 0 && (balls[i].offsetX != 0.0f || balls[i].offsetY != 0.0f)) {
                    float dx = balls[i].offsetX;
                    float dy = balls[i].offsetY;
                    float dist = (float)Math.sqrt(dx * dx + dy * dy);
                    // Distance over 6.640625 is the roll in radians, times 57.295776 for degrees.
                    // Example: offsets (3, 4) give dist 5 and about 43.1 degrees.
                    float angle = dist / 6.640625F * 57.295776F;
                    // (dy, -dx) is perpendicular to the motion in the table plane and serves as
                    // the roll axis.
                    Vec3 axis = new Vec3(dy, -dx, 0.0F);
                    axis.normalize();
                    GameRenderer.rotateBall(angle, axis, i);
                    // Offsets are zeroed so each displacement turns into rotation only once.
                    balls[i].offsetX = balls[i].offsetY = 0.0f;
                }

                ballVisible[i] = true;
                // Measured from the camera position of the last computeOrbitView.
                ballDistance[i] = Projection.distanceTo(ball.position);
                if ((ball.state & 4) != 0) {
                    pocketedMask |= 1 << i;
                }
            }
            i++;
        }
    }

    /**
     * Advances timeScale * frameDelta / 100 steps and returns the OR of every advance result; 0
     * removes state 8192 from the running node. Example: frameDelta 50 runs 0.5 steps, or 4
     * under GameCanvas2.skipRequested.
     */
    public static final int advancePhysics() {
        int moved = 0;
        if (GameCanvas2.skipRequested) {
            timeScale = 8.0f;
            slowMotion = false;
        }
        // Result kept if a later step throws.
        int committed = 0;
        try {
            // Budget in physics steps: frameDelta 100 at timeScale 1 is one step.
            float remaining = timeScale * GameCanvas2.frameDelta / 100.0f;
            // tick is the current whole step, elapsedStep the fraction already spent in it.
            int tick = (int)physicsAccum;
            float elapsedStep = physicsAccum - (float)tick;
            int ballCount = GameCanvas2.activeBallCount;
            while (remaining > 0.0F) {
                // Deferred work for a boundary crossed earlier, run before more time passes: spin
                // on balls[0], then pocket state from the last ball to the first.
                if (stepPending) {
                    balls[0].updateSpin();
                    for (int ii = ballCount - 1; ii >= 0; --ii) {
                        balls[ii].updatePocketState(ii);
                    }
                    stepPending = false;
                }
                // Each piece stops at the next whole step. Example: physicsAccum 2.7 and remaining
                // 0.5 give dt 0.3, reaching 3.0; the next pass runs the deferred updates and takes
                // the remaining 0.2.
                float dt = elapsedStep + remaining >= 1.0F ? 1.0f - elapsedStep : remaining;
                // The piece is cut to end exactly at Collisions.currentStepTime() when that falls
                // within dt.
                if (Collisions.currentStepTime() - physicsAccum <= dt) {
                    dt = Collisions.currentStepTime() - physicsAccum;
                }
                for (int ball = ballCount - 1; ball >= 0; --ball) {
                    moved |= balls[ball].advance(dt);
                }
                elapsedStep += dt;
                // Collisions replay the interval starting at the old physicsAccum, so this call
                // must come before the add below.
                Collisions.replayStep(balls, physicsAccum, dt);
                physicsAccum += dt;
                remaining -= dt;
                // No piece crosses more than one whole step, so physicsTicks rises by one per
                // boundary.
                if ((int)physicsAccum != physicsTicks) {
                    stepPending = true;
                    physicsTicks++;
                }
                // At a boundary, each moving ball without state bit 4 is damped once, and the
                // fraction drops back below 1.
                if (stepPending) {
                    for (int ball = ballCount - 1; ball >= 0; --ball) {
                        if ((balls[ball].state & 4) == 0 && balls[ball].isMoving()) {
                            balls[ball].dampenVelocity();
                        }
                    }
                    elapsedStep -= 1.0f;
                }
            }
            // At most one queued event fires per call, once physicsAccum reaches
            // soundEventTimes[nextSoundEvent].
            if (!GameCanvas2.skipRequested && GameCanvas2.nextSoundEvent != -1 && GameCanvas2.nextSoundEvent < GameCanvas2.soundEventCount) {
                committed = moved;
                if (GameCanvas2.soundEventTimes[GameCanvas2.nextSoundEvent] <= physicsAccum) {
                    if (timeScale >= 0.9F) {
                        // An event's low byte is the sound id and the value shifted down 8 its
                        // second argument; below timeScale 0.9 the second argument is 3 instead.
                        GameCanvas2.playSound(GameCanvas2.soundEvents[GameCanvas2.nextSoundEvent] & 0xFF,
                                (GameCanvas2.soundEvents[GameCanvas2.nextSoundEvent] >> 8));
                    } else {
                        GameCanvas2.playSound(GameCanvas2.soundEvents[GameCanvas2.nextSoundEvent] & 0xFF, 3);
                    }
                    GameCanvas2.nextSoundEvent++;
                }
            }
        } catch (Throwable ex) {
            // A throw before the sound check leaves committed at 0, so the call reports no
            // movement and state 8192 is removed.
            moved = committed;
        }
        if (moved == 0) {
            CharacterScreen.getRunningNode().removeState(8192);
        }
        return moved;
    }

    public static final void updateAnimation() {
        // Camera first, then clocks; physics is advanced elsewhere.
        CameraDirector.updateCamera();
        elapsedTotal += GameCanvas2.frameDelta;

        // Ramp down: with slowTimer 500 and frameDelta 50, timeScale goes 0.9, 0.8 and on until it
        // reaches minScale, where it is pinned and slowTimer set to 0.
        if (slowMotion && timeScale > minScale) {
            slowTimer -= GameCanvas2.frameDelta;
            timeScale = (float) slowTimer / 500.0F;
            if (timeScale <= minScale) {
                timeScale = minScale;
                slowTimer = 0;
            }
        } else if (!slowMotion && timeScale < 1.0F) {
            // Ramp up once slow motion ends: timeScale is slowTimer / 500 and rises by frameDelta
            // / 500 per frame until capped at 1.0.
            slowTimer += GameCanvas2.frameDelta;
            timeScale = (float) slowTimer / 500.0F;
            if (timeScale > 1.0F) {
                timeScale = 1.0F;
            }
        } else if (slowMotion && timeScale == minScale) {
            // Held at minScale, slowTimer keeps counting and wraps to 0 at 1000; timeScale stays
            // there until setSlowMotion ends slow motion.
            slowTimer += GameCanvas2.frameDelta;
            if (slowTimer >= 1000) {
                slowTimer = 0;
            }
        }

        if (!animDone) {
            // 3 units per frameDelta unit at full speed, matching shotProgress.
            animTime += (int) (GameCanvas2.frameDelta * 3.0F * timeScale);
        }

        switch (animState) {
            case 1:
                if (!playerVisible) {
                    if (animTime > animEndTime) {
                        animTime = animEndTime;
                    }

                    // Without the player, the factor is 0.5 + 0.5 * sin(pi / 2 + 8.378628 *
                    // animTime / animEndTime), so 1.0 at animTime 0; from 2343 on, the sine part
                    // is multiplied by 2.5 before adding 0.5.
                    cueAnimAdjust = (float) Math.sin(1.5707964F + 8.378628F * animTime / animEndTime) * 0.5F;

                    if (animTime >= 2343) {
                        cueAnimAdjust *= 2.5F;
                    }
                    cueAnimAdjust += 0.5F;
                }

                // Both timelines end here, which stops the clock and returns animState to -1.
                if (animTime >= animEndTime) {
                    endAnimation();
                }
        }

        // Once past its start, the player is hidden when cuePosA leaves the screen and either
        // playerPosition is off screen or the animation is done.
        if (playerVisible && animTime > animStartTime) {
            boolean anchorVisible;
            anchorVisible = Projection.isOnScreen(cuePosA, 56.458332F, GameCanvas2.centerX, GameCanvas2.centerY);
            boolean positionVisible = Projection.isOnScreen(playerPosition, 0.0F, GameCanvas2.centerX, GameCanvas2.centerY);
            if (!anchorVisible && (!positionVisible || animDone)) {
                playerVisible = false;
            }
        }

        if (playerVisible && !animDone) {
            // The pose follows animTime only while the player is shown and the clock runs.
            GameRenderer.animatePlayer(animTime);
        }
    }

    /**
     * Snaps animTime to the end; cueVisible is cleared only when the player is not shown.
     */
    public static final void endAnimation() {
        animTime = animEndTime;
        animDone = true;
        if (!playerVisible) {
            cueVisible = false;
        }

        animState = -1;
    }

    public static void startIntro(StateNode stateNode) {
        if (!stateNode.isDone(1)) {
            // Once per node: camera mode 2 and state 8192, without the shot setup of updateShot.
            CameraDirector.setMode(2);
            stateNode.addStateBits(1);
            stateNode.addState(8192);
        }
    }

    /**
     * Texture variant: game mode 0 uses 0, game mode 1 uses 1 plus the turn player, any other game
     * mode uses 1.
     */
    public static void startAim(StateNode stateNode) {
        if (!stateNode.isDone(1)) {
            GameCanvas2.selectTarget(-1);
            CameraDirector.setMode(0);
            // Character of the player whose turn it is, passed to loadBodyHeadTextures.
            int ballValue = GameCanvas2.playerCharacters[CharacterScreen.getTurnPlayer()];
            if (CharacterScreen.getGameMode() == 0) {
                GameRenderer.loadBodyHeadTextures(ballValue, 0);
            } else if (CharacterScreen.getGameMode() == 1) {
                GameRenderer.loadBodyHeadTextures(ballValue, 1 + CharacterScreen.getTurnPlayer());
            } else {
                GameRenderer.loadBodyHeadTextures(ballValue, 1);
            }

            cueVisible = true;
            // The cue is shown with factor 1.0, the value the curve in updateAnimation starts at.
            cueAnimAdjust = 1.0F;
            stateNode.addStateBits(1);
            stateNode.addState(8192);
        }
    }
}
