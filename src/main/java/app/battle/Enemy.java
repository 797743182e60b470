/*
 * Runs one computer-controlled enemy on every frame. update() chooses moves with a four-phase AI
 * and applies the enemy's attack to the player. animate() steps a sprite sequence that shows each
 * frame for two calls and finishes the death. draw() paints the current frame, mirrored according
 * to facing. The AI reaches the animation only through applyInput() and setStatus(), which set
 * status, facing and the frame counters that animate() reads. Shared state lives on BattleScene:
 * the player, camera, stage bounds, random source, pickups, score and the object list checked for
 * a cleared stage.
 */
package app.battle;

/**
 * Computer-driven fighter. update() runs the AI and hit test, animate() advances animation and
 * death, and draw() draws.
 */
public class Enemy extends GameObject {

    /**
     * groundOffset counts up from the bottom of the play area, so posY = playHeight -
     * groundOffset; playHeight 200 and groundOffset 60 give posY 140. speedX and speedY are pixels
     * per wander step, and the chase and retreat phases add to them.
     */
    public Enemy(BattleScene battleScene, int enemyType, int startX, int groundOffset) {
        speedX = 3;
        speedY = 2;
        battle = battleScene;
        type = enemyType;
        // Only types 0, 1 and 2 set health, maxHealth and damage. FRAME_TABLE and OFFSETS also have
        // rows only for these three.
        if(type == 0) {
            health = 100;
            maxHealth = 100;
            damage = 5;
        } else
        if(type == 1) {
            health = 150;
            maxHealth = 150;
            damage = 6;
        } else
        if(type == 2) {
            health = 3000;
            maxHealth = 3000;
            damage = 10;
        }
        posX = startX;
        posY = battle.playHeight - groundOffset;
        // hitBox.x copies the spawn posX only here, since nothing else in this class assigns
        // hitBox; w and h fix the box at 19 by 9.
        hitBox.x = posX;
        facing = 0;
        hitBox.w = 19;
        hitBox.h = 9;
    }

    /**
     * Maps an input byte to status and facing. 0 stops a walk, bit 8 faces left (facing 0), bit 16
     * faces right (facing 1), and any other nonzero value such as 2 or 4 only starts walking. Bit
     * 8 is tested first, so it wins when both bits are set. Walking starts only from idle, so an
     * attack (2) or hit (9) in progress is not cut short, and facing stays fixed while status is
     * 2.
     */
    public void applyInput(byte input) {
        prevKeys = keys;
        keys = input;
        // animate() counts this down; after 3 calls with no new input, prevKeys catches up with
        // keys.
        keyTimer = 3;
        if(keys == 0) {
            if(status == 1)
                setStatus((byte)0);
        } else
        if((keys & 8) == 8) {
            if(status != 2)
                facing = 0;
            if(status == 0)
                setStatus((byte)1);
        } else
        if((keys & 0x10) == 16) {
            if(status != 2)
                facing = 1;
            if(status == 0)
                setStatus((byte)1);
        } else
        if(status == 0)
            setStatus((byte)1);
    }

    /**
     * Restarts the frame sequence so animate() shows its first frame next call. Going idle turns the
     * enemy toward the player, and status 9 pauses the AI for 6 update() calls.
     */
    public void setStatus(byte newStatus) {
        status = newStatus;
        frameTimer = 2;
        frameIndex = 0;
        if(status == 0) {
            // Equal posX is not greater, so an enemy level with the player faces right (1).
            if(posX > battle.player.posX)
                facing = 0;
            else
                facing = 1;
        } else
        if(status == 9)
            waitTimer = 6;
    }

    /**
     * AI update for a live, active enemy. Until awake is set the enemy stays put. It wakes once
     * posX is strictly between cameraX-30 and cameraX+screenWidth+25, slightly narrower than
     * draw()'s draw window.
     */
    public void update() {
        // A dead enemy gets no AI here; its remaining work, the blink and removal, happens in
        // animate().
        if(active != 0 && health > 0) {
            // A positive waitTimer swallows the whole call, hit test included. It is set to 6 by a
            // hit (status 9) and after each attack animation.
            if(waitTimer > 0) {
                waitTimer--;
                return;
            }
            if(awake) {
                // aiPhase 0 wanders, 1 closes in and attacks, 2 retreats and 3 stands idle.
                // stepTimer and phaseCounter are shared between phases and reset only on the
                // switches that need them.
                switch(aiPhase) {
                case 0: // '\0'
                    // While posY is less than the band's top (playHeight - groundBounds[stage][0])
                    // plus 4, the enemy first steps down at speedY+1 per call. Input 4 here only
                    // starts the walk animation.
                    if(posY < battle.playHeight - LevelData.groundBounds[battle.stageIndex][0] + 4) {
                        nextInput = 4;
                        applyInput((byte)nextInput);
                        posY += speedY + 1;
                        break;
                    }
                    // A direction is chosen only when stepTimer is 0 and is then held for the
                    // whole segment. About 40% of the time the enemy moves vertically toward the
                    // middle of the band: down (4) when above the midpoint, else up (2). Otherwise
                    // it moves horizontally toward the screen centre, right (16) when left of
                    // cameraX + screenWidth/2.
                    if(stepTimer == 0)
                        if(Math.abs(battle.game.random.nextInt() % 100) < 40) {
                            if(posY < battle.playHeight - (LevelData.groundBounds[battle.stageIndex][0] + LevelData.groundBounds[battle.stageIndex][1]) / 2)
                                nextInput = 4;
                            else
                                nextInput = 2;
                        } else
                        if(posX < battle.cameraX + GameTables.screenWidth / 2)
                            nextInput = 16;
                        else
                            nextInput = 8;
                    stepTimer++;
                    applyInput((byte)nextInput);
                    // Each step is clamped. x stays within 0..levelWidths[stage]. y stays between
                    // the top edge plus 10 and the bottom edge (playHeight -
                    // groundBounds[stage][1]) minus 10.
                    if(nextInput == 16) {
                        posX += speedX;
                        if(posX > LevelData.levelWidths[battle.stageIndex])
                            posX = LevelData.levelWidths[battle.stageIndex];
                    } else
                    if(nextInput == 8) {
                        posX -= speedX;
                        if(posX < 0)
                            posX = 0;
                    } else
                    if(nextInput == 2) {
                        posY -= speedY;
                        if(posY < battle.playHeight - LevelData.groundBounds[battle.stageIndex][0] + 10)
                            posY = battle.playHeight - LevelData.groundBounds[battle.stageIndex][0] + 10;
                    } else
                    if(nextInput == 4) {
                        posY += speedY;
                        if(posY > battle.playHeight - LevelData.groundBounds[battle.stageIndex][1] - 10)
                            posY = battle.playHeight - LevelData.groundBounds[battle.stageIndex][1] - 10;
                    }
                    // nextInt() % 4 lies in -3..3, so a segment ends after 12 to 18 calls.
                    // Resetting stepTimer to 0 makes the next call pick a fresh direction.
                    if(stepTimer > 14 + battle.game.random.nextInt() % 4) {
                        stepTimer = 0;
                        // A roll of 0..49 counts a finished segment, and once phaseCounter reaches
                        // 4 to 6 (over 4 plus -1..1) the enemy starts chasing. A roll of 50..79
                        // goes to the idle pause of phase 3, and 80..99 chases at once. Every
                        // chase starts through setStatus(0), so the enemy first turns to the
                        // player.
                        int roll = Math.abs(battle.game.random.nextInt() % 100);
                        if(roll < 50) {
                            phaseCounter++;
                            if(phaseCounter > 4 + battle.game.random.nextInt() % 2) {
                                phaseCounter = 0;
                                aiPhase = 1;
                                setStatus((byte)0);
                            }
                        } else
                        if(roll < 80)
                            aiPhase = 3;
                        else {
                            phaseCounter = 0;
                            aiPhase = 1;
                            setStatus((byte)0);
                        }
                    }
                    break;

                case 1: // '\001'
                    // Beyond 45 px horizontally, close in faster than wandering while easing to
                    // within 4 px of the player's row. These moves are not clamped to the health.
                    if(posX > battle.player.posX + 45) {
                        applyInput((byte)8);
                        posX -= speedX + 2;
                        if(posY > battle.player.posY + 4)
                            posY -= speedY + 1;
                        else
                        if(posY < battle.player.posY - 4)
                            posY += speedY + 1;
                        break;
                    }
                    if(posX < battle.player.posX - 45) {
                        applyInput((byte)16);
                        posX += speedX + 2;
                        if(posY > battle.player.posY + 4)
                            posY -= speedY + 1;
                        else
                        if(posY < battle.player.posY - 4)
                            posY += speedY + 1;
                        break;
                    }
                    // Within 45 px horizontally, the enemy first lines up vertically at speedY+1
                    // per call. Input 16 here keeps the walk animation running and sets facing to
                    // right.
                    if(posY > battle.player.posY + 4) {
                        applyInput((byte)16);
                        posY -= speedY + 1;
                    } else
                    if(posY < battle.player.posY - 4) {
                        applyInput((byte)16);
                        posY += speedY + 1;
                    } else
                    if(status != 9 && status != 2) {
                        setStatus((byte)2);
                        facing = (byte)(posX <= battle.player.posX ? 1 : 0);
                        shotTimer++;
                        // nextInt() % 1 is always 0, so the threshold is 0 and the first attack
                        // already switches to the retreat phase.
                        if(shotTimer > 0 + battle.game.random.nextInt() % 1) {
                            shotTimer = 0;
                            aiPhase = 2;
                        }
                    }
                    break;

                // Back away from the player for 13 to 21 steps (16 plus -4..4, exceeded). Reaching
                // a health edge ends the retreat early.
                case 2: // '\002'
                    stepTimer++;
                    // The retreat moves away at speedX+1 = 4 px per call: right when already right
                    // of the player, otherwise left, so an equal posX retreats left.
                    if(posX > battle.player.posX) {
                        applyInput((byte)16);
                        posX += speedX + 1;
                        if(posX > LevelData.levelWidths[battle.stageIndex]) {
                            posX = LevelData.levelWidths[battle.stageIndex];
                            phaseCounter = 0;
                            aiPhase = 3;
                        }
                    } else {
                        applyInput((byte)8);
                        posX -= speedX + 1;
                        if(posX < 0) {
                            posX = 0;
                            phaseCounter = 0;
                            aiPhase = 3;
                        }
                    }
                    if(stepTimer > 16 + battle.game.random.nextInt() % 5) {
                        stepTimer = 0;
                        aiPhase = 3;
                    }
                    break;

                case 3: // '\003'
                    // stepTimer is 0 after the timed exits from phases 0 and 2, so setStatus(0)
                    // stops the walk then, and the pause lasts 17 to 25 calls (over 20 plus
                    // -4..4). A retreat that hit an edge arrives with stepTimer unchanged.
                    if(stepTimer == 0)
                        setStatus((byte)0);
                    stepTimer++;
                    if(stepTimer > 20 + battle.game.random.nextInt() % 5) {
                        stepTimer = 0;
                        // About 80% of pauses return to wandering. The rest chase, again entered
                        // through idle.
                        if(Math.abs(battle.game.random.nextInt() % 10) < 8)
                            aiPhase = 0;
                        else {
                            aiPhase = 1;
                            phaseCounter = 0;
                            setStatus((byte)0);
                        }
                    }
                    break;
                }
                // Only the vertical gap matters: under 8 px to the player's posY plus
                // ARC_TABLE[attackTimer]. Player statuses 5 and 6 take no damage. The test repeats on
                // every call while status stays 2.
                if(battle.player.health > 0 && status == 2 && Math.abs(posY - (battle.player.posY + GameTables.ARC_TABLE[battle.player.attackTimer])) < 8) {
                    // With facing 1 the player is to the right. The hit nudges this enemy 2 px
                    // right and turns the player left, toward it; facing 0 mirrors this. The
                    // branches need opposite facing, so a call lands at most one hit, adding 2
                    // rage each time.
                    if(battle.player.animState != 5 && battle.player.animState != 6 && facing == 1) {
                        battle.player.health -= damage;
                        battle.player.rage += 2;
                        posX += 2;
                        battle.player.facing = 0;
                        battle.player.setStatus((byte)9);
                    }
                    if(facing == 0 && (battle.player.animState != 5 && battle.player.animState != 6)) {
                        battle.player.health -= damage;
                        battle.player.rage += 2;
                        posX -= 2;
                        battle.player.facing = 1;
                        battle.player.setStatus((byte)9);
                    }
                    // Clamp after both possible hits: health stays at 0 or above and rage at
                    // maxRage or below.
                    if(battle.player.health < 0)
                        battle.player.health = 0;
                    if(battle.player.rage > battle.player.maxRage)
                        battle.player.rage = battle.player.maxRage;
                }
            } else
            if(posX > battle.cameraX - 30 && posX < battle.cameraX + GameTables.screenWidth + 25)
                awake = true;
        }
    }

    /**
     * Each entry of FRAME_TABLE[type][status] stays on screen for 2 calls. spriteFrame is loaded
     * when frameTimer is 2, and at 0 the index either advances or the sequence ends. frameTimer 0
     * holds the last frame until setStatus() resets it to 2.
     */
    public void animate() {
        if(keyTimer > 0) {
            keyTimer--;
            if(keyTimer == 0)
                prevKeys = keys;
        }
        if(frameTimer > 0) {
            if(frameTimer == 2)
                spriteFrame = FRAME_TABLE[type][status][frameIndex];
            frameTimer--;
            if(frameTimer == 0 && frameIndex < FRAME_TABLE[type][status].length - 1) {
                frameIndex++;
                frameTimer = 2;
            } else
            if(frameTimer == 0) {
                // At the end of a sequence, an attack returns to idle with a 6-call pause
                // (setStatus leaves waitTimer alone). A hit returns to idle, or starts dying once
                // health is gone. Statuses 10 and 11 hold their last entry, and all others loop.
                // For type 0 the attack shows frames 3 and 4, for 4 calls in all, with the hit
                // test in update() running on each.
                if(status == 2) {
                    waitTimer = 6;
                    setStatus((byte)0);
                } else
                if(status == 9) {
                    if(health > 0)
                        setStatus((byte)0);
                    else
                        setStatus((byte)10);
                } else
                if(status != 11 && status != 10) {
                    frameIndex = 0;
                    frameTimer = 2;
                }
            }
        }
        // The dying sequence alternates -1, which draw() skips, with a frame, so the body blinks.
        // After 16 calls the enemy is removed.
        if(status == 10) {
            // Types 0 and 1 have 7 blink entries (14 calls) and type 2 has 8 (16 calls), so the
            // blink is over by the time deathTimer reaches 16.
            deathTimer++;
            if(deathTimer >= 16) {
                active = 0;
                // A pickup of kind 0 drops only when nextInt() % 10 comes out from -9 to -6.
                if(battle.game.random.nextInt() % 10 < -5)
                    battle.pickups.addElement(new Pickup(battle, (byte)0, posX, posY));
                // The stage counts as cleared when no gameObjects entry has active > 0. This
                // enemy's active was zeroed just above, so it does not count if it is listed.
                boolean allDefeated = true;
                for(int i = 0; i < battle.gameObjects.length; i++)
                    if(battle.gameObjects != null && battle.gameObjects[i].active > 0) {
                        allDefeated = false;
                        break;
                    }

                if(allDefeated)
                    battle.stageCleared = true;
                // Each kill scores 20 times (type + 1): 20, 40 or 60.
                battle.score += 20 * (type + 1);
                battle.selectedEnemy = -1;
            }
        }
    }

    public void draw() {
        if(active == 0)
            return;
        // The window includes both bounds, 30 px past each screen edge. A spriteFrame of -1 draws
        // nothing, which gives the dying blink.
        if(posX >= battle.cameraX - 30 && posX <= battle.cameraX + GameTables.screenWidth + 30) {
            if(spriteFrame >= 0)
                if((facing & 1) == 1) {
                    battle.enemySprites[spriteFrame].setTransform(0);
                    // Right-facing placement: with posX 100, cameraX 40 and an x offset of 13, the
                    // image's left edge lands at screen x 47.
                    battle.enemySprites[spriteFrame].setPosition(posX - OFFSETS[type][spriteFrame][0] - battle.cameraX, posY - OFFSETS[type][spriteFrame][1]);
                    battle.enemySprites[spriteFrame].paint(battle.game.bufferGraphics);
                } else {
                    battle.enemySprites[spriteFrame].setTransform(2);
                    // Left-facing placement uses transform 2 and measures the offset from the
                    // image's far side. The same numbers give 100 + 13 - width - 40, that is 73
                    // minus the image width.
                    battle.enemySprites[spriteFrame].setPosition(posX + OFFSETS[type][spriteFrame][0] - battle.enemySprites[spriteFrame].getWidth() - battle.cameraX, posY - OFFSETS[type][spriteFrame][1]);
                    battle.enemySprites[spriteFrame].paint(battle.game.bufferGraphics);
                }
            if(status == 10);
        }
    }

    static final byte STATE_IDLE = 0;
    static final byte STATE_MOVE = 1;
    static final byte STATE_FIRE = 2;
    static final byte STATE_HIT = 3;
    BattleScene battle;
    int type;
    /**
     * Health taken from the player per hit: 5, 6 or 10 by type.
     */
    int damage;
    byte keys;
    byte prevKeys;
    int keyTimer;
    int waitTimer;
    /**
     * A frame id that indexes enemySprites and OFFSETS[type]; -1 means nothing is drawn.
     */
    int spriteFrame;
    int deathTimer;
    /**
     * The row of FRAME_TABLE[type] being played: 0 idle, 1 walking, 2 attacking, 9 hit, 10 dying.
     */
    byte status;
    int nextInput;
    int speedX;
    int speedY;
    byte aiPhase;
    /**
     * Counts calls within the current wander segment, retreat or idle pause.
     */
    int stepTimer;
    int shotTimer;
    /**
     * Wander segments finished since the last chase. It is reset when a chase starts or when a
     * retreat reaches a level edge.
     */
    int phaseCounter;
    /**
     * Indexed [type][sprite frame]: the offset from posX/posY to the image's corner. Type 2 has 9
     * entries and the others 8; every frame id in FRAME_TABLE must index here and in enemySprites.
     */
    static final int OFFSETS[][][] = {
        {
            {
                13, 54
            }, {
                18, 53
            }, {
                18, 53
            }, {
                20, 55
            }, {
                28, 44
            }, {
                30, 52
            }, {
                28, 18
            }, {
                19, 36
            }
        }, {
            {
                11, 54
            }, {
                19, 55
            }, {
                19, 55
            }, {
                16, 55
            }, {
                20, 55
            }, {
                16, 52
            }, {
                16, 18
            }, {
                19, 36
            }
        }, {
            {
                14, 54
            }, {
                18, 52
            }, {
                20, 53
            }, {
                26, 62
            }, {
                30, 65
            }, {
                27, 69
            }, {
                38, 58
            }, {
                12, 51
            }, {
                5, 54
            }
        }
    };
    /**
     * Indexed [type][status][frameIndex], with rows for statuses 0 to 11. Rows 5 to 8 are empty,
     * and animate() reads element 0 whenever frameTimer is 2, so those statuses must not be set.
     */
    static final byte FRAME_TABLE[][][] = {
        {
            {
                3
            }, {
                1, 0, 2, 0
            }, {
                3, 4
            }, {
                3, 4
            }, {
                3, 4
            }, new byte[0], new byte[0], new byte[0], new byte[0], {
                5
            }, {
                -1, 5, -1, 5, -1, 5, -1
            }, {
                -1
            }
        }, {
            {
                0
            }, {
                1, 0, 2, 0
            }, {
                3, 4
            }, {
                3, 4
            }, {
                3, 4
            }, new byte[0], new byte[0], new byte[0], new byte[0], {
                5
            }, {
                -1, 5, -1, 5, -1, 5, -1
            }, {
                -1
            }
        }, {
            {
                0
            }, {
                1, 0, 2, 0
            }, {
                3, 4, 5, 6, 7
            }, {
                3, 4, 5, 6, 7
            }, {
                3, 4, 5, 6, 7
            }, new byte[0], new byte[0], new byte[0], new byte[0], {
                8
            }, {
                -1, 8, -1, 8, -1, 8, -1, 8
            }, {
                -1
            }
        }
    };
}
