/*
 * Sends queued byte arrays on a background thread started by the constructor: addMessage appends
 * to the Vector and wakes the thread, and run takes messages from the front in order, writes and
 * flushes each, and adds its size to the static length counter. The thread waits on this object's
 * monitor while the queue is empty and ends when stop clears isrun or the midlet stops running,
 * closing the stream as it leaves.
 */
package unnamed;

import cn.topani.pgup.client.PGUPMidlet;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// 当前类继承自 Runnable接口
public final class PacketWriter implements Runnable {
	// 输出对象
	private DataOutputStream dos = null;
	
	//发送消息队列
	private Vector v = new Vector();
	
	// 运行状态
	private boolean isrun = true;
	
	// 总共发送了多少字节
	public static int length = 0;
	
	// 构造函数
	public PacketWriter(DataOutputStream dataoutputstream) {
		dos = dataoutputstream;
		new Thread(this).start();
	}

	// 添加消息
	public final void addMessage(byte[] message) {
		v.addElement(message);
		synchronized (this) {
			// 唤醒等待中的发送线程
			notifyAll();
		}
	}

	// 消息发送核心方法
	public final void run() {
		// 当游戏正常运行且当前线程运行中的时候
		while (PGUPMidlet.isRuning && isrun) {
			// 当有消息待发送时
			int nmesage = v.size();
			
			if(nmesage > 0 ) {
				// 取出一个消息
				byte[] message = (byte[]) v.elementAt(0);
				// 移除消息
				v.removeElementAt(0);
				
				try {
					// 发送数据
					dos.write(message);
					// 刷新输出流
					dos.flush();
					// 发送字节总数加上此包字节数量
					length += message.length;
				} catch (Exception exception) {
					// A failed write drops that message and the loop goes on to the next.
					exception.printStackTrace();
				}
			} else {
				// 没有消息，等待新消息
				synchronized(this) {
					try {
						// The size is checked again while holding the monitor, so a message added
						// and notified between the outer check and wait is not missed.
						if (v.size() == 0 && isrun) {
							wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		try{
			// 当前类运行结束，关闭输出流
			dos.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	

	// 关闭当前类
	public final void stop() {
		try {
			// 修改运行状态
			isrun = false;
			// 唤醒等待中的发送线程
			synchronized(this) {
				notifyAll();
			}
		} catch (Exception exception) {
			
		}
	}
}
