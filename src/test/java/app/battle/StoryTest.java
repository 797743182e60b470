/*
 * Plays the story side of the game. It covers New Game and Continue from the save, dialogue typing
 * and paging, choices, the background wipe, the in-story pause menu, and the chain from chapters
 * into missions and the ending. Expected dialogue is read from the chapter resource files by line,
 * so the checks follow the data rather than fixed strings. openChapterOne and finishChapter are
 * the shared way in and out of a chapter. Most tests end with quitToMenu so the next @Before finds
 * the main menu.
 */
package app.battle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class StoryTest extends GameRun {

    @Before
    public void atMainMenu() {
        pastIntro();
    }

    /** Line i of a chapter's text file. */
    static String line(int chapter, int i) throws IOException {
        // The file starts with a short, which is skipped, followed by one UTF string per row. The
        // loop reads i + 1 strings and returns the last, so i is counted from 0.
        DataInputStream in = new DataInputStream(StoryTest.class.getResourceAsStream("/res/txt" + chapter + ".config"));
        in.readShort();
        String text = null;
        for (int k = 0; k <= i; k++) {
            text = in.readUTF();
        }
        return text;
    }

    static ChapterScreen openChapterOne() {
        choose(0);
        settled(GameCanvas.SCENE_STORY);
        press(SOFT_RIGHT);
        settled(GameCanvas.SCENE_CHAPTER);
        // Row 1 is ready once lines is loaded and nextIndex is 0.
        waitFor("row 1", () -> chapter().lines != null && chapter().nextIndex == 0);
        return chapter();
    }

    /** Confirms every page and choice until the chapter hands over to another scene. */
    static void finishChapter() {
        ChapterScreen shown = chapter();
        // Stops when a new chapter screen replaces this one, when nextSceneId moves off SCENE_ONE,
        // or after 200 presses, so a chapter that never ends cannot loop forever.
        for (int i = 0; i < 200 && game.chapterScene == shown && game.nextSceneId == GameCanvas.SCENE_ONE; i++) {
            press(FIRE);
        }
    }

    @Test
    public void startGameResetsProgressAndSkipsThePrologue() throws Exception {
        // Saves progress of stage 3 and step 4 first. New Game must then reset storyStep to 0 and
        // savedStage to 1, and write story step 1 into byte 3 of record 1.
        edit(() -> {
            game.storyStep = 4;
            game.settings.savedStage = 3;
            game.settings.save();
        });
        choose(0);
        settled(GameCanvas.SCENE_STORY);
        assertEquals(1, story().step);
        assertEquals(0, game.storyStep);
        assertEquals(1, game.settings.savedStage);
        RecordStore store = RecordStore.openRecordStore("MET_NURT_RMS1", false);
        assertEquals("the saved story step", 1, store.getRecord(1)[3]);
        store.closeRecordStore();
        // A falling textY over three frames shows the prologue scrolling.
        int y = story().textY;
        frames(3);
        assertTrue("the prologue scrolls up", story().textY < y);

        press(SOFT_RIGHT);
        settled(GameCanvas.SCENE_CHAPTER);
        waitFor("row 1", () -> chapter().nextIndex == 0 && chapter().lines != null);
        assertEquals(1, game.settings.savedStage);
        assertEquals(1, game.settings.savedCount);
        assertEquals(line(1, 0), chapter().text);
        quitToMenu();
    }

    @Test
    public void dialogueTypesPagesAndChainsTheChapters() throws Exception {
        ChapterScreen c = openChapterOne();
        assertTrue("row 1 needs two pages", c.lines.size() > 2);
        // The page is checked while charIndex is past 0 but textDone is still false. A FIRE then
        // ends the typing at once and shows the whole page.
        waitFor("typing", () -> c.charIndex > 0);
        assertFalse(c.textDone);
        press(FIRE);
        assertTrue("a key shows the whole page", c.textDone);
        assertEquals(0, c.firstLine);
        assertEquals(1, c.lineIndex);
        // A page is two lines, so the next FIRE moves firstLine from 0 to 2. After the second
        // page, FIRE moves to row 2, and savedCount counts rows from 1.
        press(FIRE);
        assertEquals(2, c.firstLine);
        waitFor("the second page", () -> c.textDone);
        press(FIRE);
        waitFor("row 2", () -> game.settings.savedCount == 2);
        assertEquals(line(1, 1), c.text);

        finishChapter();
        settled(GameCanvas.SCENE_STORY);
        assertEquals("chapter 1 leads to step 2", 2, story().step);
        press(FIRE);
        settled(GameCanvas.SCENE_CHAPTER);
        assertEquals(2, game.settings.savedStage);
        assertNotNull(chapter().leftPortrait);
        finishChapter();
        // Chapter 2 hands over to another chapter scene instead of the story screen, so savedStage
        // reaches 3 with no key between.
        settled(GameCanvas.SCENE_CHAPTER);
        assertEquals("chapter 2 leads straight into chapter 3", 3, game.settings.savedStage);
        waitFor("chapter 3's row 1", () -> chapter().text.equals(chapter().textList.elementAt(0)));
        assertEquals(line(3, 0), chapter().text);
        finishChapter();
        settled(GameCanvas.SCENE_STORY);
        assertEquals("chapter 3 leads to the first mission", 3, story().step);
        press(FIRE);
        settled(GameCanvas.SCENE_BATTLE);
        waitFor("the battle", () -> battle().transitionState == 0);
        quitToMenu();
    }

    @Test
    public void aChoiceListsItsLabelsAndJumpsToTheChosenRow() throws Exception {
        ChapterScreen c = openChapterOne();
        // FIRE is pressed up to 40 times until the choice dialog opens at row 5. From item 1, two
        // UPs go to 0 and then wrap to 2. Choosing item 2 jumps to row 8, which is line index 7 of
        // the file.
        for (int i = 0; i < 40 && !c.inDialog; i++) {
            press(FIRE);
        }
        assertEquals("the choice row", 5, game.settings.savedCount);
        assertArrayEquals(new String[] {"接招", "先出手", "硬着头皮上"}, c.dialogLines);
        press(DOWN);
        assertEquals(1, c.selectedItem);
        press(UP);
        press(UP);
        assertEquals("up wraps to the last choice", 2, c.selectedItem);
        press(FIRE);
        waitFor("the chosen row", () -> game.settings.savedCount == 8);
        assertFalse(c.inDialog);
        assertEquals(line(1, 7), c.text);
        quitToMenu();
    }

    @Test
    public void aNewBackgroundIsWipedInFromTheBuffer() {
        ChapterScreen c = openChapterOne();
        // The edit copies the outer table and row 2 before setting entry [2][1] to 1, then
        // installs the copy, so arrays other code already holds keep their old values.
        edit(() -> {
            int[][] rows = TileTable.tileTableB.clone();
            rows[2] = rows[2].clone();
            rows[2][1] = 1;
            TileTable.tileTableB = rows;
        });
        for (int i = 0; i < 20 && game.settings.savedCount != 2; i++) {
            press(FIRE);
        }
        int[] shown = new int[1], wiped = new int[1];
        // One pixel at (10,10) is compared between the drawn background and the wipe buffer.
        c.background.getRGB(shown, 0, 1, 10, 10, 1, 1);
        c.buffer.getRGB(wiped, 0, 1, 10, 10, 1, 1);
        assertEquals("the wipe's buffer holds the background", shown[0], wiped[0]);
        waitFor("the wipe's end", () -> !c.initialized);
        quitToMenu();
    }

    @Test
    public void storyPauseMenuTogglesSoundBacksOutAndQuits() {
        ChapterScreen c = openChapterOne();
        boolean sound = game.settings.soundOn;
        // In the pause menu, item 1 opens the sound box, where RIGHT and LEFT toggle sound. Moving
        // DOWN to item 2 closes the box. After the box is opened again, the first SOFT_RIGHT
        // closes only the box and the second closes the menu.
        press(SOFT_LEFT);
        waitFor("the menu", () -> c.menuOpen && c.slideSpeed == 0);
        press(DOWN);
        press(FIRE);
        assertTrue(c.soundMenuOpen);
        press(RIGHT);
        assertEquals(!sound, game.settings.soundOn);
        press(LEFT);
        assertEquals(sound, game.settings.soundOn);
        press(DOWN);
        assertEquals(2, c.selectedItem);
        assertFalse("leaving 设置 closes the sound box", c.soundMenuOpen);
        press(UP);
        press(FIRE);
        press(SOFT_RIGHT);
        assertFalse(c.soundMenuOpen);
        assertTrue(c.menuOpen);
        press(SOFT_RIGHT);
        waitFor("the menu to slide out", () -> !c.menuOpen);

        press(SOFT_LEFT);
        waitFor("the menu", () -> c.menuOpen && c.slideSpeed == 0);
        // UP and FIRE bring up a confirmation message. SOFT_RIGHT answers no and the same
        // ChapterScreen stays. Two FIRE presses then ask again and confirm, which returns to the
        // main menu.
        press(UP);
        press(FIRE);
        assertTrue(game.showingMessage);
        press(SOFT_RIGHT);
        assertFalse("否 keeps the story", game.showingMessage);
        assertSame(c, chapter());
        press(FIRE);
        press(FIRE);
        menuReady();
        assertEquals(GameCanvas.SCENE_MENU, game.sceneId);
    }

    @Test
    public void continuePlaysTheSavedStep() throws Exception {
        // With savedFlag false, Continue leaves the main menu as it is.
        edit(() -> game.settings.savedFlag = false);
        choose(1);
        frames(10);
        assertTrue("without a save Continue does nothing", onMainMenu());

        // Continue plays the step after the saved one: a saved 1 gives story step 2, whose FIRE
        // opens chapter 2.
        edit(() -> {
            game.storyStep = 1;
            game.settings.save();
            game.storyStep = 0;
        });
        choose(1);
        settled(GameCanvas.SCENE_STORY);
        assertEquals(2, story().step);
        press(FIRE);
        settled(GameCanvas.SCENE_CHAPTER);
        waitFor("chapter 2", () -> chapter().text.length() > 0);
        assertEquals(line(2, 0), chapter().text);
        quitToMenu();
    }

    @Test
    public void missionsOpenTheirStagesAndTheEndingReturnsToTheMenu() {
        // Stages 0 to 2 each open with one game object per enemy spawn entry of that stage.
        for (int stage = 0; stage < 3; stage++) {
            BattleScene b = enterBattle(stage);
            assertEquals(stage, b.stageIndex);
            assertEquals(LevelData.enemySpawns[stage].length, b.gameObjects.length);
            quitToMenu();
        }
        // Continuing at 5 gives step 6. Its FIRE ends at the main menu with storyStep back at 0
        // and savedStage at 1.
        continueAt(5);
        assertEquals(6, story().step);
        press(FIRE);
        menuReady();
        assertEquals(0, game.storyStep);
        assertEquals(1, game.settings.savedStage);
    }
}
