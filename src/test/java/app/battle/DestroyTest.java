/*
 * Checks that the host's destroyApp call stops the game: the loop thread must finish within a
 * minute of it.
 */
package app.battle;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class DestroyTest extends GameRun {

    @Test
    public void theHostsDestroyEndsTheGameLoop() throws Exception {
        pastIntro();
        Thread loop = game.gameThread;
        MIDletBridge.getMIDletAccess(game.midlet).destroyApp(true);
        loop.join(60000);
        assertFalse(loop.isAlive());
    }
}
