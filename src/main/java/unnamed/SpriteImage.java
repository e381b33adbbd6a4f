/*
 * Loads, caches and draws images that are stored as stripped chunks in packed resource files. Each
 * folder has an index ("image.h") that lists names with a pack number and a byte offset. The
 * matching ".i" pack is read from that offset, and its chunks are rebuilt into PNG bytes for
 * Image.createImage. Static factories look a key up with find, build the sprite on a miss and save
 * it with store under a type byte; the acquire methods also raise refCount. Index files are kept
 * in the static cache once read: slots 0–2 hold the icon folders p5, p6 and p9, and slots 3–5 hold
 * ui/, scene/ and imgs/. The draw methods cut fixed-width frames from a horizontal strip.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteImage extends ResourceCache {

    private Image image;
    /**
     * The width of one frame in the strip, which is the image width divided by the frame count.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Raised by each acquire call and capped at 1000000000.
     */
    public int refCount;
    public int type;
    /**
     * Holds the six index files: slots 0–2 for the icon folders and slots 3–5 for resourcePaths
     * entries 0–2.
     */
    private static byte cache[][] = new byte[6][];
    private String name;
    /**
     * The order matters, because loadFromResource uses the first entry found in the path, and
     * entry i uses cache slot i + 3.
     */
    private String[] resourcePaths = {"ui/", "scene/", "imgs/"};
    /**
     * Written first in every rebuilt image.
     */
    private static byte[] sign = {-119, 80, 78, 71, 13, 10, 26, 10};
    /**
     * Appended after the last copied chunk of every rebuilt image.
     */
    private static byte[] trailer = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
    /**
     * Three bytes written right after the depth and colour bytes that are copied from the pack.
     */
    private static byte[] data = {0, 0, 0};

    /**
     * A miss is stored even if loading leaves image null. Later calls then reuse that sprite, and
     * its draw methods return early.
     */
    private static SpriteImage getOrCreate(String s, byte type, int frames) {
        SpriteImage sp = (SpriteImage) find(s);
        if (sp == null) {
            sp = new SpriteImage();
            sp.loadFromResource(s, frames);
            store(s, sp, type);
        }
        return sp;
    }

    /**
     * Adds one reference per call, and the cap keeps repeated acquires from wrapping the int.
     */
    public static SpriteImage acquire(String s) {
        SpriteImage sp = getOrCreate(s, (byte) 0, 1);
        if (sp != null) {
            sp.refCount++;
            if (sp.refCount >= 1000000000) {
                sp.refCount = 1000000000;
            }
        }
        return sp;
    }

    /**
     * The three loadCached methods leave refCount alone and differ only in the type byte passed to
     * store.
     */
    public static SpriteImage loadCachedA(String s) {
        return getOrCreate(s, (byte) 2, 1);
    }

    public static SpriteImage loadCachedB(String s) {
        return getOrCreate(s, (byte) 3, 1);
    }

    public static SpriteImage loadCachedC(String s) {
        return getOrCreate(s, (byte) 4, 1);
    }

    public static SpriteImage createFromBytes(String s, byte data[]) {
        return createImageFromBytes(s, (byte) 1, data);
    }

    public static SpriteImage createFromBytesB(String s, byte data[]) {
        return createImageFromBytes(s, (byte) 2, data);
    }

    public static SpriteImage createFromBytesC(String s, byte data[]) {
        return createImageFromBytes(s, (byte) 3, data);
    }

    /**
     * On a cache hit the same object is reused, but its image is replaced by the decoded bytes.
     * The frame size becomes the whole image.
     */
    private static SpriteImage createImageFromBytes(String s, byte type, byte data[]) {
        SpriteImage sp = (SpriteImage) find(s);
        if (sp == null) {
            sp = new SpriteImage();
        }
        sp.image = Image.createImage(data, 0, data.length);
        sp.name = s;
        if (sp.image != null) {
            sp.frameWidth = sp.image.getWidth();
            sp.frameHeight = sp.image.getHeight();
        }
        store(s, sp, type);
        return sp;
    }

    public static SpriteImage getSemiTransparent(int i, int i2) {
        // For example, (5, -1) gives the key "semi5-1". The reference count is raised only when
        // the sprite's type is 0.
        String s = new StringBuffer().append("semi").append(i).append(i2).toString();
        SpriteImage sp = (SpriteImage) find(s);
        if (sp == null) {
            sp = new SpriteImage();
            sp.createSemiImage(640, 10, i, i2);
            store(s, sp, (byte) 0);
        }
        if ((sp != null) && (sp.type == 0)) {
            sp.refCount++;
            if (sp.refCount >= 1000000000) {
                sp.refCount = 1000000000;
            }
        }
        return sp;
    }

    public static SpriteImage getAlpha(String s, int i) {
        // The key and the fade both use 50 percent. For example, "ui/a" is cached as
        // "Alphaui/a50".
        String s2 = new StringBuffer().append("Alpha").append(s).append(50).toString();
        SpriteImage sp = (SpriteImage) find(s2);
        if (sp == null) {
            sp = new SpriteImage();
            sp.createAlphaImage(s, 50);
            store(s2, sp, (byte) 4);
        }
        return sp;
    }

    public static void preload(String name) {
        release(name, (byte) 0);
    }

    private void loadFromResource(String path, int unitW) {
        try {
            if (this.image == null) {
                byte[] idx = null;
                String folder = "/";
                String filename = "";
                int i = 0;
                // Finds the first resource folder in the path. For "ui/btn" the folder becomes
                // "/ui/", the filename "btn" and the index "/ui/image.h" in cache[3]. For
                // "a/scene/x" the folder becomes "/a/scene/" and the index goes in cache[4].
                while (i < this.resourcePaths.length) {
                    int index = path.indexOf(this.resourcePaths[i]);
                    if (index == -1) {
                        i++;
                        continue;
                    }
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(folder);
                    stringBuffer.append(path.substring(0, index + this.resourcePaths[i].length()));
                    folder = stringBuffer.toString();
                    if (cache[i + 3] == null) {
                        StringBuffer stringBuffer2 = new StringBuffer();
                        stringBuffer2.append(folder);
                        stringBuffer2.append("image");
                        stringBuffer2.append(".h");
                        cache[i + 3] = GraphicsUtil.readResource(this, stringBuffer2.toString(), cache[i + 3]);
                    }
                    filename = path.substring(index + this.resourcePaths[i].length(), path.length());
                    idx = cache[i + 3];
                    break;
                }
                // A path with no known folder returns here, before name and frame size are set.
                if (idx == null) {
                    return;
                }
                int offset = 0;
                byte index = -1;
                int start = 0;
                // Each index entry is a 2-byte length, the name bytes, one pack-number byte and a
                // 4-byte offset. The scan stops at the first name equal to the filename, or at the
                // end of the data.
                while (true) {
                    if (offset >= idx.length) {
                        break;
                    }
                    String n = readString(idx, offset);
                    offset += n.length() + 2;
                    byte i2 = idx[offset];
                    offset++;
                    int os = readInt32(idx, offset);
                    offset += 4;
                    if (n.equals(filename)) {
                        index = i2;
                        start = os;
                        break;
                    }
                }
                if (index != -1) {
                    // The pack file is the folder plus the pack number plus ".i", for example
                    // "/ui/2.i". The skip moves to this image's bytes inside the pack.
                    StringBuffer stringBuffer3 = new StringBuffer();
                    stringBuffer3.append(folder);
                    stringBuffer3.append(index);
                    stringBuffer3.append(".i");
                    InputStream is = getClass().getResourceAsStream(stringBuffer3.toString());
                    if (is == null) {
                        return;
                    }
                    // rebuild a PNG from the stripped chunks stored in the .i file
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(bos);
                    DataInputStream dis = new DataInputStream(is);
                    if (start > 0) {
                        dis.skipBytes(start);
                    }
                    // Writes the fixed leading bytes, a length and a tag, then the width, height,
                    // depth and colour read from the pack, the three filler bytes, and the next
                    // int from the pack.
                    dos.write(sign);
                    dos.writeInt(13);
                    dos.writeInt(1229472850);
                    int w = dis.readInt();
                    int h = dis.readInt();
                    byte b_dep = dis.readByte();
                    byte b_col = dis.readByte();
                    dos.writeInt(w);
                    dos.writeInt(h);
                    dos.writeByte(b_dep);
                    dos.writeByte(b_col);
                    dos.write(data);
                    dos.writeInt(dis.readInt());
                    String id_s;
                    // Reads a 4-byte chunk id. For the three copied kinds it copies the length,
                    // id, body and trailing int. Any other id reads nothing more, and the loop
                    // ends once "IEND" is read.
                    do {
                        byte[] id = {dis.readByte(), dis.readByte(), dis.readByte(), dis.readByte()};
                        id_s = new String(id, "UTF-8");
                        if (id_s.equals("PLTE") || id_s.equals("tRNS") || id_s.equals("IDAT")) {
                            int length = dis.readInt();
                            dos.writeInt(length);
                            dos.write(id);
                            byte[] data2 = new byte[length];
                            dis.readFully(data2);
                            dos.write(data2);
                            dos.writeInt(dis.readInt());
                        }
                    } while (!id_s.equals("IEND"));
                    dos.write(trailer, 0, trailer.length);
                    byte[] dt = bos.toByteArray();
                    this.image = Image.createImage(dt, 0, dt.length);
                    bos.close();
                    dos.close();
                    dis.close();
                    is.close();
                }
            }
            // The name is set even when the image was already loaded. With width 120 and unitW 3,
            // frameWidth becomes 40. An IOException is printed, and the sprite keeps whatever it
            // had.
            this.name = path;
            if (this.image != null) {
                this.frameWidth = this.image.getWidth() / unitW;
                this.frameHeight = this.image.getHeight();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final String getName() {
        return name;
    }

    public final void drawFrame(Graphics g, int frame, int x, int y, int transform) {
        if (image == null) {
            return;
        }
        // With width 120 and frameWidth 40, frames 0–2 are valid, and frame 3 or higher draws
        // frame 0. Anchor 20 is TOP | LEFT.
        if (frame >= image.getWidth() / frameWidth) {
            frame = 0;
        }
        GraphicsUtil.drawImageRegion(g, image, frame * frameWidth, 0, frameWidth, frameHeight, transform, x, y, 20);
    }

    public final void drawFrameMirrored(Graphics g, int frame, int x, int y, int transform, int extra) {
        if (image == null) {
            return;
        }
        if (frame >= image.getWidth() / frameWidth) {
            frame = 0;
        }
        // Uses no transform and anchor 33, which is HCENTER | BOTTOM, so x, y is the bottom centre
        // of the frame.
        GraphicsUtil.drawImageRegion(g, image, frame * frameWidth, 0, frameWidth, frameHeight, 0, x, y, 33);
    }

    public final void drawImage(Graphics g, int x, int y) {
        if (image == null) {
            return;
        }
        GraphicsUtil.drawImage(g, image, x, y, 0);
    }

    public final void drawImage(Graphics g, int x, int y, int anchor) {
        if (image == null) {
            return;
        }
        GraphicsUtil.drawImage(g, image, x, y, anchor);
    }

    public final void drawTiled(Graphics g, int i3, int i4, int i, int count, int x, int y) {
        if (image == null) {
            return;
        }
        // Stacks strips of width i and height frameHeight downward from y. With frameHeight 10 and
        // count 25, full strips are drawn at y, y+10 and y+20 (the last covers the 5-pixel
        // remainder). With count 5 the loop does not run, and one 5-pixel strip is drawn at y.
        int i2 = 0;
        while (i2 < count / frameHeight) {
            drawRegion(g, 0, 0, i, frameHeight, x, y + i2 * frameHeight, 20, 0);
            i2++;
            if (i2 < count / frameHeight) {
                continue;
            }
            if (count - i2 * frameHeight <= 0) {
                break;
            }
            drawRegion(g, 0, 0, i, frameHeight, x, y + i2 * frameHeight, 20, 0);
        }
        if ((count > 0) && (count < frameHeight)) {
            drawRegion(g, 0, 0, i, count, x, y, 20, 0);
        }
    }

    public final int getFrameWidth() {
        return frameWidth;
    }

    public final int getFrameHeight() {
        return frameHeight;
    }

    private Image createAlphaImage(String path, int alpha) {
        if ((path == null) || (path.equals(""))) {
            return null;
        }
        // The alpha is a percentage clamped to 0..100.
        if (alpha < 0) {
            alpha = 0;
        }
        if (alpha > 100) {
            alpha = 100;
        }
        loadFromResource(path, 1);
        if (image == null) {
            return null;
        }
        try {
            int _w = image.getWidth();
            int _h = image.getHeight();
            int k = 0;
            int[] rgb = new int[_w * _h];
            image.getRGB(rgb, 0, _w, 0, 0, _w, _h);
            // Scales the alpha of each pixel that is not fully transparent. At 50, alpha 255
            // becomes 127, and pixels with alpha 0 stay as they are.
            for (int i = 0; i < rgb.length; i++) {
                if (rgb[i] >>> 24 != 0) {
                    int a = rgb[i] >>> 24;
                    rgb[i] &= 0xFFFFFF;
                    rgb[i] |= a * alpha / 100 << 24;
                }
            }
            name = new StringBuffer().append("Alpha").append(path).append(alpha).toString();
            image = Image.createRGBImage(rgb, _w, _h, true);
            return image;
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Builds a 640x10 strip (6400 pixels). The alpha is in tenths, clamped to 0..10: alpha 5 gives
     * 255*5/10 = 127, which is 0x7FFFFFFF for color -1 (white) and 0x7F000000 for color 0.
     */
    private Image createSemiImage(int width, int height, int alpha, int color) {
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 10) {
            alpha = 10;
        }
        name = new StringBuffer().append("semi").append(alpha).append(color).toString();
        int[] rgb = new int[6400];
        int rgbHex = (0xFFFFFF | (255 * alpha / 10 << 24));
        if (color != -1) {
            rgbHex = ((-16777216 | color) & rgbHex);
        }
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = -1;
            // -1 has every bit set, so each pixel ends up equal to rgbHex.
            rgb[i] = (rgb[i] & rgbHex);
        }
        image = Image.createRGBImage(rgb, 640, 10, true);
        frameWidth = 640;
        frameHeight = 10;
        return image;
    }
    
    /**
     * The last digit of iconID picks the folder and cache slot (5 → slot 0, 6 → slot 1, 9 → slot
     * 2), and the rest names the entry. For example, 1236 reads "/icon/p6/image.h" in cache[1],
     * looks for entry "p123", and caches the sprite under "1236".
     */
    private static SpriteImage loadIcon(int iconID, byte type, int frames) {
        int key = iconID / 10;
        String staticKey = new StringBuffer().append("").append(key).toString();
        String uniKey = new StringBuffer().append("").append(iconID).toString();
       
        SpriteImage sp = (SpriteImage)find(uniKey);
        // A hit is returned only if its type matches. A hit of another type skips loading and is
        // stored again under the new type.
        if(sp != null && sp.type == type) return sp;
        
        try {
            boolean cont = false;
            if(sp == null) {
               sp = new SpriteImage();
               
               if(iconID % 10 == 5 || iconID % 10 == 9) {
                  // Icon 85 is not loaded: it is drawn as a filled 20x11 ellipse and passed
                  // through removeColor.
                  if(iconID == 85) {       
                     byte[] alphaData = null;
                     Image alphaImg = Image.createImage(20, 11);
                     alphaImg.getGraphics().setColor(1145324612);
                     alphaImg.getGraphics().fillArc(0, 0, 20, 11, 0, 360);
                     sp.image = GraphicsUtil.removeColor(alphaImg, GraphicsUtil.alphaColor(120, 0, 0, 0));
                     cont = false;
                  } else {
                     cont = true;
                  }
               } else {
                  cont = true;
               }
               
               if(cont && sp.image == null) {
                  String path = new StringBuffer().append("/icon/p").append(iconID % 10).append("/").append("image").append(".h").toString();
                  String filename = null;
                  byte[] idx = null;
                  if((iconID % 10) == 5) {
                     if(cache[0] == null)
                        cache[0] = GraphicsUtil.readResource(sp, path, cache[0]);
                     idx = cache[0];
                  } else if((iconID % 10) == 6) {
                     if(cache[1] == null)
                        cache[1] = GraphicsUtil.readResource(sp, path, cache[1]);
                     idx = cache[1];
                  } else if((iconID % 10) == 9) {
                     if(cache[2] == null)
                        cache[2] = GraphicsUtil.readResource(sp, path, cache[2]);
                     idx = cache[2];
                  }
                  
                  // Any other last digit leaves idx null. That case, like a name missing from the
                  // index, sends the icon id to the server.
                  if(idx != null) {
                     int offset = 0;
                     byte index = -1;
                     int start = 0;
                     while(offset < idx.length) {
                        String n = readString(idx, offset);
                        offset += n.length() + 2;
                        byte i2 = idx[offset++];
                        int os = readInt32(idx, offset);
                        offset += 4;
                        if(n.equals(new StringBuffer().append("p").append(staticKey).toString())) {
                           index = i2;
                           start = os;
                           break;
                        }
                     }
                     
                     if(index != -1) {
                        InputStream is = sp.getClass().getResourceAsStream("/icon/p" + (iconID % 10) + "/" + index + ".i");
                        if (is == null) {
                            return sp;
                        }
                        
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(bos);
                        DataInputStream dis = new DataInputStream(is);
                        if (start > 0) {
                            dis.skipBytes(start);
                        }
                        dos.write(sign);
                        dos.writeInt(13);
                        dos.writeInt(1229472850);
                        int w = dis.readInt();
                        int h = dis.readInt();
                        byte b_dep = dis.readByte();
                        byte b_col = dis.readByte();
                        dos.writeInt(w);
                        dos.writeInt(h);
                        dos.writeByte(b_dep);
                        dos.writeByte(b_col);
                        dos.write(data);
                        dos.writeInt(dis.readInt());
                        String id_s;
                        do {
                            byte[] id = {dis.readByte(), dis.readByte(), dis.readByte(), dis.readByte()};
                            id_s = new String(id, "UTF-8");
                            if (id_s.equals("PLTE") || id_s.equals("tRNS") || id_s.equals("IDAT")) {
                                int length = dis.readInt();
                                dos.writeInt(length);
                                dos.write(id);
                                byte[] data2 = new byte[length];
                                dis.readFully(data2);
                                dos.write(data2);
                                dos.writeInt(dis.readInt());
                            }
                        } while (!id_s.equals("IEND"));
                        dos.write(trailer, 0, trailer.length);
                        byte[] dt = bos.toByteArray();
                        sp.image = Image.createImage(dt, 0, dt.length);
                        bos.close();
                        dos.close();
                        dis.close();
                        is.close();
                     } else {
                        // The sprite is still stored with no image. A repeat call with the same
                        // type then returns it early without asking again.
                        PacketSender.sendShorts(new short[] {(short)iconID});
                     }
                  } else {
                     PacketSender.sendShorts(new short[] {(short)iconID});
                  }
               }
            }
            
            if (sp != null) {
                store(uniKey, sp, type);
            }

            sp.name = uniKey;            
            if (sp.image != null) {
                // The image width is split evenly into the given number of frames.
                sp.frameWidth = sp.image.getWidth() / frames;
                sp.frameHeight = sp.image.getHeight();
            }
         } catch (IOException ex) {
            ex.printStackTrace();
         }
        return sp;
    }

    public static SpriteImage getIcon(int iconID) {
        return acquireIcon(iconID, 1);      
    }

    /**
     * Same capped reference counting as acquire, under type 0.
     */
    public static SpriteImage acquireIcon(int iconID, int frames) {
        SpriteImage r = loadIcon(iconID, (byte) 0, frames);
        if (r != null) {
            r.refCount++;
            if (r.refCount >= 1000000000) {
                r.refCount = 1000000000;
            }
        }
        return r;
    }

    public static SpriteImage getIconOfType(int iconID) {
        return loadIcon(iconID, (byte) 1, 1);
    }

    /**
     * Loads icon 125 as a three-frame strip under type 1.
     */
    public static SpriteImage getIconSized(int iconID, int h) {
        return loadIcon(125, (byte) 1, 3);
    }

    public static SpriteImage getIconAlt(int iconID) {
        return loadIcon(iconID, (byte) 4, 1);
    }

    public static SpriteImage getIconAlt2(int iconID, int frames) {
        return loadIcon(iconID, (byte) 4, frames);
    }

    public final Image getImage() {
        return image;
    }
    
    private static String readString(byte[] data, int offset) throws UnsupportedEncodingException {
      // Reads a 2-byte big-endian length, then that many UTF-8 bytes. For example, 00 03 'a' 'b'
      // 'c' gives "abc".
      int count = ((data[offset] & 0xff) << 8 | (data[offset + 1] & 0xff)) & 65535;
      byte[] nameData = new byte[count];
      System.arraycopy(data, offset + 2, nameData, 0, count);
      return new String(nameData, "UTF-8");
   }

   public final void drawRegion(Graphics g, int srcX, int srcY, int width, int height, int x, int y, int anchor, int transform) {
      if (image == null) {
         return;
      }
      GraphicsUtil.drawImageRegion(g, image, srcX, srcY, width, height, transform, x, y, anchor);
   }

   private static int readInt32(byte[] data, int offset) {
      // Big-endian: the bytes 00 00 01 02 give 258.
      return ((data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | (data[offset + 3] & 0xff));
   }
}
