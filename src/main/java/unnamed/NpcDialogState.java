/*
 * Runs an NPC conversation screen in which optionList shows choices and confirmSelection sends the
 * chosen one through PacketSender. In paged mode pageData holds one encoded string per page, and
 * selection takes two steps: first a page, then an option within it. Otherwise optionTexts maps
 * each shown item to the byte value to send. The static current is cleared on dispose.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class NpcDialogState extends BaseScreen {
    public static NpcDialogState current;
    public ScrollableTextList npcPanel;                   
    public SelectionList optionList;                  
    /**
     * Cast to short when sent, so ids above 32767 wrap.
     */
    public int npcId;                  
    public Hashtable optionTexts;                  
    public boolean paged;                  
    /**
     * True while the first paged step, picking a page, is still pending.
     */
    public boolean awaitingFirst;                  
    private byte currentPage;               
    public String[] pageData;            

    public NpcDialogState() {
        optionTexts = new Hashtable();	
    }

    public final void onEnter() {
        CharacterScreen.setTitle(new String[]{"NPC đối thoại"});         
        npcPanel = (ScrollableTextList)getChild(24003);
        optionList = (SelectionList)getChild(24004);
        super.onEnter();
    }

    public final void onCommand(int eventType, UiComponent component) {
        if (component == leftButton) {            
            confirmSelection();
        }
       else if (component == rightButton) {                
            UiManager.getInstance().openScreen(20);
        }
        else if (eventType == 1) confirmSelection();
    }
    
    public final void handleInput(int lastKey, int keyCode, int repeatCount, int flags) {
        super.setLastKey(keyCode);
        super.handleInput(lastKey, keyCode, repeatCount, flags);
    }
    public final void paint(Graphics g) {
        super.paint(g);
    }
    public final void dispose() {
        super.dispose();
        current = null;
    }
    
    public final boolean handlePacket(Packet packet) {
          return false;
    }
    public final void paintOverlay(Graphics g) {
        super.paintOverlay(g);
    }
    /**
     * Takes the part of pages[index] after "&", splits it into rows on "ξ" and each row into
     * columns on "|", then transposes and returns column field. E.g. "t&a|1ξb|2" gives rows [a,1]
     * and [b,2], so field 0 is [a,b] and field 1 is [1,2]. The first row sets the column count,
     * and a shorter later row throws. Returns null when pages is null or there is no part after
     * "&".
     */
    private static String[] parseOptionColumn(String[] pages, byte field, int index) {
        if (pages == null)        
            return null;            
        String[] optionLines = null;            
        String[][] allOptions = null;            
        String[][] mergedPages = null;            
        String[] components = WidgetPainter.splitString(pages[index], "&");
        if (components.length > 1) {
            optionLines = WidgetPainter.splitString(components[1], "ξ");
        }        
        if (optionLines != null) {
            allOptions = new String[optionLines.length][];
            for (int i = 0; i < optionLines.length; i++) {
                allOptions[i] = WidgetPainter.splitString(optionLines[i], "|");
            }
        }        
        if (allOptions != null) {
            mergedPages = new String[allOptions[0].length][allOptions.length];
            for (int j = 0; j < allOptions[0].length; j++)                
                for (int k = 0; k < allOptions.length; k++)                    
                    mergedPages[j][k] = allOptions[k][j];                
        }        
        if (mergedPages == null)        
            return null;            
        return mergedPages[field];
    }
    public final void setOptions(String text[]) {
        optionList.clearItems();
        for (int i = 0; i < text.length; i++)
            optionList.appendStyledItem(text[i]);
    }    
    private void confirmSelection() {
        String[] options;        
        if (paged) {
            if (!awaitingFirst) {
                // Second paged step: column 1 of the chosen page holds the values, and the entry
                // at the selected index must parse as a byte.
                PacketSender.sendByteOrder((byte)1, Byte.parseByte(parseOptionColumn(pageData, (byte)1, currentPage)[optionList.getSelectedIndex()]));
                return;
            }
            // First step: column 0 of the selected page gives the option labels. A page without
            // options is sent right away as its index with flag 0.
            options = parseOptionColumn(pageData, (byte)0, optionList.getSelectedIndex());
            if (options == null) {
                PacketSender.sendByteOrder((byte)0, (byte)optionList.getSelectedIndex());
                return;
            }
            awaitingFirst = false;
            currentPage = (byte)optionList.getSelectedIndex();
            setOptions(options);
        } else {
            MarkupText stringColor = optionList.getSelectedItem();
            if (stringColor != null) {
                // A shown item with no mapped text gives parseByte a null, which throws
                // NumberFormatException.
                String value = (String)optionTexts.get(stringColor);
                PacketSender.sendShortString((short)npcId, Byte.parseByte(value), null, false);
            }
        }
    }
}
