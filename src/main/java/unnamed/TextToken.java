package unnamed;

/**
 * One piece of a MarkupText line. type: 0 image, 1 text, 2 colour, 3 font, 4 align, 5 new line,
 * 6 clipped image, 8/9 sprite tags. The last token of a laid-out line is a text token holding the
 * line width.
 */
final class TextToken {
	byte type;
	Object text;
	SpriteImage image;
	int value;
	int frame;
	int alignWidth;

	TextToken(String text) {
		this.type = 1;
		this.text = text;
	}

	TextToken(byte type, SpriteImage image) {
		this(type, image, 0);
	}

	TextToken(byte type, SpriteImage image, int frame) {
		this.type = type;
		this.image = image;
		this.frame = frame;
	}

	TextToken(int spriteId, byte type) {
		this(spriteId, type, 0);
	}

	TextToken(int spriteId, byte type, int clip) {
		this.type = type;
		this.value = spriteId;
		this.frame = clip;
		if (type == 6) {
			this.image = SpriteImage.getIcon(spriteId);
		}
	}

	TextToken(byte type, int value) {
		this.type = type;
		this.value = value;
	}
}
