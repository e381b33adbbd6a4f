/*
 * Plain data holder for one user record. The constructor stores its nine arguments unchanged in
 * the matching public fields.
 */
package unnamed;

public final class UserRecord {
	public long playerId;
	public int level;
	public int score;
	public int count;
	public int kind;
	public int status;
	public String nickname;
	public String guild;
	public int flags;

	public UserRecord(long playerId, int level, int score, int count, int kind, int status, String nickname,
			String guild, int flags) {
		this.playerId = playerId;
		this.level = level;
		this.score = score;
		this.count = count;
		this.kind = kind;
		this.status = status;
		this.nickname = nickname;
		this.guild = guild;
		this.flags = flags;
	}
}
