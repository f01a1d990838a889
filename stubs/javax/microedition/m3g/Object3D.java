// Part of a stand-in for the M3G (JSR-184) renderer, written because no package registry
// serves JSR-184. It keeps what it is given and draws nothing.
package javax.microedition.m3g;

public abstract class Object3D {
    int userID;

    /** This object if its user id matches; Group also searches its children. */
    public Object3D find(int userID) {
        return this.userID == userID ? this : null;
    }

    /** Nothing is animated; 0 means "no validity interval". */
    public final int animate(int time) {
        return 0;
    }
}
