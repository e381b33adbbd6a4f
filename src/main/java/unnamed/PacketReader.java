package unnamed;

import cn.topani.pgup.client.PGUPMidlet;

import java.io.DataInputStream;
import java.io.IOException;

// 接收线程, PacketWriter 的对应类
// 每帧: [short 总长度(含 4 字节头)][short 消息类型][数据体]
public final class PacketReader implements Runnable {
	// 输入对象
	private DataInputStream dis = null;

	// 所属连接
	private ServerLink link = null;

	// 运行状态 (volatile: close() from the game thread must stop the error path below, else a reconnect
	// (change character, exit) reads as a lost connection: "mang qua tai")
	private volatile boolean isrun = true;

	// 总共接收了多少字节
	public static int bytesRead = 0;

	// 构造函数
	public PacketReader(DataInputStream datainputstream, ServerLink serverLink) {
		dis = datainputstream;
		link = serverLink;
		new Thread(this).start();
	}

	// 消息接收核心方法
	public final void run() {
		try {
			while (PGUPMidlet.isRuning && isrun) {
				// 总长度, 无符号
				int total = dis.readUnsignedShort();
				short type = dis.readShort();
				byte[] body = new byte[total - 4];
				dis.readFully(body);
				bytesRead += total;
				// 放入消息队列, 由游戏线程处理 (GameScreen2.flushPackets)
				ServerLink.addListener(new Packet(type, body));
			}
		} catch (IOException e) {
			// 连接断开
			if (PGUPMidlet.isRuning && isrun) {
				e.printStackTrace();
				link.disconnect(true);
			}
		}
	}

	// 关闭当前类
	public final void close() {
		isrun = false;
		try {
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
