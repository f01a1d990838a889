package unnamed;

import com.ixtatec.wcp20083d.WCP20083D;
import java.util.Random;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

/**
 * Game canvas for the billiards table: holds the shared static state for balls, aiming, camera
 * zoom and key input, and drives the mode changes between aiming, power, shooting and replay.
 */
public final class GameCanvas2 extends MainCanvas implements CommandListener {

    // =====[ Static Fields ]=====

    private static int currentStage;
    private static int previousMode;
    private static int savedMode;
    private static int keyCode;
    private static int keyState;
    private static int lastKey;
    private static int aimX;
    private static int aimY;
    private static int angleIndex;
    private static int lastMenuKey;
    private static DigitCounter activeSprite;
    private static boolean fireRequested;
    private static boolean cancelRequested;
    private static boolean endRequested;
    private static boolean keyHeld;
    private static Image[] images;
    private static int pauseTicks2;
    private static int barHeight;
    private static boolean exitConfirm;
    private static boolean exitPending;

    // Public Static Fields
    public static int aimAngle;
    public static int gameMode;
    public static int cameraY;
    public static float cameraZoom;
    public static float cameraZoomTarget;
    public static int hitIndex;
    public static int focusIndex;
    public static int counter;
    public static int keyBitsCopy;
    public static int angle;
    public static int[] ballValues;
    public static int difficulty;
    public static int phase;
    public static int stateFlags;
    public static DigitCounter[] digitSprites;
    public static Vec3[] itemList;
    public static int activeCount;
    public static boolean paused;
    public static long startTime;
    public static long elapsedTime;
    public static int activeBallCount;
    public static BilliardBall[] balls;
    public static BilliardBall[] ballsPrev;
    public static float[] aimBuffer = new float[20];
    public static int collisionCount = 0;
    public static int colIndex = 0;
    public static Vec3[] cushions;
    public static boolean active2;
    public static boolean aimChanged;
    public static Vec3 aimVector;
    public static boolean ballsMoving;
    public static int centerX;
    public static short[] pocketCodes;
    public static float[] floatParams;
    public static int highScore;
    public static StateNode[] animationList;
    public static Vec3[] actorList;
    public static int activeCount2;
    public static int animCount;
    public static int aimedBall;
    public static int[] delays;
    public static boolean finished;
    public static int gameState;
    public static int inPlay;
    public static boolean flag;
    public static float[] angleParams;
    public static float ballY;
    public static Vec3[] bumpers;
    public static Vec3[] stageList;

    // Puts every ball back to the state saved before the last shot.
    public static final void restoreBalls() {
        for (int i2 = 0; i2 < activeBallCount; i2++) {
            balls[i2].position.set(cushions[i2].scratchA);
            balls[i2].velocity.set(cushions[i2].scratchB);
            balls[i2].flags = cushions[i2].screenX;
            balls[i2].rotZ = cushions[i2].z;
            balls[i2].rotY = cushions[i2].y;
            balls[i2].rotX = cushions[i2].x;
            // lastContact -1 clears the last contact, so a replayed shot starts with no contact
            // recorded.
            balls[i2].lastContact = -1;
        }
        Collisions.resetBalls(ballsPrev, activeBallCount);
        // Physics timing is reset as well, so the restored shot starts from a fresh step instead
        // of a leftover fraction.
        ShotController.physicsAccum = 0.0f;
        ShotController.stepPending = true;
        ShotController.physicsTicks = 0;
        colIndex = 0;
    }

    /**
     * Builds the 43 cushion points in bumpers from an 8-point circle of radius floatParams[8] -
     * 6.640625, moved to each pocket in turn and joined by straight edge points.
     */
    private static final void buildTrajectories() {

        int SEGMENTS = 8;

        int i2 = 0;
        // Collects garbage before and after the many small allocations to keep heap use low.
        System.gc();
        stageList = new Vec3[SEGMENTS + 1];
        while (i2 < (SEGMENTS)) {
            float f = (((float) i2) * 3.1415927f) * 2.0f / ((float) SEGMENTS);
            stageList[i2] = new Vec3(((float) Math.sin((double) f)) * (floatParams[8] - 6.640625f), ((float) Math.cos((double) f)) * (floatParams[8] - 6.640625f), 0.0f);
            i2++;
        }
        // The ninth point repeats the first so that indices up to 8 can be read when closing the
        // circle.
        stageList[SEGMENTS] = new Vec3(stageList[0].x, stageList[0].y, stageList[0].z);
        // Each addOffset moves the circle to one pocket and must be paired with the same subOffset
        // before the next pocket, or the offsets pile up.
        ShotController.addOffset(stageList, 2);
        bumpers[0] = new Vec3(stageList[1].x, stageList[1].y, 0.0f);
        ShotController.subOffset(stageList, 2);
        bumpers[1] = new Vec3((-floatParams[0]) + floatParams[2], floatParams[1], 0.0f);
        bumpers[2] = new Vec3(floatParams[0] - floatParams[2], floatParams[1], 0.0f);
        ShotController.addOffset(stageList, 5);
        bumpers[3] = new Vec3(stageList[7].x, stageList[7].y, 0.0f);
        bumpers[4] = new Vec3(stageList[0].x, stageList[0].y, 0.0f);
        bumpers[5] = new Vec3(stageList[1].x, stageList[1].y, 0.0f);
        bumpers[6] = new Vec3(stageList[2].x, stageList[2].y, 0.0f);
        bumpers[7] = new Vec3(stageList[3].x, stageList[3].y, 0.0f);
        bumpers[8] = new Vec3(floatParams[0], bumpers[1].y - floatParams[3], 0.0f);
        ShotController.subOffset(stageList, 5);
        ShotController.addOffset(stageList, 4);
        bumpers[9] = new Vec3(floatParams[0], floatParams[4], 0.0f);
        bumpers[10] = new Vec3(stageList[0].x, stageList[0].y, 0.0f);
        bumpers[11] = new Vec3(stageList[1].x, stageList[1].y, 0.0f);
        bumpers[12] = new Vec3(stageList[2].x, stageList[2].y, 0.0f);
        bumpers[13] = new Vec3(stageList[3].x, stageList[3].y, 0.0f);
        bumpers[14] = new Vec3(stageList[4].x, stageList[4].y, 0.0f);
        bumpers[15] = new Vec3(floatParams[0], -floatParams[4], 0.0f);
        ShotController.subOffset(stageList, 4);
        ShotController.addOffset(stageList, 3);
        bumpers[16] = new Vec3(bumpers[8].x, -bumpers[8].y, 0.0f);
        bumpers[17] = new Vec3(stageList[1].x, stageList[1].y, 0.0f);
        bumpers[18] = new Vec3(stageList[2].x, stageList[2].y, 0.0f);
        bumpers[19] = new Vec3(stageList[3].x, stageList[3].y, 0.0f);
        bumpers[20] = new Vec3(stageList[4].x, stageList[4].y, 0.0f);
        bumpers[21] = new Vec3(stageList[5].x, stageList[5].y, 0.0f);
        bumpers[22] = new Vec3(bumpers[2].x, -bumpers[2].y, 0.0f);
        ShotController.subOffset(stageList, 3);
        ShotController.addOffset(stageList, 0);
        bumpers[23] = new Vec3(-bumpers[22].x, bumpers[22].y, 0.0f);
        bumpers[24] = new Vec3(stageList[3].x, stageList[3].y, 0.0f);
        bumpers[25] = new Vec3(stageList[4].x, stageList[4].y, 0.0f);
        bumpers[26] = new Vec3(stageList[5].x, stageList[5].y, 0.0f);
        bumpers[27] = new Vec3(stageList[6].x, stageList[6].y, 0.0f);
        bumpers[28] = new Vec3(stageList[7].x, stageList[7].y, 0.0f);
        bumpers[29] = new Vec3(-bumpers[16].x, bumpers[16].y, 0.0f);
        ShotController.subOffset(stageList, 0);
        ShotController.addOffset(stageList, 1);
        bumpers[30] = new Vec3(-bumpers[15].x, bumpers[15].y, 0.0f);
        bumpers[31] = new Vec3(stageList[4].x, stageList[4].y, 0.0f);
        bumpers[32] = new Vec3(stageList[5].x, stageList[5].y, 0.0f);
        bumpers[33] = new Vec3(stageList[6].x, stageList[6].y, 0.0f);
        bumpers[34] = new Vec3(stageList[7].x, stageList[7].y, 0.0f);
        bumpers[35] = new Vec3(stageList[8].x, stageList[8].y, 0.0f);
        bumpers[36] = new Vec3(-bumpers[9].x, bumpers[9].y, 0.0f);
        ShotController.subOffset(stageList, 1);
        ShotController.addOffset(stageList, 2);
        bumpers[37] = new Vec3(-bumpers[8].x, bumpers[8].y, 0.0f);
        bumpers[38] = new Vec3(stageList[5].x, stageList[5].y, 0.0f);
        bumpers[39] = new Vec3(stageList[6].x, stageList[6].y, 0.0f);
        bumpers[40] = new Vec3(stageList[7].x, stageList[7].y, 0.0f);
        bumpers[41] = new Vec3(stageList[0].x, stageList[0].y, 0.0f);
        bumpers[42] = new Vec3(stageList[1].x, stageList[1].y, 0.0f);
        ShotController.subOffset(stageList, 2);
        TableGeometry.buildRing(8);
        BilliardBall.setTables(bumpers, stageList, itemList);
        System.gc();
    }

    private static void resetScene() {
        ShotController.physicsAccum = 0.0f;
        currentStage = 0;
        pauseTicks2 = 0;
        collisionCount = 0;
        CharacterScreen.resetSlotCount();
        // The actor and animation pools are created only once and then reused across resets.
        if (actorList == null) {
            actorList = new Vec3[10];
            animationList = new StateNode[10];
            for (int i2 = 0; i2 < 10; i2++) {
                actorList[i2] = new Vec3(false, false);
                animationList[i2] = new StateNode(1);
            }
        }
        animCount = 0;
        activeCount2 = 0;
        Collisions.clearAll();
    }

    public final void keyReleased(int keyCode2) {
        // keyHeld is cleared for every release, even for codes that own no bit.
        keyHeld = false;
        switch (keyCode2) {
            case -5:
            case 53:
                // Each key owns one bit in counter; releasing clears it with the complement mask,
                // e.g. -33 is ~32, so only bit 5 set by keyPressed for key 53 or -5 is dropped.
                counter &= -33;
                return;
            case -4:
                counter &= -16385;
                return;
            case -3:
                counter &= -8193;
                return;
            case -2:
                counter &= -4097;
                return;
            case -1:
                counter &= -2049;
                break;
            case 9:
            case 35:
                counter &= -65537;
                return;
            case 10:
            case 42:
                counter &= -131073;
                return;
            case 11:
                counter &= -262145;
                return;
            case 12:
                counter &= -524289;
                return;
            case 48:
                counter &= -1025;
                return;
            case 49:
                counter &= -65;
                return;
            case 50:
                counter &= -3;
                return;
            case 51:
                counter &= -129;
                return;
            case 52:
                counter &= -9;
                return;
            case 54:
                counter &= -17;
                return;
            case 55:
                counter &= -257;
                return;
            case 56:
                counter &= -5;
                return;
            case 57:
                counter &= -513;
                return;
            default:
                break;
        }
    }

    public static final void notifyEvent(int i2) {
        String messageSource = null;
        switch (i2) {
            case 1:
                messageSource = TextRenderer.getChunkText(49);
                break;
            case 2:
                messageSource = TextRenderer.getChunkText(49);
                break;
            case 3:
                messageSource = TextRenderer.getChunkText(49);
                break;
            case 4:
                messageSource = TextRenderer.getChunkText(49);
                break;
            case 5:
                // Event 5 sends no message and is not reported to WCP20083D while restricted mode
                // is on.
                if (i2 == 5 && WCP20083D.restricted) {
                    return;
                }
                messageSource = TextRenderer.getChunkText(49);
                break;
            case 7:
                messageSource = TextRenderer.getChunkText(49);
                break;
            case 8:
                messageSource = TextRenderer.getChunkText(49);
                break;
            case 9:
                messageSource = TextRenderer.getChunkText(49);
                break;
            case 10:
                messageSource = TextRenderer.getChunkText(49);
                break;
            default:
                break;
        }
        // An entry already present in slot 24 is moved on before the new message is pushed.
        if (isAllowed(24, -1)) {
            nextMessage();
        }

        pushMessage(messageSource, 24, 0, 60000,
                true, 32768, CharacterScreen.getCommand(), false);

        WCP20083D.onGameEvent(i2);
    }

    private static final void nudgePiece(int i2, int i3) {
        float f;
        // Difficulty 2 nudges by 6.640625 per step, four times the 1.6601562 used otherwise.
        if (difficulty == 2) {
            f = 6.640625f;
        } else {
            f = 1.6601562f;
        }
        switch (i3) {
            case 1:
                balls[i2].position.x -= f;
                // The last position moves too, so the nudge is not read as travel between frames.
                balls[i2].lastX -= f;
                break;
            case 2:
                balls[i2].position.y -= f;
                balls[i2].lastY -= f;
                break;
            case 3:
                balls[i2].position.x += f;
                balls[i2].lastX += f;
                break;
            case 4:
                balls[i2].position.y += f;
                balls[i2].lastY += f;
                break;
            default:
                break;
        }
        // A small nonzero velocity is set so the moved ball counts as moving.
        balls[i2].velocity.x = 0.01f;
        balls[i2].velocity.y = 0.01f;
    }

    private static final void placePiece(int i2) {
        // -15 is ~14, so bits 1..3 are cleared and the ball is back on the table.
        balls[i2].flags &= -15;
        balls[i2].setPosition(0.0f, 112.916664f, -6.640625f);
        balls[i2].setVelocity(0.0f, 0.0f, 0.0f);
        // Ball 0 gets a random x in the range ±floatParams[0] and is not checked for overlap.
        if (i2 == 0) {
            Random random = new Random();
            float nextFloat = random.nextFloat() * floatParams[0];
            if (random.nextFloat() < 0.5f) {
                nextFloat = -nextFloat;
            }
            balls[i2].setPosition(nextFloat, angleParams[1], -6.640625f);
            return;
        }
        // Slide the ball along y until it no longer overlaps another one
        int i4 = 1;
        // Steps of 19.921875 run upward first; past y 156.09375 they restart from 112.916664 and
        // run downward. This loops until a free spot is found.
        while (!canPlaceItem(i2)) {
            balls[i2].position.y += 19.921875f * i4;
            if (balls[i2].position.y > 156.09375f) {
                i4 = -1;
                balls[i2].position.y = 112.916664f;
            }
        }
    }

    public final void keyPressed(int i2) {
        // While the exit prompt is up, only key 53 is handled; with a save present and the game
        // not in state 1 it defers the exit through exitPending instead of returning to play.
        if (exitConfirm && i2 == 53) {
            exitConfirm = false;
            WCP20083D.inputLocked = false;
            if (CharacterScreen.hasSaved && gameState != 1) {
                exitPending = true;
                return;
            }
        } else if (gameState != 15 && 0 == 0 && !WCP20083D.inputLocked) {
            int i3 = i2;
            keyHeld = true;
            delays[3] = 0;
            keyCode = i2;
            // i3 maps soft and direction keys onto menu codes (up 1, left 2, right 5, down 6, fire
            // 8); other keys pass through unchanged and are stored in lastMenuKey only while
            // gameState is 0.
            switch (i2) {
                case -7:
                    if (gameState == 1) {
                        // In mode 5, a press of the -7 key while not paused, with the primary slot
                        // at or above angle, also raises flag alongside fireRequested.
                        if (gameMode == 5 && !paused && CharacterScreen.getPrimaryOrZero() >= angle) {
                            flag = true;
                        }
                        fireRequested = true;
                    }
                    i3 = -7;
                    break;
                case -6:
                    if (gameState == 1) {
                        // The -6 key ends the turn only when balls are in play, the game is not
                        // paused and delays[0] has run out; otherwise it is treated as a cancel.
                        if (inPlay != 0 && !paused && delays[0] == 0) {
                            endRequested = true;
                        } else {
                            cancelRequested = true;
                        }
                        i3 = -6;
                    }
                    break;
                case -5:
                    // keyBitsCopy receives the same bits as counter but is never cleared in
                    // keyReleased, so it keeps every key pressed since whoever last reset it.
                    counter |= 32;
                    keyBitsCopy |= 32;
                    i3 = 8;
                    break;
                case -4:
                    i3 = 5;
                    counter |= 16384;
                    keyBitsCopy |= 16384;
                    break;
                case -3:
                    counter |= 8192;
                    keyBitsCopy |= 8192;
                    i3 = 2;
                    break;
                case -2:
                    i3 = 6;
                    counter |= 4096;
                    keyBitsCopy |= 4096;
                    break;
                case -1:
                    i3 = 1;
                    counter |= 2048;
                    keyBitsCopy |= 2048;
                    break;
                case 9:
                case 35:
                    counter |= 65536;
                    keyBitsCopy |= 65536;
                    break;
                case 10:
                case 42:
                    counter |= 131072;
                    keyBitsCopy |= 131072;
                    break;
                case 11:
                    counter |= 262144;
                    keyBitsCopy |= 262144;
                    break;
                case 12:
                    counter |= 524288;
                    keyBitsCopy |= 524288;
                    break;
                case 48:
                    counter |= 1024;
                    keyBitsCopy |= 1024;
                    break;
                case 49:
                    counter |= 64;
                    keyBitsCopy |= 64;
                    break;
                case 50:
                    counter |= 2;
                    keyBitsCopy |= 2;
                    break;
                case 51:
                    counter |= 128;
                    keyBitsCopy |= 128;
                    break;
                case 52:
                    counter |= 8;
                    keyBitsCopy |= 8;
                    break;
                case 53:
                    counter |= 32;
                    keyBitsCopy |= 32;
                    break;
                case 54:
                    counter |= 16;
                    keyBitsCopy |= 16;
                    break;
                case 55:
                    counter |= 256;
                    keyBitsCopy |= 256;
                    break;
                case 56:
                    counter |= 4;
                    keyBitsCopy |= 4;
                    break;
                case 57:
                    counter |= 512;
                    keyBitsCopy |= 512;
                    break;
                default:
                    break;
            }
            if (gameState == 0) {
                lastMenuKey = i3;
            }
        }
    }

    private static final void updateFlags(int mask) {
        int i2;
        // In phase 122 the legal target is the single lowest ball from 1 to 9 whose flags have
        // none of bits 1..3 set; if all are gone stateFlags is left unchanged.
        if (phase == 122) {
            for (int i3 = 1; i3 <= 9; i3++) {
                if ((ballsPrev[i3].flags & 14) == 0) {
                    stateFlags = 1 << i3;
                    return;
                }
            }
            return;
        }
        // Bits 29 and 30 of stateFlags encode the group: 0x20000000 gives balls 1..7 (mask 0xFE),
        // 0x40000000 gives 9..15 (0xFE00), and both together give all of 1..15 (0xFEFE).
        if ((stateFlags & 0x60000000) != 1610612736 && CharacterScreen.getPrimaryLevel() != 3 && CharacterScreen.getPrimaryLevel() != 2) {
            if (CharacterScreen.isCueActive()) {
                // Toggling both group bits when the cue is active swaps the low and high groups,
                // since a value with exactly one bit set flips to the other.
                stateFlags ^= 0x60000000;
            }
            if ((stateFlags & 0x20000000) == 0) {
                stateFlags = 1073806848;
            } else {
                stateFlags = 536871166;
            }
        } else {
            stateFlags = 1610678014;
        }
        i2 = 65278;
        if ((stateFlags & 0x60000000) != 536870912) {
            if ((stateFlags & 0x60000000) == 1073741824) {
                i2 = 65024;
            }
        } else {
            i2 = 254;
        }
        // If none of the group's balls are set in mask, bit 8 is added, marking ball 8 as the
        // legal target.
        if ((mask & i2) == 0) {
            stateFlags |= 0x100;
        }
    }

    public static final void selectPiece(int kind) {
        if (CharacterScreen.getSecondarySlot() == null) {
            if (kind == -1) {
                int target = 0;
                // Bit i of target is set for every ball still on the table, skipping the cue ball
                // at index 0.
                for (int i2 = activeBallCount - 1; i2 > 0; i2--) {
                    if ((balls[i2].flags & 14) == 0) {
                        target |= 1 << i2;
                    }
                }
                // Group 17 picks the low balls and 18 the high ones; either falls back to 20 once
                // its group is empty, 19 is used when both group bits are set, and phase 123
                // shifts all of these up by 4.
                if ((stateFlags & 0x60000000) != 1610612736 && 0 == 0) {
                    if ((stateFlags & 0x60000000) != 536870912) {
                        if ((stateFlags & 0x60000000) == 1073741824) {
                            kind = 18;
                            if ((0xfe00 & target) == 0) {
                                kind = 20;
                            }
                        }
                    } else {
                        kind = 17;
                        if ((0xfe & target) == 0) {
                            kind = 20;
                        }
                    }
                } else {
                    kind = 19;
                }
                if (phase == 123) {
                    kind += 4;
                }
            }
            if (phase != 122) {
                focusIndex = kind;
                findNearestPiece(-1);
                return;
            }
            focusIndex = 1;
            // Scans up to index 10 for the first ball still on the table; if none is found
            // focusIndex wraps back to 1.
            while ((balls[focusIndex].flags & 14) != 0) {
                focusIndex++;
                if (focusIndex > 10) {
                    focusIndex = 1;
                    break;
                }
            }
            findNearestPiece(focusIndex);
            return;
        }
        // A filled secondary slot disables target selection by leaving focusIndex at -1.
        focusIndex = -1;
    }

    // Aims the cue ball at the given ball, or at the nearest allowed one when index <= 0.
    private static final int findNearestPiece(int index) {
        int result = 0;
        Vec3 delta = Vec3.obtain();
        Vec3 from = Vec3.obtain();
        Vec3 to = Vec3.obtain();
        int first = 1;
        int last = 16;
        float nearest = Float.MAX_VALUE;
        if (index <= 0) {
            int group = focusIndex;
            if (phase == 123) {
                // Phase 123 stores focus codes 4 higher, so they are shifted back before choosing
                // the range.
                group -= 4;
            }
            index = 0;
            // Group 17 searches balls 1..7, group 18 searches 9..16, and any other group searches
            // 1..16, filtered by the bits allowed in stateFlags.
            if (group != 17) {
                if (group == 18) {
                    first = 9;
                }
            } else {
                last = 7;
            }
            for (; first <= last; first++) {
                if ((balls[first].flags & 14) == 0 && (stateFlags & (1 << first)) != 0) {
                    from.set(balls[0].position);
                    // Both points are halved before taking the distance; the ranking is unchanged
                    // because every distance is scaled by the same 0.5.
                    from.x /= 2.0f;
                    from.y /= 2.0f;
                    to.set(balls[first].position);
                    to.x /= 2.0f;
                    to.y /= 2.0f;
                    from.subtract(to, delta);
                    float dist = (float) Math.sqrt((delta.x * delta.x) + (delta.y * delta.y));
                    if (dist < nearest) {
                        nearest = dist;
                        index = first;
                    }
                }
            }
            // Returns 0 and leaves aimAngle unchanged when no allowed ball remains; the pooled
            // vectors are released on this path too.
            if (index == 0) {
                Vec3.release(from);
                Vec3.release(to);
                Vec3.release(delta);
                return 0;
            }
            // result is the loop counter after the search, which is last + 1, not the index of the
            // chosen ball.
            result = first;
        }
        from.set(balls[0].position);
        from.x /= 2.0f;
        from.y /= 2.0f;
        to.set(balls[index].position);
        to.x /= 2.0f;
        to.y /= 2.0f;
        from.subtract(to, delta);
        // The second subtract overwrites delta with to - from, the direction from the cue ball
        // towards the target.
        to.subtract(from, delta);
        // 651.8986469044033 is 4096 / (2π), so the angle in radians is turned into 4096 steps per
        // turn; for example π/2 gives about 1024.
        aimAngle = (int) (ScoreManager.atan2(delta.x, delta.y) * 651.8986469044033d);
        Vec3.release(from);
        Vec3.release(to);
        Vec3.release(delta);
        return result;
    }

    private static final boolean drawScene() {
        ShotController.cueLocked = false;
        resetScene();
        // Below the angle threshold the shot uses the player's power and spin; at or above it the
        // shot is solved by CharacterScreen or replayed from the secondary slot.
        boolean z2 = CharacterScreen.getPrimaryOrZero() >= angle;
        if (!z2) {
            float zVar1 = applyBonus(cameraZoom);
            // The formatted power string is built and thrown away; it has no effect on the shot.
            new StringBuffer().append("Power: ").append(zVar1).toString();
            float f = zVar1;
            syncBodies();
            ballsPrev[0].setSpin(f, aimAngle, aimX, aimY, angleIndex);
        } else {
            if (CharacterScreen.getSecondarySlot() == null) {
                if (activeCount != 2 && !CharacterScreen.isTableMode()) {
                    CharacterScreen.solveIK(stateFlags, difficulty, activeCount, getValue(ballValues[CharacterScreen.getPrimaryOrZero()], 0), getValue(ballValues[CharacterScreen.getPrimaryOrZero()], 2));
                } else {
                    CharacterScreen.solveAngles(stateFlags, getValue(ballValues[CharacterScreen.getPrimaryOrZero()], 0));
                }
                CharacterScreen.applyPhysics(ShotController.cueBallPosition(), ShotController.cueBallVelocity());
                aimAngle = (int) (ScoreManager.atan2(ShotController.cueBallVelocity().x, ShotController.cueBallVelocity().y) * 651.8986469044033d);
            } else {
                CharacterScreen.replayShot();
            }
            syncBodies();
            CharacterScreen.applyBody(ballsPrev[0]);
            CameraDirector.setShot(CharacterScreen.defaultShot, 0);
        }
        changeState(4);
        CharacterScreen.getPrimaryCommand().clearStates();
        return true;
    }

    private static void changeState(int n) {
        // Changing to the current mode does nothing, so no slots are reset and no mode setup runs
        // again.
        if (gameMode != n) {
            previousMode = gameMode;
            gameMode = n;
            resetSlots();
            if (gameMode == 8) {
                // Mode 8 is an overlay: the mode it covers is saved, and leaving 8 restores that
                // mode and the default view and returns before any setup below runs.
                savedMode = previousMode;
                CameraDirector.setView(3);
            }
            if (previousMode == 8) {
                gameMode = savedMode;
                CameraDirector.setView(CameraDirector.defaultView);
                return;
            }
            if (previousMode == 6) {
                ShotController.cueHidden = true;
            }
            switch (gameMode) {
                case 0:
                    if (previousMode == 6) {
                        CameraDirector.setShot(CharacterScreen.defaultShot, 500);
                    }
                    CameraDirector.resetDrag();
                    active2 = false;
                    aimChanged = true;
                    break;
                case 2:
                    CameraDirector.setShot(4, 500);
                    finished = true;
                    delays[10] = 0;
                    activeSprite.setValue(10);
                    activeSprite.setMode(0, 0);
                    break;
                case 4:
                    break;
                case 5:
                    if (CharacterScreen.getPrimaryOrZero() < angle) {
                        float zVar1 = applyBonus(cameraZoom);
                        new StringBuffer().append("Power: ").append(zVar1).toString();
                        balls[0].setSpin(zVar1, aimAngle, aimX, aimY, angleIndex);
                    } else {
                        CharacterScreen.applyBody(balls[0]);
                    }
                    CharacterScreen.getPrimaryCommand().addState(8192);
                    CharacterScreen.getPrimaryCommand().addState(256);
                    CameraDirector.startTracking();
                    colIndex = 0;
                    ShotController.physicsAccum = 0.0f;
                    // Above a zoom of 10, ballY grows linearly with power, e.g. 12 gives 0.8; at
                    // 10 or less it is zero.
                    if (cameraZoom > 10.0f) {
                        ballY = cameraZoom / 15.0f;
                    } else {
                        ballY = 0.0f;
                    }
                    // Keep a snapshot of every ball so the shot can be undone
                    for (int i2 = 0; i2 < activeBallCount; i2++) {
                        cushions[i2].scratchA.set(balls[i2].position);
                        cushions[i2].scratchB.set(balls[i2].velocity);
                        cushions[i2].screenX = balls[i2].flags;
                        cushions[i2].z = balls[i2].rotZ;
                        cushions[i2].y = balls[i2].rotY;
                        cushions[i2].x = balls[i2].rotX;
                    }
                    aimX = 0;
                    aimY = 0;
                    angleIndex = 0;
                    // Reports the shot strength band: under 5 is 0, under 10 is 1, otherwise 2.
                    if (cameraZoom < 5.0f) {
                        notifyPurchase(9, 0);
                        break;
                    } else if (cameraZoom < 10.0f) {
                        notifyPurchase(9, 1);
                        break;
                    } else {
                        notifyPurchase(9, 2);
                        break;
                    }
                case 7:
                    tryCommand(2, null, -1, false);
                    cameraZoomTarget = 7.5f;
                    cameraZoom = cameraZoomTarget;
                    // The bar height scales the image height by zoom over 15, e.g. zoom 7.5 fills
                    // half of it.
                    barHeight = (int) (images[5].getHeight() * cameraZoom / 15.0f);
                    break;
                case 3:
                    tryCommand(3, null, -1, false);
                    cameraZoom = 0.0f;
                    keyState = 0;
                    lastKey = 1;
                    barHeight = (int) (images[5].getHeight() * cameraZoom / 15.0f);
                    break;
                case 9:
                    break;
                case 6:
                    if (CameraDirector.currentShot() != 3) {
                        CameraDirector.setShot(3, 500);
                    }
                    ShotController.cueHidden = false;
                    break;
                case 1:
                    tryCommand(7, null, -1, false);
                    break;
                default:
                    break;
            }
            selectMenuCommand();
        }
    }
}
