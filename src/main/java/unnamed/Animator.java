/*
 * Steps a sprite's animation one part at a time and draws it at a position. advance is called once
 * per tick: tickCount counts the ticks spent on the current part, and when it reaches that part's
 * delay, elapsedTicks moves to the next part and wraps to part 0 after the last. setFrame chooses
 * which frame's parts play and restarts the cycle. isFinished tells whether the next advance would
 * wrap.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** 帧动画 */
public final class Animator {
    /**
     * Index of the part now shown within the current frame; advance moves it on and wraps it to 0.
     */
    private int elapsedTicks;
    /**
     * Ticks spent on the current part, counted from 1.
     */
    private int tickCount = 1;
    public int frame;
    public boolean flipped;
    public AnimationSprite sprite;
    public int x;
    public int y;
    public byte[] flags;

    public static Animator load(String name) {
        Animator animator;
        (animator = new Animator()).sprite = AnimationSprite.getInstance(name);
        return animator;
    }

    public final void setFrame(int frame) {
        // Negative frames are ignored, and so is the frame already playing, so setting the same
        // frame again does not restart it.
        if (frame <= -1 || frame == this.frame) {
            return;
        }
        this.frame = frame;
        reset();
    }

    public final void setScale(int scale) {
        if (sprite != null) {
            sprite.detailLevel = scale;
        }
    }

    /**
     * Passes one two-element array to updateBounds for every part of the current frame, last part
     * first, and returns what those calls leave in it.
     */
    public final short[] getCollisionBox() {
        int frame = this.frame;
        int partCount = sprite.getPartCount(frame);

        short[] box = new short[2];
        for (int i = partCount - 1; i >= 0; i--) {
            this.sprite.updateBounds(
                box,
                this.x, this.y,
                this.flipped,
                this.flags == null ? (byte) 0 : this.flags[0],
                frame, i);
        }
        return box;
    }

    private void reset() {
        tickCount = 1;
        elapsedTicks = 0;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void draw(Graphics graphics) {
        sprite.drawFrame(graphics, x, y,
            flipped,
            flags == null ? (byte) 0 : flags[0],
            frame,
            elapsedTicks);
    }

    public final void drawRaw(Graphics graphics) {
        sprite.drawFrame(graphics, x, y, flipped, flags, frame, elapsedTicks);
    }

    public final void advance() {
        if (sprite != null) {
            // A delay of 3 takes three advance calls per part: tickCount goes to 2, then 3, and
            // the third call moves to the next part.
            if (tickCount < sprite.getPartDelay(frame, elapsedTicks)) {
                tickCount++;
                return;
            }
            tickCount = 1;
            elapsedTicks++;
            if (elapsedTicks >= sprite.getPartCount(frame)) {
                reset();
            }
        }
    }

    public final boolean isFinished() {
        // True only on the last part once tickCount has reached its delay, which is the state in
        // which advance would wrap to part 0.
        if (elapsedTicks + 1 >= sprite.getPartCount(frame)) {
            if (tickCount + 1 > sprite.getPartDelay(frame, elapsedTicks)) {
                return true;
            }
        }
        return false;
    }
}
