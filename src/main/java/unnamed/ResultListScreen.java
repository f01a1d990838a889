/*
 * Shows one round's list of match rows at a time, sliding sideways between rounds over 750 timer
 * units and scrolling vertically by one three-line row per key press. Commands set a target
 * (nextRound or targetOffset) and a flag. update advances the shared GameCanvas2.timers[7] and
 * commits the target when the time runs out, and paint interpolates between the committed and
 * target positions from that same timer. All state is static and reset by the constructor, which
 * also sizes the rows to the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ResultListScreen extends SceneBase {

    public final int getNextSceneId() {
        return -1;
    }

    public final int handleCommand(int command) {
        switch (command) {
            case 2: // '\002'
            case 52: // '4'
                // Left and right are refused during either animation, and they stay within rounds
                // 0 to ScoreManager.getCurrentRound().
                if (round > 0 && !snapping && !sliding) {
                    nextRound = round - 1;
                    sliding = true;
                    return 55;
                }
                break;

            case 5: // '\005'
            case 54: // '6'
                if (round < ScoreManager.getCurrentRound() && !snapping && !sliding) {
                    nextRound = round + 1;
                    sliding = true;
                }
                break;

            case 1: // '\001'
            case 50: // '2'
                // Up is allowed while a scroll is running. Each press moves the target by one row
                // and adds 500 to the duration when the target moves away from offset, or takes
                // 500 off when it comes back, so two quick presses give 1000 for two rows.
                if (!sliding && targetOffset < 0) {
                    targetOffset = targetOffset + 3 * TextRenderer.lineHeight;
                    snapping = true;
                    if (targetOffset > offset) {
                        animDuration = animDuration + 500;
                        return 55;
                    } else {
                        animDuration = animDuration - 500;
                        return 55;
                    }
                }
                break;

            case 6: // '\006'
            case 56: // '8'
                // Down stops once the last row fits: with 5 matches, 2 visible rows and lineHeight
                // 10 the lowest target is -90, reached in three presses.
                if (!sliding && targetOffset > -(ScoreManager.matchesPerRound[round] - visibleRows) * 3 * TextRenderer.lineHeight) {
                    targetOffset = targetOffset - 3 * TextRenderer.lineHeight;
                    if (targetOffset < offset)
                        animDuration = animDuration + 500;
                    else
                        animDuration = animDuration - 500;
                    snapping = true;
                    return 55;
                }
                break;

            case -6:
            case 8: // '\b'
            case 53: // '5'
                // Confirm leaves for scene 5 with the tournament root for the current game type
                // set as the command.
                CharacterScreen.setCurrentCommand(CharacterScreen.createTournamentRoot(GameCanvas2.gameType));
                return 5;
        }
        return 55;
    }

    public final void update() {
        if (snapping || sliding) {
            // The shared counter timers[7] times both animations and is cleared when one finishes.
            GameCanvas2.timers[7] += GameCanvas2.frameDelta;
            if (snapping && GameCanvas2.timers[7] >= animDuration) {
                GameCanvas2.clearTimer(7);
                // A finished scroll commits the target offset; a finished slide switches to the
                // new round at the top.
                offset = targetOffset;
                snapping = false;
                animDuration = 0;
            }
            if (sliding && GameCanvas2.timers[7] >= 750) {
                GameCanvas2.clearTimer(7);
                round = nextRound;
                targetOffset = offset = 0;
                sliding = false;
            }
        }
    }

    public final void paint(Graphics graphics, int width, int height) {
        // During a slide, the current list moves by width times timer/750, and the next list is
        // drawn one screen width behind it. With width 240 and a move to a later round, the
        // centres are at 0 and 240 at timer 375, and at -120 and 120 at 750.
        int direction = round - nextRound;
        int y = CharacterScreen.topMargin;
        int x = width >> 1;
        if (sliding)
            x += (direction * width * GameCanvas2.timers[7]) / 750;
        y += offset;
        if (snapping)
            y += ((targetOffset - offset) * GameCanvas2.timers[7]) / animDuration;
        TextRenderer.drawItemList(graphics, round, x, y, CharacterScreen.topMargin, width, rowWidth, bottomY);
        if (sliding) {
            y = CharacterScreen.topMargin;
            x += direction < 0 ? width : -width;
            TextRenderer.drawItemList(graphics, nextRound, x, y, CharacterScreen.topMargin, width, rowWidth, bottomY);
        }
        TextRenderer.drawScrollArrows(graphics, topY, bottomY, offset, visibleRows, round, ScoreManager.getCurrentRound(), 3);
    }

    public ResultListScreen(int sceneId) {
        currentSceneId = sceneId;
        round = 0;
        nextRound = 0;
        offset = 0;
        targetOffset = 0;
        snapping = false;
        sliding = false;
        GameCanvas2.clearTimer(7);
        // Row width is six sevenths of the screen width.
        rowWidth = (CharacterScreen.screenWidth * 6) / 7;
        // Rows are three lines high: with screen height 320, top margin 20, lineHeight 10 and a
        // two-line header, (30 - 2 - 1) / 3 gives 9 rows, and at least one row is always kept.
        visibleRows = ((CharacterScreen.screenHeight - CharacterScreen.topMargin) / TextRenderer.lineHeight - TextRenderer.getHeaderHeight(rowWidth) - 1) / 3;
        if (visibleRows < 1)
            visibleRows = 1;
        // topY and bottomY bound the list area passed to drawScrollArrows; bottomY also clips both
        // lists in paint.
        topY = CharacterScreen.topMargin + TextRenderer.getHeaderHeight(rowWidth) * TextRenderer.lineHeight + GameCanvas2.getArrowOffset();
        bottomY = CharacterScreen.topMargin + (TextRenderer.getHeaderHeight(rowWidth) + visibleRows * 3) * TextRenderer.lineHeight;
        // Starts on the current round's table, so the left and right limits run from 0 to that
        // round.
        round = nextRound = ScoreManager.getCurrentRound();
        CharacterScreen.setSoftKeyIds(21, 9);
    }

    public final void setSoftKeys() {
        CharacterScreen.setSoftKeyIds(21, 9);
    }

    private static int round;
    private static int nextRound;
    private static int offset;
    private static int targetOffset;
    private static boolean snapping;
    private static boolean sliding;
    private static int animDuration;
    private static int rowWidth;
    private static int visibleRows;
    private static int topY;
    private static int bottomY;
}
