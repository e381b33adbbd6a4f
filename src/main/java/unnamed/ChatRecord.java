/*
 * Holds one chat line as public fields: when it was sent, who sent it and its text.
 */
package unnamed;

public final class ChatRecord {
	public long timestamp;
	public String sender;
	public String text;

	public ChatRecord(long timestamp, String sender, String cmd, int attr, String text) {
		this.timestamp = timestamp;
		this.sender = sender;
		this.text = text;
	}
}
