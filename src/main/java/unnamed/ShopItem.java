/*
 * Plain record filled by one of three constructors: name, type and message with cost and count, or
 * with level, or only status and locked. Fields a constructor leaves out keep Java defaults, and
 * the two leading byte arguments are not stored.
 */
package unnamed;

public final class ShopItem {
    public String name;
    public int type;
    public String message;
    public int cost;
    public int count;
    public byte level;
    public byte status;
    public boolean locked;

    public ShopItem(byte unusedByte1, byte unusedByte2, String name, int type, String message, int cost, int count) {
        this.name = name;
        this.type = type;
        this.message = message;
        this.cost = cost;
        this.count = count;
    }

    public ShopItem(byte unusedByte1, byte unusedByte2, String name, int type, String message, byte level) {
        this.name = name;
        this.type = type;
        this.message = message;
        this.level = level;
    }

    public ShopItem(byte status, boolean locked) {
        this.locked = locked;
        this.status = status;
    }
}
