/*
 * Static drawing helpers for the battle screens: a frame-stepped wipe transition, clipped image
 * and sprite blits, outlined and word-wrapped text, string replacement, a rectangle overlap test
 * and a few layout formulas. paintWipe keeps its progress in the shared static frame counter, so
 * one wipe has to be driven call by call until it returns false before another wipe of any type
 * starts. For each strip or tile it either fills black or, when a source image is given, calls
 * drawImageClipped to copy the matching region. Every clip-based helper sets a clip for one blit
 * and then resets it to the full GameTables screen size, so any clip a caller had set before is
 * lost. drawWrappedText relies on wrapText to split its string and draws one line per font height.
 */
package app.battle;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Draw {
    /**
     * Progress of the current wipe, counted in calls. paintWipe increments it at the end of each
     * call and sets it back to 0 on the call that reports completion. Being static, it is shared
     * by every wipe type and every caller.
     */
    static int frame = 0;

    // Draws one frame of a wipe transition of the given type; returns false once the transition is complete.
    public static boolean paintWipe(Graphics g, Image _srcImg, int _x, int _y, int w, int h, byte type) {
        // Strip count for types 1 and 2. Type 3 sets it to 10, types 4 and 5 use their own n2, and
        // type 0 uses a literal 8.
        int n = 8;
        switch (type) {
            case 0: {
                // Type 0: eight vertical strips. Strip i begins growing i frames after strip 0 and
                // widens by 2 px per frame, so the reveal sweeps left to right.
                int i = 0;
                while (i < 8) {
                    int wi = (Draw.frame - i) * 2;
                    if (wi < 0) {
                        wi = 0;
                    }
                    if (wi > w / 8) {
                        wi = w / 8;
                        // When w is not a multiple of 8, integer division would leave gaps between
                        // the strips, so 2 px are added and neighbouring strips overlap. For
                        // example, w = 180 gives 180/8 = 22 and 22*8 = 176 < 180, so each strip
                        // grows to 24.
                        if (wi * 8 < w) {
                            wi += 2;
                        }
                    }
                    if (_srcImg == null) {
                        g.setColor(0);
                        g.fillRect(_x + i * w / 8, _y, wi, h);
                    } else {
                        // The source region is taken from the same offset as the screen position,
                        // so the image is revealed in place rather than slid in.
                        Draw.drawImageClipped(g, _srcImg, i * w / 8, 0, _x + i * w / 8, _y, wi, h);
                    }
                    ++i;
                }
                // Completes once the last strip, which starts 8 frames late, would pass its cap.
                // For w = 176 this needs (frame-8)*16 > 176, so the call with frame 20 returns
                // false without drawing another frame.
                if ((Draw.frame - 8) * 2 * 8 > w) {
                    Draw.frame = 0;
                    return false;
                }
                break;
            }
            // Type 1: eight strips that all grow at once, each extending leftward from its right
            // boundary at i*w/n, which is why i runs from 1 to n.
            case 1: {
                int i = 1;
                while (i <= n) {
                    if (_srcImg == null) {
                        g.setColor(0);
                        g.fillRect(_x + i * w / n - Draw.frame * 2, _y, Draw.frame * 2, h);
                    } else {
                        Draw.drawImageClipped(g, _srcImg, i * w / n - Draw.frame * 2, 0, _x + i * w / n - Draw.frame * 2, _y, Draw.frame * 2, h);
                    }
                    ++i;
                }
                // With w = 176, frame*16 > 176 first holds when frame is 12.
                if (Draw.frame * 2 * n > w) {
                    Draw.frame = 0;
                    return false;
                }
                break;
            }
            // Type 2: the horizontal counterpart of type 0, with bands stacked top to bottom, each
            // growing 2 px per frame after an i-frame delay.
            case 2: {
                int i = 0;
                while (i < n) {
                    int hi = (Draw.frame - i) * 2;
                    if (hi < 0) {
                        hi = 0;
                    }
                    if (hi > h / 8) {
                        hi = h / 8;
                        if (hi * 8 < h) {
                            hi += 2;
                        }
                    }
                    // Clamps the last band so it never reaches below h.
                    if (i * h / n + hi > h) {
                        hi = h - i * h / n;
                    }
                    if (_srcImg == null) {
                        g.setColor(0);
                        g.fillRect(_x, _y + i * h / n, w, hi);
                    } else {
                        Draw.drawImageClipped(g, _srcImg, 0, i * h / n, _x, _y + i * h / n, w, hi);
                    }
                    ++i;
                }
                if ((Draw.frame - n) * 2 * n > h) {
                    Draw.frame = 0;
                    return false;
                }
                break;
            }
            // Type 3: ten columns of square tiles. Each tile has side wi, and tiles are spaced
            // w/10 apart vertically. Each column starts growing one frame after the one to its
            // left, so the tiles fill in left to right.
            case 3: {
                int i = 0;
                n = 10;
                while (i < n) {
                    int wi = (Draw.frame - i) * 2;
                    if (wi < 0) {
                        wi = 0;
                    }
                    if (wi > w / n) {
                        wi = w / n;
                        if (wi * n < w) {
                            wi += 2;
                        }
                    }
                    // The vertical step is w/n rather than h/n, so the tiles stay square. The
                    // height of the bottom tile is trimmed to fit h.
                    for (int j = 0; j <= h; j += w / n) {
                        int hi = wi;
                        if (j + wi > h) {
                            hi = h - j;
                        }
                        if (_srcImg == null) {
                            g.setColor(0);
                            g.fillRect(_x + i * w / n, _y + j, wi, hi);
                            continue;
                        }
                        Draw.drawImageClipped(g, _srcImg, i * w / n, j, _x + i * w / n, _y + j, wi, hi);
                    }
                    ++i;
                }
                // Completion is measured against h, not w.
                if ((Draw.frame - n) * 2 * n > h) {
                    Draw.frame = 0;
                    return false;
                }
                break;
            }
            // Type 4: a brick pattern. The rows are h/8 high, and the odd rows are shifted left by
            // half a column through the term (2*i - k%2)*w/32.
            case 4: {
                int n2 = 16;
                int j = h / 8;
                int i = 0;
                // The loop runs i up to 16, one column past the 16 needed, so that the shifted odd
                // rows still reach the right edge. For example, with w = 176, column 16 of row 1
                // starts at 31*176/32 = 170.
                while (i < n2 + 1) {
                    int wi = (Draw.frame - i) * 2;
                    if (wi < 0) {
                        wi = 0;
                    }
                    if (wi > w / n2) {
                        wi = w / n2;
                        if (wi * n2 < w) {
                            wi += 2;
                        }
                    }
                    int k = 0;
                    while (k * j <= h) {
                        // The bottom row is cut down to h - k*j when h is not a multiple of the
                        // row height.
                        int bi = (k + 1) * j > h ? h - k * j : j;
                        if (_srcImg == null) {
                            g.setColor(0);
                            g.fillRect(_x + (2 * i - k % 2) * w / (n2 * 2), _y + k * j, wi, bi);
                        } else {
                            Draw.drawImageClipped(g, _srcImg, (2 * i - k % 2) * w / (n2 * 2), k * j, _x + (2 * i - k % 2) * w / (n2 * 2), _y + k * j, wi, bi);
                        }
                        ++k;
                    }
                    ++i;
                }
                if ((Draw.frame - n2) * 2 * n2 > h) {
                    Draw.frame = 0;
                    return false;
                }
                break;
            }
            // Type 5: the vertical brick pattern. The columns are w/16 wide, the bands are up to
            // h/8 high, and the odd columns are shifted up by half a band. With i = 0 an odd
            // column therefore starts above the top.
            case 5: {
                int n2 = 8;
                int j = w / 16;
                int i = 0;
                while (i < n2 + 1) {
                    int hi = (Draw.frame - i) * 2;
                    if (hi < 0) {
                        hi = 0;
                    }
                    if (hi > h / n2) {
                        hi = h / n2;
                        if (hi * n2 < h) {
                            hi += 2;
                        }
                    }
                    int k = 0;
                    while (k * j <= w) {
                        // Clips the tile height so that no tile extends below h.
                        int bi = (2 * i - k % 2) * h / (n2 * 2) + hi > h ? h - (2 * i - k % 2) * h / (n2 * 2) : hi;
                        if (_srcImg == null) {
                            g.setColor(0);
                            g.fillRect(_x + k * j, _y + (2 * i - k % 2) * h / (n2 * 2), j, bi);
                        } else {
                            Draw.drawImageClipped(g, _srcImg, k * j, (2 * i - k % 2) * h / (n2 * 2), _x + k * j, _y + (2 * i - k % 2) * h / (n2 * 2), j, bi);
                        }
                        ++k;
                    }
                    ++i;
                }
                if ((Draw.frame - n2) * 2 * n2 > h) {
                    Draw.frame = 0;
                    return false;
                }
                break;
            }
        }
        // Reached by every type while its wipe is still running. A type outside 0 to 5 draws
        // nothing and keeps returning true.
        ++Draw.frame;
        return true;
    }

    /**
     * Intersects the two rectangles by taking the larger start and the smaller end on each axis.
     * Rectangles that only share an edge do not count. For example, (0,0,10,10) and (10,0,5,5)
     * give x1 = x2 = 10, so the result is false.
     */
    static boolean intersects(Rect r1, Rect r2) {
        int x1 = Math.max(r1.x, r2.x);
        int y1 = Math.max(r1.y, r2.y);
        int x2 = Math.min(r1.x + r1.w, r2.x + r2.w);
        int y2 = Math.min(r1.y + r1.h, r2.y + r2.h);
        if (x1 < x2 && y1 < y2) {
            return true;
        }
        return false;
    }

    /**
     * Draws spr so that its pixel (offsetX, offsetY) lands at (x, y), clipped to the w×h box. The
     * clip is then reset to the full screenWidth×screenHeight area.
     */
    static void paintSprite(Graphics g, Sprite spr, int offsetX, int offsetY, int x, int y, int w, int h) {
        try {
            g.setClip(x, y, w, h);
            // Transform 0 is Sprite.TRANS_NONE. It clears any mirroring that paintSpriteFlipped
            // may have left on the same sprite.
            spr.setTransform(0);
            spr.setPosition(x - offsetX, y - offsetY);
            spr.paint(g);
            g.setClip(0, 0, GameTables.screenWidth, GameTables.screenHeight);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the w×h region of _srcImg that starts at (img_x, img_y) to screen position (x, y). It
     * does this by positioning the whole image so that pixel lands at (x, y) and letting the clip
     * discard the rest. Anchor 20 is TOP|LEFT. A null image draws nothing and leaves the clip
     * unchanged.
     */
    static void drawImageClipped(Graphics g, Image _srcImg, int img_x, int img_y, int x, int y, int w, int h) {
        if (_srcImg != null) {
            g.setClip(x, y, w, h);
            g.drawImage(_srcImg, x - img_x, y - img_y, 20);
            g.setClip(0, 0, GameTables.screenWidth, GameTables.screenHeight);
        }
    }

    /**
     * Replaces every occurrence of oldStr, scanning on after each replacement, so text put in is
     * not searched again. An empty oldStr changes nothing. Any exception, such as from a null
     * argument, returns src unchanged.
     */
    public static String replace(String src, String oldStr, String newStr) {
        try {
            String s = src;
            int at = oldStr.length() > 0 ? s.indexOf(oldStr) : -1;
            while (at >= 0) {
                s = s.substring(0, at) + newStr + s.substring(at + oldStr.length());
                // Searching again from at + newStr.length() steps past the inserted text. For
                // example, replacing "a" with "aa" in "a" ends with "aa" instead of growing
                // without end.
                at = s.indexOf(oldStr, at + newStr.length());
            }
            return s;
        }
        catch (Exception e) {
            return src;
        }
    }

    /**
     * Mirrored counterpart of paintSprite, using transform 2, Sprite.TRANS_MIRROR. When frmW is
     * the frame width, the position chosen puts source column offsetX on the rightmost pixel of
     * the w-wide box, and the following columns fill the box from right to left.
     */
    static void paintSpriteFlipped(Graphics g, Sprite spr, int offsetX, int offsetY, int x, int y, int w, int h, int frmW) {
        try {
            g.setClip(x, y, w, h);
            spr.setTransform(2);
            spr.setPosition(x - frmW + w + offsetX, y - offsetY);
            spr.paint(g);
            g.setClip(0, 0, GameTables.screenWidth, GameTables.screenHeight);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the string four times in outlineColor, shifted 1 px right, left, down and up, then
     * once in textColor on top, which gives a 1 px outline. textColor remains the current colour
     * afterwards.
     */
    public static void drawOutlinedText(Graphics g, int textColor, int outlineColor, String s, int x, int y, int anchor) {
        g.setColor(outlineColor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.setColor(textColor);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Lines are spaced by the full font height with no extra gap. A line may break after a space,
     * comma, question mark or exclamation mark.
     */
    public static void drawWrappedText(Graphics g, String _txt, int _x, int _y, int _width, int _anchor, int _color) {
        g.setColor(_color);
        Vector _lineVec = Draw.wrapText(_txt, g.getFont(), _width, " ,?!");
        for (int i = 0; i < _lineVec.size(); ++i) {
            g.drawString((String)_lineVec.elementAt(i), _x, _y + g.getFont().getHeight() * i, _anchor);
        }
        _lineVec = null;
    }

    /**
     * Returns 5 per unit, except that 1 gives 9 instead of 5. For example, 2 gives 10 and 0 gives
     * 0.
     */
    public static int getSpacing(int _Un) {
        if (_Un == 1) {
            return 9;
        }
        return 5 * _Un;
    }

    /**
     * Returns 8 per row plus 15, so 3 rows give 39.
     */
    public static int getRowHeight(int _rn) {
        return 8 * _rn + 15;
    }

    /**
     * Returns 18 per column minus 9, so 1 gives 9 and 4 gives 63.
     */
    public static int getColumnWidth(int _cn) {
        return 18 * _cn - 9;
    }

    // Splits text into lines no wider than _breakWidth, preferring to break after one of the characters in _exceptionFlag.
    public static Vector wrapText(String changeString, Font font, int _breakWidth, String _exceptionFlag) {
        boolean _noLookUpBack = false;
        Vector<String> writeGroup = new Vector<String>();
        String remainingString = changeString;
        // Holds the length of the previous line, which becomes the starting guess for the next
        // width search, so measuring usually begins close to the answer.
        int seamEndPos = 1;
        try {
            while (!remainingString.equals("")) {
                // A newline is taken as the break only when the text before it measures less than
                // _breakWidth. Otherwise nowPos becomes -1 and the width search below runs
                // instead.
                int nowPos = remainingString.indexOf("\n");
                if (nowPos > 0 && font.stringWidth(remainingString.substring(0, nowPos - 1)) >= _breakWidth) {
                    nowPos = -1;
                }
                if (nowPos == -1) {
                    int oldPos;
                    // When the remainder is no longer than the previous line, all of it becomes
                    // the final line without being measured.
                    if (seamEndPos > remainingString.length()) {
                        nowPos = remainingString.length();
                    } else {
                        // From the guess, this moves forward one character at a time while the
                        // prefix still fits, or backward when the guess is already too wide. It
                        // stops at the first nowPos where prefix(nowPos) fits and prefix(nowPos+1)
                        // does not, or at the end of the string.
                        int stepPlaces = 1;
                        nowPos = seamEndPos;
                        if (font.stringWidth(remainingString.substring(0, nowPos)) > _breakWidth) {
                            stepPlaces = -1;
                        }
                        if (nowPos < remainingString.length()) {
                            do {
                                // In a do-while, continue jumps to the condition, so a prefix that
                                // is too wide just moves nowPos by another step.
                                if (font.stringWidth(remainingString.substring(0, nowPos)) > _breakWidth) continue;
                                if (font.stringWidth(remainingString.substring(0, nowPos + 1)) > _breakWidth) break;
                            } while ((nowPos += stepPlaces) != remainingString.length());
                        }
                    }
                    // On every line except the last, the break moves back to just after the
                    // nearest break character. If the line contains none, the width-based break is
                    // kept, so a long run without break characters is split mid-run.
                    if (!_exceptionFlag.equals("")) {
                        oldPos = nowPos;
                        if (nowPos < remainingString.length()) {
                            do {
                                if (_exceptionFlag.indexOf(remainingString.substring(nowPos - 1, nowPos)) != -1) break;
                            } while (--nowPos != 0);
                            if (nowPos == 0) {
                                nowPos = oldPos;
                            }
                        }
                    }
                }
                // Also carried forward as the starting guess for the next line.
                seamEndPos = nowPos;
                writeGroup.addElement(remainingString.substring(0, seamEndPos));
                if (seamEndPos == remainingString.length()) {
                    remainingString = "";
                    continue;
                }
                remainingString = remainingString.substring(seamEndPos);
                // A newline right after the break is consumed and adds an empty entry, so "ab\ncd"
                // yields "ab", "", "cd".
                if (!remainingString.substring(0, 1).equals("\n")) continue;
                writeGroup.addElement("");
                remainingString = remainingString.substring(1);
            }
            return writeGroup;
        }
        catch (Exception e) {
            System.out.println("getSubsection:" + e);
        }
        return writeGroup;
    }

    /**
     * Returns 20 plus 15 per unit, so 2 gives 50.
     */
    public static int getRowOffset(int _Un) {
        return 20 + 15 * _Un;
    }
}
