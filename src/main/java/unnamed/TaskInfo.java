/*
 * Holds one task entry's title, level, count and flag values, each copied from the constructor's
 * arguments into private fields, with no accessors in this class.
 */
package unnamed;

/**
 * A task entry with its title, level and counters.
 */
public final class TaskInfo
    {
        private byte count;
        private byte flags;
        private String title;
        private short level;

        public TaskInfo(String title, short level, byte count, byte flags, String[] details, byte[] statuses)
        {
            this.title = title;
            this.level = level;
            this.count = count;
            this.flags = flags;
            new StringBuffer().append("-------------任务:    ").append(this.title).append(": ").append(this.level).append(", ").append(this.count).append(",").append(this.flags).toString();
        }
    }
