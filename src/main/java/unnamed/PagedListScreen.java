/*
 * Drives a tabbed screen in which the selected index of the current screen's menu picks what the
 * soft keys, list taps and dialog choices do. Server packets refill one shared tasks list with
 * {text, id} string pairs, and the header bar and row panel of the matching tab are then rebuilt
 * from it. Packet 10708 also carries the page number and page count for the bottom tab, and 10726
 * fills a separate multi-line content panel. Dialog choices send packets keyed by the id of the
 * selected row. onEnter must run before any packet is handled, since it binds the child widgets
 * that every handler writes to.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PagedListScreen extends BaseScreen {

	/**
	 * Fetched in onEnter, where this screen registers as its listener; its keys and labels arrays
	 * supply the tab command and the list options.
	 */
	private StringTable session;
	/**
	 * Single flag set when a tab is opened with action 13 and cleared when packet 10704 or 10726
	 * arrives.
	 */
	private boolean[] pageLoaded = new boolean[1];
	/**
	 * Rows of whichever tab a packet loaded last: each element is a String[] of {display text, id
	 * as decimal string}, or just {text} after packet 10726. The top and bottom panels index into
	 * it by their selected row, so it has to match the list on screen.
	 */
	private ObjectList tasks;
	/**
	 * Option labels for the top tab's dialog; onCommand compares the chosen item against entries 0
	 * to 2.
	 */
	private final String[] primaryLabels;
	/**
	 * Option labels for the bottom tab's dialog, compared against entries 0 to 5.
	 */
	private final String[] secondaryLabels;

	private ScrollableTextList listView;
	private SegmentBar topButtonBar;
	private ListBox topPanel;
	private SegmentBar bottomButtonBar;
	private ListBox bottomPanel;
	private TextButton prevButton;
	private TextButton nextButton;
	private TextLabel pageLabel;
	/**
	 * Zero-based page of the bottom tab; changePage moves it before sending the request, and
	 * readPageData overwrites it with the value the server returns.
	 */
	private byte currentPage;
	/**
	 * Page count from packet 10708, forced to at least 1 so that the last-page clamp in changePage
	 * never gives a negative page.
	 */
	private byte totalPages;
	private ListBox contentPanel;

	private static PagedListScreen instance;

	/**
	 * Creates the screen on first use and reuses it until dispose clears the reference.
	 */
	public static PagedListScreen getInstance()
	{
		if (instance == null)
		{
			instance = new PagedListScreen();
		}
		return instance;
	}

	public PagedListScreen()
	{
		this.tasks = new ObjectList();
		this.primaryLabels = GameStrings.guildActions[1];
		this.secondaryLabels = GameStrings.guildActions[2];
	}

	public final void onEnter()
	{
		this.session = StringTable.getInstance();
		(this.session).listener = this;
		// Child widgets are looked up by numeric id, and each cast assumes the layout holds that
		// widget type under that id.
		this.listView = (ScrollableTextList)getChild(95006);
		this.topButtonBar = (SegmentBar)getChild(95007);
		this.topPanel = (ListBox)getChild(95008);
		this.bottomButtonBar = (SegmentBar)getChild(95009);
		this.bottomPanel = (ListBox)getChild(95010);
		this.prevButton = (TextButton)getChild(95011);
		this.nextButton = (TextButton)getChild(95012);
		this.pageLabel = (TextLabel)getChild(95013);
		this.contentPanel = (ListBox)getChild(95014);
		super.onEnter();
	}

	public final void handleInput(int action, int key, int pointerX, int pointerY)
	{
		// Paging is tried on every key before the base class sees it; changePage ignores keys
		// other than 15 and 16 and any tab but index 2.
		this.changePage(key);
		super.setLastKey(key);
		super.handleInput(action, key, pointerX, pointerY);
	}
	// Moves to the previous (15) or next (16) page and requests it from the server
	private void changePage(int key)
	{
		if (UiManager.getInstance().getCurrentScreen().menu.getSelectedIndex() == 2)
		{
			if (key == 15)
			{
				// For example, on page 0 a press of key 15 gives -1, which is put back to 0 with a
				// notice, and no request is sent.
				currentPage--;
				if (currentPage < 0)
				{
					currentPage = (byte) 0;
					UiManager.getInstance().showTextInfo("trang 1 hi\u1EC7n t\u1EA1i");
					return;
				}

				// The request carries the new zero-based page, and the reply with the same type
				// 10708 is parsed by readPageData.
				PacketSender.sendOpWithByte(10708, (byte) currentPage);
			}
			else if (key == 16)
			{
				// With totalPages 3 and currentPage 2 the step gives 3, which is clamped back to
				// 2, and no request goes out.
				currentPage = (byte) (currentPage + 1);
				if (currentPage >= totalPages)
				{
					currentPage = (byte) (totalPages - 1);
					UiManager.getInstance().showTextInfo("trang cu\u1ED1i  hi\u1EC7n t\u1EA1i");
					return;
				}
				PacketSender.sendOpWithByte(10708, (byte) currentPage);
			}
		}
	}

	public final void paint(Graphics graphics)
	{
		super.paint(graphics);
	}

	public final void onCommand(int action, UiComponent source)
	{
		// Once dispose has cleared the singleton, any command still routed here is ignored.
		if (instance == null)
		{
			return;
		}

		// The current screen's menu index serves as the tab number for every branch below.
		int mode = UiManager.getInstance().getCurrentScreen().menu.getSelectedIndex();
		if (source == this.leftButton)
		{
			switch (mode)
			{
			case 0:
			case 3:
				UiManager.getInstance().openScreen(23);
				return;
			case 1:
				this.openPrimaryList();
				return;
			case 2:
				this.openSecondaryList();
				break;
			default:
				break;
			}
			return;
		}

		if (source == this.rightButton)
		{
			switch (mode)
			{
			case 0:
			case 1:
			case 2:
			case 3:
				UiManager.getInstance().popScreen();
				break;
			default:
				break;
			}
			return;
		}

		if (source == this.prevButton)
		{
			this.changePage(15);
			return;
		}

		if (source == this.nextButton)
		{
			this.changePage(16);
			return;
		}

		// Action 1 opens the option dialog of tab 1 or 2, as the left button does.
		if (action == 1)
		{
			switch (mode)
			{
			case 1:
				this.openPrimaryList();
				return;
			case 2:
				this.openSecondaryList();
				break;
			default:
				break;
			}
			return;
		}

		// Action 4 is a choice from the option dialog: the source is cast to ListMenu, and the row
		// id comes from the tasks entry under the panel's selected index.
		if (action == 4)
		{
			switch (mode)
			{
			case 1:
			{
				String selected = ((ListMenu)source).getSelectedItem();
				String[] entry = (String[])this.tasks.get(this.topPanel.getSelectedIndex());
				// The packet readers wrote the id as "" + value at index 1, so parseLong gets the
				// same long back.
				long entryId = Long.parseLong(entry[1]);
				if (selected.equals(this.primaryLabels[0]))
				{
					Packet packet;
					(packet = new Packet(10706)).writeLong(entryId);
					PacketSender.send(packet);
				}
				else if (selected.equals(this.primaryLabels[1]))
				{
					Packet packet;
					(packet = new Packet(10707)).writeLong(entryId);
					PacketSender.send(packet);
				}
				else if (selected.equals(this.primaryLabels[2]))
				{
					// Concatenation runs left to right, so the digit 6 is joined in front of the
					// id: for id 42 the command ends in "&642".
					PacketSender.sendCommand(GameStrings.mailTitle + "&" + 6 + entryId);
				}
				break;
			}

			case 2:
			{
				String selected = ((ListMenu)source).getSelectedItem();
				String[] entry = (String[])this.tasks.get(this.bottomPanel.getSelectedIndex());
				long entryId = Long.parseLong(entry[1]);
				if (selected.equals(this.secondaryLabels[0]))
				{
					BaseScreen resultScreen = GuildAppointmentScreen.getInstance();
					resultScreen.previousScreen = this;
					Packet packet;
					(packet = new Packet(10709)).writeLong(entryId);
					PacketSender.send(packet);
					UiManager.getInstance().setValue((String)null, 10709);
				}
				else if (selected.equals(this.secondaryLabels[1]))
				{
					Packet packet;
					(packet = new Packet(10711)).writeByte((byte) 0);
					packet.writeLong(entryId);
					PacketSender.send(packet);
				}
				else if (selected.equals(this.secondaryLabels[2]))
				{
					// Unlike the other options, 10712 carries only the zero byte and no row id.
					Packet packet;
					(packet = new Packet(10712)).writeByte((byte) 0);
					PacketSender.send(packet);
					UiManager.getInstance().setValue((String)null, 10712);
				}
				else if (selected.equals(this.secondaryLabels[3]))
				{
					Packet packet;
					(packet = new Packet(10713)).writeLong(entryId);
					PacketSender.send(packet);
					UiManager.getInstance().setValue((String)null, 10713);
				}
				else if (selected.equals(this.secondaryLabels[4]))
				{
					Packet packet;
					(packet = new Packet(10714)).writeByte((byte) 0);
					packet.writeLong(entryId);
					PacketSender.send(packet);
				}
				else if (selected.equals(this.secondaryLabels[5]))
				{
					PacketSender.sendCommand(GameStrings.privateChannelTitle + "&" + 6 + entryId);
				}
				break;
			}
			default:
				break;
			}
			return;
		}

		// Action 13 switches tabs: the tab's command from the string table runs first, then
		// showTab displays that tab.
		if (action == 13)
		{
			if ((mode != 0 || mode != 3) && !this.pageLoaded[0])
			{
				this.pageLoaded[0] = true;
			}

			StringTable.handleCommand(this.session.keys[0][5][mode], mode);
			this.showTab(mode);
		}
	}

	public final boolean handlePacket(Packet packet)
	{
		// Returns false for every packet type, including the ones it reads.
		switch (packet.type)
		{
		case 10708:
			this.readPageData(packet);
			break;
		case 10726:
			this.readItemList(packet);
			break;
		// Packet 10704 holds a string that is read and dropped, then the text shown in listView
		// after the list is cleared and its options are reset from the string table's labels.
		case 10704:
		{
			this.pageLoaded[0] = false;
			packet.readString();
			String text = packet.readString();
			this.setOptions(this.session.labels[0][5]);
			this.listView.reset();
			this.listView.addText(text);
			break;
		}
		// Packet 10705 holds three header strings, a signed count byte, then count pairs of a long
		// id and a row string; a count byte of 0x80 or more reads as negative and adds no rows.
		case 10705:
		{
			this.tasks.clear();
			String[] labels = new String[3];

			for (byte idx = 0; idx < 3; ++idx)
			{
				labels[idx] = packet.readString();
			}

			byte count = packet.readByte();

			for (byte idx = 0; idx < count; ++idx)
			{
				long value = packet.readLong();
				String text = packet.readString();
				// Rows are stored as {text, id} so that action 4 can parse the id back from index
				// 1.
				this.tasks.add(new String[] { text, "" + value });
			}

			this.populateTop(labels);
			break;
		}
		default:
			break;
		}

		return false;
	}

	/**
	 * Prefixes each header with a markup tag chosen by its column style, shows the headers on the
	 * top bar, then rebuilds the top panel's rows with the same styles; labels needs at most three
	 * entries to match columnStyles.
	 */
	private void populateTop(String[] labels)
	{
		byte[] columnStyles = new byte[] { 0, 2, 1 };

		for (byte idx = 0; idx < labels.length; ++idx)
		{
			labels[idx] = MarkupText.exclamationTag(columnStyles[idx]) + labels[idx];
		}

		this.topButtonBar.setSegments(labels, null);
		this.buildButtons(this.topPanel, columnStyles);
	}

	/**
	 * Opens the top tab's option dialog unless isTopScreenType37 reports true or the panel has no
	 * first row, so an empty list never opens a dialog.
	 */
	private void openPrimaryList()
	{
		if (UiManager.getInstance().isTopScreenType37())
		{
			return;
		}

		if (this.topPanel.getItemAt(0) == null)
		{
			return;
		}

		UiManager.showDialog(this, this.primaryLabels);
	}

	/**
	 * Does the same as populateTop for the bottom bar and panel, and also updates the page label.
	 */
	private void populateBottom(String[] labels)
	{
		byte[] columnStyles = new byte[] { 0, 2, 1 };

		for (byte idx = 0; idx < labels.length; ++idx)
		{
			labels[idx] = MarkupText.exclamationTag(columnStyles[idx]) + labels[idx];
		}

		this.bottomButtonBar.setSegments(labels, null);
		// currentPage + 1 is summed as a number before the string join, so with currentPage 2 and
		// totalPages 5 the label reads "3/5".
		this.pageLabel.setText(this.currentPage + 1 + "/" + this.totalPages);
		this.buildButtons(this.bottomPanel, columnStyles);
	}

	/**
	 * Opens the bottom tab's dialog under the same conditions as openPrimaryList.
	 */
	private void openSecondaryList()
	{
		if (UiManager.getInstance().isTopScreenType37())
		{
			return;
		}

		if (this.bottomPanel.getItemAt(0) == null)
		{
			return;
		}

		UiManager.showDialog(this, this.secondaryLabels);
	}
	// Parses page data from network packet
	private void readPageData(Packet buffer)
	{
		// The packet holds a page byte and a page-count byte, then three header strings, a count
		// byte and count pairs of long id and row string, in the same row format as 10705.
		this.tasks.clear();
		this.currentPage = buffer.readByte();
		this.totalPages = buffer.readByte();
		if (this.totalPages <= 0)
		{
			this.totalPages = (byte) 1;
		}

		String[] labels = new String[3];
		for (byte idx = 0; idx < labels.length; ++idx)
		{
			labels[idx] = buffer.readString();
		}

		byte count = buffer.readByte();
		for (byte idx = 0; idx < count; ++idx)
		{
			long value = buffer.readLong();
			String text = buffer.readString();
			this.tasks.add(new String[] { text, "" + value });
		}

		this.populateBottom(labels);
	}
	// Receives item list packet and fills task entries
	private void readItemList(Packet buffer)
	{
		// Packet 10726 holds a count byte and that many strings; each row is stored as a
		// single-element array.
		this.pageLoaded[0] = false;
		this.tasks.clear();
		byte count = buffer.readByte();
		for (int idx = 0; idx < count; idx++) {
			String data = buffer.readString();
			this.tasks.add(new String[] { data });
		}
		// Render items into content list panel
		ListBox panel = this.contentPanel;
		PagedListScreen screen = this;
		panel.clearItems();
		ObjectList items = screen.tasks;
		int size = items.size;
		TextLineList[] lines = new TextLineList[size];
		// Create list of text lines for each item
		for (int idx = 0; idx < size; idx++)
		{
			String data = ((String[]) screen.tasks.get(idx))[0];
			String[] parts = WidgetPainter.splitString(data, "\u03BE");
			lines[idx] = new TextLineList(panel.width - 30,
					UiConstants.fontHeight * parts.length,
					0, -1);
			lines[idx].setLines( parts );
		}
		// Add all text lines to the panel
		for (int idx = 0; idx < lines.length; idx++)
		{
			panel.addItem(lines[idx]);
		}
		panel.layout();
	}
	// Creates a segmented row in the panel for each entry
	private void buildButtons(ListBox panel, byte[] columnStyles)
	{
		// Old rows are cleared first so that repeated packets do not stack rows.
		panel.clearItems();
		SegmentBar[] rows = new SegmentBar[this.tasks.size];
		// Build segmented bars for each entry
		for (int i = 0; i < rows.length; i++)
		{
			// Each row text is split on "&" into columns, one per entry of columnStyles, so a row
			// may hold at most three parts.
			String[] parts = GraphicsUtil.split(((String[])this.tasks.get(i))[0], "&");
			rows[i] = new SegmentBar(panel.width - 10, 0, 0, -1);
			if (parts != null)
			{
				for (int j = 0; j < parts.length; j++)
				{
					if (parts[j] != null)
					{
						 // The size stored for the column's style picks the prefix: 20 leaves the
						 // text as it is, 24 adds tag 1, and any other value adds tag 2.
						 int align = ScriptEntry.sizes[columnStyles[j]];
						 if (align != 20)
						{
							if (align == 24)
							{
								parts[j] = MarkupText.exclamationTag((byte)1) + parts[j];
							}
							else
							{
								parts[j] = MarkupText.exclamationTag((byte)2) + parts[j];
							}
						}
					}
				}
			}

			rows[i].setSegments(parts, null);
			rows[i].tag = 16777215;
			panel.addItem(rows[i]);
		}

		panel.layout();
	}

	public final void dispose()
	{
		super.dispose();
		// With the singleton cleared, the next getInstance builds a fresh screen and onCommand
		// ignores later calls on this one.
		instance = null;
	}
}
