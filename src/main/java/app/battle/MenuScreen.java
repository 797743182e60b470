/*
 * Drives the front-end screens as a small state machine advanced once per frame by tick(): splash
 * images, an intro slide-in, the animated main menu, and the About, Help and Settings pages. Each
 * tick first applies any pending nextState through setState, loads that state's images and text
 * via loadResources, then calls render. render paints into canvas.bufferGraphics and, unless
 * canvas.drawPhase is positive, returns handleInput's result. A result of 100 makes tick choose
 * the following state and call resetMenu, and the switch itself happens on the next tick. Images,
 * timers, cursor and scroll position live in fields shared by these methods.
 */
package app.battle;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {
    /**
     * The values match the raw case labels in handleInput, loadResources, render and tick, which
     * switch on the numbers rather than these names.
     */
    public static final byte STATE_NONE        = 0;
    /**
     * Because it is 1, this value doubles as "no pending transition" in nextState and as the "stay
     * on this screen" result of render and handleInput.
     */
    public static final byte STATE_ACTIVE      = 1;
    public static final byte STATE_MONTERNET   = 2;
    public static final byte STATE_SPLASH      = 3;
    public static final byte STATE_LOGO        = 4;
    public static final byte STATE_MAIN        = 5;
    public static final byte STATE_ABOUT       = 6;
    public static final byte STATE_INTRO       = 7;
    public static final byte STATE_HELP        = 8;
    public static final byte STATE_SETTINGS    = 9;
    /**
     * handleInput returns this when the current screen is finished, and tick then maps it to the
     * next state.
     */
    public static final byte RESULT_DONE       = 100;


    public byte state;
    public boolean stateChanged;
    /**
     * Pending state that setState applies at the start of the next tick. Between ticks it also
     * holds render's raw result, 1 or 100, until tick replaces 100 with a real target.
     */
    public byte nextState;
    public byte previousState;
    /**
     * Set by setState and cleared at the end of loadResources, so a screen loads its resources
     * once per entry.
     */
    private boolean needsLoad;
    /**
     * Splash countdown in ticks that reach handleInput. With 35, the 36th such tick returns 100.
     */
    int timer;
    /**
     * Main menu item under the cursor, 0 to 5. resetMenu restores it when leaving About, Help or
     * Settings.
     */
    int selectedIndex;
    final String[] menuLabels = {"开始游戏", "设 置", "排 行", "帮 助", "关 于", "退 出"};
    /**
     * Input lock on the main menu: any value above 0 makes handleInput add 4 and ignore keys until
     * the value reaches 11 or more.
     */
    int animStep;
    /**
     * Main menu frame animation counter. Negative values count up by 1 with the frame closed, 0 to
     * 59 open it by 4 per frame, and 60 and above show it fully open. Nothing here resets it, so
     * the opening plays once per MenuScreen.
     */
    int animOffset;
    /**
     * Cursor x on the main menu. It starts left of the screen and eases toward its target in
     * render.
     */
    int cursorX;
    private int phase;
    /**
     * Horizontal split of the intro text, reduced by 12 per frame while above 0. Starting from 256
     * it takes 22 frames.
     */
    int slideOffset = 256;
    /**
     * Background color painted first by render. resetMenu sets it back to 0.
     */
    int fillColor;
    Image backgroundImage;
    Image startImage;
    Image titleImage;
    /**
     * Text rows for About and Help. render reads them starting at scrollOffset.
     */
    Vector lines;
    /**
     * Index of the first row shown. handleInput keeps it between 0 and lines.size() - visibleRows.
     */
    int scrollOffset;
    int visibleRows;
    Image arrowImage;
    Image startButtonImage;
    Image cursorImage;
    Image frameImage;
    Image tipImage;
    Image textImage;
    byte spare;
    GameCanvas canvas;


    /**
     * Setting nextState to 2 makes the first tick enter the first splash screen through setState.
     */
    public MenuScreen(GameCanvas canvas) {
        // Starts 24 frames before the main menu frame begins to open.
        animOffset = -24;
        cursorX = -16;
        phase = 0;
        this.canvas = canvas;
        nextState = 2;  // start at STATE_MONTERNET
    }

    /**
     * Switches screens at once: it records the old state, marks the new one for loading, and
     * resets nextState to STATE_ACTIVE so tick does not switch again. It then calls
     * canvas.resetKeys before the new screen reads any input.
     */
    public void setState(byte newState) {
        needsLoad = true;
        previousState = state;
        state = newState;
        nextState = STATE_ACTIVE;
        stateChanged = true;
        canvas.resetKeys();
    }

    /**
     * Drops references to the per-screen images and asks for garbage collection. arrowImage and
     * lines are left as they are.
     */
    public void releaseImages() {
        backgroundImage = null;
        startImage = null;
        frameImage = null;
        titleImage = null;
        cursorImage = null;
        tipImage = null;
        textImage = null;
        startButtonImage = null;
        System.gc();
    }

    /**
     * Reads keys for the current state and returns 100 when the screen is done, or 1 to stay. It
     * runs only from render, after drawing, and only when canvas.drawPhase is not positive.
     */
    private byte handleInput() {
        // While a message is shown on the main menu, only the two soft keys count. Left restores
        // default settings, saves them and returns 100, so tick acts on selectedIndex. Right only
        // dismisses the message. Every other key is ignored.
        if (state == STATE_MAIN && canvas.showingMessage) {
            if (canvas.checkKey(GameCanvas.FLAG_SOFT_LEFT, true)) {
                canvas.settings.resetDefaults();
                canvas.settings.save();
                canvas.showingMessage = false;
                canvas.setMessages("", "");
                return 100;
            } else {
                if (canvas.checkKey(GameCanvas.FLAG_SOFT_RIGHT, true)) {
                    canvas.showingMessage = false;
                    canvas.setMessages("", "");
                }
                return 1;
            }
        } else {
            switch (state) {
                case 2:
                case 3:
                case 4:
                    // Splash screens advance on their own once the timer runs out
                    if (timer > 0) {
                        --timer;
                        if (canvas.checkKey(GameCanvas.FLAG_FIRE, true) ||
                                canvas.checkKey(GameCanvas.FLAG_KEY_5, true)) {
                            return 100;  // RESULT_DONE
                        }
                        break;
                    }
                    return 100;
                // The intro ends only when a confirm key is pressed.
                case 7:
                    if (timer > 0) {
                        --timer;
                    }

                    if (canvas.checkKey(GameCanvas.FLAG_SOFT_LEFT, true) ||
                            canvas.checkKey(GameCanvas.FLAG_FIRE, true) ||
                            canvas.checkKey(GameCanvas.FLAG_KEY_5, true)) {
                        return 100;  // RESULT_DONE
                    }
                    break;
                case 5:
                    // After entering the menu or moving the cursor, animStep goes 1, 5, 9, 13 and
                    // then resets to 0. So three calls ignore all keys before input is read again.
                    if (animStep > 0) {
                        animStep += 4;
                        if (animStep >= 11) {
                            animStep = 0;
                        }
                        return 1;
                    }

                    if (canvas.checkKey(GameCanvas.FLAG_SOFT_LEFT, true) ||
                            canvas.checkKey(GameCanvas.FLAG_FIRE, true) ||
                            canvas.checkKey(GameCanvas.FLAG_KEY_5, true)) {
                        return 100;
                    }

                    if (canvas.checkKey(GameCanvas.FLAG_DOWN, true) ||
                            canvas.checkKey(GameCanvas.FLAG_KEY_8, true) ||
                            canvas.checkKey(GameCanvas.FLAG_RIGHT, true) ||
                            canvas.checkKey(GameCanvas.FLAG_KEY_6, true)) {
                        // Down, right, 8 or 6 move to the next item, wrapping from 5 to 0.
                        selectedIndex = (selectedIndex + 1) % 6;
                        animStep = 1;
                        return 1;
                    }

                    if (canvas.checkKey(GameCanvas.FLAG_UP, true) ||
                            canvas.checkKey(GameCanvas.FLAG_KEY_2, true) ||
                            canvas.checkKey(GameCanvas.FLAG_LEFT, true) ||
                            canvas.checkKey(GameCanvas.FLAG_KEY_4, true)) {
                        // Adding 5 modulo 6 steps back one item without going negative; for
                        // example, 0 becomes 5.
                        selectedIndex = (selectedIndex + 5) % 6;
                        animStep = 1;
                        return 1;
                    }
                    break;
                case 6:
                case 8:
                    // Up and down are checked with false, unlike the confirm keys, and move the
                    // view one row per call within its bounds.
                    if (canvas.checkKey(GameCanvas.FLAG_UP, false) ||
                            canvas.checkKey(GameCanvas.FLAG_KEY_2, false)) {
                        if (scrollOffset > 0) {
                            --scrollOffset;
                        }
                    } else if (canvas.checkKey(GameCanvas.FLAG_DOWN, false) ||
                            canvas.checkKey(GameCanvas.FLAG_KEY_8, false)) {
                        // Scrolling down stops once the last row is on screen. For example, 12
                        // lines with 10 visible rows allow offsets 0 to 2.
                        if (scrollOffset + visibleRows < lines.size()) {
                            ++scrollOffset;
                        }
                    } else if (canvas.checkKey(GameCanvas.FLAG_SOFT_LEFT, true) ||
                            canvas.checkKey(GameCanvas.FLAG_FIRE, true) ||
                            canvas.checkKey(GameCanvas.FLAG_KEY_5, true)) {
                        return 100;
                    }
                    break;
                case 9:
                    // A press of up, down, 2 or 8 is swallowed, so it neither toggles sound nor
                    // confirms. The && chain stops at the first key found.
                    if (!canvas.checkKey(GameCanvas.FLAG_UP, true) &&
                            !canvas.checkKey(GameCanvas.FLAG_KEY_2, true) &&
                            !canvas.checkKey(GameCanvas.FLAG_DOWN, true) &&
                            !canvas.checkKey(GameCanvas.FLAG_KEY_8, true)) {
                        if (canvas.checkKey(GameCanvas.FLAG_LEFT, true) ||
                                canvas.checkKey(GameCanvas.FLAG_RIGHT, true) ||
                                canvas.checkKey(GameCanvas.FLAG_KEY_4, true) ||
                                canvas.checkKey(GameCanvas.FLAG_KEY_6, true)) {
                            // Left, right, 4 or 6 flip the sound flag, then start track 0 or stop
                            // all music to match.
                            canvas.settings.soundOn = !canvas.settings.soundOn;
                            if (canvas.settings.soundOn) {
                                canvas.music.play((byte) 0);
                            } else {
                                canvas.music.stopAll();
                            }
                        } else if (canvas.checkKey(GameCanvas.FLAG_SOFT_LEFT, true) ||
                                canvas.checkKey(GameCanvas.FLAG_FIRE, true) ||
                                canvas.checkKey(GameCanvas.FLAG_KEY_5, true)) {
                            // Settings are saved only on confirm. The toggle alone changes
                            // canvas.settings in memory only.
                            canvas.settings.save();
                            return 100;
                        }
                    }
            }

            return 1;
        }
    }


    /**
     * Sets up the fields for a newly entered state and clears needsLoad. States without a case
     * only clear the flag.
     */
    private void loadResources(byte screenState) {
        switch (screenState) {
            // Each splash screen sets fillColor, a countdown in ticks and a titleImage that render
            // draws centered.
            case 2:
                fillColor = 16777215;
                timer = 35;
                titleImage = nurturanceMID.loadPackedImage("/menu/monternet.png");
                break;
            case 3:
                fillColor = 16777215;
                timer = 40;
                titleImage = nurturanceMID.loadPackedImage("/menu/splogo.png");
                break;
            case 4:
                fillColor = 16777215;
                timer = 35;
                titleImage = nurturanceMID.loadPackedImage("/menu/logoMET.png");
                break;
            case 5:
                // Starts the input lock, so the first menu ticks ignore keys.
                animStep = 1;
                startButtonImage = nurturanceMID.loadImage("/menu/start.png");
                cursorImage = nurturanceMID.loadImage("/menu/cur.png");
                frameImage = nurturanceMID.loadImage("/menu/frame.png");
                arrowImage = nurturanceMID.loadPackedImage("/menu/arrow.png");
                break;
            case 6:
                // A new Vector is built on each entry, and scrollOffset restarts at the top.
                lines = new Vector();
                lines.addElement("代理发行");
                lines.addElement("EXAMPLE");
                lines.addElement("客服联系人:张三");
                lines.addElement("电话:4000000000");
                lines.addElement("信箱:support@publisher.example");
                lines.addElement("");
                lines.addElement("游戏开发商:");
                lines.addElement("示例工作室");
                lines.addElement("www.studio.example");
                // Rows that fit between the title and the scroll arrows: text starts at y 24 and
                // the arrows sit in the bottom 12 px. For example, screenHeight 208 and fontHeight 16
                // give (208 - 36) / 16 = 10 rows.
                visibleRows = (GameTables.screenHeight - 36) / GameTables.fontHeight;
                scrollOffset = 0;
                break;
            case 7:
                fillColor = 16777215;
                timer = 35;
                tipImage = nurturanceMID.loadImage("/menu/tishi.png");
                textImage = nurturanceMID.loadImage("/menu/text.png");
                // The intro also loads titleImage, which render draws centered behind the sliding
                // text.
                titleImage = nurturanceMID.loadImage("/menu/start.png");
                break;
            case 8:
                // Wraps to screenWidth - 10, so text drawn at x 5 keeps 5 px clear on each side.
                lines = Draw.wrapText(
                    "剧情简介:\n明朝初年，圆月山庄少庄主丁天鹏历练途中巧遇翡翠谷大小姐。然而谷主苗剑锋以天鹏武功太弱为由拒绝二人往来，并承诺能打败他才准许二人婚事。为了真爱，天鹏开始了求艺生涯。\n操作方法：\n向上移动光标/角色：方向键上或数字键2\n向下移动光标/角色：方向键下或数字键8\n向左移动光标/角色：方向键左或数字键4\n向右移动光标/角色：方向键右或数字键6\n攻击：数字键5\n跳跃：数字键9或#键\n释放技能：＊键\n确定选择：左软键或数字键5\n取消选择：右软键\n战斗时调出菜单：左软键",
                    GameTables.font,
                    GameTables.screenWidth - 10,
                    " ");
                // Uses the same row count as the About page, since both draw text starting at y
                // 24.
                visibleRows = (GameTables.screenHeight - 36) / GameTables.fontHeight;
                scrollOffset = 0;
                break;
            default:
                break;
        }
        needsLoad = false;
    }


    /**
     * Cleans up after a screen ends. tick calls it after nextState already holds the target. Music
     * keeps playing only when the target is About, Help, Settings or Main; any other target stops
     * it. A selection of 0 or more puts the main menu cursor back on that item, and -1 leaves it
     * unchanged.
     */
    public void resetMenu(boolean release, int selection) {
        if (nextState != STATE_ABOUT && nextState != STATE_HELP && nextState != STATE_SETTINGS && nextState != STATE_MAIN) {
            canvas.music.stopAll();
        }

        if (release) {
            releaseImages();
        }

        if (selection >= 0) {
            selectedIndex = selection;
        }

        // The next screen starts from fillColor 0 unless loadResources sets its own.
        fillColor = 0;
    }

    /**
     * Paints the current state into canvas.bufferGraphics, then returns the input result, or 1
     * while canvas.drawPhase is positive. On the main menu the frame and cursor animation also
     * advance here, so animation speed follows the render rate.
     */
    private byte render() {
        canvas.bufferGraphics.setColor(fillColor);
        canvas.bufferGraphics.fillRect(0, 0, GameTables.screenWidth, GameTables.screenHeight);

        // Draw title image centered on screen, if one is loaded
        if (titleImage != null) {
            canvas.bufferGraphics.drawImage(titleImage, GameTables.screenWidth >> 1, GameTables.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }

        switch (state) {
            case 5:  // STATE_MAIN
                canvas.bufferGraphics.drawImage(startButtonImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                if (animOffset >= 0) {
                    if (animOffset < 60) {
                        // Opening: the top slice shows the frame from y 108 - animOffset down to a
                        // fixed edge at 115, and the bottom slice from 115 down to 124 +
                        // animOffset, so the frame grows up and down from the middle. At 60 the
                        // top would reach 108 - 60 = 48, the y where the fully open frame is
                        // drawn.
                        canvas.bufferGraphics.setClip((GameTables.screenWidth >> 1) - 32, 108 - animOffset, 64, 7 + animOffset);
                        canvas.bufferGraphics.drawImage(frameImage, GameTables.screenWidth >> 1, 108 - animOffset, Graphics.TOP | Graphics.HCENTER);
                        canvas.bufferGraphics.setClip((GameTables.screenWidth >> 1) - 32, 115, 64, 9 + animOffset);
                        canvas.bufferGraphics.drawImage(frameImage, GameTables.screenWidth >> 1, 124 + animOffset, Graphics.BOTTOM | Graphics.HCENTER);
                        // The clip must go back to the full screen, or later draws in this frame
                        // would be cut off.
                        canvas.bufferGraphics.setClip(0, 0, GameTables.screenWidth, GameTables.screenHeight);
                        animOffset += 4;
                    } else {
                        // The cursor eases toward half the screen width minus 48, moving half the
                        // remaining distance and at least 1 px per frame (the shift binds after
                        // the subtraction). With screenWidth 176 the target is 40, and x goes -16,
                        // 12, 26, 33, 36, 38, 39, 40.
                        int cursorTargetX = (GameTables.screenWidth >> 1) - 48;
                        canvas.bufferGraphics.drawImage(frameImage, GameTables.screenWidth >> 1, 48, Graphics.TOP | Graphics.HCENTER);
                        // Each item sits 20 px below the previous one, starting at y 52.
                        canvas.bufferGraphics.drawImage(cursorImage, cursorX, 52 + selectedIndex * 20, Graphics.TOP | Graphics.LEFT);
                        if (cursorX < cursorTargetX) {
                            cursorX += Math.abs(Math.max(cursorTargetX - cursorX >> 1, 1));
                        }
                    }
                } else {
                    // Closed frame: the frame's top 7 rows and bottom 9 rows are drawn touching at
                    // y 115.
                    canvas.bufferGraphics.setClip((GameTables.screenWidth >> 1) - 32, 108, 64, 7);
                    canvas.bufferGraphics.drawImage(frameImage, GameTables.screenWidth >> 1, 108, Graphics.TOP | Graphics.HCENTER);
                    canvas.bufferGraphics.setClip((GameTables.screenWidth >> 1) - 32, 115, 64, 9);
                    canvas.bufferGraphics.drawImage(frameImage, GameTables.screenWidth >> 1, 124, Graphics.BOTTOM | Graphics.HCENTER);
                    canvas.bufferGraphics.setClip(0, 0, GameTables.screenWidth, GameTables.screenHeight);
                    animOffset++;
                    // Returning here skips handleInput, so keys do nothing until animOffset
                    // reaches 0. From -24 that takes 24 frames.
                    return 1;
                }
                break;
            case 6:  // STATE_ABOUT
                canvas.bufferGraphics.setColor(0);
                canvas.bufferGraphics.fillRect(0, 0, GameTables.screenWidth, GameTables.screenHeight);
                Draw.drawOutlinedText(canvas.bufferGraphics, 14671331, 6973824, "关 于", GameTables.screenWidth >> 1, 5, Graphics.TOP | Graphics.HCENTER);
                canvas.bufferGraphics.setColor(16777181);
                int aboutTop = 24;
                // Draws at most visibleRows lines. With fewer lines than rows, all of them are
                // shown and handleInput blocks scrolling.
                int aboutRows = visibleRows > lines.size() ? lines.size() : visibleRows;
                for (int row = 0; row < aboutRows; row++) {
                    canvas.bufferGraphics.drawString((String) lines.elementAt(row + scrollOffset), 5, aboutTop + row * GameTables.fontHeight, Graphics.TOP | Graphics.LEFT);
                }
                if (scrollOffset > 0) {
                    // The top 5-px half of arrowImage marks more text above and the bottom half
                    // marks more below. Both sit in the last 12 px of the screen.
                    Draw.drawImageClipped(canvas.bufferGraphics, arrowImage, 0, 0, GameTables.screenWidth / 2 - 5, GameTables.screenHeight - 12, 10, 5);
                }
                if (visibleRows + scrollOffset < lines.size()) {
                    Draw.drawImageClipped(canvas.bufferGraphics, arrowImage, 0, 5, GameTables.screenWidth / 2 - 5, GameTables.screenHeight - 6, 10, 5);
                }
                break;
            case 7:  // STATE_INTRO
                if (slideOffset > 0) {
                    // Animate text sliding in
                    for (int line = 0; line < 95; line++) {
                        // The 95 row pairs cover y 4 to 193. Even rows of textImage are shifted
                        // left by slideOffset and odd rows shifted right, each through a
                        // 1-px-high, 45-px-wide clip, so the two halves interleave and meet as
                        // slideOffset falls.
                        canvas.bufferGraphics.setClip(4 - slideOffset, 4 + line * 2, 45, 1);
                        canvas.bufferGraphics.drawImage(textImage, 4 - slideOffset, 4, Graphics.TOP | Graphics.LEFT);
                        canvas.bufferGraphics.setClip(4 + slideOffset, 5 + line * 2, 45, 1);
                        canvas.bufferGraphics.drawImage(textImage, 4 + slideOffset, 4, Graphics.TOP | Graphics.LEFT);
                        canvas.bufferGraphics.setClip(0, 0, GameTables.screenWidth, GameTables.screenHeight);
                    }
                    slideOffset -= 12;
                } else {
                    // Once settled, the text is drawn whole at (4, 4), with tipImage at (56, 100).
                    canvas.bufferGraphics.drawImage(textImage, 4, 4, Graphics.TOP | Graphics.LEFT);
                    canvas.bufferGraphics.drawImage(tipImage, 56, 100, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 8:  // STATE_HELP
                canvas.bufferGraphics.setColor(0);
                canvas.bufferGraphics.fillRect(0, 0, GameTables.screenWidth, GameTables.screenHeight);
                Draw.drawOutlinedText(canvas.bufferGraphics, 14671331, 6973824, "帮 助", GameTables.screenWidth >> 1, 5, Graphics.TOP | Graphics.HCENTER);
                canvas.bufferGraphics.setColor(16777181);
                int helpTop = 24;
                int helpRows = visibleRows > lines.size() ? lines.size() : visibleRows;
                for (int row = 0; row < helpRows; row++) {
                    canvas.bufferGraphics.drawString((String) lines.elementAt(row + scrollOffset), 5, helpTop + row * GameTables.fontHeight, Graphics.TOP | Graphics.LEFT);
                }
                if (scrollOffset > 0) {
                }
                if (visibleRows + scrollOffset < lines.size()) {
                }
                break;
            case 9:  // STATE_SETTINGS
                canvas.bufferGraphics.setColor(0);
                canvas.bufferGraphics.fillRect(0, 0, GameTables.screenWidth, GameTables.screenHeight);
                Draw.drawOutlinedText(canvas.bufferGraphics, 14671331, 6973824, "设 置", GameTables.screenWidth >> 1, 5, Graphics.TOP | Graphics.HCENTER);
                canvas.bufferGraphics.setColor(16777181);
                // Shows the current sound flag between arrows, bottom-centered at y 80.
                canvas.bufferGraphics.drawString(new StringBuffer().append("声音设置: < ").append(canvas.settings.soundOn ? "开" : "关").append(" > ").toString(), GameTables.screenWidth >> 1, 80, Graphics.BOTTOM | Graphics.HCENTER);
                break;
        }

        // While canvas.drawPhase is positive no input is read, so splash countdowns and the menu
        // input lock also pause.
        if (canvas.drawPhase > 0) {
            return 1;
        } else {
            return handleInput();
        }
    }


    /**
     * Runs one frame and normally returns 1. From the main menu it returns 12 to start or load a
     * game and 5 for the last item, and it returns 2 when the intro ends. Order matters: the
     * pending transition is applied first, resources load before render, and a finished screen
     * only sets nextState, so the new state is entered on the following tick.
     */
    public byte tick() {
        // Keeps track 0 playing whenever sound is on, except on splash screens and before the
        // first state is set.
        if (canvas.settings.soundOn && state != STATE_NONE && state != STATE_MONTERNET && state != STATE_LOGO && state != STATE_SPLASH) {
            if (!canvas.music.isPlaying((byte) 0)) {
                canvas.music.play((byte) 0);
            }
        }

        if (nextState != STATE_ACTIVE) {
            setState(nextState);
        }

        switch (state) {
            case 2:
                if (needsLoad) {
                    loadResources(state);
                    canvas.setMessages("", "");
                }
                nextState = render();
                if (nextState == 100) {
                    // Splash chain: 2 goes to 3, and both 3 and 4 go to the intro, 7.
                    nextState = STATE_SPLASH;
                    resetMenu(true, -1);
                }
                break;
            case 3:
                if (needsLoad) {
                    loadResources(state);
                    canvas.setMessages("", "");
                }
                nextState = render();
                if (nextState == 100) {
                    nextState = STATE_INTRO;
                    resetMenu(true, -1);
                }
                break;
            case 4:
                if (needsLoad) {
                    loadResources(state);
                    canvas.setMessages("", "");
                }
                nextState = render();
                if (nextState == 100) {
                    nextState = STATE_INTRO;
                    resetMenu(true, -1);
                }
                break;
            case 5:
                if (needsLoad) {
                    loadResources(state);
                    canvas.setMessages("", "");
                }
                nextState = render();

                if (nextState == 100) {
                    // On the main menu, result 100 becomes an action chosen by selectedIndex.
                    // Cases that return leave nextState at STATE_ACTIVE, so no transition is
                    // pending when tick runs again.
                    nextState = STATE_ACTIVE;
                    switch (selectedIndex) {
                        case 0:  // Start Game
                            nextState = STATE_ACTIVE;
                            canvas.settings.resetDefaults();
                            canvas.settings.save();
                            return 12;
                        case 1:  // Load saved game
                            nextState = STATE_ACTIVE;
                            // Without the saved flag this choice does nothing and the menu stays.
                            if (canvas.settings.savedFlag) {
                                canvas.settings.load();
                                return 12;
                            }
                            break;
                        case 2:  // Settings
                            nextState = STATE_SETTINGS;
                            break;
                        case 3:  // Help
                            nextState = STATE_HELP;
                            break;
                        case 4:  // About
                            nextState = STATE_ABOUT;
                            break;
                        case 5:  // Exit
                            nextState = STATE_ACTIVE;
                            return 5;
                    }
                }
                break;
            case 6:
                if (needsLoad) {
                    loadResources(state);
                    canvas.setMessages("确认", "");
                }
                nextState = render();
                if (nextState == 100) {
                    nextState = STATE_MAIN;
                    // Images are kept here. Re-entering the main menu reloads its images and
                    // restarts the input lock, while animOffset and cursorX keep their finished
                    // values, so the frame shows fully open at once.
                    resetMenu(false, 4);
                }
                break;
            case 7:
                if (needsLoad) {
                    loadResources(state);
                    canvas.setMessages("", "");
                }
                nextState = render();
                if (nextState == 100) {
                    nextState = STATE_MAIN;
                    resetMenu(true, -1);
                    // After the intro, its images are released and 2 is returned. The main menu is
                    // entered on the next tick.
                    return 2;
                }
                break;
            case 8:
                if (needsLoad) {
                    loadResources(state);
                    canvas.setMessages("确认", "");
                }
                nextState = render();
                if (nextState == 100) {
                    nextState = STATE_MAIN;
                    resetMenu(false, 3);
                }
                break;
            case 9:
                if (needsLoad) {
                    loadResources(state);
                    canvas.setMessages("确认", "");
                    // Settings has no item list, so selectedIndex is cleared here and resetMenu
                    // restores it to 2 on exit.
                    selectedIndex = 0;
                }
                nextState = render();
                if (nextState == 100) {
                    nextState = STATE_MAIN;
                    resetMenu(false, 2);
                }
                break;
            default:
                break;
        }

        return 1;
    }
}
