/*
 * A node whose int flags mark it started (0x400000), finished (0x800000) or redirected
 * (0x1000000), with separate per-run bits, integer values and an optional vector. Event nodes keep
 * the ball in value 0, the partner in value 1 and a time scaled by 256 in value 2. setParent
 * chains nodes upward, each parent keeping one child in link, and prev and next form a separate
 * list. Flag queries and value access walk toward the root until a node carries the flag; resolve
 * chooses which node acts. readFrom fills a named table of entries from a stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// A linked node carrying flag bits, integer values and an optional vector.
public final class StateNode {
    /**
     * Indexed by the mode passed to initWithMode; a mode above 9 throws.
     */
    public static final String[] modeNames = {
        "GLOBAL", "CHALLENGE1", "CHALLENGE2", "CHALLENGE3", "CHALLENGE4",
        "CHALLENGE5", "CHALLENGE6", "CHALLENGE7", "SURVIVAL", "LAST"
    };

    /**
     * Low bits are queried one by one below; initWithMode stores the entry count here.
     */
    public int flags;
    /**
     * Per-run bits; markStarted, markFinished, markRedirected, clearState and setAll zero them.
     */
    public int bits;
    public int revision;
    public int[] values;
    public String[] keys;
    public int[] indices;
    public String name;
    public String[] labels;
    private Vec3 data;
    public int count;
    private StateNode parent;
    public StateNode link;
    /**
     * Only kind 1 exposes data through getData.
     */
    private byte kind;
    public byte priority;
    public StateNode prev;
    public StateNode next;

    static {
        String[] eventNames = {
            "TABLE","LEGAL","ILLEGAL","COLLISION","BALLBALL","BALL_CUSHION",
            "BALLPOCKET","PREDICTED","DOUBLE","PLANT","BANK","CANNON",
            "PHASE","MODE","MATCH","FRAME","DYNAMIC","STATIC",
            "START","FINISH","PLAYERCHANGE","CHALLENGE","POTWHITE","POTBLACK",
            "ILLEGALCONTACT","NORAIL","POTNINEBALL","PUSHOUT","FAIL","SUCCEED",
            "CONTINUE","CAMERA","ANIMATOR","SPEEDMOD","MENU","OVERLAY",
            "GAMELOGIC","BREAK_SHOT","LAG","CHALLENGE","SURVIVAL","ARCADE",
            "EVENTHANDLER","SHOT","PUSHOUT_REPLY","UNKNOWN_EVENT"
        };
    }

    /**
     * True when any bit of mask is set in bits.
     */
    public final boolean isDone(int mask) {
        return (bits & mask) != 0;
    }

    public final boolean isWaiting(int mask) {
        return (bits & mask) != 0;
    }

    public final boolean hasBit1() {
        return (this.flags & 1) != 0;
    }

    public final boolean hasBit2() {
        return (this.flags & 2) != 0;
    }

    public final boolean hasBit4() {
        return (this.flags & 4) != 0;
    }

    public final boolean isBonus() {
        // True when any of the four low flags is set.
        return (this.flags & 0xf) != 0;
    }

    public final boolean isFinished() {
        return (this.flags & 0x800000) != 0;
    }

    public final boolean isStarted() {
        return (this.flags & 0x400000) != 0;
    }

    public final boolean hasBit8() {
        return (this.flags & 8) != 0;
    }

    public final boolean hasBit16() {
        return (this.flags & 0x10) != 0;
    }

    /**
     * Needs every bit of mask, while hasFlagAnywhere needs any one bit.
     */
    public final boolean hasFlags(int mask) {
        return (this.flags & mask) == mask;
    }

    /**
     * Recurses up through parents; false at the root if no node along the way carries any bit of
     * mask.
     */
    public final boolean hasFlagAnywhere(int mask) {
        if ((this.flags & mask) == 0) {
            return this.parent != null ? this.parent.hasFlagAnywhere(mask) : false;
        }
        return true;
    }

    /**
     * Same walk as hasFlagAnywhere but returns the first matching node, this included, or null when
     * no node up to the root matches.
     */
    public final StateNode findAncestorWithFlag(int mask) {
        if ((this.flags & mask) == 0) {
            return this.parent != null ? this.parent.findAncestorWithFlag(mask) : null;
        }
        return this;
    }

    /**
     * A redirected node returns its link, which may be null. A finished node that is not started
     * defers to its parent, or returns itself at the root. Any other node returns itself. Example:
     * flags 0x800000 only, under a started parent, resolves to the parent.
     */
    public final StateNode resolve() {
        if ((this.flags & 0x400000) == 0 && (this.flags & 0x800000) != 0
                || (this.flags & 0x1000000) != 0) {
            if ((this.flags & 0x1000000) != 0) {
                return this.link;
            }
            return this.parent != null ? this.parent.resolve() : this;
        }
        return this;
    }

    public final StateNode getRoot() {
        return this.parent != null ? this.parent.getRoot() : this;
    }

    /**
     * Follows link downward to the last node of the chain.
     */
    public final StateNode getTail() {
        return this.link != null ? this.link.getTail() : this;
    }

    /**
     * Attaches child as this node's link (see setParent) and makes it the current command, so the
     * queries of CharacterScreen start from it at once.
     */
    public final void append(StateNode child) {
        child.setParent(this);
        CharacterScreen.currentCommand = child;
    }

    /**
     * Ends this node's run, a frame or a match: finished but no longer started, so resolve defers
     * to the parent, which then runs its started or finished branch. The parent's 0x1000000 is
     * cleared too, or it would resolve back to this node.
     */
    public final void endFrame() {
        this.flags = (this.flags | 0x800000) & ~0x400000;
        if (this.parent != null) {
            this.parent.flags &= ~0x1000000;
        }
    }

    /**
     * Writes into the first node toward the root carrying any bit of mask; if none does, nothing
     * is written.
     */
    public final void setValueWithFlag(int mask, int index, int value) {
        if ((this.flags & mask) != 0) {
            this.values[index] = value;
        } else if (this.parent != null) {
            this.parent.setValueWithFlag(mask, index, value);
        }
    }

    public final int getValueWithFlag(int mask, int index) {
        if ((this.flags & mask) != 0) {
            return this.values[index];
        }
        // -1 when no node up to the root carries the flag.
        return this.parent != null ? this.parent.getValueWithFlag(mask, index) : -1;
    }

    public final int getValue(int index) {
        return this.values[index];
    }

    /** Value 1 of an event slot: the other ball, the cushion or the pocket */
    public final int getPartner() {
        return this.values[1];
    }

    /** Value 0 of an event slot: the ball */
    public final int getBall() {
        return this.values[0];
    }

    /**
     * values[2] is a time in physics steps scaled by 256; this gives it in hundredths of a step,
     * so 128 gives 50 and 256 gives 100. The cast truncates toward zero.
     */
    public final int getTimeHundredths() {
        return (int)((float)this.values[2] / 256.0f * 100.0f);
    }

    public final float getTime() {
        return (float)this.values[2] / 256.0f;
    }

    public final void setFlag(int mask) {
        this.flags |= mask;
    }

    public final void addState(int mask) {
        this.bits |= mask;
    }

    public final void addStateBits(int mask) {
        this.bits |= mask;
    }

    public final void removeState(int mask) {
        // mask ^ -1 is the bitwise complement, so only the bits in mask are cleared.
        this.bits &= mask ^ -1;
    }

    public final void clearFlag(int mask) {
        this.flags &= mask ^ -1;
    }

    /**
     * The finished flag is not cleared, so a node both finished and started resolves to itself.
     */
    public final void markStarted() {
        this.bits = 0;
        this.flags |= 0x400000;
    }

    public final void markFinished() {
        this.bits = 0;
        this.flags |= 0x800000;
    }

    public final void markRedirected() {
        this.bits = 0;
        this.flags |= 0x1000000;
    }

    public final void clearState() {
        this.bits = 0;
    }

    public final void detachLink() {
        // Only the child's parent is cleared; this node's link still refers to it. A null link
        // throws.
        this.link.setParent(null);
    }

    public final Vec3 getData() {
        // Null for other kinds even when setData has stored a vector.
        return this.kind == 1 ? this.data : null;
    }

    /**
     * The former next keeps its prev pointing here; nothing is unlinked.
     */
    public void setNext(StateNode next) {
        this.next = next;
        if (next != null) {
            next.prev = this;
        }
    }

    /**
     * Overwrites the parent's link, so a parent holds one child; a child replaced this way still
     * keeps its parent reference.
     */
    public final void setParent(StateNode parent) {
        this.parent = parent;
        if (this.parent != null) {
            this.parent.link = this;
        }
    }

    public final boolean hasExactFlags(int mask) {
        return this.flags == mask;
    }

    public final void setTime(float time) {
        // Inverse of getTime: 0.5 becomes 128. The cast truncates toward zero.
        this.values[2] = (int)(time * 256.0f);
    }

    public final void setPriority(int priority) {
        // Truncated to a byte: 200 becomes -56.
        this.priority = (byte)priority;
    }

    /**
     * values stays null, so the value methods need initWithMode or readFrom first.
     */
    public StateNode() {
    }

    /**
     * Event node with four values; the fourth is 0 by default. Only kind 1 gets its own vector.
     */
    public StateNode(int kind) {
        this.values = new int[4];
        this.kind = (byte)kind;
        this.values[0] = 0;
        this.values[1] = 0;
        this.values[2] = 0;
        if (this.kind == 1) {
            this.data = new Vec3(false, false);
        }
    }

    public final void setValue(int index, int value) {
        this.values[index] = value;
    }

    public void initWithMode(int size, int mode) {
        this.name = modeNames[mode];
        this.values = new int[size];
        this.keys = new String[size];
        this.indices = new int[size];
        this.labels = new String[size];
        this.flags = size;
        this.count = size;
    }

    /**
     * Reads a UTF string that is discarded, three ints and an entry count, then for each entry an
     * int, a UTF key, an int and a UTF label. The arrays are reallocated only when the count
     * grows, so older entries past count stay. On an IOException it returns -1, leaving fields it
     * has already read updated.
     */
    public int readFrom(DataInputStream stream, String label) {
        try {
            this.name = label;
            stream.readUTF();
            this.flags = stream.readInt();
            this.bits = stream.readInt();
            this.revision = stream.readInt();
            int numEntries = stream.readInt();
            if (numEntries > this.count) {
                this.values = new int[numEntries];
                this.keys = new String[numEntries];
                this.indices = new int[numEntries];
                this.labels = new String[numEntries];
            }
            this.count = numEntries;
            for (int i = 0; i < this.count; ++i) {
                this.values[i] = stream.readInt();
                this.keys[i] = stream.readUTF();
                this.indices[i] = stream.readInt();
                this.labels[i] = null;
                this.labels[i] = stream.readUTF();
            }
            return numEntries;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Null input is ignored; the vector is copied into this node's own instance, not shared.
     */
    public final void setData(Vec3 data) {
        if (data == null) {
            return;
        }
        if (this.data == null) {
            this.data = new Vec3(false, false);
        }
        this.data.set(data);
    }

    /**
     * A null data keeps any vector stored earlier; values must have at least three slots.
     */
    public final void setAll(int kind, int flags, int v0, int v1, int v2, int priority, Vec3 data) {
        this.kind = (byte)kind;
        this.flags = flags;
        this.values[0] = v0;
        this.values[1] = v1;
        this.values[2] = v2;
        this.priority = (byte)priority;
        this.bits = 0;
        if (data == null) {
            return;
        }
        if (this.data == null) {
            this.data = new Vec3(false, false);
        }
        this.data.set(data);
    }

    /**
     * Copies four values, so both arrays need at least four slots. Data is copied only when other
     * is kind 1. parent and link are shared references, and the parent's link still points to
     * other.
     */
    public final void copyFrom(StateNode other) {
        this.flags = other.flags;
        this.kind = other.kind;
        System.arraycopy(other.values, 0, this.values, 0, 4);
        this.bits = other.bits;
        this.priority = other.priority;
        if (other.getData() != null) {
            if (this.data == null) {
                this.data = new Vec3(false, false);
            }
            this.data.set(other.getData());
        }
        this.parent = other.parent;
        this.link = other.link;
    }
}
