package unnamed;

public final class ShotInfo {
    public int shotId;
    public String name;
    public String label;
    public MainCanvas ball;
    public int spin;
    public int power;
    public int timeout;
    public String[] options;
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
