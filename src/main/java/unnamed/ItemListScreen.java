/*
 * Runs a screen for choosing one entry from a list received in packets and showing a second detail
 * entry that the server sends back. Two slots on the left (a button and a grid board) and two on
 * the right alternate as the active control. updateFocus rewires arrow-key navigation among
 * whichever of them are enabled. Confirm actions reach advance, which either moves focus or opens
 * an option dialog. The option picked returns through onCommand with code 4 and is applied to the
 * entry that `focused` recorded when the dialog opened.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen extends BaseScreen {
    public static ItemListScreen instance;
    private BattleBoard gridCursor;
    private BattleBoard gridDetailCursor;
    private TextButton actionButton;
    private TextButton listCursor;
    private TextLabel titleLabel;
    private TextButton detailCursor;
    private TextLabel detailLabel;
    private TextLabel countLabel;
    private SelectionList entryList;
    /**
     * Holds the entries not yet selected, in the same order as the rows of entryList, so a list
     * index can be used directly as an index here.
     */
    private ObjectList entries = new ObjectList();
    /**
     * The component the open dialog belongs to, set in openMenu and read when its answer arrives
     * in onCommand.
     */
    private UiComponent focused;
    private PetData selectedEntry;
    private PetData detailEntry;
    private Animator selectedBadge;
    private Animator detailBadge;

    public final void onEnter() {
        // Each child is looked up by its layout id, and every label is cleared, before the base
        // enter runs. The list button starts with focus.
        this.listCursor = (TextButton) this.getChild(99011);
        this.detailCursor = (TextButton) this.getChild(99014);
        this.listCursor.setFocusIndex(0);
        this.detailCursor.setFocusIndex(0);
        this.titleLabel = (TextLabel) this.getChild(99005);
        this.titleLabel.setText("");
        this.detailLabel = (TextLabel) this.getChild(99008);
        this.detailLabel.setText("");
        this.countLabel = (TextLabel) this.getChild(99009);
        this.countLabel.setText("");
        this.gridCursor = (BattleBoard) this.getChild(99015);
        this.gridDetailCursor = (BattleBoard) this.getChild(99016);
        this.gridCursor.setFocusIndex(0);
        this.gridDetailCursor.setFocusIndex(0);
        this.actionButton = (TextButton) this.getChild(99010);
        this.actionButton.setFocusIndex(0);
        this.entryList = (SelectionList) this.getChild(99012);
        this.setFocus(this.listCursor);
        super.onEnter();
    }

    private static void resetBounds(UiComponent component) {
        // -1 in every direction clears all navigation links before new ones are set.
        component.leftKey = -1;
        component.rightKey = -1;
        component.upKey = -1;
        component.downKey = -1;
    }

    private void updateFocus() {
        UiComponent target = null;
        // The list button is checked first, so if both left slots are enabled the list button gets
        // the links. The enabled left slot points left and right to the enabled right slot, and up
        // and down to actionButton, which points back to it.
        if (this.listCursor.enabled) {
            ItemListScreen.resetBounds(this.listCursor);
            target = this.gridDetailCursor.enabled ? this.gridDetailCursor : this.detailCursor;
            this.listCursor.leftKey = target.index;
            this.listCursor.rightKey = target.index;
            ItemListScreen.resetBounds(this.actionButton);
            this.listCursor.upKey = this.listCursor.downKey = this.actionButton.index;
            this.actionButton.upKey = this.actionButton.downKey = this.listCursor.index;
        } else if (this.gridCursor.enabled) {
            ItemListScreen.resetBounds(this.gridCursor);
            target = this.gridDetailCursor.enabled ? this.gridDetailCursor : this.detailCursor;
            this.gridCursor.leftKey = target.index;
            this.gridCursor.rightKey = target.index;
            ItemListScreen.resetBounds(this.actionButton);
            this.gridCursor.upKey = this.gridCursor.downKey = this.actionButton.index;
            this.actionButton.upKey = this.actionButton.downKey = this.gridCursor.index;
        }
        // The enabled right slot points back to whichever left slot is enabled, with the grid
        // board preferred.
        if (this.detailCursor.enabled) {
            ItemListScreen.resetBounds(this.detailCursor);
            target = this.gridCursor.enabled ? this.gridCursor : this.listCursor;
            this.detailCursor.leftKey = target.index;
            this.detailCursor.rightKey = target.index;
        } else if (this.gridDetailCursor.enabled) {
            ItemListScreen.resetBounds(this.gridDetailCursor);
            target = this.gridCursor.enabled ? this.gridCursor : this.listCursor;
            this.gridDetailCursor.leftKey = target.index;
            this.gridDetailCursor.rightKey = target.index;
        }
        // If focus was on a right-side slot, it moves to whichever of them is now enabled, so it
        // never stays on a disabled one.
        if (this.focusedComponent == this.gridDetailCursor || this.focusedComponent == this.detailCursor) {
            if (this.gridDetailCursor.enabled) {
                this.setFocus(this.gridDetailCursor);
            } else {
                this.setFocus(this.detailCursor);
            }
        }
    }

    public final void handleInput(int n, int n2, int n3, int n4) {
        // The key is recorded before the base class dispatches it.
        this.setLastKey(n2);
        super.handleInput(n, n2, n3, n4);
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
        if (this.selectedEntry != null) {
            // Each badge is centred on its button and drawn 20 px below the middle. advance is
            // called after every draw, so the animation moves one frame per paint.
            this.selectedBadge.setPosition(this.listCursor.posX + (this.listCursor.width >> 1), this.listCursor.posY + (this.listCursor.height >> 1) + 20);
            this.selectedBadge.flipped = false;
            this.selectedBadge.draw(graphics);
            this.selectedBadge.advance();
        }
        if (this.detailEntry != null) {
            this.detailBadge.setPosition(this.detailCursor.posX + (this.detailCursor.width >> 1), this.detailCursor.posY + (this.detailCursor.height >> 1) + 20);
            this.detailBadge.flipped = false;
            this.detailBadge.draw(graphics);
            this.detailBadge.advance();
        }
        // The focus frame for the grid boards is drawn here, after the badges, so it sits on top
        // of them.
        if (this.focusedComponent == this.gridCursor) {
            this.gridCursor.paintFocus(graphics, this.gridCursor.width, this.gridCursor.height);
        } else if (this.focusedComponent == this.gridDetailCursor) {
            this.gridDetailCursor.paintFocus(graphics, this.gridDetailCursor.width, this.gridDetailCursor.height);
        }
    }

    public final void onCommand(int n, UiComponent component) {
        // Code 1 is a confirm and code 4 a dialog choice. Any other code is handled by which
        // component sent it.
        if (n == 1) {
            this.advance();
            return;
        }
        if (n == 4) {
            String string;
            ListMenu listMenu = (ListMenu) component;
            PetData petData = null;
            // Picks the entry the dialog acts on: the highlighted list row, the selected entry, or
            // the detail entry.
            if (this.focused == this.entryList) {
                petData = (PetData) this.entries.get(this.entryList.getSelectedIndex());
            } else if (this.focused == this.listCursor) {
                petData = this.selectedEntry;
            } else if (this.focused == this.detailCursor) {
                petData = this.detailEntry;
            }
            // The dialog's choice is matched by comparing its text with the option strings.
            if ((string = listMenu.getSelectedItem()).equals(GameStrings.addCheckActionsAlt2[0])) {
                this.selectedEntry = petData;
                // Selecting takes the entry out of the list, loads a badge from its level,
                // rebuilds the rows and reports the entry's id.
                this.entries.remove(this.selectedEntry);
                this.selectedBadge = Animator.load("" + this.selectedEntry.level);
                this.selectedBadge.setFrame(0);
                this.refreshEntries();
                this.setFocus(this.focused);
                this.titleLabel.setText(petData.name);
                PacketSender.sendLongUpdate(petData.id);
                this.focusNext(this.gridCursor);
            } else if (string.equals(GameStrings.addCheckActionsAlt2[1])) {
                PacketSender.sendIdRequest(petData.id);
            } else if (string.equals(GameStrings.removeCheckActions[0])) {
                // Clearing puts the entry back at the end of the list and reports id 0 as the new
                // selection.
                this.selectedEntry = null;
                this.selectedBadge = null;
                this.focusPrevious(this.listCursor);
                this.entries.add(petData);
                this.refreshEntries();
                this.titleLabel.setText("");
                PacketSender.sendLongUpdate(0L);
            }
            return;
        }
        // The action button and the left soft button both behave like a confirm.
        if (component == this.actionButton || component == this.leftButton) {
            this.advance();
            return;
        }
        if (component == this.rightButton) {
            PacketSender.sendEmptyRequestB();
        }
    }

    private void advance() {
        // The focused component decides the result: the list opens the pick dialog and the action
        // button sends a reset request. The list button opens the removal dialog when it holds an
        // entry, or otherwise moves focus into the list if a row is highlighted. The two grid
        // boards open the dialog of the slot beside them, and the detail button does nothing.
        if (this.focusedComponent == this.entryList) {
            this.openMenu(this.focusedComponent);
            return;
        }
        if (this.focusedComponent == this.actionButton) {
            PacketSender.sendResetRequest((byte) 0);
            return;
        }
        if (this.focusedComponent == this.listCursor) {
            if (this.selectedEntry != null) {
                this.openMenu(this.focusedComponent);
                return;
            }
            if (this.entryList.getSelectedText() != null) {
                this.setFocus(this.entryList);
                return;
            }
        } else if (this.focusedComponent != this.detailCursor) {
            if (this.focusedComponent == this.gridCursor) {
                this.openMenu(this.listCursor);
                return;
            }
            if (this.focusedComponent == this.gridDetailCursor) {
                this.openMenu(this.detailCursor);
            }
        }
    }

    private void focusNext(UiComponent component) {
        // Focus passes through the slot's counterpart before landing on the target. Both cases end
        // with updateFocus, which rewires the links from the current enabled flags.
        if (component == this.gridCursor) {
            this.setFocus(this.listCursor);
            this.setFocus(component);
            this.setFocus(component);
        } else if (component == this.gridDetailCursor) {
            this.setFocus(this.detailCursor);
            this.setFocus(component);
        }
        this.updateFocus();
    }

    private void focusPrevious(UiComponent component) {
        // The reverse of focusNext: focus passes through the grid counterpart and comes back to
        // the button slot.
        if (component == this.listCursor) {
            this.setFocus(this.gridCursor);
            this.setFocus(component);
            this.setFocus(component);
        } else if (component == this.detailCursor) {
            this.setFocus(this.gridDetailCursor);
            this.setFocus(component);
        }
        this.updateFocus();
    }

    private void openMenu(UiComponent component) {
        // Stored so that onCommand can find which entry the dialog's answer applies to.
        this.focused = component;
        if (component == this.entryList) {
            UiManager.showDialog(this, GameStrings.addCheckActionsAlt2);
        } else if (component == this.listCursor) {
            UiManager.showDialog(this, GameStrings.removeCheckActions);
        } else if (component == this.detailCursor) {
            UiManager.showDialog(this, GameStrings.checkAction);
        }
    }

    @Override
    public final boolean handlePacket(Packet packet) {
        switch (packet.type) {
            // A count byte is followed by that many records, each a long id, a short level and a
            // name. New records are appended to the existing list and not cleared first.
            case 11121: {
                byte by = packet.readByte();
                int n = 0;
                while (n < by) {
                    long l = packet.readLong();
                    short s = packet.readShort();
                    String string = packet.readString();
                    this.entries.add(new PetData(l, string, s));
                    ++n;
                }
                this.refreshEntries();
                break;
            }
            case 11122: {
                // A true flag carries a level and a name for the detail entry. The entry gets id
                // -1 because no id is sent. A false flag clears the detail slot and moves focus
                // back to the button.
                if (packet.readBoolean()) {
                    short s = packet.readShort();
                    String string = packet.readString();
                    this.detailEntry = new PetData(-1L, string, s);
                    this.detailLabel.setText(string);
                    this.detailBadge = Animator.load("" + s);
                    this.detailBadge.setFrame(0);
                    this.focusNext(this.gridDetailCursor);
                    break;
                }
                this.detailEntry = null;
                this.detailLabel.setText("");
                this.focusPrevious(this.detailCursor);
                break;
            }
            case 11123: {
                UiManager.getInstance().openScreen(20);
            }
        }
        // Returns false for every packet type.
        return false;
    }

    private void refreshEntries() {
        // Rows are rebuilt from scratch in the same order as `entries`, which keeps row and entry
        // indices matched.
        this.entryList.clearItems();
        for (int i = 0; i < this.entries.size; ++i) {
            PetData petData = (PetData) this.entries.get(i);
            this.entryList.appendText(petData.name);
        }
    }

    @Override
    public final void dispose() {
        super.dispose();
        // Drops the static instance along with the entries, so outside code no longer reaches a
        // disposed screen.
        instance = null;
        this.entries.clear();
        this.selectedEntry = null;
        this.detailEntry = null;
    }
}
