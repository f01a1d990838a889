// Makes the run-time resources under src/main/resources, in their plainest working form:
//   /langs.utf8                 language codes (readShort, then readUTF): "en fr it de es"
//   /en.utf8 … /es.utf8         strings 0..388 in TextRenderer.stepLoad's layout, each "<lang><id>"
//                               plus the $ placeholders its callers fill (PLACEHOLDERS below)
//   /font.fif, /font.png, /selectedfont.png
//                               glyph sheet of DejaVu Sans Mono (fonts-dejavu-core): white glyphs,
//                               the selected sheet yellow, both with a black outline
//   blank placeholder images    backgrounds and splashes, /status.png (5 square tier frames),
//                               faces, body/head/arena textures, the two dead TEXTURE_PATHS
//   /*.m3g                      tiny placeholders (the M3G stand-in's Loader only checks existence)
//   /<sound>.mid                a silent half-second MIDI file per ScoreManager.sampleNames name
// /misc.bin is not made here.
//
// Run from the repository root:  java -Djava.awt.headless=true src/main/resources-gen/GenerateResources.java
// Needs the DejaVu Sans Mono font file (Debian: apt-get install fonts-dejavu-core).
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class GenerateResources {
    /**
     * Relative to the working directory, so the generator must be run from the repository root.
     */
    static final File OUT = new File("src/main/resources");
    /**
     * Font.createFont throws if this file is absent: the language files are written by then, but
     * the font files and everything after are not.
     */
    static final String FONT_FILE = "/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf";
    static final String[] LANGS = {"en", "fr", "it", "de", "es"};
    /** Ids 0..388: 387 is the highest in TextRenderer, 388 is shown as a confirm text (CharacterScreen.confirmTextId). */
    static final int STRING_COUNT = 389;
    /**
     * Placeholders the callers fill. $n = args[n] as a number; $Sn = the text whose id is args[n]
     * (TextRenderer.formatText/drawFormatted). TextRenderer.formatStrings puts the string args[n]
     * for either form; the texts it fills use $S.
     */
    static final Map<Integer, String> PLACEHOLDERS = new HashMap<>();
    static {
        String[][] p = {
            {"132", "$0"},        // TextRenderer.drawItemList: frames per round (framesPerRound)
            {"133", "$0 $1"},     // GameCanvas2.showMessageBox 7: frame number, total frames
            {"136", "$0"}, {"137", "$0"}, {"138", "$0"}, {"139", "$0"}, // StageScene scene 13: seconds left
            {"179", "$S0"}, {"180", "$S0"}, // CharacterScreen.showHint: challenge name 268+i
            {"182", "$0 $S1"},    // CharacterScreen.showHint: score needed, tier name 125+t
            {"187", "$S0"},       // GameCanvas2: rules name 166..168
            {"191", "$S0"}, {"192", "$S0"}, // GameCanvas2.showMessageBox 7 (formatStrings): player name
            {"206", "$S0"}, {"241", "$S0"}, // GameCanvas2: game type name 122..124
            {"212", "$S0"},       // GameCanvas2.showMessageBox 14: group text 213..216
            {"218", "$S0"}, {"232", "$S0"}, {"236", "$S0"}, {"239", "$S0"}, {"240", "$S0"}, // GameCanvas2 (formatStrings)
            {"238", "$0"},        // CharacterScreen: gold left
            {"246", "$S0"},       // GameCanvas2: tier name 125+rank
            {"248", "$S0"},       // GameCanvas2: stat name 118..120
            {"288", "$S0"},       // GameCanvas2.showMessageBox 15: trophy name 289+i
            {"327", "$S0"}, {"328", "$S0"}, {"332", "$S0"}, {"352", "$S0"}, // operator/community text id (or 326)
            {"338", "$S0"},       // GameCanvas2.onTimerTick: rating label 341..350 / 381..385
            {"386", "$0 $1"},     // NameInputScreen: rank, table size
        };
        for (String[] e : p) PLACEHOLDERS.put(Integer.parseInt(e[0]), e[1]);
    }
    static final String[] SOUNDS = {"music", "ballsoft", "ballmedium", "ballhard", "ballslow", "potsoft",
        "potmedium", "pothard", "potslow", "cuesoft", "cuemedium", "cuehard", "cueslow", "cushsoft", "cushmedium",
        "cushhard", "cushslow", "crowdgoodshot", "crowdframewon", "crowdmatchwon", "crowdoops", "crowdoops2",
        "crowdooh", "standingovation"};

    public static void main(String[] args) throws Exception {
        // Files of the same names are overwritten. Other files in the directory are left alone.
        OUT.mkdirs();
        // Languages
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(LANGS.length);
        // One writeUTF holds all the codes, space-separated, after the count 5.
        d.writeUTF(String.join(" ", LANGS));
        write("langs.utf8", b.toByteArray());
        for (String lang : LANGS) {
            b = new ByteArrayOutputStream();
            d = new DataOutputStream(b);
            d.writeShort(1);             // one chunk
            d.writeInt(0);               // [0, STRING_COUNT)
            d.writeInt(STRING_COUNT);
            d.writeShort(STRING_COUNT);  // total string count
            for (int id = 0; id < STRING_COUNT; id++) {
                // For example, id 133 in French becomes "fr133 $0 $1", and id 5 is just "en5". The
                // callers fill the $ fields when drawing.
                String s = lang + id + (PLACEHOLDERS.containsKey(id) ? " " + PLACEHOLDERS.get(id) : "");
                byte[] u = s.getBytes(StandardCharsets.UTF_8);
                // A short byte count, then standard UTF-8 bytes. For these ASCII-only texts the
                // bytes equal what writeUTF would give.
                d.writeShort(u.length);
                d.write(u);
            }
            write(lang + ".utf8", b.toByteArray());
        }
        font();
        // Blank images: backgrounds cover a 240x320 screen (drawn centred).
        blank("mnuback.png", 240, 320, 0x102040);
        blank("splash.png", 240, 320, 0x202020);
        blank("publishsplash.png", 240, 320, 0x202020);
        blank("bladelogo.png", 240, 320, 0x202020);
        // Tier strip: 5 square frames (tiers -2..2), frame tier+2 is shown, one shade per frame.
        BufferedImage status = new BufferedImage(5 * 32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = status.createGraphics();
        for (int f = 0; f < 5; f++) {
            // Shades 0x30, 0x60, 0x90, 0xC0 and 0xF0 for frames 0..4, so each tier frame differs
            // and stays within 0..255.
            g.setColor(new Color(0x30 + f * 0x30, 0x30 + f * 0x30, 0x30 + f * 0x30));
            g.fillRect(f * 32, 0, 32, 32);
        }
        g.dispose();
        png("status.png", status);
        for (int i = 0; i < 32; i++) blank("face" + i + ".png", 32, 32, 0x808080);
        for (int i = 0; i < 3; i++) blank("body" + i + ".png", 64, 64, 0x808080);   // body 0, 1, 1+player
        for (int i = 0; i < 8; i++) blank("head" + i + ".png", 64, 64, 0x808080);   // ShotController.HEAD_INDEX 0..7
        blank("arenas1and2.png", 128, 128, 0x808080);
        blank("shading2.png", 32, 32, 0x808080);    // GameRenderer.TEXTURE_PATHS, never loaded
        blank("highlight2.png", 32, 32, 0x808080);
        // Models: the M3G file identifier only.
        byte[] m3g = {(byte) 0xAB, 'J', 'S', 'R', '1', '8', '4', (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A};
        for (String m : new String[] {"arenaa", "arenab", "table", "player", "cue"}) write(m + ".m3g", m3g);
        // Silent MIDI: format 0, one track, 96 ticks per quarter, tempo 500000 us, end of track after 96 ticks.
        byte[] track = {0x00, (byte) 0xFF, 0x51, 0x03, 0x07, (byte) 0xA1, 0x20, 0x60, (byte) 0xFF, 0x2F, 0x00};
        b = new ByteArrayOutputStream();
        d = new DataOutputStream(b);
        // Header chunk: length 6, then format, track count and ticks per quarter, each a short.
        d.writeBytes("MThd"); d.writeInt(6); d.writeShort(0); d.writeShort(1); d.writeShort(96);
        // The chunk length is the byte count of track, 11.
        d.writeBytes("MTrk"); d.writeInt(track.length); d.write(track);
        // Every sound gets the same bytes.
        for (String s : SOUNDS) write(s + ".mid", b.toByteArray());
    }

    /** font.fif: short 0, short glyphCount, short rows, boolean shortMetrics, then per glyph short code, offX, offY, advance. */
    static void font() throws Exception {
        List<Integer> codes = new ArrayList<>();
        // 94 printable ASCII codes.
        for (int c = 0x21; c <= 0x7E; c++) codes.add(c);
        // 94 more: 0xA1..0xFF is 95 codes, less the soft hyphen.
        for (int c = 0xA1; c <= 0xFF; c++) if (c != 0xAD) codes.add(c);   // soft hyphen is drawn as '-'
        // With these three there are 191 glyphs, so rows = (191 + 15) / 16 = 12 on the 16-column
        // sheet.
        codes.add(8220); codes.add(8222); codes.add(8364);               // the slots 0..2 of “ „ €
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File(FONT_FILE)).deriveFont(12f);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D pg = probe.createGraphics();
        pg.setFont(font);
        FontMetrics fm = pg.getFontMetrics();
        // DejaVu Sans Mono is monospaced, so one cell width and one advance fit every glyph.
        int cellW = fm.charWidth('A') + 1;                 // room for the outline
        int cellH = fm.getAscent() + fm.getDescent() + 1;
        int cols = 16, rows = (codes.size() + cols - 1) / cols;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(0);
        d.writeShort(codes.size());
        d.writeShort(rows);
        d.writeBoolean(true);
        for (int i = 0; i < codes.size(); i++) {
            d.writeShort(codes.get(i));
            // Glyph i sits at column i % 16, row i / 16. For example, glyph 17 is at (cellW,
            // cellH).
            d.writeShort((i % cols) * cellW);
            d.writeShort((i / cols) * cellH);
            // The advance equals the cell width for every glyph.
            d.writeShort(cellW);
        }
        write("font.fif", b.toByteArray());
        png("font.png", sheet(codes, font, cols, rows, cellW, cellH, fm.getAscent(), Color.WHITE));
        png("selectedfont.png", sheet(codes, font, cols, rows, cellW, cellH, fm.getAscent(), new Color(0xFFD000)));
    }

    /**
     * Both sheets use the same cells, so the one font.fif describes font.png and selectedfont.png
     * alike.
     */
    static BufferedImage sheet(List<Integer> codes, Font font, int cols, int rows, int cellW, int cellH, int ascent, Color colour) {
        BufferedImage img = new BufferedImage(cols * cellW, rows * cellH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setFont(font);
        // Without antialiasing, each pixel is either outline, glyph colour or transparent.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        for (int i = 0; i < codes.size(); i++) {
            String s = new String(Character.toChars(codes.get(i)));
            // y is the baseline: the cell top plus the ascent.
            int x = (i % cols) * cellW, y = (i / cols) * cellH + ascent;
            // The clip keeps the one-pixel outline offsets from drawing into neighbouring cells.
            g.setClip(x, (i / cols) * cellH, cellW, cellH);
            g.setColor(Color.BLACK);
            // Nine black copies, each offset by up to one pixel either way, form the outline. The
            // coloured copy drawn next covers the centre one.
            for (int dx = -1; dx <= 1; dx++) for (int dy = -1; dy <= 1; dy++) g.drawString(s, x + dx, y + dy);
            g.setColor(colour);
            g.drawString(s, x, y);
        }
        g.dispose();
        return img;
    }

    static void blank(String name, int w, int h, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.dispose();
        png(name, img);
    }

    static void png(String name, BufferedImage img) throws IOException {
        ImageIO.write(img, "png", new File(OUT, name));
    }

    static void write(String name, byte[] data) throws IOException {
        try (FileOutputStream f = new FileOutputStream(new File(OUT, name))) {
            f.write(data);
        }
    }
}
