/*
 * A growable big-endian byte buffer for one message. Writers append at length and grow data as
 * needed. Readers consume from a separate pos, in the same order the fields were written, and
 * throw a RuntimeException when a read would pass length. The write overloads only forward to the
 * typed writers, and recycle and release both drop the buffer.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// 消息包: 类型 + 数据体
// 发送: new Packet(type) 后 write..., 由 PacketSender.send 加上 [short 总长度][short 类型] 头
// 接收: PacketReader 读出一帧后 new Packet(type, body), 处理时按顺序 read...
// 数据均为大端; 字符串为 writeUTF 格式 (short 长度 + UTF-8);
// 字节数组 (readBytes) 前面是 int (4 字节, 大端) 长度
public class Packet {

	// 消息类型
	public short type;

	// 已写入 (或收到) 的字节数
	public int length;

	// 数据, 有效部分为 data[0..length)
	public byte[] data;

	// 读取位置
	private int pos;

	public Packet(int type) {
		this.type = (short) type;
		// Starts with 32 bytes, and ensure grows it on demand.
		this.data = new byte[32];
	}

	public Packet(int type, byte[] payload) {
		this.type = (short) type;
		this.data = payload;
		// Wraps the received body as it is, and length covers the whole array, so every byte is
		// readable.
		this.length = payload.length;
	}

	private void ensure(int n) {
		if (length + n > data.length) {
			// Grows to twice the capacity, or to exactly what is needed if that is more. With
			// length 30 and an 8-byte write into 32 bytes, the new size is max(64, 38) = 64.
			byte[] buf = new byte[Math.max(data.length * 2, length + n)];
			System.arraycopy(data, 0, buf, 0, length);
			data = buf;
		}
	}

	// ---------------- 写 ----------------

	public final void writeByte(int v) {
		ensure(1);
		data[length++] = (byte) v;
	}

	public final void writeShort(int v) {
		ensure(2);
		data[length++] = (byte) (v >>> 8);
		data[length++] = (byte) v;
	}

	public final void writeInt(int v) {
		ensure(4);
		data[length++] = (byte) (v >>> 24);
		data[length++] = (byte) (v >>> 16);
		data[length++] = (byte) (v >>> 8);
		data[length++] = (byte) v;
	}

	public final void writeLong(long v) {
		// The high word goes first, keeping the whole long big-endian.
		writeInt((int) (v >>> 32));
		writeInt((int) v);
	}

	public final void writeString(String s) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// null is written the same as an empty string.
			new DataOutputStream(bos).writeUTF(s == null ? "" : s);
			byte[] b = bos.toByteArray();
			ensure(b.length);
			System.arraycopy(b, 0, data, length, b.length);
			length += b.length;
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public final void write(byte v) {
		writeByte(v);
	}

	public final void write(short v) {
		writeShort(v);
	}

	public final void write(int v) {
		writeInt(v);
	}

	public final void write(long v) {
		writeLong(v);
	}

	public final void write(boolean v) {
		writeByte(v ? 1 : 0);
	}

	public final void write(String s) {
		writeString(s);
	}

	// ---------------- 读 ----------------

	private void need(int n) {
		// Checks against length, not data.length, so spare capacity left by growth is never read.
		if (pos + n > length) {
			throw new RuntimeException("消息 " + type + " 数据不足: 位置 " + pos + " + " + n + " > " + length);
		}
	}

	public final byte readByte() {
		need(1);
		return data[pos++];
	}

	public final boolean readBoolean() {
		return readByte() != 0;
	}

	public final short readShort() {
		need(2);
		int v = ((data[pos] & 255) << 8) | (data[pos + 1] & 255);
		pos += 2;
		return (short) v;
	}

	public final int readInt() {
		need(4);
		int v = ((data[pos] & 255) << 24) | ((data[pos + 1] & 255) << 16) | ((data[pos + 2] & 255) << 8) | (data[pos + 3] & 255);
		pos += 4;
		return v;
	}

	public final long readLong() {
		long hi = readInt();
		// The mask keeps the low word unsigned. Without it, a low int of -1 would sign-extend and
		// set every high bit.
		long lo = readInt() & 0xFFFFFFFFL;
		return (hi << 32) | lo;
	}

	public final String readString() {
		need(2);
		// n counts the 2-byte prefix too, so readUTF gets the length and all its bytes. The whole
		// string must be present, and pos only moves after a successful decode.
		int n = 2 + (((data[pos] & 255) << 8) | (data[pos + 1] & 255));
		need(n);
		try {
			String s = new DataInputStream(new ByteArrayInputStream(data, pos, n)).readUTF();
			pos += n;
			return s;
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public final byte[] readBytes() {
		int n = readInt();
		need(n);
		byte[] b = new byte[n];
		System.arraycopy(data, pos, b, 0, n);
		pos += n;
		return b;
	}

	// ---------------- 其它 ----------------

	// 整个数据体
	public final byte[] getPayload() {
		// Trims to length, so unused capacity is not part of the payload.
		byte[] b = new byte[length];
		System.arraycopy(data, 0, b, 0, length);
		return b;
	}

	// 已写入的数据
	public final byte[] toBytes() {
		return getPayload();
	}

	// 处理完毕 (接收方), 释放数据
	public final void recycle() {
		// After this, any read of one or more bytes fails the length check and any write
		// dereferences null data, so the packet must not be used again.
		data = null;
		length = 0;
		pos = 0;
	}

	// 已发送 (发送方), 释放数据
	public final void release() {
		recycle();
	}
}
