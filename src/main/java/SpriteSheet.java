/*
 * Loads one numbered sprite sheet from a frame table /s<n>.dat and an image /s<n>.png. frameAt
 * picks an animation's frame from its age, bounds gives its box relative to the feet, and draw
 * blits it, mirrored when the animation's flag is set; the flags start all false.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSheet {
    public int[] durations;
    public boolean[] flipped;
    // Per animation, seven values a frame: x, y, w, h in the image, ox, oy from the feet, duration ms.
    private short[][] frames;
    private Image image;

    public SpriteSheet(int n) throws IOException {
        DataInputStream din = new DataInputStream(getClass().getResourceAsStream("/s" + n + ".dat"));
        // An unsigned byte counts the animations; each animation has a byte frame count and then
        // seven shorts per frame.
        int count = din.readUnsignedByte();
        this.frames = new short[count][];
        this.durations = new int[count];
        this.flipped = new boolean[count];
        for (int a = 0; a < count; a++) {
            this.frames[a] = new short[din.readUnsignedByte() * 7];
            for (int i = 0; i < this.frames[a].length; i++) {
                this.frames[a][i] = din.readShort();
            }
            // An animation's total duration is the sum of every seventh value, starting at index
            // 6.
            for (int i = 6; i < this.frames[a].length; i += 7) {
                this.durations[a] += this.frames[a][i];
            }
        }
        din.close();
        this.image = Image.createImage("/s" + n + ".png");
    }

    /**
     * Loops by age modulo the total. With frames of 100, 100 and 200 ms, age 650 gives t 250,
     * which passes the first two frames and lands on frame 2. The last frame is never passed, and
     * a zero total stays on frame 0.
     */
    public int frameAt(int anim, int age) {
        short[] f = this.frames[anim];
        int t = this.durations[anim] > 0 ? age % this.durations[anim] : 0;
        int i = 0;
        while (i + 7 < f.length && t >= f[i + 6]) {
            t -= f[i + 6];
            i += 7;
        }
        return i / 7;
    }

    /**
     * Returns left, top, right and bottom relative to the feet, unmirrored.
     */
    public int[] bounds(int anim, int frame) {
        short[] f = this.frames[anim];
        int i = frame * 7;
        return new int[] {f[i + 4], f[i + 5], f[i + 4] + f[i + 2], f[i + 5] + f[i + 3]};
    }

    public void draw(Graphics g, int x, int y, int anim, int frame) {
        short[] f = this.frames[anim];
        int i = frame * 7;
        // Mirrored frames reflect the offset about x, so the left edge is x - ox - w.
        int left = this.flipped[anim] ? x - f[i + 4] - f[i + 2] : x + f[i + 4];
        g.drawRegion(this.image, f[i], f[i + 1], f[i + 2], f[i + 3],
                this.flipped[anim] ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, left, y + f[i + 5],
                Graphics.TOP | Graphics.LEFT);
    }
}
