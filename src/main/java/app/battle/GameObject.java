/*
 * Plain mutable state for one object in play: position, health, timers, input, counters and five
 * Rect boxes, plus a BattleScene back-reference. Apart from advance it has no logic. Its five hook
 * methods have empty bodies, so calling them on a plain GameObject does nothing, and subclasses
 * can override them.
 */
package app.battle;

public class GameObject {

    boolean awake = false;
    byte stateA;
    byte stateB;
    byte stateC;
    byte stateD;
    byte stateE;
    int hp;
    byte mode;
    int exp;
    int gold;
    Rect hitBox;
    Rect bodyBox;
    int turnCount;
    Rect areaBox;
    int stepCount;
    int limit;
    byte facing;
    int speed;
    int lives;
    int ammo;
    int combo;
    int bonus;
    int health = 0;
    Rect spawnBox;
    byte phaseCode;
    int maxCount;
    int minCount;
    BattleScene scene;
    byte tag;
    Rect iconBox;
    int count;
    int index;
    int posX;
    int posY;
    int maxHealth;
    int power;
    byte animState;
    int frameTimer;
    int frameIndex;
    int frameId;
    int delay;
    int timer;
    int attackTimer;
    byte input;
    byte prevInput;
    int inputTimer;
    int runFlag;
    int walkSpeed;
    int climbSpeed;
    // 1 while the object is in play, 0 once it is removed.
    int active = 1;
    int animDelay;
    int velocity;
    int pendingHit;
    int actionStep;

    /**
     * Non-zero defaults are lives 1, maxCount 8, minCount 5, stateE 1 and active 1; each of the
     * five Rect fields is allocated, so none starts null.
     */
    public GameObject() {
        this.hp = 0;
        this.gold = 0;
        this.combo = 0;
        this.bonus = 0;
        this.lives = 1;
        this.maxCount = 8;
        this.minCount = 5;
        this.spawnBox = new Rect();
        this.iconBox = new Rect();
        this.bodyBox = new Rect();
        this.stateE = 1;
        this.stateB = 0;
        this.stateC = 0;
        this.stateD = 0;
        this.stateA = 0;
        this.areaBox = new Rect();
        this.hitBox = new Rect();
    }

    /**
     * Counts one more turn and sets stepCount back to 16, whatever value it held.
     */
    public void advance() {
        this.turnCount++;
        this.stepCount = 16;
    }

    public void setStatus(byte status) {
    }

    public void animate() {
    }

    public void update() {
    }

    public void draw() {
    }

    public void afterUpdate() {
    }
}
