/*
 * Mutable rectangle with position x, y and size w, h in public fields; the no-argument form starts
 * all zero.
 */
package app.battle;

class Rect {

    public Rect(int x, int y, int w, int h) {
        set(x, y, w, h);
    }

    public Rect() {
        h = 0;
        w = 0;
        y = 0;
        x = 0;
    }

    public void set(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public int x;
    public int y;
    public int w;
    public int h;
    
}
