package unnamed;

import com.ixtatec.wcp20083d.WCP20083D;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {

    // Only its length is read: the steps that loading the strings adds to the loading total.
    private static final int[] textLoadSteps = ScoreManager.sampleQueue;
    public static final int[] langIds = {319, 320, 321, 322, 323};

    private static int dataOffset;
    public static short chunkTotal;
    private static int[] chunkIndex;
    private static char[][] chunkText;
    private static short[] chunkLengths;
    private static int[] textWidths;
    public static int loadedLanguageId = -1;
    private static Image fontImage;
    private static Image selectedFontImage;
    public static int spaceWidth;
    private static boolean highlight;

    private static boolean shortMetrics = true;
    private static short[] glyphMap;
    private static short[] glyphOffX;
    private static short[] glyphOffY;
    private static int[] glyphOffXWide;
    private static int[] glyphOffYWide;
    private static short[] glyphAdvance;

    public static int clipDepth;
    public static int[] clipX = new int[6];
    public static int[] clipY = new int[6];
    public static int[] clipW = new int[6];
    public static int[] clipH = new int[6];

    public static int maxLineWidth;

    public static int lineHeight;

    private static int wrapPos;
    private static int wrapLineCount;
    private static boolean wrapPending;

    private static int loadFlags;
    private static int loadStage;
    private static int loadChunk;
    private static int loadOffset;

    public static int rightKeyId = -1;
    public static int leftKeyId = -1;
    public static int screenWidth;
    public static int screenHeight;
    public static int selectedIndex = 1;
    public static boolean showHeader = true;
    public static char[][] wrapChunks;
    public static char[][] paragraphText;
    public static int[] paragraphWidths;
    public static char[][] wrappedText;
    public static int[] wrappedWidths;
    public static int[] wrapWidths;
    public static boolean highlightSelected;
    public static int wrappedLines;
    public static int topLine;
    public static int bottomLine;
    public static int firstWrapped;
    public static int lastWrapped;
    private static int startY;
    private static int titleHeight = -1;
    private static int bottomPad;
    private static int scrollMode = -1;
    private static String title;
    private static int chunkCount;
    private static int menuIndex;
    public static int contentHeight;
    public static int visibleLines;
    public static int wrappedPageSize;
    private static int lineCount;
    private static int[] lineWeights;
    private static int[] lineStartIdx;
    private static int[] itemIds;
    private static int[] itemFlags;
    private static int[] itemValues;

    public static int getSelectedItemId() {
        if (itemIds != null && selectedIndex >= 0 && selectedIndex < itemIds.length) {
            return itemIds[selectedIndex];
        }
        return -1;
    }

    public static int getSelectedItemValue() {
        if (itemValues != null && selectedIndex >= 0 && selectedIndex < itemValues.length) {
            return itemValues[selectedIndex];
        }
        return -1;
    }

    public static void setScrollMode(final int mode) {
        scrollMode = mode;
    }

    public static void setHighlight(final boolean value) {
        highlight = value;
    }

    public static final void setSize(final int width, final int height) {
        screenWidth = width;
        screenHeight = height;
        maxLineWidth = screenWidth * 90 / 100;
        recomputeLayout();
        CharacterScreen.setScreenSize(screenWidth, screenHeight);
    }

    public static int setWrappedChunk(final int id, final int width, final int pageSize) {
        return setWrappedText(getChunkText(id), width, pageSize);
    }

    public static int measureString(final String value) {
        if (value == null) {
            return 0;
        }
        return measureChars(value.toCharArray(), value.length());
    }

    private static int measureChars(final char[] chars, final int length) {
        int width = 0;
        for (int index = 0; index < length; ++index) {
            width += getCharAdvance(chars[index]);
        }
        return width;
    }

    private static int measureWrappedChars(final char[] chars, final int maxWidth) {
        return wrapLines(null, null, chars, chars.length, maxWidth, true);
    }

    public static int measureWrappedString(final String value, final int maxWidth) {
        return wrapLines(null, null, value.toCharArray(), value.length(), maxWidth, true);
    }

    public static final int getHeaderHeight(final int maxWidth) {
        if (showHeader) {
            int mostLines = 0;
            for (int round = 0; round < 5; ++round) {
                final int lines = measureChunk(42 - (4 - round), maxWidth);
                if (lines > mostLines) {
                    mostLines = lines;
                }
            }
            return mostLines + measureChunk(132, maxWidth);
        }
        return 0;
    }

    public static void drawCentered(final Graphics graphics, final int y) {
        drawWrappedRows(graphics, screenWidth >> 1, y, 1);
    }

    public static void setSoftKeys(final int leftId, final int rightId) {
        if (leftId != leftKeyId || rightId != rightKeyId) {
            screenHeight = CharacterScreen.screenHeight;
            leftKeyId = leftId;
            rightKeyId = rightId;
        }
    }

    public static void drawSoftKeys(final Graphics graphics) {
        if (loadChunk > 0) {
            if (leftKeyId != 134) {
                final boolean keepHighlight = highlight;
                if (leftKeyId != -1) {
                    drawChunkWithFlags(graphics, leftKeyId, 1, screenHeight - 1, 36);
                }
                if (keepHighlight) {
                    highlight = true;
                }
                if (rightKeyId != -1) {
                    drawChunkWithFlags(graphics, rightKeyId, screenWidth - 1, screenHeight - 1, 40);
                }
            }
            else if (CharacterScreen.languageId != 0) {
                drawChunkWithFlags(graphics, leftKeyId, screenWidth >> 1, screenHeight, 33);
                highlight = false;
                return;
            }
        }
    }

    public static final String getText(int id) {
        final int[] args = new int[1];
        if (id == 327) {
            args[0] = 326;
            return formatText(id, args);
        }
        if (id == 353) {
            id = WCP20083D.operatorId;
        }
        else if (id == 357) {
            return ScoreManager.nickname;
        }
        else if (id == 332) {
            args[0] = WCP20083D.operatorId;
            return formatText(id, args);
        }
        else if (id == 372) {
            if (ScoreManager.hasName) {
                id = 373;
            }
        }
        else if (id == 48) {
            if (WCP20083D.operatorId != 0) {
                id = 358;
            }
        }
        else if (id == 18) {
            if (!CharacterScreen.soundEnabled) {
                id = 19;
            }
        }
        else if (id == 249) {
            if (!CharacterScreen.guidesOn) {
                id = 250;
            }
        }
        else if (id == 128) {
            if (!CharacterScreen.assistOn) {
                id = 129;
            }
        }
        else if (id == 130) {
            if (!CharacterScreen.hintsOn) {
                id = 131;
            }
        }
        else if (id == 141) {
            return new StringBuffer().append(WCP20083D.appName).append("\n")
                    .append(WCP20083D.version).append("\n").append(WCP20083D.vendor)
                    .append("\n").append(getChunkText(141)).append("\n").append(getChunkText(145))
                    .append("\n").append(getChunkText(142)).toString();
        }
        else if (id == 164) {
            if (WCP20083D.altTextMode) {
                id = 387;
            }
        }
        else if (id == 161) {
            id = 287;
        }
        return getChunkText(id);
    }

    private static void pushClip(final Graphics graphics, int x, int y, int width, int height) {
        if (clipDepth > 0) {
            if (x < clipX[clipDepth - 1]) {
                width = x + width - clipX[clipDepth - 1];
                x = clipX[clipDepth - 1];
            }
            if (x + width > clipX[clipDepth - 1] + clipW[clipDepth - 1]) {
                width = clipX[clipDepth - 1] + clipW[clipDepth - 1] - x;
            }
            if (width < 0) {
                width = 0;
            }
            if (y < clipY[clipDepth - 1]) {
                height = y + height - clipY[clipDepth - 1];
                y = clipY[clipDepth - 1];
            }
            if (y + height > clipY[clipDepth - 1] + clipH[clipDepth - 1]) {
                height = clipY[clipDepth - 1] + clipH[clipDepth - 1] - y;
            }
            if (height < 0) {
                height = 0;
            }
        }
        clipX[clipDepth] = x;
        clipY[clipDepth] = y;
        clipW[clipDepth] = width;
        clipH[clipDepth] = height;
        graphics.setClip(x, y, width, height);
    }

    private static void applyClip(final Graphics graphics, int x, int y, int width, int height) {
        if (x < clipX[clipDepth]) {
            width = x + width - clipX[clipDepth];
            x = clipX[clipDepth];
        }
        if (x + width > clipX[clipDepth] + clipW[clipDepth]) {
            width = clipX[clipDepth] + clipW[clipDepth] - x;
        }
        if (width < 0) {
            width = 0;
        }
        if (y < clipY[clipDepth]) {
            height = y + height - clipY[clipDepth];
            y = clipY[clipDepth];
        }
        if (y + height > clipY[clipDepth] + clipH[clipDepth]) {
            height = clipY[clipDepth] + clipH[clipDepth] - y;
        }
        if (height < 0) {
            height = 0;
        }
        graphics.setClip(x, y, width, height);
    }

    public static void pushClipRect(final Graphics graphics, final int x, final int y, final int width, final int height) {
        if (clipDepth < 5) {
            ++clipDepth;
        }
        pushClip(graphics, x, y, width, height);
    }

    public static void popClip(final Graphics graphics) {
        if (clipDepth > 0) {
            --clipDepth;
        }
        pushClip(graphics, clipX[clipDepth], clipY[clipDepth], clipW[clipDepth], clipH[clipDepth]);
    }

    public static void restoreClip(final Graphics graphics) {
        pushClip(graphics, clipX[clipDepth], clipY[clipDepth], clipW[clipDepth], clipH[clipDepth]);
    }

    public static void beginFrame(final Graphics graphics, final int width, final int height) {
        screenWidth = width;
        screenHeight = height;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        clipDepth = 0;
        clipX[clipDepth] = 0;
        clipY[clipDepth] = 0;
        clipW[clipDepth] = screenWidth;
        clipH[clipDepth] = screenHeight;
    }

    private static void recomputeLayout() {
        if (lineHeight <= 0) {
            lineHeight = 13;
        }
        contentHeight = screenHeight - (startY + titleHeight * lineHeight + bottomPad) - lineHeight;
        visibleLines = contentHeight / lineHeight;
        showHeader = true;
        if (visibleLines < 5) {
            title = null;
            contentHeight = screenHeight - startY - lineHeight;
            visibleLines = contentHeight / lineHeight;
            titleHeight = 0;
            showHeader = false;
        }
        wrappedPageSize = visibleLines;
    }

    public static void scrollUp() {
        if (scrollMode == 1) {
            if (topLine > 0) {
                --topLine;
            }
            else {
                while (bottomLine < lineCount - 1) {
                    ++topLine;
                    bottomLine = lastFittingLine();
                }
            }
        }
        else if (scrollMode == 3) {
            if (selectedIndex <= 0) {
                selectedIndex = lineCount - 1;
            }
            else {
                --selectedIndex;
            }
            if (selectedIndex < topLine) {
                topLine = selectedIndex;
            }
            else {
                while (bottomLine < selectedIndex && bottomLine < lineCount - 1) {
                    ++topLine;
                    bottomLine = lastFittingLine();
                }
            }
        }
        bottomLine = lastFittingLine();
    }

    public static void scrollDown() {
        if (scrollMode == 1) {
            if (bottomLine < lineCount - 1) {
                for (final int start = bottomLine; bottomLine <= start && bottomLine < lineCount - 1; bottomLine = lastFittingLine()) {
                    ++topLine;
                }
            }
            else {
                topLine = 0;
            }
        }
        else if (scrollMode == 3) {
            if (selectedIndex >= lineCount - 1) {
                selectedIndex = 0;
                topLine = 0;
            }
            else {
                ++selectedIndex;
            }
            if (selectedIndex > bottomLine) {
                while (bottomLine < selectedIndex && bottomLine < lineCount - 1) {
                    ++topLine;
                    bottomLine = lastFittingLine();
                }
            }
        }
        bottomLine = lastFittingLine();
    }

    public static void limitVisibleLines(final int maxLines) {
        recomputeLayout();
        if (maxLines < visibleLines) {
            visibleLines = maxLines;
        }
    }

    public static void pageUp() {
        if (firstWrapped > 0) {
            firstWrapped -= wrappedPageSize;
        }
        lastWrapped = lastFittingWrapped();
    }

    public static void pageDown() {
        if (lastWrapped < wrappedLines - 1) {
            firstWrapped += wrappedPageSize;
        }
        lastWrapped = lastFittingWrapped();
    }

    private static int lastFittingLine() {
        final int span = lineCount;
        int weightSum = 0;
        int result = 0;
        for (int line = topLine; line < span; ++line) {
            if (scrollMode != 0) {
                weightSum += lineWeights[line];
            }
            else {
                ++weightSum;
            }
            if (weightSum > visibleLines) {
                break;
            }
            result = line;
        }
        return result;
    }

    public static int lastFittingWrapped() {
        final int span = wrappedLines;
        int weightSum = 0;
        int result = 0;
        for (int line = firstWrapped; line < span; ++line) {
            ++weightSum;
            if (weightSum > wrappedPageSize) {
                break;
            }
            result = line;
        }
        return result;
    }

    private static void emitLine(final int index, final int width, char[][] lines, int[] widths, final StringBuffer buffer, final boolean measureOnly) {
        ++wrapLineCount;
        wrapPending = true;
        if (!measureOnly) {
            if (index >= lines.length) {
                final char[][] grownLines = new char[index + 1][];
                final int[] grownWidths = new int[index + 1];
                System.arraycopy(lines, 0, grownLines, 0, lines.length);
                System.arraycopy(widths, 0, grownWidths, 0, widths.length);
                lines = grownLines;
                widths = grownWidths;
            }
            int finalWidth = width;
            if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == ' ') {
                buffer.setLength(buffer.length() - 1);
                finalWidth -= spaceWidth;
            }
            lines[index] = new char[buffer.length()];
            widths[index] = finalWidth;
            buffer.getChars(0, buffer.length(), lines[index], 0);
            buffer.setLength(0);
        }
    }

    private static int flushWordBuffer(final int breakType, final StringBuffer lineBuffer, final StringBuffer wordBuffer, int lineWidth, final boolean measureOnly) {
        wrapPending = false;
        if (!measureOnly) {
            lineBuffer.append(wordBuffer.toString());
            if (breakType == 1) {
                lineBuffer.append(' ');
                lineWidth += getCharAdvance(' ');
            }
            wordBuffer.setLength(0);
        }
        else if (breakType == 1) {
            return lineWidth + getCharAdvance(' ');
        }
        return lineWidth;
    }

    private static int classifyBreak(final int ch) {
        switch (ch) {
            case 10:
                return 0;
            case 32: {
                return 1;
            }
            case 130:
            case 8203: {
                return 2;
            }
            case 173: {
                return 3;
            }
            default: {
                return -1;
            }
        }
    }

    private static int wrapLines(final char[][] outputLines, final int[] outputWidths, final char[] source, final int length, int maxWidth, final boolean measureOnly) {
        if (maxWidth <= 0 || maxWidth > maxLineWidth) {
            maxWidth = maxLineWidth;
        }
        StringBuffer wordBuffer = null;
        int wordLength = 0;
        StringBuffer lineBuffer = null;
        int lines = 0;
        int pos = 0;
        int processed = 0;
        int lineWidth = 0;
        if (!measureOnly) {
            wordBuffer = new StringBuffer(0);
            lineBuffer = new StringBuffer(0);
        }
        // resume an incremental wrap where the previous step stopped
        if (ScoreManager.isWrappingMessage()) {
            lines = wrapLineCount;
            pos = wrapPos;
        }
        while (pos < length) {
            wrapPos = pos;
            if (ScoreManager.isWrappingMessage() && processed >= 30 && wrapPending) {
                wrapPending = false;
                wrapPos -= wordLength;
                return -1;
            }
            int softBreak = 0;
            char ch = source[pos];
            wordLength = 0;
            int hyphenBreak = 0;
            int wordWidth = 0;
            if (!measureOnly) {
                wordBuffer.setLength(0);
            }
            int breakType;
            while (true) {
                breakType = classifyBreak(ch);
                if (breakType == 1 || breakType == 0) {
                    break;
                }
                final int charWidth = getCharAdvance(ch);
                if (wordWidth + charWidth > maxWidth) {
                    if (hyphenBreak != 0) {
                        wordLength = hyphenBreak;
                        if (!measureOnly) {
                            wordBuffer.setLength(hyphenBreak);
                            wordBuffer.append('-');
                        }
                        break;
                    }
                    if (softBreak != 0) {
                        wordLength = softBreak;
                        if (!measureOnly) {
                            wordBuffer.setLength(softBreak);
                        }
                        break;
                    }
                    if (wordWidth + charWidth > maxLineWidth) {
                        --wordLength;
                        break;
                    }
                }
                if (breakType == 2) {
                    softBreak = wordLength;
                }
                else if (breakType == 3) {
                    hyphenBreak = wordLength;
                }
                else {
                    if (!measureOnly) {
                        wordBuffer.append(ch);
                    }
                    wordWidth += charWidth;
                }
                ++wordLength;
                if (pos + wordLength < length) {
                    ch = source[pos + wordLength];
                    continue;
                }
                breakType = 0;
                break;
            }
            int nextLines;
            if (lineWidth + wordWidth >= maxWidth) {
                if (lineWidth <= 0) {
                    nextLines = lines + 1;
                    lineWidth = flushWordBuffer(breakType, lineBuffer, wordBuffer, wordWidth, measureOnly);
                    emitLine(lines, lineWidth, outputLines, outputWidths, lineBuffer, measureOnly);
                    lineWidth = 0;
                }
                else {
                    nextLines = lines + 1;
                    emitLine(lines, lineWidth, outputLines, outputWidths, lineBuffer, measureOnly);
                    lineWidth = flushWordBuffer(breakType, lineBuffer, wordBuffer, wordWidth, measureOnly);
                }
            }
            else {
                lineWidth = flushWordBuffer(breakType, lineBuffer, wordBuffer, lineWidth + wordWidth, measureOnly);
                nextLines = lines;
            }
            ++wordLength;
            pos += wordLength;
            processed += wordLength;
            if (breakType == 0) {
                lines = nextLines + 1;
                emitLine(nextLines, lineWidth, outputLines, outputWidths, lineBuffer, measureOnly);
                lineWidth = 0;
                wordLength = 0;
            }
            else {
                lines = nextLines;
            }
        }
        return lines;
    }

    public static final int beginLoad(final int flags) {
        int total = 0;
        loadFlags = flags;
        if ((loadFlags & 0x1) != 0x0) {
            ++total;
        }
        if ((loadFlags & 0x2) != 0x0) {
            loadChunk = 0;
            loadOffset = 0;
            total += textLoadSteps.length;
        }
        if ((loadFlags & 0x8) != 0x0) {
            total += ScoreManager.messageText.length() / 30 << 1;
            wrapLineCount = 0;
            wrapPending = false;
            wrapPos = 0;
            loadStage = 3;
        }
        return total;
    }

    public static final boolean stepLoad() {
        if ((loadFlags & 0x1) != 0x0) {
            try {
                DataInputStream fontStream = null;
                readFont: {
                    DataInputStream fontDataStream;
                    short glyphCount;
                    try {
                        System.gc();
                        fontImage = Image.createImage("/font.png");
                        System.gc();
                        selectedFontImage = Image.createImage("/selectedfont.png");
                        System.gc();
                        final InputStream resourceAsStream = WCP20083D.instance.getClass().getResourceAsStream("/font.fif");
                        fontDataStream = new DataInputStream(resourceAsStream);
                        fontStream = fontDataStream;
                        fontDataStream.readShort();
                        glyphCount = fontDataStream.readShort();
                        lineHeight = fontImage.getHeight() / fontDataStream.readShort();
                        shortMetrics = fontDataStream.readBoolean();
                        glyphMap = new short[256];
                        if (!shortMetrics) {
                            glyphOffXWide = new int[glyphCount];
                            glyphOffYWide = new int[glyphCount];
                        }
                        else {
                            glyphOffX = new short[glyphCount];
                            glyphOffY = new short[glyphCount];
                        }
                        glyphAdvance = new short[glyphCount];
                    }
                    catch (IOException ex) {
                        try {
                            fontStream.close();
                        }
                        catch (Exception ignored) {}
                        break readFont;
                    }
                    catch (Throwable t) {
                        try {
                            fontStream.close();
                        }
                        catch (Exception ignored) {}
                        throw t;
                    }

                    try {
                        for (int glyphIndex = 0; glyphIndex < 256; ++glyphIndex) {
                            glyphMap[glyphIndex] = -1;
                        }
                    }
                    catch (Throwable ignored) {}

                    try {
                        for (int glyphIndex = 0; glyphIndex < glyphCount; ++glyphIndex) {
                            final short code = fontDataStream.readShort();
                            // quotes and the euro sign live in the reserved slots 0..2
                            if (code >= 256) {
                                if (code == 8220) {
                                    glyphMap[0] = (short)glyphIndex;
                                }
                                else if (code == 8222) {
                                    glyphMap[1] = (short)glyphIndex;
                                }
                                else if (code == 8364) {
                                    glyphMap[2] = (short)glyphIndex;
                                }
                            }
                            else {
                                glyphMap[code] = (short)glyphIndex;
                            }
                            if (!shortMetrics) {
                                glyphOffXWide[glyphIndex] = fontDataStream.readInt();
                                glyphOffYWide[glyphIndex] = fontDataStream.readInt();
                            }
                            else {
                                glyphOffX[glyphIndex] = fontDataStream.readShort();
                                glyphOffY[glyphIndex] = fontDataStream.readShort();
                            }
                            glyphAdvance[glyphIndex] = fontDataStream.readShort();
                        }
                    }
                    catch (Throwable ignored) {}

                    try {
                        fontDataStream.close();
                    }
                    catch (Exception ignored) {}
                }
                spaceWidth = glyphAdvance[glyphMap[65]] >> 1;
                System.gc();
            }
            catch (Throwable ignored) {}

            InputStream indexStream = null;
            final Class localClass = WCP20083D.instance.getClass();
            readIndex: {
                InputStream resourceAsStream;
                try {
                    resourceAsStream = localClass.getResourceAsStream("/" + WCP20083D.LANG_CODES[WCP20083D.languageIndex] + ".utf8");
                    indexStream = resourceAsStream;
                    final DataInputStream indexDataStream = new DataInputStream(resourceAsStream);
                    chunkIndex = new int[indexDataStream.readShort() * 2];
                    for (int indexValue = 0; indexValue < chunkIndex.length; ++indexValue) {
                        chunkIndex[indexValue] = indexDataStream.readInt();
                    }
                    chunkTotal = indexDataStream.readShort();
                    dataOffset = 4 + 4 * chunkIndex.length;
                    chunkText = new char[chunkTotal][];
                    chunkLengths = new short[chunkTotal];
                    textWidths = new int[chunkTotal];
                }
                catch (Throwable t) {
                    try {
                        indexStream.close();
                    }
                    catch (IOException ignored) {}
                    break readIndex;
                }
                try {
                    resourceAsStream.close();
                }
                catch (IOException ignored) {}
            }
            loadFlags &= ~1;
            return false;
        }
        if ((loadFlags & 0x2) != 0x0) {
            final int chunk = loadChunk;
            if (WCP20083D.multiLanguage) {
                if (CharacterScreen.languageId == 319) {
                    WCP20083D.languageIndex = 0;
                }
                else if (CharacterScreen.languageId == 320) {
                    WCP20083D.languageIndex = 1;
                }
                else if (CharacterScreen.languageId == 321) {
                    WCP20083D.languageIndex = 2;
                }
                else if (CharacterScreen.languageId == 322) {
                    WCP20083D.languageIndex = 3;
                }
                else if (CharacterScreen.languageId == 323) {
                    WCP20083D.languageIndex = 4;
                }
                else {
                    WCP20083D.languageIndex = 0;
                }
            }
            loadedLanguageId = langIds[WCP20083D.languageIndex];
            final String resourcePath = "/" + WCP20083D.LANG_CODES[WCP20083D.languageIndex] + ".utf8";
            final int chunkBase = chunkIndex[chunk * 2];
            final int chunkEnd = chunkIndex[chunk * 2 + 1] - 1;
            final int chunkSize = chunkIndex[chunk * 2 + 1] - chunkIndex[chunk * 2];
            final short[] rowLengths = new short[chunkSize];
            final int[] rowWidths = new int[chunkSize];
            final char[][] chunkTextRows = new char[chunkSize][];
            final long chunkPos = dataOffset + loadOffset;
            InputStream stream = null;
            final Class currentClass = WCP20083D.instance.getClass();
            readChunk: {
                readFailed: {
                    InputStream resourceAsStream;
                    DataInputStream chunkStream;
                    int row;
                    byte[] chunkBuffer;
                    try {
                        resourceAsStream = currentClass.getResourceAsStream(resourcePath);
                        stream = resourceAsStream;
                        chunkStream = new DataInputStream(resourceAsStream);
                        chunkStream.skip(chunkPos);
                        row = chunkBase;
                        chunkBuffer = new byte[1024];
                    }
                    catch (Throwable t) {
                        break readFailed;
                    }
                    while (row <= chunkEnd) {
                        byte[] slice;
                        try {
                            final short byteCount = chunkStream.readShort();
                            loadOffset += 2;
                            if (byteCount >= chunkBuffer.length) {
                                chunkBuffer = new byte[byteCount];
                            }
                            rowLengths[row - chunkBase] = byteCount;
                            for (int bytesRead = 0; bytesRead < byteCount; ++bytesRead) {
                                chunkBuffer[bytesRead] = chunkStream.readByte();
                                ++loadOffset;
                            }
                            slice = new byte[byteCount];
                            System.arraycopy(chunkBuffer, 0, slice, 0, byteCount);
                        }
                        catch (Throwable t) {
                            break readFailed;
                        }
                        try {
                            // decode the UTF-8 bytes (one to three bytes per char)
                            final char[] decoded = new char[slice.length];
                            int charCount = 0;
                            int bytePos = 0;
                            while (bytePos < slice.length) {
                                int value = slice[bytePos++] & 0xff;
                                if (value >= 128) {
                                    if (value >= 224) {
                                        value = (value & 0xf) << 12 | (slice[bytePos] & 0x3f) << 6 | slice[bytePos + 1] & 0x3f;
                                        bytePos += 2;
                                    }
                                    else {
                                        value = (value & 0x1f) << 6 | slice[bytePos] & 0x3f;
                                        ++bytePos;
                                    }
                                }
                                decoded[charCount++] = (char)value;
                            }
                            final char[] trimmed = new char[charCount];
                            System.arraycopy(decoded, 0, trimmed, 0, charCount);
                            chunkTextRows[row - chunkBase] = trimmed;
                            rowWidths[row - chunkBase] = measureChars(chunkTextRows[row - chunkBase], chunkTextRows[row - chunkBase].length);
                        }
                        catch (Throwable ignored) {}
                        ++row;
                    }
                    try {
                        resourceAsStream.close();
                    }
                    catch (IOException ignored) {}
                    break readChunk;
                }
                try {
                    stream.close();
                }
                catch (IOException ignored) {}
            }
            System.arraycopy(chunkTextRows, 0, chunkText, chunkBase, chunkSize);
            System.arraycopy(rowLengths, 0, chunkLengths, chunkBase, chunkSize);
            System.arraycopy(rowWidths, 0, textWidths, chunkBase, chunkSize);
            System.gc();
            CharacterScreen.reloadScreen();
            WCP20083D.requestPartialRefresh();
            ++loadChunk;
            if (loadChunk >= chunkIndex.length / 2) {
                loadFlags &= ~2;
            }
            return false;
        }
        if ((loadFlags & 0x8) != 0x0) {
            if ((loadStage & 0x1) != 0x0) {
                wrappedLines = measureWrappedString(ScoreManager.messageText, ScoreManager.messageType);
                if (wrappedLines != -1) {
                    wrappedText = new char[wrappedLines][];
                    wrappedWidths = new int[wrappedLines];
                    loadStage &= ~1;
                    wrapLineCount = 0;
                    wrapPending = false;
                    wrapPos = 0;
                }
                return false;
            }
            if ((loadStage & 0x2) != 0x0) {
                final int lines = wrapLines(wrappedText, wrappedWidths, ScoreManager.messageText.toCharArray(), ScoreManager.messageText.length(), ScoreManager.messageType, false);
                if (lines == -1) {
                    return false;
                }
                firstWrapped = 0;
                recomputeLayout();
                if (ScoreManager.messageValue > 0) {
                    wrappedPageSize = ScoreManager.messageValue;
                }
                lastWrapped = lastFittingWrapped();
                loadStage &= ~2;
            }
            loadFlags &= ~8;
        }
        return true;
    }

    public static final int getLoadFlags() {
        return loadFlags;
    }

    public static int getCharAdvance(final char ch) {
        if (glyphAdvance == null) {
            return 0;
        }
        char mapped = ch;
        if (mapped == '\u0001' || mapped == ' ' || mapped == '\u00a0') {
            return spaceWidth;
        }
        if (mapped == '\u200b' || mapped == '\n' || mapped == '\u0082') {
            return 0;
        }
        switch (mapped) {
            case '\u201c': {
                mapped = '\0';
                break;
            }
            case '\u201e': {
                mapped = '\u0001';
                break;
            }
            case '\u20ac': {
                mapped = '\u0002';
                break;
            }
            case '\u00ad': {
                mapped = '-';
                break;
            }
        }
        return mapped < '\u00ff' && glyphMap[mapped] != -1 ? glyphAdvance[glyphMap[mapped]] : 0;
    }

    public static int drawTextRun(final Graphics graphics, final char[] chars, final int width, int x, int y, final int flags) {
        if ((flags & 0x1) != 0x0) {
            x -= width / 2;
        }
        else if ((flags & 0x8) != 0x0) {
            x -= width;
        }
        if ((flags & 0x2) != 0x0) {
            y -= lineHeight / 2;
        }
        else if ((flags & 0x20) != 0x0) {
            y -= lineHeight;
        }
        if (chars.length == 1 && (chars[0] == '\r' || chars[0] == '\n')) {
            graphics.translate(spaceWidth, 0);
            return 1;
        }
        for (int index = 0; index < chars.length; ++index) {
            char ch = chars[index];
            if (ch == '\u0001' || ch == ' ' || ch == '\u00a0') {
                x += spaceWidth;
            }
            else if (ch != '\u200b' && ch != '\n') {
                switch (ch) {
                    case '\u201c': {
                        ch = '\0';
                        break;
                    }
                    case '\u201e': {
                        ch = '\u0001';
                        break;
                    }
                    case '\u20ac': {
                        ch = '\u0002';
                        break;
                    }
                    case '\u00ad': {
                        ch = '-';
                        break;
                    }
                }
                final short glyphIndex = ch < '\u00ff' ? glyphMap[ch] : -1;
                if (ch < '\u00ff' && glyphIndex != -1) {
                    final int offsetX;
                    final int offsetY;
                    if (shortMetrics) {
                        offsetX = glyphOffX[glyphIndex];
                        offsetY = glyphOffY[glyphIndex];
                    }
                    else {
                        offsetX = glyphOffXWide[glyphIndex];
                        offsetY = glyphOffYWide[glyphIndex];
                    }
                    final short advance = glyphAdvance[glyphIndex];
                    applyClip(graphics, x, y, advance, lineHeight);
                    if (highlight) {
                        graphics.drawImage(selectedFontImage, x - offsetX, y - offsetY, 20);
                    }
                    else {
                        graphics.drawImage(fontImage, x - offsetX, y - offsetY, 20);
                    }
                    x += advance;
                }
            }
        }
        applyClip(graphics, clipX[clipDepth], clipY[clipDepth], clipW[clipDepth], clipH[clipDepth]);
        return 1;
    }

    private static int drawWrappedChunk(final Graphics graphics, final char[] chars, final int width, final int x, int y, final int maxWidth, final int flags) {
        final int effectiveWidth = (maxWidth > 0) ? maxWidth : maxLineWidth;
        if (width <= effectiveWidth) {
            drawTextRun(graphics, chars, width, x, y, flags);
            highlight = false;
            return 1;
        }
        final int estimateLines = measureWrappedChars(chars, -1);
        wrapChunks = new char[estimateLines][];
        wrapWidths = new int[estimateLines];
        final int lines = wrapLines(wrapChunks, wrapWidths, chars, chars.length, -1, false);
        if ((flags & 0x2) != 0x0) {
            y -= lines * lineHeight >> 1;
        }
        else if ((flags & 0x20) != 0x0) {
            y -= (lines - 1) * lineHeight;
        }
        for (int index = 0; index < lines; ++index) {
            final int lineWidth = measureChars(wrapChunks[index], wrapChunks[index].length);
            drawTextRun(graphics, wrapChunks[index], lineWidth, x, y + index * lineHeight, flags);
        }
        highlight = false;
        return lines;
    }

    public static int drawWrappedRows(final Graphics graphics, final int x, int y, final int flags) {
        int arrowState;
        if (scrollMode == 2) {
            arrowState = -1;
        }
        else {
            final int totalLines = wrappedLines;
            if (firstWrapped == 0 && lastWrapped < totalLines - 1) {
                arrowState = 0;
            }
            else if (lastWrapped < totalLines - 1) {
                arrowState = 1;
            }
            else if (firstWrapped > 0 && lastWrapped >= totalLines - 1) {
                arrowState = 2;
            }
            else {
                arrowState = -1;
            }
        }
        if (arrowState == 1 || arrowState == 2) {
            GameCanvas2.drawWedge(graphics, screenWidth >> 1, y - GameCanvas2.getArrowOffset(), 2, GameCanvas2.arrowSize, 10168874);
        }
        int line = firstWrapped;
        for (int i = 0; i < wrappedPageSize && line < wrappedLines && y <= clipY[clipDepth] + clipH[clipDepth]; ++i, ++line) {
            if (y < clipY[clipDepth] - lineHeight) {
                y += lineHeight;
            }
            else {
                drawTextRun(graphics, wrappedText[line], wrappedWidths[line], x, y, flags);
                y += lineHeight;
            }
        }
        if (arrowState == 0 || arrowState == 1) {
            GameCanvas2.drawWedge(graphics, screenWidth >> 1, y + GameCanvas2.getArrowOffset(), 4, GameCanvas2.arrowSize, 10168874);
        }
        return y;
    }

    public static int drawChunk(final Graphics graphics, final int index, final int x, final int y, final int maxWidth, final int flags) {
        if (index > chunkTotal) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return drawWrappedChunk(graphics, chunkText[index], textWidths[index], x, y, maxWidth, flags);
    }

    public static int drawChunkAt(final Graphics graphics, final int index, final int x, final int y) {
        return drawChunk(graphics, index, x, y, 0, 0);
    }

    public static int drawChunkWithFlags(final Graphics graphics, final int index, final int x, final int y, final int anchorFlags) {
        return drawChunk(graphics, index, x, y, 0, anchorFlags);
    }

    public static int drawString(final Graphics graphics, final String value, final int x, final int y, final int maxWidth, final int flags) {
        return drawWrappedChunk(graphics, value.toCharArray(), measureString(value), x, y, maxWidth, flags);
    }

    public static int drawStringAt(final Graphics graphics, final String value, final int x, final int y, final int flags) {
        return drawString(graphics, value, x, y, -1, flags);
    }

    public static int drawFormatted(final Graphics graphics, final int id, final int x, final int y, final int flags, final int[] args) {
        int copyStart = 0;
        final String format = getChunkText(id);
        final StringBuffer buffer = new StringBuffer(0);
        int searchFrom = 0;
        if (args.length <= 0) {
            return drawChunk(graphics, id, x, y, 0, flags);
        }
        while (true) {
            final int token = format.indexOf(36, searchFrom);
            if (token == -1) {
                break;
            }
            if (token > 0) {
                buffer.append(format.substring(copyStart, token));
            }
            // "$Sn" inserts the text whose id is args[n], "$n" inserts args[n] as a number
            if (format.charAt(token + 1) == 'S') {
                searchFrom = token + 3;
                buffer.append(getChunkText(args[Integer.parseInt(format.substring(token + 2, token + 3))]));
                copyStart = searchFrom;
                continue;
            }
            searchFrom = token + 2;
            copyStart = searchFrom;
            buffer.append(Integer.toString(args[Integer.parseInt(format.substring(token + 1, token + 2))]));
        }
        if (searchFrom < format.length()) {
            buffer.append(format.substring(searchFrom));
        }
        return drawString(graphics, buffer.toString(), x, y, 0, flags);
    }

    public static final String formatText(final int id, final int[] args) {
        try {
            final String format = getChunkText(id);
            final StringBuffer buffer = new StringBuffer(0);
            int searchFrom = 0;
            int copyStart = 0;
            if (args.length > 0) {
                while (true) {
                    final int token = format.indexOf(36, searchFrom);
                    if (token == -1) {
                        break;
                    }
                    if (token > 0) {
                        buffer.append(format.substring(copyStart, token));
                    }
                    if (format.charAt(token + 1) != 'S') {
                        searchFrom = token + 2;
                        copyStart = searchFrom;
                        buffer.append(Integer.toString(args[Integer.parseInt(format.substring(token + 1, token + 2))]));
                        continue;
                    }
                    searchFrom = token + 3;
                    copyStart = searchFrom;
                    buffer.append(getChunkText(args[Integer.parseInt(format.substring(token + 2, token + 3))]));
                }
                if (searchFrom < format.length()) {
                    buffer.append(format.substring(searchFrom));
                }
            }
            return buffer.toString();
        }
        catch (Exception ignored) {
            return "";
        }
    }

    public static final String formatStrings(final int id, final String[] args) {
        try {
            int copyStart = 0;
            final String format = getChunkText(id);
            final StringBuffer buffer = new StringBuffer(0);
            int searchFrom = 0;
            if (args.length > 0) {
                while (true) {
                    final int token = format.indexOf(36, searchFrom);
                    if (token == -1) {
                        break;
                    }
                    if (token > 0) {
                        buffer.append(format.substring(copyStart, token));
                    }
                    if (format.charAt(token + 1) == 'S') {
                        buffer.append(args[Integer.parseInt(format.substring(token + 2, token + 3))]);
                        searchFrom = token + 3;
                        copyStart = searchFrom;
                    } else {
                        buffer.append(args[Integer.parseInt(format.substring(token + 1, token + 2))]);
                        searchFrom = token + 2;
                        copyStart = searchFrom;
                    }
                }
                if (searchFrom < format.length()) {
                    buffer.append(format.substring(searchFrom));
                }
            }
            return buffer.toString();
        }
        catch (Exception ignored) {
            return "";
        }
    }

    public static final String getChunkText(final int index) {
        try {
            int actualIndex = index;
            if (actualIndex < 0) {
                actualIndex = 0;
            }
            return new String(chunkText[actualIndex], 0, chunkText[actualIndex].length);
        }
        catch (Exception ignored) {
            return "";
        }
    }

    public static int measureChunk(final int index, final int maxWidth) {
        return measureWrappedChars(chunkText[index], maxWidth);
    }

    public static int getChunkWidth(final int index) {
        return textWidths[index];
    }

    public static int setWrappedText(final String text, final int maxWidth, final int pageSize) {
        wrappedLines = measureWrappedString(text, maxWidth);
        wrappedText = new char[wrappedLines][];
        wrappedWidths = new int[wrappedLines];
        wrapLines(wrappedText, wrappedWidths, text.toCharArray(), text.length(), maxWidth, false);
        firstWrapped = 0;
        recomputeLayout();
        if (pageSize > 0) {
            wrappedPageSize = pageSize;
        }
        lastWrapped = lastFittingWrapped();
        return wrappedLines;
    }

    public static void initRender(final int top, final int gap, final int mode, final int selected) {
        title = null;
        titleHeight = 1;
        startY = top;
        bottomPad = gap;
        lineCount = 0;
        chunkCount = 0;
        lineWeights = new int[1];
        itemIds = new int[1];
        itemFlags = new int[1];
        lineStartIdx = new int[1];
        itemValues = new int[1];
        highlightSelected = true;
        recomputeLayout();
        scrollMode = mode;
        selectedIndex = selected;
        topLine = 0;
    }

    public static int layoutOptions(final int menu, final int top, final int gap, final int selected) {
        initRender(top, gap, 3, selected);
        menuIndex = menu;
        highlightSelected = true;
        if (SceneBase.hasFlag(2, menuIndex, 0)) {
            title = getText(SceneBase.getItemId(SceneBase.sceneTable[menu][2]));
            titleHeight = measureWrappedString(title, 0);
            recomputeLayout();
        }
        else {
            title = null;
        }
        for (int entryIndex = 0; entryIndex < SceneBase.getItemCount(menu) - 1; ++entryIndex) {
            final int entry = entryIndex + 1;
            if (!SceneBase.hasFlag(1, menuIndex, entry)) {
                final int value = SceneBase.getItemSlot(SceneBase.sceneTable[menu][entry + 2]);
                final int textId = SceneBase.getItemId(SceneBase.sceneTable[menu][entry + 2]);
                if (!SceneBase.hasFlag(4, menuIndex, entry)) {
                    if (SceneBase.hasFlag(8, menuIndex, entry)) {
                        appendParagraph(getText(textId), textId, value, 8);
                    }
                }
                else {
                    appendParagraph(getText(textId), textId, value, 4);
                }
            }
        }
        return lineCount;
    }

    public static int appendParagraph(final String text, final int itemId, final int value, final int flags) {
        if ((flags & 0x40) == 0x0) {
            if (lineWeights.length <= lineCount) {
                final int[] gw = new int[lineCount + 1];
                System.arraycopy(lineWeights, 0, gw, 0, lineCount);
                lineWeights = gw;
                final int[] gi = new int[lineCount + 1];
                System.arraycopy(itemIds, 0, gi, 0, lineCount);
                itemIds = gi;
                final int[] gf = new int[lineCount + 1];
                System.arraycopy(itemFlags, 0, gf, 0, lineCount);
                itemFlags = gf;
                final int[] gs = new int[lineCount + 1];
                System.arraycopy(lineStartIdx, 0, gs, 0, lineCount);
                lineStartIdx = gs;
                final int[] gv = new int[lineCount + 1];
                System.arraycopy(itemValues, 0, gv, 0, lineCount);
                itemValues = gv;
            }
            lineStartIdx[lineCount] = chunkCount;
            if ((flags & 0x4) != 0x0) {
                final int[] lw = lineWeights;
                final int weighted = lineCount;
                final int wrapLimit = maxLineWidth;
                final int lineSpan = measureWrappedString(text, wrapLimit);
                final char[][] newChunks = new char[chunkCount + lineSpan][];
                final int[] newWidths = new int[chunkCount + lineSpan];
                if (chunkCount != 0) {
                    System.arraycopy(paragraphText, 0, newChunks, 0, chunkCount);
                    System.arraycopy(paragraphWidths, 0, newWidths, 0, chunkCount);
                }
                final char[][] wrappedChunks = new char[lineSpan][];
                paragraphText = newChunks;
                paragraphWidths = newWidths;
                final int[] wrappedChunkWidths = new int[lineSpan];
                wrapLines(wrappedChunks, wrappedChunkWidths, text.toCharArray(), text.length(), wrapLimit, false);
                System.arraycopy(wrappedChunks, 0, paragraphText, chunkCount, lineSpan);
                System.arraycopy(wrappedChunkWidths, 0, paragraphWidths, chunkCount, lineSpan);
                chunkCount += lineSpan;
                topLine = 0;
                bottomLine = lastFittingLine();
                lw[weighted] = lineSpan;
            }
            else {
                ScoreManager.showMessage(text, 0, 0);
            }
            itemIds[lineCount] = itemId;
            itemFlags[lineCount] = (flags & 0xC);
            itemValues[lineCount] = value;
            ++lineCount;
            bottomLine = lastFittingLine();
        }
        else {
            title = text;
            titleHeight = measureWrappedString(title, 0);
            recomputeLayout();
        }
        topLine = 0;
        return lineCount;
    }

    public static void drawScrollArrows(final Graphics graphics, int top, int bottom, final int scroll, final int visibleEntries, final int round, final int lastRound, final int entryLines) {
        final int offset = GameCanvas2.getArrowOffset();
        if (scroll > -(ScoreManager.matchesPerRound[round] - visibleEntries) * entryLines * lineHeight) {
            if (bottom + offset > screenHeight) {
                bottom = screenHeight - offset;
            }
            GameCanvas2.drawWedge(graphics, screenWidth >> 1, bottom + offset, 4, GameCanvas2.arrowSize, 10168874);
        }
        if (scroll < 0) {
            if (top - offset < 0) {
                top = offset;
            }
            GameCanvas2.drawWedge(graphics, screenWidth >> 1, top - offset, 2, GameCanvas2.arrowSize, 10168874);
        }
        if (round > 0) {
            GameCanvas2.drawWedge(graphics, 0, top + (bottom - top >> 1), 1, GameCanvas2.arrowSize, 10168874);
        }
        if (round < lastRound) {
            GameCanvas2.drawWedge(graphics, screenWidth, top + (bottom - top >> 1), 3, GameCanvas2.arrowSize, 10168874);
        }
    }

    public static int drawItemList(final Graphics graphics, final int round, final int x, final int scrollOffset, final int top, final int width, final int columnWidth, final int bottom) {
        pushClipRect(graphics, (screenWidth >> 1) - (width >> 1), top, width, bottom - top);
        int headerEnd;
        if (showHeader) {
            final int titleEnd = top + drawChunkWithFlags(graphics, 42 - (4 - round), x, top, 17) * lineHeight;
            headerEnd = titleEnd + drawStringAt(graphics, formatText(132, new int[] { ScoreManager.framesPerRound[round] }), x, titleEnd, 17) * lineHeight;
        }
        else {
            headerEnd = top;
        }
        final int listTop = headerEnd + (lineHeight >> 1);
        pushClip(graphics, (screenWidth >> 1) - (width >> 1), listTop, width, bottom - listTop);
        int cursorY = scrollOffset + (listTop - top);
        for (int rowIndex = 0; rowIndex < ScoreManager.matchesPerRound[round]; ++rowIndex) {
            if (cursorY + (lineHeight << 1) > listTop) {
                if (cursorY >= bottom) {
                    break;
                }
                final ScoreManager entry = ScoreManager.getMatch(round, rowIndex);
                if (entry != null) {
                    if (rowIndex == 0) {
                        highlight = true;
                    }
                    final int dy = columnWidth >> 1;
                    drawStringAt(graphics, GameCanvas2.getCharacterName(entry.playerIds[0]), x - dy, cursorY, 20);
                    if (entry.framesWon[0] >= 0) {
                        drawStringAt(graphics, Integer.toString(entry.framesWon[0]), x + dy, cursorY, 24);
                    }
                    else {
                        drawStringAt(graphics, Integer.toString(0), x + dy, cursorY, 24);
                    }
                    highlight = false;
                    final int rowBaseY = cursorY + lineHeight;
                    drawStringAt(graphics, GameCanvas2.getCharacterName(entry.playerIds[1]), x - dy, rowBaseY, 20);
                    if (entry.framesWon[1] >= 0) {
                        drawStringAt(graphics, Integer.toString(entry.framesWon[1]), x + dy, rowBaseY, 24);
                    }
                    else {
                        drawStringAt(graphics, Integer.toString(0), x + dy, rowBaseY, 24);
                    }
                    cursorY = rowBaseY + lineHeight * 2;
                }
            }
            else {
                // row is scrolled above the list, only advance
                cursorY += lineHeight * 3;
            }
        }
        popClip(graphics);
        return cursorY - lineHeight;
    }

    public static int drawParagraphs(final Graphics graphics) {
        int cursorY = startY;
        int line = 0;
        if (title != null && showHeader) {
            cursorY = cursorY + lineHeight * drawStringAt(graphics, title, CharacterScreen.screenWidth >> 1, startY, 1) + bottomPad;
        }
        final int totalLines = lineCount;
        int arrowState;
        if (topLine == 0 && bottomLine < totalLines - 1) {
            arrowState = 0;
        }
        else if (bottomLine >= totalLines - 1) {
            if (topLine > 0 && bottomLine >= totalLines - 1) {
                arrowState = 2;
            }
            else {
                arrowState = -1;
            }
        }
        else {
            arrowState = 1;
        }
        if (arrowState != -1) {
            GameCanvas2.drawWedge(graphics, screenWidth >> 1, cursorY - GameCanvas2.getArrowOffset(), 2, GameCanvas2.arrowSize, 10168874);
        }
        for (int item = topLine; item < lineCount; ++item) {
            if (item >= lineWeights.length) {
                return cursorY;
            }
            if ((itemFlags[item] & 0x8) != 0x0) {
                return drawWrappedRows(graphics, CharacterScreen.screenWidth >> 1, cursorY, 1);
            }
            if (line + lineWeights[item] > visibleLines) {
                break;
            }
            if (item == selectedIndex && highlightSelected) {
                highlight = true;
            }
            int chunk = lineStartIdx[item];
            for (int row = 0; row < lineWeights[item]; ++row) {
                final int width = measureChars(paragraphText[chunk], paragraphText[chunk].length);
                if ((chunk & 0x1) == 0x0) {
                    drawTextRun(graphics, paragraphText[chunk], width, (CharacterScreen.screenWidth >> 1) + SceneBase.scrollPos, cursorY, 1);
                }
                else {
                    drawTextRun(graphics, paragraphText[chunk], width, (CharacterScreen.screenWidth >> 1) - SceneBase.scrollPos, cursorY, 1);
                }
                ++chunk;
                ++line;
                cursorY += lineHeight;
            }
            highlight = false;
        }
        if (arrowState != -1) {
            GameCanvas2.drawWedge(graphics, screenWidth >> 1, cursorY + GameCanvas2.getArrowOffset() + 1, 4, GameCanvas2.arrowSize, 10168874);
        }
        return cursorY;
    }
}
