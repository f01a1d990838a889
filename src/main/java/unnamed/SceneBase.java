/*
 * Holds the static menu model shared by every scene. Each row of sceneTable packs flags, a text id
 * and a target slot into one int per item. The navigation helpers walk a row while skipping
 * entries carrying flag 1 or flag 2, and setItemFlag switches flag 1 at run time. computeScroll
 * sizes the slide-in from the widest shown item. Subclasses set currentSceneId after this
 * constructor resets it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class SceneBase {
    public static int currentSceneId;
    public static int selectedIndex;
    public static int rowCount;
    /**
     * 0 while a scene slides in, during which StageScene ignores input; 1 once settled.
     */
    public static int slidePhase = 1;
    /**
     * Horizontal slide-in offset in pixels, counted toward 0 by scrollStep each frame; its sign
     * follows scrollDir.
     */
    public static int scrollPos;
    public static int scrollDir = 1;
    public static int scrollStep;
    public static int lastInput;

    public SceneBase() {
        currentSceneId = 0;
        selectedIndex = 0;
    }

    public boolean isFinished() {
        return false;
    }

    public abstract int getNextSceneId();

    public abstract void setSoftKeys();

    public abstract int handleCommand(int command);

    public abstract void paint(Graphics g, int width, int height);

    public abstract void update();

    // Flags live in bit 18 and up of an item entry.
    public static final boolean hasFlag(int flag, int scene, int item) {
        if ((sceneTable[scene][item + 2] >> 18 & flag) != 0) {
            return true;
        }
        return false;
    }

    // Entry layout: flags << 18 | text id << 6 | target slot.
    private static final int packEntry(int flags, int textId, int target) {
        // A negative text id is stored as 0, since its sign bits would otherwise spill into the
        // flag bits.
        if (textId < 0) {
            textId = 0;
        }
        // Example: packEntry(5, 177, 17) gives 1310720 | 11328 | 17 = 1322065. The text id gets
        // the 12 bits below the flags, so ids run 0..4095 and slots 0..63; larger values overlap
        // the neighbouring field.
        return flags << 18 | textId << 6 | target << 0;
    }

    /**
     * Returns the nearest selectable item before current. From item 1 it stays put, and once it
     * walks below 0 it hands off to findNextItem. Example: row 1 with item 1 hidden and current 2,
     * prev goes 1, 0, -1, then findNextItem(1, -1) skips 0 and 1 and yields 2, so the cursor
     * stays.
     */
    public static final int findPrevItem(int scene, int current) {
        if (getItemCount(scene) > 1) {
            int prev = current - 1;
            if (prev <= 0) {
                prev = current;
            }

            while (prev != current && (hasFlag(1, scene, prev) || hasFlag(2, scene, prev))) {
                if (--prev < 0) {
                    prev = findNextItem(scene, prev);
                }
            }

            return prev;
        } else {
            return current;
        }
    }

    public static final int getItemId(int entry) {
        return entry >> 6 & 0xFFF;
    }

    public static final int getItemSlot(int entry) {
        return entry >> 0 & 63;
    }

    /**
     * Entries start at column 2, so item i lives at sceneTable[scene][i + 2].
     */
    public static final int getItemCount(int scene) {
        return sceneTable[scene][1];
    }

    public static final int getSceneType(int scene) {
        return sceneTable[scene][0];
    }

    /**
     * Returns the nearest selectable item after current. At the last item, next is clamped back to
     * current. Running off the end falls back to findPrevItem, so with no later selectable item
     * the cursor moves back or stays. StageScene calls it with 0 to land on the first selectable
     * item after the title entry.
     */
    public static final int findNextItem(int scene, int current) {
        if (getItemCount(scene) > 1) {
            int next = current + 1;
            if (next == getItemCount(scene)) {
                next = getItemCount(scene) - 1;
            }

            while (next != current && (hasFlag(1, scene, next) || hasFlag(2, scene, next))) {
                ++next;
                if (next >= getItemCount(scene)) {
                    next = findPrevItem(scene, current);
                }
            }

            return next;
        } else {
            return current;
        }
    }

    /**
     * Takes the widest text among items 1 and up that are not hidden. Example: centerX 120, widest
     * 100 and scrollDir 1 give scrollPos 170 and scrollStep -17, reaching 0 in ten frames. With
     * 175 the step is still -17, and the eleventh frame overshoots, which StageScene clamps to 0.
     */
    public static final void computeScroll() {
        scrollPos = 0;

        int item;
        for (item = 1; item < getItemCount(currentSceneId); ++item) {
            if (!hasFlag(1, currentSceneId, item)) {
                int width = TextRenderer.getChunkWidth(getItemId(sceneTable[currentSceneId][item + 2]));
                if (width > scrollPos) {
                    scrollPos = width;
                }
            }
        }

        scrollPos = (CharacterScreen.centerX + (scrollPos >> 1)) * scrollDir;
        scrollStep = scrollPos / 10 * -1;
    }

    // Toggles flag 1 (bit 18) of the item with the given text id so that it matches the requested state.
    public static final void setItemFlag(int scene, int textId, boolean disabled) {
        int itemCount = getItemCount(scene);
        int item = 0;

        // The search stops at the first match, so where a row holds a text id twice (row 16 has
        // 334 twice) only the first entry is switched; an absent id leaves the row untouched.
        while (item < itemCount && getItemId(sceneTable[scene][item + 2]) != textId) {
            ++item;
        }

        if (item != itemCount && hasFlag(1, scene, item) != disabled) {
            // 262144 is 1 << 18, flag 1; it is flipped only when the state differs, so repeating a
            // call with the same state changes nothing.
            sceneTable[scene][item + 2] ^= 262144;
        }

    }

    /**
     * Rows are indexed by scene id: column 0 is the scene type, column 1 the item count, and the
     * entries follow. Flag 5 (1 | 4) marks items that start hidden until setItemFlag clears flag
     * 1. The table is static, so flag changes persist into later visits.
     */
    public static final int[][] sceneTable = new int[][]{{0, 9, packEntry(2, 140, 0), packEntry(4, 169, 29), packEntry(5, 177, 17), packEntry(5, 146, 1), packEntry(5, 353, 16), packEntry(4, 20, 3), packEntry(5, 326, 15), packEntry(5, 144, 34), packEntry(4, 16, 4)}, {0, 3, packEntry(2, 146, 0), packEntry(5, 148, 2), packEntry(4, 149, 20)}, {4, 1, packEntry(2, 37, 0)}, {0, 8, packEntry(2, 20, 0), packEntry(5, 185, 41), packEntry(4, 18, 55), packEntry(5, 249, 55), packEntry(5, 128, 55), packEntry(5, 318, 24), packEntry(5, 329, 15), packEntry(4, 154, 15)}, {0, 9, packEntry(2, 16, 0), packEntry(4, 52, 26), packEntry(4, 151, 10), packEntry(5, 147, 8), packEntry(4, 22, 9), packEntry(4, 117, 27), packEntry(5, 186, 43), packEntry(4, 143, 11), packEntry(5, 175, 30)}, {0, 0}, {3, 1, packEntry(0, 0, 7)}, {7, 1, packEntry(0, 0, 0)}, {0, 2, packEntry(2, 147, 0), packEntry(8, 251, 55)}, {0, 2, packEntry(2, 22, 0), packEntry(8, 161, 55)}, {0, 4, packEntry(2, 151, 0), packEntry(4, 167, 21), packEntry(4, 168, 22), packEntry(4, 166, 23)}, {0, 2, packEntry(2, 143, 0), packEntry(8, 141, 55)}, {9, 1, packEntry(2, 45, 0)}, {0, 1, packEntry(2, 135, 0)}, {10, 1, packEntry(0, 0, 24)}, {0, 1, packEntry(2, 47, 0)}, {0, 6, packEntry(2, 353, 0), packEntry(4, 366, 55), packEntry(4, 335, 37), packEntry(5, 334, 15), packEntry(5, 334, 15), packEntry(5, 331, 15)}, {0, 5, packEntry(2, 177, 0), packEntry(4, 146, 1), packEntry(4, 165, 33), packEntry(4, 178, 31), packEntry(4, 121, 28)}, {0, 2, packEntry(2, 143, 0), packEntry(8, 2, 0)}, {0, 2, packEntry(2, 326, 0), packEntry(8, 327, 0)}, {0, 4, packEntry(2, 151, 0), packEntry(4, 122, 2), packEntry(4, 123, 2), packEntry(4, 124, 2)}, {0, 2, packEntry(2, 151, 0), packEntry(8, 158, 55)}, {0, 2, packEntry(2, 151, 0), packEntry(8, 159, 55)}, {0, 2, packEntry(2, 151, 0), packEntry(8, 160, 55)}, {0, 6, packEntry(2, 318, 0), packEntry(5, 319, 15), packEntry(5, 320, 15), packEntry(5, 321, 15), packEntry(5, 322, 15), packEntry(5, 323, 15)}, {9, 1, packEntry(2, 176, 0)}, {0, 2, packEntry(2, 52, 0), packEntry(8, 164, 55)}, {0, 2, packEntry(2, 117, 0), packEntry(8, 162, 55)}, {9, 1, packEntry(2, 121, 55)}, {0, 3, packEntry(2, 169, 0), packEntry(4, 170, 20), packEntry(4, 171, 20)}, {0, 1, packEntry(2, 175, 0)}, {1, 1, packEntry(2, 357, 0)}, {9, 1, packEntry(2, 184, 0)}, {0, 4, packEntry(2, 165, 0), packEntry(4, 184, 32), packEntry(4, 45, 12), packEntry(4, 176, 25)}, {0, 4, packEntry(2, 144, 0), packEntry(4, 165, 36), packEntry(4, 45, 35), packEntry(4, 176, 36)}, {0, 8, packEntry(2, 45, 0), packEntry(4, 274, 36), packEntry(4, 275, 36), packEntry(4, 276, 36), packEntry(4, 277, 36), packEntry(4, 278, 36), packEntry(4, 279, 36), packEntry(4, 280, 36)}, {12, 1, packEntry(2, 144, 0)}, {0, 16, packEntry(2, 355, 0), packEntry(5, 341, 15), packEntry(5, 342, 15), packEntry(5, 343, 15), packEntry(5, 344, 15), packEntry(5, 345, 15), packEntry(5, 346, 15), packEntry(5, 347, 15), packEntry(5, 348, 15), packEntry(5, 349, 15), packEntry(5, 350, 15), packEntry(5, 381, 15), packEntry(5, 382, 15), packEntry(5, 383, 15), packEntry(5, 384, 15), packEntry(5, 385, 15)}, {12, 1, packEntry(2, 48, 0)}, {0, 4, packEntry(2, 372, 0), packEntry(5, 332, 42), packEntry(5, 374, 6), packEntry(5, 357, 6)}, {0, 1, packEntry(2, 8, 0)}, {12, 1, packEntry(2, 185, 0)}, {12, 1, packEntry(2, 358, 0)}, {9, 1, packEntry(2, 186, 0)}};
}
