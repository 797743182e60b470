/*
 * Plays background music from MIDI resources through the Mobile Media API, with one Player per
 * track slot. play() is the main entry and respects the host's sound setting. On a track change it
 * stops every slot, rebuilds that slot's player from its resource and starts it. A repeated call
 * for the current track only restarts the existing player. stopTrack() halts and releases a slot
 * but keeps its object, while closePlayer() discards it.
 */
package app.battle;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Three MIDI slots (menu, battle, win); play() keeps at most one sounding and records it in
 * currentTrack and currentPlayer.
 */
public class MusicPlayer {

    public MusicPlayer(GameCanvas midlet) {
        host = midlet;
        players = new Player[3];
        currentTrack = -1;
    }

    /**
     * level goes to VolumeControl.setLevel, which takes 0 to 100. With no current player or no
     * such control, nothing changes.
     */
    public void setVolume(byte level) {
        if(currentPlayer == null)
            return;
        try {
            VolumeControl volumecontrol = (VolumeControl)((Controllable) currentPlayer).getControl("VolumeControl");
            if(volumecontrol != null)
                volumecontrol.setLevel(level);
        }
        catch(Exception exception) { }
    }

    public boolean isPlaying(byte track) {
        // 400 is the Player STARTED state, so only a sounding slot counts as playing.
        if(players[track] != null && players[track].getState() == 400)
            return true;
        else
            return false;
    }

    public void closePlayer(byte track) {
        try {
            if(players[track] != null) {
                players[track].stop();
                players[track].deallocate();
                players[track].close();
                players[track] = null;
            }
        }
        catch(Exception exception) { }
    }

    public void createPlayer(byte track) {
        try {
            // Track t is read from /res/(t+1).mid, so slots 0, 1 and 2 use 1.mid, 2.mid and 3.mid.
            // A load failure is only printed.
            InputStream inputstream = getClass().getResourceAsStream(new StringBuffer().append("/res/").append(track + 1).append(".mid").toString());
            players[track] = Manager.createPlayer(inputstream, "audio/midi");
        }
        catch(Exception exception) {
            System.out.println(new StringBuffer().append("DDGAudio Constructor: ").append(exception).toString());
        }
        // Menu and battle music (slots 0 and 1) loop forever with count -1; the win tune plays
        // once.
        if(track != 0 && track != 1)
            players[track].setLoopCount(1);
        else
            players[track].setLoopCount(-1);
    }

    public boolean isLoaded(byte track) {
        return players[track] != null;
    }

    public void load(byte track) {
        createPlayer(track);
    }

    public void play(byte track) {
        if(!host.settings.soundOn) {
            return;
        } else {
            // A negative track skips everything after the sound check. A new track costs a full
            // reload: its slot is closed and rebuilt, then realize() and prefetch() run before
            // start().
            if(track >= 0 && currentTrack != track) {
                stopAll();
                closePlayer(track);
                try {
                    createPlayer(track);
                    players[track].realize();
                    players[track].prefetch();
                }
                catch(Exception exception) { }
            }
            // stop() then start() resumes where the player stopped rather than rewinding.
            // currentTrack and currentPlayer are set only if start() succeeds.
            if(track >= 0)
                try {
                    players[track].stop();
                    players[track].start();
                    currentTrack = track;
                    currentPlayer = players[track];
                }
                catch(Exception exception1) { }
            return;
        }
    }

    public void stopAll() {
        for(byte track = 0; track < players.length; track++)
            stopTrack(track);

        // Only currentTrack is reset, so the next play() reloads whatever track it is given.
        currentTrack = -1;
    }

    public void stopTrack(byte track) {
        try {
            if(players[track] != null) {
                players[track].stop();
                // deallocate() releases the prefetched resources but keeps the Player object, so
                // isLoaded() stays true and a later start() must acquire them again.
                players[track].deallocate();
            }
        }
        catch(Exception exception) { }
    }

    GameCanvas host;
    Player players[];
    public byte currentTrack;
    public static final byte TRACK_MENU = 0;
    public static final byte TRACK_BATTLE = 1;
    public static final byte TRACK_WIN = 2;
    Player mainPlayer;
    Player currentPlayer;
}
