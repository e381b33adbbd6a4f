/*
 * Two-level server picker in which mode 1 lists server groups, and choosing a group fills the list
 * with its servers and switches to mode 2. In any other mode, choosing a server sends a connect
 * packet and remembers that server's id in the game data. The remembered group id and server id
 * move the matching entry to the top of each list. The left button and key 18 confirm, while the
 * right button and key 19 open screen 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ServerListScreen extends BaseScreen {
	public int mode;
	private BattleBoard serverPanel;
	private SelectionList serverList;
	public ServerEntry[] serverInfos;
	private String title = "";
	/**
	 * Indexed first by group, in the same order as serverInfos, then by server within the group.
	 */
	public ChatRecord[] serverGroups[];
	public static ServerListScreen instance;
	
	public final void onEnter() {
		serverList = (SelectionList) getChild(3010);
		serverList.setAltIndex(16711680);
		serverPanel = (BattleBoard) getChild(3009);
		super.onEnter();
	}

	public final void onCommand(int action, UiComponent component) {
		if (component == leftButton) {
			connectSelectedServer();
			return;
		}
		if (component == rightButton) {
			UiManager.getInstance().openScreen(2);
			return;
		}
		if (action == 1) {
			connectSelectedServer();
			return;
		}
	}
	private void connectSelectedServer() {
		if (mode == 1)// 集合
		{
			if (serverInfos != null) {
				int index = serverList.getSelectedIndex();
				// Kept so that the second level knows which group its list rows refer to.
				this.selectedGroup = index;
				if (serverGroups[index] != null
						&& serverGroups[index].length > 0) {
					// A group whose description is 'bảo dưỡng' shows a maintenance message and is
					// not opened.
					if (serverInfos[index].description.equals("bảo dưỡng")) {
						UiManager.getInstance().showTextInfo(
								"Hiện tại đang bảo dưỡng cụm server");
						return;
					}
					GameScreen2.getInstance().gameData.experience = serverInfos[index].itemId;// 记录下选择的组的id,用来返回选服时使用
					ChatRecord[] group = serverGroups[index];

					int i;
					for(i=0;i<group.length;i++)
					{
						// Example: with group [A, B, C, D] and C remembered (i = 2), the group
						// becomes [C, A, B, D]; i = 1 swaps the first two entries, and i = 0
						// changes nothing.
						if(GameScreen2.getInstance().gameData.serverId==group[i].timestamp)
						{
							// move the remembered entry to the top and shift the preceding ones down by one
							ChatRecord displaced = group[0];
							group[0] = group[i];
							for (int j = 1; j < i + 1; j++) {
								if (i == 1) {
									group[i] = displaced;
									break;
								}
								ChatRecord next = group[j];
								group[j] = displaced;
								displaced = next;
							}
							break;
						}
					}

					String[] servers = new String[group.length];
					String[] tips = new String[group.length];
					for (i = 0; i < servers.length; i++) {
						servers[i] = group[i].sender;
						tips[i] = group[i].text;
					}
					title = "Bảng server";
					serverList.appendTexts(servers);
					serverList.setSubLabels(tips);
					// From here, confirmation goes to the else branch, which reads
					// serverGroups[selectedGroup] at the row index.
					mode = 2;
				}
			}
		} else {
			if (serverGroups != null) {
				int index = serverList.getSelectedIndex();
				ChatRecord server = serverGroups[selectedGroup][index];
				if (server.text.equals("bảo dưỡng")) {
					UiManager.getInstance().showTextInfo(
							"Hiện tại đang bảo dưỡng cụm server");
					return;
				}
				long serverId = serverGroups[selectedGroup][index].timestamp;
				long time = Globals.startTime;
				long elapsed = Globals.elapsed;
				// Packet 2003 sends the server id, followed by Globals.startTime and
				// Globals.elapsed.
				Packet packet = new Packet(2003);
				packet.writeLong(serverId);
				packet.writeLong(time);
				packet.writeLong(elapsed);
				PacketSender.send(packet);
				GameScreen2.getInstance().gameData.serverId = serverGroups[selectedGroup][index].timestamp;
			}
		}
	}

	public final void handleInput(int type, int key, int x, int y) {
		switch (key) {
		case 18: {
			connectSelectedServer();
		}
			break;
		case 19: {
			UiManager.getInstance().openScreen(2);
		}
			break;
		default:
			super.setLastKey(key);
			super.handleInput(type, key, x, y);
			break;
		}		
	}	

	public final void paint(Graphics g) {
		super.paint(g);
		// Centers the title horizontally at the top edge of the server panel.
		GraphicsUtil.drawColoredString(g, title, serverPanel.posX
				+ (serverPanel.width - font.stringWidth(title)) / 2,
				serverPanel.posY, 0, 0);
	}

	public final void dispose() {
		super.dispose();
		this.instance=null;
	}
	private int selectedGroup = 0;
	public void setServers(ServerEntry[] servers) {

		// Reorders the caller's array in place before building the name and description lists.
		title = "gây tử vong";
		for(int i=0;i<servers.length;i++)
		{
			if(GameScreen2.getInstance().gameData.experience==servers[i].itemId)
			{
				// move the remembered entry to the top and shift the preceding ones down by one
				ServerEntry displaced = servers[0];
				servers[0] = servers[i];
				for (int j = 1; j < i + 1; j++) {
					if (i == 1) {
						servers[i] = displaced;
						break;
					}
					ServerEntry next = servers[j];
					servers[j] = displaced;
					displaced = next;
				}
				break;
			}
		}
		String[] serverNames = new String[servers.length];
		String[] tips = new String[servers.length];
		for (int i = 0; i < serverNames.length; i++) {
			serverNames[i] = servers[i].name;
			tips[i] = servers[i].description;
		}
		serverList.appendTexts(serverNames);
		serverList.setSubLabels(tips);
	}
}
