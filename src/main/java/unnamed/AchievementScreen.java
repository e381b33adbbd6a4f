/*
 * Drives a three-view achievement screen: a category menu with totals, a paged achievement list,
 * and a detail view. Each view is filled only when a server reply arrives. onCommand and
 * handleInput send requests through PacketSender, and handlePacket reads the reply, fills the
 * widgets and calls setState, which shows, hides and focuses children by id. onEnter must run
 * first, because it caches the child widgets that every other method uses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AchievementScreen extends BaseScreen {
    private static AchievementScreen instance;
    private ListBox listView;
    private SelectionList menu;
    private TextLabel totalLabel;
    private TextLabel doneLabel;
    private TextLabel titleLabel;
    private TextButton pageLabel;
    private ScrollableTextList rankList;
    private TextLabel summaryLabel;
    /**
     * Current view: 0 for the category menu, otherwise STATE_LIST or STATE_DETAIL; it is written
     * only by setState.
     */
    private byte state;
    /**
     * Ids of the achievements on the current page, in the same order as the listView items, so a
     * list index picks its id.
     */
    private short[] achievementIds;
    private static int STATE_INFO = 0;
    private static int STATE_LIST = 1;
    private static int STATE_DETAIL = 2;
    private byte pageIndex;
    private byte pageCount;
    private String[] categoryNames;
    private String[] scoreLines;

    public AchievementScreen() {
        categoryNames = GameStrings.achievementCategories;
    }

    public static AchievementScreen getInstance() {
        if(instance == null) {
            instance = new AchievementScreen();
        }

        return instance;
    }

    public final void onEnter() {
        listView = (ListBox)getChild(88007);
        menu = (SelectionList)getChild(88003);
        totalLabel = (TextLabel)getChild(88011);
        doneLabel = (TextLabel)getChild(88012);
        titleLabel = (TextLabel)getChild(88013);
        pageLabel = (TextButton)getChild(88004);
        rankList = (ScrollableTextList)getChild(88010);
        summaryLabel = (TextLabel)getChild(88009);
        super.onEnter();
    }

    public final void handleInput(int action, int key, int x, int y) {
        super.setLastKey(key);
        super.handleInput(action, key, x, y);
        // Keys 15 and 16 move the page index first, then clamp it at the first or last page and
        // show a notice. Only a move that stays in range requests that page for the selected
        // category. Example: on page index 2 of 3, key 16 makes it 3, which is reset to 2 and
        // sends nothing.
        if(key == 15) {
            --this.pageIndex;
            if(this.pageIndex < 0) {
                this.pageIndex = 0;
                UiManager.getInstance().showTextInfo("trang 1 hiện tại");
            } else {
                PacketSender.sendByteToggle((byte)this.menu.getSelectedIndex(), this.pageIndex);
            }
        } else if(key == 16) {
            ++this.pageIndex;
            if(this.pageIndex >= this.pageCount) {
                this.pageIndex = (byte)(this.pageCount - 1);
                UiManager.getInstance().showTextInfo("trang cuối  hiện tại");
            } else {
                PacketSender.sendByteToggle((byte)this.menu.getSelectedIndex(), this.pageIndex);
            }
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onCommand(int commandId, UiComponent source) {
        // Command 1 or the right button confirms: from the menu it asks for page 0 of the selected
        // category, and from the list it asks for the selected achievement by id. The left button
        // steps back one level and leaves the screen from the menu.
        if(commandId != 1 && source != this.rightButton) {
            if(source == this.leftButton) {
                if(this.state == 0) {
                    UiManager.getInstance().openScreen(20);
                } else if(this.state == STATE_LIST) {
                    this.setState(0);
                } else if(this.state == STATE_DETAIL) {
                    this.setState(STATE_LIST);
                }
            }
        } else if(this.state == 0) {
            PacketSender.sendByteToggle((byte)this.menu.getSelectedIndex(), (byte)0);
        } else if(this.state == STATE_LIST) {
            PacketSender.sendShort(this.achievementIds[this.listView.getSelectedIndex()]);
        } else if(this.state == STATE_DETAIL) {
            this.setState(STATE_LIST);
        }

    }

    /**
     * Handles the three reply types and returns false whatever the packet type.
     */
    public final boolean handlePacket(Packet packet) {
        Packet input = packet;
        Packet packet1;
        AchievementScreen self;
        int totalPoints;
        int totalMax;
        int doneCount;
        int doneMax;
        byte count_;
        switch(packet.type) {
            // Totals reply: two ints for points, two shorts for completions, then one pair of
            // shorts per category. The number of pairs comes from categoryNames, not from the
            // packet, so both sides must agree on it. Example: shorts 3 and 10 become the
            // sub-label "3/10".
            case 10464:
                packet1 = packet;
                self = this;
                totalPoints = packet1.readInt();
                totalMax = packet1.readInt();
                doneCount = packet1.readShort();
                doneMax = packet1.readShort();
                byte count = (byte)self.categoryNames.length;
                self.scoreLines = new String[count];

                for(count_ = 0; count_ < count; ++count_) {
                    self.scoreLines[count_] = new StringBuffer().append(packet1.readShort()).append("/").append(packet1.readShort()).toString();
                }

                self.totalLabel.setText(new StringBuffer().append("Tổng điểm thành tựu     ").append(totalPoints).append("/").append(totalMax).toString());
                self.doneLabel.setText(new StringBuffer().append("Hoàn thành 1 số     ").append(doneCount).append("/").append(doneMax).toString());
                self.menu.clearItems();
                self.menu.appendTexts(self.categoryNames);
                self.menu.setSubLabels(self.scoreLines);
                self.setState(0);
                break;
            case 10465:
                this.readPageData(input);
                break;
            // Detail reply: a summary string and one text block, which replaces whatever the rank
            // list held before.
            case 10466:
                packet1 = packet;
                self = this;
                self.summaryLabel.setText(packet1.readString());
                self.rankList.reset();
                self.rankList.addText(packet1.readString());
                self.setState(STATE_DETAIL);
        }

        return false;
    }

    /**
     * Reads a page reply: page index, page count, two shorts for the title, then a byte count
     * followed by that many pairs of id and description.
     */
    private final void readPageData(Packet packet) {
        this.pageIndex = packet.readByte();
        this.pageCount = packet.readByte();
        // With a count of at least 1, the last-page clamp in handleInput never goes below index 0.
        // Example: index 0 and count 3 show "1/3".
        if(this.pageCount <= 0) {
            this.pageCount = 1;
        }

        this.pageLabel.setText(new StringBuffer().append(this.pageIndex + 1).append("/").append(this.pageCount).toString());
        // The title is built from the menu's current selection, so the menu must still point at
        // the category this page belongs to.
        this.titleLabel.setText(new StringBuffer().append(this.categoryNames[this.menu.getSelectedIndex()]).append("    ").append(packet.readShort()).append("/").append(packet.readShort()).toString());
        byte count;
        String[][] lines = new String[count = packet.readByte()][];
        this.achievementIds = new short[count];

        int i;
        for(i = 0; i < count; ++i) {
            this.achievementIds[i] = packet.readShort();
            lines[i] = WidgetPainter.splitString(packet.readString(), "ξ");
        }

        TextLineList[] textLines = new TextLineList[count];
        // Each item is 30 pixels narrower than the list and one font line tall for every piece of
        // its description.
        int lineHeight = this.listView.width - 30;

        for(i = 0; i < count; ++i) {
            textLines[i] = new TextLineList(lineHeight, UiConstants.fontHeight * lines[i].length, 0, -1);
            textLines[i].setLines(lines[i]);
        }

        // The old items are removed before the new ones are added, so list indexes keep matching
        // achievementIds.
        this.listView.clearItems();

        for(i = 0; i < textLines.length; ++i) {
            this.listView.addItem(textLines[i]);
        }

        this.listView.setLocation(this.listView.posX, this.listView.posY, -1, -1);
        this.setState(STATE_LIST);
    }

    /**
     * Toggles child visibility by id; the menu and list views focus their main widget, and the
     * detail view leaves focus as it was.
     */
    private void setState(int i) {
        this.state = (byte)i;
        UiComponent button;
        if(i == 0) {
            this.hideComponent(88004);
            this.hideComponent(88007);
            this.hideComponent(88013);
            this.showComponent(88003);
            this.showComponent(88011);
            this.showComponent(88012);
            this.focusComponent(88003);
        } else if(i == STATE_LIST) {
            (button = this.pageLabel).leftKey = -1;
            button.rightKey = -1;
            button.upKey = -1;
            button.downKey = -1;
            this.showComponent(88007);
            this.showComponent(88013);
            this.showComponent(88004);
            this.hideComponent(88003);
            this.hideComponent(88011);
            this.hideComponent(88012);
            this.hideComponent(88010);
            this.hideComponent(88009);
            this.focusComponent(88007);
        } else if(i == STATE_DETAIL) {
            this.hideComponent(88004);
            this.hideComponent(88007);
            this.hideComponent(88013);
            this.showComponent(88010);
            this.showComponent(88009);
        }

    }

    /**
     * Clearing the singleton makes the next getInstance build a fresh screen instead of reusing
     * stale widgets and page data.
     */
    public final void dispose() {
        super.dispose();
        instance = null;
    }
}
