/*
 * Battle-field item whose kind BattleScene checks on contact; draw puts the item image at posX
 * minus cameraX, with its bottom 3 pixels below posY.
 */
package app.battle;

import javax.microedition.lcdui.Graphics;

public class Pickup extends GameObject {

	byte kind;
	BattleScene scene;

	public Pickup(BattleScene scene, byte kind, int posX, int posY) {
		this.scene = scene;
		this.kind = kind;
		this.posX = posX;
		this.posY = posY;
	}

	public void draw() {
		scene.game.bufferGraphics.drawImage(scene.itemImage, posX-scene.cameraX, posY+3, Graphics.BOTTOM | Graphics.HCENTER);
	}
}
