// Part of a stand-in for the M3G (JSR-184) renderer, written because no package registry
// serves JSR-184. It keeps what it is given and draws nothing.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
    final Vector<Node> children = new Vector<Node>();

    /** Adds the child, first taking it out of any group it is already in. */
    public void addChild(Node child) {
        // JSR-184 throws IllegalArgumentException instead when the child already has a parent.
        if (child.parent != null) {
            child.parent.removeChild(child);
        }
        children.addElement(child);
        child.parent = this;
    }

    /** A null child, or one that is not in this group, is ignored. */
    public void removeChild(Node child) {
        if (child != null && children.removeElement(child)) {
            child.parent = null;
        }
    }

    public Object3D find(int userID) {
        Object3D found = super.find(userID);
        for (int i = 0; found == null && i < children.size(); i++) {
            found = children.elementAt(i).find(userID);
        }
        return found;
    }
}
