/*
 * Holds the game's shared state in statics and drives each frame of play. startApp builds
 * everything once through start, gives the display to the Input canvas and runs that canvas's loop
 * on a new thread. The loop calls update each frame; update brings in level actors as the camera
 * reaches them, advances every actor, places the camera, times the power-ups and prompts, and
 * moves pauseState between play (0), stage clear (1), game over (2) and the end (3). loadLevel
 * builds Actor.actors with the player at slot 0, the level's actors next in file order, and the
 * spawn pool last, and update's wave and progress counts rely on that layout.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameState extends MIDlet {
    /**
     * tipType value for the prompt sprite drawn over promptTarget; any other tipType is a combo
     * count. update hides the tip on timeout only for this type.
     */
    public static final int promptTip = 1;
    public static GameState instance;
    /**
     * Twenty sheets by resource number: the player uses 0, actors of type 17 or less use the sheet
     * of their own type, and all other types share sheet 19.
     */
    public static SpriteSheet[] sheets;
    /**
     * Left edge of the view in level pixels.
     */
    public static int cameraX;
    /**
     * Milliseconds of the last frame, at most 100 because of the cap in the loop.
     */
    public static int frameTime;
    public static long currentTime;
    public static int pauseState;
    public static boolean controlOverride = false;
    public static int level;
    public static int levelWidth;
    public static boolean mirrored;
    /**
     * How many level actors, in file order, the camera has reached; Actor.actors[1 + waveIndex] is
     * the next one waiting.
     */
    public static int waveIndex;
    public static int waveNumber;
    /**
     * Recounted each play frame as the number of reached fighters (type 17 or less) that are no
     * longer alive.
     */
    public static int progressMarker;
    /**
     * With maxPlayerX, the span updateCamera allows the player: the view while locked, otherwise
     * the whole level.
     */
    public static int minPlayerX;
    public static int maxPlayerX;
    /**
     * Bonus-stage clock in ms, set to 30000 only when level 14 loads.
     */
    public static int timeLeft;
    /**
     * loadLevel zeroes this before it builds the actors; on level 14 the stage ends once it is
     * zero or below.
     */
    public static int propCount;
    /**
     * One-shot flag: update clears it on the frame it starts the stage-clear pause.
     */
    public static boolean levelComplete;
    /**
     * doubleDamage and invincible each last 10000 ms from their start time, measured against
     * currentTime in update.
     */
    public static boolean doubleDamage;
    public static long doubleDamageStart;
    public static boolean invincible;
    public static long invincibleStart;
    /**
     * Width of the flash bar in pixels times 1024; update takes frameTime << 10 each frame, so it
     * shrinks one pixel per ms (a 40 ms frame takes 40960).
     */
    public static int hitFlash;
    public static boolean tipVisible;
    public static int tipType;
    public static int shadowColor = 0x303038;
    /**
     * Screen y of the top of the playing field, set by Input to viewHeight - 84.
     */
    public static int screenOffsetY;
    public static int promptCooldown;
    public static int promptFrame;
    public static int promptOffset;
    public static int promptHeight;
    /**
     * Milliseconds the prompt has left; counted down only while positive.
     */
    public static int promptTime;
    /**
     * Index into Actor.actors of the actor the prompt is drawn above.
     */
    public static int promptTarget;
    /**
     * When set, the camera stays put and the player is held inside the view.
     */
    private static boolean locked;
    /**
     * Number of actors read from the current level file; it bounds the wave loop and says which
     * old entries to clear on the next load.
     */
    private static int levelActors;
    /**
     * Milliseconds left of the stage-clear pause.
     */
    private static int pauseTime;

    /**
     * startApp runs again after every resume; the null check keeps a resume from rebuilding the
     * game or starting a second loop thread.
     */
    protected void startApp() {
        if (instance == null) {
            start();
            Display.getDisplay(this).setCurrent(Input.instance);
            new Thread(Input.instance).start();
        }
    }

    protected void pauseApp() {
    }

    /**
     * Clearing running ends the loop thread once its current frame is done.
     */
    protected void destroyApp(boolean unconditional) {
        if (Input.instance != null) {
            Input.instance.running = false;
        }
    }

    // Everything the game needs before its first frame, in the order that each part reads the last.
    void start() {
        instance = this;
        // The Input constructor writes the screen size into MathUtil and screenOffsetY here, and
        // the camera and paint read those values.
        Input.instance = new Input();
        try {
            // /cfg holds a count and then signed shorts; config[0] is the first level and
            // config[3] bounds the star-key cycle.
            InputStream in = getClass().getResourceAsStream("/cfg");
            MathUtil.config = MathUtil.readInts(in);
            in.close();
            Actor.loadTables();
            Actor.loadScripts();
            sheets = new SpriteSheet[20];
            for (int t = 0; t < sheets.length; t++) {
                sheets[t] = new SpriteSheet(t);
            }
        } catch (IOException e) {
            // Wrapped unchecked, so a short or unreadable resource stops start outright.
            throw new RuntimeException(e.toString());
        }
        // The pools must exist before newGame, because loadLevel appends spawnPool to the actor
        // array and marks both pools dead.
        Actor.spawnPool = newActors(8);
        Actor.minionPool = newActors(4);
        newGame();
    }

    /**
     * Pool entries start dead; they are used only after being brought to life.
     */
    private static Actor[] newActors(int n) {
        Actor[] pool = new Actor[n];
        for (int i = 0; i < n; i++) {
            pool[i] = new Actor();
            pool[i].alive = false;
        }
        return pool;
    }

    /**
     * Also restarts the game after game over or the end: the player gets a fresh actor and the
     * game goes back to level config[0].
     */
    static void newGame() {
        Actor.createPlayer().sheet = sheets[0];
        Actor.player.updateSize();
        loadLevel(MathUtil.config[0]);
    }

    public void vibrate(int ms) {
        Display.getDisplay(this).vibrate(ms);
    }

    // Reads /lv<n>; false where there is no such level.
    static boolean loadLevel(int n) {
        // Level n is the resource /lv<n>, for example /lv3 for level 3.
        InputStream in = GameState.class.getResourceAsStream("/lv" + n);
        if (in == null) {
            return false;
        }
        try {
            // Layout: unsigned short width, a byte that is non-zero for a mirrored level, an
            // unsigned byte count (0 to 255), then one record per actor read by Actor's
            // constructor.
            DataInputStream din = new DataInputStream(in);
            level = n;
            levelWidth = din.readUnsignedShort();
            mirrored = din.readByte() != 0;
            int count = din.readUnsignedByte();
            propCount = 0;
            if (n == 14) {
                timeLeft = 30000;
            }
            // Clears the previous level's actors (slots 1..levelActors) before the array is
            // replaced; on the first load there is no array and the loop is skipped.
            for (int i = 1; Actor.actors != null && i <= levelActors; i++) {
                Actor.actors[i].clearRefs();
            }
            // One slot for the player, count for the level, then the pool; for example, 10 level
            // actors and an 8-actor pool give 19 slots.
            Actor[] actors = new Actor[1 + count + Actor.spawnPool.length];
            // Sized to count as an upper bound, then trimmed to the number found once reading
            // ends.
            Actor[] obstacles = new Actor[count];
            Actor[] hazards = new Actor[count];
            int obstacleCount = 0;
            int hazardCount = 0;
            actors[0] = Actor.player;
            for (int i = 0; i < count; i++) {
                Actor a = new Actor(din, i);
                // For example, a type 35 crate draws from the shared sheet 19.
                a.sheet = sheets[a.type <= 17 ? a.type : 19];
                a.updateSize();
                actors[1 + i] = a;
                // Obstacles are types 19 to 23 and 36; hazards are the subset 19, 21 and 22, so
                // types 20, 23 and 36 block without being hazards.
                if (a.type >= 19 && a.type <= 23 || a.type == 36) {
                    obstacles[obstacleCount++] = a;
                }
                if (a.type == 19 || a.type == 21 || a.type == 22) {
                    hazards[hazardCount++] = a;
                }
            }
            din.close();
            Actor.obstacles = new Actor[obstacleCount];
            System.arraycopy(obstacles, 0, Actor.obstacles, 0, obstacleCount);
            Actor.hazards = new Actor[hazardCount];
            System.arraycopy(hazards, 0, Actor.hazards, 0, hazardCount);
            // The pool goes after the level actors, so the wave loop, which stops at levelActors,
            // never activates pool entries.
            for (int i = 0; i < Actor.spawnPool.length; i++) {
                Actor.spawnPool[i].alive = false;
                actors[1 + count + i] = Actor.spawnPool[i];
            }
            for (int i = 0; i < Actor.minionPool.length; i++) {
                Actor.minionPool[i].alive = false;
            }
            // The new array is published only once it is complete.
            Actor.actors = actors;
            levelActors = count;
            Actor.effectCount = 0;
            Actor.focusActor = null;
            locked = false;
            doubleDamage = false;
            invincible = false;
            levelComplete = false;
            tipVisible = false;
            pauseState = 0;
            // Runs last, after every flag above has been reset.
            Actor.resetLevel();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Each step reads what the step before it left behind: waves, then actors, then camera, then
     * timers, then the pause state.
     */
    public static void update() {
        // Read once per frame; the power-up timers and the spark stamps all use this value.
        currentTime = System.currentTimeMillis();
        if (pauseState == 0) {
            // Activates actors in file order while the next one lies within margin of the view's
            // leading edge, which is the right edge normally and the left edge when mirrored. With
            // viewWidth 240, margin 32 and cameraX 100, actors up to tileX 372 come in; the first
            // actor beyond that stops the loop, even if later ones are nearer.
            while (waveIndex < levelActors) {
                Actor next = Actor.actors[1 + waveIndex];
                if (mirrored ? next.tileX < cameraX - MathUtil.margin
                        : next.tileX > cameraX + MathUtil.viewWidth + MathUtil.margin) {
                    break;
                }
                // An actor already alive is counted as reached but not activated again.
                if (!next.alive) {
                    next.activate();
                    if (Actor.focusActor == next) {
                        locked = true;
                    }
                }
                waveIndex++;
            }
            // Rebuilt from zero each play frame rather than kept as a running count.
            progressMarker = 0;
            for (int i = 1; i <= waveIndex; i++) {
                if (Actor.actors[i].type <= 17 && !Actor.actors[i].alive) {
                    progressMarker++;
                }
            }
        }
        // Actors move before the camera is placed, so the camera follows this frame's position.
        Actor.updateAll();
        updateCamera();
        if (doubleDamage && currentTime - doubleDamageStart >= 10000L) {
            doubleDamage = false;
        }
        if (invincible && currentTime - invincibleStart >= 10000L) {
            invincible = false;
        }
        if (promptCooldown > 0) {
            promptCooldown -= frameTime;
        }
        // The tip is hidden only on the frame the countdown crosses zero, and only if it is the
        // prompt; a combo tip is left as it is.
        if (promptTime > 0 && (promptTime -= frameTime) <= 0 && tipType == promptTip) {
            tipVisible = false;
        }
        if ((hitFlash -= frameTime << 10) < 0) {
            hitFlash = 0;
        }
        if (pauseState == 0) {
            // Short-circuit: timeLeft is counted down only on level 14.
            if (level == 14 && ((timeLeft -= frameTime) <= 0 || propCount <= 0)) {
                levelComplete = true;
            }
            // If the stage ends and the player dies on the same frame, the stage clear wins.
            if (levelComplete) {
                levelComplete = false;
                pauseState = 1;
                pauseTime = 2000;
            } else if (Actor.lives <= 0 && Actor.player.hp <= 0) {
                pauseState = 2;
            }
        } else if (pauseState == 1) {
            // After 2000 ms the next level loads, and loadLevel sets pauseState back to 0. If
            // there is no such level, the game shows the end.
            if ((pauseTime -= frameTime) <= 0 && !loadLevel(level + 1)) {
                pauseState = 3;
            }
        } else if (Input.wasPressed(32768)) {
            Actor.resetCommands();
            newGame();
        }
    }

    /**
     * Unlocked, the view centres on the player and is clamped to the level. With viewWidth 240 and
     * levelWidth 1400, a player at 100 gives 0 (not -20), and a player at 1368 gives 1160 (not
     * 1248); a level narrower than the view gives 0.
     */
    static void updateCamera() {
        if (locked) {
            minPlayerX = cameraX;
            maxPlayerX = cameraX + MathUtil.viewWidth;
            return;
        }
        cameraX = Math.max(0, Math.min(Actor.player.tileX - MathUtil.viewWidth / 2, levelWidth - MathUtil.viewWidth));
        minPlayerX = 0;
        maxPlayerX = levelWidth;
    }

    static boolean isLocked() {
        return locked;
    }

    static void unlock() {
        locked = false;
    }

    /**
     * Returns true without adding if the actor is already present, and refuses to grow past 64
     * entries. Each addition copies into a new array one slot longer, so a reference held to the
     * old Actor.actors stops seeing new entries.
     */
    static boolean addActor(Actor a) {
        Actor[] actors = Actor.actors;
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] == a) {
                return true;
            }
        }
        if (actors.length >= 64) {
            return false;
        }
        Actor[] grown = new Actor[actors.length + 1];
        System.arraycopy(actors, 0, grown, 0, actors.length);
        grown[actors.length] = a;
        Actor.actors = grown;
        return true;
    }

    static void showPrompt() {
        tipType = promptTip;
        tipVisible = true;
    }

    static void showCombo(int type) {
        tipType = type;
        tipVisible = true;
    }
}
