/*
 * Loads a bitmap font resource into a table of one-bit glyph masks keyed by character code, then
 * turns single glyphs into RGB images with a transparent background and an optional one-pixel
 * outline. The constructor parses the resource once and sets glyphSize; renderGlyph only reads
 * that size and the table, so it needs a fully constructed font.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageFont {
    private Hashtable glyphs = new Hashtable();
    int glyphSize;

    public ImageFont(String path) {
        this.loadFont(path);
    }

    private void loadFont(String path) {
        InputStream input = this.getClass().getResourceAsStream(path);

        try {
            // The resource is copied into memory and then parsed: a size byte, a glyph count, then
            // per glyph a code and its bitmap.
            byte[] data = new byte[input.available()];
            input.read(data);
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream stream = new DataInputStream(bytes);
            int rawSize = stream.readByte();
            // Stored size plus one: a stored 8 gives glyphSize 9, 8 bytes per glyph, 64 bits read
            // per render and an 11 by 11 image.
            this.glyphSize = (byte)(rawSize + 1);
            int glyphBytes = rawSize * rawSize / 8;
            short glyphCount = stream.readShort();

            for(int i = 0; i < glyphCount; ++i) {
                Short code = new Short(stream.readShort());
                byte[] bitmap = new byte[glyphBytes];
                stream.read(bitmap);
                this.glyphs.put(code, bitmap);
            }

            stream.close();
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public final Image renderGlyph(char ch, int color, int outlineColor) {
        try {
            color |= -16777216;
            int[] pixels = new int[(this.glyphSize + 2) * (this.glyphSize + 2)];
            byte[] bitmap = (byte[])this.glyphs.get(new Short((short)ch));

            // A code with no loaded glyph leaves bitmap null, so the first read throws and the
            // catch returns null.
            for(int bit = 0; bit < (this.glyphSize - 1) * (this.glyphSize - 1); ++bit) {
                // Bits run lowest first inside each byte: bit 10 is bit 2 of byte 1.
                boolean set = (bitmap[bit / 8] >> bit % 8 & 1) == 1;
                if (set) {
                    // one-pixel border around the glyph leaves room for the outline
                    int pos = bit / (this.glyphSize - 1) * (this.glyphSize + 2) + bit % (this.glyphSize - 1) + (this.glyphSize + 2) + 1;
                    // an outline color of 1 means no outline
                    if (outlineColor != 1) {
                        outlineColor |= -16777216;
                        // Only still-empty neighbours get the outline, so it never covers a glyph
                        // pixel already drawn.
                        if (pixels[pos - 1] == 0) {
                            pixels[pos - 1] = outlineColor;
                        }

                        if (pixels[pos + 1] == 0) {
                            pixels[pos + 1] = outlineColor;
                        }

                        if (pixels[pos - (this.glyphSize + 2)] == 0) {
                            pixels[pos - (this.glyphSize + 2)] = outlineColor;
                        }

                        if (pixels[pos + (this.glyphSize + 2)] == 0) {
                            pixels[pos + (this.glyphSize + 2)] = outlineColor;
                        }
                    }

                    pixels[pos] = color;
                }
            }

            Image image = Image.createRGBImage(pixels, this.glyphSize + 2, this.glyphSize + 2, true);
            return image;
        } catch (Exception e) {
            return null;
        }
    }
}
