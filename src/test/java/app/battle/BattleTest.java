/*
 * Drives stage 0's battle through the live game loop. The setup enters the battle from the main
 * menu, switches every enemy off and puts the player at x 300 facing right with full health and no
 * rage. Each test then places only the enemies it needs beside the player, presses keys and waits
 * on conditions bounded by frame counts, changing state only through edit() between frames. A
 * battle still on screen after a test is left through its pause menu, so the next setup starts
 * from the main menu.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BattleTest extends GameRun {

    BattleScene b;
    Hero p;

    @Before
    public void inFirstBattle() {
        pastIntro();
        b = enterBattle(0);
        p = b.player;
        // Checked on the stage as entered, before the setup below turns every enemy off.
        for (GameObject enemy : b.gameObjects) {
            assertEquals("every enemy starts in play", 1, enemy.active);
        }
        // Only the enemies a test places take part.
        edit(() -> {
            for (GameObject enemy : b.gameObjects) {
                enemy.active = 0;
                enemy.health = 0;
            }
            p.posX = 300;
            p.facing = 1;
            // Rage starts at 0 so the strike test can read it as 2 per hit.
            p.rage = 0;
            p.health = p.maxHealth;
        });
    }

    @After
    public void leave() {
        if (game.sceneId == GameCanvas.SCENE_BATTLE) {
            quitToMenu();
        }
    }

    /** Puts enemy i back in play beside the player, its AI held still. */
    Enemy place(int i, int dx, int dy) {
        Enemy e = (Enemy) b.gameObjects[i];
        edit(() -> {
            e.active = 1;
            // Health is restored because the setup zeroed it, and both the strike and the leap
            // pass over enemies with no health.
            e.health = e.maxHealth;
            e.posX = p.posX + dx;
            e.posY = p.posY + dy;
            e.waitTimer = 1000000;
        });
        return e;
    }

    /** Lets the enemy's AI run from its close-in phase. */
    void attack(Enemy e) {
        edit(() -> {
            e.waitTimer = 0;
            e.awake = true;
            e.aiPhase = 1;
        });
    }

    @Test
    public void playerWalksInsideTheLevelAndTheCameraFollows() {
        int x = p.posX;
        hold(RIGHT, 5);
        int moved = p.posX - x;
        // Each of at least five updates moves walkSpeed (3), or twice that once runFlag is set, so
        // the distance is at least 15 and a multiple of 3.
        assertTrue(moved >= 5 * p.walkSpeed);
        assertEquals(0, moved % p.walkSpeed);

        edit(() -> p.posX = 25);
        hold(LEFT, 4);
        // From 25, two left steps of 3 reach 22 and then 19, which update() clamps to 20.
        assertEquals(20, p.posX);
        hold(UP, 40);
        assertEquals(b.playHeight - LevelData.groundBounds[0][0], p.posY);
        hold(DOWN, 40);
        assertEquals(b.playHeight - LevelData.groundBounds[0][1] - 5, p.posY);

        edit(() -> p.posX = 500);
        waitFor("the camera", () -> b.cameraX == p.posX - GameTables.screenWidth / 2);
        // The assertions expect 2000 to lie past the stage's end, so update() pulls the player
        // back to levelWidths[0] - 20.
        edit(() -> p.posX = 2000);
        waitFor("the camera at the level's end", () -> b.cameraX == LevelData.levelWidths[0] - GameTables.screenWidth);
        assertEquals(LevelData.levelWidths[0] - 20, p.posX);
    }

    @Test
    public void strikeHitsOnlyTheFacingSide() {
        // Both stand 30 px off on the same row, inside the 64 px hit zone, but update() only hits
        // enemies more than 5 px on the facing side.
        Enemy front = place(0, 30, 0);
        Enemy behind = place(1, -30, 0);
        press(FIRE);
        waitFor("the strike to end", () -> p.animState == Hero.STATE_IDLE);
        // Hits land on every update from the fourth strike frame, so their count can vary; three
        // hits would take 30 health at power 10 and give 6 rage.
        int lost = front.maxHealth - front.health;
        assertTrue(lost > 0);
        assertEquals(0, lost % p.power);
        assertEquals(2 * lost / p.power, p.rage);
        assertEquals(behind.maxHealth, behind.health);
    }

    @Test
    public void jumpRunsTheArcAndDodgesALinedUpAttack() {
        press(JUMP);
        // attackTimer 3 means the arc is under way before the enemy is placed and set loose.
        waitFor("the jump", () -> p.attackTimer >= 3);
        assertEquals(Hero.STATE_JUMP, p.animState);
        Enemy e = place(0, 20, 0);
        attack(e);
        waitFor("the attack", () -> e.status == 2);
        waitFor("the attack's end", () -> e.status != 2);
        assertTrue("still in the air", p.attackTimer > 0);
        assertEquals(p.maxHealth, p.health);
        // animate() resets attackTimer to 0 and returns to idle when it reaches ARC_TABLE.length,
        // so the last index is the final value in the air.
        waitFor("the top of the arc", () -> p.attackTimer == GameTables.ARC_TABLE.length - 1);
        waitFor("the landing", () -> p.attackTimer == 0);
        assertEquals(Hero.STATE_IDLE, p.animState);
    }

    @Test
    public void skillNeedsAFullBarAndHurtsEveryEnemyInView() {
        edit(() -> p.rage = 50);
        // The star key only starts the charge when rage equals maxRage (100), so at 50 nothing
        // changes.
        press(STAR);
        frames(3);
        assertEquals(Hero.STATE_IDLE, p.animState);
        assertEquals(50, p.rage);

        Enemy near = place(0, 60, 0);
        // The leap only hurts enemies within 30 px of the camera's view, so one 60 px away is hit
        // and one 600 px away is expected to be out of range.
        Enemy far = place(1, 600, 0);
        edit(() -> p.rage = p.maxRage);
        press(STAR);
        waitFor("the charge", () -> p.animState == Hero.STATE_CHARGE);
        waitFor("the leap", () -> p.animState == Hero.STATE_LEAP);
        waitFor("the leap's end", () -> p.animState == Hero.STATE_IDLE);
        assertEquals(0, p.rage);
        assertTrue(near.health < near.maxHealth);
        assertEquals(far.maxHealth, far.health);
    }

    @Test
    public void enemyClosesInHurtsAndBlinksOutWhenBeaten() {
        // Placed 100 px off and 10 px lower, with its hold lifted but not woken, so it has to wake
        // by itself.
        Enemy e = place(0, 100, 10);
        edit(() -> {
            e.waitTimer = 0;
            e.aiPhase = 1;
        });
        waitFor("the enemy to wake in view", () -> e.awake);
        waitFor("the enemy's attack", () -> p.health < p.maxHealth);
        assertTrue("it closed in", e.posX < p.posX + 100);
        // The loss is checked only as whole multiples of the enemy's damage, since it may hit more
        // than once.
        assertEquals(0, (p.maxHealth - p.health) % e.damage);

        waitFor("the player to recover", () -> p.animState == Hero.STATE_IDLE);
        edit(() -> {
            // Health equal to power lets one strike beat the enemy, and the large waitTimer keeps
            // it from acting.
            e.health = p.power;
            e.posX = p.posX + 30;
            e.posY = p.posY;
            e.waitTimer = 1000000;
            p.facing = 1;
        });
        press(FIRE);
        waitFor("the death", () -> e.status == 10);
        boolean[] blinked = {false};
        waitFor("the removal", () -> {
            blinked[0] |= e.spriteFrame < 0;
            return e.active == 0;
        });
        assertTrue(blinked[0]);
        assertEquals(20, b.score);
        assertTrue("前进 shows once the last enemy is gone", b.stageCleared);
    }

    @Test
    public void pickupHealsFiftyUpToTheMaximum() {
        edit(() -> {
            p.health = 100;
            // A type 0 pickup is dropped on the player's own spot and is expected to heal 50.
            b.pickups.addElement(new Pickup(b, (byte) 0, p.posX, p.posY));
        });
        waitFor("the pickup", () -> b.pickups.isEmpty());
        assertEquals(150, p.health);
        edit(() -> {
            // 20 below the maximum tests the cap: 280 plus 50 must stop at 300.
            p.health = p.maxHealth - 20;
            b.pickups.addElement(new Pickup(b, (byte) 0, p.posX, p.posY));
        });
        waitFor("the pickup", () -> b.pickups.isEmpty());
        assertEquals(p.maxHealth, p.health);
    }

    @Test
    public void stageEndLeadsOnOnlyAfterTheLastEnemy() {
        Enemy last = place(0, -200, 0);
        edit(() -> p.posX = LevelData.levelWidths[0]);
        hold(RIGHT, 3);
        frames(3);
        assertEquals(GameCanvas.SCENE_BATTLE, game.sceneId);

        edit(() -> {
            last.health = 0;
            last.setStatus((byte) 10);
        });
        waitFor("the 前进 marker", () -> b.stageCleared);
        hold(RIGHT, 3);
        settled(GameCanvas.SCENE_STORY);
        assertEquals(4, story().step);
        press(FIRE);
        settled(GameCanvas.SCENE_BATTLE);
        waitFor("the second battle", () -> battle().transitionState == 0);
        assertEquals(1, battle().stageIndex);
    }

    void fall() {
        Enemy e = place(0, 20, 0);
        // Health equal to one enemy hit lets a single hit send the player through the hurt state
        // into dying.
        edit(() -> p.health = e.damage);
        attack(e);
        waitFor("the fall", () -> p.animState == Hero.STATE_DYING);
    }

    @Test
    public void deathRespawnsWhileLivesRemainThenEndsTheGame() {
        fall();
        waitFor("the respawn", () -> p.animState == Hero.STATE_IDLE);
        assertEquals(p.maxHealth, p.health);
        assertEquals(0, p.rage);
        // animate() uses a life 17 dying updates in and respawn() restores full health and zero
        // rage; 1 life left means the stage began with 2.
        assertEquals(1, b.lives);
        assertEquals(GameCanvas.SCENE_BATTLE, game.sceneId);

        fall();
        menuReady();
        assertEquals(GameCanvas.SCENE_MENU, game.sceneId);
    }

    @Test
    public void aPlayerBeatenInTheAirStillFallsAndRespawns() {
        press(JUMP);
        waitFor("the jump", () -> p.attackTimer >= 3);
        // What an enemy's last hit does.
        edit(() -> {
            // With no health, animate() does not return to idle when the arc ends, and the hurt
            // state leads to dying.
            p.health = 0;
            p.setStatus(Hero.STATE_HURT);
        });
        waitFor("the fall", () -> p.animState == Hero.STATE_DYING);
        waitFor("the respawn", () -> p.health == p.maxHealth);
        assertEquals(Hero.STATE_IDLE, p.animState);
        assertEquals(1, b.lives);
    }

    @Test
    public void battlePauseMenuContinuesTogglesSoundAndQuits() {
        boolean sound = game.settings.soundOn;
        press(SOFT_LEFT);
        waitFor("the menu", () -> b.menuOpen && b.menuSpeed == 0);
        int x = p.posX;
        hold(RIGHT, 3);
        assertEquals("the battle stands still", x, p.posX);
        press(FIRE);
        waitFor("继续", () -> !b.menuOpen);

        press(SOFT_LEFT);
        waitFor("the menu", () -> b.menuOpen && b.menuSpeed == 0);
        press(DOWN);
        press(FIRE);
        assertTrue(b.soundMenuOpen);
        press(RIGHT);
        assertEquals(!sound, game.settings.soundOn);
        press(RIGHT);
        assertEquals(sound, game.settings.soundOn);
        press(DOWN);
        assertFalse(b.soundMenuOpen);
        press(FIRE);
        assertTrue(game.showingMessage);
        // SOFT_RIGHT declines the prompt and the battle stays; the two FIREs after it are expected
        // to confirm and reach the main menu.
        press(SOFT_RIGHT);
        assertFalse(game.showingMessage);
        assertEquals(GameCanvas.SCENE_BATTLE, game.sceneId);
        press(FIRE);
        press(FIRE);
        menuReady();
    }
}
