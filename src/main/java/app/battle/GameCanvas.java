/*
 * Runs the game on its own thread, about every 50 ms. Each frame ticks the current scene into a
 * 176 x 220 off-screen buffer, draws the dialog, soft-key labels and any wipe on top, then
 * repaints by copying that buffer to the screen. Each scene's tick returns the next scene id, and
 * anything but 1 starts a black wipe; switchScene releases the old scene and builds the new one
 * only once the screen is covered. Key events arrive on the system thread and are turned into
 * FLAG_ bits in keyState, which scenes poll and consume through checkKey. The constructor also
 * loads the string table that readString indexes.
 */
package app.battle;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


public class GameCanvas extends Canvas implements Runnable {
        
    
    /**
     * Each FLAG_ constant is a distinct single bit, so keyState can hold several keys at once and
     * checkKey can test any combination of them.
     */
    public static final int FLAG_SPECIAL=0x80000;
    
    public static final int FLAG_DOWN=0x4000;
    public static final int FLAG_LEFT=0x0800;
    public static final int FLAG_FIRE=0x1000;
    public static final int FLAG_RIGHT=0x2000;
    public static final int FLAG_KEY_0=0x1;
    public static final int FLAG_KEY_1=0x2;
    public static final int FLAG_KEY_2=0x4;
    public static final int FLAG_KEY_3=0x8;
    public static final int FLAG_KEY_4=0x10;
    public static final int FLAG_KEY_5=0x20;
    public static final int FLAG_KEY_6=0x40;
    public static final int FLAG_KEY_7=0x80;
    public static final int FLAG_KEY_8=0x100;
    public static final int FLAG_KEY_9=0x200;
    public static final int FLAG_UP=0x0400;
    public static final int FLAG_POUND=0x10000;
    public static final int FLAG_STAR=0x8000;
    /**
     * Scene ids. Several names share a value (SCENE_CHAPTER and SCENE_TITLE are both 3, SCENE_EXIT
     * and SCENE_FIVE both 5, SCENE_MENU and SCENE_TWO both 2), and switchScene and run act on the
     * value alone.
     */
    static final byte SCENE_EXIT = 5;
    static final byte SCENE_ONE = 1;
    static final byte SCENE_ZERO = 0;
    static final byte SCENE_FOUR = 4;
    static final byte SCENE_CHAPTER = 3;
    static final byte SCENE_TWO = 2;
    public static final int KEY_CODE_SPECIAL=-8;
    public static final int KEY_CODE_SOFT_LEFT=-6;
    public static final int KEY_CODE_SOFT_RIGHT=-7;
    public static final int FLAG_SOFT_LEFT=0x20000;
    public static final int FLAG_SOFT_RIGHT=0x40000;
    
    /**
     * Labels drawn at the bottom-left (topText) and bottom-right (bottomText) corners by
     * drawMessages; checkKeyMessage pairs topText with the left soft key and bottomText with the
     * right one.
     */
    public String topText="";
    public String bottomText="";
    
    public static final byte SCENE_EIGHT = 8;
    public static final byte SCENE_TITLE = 3;
    /**
     * Turns a raw key code into one FLAG_ bit, or 0 when nothing matches. The explicit cases come
     * first: 48 to 57 are the MIDP codes of the digit keys 0 to 9 (so 53 gives FLAG_KEY_5), 35 and
     * 42 are pound and star, and each soft key accepts its KEY_CODE_ constant plus one extra code.
     */
    private int mapKeyCode(int i) {
        boolean processed;
        processed=true;
        int flag=0;
        switch (i) {
        case KEY_CODE_SPECIAL:
            flag=FLAG_SPECIAL;
            break;
        case KEY_CODE_SOFT_RIGHT:
        case 21:
            flag=FLAG_SOFT_RIGHT;
            break;
        case KEY_CODE_SOFT_LEFT:
        case 22:
            flag=FLAG_SOFT_LEFT;
            break;
        case 35:
            flag=FLAG_POUND;
            break;
        case 42:
            flag=FLAG_STAR;
            break;
        case 48:
            flag=FLAG_KEY_0;
            break;
        case 49:
            flag=FLAG_KEY_1;
            break;
        case 50:
            flag=FLAG_KEY_2;
            break;
        case 51:
            flag=FLAG_KEY_3;
            break;
        case 52:
            flag=FLAG_KEY_4;
            break;
        case 53:
            flag=FLAG_KEY_5;
            break;
        case 54:
            flag=FLAG_KEY_6;
            break;
        case 55:
            flag=FLAG_KEY_7;
            break;
        case 56:
            flag=FLAG_KEY_8;
            break;
        case 57:
            flag=FLAG_KEY_9;
            break;

        default:
            processed=false;
            break;
        }

        // Only codes not matched above go through getGameAction, so the device decides which keys
        // count as the four directions and fire; any other action leaves flag at 0, which changes
        // nothing in keyState.
        if(!processed){
            int action=getGameAction(i);
            switch(action){
                case GameCanvas.UP:
                    flag=FLAG_UP;
                    break;
                case GameCanvas.LEFT:
                    flag=FLAG_LEFT;
                    break;
                case GameCanvas.RIGHT:
                    flag=FLAG_RIGHT;
                    break;
                case GameCanvas.DOWN:
                    flag=FLAG_DOWN;
                    break;
                case GameCanvas.FIRE:
                    flag=FLAG_FIRE;
                    break;
                default:
                    break;
            }
        }
        return flag;
    }

    /**
     * Returns false for any key other than the two soft keys, and for a soft key whose label is
     * empty, so a press on an unlabeled soft key stays in keyState unconsumed.
     */
    public boolean checkKeyMessage(int key,boolean clear){
        if((key==FLAG_SOFT_RIGHT && bottomText!="")||(key==FLAG_SOFT_LEFT && topText!="")){
            if(checkKey(key, clear)){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Called by run after the scene tick on every frame, so the labels are drawn over whatever the
     * scene drew and scenes only need to call setMessages.
     */
    public void drawMessages(){
        if(topText!=""){
            Draw.drawOutlinedText(bufferGraphics,0x00FFFFFF, 0x0072FF, topText, 2, GameTables.screenHeight-2, Graphics.BOTTOM|Graphics.LEFT);
        }
        if(bottomText!=""){
            Draw.drawOutlinedText(bufferGraphics,0x00FFFFFF, 0x0072FF, bottomText, GameTables.screenWidth-2, GameTables.screenHeight-2, Graphics.BOTTOM| Graphics.RIGHT);
        }
    }

    public void setMessages(String top,String bottom){
        bottomText=bottom;
        topText=top;
    }

    /**
     * True only when every bit of i is set in keyState, so a mask of several flags needs all of
     * them held, and a mask of 0 is always true. With flag true the bits are cleared, consuming
     * the press: after FIRE is pressed, checkKey(FLAG_FIRE, true) returns true once and then false
     * until keyPressed sets the bit again. Synchronized because the key handlers write keyState
     * from another thread.
     */
    public synchronized boolean checkKey(int i, boolean flag) {
        if ((keyState & i) == i){
            if (flag){
                keyState &= ~i;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Wraps text to the width left after subtracting SHIFT_TABLE[2] and [3], makes the box as tall
     * as the line count times fontHeight plus SHIFT_TABLE[0] and [1], and centers it on screen.
     * When run calls it, width is 176 * 3 >> 2 = 132.
     */
    public void drawDialog(String text,int width){
        int textareaWidth=width-GameTables.SHIFT_TABLE[2]-GameTables.SHIFT_TABLE[3];
        Vector lines=Draw.wrapText(text, GameTables.font, textareaWidth, ",!. ");
        int height=GameTables.fontHeight*lines.size()+GameTables.SHIFT_TABLE[0]+GameTables.SHIFT_TABLE[1];
        
        drawPanelBox(bufferGraphics,(GameTables.screenWidth-width)>>1, (GameTables.screenHeight-height)>>1, width, height);
        Draw.drawWrappedText(bufferGraphics,text, (GameTables.screenWidth/2), (GameTables.screenHeight-height)/2+GameTables.SHIFT_TABLE[0],textareaWidth, Graphics.TOP | Graphics.HCENTER, 0);
            
    }

    /**
     * Draws nmbr right-aligned in a field of diget 8-px cells, last digit first. Example: nmbr 305
     * with diget 4 puts 5 at x+24, 0 at x+16 and 3 at x+8, leaving the cell at x blank; 0 draws a
     * single 0, and a number with more digits than diget runs left of x.
     */
    public void drawNumberAt(int x,int y,int nmbr,int diget){
        int currentDiget=(diget-1);
        int number=nmbr;
        drawDigit(x+currentDiget*8, y, number%10);
        while((number/10)>0){
            number=number/10;
            currentDiget--;
            drawDigit(x+currentDiget*8, y, number%10);
        }
    }

    public void drawDigit(int x,int y,int i){    // draws a single digit from the 8x8 digit strip
            Draw.drawImageClipped(bufferGraphics, tileImage, 8*i, 0, x, y, 8, 8);
    }

    public boolean isPaused;
    /**
     * Bit set of FLAG_ values for keys held and not yet consumed. The key handlers set and clear
     * it, checkKey reads or clears it and resetKeys zeroes it, all under the canvas lock.
     */
    public int keyState;
    
    /**
     * Latest result of the current scene's tick. SCENE_ONE means stay; any other id starts a wipe
     * toward that scene, or is the target when the strip slide ends.
     */
    byte nextSceneId;
    byte sceneId;
    /**
     * One slot shared by the battle, intro and fail scenes and by ids 4 and 9, so at most one of
     * them exists at a time; the menu, chapter and story scenes have their own fields.
     */
    Screen activeScene;
    MusicPlayer music;
    nurturanceMID midlet;
    public static final byte SCENE_START = 1;
    public static final byte SCENE_MENU = 2;
    public static final byte SCENE_PAUSE = 4;
    
    StoryScreen storyScene;
    ChapterScreen chapterScene;
    MenuScreen menuScene;
    
    Image backgroundImage;

    Image spriteImage;
    public static final byte SCENE_NONE = 0;
    public static final byte SCENE_NINE = 9;
    public static final byte SCENE_FIVE = 5;
    public static final byte SCENE_BATTLE = 7;
    public static final byte SCENE_INTRO = 10;
    boolean showingMessage;
    public static final byte SCENE_FAIL = 11;
    public static final byte SCENE_STORY = 12;
    String messageText;
    
    byte drawPhase;//0-Normal  1-FirstPhase 2-SecondPhase
    /**
     * Target scene held while a wipe runs; run sets it back to SCENE_START once the switch is
     * done.
     */
    byte pendingScene;
    
    SaveManager settings;
    boolean running;
    public int chapter, lastKeyAction;
    public int battleStage, battleSpawn;
    public long lastKeyTime;
    /**
     * Frame counter for drawTransition. It is static, so every GameCanvas shares the progress of
     * the wipe.
     */
    static int wipeStep = 0;
    /**
     * Band heights used by paint for the strip slide; the array must be set whenever shakeOffset
     * is positive.
     */
    int[] stripHeights;
    Image fontImage;
    public int fadeStep, fadeLimit;
    public int fadeAlpha = 0;
    int transitionLimit;
    Image tileImage;
    int storyStep;
    byte[] fileBytes;
    Thread gameThread;
    boolean gameStarted;
    Graphics bufferGraphics;
    Random random;
    int auxValue;
    int auxCount;

    Image frameBuffer;

    
    /**
     * Called when the canvas leaves the screen. It pauses the run loop through midlet.paused,
     * clears key state so a key held at that moment is not read as still held on return, and stops
     * all music.
     */
    public void hideNotify() {
        midlet.paused = true;

        resetKeys();
        this.music.stopAll();
    }

    /**
     * Debounce: a press is recorded only if at least one frameTick has passed since the last
     * recorded press, or if it maps to a different flag. A second FIRE within the same frame is
     * dropped, while FIRE then UP in one frame both set their bits. Bits stay set until
     * keyReleased or a consuming checkKey clears them.
     */
    public synchronized void keyPressed(int i) {
        int j = mapKeyCode(i);
        long l = frameTick;
        if (l - lastKeyTime >= 1L || j != lastKeyAction) {
            keyState |= j;
            lastKeyAction = j;
            lastKeyTime = l;
        }
    }

    /**
     * Clears the flag's bit whether or not a scene already consumed it; a code that maps to 0
     * changes nothing.
     */
    public synchronized void keyReleased(int i) {
        int j = mapKeyCode(i);
        keyState &= ~j;
    }

    /**
     * Counts run-loop frames while not paused; keyPressed compares it with lastKeyTime to drop
     * repeats.
     */
    long frameTick;
    byte previousSceneId;
    byte chapterStart;

    /**
     * Builds the off-screen buffer before anything draws, then loads the string table, and only
     * after that creates the save manager and music player and sets the buffer font.
     */
    public GameCanvas(nurturanceMID gamemidlet) {
        running = true;
        showingMessage = false;
        messageText = "";
        shakeOffset = 0;
        random = new Random(System.currentTimeMillis());
        setFullScreenMode(true);
        midlet = gamemidlet;

        // The size is fixed here rather than taken from the canvas; clearScreen and the wipe
        // arithmetic rely on 176 x 220.
        GameTables.screenWidth = 176;
        GameTables.screenHeight = 220;
        frameBuffer = Image.createImage(GameTables.screenWidth, GameTables.screenHeight);
        bufferGraphics = frameBuffer.getGraphics();

        String text = "/res/text0.bin";
        InputStream textStream;
        try {
            textStream = getClass().getResourceAsStream(text);
            // Takes the count that skip returns as the resource length. The stream is then at its
            // end, so it is reopened and read in a loop, because read may return fewer bytes than
            // asked. Any failure is swallowed and leaves fileBytes null.
            int len = (int) textStream.skip(Integer.MAX_VALUE);
            //re-open it
            textStream.close();
            textStream = getClass().getResourceAsStream(text);
            fileBytes = new byte[len];
            for (int i = 0; i < len; i += textStream.read(fileBytes, i, len - i)) {
            }
            textStream.close();
        } catch (Exception _ex) {
        }

        settings = new SaveManager(this);
        music = new MusicPlayer(this);

        bufferGraphics.setFont(GameTables.font);
    }

    /**
     * Sets up the menu before the thread starts, so the first loop pass already has a scene to
     * tick; sceneId is still 0 then, so switchScene releases nothing. If the background image
     * fails to load, the stack trace is printed and the game goes on.
     */
    public void startGame() {
        try {
            backgroundImage = nurturanceMID.loadPackedImage("/common/imgbg.png");
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        switchScene(SCENE_MENU);

        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Only lowers the running flag. The loop finishes its current pass, leaves, and then calls
     * midlet.quit on the game thread.
     */
    public void stopGame() {
        running = false;
        gameThread = null;
    }

    /**
     * Called by startGame and by run once the screen is covered, either in wipe phase 2 or when
     * the strip slide ends. It first releases the scene named by the current sceneId, then creates
     * the target if its slot is empty, and last records the previous and new ids.
     */
    private void switchScene(byte sceneCode) {
        // release the scene being left
        switch (sceneId) {
            case SCENE_MENU:
                // The menu object is reset but kept, so entering SCENE_MENU again reuses it
                // through setState instead of building a new one.
                menuScene.resetMenu(true, -1);
                break;
            case SCENE_CHAPTER:
                chapterScene.release();
                chapterScene = null;
                break;
            case SCENE_FOUR:
            case SCENE_INTRO:
            case SCENE_FAIL:
                // Nulling the shared activeScene is required: the cases below build a scene only
                // when the slot is null, so a stale object would otherwise be ticked as the new
                // scene.
                activeScene.release();
                activeScene = null;
                break;
            case SCENE_BATTLE:
                if (activeScene != null) {
                    activeScene.release();
                    activeScene = null;
                }
                break;
            case SCENE_NINE:
                activeScene.release();
                activeScene = null;
                break;
            case SCENE_STORY:
                if (storyScene != null) {
                    storyScene.release();
                    storyScene = null;
                }
                break;
            default:
                break;
        }

        System.gc();
        switch (sceneCode) {
            case SCENE_MENU:
                if (sceneId == SCENE_FOUR) {
                }
                if (menuScene == null) {
                    menuScene = new MenuScreen(this);
                } else {
                    menuScene.setState((byte) 5);
                }
                break;
            case SCENE_CHAPTER:
                if (chapterScene == null) {
                    chapterScene = new ChapterScreen(this);
                }
                break;
            case SCENE_FOUR:
                if (activeScene == null) {
                }
                break;
            case SCENE_EXIT:
                // Ends the run loop after this pass, and the loop then calls midlet.quit.
                running = false;
                break;
            case SCENE_BATTLE:
                if (activeScene == null) {
                    activeScene = new BattleScene(this);
                }
                break;
            case SCENE_NINE:
                if (activeScene == null) {
                }
                break;
            case SCENE_INTRO:
                if (activeScene == null) {
                    activeScene = new IntroScreen(this);
                }
                break;
            case SCENE_FAIL:
                if (activeScene == null) {
                    activeScene = new FailScene(this);
                }
                break;
            case SCENE_STORY:
                if (storyScene == null) {
                    storyScene = new StoryScreen(this);
                }
                break;
            default:
                break;
        }

        // Resetting nextSceneId to SCENE_ONE stops run from treating the old scene's last result
        // as a new request.
        previousSceneId = sceneId;
        sceneId = sceneCode;
        nextSceneId = SCENE_ONE;

    }

    /**
     * Uses the fixed 176 x 220 size set in the constructor.
     */
    public void clearScreen() {
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, 176, 220);
    }

    public void fillBlack(Graphics g, int x, int y, int w, int h) {
        g.setColor(0);
        g.fillRect(x, y, w, h);
    }

    public void onSceneEnter() {
    }
    
    /**
     * While shakeOffset is positive the buffer is drawn in horizontal bands of stripHeights,
     * shifted sideways in alternate directions, instead of being copied whole. With width 176: at
     * shakeOffset 176 the even bands sit at x = -4 and the odd ones at x = 4; at 100 they sit at
     * -80 and 80. So as run lowers shakeOffset, the bands move apart and black shows between them.
     */
    public void paint(Graphics graphics) {
        if (shakeOffset > 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameTables.screenWidth, GameTables.screenHeight);
            int y = 0;
            for (int i = 0; i < stripHeights.length; i++) {
                // even strips slide in from the left, odd strips from the right
                Draw.drawImageClipped(graphics, frameBuffer, 0, y, i % 2 == 0 ? shakeOffset - 4 - GameTables.screenWidth : GameTables.screenWidth - shakeOffset + 4, y, GameTables.screenWidth, stripHeights[i]);
                y += stripHeights[i];
            }
            return;
        }
        graphics.drawImage(frameBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Two-phase black wipe over the frame buffer. Phase 1 covers the screen, then phase 2 uncovers
     * it and drawPhase returns to 0. flag 0 uses eight vertical bars of 176/8 = 22 px. flag 1 uses
     * a grid of 16-px cells, 176/11, down to screenHeight.
     */
    public void drawTransition(byte flag) {

        int numStrips;
        int width = GameTables.screenWidth;
        bufferGraphics.setColor(0);
        if (drawPhase == 1) {
            switch (flag) {
                case 0: {
                    numStrips = 8;
                    for (int i = 0; i < numStrips; i++) {
                        // Bar i starts i frames after bar 0 and grows 2 px per frame. At wipeStep
                        // 5, bar 0 is 10 px wide, bar 3 is 4 px, and bars 5 to 7 are clamped to 0.
                        int x = (wipeStep - i) * 2;
                        if (x < 0) {
                            x = 0;
                        }
                        // Caps each bar at its 22-px slot. The extra 2 px apply only when the
                        // width is not a multiple of numStrips, which never happens with 176 and
                        // either 8 or 11.
                        if (x > width / numStrips) {
                            x = width / numStrips;
                            if (x * numStrips < width) {
                                x += 2;
                            }
                        }
                        bufferGraphics.fillRect(i * width / numStrips, 0, x, GameTables.screenHeight);
                    }
                    // Phase 1 ends when (wipeStep - 8) * 16 > 176. That is first true at wipeStep
                    // 20, two frames after bar 7 first reaches full width at wipeStep 18.
                    if ((wipeStep - numStrips) * 2 * numStrips > width) {
                        // Phase 2 starts from 176 / 16 = 11, which the increment below raises to
                        // 12.
                        wipeStep = width / (2 * numStrips);
                        drawPhase = 2;
                        // The loading label is skipped when the pending target is SCENE_EXIT,
                        // which quits.
                        if (pendingScene != SCENE_EXIT)
                        {
                            bufferGraphics.setColor(0xFFFFFF);
                            bufferGraphics.drawString("\u6b63\u5728\u52a0\u8f7d......", GameTables.screenWidth / 2, GameTables.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                    break;
                }
                case 1: {
                    int wd = GameTables.screenHeight;
                    numStrips = 11;
                    bufferGraphics.setColor(0);
                    for (int i = 0; i < numStrips; i++) {
                        int x = (wipeStep - i) * 2;
                        if (x < 0) {
                            x = 0;
                        }
                        if (x > width / numStrips) {
                            x = width / numStrips;
                            if (x * numStrips < width) {
                                x += 2;
                            }
                        }

                        for (int j = 0; j <= wd; j += width / numStrips) {
                            int h;
                            // The last row of cells is clipped to screenHeight. At j = 208, h is at
                            // most 12.
                            if (j + x > wd) {
                                h = wd - j;
                            } else {
                                h = x;
                            }
                            bufferGraphics.fillRect(i * width / numStrips, j, x, h);
                        }
                    }

                    // (wipeStep - 11) * 22 > 220 first holds at wipeStep 22; phase 2 then starts
                    // from 0, which the increment below makes 1.
                    if ((wipeStep - numStrips) * 2 * numStrips > wd) {
                        wipeStep = 0;
                        drawPhase = 2;
                        if (pendingScene != SCENE_EXIT)
                        {
                            bufferGraphics.setColor(0xFFFFFF);
                            bufferGraphics.drawString("\u6b63\u5728\u52a0\u8f7d......", GameTables.screenWidth / 2, GameTables.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            wipeStep++;
        } else if (drawPhase == 2) 
        {
            switch (flag) {
                case 0: {
                    numStrips = 8;
                    for (int i = 0; i < numStrips; i++) {
                        // Phase 2 of the bar wipe counts wipeStep down and draws each bar against
                        // the right edge of its slot, so the black shrinks toward that edge. Bar i
                        // is 2 * (wipeStep + i) wide: bar 0 is gone once wipeStep reaches 0, and
                        // bar 7 once it reaches -7.
                        int x = (wipeStep + i) * 2;
                        if (x < 0) {
                            x = 0;
                        }
                        if (x > width / numStrips) {
                            x = width / numStrips;
                            if (x * numStrips < width) {
                                x += 2;
                            }
                        }
                        bufferGraphics.fillRect((i + 1) * width / numStrips - x, 0, x, GameTables.screenHeight);
                    }
                    // First true at wipeStep -9, after every bar has reached zero width.
                    if (wipeStep + numStrips < 0) {
                        wipeStep = 0;
                        drawPhase = 0;
                    }
                    wipeStep--;
                    break;
                }
                case 1: {
                    int wd = GameTables.screenHeight;
                    numStrips = 11;
                    bufferGraphics.setColor(0);
                    for (int i = 0; i < numStrips; i++) {
                        int x = (wipeStep - i) * 2;
                        if (x < 0) {
                            x = 0;
                        }
                        if (x > width / numStrips) {
                            x = width / numStrips;
                            if (x * numStrips < width) {
                                x += 2;
                            }
                        }
 
                        for (int j = 0; j <= wd; j += width / numStrips) {
                            int h;
                            if (j + x > wd) {
                                h = wd - j;
                            } else {
                                h = x;
                            }
                            // Each 16-px cell is covered by two rectangles, a right part 16 - x
                            // wide and a bottom part 16 - h tall, leaving an x by h opening at the
                            // cell's top-left that grows with wipeStep.
                            bufferGraphics.fillRect(i * width / numStrips + x, j, width / numStrips - x, width / numStrips);
                            bufferGraphics.fillRect(i * width / numStrips, j + h, width / numStrips, width / numStrips - h);

                        }
                    }

                    if ((wipeStep - numStrips) * 2 * numStrips > wd) {
                        wipeStep = 0;
                        drawPhase = 0;
                    }
                    wipeStep++;
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Fills the area and draws two nested 1-px outlines to make a 2-px border; x2 and y2 go to
     * fillRect as width and height, not as corner coordinates. In MIDP drawRect covers width + 1
     * by height + 1 pixels, so the outer outline reaches one pixel past the fill on the right and
     * bottom.
     */
    public void drawPanel(Graphics g, int x1, int y1, int x2, int y2, byte type) {
        
        g.setColor(0xFFEFAA);
        g.fillRect(x1, y1, x2, y2);

        g.setColor(0xF3B208);
        for(int i=0; i<2; i++)
        g.drawRect(x1 + i, y1 + i, x2 - 2*i, y2 - 2*i);
    }
    
    /**
     * Draws the same square-cornered panel as drawPanel.
     */
    public void drawPanelRounded(Graphics g, int dx, int dy, int w, int h, int dr) {
        
        g.setColor(0xFFEFAA);
        g.fillRect(dx, dy, w, h);

        g.setColor(0xF3B208);
        for (int i = 0; i < 2; i++) {
            g.drawRect(dx + i, dy + i, w - 2*i, h - 2*i);
        }
    }
    /**
     * Same panel drawing again; drawDialog uses this one.
     */
    public void drawPanelBox(Graphics g, int dx, int dy, int w, int h){
        g.setColor(0xFFEFAA);
        g.fillRect(dx, dy, w, h);

        g.setColor(0xF3B208);
        for(int i=0; i<2; i++)
        g.drawRect(dx + i, dy + i, w - 2*i, h - 2*i);
    }

    public void drawNumber(int x, int y, int s) {
        
    }
    /**
     * Clears held flags and the debounce record, so the next press is accepted even if it repeats
     * the last recorded one.
     */
    synchronized void resetKeys() {
        keyState = 0;
        lastKeyAction = 0;
        lastKeyTime = 0;
    }

    /**
     * Each pass is one frame. It honours pause, advances frameTick, then either moves the strip
     * slide or runs the scene handshake, the tick and the overlays, and finally repaints and
     * paces. The outer catch keeps the loop alive when a frame throws.
     */
    public void run() {
        long lastTime = System.currentTimeMillis();
        while (running) {
            try {
                // While paused the pass goes straight back to the loop test, so frameTick stops
                // and no ticks or repaints happen.
                if (midlet.paused) {
                    continue;
                }
                frameTick++;
                if (shakeOffset > 0) {
                    // The strip slide speeds up as it goes: step = (176 - shakeOffset) / 6 + 2,
                    // capped at 10. From 176 the steps are 2, 2, 2, 3 and so on, reaching the cap
                    // of 10 once shakeOffset falls to 128.
                    int i = (GameTables.screenWidth - shakeOffset) / 6 + 2;
                    if (i > 10) {
                        i = 10;
                    }
                    shakeOffset -= i;
                    if (shakeOffset <= 0) {
                        shakeOffset = 0;
                        switchScene(nextSceneId);
                        nextSceneId = SCENE_ONE;
                        // When the slide ends, the switch happens at once without a wipe, and
                        // continue skips this pass's repaint and sleep.
                        continue;
                    }
                } else {
                    // Scene handshake: a tick result other than SCENE_START (1) is stored in
                    // pendingScene and starts wipe phase 1. The switch itself happens only once
                    // phase 2 is reached, while the buffer is fully covered. Both SCENE_ONE and
                    // SCENE_START equal 1 and mean "stay".
                    if (drawPhase == 2 && pendingScene != SCENE_START) {
                        switchScene(pendingScene);
                        pendingScene = SCENE_START;
                    } else if (drawPhase == SCENE_ZERO && nextSceneId != SCENE_START) {
                        pendingScene = nextSceneId;
                        drawPhase = SCENE_START;
                    }
                    try {
                        // The menu is skipped while pendingScene is SCENE_MENU. Other scenes keep
                        // ticking and redrawing the buffer during a wipe, and the wipe is drawn
                        // again over each new frame; their results are not acted on until
                        // drawPhase is back to 0.
                        if (sceneId == SCENE_MENU) {
                            if (menuScene != null && pendingScene != SCENE_MENU) {
                                nextSceneId = menuScene.tick();
                            }
                        }
                        else if (sceneId == SCENE_STORY) {
                            if (storyScene != null) nextSceneId = storyScene.tick();
                        }
                        else if (sceneId == SCENE_CHAPTER) {
                            if (chapterScene != null) {
                                nextSceneId = chapterScene.update();
                            }
                        }
                        else if (sceneId == SCENE_FOUR || sceneId == SCENE_NINE
                                || sceneId == SCENE_INTRO || sceneId == SCENE_FAIL) {
                            if (activeScene != null) {
                                nextSceneId = activeScene.tick();
                            }
                        } else if (sceneId == SCENE_BATTLE) {
                            if (activeScene != null) {
                                nextSceneId = activeScene.tick();
                            }
                        }
                    } catch (Exception _ex) {
                        // A scene that throws leaves nextSceneId as it was, and the frame goes on.
                        _ex.printStackTrace();
                    }
                    // Drawn only outside a wipe, over the scene's frame and under the soft-key
                    // labels.
                    if (showingMessage && drawPhase == 0) {
                        drawDialog(messageText, (GameTables.screenWidth * 3) >> 2);
                    }
                    drawMessages();
                    if (drawPhase > 0) {
                        // The loop always uses the bar wipe, flag 0.
                        drawTransition((byte) 0);
                    }
                }
                repaint();
                serviceRepaints();
                long l1 = System.currentTimeMillis();
                try {
                    // Aims for 50 ms per frame, about 20 frames a second: a frame that took 30 ms
                    // sleeps 20 ms, while one of 50 ms or more only yields.
                    if (l1 - lastTime < 50L) {
                        Thread.sleep(50L - (l1 - lastTime));
                    } else {
                        Thread.yield();
                    }
                } catch (Exception _ex) {
                    _ex.printStackTrace();
                }
                lastTime = System.currentTimeMillis();
            } catch (Exception _ex) {
                _ex.printStackTrace();
            }
        }
        // Reached once running is false, set by stopGame or by a switch to SCENE_EXIT.
        midlet.quit();
    }

    public void showNotify() {
        // Resumes the run loop, which checks midlet.paused on each pass.
        midlet.paused = false;
    }


    /**
     * Positive while the strip slide runs; run lowers it each frame and switches to nextSceneId
     * when it reaches 0.
     */
    int shakeOffset;

    public void vibrate(int duration) {
        // Does nothing when the saved setting is off; platform errors are ignored.
        if (settings.vibrationEnabled) {
            try {
                Display.getDisplay(midlet).vibrate(duration);
            } catch (Exception _ex) {
            }
        }
    }

    public String readString(int line) {
        if (line >= 0) {
            try{
                int address = 0;
                // each entry holds two little-endian ints: start and end offset of the string
                int position = address + line * 4 * 2;
                //get 4 bytes from array
                int f0 = 0x00;
                for (int _i = 0; _i < 4; _i++) {
                    f0 |= (fileBytes[position++] & 0xff) << (8 * _i);
                }
                address = f0;
                int end = 0x00;
                for (int _i = 0; _i < 4; _i++) {
                    end |= (fileBytes[position++] & 0xff) << (8 * _i);
                }
                // The end offset is inclusive, so start 100 and end 104 give 5 bytes.
                byte[] tString = new byte[end - address + 1];
                for (int _i = 0; _i < tString.length; _i++) {
                    tString[_i] = fileBytes[address + _i];
                }
                return new String(tString, "UTF-8");

            } catch (Exception ex) {
                // A negative line, an offset outside fileBytes, a null fileBytes or a decoding
                // error all give null.
                ex.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

}
