import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

/** Starts the game as GameState.startApp does, less the display and the loop thread, and drives its frames. */
public abstract class GameHarness {
    /**
     * These pass through getGameAction, so the emulator's mapping decides their bits. STAR is
     * MIDP's KEY_STAR, '*'.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int STAR = 42;
    private static boolean device;

    @Before
    public void startGame() {
        // The headless emulator starts once per JVM, and every test shares it.
        if (!device) {
            org.microemu.app.Headless.main(new String[0]);
            device = true;
        }
        // Actor's statics outlive a game; a new one starts them as a fresh process would.
        for (String name : new String[] {"invulnerableTime", "deathFlag", "comboStep", "fireCooldown", "comboHits",
                "comboTimer"}) {
            setStatic(name, 0);
        }
        // start() rather than startApp(): no display and no loop thread, so the state changes only
        // through frames().
        new GameState().start();
    }

    @After
    public void releaseKeys() {
        // FIRE to UP is -5 to -1, so this releases all five. Unread presses are dropped so they
        // can't carry into the next test.
        for (int key = FIRE; key <= UP; key++) {
            Input.instance.keyReleased(key);
        }
        Input.lastKey = 0;
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Every frame is 40 ms, the loop's target, so the game's timers move by a known
            // amount. currentTime is still wall-clock time.
            Input.elapsed = GameState.frameTime = 40;
            GameState.update();
        }
    }

    /** Runs frames until the condition holds; fails after max frames. */
    static int runUntil(BooleanSupplier condition, int max) {
        // The condition is checked before each frame, so this returns 0 when it already holds.
        for (int i = 0; i < max; i++) {
            if (condition.getAsBoolean()) {
                return i;
            }
            frames(1);
        }
        assertTrue("not reached in " + max + " frames", condition.getAsBoolean());
        return max;
    }

    /**
     * The press stays latched and its command queued, but the key no longer counts as held.
     */
    static void tap(int key) {
        Input.instance.keyPressed(key);
        Input.instance.keyReleased(key);
    }

    static void hold(int key, int n) {
        Input.instance.keyPressed(key);
        frames(n);
        Input.instance.keyReleased(key);
    }

    static void place(Actor a, int x, int y) {
        // Positions are 10-bit fixed point. The tile coordinates are their whole part.
        a.posX = x << 10;
        a.posY = y << 10;
        a.tileX = (short) x;
        a.tileY = (short) y;
    }

    /** Brings level actor i in dx to the side of the player; an enemy waits for a turn that has not come. */
    static Actor beside(int i, int dx) {
        // Marks the wave as past i, so update won't activate this actor again.
        GameState.waveIndex = Math.max(GameState.waveIndex, i);
        Actor a = Actor.actors[i];
        a.alive = true;
        a.onScreen = true;
        place(a, Actor.player.tileX + dx, Actor.player.tileY);
        if (a.type <= 17) {
            a.behaviorBytes[1] = 100;
            a.setAction(11);
        }
        return a;
    }

    /** Taps FIRE whenever the player stands, until the condition holds. */
    static int punchUntil(BooleanSupplier condition, int max) {
        return runUntil(() -> {
            // Only a state of 0 or 1 takes a new punch.
            if (state(Actor.player) <= 1) {
                tap(FIRE);
            }
            return condition.getAsBoolean();
        }, max);
    }

    static int state(Actor a) {
        try {
            // state is not visible to tests, so it is read by reflection.
            Field f = Actor.class.getDeclaredField("state");
            f.setAccessible(true);
            return f.getInt(a);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void setStatic(String name, int value) {
        try {
            Field f = Actor.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setInt(null, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
