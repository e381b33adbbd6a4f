/*
 * Checks the client's packet encoding twice: in memory, by writing one field of each kind into a
 * Packet and reading it back from its bytes, and over a loopback socket pair, where the peer
 * inspects a frame and then echoes it. The link, peer and server are fields so that tearDown can
 * close them even after a failed assertion. The listener queue, the reader's byte counter and the
 * running flag are static and outlive each test, so tearDown resets them.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

import cn.topani.pgup.client.PGUPMidlet;

// A frame built by the client's own send path (Packet -> PacketSender -> ServerLink -> PacketWriter)
// reaches a loopback peer as [short total][short type][payload]; the peer sends it back and
// PacketReader queues it in ServerLink.listeners with the same type and payload.
public class PacketFramingTest {

	private ServerSocket server;
	private Socket peer;
	private ServerLink link;

	@After
	public void tearDown() throws Exception {
		if (link != null) {
			link.disconnect(false);
		}
		// The static flag was set true by the socket test and would otherwise stay set for later
		// tests.
		PGUPMidlet.isRuning = false;
		if (peer != null) {
			peer.close();
		}
		if (server != null) {
			server.close();
		}
		// Packets the reader queued stay in this static vector otherwise, and a later size check
		// expecting exactly one packet would fail.
		ServerLink.listeners.removeAllElements();
	}

	private static Packet filled(int type) {
		Packet p = new Packet(type);
		p.write((byte) -7);
		p.write((short) -2);
		p.write(123456789);
		p.write(-1234567890123L);
		p.write(true);
		p.write("Xin chào 你好");
		// readBytes: int length prefix, then the bytes
		p.writeInt(3);
		p.writeByte(1);
		p.writeByte(2);
		// 255 does not fit a signed byte, so checkFilled expects it back as -1.
		p.writeByte(255);
		p.writeShort(40000);
		return p;
	}

	private static void checkFilled(Packet p) {
		assertEquals(-7, p.readByte());
		assertEquals(-2, p.readShort());
		assertEquals(123456789, p.readInt());
		assertEquals(-1234567890123L, p.readLong());
		assertTrue(p.readBoolean());
		assertEquals("Xin chào 你好", p.readString());
		assertArrayEquals(new byte[] { 1, 2, -1 }, p.readBytes());
		// 40000 was written into a signed short and reads back as -25536; masking it with 0xFFFF
		// restores 40000.
		assertEquals(40000, p.readShort() & 0xFFFF);
	}

	@Test
	public void writeOverloadsReadBackInOrder() {
		Packet out = filled(10051);
		checkFilled(new Packet(out.type, out.toBytes()));
	}

	@Test
	public void frameSentByClientIsReadBackIntoListeners() throws Exception {
		// Port 0 lets the system pick a free port, and the link is then pointed at whichever port
		// was bound.
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		PGUPMidlet midlet = new PGUPMidlet();
		PGUPMidlet.isRuning = true;
		link = midlet.getSocket();
		assertTrue(link.connect("127.0.0.1", String.valueOf(server.getLocalPort())));
		peer = server.accept();
		// Without this timeout, a frame that never arrives would block the reads below forever;
		// here they fail after five seconds.
		peer.setSoTimeout(5000);

		Packet sent = filled(10051);
		byte[] payload = sent.getPayload();
		PacketSender.send(sent);

		DataInputStream in = new DataInputStream(peer.getInputStream());
		int total = in.readUnsignedShort();
		short type = in.readShort();
		// The total counts its own 4 header bytes, so the body is total minus 4, which is the
		// payload alone.
		byte[] body = new byte[total - 4];
		in.readFully(body);
		assertEquals(payload.length + 4, total);
		assertEquals(10051, type);
		assertArrayEquals(payload, body);

		// the keep-alive type 65533 goes out as 0xFFFD
		PacketSender.send(new Packet(65533));
		assertEquals(4, in.readUnsignedShort());
		assertEquals(65533, in.readUnsignedShort());

		int before = PacketReader.bytesRead;
		DataOutputStream back = new DataOutputStream(peer.getOutputStream());
		back.writeShort(total);
		back.writeShort(type);
		back.write(body);
		back.flush();

		// The packet is read back asynchronously, so the queue is polled for up to five seconds
		// instead of being checked once.
		long deadline = System.currentTimeMillis() + 5000;
		while (ServerLink.listeners.isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		assertEquals(1, ServerLink.listeners.size());
		Packet received = (Packet) ServerLink.listeners.firstElement();
		assertEquals(10051, received.type);
		assertArrayEquals(payload, received.getPayload());
		// The counter grows by the whole frame, header included: 4 header bytes plus the payload,
		// which equals total.
		assertEquals(before + total, PacketReader.bytesRead);
		checkFilled(received);
	}
}
