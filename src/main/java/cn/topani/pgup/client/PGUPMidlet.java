/*
 * Entry point of the mobile client. The constructor stores the instance in a static field that
 * other classes read through getMidlet. startApp sets the running flag, creates the server link
 * and the packet handler if they are missing, and enters the game only on the first start.
 * destroyApp clears the flag, disconnects the link and reports the MIDlet as destroyed. readDatas
 * loads a resource from the jar as a byte array.
 */
package cn.topani.pgup.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;
import unnamed.PacketHandler;
import unnamed.ServerLink;

// 客户端主控类 (MIDlet 入口)
public class PGUPMidlet extends MIDlet {

	// 当前 MIDlet
	private static PGUPMidlet midlet;

	// 游戏是否运行中, 收发线程据此退出
	public static boolean isRuning;

	// 服务器连接
	private ServerLink socket;

	// 消息处理
	public PacketHandler game;

	// 是否已进入游戏
	private boolean entered;

	public PGUPMidlet() {
		// Stored here so getMidlet works even before startApp runs; startApp stores it again.
		midlet = this;
	}

	public static PGUPMidlet getMidlet() {
		return midlet;
	}

	// 平台名称
	public static String getPlatform() {
		return System.getProperty("microedition.platform");
	}

	public ServerLink getSocket() {
		if (socket == null) {
			socket = new ServerLink(this);
		}
		return socket;
	}

	public PacketHandler getGameApp() {
		return game;
	}

	// 读取 jar 中的资源, 不存在时返回 null
	public byte[] readDatas(String path) {
		InputStream is = getClass().getResourceAsStream(path);
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// Copies the resource in 1024-byte chunks until read returns -1 at the end of the
			// stream. A read error returns null, not part of the data.
			while ((n = is.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closes the stream on success and on failure; an error while closing is ignored.
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	public void startApp() throws MIDletStateChangeException {
		midlet = this;
		isRuning = true;
		getSocket();
		// The handler is created only once, so a restart after a pause keeps the same handler and
		// its state.
		if (game == null) {
			game = new PacketHandler(GameCanvas.getInstance());
		}
		// 只进入一次: 恢复运行时 (pauseApp 之后) 不再重新加载
		if (!entered) {
			entered = true;
			GameCanvas.getInstance().enter();
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		// The flag is cleared before the disconnect, so threads that check isRuning stop instead
		// of using the closed link.
		isRuning = false;
		if (socket != null) {
			socket.disconnect(false);
		}
		notifyDestroyed();
	}
}
