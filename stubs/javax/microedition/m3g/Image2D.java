// Part of a stand-in for the M3G (JSR-184) renderer, written because no package registry
// serves JSR-184. It keeps what it is given and draws nothing.
package javax.microedition.m3g;

public class Image2D extends Object3D {
    final int format;
    final Object image;

    /** Keeps the format (99 = RGB, 100 = RGBA) and the lcdui Image as given. */
    public Image2D(int format, Object image) {
        this.format = format;
        this.image = image;
    }
}
