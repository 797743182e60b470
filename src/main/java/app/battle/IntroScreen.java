/*
 * Shows one full-screen image from /res/input1.png and waits for a confirm key. Each tick draws
 * the image into the canvas's buffer, loading it first whenever needsLoad is set, that is, after
 * construction or after unloadImage. It then asks handleInput, which returns 1, or clears the
 * soft-key labels and returns 12 once fire, key 5 or the left soft key is detected. The
 * constructor sets the left soft-key label, and release drops the image again.
 */
package app.battle;

import javax.microedition.lcdui.Image;

public class IntroScreen implements Screen {
    byte phase;
    int timer;
    Image background;
    /**
     * Set by the constructor and by unloadImage, and cleared after loading, so the image is loaded
     * once and reused until it is released.
     */
    boolean needsLoad;
    byte mode;
    GameCanvas context;
    byte step;
    byte subStep;
    int bgColor = 16777079;
    int textColor = 0xFFFFFF;

    public IntroScreen(GameCanvas context) {
        this.context = context;
        this.phase = 0;
        this.context.setMessages("\u786e\u8ba4", "");
        this.needsLoad = true;
    }

    @Override
    public void release() {
        this.unloadImage();
        System.gc();
    }

    private byte handleInput() {
        if (this.timer > 0) {
            --this.timer;
        }
        // Any one of the three keys is enough, and the check happens only after the image has been
        // drawn for this tick.
        if (this.context.checkKey(GameCanvas.FLAG_FIRE, true) ||
                this.context.checkKey(GameCanvas.FLAG_KEY_5, true) ||
                this.context.checkKey(GameCanvas.FLAG_SOFT_LEFT, true)) {
            this.context.setMessages("", "");
            return 12;
        }
        return 1;
    }

    private void drawButton(int x, int y, int w, int h, int color) {
        this.context.bufferGraphics.setColor(color);
        this.context.bufferGraphics.fillRect(x, y, w, h);
        this.context.bufferGraphics.setColor(8422022);
        this.context.bufferGraphics.drawLine(x, y, x + w, y);
        this.context.bufferGraphics.drawLine(x, y, x, y + h);
        this.context.bufferGraphics.setColor(13421772);
        this.context.bufferGraphics.drawLine(x + w, y + 1, x + w, y + h);
        this.context.bufferGraphics.drawLine(x + 1, y + h, x + w, y + h);
    }

    @Override
    public void setPaused(boolean flag) {
    }

    @Override
    public byte tick() {
        switch (this.phase) {
            case 0: {
                if (this.needsLoad) {
                    try {
                        // If loading throws, the exception is printed and background stays as it
                        // was.
                        this.background = Image.createImage("/res/input1.png");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.timer = 25;
                    this.needsLoad = false;
                    this.step = 0;
                    this.subStep = 0;
                }
                // Anchor 20 is TOP|LEFT, so the image's corner sits at the buffer origin.
                this.context.bufferGraphics.drawImage(this.background, 0, 0, 20);
                break;
            }
        }
        return this.handleInput();
    }

    private void unloadImage() {
        this.background = null;
        System.gc();
        this.needsLoad = true;
    }
}
