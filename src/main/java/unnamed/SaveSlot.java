/*
 * Holds one record's timestamp, flags, name, description and unlocked state, with no behaviour.
 */
package unnamed;

final class SaveSlot {
   public long timestamp;
   public byte flags;
   public String name;
   public String description;
   public boolean unlocked;
}
