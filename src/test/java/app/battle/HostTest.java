/*
 * Runs the game under its host and checks several things: pause and resume through the emulator's
 * MIDlet access, a full round trip of the settings record, how a short record is dropped, image
 * and string loading, the text helpers in Draw, and how a volume change reaches the playing track.
 * Each test works on the shared game instance that GameRun provides. Changes to that game are made
 * inside edit. Where a test installs its own objects or values, it puts the old ones back in the
 * same block, so later tests see the game as before.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class HostTest extends GameRun {

    /**
     * Name of the record store that SaveManager writes. The tests open it directly to read or
     * overwrite the stored bytes.
     */
    static final String RECORD = "MET_NURT_RMS1";

    @Test
    public void hostPauseHoldsTheGameAndResumeMovesItAgain() throws Exception {
        pastIntro();
        MIDletAccess host = MIDletBridge.getMIDletAccess(game.midlet);
        // DOWN is held down over the pause so the test can check that pausing clears keyState. It
        // is released at the end so the held key does not carry into later tests.
        game.keyPressed(DOWN);
        host.pauseApp();
        assertEquals("keys are cleared", 0, game.keyState);
        assertFalse(game.music.isPlaying(MusicPlayer.TRACK_MENU));
        // frameTick is read before a half-second sleep. Allowing one more tick covers a frame that
        // was already running when the pause arrived.
        long frame = game.frameTick;
        Thread.sleep(500);
        assertTrue("frames stop", game.frameTick <= frame + 1);
        // After startApp, the game runs five frames before the key is released.
        host.startApp();
        frames(5);
        game.keyReleased(DOWN);
    }

    @Test
    public void everySavedFieldComesBackAndAShortRecordIsDropped() throws Exception {
        pastIntro();
        SaveManager s = game.settings;
        // Each field gets a value apart from the fresh defaults checked below. storyStep is saved
        // as 4 and then set to 0, so only loading can bring 4 back.
        edit(() -> {
            s.soundOn = false;
            s.savedCheat = true;
            s.savedOption = 7;
            s.savedLives = 3;
            s.savedMaxHp = 4;
            s.savedMaxMp = 900;
            s.savedStage = 2;
            s.savedCount = 6;
            game.storyStep = 4;
            s.save();
            game.storyStep = 0;
        });
        // A new SaveManager reads the record in its constructor. It also writes the loaded story
        // step back into game, which is why game.storyStep is checked here.
        SaveManager loaded = new SaveManager(game);
        assertTrue(loaded.savedFlag);
        assertFalse(loaded.soundOn);
        assertTrue(loaded.savedCheat);
        assertEquals(5, loaded.savedSize);
        assertEquals(4, game.storyStep);
        assertEquals(Arrays.asList(7, 3, 4, 900, 2, 6), Arrays.asList(loaded.savedOption, loaded.savedLives,
                loaded.savedMaxHp, loaded.savedMaxMp, loaded.savedStage, loaded.savedCount));

        // Record 1 is overwritten with three bytes, too few for the saved fields to be read.
        RecordStore store = RecordStore.openRecordStore(RECORD, false);
        store.setRecord(1, new byte[] {1, 0, 1}, 0, 3);
        store.closeRecordStore();
        // Loading that short record deletes the whole store, so opening it without create must
        // throw RecordStoreNotFoundException.
        new SaveManager(game);
        try {
            RecordStore.openRecordStore(RECORD, false);
            fail("a record too short to read is deleted");
        } catch (RecordStoreNotFoundException expected) {
        }
        // After the delete, loading gives defaults: sound on, stage 1, count 1, five lives and
        // story step 0.
        SaveManager fresh = new SaveManager(game);
        assertTrue(fresh.soundOn);
        assertEquals(1, fresh.savedStage);
        assertEquals(1, fresh.savedCount);
        assertEquals(5, fresh.savedLives);
        assertEquals(0, game.storyStep);
        // The fresh load has created the store again, so opening it without create now succeeds.
        RecordStore.openRecordStore(RECORD, false).closeRecordStore();
    }

    @Test
    public void resourcesComeFromPacksPlainPathsAndTheStringTable() {
        // The packed path gives a 3 by 5 image and a plain file path loads as it is. A path that
        // exists nowhere gives null rather than an exception.
        Image packed = nurturanceMID.loadPackedImage("/menu/packed.png");
        assertEquals(3, packed.getWidth());
        assertEquals(5, packed.getHeight());
        Image plain = nurturanceMID.loadPackedImage("/menu/cur.png");
        assertEquals(10, plain.getWidth());
        assertNull(nurturanceMID.loadPackedImage("/menu/missing.png"));

        // readString looks up entries in the string table. Entries 8 and 10 are labels that
        // StoryTest also expects in chapter one's choice, and a negative index gives null.
        assertEquals("接招", game.readString(8));
        assertEquals("硬着头皮上", game.readString(10));
        assertNull(game.readString(-1));
    }

    @Test
    public void wrapTextBreaksAfterBreakCharactersAndAtNewlines() {
        Font font = GameTables.font;
        // A newline ends a line and adds an empty entry, so "ab\ncd" becomes "ab", "", "cd".
        assertEquals(Arrays.asList("ab", "", "cd"), Draw.wrapText("ab\ncd", font, 100, " "));
        // The width fits "aaaa bb" but not the whole text, so the line breaks after the space, and
        // the space stays on the first line.
        assertEquals(Arrays.asList("aaaa ", "bbbb"), Draw.wrapText("aaaa bbbb", font, font.stringWidth("aaaa bb"), " "));
        assertEquals("no break character: the width decides", Arrays.asList("aaa", "aaa", "aa"),
                Draw.wrapText("aaaaaaaa", font, font.stringWidth("aaa"), " "));

        // Rects at (0,0) and (9,9), each 10 wide and high, share one pixel, so they overlap. A
        // rect starting at x 10 only touches the first one.
        assertTrue(Draw.intersects(new Rect(0, 0, 10, 10), new Rect(9, 9, 10, 10)));
        assertFalse("a shared edge is no overlap", Draw.intersects(new Rect(0, 0, 10, 10), new Rect(10, 0, 10, 10)));
    }

    /**
     * The timeout catches a replace that rescans its own output. For "aba" with "a" to "aa",
     * scanning must resume after each inserted "aa" to give "aabaa". An empty search text leaves
     * the input unchanged.
     */
    @Test(timeout = 20000)
    public void replaceScansOnPastTheTextItPutsIn() {
        assertEquals("甲，乙，", Draw.replace("甲,乙,", ",", "，"));
        assertEquals("aabaa", Draw.replace("aba", "a", "aa"));
        assertEquals("ab", Draw.replace("ab", "", "x"));
    }

    @Test
    public void theWinTrackHasASlotAndTheVolumeReachesThePlayingTrack() {
        pastIntro();
        MusicPlayer music = game.music;
        assertFalse(music.isPlaying(MusicPlayer.TRACK_WIN));
        int[] level = {-1};
        Object[] volume = new Object[1];
        // One handler serves both proxies. setLevel records its argument, getControl hands out the
        // VolumeControl proxy, and every other call returns null.
        InvocationHandler track = (proxy, method, args) -> {
            if (method.getName().equals("setLevel")) {
                level[0] = (Integer) args[0];
                return args[0];
            }
            return method.getName().equals("getControl") ? volume[0] : null;
        };
        ClassLoader loader = Player.class.getClassLoader();
        volume[0] = Proxy.newProxyInstance(loader, new Class<?>[] {VolumeControl.class}, track);
        Player win = (Player) Proxy.newProxyInstance(loader, new Class<?>[] {Player.class}, track);
        // The proxy player fills the win track's slot and is made current, so play and setVolume
        // act on it. Afterwards the slot and currentTrack are cleared again.
        edit(() -> {
            game.settings.soundOn = true;
            music.players[MusicPlayer.TRACK_WIN] = win;
            music.currentTrack = MusicPlayer.TRACK_WIN;
            music.play(MusicPlayer.TRACK_WIN);
            music.setVolume((byte) 40);
            music.players[MusicPlayer.TRACK_WIN] = null;
            music.currentTrack = -1;
        });
        assertEquals(40, level[0]);
    }
}
