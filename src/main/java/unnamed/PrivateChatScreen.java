/*
 * Shows incoming private messages one at a time, taking each from the front of the chat manager's
 * world history and removing it once shown. The left button sends a reply action to the sender of
 * the shown message; the right button advances to the next message and opens screen 20 when none
 * are left. Other commands handle a two-option popup acting on a chat entry screen, and applying
 * an item picked from an inventory screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 私聊界面
 */
public final class PrivateChatScreen extends BaseScreen {
    public static PrivateChatScreen instance;

    /**
     * Message currently on screen; its kind and timestamp go with the reply action, and it is null
     * once the queue is empty.
     */
    private TaggedValue pendingMessage;
    private TextLabel contactInfo;
    private ScrollableTextList chatList;

    public final void onEnter() {
        this.chatList = (ScrollableTextList) getChild(4006);
        this.chatList.reset();
        this.contactInfo = (TextLabel) getChild(4004);
        this.setOptions(new String[] {"私聊"});
        // Loads the first queued message before the base class finishes entering.
        this.showNextMessage();
        super.onEnter();
    }

    public final void dispose() {
        super.dispose();
    }

    private boolean showNextMessage() {
        int count = ChatManager.getInstance().worldHistory.size;
        if (count > 0) {
            TaggedValue msg = (TaggedValue) ChatManager.getInstance().worldHistory.first();
            this.contactInfo.setText(new StringBuffer().append(ChatManager.extractSender(msg.label)).append("对你说:").toString());
            // Content starts two characters after the marker; for a label X说:hi the index is 1 and
            // the content is hi.
            int colonIdx = msg.label.indexOf("说:");
            String content = msg.label.substring(colonIdx + 2);
            this.pendingMessage = msg;
            this.chatList.reset();
            this.chatList.addText(content);
            // Removing index 0 makes each message appear only once.
            ChatManager.getInstance().worldHistory.removeAt(0);
            return true;
        }
        this.pendingMessage = null;
        return false;
    }

    public final void onCommand(int action, UiComponent source) {
        if (source == this.leftButton) {
            String playerName = this.contactInfo.text;
            if (playerName.equals("GM")) {
                UiManager.getInstance().showTextInfo("不能对GM进行私聊，如需联系GM，请在系统菜单中进行.");
            } else {
                // The sender name is recovered from the label, which holds the name followed by
                // the says-to-you suffix.
                ChatManager.getInstance().sendAction(this.pendingMessage.kind, ChatManager.extractSender(this.contactInfo.text), this.pendingMessage.timestamp);
            }
        } else if (source == this.rightButton) {
            boolean hasMore = this.showNextMessage();
            if (!hasMore) {
                UiManager.getInstance().openScreen(20);
            }
        } else {
            if (action == 25) {
                // Opens a popup with the insert and view options, whose choice comes back as
                // action 4.
                UiManager.showDialog(this, new String[] {"插入", "查看"});
            } else if (action == 4) {
                ListMenu menu = (ListMenu) source;
                String selected = menu.getSelectedItem();
                if (selected.equals("查看")) {
                    UiManager ui = UiManager.getInstance();
                    // Both options act only when a type 107 screen is open; view requests that
                    // entry by id, insert closes it, and either way the screen is removed.
                    if (ui.findType107Screen() != null) {
                        ui = UiManager.getInstance();
                        ChatEntry chatEntry = (ChatEntry) UiManager.findType107Screen();
                        PacketSender.sendIdRequest(chatEntry.getEntryId());
                        ui = UiManager.getInstance();
                        UiManager.removeScreen(chatEntry);
                    }
                } else if (selected.equals("插入")) {
                    UiManager ui = UiManager.getInstance();
                    if (ui.findType107Screen() != null) {
                        ui = UiManager.getInstance();
                        ChatEntry chatEntry2 = (ChatEntry) UiManager.findType107Screen();
                        chatEntry2.close();
                        ui = UiManager.getInstance();
                        UiManager.removeScreen(chatEntry2);
                    }
                }
            } else if (action == 27) {
                UiManager ui = UiManager.getInstance();
                // Action 27 comes from an item list; an id not found in the type 36 inventory
                // screen ends the method with nothing applied.
                InventoryState inventory = (InventoryState) UiManager.findType36Screen();
                if (inventory != null) {
                    ItemList itemList = (ItemList) source;
                    Item item = inventory.findItemById(itemList.getSelectedId());
                    if (item == null) {
                        return;
                    }
                    inventory.applyItem(item);
                    // Asks the inventory screen to close once the item has been applied.
                    inventory.closeRequested = true;
                }
            }
        }
    }

    public final boolean handlePacket(Packet packet) {
        return false;
    }

    public final void handleInput(int keyCode, int eventType, int deltaX, int deltaY) {
        super.setLastKey(eventType);
        super.handleInput(keyCode, eventType, deltaX, deltaY);
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }
}
