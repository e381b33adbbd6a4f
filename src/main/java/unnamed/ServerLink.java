/*
 * Owns the client's socket to the game server. connect opens it through open and keeps host and
 * port only on success, send queues bytes on the PacketWriter after reconnecting when no writer
 * exists, and disconnect stops the writer and reader before closing the socket. loadHostConfig
 * fills host and port from a bundled text resource or a local fallback, and saveHostConfig stores
 * them in a record store.
 */
package unnamed;

import cn.topani.pgup.client.PGUPMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ServerLink {
    
    private PacketWriter out = null;                            // 输出数据流
    private PacketReader input = null;		                    // 输入数据流
    private SocketConnection socket = null;                     // Socket连接
    private PGUPMidlet midlet = null;                               // 客户端主控类
    private boolean busy = false;

    public ServerLink(PGUPMidlet life) {
        midlet = life;
    }

    /**
     * Any old connection is dropped first. On failure, pending game messages are cleared and false
     * is returned.
     */
    private boolean open(String url) {
        try {
            disconnect(false);
            socket = (SocketConnection) Connector.open(url);
            out = new PacketWriter(socket.openDataOutputStream());
            input = new PacketReader(socket.openDataInputStream(), this);
            return true;
        } catch (Exception e) {
            midlet.game.clearPendingMessages();
        }
        return false;
    }

    public final String getPort() {
        return port;
    }

    public final boolean connect(String host, String port) {
        if (open("socket://" + host + ":" + port)) {
            this.host = host;
            this.port = port;
            return true;
        }
        return false;
    }
    private String host;
    private String defaultHost;
    private String port;
    private String defaultPort;
	/**
	 * Written first into the saved record.
	 */
	private short messageId = 140;
    /**
     * Shared by all instances; addListener only appends, so adding the same listener twice
     * registers it twice.
     */
    public static Vector listeners = new Vector();
    public static void addListener(Packet listener) {
        listeners.addElement(listener);
    }

    /**
     * If the connection cannot be reopened with the stored host and port, the buffer is dropped
     * without notice.
     */
    public final void send(byte[] buffer) {
        if (out == null) {
            connect(host, port);
        }
        if (out != null) {
            out.addMessage(buffer);
        }
    }

    public final void loadHostConfig() {
        byte[] data = PGUPMidlet.getMidlet().readDatas("/IP.txt");
        if (data == null) {
            host = "127.0.0.1";
            port = "2005";
        } else {
            try {
                String arg = new String(data, "UTF-8");
                // Expects host:port split at the first colon. Without a colon, substring throws,
                // the error is printed and host keeps its earlier value, which falls back below if
                // it is null.
                int idx = arg.indexOf(":");
                host = arg.substring(0, idx);
                port = arg.substring(idx+1);
            } catch (Exception e) {
                 e.printStackTrace();
            }
        }   
        // defaultHost and defaultPort are set only in this fallback case.
        if (host == null) {
            String servers[][] = {
                {"203.0.113.10", "2008"},
                {"203.0.113.20", "2007"}
            };
        
            long now = System.currentTimeMillis();
            defaultHost = "127.0.0.1";
            defaultPort = "2005";
            host = "127.0.0.1";
            port = "2005";
        }
    }

    public final String getHost() {
        return host;
    }
    public final void saveHostConfig() {
        Packet p = new Packet(0);
        p.writeShort(messageId);
        p.writeString(host);
        p.writeString(defaultHost);
        p.writeString(port);
        p.writeString(defaultPort);
        byte[] dat = p.toBytes();
        // One record holds the config: record 1 is overwritten when the store has any record,
        // otherwise a first one is added. Errors are printed, and the store is closed whenever it
        // was opened.
        String storeName = "spaceTimeIps";
        
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            if (rs.getNumRecords() >= 1) { // write to first
                rs.setRecord(1, dat, 0, dat.length);
            } else { // add one
                rs.addRecord(dat, 0, dat.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreNotOpenException e) {
                    e.printStackTrace();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void disconnect(boolean reconnect) {
        if (input != null) input.close(); // first: the writer's exit closes the socket, which the reader would take for a lost connection
        if (out != null) {
            out.stop();
            out = null;
        }
        if (input != null) {
            input.close();
            input = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
        // Only a reconnect request clears the game's pending messages; the internal call from open
        // passes false.
        if (reconnect) {            
            midlet.game.clearPendingMessages();
        }
    }
}
