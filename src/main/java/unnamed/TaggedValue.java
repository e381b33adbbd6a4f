/*
 * Plain holder pairing a byte kind and a long timestamp with a text label.
 */
package unnamed;

public final class TaggedValue {
    public byte kind;
    public long timestamp;
    public String label;

    public TaggedValue(byte kind, long timestamp, String label) {
        this.kind = kind;
        this.timestamp = timestamp;
        this.label = label;
    }
}
