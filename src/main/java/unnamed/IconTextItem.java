/*
 * Shows a row item with a text label, a left and a right tappable icon, and either a number or a
 * hint string between them. The icons load lazily in onResize. paintContent lays the row out from
 * left to right with a running x cursor and records where the two icons landed. handleInput
 * hit-tests against those recorded positions, so a tap is only matched correctly after at least
 * one paint. setValue and setHint switch which of the two middle elements is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconTextItem extends UiComponent {
    private String label;
    private SpriteImage uncheckedIcon;
    private SpriteImage checkedIcon;
    private int iconX;
    private int iconY;
    /**
     * Set by handleInput when the left icon is hit, and cleared by stopHighlight or by a command 7
     * press. While true, paint draws a flash over that icon.
     */
    private boolean checkedPressed = false;
    private int secondIconX;
    private int secondIconY;
    private boolean secondPressed = false;
    /**
     * Created once in the constructor and positioned again on every paint. dispose sets it to
     * null.
     */
    private NumberLabel valueLabel;
    private SpriteImage arrowIcon;
    private int value;
    private String hint;
    /**
     * True after setValue and false after setHint; paint draws only the one chosen here.
     */
    private boolean valueShown;

    public IconTextItem(int n, int n2, int n3, int n4) {
        super(n, 0, 0, -1);
        int[] arrn = new int[]{3417367, 2365198, 3417367, 16776436};
        this.type = 14;
        if (this.valueLabel == null) {
            this.valueLabel = new NumberLabel(0, 0, 1, 4194304, -1);
        }
    }

    @Override
    public final void onResize() {
        // The null check makes the three icon loads happen once, however often resize is
        // signalled.
        if (this.checkedIcon == null) {
            this.checkedIcon = SpriteImage.getIcon(65);
            this.uncheckedIcon = SpriteImage.getIcon(75);
            this.arrowIcon = SpriteImage.getIcon(55);
        }
    }

    public final void setLabel(String string) {
        this.label = string;
        // This can clear the dirty flag but never set it, so once the label is found not
        // renderable it stays on the font path.
        if (this.dirty) {
            this.dirty = GraphicsUtil.isRenderable(this.label);
        }
    }

    public final void setHint(String string) {
        this.hint = string;
        // Hides any number so that paint falls through to the hint branch.
        this.valueShown = false;
    }

    public final void setValue(int n) {
        this.value = n;
        // Keeps the label text in step with the value so its width is current for centring on the
        // next paint.
        this.valueLabel.setText("" + this.value);
        this.valueShown = true;
    }

    @Override
    public final void stopHighlight() {
        // Clears both pressed flags together, so no flash stays on after the highlight ends.
        this.highlightTimer = 0;
        this.checkedPressed = false;
        this.secondPressed = false;
    }

    protected final void paintContent(Graphics graphics, int n, int n2) {
        super.paint(graphics);
        // x and y start inside the content padding; x then moves right past each element that is
        // drawn.
        int n3 = this.posX + this.contentWidth;
        int n4 = this.posY + this.contentHeight;
        int n5 = 0;
        int n6 = 0;
        if (this.label != null) {
            if (this.dirty) {
                // If drawText fails, dirty is cleared, and the font branch just below draws the
                // label in the same call.
                if (!GraphicsUtil.drawText(graphics, this.label, n3, n4 + (this.height - 14) / 2, 0)) {
                    this.dirty = false;
                } else {
                    n5 = GraphicsUtil.getFontHeight();
                    // On the drawText path, the advance is the character count times the font
                    // height, not a measured width.
                    n3 += this.label.length() * n5;
                    this.label.length();
                }
            }
            if (!this.dirty) {
                n5 = this.font.getHeight();
                // A tag other than -1 selects the outlined style, with the tag passed as an
                // argument to it.
                if (this.tag != -1) {
                    GraphicsUtil.drawOutlinedString(graphics, this.label, n3, n4 + (this.height - n5) / 2, this.align, this.tag, 0);
                } else {
                    GraphicsUtil.drawColoredString(graphics, this.label, n3, n4 + (this.height - n5) / 2, this.align, 0);
                }
                n5 = this.font.stringWidth(this.label);
                n3 += n5;
            }
        }
        if (this.checkedIcon != null) {
            if (this.focused) {
                this.arrowIcon.drawImage(graphics, n3, n4 + (this.height - this.arrowIcon.getFrameHeight()) / 2, 0);
            }
            // The checked icon is centred within the arrow's width, so both icons share one slot
            // whether or not the arrow shows.
            this.checkedIcon.drawImage(graphics, n3 + (this.arrowIcon.getFrameWidth() - this.checkedIcon.getFrameWidth()) / 2, n4 + (this.height - this.checkedIcon.getFrameHeight()) / 2, 0);
            // Saved for the hit test in handleInput.
            this.iconX = n3;
            this.iconY = n4 + (this.height - this.arrowIcon.getFrameHeight()) / 2;
            if (this.checkedPressed) {
                drawFlash(graphics, this.iconX, this.iconY, this.arrowIcon.getFrameWidth(), this.arrowIcon.getFrameWidth());
            }
            n3 += this.arrowIcon.getFrameWidth();
        }
        if (this.valueShown) {
            if (this.value > -1) {
                // This gives an absolute x of posX + contentWidth + (width - valueWidth)/2 + n5/2.
                // For example, posX 10, contentWidth 2, width 100, value width 20 and a 30 px
                // label give 10+2+40+15 = 67. A value of -1 or below draws nothing.
                n = this.contentWidth + (this.width - this.valueLabel.width) / 2 - (n3 - this.posX) + (n5 / 2);
                this.valueLabel.setLocation(n3 + n, n4 + (this.height - this.valueLabel.height) / 2, 0, 0);
                this.valueLabel.paint(graphics);
            }
        } else if (this.hint != null) {
            // Centres the hint in the width left after two arrow widths, offset from the current
            // cursor.
            n = n3 + (this.width - UiConstants.smallFont.stringWidth(this.hint) - (this.arrowIcon.getFrameWidth() << 1)) / 2;
            GraphicsUtil.drawColoredString(graphics, this.hint, n, n4 + (this.height - UiConstants.fontHeight) / 2, 0, 0);
        }
        if (this.uncheckedIcon != null) {
            if (this.focused) {
                // The right slot is measured in from the right edge: width minus icon width minus
                // padding minus 9.
                this.arrowIcon.drawImage(graphics, this.posX + (this.width - this.uncheckedIcon.getFrameWidth() - this.contentWidth - 9), n4 + (this.height - this.arrowIcon.getFrameHeight()) / 2, 0);
            }
            this.uncheckedIcon.drawImage(graphics, this.posX + (this.width - this.uncheckedIcon.getFrameWidth() - this.contentWidth - 9) + (this.arrowIcon.getFrameWidth() - this.uncheckedIcon.getFrameWidth()) / 2, n4 + (this.height - this.uncheckedIcon.getFrameHeight()) / 2, 0);
            // Saved for the right-icon hit test in handleInput.
            this.secondIconX = this.posX + (this.width - this.uncheckedIcon.getFrameWidth() - this.contentWidth - 9);
            this.secondIconY = n4 + (this.height - this.arrowIcon.getFrameHeight()) / 2;
            if (this.secondPressed) {
                drawFlash(graphics, this.secondIconX, this.secondIconY, this.arrowIcon.getFrameWidth(), this.arrowIcon.getFrameHeight());
            }
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        // The two extra arguments carry no meaning: paintContent overwrites the first before
        // reading it and never reads the second.
        this.paintContent(graphics, 0, -1);
    }

    @Override
    public final void handleInput(int n, int n2, int n3, int n4) {
        // Key code 15, or a tap on the left icon, leads to command 6. Key 16, or a tap on the
        // right icon, leads to command 7. Any other input returns without a command. Negative
        // coordinates mean no pointer position, so no hit test runs.
        if (n2 != 15) {
            boolean bl;
            if (n3 > -1 && n4 > -1) {
                this.checkedPressed = bl = GraphicsUtil.isInside(n3, n4, this.iconX, this.iconY, this.checkedIcon.getFrameWidth(), this.checkedIcon.getFrameHeight());
            } else {
                bl = false;
            }
            if (!bl) {
                if (n2 != 16) {
                    boolean bl2;
                    if (n3 > -1 && n4 > -1) {
                        this.secondPressed = bl2 = GraphicsUtil.isInside(n3, n4, this.secondIconX, this.secondIconY, this.uncheckedIcon.getFrameWidth(), this.uncheckedIcon.getFrameHeight());
                    } else {
                        bl2 = false;
                    }
                    if (!bl2) {
                        return;
                    }
                }
                // The right press wins, so the left flash is cleared before command 7 is sent.
                this.checkedPressed = false;
                if (this.listener != null) {
                    this.listener.onCommand(7, this);
                }
                return;
            }
        }
        // Command 6 clears the right flash.
        this.secondPressed = false;
        if (this.listener != null) {
            this.listener.onCommand(6, this);
        }
    }

    @Override
    public final void dispose() {
        // Releases the three cached icons before dropping the references. A later paint with the
        // icons gone skips them, because paintContent checks the two main icons for null.
        super.dispose();
        GraphicsUtil.releaseCache(this.uncheckedIcon);
        GraphicsUtil.releaseCache(this.checkedIcon);
        GraphicsUtil.releaseCache(this.arrowIcon);
        this.arrowIcon = null;
        this.checkedIcon = null;
        this.uncheckedIcon = null;
        this.label = null;
        this.valueLabel = null;
    }
}
