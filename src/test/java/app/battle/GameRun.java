package app.battle;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;

/**
 * Starts the MIDlet in MicroEmulator's headless host (once per test JVM), presses keys through
 * GameCanvas and waits for the frame loop. Waits count frames, with a generous time bound.
 */
abstract class GameRun {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42, POUND = 35;
    static final int UP = '2', LEFT = '4', FIRE = '5', RIGHT = '6', DOWN = '8', JUMP = '9';

    static GameCanvas game;

    @BeforeClass
    public static void startMidlet() {
        if (game == null) {
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "app.battle.nurturanceMID"});
            waitFor("the game loop", () -> nurturanceMID.canvas != null && nurturanceMID.canvas.frameTick > 0);
            game = nurturanceMID.canvas;
        }
    }

    /** Ends the intro if the game is still in it, then waits for the main menu. */
    static void pastIntro() {
        waitFor("the intro or the menu", () -> game.menuScene.state >= MenuScreen.STATE_MAIN);
        if (game.menuScene.state == MenuScreen.STATE_INTRO) {
            waitFor("the intro's wipe", () -> game.drawPhase == 0);
            press(FIRE);
        }
        menuReady();
    }

    /** Polls until cond holds; fails after 4000 frames or 5 minutes, whichever comes first. */
    static void waitFor(String what, BooleanSupplier cond) {
        long start = System.currentTimeMillis();
        long firstFrame = game == null ? 0 : game.frameTick;
        while (!cond.getAsBoolean()) {
            if ((game != null && game.frameTick - firstFrame > 4000) || System.currentTimeMillis() - start > 300000) {
                fail("waited in vain for " + what);
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void frames(int n) {
        long end = game.frameTick + n;
        waitFor(n + " frames", () -> game.frameTick >= end);
    }

    /** Holds a key until at least `frames` whole frames have seen it. */
    static void hold(int key, int frames) {
        game.keyPressed(key);
        frames(frames + 1);
        game.keyReleased(key);
    }

    static void press(int key) {
        hold(key, 1);
    }

    /** Runs a change between two frames, while the game thread sleeps out its frame. */
    static void edit(Runnable change) {
        waitFor("the frame's sleep", () -> game.gameThread.getState() == Thread.State.TIMED_WAITING);
        change.run();
    }

    static boolean onMainMenu() {
        return game.sceneId == GameCanvas.SCENE_MENU && game.menuScene.state == MenuScreen.STATE_MAIN
                && game.drawPhase == 0 && game.menuScene.nextState == MenuScreen.STATE_ACTIVE;
    }

    /** Waits for the main menu to take keys: frame open, no wipe, no cursor lock. */
    static void menuReady() {
        waitFor("the main menu", () -> onMainMenu() && game.menuScene.animOffset >= 60 && game.menuScene.animStep == 0);
    }

    /** Moves the main-menu cursor to the entry and confirms it. */
    static void choose(int entry) {
        menuReady();
        while (game.menuScene.selectedIndex != entry) {
            press(DOWN);
            waitFor("the cursor lock", () -> game.menuScene.animStep == 0);
        }
        press(FIRE);
    }

    static ChapterScreen chapter() {
        return game.chapterScene;
    }

    static StoryScreen story() {
        return game.storyScene;
    }

    static BattleScene battle() {
        return (BattleScene) game.activeScene;
    }

    static void settled(byte scene) {
        waitFor("scene " + scene, () -> game.sceneId == scene && game.drawPhase == 0 && game.nextSceneId == GameCanvas.SCENE_ONE);
    }

    /** Opens the story's or the battle's pause menu, picks 退出 and confirms it. */
    static void quitToMenu() {
        press(SOFT_LEFT);
        if (game.sceneId == GameCanvas.SCENE_BATTLE) {
            waitFor("the battle menu", () -> battle().menuOpen && battle().menuSpeed == 0);
        } else {
            waitFor("the story menu", () -> chapter().menuOpen && chapter().slideSpeed == 0);
        }
        press(UP);
        press(FIRE);
        waitFor("the exit prompt", () -> game.showingMessage);
        press(FIRE);
        menuReady();
    }

    /** Saves story step storyStep + 1 and loads it through Continue. */
    static void continueAt(int storyStep) {
        menuReady();
        edit(() -> {
            game.storyStep = storyStep;
            game.settings.save();
        });
        choose(1);
        settled(GameCanvas.SCENE_STORY);
    }

    /** Plays the mission screen of the stage through to its battle. */
    static BattleScene enterBattle(int stage) {
        continueAt(2 + stage);
        press(FIRE);
        settled(GameCanvas.SCENE_BATTLE);
        waitFor("the battle", () -> battle() != null && battle().transitionState == 0 && battle().player != null);
        return battle();
    }
}
