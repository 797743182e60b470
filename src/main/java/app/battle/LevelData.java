/*
 * Static per-stage tables indexed by stage number; Hero reads levelWidths and groundBounds with
 * scene.stageIndex to clamp its position. Row counts differ: levelWidths, sceneSizes, layerRects
 * and enemySpawns have three rows, groundBounds, sceneNames and platformData have five, and
 * portalLayouts and extraLayers have six.
 */
package app.battle;

public class LevelData
{
  static final int SCENE_COUNT = 3;
  static final int SCENE_FOREST = 0;
  static final int SCENE_CAVE = 1;
  static final int SCENE_TOWN = 2;
  static final int LAYER_GROUND = 0;
  static final int LAYER_MID = 1;
  static final int LAYER_HIGH = 2;
  static final int LAYER_FAR = 3;

  /**
   * Hero keeps posX at least 20 px from both ends, so stage 2 (500) allows 20 to 480.
   */
  static final int[] levelWidths =
  {
      1000,	// 关卡1宽度
      1500,	// 关卡2宽度
      500	// 关卡3宽度
  };

  /**
   * Pairs of offsets up from playHeight that bound a player's posY: row 0 keeps it between
   * playHeight-60 and playHeight-7 (the extra 5 is subtracted by the clamp).
   */
  static final int[][] groundBounds =
  {
      {	60,2	},	// 关卡1地面
      {	60,2	}, 	// 关卡2地面
      {	58,2	},	// 关卡3地面
      {	56,2	},
      {	56,2	},

  };

  static final String[][] sceneNames =
  {
      {	"scene1_1", "scene1_2" }, {
	  "scene2_1", "scene2_2" }, {
	  "scene2_1", "scene2_2" }, {
	  "scene1_1", "scene1_2" }, {
	  "scene2_1", "scene2_2" },
  };

  static final int[] sceneSizes =
  {
      7, 7, 8
  };

  static final int[][][] layerRects =
  {
      {	{	0, 0, 0, 176 } }, {	{	0, 0, 0, 176 } }, {	{	0, 0, 0, 176 } }
  };

  static final int[][][] portalLayouts =
  {
      { { 1, 0, 45, 112 } }, { }, { }, { { 1, 0, 45, 112 } }, { }, { }
  };

  static final int[][][] extraLayers =
  {
      {}, {}, {}, {}, {}, {}
  };

  /**
   * In the first three rows the second entry's first value is the stage width less 10 (990, 1490,
   * 490), and its third value is 10.
   */
  static final int[][][] platformData =
  {
      {	{ 0,47+0,6, 47,1,2,3,0,0}, { 990,50, 10, 47,0,1,1,0,0 }  },
      {	{ 0,47+0,6, 47,1,2,0,1,0}, { 1490,50, 10, 47,0,1,2,0,0 }  },
      {	{ 0,47+0,6, 47,1,2,0,1,0}, { 490,47, 10, 47,0,1,3,0,0 }  },
      { { 0,47+0,6, 47, 1, 2, 0, 1, 0 }, { 2990,47, 10, 47, 0, 1, 4, 0, 0 } },
      { { 0,47+0,6, 47, 1, 2, 0, 1, 0 }, { 2990,47, 10, 47, 0, 1, 5, 0, 0 } }
  };

  /**
   * These are triples whose first value is the row's stage index and whose second lies inside that
   * stage's levelWidths, for example 940 below 1000 in stage 0.
   */
  static final int[][][] enemySpawns =
  {
      {	{ 0,180,19}, {0,370,10}, {0,446,25}, // 关卡1敌人刷新点
	  {	0,546,35}, {0,640,40}, {0,658,40},
	  {	0,648,55}, {0,780,20}, {0,770,55},
	  {	0,760,55}, {0,920,10}, {0,928,55},
	  {	0,940,25}
      },
      {
	  {	1,179,29}, {1,210,35}, {1,345,53}, // 关卡2敌人刷新点
	  {	1,369,10}, {1,500,55}, {1,510,35},
	  {	1,508,19}, {1,600,55}, {1,610,19},
	  {	1,660,24}, {1,678,29}, {1,840,10},
	  {	1,838,25}, {1,820,55}, {1,828,39},
	  {	1,1025,10}, {1,1018,55}, {1,1070,50},
	  {	1,1060,28}, {1,1079,39}, {1,1121,10},
	  {	1,1300,55}, {1,1310,19}, {1,1318,28},
	  {	1,1480,35}, {1,1473,25}, {1,1469,45},

      },
      {
	  {	2,300,1}
      }
  };

  static int[][] tileMap;

}
