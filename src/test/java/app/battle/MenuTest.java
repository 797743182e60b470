/*
 * Drives the main menu by key presses. It checks cursor movement and wrap-around, the settings
 * screen toggling sound and saving it, scroll limits in the help and about screens, and the return
 * to the menu entry that opened each screen. The @Before method takes every test past the intro
 * first.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class MenuTest extends GameRun {

    @Before
    public void atMainMenu() {
        pastIntro();
    }

    /**
     * Waits until animStep is back at 0 after the key, so the next key finds a settled cursor and
     * is not lost to the cursor lock.
     */
    static void step(int key) {
        press(key);
        waitFor("the cursor lock", () -> game.menuScene.animStep == 0);
    }

    @Test
    public void cursorMovesAndWraps() {
        MenuScreen menu = game.menuScene;
        edit(() -> menu.selectedIndex = 0);
        // From entry 0, UP wraps to the last entry, 5, and DOWN from 5 wraps back to 0.
        step(UP);
        assertEquals(5, menu.selectedIndex);
        step(DOWN);
        assertEquals(0, menu.selectedIndex);
        step(RIGHT);
        assertEquals(1, menu.selectedIndex);
        step(LEFT);
        assertEquals(0, menu.selectedIndex);
    }

    @Test
    public void settingsToggleSoundAndSaveIt() throws Exception {
        boolean before = game.settings.soundOn;
        choose(2);
        waitFor("the settings", () -> game.menuScene.state == MenuScreen.STATE_SETTINGS);
        // In settings LEFT flips sound while UP changes nothing. SOFT_LEFT leaves the screen and
        // saves, and byte 1 of record 1 then holds 1 for sound on or 0 for off.
        press(LEFT);
        assertEquals(!before, game.settings.soundOn);
        press(UP);
        assertEquals("up and down change nothing", !before, game.settings.soundOn);
        press(SOFT_LEFT);
        menuReady();
        assertEquals(2, game.menuScene.selectedIndex);
        RecordStore store = RecordStore.openRecordStore("MET_NURT_RMS1", false);
        assertEquals(before ? 0 : 1, store.getRecord(1)[1]);
        store.closeRecordStore();

        choose(2);
        waitFor("the settings", () -> game.menuScene.state == MenuScreen.STATE_SETTINGS);
        // RIGHT flips sound back and FIRE also leaves, so the setting returns to its value from
        // before the test.
        press(RIGHT);
        press(FIRE);
        menuReady();
        assertEquals(before, game.settings.soundOn);
    }

    @Test
    public void helpScrollsWithinItsText() {
        MenuScreen menu = game.menuScene;
        choose(3);
        waitFor("the help", () -> menu.state == MenuScreen.STATE_HELP && menu.lines != null);
        assertTrue("the help is longer than a screen", menu.lines.size() > menu.visibleRows);
        // Scrolling stops at 0 at the top and at lines minus visibleRows at the bottom. With 30
        // lines and 10 rows, last is 20, and holding DOWN for 30 steps leaves the offset at 20.
        hold(UP, 3);
        assertEquals(0, menu.scrollOffset);
        int last = menu.lines.size() - menu.visibleRows;
        hold(DOWN, last + 10);
        assertEquals(last, menu.scrollOffset);
        hold(UP, 2);
        assertTrue(menu.scrollOffset < last);
        press(FIRE);
        menuReady();
        assertEquals(3, menu.selectedIndex);
    }

    @Test
    public void aboutFitsAndReturnsToItsEntry() {
        MenuScreen menu = game.menuScene;
        choose(4);
        waitFor("the about screen", () -> menu.state == MenuScreen.STATE_ABOUT && menu.lines != null);
        hold(DOWN, 5);
        // The about text may fit on one screen, so the expected offset is clamped at 0.
        assertEquals(Math.max(0, menu.lines.size() - menu.visibleRows), menu.scrollOffset);
        press(SOFT_LEFT);
        menuReady();
        assertEquals(4, menu.selectedIndex);
    }
}
