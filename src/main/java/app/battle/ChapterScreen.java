/*
 * Runs one chapter scene: on each frame, update() starts any queued script row and plays a screen
 * wipe if one is pending. Otherwise it draws the scene with paint() and reads keys with
 * handleInput(), whose byte result goes back to the caller. Script rows come from
 * TileTable.tileTableB, which is the built-in table for stage 0 or a table that loadChapter reads
 * from resources, and a row can point into TileTable.tileTableC for a choice list. A row's text is
 * wrapped, typed out up to two lines per page, and then, by the row's type, goes on to another
 * row, opens a choice box or ends the chapter. A pause menu slides in from the right edge, and its
 * entries close it, toggle sound, or ask to quit through the canvas message state. Progress is
 * kept in game.settings (savedStage, savedOption, savedCount) so the constructor can resume at a
 * saved row.
 */
package app.battle;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Chapter scene: types out chapter dialogue, offers choices and a slide-in pause menu.
 */
public class ChapterScreen
{
  GameCanvas game;
  int mode;
  Image arrowIcon;
  Image background;
  Image buffer;
  boolean menuOpen;
  boolean textDone;
  Image leftPortrait;
  Image bossImage;
  /**
   * Text strings of a loaded chapter file, indexed by a row's [3] entry when savedStage is above
   * zero; for stage 0 that index goes to game.readString instead.
   */
  Vector textList;
  int scriptIndex;
  String[] dialogLines;
  /**
   * Script row now showing. Fields used: [0] is the row type tested in handleInput (1 goes on or
   * ends, 2 opens choices, 5 selects option 1), [1] the option passed to selectOption, [2] the
   * face id, [3] the text index, and [4] the next row or choice-table index.
   */
  int[] currentRow;
  /**
   * Row fetched by update() from nextIndex; startRow compares its [1] and [2] entries with
   * currentRow so background and face reload only when they change.
   */
  int[] pendingRow;
  int chapterTable[][];
  boolean inDialog = false;
  boolean soundMenuOpen = false;
  /**
   * Pixels the menu moves left per frame in paint: 10 slides it in, -10 slides it out, 0 means it
   * is resting.
   */
  int slideSpeed;
  int[] flags;
  /**
   * Paging state: firstLine is the first wrapped line of the page and steps by 2, lineIndex (0 or
   * 1) is the page line being typed, and charIndex is how far along it typing has got.
   */
  byte firstLine;
  byte lineIndex;
  byte charIndex;
  /**
   * Highlighted entry, shared by the pause menu and the choice box; toggleMenu and loadDialog
   * reset it to 0.
   */
  byte selectedItem;
  int menuHeight;
  /**
   * Left edge of the pause menu; it rests at screenWidth - 2 - menuWidth and starts at
   * screenWidth, just off screen.
   */
  int menuX;
  int menuWidth;
  boolean infoShown;
  Image faceImage;
  Image infoImage;
  /**
   * Row to start on the next update(); 0 means nothing is queued, so row 0 is only ever used as
   * the constructor's starting currentRow.
   */
  int nextIndex;
  Vector lines;
  int menuBarHeight;
  byte unusedState = 0;
  byte unusedPhase = 0;
  byte unusedIndex;
  String text = "";
  /**
   * handleInput acts on the index: 0 closes the menu, 1 opens the sound box, 2 asks to quit;
   * menuHeight grows with this length.
   */
  String[] menuItems = { "继续", "设置", "退出" };
  static final byte arrowHeight = 22;
  static final byte barHeight = 18;
  static final byte padding = 1;
  static final int borderSize = 2;
  static final int gap = 2;
  
  public ChapterScreen(GameCanvas paramGameCanvas)
  {
    infoShown = false;
    mode = -1;
    game = paramGameCanvas;
    menuBarHeight = 56;
    // Width is a two-character label plus the [2] and [3] side paddings and 8 more; height is the
    // [0] and [1] paddings plus one font line per item, e.g. 3 items at fontHeight 16 add 48.
    menuWidth = (GameTables.font.stringWidth("状态") + GameTables.SHIFT_TABLE[2] + GameTables.SHIFT_TABLE[3] + 8);
    menuHeight = (GameTables.SHIFT_TABLE[0] + menuItems.length * GameTables.fontHeight + GameTables.SHIFT_TABLE[1]);
    menuX = GameTables.screenWidth;
    try
    {
      arrowIcon = Image.createImage("/common/button.png");
      buffer = Image.createImage(GameTables.screenWidth, GameTables.screenHeight);
    }
    catch (Exception localException1) {}
    // Choice lists are read from tileTableC, pointed at tileTableD before any row is loaded.
    TileTable.tileTableC = TileTable.tileTableD;
    boolean flag = false;
    // chapterStart 5 starts game.chapter from its first row. A value of 4 restarts the
    // built-in stage 0 with chapter as the option. Anything else resumes the saved stage and
    // row. The id is cleared once it has been used.
    if (game.chapterStart == 5)
    {
      loadChapter(game.chapter);
      flag = true;
      game.chapterStart = 0;
    }
    else if (game.chapterStart == 4)
    {
      game.settings.savedStage = 0;
      game.settings.savedOption = game.chapter;
      game.chapterStart = 0;
    }
    if (flag)
    {
      // Row 0 stands in as the current row while nextIndex 1 queues the first real row for
      // update().
      currentRow = TileTable.tileTableB[0];
      nextIndex = 1;
    }
    else
    {
      // Stage 0 replays the saved option, whose selectOption call queues row 5 or 14 for options 1
      // and 2; later stages requeue the saved row.
      loadChapter(game.settings.savedStage);
      currentRow = TileTable.tileTableB[0];
      if (game.settings.savedStage == 0) {
        selectOption(game.settings.savedOption, true);
      } else {
        nextIndex = game.settings.savedCount;
      }
    }
    game.music.stopAll();
    try
    {
      // Chapters 1 and 2 get a left portrait and the boss image drawn at the right; chapter 3
      // clears both.
      if (game.chapter == 1)
      {
        leftPortrait = Image.createImage("/battle/p1.png");
        bossImage = Image.createImage("/battle/boss.png");
      }
      if (game.chapter == 2)
      {
        leftPortrait = Image.createImage("/battle/p19.png");
        bossImage = Image.createImage("/battle/boss.png");
      }
      if (game.chapter == 3)
      {
        leftPortrait = null;
        bossImage = null;
      }
    }
    catch (Exception localException2)
    {
      localException2.printStackTrace();
    }
  }
  
  /**
   * Loads the scene background; a failed load leaves it null, which drawBackground and drawBuffer
   * skip.
   */
  private void loadBackground(int paramInt)
  {
    System.out.println(paramInt);
    background = null;
    try
    {
      background = Image.createImage("/battle/0.png");
    }
    catch (Exception localException) {}
  }
  
  /**
   * Face id 0 clears the face; other ids load /face/<id>.png, and a failed load keeps the previous
   * image.
   */
  private void loadFace(int paramInt)
  {
    if (paramInt == 0) {
      faceImage = null;
    } else {
      try
      {
        faceImage = Image.createImage("/face/" + paramInt + ".png");
      }
      catch (Exception localException) {}
    }
  }
  
  // builds the choice list of the current row and sizes its box
  private void loadDialog()
  {
    // Choice entries are stored flat, defaultTile ints each, label string id first; e.g. a 12-int
    // list with defaultTile 4 gives three choices.
    scriptIndex = currentRow[4];
    int i = TileTable.tileTableC[scriptIndex].length / TileTable.defaultTile;
    dialogLines = new String[i];
    for (int j = 0; j < i; j++) {
      dialogLines[j] = game.readString(TileTable.tileTableC[scriptIndex][(j * TileTable.defaultTile)]);
    }
    inDialog = true;
    selectedItem = 0;
    // The box is as wide as the widest label plus the side paddings, and one font line per label
    // tall plus the top and bottom paddings.
    dialogWidth = 0;
    for (int j = 0; j < i; j++) {
      if (dialogWidth < GameTables.font.stringWidth(dialogLines[j])) {
        dialogWidth = GameTables.font.stringWidth(dialogLines[j]);
      }
    }
    dialogWidth += GameTables.SHIFT_TABLE[2] + GameTables.SHIFT_TABLE[3];
    dialogHeight = (i * GameTables.fontHeight + GameTables.SHIFT_TABLE[0] + GameTables.SHIFT_TABLE[1]);
  }
  
  /**
   * Copies savedStage into mode; for stage 1 it switches to the built-in table, and because
   * loadChapter(0) has just set savedStage to 0, selectOption(1, true) queues row 5.
   */
  private void applyMode()
  {
    mode = game.settings.savedStage;
    if (game.settings.savedStage == 1)
    {
      loadChapter(0);
      game.settings.savedOption = 1;
      selectOption(game.settings.savedOption, true);
    }
  }
  
  /**
   * Makes pendingRow current: loads background and face only on change, fetches and wraps the
   * text, resets typing, and records nextIndex in savedCount so a resume restarts this row.
   */
  public void startRow()
  {
    if (currentRow[1] != pendingRow[1]) {
      selectOption(pendingRow[1], false);
    }
    if (currentRow[2] != pendingRow[2]) {
      loadFace(pendingRow[2]);
    }
    if (game.settings.savedStage > 0)
    {
      text = ((String)textList.elementAt(pendingRow[3]));
    }
    else
    {
      text = game.readString(pendingRow[3]);
    }
    text = Draw.replace(text, ",", "，");
    if (game.chapterStart == 2)
    {
      game.chapterStart = 0;
      game.transitionLimit = 0;
    }
    // The wrap width leaves room for the side paddings, the face image and the 14-pixel arrow
    // frame that paint draws at the right.
    lines = Draw.wrapText(text, GameTables.font, 
      GameTables.screenWidth - GameTables.SHIFT_TABLE_ALT[2] - GameTables.SHIFT_TABLE_ALT[3] - (faceImage != null ? faceImage.getWidth() : 0) - 14, " ,:");
    charIndex = 0;
    lineIndex = 0;
    firstLine = 0;
    textDone = false;
    // nextIndex still indexes pendingRow here, so currentRow becomes that same row; clearing
    // nextIndex stops update() from starting it again.
    game.settings.savedCount = nextIndex;
    currentRow = TileTable.tileTableB[game.settings.savedCount];
    nextIndex = 0;
  }
  
  /**
   * With true, opens the menu at once at its resting place. With false, starts a slide-out if it
   * is open and resting, does nothing mid-slide, or starts a slide-in when closed; paint finishes
   * the slide.
   */
  public void toggleMenu(boolean paramBoolean)
  {
    if (paramBoolean)
    {
      menuOpen = true;
      game.setMessages("确认", "返回");
      menuX = (GameTables.screenWidth - 2 - menuWidth);
      slideSpeed = 0;
      selectedItem = 0;
    }
    else if (menuOpen)
    {
      if (slideSpeed == 0) {
        slideSpeed = -10;
      }
    }
    else
    {
      menuOpen = true;
      game.setMessages("确认", "返回");
      selectedItem = 0;
      slideSpeed = 10;
    }
  }
  
  byte randomIndex;
  /**
   * Picks the wipe pattern from the clock, reduced modulo 6, and draws the scene as it stands into
   * the canvas buffer for paintWipe to cover.
   */
  private void pickRandomFrame()
  {
    randomIndex = ((byte)(Math.abs(new Random(System.currentTimeMillis()).nextInt()) % 6));
    drawBackground();
  }
  
  /**
   * True while a wipe runs: set when selectOption starts one in draw phase 0, and replaced each
   * frame by Draw.paintWipe's result in update().
   */
  boolean initialized;
  /**
   * Starts a wipe if none is running in draw phase 0, queues the built-in row for options 1 and 2
   * on stage 0 when asked, loads the background, fills buffer as the wipe target, and saves the
   * option.
   */
  public void selectOption(int paramInt, boolean paramBoolean)
  {
    if ((game.drawPhase == 0) && (!initialized))
    {
      initialized = true;
      pickRandomFrame();
    }
    if ((game.settings.savedStage == 0) && (paramBoolean)) {
      switch (paramInt)
      {
      case 1: 
        nextIndex = 5;
        break;
      case 2: 
        nextIndex = 14;
      }
    }
    loadBackground(paramInt);
    if (initialized) {
      drawBuffer();
    }
    game.settings.savedOption = paramInt;
  }
  
  /**
   * Drops the image and text references before System.gc(); paint and drawBuffer rely on lines and
   * buffer, which are null afterwards.
   */
  public void release()
  {
    infoImage = null;
    buffer = null;
    arrowIcon = null;
    faceImage = null;
    background = null;
    bossImage = null;
    leftPortrait = null;
    lines = null;
    textList = null;
    System.gc();
  }
  
  /**
   * Reads keys for the topmost state in order: message, info image, pause menu, choice box, then
   * text paging. Returns 1 to stay, 2 when quitting is confirmed, 3, 7 or 12 when the script ends
   * by stage, and 7, 4 or 9 when a choice sets battle or fade values.
   */
  public byte handleInput()
  {
    // a confirmation message is on screen
    if (game.showingMessage)
    {
      // Only the quit question takes a yes or no; any other message just closes on confirm,
      // restoring the menu's soft-key labels if the menu is open.
      if ((menuOpen) && (selectedItem == menuItems.length - 1))
      {
        if ((game.checkKey(GameCanvas.FLAG_SOFT_LEFT, true)) ||
            (game.checkKey(GameCanvas.FLAG_FIRE, true)) ||
            (game.checkKey(GameCanvas.FLAG_KEY_5, true)))
        {
          game.showingMessage = false;
          game.setMessages("", "");
          return 2;
        }
        if (game.checkKey(GameCanvas.FLAG_SOFT_RIGHT, true))
        {
          game.showingMessage = false;
          game.setMessages("确认", "返回");
          return 1;
        }
      }
      else if ((game.checkKey(GameCanvas.FLAG_SOFT_LEFT, true)) ||
          (game.checkKey(GameCanvas.FLAG_FIRE, true)) ||
          (game.checkKey(GameCanvas.FLAG_KEY_5, true)))
      {
        if (menuOpen) {
          game.setMessages("确认", "返回");
        } else {
          game.setMessages("", "");
        }
        game.showingMessage = false;
      }
      return 1;
    }
    if ((!menuOpen) && (game.checkKey(GameCanvas.FLAG_SOFT_LEFT, true))) {
      toggleMenu(false);
    }
    if (infoShown)
    {
      if ((game.checkKey(GameCanvas.FLAG_SOFT_LEFT, true)) ||
          (game.checkKey(GameCanvas.FLAG_FIRE, true)) ||
          (game.checkKey(GameCanvas.FLAG_KEY_5, true)))
      {
        infoShown = false;
        infoImage = null;
        game.setMessages("确认", "返回");
        System.gc();
      }
    }
    else if (menuOpen)
    {
      // While the sound box is open, left or right flips soundOn and starts or stops music at
      // once; the right soft key closes the box.
      if (soundMenuOpen)
      {
        if (game.checkKey(GameCanvas.FLAG_SOFT_RIGHT, true)) {
          soundMenuOpen = false;
        } else if ((game.checkKey(GameCanvas.FLAG_LEFT, true)) ||
            (game.checkKey(GameCanvas.FLAG_KEY_4, true)) ||
            (game.checkKey(GameCanvas.FLAG_RIGHT, true)) ||
            (game.checkKey(GameCanvas.FLAG_KEY_6, true)))
        {
          game.settings.soundOn = (!game.settings.soundOn);
          if (game.settings.soundOn) {
            game.music.play((byte)0);
          } else {
            game.music.stopAll();
          }
        }
      }
      if ((game.checkKey(GameCanvas.FLAG_SOFT_LEFT, true)) ||
          (game.checkKey(GameCanvas.FLAG_FIRE, true)) ||
          (game.checkKey(GameCanvas.FLAG_KEY_5, true)))
      {
        if (game.showingMessage)
        {
          game.showingMessage = false;
          game.setMessages("确认", "返回");
        }
        else if (soundMenuOpen)
        {
          soundMenuOpen = false;
        }
        else
        {
          switch (selectedItem)
          {
          case 0: 
            toggleMenu(false);
            break;
          case 1: 
            soundMenuOpen = true;
            break;
          case 2: 
            game.showingMessage = true;
            game.messageText = "您确认要退出吗?";
            game.setMessages("是", "否");
          }
        }
      }
      else if ((game.checkKey(GameCanvas.FLAG_DOWN, true)) ||
          (game.checkKey(GameCanvas.FLAG_KEY_8, true)))
      {
        // Moving off entry 1 closes the sound box. With three items, down from 2 gives 0 and up
        // from 0 gives (3 + 0 - 1) % 3 = 2.
        selectedItem = ((byte)(++selectedItem % menuItems.length));
        if (selectedItem != 1) {
          soundMenuOpen = false;
        }
      }
      else if ((game.checkKey(GameCanvas.FLAG_UP, true)) ||
          (game.checkKey(GameCanvas.FLAG_KEY_2, true)))
      {
        selectedItem = ((byte)((menuItems.length + selectedItem - 1) % menuItems.length));
        if (selectedItem != 1) {
          soundMenuOpen = false;
        }
      }
      else if (game.checkKey(GameCanvas.FLAG_SOFT_RIGHT, true))
      {
        toggleMenu(false);
      }
    }
    else if (inDialog)
    {
      if ((game.checkKey(GameCanvas.FLAG_SOFT_LEFT, true)) ||
          (game.checkKey(GameCanvas.FLAG_FIRE, true)) ||
          (game.checkKey(GameCanvas.FLAG_KEY_5, true)))
      {
        // The entry's second int is the action code and the next two its arguments: 1 jumps to a
        // row, 6 selects an option, 7 sets battle stage and spawn, 4 the fade alpha, 3 fade limit
        // and step. Codes 7, 4 and 3 return at once and leave inDialog set; the rest close the
        // box.
        switch (TileTable.tileTableC[scriptIndex][(TileTable.defaultTile * selectedItem + 1)])
        {
        case 1: 
          nextIndex = TileTable.tileTableC[scriptIndex][(TileTable.defaultTile * selectedItem + 2)];
          break;
        case 6: 
          selectOption(TileTable.tileTableC[scriptIndex][(TileTable.defaultTile * selectedItem + 2)], true);
          break;
        case 5: 
          break;
        case 7: 
          game.battleStage = TileTable.tileTableC[scriptIndex][(TileTable.defaultTile * selectedItem + 2)];
          game.battleSpawn = TileTable.tileTableC[scriptIndex][(TileTable.defaultTile * selectedItem + 3)];
          return 7;
        case 4: 
          game.fadeAlpha = TileTable.tileTableC[scriptIndex][(TileTable.defaultTile * selectedItem + 2)];
          return 4;
        case 3: 
          game.fadeLimit = TileTable.tileTableC[scriptIndex][(TileTable.defaultTile * selectedItem + 2)];
          game.fadeStep = TileTable.tileTableC[scriptIndex][(TileTable.defaultTile * selectedItem + 3)];
          return 9;
        case 2: 
        default: 
          break;
        }
        inDialog = false;
      }
      else if ((game.checkKey(GameCanvas.FLAG_DOWN, true)) ||
          (game.checkKey(GameCanvas.FLAG_KEY_8, true)))
      {
        selectedItem = ((byte)(++selectedItem % (TileTable.tileTableC[scriptIndex].length / TileTable.defaultTile)));
      }
      else if ((game.checkKey(GameCanvas.FLAG_UP, true)) ||
          (game.checkKey(GameCanvas.FLAG_KEY_2, true)))
      {
        selectedItem = ((byte)((TileTable.tileTableC[scriptIndex].length / TileTable.defaultTile + selectedItem - 1) % (TileTable.tileTableC[scriptIndex].length / TileTable.defaultTile)));
      }
    }
    else if ((game.checkKey(GameCanvas.FLAG_SOFT_RIGHT, true)) ||
        (game.checkKey(GameCanvas.FLAG_FIRE, true)) ||
        (game.checkKey(GameCanvas.FLAG_KEY_5, true)) ||
        (game.checkKey(GameCanvas.FLAG_DOWN, true)) || (game.checkKey(GameCanvas.FLAG_KEY_8, true)))
    {
      // A finished page advances; an unfinished one is completed at once in the else branch.
      if (textDone)
      {
        textDone = false;
        // More wrapped lines remain: e.g. 5 lines with firstLine 0 and lineIndex 1 gives 0 + 1 + 1
        // = 2 < 5, so firstLine becomes 2.
        if (firstLine + lineIndex + 1 < lines.size())
        {
          firstLine = ((byte)(firstLine + 2));
          lineIndex = 0;
          charIndex = 0;
        }
        else if (currentRow[0] == 1)
        {
          // A nonzero next row is picked up by update() on the next frame.
          nextIndex = currentRow[4];
          // end of the chapter script
          if (nextIndex == 0)
          {
            // Stages 1 and 3 return 12, stage 2 returns 3, stages 4 and 5 return 7; any other
            // stage falls through to 1.
            if (game.settings.savedStage == 1)
            {
              return 12;
            }
            if (game.settings.savedStage == 2)
            {
              game.chapter = 3;
              // Stage 2 queues chapter 3 through chapterStart 5 and chapter, which the
              // constructor reads to load that chapter.
              game.chapterStart = 5;
              game.settings.savedStage = 3;
              return 3;
            }
            if (game.settings.savedStage == 3)
            {
              return 12;
            }
            if (game.settings.savedStage == 4)
            {
              return 7;
            }
            if (game.settings.savedStage == 5)
            {
              return 7;
            }
          }
        }
        else if (currentRow[0] == 5)
        {
          selectOption(1, true);
        }
        else if (currentRow[0] == 2)
        {
          loadDialog();
          // loadDialog has set inDialog, so the next confirm key goes to the choice box.
          textDone = true;
        }
      }
      else
      {
        // Shows the whole page at once: lineIndex goes to the page's second line, clamped to the
        // last wrapped line; e.g. 3 lines with firstLine 2 gives 3 - 2 - 1 = 0.
        lineIndex = 1;
        lineIndex = (lineIndex > lines.size() - firstLine - 1 ? (byte)(lines.size() - firstLine - 1) : lineIndex);
        charIndex = 0;
        textDone = true;
        // On the last page of a choice row the box opens right away.
        if ((lineIndex == lines.size() - 1 - firstLine) && (currentRow[0] == 2)) {
          loadDialog();
        }
      }
    }
    return 1;
  }
  
  // loads the chapter's text strings and its script rows
  public void loadChapter(int paramInt)
  {
    // savedStage is set first, so startRow and handleInput read the new stage.
    game.settings.savedStage = paramInt;
    if (paramInt == 0)
    {
      TileTable.tileTableB = TileTable.tileTableA;
    }
    else
    {
      DataInputStream localDataInputStream = null;
      try
      {
        // The .config file is a short count followed by that many UTF strings; the list object is
        // reused between chapters.
        localDataInputStream = new DataInputStream(getClass()
          .getResourceAsStream("/res/txt" + paramInt + ".config"));
        int i = localDataInputStream.readShort();
        if (textList == null) {
          textList = new Vector();
        } else {
          textList.removeAllElements();
        }
        for (int j = 0; j < i; j++) {
          textList.addElement(localDataInputStream.readUTF());
        }
        localDataInputStream.close();
        localDataInputStream = new DataInputStream(getClass()
          .getResourceAsStream("/res/" + paramInt + ".chap"));
        // The .chap file is a short row count followed by five ints per row, read into a fresh
        // table.
        i = localDataInputStream.readShort();
        chapterTable = new int[i][5];
        for (int j = 0; j < i; j++) {
          for (int k = 0; k < chapterTable[0].length; k++) {
            chapterTable[j][k] = localDataInputStream.readInt();
          }
        }
        // Installed only after a full read; if an IOException is thrown, tileTableB keeps its
        // previous table.
        TileTable.tileTableB = chapterTable;
      }
      catch (IOException localIOException) {}
      finally
      {
        try
        {
          localDataInputStream.close();
        }
        catch (IOException localIOException) {}
      }
    }
    loadBackground(0);
  }
  
  /**
   * Loads the info image; while infoShown is set, paint hands drawing to game.onSceneEnter and a
   * confirm key in handleInput drops the image.
   */
  public void loadInfoImage()
  {
    try
    {
      infoImage = Image.createImage("/res/showinfo.png");
    }
    catch (Exception localException) {}
  }
  
  /**
   * Redraws the base scene into the canvas buffer: black fill, background, portraits anchored
   * BOTTOM|HCENTER (33) 24 pixels in from each side and 64 above the bottom, then the text bar
   * panel.
   */
  private void drawBackground()
  {
    game.bufferGraphics.setColor(0);
    game.bufferGraphics.fillRect(0, 0, GameTables.screenWidth, GameTables.screenHeight);
    if (background != null) {
      game.bufferGraphics.drawImage(background, 0, 0, 20);
    }
    if (leftPortrait != null) {
      game.bufferGraphics.drawImage(leftPortrait, 24, GameTables.screenHeight - 64, 33);
    }
    if (bossImage != null) {
      game.bufferGraphics.drawImage(bossImage, GameTables.screenWidth - 24, GameTables.screenHeight - 64, 33);
    }
    game.drawPanelBox(game.bufferGraphics, 0, GameTables.screenHeight - menuBarHeight, GameTables.screenWidth, menuBarHeight);
  }
  
  /**
   * Renders the wipe target into buffer: background and text bar only, with no portraits, face or
   * text; also resets mode to -1.
   */
  private void drawBuffer()
  {
    Graphics localGraphics = buffer.getGraphics();
    localGraphics.setColor(0);
    localGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
    if (background != null) {
      localGraphics.drawImage(background, 0, 0, 20);
    }
    game.drawPanelBox(localGraphics, 0, GameTables.screenHeight - menuBarHeight, GameTables.screenWidth, menuBarHeight);
    if (mode != -1) {
      mode = -1;
    }
  }
  
  int dialogWidth;
  int dialogHeight;
  /**
   * Draws one frame into the canvas buffer: scene, face, the typed page lines, then the choice box
   * or next-page arrow, and the pause menu over everything.
   */
  private void paint()
  {
    drawBackground();
    if (!infoShown) {
      if (faceImage != null) {
        // Anchor 36 is BOTTOM|LEFT, so the face sits on the bottom edge 5 pixels in.
        game.bufferGraphics.drawImage(faceImage, 5, GameTables.screenHeight - 2, 36);
      }
    }
    if (infoShown)
    {
      game.onSceneEnter();
    }
    else
    {
      game.bufferGraphics.setColor(16777181);
      String str = "";
      // Lines above lineIndex are drawn whole; the line being typed is cut to charIndex + 1
      // characters, and once that passes its length substring throws and the whole line is drawn.
      for (int j = 0; j < lineIndex + 1; j++)
      {
        str = (String)lines.elementAt(firstLine + j);
        if ((!textDone) && (j == lineIndex)) {
          try
          {
            str = str.substring(0, charIndex + 1);
          }
          catch (Exception localException) {}
        }
        game.bufferGraphics.setColor(0);
        game.bufferGraphics.drawString(str, GameTables.SHIFT_TABLE_ALT[2] + (faceImage != null ? faceImage.getWidth() : 0), GameTables.screenHeight - menuBarHeight + GameTables.SHIFT_TABLE_ALT[0] + j * GameTables.fontHeight, 20);
      }
      // typewriter effect
      if (!textDone)
      {
        if (game.frameTick % 1L == 0L) {
          charIndex = ((byte)(charIndex + 1));
        }
        // A finished line ends the page when it is the page's second or the last wrapped line;
        // otherwise typing moves to the next line.
        if (charIndex == ((String)lines.elementAt(firstLine + lineIndex)).length())
        {
          if ((lineIndex == 1) || (lineIndex == lines.size() - 1 - firstLine))
          {
            textDone = true;
            if ((lineIndex == lines.size() - 1 - firstLine) && (currentRow[0] == 2)) {
              loadDialog();
            }
          }
          else
          {
            lineIndex = ((byte)(lineIndex + 1));
            charIndex = 0;
          }
        }
      }
      int i;
      int k;
      int j;
      if ((inDialog) && (!menuOpen))
      {
        // The box is centred above the text bar and shifted 25 pixels left when the option's
        // terrainDeltas entry is -1, otherwise 25 right.
        i = TileTable.terrainDeltas[game.settings.savedOption] == -1 ? 25 : -25;
        k = (GameTables.screenWidth - dialogWidth) / 2 + i;
        j = (GameTables.screenHeight - menuBarHeight - dialogHeight) / 2;
        game.drawPanelBox(game.bufferGraphics, k, j, dialogWidth, dialogHeight);
        game.bufferGraphics.setColor(16777181);
        for (int m = 0; m < dialogLines.length; m++) {
          game.bufferGraphics.drawString(dialogLines[m], GameTables.screenWidth / 2 + i, j + GameTables.SHIFT_TABLE[0] + m * GameTables.fontHeight, 17);
        }
      }
      else if ((textDone) && (!menuOpen))
      {
        // The arrow alternates between two 14x22 frames of arrowIcon at source x 0 and 14 every 6
        // ticks: ticks 0-5 give 0, ticks 6-11 give 14.
        i = 14 * (int)(game.frameTick / 2L / 3L % 2L);
        k = 0;
        Draw.drawImageClipped(game.bufferGraphics, arrowIcon, i, k, GameTables.screenWidth - GameTables.SHIFT_TABLE_ALT[3] - 14, GameTables.screenHeight - GameTables.SHIFT_TABLE_ALT[1] - 22, 14, 22);
      }
      if (menuOpen)
      {
        // slide the menu in or out
        if (slideSpeed == 0) {
          menuX = (GameTables.screenWidth - 2 - menuWidth);
        } else {
          menuX -= slideSpeed;
          if (menuX < GameTables.screenWidth - 2 - menuWidth)
          {
            menuX = (GameTables.screenWidth - 2 - menuWidth - 1);
            slideSpeed = 0;
          }
          else if (menuX > GameTables.screenWidth)
          {
            slideSpeed = 0;
            selectedItem = 0;
            menuOpen = false;
            game.setMessages("", "");
          }
        }
        game.drawPanelBox(game.bufferGraphics, menuX, 2, menuWidth, menuHeight);
        if ((slideSpeed == 0) && (menuOpen))
        {
          game.bufferGraphics.setColor(65529);
          // k alternates 0 and 1 every 3 ticks, so the highlight bar is 9 or 7 pixels tall and
          // pulses.
          k = (int)(game.frameTick / 3L) % 2;
          game.bufferGraphics.fillRect(menuX + 9, 2 + GameTables.SHIFT_TABLE[0] + 6 + selectedItem * GameTables.fontHeight + k, menuWidth - 18, 9 - k * 2);
        }
        for (j = 0; j < menuItems.length; j++) {
          Draw.drawOutlinedText(game.bufferGraphics, 16777215, 29439, menuItems[j], menuX + menuWidth / 2, 2 + GameTables.SHIFT_TABLE[0] + GameTables.fontHeight * j, 17);
        }
        if (soundMenuOpen)
        {
          // The sound box is sized from its text; since >> binds looser than -, the position is
          // (screen size - box size) / 2, centring it.
          j = GameTables.font.stringWidth("声音设置: < 关 > ") + GameTables.SHIFT_TABLE[2] + GameTables.SHIFT_TABLE[3];
          k = GameTables.fontHeight + GameTables.SHIFT_TABLE[0] + GameTables.SHIFT_TABLE[1];
          game.drawPanelBox(game.bufferGraphics, GameTables.screenWidth - j >> 1, GameTables.screenHeight - k >> 1, j, k);
          game.bufferGraphics.setColor(0);
          game.bufferGraphics.drawString("声音设置: < " + (game.settings.soundOn ? "开" : "关") + " > ", GameTables.screenWidth >> 1, GameTables.screenHeight - GameTables.fontHeight >> 1, 17);
        }
      }
    }
  }
  
  /**
   * Runs one frame and returns the handleInput code, or 1 on frames that only wipe or redraw.
   */
  public byte update()
  {
    if ((game.settings.soundOn) && (!game.music.isPlaying((byte)0))) {
      game.music.play((byte)0);
    }
    // A queued row starts before drawing, so its page is typed from the first character this
    // frame.
    if (nextIndex != 0)
    {
      if (game.settings.savedStage == 0) {}
      pendingRow = TileTable.tileTableB[nextIndex];
      startRow();
    }
    // While a wipe runs, input is not read; paintWipe draws buffer over the area above the text
    // bar, and its result decides whether the wipe goes on.
    if (initialized)
    {
      initialized = Draw.paintWipe(game.bufferGraphics, buffer, 0, 0, GameTables.screenWidth, GameTables.screenHeight - menuBarHeight, randomIndex);
      return 1;
    }
    if (game.drawPhase == 0)
    {
      paint();
      return handleInput();
    }
    // Outside draw phase 0 the base scene is redrawn with a fresh wipe index.
    pickRandomFrame();
    return 1;
  }
}
