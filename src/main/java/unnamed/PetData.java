/*
 * A plain holder for one pet entry. Each of the three constructors fills a different subset of the
 * fields, and fields a constructor skips keep their defaults of 0 or null.
 */
package unnamed;

/** 宠物列表中的一条: id 与名字, 炼化/繁殖界面还带等级, 评分, 寿命和形象 */
public final class PetData {
	public long id;
	public String name;
	public short stage;
	public byte kind;
	/** 寿命 */
	public short age;
	/** 等级 (只有 id 和名字的列表里为形象 id) */
	public short level;
	public byte stars;
	public byte rarity;
	public int rating;
	public short spriteId;

	public PetData(long id, String name, short level) {
		this.id = id;
		this.name = name;
		this.level = level;
	}

	/**
	 * Here level arrives as a byte and rating as a short, and both are widened. stage, kind, stars
	 * and rarity stay 0.
	 */
	public PetData(long id, String name, short age, byte level, short rating, short spriteId) {
		this.id = id;
		this.name = name;
		this.age = age;
		this.level = level;
		this.rating = rating;
		this.spriteId = spriteId;
	}

	/**
	 * The only constructor that sets every field.
	 */
	public PetData(long id, String name, short stage, byte kind, short age, byte level, byte stars, byte rarity,
			int rating, short spriteId) {
		this.id = id;
		this.name = name;
		this.stage = stage;
		this.kind = kind;
		this.age = age;
		this.level = level;
		this.stars = stars;
		this.rarity = rarity;
		this.rating = rating;
		this.spriteId = spriteId;
	}
}
