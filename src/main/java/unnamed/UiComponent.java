/*
 * Base for on-screen widgets, holding position, size, flag bits, key-to-action mappings and an
 * optional FrameWidget frame that paint keeps aligned with the widget's bounds. The static load
 * reads a widget's settings from a stream in a fixed order, then applies size, location, frame
 * type, enabled state, flags and numeric style values through the instance setters. The frame is
 * built by initLayout and repositioned on every setLocation and paint. Subclasses override the
 * empty hooks such as onResize, setStyle and handleInput, while static helpers draw the pulsing
 * panel and focus outlines used by paintFocus.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class UiComponent {

    public byte type;
    /**
     * Bit set changed only through setFlag; bit 4 marks the frame as visible or focused in paint,
     * and bits 8 to 512 come from applyStyleFlags.
     */
    protected int flags = 0;
    public Font font = UiConstants.smallFont;
    public int posX;
    public int posY;
    public int width = 50;
    public int height = 50;
    public int align;
    public int tag = -1;
    /**
     * Null when the widget has no frame; paint may create one when flag 4 is set.
     */
    protected FrameWidget layout;
    public int contentWidth;
    public int contentHeight;
    public boolean enabled;
    protected boolean focused;
    public DialogListener listener = null;
    public int index;
    public int leftKey = -1;
    public int rightKey = -1;
    public int upKey = -1;
    public int downKey = -1;
    /**
     * Frames left to draw the flash outline in drawFlash; zero means no flash.
     */
    protected int highlightTimer = 0;
    protected int focusIndex = -1;
    protected int altIndex = -1;
    public boolean dirty = false;

    /**
     * Width and height are stored before initLayout so that a newly created frame is sized to
     * them.
     */
    public UiComponent(int width, int height, int flags, int layoutType) {
        this.width = width;
        this.height = height;
        this.flags = flags;
        this.initLayout(layoutType);
        this.align = 0;
        this.enabled = true;
    }

	public void onResize() {
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.onResize();
    }

    public final void setFocusIndex(int focusIndex) {
        this.focusIndex = focusIndex;
    }

    public final void setAltIndex(int altIndex) {
        this.altIndex = altIndex;
    }

    public void setStyle(int style) {
    }

	public void onFocusChange(boolean focused) {
    }

    /**
     * Only types 2, 3, 4 and 6 create a frame, and only if none exists; other non-negative types
     * keep any existing frame, while -1, or no frame at all, clears the frame and zeroes the
     * content size.
     */
    public void initLayout(int layoutType) {
        switch (layoutType) {
            case 2:
            case 3:
            case 4:
            case 6: {
                if (this.layout == null) {
                    this.layout = new FrameWidget(layoutType);
                }
                break;
            }
        }

        if (this.layout == null || layoutType == -1) {
            this.layout = null;
            this.contentWidth = 0;
            this.contentHeight = 0;
            return;
        }

        // Content size starts as the frame's margins, and the frame is given the current bounds.
        this.contentWidth = this.layout.getMarginX();
        this.contentHeight = this.layout.getMarginY();
        this.layout.setPosition(this.posX, this.posY);
        this.layout.setSize(this.width, this.height);
    }

    /**
     * At most one of bits 8, 16, 32, 128, 256, 64 or 512 is set, by the first matching style bit
     * in this order; for example 0x600000 sets only 8, and no match sets 512. Bits set earlier are
     * never cleared here.
     */
    protected final void applyStyleFlags(int styleFlags) {
        if ((styleFlags & 0x200000) != 0) {
            this.setFlag(8, true);
        } else if ((styleFlags & 0x400000) != 0) {
            this.setFlag(16, true);
        } else if ((styleFlags & 0x800000) != 0) {
            this.setFlag(32, true);
        } else if ((styleFlags & 0x1000000) != 0) {
            this.setFlag(128, true);
        } else if ((styleFlags & 0x2000000) != 0) {
            this.setFlag(256, true);
        } else if ((styleFlags & 0x4000000) != 0) {
            this.setFlag(64, true);
        } else {
            this.setFlag(512, true);
        }

        // Checked separately, so flag 1 can be added alongside any of the flags above.
        if ((styleFlags & 0x40) != 0) {
            this.setFlag(1, true);
        }
    }

    public void setFlag(int flag, boolean on) {
        if (on) {
            this.flags |= flag;
        } else {
            this.flags &= ~flag;
        }
    }

    /**
     * Draws three rounded outlines one pixel apart; pulse is frameTick / 3 % 2, so frameTick 4
     * gives 1 and frameTick 7 gives 0, and when it is 1 each outline shrinks inward by one pixel
     * on every side.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h) {
        GameScreen2.getInstance();
        // alternates between 0 and 1 every few frames to make the outline pulse
        final int pulse = GameScreen2.frameTick / 3 % 2;
        WidgetPainter.drawOutlineRoundRect(g, x + 1 + pulse, y + 1 + pulse, w - 2 - (pulse << 1), h - 2 - (pulse << 1), 6, 16161222);
        WidgetPainter.drawOutlineRoundRect(g, x + pulse, y + pulse, w - (pulse << 1), h - (pulse << 1), 6, 15597805);
        WidgetPainter.drawOutlineRoundRect(g, x - 1 + pulse, y - 1 + pulse, w + 2 - (pulse << 1), h + 2 - (pulse << 1), 6, 6291552);
    }

    /**
     * Same pulse as drawPanel, but here the three rectangles move outward by one pixel when pulse
     * is 1.
     */
    public static void drawFocusRing(Graphics g, int x, int y, int w, int h) {
        GameScreen2.getInstance();
        final int pulse = GameScreen2.frameTick / 3 % 2;
        WidgetPainter.drawOutlineRect(g, x - 3 - pulse, y - 3 - pulse, w + 5 + (pulse << 1), h + 5 + (pulse << 1), 16711680);
        WidgetPainter.drawOutlineRect(g, x - 2 - pulse, y - 2 - pulse, w + 3 + (pulse << 1), h + 3 + (pulse << 1), 16711680);
        WidgetPainter.drawOutlineRect(g, x - 1 - pulse, y - 1 - pulse, w + 1 + (pulse << 1), h + 1 + (pulse << 1), 16711680);
    }

    /**
     * The align field changes only when newAlign differs from unchangedAlign; load passes -1, so a
     * stored value of -1 leaves the current alignment untouched.
     */
    public void setLocation(int x, int y, int newAlign, int unchangedAlign) {
        this.posX = x;
        this.posY = y;

        if (this.layout != null) {
            this.layout.setPosition(x, y);
            this.layout.setSize(this.width, this.height);
        }

        if (newAlign != unchangedAlign) {
            this.align = newAlign;
        }
    }

    /**
     * Has no effect on a widget without a frame.
     */
    public final void setVisible(boolean visible) {
        if (this.layout != null) {
            this.setFlag(4, visible);
        }
    }

	public void paint(Graphics g) {
		// With flag 4 set, a frame of type -1 is created on demand so the widget can still be
		// drawn as focused.
		if ((this.flags & 4) != 0) {
            if (this.layout == null) {
                this.layout = new FrameWidget(-1);
            }

            this.layout.focused = true;
        } else if (this.layout != null) {
            this.layout.focused = false;
        }

        // Position and size are pushed to the frame on each paint, so bounds changed directly
        // through the public fields still show up.
        if (this.layout != null) {
            this.layout.setPosition(this.posX, this.posY);
            this.layout.setSize(this.width, this.height);
            this.layout.paint(g);
        }

	}

    protected void paintContent(Graphics g, int w, int h) {}

	public void setBounds(int x, int y, int w, int h) {
    }

    /** Input of one tick: the held key, the key pressed (13-16 arrows, 17 fire, 18/19 soft keys, 1-10 digits, else 0) and the touch point (-1 when none). */
    public void handleInput(int held, int key, int x, int y) {
    }

	public TextTabBar getModel() {
        return null;
    }

    /**
     * Keys 15, 16, 13 and 14 map to the left, right, up and down actions; for example key 16 with
     * rightKey 7 returns 7, and an unmapped key returns -1.
     */
    public int getKeyAction(int key) {
        int action = -1;

        if (key == 15 && this.leftKey != -1) {
            action = this.leftKey;
        } else if (key == 16 && this.rightKey != -1) {
            action = this.rightKey;
        } else if (key == 13 && this.upKey != -1) {
            action = this.upKey;
        } else if (key == 14 && this.downKey != -1) {
            action = this.downKey;
        }

        return action;
    }

    /**
     * Disabling also stops any running flash.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        if (!this.enabled) {
            this.stopHighlight();
        }
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
    }

    public final boolean isFocused() {
        return this.focused;
    }

    /**
     * After this the frame, font and listener are gone, so paint would create a new frame if flag
     * 4 is set.
     */
    public void dispose() {
        this.listener = null;
        if (this.layout != null) {
            this.layout.release();
        }

        this.layout = null;
        this.font = null;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * Draws the panel two pixels outside the widget only when it is focused and has a focus index
     * of 0 or more.
     */
    public final void paintFocus(Graphics g, int w, int h) {
        if (this.focusIndex > -1 && this.focused) {
            drawPanel(g, this.posX - 2, this.posY - 2, w + 4, h + 4);
        }

	}

    /**
     * Disabled widgets never report a hit, even inside their bounds.
     */
    public boolean contains(int px, int py) {
        return GraphicsUtil.isInside(px, py, this.posX, this.posY, this.width, this.height) && this.enabled;
    }

    /**
     * Returns true on each frame the outline is drawn; after startHighlight the outline is drawn
     * for 10 calls, then false is returned.
     */
    public final boolean drawFlash(Graphics g, int x, int y, int w, int h) {
        if (this.highlightTimer > 0) {
            g.setColor(16711680);
            g.drawRect(x, y, w, h);
            this.highlightTimer--;
            if (this.highlightTimer < 0) {
                this.stopHighlight();
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public final void startHighlight(int duration) {
        this.highlightTimer = 10;
    }

    public void stopHighlight() {
        this.highlightTimer = 0;
    }

	/**
	 * Read order is fixed: four key actions, x, y, width, height, alignment, tag, an
	 * underscore-separated value string, then the option bits.
	 */
	public static void load(UiComponent component, int index, byte type, DataInputStream in) throws IOException {
        component.leftKey = in.readInt();
        component.rightKey = in.readInt();
        component.upKey = in.readInt();
        component.downKey = in.readInt();
        final int x = in.readInt();
        final int y = in.readInt();
        final int width = in.readInt();
        final int height = in.readInt();
        final int alignValue = in.readInt();
        final int tag = in.readInt();
        final String valueText = in.readUTF();
        final String[] valueParts = GraphicsUtil.split(valueText, "_");
        final int options = in.readInt();
        final boolean hasFlag256 = (options & 256) != 0;
        final boolean hasFlag4096 = (options & 4096) != 0;
        component.font = UiConstants.smallFont;
        component.tag = tag;
        component.index = index;
        component.type = type;
        // Size and location are set before initLayout so that any frame it builds gets the final
        // bounds.
        component.setSize(width, height);
        component.setLocation(x, y, alignValue, -1);
        byte layoutType;
        // The first matching option bit picks the frame type; types 0, 1 and 5 do not create a
        // frame in initLayout.
        if ((options & 4) != 0) {
            layoutType = 0;
        } else if ((options & 512) != 0) {
            layoutType = 1;
        } else if ((options & 1024) != 0) {
            layoutType = 2;
        } else if ((options & 2048) != 0) {
            layoutType = 3;
        } else if ((options & 8192) != 0) {
            layoutType = 4;
        } else if ((options & 16384) != 0) {
            layoutType = 5;
        } else if ((options & 1048576) != 0) {
            layoutType = 6;
        } else {
            layoutType = -1;
        }

        component.initLayout(layoutType);
        if ((options & 2) != 0) {
            component.setEnabled(true);
        } else {
            component.setEnabled(false);
        }

        // The dirty field is cleared only when this bit is absent; otherwise it is left as it is.
        if ((options & 268435456) == 0) {
            component.dirty = false;
        }

        if ((options & 32) != 0) {
            component.setFlag(2, true);
        } else {
            component.setFlag(2, false);
        }

        if ((options & 64) != 0) {
            component.setFlag(4, true);
        }

        if ((options & 128) != 0) {
            component.setFlag(1024, true);
        }

        // Every underscore-separated part must be an integer, or Integer.parseInt throws
        // NumberFormatException; for example "3_-1_255" gives style 3 and values {3, -1, 255}.
        int[] values = new int[valueParts.length];

        for (int i = 0; i < values.length; ++i) {
            values[i] = Integer.parseInt(valueParts[i]);
        }

        component.setStyle(values[0]);
        component.setLayoutValues(values);
    }

	public void setOptions(String[] options) {
    }

	public void setSelected(boolean selected) {
    }

	public UiComponent getChild(int childIndex) {
        return null;
    }

	/**
	 * Copies values into the frame colours by index, skipping -1 entries and any index past the
	 * colour array; with {3, -1, 255} colours 0 and 2 change and colour 1 is kept.
	 */
	public void setLayoutValues(int[] values) {
        if (this.layout != null) {
            for (int i = 0; i < values.length; ++i) {
                if (i < this.layout.colors.length && values[i] != -1) {
                    this.layout.colors[i] = values[i];
                }
            }

        }
    }

    /**
     * Maps 1 to 2, 2 to 3 and anything else to 0.
     */
    public static int toAlignment(int value) {
        return value == 1 ? 2 : (value == 2 ? 3 : 0);
    }

    /**
     * The first set bit wins in the order 128, 32, 8, 16, 256, 64; for example mask 160 returns
     * 36, and a mask with none of these bits returns 3.
     */
    public static int toAnchor(int mask) {
        return (mask & 128) != 0 ? 36 : ((mask & 32) != 0 ? 24 : ((mask & 8) != 0 ? 17 : ((mask & 16) != 0 ? 20 : ((mask & 256) != 0 ? 40 : ((mask & 64) != 0 ? 33 : 3)))));
    }
}
