/*
 * Picks main-menu entry 5 and expects the game thread to end within a minute with running cleared.
 */
package app.battle;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest extends GameRun {

    @Test
    public void exitEntryEndsTheMidlet() throws InterruptedException {
        pastIntro();
        Thread loop = game.gameThread;
        choose(5);
        loop.join(60000);
        assertFalse(loop.isAlive());
        assertFalse(game.running);
    }
}
