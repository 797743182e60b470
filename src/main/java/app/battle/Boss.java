package app.battle;

public class Boss extends GameObject {

	 static final byte[][] frameSequences = {
	    { 0 }, { 1 }, { 0 }, { 0 }, { 0 },
	    { }, { }, { },
	     {  1},
	     { 1, 1, 1, 1 },
	     {  1, 1, 1, -1 },
	     {  -1 }
	};

	/**
	 * Only arr[4] to arr[9] are read: facing right gives a box at (posX-30, posY-68), 80 by 48;
	 * facing left moves its left edge to posX-50, mirroring it about posX.
	 */
	static final int[][] hitBoxes={
//起始 矩形
		{0,0,157,132,  71,122,41,54,80,48},
		{157,0,157,132,  71,122,41,54,80,48},
	};


	public Boss( BattleScene battleScene,int index,int x,int y) {
		this.scene = battleScene;
		this.index = index;

		health=2800;
		maxHealth=2800;
		power=90;
		posX=x;
        posY=GameTables.screenHeight-y;
        this.bodyBox.x=posX;
		facing=0;
	}
	public void setStatus(byte status) {
		System.out.println(status);
		this.animState = status;
		// Each frame is held for two animate() calls, and frameId is taken on the first of them.
		frameTimer = 2; frameIndex = 0;
		if(animState==0){ }
		else if(animState==9){
		    delay=2;//受伤后短暂硬直
        }
	}
	@Override
	public void update() {
		if(active == 0) return;
		if(health<=0) return;
		if(delay>0)
		{
			delay--;
			return;
		}
	}
	@Override
	public void animate() {
		if(frameTimer > 0)
		{
			// frameSequences is indexed by animState, so every state passed to setStatus needs a
			// row.
			if(frameTimer == 2) frameId = frameSequences[animState][frameIndex];
			frameTimer--;
			if(frameTimer == 0 && frameIndex < frameSequences[animState].length-1)
			{
				frameIndex++; frameTimer = 2;
			}
			else if(frameTimer == 0)
			{
				if(animState == 2)//攻击结束
				{
				    //攻击一次后一定会进入硬直
					delay=6;
					setStatus((byte) 0);
				}



				//受伤
				else if(animState == 9)
				{
					// Enemies at zero health go to state 10, whose sequence ends on -1 so the hit
					// box stops updating.
					if(health>0)
						setStatus((byte) 0);
					else setStatus((byte) 10);
				}
				//死亡
				else if(animState == 11 || animState == 10)
				{}
				else
				{
					frameIndex = 0; frameTimer = 2;
				}
			}
		}
		if(frameId >= 0)
		{
			int[] arr = hitBoxes[0];
			if((facing & 0x01) == 0x01)
			{
				hitBox.set(posX-arr[4]+arr[6],posY-arr[5]+arr[7],arr[8],arr[9]);
			}
			else
			{
				hitBox.set(posX+arr[4]-arr[6]-arr[8],posY-arr[5]+arr[7],arr[8],arr[9]);
			}
		}

		if(animState == 10)
		{
			timer++;
			// The body is removed 26 animate() calls after timer starts counting.
			if(timer>=26)
			{
				// Cleared before the scan so this enemy does not count as still alive; the scan
				// reads every slot, so each must hold an object.
				active=0;//需要所有怪物不存在才能出现游戏结束
                boolean loss=true;
				for(int i=0;i<scene.gameObjects.length;i++){
				    if( scene.gameObjects[i].active>0){
				        loss=false;
				        break;
                    }
                }
                if(loss){
                    scene.stageCleared=true;//杀掉所有怪结束游戏
                }
				//根据编号给予积分
				scene.score+=20*(index+1);
				scene.selectedEnemy = -1;
				return;
			}
		}

	}
	@Override
	public void draw() {
		if(active == 0) return;
		if(animState == 9 && scene.game.frameTick % 3 == 1)
		{
		}
		if(timer < 10)
		{
		}
		if(animState == 10)
		{
		}
	}

}
