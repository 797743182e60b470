/*
 * The hero of the battle scene is driven by update(), animate() and draw(), which share animState,
 * frameId, attackTimer, posX and stepOffset. update() reads keys, moves and clamps the hero,
 * starts strikes, jumps and charges, applies strike hits to scene.gameObjects and ends by passing
 * the direction mask to setInput(). animate() steps the current animationTable row two calls per
 * entry and runs the jump-arc timer, the leap's rage drain and screen-wide damage, and the dying
 * countdown. draw() paints the chosen frame from scene.playerSprites, mirrored when facing left,
 * with afterimage trails; in this class animState changes only through setStatus().
 */
package app.battle;

import javax.microedition.lcdui.game.Sprite;

public class Hero extends GameObject {
	static final byte STATE_IDLE =0;

	static final byte STATE_WALK =1;
	static final byte STATE_STRIKE = 2;
	static final byte STATE_GUARD = 3;
	static final byte STATE_BLOCK = 4;
	static final byte STATE_CHARGE = 5;
	static final byte STATE_LEAP=6;
	static final byte STATE_FALL=7;
	static final byte STATE_JUMP = 8;
	static final byte STATE_HURT = 9;
	static final byte STATE_DYING = 10;
	static final byte STATE_DEFEAT = 11;



	/**
	 * Each entry is a frameId, an index into frameOffsets and scene.playerSprites, shown for two
	 * animate() calls; -1 draws nothing. Rows whose end animate() does not handle start over, so
	 * IDLE {0,1} repeats every four calls, while the leap row stops on its last entry.
	 */
	static final byte[][] animationTable = {
	    { 0,1 }, // IDLE
        { 2, 1,3,1}, // WALK
        { 8, 9, 10, 11, 12, 13 }, // STRIKE
        {  11, 12, 13},// GUARD
		{ 8, 9, 10},//BLOCK
		{  15,15,15 },//CHARGE
		{  4, 4,4,17,16,15, 17,16,15, 17,16,15 , 17,16,15},//LEAP
		{  2, 2,2,5,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4},//FALL
		{  6},// RECOIL
		{  14 },// HURT
		{ 12,-1  },                //DYING
		{ -1  }//DEFEAT
	};

	/**
	 * For each frameId, this is the point inside the image that draw() puts on (posX, posY).
	 * Facing right, frame 0 at posX 100, posY 150 with cameraX 0 is painted from (88, 96),
	 * ignoring the arc term. The table reaches index 18, one past the highest frameId 17, because
	 * the jump trail reads frameId+1.
	 */
	static final int[][] frameOffsets = {
		{ 12,54 },{ 12,54 },{ 14,53 },{ 14,52 },
		{ 22,48 },{ 22,48 },{ 17,59 },{ 17,59 },
		{ 16,55 },{ 18,58 },{ 21,70 },{ 32,45 },
		{ 32,44 },{ 52,44 },{ 25,55 },{ 26,50 },
		{ 31,52 },{ 39,51 },{ 38,51 },
	};



	/**
	 * rage gains 2 per enemy struck, is capped at maxRage, must equal maxRage for a charge and is
	 * drained by the leap.
	 */
	int rage, recoilSpeed, maxRage = 100;
	/**
	 * posX as it stood at the end of the last animate(); stepOffset and the jump trail compare it
	 * with posX to tell whether the hero moved.
	 */
	int previousX;
	/**
	 * stepOffset is the spacing unit of the running afterimages; comboStep is cleared when charge,
	 * leap or fall start and set to 1 by animate() during a leap or fall.
	 */
	int stepOffset = 0, comboStep;

	public Hero(BattleScene battleScene) {
		health = 300;
		maxHealth = 300;
		power = 10;
		walkSpeed = 3;
		climbSpeed = 2;
		scene = battleScene;
		rage = 0;
	}

	/**
	 * Called at the end of each update() that gets past its health and delay checks, with the bits
	 * applied that tick: 2 up, 4 down, 8 left, 0x10 right. input then holds the last tick's mask
	 * and prevInput the one before, which update() reads to spot a release and re-press.
	 */
	public void setInput(byte input) {
		prevInput = this.input;
		this.input = input;
		// prevInput keeps the previous mask, and after three animate() calls it is set to the
		// current one.
		inputTimer = 3;
		// An empty mask ends running, so runFlag survives only across ticks that apply some
		// direction.
		if(this.input == 0)
		{
			runFlag = 0;
			if(animState == STATE_WALK) setStatus(STATE_IDLE);
		}
		else if((this.input & 8) == 8)
		{
			facing = 0;
			if(animState == STATE_IDLE) setStatus(STATE_WALK);
		}
		else if((this.input & 0x10) == 0x10)
		{
			facing = 1;
			if(animState == STATE_IDLE) setStatus(STATE_WALK);
		}
		else if(animState == STATE_IDLE)
		{
			setStatus(STATE_WALK);
		}
	}

	/**
	 * Starts a state from the first entry of its row, also when it is already current, so calling
	 * it again restarts the animation.
	 */
	public void setStatus(byte status) {
		this.animState = status;
		frameTimer = 2; frameIndex = 0;
		if(animState == STATE_GUARD) recoilSpeed = 64;
		if(animState == STATE_GUARD || animState == STATE_BLOCK)
		{
			turnCount = 0;
		}
		else if(animState == STATE_CHARGE || animState == STATE_LEAP || animState == STATE_FALL)
		{
			// Zeroing attackTimer here also ends a jump arc in progress.
			runFlag = 0;
			comboStep = 0;
			attackTimer = 0;
		}
		else if(animState == STATE_HURT)
		{
			//受伤时清除攻击键状态
			scene.game.checkKey(GameCanvas.FLAG_FIRE, true);
			scene.game.checkKey(GameCanvas.FLAG_KEY_5, true);
		}
	}

	@Override
	public void update() {
		if(health<=0) return;
		// delay is set by guard, block and charge endings in animate(); while it counts down the
		// hero neither moves nor reads keys, and setInput() is not called.
		if(delay > 0)
		{
			delay--;
			return;
		}
		int move = 0;
		int climb = 0;
		int mask = 0;
		if(scene.game.checkKey(GameCanvas.FLAG_UP, false) ||
				scene.game.checkKey(GameCanvas.FLAG_KEY_2, false))
		{
			if ((!(animState == STATE_CHARGE || animState == STATE_LEAP || animState == STATE_STRIKE)) ) {
				climb = -climbSpeed;
				mask |= 2;
			}
        }
		else if(scene.game.checkKey(GameCanvas.FLAG_DOWN, false) ||
				scene.game.checkKey(GameCanvas.FLAG_KEY_8, false))
		{
			if ((!(animState == STATE_CHARGE || animState == STATE_LEAP || animState == STATE_STRIKE))) {
				climb = climbSpeed;
				mask |= 4;
			}
		}

		if(scene.game.checkKey(GameCanvas.FLAG_LEFT, false) ||
				scene.game.checkKey(GameCanvas.FLAG_KEY_4, false))
		{
			// Running example: left is applied one tick (input 8), nothing the next (setInput(0)
			// makes prevInput 8, input 0), then left again; the test below passes and runFlag
			// becomes 1.
			if ((!(animState == STATE_CHARGE || animState == STATE_LEAP || animState == STATE_STRIKE)) ) {
				//松开后再按同方向 进入快跑
				if(input == 0 && (prevInput & 8) == 8) runFlag = 1;
				// runFlag 1 doubles the step: a walkSpeed of 3 becomes 6.
				move = -walkSpeed*(1+runFlag);
				mask |= 8;
			}
		}
		else if(scene.game.checkKey(GameCanvas.FLAG_RIGHT, false) ||
				scene.game.checkKey(GameCanvas.FLAG_KEY_6, false))
		{
			if ((!(animState == STATE_CHARGE || animState == STATE_LEAP || animState == STATE_STRIKE)) ) {
				if(input == 0 && (prevInput & 0x10) == 0x10) runFlag = 1;
				move = walkSpeed*(1+runFlag);
				mask |= 0x10;
			}
		}
		else if(scene.game.checkKey(GameCanvas.FLAG_FIRE, false))
		{
			// Fire and key 5 sit in the same else-if chain as left and right, so a strike starts
			// only while neither is held, and only from idle or walk.
			if((animState==STATE_IDLE||animState==STATE_WALK)&&(animState !=STATE_CHARGE&&animState !=STATE_LEAP)){
				setStatus(STATE_STRIKE);}
		}
		else if(scene.game.checkKey(GameCanvas.FLAG_KEY_5, false))
		{
			if((animState==STATE_IDLE||animState==STATE_WALK)&&(animState !=STATE_CHARGE&&animState !=STATE_LEAP)){
				setStatus(STATE_STRIKE);}
		}
		else if(scene.game.checkKey(GameCanvas.FLAG_KEY_9, true) ||
				scene.game.checkKey(GameCanvas.FLAG_POUND, true))
		{
			if((animState !=STATE_CHARGE&&animState !=STATE_LEAP)){
                // attackTimer 0 means no arc is running; animate() then counts it up through
                // GameTables.ARC_TABLE.
                if(attackTimer == 0)
                {
                    attackTimer = 1;
                    setStatus(STATE_JUMP);
                }
            }
		}
		else if(rage==maxRage&&scene.game.checkKey(GameCanvas.FLAG_STAR, true)){
			if((animState !=STATE_CHARGE&&animState !=STATE_LEAP))
				setStatus(STATE_CHARGE);
		}

		setInput((byte)mask);

		// posX is kept 20 px inside each level edge: stage 0, 1000 wide, allows 20 to 980.
		posX += move;
		if(posX<20) posX=20;
		if(posX>LevelData.levelWidths[scene.stageIndex]-20) posX=LevelData.levelWidths[scene.stageIndex]-20;
		posY+=climb ;
		if(posY<scene.playHeight-LevelData.groundBounds[scene.stageIndex][0])
			posY=scene.playHeight-LevelData.groundBounds[scene.stageIndex][0];
		if(posY>scene.playHeight-LevelData.groundBounds[scene.stageIndex][1]-5)
			posY= scene.playHeight-LevelData.groundBounds[scene.stageIndex][1]-5;

		if(animState == STATE_STRIKE)
		{
            // Hits land from the fourth strike entry on (frameIndex 3 to 5) and repeat on every
            // update while that lasts, so an enemy in reach loses power and is set hurt each tick
            // of it.
            if(frameIndex > 2){
                boolean attacked = false;

                for(int i=0;i<scene.gameObjects.length;i++){
                   // In reach means posY within 7 px and posX within 63 px: the +16 and -48 bounds
                   // together allow a gap below 64.
                   if(scene.gameObjects[i]!=null&&scene.gameObjects[i].health>0&&Math.abs(posY-scene.gameObjects[i].posY)<8&&
                   (scene.gameObjects[i].posX+16>posX-48&&scene.gameObjects[i].posX-16<posX+48)){
                	   // Both sides also need more than 5 px of gap, so an enemy standing within 5
                	   // px of the hero's x is not hit.
                	   if((facing & 1) == 1) {//朝右只打右边的敌人
                       if(scene.gameObjects[i].posX>posX + 5) {
                       scene.gameObjects[i].health-=power;
                       rage+=2;
                        scene.gameObjects[i].posX+=2;
                        scene.gameObjects[i].setStatus(STATE_HURT);
                        scene.selectedEnemy = i;
                        attacked = true; }}
                       else {//朝左只打左边的敌人
                       if(scene.gameObjects[i].posX<posX - 5) {
                       scene.gameObjects[i].health-=power;
                       rage+=2;
                        scene.gameObjects[i].posX-=2;
                        scene.gameObjects[i].setStatus(STATE_HURT);
                        scene.selectedEnemy = i;
                        attacked = true;
                      }
                       }
                	   // Health is floored at 0, which other code reads as dead.
                	   if (scene.gameObjects[i].health<0) scene.gameObjects[i].health=0;
                	   if (rage>maxRage) rage=maxRage;
            }}
                if(attacked && animState == STATE_STRIKE)
                {
                    advance();
                }
            }
		}
		scene.clampCamera();
	}

	@Override
	public void animate() {

		if(stepCount > 0)
		{
			stepCount--;
			if(stepCount == 0) turnCount = 0;
		}
		if(inputTimer > 0)
		{
			if(--inputTimer == 0) prevInput = input;
		}
		if(frameTimer > 0)
		{
			if(frameTimer == 2)
			{
				frameId = animationTable[animState][frameIndex];
				if(animState == STATE_CHARGE && frameId == 6 && comboStep==0)
				{


					comboStep = 1;
				}

				if(animState == STATE_LEAP && comboStep == 0) {
					comboStep = 1;
				}
				if(animState == STATE_FALL && frameId == 4 && comboStep == 0) {
					comboStep = 1;
				}
			}
			frameTimer--;
			if(frameTimer == 0 && frameIndex < animationTable[animState].length-1)
			{
				frameIndex++; frameTimer = 2;
			}
			else if(frameTimer == 0)
			{
				if(animState == STATE_STRIKE)
				{
					setStatus(STATE_IDLE);
				}
				else if(animState == STATE_GUARD || animState == STATE_BLOCK)
				{
					delay = 7; setStatus(STATE_IDLE);
				}
				else if(animState == STATE_CHARGE )
				{
					// Charge hands over to the leap behind an 8-update input freeze; the leap row
					// has no ending here, and the rage drain below closes it.
					delay = 8;
					scene.clampCamera();
					setStatus(STATE_LEAP);
				}
				else if(animState == STATE_LEAP)
				{

				}
				//受伤
				else if(animState == STATE_HURT)
				{
					if(health>0)
						setStatus(STATE_IDLE);
					else setStatus(STATE_DYING);
				}
				else if(animState == STATE_DEFEAT || animState == STATE_DYING)
				{}
				else
				{
					frameIndex = 0; frameTimer = 2;
				}
			}
		}
		//攻击计数
		if(attackTimer > 0)
		{
			attackTimer++;
			// Reset before draw() runs, so ARC_TABLE[attackTimer] there stays in range. A player
			// without health is left to fall.
			if(attackTimer == GameTables.ARC_TABLE.length)
			{
				if(health > 0) setStatus(STATE_IDLE);
				attackTimer = 0;
			}
		}

		// stepOffset climbs 0, 2, 4, 6 while running and moving and falls by 2 otherwise; draw()
		// spaces the trail at twice and four times it.
		if(runFlag > 0 && previousX != posX)
		{
			if(stepOffset < 6)
			{
				stepOffset+=2;
			}
		}
		else
		{
			if(stepOffset > 0)
			{
				stepOffset -= 2;
			}
		}
		previousX = posX;
		if(animState == STATE_DYING)
		{
			timer++;
			// After 17 dying updates a life is used; at 0 gameOverTimer is set, otherwise
			// the player is revived.
			if(timer == 17)
			{
				// timer is tested with ==, so once the last life is gone and timer keeps counting,
				// the life is not taken again; respawn() puts timer back to 0 for the next death.
				scene.lives--;
				if(scene.lives==0){
					scene.gameOverTimer=1;
					System.gc();
				}
				else respawn();
			}
		}
		else if(animState == 6)//LEAP
		{
			// Each leap call costs 4 rage: from a full 100 the 25th call reaches 0 and ends the
			// leap, before the 15-entry row (30 calls) runs out; the damage loop still runs on
			// that call.
			rage-=4;
			if(rage<=0){ rage=0;setStatus(STATE_IDLE);}
			//伤害画面内所有敌人
			for(int i=0;i<scene.gameObjects.length;i++)
			{
				// Every living enemy within 30 px of the visible area loses 20 health per update of
				// the leap.
				if(scene.gameObjects[i]!=null&&
                        scene.gameObjects[i].health>0&&
						scene.gameObjects[i].posX>scene.cameraX-60/2&&
						scene.gameObjects[i].posX<scene.cameraX+GameTables.screenWidth+60/2)
				{

					// At 20 per call, a leap started at full rage takes up to 500 health from an
					// enemy that stays in view for all 25 calls.
					scene.gameObjects[i].health -= 20;
					if(scene.gameObjects[i].health<0) scene.gameObjects[i].health=0;
					if(scene.gameObjects[i].animState!=STATE_HURT){
						scene.gameObjects[i].setStatus(STATE_HURT);
					}
					scene.selectedEnemy = i;
				}
			}
			return;
		}
	}
	@Override
	public void draw() {

    // The leap's forward motion happens here, 6 px per draw() call in the facing direction, and
    // nothing limits it until the next update() that gets past its delay check clamps posX.
    if(animState == STATE_LEAP) {
		if((facing & 1) == 1)  posX+=6;
		else  posX-=6;
	}


	if(frameId >= 0)
	{
		if((facing & 1) == 1)
		{
			// Three copies of sprite 5 sit 32 px and 16 px behind and on posX; the else branch
			// below then paints the current frame over them.
			if(animState == STATE_LEAP)
			{
				scene.playerSprites[5].setTransform(Sprite.TRANS_NONE);
				scene.playerSprites[5].setTransform(Sprite.TRANS_NONE);
				scene.playerSprites[5].setPosition(
						posX-frameOffsets[5][0]-32-scene.cameraX,
						posY-frameOffsets[5][1]-GameTables.ARC_TABLE[attackTimer]);
				scene.playerSprites[5].paint(scene.game.bufferGraphics);
				scene.playerSprites[5].setPosition(
						posX-frameOffsets[5][0]-16-scene.cameraX,
						posY-frameOffsets[5][1]-GameTables.ARC_TABLE[attackTimer]);
				scene.playerSprites[5].paint(scene.game.bufferGraphics);
				scene.playerSprites[5].setPosition(
						posX-frameOffsets[5][0]-scene.cameraX,
						posY-frameOffsets[5][1]-GameTables.ARC_TABLE[attackTimer]);
				scene.playerSprites[5].paint(scene.game.bufferGraphics);
			}
			// While a run trail fades in idle or walk, the body is sprite 4 rather than frameId,
			// trailed by two sprite-5 copies 4 and 2 times stepOffset behind: at stepOffset 6 they
			// sit 24 and 12 px back.
			if(stepOffset > 0 && (animState == STATE_WALK || animState == STATE_IDLE))
			{
				scene.playerSprites[4].setTransform(Sprite.TRANS_NONE);
				scene.playerSprites[5].setTransform(Sprite.TRANS_NONE);
				scene.playerSprites[5].setPosition(
							posX-frameOffsets[5][0]-stepOffset*4-scene.cameraX,
							posY-frameOffsets[5][1]-GameTables.ARC_TABLE[attackTimer]);
				scene.playerSprites[5].paint(scene.game.bufferGraphics);
				scene.playerSprites[5].setPosition(
							posX-frameOffsets[5][0]-stepOffset*2-scene.cameraX,
							posY-frameOffsets[5][1]-GameTables.ARC_TABLE[attackTimer]);
				scene.playerSprites[5].paint(scene.game.bufferGraphics);
				scene.playerSprites[4].setPosition(
							posX-frameOffsets[4][0]-scene.cameraX,
							posY-frameOffsets[4][1]-GameTables.ARC_TABLE[attackTimer]);
				scene.playerSprites[4].paint(scene.game.bufferGraphics);
			}
			else
			{
				// During a jump arc, sprite frameId+1 is painted at the heights of the last two
				// arc steps as a trail; an exception here is swallowed, so the main frame below is
				// still painted.
				try
				{
					if(attackTimer-1 > 0)
					{
						scene.playerSprites[frameId+1].setTransform(Sprite.TRANS_NONE);
						// The trail is shifted 6 and 3 px when posX changed since the last
						// animate().
						scene.playerSprites[frameId+1].setPosition(
								posX-frameOffsets[frameId+1][0]-(this.previousX!=this.posX?(3<<1):0)-scene.cameraX,
								posY-frameOffsets[frameId+1][1]-GameTables.ARC_TABLE[attackTimer-2]);
						scene.playerSprites[frameId+1].paint(scene.game.bufferGraphics);
					}
					if(attackTimer > 0)
					{
						scene.playerSprites[frameId+1].setTransform(Sprite.TRANS_NONE);
						scene.playerSprites[frameId+1].setPosition(
								posX-frameOffsets[frameId+1][0]-(this.previousX!=this.posX?3:0)-scene.cameraX,
								posY-frameOffsets[frameId+1][1]-GameTables.ARC_TABLE[attackTimer-1]);
						scene.playerSprites[frameId+1].paint(scene.game.bufferGraphics);
					}
				}
				catch(Exception ex)
				{}

				scene.playerSprites[frameId].setTransform(Sprite.TRANS_NONE);
				scene.playerSprites[frameId].setPosition(
						posX-frameOffsets[frameId][0]-scene.cameraX,
						posY-frameOffsets[frameId][1]-GameTables.ARC_TABLE[attackTimer]);
				scene.playerSprites[frameId].paint(scene.game.bufferGraphics);
			}
		}
		else//朝向左
		{
			// Mirroring keeps the same anchor: the image spans posX+x-width to posX+x, so the
			// point x px from the image's right edge lands on posX, and the trails fall to the
			// right, behind the hero.
			if(animState == STATE_LEAP)
			{
				scene.playerSprites[5].setTransform(Sprite.TRANS_MIRROR);
				scene.playerSprites[5].setTransform(Sprite.TRANS_MIRROR);
				scene.playerSprites[5].setPosition(
						posX+frameOffsets[5][0]+32-scene.playerSprites[5].getWidth()-scene.cameraX,
						posY-frameOffsets[5][1]-GameTables.ARC_TABLE[attackTimer]);
				scene.playerSprites[5].paint(scene.game.bufferGraphics);
				scene.playerSprites[5].setPosition(
						posX+frameOffsets[5][0]+16-scene.playerSprites[5].getWidth()-scene.cameraX,
						posY-frameOffsets[5][1]-GameTables.ARC_TABLE[attackTimer]);
				scene.playerSprites[5].paint(scene.game.bufferGraphics);
				scene.playerSprites[5].setPosition(
						posX+frameOffsets[5][0]-scene.playerSprites[5].getWidth()-scene.cameraX,
						posY-frameOffsets[5][1]-GameTables.ARC_TABLE[attackTimer]);
				scene.playerSprites[5].paint(scene.game.bufferGraphics);
			}
			if(stepOffset > 0 && (animState == STATE_WALK || animState == STATE_IDLE))
			{
				scene.playerSprites[4].setTransform(Sprite.TRANS_MIRROR);
				scene.playerSprites[5].setTransform(Sprite.TRANS_MIRROR);
				scene.playerSprites[5].setPosition(
							posX+frameOffsets[5][0]+stepOffset*4-scene.playerSprites[5].getWidth()-scene.cameraX,
							posY-frameOffsets[5][1]-GameTables.ARC_TABLE[attackTimer]);
				scene.playerSprites[5].paint(scene.game.bufferGraphics);
				scene.playerSprites[5].setPosition(
							posX+frameOffsets[5][0]+stepOffset*2-scene.playerSprites[5].getWidth()-scene.cameraX,
							posY-frameOffsets[5][1]-GameTables.ARC_TABLE[attackTimer]);
				scene.playerSprites[5].paint(scene.game.bufferGraphics);
				scene.playerSprites[4].setPosition(
							posX+frameOffsets[4][0]-scene.playerSprites[4].getWidth()-scene.cameraX,
							posY-frameOffsets[4][1]-GameTables.ARC_TABLE[attackTimer]);
				scene.playerSprites[4].paint(scene.game.bufferGraphics);
			}
			else
			{
				try
				{
					if(attackTimer-1 > 0)
					{
						scene.playerSprites[frameId+1].setTransform(Sprite.TRANS_MIRROR);
						scene.playerSprites[frameId+1].setPosition(
								posX+frameOffsets[frameId+1][0]+(this.previousX!=this.posX?(3<<1):0)-scene.playerSprites[frameId+1].getWidth()-scene.cameraX,
								posY-frameOffsets[frameId+1][1]-GameTables.ARC_TABLE[attackTimer-2]);
						scene.playerSprites[frameId+1].paint(scene.game.bufferGraphics);
					}
					if(attackTimer > 0)
					{
						scene.playerSprites[frameId+1].setTransform(Sprite.TRANS_MIRROR);
						scene.playerSprites[frameId+1].setPosition(
								posX+frameOffsets[frameId+1][0]+(this.previousX!=this.posX?3:0)-scene.playerSprites[frameId+1].getWidth()-scene.cameraX,
								posY-frameOffsets[frameId+1][1]-GameTables.ARC_TABLE[attackTimer-1]);
						scene.playerSprites[frameId+1].paint(scene.game.bufferGraphics);
					}
				}
				catch(Exception ex)
				{}
				scene.playerSprites[frameId].setTransform(Sprite.TRANS_MIRROR);
				scene.playerSprites[frameId].setPosition(
						posX+frameOffsets[frameId][0]-scene.playerSprites[frameId].getWidth()-scene.cameraX,
						posY-frameOffsets[frameId][1]-GameTables.ARC_TABLE[attackTimer]);
				scene.playerSprites[frameId].paint(scene.game.bufferGraphics);
			}

		}
	}
	}

	@Override
	public void afterUpdate() {
	}
	/**
	 * Used by animate() when a life remains after dying: full health, empty rage, timer 0 for the
	 * next death count, idle, placed 70 px into the view at playHeight-20.
	 */
	public void respawn() {
		this.health =maxHealth; rage=0;
		this.timer = 0;
		setStatus(STATE_IDLE);
		this.posX=scene.cameraX+70;
		this.posY=scene.playHeight-20;
	}

}
