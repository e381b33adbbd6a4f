/*
 * Drives a four-tab guild screen whose content comes from server packets: handlePacket routes
 * types 10720, 10702, 10723 and 10709 to readers that fill optionValues with per-row ids as
 * strings, then call a show method that switches tab and fills the matching widget. onCommand and
 * onActionButton read the selected row index back into optionValues to build outgoing packets, so
 * the id array must match the list currently shown. The ranking tab pages through currentPage and
 * totalPages, asking the server for each page.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GuildAppointmentScreen extends BaseScreen {
	// 当前是第二个页卡
	private static final byte TAB_SKILLS = 2;

	// 当前第三个页卡
	private static final byte TAB_RANKS = 3;

	/**
	 * Kept as one shared instance in the static field; dispose clears it so the next call builds a
	 * fresh screen.
	 */
	public static GuildAppointmentScreen getInstance() {
		if (instance == null) {
			instance = new GuildAppointmentScreen();
		}
		return instance;
	}

	/**
	 * Every widget field is resolved by child id here, and the show methods use them without null
	 * checks, so the screen must be entered before packets are handled.
	 */
	public final void onEnter() {
		// 设置项目 0
		titleText = (ScrollableTextList) getChild(96007);
		// 设置项目 1
		guildOptions = (SelectionList) getChild(96008);
		// 设置项目 2
		bodyText = (ScrollableTextList) getChild(96011);
		// 设置项目 3
		protectOptions = (SelectionList) getChild(96013);
		// 设置项目 4
		skillList = (ListBox) getChild(96015);
		// 设置项目 5
		headerInfo = (SegmentBar) getChild(96020);
		// 设置项目 6
		rankList = (ListBox) getChild(96016);
		// 设置项目 7
		prevButton = (TextButton) getChild(96017);
		// 设置项目 8
		nextButton = (TextButton) getChild(96018);
		// 设置项目 9
		pageLabel = (TextLabel) getChild(96019);
		// 继续初始化工作
		super.onEnter();
	}

	/**
	 * Lets the ranking tab page on key codes 15 and 16 before the key is recorded and passed on;
	 * on other tabs changePage does nothing.
	 */
	public final void handleInput(int i, int j, int k, int l) {
		changePage(j);
		super.setLastKey(j);
		super.handleInput(i, j, k, l);
		return;
	}

	// 按下上下翻页按钮以后触发此项目
	private void changePage(int i) {
		// Paging only acts on the ranking tab, and the page is moved first and then clamped: with
		// totalPages 3 and currentPage 2, code 16 raises it to 3, which is set back to 2 with an
		// info message instead of a request. Otherwise the new page is sent as request 10702,
		// whose reply readRankingPage uses to overwrite currentPage.
		if (currentTab == TAB_RANKS) {
			// 上一页
			if (i == 15) {
				// 当前页自减
				currentPage--;
				if (currentPage < 0) {
					currentPage = 0;
					UiManager.getInstance().showTextInfo("trang 1 hiện tại");
				} else {
					PacketSender.sendOpWithByte(10702, currentPage);
				}
			} else {
				if (i == 16) {
					currentPage++;
					if (currentPage >= totalPages) {
						currentPage = (byte) (totalPages - 1);
						UiManager.getInstance().showTextInfo(
								"trang cuối  hiện tại");
					} else {
						PacketSender.sendOpWithByte(10702, currentPage);
					}
				}
			}
		}
	}

	public final void paint(Graphics g) {
		super.paint(g);
		return;
	}

	public final void onCommand(int i, UiComponent uicomponent) {
		// j is the active tab; rightButton closes the screen on tab 0 and opens screen 20 on any
		// other tab.
		int j = currentTab;
		if (uicomponent == leftButton) {
			onActionButton(j);
		} else if (uicomponent == rightButton) {
			if (j == 0) {
				UiManager.getInstance().popScreen();
			} else {
				UiManager.getInstance().openScreen(20);
			}
		} else if (uicomponent == prevButton) {
			changePage(15);
		} else if (uicomponent == nextButton) {
			changePage(16);
		} else {
			// Code 1 from another component acts like the left button; code 4 is the reply from
			// the dialog opened by onActionButton, matched by its selected text against the same
			// string array that dialog was built from.
			if (i == 1) {
				onActionButton(j);
			} else {
				if (i == 4) {
					if (j == TAB_SKILLS) {
						ListMenu listmenu = (ListMenu) uicomponent;
						String s = listmenu.getSelectedItem();
						// The skill id is optionValues at the list index, stored by readSkills as
						// an int in decimal; the first action sends it as 10724, the second as
						// 10725 and also sets value 10725 in UiManager.
						if (s.equals(GameStrings.learnActions[0])) {
							int k = Integer
									.parseInt(optionValues[skillList.getSelectedIndex()]);
							Packet cmd1 = new Packet(10724);
							cmd1.writeInt(k);
							PacketSender.send(cmd1);
						} else {
							if (s.equals(GameStrings.learnActions[1])) {
								int l = Integer
										.parseInt(optionValues[skillList.getSelectedIndex()]);
								Packet cmd = new Packet(10725);
								cmd.writeInt(l);
								PacketSender.send(cmd);
								UiManager.getInstance().setValue(null, 10725);
							}
						}
					} else {
						// Rank rows carry long ids from readRankingPage; the first guild action
						// sends them in packet 10703, the second through sendLongQuery.
						if (j == 3) {
							ListMenu listmenu1 = (ListMenu) uicomponent;
							String s1 = listmenu1.getSelectedItem();
							if (s1.equals(GameStrings.guildActions[0][0])) {
								long l1 = Long
										.parseLong(optionValues[rankList.getSelectedIndex()]);
								Packet cmd = new Packet(10703);
								cmd.writeLong(l1);
								PacketSender.send(cmd);
								UiManager.getInstance().setValue(null, 10703);
							} else {
								if (s1.equals(GameStrings.guildActions[0][1])) {
									long l2 = Long
											.parseLong(optionValues[rankList
													.getSelectedIndex()]);
									PacketSender.sendLongQuery(l2);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns false after every packet, whether or not its type matched a case.
	 */
	public final boolean handlePacket(Packet pck) {
		switch (pck.type) {
		case 10720:
			showProtection(pck);
			break;
		case 10702:
			readRankingPage(pck);
			break;
		case 10723:
			readSkills(pck);
			break;
		// Appointment data is the target id and title, then a count of options, each a byte value
		// and a label; values are kept as strings so onActionButton can parse them back to a byte.
		case 10709:
			selectedId = pck.readLong();
			panelTitle = pck.readString();
			String as[] = new String[pck.readByte()];
			if (optionValues != null) {
				optionValues = null;
			}
			optionValues = new String[as.length];
			for (byte byte1 = 0; byte1 < as.length; byte1++) {
				optionValues[byte1] = (new StringBuffer()).append(
						pck.readByte()).toString();
				as[byte1] = pck.readString();
			}
			showAppointment(as);
			break;
		}
		return false;
	}

	private void onActionButton(int i) {
		if (UiManager.getInstance().isTopScreenType37()) {
			return;
		}
		// Tabs 2 and 3 only open a choice dialog whose result comes back through onCommand code 4;
		// tabs 0 and 1 send their request at once. Each case first checks the list has a first
		// item, so an empty list sends nothing.
		switch (i) {
		case 2:
			if (skillList.getItemAt(0) != null) {
				UiManager.showDialog(this, GameStrings.learnActions);
			}
			break;
		case 3:
			if (rankList.getItemAt(0) != null) {
				UiManager.showDialog(this,
						GameStrings.guildActions[0]);
			}
			break;
		case 0:
			if (guildOptions.getTextAt(0) != null) {
				long l = selectedId;
				byte byte0 = Byte.parseByte(optionValues[guildOptions.getSelectedIndex()]);
				// Request 10710 holds a leading zero byte, the id from the last 10709 packet and
				// the chosen option's byte value.
				Packet cmd = new Packet(10710);
				cmd.writeByte((byte) 0);
				cmd.writeLong(l);
				cmd.writeByte(byte0);
				PacketSender.send(cmd);
			}
			break;
		case 1:
			if (protectOptions.getTextAt(0) != null) {
				int j = Integer.parseInt(optionValues[protectOptions.getSelectedIndex()]);
				Packet cmd1 = new Packet(10721);
				cmd1.writeInt(j);
				PacketSender.send(cmd1);
			}
			break;
		}
	}

	/**
	 * Switches to tab 0 and builds the heading from the panelTitle just read, with a color tag
	 * placed before it.
	 */
	private void showAppointment(String as[]) {
		showTab(0);
		setOptions(new String[] { "Nhận chức và từ chức" });
		String s = (new StringBuffer())
				.append("Bổ nhiệm")
				.append(MarkupText.colorTag(6))
				.append(panelTitle)
				.append("|1l"
						+ "àm:").toString();
		titleText.reset();
		titleText.addText(s);
		guildOptions.clearItems();
		for (int i = 0; i < as.length; i++) {
			guildOptions.appendText(as[i]);
		}

		setFocus(guildOptions);
	}

	/**
	 * Reads the current protection name and count-prefixed int and label pairs, then shows the
	 * labels on tab 1 with the ints as strings in optionValues at the same index.
	 */
	private void showProtection(Packet cmd) {
		panelTitle = cmd.readString();
		String as[] = new String[cmd.readByte()];
		if (optionValues != null) {
			optionValues = null;
		}
		optionValues = new String[as.length];
		for (byte byte0 = 0; byte0 < as.length; byte0++) {
			optionValues[byte0] = (new StringBuffer()).append(cmd.readInt())
					.toString();
			as[byte0] = cmd.readString();
		}

		showTab(1);
		setOptions(new String[] { "Lựa chọn bảo vệ" });
		String s = (new StringBuffer()).append("Bảo vệ hiện tại:")
				.append(MarkupText.colorTag(6)).append(panelTitle).toString();
		bodyText.reset();
		bodyText.addText(s);
		protectOptions.clearItems();
		protectOptions.appendTexts(as);
		setFocus(protectOptions);
	}

	/**
	 * Each skill string is split on the ξ separator into lines, and each item is one font height
	 * per line: a string with two separators gives a three-line item 30 pixels narrower than the
	 * list.
	 */
	private void showSkills(String as[]) {
		showTab(2);
		setOptions(new String[] { "Kỹ năng bang hội" });
		skillList.clearItems();
		TextLineList atextlinelist[] = new TextLineList[as.length];
		for (int i = 0; i < as.length; i++) {
			String as1[] = WidgetPainter.splitString(as[i], "ξ");
			atextlinelist[i] = new TextLineList(skillList.width - 30,
					UiConstants.fontHeight * as1.length, 0, -1);
			atextlinelist[i].setLines(as1);
		}

		for (int j = 0; j < atextlinelist.length; j++) {
			skillList.addItem(atextlinelist[j]);
		}

		setFocus(skillList);
	}

	private void readSkills(Packet pck) {
		String as[] = new String[pck.readByte()];
		if (optionValues != null) {
			optionValues = null;
		}
		optionValues = new String[as.length];
		for (int i = 0; i < as.length; i++) {
			optionValues[i] = (new StringBuffer()).append(pck.readInt())
					.toString();
			as[i] = pck.readString();
		}

		showSkills(as);
	}

	/**
	 * as holds three header texts and as1 one row each, fields joined by &. abyte0 maps column 0
	 * to index 0, column 1 to 2 and column 2 to 1, used for the header tags and to look up
	 * ScriptEntry.sizes per column.
	 */
	private void showRanking(String as[], String as1[]) {
		showTab(3);
		setOptions(new String[] { "bảng bang hội" });
		byte byte0 = 2;
		byte byte1 = 0;
		byte byte2 = 1;
		byte abyte0[] = { byte1, byte0, byte2 };
		for (int i = 0; i < as.length; i++) {
			as[i] = (new StringBuffer()).append(MarkupText.exclamationTag(abyte0[i])).append(as[i]).toString();
		}

		headerInfo.setSegments(as, null);
		// The label is one-based: currentPage 0 of 4 pages shows 1/4.
		pageLabel.setText((new StringBuffer()).append(currentPage + 1).append("/").append(totalPages).toString());
		rankList.clearItems();
		SegmentBar listrows[] = new SegmentBar[as1.length];
		for (int j = 0; j < listrows.length; j++) {
			String as2[] = GraphicsUtil.split(as1[j], "&");
			listrows[j] = new SegmentBar(rankList.width - 10, 0, 0,
					-1);
			if (as2 != null) {
				for (int k = 0; k < as2.length; k++) {
					if (as2[k] != null) {
						// Cells are tagged by that size: 20 leaves the text bare, 24 adds tag 1,
						// any other value adds tag 2.
						int l = ScriptEntry.sizes[abyte0[k]];
						if (l != 20) {
							if (l == 24) {
								as2[k] = (new StringBuffer())
										.append(MarkupText.exclamationTag(1))
										.append(as2[k]).toString();
							} else {
								as2[k] = (new StringBuffer())
										.append(MarkupText.exclamationTag(2))
										.append(as2[k]).toString();
							}
						}
					}
				}

			}
			listrows[j].setSegments(as2, null);
			listrows[j].tag = 0xffffff;
			rankList.addItem(listrows[j]);
		}

		setFocus(rankList);
	}

	/**
	 * A total of 0 or less becomes 1, so the clamp in changePage keeps currentPage at 0 instead of
	 * setting it to -1.
	 */
	private void readRankingPage(Packet cmd) {
		currentPage = cmd.readByte();
		totalPages = cmd.readByte();
		if (totalPages <= 0) {
			totalPages = 1;
		}
		String as[] = new String[3];
		for (byte byte0 = 0; byte0 < 3; byte0++) {
			as[byte0] = cmd.readString();
		}

		// Each row is a long id, kept as a string in optionValues for onCommand, followed by its
		// display string.
		byte byte1 = cmd.readByte();
		if (optionValues != null) {
			optionValues = null;
		}
		optionValues = new String[byte1];
		String as1[] = new String[byte1];
		for (byte byte2 = 0; byte2 < byte1; byte2++) {
			optionValues[byte2] = (new StringBuffer()).append(cmd.readLong())
					.toString();
			as1[byte2] = cmd.readString();
		}

		String as2[] = as;
		String as3[] = as1;
		showRanking(as2, as3);
	}

	/**
	 * Clearing instance makes the next getInstance build a new screen with fresh widget
	 * references.
	 */
	public final void dispose() {
		super.dispose();
		instance = null;
		return;
	}

	private static GuildAppointmentScreen instance;

	private ScrollableTextList titleText;

	private SelectionList guildOptions;

	private ScrollableTextList bodyText;

	private SelectionList protectOptions;

	// Use for TAB_SKILLS
	private ListBox skillList;

	
	/**
	 * Column headings for the ranking tab.
	 */
	private SegmentBar headerInfo;

	// ListBox for TAB_RANKS
	private ListBox rankList;

	// 前一页
	private TextButton prevButton;
	// 后一页
	private TextButton nextButton;

	// page label 页数
	private TextLabel pageLabel;

	// 当前页数
	private byte currentPage;

	// 总页数
	private byte totalPages;

	// 任命消息中读取的编号
	private long selectedId;

	/**
	 * Title from the latest 10709 or 10720 packet, used in the tab heading.
	 */
	private String panelTitle;

	/**
	 * Ids of the rows now shown, as decimal strings at the same index as the visible list; each
	 * packet reader replaces it, and callers parse it as byte, int or long by tab.
	 */
	private String optionValues[];
}
