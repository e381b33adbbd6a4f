/*
 * A singleton quest dialog screen that shows an NPC's quest text and step choices, sends the
 * player's choice to the server and parses quest detail packets. setTarget stores the target id
 * and type, which every outgoing sendShortBytes call repeats as its first two fields. handleStage
 * loads either a step list (stage 1) into the text boxes and selection list, or an option list
 * (stage 2) shown as a dialog, and onCommand then sends the chosen entry's type byte. handlePacket
 * rebuilds a reward summary and a list of TaskInfo entries from packet 10160 and reacts to a few
 * other packet types. onEnter must run before handleStage or paint, because it binds the child
 * widgets they use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class QuestPanel extends BaseScreen
{
    /**
     * Shared instance created lazily by getInstance and reset to null by dispose, so the next call
     * after dispose builds a fresh panel.
     */
    private static QuestPanel instance;
    private short targetNpcId;
    private ScrollableTextList chatBox;
    private SelectionList panel;
    private ScrollableTextList textBox;
    /**
     * Status byte from packet 10160; with hasRewards set, a value of 2 or 4 selects the name and
     * description layout for the rest of that packet.
     */
    private byte state;
    private boolean hasRewards;
    private String[] names;
    private String[] descs;
    private int expGain;
    private int moneyGain;
    private String[] itemNames;
    private short[] itemCounts;
    private short[] itemPrices;
    private String summary;
    /**
     * TaskInfo entries from the latest 10160 packet; it is cleared before each parse, so entries
     * never build up across packets.
     */
    private ObjectList inventory = new ObjectList();
    private short targetId;
    private byte targetType;
    /**
     * Set to 1 or 2 by handleStage, and to 1 by command 22; it decides what the left command
     * sends.
     */
    private byte stage;
    private String taskTitle;
    private String taskNpc;
    private String taskText;
    private String[] taskSteps;
    /**
     * Parallel to taskSteps: index i holds the type byte sent when panel row i is chosen.
     */
    private byte[] stepTypes;
    private String[] optionTexts;
    /**
     * Parallel to optionTexts: index i holds the type byte sent when dialog row i is chosen.
     */
    private byte[] optionTypes;
    /**
     * Passed through advanceState with step 1 each time showOptions runs; paint draws the focus
     * ring only while it is 0.
     */
    private int menuState;

    public static QuestPanel getInstance()
    {
        if (instance == null)
        {
            instance = new QuestPanel();
        }
        return instance;
    }

    /**
     * Binds the three child widgets by id; handleStage and paint dereference them, so calling
     * either before this would fail with a null reference.
     */
    public final void onEnter()
    {
        super.onEnter();
        this.chatBox = (ScrollableTextList) getChild(75006);
        this.panel = (SelectionList) getChild(75007);
        this.textBox = (ScrollableTextList) getChild(75009);
        this.panel.align = 13755095;
    }

    private void showOptions()
    {
        this.menuState = advanceState(this.menuState, 1);
        // Only when the new menuState is 1 and the game screen's target flag is set does the
        // dialog use the typed variant with type 0; every other case uses the plain dialog.
        if ((this.menuState == 1) && GameScreen2.getInstance().isTargetSelectedFlag())
        {
            UiManager.showDialogWithType(this, this.optionTexts, 0);
            return;
        }
        UiManager.showDialog(this, this.optionTexts);
    }

    /**
     * The second argument is recorded through setLastKey before the base class handles the input.
     */
    public final void handleInput(int x, int y, int width, int height)
    {
        super.setLastKey(y);
        super.handleInput(x, y, width, height);
    }

    public final void paint(Graphics g)
    {
        super.paint(g);
        // The ring covers the panel's first row just below its header, drawn only while a target
        // is flagged and menuState is still 0.
        if (GameScreen2.getInstance().isTargetSelectedFlag()
                && (this.menuState == 0))
        {
            drawFocusRing(g, this.panel.posX, this.panel.posY + this.panel.getHeaderHeight(), this.panel.width,
                    this.panel.rowHeight);
        }
    }

    public final void onCommand(int commandId, UiComponent source)
    {
        // Command 1 and the left soft button share one path whose action depends on stage.
        if ((commandId == 1) || (source == leftButton))
        {
            if (stage == 1)
            {
                // The selected panel row indexes stepTypes; this stays in range because
                // handleStage builds the panel rows from taskSteps, which has the same length.
                PacketSender.sendShortBytes(targetId, targetType,
                        stepTypes[panel.getSelectedIndex()], (byte) 0, true);
                return;
            }
            // In stage 2 the options are shown again unless a type-37 screen is already on top.
            if (stage == 2)
            {
                if (!UiManager.getInstance().isTopScreenType37())
                {
                    showOptions();
                    return;
                }
            }
            return;
        }
        if (commandId == 22)
        {
            // Forces stage 1 without reading new data, so the next left command sends the selected
            // step type.
            stage = 1;
            return;
        }
        if (commandId == 4)
        {
            // Confirmation is ignored outside stage 2.
            if (stage != 2)
            {
                return;
            }
            // Without a type-37 screen on top the choice comes from the panel and stepTypes;
            // otherwise source is a ListMenu whose selected index picks from optionTypes, so
            // choosing its row 1 sends optionTypes[1].
            if (!UiManager.getInstance().isTopScreenType37())
            {
                PacketSender.sendShortBytes(targetId, targetType,
                        stepTypes[panel.getSelectedIndex()], (byte) 0, true);
            } else
            {
                PacketSender.sendShortBytes(targetId, targetType,
                        optionTypes[((ListMenu) source).getSelectedIndex()], (byte) 0, true);
            }
            // After either send the panel returns to screen 20 and the game screen's selection is
            // cleared.
            UiManager.getInstance().openScreen(20);
            GameScreen2.getInstance().clearSelection(false);
            return;
        }
        if (source == rightButton)
        {
            // The right button cancels: it clears the selection and leaves without sending
            // anything.
            GameScreen2.getInstance().clearSelection(false);
            UiManager.getInstance().openScreen(20);
            return;
        }
        if (commandId == 9)
        {
            TextButton sourceButton = (TextButton) source;
            // Button text holds two comma-separated numbers; for text "3,5" command 9 sends 3 with
            // the final flag true.
            String[] parts = GraphicsUtil.split(sourceButton.text, ",");
            PacketSender.sendShortBytes(targetId, targetType, Byte.parseByte(parts[0]),
                    (byte) 0, true);
            return;
        }
        if (commandId == 10)
        {
            TextButton sourceButton = (TextButton) source;
            // For the same text "3,5" command 10 sends the second number, 5, with the final flag
            // false; Byte.parseByte throws NumberFormatException on text that is not a number in
            // the byte range.
            String[] parts = GraphicsUtil.split(sourceButton.text, ",");
            PacketSender.sendShortBytes(targetId, targetType, Byte.parseByte(parts[1]),
                    (byte) 0, false);
            return;
        }
    }

    /**
     * Reads fields in the exact order the server writes them; every branch ends by returning
     * false.
     */
    public final boolean handlePacket(Packet pkt)
    {
        switch (pkt.type)
        {
            case 10160:
            {
                Packet packet = pkt;

                QuestPanel questPanel = this;
                questPanel.inventory.clear();
                // A short and two strings are read and discarded only to move the read position
                // past them.
                packet.readShort();
                packet.readString();
                packet.readString();
                questPanel.state = packet.readByte();
                questPanel.hasRewards = packet.readBoolean();
                // Each reward part is appended followed by the separator character; with expGain
                // 50, moneyGain 0 and one item named X the result is "Kinh nghiệm: 50ξvật phẩm:
                // Xξ".
                questPanel.summary = "";

                // EXP
                questPanel.expGain = packet.readInt();
                if (questPanel.expGain > 0)
                {
                    questPanel.summary += "Kinh nghiệm: " + questPanel.expGain + "ξ";
                }

                // Money
                questPanel.moneyGain = packet.readInt();
                if (questPanel.moneyGain > 0)
                {
                    questPanel.summary += "Kim tiền: " + questPanel.moneyGain + "ξ";
                }

                // Item
                byte itemCount = packet.readByte();
                // The three arrays share the count byte as their size; a negative byte would make
                // Java throw NegativeArraySizeException here.
                questPanel.itemNames = new String[itemCount];
                questPanel.itemCounts = new short[itemCount];
                questPanel.itemPrices = new short[itemCount];
                // Each item is read as name, count and price, in that order.
                for (int i = 0; i < itemCount; i++)
                {
                    questPanel.itemNames[i] = packet.readString();
                    questPanel.itemCounts[i] = packet.readShort();
                    questPanel.itemPrices[i] = packet.readShort();
                    questPanel.summary += "vật phẩm: " + questPanel.itemNames[i] + "ξ";
                }

                boolean hasExtraItem;
                if (questPanel.hasRewards)
                {
                    QuestPanel questPanel2 = questPanel;

                    // The list of name and description pairs is read only when state is 2 or 4;
                    // any other state reads a single task with its requirements.
                    hasExtraItem = questPanel2.state == 2 || questPanel2.state == 4;
                    if (questPanel2.hasRewards && hasExtraItem)
                    {

                        byte rewardCount = packet.readByte();
                        questPanel.names = new String[rewardCount];
                        questPanel.descs = new String[rewardCount];

                        for (int i = 0; i < rewardCount; i++)
                        {
                            questPanel.names[i] = packet.readString();
                            questPanel.descs[i] = packet.readString();

                            // result is not used
                            String entryText = questPanel.names[i] + "---  " + questPanel.descs[i];
                        }

                        // result is not used
                        String countText = "Dnum:  " + rewardCount;
                    } else
                    {
                        // Each requirement entry is read count first and name second, the reverse
                        // of the field order in the arrays passed to TaskInfo.
                        byte taskType = packet.readByte();
                        String taskNameX = packet.readString();
                        byte requirementCount = packet.readByte();
                        String[] requirementNames = new String[requirementCount];
                        byte[] requirementCounts = new byte[requirementCount];
                        for (int i = 0; i < requirementCount; i++)
                        {
                            byte cursor = packet.readByte();
                            requirementCounts[i] = cursor;
                            String destName = packet.readString();
                            requirementNames[i] = destName;
                        }
                        // offsetFor supplies the second argument, and both byte fields are -1 for
                        // this kind of entry.
                        TaskInfo taskInfo = new TaskInfo(taskNameX, offsetFor(taskType),
                                (byte) -1, (byte) -1, requirementNames, requirementCounts);
                        questPanel.inventory.add(taskInfo);
                        // result is not used
                        String taskLabel = taskNameX + ":  " + taskType;

                    }
                } else
                {
                    // Without rewards the packet carries taskCount tasks, then one main task with
                    // an explicit id and two bytes, then one final task.
                    byte taskCount = packet.readByte();
                    for (int i = 0; i < taskCount; i++)
                    {
                        byte taskType = packet.readByte();
                        String taskName = packet.readString();
                        byte sunCount = packet.readByte();
                        String[] sunNames = new String[sunCount];
                        byte[] sunCounts = new byte[sunCount];

                        for (int i2 = 0; i2 < sunCount; i2++)
                        {
                            sunCounts[i2] = packet.readByte();
                            sunNames[i2] = packet.readString();
                        }

                        TaskInfo taskInfo;
                        // Types 1 and 2 carry a short and two bytes after their requirement list;
                        // other types read nothing more and use offsetFor with -1 for both byte
                        // fields.
                        if (taskType != 1 && taskType != 2)
                        {
                            taskInfo = new TaskInfo(taskName, offsetFor(taskType),
                                    (byte) -1, (byte) -1, sunNames, sunCounts);
                            questPanel.inventory.add(taskInfo);
                        } else
                        {
                            short id = packet.readShort();
                            short j = packet.readByte();
                            short funCount = packet.readByte();
                            taskInfo = new TaskInfo(taskName, id, (byte) j, (byte) funCount, sunNames,
                                    sunCounts);
                            questPanel.inventory.add(taskInfo);
                        }
                    }

                    byte mainType = packet.readByte();
                    String taskName = packet.readString();

                    byte subCount = packet.readByte();
                    String[] subNames = new String[subCount];
                    byte[] subCounts = new byte[subCount];
                    for (int i = 0; i < subCount; i++)
                    {
                        byte read = packet.readByte();
                        subCounts[i] = read;
                        String read2 = packet.readString();
                        subNames[i] = read2;
                    }

                    // Java evaluates arguments left to right, so the short is read before the two
                    // bytes, matching the wire order.
                    TaskInfo taskInfo = new TaskInfo(taskName, packet.readShort(), packet.readByte(), packet.readByte(), subNames, subCounts);
                    questPanel.inventory.add(taskInfo);

                    // Reading the rest.
                    byte taskType2 = packet.readByte();
                    String taskName2 = packet.readString();
                    byte subCount2;

                    // subCount2 is assigned inside the array-size expression so both arrays get
                    // the same length.
                    String[] subNames2 = new String[subCount2 = packet.readByte()];
                    byte[] subCounts2 = new byte[subCount2];

                    for (int i = 0; i < subCount2; i++)
                    {
                        byte read2 = packet.readByte();
                        subCounts2[i] = read2;
                        String read3 = packet.readString();
                        subNames2[i] = read3;
                    }
                    TaskInfo taskInfo2 = new TaskInfo(taskName2, offsetFor(taskType2),
                            (byte) -1, (byte) -1, subNames2, subCounts2);
                    questPanel.inventory.add(taskInfo2);

                }
            }
            break;

            case 10161:
            {
                // The screen is switched to 20 before the received text is shown.
                UiManager.getInstance().openScreen(20);
                UiManager.getInstance().showTextInfo(pkt.readString());
            }
            break;

            case 10166:
                // Packet 10166 carries an NPC id, handled by removeById.
                removeById(pkt);
                break;

            case 10167:
            {
                // Packet 10167 returns to screen 20 only if the last 10160 packet had hasRewards
                // set.
                if (hasRewards)
                {
                    UiManager.getInstance().openScreen(20);
                }

            }
            break;

            default:
                break;
        }
        return false;
    }

    public final void dispose()
    {
        super.dispose();
        instance = null;
    }

    /**
     * Maps task type 3 to -2, type 4 to -1 and every other type to 0.
     */
    private static short offsetFor(byte taskType)
    {
        switch (taskType)
        {
            case 3:
                return -2;
            case 4:
                return -1;
            default:
                return 0;
        }
    }

    /**
     * The third argument is accepted but not stored.
     */
    public final void setTarget(short targetId, byte targetType, byte extra)
    {
        this.targetId = targetId;
        this.targetType = targetType;
    }

    public final void handleStage(byte newStage, Packet packet)
    {
        // Stage is stored before any fields are read, so onCommand acts on the new stage even if
        // reading fails partway.
        this.stage = newStage;
        switch (this.stage)
        {
            case 1:
            {
                this.taskTitle = packet.readString();
                this.taskNpc = packet.readString();
                this.taskText = packet.readString();
                // Old arrays are dropped and rebuilt at the new count, so step data from a
                // previous quest never mixes in.
                byte count = packet.readByte();
                this.taskSteps = null;
                this.stepTypes = null;
                this.taskSteps = new String[count];
                this.stepTypes = new byte[count];

                for (int stepIndex = 0; stepIndex < count; stepIndex++)
                {
                    this.taskSteps[stepIndex] = packet.readString();
                    this.stepTypes[stepIndex] = packet.readByte();
                }

                QuestPanel questPanel = this;
                // Title and NPC name are joined by a colon and the separator, then wrapped to the
                // chat box width.
                MarkupText markupText = MarkupText.create(
                        questPanel.taskTitle + ":" + "ξ" + questPanel.taskNpc,
                        ((ScrollableTextList) questPanel.chatBox).width, false
                );

                questPanel.textBox.reset();
                questPanel.textBox.addText(questPanel.taskText);
                questPanel.chatBox.reset();
                questPanel.chatBox.addItem(markupText);
                questPanel.panel.clearItems();
                // Rows are appended in step order, keeping panel indexes aligned with stepTypes
                // for onCommand.
                for (int j = 0; j < questPanel.taskSteps.length; j++)
                {
                    questPanel.panel.appendStyledItem(questPanel.taskSteps[j]);
                }

                // The menu may be absent, so its single option is set only when it exists.
                if (this.menu != null)
                {
                    this.menu.setOptions(new String[]
                            {
                                "Thông tin nhiệm vụ"
                            });
                }
            }
            break;

            case 2:
            {
                byte count = packet.readByte();
                this.optionTexts = null;
                this.optionTypes = null;
                this.optionTexts = new String[count];
                this.optionTypes = new byte[count];

                for (int index = 0; index < count; index++)
                {
                    this.optionTexts[index] = packet.readString();
                    this.optionTypes[index] = packet.readByte();
                }

                // Options are shown only when no type-37 screen is on top; otherwise the selection
                // is cleared and the panel returns to screen 20 without showing them.
                if (!UiManager.getInstance().isTopScreenType37())
                {
                    showOptions();
                    return;
                }

                GameScreen2.getInstance().clearSelection(false);
                UiManager.getInstance().openScreen(20);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Reads an NPC id and scans every object on the current map; each Npc whose actorId matches
     * gets a request sent through sendShortString and its dialog opened. The loop continues after
     * a match, so duplicate ids are each handled.
     */
    private void removeById(Packet pkt)
    {
        this.targetNpcId = pkt.readShort();

        ObjectList npcList = WorldMap.getInstance().getMap().objectList;
        int npcIndex = 0;

        while (true)
        {
            if (npcIndex >= npcList.size)
            {
                break;
            } else
            {
                // Each object in the map list is cast to Npc, so any other object type there would
                // throw ClassCastException.
                Npc npc = (Npc) npcList.get(npcIndex);
                if (this.targetNpcId == npc.actorId)
                {
                    PacketSender.sendShortString(npc.actorId, (byte) 0, null, true);
                    npc.showDialog(npc.actorId);
                }
                ++npcIndex;
            }
        }
    }

}
