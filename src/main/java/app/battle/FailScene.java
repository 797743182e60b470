/*
 * Draws a black screen with a centered failure message on every tick and waits for the left soft
 * key, fire or the 5 key. It returns 1 to stay on this screen and 2 to leave it.
 */
package app.battle;

import javax.microedition.lcdui.Graphics;

public class FailScene implements Screen {

    GameCanvas canvas;

    public FailScene(GameCanvas canvas) {
        this.canvas = canvas;
        this.canvas.setMessages("确定", "");
    }

    public void release() {
    }

    public void setPaused(boolean paused) {
    }

    public byte tick() {
        canvas.bufferGraphics.setColor(0);
        canvas.bufferGraphics.fillRect(0, 0, GameTables.screenWidth, GameTables.screenHeight);
        canvas.bufferGraphics.setColor(0xFFFFFF);
        canvas.bufferGraphics.drawString("任 务 失 败", GameTables.screenWidth / 2, GameTables.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
        // Short-circuiting means only the first of these keys found held is consumed. Returning 2
        // asks GameCanvas for scene id 2 (SCENE_MENU), after clearing the label the constructor
        // set.
        if (!canvas.checkKey(GameCanvas.FLAG_SOFT_LEFT, true) && !canvas.checkKey(GameCanvas.FLAG_FIRE, true) && !canvas.checkKey(GameCanvas.FLAG_KEY_5, true)) {
            return 1;
        }
        canvas.setMessages("", "");
        return 2;
    }
}
