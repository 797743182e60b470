package app.battle;

import javax.microedition.lcdui.Font;

/**
 * Shared constants and static state for the battle code; the arrays are read by index, so their
 * order matters.
 */
public class GameTables {
    public static final byte UNIT_SIZE = 22;
    public static final int GRID_STEP = 16;
    public static final int CELL_SIZE = 16;
    public static final int BACKGROUND_RGB = 29439;
    public static final int WHITE_RGB = 16777215;
    public static final int TEXT_RGB = 16777181;
    public static final int[] FIELD_COLORS = {16776955, 16758019};
    public static final int[] ROW_COLORS = {6318188, 7370876};
    public static final byte[][] LANE_LIMITS = {new byte[0], new byte[0], new byte[0], new byte[0], new byte[0]};
    public static final byte[] SHIFT_TABLE = {4, 4, 10, 10};
    public static final byte[] SHIFT_TABLE_ALT = {4, 4, 10, 10};
    public static final byte[] SPEED_TABLE = {50, 30, 70};
    public static final int MID_X = 80;
    /**
     * Indexed by the player's attackTimer (0 to 20) and added to the player's posY in Enemy's hit
     * test. It rises from 0 to 61 and falls back.
     */
    public static final int[] ARC_TABLE = {0, 11, 20, 29, 37, 43, 49, 53, 56, 59, 61, 61, 59, 56, 53, 49, 43, 37, 29, 20, 11};
    public static final int FRONT_X = 26;
    /**
     * DIR_X and DIR_Y pair by index: 0 is (-1,0), 1 is (1,0), 2 is (0,-1), 3 is (0,1).
     */
    static final int[] DIR_X = {-1, 1, 0, 0};
    static final int[] DIR_Y = {0, 0, -1, 1};
    public static final byte DEFAULT_ID = 14;
    public static final byte VOID_KIND = 3;
    public static final byte HP_LIMIT = 62;
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_ONE = 1;
    public static final byte STATE_TWO = 2;
    static final short GROUND_Y = 50;
    public static final int DRAW_Y = 47;
    static final byte KIND_A = 3;
    static final byte KIND_B = 1;
    static final byte KIND_C = 2;
    static final byte KIND_NONE = 0;
    public static final int BOX_WIDTH = 8;
    public static final int SLOT_COUNT = 8;
    public static final int LAST_KIND = 9;
    public static final char ENTER_KEY = '\r';
    public static final int MAX_UNITS = 7;
    public static final int MAX_SHOTS = 12;
    public static final int COLOR_PAIRS[][];
    public static final int PALETTES[][];

    static {
        COLOR_PAIRS = (new int[][] {
            new int[] {
                15265016, 12634600, 14212848
            }, new int[] {
                15788025, 14007786, 14931697
            }
        });
        PALETTES = (new int[][] {
            new int[] {
                0, 0xffffff
            }, new int[] {
                0xf6320c, 0xf6900c
            }, new int[] {
                0x4cbb79, 0x32ea32
            }
        });
    }

    /**
     * Static fields initialise in text order, so font must stay above fontHeight, which reads it
     * once.
     */
    static Font font = Font.getFont(0, 0, 8);
    static int fontHeight = font.getHeight();
    public static final int LEVEL_COUNT = 11;
    /**
     * The logical screen size, set by GameCanvas. Enemy treats the width as the view width past
     * cameraX. It sets the wake and draw windows, and half of it is the AI's turn point.
     */
    static int screenWidth = 0;
    static int screenHeight = 0;

    public GameTables() {
    }

}
