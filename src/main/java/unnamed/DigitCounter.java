package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Rolling numeric display; digits are stored least significant first, '#' marks an empty position.
 */
public final class DigitCounter {

    public static final int getDigitWidth() {
        return digitWidth;
    }

    public static final void initMetrics() {
        digitWidth = TextRenderer.getCharAdvance('0');
        digitHeight = TextRenderer.lineHeight;
    }

    private static int digitWidth;
    private static int digitHeight;

    public DigitCounter(int i, boolean flag) {
        editable = flag;
        digitCount = i;
        currentDigits = new char[digitCount];
        targetDigits = new char[digitCount];
        for (int j = 0; j < digitCount; j++) {
            currentDigits[j] = '0';
            targetDigits[j] = '0';
        }

        lenA = 1;
        lenB = 1;
        baseValue = 0;
        value = 0;
        dirty = false;
    }

    /**
     * Shows a single "0" with all higher positions blank.
     */
    public final void reset() {
        for (int i = 0; i < digitCount; i++) {
            currentDigits[i] = '#';
            targetDigits[i] = '#';
        }

        currentDigits[0] = '0';
        targetDigits[0] = '0';
        lenA = 1;
        lenB = 1;
        baseValue = 0;
        value = 0;
        dirty = false;
    }

    public final void setValue(int i) {
        baseValue = i;
        String s = Integer.toString(baseValue);
        // Both lengths match after this, so draw sees no digit as changing.
        lenB = lenA = s.length();
        for (int j = 0; j < digitCount; j++)
            if (j < lenA) {
                currentDigits[j] = s.charAt((lenA - 1) - j);
                targetDigits[j] = s.charAt((lenA - 1) - j);
            } else {
                currentDigits[j] = '#';
                targetDigits[j] = '#';
            }
        // A value longer than the counter shows its lowest digitCount digits.
        lenB = lenA = Math.min(lenA, digitCount);

        value = baseValue;
        dirty = false;
    }

    /**
     * A pending roll finishes after 500 ms, and the shown value then snaps to the target.
     */
    public final void tick(int i) {
        if (dirty)
            rollTime += i;
        if (rollTime >= 500) {
            rollTime = 0;
            setValue(value);
        }
        // Mode 2 blinks while the value is at or below the threshold, mode 3 at or above it; mode
        // 1 blinks until blinkTime passes the threshold.
        if (blinkMode != 3) {
            if (blinkMode == 2) {
                if (baseValue > blinkThreshold)
                    blinking = false;
                else
                    blinking = true;
            }
        } else if (baseValue < blinkThreshold)
            blinking = false;
        else
            blinking = true;
        if (blinking) {
            blinkTime += i;
            if (blinkMode == 1)
                if (blinkTime > blinkThreshold)
                    blinking = false;
        }
    }

    public final void increment(int i) {
        if (!editable)
            return;
        // A second change during a roll first settles the earlier one.
        if (dirty)
            setValue(value);
        // sign sets the roll direction, +1 for a decrease and -1 for an increase.
        sign = -1;
        if (i < 0)
            sign = 1;
        value += i;
        String s = Integer.toString(value);
        lenB = s.length();
        for (int j = 0; j < digitCount; j++)
            if (j < lenB)
                targetDigits[j] = s.charAt((lenB - 1) - j);
            else
                targetDigits[j] = '#';
        // A value longer than the counter shows its lowest digitCount digits.
        lenB = Math.min(lenB, digitCount);

        rollTime = 0;
        dirty = true;
    }

    public final void setMode(int i, int j) {
        blinking = false;
        if (i == 1)
            blinking = true;
        blinkMode = i;
        blinkTime = 0;
        blinkThreshold = j;
    }

    public final void draw(Graphics graphics, int drawX, int drawY, int anchor) {
        char singleChar[] = new char[1];
        // Draws as many positions as the longer of the old and new values.
        int maxLen = lenA - 1;
        boolean rightAligned = false;
        if (lenB > lenA)
            maxLen = lenB - 1;
        int maxW = 0 + digitWidth * digitCount;
        int maxH = 0 + digitHeight;
        int x = drawX;
        if ((anchor & 8) == 0) {
            if ((anchor & 1) != 0) {
                x -= (digitWidth * digitCount) >> 1;
                // Each digit is drawn centred, so the first one's centre is half a digit in.
                drawX = x + (digitWidth >> 1);
            }
        } else {
            x -= digitWidth * digitCount;
            rightAligned = true;
        }
        TextRenderer.pushClipRect(graphics, x, drawY, maxW, maxH);
        // Roll offset grows linearly, e.g. lineHeight 20 at rollTime 250 gives 10 px.
        int digitScroll = (digitHeight * rollTime) / 500;
        // Bit 0x100 of blinkTime flips every 256 ms, giving the blink.
        if (blinking && (blinkTime & 0x100) != 0)
            TextRenderer.setHighlight(true);
        if (!rightAligned) {
            for (int i = maxLen; i >= 0; i--) {
                boolean isOld = false;
                boolean hasA = true;
                boolean hasB = true;
                int idxA = (lenA - 1) + (i - maxLen);
                int idxB = (lenB - 1) + (i - maxLen);
                if (idxA >= 0)
                    if (idxB >= 0) {
                        if (currentDigits[idxA] != targetDigits[idxB])
                            isOld = true;
                    } else {
                        isOld = true;
                        hasB = false;
                    }
                else {
                    isOld = true;
                    hasA = false;
                }
                int drawI = (drawX + digitWidth * (maxLen - i));
                int drawJ = isOld ?
                        (drawY + (digitHeight >> 1)) + digitScroll * sign :
                        (drawY + (digitHeight >> 1));
                if (hasA && currentDigits[idxA] != '#') {
                    singleChar[0] = currentDigits[idxA];
                    TextRenderer.drawTextRun(graphics, singleChar, digitWidth, drawI, drawJ, 2 | anchor);
                }
                if (hasB && targetDigits[idxB] != '#' && isOld) {
                    singleChar[0] = targetDigits[idxB];
                    TextRenderer.drawTextRun(graphics, singleChar, digitWidth, drawI, drawJ + digitHeight * -sign, 2 | anchor);
                }
            }

        } else {
            int i = 0;
            while (true) {
                if (i > maxLen)
                    break;
                boolean isOld = false;
                boolean hasA = true;
                boolean hasB = true;
                int idxA = i;
                int idxB = i;
                if (idxA >= 0)
                    if (idxB >= 0) {
                        if (currentDigits[idxA] != targetDigits[idxB])
                            isOld = true;
                    } else {
                        isOld = true;
                        hasB = false;
                    }
                else {
                    isOld = true;
                    hasA = false;
                }
                int drawI = (drawX - digitWidth * i);
                int drawJ = isOld ?
                        (drawY + (digitHeight >> 1)) + digitScroll * sign :
                        (drawY + (digitHeight >> 1));
                if (hasA && currentDigits[idxA] != '#') {
                    singleChar[0] = currentDigits[idxA];
                    TextRenderer.drawTextRun(graphics, singleChar, digitWidth, drawI, drawJ, 2 | anchor);
                }
                if (hasB && targetDigits[idxB] != '#' && isOld) {
                    singleChar[0] = targetDigits[idxB];
                    TextRenderer.drawTextRun(graphics, singleChar, digitWidth, drawI, drawJ + digitHeight * -sign, 2 | anchor);
                }
                i++;
            }
        }
        TextRenderer.popClip(graphics);
        TextRenderer.setHighlight(false);
    }

    private int blinkMode;
    public int digitCount;
    private int blinkThreshold;
    private int blinkTime;
    private int lenA;
    private int lenB;
    private int baseValue;
    public int value;
    private boolean dirty;
    private boolean blinking;
    private char currentDigits[];
    private char targetDigits[];
    private int rollTime;
    private int sign = -1;
    private boolean editable;
}
