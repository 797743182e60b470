/*
 * Checks startup: each splash ends on its own timer, the intro waits for a key, and FIRE wipes to
 * the main menu with the first entry selected.
 */
package app.battle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartupTest extends GameRun {

    @Test
    public void splashesEndByTimersAndAKeyEndsTheIntro() {
        MenuScreen menu = game.menuScene;
        // No key is pressed: each splash ends when its timer runs out.
        waitFor("the second splash", () -> menu.state == MenuScreen.STATE_SPLASH);
        waitFor("the intro", () -> menu.state == MenuScreen.STATE_INTRO && game.drawPhase == 0);
        // Sixty frames with no key leave the intro in place with its timer at 0.
        frames(60);
        assertEquals("only a key ends the intro", MenuScreen.STATE_INTRO, menu.state);
        assertEquals(0, menu.timer);

        press(FIRE);
        waitFor("the wipe", () -> game.drawPhase > 0);
        menuReady();
        assertEquals(GameCanvas.SCENE_MENU, game.sceneId);
        assertEquals(0, menu.selectedIndex);
    }
}
