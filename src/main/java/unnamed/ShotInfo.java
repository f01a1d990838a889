package unnamed;

/** A community request queued for ScoreManager's worker thread: its type, arguments and the canvas that gets the reply. */
public final class ShotInfo {
    public int type;
    public String name;
    public String label;
    public MainCanvas target;
    public int value;
    public int id;
    public int rows;
    public String[] tableNames;
    public StateNode table;

    /**
     * The owner arguments are not stored; every field keeps its Java default until assigned.
     */
    private ShotInfo(ScoreManager owner) {

    }

    public ShotInfo(ScoreManager owner, ScoreManager accessOwner) {
        this(owner);
    }
}
