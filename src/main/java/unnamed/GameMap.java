/*
 * Holds one map's tile grid, object layers, exits and NPCs, and drives its loading. loadMap reads
 * the bundled /map/<id>.mirr image index list and the /map/<id>.map grid and layers. When either
 * file is missing or reading fails, it falls back to sendStateRequest, which asks the server for
 * data chosen by loadState. readLayer(Packet) and readExitsAndNpcs fill the same fields from
 * packets. reset returns everything, mapId and loadState included, to starting values so the next
 * map starts clean.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GameMap
{
    /**
     * Grid size in tiles, read as signed bytes by readTiles; pixelWidth and pixelHeight are these
     * times 16.
     */
    public byte width;

    public byte height;

    public short pixelWidth;

    public short pixelHeight;

    public byte[] tileData;

    public MapObject[] bottomLayer;
    public MapObject[] middleLayer;
    public MapObject[] topLayer;
    public MapObject[] sprites;

    public ObjectList blockList = new ObjectList();

    public MarkupText[] exitTargets;

    /**
     * -1 means nothing selected; reset restores -1.
     */
    public short selectedIndex = -1;

    /**
     * Indexed [row][col]; bit 3 of a flag says that cell's tileTypes entry holds two bytes instead
     * of one.
     */
    public byte[][] tileFlags;
    public byte[][][] tileTypes;

    public ObjectList layerObjects = new ObjectList();
    public ObjectList objectList = new ObjectList();

    public String title = "";

    public short mapId;

    /**
     * Selects which request sendStateRequest sends; 0 at start and after reset, set to 6 once
     * loadMap has read a local map.
     */
    public byte loadState = 0;

    /**
     * Given code 100 when loadImageList has queued at least one image.
     */
    public DialogListener progressListener;

    public String[] npcNames;
    public String[] exitNames;

    public short[] exitPositions;

    public byte[] npcTypes;
    public byte[] npcFlags;

    public byte[] exitTypes;
    public byte[] exitDirections;

    public byte[] exitFlags;

    public GameMap()
    {
        // width and height are still 0 here, so both grids start empty until readTiles sizes them.
        this.tileFlags = new byte[this.height][this.width];
        this.tileTypes = new byte[this.height][this.width][];
    }

    public final void loadMap(int mapId)
    {
        DataInputStream mapStream = null;

        try
        {
            this.mapId = (short)mapId;

            InputStream rawStream;

            // Without the .mirr file nothing local is loaded and the server is asked instead.
            byte[] data = this.readResource(new StringBuffer().append("/map/").append(mapId).append(".mirr").toString());

            if (data == null) {
                this.sendStateRequest();

                return;
            }

            // Two bytes per image index, so an odd trailing byte is ignored; 7 bytes give 3
            // entries.
            this.loadImageList(data, data.length / 2);

            if ((rawStream = this.getClass().getResourceAsStream(new StringBuffer().append("/map/").append(mapId).append(".map").toString())) != null) {
                mapStream = new DataInputStream(rawStream);
            }

            if (mapStream != null) {
                this.readTiles(mapStream, true);

                // Two shorts between the grid and the layers are read and not kept.
                mapStream.readShort();
                mapStream.readShort();

                // The three drawn layers, tagged 0 to 2, also go into layerObjects; sprites get
                // layer -1 and no list.
                this.bottomLayer = this.readLayer(mapStream, true, this.layerObjects, (byte)0);
                this.middleLayer = this.readLayer(mapStream, true, this.layerObjects, (byte)1);
                this.topLayer = this.readLayer(mapStream, true, this.layerObjects, (byte)2);
                this.sprites = this.readLayer(mapStream, false, null, (byte)-1);
                this.loadState = 6;

                // For maps other than 10001 and 10002 the server gets a 10207 packet with the id,
                // then sendStateRequest, which in state 6 sends 10201 for the same id.
                if ((mapId != 10001) && (mapId != 10002))
                {
                    Packet p = new Packet(10207);
                    
                    p.writeShort((short)mapId);
                    
                    PacketSender.send(p);
                    
                    this.sendStateRequest();
                }
                if (rawStream != null) {
                    rawStream.close();
                    mapStream.close();
                    mapStream = null;
                }
                new StringBuffer().append("本地地图加载======================--->").append(mapId).toString();
            } else {
                this.sendStateRequest();

                new StringBuffer().append("本地缺少地图--->").append(mapId).toString();
            }
        } catch (Exception ex) {
            // Any failure, a malformed .map included, falls back to a server request for the
            // current loadState.
            this.sendStateRequest();
            ex.printStackTrace();
        } finally {
            // A normal close sets mapStream to null, so this close only runs on paths that left it
            // open.
            if (mapStream != null)
                try {
                    mapStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
        }
    }

    /**
     * Each entry is a big-endian short: bytes 0x01 0x2C give 300 and the path map/imgs/300, while
     * 0xFF 0xFF gives -1 and is skipped. count pairs must fit in data. Paths are appended to
     * imageList, which reset clears.
     */
    public final void loadImageList(byte[] data, int count)
    {
        if (data == null)
        {
            return;
        }

        int index = 0;

        for (int i = 0; i < count; i++)
        {
            short imageIndex = (short)(((data[(index++)] & 0xFF) << 8) + (data[(index++)] & 0xFF));

            if (imageIndex >= 0)
            {
                this.imageList.add(new StringBuffer().append("map/imgs/").append(imageIndex).toString());
            }
        }

        if ((this.progressListener != null) && (this.imageList.size > 0))
        {
            this.progressListener.onCommand(100, null);
        }
    }

    /**
     * The stream stores cells column by column (outer loop over width) while the arrays are
     * indexed [row][col]. Each cell is a flag byte followed by one type byte, or two when flag bit
     * 3 is set, as with 0x08. A width of 20 gives pixelWidth 320.
     */
    private void readTiles(DataInputStream stream, boolean flag) throws IOException
    {
        this.width = stream.readByte();
        this.height = stream.readByte();

        this.pixelWidth = (short)(this.width << 4);
        this.pixelHeight = (short)(this.height << 4);

        new StringBuffer().append("行列:  ").append(this.width).append(" --  ").append(this.height).toString();

        this.tileFlags = new byte[this.height][this.width];
        this.tileTypes = new byte[this.height][this.width][];

        for (int i = 0; i < this.width; i++)
        {
            for (int j = 0; j < this.height; j++)
            {
                this.tileFlags[j][i] = stream.readByte();

                int size = 1;

                if ((this.tileFlags[j][i] >> 3 & 0x1) == 1)
                {
                    size = 2;
                }

                this.tileTypes[j][i] = new byte[size];

                for (int k = 0; k < size; k++)
                {
                    this.tileTypes[j][i][k] = stream.readByte();
                }
            }
        }
    }

    /**
     * The count is an unsigned byte, 0 to 255, and a count of 0 makes no array and returns null.
     * Each record is id, x and y as shorts, and index holds the object's position in the returned
     * array. list must be non-null when addToList is true.
     */
    private MapObject[] readLayer(DataInputStream stream, boolean addToList, ObjectList list, byte layer)
    throws IOException
    {
        MapObject[] result = null;

        short count = (short)(stream.readByte() & 0xFF);

        if (count > 0)
        {
            result = new MapObject[count];
        }

        for (int i = 0; i < count; i++)
        {
            short objectId = stream.readShort();
            short posX = stream.readShort();
            short posY = stream.readShort();

            MapObject object = new MapObject(posX, posY, objectId, layer);

            result[i] = object;

            object.index = i;

            if ((layer == 0) && (WorldMap.getTypeBits(objectId) > 3))
            {
                this.blockList.add(object);
            }

            if (addToList)
            {
                list.add(object);
            }
        }

        new StringBuffer().append("中间层: ").append(count).toString();

        return result;
    }

    public final MapObject[] readLayer(Packet packet, boolean addToList, ObjectList list, byte layer) {
        short count = (short)(packet.readByte() & 0xFF);

        // Allocated even for a count of 0, giving an empty array rather than null as the stream
        // form does.
        MapObject[] result = new MapObject[count];

        for (int i = 0; i < count; i++) {
            short id = packet.readShort();
            short posX = packet.readShort();
            short posY = packet.readShort();

            MapObject object = new MapObject(posX, posY, id, layer);

            result[i] = object;

            object.index = i;

            if ((layer == 0) && (WorldMap.getTypeBits(id) > 3))
            {
                this.blockList.add(object);
            }

            if (addToList)
            {
                list.add(object);
            }
        }

        new StringBuffer().append("中间层: ").append(count).toString();

        return result;
    }

    /**
     * Returns null when the resource is absent or reading throws; the buffer is sized by
     * available() and filled one read() at a time.
     */
    private byte[] readResource(String resourcePath) {
        InputStream in = null;
        byte[] result = null;
        try {
            if ((in = getClass().getResourceAsStream(resourcePath)) != null) {
                byte[] data = new byte[in.available()];

                for(int i = 0; i < data.length; i++) {
                    data[i] = (byte)in.read();
                }

                result = data;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Per exit the packet holds type, direction and flag bytes, a name string and a short
     * position, and the name is also parsed into exitTargets. An NPC count follows, then per NPC a
     * name string, a type byte and a flag byte. Each array is reallocated to the count read.
     */
    public final void readExitsAndNpcs(Packet packet)
    {
        // 出口数量
        byte exitCount = packet.readByte();
        this.exitNames = new String[exitCount];
        this.exitTargets = new MarkupText[exitCount];
        this.exitPositions = new short[exitCount];

        this.exitTypes = new byte[exitCount];
        this.exitDirections = new byte[exitCount];
        this.exitFlags = new byte[exitCount];

        for (int i = 0; i < exitCount; i++)
        {
            this.exitTypes[i] = packet.readByte();
            this.exitDirections[i] = packet.readByte();
            this.exitFlags[i] = packet.readByte();
            this.exitNames[i] = packet.readString();
            this.exitTargets[i] = MarkupText.create(this.exitNames[i]);
            this.exitPositions[i] = packet.readShort();

            new StringBuffer().append("出口:  ").append(i).append(": ").append(this.exitNames[i]).append(", ").append(this.exitDirections[i]).append(", ").append(this.exitFlags[i]).append(",  ").append(this.exitPositions[i]).toString();
        }

        byte npcCount = packet.readByte();
        this.npcNames = new String[npcCount];

        this.npcTypes = new byte[npcCount];
        this.npcFlags = new byte[npcCount];

        for (int i = 0; i < npcCount; i++)
        {
            this.npcNames[i] = packet.readString();
            this.npcTypes[i] = packet.readByte();
            this.npcFlags[i] = packet.readByte();
        }
    }

    /**
     * Nothing is sent while mapId is 0, as after reset. Otherwise loadState 0 to 8 each pick one
     * packet type carrying just the map id; state 3, for instance, sends 10045. States 6 and 7
     * skip maps 10001 and 10002, and states outside 0 to 8 send nothing.
     */
    public final void sendStateRequest()
    {
        if (this.mapId == 0)
        {
            return;
        }

        Packet p;

        switch (this.loadState) {
            case 0:
                short mapId = this.mapId;

                p = new Packet(10049);

                p.writeShort(mapId);

                PacketSender.send(p);
                break;
            case 1:
                short mapId1 = this.mapId;

                p = new Packet(10042);

                p.writeShort(mapId1);

                PacketSender.send(p);
                break;
            case 2:
                short mapId2 = this.mapId;

                p = new Packet(10044);

                p.writeShort(mapId2);

                PacketSender.send(p);
                break;
            case 3:
                short mapId3 = this.mapId;

                p = new Packet(10045);

                p.writeShort(mapId3);

                PacketSender.send(p);
                break;
            case 4:
                short mapId4 = this.mapId;

                p = new Packet(10046);

                p.writeShort(mapId4);

                PacketSender.send(p);
                break;
            case 5:
                short mapId5 = this.mapId;

                p = new Packet(10048);

                p.writeShort(mapId5);

                PacketSender.send(p);
                break;
            case 6:
                if ((this.mapId != 10001) && (this.mapId != 10002)) {
                    short mapId6 = this.mapId;

                    p = new Packet(10201);

                    p.writeShort(mapId6);

                    PacketSender.send(p);
                }
                break;
            case 7:
                if ((this.mapId != 10001) && (this.mapId != 10002)) {
                    short mapId7 = this.mapId;

                    p = new Packet(10140);

                    p.writeShort(mapId7);

                    PacketSender.send(p);
                }
                break;
            case 8:
                short mapId8 = this.mapId;

                p = new Packet(10053);

                p.writeShort(mapId8);

                PacketSender.send(p);
                break;
        }
    }

    /**
     * With mapId and loadState back at 0, sendStateRequest does nothing until a new map id is set.
     */
    public final void reset()
    {
        this.title = "";

        this.sprites = null;
        this.bottomLayer = null;
        this.middleLayer = null;
        this.topLayer = null;

        this.pixelHeight = 0;
        this.pixelWidth = 0;
        this.width = 0;
        this.height = 0;

        this.tileData = null;

        this.objectList.clear();
        this.layerObjects.clear();
        this.blockList.clear();
        this.imageList.clear();

        this.tileFlags = null;
        this.tileTypes = null;

        this.selectedIndex = -1;

        this.mapId = 0;

        this.npcTypes = null;
        this.npcFlags = null;
        this.npcNames = null;

        this.exitDirections = null;
        this.exitFlags = null;
        this.exitPositions = null;
        this.exitNames = null;

        this.loadState = 0;
    }

    /**
     * Paths of the form map/imgs/<index> collected by loadImageList; being declared last does not
     * matter, since field initializers all run before the constructor body.
     */
    public ObjectList imageList = new ObjectList();

}
