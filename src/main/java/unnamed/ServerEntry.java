/*
 * Holds one entry's id, name and description, set once by the constructor.
 */
package unnamed;

public final class ServerEntry {

    public long itemId;
    public String name;
    public String description;

    public ServerEntry(long rawId, String name, String desc) {
        this.itemId = rawId;
        this.name = name;
        this.description = desc;
    }
}
