package unnamed;

/**
 * Pairs a level with the moment it was created.
 */
public final class Stamp {

    public short level;

    /** Creation time in milliseconds. */
    public long startMillis = System.currentTimeMillis();

    long deadline;

}
