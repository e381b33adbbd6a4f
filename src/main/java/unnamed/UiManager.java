/*
 * Builds and tracks the game's UI screens. A screen object is obtained by numeric type from
 * createScreenByType and filled from a binary resource "/gameui/<id>.ui" by readCommonFields and
 * readChild. Depending on the kind read from the file, the screen may be pushed onto one of three
 * shared static stacks. One activeScreen, with an optional parent chain, is kept beside them.
 * handleInput sends keys to the top window, else to the active screen, else to the top overlay;
 * render paints the top overlay, then the active screen, then every window. A small pending-values
 * state shows a busy animation until a matching event arrives or 15 seconds pass. Helper methods
 * open dialogs of fixed types and configure their widgets after loading.
 */
package unnamed;

import cn.topani.pgup.client.PGUPMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class UiManager {
   /**
    * Created lazily by getInstance. The constructor is public, but all stacks are static, so every
    * instance shares them.
    */
   private static UiManager instance;
   /**
    * Screens whose .ui flags give kind 2. render paints only the top one, and handleInput passes
    * it real input only when no window and no active screen exist.
    */
   private static Stack overlays = new Stack();
   /**
    * Ids of kind-0 screens in load order, capped at five entries by dropping the oldest.
    */
   private static Stack screenHistory = new Stack();
   /**
    * Kind-1 windows. The top one receives input, and render paints all of them in stack order.
    */
   private static Stack screens = new Stack();
   /**
    * Its parent field links to an earlier screen that stays alive, so openScreen, setScreen and
    * popScreen can return to it without reloading.
    */
   private BaseScreen activeScreen;
   /**
    * Holds at most five pending values. setValues copies into it with arraycopy, so a longer array
    * throws.
    */
   private int[] values = new int[5];
   private int valueCount = 0;
   /**
    * While true, render draws busyIndicator and isBlocking reports true. It is cleared only by
    * resetValues.
    */
   private boolean hasValues;
   private Animator busyIndicator;
   /**
    * Started by setValue and setValues. checkTimeout compares its elapsed time against 15000 ms.
    */
   private Stopwatch idleTimer = new Stopwatch();

   public static UiManager getInstance() {
      // Not synchronized. The first caller creates the instance, and later callers share it.
      if(instance == null) {
         instance = new UiManager();
      }

      return instance;
   }

   public UiManager() {
      // The animation starts at frame 0. render advances it by one frame on each call while values
      // are pending.
      this.busyIndicator = Animator.load("6010");
      this.busyIndicator.setFrame(0);
   }

   private BaseScreen newScreen(int index) {
      // Loads a screen without touching activeScreen, so a dialog opened here sits beside the
      // current screen. Whether it lands on a stack depends only on the kind in its .ui file.
      GameCanvas.resetInput();
      return this.loadScreen(index);
   }

   // Screen indices are the screen type times 1000.
   public final BaseScreen openScreen(int index) {
      // Input is cleared before any screen change. Case one: the requested type equals the active
      // screen's parent type. Then the parent is reused as it is, and the current screen is
      // disposed. For example, an active screen whose parent has index 62000 goes back to that
      // parent on openScreen(62).
      GameCanvas.resetInput();
      BaseScreen screen;
      if(this.activeScreen != null && this.activeScreen.parent != null && index == this.activeScreen.parent.index / 1000) {
         screen = this.activeScreen.parent;
         this.activeScreen.parent = null;
         this.activeScreen.dispose();
         this.activeScreen = null;
      } else {
         boolean reopened = false;
         // Case two: the active screen already has the requested type. Its parent is dropped and
         // refresh is called. reopened keeps the dispose below from running, because for
         // shared-instance types loadScreen returns this same object.
         if(this.activeScreen != null && this.activeScreen.index / 1000 == index) {
            if(this.activeScreen.parent != null) {
               this.activeScreen.parent.dispose();
               this.activeScreen.parent = null;
            }

            this.activeScreen.refresh();
            reopened = true;
         }

         // May return null for a type createScreenByType does not know, in which case activeScreen
         // ends up null.
         screen = this.loadScreen(index);
         if(this.activeScreen != null) {
            if(!reopened && this.activeScreen.parent != null) {
               this.activeScreen.parent.dispose();
               this.activeScreen.parent = null;
            }

            if(!reopened) {
               // A loaded screen already linked to the current one as its parent becomes active
               // without disposing that parent.
               if(screen != null && screen.parent == this.activeScreen) {
                  this.activeScreen = screen;
                  return screen;
               }

               // Otherwise the outgoing screen is disposed before the new one takes its place.
               this.activeScreen.dispose();
            }

            this.activeScreen = null;
         }
      }

      this.activeScreen = screen;
      return screen;
   }

   public final BaseScreen openDefaultScreen(int index) {
      // Ignores index and always loads type 21. activeScreen is left unchanged.
      GameCanvas.resetInput();
      return this.loadScreen(21);
   }

   public static void removeOverlay(UiComponent comp) {
      // When the overlay stack is empty, comp is neither removed nor disposed. When it is not
      // empty, comp is disposed even if it was not on the stack.
      if(overlays.size() > 0) {
         overlays.removeElement(comp);
         if(comp != null) {
            comp.dispose();
         }
      }

   }

   public static void clearOverlays() {
      if(overlays.size() > 0) {
         // Each overlay is disposed before the stack is emptied, so no disposed screen stays
         // reachable through peekOverlay.
         for(int i = 0; i < overlays.size(); ++i) {
            UiComponent overlay;
            if((overlay = (UiComponent)overlays.elementAt(i)) != null) {
               overlay.dispose();
            }
         }

         overlays.removeAllElements();
      }

   }

   public static void closeTypeScreen(int typeIndex) {
      // typeIndex is not used. The search runs from the bottom and removes only the first overlay
      // of type 21. The break right after removeElement keeps the loop from using a shifted index.
      if(overlays.size() > 0) {
         for(int i = 0; i < overlays.size(); ++i) {
            UiComponent overlay;
            if((overlay = (UiComponent)overlays.elementAt(i)) != null && overlay.index / 1000 == 21) {
               overlay.dispose();
               overlays.removeElement(overlay);
               break;
            }
         }
      }

   }

   public final BaseScreen openOverlayScreen(int index) {
      // index is not used; type 22 is always loaded. loadUiFile registers the screen on no stack,
      // so the result is neither active nor on any stack. onEnter runs only when its .ui file was
      // read.
      GameCanvas.resetInput();
      int screenType = 22;
      BaseScreen loadedScreen = createScreenByType(screenType);
      BaseScreen result = null;
      if(loadedScreen != null) {
         if((result = this.loadUiFile(loadedScreen, screenType)) != null) {
            result.onEnter();
         } else {
            result = loadedScreen;
         }
      }

      return result;
   }

   public final BaseScreen setScreen(int index, BaseScreen parent) {
      BaseScreen screen;
      // Case one: a parent is given and the index is not 20. A fresh screen is linked to that
      // parent and made active, and the previous active screen is not disposed. Case two returns
      // to the parent. Case three disposes the active screen and its parent and loads anew.
      if(index != 20 && parent != null) {
         screen = this.loadScreen(index);
         screen.parent = parent;
         this.activeScreen = null;
         this.activeScreen = screen;
      } else if(this.activeScreen != null && this.activeScreen.parent != null && index == this.activeScreen.parent.index / 1000) {
         screen = this.activeScreen.parent;
         this.activeScreen.parent = null;
         this.activeScreen.dispose();
         this.activeScreen = null;
         this.activeScreen = screen;
      } else {
         if(this.activeScreen != null) {
            if(this.activeScreen.parent != null) {
               this.activeScreen.parent.dispose();
               this.activeScreen.parent = null;
            }

            this.activeScreen.dispose();
            this.activeScreen = null;
         }

         screen = this.loadScreen(index);
         this.activeScreen = screen;
      }

      return screen;
   }

   private BaseScreen loadScreen(int index) {
      // Gets the instance, fills and registers it from /gameui/<index>.ui, and calls onEnter only
      // when the file loaded. If the file is missing or fails to read, the bare instance is
      // returned without onEnter. Unknown types give null.
      BaseScreen created = null;
      BaseScreen loaded = null;
      if((created = createScreenByType(index)) != null) {
         if((loaded = this.loadUiFileWithStack(created, index)) != null) {
            loaded.onEnter();
         } else {
            loaded = created;
         }
      }

      return loaded;
   }

   private BaseScreen loadUiFile(BaseScreen workingScreen, int uiId) {
      // Parses like loadUiFileWithStack but never pushes onto a stack or the history. Its errors
      // are swallowed without a trace.
      String path = "/gameui/" + uiId + ".ui";
      DataInputStream in = null;

      try {
         InputStream resource;
         // getResourceAsStream gives null for a missing resource. The method then returns null,
         // and callers fall back to the unfilled instance.
         if((resource = this.getClass().getResourceAsStream(path)) != null) {
            in = new DataInputStream(resource);
         }

         if(in == null) {
            return null;
         }

         BaseScreen screen = readCommonFields(workingScreen, in);
         // After the header come a short group count and, for each group, a short child count
         // followed by that many children. For example, groups 2 with counts 3 and 1 add three
         // children to group 0 and one to group 1.
         short groupCount = in.readShort();
         screen.setChildCount(groupCount);
         int group = 0;

         for(; groupCount > 0; --groupCount) {
            for(int childCount = in.readShort(); childCount > 0; --childCount) {
               readChild(screen, in, group);
            }

            ++group;
         }

         if(resource != null) {
            resource.close();
         }

         in.close();
         return screen;
      } catch (Exception e) {
         // Any read failure, including running out of bytes or a bad number in a child, makes the
         // whole load return null.
         return null;
      }
   }

   private BaseScreen loadUiFileWithStack(BaseScreen workingScreen, int uiId) {
      // Same format as loadUiFile. Here the kind read from the header also decides where the
      // screen is registered.
      String path = "/gameui/" + uiId + ".ui";
      DataInputStream in = null;

      try {
         InputStream resource;
         if((resource = this.getClass().getResourceAsStream(path)) != null) {
            in = new DataInputStream(resource);
         }

         if(in == null) {
            return null;
         }

         BaseScreen screen = readCommonFields(workingScreen, in);
         // kind 0: plain screen kept in the history, 1: stacked window, 2: overlay
         if(screen.kind == 0) {
            // Kind 0 records only the id. A sixth push removes the entry at index 0, so the
            // history always keeps the newest five.
            screenHistory.push(new Integer(uiId));
            if(screenHistory.size() > 5) {
               screenHistory.removeElementAt(0);
            }
         } else if(screen.kind == 1) {
            // Registration happens before children are read, so a later read failure returns null
            // while the screen stays on its stack.
            screens.push(screen);
         } else if(screen.kind == 2) {
            overlays.push(screen);
         }

         if(screen == null) {
            return null;
         }

         short groupCount = in.readShort();
         screen.setChildCount(groupCount);
         int group = 0;

         for(; groupCount > 0; --groupCount) {
            for(int childCount = in.readShort(); childCount > 0; --childCount) {
               readChild(screen, in, group);
            }

            ++group;
         }

         if(resource != null) {
            resource.close();
         }

         in.close();
         return screen;
      } catch (Exception e) {
         // Errors are printed before returning null, unlike loadUiFile.
         e.printStackTrace();
         return null;
      }
   }

   private static BaseScreen readCommonFields(BaseScreen screen, DataInputStream in) throws IOException {
      if(screen == null) {
         return null;
      } else {
         // Header layout: int id and byte type handed to UiComponent.load, int customId, two UTF
         // soft-key labels, a UTF options string, then int flags.
         UiComponent.load(screen, in.readInt(), in.readByte(), in);
         screen.customId = in.readInt();
         String[] labels = new String[]{in.readUTF(), in.readUTF()};
         TextButton[] buttons = new TextButton[labels.length];
         // Both soft-key icons are fetched up front. An icon whose button is not created is
         // released at the end of the button setup.
         SpriteImage leftIcon = SpriteImage.getIcon(425);
         SpriteImage rightIcon = SpriteImage.getIcon(455);
         SpriteImage[] icons = new SpriteImage[]{leftIcon, rightIcon};

         // Checks the labels in order until one is not renderable; the result is not used.
         for(int i = 0; i < labels.length && GraphicsUtil.isRenderable(labels[i]); ++i) {
            ;
         }

         for(int i = 0; i < buttons.length; ++i) {
            // A label equal to the literal text "null" means no button on that side.
            if(!labels[i].equals("null")) {
               buttons[i] = new TextButton(icons[i], (SpriteImage)null);
               // Button ids follow the screen's own id. For screen 11000 the left button gets
               // 11001 and the right one 11002.
               buttons[i].index = screen.index + i + 1;
               buttons[i].setFlag(1024, true);
               buttons[i].onResize();
            }
         }

         if(buttons[0] != null) {
            // Left button: 15 px in from the left edge, with its top at posY + height - 10 -
            // fontHeight. For posY 0, height 300 and fontHeight 20 that top is 270. The right
            // button uses the same row, right-aligned 15 px in using its own width.
            buttons[0].setLocation(screen.posX + 15, screen.posY + screen.height - 10 - UiConstants.fontHeight, -1, -1);
         }

         if(buttons.length > 1 && buttons[1] != null) {
            buttons[1].setLocation(screen.posX + screen.width - 15 - buttons[1].width, screen.posY + screen.height - 10 - UiConstants.fontHeight, -1, -1);
         }

         if(buttons[0] == null) {
            GraphicsUtil.releaseCache(leftIcon);
         }

         if(buttons[1] == null) {
            GraphicsUtil.releaseCache(rightIcon);
         }

         screen.leftButton = buttons[0];
         screen.rightButton = buttons.length > 1?buttons[1]:null;
         if(screen.leftButton != null) {
            // Both soft keys report to the screen, so the screen itself handles their actions.
            screen.leftButton.setListener(screen);
         }

         if(screen.rightButton != null) {
            screen.rightButton.setListener(screen);
         }

         String options = in.readUTF();
         int flags = in.readInt();
         // Flag bit 1 selects kind 1 and bit 2 selects kind 2; if both are set, bit 1 wins. With
         // neither set, the kind is 0.
         if((flags & 1) != 0) {
            screen.kind = 1;
         } else if((flags & 2) != 0) {
            screen.kind = 2;
         } else {
            screen.kind = 0;
         }

         // Bit 8 wires the screen's menu, when present, as a focus target. The menu gets the
         // screen as listener, flag 1024, and a copy of the screen's four navigation key fields.
         if((flags & 8) != 0 && screen.menu != null) {
            UiComponent focusChild;
            (focusChild = screen.menu).setListener(screen);
            focusChild.setFlag(1024, true);
            focusChild.leftKey = screen.leftKey;
            focusChild.rightKey = screen.rightKey;
            focusChild.downKey = screen.downKey;
            focusChild.upKey = screen.upKey;
         }

         if(options != null && screen.menu != null) {
            // Options are underscore-separated; "A_B_C" gives three entries.
            String[] optionList = GraphicsUtil.split(options, "_");
            screen.menu.setOptions(optionList);
         }

         // Layout runs last, after the buttons, kind and menu options are set.
         screen.onResize();
         return screen;
      }
   }

   private static void readChild(BaseScreen screen, DataInputStream in, int group) throws IOException {
      // Each child starts with an int id and a byte type. The type's own payload follows, so the
      // type byte must be one handled below. An unhandled type reads no payload, and no child is
      // added.
      int id = in.readInt();
      byte type = in.readByte();
      UiComponent child = null;
      if(type == 2) {
         TextButton button = new TextButton("", 0, 0, 0, -1);
         UiComponent.load(button, id, type, in);
         // Size after UiComponent.load is saved here and written back at the end, so the size from
         // the file is the one the button keeps after the setters below.
         int width = button.width;
         int height = button.height;
         button.setText(in.readUTF());
         String iconName = in.readUTF();
         SpriteImage icon = null;
         short iconFrame = in.readShort();
         boolean numeric = true;

         // A name made only of digits is a numbered icon for getIcon; any other name is loaded
         // from "ui/<name>". An empty name leaves numeric true but is skipped by the equals check.
         for(int i = 0; i < iconName.length(); ++i) {
            if(!Character.isDigit(iconName.charAt(i))) {
               numeric = false;
               break;
            }
         }

         SpriteImage badge = null;
         if(!iconName.equals("")) {
            if(numeric) {
               icon = SpriteImage.getIcon(Integer.parseInt(iconName));
            } else {
               icon = SpriteImage.acquire("ui/" + iconName);
            }

            // When a badge name is also present, badgeFrame replaces this frame below.
            button.frame = iconFrame;
         }

         String badgeName = in.readUTF();
         short badgeFrame = in.readShort();

         // the digit flag is carried over from the icon name
         for(int i = 0; i < badgeName.length(); ++i) {
            if(!Character.isDigit(badgeName.charAt(i))) {
               numeric = false;
               break;
            }
         }

         if(!badgeName.equals("")) {
            if(numeric) {
               badge = SpriteImage.getIcon(Integer.parseInt(badgeName));
            } else {
               badge = SpriteImage.acquire("ui/" + badgeName);
            }

            button.frame = badgeFrame;
         }

         button.setIcons(icon, badge);
         // Bits 1 and 2 give the icon anchor, bits 4 and 8 the badge anchor, and the lower bit
         // wins in each pair. Bit 16 sets flag 65536 and bit 32 sets flag 131072. For example,
         // flags 37 gives icon anchor 1, badge anchor 1 and flag 131072.
         int flags = in.readInt();
         int anchor;
         if((flags & 1) != 0) {
            anchor = 1;
         } else if((flags & 2) != 0) {
            anchor = 2;
         } else {
            anchor = 0;
         }

         button.iconAnchor = TextButton.toAlignment(anchor);
         if((flags & 4) != 0) {
            anchor = 1;
         } else if((flags & 8) != 0) {
            anchor = 2;
         } else {
            anchor = 0;
         }

         button.badgeAnchor = TextButton.toAlignment(anchor);
         if((flags & 16) != 0) {
            button.setFlag(65536, true);
         }

         if((flags & 32) != 0) {
            button.setFlag(131072, true);
            if(button.icon != null) {
               button.width = button.icon.getFrameWidth() << 1;
            }
         }

         button.width = width;
         button.height = height;
         button.onResize();
         child = button;
      } else if(type == 3) {
         child = TextLabel.readFrom(id, type, in);
      } else if(type == 4) {
         child = SelectionList.read(id, type, in);
      } else if(type == 5) {
         child = BattleBoard.read(id, type, in);
      } else if(type == 6) {
         child = NumberLabel.read(id, type, in);
      } else if(type == 13) {
         child = SegmentBar.readSegmentBar(id, type, in);
      } else if(type == 7) {
         ProgressBar progressBar = new ProgressBar(0, 0, 0, -1);
         // Payload: total, progress, flags. Bit 16 sets flag 65536 on or off explicitly. Total is
         // set before progress, after layout.
         UiComponent.load(progressBar, id, type, in);
         int total = in.readInt();
         int progress = in.readInt();
         int flags = in.readInt();
         if((flags & 16) != 0) {
            progressBar.setFlag(65536, true);
         } else {
            progressBar.setFlag(65536, false);
         }

         progressBar.onResize();
         progressBar.setTotal(total);
         progressBar.setProgress(progress);
         child = progressBar;
      } else if(type == 8) {
         ScrollableTextList textList = new ScrollableTextList(0, 0, 1000, 0, -1);
         UiComponent.load(textList, id, type, in);
         // A single byte follows. Only the value 1 turns flag 65536 on.
         if(in.readByte() == 1) {
            textList.setFlag(65536, true);
         } else {
            textList.setFlag(65536, false);
         }

         textList.onResize();
         textList.addTextLines(in.readUTF());
         child = textList;
      } else if(type == 10) {
         ListMenu menu = new ListMenu(0, 0, 4);
         UiComponent.load(menu, id, type, in);
         // Items are underscore-separated. Any cached item icon is released before it is replaced
         // by one built from titleColor, which is set to 0 just before.
         String[] items = GraphicsUtil.split(in.readUTF(), "_");
         menu.setItems(items, true, 0);
         menu.titleColor = 0;
         if(menu.itemIcon != null) {
            GraphicsUtil.releaseCache(menu.itemIcon);
         }

         menu.itemIcon = SpriteImage.getSemiTransparent(6, menu.titleColor);
         menu.align = 16777215;
         menu.tag = 0;
         menu.onResize();
         child = menu;
      } else if(type == 9) {
         ItemList itemList = new ItemList(38, 38, 0, -1);
         UiComponent.load(itemList, id, type, in);
         // The size string is "columns_rows" or one number for a square grid. "4_3" gives 4
         // columns and 3 rows; "5" gives 5 by 5. Non-numeric text throws, which fails the whole
         // load.
         int capacity = in.readInt();
         String[] size;
         if((size = GraphicsUtil.split(in.readUTF(), "_")).length > 1) {
            itemList.columns = Integer.parseInt(size[0]);
            itemList.rows = Integer.parseInt(size[1]);
         } else {
            itemList.columns = Integer.parseInt(size[0]);
            itemList.rows = Integer.parseInt(size[0]);
         }

         // Bits 1, 2 and 4 map to flags 65536, 131072 and 262144 respectively.
         int flags = in.readInt();
         if((flags & 1) != 0) {
            itemList.setFlag(65536, true);
         }

         if((flags & 2) != 0) {
            itemList.setFlag(131072, true);
         }

         if((flags & 4) != 0) {
            itemList.setFlag(262144, true);
         }

         itemList.onResize();
         itemList.setCapacity(capacity);
         child = itemList;
      } else if(type == 12) {
         child = ListBox.read(id, type, in);
      } else if(type == 14) {
         IconTextItem item = new IconTextItem(0, 0, 0, -1);
         UiComponent.load(item, id, type, in);
         // Payload is a UTF label then an int value, both applied before layout.
         String label = in.readUTF();
         int value = in.readInt();
         item.setLabel(label);
         item.setValue(value);
         item.onResize();
         child = item;
      } else if(type == 11) {
         ScrollingText scrollingText = new ScrollingText(0, 0, 0, -1);
         UiComponent.load(scrollingText, id, type, in);
         // The text is started right away with -1 as the second argument.
         scrollingText.start(in.readUTF(), -1);
         scrollingText.onResize();
         child = scrollingText;
      } else if(type == 15) {
         TextTabBar tabBar = new TextTabBar(0, 0, 0, -1);
         UiComponent.load(tabBar, id, type, in);
         String tabs = in.readUTF();
         // Flag 2 is always set. An empty tab string leaves the bar without items, because split
         // is skipped.
         tabBar.setFlag(2, true);
         if(tabs.length() > 0) {
            tabBar.setItems(GraphicsUtil.split(tabs, "_"));
         }

         tabBar.onResize();
         child = tabBar;
      } else if(type == 30) {
         TextFrame frame = new TextFrame();
         UiComponent.load(frame, id, type, in);
         frame.text = in.readUTF();
         // Bit 8 sets filled, and bit 536870912 (bit 29) sets flag 65536 on or off.
         int flags = in.readInt();
         if((flags & 8) != 0) {
            frame.filled = true;
         } else {
            frame.filled = false;
         }

         if((flags & 536870912) != 0) {
            frame.setFlag(65536, true);
         } else {
            frame.setFlag(65536, false);
         }

         frame.onResize();
         child = frame;
      } else if(type == 31) {
         CheckBox checkBox = new CheckBox();
         UiComponent.load(checkBox, id, type, in);
         String option = in.readUTF();
         // The single UTF string becomes the only option. Bit 8 of the following flags sets the
         // initial selection.
         checkBox.setOptions(new String[]{option});
         int flags = in.readInt();
         if((flags & 8) != 0) {
            checkBox.setSelected(true);
         } else {
            checkBox.setSelected(false);
         }

         checkBox.onResize();
         child = checkBox;
      } else if(type == 32) {
         BlankWidget widget = new BlankWidget();
         UiComponent.load(widget, id, type, in);
         widget.text = in.readUTF();
         // Text that GraphicsUtil reports as not renderable turns text drawing off. Bit 8 gives
         // visibility and bit 29 gives flag 65536.
         if(widget.renderText && !GraphicsUtil.isRenderable(widget.text)) {
            widget.renderText = false;
         }

         int flags = in.readInt();
         if((flags & 8) != 0) {
            widget.visible = true;
         } else {
            widget.visible = false;
         }

         if((flags & 536870912) != 0) {
            widget.setFlag(65536, true);
         } else {
            widget.setFlag(65536, false);
         }

         widget.onResize();
         child = widget;
      }

      if(child != null) {
         // group is the group number counted by the caller, so children keep the file's grouping.
         screen.addChild(child, group);
      }

   }

   private static BaseScreen createScreenByType(int screenType) {
      // Maps a screen type to an instance. Types 11, 12, 13, 36, 37, 107 and 112 get a new object
      // on every call. The other listed types reuse one object, kept in a static field or returned
      // by the class's getInstance. Any unlisted type gives null, and callers then get no screen.
      BaseScreen screenInstance = null;

      switch(screenType) {
      case 1:
         if(VersionScreen.instance == null) {
            VersionScreen.instance = new VersionScreen();
         }

         screenInstance = VersionScreen.instance;
         break;
      case 2:
         if(LoginScreen.instance == null) {
            LoginScreen.instance = new LoginScreen();
         }

         screenInstance = LoginScreen.instance;
         break;
      case 3:
         if(ServerListScreen.instance == null) {
            ServerListScreen.instance = new ServerListScreen();
         }

         screenInstance = ServerListScreen.instance;
         break;
      case 4:
         if(PrivateChatScreen.instance == null) {
            PrivateChatScreen.instance = new PrivateChatScreen();
         }

         screenInstance = PrivateChatScreen.instance;
         break;
      case 5:
         if(LoadingScreen.instance == null) {
            LoadingScreen.instance = new LoadingScreen();
         }

         screenInstance = LoadingScreen.instance;
         break;
      case 10:
         if(StatusScreen.instance == null) {
            StatusScreen.instance = new StatusScreen();
         }

         screenInstance = StatusScreen.instance;
         break;
      case 11:
         screenInstance = new MessageBoxScreen();
         break;
      case 12:
         screenInstance = new NumberInputScreen();
         break;
      case 13:
         screenInstance = new ConfirmDialog();
         break;
      case 21:
         screenInstance = BattleScreen.getInstance();
         break;
      case 22:
         screenInstance = InventoryScreen2.getInstance();
         break;
      case 23:
         screenInstance = PlayerMenu.getInstance();
         break;
      case 24:
         if(NpcDialogState.current == null) {
            NpcDialogState.current = new NpcDialogState();
         }

         screenInstance = NpcDialogState.current;
         break;
      case 25:
         screenInstance = SettingsScreen.getInstance();
         break;
      case 30:
         if(ShopScreen3.instance == null) {
            ShopScreen3.instance = new ShopScreen3();
         }

         screenInstance = ShopScreen3.instance;
         break;
      case 31:
         screenInstance = TradeScreen3.getInstance();
         break;
      case 32:
         if(PetTypeScreen.instance == null) {
            PetTypeScreen.instance = new PetTypeScreen();
         }

         screenInstance = PetTypeScreen.instance;
         break;
      case 33:
         if(CardChargeScreen.instance == null) {
            CardChargeScreen.instance = new CardChargeScreen();
         }

         screenInstance = CardChargeScreen.instance;
         break;
      case 35:
         screenInstance = TradeScreen2.getInstance();
         break;
      case 36:
         screenInstance = new InventoryState();
         break;
      case 37:
         screenInstance = new PathMenu();
         break;
      case 38:
         if(BagScreen.instance == null) {
            BagScreen.instance = new BagScreen();
         }

         screenInstance = BagScreen.instance;
         break;
      case 61:
         if(ForgeScreen.instance == null) {
            ForgeScreen.instance = new ForgeScreen();
         }

         screenInstance = ForgeScreen.instance;
         break;
      case 62:
         if(EquipmentScreen.instance == null) {
            EquipmentScreen.instance = new EquipmentScreen();
         }

         screenInstance = EquipmentScreen.instance;
         break;
      case 64:
         if(MarketScreen.instance == null) {
            MarketScreen.instance = new MarketScreen();
         }

         screenInstance = MarketScreen.instance;
         break;
      case 65:
         screenInstance = WarehouseScreen.getInstance();
         break;
      case 66:
         if(TransferScreen.instance == null) {
            TransferScreen.instance = new TransferScreen();
         }

         screenInstance = TransferScreen.instance;
         break;
      case 68:
         screenInstance = AnnouncementScreen.getInstance();
         break;
      case 69:
         if(PasswordScreen.instance == null) {
            PasswordScreen.instance = new PasswordScreen();
         }

         screenInstance = PasswordScreen.instance;
         break;
      case 70:
         if(LockScreen.instance == null) {
            LockScreen.instance = new LockScreen();
         }

         screenInstance = LockScreen.instance;
         break;
      case 71:
         screenInstance = FriendScreen.getInstance();
         break;
      case 73:
         screenInstance = StageSelectScreen.getInstance();
         break;
      case 74:
         if(ColorSettingsScreen.instance == null) {
            ColorSettingsScreen.instance = new ColorSettingsScreen();
         }

         screenInstance = ColorSettingsScreen.instance;
         break;
      case 75:
         screenInstance = QuestPanel.getInstance();
         break;
      case 76:
         if(HelpScreen.instance == null) {
            HelpScreen.instance = new HelpScreen();
         }

         screenInstance = HelpScreen.instance;
         break;
      case 77:
         if(PetBreedScreen.instance == null) {
            PetBreedScreen.instance = new PetBreedScreen();
         }

         screenInstance = PetBreedScreen.instance;
         break;
      case 78:
         screenInstance = WorldMapScreen.getInstance();
         break;
      case 81:
         screenInstance = CharacterScreen.getInstance();
         break;
      case 82:
         if(ArenaScreen.instance == null) {
            ArenaScreen.instance = new ArenaScreen();
         }

         screenInstance = ArenaScreen.instance;
         break;
      case 83:
         screenInstance = TalentScreen.getInstance();
         break;
      case 85:
         if(PetInfoScreen.instance == null) {
            PetInfoScreen.instance = new PetInfoScreen();
         }

         screenInstance = PetInfoScreen.instance;
         break;
      case 86:
         if(MessageScreen.instance == null) {
            MessageScreen.instance = new MessageScreen();
         }

         screenInstance = MessageScreen.instance;
         break;
      case 87:
         screenInstance = TradeScreen.getInstance();
         break;
      case 88:
         screenInstance = AchievementScreen.getInstance();
         break;
      case 89:
         screenInstance = InventoryScreen.getInstance();
         break;
      case 90:
         screenInstance = MailScreen.getInstance();
         break;
      case 91:
         screenInstance = ItemMenuScreen.getInstance();
         break;
      case 92:
         screenInstance = GuildRankScreen.getInstance();
         break;
      case 93:
         screenInstance = ShopScreen2.getInstance();
         break;
      case 94:
         screenInstance = OptionScreen.getInstance();
         break;
      case 95:
         screenInstance = PagedListScreen.getInstance();
         break;
      case 96:
         screenInstance = GuildAppointmentScreen.getInstance();
         break;
      case 97:
         if(ShopScreen.instance == null) {
            ShopScreen.instance = new ShopScreen();
         }

         screenInstance = ShopScreen.instance;
         break;
      case 99:
         if(ItemListScreen.instance == null) {
            ItemListScreen.instance = new ItemListScreen();
         }

         screenInstance = ItemListScreen.instance;
         break;
      case 102:
         if(ListScreen.instance == null) {
            ListScreen.instance = new ListScreen();
         }

         screenInstance = ListScreen.instance;
         break;
      case 104:
         if(DebugScreen.instance == null) {
            DebugScreen.instance = new DebugScreen();
         }

         screenInstance = DebugScreen.instance;
         break;
      case 106:
         screenInstance = GameSetupScreen.getInstance();
         break;
      case 107:
         screenInstance = new ChatEntry();
         break;
      case 108:
         if(RankListScreen.instance == null) {
            RankListScreen.instance = new RankListScreen();
         }

         screenInstance = RankListScreen.instance;
         break;
      case 109:
         screenInstance = GameScreen.getInstance();
         break;
      case 110:
         if(OptionsMenu.instance == null) {
            OptionsMenu.instance = new OptionsMenu();
         }

         screenInstance = OptionsMenu.instance;
         break;
      case 111:
         screenInstance = VipMenuScreen.getInstance();
         break;
      case 112:
         screenInstance = new NoticeScreen();
         break;
      case 113:
         if(ChoiceScreen.current == null) {
            ChoiceScreen.current = new ChoiceScreen();
         }

         screenInstance = ChoiceScreen.current;
         break;
      case 114:
         screenInstance = ConfirmDialogScreen.getInstance();
         break;
      default:
         break;
      }

      return screenInstance;
   }

   public final void resetValues() {
      // Only the count and flag are cleared. Old entries stay in the array but are ignored because
      // valueCount is 0.
      this.hasValues = false;
      this.idleTimer.reset();
      this.valueCount = 0;
   }

   public final void setValue(String title, int value) {
      // title is not used. This starts the 15-second window and replaces any earlier values with a
      // single one.
      this.hasValues = true;
      this.idleTimer.startTime = System.currentTimeMillis();
      this.valueCount = 1;
      this.values[0] = value;
   }

   public final void setValues(String title, int[] vals) {
      // An empty array sets hasValues with count 0. Then resetOnEvent can never match, and only
      // checkTimeout clears it.
      this.hasValues = true;
      this.idleTimer.startTime = System.currentTimeMillis();
      this.valueCount = vals.length;
      System.arraycopy(vals, 0, this.values, 0, this.valueCount);
   }

   public final boolean hasValue() {
      return this.hasValues;
   }

   public static boolean isMainDisplayed() {
      // True only when the Display's current screen equals the game canvas instance.
      return Display.getDisplay(PGUPMidlet.getMidlet()).getCurrent().equals(GameCanvas.getInstance());
   }

   public final boolean isBlocking() {
      boolean mainDisplayed = isMainDisplayed();
      // Always true while type 66 is the active screen. Otherwise it is true if type 31, 13, 12 or
      // 11 is active, a type-21 overlay is on top, values are pending, or the game canvas is not
      // the current display. isScreenOpen needs an exact index of type × 1000.
      return isScreenOpen(66)?true:(!isScreenOpen(31) && !isTopOverlayType21(21) && !isScreenOpen(13) && !isScreenOpen(12) && !isScreenOpen(11) && !this.hasValues && mainDisplayed?false:true);
   }

   public final void checkTimeout() {
      // Meant to be polled. A timer that was never started, or was reset, is skipped. Otherwise
      // values pending longer than 15000 ms are dropped.
      if(!this.idleTimer.isReset() && this.idleTimer.elapsedMillis() > 15000L) {
         this.resetValues();
      }

   }

   public final void handleInput(int pressedKeys, int heldKeys, int touchDown, int touchY) {
      // A window on top takes the keys. The top overlay is still called, with no keys and touch
      // coordinates -1, so it cannot react to this input.
      if(!screens.empty()) {
         BaseScreen window;
         if((window = (BaseScreen)screens.peek()) != null) {
            window.handleInput(pressedKeys, heldKeys, touchDown, touchY);
         }

         BaseScreen activeOverlay;
         if(!overlays.isEmpty() && (activeOverlay = (BaseScreen)overlays.peek()) != null) {
            activeOverlay.handleInput(0, 0, -1, -1);
         }

      } else if(this.activeScreen != null) {
         // With no windows, the active screen takes the input, and the top overlay again gets the
         // empty call.
         this.activeScreen.handleInput(pressedKeys, heldKeys, touchDown, touchY);
         if(!overlays.isEmpty()) {
            BaseScreen activeOverlay;
            if((activeOverlay = (BaseScreen)overlays.peek()) != null) {
               activeOverlay.handleInput(0, 0, -1, -1);
            }
         }

      } else {
         BaseScreen activeOverlay;
         if(!overlays.isEmpty() && (activeOverlay = (BaseScreen)overlays.peek()) != null) {
            // Only with neither windows nor an active screen does the top overlay receive the real
            // keys.
            activeOverlay.handleInput(pressedKeys, heldKeys, touchDown, touchY);
         }
      }
   }

   public final void render(Graphics g) {
      BaseScreen screen;
      // Painted first so everything else is drawn over it. Windows follow the active screen in
      // push order, so the most recently pushed is drawn last and on top.
      if(!overlays.isEmpty() && (screen = (BaseScreen)overlays.peek()) != null) {
         screen.paint(g);
      }

      if(this.activeScreen != null) {
         this.activeScreen.paint(g);
      }

      for(int i = 0; i < screens.size(); ++i) {
         (screen = (BaseScreen)screens.elementAt(i)).paint(g);
      }

      if(this.hasValues) {
         // The busy animation is drawn at the fixed point (605, 60) and advanced one frame per
         // render call.
         this.busyIndicator.setPosition(605, 60);
         this.busyIndicator.flipped = false;
         this.busyIndicator.draw(g);
         this.busyIndicator.advance();
      }

   }

   public final BaseScreen getCurrentScreen() {
      return this.activeScreen;
   }

   public static BaseScreen peekOverlay() {
      return !overlays.isEmpty()?(BaseScreen)overlays.peek():null;
   }

   public static BaseScreen peekScreen() {
      return !screens.isEmpty()?(BaseScreen)screens.peek():null;
   }

   public final BaseScreen popScreen() {
      // Disposes the active screen and makes its parent active, returning that parent, which may
      // be null. The method reads activeScreen.parent, so it needs a non-null active screen.
      if(this.activeScreen != null) {
         this.activeScreen.dispose();
      }

      BaseScreen parent = this.activeScreen.parent;
      this.activeScreen.parent = null;
      this.activeScreen = parent;
      return this.activeScreen;
   }

   public final void resetOnEvent(int event) {
      if(this.hasValues) {
         // Clears everything when the event matches any pending value, or when it is 2007, 10001
         // or 10002. For example, values {300, 301} with event 301 reset. Since the test is inside
         // the loop, nothing is cleared while valueCount is 0.
         for(int i = 0; i < this.valueCount; ++i) {
            if(this.values[i] == event || event == 2007 || event == 10001 || event == 10002 || event == 10002) {
               this.resetValues();
               break;
            }
         }

      }
   }

   public final void showMessage(DialogListener listener, int messageType, boolean autoClose, String text) {
      NoticeScreen screen;
      (screen = (NoticeScreen)this.newScreen(112)).listener = null;
      screen.autoClose = autoClose;
      screen.messageLabel.setText(text);
   }

   public static void showDialog(DialogListener listener, String[] options) {
      PathMenu menu;
      (menu = (PathMenu)getInstance().newScreen(37)).setup(listener, options);
   }

   public static void showDialogWithType(DialogListener listener, String[] options, int yOffset) {
      PathMenu menu;
      (menu = (PathMenu)getInstance().newScreen(37)).setup(listener, options);
      // yOffset is not used. The first entry is selected after setup.
      menu.selectedIndex = 0;
   }

   public final boolean isTopScreenType37() {
      // Looks only at the top window, not at the active screen.
      return peekScreen() != null && peekScreen().index / 1000 == 37;
   }

   public static UiComponent findType37Screen() {
      // Searches the window stack from the bottom and returns the first type-37 match, or null.
      // The finders below work the same way for their own types.
      for(int i = 0; i < screens.size(); ++i) {
         UiComponent screen;
         if((screen = (UiComponent)screens.elementAt(i)).index / 1000 == 37) {
            return (BaseScreen)screen;
         }
      }

      return null;
   }

   public static UiComponent findType12Screen() {
      for(int i = 0; i < screens.size(); ++i) {
         UiComponent screen;
         if((screen = (UiComponent)screens.elementAt(i)).index / 1000 == 12) {
            return (BaseScreen)screen;
         }
      }

      return null;
   }

   public static BaseScreen findType36Screen() {
      for(int i = 0; i < screens.size(); ++i) {
         UiComponent screen;
         if((screen = (UiComponent)screens.elementAt(i)).index / 1000 == 36) {
            return (BaseScreen)screen;
         }
      }

      return null;
   }

   public static UiComponent findType107Screen() {
      for(int i = 0; i < screens.size(); ++i) {
         UiComponent screen;
         if((screen = (UiComponent)screens.elementAt(i)).index / 1000 == 107) {
            return (BaseScreen)screen;
         }
      }

      return null;
   }

   public static BaseScreen findType38Screen() {
      for(int i = 0; i < screens.size(); ++i) {
         UiComponent screen;
         if((screen = (UiComponent)screens.elementAt(i)).index / 1000 == 38) {
            return (BaseScreen)screen;
         }
      }

      return null;
   }

   public final boolean isTopScreenType11Or13() {
      return peekScreen() != null && (peekScreen().index / 1000 == 11 || peekScreen().index / 1000 == 13);
   }

   public final boolean isTopScreenType38() {
      return peekScreen() != null && peekScreen().index / 1000 == 38;
   }

   public final void showListScreen(DialogListener listener, int mode, ObjectList items) {
      // mode is not used. Without a listener, replies go to GameScreen2's instance. Every entry
      // must be a PetData, since each is cast to read its name.
      ChatEntry screen = (ChatEntry)this.newScreen(107);
      screen.listener = listener;
      if(screen.listener == null) {
         screen.listener = GameScreen2.getInstance();
      }

      screen.entries = items;
      screen.list.clearItems();
      int count = screen.entries.size;

      for(int i = 0; i < count; ++i) {
         PetData entry = (PetData)screen.entries.get(i);
         screen.list.appendStyledItem(entry.name);
      }

   }

   public final void showScrollScreen(DialogListener listener, int mode, ObjectList items) {
      InventoryState screen = (InventoryState)this.newScreen(36);
      screen.listener = listener;
      if(screen.listener == null) {
         screen.listener = GameScreen2.getInstance();
      }

      // Passing -1 keeps the screen's current actionMode.
      if(mode != -1) {
         screen.actionMode = mode;
      }

      screen.items = items;
      screen.refreshItems();
   }

   public final void showTableScreen(DialogListener listener, int mode, ItemStore pack) {
      BagScreen screen;
      (screen = (BagScreen)this.newScreen(38)).listener = listener;
      screen.pack = pack;
      // Grid height is cell height × rows plus the margin on both sides. For limit 24, cell height
      // 40 and margin 5 that is 4 × 40 + 10 = 170. The info panel sits 2 px below the grid and the
      // close button directly below the panel.
      screen.focusComponent(38003);
      // six slots per row
      int rows = screen.pack.getLimit() / 6;
      int gridHeight = screen.bagGrid.getCellHeight() * rows + (screen.bagGrid.getMargin() << 1);
      screen.bagGrid.height = gridHeight;
      screen.bagGrid.setCapacity(screen.pack.getLimit());
      screen.infoPanel.posY = screen.bagGrid.posY + screen.bagGrid.height + 2;
      screen.closeButton.posY = screen.infoPanel.posY + screen.infoPanel.height;
      int contentHeight = gridHeight + (screen.infoPanel.height + 2 + screen.closeButton.height + 2);
      // The title frame is sized to the stacked content plus 4 px.
      screen.titleLabel.height = contentHeight + 4;
      screen.closeButton.setOverlay(SpriteImage.getIcon(455));
      screen.refreshBag();
      String expireText = screen.pack.expireText;
      // The first three characters of expireText are dropped, so it must hold at least three
      // characters.
      screen.infoPanel.setText(expireText.substring(3, expireText.length()));
   }

   public final void showTextInfo(String message) {
      MessageBoxScreen screen;
      (screen = (MessageBoxScreen)this.newScreen(11)).show(message, (byte)3, null, null, -1);
   }

   public final void showTextWarning(String message) {
      MessageBoxScreen screen;
      (screen = (MessageBoxScreen)this.newScreen(11)).show(message, (byte)2, null, null, -1);
   }

   public final void showTextWithCallback(String title, DialogListener listener) {
      MessageBoxScreen screen;
      (screen = (MessageBoxScreen)this.newScreen(11)).show(title, (byte)2, null, listener, -1);
   }

   public final void showTextWithTitle(String title, String message, DialogListener listener, int mode, String caption) {
      MessageBoxScreen screen;
      (screen = (MessageBoxScreen)this.newScreen(11)).show(title, (byte)4, message, listener, 17);
      screen.messageText = caption;
   }

   public static void showChoiceDialog(DialogListener listener, String message, int xOffset, String[] options) {
      ConfirmDialog dialog;
      (dialog = (ConfirmDialog)getInstance().newScreen(13)).show(listener, message, xOffset, null);
   }

   public static void showChoiceDialogWithText(DialogListener listener, String prompt, int value, String[] extraInfo, String extra) {
      ConfirmDialog dialog;
      (dialog = (ConfirmDialog)getInstance().newScreen(13)).show(listener, prompt, value, extraInfo);
      dialog.targetName = extra;
   }

   public static void showChoiceDialogWithId(DialogListener listener, String prompt, int type, String[] extraInfo, int iconId) {
      ConfirmDialog dialog;
      (dialog = (ConfirmDialog)getInstance().newScreen(13)).show(listener, prompt, 9, null);
      dialog.mode = iconId;
   }

   public static void showChoiceDialogWithItem(DialogListener listener, String message, int callback, String[] extraInfo, ShopItem item) {
      ConfirmDialog dialog;
      (dialog = (ConfirmDialog)getInstance().newScreen(13)).show(null, message, -1, null);
      dialog.pendingRequest = item;
   }

   public static void showItemScreen(DialogListener listener, String title, int quantity) {
      NumberInputScreen screen;
      (screen = (NumberInputScreen)getInstance().newScreen(12)).showDialog(listener, title, -1);
   }

   public static void showItemDetail(DialogListener listener, String title, int quantity, ShopItem item) {
      NumberInputScreen screen;
      (screen = (NumberInputScreen)getInstance().newScreen(12)).showDialog(null, title, -1);
      // The item's count becomes the maximum and its cost the starting text. For count 10 and cost
      // 50 the field shows "50" and the box shows "/10".
      screen.maxValue = item.count;
      screen.value = "" + item.cost;
      screen.pendingItem = item;
      screen.displayBox.setText("/" + screen.maxValue);
      screen.numberField.setText(screen.value);
   }

   public static void showCountScreen(DialogListener listener, String title, int quantity, int max) {
      NumberInputScreen screen;
      (screen = (NumberInputScreen)getInstance().newScreen(12)).showDialog(listener, title, max);
      screen.maxValue = quantity;
      screen.displayBox.setText("/" + screen.maxValue);
   }

   public static void showMoneyScreen(DialogListener listener, String title, long maxMoney, int defaultValue) {
      NumberInputScreen screen;
      (screen = (NumberInputScreen)getInstance().newScreen(12)).showDialog(listener, title, -1);
      screen.maxValue = maxMoney;
      screen.focusComponent(12008);
      screen.numberField.setSize(150, screen.numberField.height);
      // The field is widened to 150 px and centred. With posX 20 and width 300, x is 20 + (300 -
      // 150) / 2 = 95.
      screen.numberField.setLocation(screen.posX + (screen.width - screen.numberField.width) / 2, screen.numberField.posY, 0, 0);
   }

   public static void showNumberedScreen(DialogListener listener, String title, int min, int max, int quantity) {
      NumberInputScreen screen;
      (screen = (NumberInputScreen)getInstance().newScreen(12)).showDialog(listener, title, quantity);
      screen.maxValue = max;
      screen.value = "" + min;
      screen.numberField.setText(screen.value);
      screen.displayBox.setText("/" + screen.maxValue);
   }

   public static void removeScreen(UiComponent screen) {
      // Only a non-null screen is removed from the window stack and disposed.
      if(screen != null) {
         screens.removeElement(screen);
         screen.dispose();
      }

   }

   public static void showScreen90(int index, BaseScreen parent) {
      MailScreen screen;
      (screen = (MailScreen)getInstance().setScreen(90, parent)).setState(1);
   }

   public static boolean isScreenOpen(int index) {
      // True only for an exact match of index × 1000, so a child id such as 90001 does not count.
      return getInstance().activeScreen != null && getInstance().activeScreen.index == index * 1000;
   }

   public static boolean isTopScreenType86(int index) {
      // The argument is not used. Only the top window's type is compared with 86.
      if(!screens.isEmpty()) {
         UiComponent top;
         if((top = (UiComponent)screens.peek()) != null) {
            return 86 == top.index / 1000;
         }
      }

      return false;
   }

   public static boolean isTopOverlayType21(int index) {
      // The argument is not used. Only the top overlay's type is compared with 21.
      if(!overlays.isEmpty()) {
         UiComponent top;
         if((top = (UiComponent)overlays.peek()) != null) {
            return 21 == top.index / 1000;
         }
      }

      return false;
   }

   public static boolean runAction(Packet pk, int screenIndex) {
      // Makes the requested type active if it is not already. The packet is then handled by
      // whatever openScreen left active.
      if(!isScreenOpen(screenIndex)) {
         getInstance().openScreen(screenIndex);
      }

      return getInstance().activeScreen.handlePacket(pk);
   }

   public static boolean runActionOnCurrent(Packet pk, int screenIndex) {
      // Reuses the top window when its type matches. Otherwise a new screen is loaded without
      // being made active, and the packet goes to it.
      BaseScreen screen = peekScreen();
      if(screen == null || screen.index / 1000 != screenIndex) {
         screen = getInstance().newScreen(screenIndex);
      }

      return screen.handlePacket(pk);
   }

   public static void showConfirm(Item item, BaseScreen parent) {
      // The confirmation text is chosen by tier, and for tier 2 by type and slot. In tier 2, types
      // 2 and 7 with a slot other than 0 or 1 show nothing. parent must implement DialogListener
      // because of the cast.
      switch(item.tier) {
      case 1:
         getInstance();
         showChoiceDialog((DialogListener)parent, "C\u00f3 X\u00e1c nh\u1eadn V\u1ee9t b\u1ecft rang b\u1ecb n\u00e0y?", -1, (String[])null);
         break;
      case 2:
         switch(item.type) {
         case 2:
            if(item.slot == 1) {
               getInstance();
               showChoiceDialog((DialogListener)parent, "T\u00fai c\u00e0n kh\u00f4ng n\u00e0y c\u00f3 PET,C\u00f3 X\u00e1c nh\u1eadn V\u1ee9t b\u1ecf?", -1, (String[])null);
            } else if(item.slot == 0) {
               getInstance();
               showChoiceDialog((DialogListener)parent, "C\u00f3 X\u00e1c nh\u1eadn V\u1ee9t b\u1ecf T\u00fai c\u00e0n kh\u00f4ng n\u00e0y?", -1, (String[])null);
            }
            break;
         case 7:
            if(item.slot == 1) {
               getInstance();
               showChoiceDialog((DialogListener)parent, "T\u00fai \u0111\u1ed3 n\u00e0y c\u00f3 v\u1eadt ph\u1ea9m\uff0cC\u00f3 X\u00e1c nh\u1eadn V\u1ee9t b\u1ecf?", -1, (String[])null);
            } else if(item.slot == 0) {
               getInstance();
               showChoiceDialog((DialogListener)parent, "C\u00f3 X\u00e1c nh\u1eadn V\u1ee9t b\u1ecf T\u00fai \u0111\u1ed3 n\u00e0y?", -1, (String[])null);
            }
            break;
         default:
            getInstance();
            showChoiceDialog((DialogListener)parent, "C\u00f3 X\u00e1c nh\u1eadn V\u1ee9t b\u1ecf V\u1eadt ph\u1ea9m n\u00e0y?", -1, (String[])null);
         }
         break;
      case 3:
         getInstance();
         showChoiceDialog((DialogListener)parent, "C\u00f3 X\u00e1c nh\u1eadn V\u1ee9t b\u1ecf V\u1eadt ph\u1ea9m Nhi\u1ec7m v\u1ee5 n\u00e0y?", -1, (String[])null);
         break;
      case 4:
         getInstance();
         showChoiceDialog((DialogListener)parent, "C\u00f3 X\u00e1c nh\u1eadn V\u1ee9t b\u1ecf V\u1eadt ph\u1ea9m n\u00e0y?", -1, (String[])null);
         break;
      default:
         getInstance();
         showChoiceDialog((DialogListener)parent, "C\u00f3 X\u00e1c nh\u1eadn V\u1ee9t b\u1ecf V\u1eadt ph\u1ea9m n\u00e0y?", -1, (String[])null);
      }

   }

   public static void clearScreens() {
      // Every window is disposed before the stack is emptied, so peekScreen returns null
      // afterwards.
      for(int i = 0; i < screens.size(); ++i) {
         UiComponent screen;
         if((screen = (UiComponent)screens.elementAt(i)) != null) {
            screen.dispose();
         }
      }

      screens.removeAllElements();
   }
}
