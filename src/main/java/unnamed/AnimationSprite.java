/*
 * Loads sprite animations from binary resources and draws them as frames built from small image
 * slices. loadFrames cuts each image group into slices, stores each slice's variant images in a
 * map shared by every sprite, and records the slices in a list; readFrameData then reads the
 * frames (lists of placed slices) and the per-action entry tables. The byte overloads of drawFrame
 * and updateBounds look images up by slice index in the instance's own list, while the byte-array
 * overloads go through getFrameImage, which indexes the static list filled by loadShared and
 * chooses variants from mode bytes. Instances are cached by name in instances and removed again by
 * release or unload.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationSprite {
    /**
     * Maps each slice object to its array of variant images; shared by all sprites, so unload must
     * remove exactly the keys its own sprite added.
     */
    private static Hashtable frameImages;
    /**
     * Slices of group type 1001 in load order; getFrameImage picks one by modes[3] to substitute
     * another slice's images.
     */
    private static ObjectList listType1001;
    private static ObjectList listType1008;
    /**
     * Slices of group type 1002 in load order, selected by modes[2].
     */
    private static ObjectList listType1002;
    private static ObjectList listType1009;
    /**
     * Slices loaded by loadShared; getFrameImage indexes this list, so the byte-array drawing path
     * depends on loadShared having run.
     */
    private static ObjectList sliceList;
    /**
     * Slices loaded for this instance only, indexed by the slice code stored in each tile;
     * getImage reads it and unload clears it.
     */
    private ObjectList sliceRegistry;
    /**
     * Transform codes swapped in pairs for horizontal mirroring: 0 with 2, 1 with 3, 4 with 5, 6
     * with 7; indexed by a tile's transform byte.
     */
    public static final byte[] mirrorIndex = new byte[]{2, 3, 0, 1, 5, 4, 7, 6};
    public static Hashtable instances = new Hashtable();
    /**
     * One entry per frame, each holding tiles of four shorts: slice code, x offset, y offset and
     * transform code.
     */
    private RectUtil[] partData;
    /**
     * Indexed by action, then by entry; each entry's code selects a frame in partData and its
     * level is returned as the delay.
     */
    private EntryRecord[][] partTable;
    /**
     * Running total of width times height over every slice image cut so far, across all loads; it
     * is only added to.
     */
    private static int pixelCount;
    /**
     * At 1 or more, getFrameImage prefers a slice's pre-cut image, which only slices of types 1014
     * to 1016 carry.
     */
    public int detailLevel;

    /**
     * Returns 0 when no table is loaded or the action index is out of range, so callers can probe
     * actions safely.
     */
    public final int getPartCount(int partId) {
        return this.partTable != null && partId < this.partTable.length && partId >= 0 ? this.partTable[partId].length : 0;
    }

    /**
     * Only the action index is range-checked; queue must already be a valid entry index or the
     * array access throws.
     */
    public final int getPartDelay(int partId, int queue) {
        return this.partTable != null && partId < this.partTable.length && partId >= 0 ? this.partTable[partId][queue].level : 0;
    }

    static {
        frameImages = new Hashtable();
        listType1001 = new ObjectList();
        listType1008 = new ObjectList();
        listType1002 = new ObjectList();
        listType1009 = new ObjectList();
        sliceList = new ObjectList();
    }

    public AnimationSprite() {
        this.sliceRegistry = new ObjectList();
    }

    /**
     * The slice is read from the shared list by index. When modes is null the first variant is
     * returned; otherwise the slice's group type picks the rule: for example, type 1007 shows only
     * when modes[0] is 2, and then uses variant 1 if modes[1] is 1, else variant 0.
     */
    public final Image getFrameImage(int index, byte[] modes) {
        CachedImage slice = (CachedImage) sliceList.get(index);
        if (detailLevel >= 1 && slice.image != null) {
            return slice.image;
        } else {
            Image[] options = null;
            // A slice with no stored variants yields null, and callers skip such tiles.
            if ((options = (Image[]) frameImages.get(slice)) == null) {
                return null;
            } else {
                byte selector = 0;
                if (modes != null) {
                    int frameFlags;
                    switch (frameFlags = slice.frameCount) {
                        case 1001:
                            // Type 1001 replaces this slice's images with those of the 1001 slice
                            // at position modes[3], then picks variant modes[0] if more than one
                            // exists.
                            options = (Image[]) frameImages.get(listType1001.get(modes[3]));
                            if (options.length > 1) {
                                selector = modes[0];
                            }
                            break;
                        case 1002:
                            options = (Image[]) frameImages.get(listType1002.get(modes[2]));
                            break;
                        case 1003:
                        case 1006:
                        case 1010:
                        case 1011:
                        case 1012:
                        case 1013:
                        case 1014:
                        case 1015:
                        case 1016:
                        case 1017:
                        case 1018:
                        default:
                            break;
                        case 1004:
                            if (options.length > 1) {
                                selector = modes[0];
                            }
                            break;
                        case 1005:
                            // Type 1005 is hidden unless modes[0] is 0.
                            if (modes[0] != 0) {
                                return null;
                            }
                            break;
                        case 1007:
                            if (modes[0] != 2) {
                                return null;
                            }

                            if (modes[1] == 1) {
                                selector = 1;
                            }
                            break;
                        case 1008:
                            options = (Image[]) frameImages.get(listType1008.get(modes[3]));
                            if (options.length > 1) {
                                selector = modes[0];
                            }
                            break;
                        case 1009:
                            // Type 1009 draws the 1009 slice at modes[2] and always uses its first
                            // variant.
                            options = (Image[]) frameImages.get(listType1009.get(modes[2]));
                    }
                }

                return options[selector];
            }
        }
    }

    /**
     * Looks up a slice in this instance's own list; an out-of-range variant index falls back to
     * variant 0, so a group with a single image serves every animType.
     */
    public final Image getImage(int code, byte imageIndex) {
        if (code >= this.sliceRegistry.size) {
            return null;
        } else {
            CachedImage slice = (CachedImage) this.sliceRegistry.get(code);
            Image[] options = null;
            if ((options = (Image[]) frameImages.get(slice)) == null) {
                return null;
            } else {
                if (imageIndex >= options.length) {
                    imageIndex = 0;
                }

                return options[imageIndex];
            }
        }
    }

    /**
     * Reads a resource from "/ani/" with a ".k" suffix: slice data first, then frame data;
     * getInstance catches any failure here.
     */
    private boolean loadAnimation(String name) throws IOException {
        InputStream stream = this.getClass().getResourceAsStream("/ani/" + name + ".k");
        DataInputStream reader = new DataInputStream(stream);
        // Slices go into this instance's registry, which getImage later indexes by tile slice
        // code.
        this.loadFrames(reader, this.sliceRegistry);
        ("" + name + ":  " + reader.readByte()).toString();
        // The statement just before this reads and discards one byte, which keeps the stream
        // positioned at the frame count.
        this.readFrameData(reader);
        reader.close();
        return true;
    }

    /**
     * Counts of tiles, actions and entries are read as signed bytes, so each must be between 0 and
     * 127 to build the arrays; frame count and all coordinates are shorts.
     */
    private void readFrameData(DataInputStream in) throws IOException {
        short frameCount = in.readShort();
        ("一共有几帧:  " + frameCount).toString();
        this.partData = new RectUtil[frameCount];

        for (int frame = 0; frame < frameCount; ++frame) {
            short tileCount = (short) in.readByte();
            this.partData[frame] = new RectUtil(this);
            this.partData[frame].tiles = new short[tileCount][4];

            for (int tile = 0; tile < tileCount; ++tile) {
                this.partData[frame].tiles[tile][0] = in.readShort();
                this.partData[frame].tiles[tile][1] = in.readShort();
                this.partData[frame].tiles[tile][2] = in.readShort();
                // Transform byte, later used directly or through mirrorIndex when flipped, so it
                // must be between 0 and 7 for flipped drawing.
                this.partData[frame].tiles[tile][3] = (short) in.readByte();
            }
        }

        int actionCount = (short) in.readByte();
        this.partTable = new EntryRecord[actionCount][];

        for (int action = 0; action < actionCount; ++action) {
            short entryCount = (short) in.readByte();
            this.partTable[action] = new EntryRecord[entryCount];

            for (int entry = 0; entry < entryCount; ++entry) {
                this.partTable[action][entry] = new EntryRecord(this);
                this.partTable[action][entry].code = in.readShort();
                // Per-entry byte returned by getPartDelay.
                this.partTable[action][entry].level = in.readByte();
            }
        }
    }

    /**
     * Reads a group table, then a slice table; every slice is appended to target, registered in
     * the shared map, and filed by type in the per-type lists. Any failure, including I/O errors,
     * propagates unchecked through rethrow.
     */
    private void loadFrames(DataInputStream in, ObjectList target) {
        try {
            short groupCount = (short) in.readByte();
            ("num:  " + groupCount).toString();
            Image[][] groupImages = new Image[groupCount][];
            short[][] groupInfo = new short[groupCount][4];

            for (int group = 0; group < groupCount; ++group) {
                // Per group: base image id, mask image id (above -1 means apply a mask), variant
                // count, the variant ids, then a byte stored as 0 to 255.
                groupInfo[group][0] = in.readShort();
                groupInfo[group][1] = in.readShort();
                groupInfo[group][2] = (short) in.readByte();
                short[] paletteIds = new short[groupInfo[group][2]];

                for (int j = 0; j < groupInfo[group][2]; ++j) {
                    paletteIds[j] = in.readShort();
                    (":::::" + paletteIds[j]).toString();
                }

                groupInfo[group][3] = (short) in.readByte();
                (groupInfo[group][0] + ":::::" + groupInfo[group][1] + ":::::" + groupInfo[group][2] + "旧透明度" + groupInfo[group][3]).toString();
                // Masking with 255 turns the signed byte into its unsigned value, e.g. a raw -1
                // becomes 255.
                groupInfo[group][3] &= 255;
                ("新透明度" + groupInfo[group][3]).toString();
                // A group always gets at least one image slot, so a group with no variants still
                // holds its base image at index 0.
                groupImages[group] = new Image[groupInfo[group][2] == 0 ? 1 : groupInfo[group][2]];
                // Type 1006 takes its single image from SpriteImage instead of a resource file.
                if (groupInfo[group][0] == 1006) {
                    SpriteImage icon = SpriteImage.getIconAlt(85);
                    groupImages[group][0] = icon.getImage();
                } else {
                    groupImages[group][0] = GraphicsUtil.loadImage("/imgs/" + groupInfo[group][0] + ".png");

                    for (int j = 0; j < groupInfo[group][2]; ++j) {
                        // A variant id of -1 leaves that slot without a remapped image; each remap
                        // starts from whatever image slot 0 holds at that moment.
                        if (paletteIds[j] != -1) {
                            groupImages[group][j] = loadPmtImage("/imgs/" + paletteIds[j] + ".pmt", groupImages[group][0], groupInfo[group][3]);
                        }
                    }

                    if (groupInfo[group][1] > -1) {
                        for (int j = 0; j < groupImages[group].length; ++j) {
                            // The mask image is loaded again for every variant slot and combined
                            // with it using the unsigned byte from the group header.
                            groupImages[group][j] = GraphicsUtil.applyAlphaMask(groupImages[group][j], GraphicsUtil.loadImage("/imgs/" + groupInfo[group][1] + ".png"), groupInfo[group][3]);
                        }
                    }
                }
            }

            Image baseImage = null;
            int loaded1016 = 0;
            int loaded1015 = 0;
            int loaded1014 = 0;
            // Each slice: group index, then x, y, width and height as unsigned bytes, so slice
            // rectangles lie within 0 to 255.
            int sliceCount = in.readShort();
            ("切片个数:   " + sliceCount).toString();

            for (int sliceIndex = 0; sliceIndex < sliceCount; ++sliceIndex) {
                short group = (short) in.readByte();
                short sx = (short) (in.readByte() & 255);
                short sy = (short) (in.readByte() & 255);
                short sw = (short) (in.readByte() & 255);
                short sh = (short) (in.readByte() & 255);
                CachedImage slice = new CachedImage(this);
                slice.frameCount = groupInfo[group][0];
                // Types 1014, 1015 and 1016 also get a pre-cut image from a separate base image,
                // whose id is the type times 100, e.g. 1016 reads "/imgs/101600.png"; each type
                // loads it only on its first slice within this call.
                if (groupInfo[group][0] == 1016 || groupInfo[group][0] == 1014 || groupInfo[group][0] == 1015) {
                    if (groupInfo[group][0] == 1016 && loaded1016 == 0) {
                        baseImage = this.loadBaseImage(groupInfo[group][0]);
                        loaded1016 = 1;
                    } else if (groupInfo[group][0] == 1015 && loaded1015 == 0) {
                        baseImage = this.loadBaseImage(groupInfo[group][0]);
                        loaded1015 = 1;
                    } else if (groupInfo[group][0] == 1014 && loaded1014 == 0) {
                        baseImage = this.loadBaseImage(groupInfo[group][0]);
                        loaded1014 = 1;
                    }

                    Image sliceImage = Image.createImage(baseImage, sx, sy, sw, sh, 0);
                    sliceImage = GraphicsUtil.makeTransparent(sliceImage);
                    if (sliceImage != null) {
                        slice.image = sliceImage;
                    }
                }

                // The slice is added before its variants are built, so its position in target
                // matches its index in the slice table.
                target.add(slice);
                Image[] sliceImages = new Image[groupInfo[group][2] <= 0 ? 1 : groupInfo[group][2]];
                if (groupInfo[group][0] == 1006) {
                    // Type 1006 slices share their group's image array rather than being cut, so
                    // every such slice maps to the same whole icon.
                    sliceImages = groupImages[group];
                } else {
                    for (int k = 0; k < groupImages[group].length; ++k) {
                        sliceImages[k] = Image.createImage(groupImages[group][k], sx, sy, sw, sh, 0);
                        sliceImages[k] = GraphicsUtil.makeTransparent(sliceImages[k]);
                        // Counted per variant, so a 16 by 8 slice with three variants adds 384.
                        pixelCount += sw * sh;
                    }
                }

                switch (groupInfo[group][0]) {
                    case 1001:
                        listType1001.add(slice);
                        break;
                    case 1002:
                        listType1002.add(slice);
                        break;
                    case 1003:
                    case 1004:
                    case 1005:
                    case 1006:
                    case 1007:
                    case 1010:
                    case 1011:
                    case 1012:
                    case 1013:
                    case 1014:
                    case 1015:
                    case 1016:
                    case 1017:
                    case 1018:
                    default:
                        break;
                    case 1008:
                        listType1008.add(slice);
                        break;
                    case 1009:
                        listType1009.add(slice);
                }

                // Keyed by the slice object itself, so lookups need that same instance from target
                // or a type list.
                frameImages.put(slice, sliceImages);
            }

            ("所有动画用到的小碎图总数---------------------->>>   " + pixelCount + ", " + (pixelCount << 2) / 1024 + "K,,  " + frameImages.size()).toString();
        } catch (Throwable error) {
            // rethrow never returns normally; the throw only ends this path, and the original
            // throwable reaches the caller unchanged.
            throw rethrow(error);
        }
    }

    /**
     * Returns null when the resource is missing or cannot be decoded, in which case cutting slices
     * from it fails in the caller.
     */
    private Image loadBaseImage(int id) {
        InputStream input = this.getClass().getResourceAsStream("/imgs/" + id * 100 + ".png");
        Image image = null;
        if (input != null) {
            try {
                image = Image.createImage(input);
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return image;
    }

    /**
     * The file holds a signed byte count followed by that many pairs of ints, passed as two
     * parallel arrays of source and replacement colors.
     */
    private static Image loadPmtImage(String path, Image source, int alpha) throws IOException {
        Object anchor = new Object();
        DataInputStream input = new DataInputStream(AnimationSprite.class.getResourceAsStream(path));
        byte colorCount = input.readByte();
        int[][] colors = new int[2][colorCount];

        for (int i = 0; i < colorCount; ++i) {
            colors[0][i] = input.readInt();
            colors[1][i] = input.readInt();
        }

        input.close();
        return GraphicsUtil.remapColors(source, colors[0], colors[1]);
    }

    /**
     * Loads and caches a sprite on first request. If loading fails for any reason, the animation
     * named "4002" is loaded into the same object instead, and the result is cached under the
     * requested name either way.
     */
    public static AnimationSprite getInstance(String name) {
        AnimationSprite sprite;
        if ((sprite = (AnimationSprite) instances.get(name)) == null) {
            sprite = new AnimationSprite();

            try {
                sprite.loadAnimation(name);
            } catch (Exception e) {
                try {
                    sprite.loadAnimation("4002");
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }

            instances.put(name, sprite);
        }

        return sprite;
    }

    /**
     * Does nothing when no sprite is cached under the name.
     */
    public static void release(String name) {
        AnimationSprite sprite;
        if ((sprite = (AnimationSprite) instances.get("" + name)) != null) {
            sprite.unload(name);
        }

    }

    /**
     * Removes this sprite's slices from the shared map and forgets the cache entry; frame data
     * stays in memory, so drawing afterwards finds no images and draws nothing.
     */
    public final void unload(String name) {
        ObjectList registry;
        int count = (registry = this.sliceRegistry).size;

        for (int index = 0; index < count; ++index) {
            CachedImage slice = (CachedImage) this.sliceRegistry.get(index);
            frameImages.remove(slice);
        }

        this.sliceRegistry.clear();
        instances.remove(name);
    }

    /**
     * Reads "/r.k": slices into the shared list used by getFrameImage, then a signed byte count of
     * frame-data blocks, stored as sprites named "0", "1" and so on.
     */
    public final void loadShared() throws IOException {
        Object anchor = new Object();
        InputStream input = AnimationSprite.class.getResourceAsStream("/r.k");
        DataInputStream reader = new DataInputStream(input);
        this.loadFrames(reader, sliceList);
        byte spriteCount = reader.readByte();

        for (int i = 0; i < spriteCount; ++i) {
            AnimationSprite sprite;
            if ((sprite = (AnimationSprite) instances.get("" + i)) == null) {
                sprite = new AnimationSprite();
                sprite.readFrameData(reader);
                instances.put("" + i, sprite);
            }
        }

        reader.close();
    }

    /**
     * Computes the frame's extent once and caches it in the part; a width of 0 means not yet
     * computed, so a frame with no visible slices is recomputed each call. Then bounds[0] and
     * bounds[1] are raised to at least that width and height.
     */
    public final void updateBounds(short[] bounds, int x, int y, boolean flipped, byte animType, int action, int partIndex) {
        RectUtil part = this.partData[this.partTable[action][partIndex].code];
        if (part.tileWidth == 0) {
            int[] coords = new int[4];
            boolean first = true;

            for (int index = 0; index < part.tiles.length; ++index) {
                Image img = null;
                if ((img = part.renderer.getImage(part.tiles[index][0], animType)) != null) {
                    int iw = img.getWidth();
                    int ih = img.getHeight();
                    if (first) {
                        // With a single tile at x 10, y 4 of size 20 by 8, this gives left 0, top
                        // 0, right 30 and bottom 12, so width 30 and height 12.
                        coords[0] = (flipped ? -part.tiles[index][1] : part.tiles[index][1]) - iw / 2;
                        coords[1] = part.tiles[index][2] - ih / 2;
                        // Mirroring negates the x offset, so flipped and unflipped calls share the
                        // cached size computed by whichever ran first.
                        coords[2] = (flipped ? -part.tiles[index][1] : part.tiles[index][1]) + iw;
                        coords[3] = part.tiles[index][2] + ih;
                        first = false;
                    } else {
                        RectUtil.expandBounds(coords, (flipped ? -part.tiles[index][1] : part.tiles[index][1]) - iw / 2,
                                part.tiles[index][2] - ih / 2, iw, ih);
                    }
                }
            }

            part.tileWidth = (short) (coords[2] - coords[0]);
            part.tileHeight = (short) (coords[3] - coords[1]);
        }

        if (bounds[0] < part.tileWidth) {
            bounds[0] = part.tileWidth;
        }

        if (bounds[1] < part.tileHeight) {
            bounds[1] = part.tileHeight;
        }

    }

    /**
     * Draws each tile of the selected frame at the given center, skipping tiles whose slice has no
     * image.
     */
    public final void drawFrame(Graphics gfx, int centerX, int centerY, boolean flipped, byte animType, int action, int partIndex) {
        if (this.partData == null) {
            return;
        }

        // Too-large action or part indices are clamped to the last valid one, so a finished
        // animation keeps showing its final frame.
        if (action >= this.partTable.length) {
            action = this.partTable.length - 1;
        }

        if (partIndex >= this.partTable[action].length) {
            partIndex = this.partTable[action].length - 1;
        }

        RectUtil part = this.partData[this.partTable[action][partIndex].code];

        for (int index = 0; index < part.tiles.length; ++index) {
            Image img = null;
            if ((img = part.renderer.getImage(part.tiles[index][0], animType)) != null) {
                // When flipped, the tile's transform is mirrored and its x offset negated, so the
                // whole frame reflects about centerX.
                GraphicsUtil.drawImageRegion(gfx, img, 0, 0, img.getWidth(), img.getHeight(),
                        flipped ? mirrorIndex[part.tiles[index][3]] : part.tiles[index][3],
                        centerX + (flipped ? -part.tiles[index][1] : part.tiles[index][1]),
                        centerY + part.tiles[index][2], 3);
            }
        }
    }

    /**
     * Same extent calculation as the other overload, but images come from getFrameImage with the
     * mode bytes, so the cached size reflects whichever modes were passed first.
     */
    public final void updateBounds(short[] bounds, int x, int y, boolean flipped, byte[] modeInfo, int action, int partIndex) {
        RectUtil part = this.partData[this.partTable[action][partIndex].code];
        if (part.tileWidth == 0) {
            int[] coords = new int[4];
            boolean first = true;

            for (int index = 0; index < part.tiles.length; ++index) {
                Image img = null;
                if ((img = part.renderer.getFrameImage(part.tiles[index][0], modeInfo)) != null) {
                    int iw = img.getWidth();
                    int ih = img.getHeight();
                    if (first) {
                        coords[0] = (flipped ? -part.tiles[index][1] : part.tiles[index][1]) - iw / 2;
                        coords[1] = part.tiles[index][2] - ih / 2;
                        coords[2] = (flipped ? -part.tiles[index][1] : part.tiles[index][1]) + iw;
                        coords[3] = part.tiles[index][2] + ih;
                        first = false;
                    } else {
                        RectUtil.expandBounds(coords, (flipped ? -part.tiles[index][1] : part.tiles[index][1]) - iw / 2,
                                part.tiles[index][2] - ih / 2, iw, ih);
                    }
                }
            }

            part.tileWidth = (short) (coords[2] - coords[0]);
            part.tileHeight = (short) (coords[3] - coords[1]);
        }

        if (bounds[0] < part.tileWidth) {
            bounds[0] = part.tileWidth;
        }

        if (bounds[1] < part.tileHeight) {
            bounds[1] = part.tileHeight;
        }

    }

    /**
     * Unlike the byte overload, action and part indices are not clamped here, so callers must pass
     * valid ones.
     */
    public final void drawFrame(Graphics gfx, int centerX, int centerY, boolean flipped, byte[] modeInfo, int action, int partIndex) {
        if (this.partData == null) {
            return;
        }

        RectUtil part = this.partData[this.partTable[action][partIndex].code];

        for (int index = 0; index < part.tiles.length; ++index) {
            Image img = null;
            // Images come from the shared slice list through getFrameImage, so tiles hidden by the
            // mode rules return null and are skipped.
            if ((img = part.renderer.getFrameImage(part.tiles[index][0], modeInfo)) != null) {
                GraphicsUtil.drawImageRegion(gfx, img, 0, 0, img.getWidth(), img.getHeight(),
                        flipped ? mirrorIndex[part.tiles[index][3]] : part.tiles[index][3],
                        centerX + (flipped ? -part.tiles[index][1] : part.tiles[index][1]),
                        centerY + part.tiles[index][2], 3);
            }
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
