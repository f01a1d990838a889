package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Paged result list: left/right slides between tables, up/down scrolls by three-line rows with an
 * animated snap.
 */
public final class ResultListScreen extends SceneBase {

    public final int getNextSceneId() {
        return -1;
    }

    public final int handleCommand(int command) {
        switch (command) {
            case 2: // '\002'
            case 52: // '4'
                if (slot > 0 && !snapping && !scrolling) {
                    nextSlot = slot - 1;
                    scrolling = true;
                    return 55;
                }
                break;

            case 5: // '\005'
            case 54: // '6'
                if (slot < ScoreManager.getCurrentTeam() && !snapping && !scrolling) {
                    nextSlot = slot + 1;
                    scrolling = true;
                }
                break;

            case 1: // '\001'
            case 50: // '2'
                if (!scrolling && dragOffset < 0) {
                    // Each step moves three lines. animDuration grows by 500 ms when the step
                    // continues in the same direction as the running snap, and shrinks by 500 ms
                    // when it reverses.
                    dragOffset = dragOffset + 3 * TextRenderer.lineHeight;
                    snapping = true;
                    if (dragOffset > offset) {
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
                // Stops once the last visibleRows entries of this table are in view.
                if (!scrolling && dragOffset > -(ScoreManager.tableSizes[slot] - visibleRows) * 3 * TextRenderer.lineHeight) {
                    dragOffset = dragOffset - 3 * TextRenderer.lineHeight;
                    if (dragOffset < offset)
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
                CharacterScreen.setCurrentCommand(CharacterScreen.createIntroSlot(GameCanvas2.gameType));
                return 5;
        }
        return 55;
    }

    public final void update() {
        if (snapping || scrolling) {
            // The shared counter delays[7] times both animations and is cleared when one finishes.
            GameCanvas2.timers[7] += GameCanvas2.frameDelta;
            if (snapping && GameCanvas2.timers[7] >= animDuration) {
                GameCanvas2.clearTimer(7);
                offset = dragOffset;
                snapping = false;
                animDuration = 0;
            }
            if (scrolling && GameCanvas2.timers[7] >= 750) {
                GameCanvas2.clearTimer(7);
                slot = nextSlot;
                dragOffset = offset = 0;
                scrolling = false;
            }
        }
    }

    public final void paint(Graphics graphics, int screenX, int screenY) {
        int s = slot - nextSlot;
        int y = CharacterScreen.topMargin;
        int x = screenX >> 1;
        if (scrolling)
            x += (s * screenX * GameCanvas2.timers[7]) / 750;
        y += offset;
        if (snapping)
            y += ((dragOffset - offset) * GameCanvas2.timers[7]) / animDuration;
        TextRenderer.drawItemList(graphics, slot, x, y, CharacterScreen.topMargin, screenX, rowHeight, bottomY);
        if (scrolling) {
            y = CharacterScreen.topMargin;
            x += s < 0 ? screenX : -screenX;
            TextRenderer.drawItemList(graphics, nextSlot, x, y, CharacterScreen.topMargin, screenX, rowHeight, bottomY);
        }
        TextRenderer.drawScrollArrows(graphics, topY, bottomY, offset, visibleRows, slot, ScoreManager.getCurrentTeam(), 3);
    }

    public ResultListScreen(int sceId) {
        currentSceneId = sceId;
        slot = 0;
        nextSlot = 0;
        offset = 0;
        dragOffset = 0;
        snapping = false;
        scrolling = false;
        GameCanvas2.clearTimer(7);
        // Row height is six sevenths of the screen width.
        rowHeight = (CharacterScreen.screenWidth * 6) / 7;
        // Rows fit after the header and a spacer line, three lines each, with at least one row.
        visibleRows = ((CharacterScreen.screenHeight - CharacterScreen.topMargin) / TextRenderer.lineHeight - TextRenderer.getHeaderHeight(rowHeight) - 1) / 3;
        if (visibleRows < 1)
            visibleRows = 1;
        topY = CharacterScreen.topMargin + TextRenderer.getHeaderHeight(rowHeight) * TextRenderer.lineHeight + GameCanvas2.getArrowOffset();
        bottomY = CharacterScreen.topMargin + (TextRenderer.getHeaderHeight(rowHeight) + visibleRows * 3) * TextRenderer.lineHeight;
        (new StringBuffer("numResultsToShow: ")).append(visibleRows).toString();
        (new StringBuffer("subScreenBottom: ")).append(bottomY).toString();
        // Starts on the current team's table, so the left and right limits run from 0 to that
        // team.
        slot = nextSlot = ScoreManager.getCurrentTeam();
        CharacterScreen.setScreenState(21, 9);
    }

    public final void setSoftKeys() {
        CharacterScreen.setScreenState(21, 9);
    }

    private static int slot;
    private static int nextSlot;
    private static int offset;
    private static int dragOffset;
    private static boolean snapping;
    private static boolean scrolling;
    private static int animDuration;
    private static int rowHeight;
    private static int visibleRows;
    private static int topY;
    private static int bottomY;
}
