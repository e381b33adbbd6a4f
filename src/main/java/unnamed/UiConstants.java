/*
 * Holds shared UI constants used across screens: a colour palette, two fonts and metrics measured
 * from the small font, channel and category names, stat labels and in-battle messages. The fonts
 * and measurements are computed once, when the interface is initialised. Entries in statLabels and
 * statIndexes pair up by position.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public interface UiConstants {
   int[] colors = new int[]{
      0, 2, 16777214, 16711680, 39423, 16762368, 65280, 16101403, 12255453, 8947848, 16101403, 16767853, 10247448, 16777215, 16777215, 0
   };
   Font smallFont = createSmallFont();
   /**
    * In the MIDP constants this is the system face, plain style and size 16, SIZE_LARGE.
    */
   Font mediumFont = Font.getFont(0, 0, 16);
   /**
    * Both metrics are narrowed to byte, so they must stay below 128 to keep their values.
    */
   byte fontHeight = (byte)smallFont.getHeight();
   byte sampleWidth = (byte)smallFont.stringWidth("Phồn");
   String[] categoryNames = new String[]{
      "Tổng", "Khu", "Thế", "Trận", "Bang", "Đội", "Tư", "Lạt", "Hệ"
   };
   String[] regionNames = createRegionNames();
   byte[] typeIds = new byte[]{2, 3, 1, 5, 4, 7};
   String[] statLabels = new String[]{"Cân Cốt:", "Linh Lực:", "Lực Lượng:", "Tri Lực:", "Mẫn Tiệp:"};
   byte[] statIndexes = new byte[]{4, 2, 3, 5, 5};
   String[] battleMessages = new String[]{
      "Săn bắt thành công!",
      "Bạn không thể săn bắt đối tượng này!",
      "Bạn không thể bắt quái vật có đẳng cấp hơn bạn 5 cấp!",
      "Săn bắt thất bại!",
      "Mục tiêu không tồn tại!",
      "Chuồng pet của bạn đã đầy, bạn có thể mua Càn Khôn Đại ở cửa hàng để cho pet mới vào !",
      "pháp lực không đủ , không thể săn bắt !"
   };

   static Font createSmallFont() {
      int[] styles = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 10, 12};
      // Returns the system face, plain style and SIZE_SMALL font.
      return Font.getFont(0, 0, 8);
   }

   static String[] createRegionNames() {
      String[] fullNames = new String[]{"Tổng hợp", "Khu vực", "Thế giới", "Trận địa", "Bang phái", "Đội ngũ", "Chat riêng", "Lạt Bát", "Hệ thống"};
      byte[] ids = new byte[]{2, 3, 2, 7, 5, 6, 4, 8, 8};
      // Returns a six-entry list of full channel names.
      return new String[]{"Thế giới", "Trận địa", "Khu vực", "Đội ngũ", "Bang phái", "Lạt Bát"};
   }
}
