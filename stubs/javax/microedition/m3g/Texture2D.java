// Part of a stand-in for the M3G (JSR-184) renderer, written because no package registry
// serves JSR-184. It keeps what it is given and draws nothing.
package javax.microedition.m3g;

public class Texture2D extends Transformable {
    final Image2D image;
    int blending = 227; // FUNC_MODULATE
    int levelFilter = 208; // FILTER_BASE_LEVEL
    int imageFilter = 210; // FILTER_NEAREST
    int wrapS = 241; // WRAP_REPEAT
    int wrapT = 241;

    public Texture2D(Image2D image) {
        // JSR-184 also rejects null and non-power-of-two images.
        this.image = image;
    }

    public void setBlending(int func) {
        blending = func;
    }

    public void setFiltering(int levelFilter, int imageFilter) {
        this.levelFilter = levelFilter;
        this.imageFilter = imageFilter;
    }

    public void setWrapping(int wrapS, int wrapT) {
        this.wrapS = wrapS;
        this.wrapT = wrapT;
    }
}
