/*
 * Declares a screen's release, pause toggle and per-frame byte-returning tick.
 */
package app.battle;

public interface Screen {
    void release();
    void setPaused(boolean paused);
    byte tick();
}
