/*
 * MIDlet entry point that creates one GameCanvas, which the static image loader also uses to find
 * resources, and maps the host lifecycle onto it. The first startApp() shows it and calls
 * startGame(), later ones call showNotify(), pauseApp() calls hideNotify() and destroyApp() calls
 * stopGame(). Images come either from a packed .met archive or straight from the JAR.
 */
package app.battle;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// 主游戏类
public class nurturanceMID extends MIDlet {
    static GameCanvas canvas;
    boolean firstStart = true;
    private static String basePath = "";
    volatile boolean paused = false;
    public nurturanceMID() {
        canvas = new GameCanvas(this);
    }
    // 资源加载方法
    public static Image loadPackedImage(String resPath) {
        Image image = null;
        String group = resPath.substring(1, resPath.indexOf("/", 2));
        DataInputStream dataInput = new DataInputStream(canvas.getClass().getResourceAsStream(
                new StringBuffer().append("/res/").append(group).append(".met").toString()));
        try {
            // Archive layout is an unsigned-short entry count, then per entry a UTF name, a short
            // byte length and the image bytes; entries whose name is not the full resPath are
            // skipped.
            int imageCount = dataInput.readUnsignedShort();
            for (int i = 0; i < imageCount; i++) {
                String name = dataInput.readUTF();
                short length = dataInput.readShort();
                if (name.equals(resPath)) {
                    byte[] imageData = new byte[length];
                    dataInput.readFully(imageData, 0, length);
                    image = Image.createImage(imageData, 0, imageData.length);
                    break;
                } else {
                    dataInput.skipBytes(length);
                }
            }
            dataInput.close();
            dataInput = null;
            System.gc();
        } catch (Exception ex) {
            try {
                dataInput.close();
                dataInput = null;
                System.gc();
            } catch (Exception ignored) {

            }
        }
        // A missing archive, a read error or no matching entry all land here and load resPath as a
        // plain resource; null is returned if that also fails with an IOException.
        if (image == null) {
            try {
                image = Image.createImage(resPath);
            } catch (IOException e) {
            }
        }
        return image;
    }
    public static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }
    @Override
    protected void destroyApp(boolean unconditional) {
        canvas.stopGame();
    }
    public void quit() {
        if (canvas != null && canvas.music != null)
            canvas.music.stopAll();
        destroyApp(false);
        notifyDestroyed();
    }
    @Override
    protected void pauseApp() {
        canvas.hideNotify();
    }
    @Override
    protected void startApp() {
        // Setting the canvas while it is already shown would make the host hide it again.
        if (Display.getDisplay(this).getCurrent() != canvas)
            Display.getDisplay(this).setCurrent(canvas);
        paused = false;
        if (firstStart) {
            canvas.startGame();
            firstStart = false;
        } else {
            canvas.showNotify();
        }
    }
}
