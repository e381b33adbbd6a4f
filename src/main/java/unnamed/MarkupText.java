/*
 * Parses a markup string into tokens, lays them out into width-bounded lines, and draws them with
 * an optional horizontal scroll. parseMarkup scans the text for tags and fills lines with a flat
 * token list. layout then regroups those tokens into one ObjectList per line, wrapping text and
 * images against maxWidth and appending a width token to each line. draw walks the lines,
 * advancing x per token and y per line, and applies color and alignment tokens as it meets them.
 * The static lineBuffer holds the line under construction and is shared by every instance; layout
 * sets it to null, and parseMarkup recreates it. Static helpers build tag strings that parseMarkup
 * reads back.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Instances are built through create or parseMarkup; clear, draw and getTextWidth assume lines
 * already holds one ObjectList per line.
 */
public final class MarkupText {
    /**
     * Holds the flat token list while parseMarkup runs. After layout it holds one ObjectList per
     * line, whose last entry is a token carrying that line's pixel width as a decimal string.
     */
    private ObjectList lines;
    /**
     * Collects the tokens of the line being built during layout. It is static, so all instances
     * share it, and layout leaves it null until the constructor or parseMarkup recreates it.
     */
    private static ObjectList lineBuffer;
    /**
     * Wrap width in pixels; with auto sizing it grows to the widest source line measured by
     * parseMarkup.
     */
    private int maxWidth;
    /**
     * Sum of lineHeight for every line closed by layout and wrapText.
     */
    private int totalHeight;
    /**
     * Running width of the line being built during layout and wrapText; draw uses a local variable
     * of the same name instead.
     */
    private int lineWidth;
    /**
     * Shared by all instances and set from UiConstants.smallFont in the static initializer, so it
     * measures the same as the width sums in parseMarkup.
     */
    private static Font font;
    /**
     * Reset to the font height whenever layout or draw meets a font token.
     */
    private static int lineHeight;
    /**
     * Created lazily by startScroll; draw only touches it while scrollDistance is positive, which
     * startScroll sets only after creating it.
     */
    private Stopwatch timer;
    /**
     * Number of pixels the text scrolls left. Zero means no scrolling and lets calcRightX
     * right-align.
     */
    private int scrollDistance;
    /**
     * Current leftward shift, subtracted from every x that draw uses.
     */
    private int scrollOffset;
    /**
     * Scroll phase: 0 moving left, 1 holding at the full distance, 2 holding back at the start.
     */
    private int scrollState = 0;
    /**
     * These five arrays each hold a pair [id or template part, displayed text], taken from the
     * last matching tag that parseMarkup parsed.
     */
    private String[] rnsData;
    private String[] tsData;
    private String[] isData;
    private String[] asData;
    private String[] psData;

    static {
        int[] sizes = {20, 24, 17};
        // Line height starts as the height of the shared font.
        lineHeight = (font = UiConstants.smallFont).getHeight();
    }

    public MarkupText() {
        lines = new ObjectList();
        // Creates the shared line buffer only if no instance has done so yet, or if layout has
        // cleared it.
        if (lineBuffer == null) {
            lineBuffer = new ObjectList();
        }
    }

    /**
     * Auto-sizes with no upper bound: maxWidth grows to the widest line, and the final clamp in
     * parseMarkup ignores the -1 argument.
     */
    public static MarkupText create(String text) {
        MarkupText markupText = new MarkupText();
        markupText.parseMarkup(text, -1, true);
        return markupText;
    }

    /**
     * Fixed width, but a negative maxWidth still switches parseMarkup to auto sizing.
     */
    public static MarkupText create(String text, int maxWidth) {
        MarkupText markupText = new MarkupText();
        markupText.parseMarkup(text, maxWidth, false);
        return markupText;
    }

    /**
     * With autoSize true, a positive maxWidth acts as an upper cap on the measured width.
     */
    public static MarkupText create(String text, int maxWidth, boolean autoSize) {
        MarkupText markupText = new MarkupText();
        markupText.parseMarkup(text, maxWidth, autoSize);
        return markupText;
    }

    /**
     * Expects the laid-out form of lines, since each entry is cast to an ObjectList. Text tokens
     * lose their strings. Image tokens pass their image name to SpriteImage.preload and then lose
     * their image. Each line list is emptied, then lines itself.
     */
    public final void clear() {
        ObjectList currentLine = null;

        for (int i = 0; i < lines.size; ++i) {
            currentLine = (ObjectList) lines.get(i);
            for (int j = 0; j < currentLine.size; ++j) {
                TextToken token = (TextToken) currentLine.get(j);
                if (token.type == 1) {
                    token.text = null;
                } else if (token.type == 0 && token.image != null) {
                    SpriteImage.preload(token.image.getName());
                    token.image = null;
                }
            }
            currentLine.clear();
        }
        lines.clear();
    }

    public final int getTotalHeight() {
        return totalHeight;
    }

    public final int getMaxWidth() {
        return maxWidth;
    }

    public final void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Sums the font width of every type 1 token across all lines, so the result is the total run
     * length rather than the widest line. Image tokens add nothing.
     */
    public final int getTextWidth() {
        int width = 0;
        ObjectList currentLine = null;

        for (int i = 0; i < lines.size; ++i) {
            currentLine = (ObjectList) lines.get(i);
            for (int j = 0; j < currentLine.size; ++j) {
                TextToken token = (TextToken) currentLine.get(j);
                if (token.type == 0) {
                } else if (token.type == 1) {
                    width += font.stringWidth((String) token.text);
                }
            }
        }
        return width;
    }

    /**
     * Advances the scroll animation once per call, then draws every line, each lineHeight below
     * the previous one, and returns the y of the last line. A color of -1 keeps markup colors; any
     * other value overrides them for every text run. An outlineColor of -1 draws plain text.
     */
    public final int draw(Graphics g, int x, int y, int outlineColor, int color) {
        ObjectList currentLine = null;
        TextToken token = null;
        int i = 0;
        int j = 0;
        int originX = x;
        int currentColor = 0;
        int lineWidth = 0;
        g.setFont(font);
        // Phase 0 moves 2 pixels per call until it reaches scrollDistance. Phase 1 waits 2000 ms
        // there, then the offset snaps to 0, and phase 2 waits another 2000 ms before moving
        // again. Example: a scrollDistance of 30 is reached after 15 calls.
        if (scrollDistance > 0) {
            if (scrollState == 0) {
                scrollOffset += 2;
                timer.startTime = System.currentTimeMillis();
                if (scrollOffset >= scrollDistance) {
                    scrollState = 1;
                    timer.startTime = System.currentTimeMillis();
                    // Clamps the offset so an odd distance does not overshoot by one pixel.
                    scrollOffset = scrollDistance;
                }
            } else if (scrollState == 1) {
                if (timer.elapsedMillis() >= 2000) {
                    scrollState = 2;
                    scrollOffset = 0;
                    timer.startTime = System.currentTimeMillis();
                }
            } else if (scrollState == 2 && timer.elapsedMillis() >= 2000) {
                timer.startTime = System.currentTimeMillis();
                scrollState = 0;
            }
        }
        for (i = 0; i < lines.size; ++i) {
            currentLine = (ObjectList) lines.get(i);
            // The first line draws at the given y; each later line moves down one lineHeight and
            // back to the left edge.
            if (i > 0) {
                y += MarkupText.lineHeight;
                x = originX;
            }

            // the last token of each line holds the line width
            token = (TextToken) currentLine.last();
            // The width token written by layout or wrapText is parsed back here for alignment.
            lineWidth = Integer.parseInt((String) token.text);
            // Stops before the final width token, so it is never drawn.
            for (j = 0; j < currentLine.size - 1; ++j) {
                token = (TextToken) currentLine.get(j);
                if (token.type == 1) {
                    String _text = (String) token.text;
                    // A non-negative color overrides any color set earlier in the line by a type 2
                    // token.
                    if (color > -1) {
                        currentColor = color;
                    }
                    // The outline is drawn only when requested and when it differs from the text
                    // color; otherwise a plain colored string is drawn.
                    if (outlineColor > -1 && currentColor != outlineColor) {
                        GraphicsUtil.drawOutlinedString(g, _text, x - scrollOffset, y, currentColor, outlineColor, 0);
                    } else {
                        GraphicsUtil.drawColoredString(g, _text, x - scrollOffset, y, currentColor, 0);
                    }
                    x += font.stringWidth(_text);
                } else if (token.type == 0) {
                    if (token.image != null) {
                        // Draws token.frame of the image, centred vertically in the line: with
                        // lineHeight 16 and a 12-pixel frame it lands 2 pixels below y.
                        token.image.drawRegion(g, 0, 0, token.image.getFrameWidth(), token.image.getFrameHeight(), x - scrollOffset, y + (lineHeight - token.image.getFrameHeight()) / 2, 0, token.frame);
                        x += token.image.getFrameWidth();
                    }
                } else if (token.type == 6 || token.type == 8 || token.type == 9) {
                    // clip and sprite tokens are not drawn here
                } else if (token.type == 2) {
                    // Indices outside UiConstants.colors are ignored, and the previous color stays
                    // in effect.
                    if ((int) token.value < UiConstants.colors.length) {
                        g.setColor(UiConstants.colors[(int) token.value]);
                        currentColor = UiConstants.colors[(int) token.value];
                    }
                } else if (token.type == 3) {
                    // Font tokens only restore the shared font and its height; the font id they
                    // carry is not read here.
                    g.setFont(font);
                    lineHeight = font.getHeight();
                } else if (token.type == 4) {
                    // Alignment sets x from the line start, discarding the width already advanced
                    // on this line.
                    x = calcRightX(originX, lineWidth, (int) token.value, token);
                }
            }
        }

        return y;
    }

    /**
     * Moves the buffered token references into a new list and empties the source. The shared
     * lineBuffer can then collect the next line while the finished one stays in the result.
     */
    private static ObjectList copyAndClear(ObjectList src) {
        ObjectList dst = new ObjectList();
        for (int i = 0; i < src.size; ++i) {
            dst.add((TextToken) src.get(i));
        }
        src.clear();
        return dst;
    }

    /**
     * Turns the flat token list in lines into one ObjectList per line. Lines break on type 5
     * tokens, on images that no longer fit, and inside text via wrapText. Each finished line gets
     * a trailing width token, and totalHeight grows by lineHeight per line. lineBuffer must be
     * non-null on entry, which parseMarkup ensures.
     */
    private void layout() {
        TextToken token = null;
        TextToken alignStart = null;
        int i = 0;
        boolean isAlignRight = false;
        int alignStartX = 0;

        lineWidth = totalHeight = 0;
        // Collects the finished lines; it replaces lines at the end.
        ObjectList sequence = new ObjectList();
        for (i = 0; i < lines.size; ++i) {
            token = (TextToken) lines.get(i);
            if (token.type == 3) {
                lineHeight = font.getHeight();
                lineBuffer.add(token);
            } else if (token.type == 5) {
                lineBuffer.add(new TextToken(new StringBuffer().append(lineWidth).toString()));
                sequence.add(copyAndClear(lineBuffer));
                // For a right-aligned run, alignWidth is the width after the (!)1 marker: a
                // 60-pixel line whose marker sits at 40 gives 20.
                if (isAlignRight) {
                    alignStart.alignWidth = lineWidth - alignStartX;
                }
                alignStartX = 0;
                lineWidth = 0;
                totalHeight += lineHeight;
            } else if (token.type == 1) {
                // Text is wrapped against the space still left on the current line.
                wrapText((String) token.text, maxWidth - lineWidth, font, sequence);
            } else if (((token.type == 0) || token.type == 6) && token.image != null) {
                // An image that does not fit closes the current line and starts the next one with
                // its own width.
                if (maxWidth - lineWidth < token.image.getFrameWidth()) {
                    lineBuffer.add(new TextToken(new StringBuffer().append(lineWidth).toString()));
                    sequence.add(copyAndClear(lineBuffer));
                    totalHeight += lineHeight;
                    lineWidth = token.image.getFrameWidth();
                } else {
                    lineWidth += token.image.getFrameWidth();
                }
                lineBuffer.add(token);
            } else if (token.type == 8 || token.type == 9) {
                lineBuffer.add(token);
            } else if (token.type == 4) {
                // Value 1 starts a right-aligned run whose width is measured when the line ends;
                // any other value cancels it.
                if ((int) token.value == 1) {
                    alignStart = token;
                    alignStartX = lineWidth;
                    isAlignRight = true;
                } else {
                    alignStart = null;
                    isAlignRight = false;
                }
                lineBuffer.add(token);
            } else {
                lineBuffer.add(token);
            }
        }
        // The last line is closed after the loop even when it is empty, so laid-out text always
        // has at least one line.
        totalHeight += lineHeight;
        lineBuffer.add(new TextToken(new StringBuffer().append(lineWidth).toString()));
        sequence.add(copyAndClear(lineBuffer));
        if (isAlignRight) {
            alignStart.alignWidth = lineWidth - alignStartX;
        }
        lines = sequence;
        lineBuffer = null;
    }

    /**
     * Places text on the current line or splits it across lines. If the whole string fits within
     * maxWidth, it is appended unchanged. Otherwise the method finds the first prefix wider than
     * leftWidth. If even one character is too wide, it closes the current line and retries with
     * the full width. Otherwise it keeps the prefix before that character, closes the line, and
     * recurses on the remainder with lineWidth at 0. Example: leftWidth 30 and 10-pixel characters
     * keep 3 characters here.
     */
    private void wrapText(String text, int leftWidth, Font font, ObjectList sequence) {
        if (text == null) {
            return;
        }

        if (lineWidth + font.stringWidth(text) <= maxWidth) {
            lineWidth += font.stringWidth(text);
            lineBuffer.add(new TextToken(text));
            return;
        }

        for (int i = 0; i < text.length(); ++i) {
            if (font.substringWidth(text, 0, i + 1) > leftWidth) {
                if (i == 0) {
                    lineBuffer.add(new TextToken(new StringBuffer().append(lineWidth).toString()));
                    sequence.add(copyAndClear(lineBuffer));
                    totalHeight += lineHeight;
                    lineWidth = 0;
                    wrapText(text, maxWidth, font, sequence);
                } else {
                    lineBuffer.add(new TextToken(text.substring(0, i)));
                    // The width token combines what was already on the line with the kept prefix.
                    lineBuffer.add(new TextToken(new StringBuffer().append(lineWidth + MarkupText.font.stringWidth(text.substring(0, i))).toString()));
                    sequence.add(copyAndClear(lineBuffer));
                    totalHeight += lineHeight;
                    lineWidth = 0;
                    if (i < text.length()) {
                        wrapText(text.substring(i, text.length()), maxWidth, font, sequence);
                    }
                }
                break;
            }
        }
    }

    /**
     * Scans text once, left to right, emitting a token for each recognised tag and a text token
     * for each run of plain text between tags, then calls layout. contentWidth tracks the width of
     * the current source line, so auto sizing can widen maxWidth at each line break and at the
     * end. A bracketed or # tag whose closing marker cannot be found stays part of the plain text,
     * unless a later test matches at the same position. Numeric fields are parsed directly, so a
     * malformed one throws.
     */
    public final void parseMarkup(String text, int maxWidth, boolean autoSize) {
        int contentWidth;
        int startIndex;
        String content;
        SpriteImage ptrspr;


        // A fixed positive width narrower than the 国 character is raised to that character's
        // width, and a negative width turns on auto sizing.
        if (!autoSize) {
            this.maxWidth = maxWidth;
            if (this.maxWidth > 0 && this.maxWidth < font.stringWidth("国")) {
                this.maxWidth = font.stringWidth("国");
            }
            if (this.maxWidth < 0) {
                autoSize = true;
            }
        }
        if (lineBuffer == null) {
            lineBuffer = new ObjectList();
        }
        // Both lists are emptied, so a repeated call replaces earlier content rather than
        // appending to it.
        lineBuffer.clear();
        lines.clear();
        contentWidth = 0;
        startIndex = 0;
        for (int i = 0; i < text.length(); i++) {
            // #id@ inserts icon id, and an optional _d right after @ supplies a one-digit frame:
            // #12@_3 gives icon 12, frame 3. Each icon adds its frame width plus 2 to
            // contentWidth.
            if (text.startsWith("#", i)) {
                int startTagStart = text.indexOf("#", i);
                int startTagEnd = startTagStart + "#".length();
                if (text.indexOf("@", startTagEnd) != -1) {
                    int endTagStart = text.indexOf("@", startTagEnd);
                    content = text.substring(startTagEnd, endTagStart);
                    // Plain text since the previous tag is flushed as its own token before the
                    // tag's token, which keeps the source order.
                    if (startIndex < startTagStart) {
                        contentWidth += UiConstants.smallFont.stringWidth(text.substring(startIndex, startTagStart));
                        lines.add(new TextToken(text.substring(startIndex, startTagStart)));
                    }
                    ptrspr = SpriteImage.getIcon(Integer.parseInt(content));
                    if (text.startsWith("_", endTagStart + 1)) {
                        int offset = text.indexOf("_", endTagStart + 1);
                        lines.add(new TextToken((byte) 0, ptrspr, Integer.parseInt(text.substring(offset + 1, offset + 2))));
                        if (ptrspr != null) {
                            contentWidth += ptrspr.getFrameWidth() + 2;
                        }
                        // Skips the underscore and its single digit; i is left on @, so the loop
                        // resumes just after it.
                        startIndex = endTagStart + "@".length() + 2;
                        i = endTagStart + "@".length() - 1;
                    } else {
                        lines.add(new TextToken((byte) 0, ptrspr));
                        if (ptrspr != null) {
                            contentWidth += ptrspr.getFrameWidth() + 2;
                        }
                        startIndex = endTagStart + "@".length();
                        i = endTagStart + "@".length() - 1;
                    }
                }
            } else if (text.startsWith("[IMGCLIPSTART", i)) {
                int startTagStart = text.indexOf("[IMGCLIPSTART", i);
                int startTagEnd = startTagStart + "[IMGCLIPSTART".length();
                if (text.indexOf("/IMGCLIP_END]", startTagEnd) != -1) {
                    int endTagStart = text.indexOf("/IMGCLIP_END]", startTagEnd);
                    content = text.substring(startTagEnd, endTagStart);
                    if (startIndex < startTagStart) {
                        contentWidth += UiConstants.smallFont.stringWidth(text.substring(startIndex, startTagStart));
                        lines.add(new TextToken(text.substring(startIndex, startTagStart)));
                    }
                    int spriteQueryIndex = content.indexOf("_");
                    boolean isExclamationQuery = content.startsWith("_", spriteQueryIndex + 1);
                    if (spriteQueryIndex != -1 && !isExclamationQuery) {
                        int sprite = Integer.parseInt(content.substring(spriteQueryIndex + 1, content.length()));
                        lines.add(new TextToken(sprite, (byte) 6));
                    } else if (isExclamationQuery && spriteQueryIndex != -1) {
                        int clip = Integer.parseInt(content.substring(spriteQueryIndex + 2, content.length()));
                        lines.add(new TextToken(0, (byte) 6, clip));
                    } else {
                        lines.add(new TextToken(0, (byte) 6));
                    }
                    // startIndex moves past the closing marker while i stops one short of it,
                    // because the loop increments i.
                    i = endTagStart + "/IMGCLIP_END]".length();
                    startIndex = i;
                    i = endTagStart + "/IMGCLIP_END]".length() - 1;
                }
            } else if (text.startsWith("[ASPRITE_START", i)) {
                int startTagStart = text.indexOf("[ASPRITE_START", i);
                int startTagEnd = startTagStart + "[ASPRITE_START".length();
                if (text.indexOf("/ASPRITE_END]", startTagEnd) != -1) {
                    int endTagStart = text.indexOf("/ASPRITE_END]", startTagEnd);
                    content = text.substring(startTagEnd, endTagStart);
                    if (startIndex < startTagStart) {
                        contentWidth += UiConstants.smallFont.stringWidth(text.substring(startIndex, startTagStart));
                        lines.add(new TextToken(text.substring(startIndex, startTagStart)));
                    }
                    int spriteQueryIndex = content.indexOf("_");
                    if (spriteQueryIndex != -1) {
                        int sprite = Integer.parseInt(content.substring(spriteQueryIndex + 1, content.length()));
                        lines.add(new TextToken(sprite, (byte) 8));
                    } else {
                        lines.add(new TextToken(0, (byte) 8));
                    }
                    i = endTagStart + "/ASPRITE_END]".length();
                    startIndex = i;
                    i = endTagStart + "/ASPRITE_END]".length() - 1;
                }
            }
            // This is a separate if rather than an else-if, so after a tag from the previous chain
            // this chain is still tested at the updated i. [ASPRITEINSTANCE_START is tested before
            // [AS because [AS is a prefix of it.
            if (text.startsWith("[ASPRITEINSTANCE_START", i)) {
                int startTagStart = text.indexOf("[ASPRITEINSTANCE_START", i);
                int startTagEnd = startTagStart + "[ASPRITEINSTANCE_START".length();
                if (text.indexOf("/ASPRITEINSTANCE_END]", startTagEnd) != -1) {
                    int endTagStart = text.indexOf("/ASPRITEINSTANCE_END]", startTagEnd);
                    content = text.substring(startTagEnd, endTagStart);
                    if (startIndex < startTagStart) {
                        contentWidth += UiConstants.smallFont.stringWidth(text.substring(startIndex, startTagStart));
                        lines.add(new TextToken(text.substring(startIndex, startTagStart)));
                    }
                    int spriteQueryIndex = content.indexOf("_");
                    if (spriteQueryIndex != -1) {
                        int sprite = Integer.parseInt(content.substring(spriteQueryIndex + 1, content.length()));
                        lines.add(new TextToken(sprite, (byte) 9));
                    } else {
                        lines.add(new TextToken(0, (byte) 9));
                    }
                    i = endTagStart + "/ASPRITEINSTANCE_END]".length();
                    startIndex = i;
                    i = endTagStart + "/ASPRITEINSTANCE_END]".length() - 1;
                }
            } else if (text.startsWith("[RNS", i)) {
                int startTagStart = text.indexOf("[RNS", i);
                int startTagEnd = startTagStart + "[RNS".length();
                if (text.indexOf("/RNE]", startTagEnd) != -1) {
                    int endTagStart = text.indexOf("/RNE]", startTagEnd);
                    int endTagEnd = endTagStart + "/RNE]".length();
                    content = text.substring(startTagEnd, endTagStart);
                    if (startIndex < startTagStart) {
                        contentWidth += UiConstants.smallFont.stringWidth(text.substring(startIndex, startTagStart));
                        lines.add(new TextToken(text.substring(startIndex, startTagStart)));
                    }
                    int templateQueryIndex = content.indexOf("_");
                    String dynamicData = content;
                    int templateId = 0;
                    if (templateQueryIndex != -1) {
                        templateId = Integer.parseInt(content.substring(templateQueryIndex + 1, content.length()));
                        lines.add(new TextToken(content.substring(0, templateQueryIndex)));
                        dynamicData = content.substring(0, templateQueryIndex);
                        contentWidth += UiConstants.smallFont.stringWidth(dynamicData);
                    } else {
                        lines.add(new TextToken(content));
                        contentWidth += UiConstants.smallFont.stringWidth(content);
                    }
                    rnsData = new String[2];
                    rnsData[0] = new StringBuffer().append(templateId).toString();
                    rnsData[1] = new StringBuffer().append(dynamicData).toString();

                    startIndex = endTagEnd;
                    i = endTagEnd - 1;
                }
            } else if (text.startsWith("[TS", i)) {
                int startTagStart = text.indexOf("[TS", i);
                int startTagEnd = startTagStart + "[TS".length();
                if (text.indexOf("/TE]", startTagEnd) != -1) {
                    int endTagStart = text.indexOf("/TE]", startTagEnd);
                    int endTagEnd = endTagStart + "/TE]".length();
                    content = text.substring(startTagEnd, endTagStart);
                    if (startIndex < startTagStart) {
                        contentWidth += UiConstants.smallFont.stringWidth(text.substring(startIndex, startTagStart));
                        lines.add(new TextToken(text.substring(startIndex, startTagStart)));
                    }
                    int tmplQueryIndex = content.indexOf("_");
                    String timerData = content;
                    int timerTemplateId = 0;
                    if (tmplQueryIndex != -1) {
                        timerTemplateId = Integer.parseInt(content.substring(tmplQueryIndex + 1, content.length()));
                        lines.add(new TextToken(content.substring(0, tmplQueryIndex)));
                        timerData = content.substring(0, tmplQueryIndex);
                        contentWidth += UiConstants.smallFont.stringWidth(timerData);
                    } else {
                        lines.add(new TextToken(content));
                        contentWidth += UiConstants.smallFont.stringWidth(content);
                    }
                    startIndex = endTagEnd;
                    i = endTagEnd - 1;
                    tsData = new String[2];
                    tsData[0] = new StringBuffer().append(timerTemplateId).toString();
                    tsData[1] = new StringBuffer().append(timerData).toString();
                }
            } else if (text.startsWith("[IS", i)) {
                int startTagStart = text.indexOf("[IS", i);
                int startTagEnd = startTagStart + "[IS".length();
                if (text.indexOf("/E]", startTagEnd) != -1) {
                    int endTagStart = text.indexOf("/E]", startTagEnd);
                    content = text.substring(startTagEnd, endTagStart);
                    if (startIndex < startTagStart) {
                        contentWidth += UiConstants.smallFont.stringWidth(text.substring(startIndex, startTagStart));
                        lines.add(new TextToken(text.substring(startIndex, startTagStart)));
                    }
                    int templateQueryIndex = content.indexOf("_");
                    String dynamicData = content;
                    String[] itemArgs = new String[2];


                    if (templateQueryIndex != -1) {
                        itemArgs[0] = content.substring(templateQueryIndex + 1, content.length());
                        dynamicData = content.substring(0, templateQueryIndex);
                        contentWidth += UiConstants.smallFont.stringWidth(content.substring(0, templateQueryIndex));
                        lines.add(new TextToken(content.substring(0, templateQueryIndex)));
                    } else {
                        lines.add(new TextToken(content));
                        contentWidth += UiConstants.smallFont.stringWidth(content);
                    }
                    startIndex = endTagStart + "/E]".length();
                    i = startIndex - 1;
                    isData = new String[2];
                    isData[0] = new StringBuffer().append(itemArgs[0]).toString();
                    isData[1] = new StringBuffer().append(dynamicData).toString();
                }
            } else if (text.startsWith("[PS", i)) {
                int startTagStart = text.indexOf("[PS", i);
                int startTagEnd = startTagStart + "[PS".length();
                if (text.indexOf("/E]", startTagEnd) != -1) {
                    int endTagStart = text.indexOf("/E]", startTagEnd);
                    content = text.substring(startTagEnd, endTagStart);
                    if (startIndex < startTagStart) {
                        contentWidth += UiConstants.smallFont.stringWidth(text.substring(startIndex, startTagStart));
                        lines.add(new TextToken(text.substring(startIndex, startTagStart)));
                    }
                    int templateQueryIndex = content.indexOf("_");
                    String dynamicData = content;
                    String[] itemArgs = new String[2];


                    if (templateQueryIndex != -1) {
                        itemArgs[0] = content.substring(templateQueryIndex + 1, content.length());
                        lines.add(new TextToken(content.substring(0, templateQueryIndex)));
                        dynamicData = content.substring(0, templateQueryIndex);
                        contentWidth += UiConstants.smallFont.stringWidth(dynamicData);
                    } else {
                        lines.add(new TextToken(content));
                        contentWidth += UiConstants.smallFont.stringWidth(content);
                    }
                    startIndex = endTagStart + "/E]".length();
                    i = startIndex - 1;
                    psData = new String[2];
                    psData[0] = new StringBuffer().append(itemArgs[0]).toString();
                    psData[1] = new StringBuffer().append(dynamicData).toString();
                }
            } else if (text.startsWith("[AS", i)) {
                int startTagStart = text.indexOf("[AS", i);
                int startTagEnd = startTagStart + "[AS".length();
                if (text.indexOf("/AE]", startTagEnd) != -1) {
                    int endTagStart = text.indexOf("/AE]", startTagEnd);
                    content = text.substring(startTagEnd, endTagStart);
                    if (startIndex < startTagStart) {
                        contentWidth += UiConstants.smallFont.stringWidth(text.substring(startIndex, startTagStart));
                        lines.add(new TextToken(text.substring(startIndex, startTagStart)));
                    }
                    int templateQueryIndex = content.indexOf("_");
                    String dynamicData = content;
                    int templateId = 0;

                    if (templateQueryIndex != -1) {
                        templateId = Integer.parseInt(content.substring(templateQueryIndex + 1, content.length()));
                        lines.add(new TextToken(content.substring(0, templateQueryIndex)));
                        dynamicData = content.substring(0, templateQueryIndex);
                        contentWidth += UiConstants.smallFont.stringWidth(dynamicData);
                    } else {
                        lines.add(new TextToken(content));
                        contentWidth += UiConstants.smallFont.stringWidth(content);
                    }

                    startIndex = endTagStart + "/AE]".length();
                    i = startIndex - 1;
                    asData = new String[2];
                    asData[0] = new StringBuffer().append(templateId).toString();
                    asData[1] = new StringBuffer().append(dynamicData).toString();
                }
            } else if (text.startsWith("FONT=", i)) {
                int startTagStart = text.indexOf("FONT=", i);
                int startTagEnd = startTagStart + "FONT=".length();
                byte fontId = Byte.parseByte(text.substring(startTagEnd, startTagEnd + 1));
                if (startIndex < startTagStart) {
                    contentWidth += UiConstants.smallFont.stringWidth(text.substring(startIndex, startTagStart));
                    lines.add(new TextToken(text.substring(startIndex, startTagStart)));
                }
                lines.add(new TextToken((byte) 3, (int) fontId));
                startIndex = startTagEnd + 1;
                i = startIndex - 1;
            } else if (text.startsWith("(!)", i)) {
                int startTagStart = text.indexOf("(!)", i);
                int startTagEnd = startTagStart + "(!)".length();
                if (startTagEnd < text.length()) {
                    byte fontId = Byte.parseByte(text.substring(startTagEnd, startTagEnd + 1));
                    if (startIndex < startTagStart) {
                        contentWidth += UiConstants.smallFont.stringWidth(text.substring(startIndex, startTagStart));
                        lines.add(new TextToken(text.substring(startIndex, startTagStart)));
                    }
                    lines.add(new TextToken((byte) 4, (int) fontId));
                    startIndex = startTagEnd + 1;
                    i = startIndex - 1;
                }
            } else if (text.startsWith("|", i)) {
                int startTagStart = text.indexOf("|", i);
                int startTagEnd = startTagStart + "|".length();
                String dynamicData = "";
                int safeEndIndex = Math.min(startTagEnd + 2, text.length());
                String rawDigitStr = text.substring(startTagEnd, safeEndIndex);

                for (int k = 0; k < rawDigitStr.length(); ++k) {
                    char rawDigit = rawDigitStr.charAt(k);
                    if (!Character.isDigit(rawDigit)) {
                        safeEndIndex = startTagEnd + k;
                        break;
                    }
                    dynamicData = new StringBuffer().append(dynamicData).append(rawDigit).toString();
                }
                if (dynamicData.equals("")) {
                    dynamicData = "0";
                }
                if (startIndex < startTagStart) {
                    contentWidth += UiConstants.smallFont.stringWidth(text.substring(startIndex, startTagStart));
                    lines.add(new TextToken(text.substring(startIndex, startTagStart)));
                }
                lines.add(new TextToken((byte) 2, Integer.parseInt(dynamicData)));
                startIndex = safeEndIndex;
                i = startIndex - 1;
            } else if (text.startsWith("ξ", i)) {
                int startTagStart = text.indexOf("ξ", i);
                int startTagEnd = startTagStart + "ξ".length();
                if (startIndex < startTagStart) {
                    contentWidth += UiConstants.smallFont.stringWidth(text.substring(startIndex, startTagStart));
                    lines.add(new TextToken(text.substring(startIndex, startTagStart)));
                }
                if (autoSize && this.maxWidth < contentWidth) {
                    this.maxWidth = contentWidth;
                }
                contentWidth = 0;
                lines.add(new TextToken((byte) 5, 0));
                startIndex = startTagEnd;
                i = startIndex - 1;
            } else if (text.startsWith("&", i)) {
                int startTagStart = text.indexOf("&", i);
                int startTagEnd = startTagStart + "&".length();
                text = new StringBuffer().append(text.substring(0, startTagStart)).append(" ").append(text.substring(startTagEnd)).toString();
            }
        }
        // Flushes trailing plain text and lets auto sizing account for the final line.
        if (startIndex < text.length()) {
            String content2 = text.substring(startIndex, text.length());
            if (autoSize && this.maxWidth < contentWidth + UiConstants.smallFont.stringWidth(content2)) {
                this.maxWidth = contentWidth + UiConstants.smallFont.stringWidth(content2);
            }
            lines.add(new TextToken(content2));
        } else if (autoSize && this.maxWidth < contentWidth) {
            this.maxWidth = contentWidth;
        }

        // With auto sizing, a positive maxWidth argument caps the measured width: content 150
        // pixels wide with a cap of 120 lays out at 120.
        if (autoSize && maxWidth > 0 && this.maxWidth > maxWidth) {
            this.maxWidth = maxWidth;
        }
        layout();
    }

    public final String[] getIsData() {
        return isData;
    }

    public final String[] getPsData() {
        return psData;
    }

    /**
     * Alignment 2 centres: maxWidth 100 and a 60-pixel line give xx + 20. Alignment 1 right-aligns
     * only while not scrolling, ending either the marked run (alignWidth from layout) or the whole
     * line at maxWidth. Other values return xx unchanged.
     */
    private int calcRightX(int xx, int width, int align, TextToken token) {
        int xx2 = xx;
        if (align == 2) {
            xx2 += (maxWidth - width) >> 1;
        } else if (align == 1 && scrollDistance == 0) {
            if (token.alignWidth > 0) {
                xx2 += maxWidth - token.alignWidth;
            } else {
                xx2 += maxWidth - width;
            }
        }
        return xx2;
    }

    /**
     * Pads values below 10 to two digits, so the two-digit read in parseMarkup stops at the tag:
     * colorTag(3) gives |03.
     */
    public static String colorTag(int color) {
        if (color < 10) {
            return new StringBuffer().append("|0").append(color).toString();
        }
        return new StringBuffer().append("|").append(color).toString();
    }

    /**
     * parseMarkup reads only one digit after (!), so only values 0 to 9 round-trip.
     */
    public static String exclamationTag(int value) {
        return new StringBuffer().append("(!)").append(value).toString();
    }

    /**
     * Produces #val@, which parseMarkup reads as icon val with no frame digit.
     */
    public static String refTag(String val) {
        return new StringBuffer().append("#").append(val).append("@").toString();
    }

    /**
     * Always appends _2, which parseMarkup reads as frame 2 of icon val.
     */
    public static String refTagSized(String val, int fontsize) {
        return new StringBuffer().append("#").append(val).append("@").append("_").append(2).toString();
    }

    /**
     * Produces [IScat_id/E]; parseMarkup shows cat and stores id in isData.
     */
    public static String isTag(String itemCat, long itemId) {
        return new StringBuffer().append("[IS").append(itemCat).append("_").append(itemId).append("/E]").toString();
    }

    /**
     * Produces [PScat_id/E]; parseMarkup shows cat and stores id in psData.
     */
    public static String psTag(String petCat, String petId) {
        return new StringBuffer().append("[PS").append(petCat).append("_").append(petId).append("/E]").toString();
    }

    /**
     * Non-positive distances are ignored, leaving any earlier scroll in place. Otherwise the timer
     * is created on first use and restarted, and draw starts moving left from the current offset.
     */
    public final void startScroll(int distance) {
        if (distance <= 0) {
            return;
        }
        if (timer == null) {
            timer = new Stopwatch();
        }
        timer.startTime = System.currentTimeMillis();
        scrollDistance = distance;
        scrollState = 0;
    }

    /**
     * Returns to the unshifted position but keeps scrollDistance, so the next draw starts moving
     * again.
     */
    public final void resetScroll() {
        scrollOffset = 0;
        scrollState = 0;
    }
}
