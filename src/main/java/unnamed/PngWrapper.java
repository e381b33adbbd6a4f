/*
 * Swaps bytes of a raw block in place, then frames it with a fixed header in front and a fixed
 * trailing chunk behind to produce image data.
 */
package unnamed;

public final class PngWrapper {
      private static byte[] PNG_SIGNATURE = new byte[] {
      (byte)'\211',
      (byte)'P',
      (byte)'N',
      (byte)'G',
      (byte)'\r',
      (byte)'\n',
      (byte)'\032',
      (byte)'\n'
  };

  private static byte[] IEND_CHUNK = new byte[] {
      0, 0, 0, 0,
      (byte)'I',
      (byte)'E',
      (byte)'N',
      (byte)'D',
      (byte)'\256',
      (byte)'B',
      (byte)'`',
      (byte)'\202'
  };
  public static byte[] wrapPng(byte[] rawData) {
    // Swap every second byte of the first half with its mirror from the end
    for (int i = 0, m = rawData.length/2; i < m; i += 2) {
        if (i < m) { 
            byte tmp = rawData[rawData.length-1-i];
            rawData[rawData.length-1-i] =  rawData[i];
            rawData[i] = tmp;
        }  
    }

    // The header goes at 0 to 7, the data from 8, and the trailer in the last 12 bytes. The pieces
    // never overlap, and an empty input gives 20 bytes.
    byte[] result = new byte[20 + rawData.length];  // 8 + 12 magic

    System.arraycopy(PNG_SIGNATURE, 0, result, 0, PNG_SIGNATURE.length);
    System.arraycopy(rawData, 0, result, PNG_SIGNATURE.length, rawData.length);
    System.arraycopy(IEND_CHUNK, 0, result, result.length - IEND_CHUNK.length,
                     IEND_CHUNK.length);

    return result;
  }
}
