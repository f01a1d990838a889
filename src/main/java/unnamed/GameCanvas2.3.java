package unnamed;

import com.ixtatec.wcp20083d.WCP20083D;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameCanvas2 extends BaseCanvas implements CommandListener {

    /**
     * Draws the current frame: the exit confirmation, the startup screen (state 0)
     * or the game screen (state 1) with its HUD or menu, then the paused overlay,
     * the debug readouts, and flushes the off-screen buffer.
     */
    private void paint2(Graphics g) {
        Hud.beginFrame(g, screenWidth, screenHeight);
        try {
            if (exitConfirm) {
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                Hud.setHighlight(true);
                Hud.drawChunkAt(g, 0x86, centerX, centerY, 3);
                // Returning here leaves the method at once, so the debug readouts and the
                // flushGraphics call at the end are skipped for this frame.
                return;
            }
            if (gameState == 1) {
                if (!ScoreManager.isNotBusy()) {
                    content: {
                        if (!renderSuspended) {
                            ShotController.render(g);
                            System.currentTimeMillis();
                            Vec3 screenPos = new Vec3();
                            if (inPlay != 0) {
                                int radius = screenWidth;
                                if (radius > screenHeight) {
                                    radius = screenHeight;
                                }

                                // The radius is a quarter of the shorter screen side.
                                radius >>= 2;
                                int originX = centerX;
                                int originY = centerY;
                                switch (gameMode) {
                                    case 1: {
                                        g.drawImage(images[0], originX, originY, 3);
                                        int knobScale = images[0].getHeight() * 2 / 5;
                                        // The knob offset is aimX * knobScale / 768, so an aim
                                        // value of 768 moves the knob by knobScale, which is 2/5
                                        // of the pad image height. For example, with a pad height
                                        // of 100 and aimX 384, the knob moves 20 pixels right.
                                        // Screen y grows downward, so aimY is subtracted.
                                        g.drawImage(images[2], originX + aimX * knobScale / 768, originY - aimY * knobScale / 768, 3);
                                        // The angle in radians is angleIndex * 42 * pi / 2048, and
                                        // sin and cos are scaled to fixed point by 256. For
                                        // example, angleIndex 0 gives sin 0 and cos 256.
                                        int sin = (int)(Math.sin(angleIndex * 42 * 3.141592653589793 / 2048.0) * 256.0);
                                        int cos = (int)(Math.cos(angleIndex * 42 * 3.141592653589793 / 2048.0) * 256.0);
                                        int perpY = -cos * 15;
                                        int perpX = sin * 15;
                                        g.setColor(0xFFC000);

                                        // five parallel lines, the outer ones drawn first in the light colour
                                        for (int offset = -2; offset <= 2; ++offset) {
                                            // Dividing by 2048 removes the 256 scale and leaves
                                            // 5/8 of the radius. The guide line therefore runs
                                            // from 5/8 to 12/8 of radius from the origin: on a
                                            // 240x320 screen the radius is 240 >> 2 = 60, so the
                                            // line spans about 37 to 90 pixels. Each offset step
                                            // shifts the line sideways by about 15/8 pixel along
                                            // the perpendicular.
                                            int startX = originX - (cos * radius * 5 + offset * perpX) / 2048;
                                            int endY = originY - (sin * radius * 12 + offset * perpY) / 2048;
                                            int endX = originX - (cos * radius * 12 + offset * perpX) / 2048;
                                            int startY = originY - (sin * radius * 5 + offset * perpY) / 2048;
                                            g.drawLine(startX, startY, endX, endY);
                                            // Each line is drawn twice, one pixel apart
                                            // vertically, to make it thicker.
                                            g.drawLine(startX, startY + 1, endX, endY + 1);
                                            // The colour changes after the middle line, so offsets
                                            // -2 to 0 use the first colour and 1 to 2 use the
                                            // second.
                                            if (offset == 0) {
                                                g.setColor(0x806000);
                                            }
                                        }
                                        break;
                                    }
                                    case 3:
                                    case 7: {
                                        int width = images[13].getWidth();
                                        g.drawImage(images[1], screenWidth - width, centerY, 3);
                                        // The clip reveals only the bottom barHeight pixels of the
                                        // bar image, so the filled part grows upward as barHeight
                                        // grows.
                                        Hud.pushClipRect(g, screenWidth - width - (width >> 1), centerY + (images[5].getHeight() >> 1) - barHeight, width, barHeight);
                                        g.drawImage(images[5], screenWidth - width, centerY, 3);
                                        Hud.popClip(g);
                                        if (GameRules.musicOn) {
                                            g.drawImage(images[13], screenWidth - width, centerY + (images[5].getHeight() >> 1) - difficulty3, 3);
                                        }
                                        break;
                                    }
                                    case 5: {
                                        Vec3 worldPos = Vec3.obtain();
                                        Vec3 labelPos = new Vec3();

                                        for (int index = 0; index < animCount; ++index) {
                                            worldPos.set(actorList[index]);
                                            Projection.toScreen(worldPos, labelPos, centerX, centerY);
                                            String label = new StringBuffer().append("+").append(Integer.toString(animBalls[index][0])).toString();
                                            // keep the label inside the screen
                                            if (labelPos.screenX - (shotWidths[index] >> 1) < 0) {
                                                labelPos.screenX = shotWidths[index] >> 1;
                                            } else if (labelPos.screenX + (shotWidths[index] >> 1) > screenWidth) {
                                                labelPos.screenX = screenWidth - (shotWidths[index] >> 1);
                                            }

                                            // Two text lines are kept above the label position,
                                            // for the optional chunk and the "+n" text.
                                            if (labelPos.screenY - (Hud.lineHeight << 1) < 0) {
                                                labelPos.screenY = Hud.lineHeight << 1;
                                            } else if (labelPos.screenY + Hud.lineHeight > screenHeight) {
                                                labelPos.screenY = screenHeight - Hud.lineHeight;
                                            }

                                            // A value of -1 in the second column means there is no
                                            // chunk to draw above the label.
                                            if (animBalls[index][1] != -1) {
                                                Hud.drawChunkAt(g, animBalls[index][1], labelPos.screenX, labelPos.screenY - (Hud.lineHeight << 1), 1);
                                            }

                                            Hud.drawStringAt(g, label, labelPos.screenX, labelPos.screenY - Hud.lineHeight, 1);
                                        }

                                        // worldPos came from Vec3.obtain and is handed back here;
                                        // labelPos was created with new and is not released.
                                        Vec3.release(worldPos);
                                        // Bit 256 of elapsedTotal toggles the image on and off
                                        // while play is slowed below normal speed, making it
                                        // blink.
                                        if (ShotController.timeScale < 1.0f && (ShotController.elapsedTotal & 256) == 0) {
                                            g.drawImage(images[12], screenWidth, 0, 24);
                                        }
                                        break;
                                    }
                                    case 6: {
                                        Projection.toScreen(balls[0].position, screenPos, centerX, centerY);
                                        int ballX = screenPos.screenX;
                                        int ballY = screenPos.screenY;
                                        g.drawImage(images[3], ballX, ballY, 3);
                                        break;
                                    }
                                    case 8:
                                        switch (cameraY) {
                                            case 1:
                                                Hud.drawStringAt(g, "2 - WIN", 0, Hud.lineHeight, 0);
                                                Hud.drawStringAt(g, "8 - LOSE", 0, Hud.lineHeight * 2, 0);
                                                break;
                                            case 2:
                                                Hud.drawStringAt(g, new StringBuffer().append("Ball ").append(aimedBall).toString(), 0, Hud.lineHeight, 0);
                                                Hud.drawStringAt(g, "MOVE - 2,4,6,8", 0, Hud.lineHeight * 2, 0);
                                                Hud.drawStringAt(g, "CYCLE - 5", 0, Hud.lineHeight * 3, 0);
                                                Hud.drawStringAt(g, new StringBuffer().append("X: ").append(balls[aimedBall].position.x).toString(), 0, Hud.lineHeight * 4, 0);
                                                Hud.drawStringAt(g, new StringBuffer().append("Y: ").append(balls[aimedBall].position.y).toString(), 0, Hud.lineHeight * 5, 0);
                                                break;
                                            case 3:
                                                Hud.drawStringAt(g, "2 - INCREASE", 0, Hud.lineHeight, 0);
                                                Hud.drawStringAt(g, "8 - DECREASE", 0, Hud.lineHeight * 2, 0);
                                                Hud.drawStringAt(g, Integer.toString(digitSprites[0].currentValue), 10, Hud.lineHeight * 4, 4);
                                                break;
                                            case 5:
                                                Hud.drawStringAt(g, new StringBuffer().append("mod ").append(comboTimer).toString(), centerX, centerY, 1);
                                                Hud.drawStringAt(g, new StringBuffer().append("- ").append(floatParams[comboTimer]).toString(), centerX, centerY + Hud.lineHeight, 1);
                                                break;
                                            case 6:
                                                // Mode 8 with cameraY 6 leaves the labelled block
                                                // early, so the aim-assist line and the score digits
                                                // are not drawn, but the soft keys below still are.
                                                break content;
                                            case 13:
                                                Hud.drawStringAt(g, ScoreManager.soundNames[debugFlags], centerX, centerY, 1);
                                                break;
                                            case 14:
                                                Hud.drawStringAt(g, new StringBuffer().append("nTheta ").append(aimAngle).toString(), 0, 0, 4);
                                                Hud.drawStringAt(g, new StringBuffer().append("nThetaX ").append(screenOffsetB).toString(), 0, Hud.lineHeight, 4);
                                                break;
                                            default:
                                                break;
                                        }

                                        break;
                                    default:
                                        break;
                                }

                                if (aimAssist) {
                                    StringBuffer buffer = new StringBuffer().append("Stepping shot, paused? ");
                                    boolean notDragging = !dragging;
                                    Hud.drawStringAt(g, buffer.append(notDragging).toString(), 0, 0, 4);
                                }

                                // Difficulty 1 shows two digit counters. Difficulty 2, or primary
                                // level 3, shows the single ball counter instead. Any other
                                // difficulty shows neither.
                                if (difficulty != 2 && GameRules.getPrimaryLevel() != 3) {
                                    if (difficulty == 1) {
                                        // With shiftHud set, both corner counters move 20 pixels
                                        // inward.
                                        if (!WCP20083D.shiftHud) {
                                            digitSprites[0].draw(g, 0, 0, 0);
                                        } else {
                                            digitSprites[0].draw(g, 20, 0, 0);
                                        }

                                        if (WCP20083D.shiftHud) {
                                            digitSprites[1].draw(g, screenWidth - 20, 0, 8);
                                        } else {
                                            digitSprites[1].draw(g, screenWidth, 0, 8);
                                        }
                                    }
                                } else {
                                    if (!WCP20083D.shiftHud) {
                                        ballSprite.draw(g, 0, 0, 0);
                                    } else {
                                        ballSprite.draw(g, 20, 0, 0);
                                    }

                                    if (GameRules.getPrimaryCommand() != null) {
                                        Hud.drawStringAt(g, new StringBuffer().append("x ").append(Integer.toString(bonusPercent + 1)).toString(), 0, Hud.lineHeight, 4);
                                    }

                                    if (finished) {
                                        // The anchor is the right edge, offset by half the total
                                        // digit width, so the counter sits centred.
                                        activeSprite.draw(g, centerX + (activeSprite.digitCount * DigitCounter.getDigitWidth() >> 1), 0, 8);
                                    }
                                }

                            } else {
                                int rowY = fadeLevel;
                                // inset is the half height of the opened panel. When delays[8]
                                // reaches 500, the panel spans the full distance from fadeLevel to
                                // centerY. For example, centerY 160, fadeLevel 40 and delays[8]
                                // 250 give an inset of 60.
                                int inset = (centerY - fadeLevel) * delays[8] / 500;
                                if (animating) {
                                    g.drawImage(images[6], centerX, centerY - inset, 33);
                                    g.drawImage(images[8], centerX, centerY + inset, 17);
                                }

                                int row = 0;
                                // All menu rows and items below are clipped to the currently
                                // opened band, so the content is revealed as the panel opens.
                                Hud.pushClipRect(g, 0, centerY - inset, screenWidth, inset << 1);
                                int rowHeight = hudY[7];
                                // This draws flashTimer middle rows, each rowHeight tall. rowY
                                // ends just below the last row, where the bar in case 22 is drawn.
                                while (row < flashTimer) {
                                    if (animating) {
                                        g.drawImage(images[7], centerX, rowY, 17);
                                    }

                                    ++row;
                                    rowY += rowHeight;
                                }

                                int top = fadeLevel;
                                if (highlightId != -1) {
                                    Hud.drawChunkAt(g, highlightId, centerX, fadeLevel, 1);
                                }

                                switch (activeTouchIndex) {
                                    case 21: {
                                        Hud.drawChunkAt(g, 47, centerX, top, 1);
                                        break;
                                    }
                                    case 22: {
                                        // barWidth is the fraction progressDone / progressTotal of
                                        // the panel width. For example, 3 of 4 done on a 120-pixel
                                        // panel gives 90 pixels. A progressTotal of 0 throws,
                                        // which is caught below and ends drawing of this frame's
                                        // content.
                                        int barWidth = ScoreManager.progressDone * images[6].getWidth() / ScoreManager.progressTotal;
                                        Hud.pushClipRect(g, centerX - images[6].getWidth() / 2, rowY, barWidth, images[6].getHeight());
                                        g.drawImage(images[8], centerX, rowY, 17);
                                        Hud.popClip(g);
                                        break;
                                    }
                                    case 24: {
                                        int leftX = screenWidth / 10 - faceX;
                                        int rowTop = centerY;
                                        Hud.drawChunkAt(g, 23, centerX - faceX, centerY, 3);
                                        g.drawImage(digitImages[0], leftX, rowTop, 20);
                                        Hud.drawStringAt(g, getLocalizedText(teamIds[0]), leftX, rowTop + GameRules.fontHeight, 0);
                                        int rightX = screenWidth - screenWidth / 10 + faceX;
                                        g.drawImage(digitImages[1], rightX, rowTop, 40);
                                        Hud.drawStringAt(g, getLocalizedText(teamIds[1]), rightX, rowTop - GameRules.fontHeight, 40);
                                        break;
                                    }
                                    case 25: {
                                        int scoreY = top + rowHeight;
                                        Hud.drawChunkAt(g, 48, centerX, top, 1);
                                        Hud.drawStringAt(g, Integer.toString(ScoreManager.getRoundScore()), centerX, scoreY, 1);
                                        int[] args = {WCP20083D.bestScore};
                                        Hud.drawFormatted(g, 0x160, centerX, scoreY + rowHeight, 1, args);
                                        break;
                                    }
                                    case 28: {
                                        int rowDelta = frameCounter - rowEnd;
                                        int itemX = centerX;
                                        int baseY = fadeLevel;
                                        if (animLoop) {
                                            // While looping, the list slides sideways by rowDelta
                                            // whole widths, scaled by delays[7] / 750.
                                            itemX += rowDelta * ballRadius * delays[7] / 750;
                                        }

                                        int itemY = baseY + animStep;
                                        if (animDone) {
                                            // When animDone is set, itemY moves from animStep
                                            // toward animDelay as delays[7] approaches animSpeed.
                                            itemY += (animDelay - animStep) * delays[7] / animSpeed;
                                        }

                                        Hud.drawItemList(g, frameCounter, itemX, itemY, fadeLevel, ballRadius, animFrame, rowY);
                                        if (animLoop) {
                                            int otherTop = fadeLevel;
                                            int otherX;
                                            // The neighbouring list is placed one width to the
                                            // side the list came from, so both are visible during
                                            // the slide.
                                            if (rowDelta < 0) {
                                                otherX = itemX + ballRadius;
                                            } else {
                                                otherX = itemX - ballRadius;
                                            }

                                            Hud.drawItemList(g, rowEnd, otherX, otherTop, fadeLevel, ballRadius, animFrame, rowY);
                                        }

                                        Hud.drawScrollbar(g, fadeLevel - difficulty2, rowY + difficulty2, animStep, animX, frameCounter, ScoreManager.getCurrentTeam(), 3);
                                        break;
                                    }
                                    default:
                                        break;
                                }

                                // The first text line starts below the rows already covered by
                                // items: flashTimer minus itemCount rows down from fadeLevel.
                                int lineY = fadeLevel + (flashTimer - itemCount) * rowHeight;

                                for (int line = 0; line < bonusTimer; ++line) {
                                    if (line == comboCount) {
                                        // Highlighting is switched on at comboCount and is not
                                        // switched off inside the loop, so every later line is
                                        // drawn highlighted too.
                                        Hud.setHighlight(true);
                                    }

                                    // drawChunkAt returns the number of lines it drew, so
                                    // multi-line entries push the next entry down by that many
                                    // rows.
                                    lineY += rowHeight * Hud.drawChunkAt(g, columnHeights[line], centerX, lineY, 1);
                                }

                                Hud.popClip(g);
                            }
                        }
                    }

                    Hud.drawSoftKeys(g);
                }
            } else {
                // Any state other than 0 or 1 returns straight away, again skipping the debug
                // readouts and the flush.
                if (gameState != 0) {
                    return;
                }
                GameRules.paintBackground(g);
            }

            if (paused && inPlay != 0) {
                Hud.pushClipRect(g, 0, 0, screenWidth, screenHeight);
                difficulty2 = hudY[6];
                // lifeCount is the top of the paused box, chosen so that comboLevel rows of
                // images[7] sit centred on centerY.
                lifeCount = centerY - (comboLevel * images[7].getHeight() >> 1);
                if (flagsA[0]) {
                    g.drawImage(images[6], centerX, lifeCount, 33);
                }

                int extraRows = 0;
                if (allowed[0] == 9) {
                    // When allowed[0] is 9, extra rows are added until the box is tall enough for
                    // one font line plus two rows. The count is never negative.
                    extraRows = GameRules.fontHeight / images[7].getHeight() - comboLevel + 2;
                    if (extraRows < 0) {
                        extraRows = 0;
                    }
                }

                int row;
                for (row = 0; row < comboLevel + extraRows; ++row) {
                    if (flagsA[0]) {
                        g.drawImage(images[7], centerX, lifeCount + row * images[7].getHeight(), 17);
                        if (gameState == 0) {
                            g.drawImage(images[7], centerX, lifeCount + row * images[7].getHeight(), 17);
                        }
                    }
                }

                if (flagsA[0]) {
                    // After the loop, row equals the number of rows drawn, so the bottom cap goes
                    // directly beneath them.
                    g.drawImage(images[8], centerX, lifeCount + row * images[7].getHeight(), 17);
                }

                if (allowed[0] == 9) {
                    g.drawImage(digitImages[0], 5, lifeCount + 10, 20);
                }

                images[7].getHeight();
                if (allowed[0] == 9) {
                    Hud.drawMenuAt(g, 5 + GameRules.fontHeight + 5, lifeCount, 4);
                } else {
                    Hud.drawCentered(g, lifeCount);
                }

                Hud.popClip(g);
            }
        } catch (Throwable ignored) {
        }

        // debugFlags is a bit mask: 1 shows FPS, 2 frame time, 4 the aim angle and 16 total
        // memory, each on its own line.
        if ((debugFlags & 1) != 0) {
            Hud.drawStringAt(g, new StringBuffer().append("FPS: ").append(fps).toString(), 0, Hud.lineHeight, 20);
        }

        if ((debugFlags & 2) != 0) {
            Hud.drawStringAt(g, new StringBuffer().append("MSPF: ").append(frameTimeMs).toString(), 0, Hud.lineHeight * 2, 20);
        }

        if ((debugFlags & 4) != 0) {
            Hud.drawStringAt(g, new StringBuffer().append("nTheta: ").append(aimAngle).toString(), 0, Hud.lineHeight * 3, 20);
        }

        if ((debugFlags & 16) != 0) {
            Hud.drawStringAt(g, new StringBuffer().append("Memory Usage: ").append(Runtime.getRuntime().totalMemory()).toString(), 0, Hud.lineHeight * 4, 20);
        }

        if (0 != 0) {
            long memory = Runtime.getRuntime().freeMemory();
            StringBuffer buffer = new StringBuffer();
            Hud.drawStringAt(g, buffer.append(":").append(memory).toString(), 0, screenHeight - Hud.lineHeight, 36);
            memory = Runtime.getRuntime().totalMemory();
            buffer = new StringBuffer();
            Hud.drawStringAt(g, buffer.append(":").append(memory).toString(), 0, screenHeight - Hud.lineHeight * 2, 36);
        }

        ((GameCanvas) this).flushGraphics();
    }

    /** Builds the text for a message id and shows it as a dialog. */
    private static void showMessage(int messageId, int posX, int posY, boolean modal, int value, int style, StateNode node, boolean blocking) {
        int[] intArgs = new int[2];
        String[] textArgs = new String[1];
        String text;
        switch(messageId) {
        case 3:
            text = "";
            break;
        case 4:
            text = statusText;
            break;
        case 6:
            // value indexes teamIds here, so it must be 0 or 1.
            textArgs[0] = getLocalizedText(teamIds[value]);
            text = Hud.formatTextArgs(240, textArgs);
            break;
        case 7:
            textArgs[0] = getLocalizedText(teamIds[GameRules.getPrimaryOrZero()]);
            if (GameRules.isSkillB()) {
                // The frame number shown is the sum of both frame scores plus one, out of
                // totalFrames.
                intArgs[0] = (frameScores[0] + frameScores[1]) + 1;
                intArgs[1] = totalFrames;
                text = Hud.formatText(133, intArgs) + "\n" + Hud.formatTextArgs(192, textArgs);
                break;
            } else {
                text = Hud.formatTextArgs(191, textArgs);
                break;
            }
        case 9:
            text = Hud.getChunkText(value + 194);
            break;
        case 11:
            text = Hud.getChunkText(162);
            break;
        case 12:
            text = Hud.getChunkText(value + 281);
            break;
        case 14:
            intArgs[0] = value;
            text = Hud.formatText(212, intArgs);
            break;
        case 15:
            intArgs[0] = value + 289;
            text = Hud.formatText(288, intArgs);
            break;
        case 18:
            text = Hud.getChunkText(value);
            break;
        case 20:
            text = Hud.getChunkText(205);
            break;
        case 22:
            textArgs[0] = getLocalizedText(teamIds[value]);
            text = Hud.formatTextArgs(239, textArgs);
            break;
        case 24:
            // Id 24 picks its text by app variant and shows the dialog directly, returning before
            // the shared call at the end.
            switch(WCP20083D.variant) {
            case 2:
            case 3:
                text = Hud.getChunkText(367);
                showDialog(text, messageId, posX, posY, modal, style, node, blocking);
                return;
            default:
                text = Hud.getChunkText(49);
                showDialog(text, messageId, posX, posY, modal, style, node, blocking);
                return;
            }
        default:
            text = new StringBuffer().append(Hud.getChunkText(0)).append(": ").append(messageId).append("").toString();
            break;
        }

        showDialog(text, messageId, posX, posY, modal, style, node, blocking);
    }

    public static final boolean isLicensed() {
        return WCP20083D.isLicensed(midlet);
    }

    public static final boolean isReady() {
        return ScoreManager.stopSound();
    }

    public static final int getLevelOffset() {
        return 3 + colorIndex;
    }

    private static final void resetGame() {
        // This resets the counters and camera, enters state 11, resets the board and then rebuilds
        // the rule setup from 6 bodies with ball radius 6.640625.
        flag = false;
        activeCount = 0;
        cameraZoom = 7.5f;
        aimAngle = 0;
        digitSprites[0].reset();
        digitSprites[1].reset();
        changeState(11);
        resetBoard();
        GameRules.setupFromBodies(
                activeBallCount, 6,
                particleList, cushions, balls,
                6.640625f);
    }

    public static final void startSession() {
        ScoreManager.allocSoundArrays();
        ScoreManager.setSoundModeBasic();
    }

    public static final void pauseSession() {
        ScoreManager.allocSoundArrays();
        ScoreManager.setSoundModeFull();
    }

    public static final void stopSession() {
        ScoreManager.stopAllSoundsNow();
        ScoreManager.releaseAllSounds();
    }

    public static final void finishSession() {
        ScoreManager.stopAllSoundsNow();
        ScoreManager.releaseAllSounds();
    }

    public final void commandAction(Command c, Displayable d) {
    }

    public GameCanvas2(boolean suppressKeyEvents, WCP20083D app) {
        super(suppressKeyEvents);
        midlet = app;
        updateLayout();
    }

    public final void onTextEvent(String text, int code) {
        showErrorText(text, code);
    }

    public static final float applyBonus(float value) {
        // The bonus stat is treated as a percentage and divided by 3. For example, a stat of 30
        // gives 10%, turning 2.0 into 2.2.
        return value + value * getValue(teamIds[GameRules.getPrimaryOrZero()], 2) / 3.0F / 100.0F;
    }

    /** Maps a table position to one of six zones: 0-2 on the near half, 3-5 on the far half. */
    public static final int classifyPosition(Vec3 v) {
        // x greater than 0 is the far half and x of 0 or less is the near half. A y of exactly
        // ±84.6875 falls in the middle zone of either half.
        if (v.x > 0.0F) {
            if (v.y < -84.6875F)
                return 3;
            if (v.y > 84.6875F)
                return 5;
            return 4;
        }
        if (v.y < -84.6875F)
            return 0;
        if (v.y > 84.6875F)
            return 2;
        return 1;
    }

    /**
     * The checks run in priority order. Flag 0x400 overrides everything and gives -1, and -1 is
     * also returned when no bit matches.
     */
    private static int getStateCode(StateNode node) {
        if ((node.flags & 0x400) != 0)
            return -1;
        if (node.hasBit4())
            return 221;
        if (node.hasBit8())
            return 222;
        if (node.hasBit1())
            return 224;
        if (node.hasBit2())
            return 223;
        if (node.hasBit16())
            return 225;
        return -1;
    }

    /**
     * This copies position, velocity and state of each active ball into ballsPrev, resets both
     * copies, and forces the copy radius to 6.640625.
     */
    private static void syncBodies() {
        for (int i = activeBallCount - 1; i >= 0; i--) {
            ballsPrev[i].position.set(balls[i].position);
            ballsPrev[i].velocity.set(balls[i].velocity);
            ballsPrev[i].state = balls[i].state;
            ballsPrev[i].reset();
            balls[i].reset();
            ballsPrev[i].radius = 6.640625F;
        }
    }

    /** Advances the balls by one time step, resolving collisions inside it; returns how many are still moving. */
    private static final int simulate(
            BilliardBall[] bodies, int ballCount) {
        int movingCount = 0;
        int index;
        bodies[0].updateSpin();
        for (int body = (activeBallCount - 1); body >= 0; body--)
            bodies[body].updatePocketState(body);
        // The unit time step is split at each collision. Balls advance only up to the next
        // collision time, the collision is resolved, and the rest of the step is simulated again.
        // The loop ends once remaining reaches 0.
        float remaining = 1.0F;
        while (remaining > 0.0F) {
            Collisions.prepareStep(remaining);
            for (int body = (activeBallCount - 1); body >= 0; body--)
                bodies[body].motion.applyMotion(body, bodies[body], remaining);
            for (int body = (activeBallCount - 1); body >= 0; body--)
                bodies[body].simulate(bodies, body, remaining);
            boolean hit = Collisions.detectCollision(bodies, ShotController.physicsAccum, remaining);
            float step;
            if (hit)
                step = Collisions.nextCollisionTime() - ShotController.physicsAccum;
            else
                step = remaining;
            for (int body = (activeBallCount - 1); body >= 0; body--)
                bodies[body].advance(step);
            ShotController.physicsAccum += step;
            remaining -= step;
            if (hit)
                Collisions.resolveCollisions(bodies);
        }
        int throttle = ballCount - 1;
        for (; throttle >= 0; --throttle) {
            BilliardBall ball = bodies[throttle];
            if (ball.isMoving()) {
                ++movingCount;
                // Balls with state bit 2 are counted as moving but are not damped.
                if ((ball.state & (1 << 2)) != 0)
                    continue;
                ball.dampenVelocity();
            }
        }
        // currentStage increases once per call. Moving, unpocketed balls with no queued items get
        // a fresh target.
        for (index = ballCount - 1, ++currentStage; index >= 0; --index)
            if (bodies[index].isMoving() && !bodies[index].isPocketed())
                if (GameRules.countQueueItems(index) == -1)
                    GameRules.refreshTarget(index);
        return movingCount;
    }


    private static int currentStage;
    private static int frameTimeMs;
    private static int fps;
    private static boolean dragging;
    private static int debugFlags;
    private static int aimX;
    private static int aimY;
    private static int angleIndex;
    private static DigitCounter activeSprite;
    private static int activeTouchIndex;
    private static boolean animating;
    private static int comboCount;
    private static int bonusTimer;
    private static int itemCount;
    private static int flashTimer;
    private static int fadeLevel;
    private static int ballRadius;
    private static int[] columnHeights;
    private static int highlightId;
    private static int frameCounter;
    private static int rowEnd;
    private static Image[] digitImages;
    private static int bonusPercent;
    private static DigitCounter ballSprite;
    private static int lifeCount;
    private static int difficulty2;
    private static boolean[] flagsA;
    private static Image[] images;
    private static int[] hudY;
    private static int animStep;
    private static int animDelay;
    private static int animFrame;
    private static int animX;
    private static int animSpeed;
    private static boolean animLoop;
    private static boolean animDone;
    private static String statusText;
    private static int barHeight;
    private static int difficulty3;
    private static int comboTimer;
    private static int faceX;
    private static boolean exitConfirm;
    public static int aimAngle;
    public static int screenOffsetB;
    public static int gameMode;
    public static int cameraY;
    public static boolean aimAssist;
    public static float cameraZoom;
    public static int currentTeam;
    public static int[] teamIds;
    public static int totalFrames;
    public static int difficulty;
    public static int roundIndex;
    public static int[] frameScores;
    public static DigitCounter[] digitSprites;
    public static Vec3[] particleList;
    public static Vec3[] cushions;
    public static int activeCount;
    public static int comboLevel;
    public static boolean paused;
    public static WCP20083D midlet;
    public static long timestamp;
    public static int particleCount;
    public static int activeBallCount;
    public static BilliardBall[] balls;
    public static BilliardBall selectedBall;
    public static BilliardBall[] ballsPrev;
    public static int counter = 0;
    public static Vec3[] effectList;
    public static boolean renderSuspended;
    public static Vec3 cameraTarget;
    public static float cameraShake;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public static short[] pocketCodes;
    public static float[] floatParams;
    public static int frameCount;
    public static int[] allowed;
    public static int[][] animBalls;
    public static Vec3[] actorList;
    public static int[] shotWidths;
    public static int animCount;
    public static int aimedBall;
    public static int[] delays;
    public static boolean finished;
    public static int gameState;
    public static int inPlay;
    public static boolean flag;
    public static int colorIndex;
}
