/*
 * Draws a one-line bar split horizontally into labelled segments, each clipped to its own width.
 * readSegmentBar reads the common component data, then two underscore-separated strings of labels
 * and widths, and setSegments turns them into per-segment widths and scrolling text. paintContent
 * walks the segments left to right, and key 17 or a touch inside the bar reports command 0 to the
 * listener.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SegmentBar extends UiComponent {
    private MarkupText[] segments;
    private int[] segmentWidths;
    private String[] segmentLabels;

    public SegmentBar(int x, int y, int width, int height) {
        super(x, 0, 0, height);
        this.type = 3;
    }

    public final void onResize() {
    }

    public final void setSegments(String[] labels, int[] extraWidths) {
        // Example: width 300, three labels and widths {20} give base 100, segments 120 and 100,
        // and the last gets 300 - 220 = 80.
        int baseWidth = this.width / labels.length;
        this.segments = new MarkupText[labels.length];
        this.segmentWidths = new int[this.segments.length];
        int usedWidth = 0;

        for(int i = 0; i < this.segments.length; ++i) {
            // Every segment but the last adds its listed width to the equal share; the last takes
            // whatever is left, so the widths always sum to the bar width.
            if (i < this.segments.length - 1) {
                if (extraWidths != null && i < extraWidths.length) {
                    this.segmentWidths[i] = extraWidths[i];
                }

                this.segmentWidths[i] += baseWidth;
                usedWidth += this.segmentWidths[i];
            } else {
                // the last segment takes the remaining width
                this.segmentWidths[i] = this.width - usedWidth;
            }

            this.segments[i] = MarkupText.create(labels[i], -1, true);
            // startScroll gets the text's max width minus its segment width, read before
            // setMaxWidth replaces that value.
            this.segments[i].startScroll(this.segments[i].getMaxWidth() - this.segmentWidths[i]);
            this.segments[i].setMaxWidth(this.segmentWidths[i]);
        }

        if (labels != null) {
            this.height = this.font.getHeight();
        }

    }

    public final void paint(Graphics g) {
        super.paint(g);
        this.paintContent(g, 0, -1);
    }

    public final void paintContent(Graphics g, int offsetY, int clipHeight) {
        this.paintFocus(g, this.width, this.height);
        int x = this.posX;
        int y = this.posY;
        int highlight = -1;
        // The alternate index highlights text only while the bar has focus; otherwise -1 is
        // passed.
        if (this.focused && this.altIndex != -1) {
            highlight = this.altIndex;
        }

        // Zero or less means the full bar height, which is what paint asks for by passing -1.
        if (clipHeight <= 0) {
            clipHeight = this.height;
        }

        for(int i = 0; i < this.segments.length; ++i) {
            if (this.segments[i] != null) {
                GraphicsUtil.setClipRect(g, x, y + offsetY, this.segmentWidths[i], clipHeight);
                this.segments[i].draw(g, x, y, this.tag, highlight);
                x += this.segmentWidths[i];
                GraphicsUtil.resetClipAlt(g);
            }
        }

        this.drawFlash(g, this.posX, this.posY, this.width, clipHeight);
    }

    public final void handleInput(int type, int key, int x, int y) {
        if (key == 17 || this.contains(x, y)) {
            if (this.listener != null) {
                this.listener.onCommand(0, this);
            }

        }
    }

    public final void dispose() {
        super.dispose();
        int i;
        if (this.segments != null) {
            for(i = 0; i < this.segments.length; ++i) {
                if (this.segments[i] != null) {
                    this.segments[i].clear();
                    this.segments[i] = null;
                }
            }
        }

        this.segmentWidths = null;
        this.segmentLabels = null;
    }

    public static UiComponent readSegmentBar(int id, byte kind, DataInputStream in) throws IOException {
        SegmentBar bar;
        UiComponent.load(bar = new SegmentBar(0, 0, 0, -1), id, kind, in);
        String labelText = in.readUTF();
        String widthText = in.readUTF();
        String[] labels = GraphicsUtil.split(labelText, "_");
        String[] widthParts = GraphicsUtil.split(widthText, "_");
        int[] widths = new int[widthParts.length];

        for(int i = 0; i < widths.length; ++i) {
            // A width part that is not a number makes parseInt throw NumberFormatException out of
            // this reader.
            widths[i] = Integer.parseInt(widthParts[i]);
        }

        bar.setSegments(labels, widths);
        return bar;
    }
}
