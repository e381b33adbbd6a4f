/*
 * Shows a block of text lines as one list entry. setLines turns each string into a width-limited
 * MarkupText and splits any string containing "(!)" into two entries, and paintContent stacks
 * them. Key 17, or a pointer inside the bounds, is reported to the listener as command 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLineList extends UiComponent {
    private ObjectList lines = new ObjectList();
    private MarkupText[] items;

    /**
     * The style and anchor arguments are not passed on; the base is always built with 0 and -1.
     */
    public TextLineList(int width, int height, int style, int anchor) {
        super(width, height, 0, -1);
        this.type = 16;
    }

    public final void onResize() {
    }

    public final void setLines(String[] texts) {
        String marker = "(!)";

        int i;
        for(i = 0; i < texts.length; ++i) {
            if(texts[i].indexOf(marker) != -1) {
                String text = texts[i];
                // splits the text at the marker: the part before it and the part starting with it
                for(int from = 0; from < text.length(); from += text.length(), ++from) {
                    // The loop body runs once, because its step moves past the end of the text.
                    // Example: "abc(!)def" becomes "abc" and "(!)def".
                    int markerIndex = text.indexOf(marker, from);
                    this.lines.add(text.substring(0, markerIndex));
                    this.lines.add(text.substring(markerIndex, text.length()));
                }
            } else {
                this.lines.add(texts[i]);
            }
        }

        this.items = new MarkupText[this.lines.size];

        for(i = 0; i < this.lines.size; ++i) {
            this.items[i] = MarkupText.create((String)this.lines.get(i), -1, true);
            // The amount by which the text is wider than the component goes to startScroll before
            // the text width is capped.
            this.items[i].startScroll(this.items[i].getMaxWidth() - this.width);
            this.items[i].setMaxWidth(this.width);
        }

    }

    protected final void paintContent(Graphics g, int x, int y) {
        int lineX = this.posX;
        int lineY = this.posY;
        int indent = 0;

        // After the first item, each item moves down by its own height. The exception is an item
        // that contains the marker while the item after it (or, for the last item, the one before
        // it) does not; that item stays on the previous row. The indent is 16 whenever there is
        // more than one item.
        for(int i = 0; i < this.items.length; ++i) {
            if(this.items[i] != null) {
                if(i + 1 < this.items.length) {
                    if(i != 0 && ((String)this.lines.get(i + 1)).indexOf("(!)") != -1) {
                        lineY += this.items[i].getTotalHeight();
                    } else if(i > 0 && ((String)this.lines.get(i)).indexOf("(!)") == -1) {
                        lineY += this.items[i].getTotalHeight();
                    }

                    indent = 16;
                } else if(i > 0 && ((String)this.lines.get(i - 1)).indexOf("(!)") != -1) {
                    lineY += this.items[i].getTotalHeight();
                } else if(i > 0 && ((String)this.lines.get(i)).indexOf("(!)") == -1) {
                    lineY += this.items[i].getTotalHeight();
                }

                this.items[i].draw(g, lineX - 12 + indent, lineY, this.tag, -1);
            }
        }

        drawFlash(g, this.posX, this.posY, this.width, this.height);
    }

    public final void paint(Graphics g) {
        paintContent(g, 0, -1);
    }

    public final void handleInput(int action, int key, int x, int y) {
        if((key == 17 || contains(x, y)) && this.listener != null) {
            this.listener.onCommand(0, this);
        }
    }

    /**
     * Each MarkupText is cleared before the array is dropped, and the line list is emptied as
     * well.
     */
    public final void dispose() {
        super.dispose();
        if(this.items != null) {
            for(int i = 0; i < this.items.length; ++i) {
                if(this.items[i] != null) {
                    this.items[i].clear();
                    this.items[i] = null;
                }
            }
        }

        this.items = null;
        if(this.lines != null) {
            this.lines.clear();
        }

    }
}
