/*
 * Singleton screen that shows a server announcement: a type 10422 packet carries a pending id, one
 * option label, a title and a ξ-separated body, which fill the title list, the option bar, a
 * heading label and two scrollable text boxes. Confirming sends the pending id back in a type
 * 10423 packet, and a 10423 reply replaces only the heading and body. The title list and text
 * boxes are looked up in onEnter, so handlePacket relies on onEnter having run first. dispose
 * clears the singleton so the next getInstance builds a new screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnnouncementScreen extends BaseScreen {
    private static AnnouncementScreen instance;

    private SelectionList titleLabel;
    /**
     * One box per share of the body; they are bound to child ids 68011 and 68012 in onEnter.
     */
    private ScrollableTextList[] textBoxes = new ScrollableTextList[2];

    /**
     * Id from the last 10422 packet, echoed back when the user confirms.
     */
    private short pendingId;
    
    public static AnnouncementScreen getInstance() {
		if (AnnouncementScreen.instance == null) {
			AnnouncementScreen.instance = new AnnouncementScreen();
		}

		return AnnouncementScreen.instance;
	}

    public final void onEnter() {
        this.titleLabel = (SelectionList)getChild(68009);

        for (int i = 0; i < 2; i++) {
            this.textBoxes[i] = (ScrollableTextList)getChild(i + 68011);
        }

        super.onEnter();
	}

    public final void handleInput(int pointerX, int pointerY, int keyX, int keyY) {
        // Records the raw key before the base class handles it.
        super.setLastKey(pointerY);
        super.handleInput(pointerX, pointerY, keyX, keyY);
    }

    public final void paint(Graphics gfx) {
        super.paint(gfx);
    }

    public final void onCommand(int pointerX, UiComponent pointerY) {
        // The left soft button and command 5 both confirm.
        if (this.leftButton == pointerY || pointerX == 5) {
            short id = this.pendingId;
            Packet packet;
            (packet = new Packet(10423)).writeShort(id);
            PacketSender.send(packet);

            UiManager.getInstance().setValue((String)null, 10423);
        } else if (this.rightButton == pointerY) {
            UiManager.getInstance().popScreen();
        }
    }

    public final boolean handlePacket(Packet pointerX) {
        switch (pointerX.type) {
            case 10422: {
                // Fields are read in wire order; reordering these reads would misparse the rest of
                // the packet.
                this.pendingId = pointerX.readShort();

                String allLabels = pointerX.readString();
                
                String titleText = pointerX.readString();
                String contentText = pointerX.readString();

                this.titleLabel.clearItems();

                this.setOptions(new String[] {
                	allLabels
                });

                this.titleLabel.appendStyledItem(titleText);

                showNotice(contentText);

                return true;
            }
            
            case 10423: {
                showNotice(pointerX.readString());

                return true;
            }
        }

        return false;
    }

    private void showNotice(String pointerX) {
        String[] lines;

        // The first ξ-separated segment becomes the heading, and the remaining segments are shared
        // between the text boxes.
        String[] strings = lines = GraphicsUtil.split(pointerX, "ξ");

        ((TextLabel)getChild(68010)).setText(lines[0]);
        
        String[] expandedLines = new String[lines.length - 1];

        System.arraycopy(strings, 1, expandedLines, 0, expandedLines.length);

        ScrollableTextList[] boxes = this.textBoxes;

        String content;

        strings = expandedLines;

        ScrollableTextList[] lists = boxes;
        
        int i = lists.length;
        
        int j = (strings.length / i);
        int lines2 = 0;
        
        for (int k = 0; k < i; k++) {
            lists[k].reset();

            // Fewer body lines than boxes (0 or 1) leaves j at 0, so every later box is cleared
            // and the whole body goes, joined, into the current box.
            if (j <= 0) {
                for (int m = k + 1; m < i; m++) {
                    lists[m].reset();
                }
                lists[k].addText(joinLines(strings)); 

                return;
            }
        
            content = "";
        
            for (int l = j; l > 0 && lines2 < strings.length; l--) {
                content = content + strings[lines2++];

                if (l != 0) {
                    content = content + "ξ";
                }
            } 

            // the last box also takes the lines left over by the even split
            if (k == i - 1 && lines2 < strings.length) {
                while (lines2 < strings.length) {
                    content = content + strings[lines2++];

                    if (lines2 != strings.length - 1) {
                        content = content + "ξ";
                    }
                } 
            }
            
            lists[k].addText(content);
        } 
    }
    
    /**
     * Joins with ξ between entries and none after the last; an empty array gives an empty string.
     */
    private static String joinLines(String[] southernStrings) {
        String result = "";

        for (int i = 0; i < southernStrings.length; i++) {
            if (i == southernStrings.length - 1) {
                result = result + southernStrings[i];
                
                continue;
            } 

            result = result + southernStrings[i] + "ξ";
        } 

        return result;
    }

    public final void dispose() {
        super.dispose();

        AnnouncementScreen.instance = null;
    }
}
