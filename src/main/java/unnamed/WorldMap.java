/*
 * Runs the world view of the current GameMap as one shared instance: it keeps the camera, draws
 * terrain, map objects, actors, portals and a minimap, and reacts to numbered loading events.
 * setMap installs a map, registers this object as the map's progressListener, sizes the static 4x2
 * spatial grid from the map's pixel size and empties it. onCommand then loads tile and scene
 * images, and loading scene images places scene objects into the grid that populateGrid later
 * reads. rebuildWorldObjects gathers on-screen actors and layer objects into a list ordered by Y
 * for painting, plus a list of actors ordered by squared distance to the player. paint draws
 * terrain through a wrap-around buffer that repaints only newly exposed tile strips, then the
 * lists, portals and minimap; culling reads the camera fields that centerCamera sets.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements DialogListener so that setMap can register this object as the map's progressListener,
 * and map events then arrive through onCommand.
 */
public final class WorldMap  implements UiConstants, DialogListener {

    /// <summary>Camera offset in world pixels (X).</summary>
    private int cameraX;

    /// <summary>Camera offset in world pixels (Y).</summary>
    private int cameraY;

    /**
     * In this class only checkPortal sets this, and nothing here sets it back to false; while it
     * is true, checkPortal fires no portal and paint starts no preloading of portal targets.
     */
    public boolean encounterTriggered = false;

    /// <summary>Singleton instance of the map engine.</summary>
    private static WorldMap instance;

    private boolean loaded = false;

    /// <summary>Set to true when the visible region changes and a redraw is needed.</summary>
    private boolean needsRedraw = false;

    /// <summary>Whether terrain is drawn through the buffered viewport.</summary>
    private boolean active;

    /// <summary>World coordinates are divided by this to get minimap coordinates.</summary>
    private int zoomFactor = 10;

    /// <summary>Minimap image.</summary>
    private Image minimap;

    /// <summary>Scroll offset of the minimap viewport.</summary>
    private int minimapOffsetX, minimapOffsetY;

    /// <summary>First entity in the depth-sorted render list.</summary>
    private DisplayNode firstEntity;

    /// <summary>Last entity in the depth-sorted render list.</summary>
    private DisplayNode lastEntity;

    /// <summary>First actor in the list sorted by distance to the player.</summary>
    private BattleActor firstItem;

    /// <summary>Last actor in the list sorted by distance to the player.</summary>
    private BattleActor lastItem;

    /// <summary>Queued entries sent to the network on the next rebuild.</summary>
    private ObjectList pendingRemovals = new ObjectList();

    /// <summary>Layer objects painted after the sorted entities.</summary>
    private ObjectList entityList = new ObjectList(15);

    /// <summary>Head of the grid objects sorted by sort key.</summary>
    private MapObject selectedObject = null;

    /// <summary>Tail of the grid objects sorted by sort key.</summary>
    private MapObject lastSelected = null;

    /// <summary>The currently loaded map (terrain + objects).</summary>
    private GameMap currentMap;

    /// <summary>Animation drawn at each portal.</summary>
    private Animator cursor;

    /// <summary>Buffered viewport used while active.</summary>
    private Viewport viewport;

    /// <summary>Marker drawn at the end of the player's path.</summary>
    private SpriteImage pathMarker = SpriteImage.getIconSized(125, 3);

    /// <summary>Grid cell width in pixels (map pixel width / cellColumns).</summary>
    public static int cellWidth;

    /// <summary>Grid cell height in pixels.</summary>
    public static int cellHeight;

    /// <summary>Number of columns in the spatial hash grid.</summary>
    public static int cellColumns = 4;

    /// <summary>Number of rows in the spatial hash grid.</summary>
    private static int cellRows = 2;

    /// <summary>Spatial hash grid for entity lookups: Array of ObjectList.</summary>
    /// <remarks>Index = row * cellColumns + col.</remarks>
    public static ObjectList[] gridBuckets = new ObjectList[cellColumns * cellRows];

    /// <summary>Gets the singleton WorldMap instance, creating it if necessary.</summary>
    public static WorldMap getInstance() {
        // Created lazily on the first call; the constructor is public, but only the instance made
        // here is stored and returned.
        if (instance == null) {
            instance = new WorldMap();
        }
        return instance;
    }

    /// <summary>Current camera position X in world pixels.</summary>
    public final int getCameraX() {
        return cameraX;
    }

    /// <summary>Current camera position Y in world pixels.</summary>
    public final int getCameraY() {
        return cameraY;
    }

    /// <summary>
    /// Loads the portal animation and allocates the grid buckets.
    /// </summary>
    public WorldMap() {
        // One Animator serves every portal: paint moves it to each visible portal in turn and
        // advances it after each draw.
        cursor = Animator.load("6001");

        // The buckets are static, so each construction replaces every bucket with a new empty list
        // and drops whatever the grid held before.
        for (int i = 0; i < gridBuckets.length; i++) {
            gridBuckets[i] = new ObjectList();
        }
    }

    /// <summary>
    /// Extracts bits 13-15 of a packed object type.
    /// </summary>
    public static int getTypeBits(short type) {
        // Shift binds tighter than the mask, so this keeps the top 3 of the 16 type bits; for type
        // 0x6005 the result is 3, and for the negative short -1 sign extension still leaves 7
        // after masking.
        return type >> 13 & 7;
    }

    /// <summary>
    /// Returns the lower 13 bits of an integer.
    /// </summary>
    private static short lowBits13(int i) {
        // Counterpart of getTypeBits: the low 13 bits serve as the scene image number and object
        // id, so type 0x6005 gives 5.
        return (short) (i & 0x1FFF);
    }

    /// <summary>
    /// Clears the viewport buffer, forcing a fresh render on next paint.
    /// </summary>
    public final void clearViewport() {
        // When the view is active, paintTerrain rebuilds the buffer on its next call through
        // initViewport; paintTiles draws nothing while this is null.
        viewport = null;
    }

    /// <summary>
    /// Optionally redraws the whole viewport buffer, then draws it to the screen.
    /// </summary>
    public final void paintFullBuffer(Graphics graphics, int offsetX, int offsetY, boolean redraw) {
        if (currentMap != null) {
            // When redraw is false, only the buffer image already present is copied to the screen
            // below.
            if (redraw) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, viewport.bufferWidth, viewport.bufferHeight);
                // paintTiles clamps the offset so that a buffer-sized window stays inside the map
                // before the layers are drawn over the tiles.
                paintTiles(viewport.bufferGraphics, offsetX, offsetY);
                // Layers go bottom, middle, then top, so later layers cover earlier ones; each
                // node is culled against the buffer size using its position relative to the
                // offset, but is painted by its own paint method.
                if (currentMap.bottomLayer != null) {
                    for (int i = 0; i < currentMap.bottomLayer.length; i++) {
                        DisplayNode node = currentMap.bottomLayer[i];
                        if (isInViewport(node.posX - offsetX, node.posY - offsetY, node.getWidth(), node.getHeight())) {
                            node.paint(viewport.bufferGraphics);
                        }
                    }
                }
                if (currentMap.middleLayer != null) {
                    for (int i = 0; i < currentMap.middleLayer.length; i++) {
                        DisplayNode node = currentMap.middleLayer[i];
                        if (isInViewport(node.posX - offsetX, node.posY - offsetY, node.getWidth(), node.getHeight())) {
                            node.paint(viewport.bufferGraphics);
                        }
                    }
                }
                if (currentMap.topLayer != null) {
                    for (int i = 0; i < currentMap.topLayer.length; i++) {
                        DisplayNode node = currentMap.topLayer[i];
                        if (isInViewport(node.posX - offsetX, node.posY - offsetY, node.getWidth(), node.getHeight())) {
                            node.paint(viewport.bufferGraphics);
                        }
                    }
                }
                // The overlay is drawn last so that, while the screen is locked, the tiled panel
                // covers the whole buffer.
                paintOverlay(viewport.bufferGraphics, viewport.bufferWidth, viewport.bufferHeight);
            }
            // Anchor 0 is treated by MIDP as TOP|LEFT, so the buffer lands at the top-left corner
            // of the target.
            graphics.drawImage(viewport.buffer, 0, 0, 0);
        }
    }

    /// <summary>
    /// Paints the terrain, either directly or through the scrolling viewport buffer.
    /// </summary>
    public final void paintTerrain(Graphics graphics, int x, int y) {
        // Nothing is drawn until the map has its tile types.
        if (currentMap != null && currentMap.tileTypes != null) {
            // Without the buffered view the tiles are drawn directly every frame; paintTiles
            // returns without drawing while viewport is null, which is the state setActive(false)
            // leaves.
            if (!active) {
                paintTiles(graphics, x, y);
                return;
            }
            // The buffer is created lazily on the first buffered paint; initViewport also sets the
            // static tile sizes that the divisions below rely on.
            if (viewport == null) {
                initViewport();
            }
            // requestRedraw only sets needsRedraw; the request is handed to the buffer here, so
            // the whole visible range is repainted in this frame.
            if (needsRedraw) {
                needsRedraw = false;
                viewport.dirty = true;
            }
            Viewport view = viewport;
            // The range covers the view plus one partial tile at each end: x=100 gives columns 6
            // to 47 and y=50 gives rows 3 to 26, that is 42 by 24 tiles, exactly the 672x384
            // buffer that initViewport allocates.
            int firstCol = x / Viewport.tileWidth;
            int lastCol = firstCol + view.width / Viewport.tileWidth + 1;
            int firstRow = y / Viewport.tileHeight;
            int lastRow = firstRow + view.height / Viewport.tileHeight + 1;
            // Everything below, including the copy to the screen, runs only once the buffer has a
            // Graphics.
            if (view.bufferGraphics != null) {
                // A dirty buffer is repainted over the full range; grid objects are gathered and
                // drawn only while the screen is not locked, and otherwise the overlay covers the
                // tiles.
                if (view.dirty) {
                    view.dirty = false;
                    view.drawTiles(view.bufferGraphics, firstCol, firstRow, lastCol, lastRow);
                    if (!GameScreen2.getInstance().isLocked()) {
                        view.owner.populateGrid(firstCol, firstRow, lastCol, lastRow);
                        view.drawObjects(view.bufferGraphics, firstCol * Viewport.tileWidth, firstRow * Viewport.tileHeight,
                            lastCol * Viewport.tileWidth, lastRow * Viewport.tileHeight, view.bufferWidth, view.bufferHeight);
                    }
                    if (view.owner != null) {
                        paintOverlay(view.bufferGraphics, view.bufferWidth, view.bufferHeight);
                    }
                    // Storing the range now held lets the scroll steps below compare against it;
                    // right after a full repaint both comparisons match and no strip is redrawn.
                    view.firstCol = firstCol;
                    view.firstRow = firstRow;
                    view.lastCol = lastCol;
                    view.lastRow = lastRow;
                }
                // Redraw only the columns that scrolled into view
                if (view.firstCol != firstCol) {
                    // Only the strip that scrolled in is painted: moving right from first column 6
                    // to 7 raises the last column from 47 to 48, so from=48 and to=48; moving left
                    // from 7 to 6 gives from=6 and to=6. populateGrid refreshes the sorted grid
                    // list for just that strip before its objects are drawn.
                    int from;
                    int to;
                    if (view.firstCol < firstCol) {
                        from = view.lastCol + 1;
                        to = lastCol;
                    } else {
                        from = firstCol;
                        to = view.firstCol - 1;
                    }
                    view.drawTiles(view.bufferGraphics, from, firstRow, to, lastRow);
                    view.owner.populateGrid(from, firstRow, to, lastRow);
                    view.drawObjects(view.bufferGraphics, from * Viewport.tileWidth, firstRow * Viewport.tileHeight,
                        to * Viewport.tileWidth, lastRow * Viewport.tileHeight, view.bufferWidth, view.bufferHeight);
                    view.firstCol = firstCol;
                    view.lastCol = lastCol;
                }
                // Redraw only the rows that scrolled into view
                if (view.firstRow != firstRow) {
                    // Same rule for rows; the column range used here has already been updated by
                    // the column step, so a diagonal scroll paints the new rows across the new
                    // columns.
                    int from;
                    int to;
                    if (view.firstRow < firstRow) {
                        from = view.lastRow + 1;
                        to = lastRow;
                    } else {
                        from = firstRow;
                        to = view.firstRow - 1;
                    }
                    view.drawTiles(view.bufferGraphics, firstCol, from, lastCol, to);
                    view.owner.populateGrid(firstCol, from, lastCol, to);
                    view.drawObjects(view.bufferGraphics, firstCol * Viewport.tileWidth, from * Viewport.tileHeight,
                        lastCol * Viewport.tileWidth, to * Viewport.tileHeight, view.bufferWidth, view.bufferHeight);
                    view.firstRow = firstRow;
                    view.lastRow = lastRow;
                }
                // The buffer wraps around, so the visible area may span up to four pieces
                int srcX = x % view.bufferWidth;
                // The buffer wraps, so the view is copied in one, two or four pieces. With x=1000
                // and a 672-wide buffer, srcX=328 and endX=1640%672=296; since endX is below srcX,
                // a 344-wide piece from 328 to the buffer edge goes to screen x 0 and a 296-wide
                // piece from buffer x 0 goes to screen x 344, which makes 640. Rows split the same
                // way when endY is not above srcY.
                int srcY = y % view.bufferHeight;
                int endX = (x + view.width) % view.bufferWidth;
                int endY = (y + view.height) % view.bufferHeight;
                if (endX > srcX) {
                    if (endY > srcY) {
                        view.blit(graphics, srcX, srcY, view.width, view.height, 0, 0);
                    } else {
                        view.blit(graphics, srcX, srcY, view.width, view.height - endY, 0, 0);
                        view.blit(graphics, srcX, 0, view.width, endY, 0, view.height - endY);
                    }
                } else if (endY > srcY) {
                    view.blit(graphics, srcX, srcY, view.width - endX, view.height, 0, 0);
                    view.blit(graphics, 0, srcY, endX, view.height, view.width - endX, 0);
                } else {
                    view.blit(graphics, srcX, srcY, view.width - endX, view.height - endY, 0, 0);
                    view.blit(graphics, srcX, 0, view.width - endX, endY, 0, view.height - endY);
                    view.blit(graphics, 0, srcY, endX, view.height - endY, view.width - endX, 0);
                    view.blit(graphics, 0, 0, endX, endY, view.width - endX, view.height - endY);
                }
                // Leaves the clip at the 640x360 view area for the drawing that follows.
                graphics.setClip(0, 0, view.width, view.height);
            }
        }
    }

    /// <summary>
    /// Triggers the portal next to the given tile, if any.
    /// </summary>
    /// <returns>True if a portal was entered.</returns>
    public final boolean checkPortal(int tileX, int tileY) {
        // exitDirections holds the portal's tile X and exitFlags its tile Y, and any tile within
        // one step on both axes triggers it: a portal at (10,5) fires for X 9 to 11 and Y 4 to 6.
        // Nothing triggers while GameCanvas.loading is set.
        if (currentMap.exitTypes != null && currentMap.exitNames != null && !GameCanvas.loading) {
            for (int i = 0; i < currentMap.exitTypes.length; i++) {
                if ((tileX + 1 == currentMap.exitDirections[i] || tileX - 1 == currentMap.exitDirections[i] || tileX == currentMap.exitDirections[i])
                    && (tileY + 1 == currentMap.exitFlags[i] || tileY - 1 == currentMap.exitFlags[i] || tileY == currentMap.exitFlags[i])
                    && !encounterTriggered) {
                    // Set before anything is sent, so further calls cannot send the request a
                    // second time.
                    encounterTriggered = true;
                    byte portalId = currentMap.exitTypes[i];
                    // The packet carries the portal's exitTypes entry; reset then clears the
                    // camera and cached map resources before loading starts, and the method
                    // returns at the first matching portal.
                    Packet packet = new Packet(10202);
                    packet.writeByte(portalId);
                    PacketSender.send(packet);
                    UiManager.getInstance().setValue((String) null, 10202);
                    reset();
                    GameCanvas.getInstance().startLoading();
                    return true;
                }
            }
        }
        return false;
    }

    /// <summary>
    /// Paints the map, its entities, portals and the minimap.
    /// </summary>
    public final void paint(Graphics graphics) {
        if (currentMap != null && currentMap.tileTypes != null) {
            paintTerrain(graphics, cameraX, cameraY);
            // The marker sits at the center of the last path tile, tile times 16 plus 8: a last
            // point of (3,4) gives world (56,72). The frame cycles 0, 1, 2 with the frame tick,
            // and half the frame size is subtracted to center it.
            if (Globals.player != null && Globals.player.pathPoints != null) {
                int frame = GameScreen2.frameTick % 3;
                byte[][] path = Globals.player.pathPoints;
                int markerX = (path[path.length - 1][0] << 4) + 8;
                int markerY = (path[path.length - 1][1] << 4) + 8;
                pathMarker.drawFrame(graphics, frame, markerX - cameraX - pathMarker.getFrameWidth() / 2,
                    markerY - cameraY - pathMarker.getFrameHeight() / 2, 3);
            }
            paintEntities(graphics);
            // Casting is safe only because nodes with flags 5 are skipped; they are the map
            // objects put in by insertEntity, while every other node came from insertItem as a
            // BattleActor. Visible actors get their body and title at screen coordinates.
            for (DisplayNode node = firstEntity; node != null; node = node.next) {
                if (node.flags != 5) {
                    BattleActor actor = (BattleActor) node;
                    int screenX = actor.posX - cameraX;
                    int screenY = actor.posY - cameraY;
                    if (actor.visible) {
                        actor.paintActor(graphics, screenX, screenY);
                        actor.drawTitle(graphics, screenX, screenY);
                    }
                }
            }
            // Errors while drawing portals or preloading targets are reported through showError
            // and the stack trace, and painting goes on with the minimap.
            try {
                if (!GameScreen2.getInstance().isLocked() && currentMap != null
                    && (currentMap.exitTypes != null && currentMap.exitNames != null)) {
                    for (int i = 0; i < currentMap.exitTypes.length; i++) {
                        // Portal tiles become world centers the same way as path points, tile
                        // times 16 plus 8.
                        int portalX = (currentMap.exitDirections[i] << 4) + 8;
                        int portalY = (currentMap.exitFlags[i] << 4) + 8;
                        if (isOnScreen(portalX, portalY, 16, 16)) {
                            int screenX = portalX - cameraX;
                            int screenY = portalY - cameraY;
                            // Because the shared animator advances once per drawn portal, it steps
                            // as many frames per paint as there are portals on screen.
                            cursor.setPosition(screenX, screenY);
                            cursor.flipped = false;
                            cursor.draw(graphics);
                            cursor.advance();
                            graphics.setColor(65280);
                            // The label is drawn only when the portal has a name, but what is
                            // drawn is the exitTargets entry, centered horizontally and placed so
                            // that its bottom sits 40 pixels above the portal center.
                            if (currentMap.exitNames != null && currentMap.exitNames[i] != null) {
                                currentMap.exitTargets[i].draw(graphics, screenX - currentMap.exitTargets[i].getMaxWidth() / 2,
                                    screenY - 40 - currentMap.exitTargets[i].getTotalHeight(), -1, -1);
                            }
                            // Preload the target map while the player is near the portal
                            if (!encounterTriggered && GameScreen2.isNear(portalX, portalY, 100) && currentMap.loadState >= 3) {
                                // Every scene slot other than the current map is pointed at the
                                // portal's target id from exitPositions, created if empty, and
                                // reset and loaded only when it does not already hold that map id,
                                // so later frames near the same portal do not reload it.
                                for (int j = 0; j < GameScreen2.getInstance().mapScenes.length; j++) {
                                    if (GameScreen2.getInstance().mapScenes[j] != currentMap) {
                                        currentMap.selectedIndex = currentMap.exitPositions[i];
                                        if (GameScreen2.getInstance().mapScenes[j] == null) {
                                            GameScreen2.getInstance().mapScenes[j] = new GameMap();
                                        }
                                        if (currentMap.selectedIndex != GameScreen2.getInstance().mapScenes[j].mapId) {
                                            GameScreen2.getInstance().mapScenes[j].reset();
                                            GameScreen2.getInstance().mapScenes[j].loadMap(currentMap.exitPositions[i]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                GameScreen2.showError("nnnnnn::" + e.getMessage() + "::" + currentMap.exitTypes);
                e.printStackTrace();
            }
            // The minimap is shown only with a player, a minimap image and soundFlags[2] other
            // than 2.
            if (Globals.player != null && minimap != null && GameScreen2.getInstance().gameData.soundFlags[2] != 2) {
                int viewWidth = 100 > minimap.getWidth() ? minimap.getWidth() : 100;
                int viewHeight = 100 > minimap.getHeight() ? minimap.getHeight() : 100;
                // The window is at most 100x100 and is pushed against the right edge with a
                // 2-pixel margin: a 150x90 minimap gives a 100x90 window with left edge 538, and
                // the border is drawn one pixel outside it.
                int left = 640 - viewWidth - 2;
                if (minimap != null) {
                    graphics.setColor(1245191);
                    graphics.drawRect(left - 1, 1, viewWidth + 1, viewHeight + 1);
                    GraphicsUtil.setClipRect(graphics, left, 2, viewWidth, viewHeight);
                    // Drawing the whole image shifted by the scroll offsets that centerCamera
                    // computed, clipped to the window, shows only the part around the player.
                    graphics.drawImage(minimap, left - minimapOffsetX, 2 - minimapOffsetY, 0);
                    GraphicsUtil.resetClip(graphics);
                }
                GraphicsUtil.drawColoredString(graphics, currentMap.title, 635, viewHeight + 2, UiConstants.colors[2], 24);
                // The player's tile coordinates come from worldToTileX and worldToTileY and are
                // written one font line below the map title.
                GraphicsUtil.drawColoredString(graphics,
                    "(" + worldToTileX(Globals.player.posX) + "," + worldToTileY(Globals.player.posY) + ")",
                    635, viewHeight + 2 + UiConstants.fontHeight, UiConstants.colors[2], 24);
            }
            // Markers come after the minimap image so they are drawn on top of it.
            paintMinimapMarkers(graphics);
        }
    }

    /// <summary>
    /// Paints all world objects (map objects, sprites, sprite objects) sorted by Y depth.
    /// </summary>
    public final void paintEntities(Graphics g) {
        // First pass: paint items in the render list
        for (DisplayNode cur = firstEntity; cur != null; cur = cur.next) {
            // The render list from rebuildWorldObjects goes front to back: front-inserted block
            // objects, then actors and middle-layer objects ordered by Y, so lower objects overlap
            // higher ones.
            cur.paint(g);
        }

        // Second pass: paint the layer objects
        int len = entityList.size;
        // Top-layer objects are kept outside the sorted list and painted after it, so they overlap
        // every entity.
        for (int i = 0; i < len; i++) {
            DisplayNode toPaint = (DisplayNode) entityList.get(i);
            toPaint.paint(g);
        }

        // The scripted animations below need the map's sprites array.
        if (currentMap == null || currentMap.sprites == null) {
            return;
        }

        // Third pass: paint the animations of scripted objects
        if (GameScreen2.getInstance().soundEnabled) {
            // Only when GameScreen2's soundEnabled flag is set are sprite animations drawn.
            for (int i = 0; i < currentMap.sprites.length; i++) {
                MapObject obj;
                // An 80x80 box around the object's position decides whether it is on screen.
                if ((obj = currentMap.sprites[i]) != null && isOnScreen(obj.posX, obj.posY, 80, 80)) {
                    Graphics g2 = g;
                    MapObject obj2 = obj;
                    // Sprites without an animator, which attachObjectScripts attaches, are
                    // skipped; the rest are drawn at screen coordinates and advanced by one frame.
                    if (obj.cursor != null) {
                        WorldMap worldMap = getInstance();
                        int num = obj2.posX - worldMap.cameraX;
                        WorldMap worldMap2 = getInstance();
                        obj2.cursor.setPosition(num, obj2.posY - worldMap2.cameraY);
                        obj2.cursor.draw(g2);
                        obj2.cursor.advance();
                    }
                }
            }
        }
    }

    /// <summary>
    /// Paints all layers of the tile at (row, col) at the given position.
    /// </summary>
    public final void paintTileSprites(Graphics graphics, int x, int y, int row, int col) {
        // Tiles outside the map, or a map with no images, draw nothing.
        if (row < currentMap.tileTypes.length && row >= 0
            && col < currentMap.tileTypes[row].length && col >= 0
            && currentMap.imageList.size > 0) {
            Graphics graphics2 = graphics;
            for (int i = 0; i < currentMap.tileTypes[row][col].length; i++) {
                // A negative entry marks an empty layer of that tile.
                if (currentMap.tileTypes[row][col][i] < 0) {
                    continue;
                }

                int num2 = currentMap.tileTypes[row][col][i];
                // An index past the image list is clamped to the last image: with 5 images, entry
                // 7 draws image 4.
                if (num2 >= currentMap.imageList.size) {
                    num2 = currentMap.imageList.size - 1;
                }

                String key = (String) currentMap.imageList.get(num2);
                SpriteImage spriteImage = (SpriteImage) SpriteImage.find(key);
                if (spriteImage != null) {
                    // Each layer draws a 16x16 region, and the 3-bit value from the tile flags
                    // goes in as drawRegion's last argument: bits 4 to 6 for layer 0, bits 0 to 2
                    // for the rest.
                    spriteImage.drawRegion(graphics2, 0, 0, 16, 16, x, y, 20, getTileLayerValue(i == 0,
                        row, col));
                }
            }
        }
    }

    /// <summary>
    /// Paints the visible tiles directly, without the viewport buffer.
    /// </summary>
    private void paintTiles(Graphics g, int cameraX, int cameraY) {
        // Sizes are taken from the viewport, so nothing is drawn while it is null.
        if (currentMap == null || viewport == null) {
            return;
        }

        int num = viewport.bufferWidth;
        int num2 = viewport.bufferHeight;

        // The camera is pulled back so that a buffer-sized window ends at the map edge; on a
        // 600-pixel-wide map with a 672 buffer cameraX becomes -72, and the bounds check below
        // skips the negative columns.
        if (cameraX + num > currentMap.pixelWidth) {
            cameraX = currentMap.pixelWidth - num;
        }

        if (cameraY + num2 > currentMap.pixelHeight) {
            cameraY = currentMap.pixelHeight - num2;
        }

        // Integer division truncates toward zero, so cameraX -72 gives first column -4 rather than
        // -5.
        int num3 = cameraX / 16;
        int num4 = cameraY / 16;

        // Loops run two tiles past the buffer size, 44 columns by 26 rows for a 672x384 buffer,
        // and the bounds check drops tiles outside the map.
        for (int i = num4; i < num4 + num2 / 16 + 2; i++) {
            for (int j = num3; j < num3 + num / 16 + 2; j++) {
                if (j >= 0 && i >= 0 && i < currentMap.height && j < currentMap.width) {
                    int num5 = cameraY;
                    int hook = cameraX;
                    int cellSize = i;
                    int cameraX2 = j;
                    Graphics graphics = g;
                    // Screen position is the tile's pixel origin minus the clamped camera: with
                    // cameraX -72, column 0 lands at screen x 72.
                    int num6 = (cameraX2 << 4) - hook;
                    int num7 = (cellSize << 4) - num5;
                    for (int k = 0; k < currentMap.tileTypes[cellSize][cameraX2].length; k++) {
                        if (currentMap.tileTypes[cellSize][cameraX2][k] < 0) {
                            continue;
                        }

                        // Unlike paintTileSprites there is no clamping here, so every non-negative
                        // entry must be a valid index into imageList.
                        String key = (String) currentMap.imageList.get(currentMap.tileTypes[cellSize][cameraX2][k]);
                        SpriteImage spriteImage = (SpriteImage) SpriteImage.find(key);
                        if (spriteImage != null) {
                            spriteImage.drawRegion(graphics, 0, 0, 16, 16, num6, num7,
                                20, getTileLayerValue(k == 0, cellSize, cameraX2));
                        }
                    }
                }
            }
        }
    }

    /**
     * When a player exists, rebuildWorldObjects puts the player first and the other actors follow
     * in nondecreasing squared distance; with no player the list stays empty.
     */
    public final BattleActor getFirstItem() {
        return firstItem;
    }

    /// <summary>
    /// Rebuilds the depth-sorted entity list and the distance-sorted actor list.
    /// </summary>
    public final void rebuildWorldObjects() {
        // Layer objects are dropped even when no map is loaded.
        entityList.clear();

        if (currentMap == null) {
            return;
        }

        // Only the list ends are cleared; each node's old links are overwritten when it is
        // inserted again.
        firstEntity = null;
        lastEntity = null;
        firstItem = null;
        lastItem = null;

        // Link player into both lists
        if (Globals.player != null) {
            ((PlayerCharacter) Globals.player).prev = null;
            // The player heads both lists without any on-screen test, and with squared distance 0
            // to itself it stays at the head of the distance list, since insertion before a node
            // needs a strictly greater distance.
            Globals.player.next = null;
            firstEntity = Globals.player;
            lastEntity = Globals.player;
            Globals.player.linkedActorA = null;
            Globals.player.linkedActorB = null;
            firstItem = Globals.player;
            lastItem = Globals.player;
        }

        // Actors come from Globals.imageCache; those with flags 1 are all skipped unless
        // showOtherPlayers is set.
        int npcCount = 0;
        for (Enumeration itemsEnum = Globals.imageCache.elements(); itemsEnum.hasMoreElements();) {
            BattleActor nxtOb = (BattleActor) itemsEnum.nextElement();

            if (GameScreen2.showOtherPlayers) {
                // The count is raised before the check, so a limit of 3 in otherFlags[1] admits
                // the first three such actors met and skips the rest.
                if (nxtOb.flags == 1) {
                    npcCount++;
                    if (npcCount > GameScreen2.getInstance().gameData.otherFlags[1]) {
                        continue;
                    }
                }
            } else if (nxtOb.flags == 1) {
                continue;
            }

            insertItem(nxtOb);
        }

        // Every NPC of the map goes through insertItem, which applies its own actorId and
        // on-screen tests.
        for (short i = 0; i < currentMap.objectList.size; i++) {
            insertItem((Npc) currentMap.objectList.get(i));
        }

        if (currentMap.blockList.size > 0) {
            for (int i = 0; i < currentMap.blockList.size; i++) {
                MapObject obj = (MapObject) currentMap.blockList.get(i);

                // Objects with low type bits 0 are left out, and the 300x250 size widens the
                // on-screen test to the left and top only.
                if (lowBits13(obj.type) > 0
                    && isOnScreen(getCenterX(obj), getTopY(obj), 300, 250)) {
                    // Layer 0 is prepended, so block objects end up ahead of everything in reverse
                    // of their list order.
                    insertEntity(obj, 0);
                }
            }
        }

        if (currentMap.middleLayer != null && currentMap.middleLayer.length > 0) {
            for (short i = 0; i < currentMap.middleLayer.length; i++) {
                MapObject obj = currentMap.middleLayer[i];

                // Middle-layer objects are placed by their bottom edge among the actors.
                if (lowBits13(obj.type) > 0
                    && isOnScreen(getCenterX(obj), getTopY(obj), 300, 250)) {
                    insertEntity(obj, 1);
                }
            }
        }

        if (getInstance().currentMap.topLayer != null && getInstance().currentMap.topLayer.length > 0) {
            for (short i = 0; i < getInstance().currentMap.topLayer.length; i++) {
                MapObject obj = currentMap.topLayer[i];

                if (lowBits13(obj.type) > 0
                    && isOnScreen(getCenterX(obj), getTopY(obj), 300, 250)) {
                    // Top-layer objects are only collected in list order; paintEntities draws them
                    // after the sorted list.
                    entityList.add(obj);
                }
            }
        }

        // Queued entries are sent as one string list and the queue is emptied, so each entry is
        // sent once.
        if (pendingRemovals.size > 0) {
            PacketSender.sendStringList(pendingRemovals);
            pendingRemovals.clear();
        }
    }

    /// <summary>
    /// Inserts a visible actor into the depth-sorted list and the list sorted by distance to the player.
    /// </summary>
    private void insertItem(BattleActor obj) {
        // Actors with actorId 0 or less, or whose rectangle from getCenterX and getTopY does not
        // touch the screen, join neither list.
        if (obj.actorId > 0
            && isOnScreen(getCenterX(obj), getTopY(obj), obj.getWidth(), obj.getHeight())) {
            DisplayNode cur = obj;
            cur.prev = null;
            cur.next = null;

            if (firstEntity == null) {
                firstEntity = cur;
            } else if (lastEntity == null || lastEntity.posY > cur.posY) {
                // Depth order is ascending posY: the node goes before the first node with greater
                // posY, so equal Y keeps arrival order. With Ys 10, 30, 50, a new node at 30 lands
                // between the old 30 and 50; a node not below the tail is appended directly.
                for (DisplayNode check = firstEntity; check != null; check = check.next) {
                    if (check.posY > cur.posY) {
                        if (firstEntity == check) {
                            cur.next = firstEntity;
                            firstEntity.prev = cur;
                            firstEntity = cur;
                        } else {
                            if (check.prev != null) {
                                check.prev.next = cur;
                                cur.prev = check.prev;
                            }
                            check.prev = cur;
                            cur.next = check;
                        }
                        break;
                    }
                }
            } else {
                lastEntity.next = cur;
                cur.prev = lastEntity;
                lastEntity = cur;
            }

            BattleActor actor = obj;
            // The distance list exists only with a player; it is linked through linkedActorA
            // (previous) and linkedActorB (next), separate from the prev and next of the depth
            // list.
            if (Globals.player != null) {
                if (firstItem == null) {
                    firstItem = actor;
                    return;
                }

                actor.linkedActorA = null;
                actor.linkedActorB = null;
                BattleActor value = Globals.player;

                // Appending is the fast path when the tail is no farther from the player than the
                // new actor.
                if (lastItem != null
                    && GraphicsUtil.squaredDistance(value.posX, value.posY, lastItem.posX, lastItem.posY)
                       <= GraphicsUtil.squaredDistance(value.posX, value.posY, actor.posX, actor.posY)) {
                    lastItem.linkedActorB = actor;
                    actor.linkedActorA = lastItem;
                    lastItem = actor;
                } else {
                    // Otherwise the actor goes before the first entry that is strictly farther:
                    // with squared distances 0, 25 and 100 a new actor at 50 lands between 25 and
                    // 100.
                    for (BattleActor check = firstItem; check != null; check = check.linkedActorB) {
                        if (GraphicsUtil.squaredDistance(value.posX, value.posY, check.posX, check.posY)
                            > GraphicsUtil.squaredDistance(value.posX, value.posY, actor.posX, actor.posY)) {
                            if (firstItem == check) {
                                actor.linkedActorB = firstItem;
                                firstItem.linkedActorA = actor;
                                firstItem = actor;
                            } else {
                                if (check.linkedActorA != null) {
                                    check.linkedActorA.linkedActorB = actor;
                                    actor.linkedActorA = check.linkedActorA;
                                }
                                check.linkedActorA = actor;
                                actor.linkedActorB = check;
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /// <summary>
    /// Inserts a node into the render list: layer 0 at the front, layer 1 sorted by its bottom edge.
    /// </summary>
    private void insertEntity(DisplayNode obj, int layer) {
        // The node's own links are cleared first so that stale links from an earlier rebuild
        // cannot join the list.
        DisplayNode cur = obj;
        cur.prev = null;
        cur.next = null;
        if (firstEntity == null) {
            firstEntity = cur;
            return;
        }

        DisplayNode current = firstEntity;
        // Layer 0 is always prepended; layer values other than 0 and 1 leave the node unlinked.
        if (layer == 0) {
            cur.next = firstEntity;
            firstEntity.prev = cur;
            firstEntity = cur;
        } else if (layer != 2 && layer == 1) {
            // Only actor nodes (flags other than 5) are compared; the object goes before the first
            // actor whose posY is below the object's bottom edge. An actor at posY 100 and an
            // object at posY 40 with height 50 give 100 > 90, so the object is painted first,
            // behind the actor.
            while (current != null) {
                if (current.flags != 5) {
                    if (current.posY > cur.posY + cur.getHeight()) {
                        if (firstEntity == current) {
                            cur.next = firstEntity;
                            firstEntity.prev = cur;
                            firstEntity = cur;
                        } else {
                            if (current.prev != null) {
                                current.prev.next = cur;
                                cur.prev = current.prev;
                            }
                            current.prev = cur;
                            cur.next = current;
                        }
                        return;
                    }
                    // Walking forward also moves lastEntity along, so after a full pass it points
                    // at the real tail even when prepends did not keep it current.
                    if ((current = current.next) != null) {
                        lastEntity = current;
                    }
                } else if ((current = current.next) != null) {
                    lastEntity = current;
                }
            }

            // Reaching the end without a lower actor appends the object after the tail found by
            // the walk.
            if (lastEntity != null) {
                lastEntity.next = cur;
                cur.prev = lastEntity;
                lastEntity = cur;
            }
        }
    }

    /**
     * Top edge of the box used for culling: an actor at posY 200, height 60 and aura offset 10
     * gives 130; nodes with flags 5 use posY as is.
     */
    private static int getTopY(DisplayNode object) {
        int num = 0;
        if (object.flags != 5) {
            num = object.posY - object.getHeight();
            num -= ((BattleActor) object).getAuraOffsetY();
        } else {
            num = object.posY;
        }

        return num;
    }

    /**
     * Left edge of the culling box: an actor at posX 300 and width 40 gives 280, but a positive
     * getAuraHeight of 80 replaces the half width and gives 260; nodes with flags 5 use posX as
     * is.
     */
    private static int getCenterX(DisplayNode object) {
        int num = 0;

        if (object.flags != 5)
        {
            num = object.getWidth() / 2;

            if (((BattleActor) object).getAuraHeight() > 0)
            {
                num = ((BattleActor) object).getAuraHeight() / 2;
            }

            num = object.posX - num;
        }
        else
        {
            num = object.posX;
        }

        return num;
    }

    /// <summary>
    /// Checks if the tile at (row, col) is walkable.
    /// </summary>
    /// <remarks>
    /// Returns false outside the map, for the tile at index 0, and where bit 7 of the tile flags is set.
    /// </remarks>
    public final boolean isWalkable(int row, int col) {
        // A linear index of 0 stands for both out-of-bounds positions and the tile at row 0,
        // column 0, so both count as not walkable.
        int id = 0;

        if (col >= 0 && col < currentMap.width && row >= 0 && row < currentMap.height) {
            id = row * currentMap.width + col;
        }

        if (id == 0) {
            return false;
        }

        boolean isOccupied = false;

        // A set bit 7 blocks the tile; flags 0x85 have it set, so that tile is not walkable.
        if ((currentMap.tileFlags[row][col] >> 7 & 0x01) == 1) {
            isOccupied = true;
        }

        return !isOccupied;
    }

    /// <summary>
    /// Extracts a 3-bit value from the flags of tile (row, col): bits 4-6 for the first layer, bits 0-2 otherwise.
    /// </summary>
    private int getTileLayerValue(boolean firstLayer, int row, int col) {
        // For flags 0x35 the first layer gets (0x35 >> 4) & 7 = 3 and the other layers get 0x35 &
        // 7 = 5.
        if (firstLayer) {
            return currentMap.tileFlags[row][col] >> 4 & 7;
        }
        return currentMap.tileFlags[row][col] & 7;
    }

    /// <summary>
    /// Creates or resets the viewport buffer for a 640x360 view of 16x16 tiles.
    /// </summary>
    private void initViewport() {
        if (viewport == null) {
            viewport = new Viewport();
        } else {
            // The old image and its Graphics are dropped and System.gc is called so their memory
            // can be reclaimed before a new image of the same size is made below.
            viewport.bufferGraphics = null;
            viewport.buffer = null;
            viewport.dirty = true;
            System.gc();
        }

        viewport.owner = this;
        // Tile size is static on Viewport and set here, so paintTerrain must not divide by it
        // before the first initViewport call.
        viewport.width = 640;
        viewport.height = 360;
        Viewport.tileWidth = 16;
        Viewport.tileHeight = 16;
        viewport.dirty = true;
        // Two extra tiles per axis give a 672x384 buffer for the 640x360 view, room for the
        // partial tiles at both edges.
        viewport.bufferWidth = (viewport.width / Viewport.tileWidth + 2) * Viewport.tileWidth;
        viewport.bufferHeight = (viewport.height / Viewport.tileHeight + 2) * Viewport.tileHeight;
        if (viewport.buffer == null) {
            viewport.buffer = Image.createImage(viewport.bufferWidth, viewport.bufferHeight);
            viewport.bufferGraphics = viewport.buffer.getGraphics();
        } else {
            viewport.bufferGraphics.fillRect(0, 0, viewport.bufferWidth, viewport.bufferHeight);
        }
        viewport.dirty = true;
    }

    /**
     * Each sprite with an animator unloads the resource keyed by its full type written in decimal
     * and loses its animator, so attachObjectScripts will load it again later.
     */
    public static void releaseObjectScripts(GameMap gameMap) {
        if (gameMap != null && gameMap.sprites != null) {
            MapObject sprites;
            MapObject[] array = gameMap.sprites;
            for (int i = 0; i < array.length; i++) {

                if ((sprites = array[i]) != null && sprites.cursor != null) {
                    sprites.cursor.sprite.unload(sprites.type + "");
                    sprites.cursor = null;
                }
            }
        }
    }

    /// <summary>
    /// Clears the camera and minimap and releases cached map resources.
    /// </summary>
    public final void reset() {
        // Camera and minimap go first, then scripted sprites, both SpriteImage caches and the
        // scene images of the layer objects.
        cameraX = (cameraY = 0);
        minimap = null;
        releaseObjectScripts(currentMap);

        SpriteImage.clearSession();
        SpriteImage.clearLevel();

        if (currentMap != null) {
            for (int i = 0; i < currentMap.layerObjects.size; i++) {
                ((MapObject) currentMap.layerObjects.get(i)).image = null;
            }
        }

        // Only the head of the render list is cleared here; rebuildWorldObjects clears the rest of
        // the list ends. The grid buckets are emptied by setMap, not here.
        BattleActor.focusedActor = null;

        firstEntity = null;

        System.gc();
    }

    /**
     * Static so that paintTerrain and paintFullBuffer can use it on any buffer; it draws only
     * while the screen is locked.
     */
    public static void paintOverlay(Graphics graphics, int width, int height) {
        if (GameScreen2.getInstance().isLocked()) {
            WidgetPainter.drawTiledPanel(graphics, 0, 0, width, height, false, 0);
        }
    }

    /// <summary>
    /// Requests a redraw of the current viewport.
    /// </summary>
    public final void requestRedraw(boolean force) {
        // The argument is ignored; the flag is used on the next buffered paintTerrain.
        needsRedraw = true;
    }

    /// <summary>
    /// Requests a redraw of the current viewport.
    /// </summary>
    public final void requestFullRedraw(boolean preserveBg) {
        // Same effect as requestRedraw; the argument is ignored.
        needsRedraw = true;
    }

    /// <summary>
    /// Turns the buffered viewport on or off.
    /// </summary>
    /// <param name="active">True to create the viewport, false to drop it.</param>
    public final void setActive(boolean active) {
        // Activating again goes through initViewport, which builds a new buffer image each time;
        // deactivating drops the buffer, and paintTerrain then takes the direct path.
        this.active = active;
        if (this.active) {
            initViewport();
        } else {
            viewport = null;
        }
    }

    /// <summary>
    /// Centers the camera on the given world coordinates.
    /// </summary>
    /// <param name="worldX">Target X position in world pixels.</param>
    /// <param name="worldY">Target Y position in world pixels.</param>
    public final void centerCamera(int worldX, int worldY) {
        // The target ends up at the center of the 640x360 view before clamping; with no map loaded
        // the camera is left unclamped.
        cameraX = worldX - 640 / 2;
        cameraY = worldY - 360 / 2;

        if (currentMap == null) return;
        // The upper clamp comes before the lower one, so a map narrower than the view pins the
        // camera at 0. A 50-tile map is 800 pixels: worldX 700 gives 380, clamped to 160; a
        // 30-tile map gives a negative limit, then 0.
        if (cameraX > (currentMap.width << 4) - 640)
            cameraX = (currentMap.width << 4) - 640;
        if (cameraX < 0) cameraX = 0;

        if (cameraY > (currentMap.height << 4) - 360)
            cameraY = (currentMap.height << 4) - 360;
        if (cameraY < 0) cameraY = 0;

        // The minimap window is centered the same way in minimap pixels: a 150x90 image at zoom 10
        // with the player at (700,300) gives offset X 70-50=20 and offset Y 30-45=-15, clamped to
        // 0.
        if (minimap != null) {
            minimapOffsetX = worldX / zoomFactor;
            minimapOffsetY = worldY / zoomFactor;
            int width = 100 > minimap.getWidth() ? minimap.getWidth() : 100;
            int height = 100 > minimap.getHeight() ? minimap.getHeight() : 100;
            minimapOffsetX -= width / 2;
            minimapOffsetY -= height / 2;
            if (minimapOffsetX > minimap.getWidth() - width)
                minimapOffsetX = minimap.getWidth() - width;
            if (minimapOffsetX < 0)
                minimapOffsetX = 0;
            if (minimapOffsetY > minimap.getHeight() - height)
                minimapOffsetY = minimap.getHeight() - height;
            if (minimapOffsetY < 0)
                minimapOffsetY = 0;
        }
    }

    /// <summary>
    /// Collects the grid objects in the given tile range into a list sorted by sort key.
    /// </summary>
    /// <param name="startCol">First tile column.</param>
    /// <param name="startRow">First tile row.</param>
    /// <param name="endCol">Last tile column.</param>
    /// <param name="endRow">Last tile row.</param>
    public final void populateGrid(int startCol, int startRow, int endCol, int endRow) {
        // Tile indices become pixels by times 16, then grid cells: on an 800x480 map with cells of
        // 200x240, columns 10 to 50 and rows 0 to 24 give cell columns 0 to 4 and rows 0 to 1.
        int left = startCol << 4;
        int right = endCol << 4;
        int top = startRow << 4;
        int bottom = endRow << 4;

        // A map not yet set leaves cellHeight 0, and the previous list is kept untouched.
        if (cellHeight > 0) {
            int firstRow = top / cellHeight;
            int lastRow = bottom / cellHeight;
            int firstCol = left / cellWidth;
            int lastCol = right / cellWidth;
            // Upper bounds are clamped to the 4x2 grid; with 8 buckets, lastCol above 3 becomes 3
            // and lastRow above 1 becomes 1.
            if (lastRow >= gridBuckets.length / cellColumns)
                lastRow = gridBuckets.length / cellColumns - 1;
            if (lastCol >= gridBuckets.length / 2)
                lastCol = gridBuckets.length / 2 - 1;

            selectedObject = null;
            lastSelected = null;
            for (int row = firstRow; row <= lastRow; row++) {
                for (int col = firstCol; col <= lastCol; col++) {
                    int cnt = gridBuckets[row * cellColumns + col].size;
                    for (int i = 0; i < cnt; i++) {
                        MapObject newObj = (MapObject) gridBuckets[row * cellColumns + col].get(i);
                        // Only objects with mode 0, and only while the buffered view is active,
                        // join the list.
                        if (active && newObj.mode == 0) {
                            if (selectedObject == null) {
                                newObj.prevInGrid = null;
                                newObj.nextInGrid = null;
                                selectedObject = newObj;
                                lastSelected = newObj;
                                continue;
                            }

                            // Keys already present are skipped, which also stops an object sitting
                            // in several buckets from being linked twice.
                            if (lastSelected.sortKey == newObj.sortKey) {
                                continue;
                            }

                            // Ascending order keeps the tail as the largest key, so a larger key
                            // is appended without a scan.
                            if (lastSelected != null && lastSelected.sortKey < newObj.sortKey) {
                                lastSelected.nextInGrid = newObj;
                                newObj.prevInGrid = lastSelected;
                                lastSelected = newObj;
                                newObj.nextInGrid = null;
                                continue;
                            }

                            // Otherwise the object goes before the first larger key, unless an
                            // equal key is met first; keys arriving as 5, 9, 7, 9 give the list 5,
                            // 7, 9.
                            for (MapObject cur = selectedObject; cur != null; cur = cur.nextInGrid) {
                                if (cur.sortKey == newObj.sortKey) {
                                    break;
                                }

                                if (cur.sortKey > newObj.sortKey) {
                                    if (selectedObject == cur) {
                                        newObj.nextInGrid = selectedObject;
                                        selectedObject.prevInGrid = newObj;
                                        selectedObject = newObj;
                                        newObj.prevInGrid = null;
                                    } else {
                                        if (cur.prevInGrid != null) {
                                            cur.prevInGrid.nextInGrid = newObj;
                                            newObj.prevInGrid = cur.prevInGrid;
                                        }
                                        cur.prevInGrid = newObj;
                                        newObj.nextInGrid = cur;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /// <returns>The head of the sorted grid object list built by populateGrid, or null.</returns>
    public final MapObject getSelectedObject() {
        return selectedObject;
    }

    /// <summary>
    /// Re-centers the camera on the player character.
    /// </summary>
    public final void recenterOnPlayer() {
        // With no player the camera is centered on (0,0), which the clamps turn into the top-left
        // corner.
        requestRedraw(true);
        centerCamera(Globals.player != null ? Globals.player.posX : 0, Globals.player != null ? Globals.player.posY : 0);
    }

    /// <summary>
    /// Checks if a world position is visible on screen.
    /// </summary>
    /// <param name="worldX">World X position.</param>
    /// <param name="worldY">World Y position.</param>
    /// <param name="width">Object width in pixels.</param>
    /// <param name="height">Object height in pixels.</param>
    /// <returns>True if the object overlaps the screen viewport.</returns>
    public final boolean isOnScreen(int worldX, int worldY, int width, int height) {
        // Bounds are strict: with cameraX 0 and width 40, worldX -39 still counts as visible but
        // -40 does not. The result depends on the camera as last set by centerCamera or reset.
        return worldX - cameraX > -width
            && worldX - cameraX < 640
            && worldY - cameraY > -height
            && worldY - cameraY < 360;
    }

    /// <summary>
    /// Checks if a viewport-relative position overlaps the viewport buffer.
    /// </summary>
    private boolean isInViewport(int relX, int relY, int objWidth, int objHeight) {
        // Same test against the buffer size, for coordinates already taken relative to the
        // buffer's offset; the viewport must exist.
        return relX > -objWidth && relX < viewport.bufferWidth
            && relY > -objHeight && relY < viewport.bufferHeight;
    }

    /// <summary>
    /// Gets the screen-relative X position for a world object.
    /// </summary>
    public final int getItemScreenX(BattleActor o) {
        int num = o.posX;

        return num - cameraX;
    }

    public final int getItemScreenY(BattleActor o) {
        int num = o.posY;

        return num - cameraY;
    }

    public final int toScreenX(int worldX) {
        return worldX - cameraX;
    }

    public final int toScreenY(int worldY) {
        return worldY - cameraY;
    }

    public final int toWorldX(int screenX) {
        return cameraX + screenX;
    }

    public final int toWorldY(int screenY) {
        return cameraY + screenY;
    }

    /// <summary>
    /// Converts a world pixel X to a tile X column index.
    /// </summary>
    public static byte worldToTileX(int worldX) {
        // Inverse of tileToWorldX: pixels 8 to 23 map to tile 0 and 24 to 39 to tile 1, and
        // truncation toward zero also puts pixels 0 to 7 in tile 0. The byte cast wraps past 127,
        // so pixel 2056 (tile 128) gives -128.
        return (byte) ((worldX - 8) / 16);
    }

    /// <summary>
    /// Converts a world pixel Y to a tile Y row index.
    /// </summary>
    public static byte worldToTileY(int worldY) {
        return (byte) ((worldY - 8) / 16);
    }

    /// <summary>
    /// Converts a tile X column to world pixel X (center of tile).
    /// </summary>
    public static int tileToWorldX(int tileX) {
        // Tile 3 gives 56, and worldToTileX(56) returns 3 again.
        return (tileX << 4) + 8;
    }

    /// <summary>
    /// Converts a tile Y row to world pixel Y (center of tile).
    /// </summary>
    public static int tileToWorldY(int tileY) {
        return (tileY << 4) + 8;
    }

    /// <summary>
    /// Sets the current map and rebuilds the spatial hash grid.
    /// </summary>
    /// <param name="value">GameMap instance to activate, or null to unload.</param>
    public final void setMap(GameMap value) {
        // The old map is detached from this listener and its minimap dropped before the new one is
        // installed; passing null leaves no map loaded.
        if (currentMap != null) {
            currentMap.progressListener = null;
            currentMap = null;
            minimap = null;
        }

        currentMap = value;
        if (currentMap == null) {
            return;
        }

        currentMap.progressListener = this;
        // The cell size splits the map into the fixed 4x2 grid: an 800x480 map gives 200x240
        // cells.
        cellWidth = currentMap.pixelWidth / cellColumns;
        cellHeight = currentMap.pixelHeight / cellRows;

        // Clear all grid buckets and the image references of their objects.
        int bucketCount = gridBuckets.length;
        // Objects left from the previous map lose their image references before the buckets are
        // emptied; loadSceneImages fills the grid again.
        for (int i = 0; i < bucketCount; i++) {
            int objCount = gridBuckets[i].size;
            for (int j = 0; j < objCount; j++) {
                MapObject obj = (MapObject) gridBuckets[i].get(j);
                obj.image = null;
            }
            gridBuckets[i].clear();
        }

        // A map that already holds its minimap bytes gets its minimap at once through the same
        // handler as event 107.
        if (minimap == null && currentMap.tileData != null) {
            onCommand(107, (UiComponent) null);
        }
    }

    /// <summary>Starts the game unless the grid is unset or the map is 10001 or 10002.</summary>
    public final void notifyMapLeft() {
        // Needs a loaded map; cellWidth is above 0 only after setMap has installed a map at least
        // 4 pixels wide.
        if (cellWidth > 0 && currentMap.mapId != 10001 && currentMap.mapId != 10002) {
            GameScreen2.getInstance().startGame();
        }
    }

    /// <summary>
    /// Gets the current map for external access.
    /// </summary>
    public final GameMap getMap() {
        return currentMap;
    }

    /// <summary>
    /// Places every scene object whose low 13 type bits equal the given value into the grid.
    /// </summary>
    public final void removeObjectsOfType(short type) {
        // The argument is compared with the low 13 bits of each type, so 5 matches 0x6005;
        // matching objects go through placeInGrid, which never adds an object twice to the same
        // bucket.
        for (int i = 0; i < currentMap.layerObjects.size; i++) {
            MapObject obj = (MapObject) currentMap.layerObjects.get(i);
            MapObject obj2 = obj;
            if (lowBits13(obj.type) == type) {
                placeInGrid(obj2);
            }
        }
    }

    private void placeInGrid(MapObject obj) {
        // Only objects with positive width, top type bits of 3 or less and mode other than 1 or 2
        // enter the grid, and only once cell sizes exist.
        if (currentMap != null && cellHeight != 0 && obj.getWidth() > 0 && (getTypeBits(obj.type) <= 3 ? true : false) && obj.mode != 1 && obj.mode != 2) {
            int y0 = obj.posY;
            int x0 = obj.posX;
            int x1 = x0 + obj.getWidth();
            int y1 = y0 + obj.getHeight();

            // The box is clamped into the map: the origin to at least 0, every edge to at most one
            // pixel before the map size.
            y0 = y0 > 0 ? y0 : 0;
            x0 = x0 > 0 ? x0 : 0;
            y0 = y0 > 0 ? y0 : 0;
            x0 = x0 > 0 ? x0 : 0;

            if (y0 >= currentMap.pixelHeight) {
                y0 = currentMap.pixelHeight - 1;
            }

            if (x0 >= currentMap.pixelWidth) {
                x0 = currentMap.pixelWidth - 1;
            }

            if (y1 >= currentMap.pixelHeight) {
                y1 = currentMap.pixelHeight - 1;
            }

            if (x1 >= currentMap.pixelWidth) {
                x1 = currentMap.pixelWidth - 1;
            }

            // Pixels become cell indices; an object at (180,200) sized 40x60 on an 800x480 map
            // with 200x240 cells spans cell columns 0 to 1 and rows 0 to 1.
            y0 /= cellHeight;
            y1 /= cellHeight;
            x0 /= cellWidth;
            x1 /= cellWidth;

            if (y1 < 0) {
                y1 = 0;
            }

            // At most three buckets get the object: top-left, bottom-left and top-right; in the
            // example above those are indices 0, 4 and 1, and the bottom-right cell 5 is not
            // added.
            addToGridCell(y0 * cellColumns + x0, obj);
            if (y0 != y1) {
                addToGridCell(y1 * cellColumns + x0, obj);
            }

            if (x0 != x1) {
                addToGridCell(y0 * cellColumns + x1, obj);
            }
        }
    }

    /**
     * The contains check keeps each object at most once per bucket, so placing it again changes
     * nothing.
     */
    private static void addToGridCell(int gridIndex, MapObject obj) {
        if (!gridBuckets[gridIndex].contains(obj)) {
            gridBuckets[gridIndex].add(obj);
        }
    }

    /**
     * Order is scripts, missing tile requests, then scene images, the last of which also places
     * objects into the grid.
     */
    public final void loadCurrentMapResources() {
        attachObjectScripts(currentMap);
        requestMissingTiles(currentMap);
        loadSceneImages(currentMap);
    }

    /**
     * placeInGrid measures against currentMap's size and the static cell sizes, so objects of
     * another map are placed by the current map's grid.
     */
    public final void loadMapResources(GameMap gameMap) {
        attachObjectScripts(gameMap);
        requestMissingTiles(gameMap);
        loadSceneImages(gameMap);
    }

    /// <summary>
    /// Requests the tile images of the map that are not loaded yet.
    /// </summary>
    private static void requestMissingTiles(GameMap gameMap) {
        // Each image path is looked up in the cache, and names whose image is not loaded are
        // collected once each.
        ObjectList missing = new ObjectList();
        for (int i = 0; i < gameMap.imageList.size; i++) {
            String path = (String) gameMap.imageList.get(i);
            SpriteImage image = SpriteImage.loadCachedB(path);
            // Paths must start with the map/imgs/ prefix; what remains must be a decimal number in
            // short range, or the parseShort call below throws NumberFormatException.
            String name = path.substring("map/imgs/".length(), path.length());
            if (image.getImage() == null && !missing.contains(name)) {
                missing.add(name);
            }
        }
        if (missing.size > 0) {
            Packet packet = new Packet(10041);
            // The request holds the name count as one byte followed by each name as a short.
            packet.writeByte((byte) missing.size);
            for (int i = 0; i < missing.size; i++) {
                packet.writeShort(Short.parseShort((String) missing.get(i)));
            }
            PacketSender.send(packet);
        }
    }

    /// <summary>
    /// Loads the scene images, places the scene objects into the grid and requests missing images.
    /// </summary>
    private void loadSceneImages(GameMap gameMap) {
        // Every scene object gets its image from map/scene/ plus the decimal of its low 13 type
        // bits, so type 0x6005 uses map/scene/5.
        ObjectList missing = new ObjectList();
        for (int i = 0; i < gameMap.layerObjects.size; i++) {
            MapObject obj = (MapObject) gameMap.layerObjects.get(i);
            String name = "" + lowBits13(obj.type);
            String fileName = "" + lowBits13(obj.type);
            SpriteImage image = SpriteImage.loadCachedA("map/scene/" + fileName);
            if (image.getImage() == null) {
                GameScreen2.getInstance();
            }
            // The image is assigned and the object placed into the grid even while the image is
            // not loaded yet.
            obj.image = image;
            placeInGrid(obj);
            if (image.getImage() == null && !missing.contains(name)) {
                missing.add(name);
            }
        }
        // Each missing image name is sent once per call as a string list; repeated calls ask again
        // for images still missing.
        if (missing.size > 0) {
            PacketSender.sendStringList(missing);
            missing.clear();
        }
    }

    /**
     * Sprites that already have an animator keep it, so calling this repeatedly loads nothing
     * twice.
     */
    private void attachObjectScripts(GameMap gameMap) {
        if (gameMap.sprites == null) {
            return;

        }

        MapObject sprites;
        MapObject[] array = gameMap.sprites;
        for (int i = 0; i < array.length; i++) {

            if ((sprites = array[i]) != null && sprites.cursor == null) {
                sprites.cursor = Animator.load(sprites.type + "");
                // The animator gets a one-byte flags array, set to 1 only for one specific pairing
                // of map id and sprite type and 0 otherwise.
                sprites.cursor.flags = new byte[] { (byte) (gameMap != null && gameMap.mapId == 10001 && sprites.type == 30019 ? 1 : 0) };
            }
        }
    }

    /// <summary>
    /// Handles the loading progress events of the current map.
    /// </summary>
    public final void onCommand(int id, UiComponent source) {
        // Event 100 redraws only once tile flags exist, and requests the missing tile images in
        // any case.
        if (id == 100) {
            if (currentMap.tileFlags != null) {
                requestRedraw(true);
            }
            requestMissingTiles(currentMap);
            return;
        }
        // Event 101 loads scene images and then starts the game; 102 and 103 only load scene
        // images, which is harmless to repeat because grid placement skips duplicates.
        if (id == 101) {
            loadSceneImages(currentMap);
            GameScreen2.getInstance().startGame();
            return;
        }
        if (id == 102) {
            loadSceneImages(currentMap);
            return;
        }
        if (id == 103) {
            loadSceneImages(currentMap);
            return;
        }
        if (id == 104) {
            attachObjectScripts(currentMap);
            return;
        }
        // Event 105 recomputes the cell sizes from the map's pixel size and centers the camera,
        // but only with a player; the redraw request is made either way.
        if (id == 105) {
            if (Globals.player != null) {
                cellWidth = currentMap.pixelWidth / cellColumns;
                cellHeight = currentMap.pixelHeight / cellRows;
                centerCamera(Globals.player.posX, Globals.player.posY);
            }
            requestRedraw(true);
            return;
        }
        // Event 106 only sends an empty request.
        if (id == 106) {
            PacketSender.sendEmptyRequestA();
            return;
        }
        // Event 107 decodes tileData as an encoded image with Image.createImage and recenters, so
        // the minimap offsets are computed at once; it does nothing once a minimap exists.
        if (id == 107 && minimap == null && currentMap.tileData != null) {
            minimap = Image.createImage(currentMap.tileData, 0, currentMap.tileData.length);
            recenterOnPlayer();
        }
    }

    /// <summary>
    /// Searches the map's NPCs from the last one backwards.
    /// </summary>
    /// <returns>The matching NPC; otherwise the last one checked, or null if there are none.</returns>
    public final Npc findNpc(int id) {
        // Search runs from the last NPC back: with ids 4, 7 and 9, asking for 5 returns the NPC
        // with id 4, the last one checked, and an empty list returns null.
        Npc npc = null;
        for (int i = currentMap.objectList.size - 1; i >= 0; i--) {
            if ((npc = (Npc) currentMap.objectList.get(i)).actorId == id) {
                return npc;
            }
        }
        return npc;
    }

    /// <summary>
    /// Paints actor and portal markers on the minimap.
    /// </summary>
    private void paintMinimapMarkers(Graphics graphics) {
        if (minimap != null && GameScreen2.getInstance().gameData.soundFlags[2] != 2) {
            // Only actors in the render list are marked, so off-screen actors that insertItem
            // skipped get no marker.
            for (DisplayNode node = firstEntity; node != null; node = node.next) {
                if (node.flags != 5) {
                    BattleActor actor = (BattleActor) node;
                    if (minimap != null) {
                        int left = 640 - (100 > minimap.getWidth() ? minimap.getWidth() : 100) - 2;
                        // Positions are world coordinates divided by zoomFactor, shifted into the
                        // window and moved 2 left and 4 up: with left 538, offsets (20,0) and zoom
                        // 10, an actor at (700,300) lands at (586,28).
                        int x = left + actor.posX / zoomFactor - minimapOffsetX - 2;
                        int y = 2 + actor.posY / zoomFactor - minimapOffsetY - 4;
                        // Flags 0 blink between values 9 and 2 every four frame ticks; flags 1 use
                        // 9 without blinking.
                        if (actor.flags == 0 && isInMinimap(x, y, 4, 4)) {
                            WidgetPainter.fillCircle(graphics, x, y, 4, 4, 0, 360, GameScreen2.frameTick % 8 < 4 ? 9 : 2);
                        } else if (actor.flags == 1 && isInMinimap(x, y, 4, 4)) {
                            WidgetPainter.fillCircle(graphics, x, y, 4, 4, 0, 360, 9);
                        } else if (actor.flags == 4) {
                            // Flags 4 are NPCs: one with an icon draws it with its bottom at the
                            // marker, tested with the small font's baseline as height, and one
                            // without gets a plain dot.
                            Npc npc = (Npc) actor;
                            if (npc.getIcon() != null && isInMinimap(x, y, 4, UiConstants.smallFont.getBaselinePosition())) {
                                npc.getIcon().drawImage(graphics, x, y - npc.getIcon().getFrameHeight());
                            } else if (isInMinimap(x, y, 4, 4)) {
                                WidgetPainter.fillCircle(graphics, x, y, 4, 4, 0, 360, 5);
                            }
                        } else if (actor.flags == 2 && isInMinimap(x, y, 4, 4) && GameScreen2.getInstance().gameData.soundFlags[2] == 1) {
                            // Flags 2 are marked only while soundFlags[2] is 1.
                            WidgetPainter.fillCircle(graphics, x, y, 4, 4, 0, 360, 3);
                        }
                    }
                }
            }
            int viewWidth = 100 > minimap.getWidth() ? minimap.getWidth() : 100;
            if (100 > minimap.getHeight()) {
                minimap.getHeight();
            }
            // Portal markers use the same mapping without the 2 and 4 pixel shifts, blink between
            // 4 and 2, and are hidden while the screen is locked.
            int left = 640 - viewWidth - 2;
            if (!GameScreen2.getInstance().isLocked() && currentMap != null) {
                if (currentMap.exitTypes != null) {
                    for (int i = 0; i < currentMap.exitTypes.length; i++) {
                        int portalX = (currentMap.exitDirections[i] << 4) + 8;
                        int portalY = (currentMap.exitFlags[i] << 4) + 8;
                        int x = left + portalX / zoomFactor - minimapOffsetX;
                        int y = 2 + portalY / zoomFactor - minimapOffsetY;
                        if (isInMinimap(x, y, 4, 4)) {
                            WidgetPainter.fillCircle(graphics, x, y, 4, 4, 0, 360, GameScreen2.frameTick % 8 < 4 ? 4 : 2);
                        }
                    }
                }
            }
        }
    }

    /// <summary>
    /// Checks if a rectangle lies completely inside the minimap area.
    /// </summary>
    private boolean isInMinimap(int x, int y, int width, int height) {
        // Without a minimap no marker counts as inside.
        if (minimap == null) {
            return false;
        }
        int viewWidth = 100 > minimap.getWidth() ? minimap.getWidth() : 100;
        int viewHeight = 100 > minimap.getHeight() ? minimap.getHeight() : 100;
        int left = 640 - viewWidth - 2;
        // The whole box must fit, edges included: with left 538, a 100x90 window and a 4x4 marker,
        // x may run from 538 to 634 and y from 2 to 88.
        if (x >= left && x + width <= left + viewWidth && y >= 2 && y + height <= viewHeight + 2) {
            return true;
        }
        return false;
    }

}
