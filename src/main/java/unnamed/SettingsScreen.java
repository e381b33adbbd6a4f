/*
 * Settings screen that edits two groups of option bytes held in the game data and writes them
 * back. On entry it lists three counters, sets up the sub-tab bar, measures the social radio
 * buttons (ids 25009-25019) and the display radio buttons (ids 25036-25045), and copies the stored
 * flag arrays into working arrays. Button presses change only those working arrays. paint draws a
 * ring for each button and fills the chosen one in each group, and the slider edits index 1 of the
 * second array. saveSettings stores and applies the arrays; closing with differences asks first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 设置界面
public final class SettingsScreen extends BaseScreen {

	/**
	 * Created lazily by getInstance and cleared by dispose, so the next getInstance after disposal
	 * builds a fresh screen.
	 */
	private static SettingsScreen instance;
	/**
	 * Reset to false on entry and on menu entry 6, and set to true whenever action 13 arrives.
	 */
	private boolean[] changed = new boolean[1];

	private ScrollableTextList helpList;
	private ScrollableTextList infoList;

	private TextTabBar optionList;

	private GameScreen2 gameState;

	/**
	 * Working copy of gameData.soundFlags made in initComponents; each entry is the chosen
	 * button's position inside its group.
	 */
	private byte[] firstGroupValues;
	/**
	 * Working copy of gameData.otherFlags; index 1 holds the shown-player count driven by the
	 * slider, and the other indices hold button positions.
	 */
	private byte[] secondGroupValues;
	private IconTextItem slider; // 滑块
	private ListBox panel; // 设置面板

	private int[][] slotCoords; // 第一组坐标
	private int[][] altSlotCoords; // 第二组坐标
	/**
	 * The first four sizes sum to 3+3+3+2 = 11, the same count as the slotCoords entries and the
	 * buttons 25009-25019.
	 */
	private int[] groupSizes = { 3, 3, 3, 2, 2 }; // 每组槽位数量

	/**
	 * Added whole to helpList in initComponents and shown only on sub-tab 2.
	 */
	private String helpText = "|031、Thiết lập thỉnh cầu làm bạn ξ"
			+ "|01Thủ công：Khi nhận được thỉnh cầu làm bạn，mở ra của sổ，người chơi tự chọn chấp nhận hay không. ξ"
			+ "Tự động chấp nhận：Khi nhận được thỉnh cầu làm bạn，tự động chấp nhận thỉnh cầu làm bạn. ξ"
			+ "Tự động từ chối：khi nhận được thỉnh cầu，Tự động từ chối. ξ"
			+ "|032、Thiết lập thỉnh cầu Sư đồξ"
			+ "|01Thủ công： Khi nhận được thỉnh cầu Bái Sư hoặc thỉnh cầu Thu Đồ，mở cửa sổ，người chơi tự chọn chấp nhận hay không. ξ"
			+ "Tự động chấp nhận：khi nhận được  thỉnh cầu Bái Sư hoặc thỉnh cầu Thu Đồ，tự động chấp nhận  thỉnh cầu Bái Sư hoặc thỉnh cầu Thu Đồ. ξ"
			+ "Tự động từ chối：Khi nhận được thỉnh cầu Bái Sư hoặc thỉnh cầu Thu Đồ，Tự động từ chối thỉnh cầu Bái Sư hoặc thỉnh cầu Thu Đồ. ξ"
			+ "|033、Thiết lập thông tin Chatξ"
			+ "|01Mở：khi đang chơi hiển thị thông tin Chat. ξ"
			+ "Đóng：khi đang chơi không hiển thị thông tin Chat. ξ"
			+ "|034、Thông tin của Bản Đồ nhỏξ"
			+ "|01Đơn giản：Bản Đồ nhỏ hiển thị địa hình、Icon của nhiệm vụ、đích đến . ξ"
			+ "Chi tiết：Trong bản đồ nhỏ hiển thị địa hình、icon nhiệm vụ、đích đến và quái vật. ξ"
			+ "Không hiển thị ：Không hiển thị trong bản đồ nhỏ. ξ"
			+ "|035、Thiết lập hiển thị nhân vậtξ"
			+ "|01Hiển thị：Hiển thị người chơi khác. ξ"
			+ "Không hiển thị ：Không hiển thị người chơi khác. ξ"
			+ "|036、\tThiết lập hiển thị số ngườiξ"
			+ "|01Trong điều kiện chọn hiển thị người chơi khác，số người mới có thể hiển thị，phạm vi 10-30 người. ξ"
			+ "|037、\tThiết lập hiển thị Tênξ"
			+ "|01 Hiển thị：hiển thị tên người chơi. ξ"
			+ "Không hiển thị：Không hiển thị tên người chơi. ξ"
			+ "|038、\tThiết lập hiển thị PET ξ"
			+ "|01Hiển thị：Hiển thị hình của PET. ξ"
			+ "Không hiển thị ：Không hiển thị pet của PET. ξ"
			+ "|039、Thiết lập hiển thị pet cưỡiξ"
			+ "|01Hiển thị：Hiển thị Pet cưỡi. ξ"
			+ "Không hiển thị：không hiển thị Pet cưỡi. ξ"
			+ "|0310、Chất lượng đồ họaξ"
			+ "|01Hoa Lệ：hình ảnh có hiệu ứng và ánh sáng vô cùng phong phú hoa lệ. ξ"
			+ "Đơn Giản：hình ảnh có hiệu ứng và ánh sáng đơn giản. ";

	/**
	 * Lazy singleton with no locking, so it is meant to be called from the UI thread.
	 */
	public static SettingsScreen getInstance() {
		if (instance == null)
			instance = new SettingsScreen();

		return instance;
	}

	public final void onEnter() {
		// The three lines are rebuilt on every entry so the numbers are current; reset clears the
		// previous lines first.
		infoList = (ScrollableTextList) getChild(25006);
		infoList.reset();
		// Shifting right by 10 divides by 1024, so a length of 5120 adds 5. The loop below reads
		// stats and units by the label index, so trafficLabels must have at most three entries.
		int[] stats = {
				SaveData.brightnessLevel + (PacketWriter.length >> 10),
				SaveData.difficultyLevel + (PacketReader.bytesRead >> 10),
				SaveData.volumeLevel };
		String[] units = { " K", " K", " S" };
		for (int i = 0; i < GameStrings.trafficLabels.length; i++)
			infoList.addText(GameStrings.trafficLabels[i] + "  " + stats[i]
					+ units[i]);

		changed[0] = false;
		// Rebuilds the working arrays from gameData, so edits left unsaved from a previous visit
		// are dropped before the base class enters.
		initComponents();
		super.onEnter();
	}

	public final boolean handlePacket(Packet evt) {
		// Consumes no packets, so each packet is left to other handlers.
		return false;
	}

	public final void handleInput(int x, int y, int w, int h) {
		// Records the second argument as the last key before the base class handles the input.
		super.setLastKey(y);
		super.handleInput(x, y, w, h);
	}

	public final void paint(Graphics g) {
		super.paint(g);

		// Rings and dots are drawn only when menu entry 3 is selected, and only on sub-tab 0 or 1.
		if (menu.getSelectedIndex() == 3) {
			if (optionList.getSelectedIndex() == 0) {
				g.setColor(0xff);

				for (int i = 0; i < slotCoords.length; i++) {
					g.drawArc(slotCoords[i][0], slotCoords[i][1], 11, 11, 0, 360);
				}

				g.setColor(0xff00);
				int baseOffset = 0;
				// The slot index is the start of group g4 plus its value. For g4=1 baseOffset is
				// 6, so the index is 6-1-2+v = 3+v. For g4=3 baseOffset is 11, so the index is
				// 11-1-1+v = 9+v.
				for (int g4 = 0; g4 < firstGroupValues.length; g4++) {
					baseOffset += groupSizes[g4];
					// The 9-pixel dot is offset by 2 so that it sits centred inside the 11-pixel
					// ring drawn at the same slot.
					g.fillArc(
							slotCoords[g4 == 0 ? firstGroupValues[g4]
									: baseOffset - 1
											- (groupSizes[g4] - 1)
											+ firstGroupValues[g4]][0] + 2,
							slotCoords[g4 == 0 ? firstGroupValues[g4] : baseOffset
									- 1 - (groupSizes[g4] - 1) + firstGroupValues[g4]][1] + 2,
							9, 9, 0, 360);
				}
				return;
			}

			if (optionList.getSelectedIndex() == 1) {
				g.setColor(0xff);

				for (int i = 0; i < altSlotCoords.length; i++) {
					g.drawArc(altSlotCoords[i][0], altSlotCoords[i][1], 11, 11, 0,
							360);
				}

				int f = 0;
				g.setColor(0xff00);
				// Each remaining index owns two slots, so the slot is value + 2f. For i=0 the slot
				// is v, for i=2 it is 2+v, and for i=5 (f=4) it is 8+v.
				for (int i = 0; i < secondGroupValues.length; i++) {
					if (i != 1) { // skip the slider value
						if (i > 1) {
							f = i - 1;
						}
						g.fillArc(
								altSlotCoords[secondGroupValues[i] + (f << 1)][0] + 2,
								altSlotCoords[secondGroupValues[i] + (f << 1)][1] + 2,
								9, 9, 0, 360);
					}
				}
			}
		}
	}

	public final void onCommand(int action, UiComponent source) {

		// The left button saves only when menu entry 3 is selected; on any other entry it does
		// nothing.
		if (source == leftButton) {
			if (menu.getSelectedIndex() == 3) {
				saveSettings();
				return;
			}
		} else {
			if (source == rightButton) {
				// Compares the working arrays with gameData. If they differ, the dialog's confirm
				// choice comes back as action 9, which saves.
				if (hasChanges()) {
					UiManager.getInstance().showChoiceDialogWithText(
							this,
							"Thiết lập có thay đổi！Bạn có muốn giữ lại thiết lập này！",
							9, null, "Đóng");
					return;
				}

				UiManager.getInstance().popScreen();
				return;
			}

			// Commands from the option buttons skip this block and go to the focusedComponent
			// handling at the end of the method.
			if (!(source.index >= 25009 && source.index <= 25019
					|| source.index >= 25036 && source.index <= 25045)) {
				if (source == rightButton) {
					if (hasChanges()) {
						UiManager.getInstance().showChoiceDialogWithText(
								this,
								"Thiết lập có thay đổi！Bạn có muốn giữ lại thiết lập này！",
								9, null, "Đóng");
						return;
					}

					UiManager.getInstance().openScreen(20);
					return;
				}

				// Action 9 is the id given to the unsaved-changes dialog above, so confirming it
				// saves and then opens screen 20.
				if (action == 9) {
					saveSettings();
					return;
				}

				if (action == 10) {
					UiManager.getInstance().openScreen(23);
					return;
				}

				if (action == 7) {
					// shown player count, at most 30
					if (secondGroupValues[1] >= 30) {
						secondGroupValues[1] = 30;
					} else {
						secondGroupValues[1] = (byte) (secondGroupValues[1] + 1);
					}
					// Keeps the slider drawing in step with secondGroupValues[1]; paint never
					// draws this index itself.
					slider.setValue(secondGroupValues[1]);
					return;
				}

				if (action == 6) {
					// shown player count, at least 10
					if (secondGroupValues[1] <= 10) {
						secondGroupValues[1] = 10;
					} else {
						secondGroupValues[1] = (byte) (secondGroupValues[1] - 1);
					}
					slider.setValue(secondGroupValues[1]);
					return;
				}

				// Action 24 is the id passed by the change-character confirmation under menu entry
				// 4.
				if (action == 24) {
					GameScreen2.getInstance().resetGame();
					GameScreen2.getInstance().isPaused = false;
					PacketSender.sendHeartbeat();
					PacketSender.sendLongAction(Globals.startTime);
					return;
				}

				if (action == 13) {
					changed[0] = true;
					switch (menu != null ? menu
							.getSelectedIndex() : 0) {
					case 0:
						UiManager.getInstance().openScreen(20);
						return;

					case 1:
						UiManager.getInstance().openScreen(20);
						return;

					case 2:
						GameScreen2.getInstance().netSender.setupForm((byte) 20);
						UiManager.getInstance().openScreen(20);
						return;

					case 3:
						// Each sub-tab shows one of the help list, the social group or the display
						// group, hides the other two, and sets downKey to the first control of the
						// group it shows.
						showTab(1);
						switch (optionList.getSelectedIndex()) {
						case 0:
							hideGroupOneItems();
							showGroupTwoItems();
							hideComponent(25050);
							optionList.downKey = 25009;
							return;

						case 1:
							// Shows ids 25029-25045, which covers the display buttons 25036-25045,
							// and then focuses 25036.
							for (int i = 25029; i <= 25045; i++)
								showComponent(i);

							showComponent(25028);
							showComponent(25051);
							focusComponent(25036);
							showGroupOneItems();
							hideComponent(25050);
							optionList.downKey = 25036;
							return;

						case 2:
							showComponent(25050);
							showGroupTwoItems();
							showGroupOneItems();
							optionList.downKey = 25050;
							break;
						}
						return;

					case 4:
						UiManager.getInstance().showChoiceDialog(this,
								"Bạn xác nhận thay đổi nhân vật?", 24,
								(String[]) null);
						UiManager.getInstance().openScreen(20);
						return;

					case 5:
						UiManager.getInstance().openScreen(20);
						return;

					case 6:
						showTab(2);
						changed[0] = false;
						return;

					case 7:
						StringTable tbl = StringTable.getInstance();
						StringTable.handleCommand(tbl.keys[0][8][7], 7);
						return;

					case 8:
						UiManager.getInstance().openScreen(20);
						// The exit confirmation is owned by GameScreen2, so its action 11 goes to
						// that screen instead of this one.
						UiManager.getInstance().showChoiceDialog(
								GameScreen2.getInstance(), "Bạn xác nhận thoát game?",
								11, (String[]) null);
						return;

					default:
						return;
					}
				}

				return;
			}

			// the option buttons act on the currently selected component
			if (focusedComponent.index >= 25009 && focusedComponent.index <= 25019) {
				// For ids from 25012 the group is index/3 and the value is index%3. For 25015 the
				// index is 6, so group 2 gets value 0; for 25019 the index is 10, so group 3 gets
				// value 1. The first three ids set group 0 directly.
				int index = focusedComponent.index - 25009;
				if (focusedComponent.index < 25012)
					firstGroupValues[0] = (byte) (focusedComponent.index - 25009);
				else {
					firstGroupValues[(byte) (index / 3)] = (byte) (index - (index / 3) * 3);
				}
			} else if (focusedComponent.index >= 25036
					&& focusedComponent.index <= 25045) {
				// Pairs of ids map to indices 0, 2, 3, 4, 5, and index 1 is skipped for the
				// slider. For 25038 the index becomes 2 and offset becomes 4, so the value is 0.
				// For 25045 the index is 5 and offset is 11, so the value is 1.
				byte firstIdx = (byte) ((focusedComponent.index - 25036) / 2);
				int offset = focusedComponent.index - 25036;
				if (firstIdx > 0) {
					firstIdx++;
					offset += 2;
				}

				secondGroupValues[firstIdx] = (byte) (offset - (firstIdx << 1));
			}
		}
	}

	// 是否有变化
	private boolean hasChanges() {
		// Returns at the first element that differs from gameData; arrays that match return false.
		for (int i = 0; i < firstGroupValues.length; i++) {
			if (GameScreen2.getInstance().gameData.soundFlags[i] != firstGroupValues[i]) {
				return true;
			}
		}
		for (int i = 0; i < secondGroupValues.length; i++) {
			if (GameScreen2.getInstance().gameData.otherFlags[i] != secondGroupValues[i]) {
				return true;
			}
		}

		return false;
	}

	// 保存设置
	private void saveSettings() {
		// The stored fields now refer to these same arrays, so hasChanges reports no difference
		// until initComponents copies the arrays again.
		gameState.gameData.soundFlags = firstGroupValues;
		gameState.gameData.otherFlags = secondGroupValues;
		// The data is persisted before the game screen reapplies the music, sound and shown-player
		// settings from it.
		gameState.gameData.saveSettings();
		gameState.updateBgm();
		gameState.loadSoundSetting();
		gameState.loadShowPlayersSetting();
		PacketSender.sendKeyBytes();
		UiManager.getInstance().showTextInfo("Thiết lập thành công");
		UiManager.getInstance().openScreen(20);
	}

	// 初始化组件
	private void initComponents() {
		optionList = (TextTabBar) getChild(25052);
		optionList.setItems(GameStrings.functionResultDescLabels);
		optionList.reset();
		optionList.align = 0xA7A79C;

		slotCoords = new int[11][2];
		// Each button is widened by 15 and set to font height. The ring's y is centred on the
		// button: a height of 15 gives posY + 2.
		for (int i = 25009; i <= 25019; i++) {
			((TextButton) getChild(i))
					.setSize(
							((TextButton) getChild(i)).width + 15,
							UiConstants.fontHeight);
			slotCoords[i - 25009][0] = ((TextButton) getChild(i)).posX;
			slotCoords[i - 25009][1] = ((TextButton) getChild(i)).posY
					+ (((TextButton) getChild(i)).height - 11) / 2;

			((TextButton) getChild(i)).alignment = 2;
			((TextButton) getChild(i)).reserveSpace(26);
			((TextButton) getChild(i)).setFocusIndex(0);
		}

		altSlotCoords = new int[10][2];
		for (int i = 25036; i <= 25045; i++) {
			((TextButton) getChild(i))
					.setSize(
							((TextButton) getChild(i)).width + 15,
							UiConstants.fontHeight);
			altSlotCoords[i - 25036][0] = ((TextButton) getChild(i)).posX;
			altSlotCoords[i - 25036][1] = ((TextButton) getChild(i)).posY
					+ (((TextButton) getChild(i)).height - 11) / 2;

			((TextButton) getChild(i)).alignment = 2;
			((TextButton) getChild(i)).reserveSpace(26);
			((TextButton) getChild(i)).setFocusIndex(0);
		}

		// Starts in the sub-tab 0 layout, matching optionList.reset: help hidden, display group
		// hidden, social group shown with 25009 focused.
		hideComponent(25050);
		showGroupTwoItems();
		hideGroupOneItems();

		helpList = (ScrollableTextList) getChild(25050);
		helpList.reset();
		helpList.addText(helpText);
		helpList.resetSelection();

		gameState = GameScreen2.getInstance();

		// Copies the arrays so that edits stay local until saveSettings; hasChanges compares
		// against the originals.
		firstGroupValues = new byte[gameState.gameData.soundFlags.length];
		secondGroupValues = new byte[gameState.gameData.otherFlags.length];

		System.arraycopy(gameState.gameData.soundFlags, 0, firstGroupValues, 0,
				gameState.gameData.soundFlags.length);
		System.arraycopy(gameState.gameData.otherFlags, 0, secondGroupValues,
				0, gameState.gameData.otherFlags.length);

		panel = (ListBox) getChild(25051);
		slider = new IconTextItem(panel.width - 10, 0, 0, -1);
		slider.onResize();
		slider.setLabel("");
		// Must run after the arraycopy above, otherwise the slider would show a zero count.
		slider.setValue(secondGroupValues[1]);
		slider.setSize(panel.width - 10, 20);
		panel.addItem(slider);

	}

	// These three were named after the show/hide calls, which this screen had the other way round (sub-tab 0 focuses
	// 25009 and draws its radios, sub-tab 2 "Thuyet minh" is the help 25050): showGroupTwoItems hides the display
	// group 25028-25045/25051, showGroupOneItems hides the social group 25009-25019/25053-25056, hideGroupOneItems shows it.
	private void showGroupTwoItems() {
		// Hides ids 25028-25045 and panel 25051; sub-tab 1 shows them again.
		for (int i = 25029; i <= 25045; i++)
			hideComponent(i);

		hideComponent(25028);
		hideComponent(25051);
	}

	private void showGroupOneItems() {
		// Hides 25053-25056 and the social buttons 25009-25019.
		for (int i = 25053; i <= 25056; i++)
			hideComponent(i);

		for (int i = 25009; i <= 25019; i++)
			hideComponent(i);
	}

	private void hideGroupOneItems() {
		for (int i = 25053; i <= 25056; i++)
			showComponent(i);

		for (int i = 25009; i <= 25019; i++)
			showComponent(i);

		// Focus starts at the first social button, the same id that sub-tab 0 sets as downKey.
		focusComponent(25009);
	}

	// 清理资源
	public final void dispose() {
		super.dispose();
		// Clearing the singleton makes the next getInstance build a new screen; it does not reuse
		// this disposed one.
		instance = null;
	}

}
