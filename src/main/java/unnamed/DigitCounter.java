/*
 * Shows an integer as a row of fixed-width digits that can roll vertically from an old value to a
 * new one and can blink. Digits are stored least significant first in two arrays, the shown
 * (current) digits and the target digits, with '#' marking an unused place. setValue sets both
 * arrays at once. increment changes only the target and starts a roll, which tick times for 500 of
 * its delta units before committing it through setValue. draw slides each differing digit out
 * while its replacement slides in, clipped to one digit height, using static metrics that
 * initMetrics must set first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DigitCounter {

    public static final int getDigitWidth() {
        return digitWidth;
    }

    /**
     * Takes the width of '0' as the width of every place, so all columns are equal; both values
     * are static and shared by every counter.
     */
    public static final void initMetrics() {
        digitWidth = TextRenderer.getCharAdvance('0');
        digitHeight = TextRenderer.lineHeight;
    }

    private static int digitWidth;
    private static int digitHeight;

    /**
     * Every place starts as '0' but only one place counts as used, so a new counter reads 0.
     */
    public DigitCounter(int digits, boolean canEdit) {
        editable = canEdit;
        digitCount = digits;
        currentDigits = new char[digitCount];
        targetDigits = new char[digitCount];
        for (int j = 0; j < digitCount; j++) {
            currentDigits[j] = '0';
            targetDigits[j] = '0';
        }

        currentLength = 1;
        targetLength = 1;
        shownValue = 0;
        value = 0;
        rolling = false;
    }

    /**
     * Unlike the constructor, blanks every place except the lowest with '#', leaving a single
     * shown '0'.
     */
    public final void reset() {
        for (int i = 0; i < digitCount; i++) {
            currentDigits[i] = '#';
            targetDigits[i] = '#';
        }

        currentDigits[0] = '0';
        targetDigits[0] = '0';
        currentLength = 1;
        targetLength = 1;
        shownValue = 0;
        value = 0;
        rolling = false;
    }

    /**
     * Shows newValue at once with no roll. Example: 1234 on a three-digit counter gives a string
     * of length 4, places 0 to 2 take '4', '3' and '2', and the length is then cut to 3, so 234
     * shows.
     */
    public final void setValue(int newValue) {
        shownValue = newValue;
        String s = Integer.toString(shownValue);
        targetLength = currentLength = s.length();
        for (int j = 0; j < digitCount; j++)
            if (j < currentLength) {
                currentDigits[j] = s.charAt((currentLength - 1) - j);
                targetDigits[j] = s.charAt((currentLength - 1) - j);
            } else {
                currentDigits[j] = '#';
                targetDigits[j] = '#';
            }
        // A value longer than the counter shows its lowest digitCount digits.
        targetLength = currentLength = Math.min(currentLength, digitCount);

        value = shownValue;
        rolling = false;
    }

    public final void tick(int delta) {
        // rollTime grows only during a roll; once it reaches 500 the target value is committed
        // through setValue, which also ends the roll.
        if (rolling)
            rollTime += delta;
        if (rollTime >= 500) {
            rollTime = 0;
            setValue(value);
        }
        // Mode 3 blinks while the shown value is at least blinkThreshold and mode 2 while it is at
        // most the threshold, both rechecked on each call; mode 1 is left as set.
        if (blinkMode != 3) {
            if (blinkMode == 2) {
                if (shownValue > blinkThreshold)
                    blinking = false;
                else
                    blinking = true;
            }
        } else if (shownValue < blinkThreshold)
            blinking = false;
        else
            blinking = true;
        // blinkTime grows only while blinking. Mode 1 stops once blinkTime passes the threshold,
        // and after that only setBlinkMode restarts it.
        if (blinking) {
            blinkTime += delta;
            if (blinkMode == 1)
                if (blinkTime > blinkThreshold)
                    blinking = false;
        }
    }

    /**
     * Ignored on a counter built without canEdit. A roll already under way is finished at once, so
     * the new roll starts from the previous target rather than the older shown digits.
     */
    public final void increment(int amount) {
        if (!editable)
            return;
        if (rolling)
            setValue(value);
        // rollDirection is +1 for a decrease and -1 for an increase.
        rollDirection = -1;
        if (amount < 0)
            rollDirection = 1;
        // Only value and the target digits change here; shownValue and currentDigits keep the old
        // number until tick commits.
        value += amount;
        String s = Integer.toString(value);
        targetLength = s.length();
        for (int j = 0; j < digitCount; j++)
            if (j < targetLength)
                targetDigits[j] = s.charAt((targetLength - 1) - j);
            else
                targetDigits[j] = '#';
        // A value longer than the counter shows its lowest digitCount digits.
        targetLength = Math.min(targetLength, digitCount);

        rollTime = 0;
        rolling = true;
    }

    /**
     * Mode 1 starts blinking now; for modes 2 and 3, tick decides on its next call from the shown
     * value.
     */
    public final void setBlinkMode(int mode, int threshold) {
        blinking = false;
        if (mode == 1)
            blinking = true;
        blinkMode = mode;
        blinkTime = 0;
        blinkThreshold = threshold;
    }

    /**
     * Bit 8 of anchor right-aligns the row so its last place ends at drawX; otherwise the row
     * starts at drawX, and bit 1 centres it on drawX. The clip always covers digitCount places by
     * one digit height, so a rolling digit shows only the part inside the row.
     */
    public final void draw(Graphics graphics, int drawX, int drawY, int anchor) {
        char singleChar[] = new char[1];
        int topPosition = currentLength - 1;
        boolean rightAligned = false;
        // Columns cover the longer of the shown and target numbers.
        if (targetLength > currentLength)
            topPosition = targetLength - 1;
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
        // digitScroll runs from 0 to digitHeight over a 500-unit roll; with digitHeight 12 and
        // rollTime 250 it is 6.
        int digitScroll = (digitHeight * rollTime) / 500;
        // The highlight follows bit 0x100 of blinkTime, so it flips every 256 units of accumulated
        // delta.
        if (blinking && (blinkTime & 0x100) != 0)
            TextRenderer.setHighlight(true);
        if (!rightAligned) {
            // Column topPosition - i pairs both numbers from their most significant end, so they
            // line up at the left. Example: shown 99 and target 100 give topPosition 2. The first
            // two columns pair '9' with '1' and '9' with '0'; the third has no shown digit, so
            // only the target '0' rolls in.
            for (int i = topPosition; i >= 0; i--) {
                boolean changing = false;
                boolean hasCurrent = true;
                boolean hasTarget = true;
                int currentIndex = (currentLength - 1) + (i - topPosition);
                int targetIndex = (targetLength - 1) + (i - topPosition);
                if (currentIndex >= 0)
                    if (targetIndex >= 0) {
                        if (currentDigits[currentIndex] != targetDigits[targetIndex])
                            changing = true;
                    } else {
                        changing = true;
                        hasTarget = false;
                    }
                else {
                    changing = true;
                    hasCurrent = false;
                }
                int charX = (drawX + digitWidth * (topPosition - i));
                // A changing digit moves by digitScroll in rollDirection. On an increase (-1) it
                // rises while the target, drawn one digit height below, rises into its place; on a
                // decrease both move down, with the target coming from above.
                int charY = changing ?
                        (drawY + (digitHeight >> 1)) + digitScroll * rollDirection :
                        (drawY + (digitHeight >> 1));
                if (hasCurrent && currentDigits[currentIndex] != '#') {
                    singleChar[0] = currentDigits[currentIndex];
                    TextRenderer.drawTextRun(graphics, singleChar, digitWidth, charX, charY, 2 | anchor);
                }
                if (hasTarget && targetDigits[targetIndex] != '#' && changing) {
                    singleChar[0] = targetDigits[targetIndex];
                    TextRenderer.drawTextRun(graphics, singleChar, digitWidth, charX, charY + digitHeight * -rollDirection, 2 | anchor);
                }
            }

        } else {
            // Column i is place i counted from the right, so both numbers line up at their least
            // significant digit and neither index is ever negative.
            int i = 0;
            while (true) {
                if (i > topPosition)
                    break;
                boolean changing = false;
                boolean hasCurrent = true;
                boolean hasTarget = true;
                int currentIndex = i;
                int targetIndex = i;
                if (currentIndex >= 0)
                    if (targetIndex >= 0) {
                        if (currentDigits[currentIndex] != targetDigits[targetIndex])
                            changing = true;
                    } else {
                        changing = true;
                        hasTarget = false;
                    }
                else {
                    changing = true;
                    hasCurrent = false;
                }
                int charX = (drawX - digitWidth * i);
                int charY = changing ?
                        (drawY + (digitHeight >> 1)) + digitScroll * rollDirection :
                        (drawY + (digitHeight >> 1));
                if (hasCurrent && currentDigits[currentIndex] != '#') {
                    singleChar[0] = currentDigits[currentIndex];
                    TextRenderer.drawTextRun(graphics, singleChar, digitWidth, charX, charY, 2 | anchor);
                }
                if (hasTarget && targetDigits[targetIndex] != '#' && changing) {
                    singleChar[0] = targetDigits[targetIndex];
                    TextRenderer.drawTextRun(graphics, singleChar, digitWidth, charX, charY + digitHeight * -rollDirection, 2 | anchor);
                }
                i++;
            }
        }
        // Restores the clip and clears any highlight set for blinking.
        TextRenderer.popClip(graphics);
        TextRenderer.setHighlight(false);
    }

    private int blinkMode;
    public int digitCount;
    private int blinkThreshold;
    private int blinkTime;
    private int currentLength;
    private int targetLength;
    private int shownValue;
    public int value;
    private boolean rolling;
    private boolean blinking;
    private char currentDigits[];
    private char targetDigits[];
    private int rollTime;
    /**
     * Starts at -1, the increase direction, until increment sets it.
     */
    private int rollDirection = -1;
    private boolean editable;
}
