/*
 * The game's full-screen canvas: it tracks keys, runs the frame loop and draws each frame. Key
 * handlers turn game actions into bits in held (down now) and lastKey (pressed and not yet taken),
 * send digit keys to Actor as commands and cycle the form base on star. run times frames of about
 * 40 ms, calling GameState.update and then painting. paint draws the background bands, the actors
 * sorted by depth, effects, sparks, the tip, the HUD and any pause message.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Input extends Canvas implements Runnable {
    public static Input instance;
    /**
     * The Graphics from the latest paint; MathUtil.resetClip draws through it.
     */
    public static Graphics graphics;
    public static int elapsed;
    /**
     * Bits of presses not yet taken by wasPressed; releasing a key does not clear them.
     */
    public static int lastKey;
    private static int held;
    /**
     * Reused sort buffer that only ever grows.
     */
    private static Actor[] drawOrder = new Actor[0];
    boolean running = true;

    /**
     * With a screen 320 high the field starts at 236, runs 64 px to 300, and leaves a 20 px grey
     * strip below it.
     */
    public Input() {
        setFullScreenMode(true);
        MathUtil.displayWidth = MathUtil.viewWidth = getWidth();
        MathUtil.viewHeight = getHeight();
        GameState.screenOffsetY = MathUtil.viewHeight - 84;
    }

    public static boolean isDown(int mask) {
        return (held & mask) != 0;
    }

    /**
     * Clears only the bits asked for, so a press reads true once and false after that, while
     * isDown stays true until release.
     */
    public static boolean wasPressed(int mask) {
        boolean pressed = (lastKey & mask) != 0;
        lastKey &= ~mask;
        return pressed;
    }

    /**
     * Actions other than these give 0, which leaves held and lastKey unchanged.
     */
    private int keyBit(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
                return 2048;
            case DOWN:
                return 4096;
            case RIGHT:
                return 8192;
            case LEFT:
                return 16384;
            case FIRE:
                return 32768;
            default:
                return 0;
        }
    }

    protected void keyPressed(int keyCode) {
        // Keys 1 to 9 become commands 1 to 9 and set no bits.
        if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9) {
            Actor.queueCommand(keyCode - KEY_NUM0);
            return;
        }
        // With config[3] equal to 3 the base goes 0, 1, 2, 0; a config[3] of zero or less leaves
        // it unchanged.
        if (keyCode == KEY_STAR) {
            if (MathUtil.config[3] > 0) {
                Actor.stanceBase = (Actor.stanceBase + 1) % MathUtil.config[3];
            }
            return;
        }
        int bit = keyBit(keyCode);
        held |= bit;
        lastKey |= bit;
        // Fire sets its bit and is also queued as command 5.
        if (bit == 32768) {
            Actor.queueCommand(5);
        }
    }

    protected void keyReleased(int keyCode) {
        // Digit keys are skipped, because keys 1 to 9 never set held bits.
        if (keyCode < KEY_NUM0 || keyCode > KEY_NUM9) {
            held &= ~keyBit(keyCode);
        }
    }

    /**
     * Frame time is capped at 100 ms, so a stall gives one bounded step. The sleep aims at 40 ms
     * frames and is never less than 1 ms; a frame that took 15 ms sleeps 25.
     */
    public void run() {
        long last = System.currentTimeMillis();
        while (this.running) {
            long now = System.currentTimeMillis();
            elapsed = (int) Math.min(now - last, 100);
            GameState.frameTime = elapsed;
            last = now;
            GameState.update();
            repaint();
            // Blocks until the paint has run, so update and paint never overlap.
            serviceRepaints();
            try {
                Thread.sleep(Math.max(1, 40 - (System.currentTimeMillis() - now)));
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        graphics = g;
        int w = MathUtil.viewWidth;
        int h = MathUtil.viewHeight;
        int top = GameState.screenOffsetY;
        int cameraX = GameState.cameraX;
        // Sky over the whole screen, the field band of fieldHeight from the top offset, and grey
        // below it.
        g.setClip(0, 0, w, h);
        g.setColor(0x4070b0);
        g.fillRect(0, 0, w, h);
        g.setColor(0x505058);
        g.fillRect(0, top, w, MathUtil.fieldHeight);
        g.setColor(0x808080);
        g.fillRect(0, top + MathUtil.fieldHeight, w, h - top - MathUtil.fieldHeight);
        Actor[] actors = Actor.actors;
        // Until a level is loaded only the background is drawn.
        if (actors == null || Actor.player == null) {
            return;
        }
        // The alive, on-screen actors with a sheet, farthest (smallest tileY) first.
        if (drawOrder.length < actors.length) {
            drawOrder = new Actor[actors.length];
        }
        int count = 0;
        // Insertion sort that keeps array order for equal tileY, so the player in slot 0 is drawn
        // beneath others on the same row.
        for (int i = 0; i < actors.length; i++) {
            Actor a = actors[i];
            if (a.alive && a.onScreen && a.sheet != null) {
                int j = count++;
                while (j > 0 && drawOrder[j - 1].tileY > a.tileY) {
                    drawOrder[j] = drawOrder[j - 1];
                    j--;
                }
                drawOrder[j] = a;
            }
        }
        for (int i = 0; i < count; i++) {
            drawOrder[i].paint(g, cameraX, -top);
        }
        // The clip is set again after the actors are drawn, before the effects.
        g.setClip(0, 0, w, h);
        for (int i = 0; i < Actor.effectCount; i++) {
            int[] slot = Actor.effectSlots[i];
            // Colour by effect kind: 0 to 1 blue, 2 to 3 green, 4 yellow, 5 red, anything else
            // white. Positions are fixed point with 10 fraction bits.
            g.setColor(slot[0] <= 1 ? 0x40a0ff : slot[0] <= 3 ? 0x40e040 : slot[0] == 4 ? 0xffe020
                    : slot[0] == 5 ? 0xff4040 : 0xffffff);
            g.fillArc((slot[1] >> 10) - cameraX - 3, (slot[2] >> 10) + top - 3, 6, 6, 0, 360);
        }
        // Sparks are stamped with currentTime truncated to int, and this value is truncated the
        // same way. A stamp of 0 marks a slot that has never been used. Sparks are drawn at screen
        // coordinates, without the camera.
        int now = (int) GameState.currentTime;
        for (int i = 0; i < MathUtil.sparks.length; i++) {
            int[] spark = MathUtil.sparks[i];
            if (spark[3] != 0 && now - spark[3] < MathUtil.sparkTime) {
                g.setColor(spark[2] == 0 ? 0xffff80 : spark[2] == 1 ? 0xffa040 : 0xff2020);
                g.fillArc(spark[0] - 5, spark[1] - 5, 10, 10, 0, 360);
            }
        }
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);
        if (GameState.tipVisible) {
            if (GameState.tipType == GameState.promptTip) {
                // The prompt uses sheet 19, animation promptFrame, frame 0, raised promptHeight
                // above the target's feet.
                Actor target = actors[GameState.promptTarget];
                GameState.sheets[19].draw(g, target.tileX - cameraX + GameState.promptOffset,
                        target.tileY + top - GameState.promptHeight, GameState.promptFrame, 0);
            } else {
                g.setColor(0xffff00);
                g.drawString(Actor.comboHits + " HITS", w - 4, 40, Graphics.TOP | Graphics.RIGHT);
            }
        }
        g.setColor(0xffffff);
        g.fillRect(0, h - 3, GameState.hitFlash >> 10, 3);
        // HUD: hp, energy, lives, score, the focused enemy's hp, the bonus clock.
        g.setColor(0x000000);
        g.fillRect(2, 2, 62, 14);
        g.setColor(0xe03030);
        // 60 px is full at hpTable[0]; for example, hp 200 of 400 gives 30 px, and negative hp
        // gives none.
        g.fillRect(3, 3, Math.max(0, Actor.player.hp) * 60 / Actor.hpTable[0], 5);
        g.setColor(0x30a0ff);
        // Full at 81920, so 40960 energy gives 30 px.
        g.fillRect(3, 10, Math.max(0, Actor.energy) * 60 / 81920, 5);
        g.setColor(0xffffff);
        g.drawString("x" + Actor.lives, 68, 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(String.valueOf(MathUtil.score), w - 4, 2, Graphics.TOP | Graphics.RIGHT);
        if (Actor.focusActor != null && Actor.focusActor.alive) {
            g.setColor(0x000000);
            g.fillRect(2, 18, 62, 6);
            g.setColor(0xffa000);
            // The focused enemy's bar is scaled by the hp table entry for its own type.
            g.fillRect(3, 19, Math.max(0, Actor.focusActor.hp) * 60 / Actor.hpTable[Actor.focusActor.type], 4);
        }
        g.setColor(0xffffff);
        if (GameState.level == 14) {
            // Whole seconds remaining, rounded down.
            g.drawString(String.valueOf(Math.max(0, GameState.timeLeft) / 1000), w / 2, 2,
                    Graphics.TOP | Graphics.HCENTER);
        }
        String message = GameState.pauseState == 1 ? "STAGE CLEAR"
                : GameState.pauseState == 2 ? "GAME OVER" : GameState.pauseState == 3 ? "THE END" : null;
        if (message != null) {
            g.drawString(message, w / 2, h / 2, Graphics.BASELINE | Graphics.HCENTER);
        }
    }
}
