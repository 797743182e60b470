/*
 * Holds static lookup data: integer constants whose value is the number in their name, a table of
 * five-value rows, a table of flat lists of five-value groups, a default value, five terrain
 * labels and nine signed deltas. The arrays are built once by the static initializer when the
 * class is first used. They are shared, mutable static state, so a change made through one
 * reference is seen by every reader.
 */
package app.battle;

public class TileTable {

    /**
     * The letter suffix only separates names that share a value: TILE_3_A through TILE_3_E are all
     * 3, and TILE_2_A through TILE_2_F are all 2. These are compile-time constants, so code using
     * them stores the plain number, and which suffix a table uses changes nothing in it.
     */
    public static final int TILE_6_A = 6;
    public static final int TILE_1_A = 1;
    public static final int TILE_4_A = 4;
    public static final int TILE_0_A = 0;
    public static final int TILE_5_A = 5;
    public static final int TILE_2_A = 2;
    public static final int TILE_3_A = 3;
    public static final int TILE_7_A = 7;
    public static final int TILE_3_B = 3;
    public static final int TILE_4_B = 4;
    public static final int TILE_2_B = 2;
    public static final int TILE_11_A = 11;
    public static final int TILE_9_A = 9;
    public static final int TILE_13_A = 13;
    public static final int TILE_12_A = 12;
    public static final int TILE_10_A = 10;
    public static final int TILE_1_B = 1;
    public static final int TILE_19_A = 19;
    public static final int TILE_21_A = 21;
    public static final int TILE_20_A = 20;
    public static final int TILE_7_B = 7;
    public static final int TILE_8_A = 8;
    public static final int TILE_6_B = 6;
    public static final int TILE_16_A = 16;
    public static final int TILE_14_A = 14;
    public static final int TILE_18_A = 18;
    public static final int TILE_17_A = 17;
    public static final int TILE_15_A = 15;
    public static final int TILE_5_B = 5;
    public static final int TILE_0_B = 0;
    public static final int TILE_3_C = 3;
    public static final int TILE_7_C = 7;
    public static final int TILE_2_C = 2;
    public static final int TILE_9_B = 9;
    public static final int TILE_4_C = 4;
    public static final int TILE_6_C = 6;
    public static final int TILE_5_C = 5;
    public static final int TILE_1_C = 1;
    public static final int TILE_8_B = 8;
    public static final int TILE_0_C = 0;
    public static final int TILE_2_D = 2;
    public static final int TILE_1_D = 1;
    public static final int TILE_2_E = 2;
    public static final int TILE_3_D = 3;
    public static final int TILE_1_E = 1;
    public static final int TILE_19_B = 19;
    public static final int TILE_17_B = 17;
    public static final int TILE_21_B = 21;
    public static final int TILE_20_B = 20;
    public static final int TILE_18_B = 18;
    public static final int TILE_0_D = 0;
    public static final int TILE_33_A = 33;
    public static final int TILE_34_A = 34;
    public static final int TILE_6_D = 6;
    public static final int TILE_7_D = 7;
    public static final int TILE_5_D = 5;
    public static final int TILE_24_A = 24;
    public static final int TILE_22_A = 22;
    public static final int TILE_26_A = 26;
    public static final int TILE_25_A = 25;
    public static final int TILE_23_A = 23;
    public static final int TILE_4_D = 4;
    public static final int TILE_14_B = 14;
    public static final int TILE_10_B = 10;
    public static final int TILE_32_A = 32;
    public static final int TILE_9_C = 9;
    public static final int TILE_28_A = 28;
    public static final int TILE_8_C = 8;
    public static final int TILE_30_A = 30;
    public static final int TILE_27_A = 27;
    public static final int TILE_31_A = 31;
    public static final int TILE_29_A = 29;
    public static final int TILE_11_B = 11;
    public static final int TILE_13_B = 13;
    public static final int TILE_12_B = 12;
    public static final int TILE_16_B = 16;
    public static final int TILE_15_B = 15;
    public static final int TILE_2_F = 2;
    public static final int TILE_7_E = 7;
    public static final int TILE_6_E = 6;
    public static final int TILE_1_F = 1;
    public static final int TILE_5_E = 5;
    public static final int TILE_3_E = 3;
    public static final int TILE_4_E = 4;
    static int[][] tileTableB;
    static int[][] tileTableA;
    static int[][] tileTableC;
    static int[][] tileTableD;
    /**
     * Set to TILE_5_A in the static block, so it holds 5; the int constant fits a byte without
     * loss.
     */
    static byte defaultTile;
    /**
     * Five labels indexed 0 to 4. The array reference is final, but its elements can still be
     * replaced at run time.
     */
    public static final String[] terrainNames = {"", "\u8857\u5df7", "\u6c99\u6f20", "\u68ee\u6797", "\u57fa\u5730"};
    /**
     * Nine entries, each -1 or 1: index 0 is -1, indices 1 and 2 are 1, 3 and 4 are -1, and 5 to 8
     * are 1.
     */
    public static final byte[] terrainDeltas = {-1, 1, 1, -1, -1, 1, 1, 1, 1};

    static {
        // 22 rows of 5 ints each. Row 0 is all zeros. In the other rows the first two columns hold
        // 1 or 2, the third 0 to 3, the fourth 0 to 34 and the fifth 1 to 18. Values repeat within
        // a column; for example, 33 appears in the fourth column of rows 19 and 21.
        tileTableA = new int[][]{
                    {TILE_0_A, TILE_0_A, TILE_0_A, TILE_0_A, TILE_0_A},
                    {TILE_1_A, TILE_1_A, TILE_1_A, TILE_0_A, TILE_5_A},
                    {TILE_1_A, TILE_1_A, TILE_2_A, TILE_1_A, TILE_6_A},
                    {TILE_1_A, TILE_1_A, TILE_1_A, TILE_2_A, TILE_7_A},
                    {TILE_1_A, TILE_1_A, TILE_3_A, TILE_3_A, TILE_8_A},
                    {TILE_2_A, TILE_1_A, TILE_1_A, TILE_4_A, TILE_1_A},
                    {TILE_2_A, TILE_1_A, TILE_2_A, TILE_5_A, TILE_2_A},
                    {TILE_2_A, TILE_1_A, TILE_1_A, TILE_6_A, TILE_3_A},
                    {TILE_2_A, TILE_1_A, TILE_3_A, TILE_7_A, TILE_4_A},
                    {TILE_1_A, TILE_2_A, TILE_1_A, TILE_17_A, TILE_14_A},
                    {TILE_1_A, TILE_2_A, TILE_0_A, TILE_18_A, TILE_15_A},
                    {TILE_1_A, TILE_2_A, TILE_0_A, TILE_19_A, TILE_16_A},
                    {TILE_1_A, TILE_2_A, TILE_0_A, TILE_20_A, TILE_17_A},
                    {TILE_1_A, TILE_2_A, TILE_0_A, TILE_21_A, TILE_18_A},
                    {TILE_2_A, TILE_2_A, TILE_1_A, TILE_22_A, TILE_5_A},
                    {TILE_2_A, TILE_2_A, TILE_0_A, TILE_23_A, TILE_6_A},
                    {TILE_2_A, TILE_2_A, TILE_0_A, TILE_24_A, TILE_7_A},
                    {TILE_2_A, TILE_2_A, TILE_0_A, TILE_25_A, TILE_8_A},
                    {TILE_2_A, TILE_2_A, TILE_0_A, TILE_26_A, TILE_9_A},
                    {TILE_1_A, TILE_2_A, TILE_0_A, TILE_33_A, TILE_14_A},
                    {TILE_1_A, TILE_2_A, TILE_0_A, TILE_34_A, TILE_17_A},
                    {TILE_1_A, TILE_1_A, TILE_2_A, TILE_33_A, TILE_5_A},};
        defaultTile = TILE_5_A;
        // Ten entries, each a flat int array whose length is a multiple of 5, written five per
        // line. Entry 0 is empty, so a loop over it does nothing. Entries 1, 2, 6, 7 and 8 hold 15
        // ints, entries 3, 4 and 9 hold 10, and entry 5 holds 20. Mixing _A and _B names changes
        // no stored value; entry 5, for example, begins 30, 1, 19, 0, 0.
        tileTableD = new int[][]{
                    new int[0],
                    {
                        TILE_8_B, TILE_1_B, TILE_6_B, TILE_0_B, TILE_0_B,
                        TILE_9_B, TILE_1_B, TILE_7_B, TILE_0_B, TILE_0_B,
                        TILE_10_B, TILE_1_B, TILE_8_B, TILE_0_B, TILE_0_B,},
                    {
                        TILE_11_B, TILE_3_B, TILE_0_B, TILE_1_B, TILE_0_B,
                        TILE_12_B, TILE_3_B, TILE_1_B, TILE_1_B, TILE_0_B,
                        TILE_13_B, TILE_1_B, TILE_5_B, TILE_0_B, TILE_0_B,},
                    {
                        TILE_14_B, TILE_7_B, TILE_0_B, TILE_0_B, TILE_0_B,
                        TILE_15_B, TILE_1_B, TILE_5_B, TILE_0_B, TILE_0_B,},
                    {
                        TILE_16_B, TILE_4_B, TILE_0_B, TILE_0_B, TILE_0_B,
                        TILE_15_B, TILE_1_B, TILE_5_B, TILE_0_B, TILE_0_B,},
                    {
                        TILE_30_A, TILE_1_A, TILE_19_A, TILE_0_A, TILE_0_A,
                        TILE_8_B, TILE_1_B, TILE_16_B, TILE_0_B, TILE_0_B,
                        TILE_32_A, TILE_1_A, TILE_18_A, TILE_0_A, TILE_0_A,
                        TILE_31_A, TILE_1_A, TILE_17_A, TILE_0_A, TILE_0_A,},
                    {
                        TILE_11_B, TILE_3_B, TILE_0_B, TILE_2_B, TILE_0_B,
                        TILE_12_B, TILE_3_B, TILE_1_B, TILE_2_B, TILE_0_B,
                        TILE_13_B, TILE_1_A, TILE_14_B, TILE_0_B, TILE_0_B,},
                    {
                        TILE_11_B, TILE_3_A, TILE_0_B, TILE_3_B, TILE_0_B,
                        TILE_12_B, TILE_3_A, TILE_1_B, TILE_3_B, TILE_0_B,
                        TILE_13_B, TILE_1_A, TILE_14_B, TILE_0_B, TILE_0_B,},
                    {
                        TILE_27_A, TILE_7_A, TILE_1_B, TILE_1_B, TILE_0_B,
                        TILE_28_A, TILE_1_A, TILE_20_B, TILE_0_B, TILE_0_B,
                        TILE_15_B, TILE_1_B, TILE_14_B, TILE_0_B, TILE_0_B,},
                    {
                        TILE_16_B, TILE_4_B, TILE_10_B, TILE_0_B, TILE_0_B,
                        TILE_29_A, TILE_1_A, TILE_14_B, TILE_0_B, TILE_0_B,},
                };
    }
}
