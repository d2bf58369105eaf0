import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class Actor {
    public static short[] hpTable;
    public static short[] damageTable;
    public static Actor player;
    public static Actor focusActor = null;
    public static int stance;
    public static int stanceBase;
    public static Actor[] actors;
    public static Actor[] spawnPool;
    public static Actor[] minionPool;
    public static Actor[] obstacles;
    public static Actor[] hazards;
    private static int aliveCount;
    // Each slot: type, x, y, vx, vy, angle, spin, phase, timer.
    public static int[][] effectSlots = new int[16][9];
    public static int effectCount = 0;
    private static int dropCount = 6;
    private static int maxRise = 8;
    public int age;
    private int cooldown;
    private int queuedAction = -1;
    private int duration;
    private int state;
    public char facing;
    public char frameIndex;
    public SpriteSheet sheet;
    private int distSq;
    public int posX;
    public int posY;
    public short tileX;
    public short tileY;
    private int velX;
    private int velY;
    private boolean movingBack = true;
    private int originX;
    private int originY;
    private int targetDX;
    private int targetDY;
    public byte type;
    public short hp;
    public boolean alive = true;
    public boolean onScreen;
    private boolean scripted;
    public byte[] behaviorBytes;
    private int width;
    public int[] script;
    static int[][] spawnTemplates;
    private static int[] hiddenScript;
    private static int[] crateScript;
    private static int[] trapScript;
    private static int[] deathScript;
    private static int[] fleeScript;
    public static int energy;
    private static int invulnerableTime;
    public static int lives;
    private static int fireCooldown;
    private static int fireRate = 500;
    private static int comboStep = 0;
    public static int comboHits = 0;
    private static int comboTimer = 0;
    private static int comboTimeout = 2000;
    private static int deathFlag = 0;
    private static boolean lifeTaken = false;
    private static final int riseDrag = 44 + (240 - MathUtil.displayWidth != 0 && MathUtil.displayWidth < 240
            ? 10560 / (240 - MathUtil.displayWidth) : 0);
    private static final int drag = 74 + (240 - MathUtil.displayWidth != 0 && MathUtil.displayWidth < 240
            ? 17760 / (240 - MathUtil.displayWidth) : 0);
    private static final int burstDrag = 34 + (240 - MathUtil.displayWidth != 0 && MathUtil.displayWidth < 240
            ? 8160 / (240 - MathUtil.displayWidth) : 0);
    private static int commandCount;
    private static int commandTimer;
    private static int[] commandQueue;
    private long stateStart = 0L;
    private int counter = 0;
    private static int[][] typeScripts;
    private static int[] defaultScript;
    private byte scriptPos;

    public static final void loadTables() {
        if (hpTable != null || damageTable != null) {
            return;
        }
        InputStream is = GameState.instance.getClass().getResourceAsStream("/dam");
        DataInputStream dataIn = new DataInputStream(is);
        try {
            int len = dataIn.readShort();
            hpTable = new short[len];
            for (int i = 0; i < hpTable.length; i++) {
                hpTable[i] = dataIn.readShort();
            }
            len = dataIn.readShort();
            damageTable = new short[len];
            for (int i = 0; i < damageTable.length; i++) {
                damageTable[i] = dataIn.readShort();
            }
            dataIn.close();
        } catch (IOException e) {
        }
    }

    private static void addEffect(int type, int x, int y) {
        if (effectCount < 16) {
            effectSlots[effectCount][7] = 0;
            effectSlots[effectCount][0] = type;
            effectSlots[effectCount][1] = x << 10;
            effectSlots[effectCount][2] = y << 10;
            effectCount++;
        }
    }

    public static final void resetLevel() {
        commandTimer = 0;
        commandCount = 0;
        commandQueue = new int[3];
        if (player != null) {
            if (GameState.mirrored) {
                player.setTile(GameState.levelWidth - 32, 32);
            } else {
                player.setTile(32, 32);
            }
            player.setFrame(7);
            stance = 0;
            player.hp = hpTable[0];
            stanceBase = 0;
            GameState.waveIndex = 0;
            GameState.waveNumber = 1;
            GameState.updateCamera();
        }
        energy = 80 << 10;
    }

    public static final Actor createPlayer() {
        player = new Actor();
        player.type = 0;
        player.setTile(10, 10);
        player.onScreen = true;
        if (MathUtil.config != null) {
            lives = MathUtil.config[2];
            MathUtil.score = MathUtil.config[4];
        } else {
            lives = 3;
        }
        energy = 80 << 10;
        return player;
    }

    public static final void updateAll() {
        commandTimer -= GameState.frameTime;
        int enemyCount = 0;
        for (int idx = 0; idx < actors.length; idx++) {
            if (actors[idx].alive) {
                if ((actors[idx].type == 13 || actors[idx].type == 15 || actors[idx].type == 14)
                        && actors[idx].state == 47) {
                    actors[idx].setAction(56);
                }
                update: {
                    if (actors[idx].type == 0) {
                        Actor hero = actors[idx];
                        if (GameState.pauseState == 0 || GameState.controlOverride) {
                            if (player.hp <= 0 && stance == 0 && hero.state != 53) {
                                if (hero.frameDone()) {
                                    if (deathFlag == 0) {
                                        deathFlag = 1;
                                    }
                                    if (hero.state == 56) {
                                        if (lives <= 0) {
                                            player.setTile(GameState.cameraX + MathUtil.wideMargin,
                                                    MathUtil.fieldHeight - MathUtil.spawnOffsetY);
                                            GameState.instance.vibrate(5000);
                                        } else {
                                            invulnerableTime = 4000;
                                            if (hero.age >= player.sheet.durations[hero.frameIndex] + 1500) {
                                                lives--;
                                                player.setAction(66);
                                            }
                                        }
                                    } else if (hero.state == 66) {
                                        player.setAction(1);
                                        player.hp = hpTable[0];
                                        energy = 81920;
                                        invulnerableTime = 4000;
                                        deathFlag = 0;
                                    } else if (hero.state == 1 && invulnerableTime > 0) {
                                        if (!lifeTaken) {
                                            lifeTaken = true;
                                            lives--;
                                        }
                                        player.state = 66;
                                    }
                                }
                            } else {
                                lifeTaken = false;
                                if (invulnerableTime > 0) {
                                    invulnerableTime -= Input.elapsed;
                                }
                                if (stance == 0) {
                                    if (energy < 81920) {
                                        energy += Input.elapsed << 1;
                                    } else {
                                        energy = 81920;
                                    }
                                } else if (!MathUtil.unlimitedEnergy) {
                                    if (energy > 0) {
                                        energy -= Input.elapsed;
                                    } else {
                                        energy = 0;
                                    }
                                }
                                if (comboTimer >= 0 && (comboTimer -= Input.elapsed) <= 0) {
                                    comboHits = 0;
                                }
                                if (GameState.tipVisible && GameState.tipType == 3 && comboTimer <= 0) {
                                    GameState.tipVisible = false;
                                }
                                hero.updateEffects();
                                if (hero.state == 46) {
                                    if (hero.frameDone()) {
                                        int previousStance = stance;
                                        if (MathUtil.config[3] > 0) {
                                            if (stance != 0) {
                                                stance = 0;
                                            } else if (MathUtil.config[3] > 0) {
                                                stance = stanceBase + 1;
                                            }
                                        }
                                        if (previousStance != stance) {
                                            GameState.instance.vibrate(1000);
                                        }
                                        player.setAction(1);
                                    }
                                } else if (hero.state == 33) {
                                    if (GameState.currentTime >= hero.stateStart + 500L) {
                                        hero.stateStart = 0L;
                                        hero.state = 1;
                                    }
                                } else if (energy <= 0 && stance != 0) {
                                    player.setAction(46);
                                } else if (hero.state == 68) {
                                    if (fireCooldown > 0) {
                                        fireCooldown -= Input.elapsed;
                                    }
                                    if (Input.isDown(24576)) {
                                        hero.movingBack = Input.wasPressed(8192);
                                        if (fireCooldown > 0) {
                                            hero.setAction(32);
                                        }
                                        fireCooldown = fireRate;
                                    } else {
                                        if (Input.wasPressed(2048)) {
                                            hero.setAction(3);
                                            hero.targetDY = hero.velY = 40 * GameState.frameTime >> 10;
                                        } else if (Input.wasPressed(4096)) {
                                            hero.setAction(3);
                                            hero.targetDY = hero.velY = -40 * GameState.frameTime >> 10;
                                        }
                                        hero.facing = hero.facingFor(hero.targetDX);
                                    }
                                } else if (hero.state != 53 && hero.state != 57 && hero.state != 58) {
                                    if (hero.state >= 12 && hero.state <= 15) {
                                        if (hero.frameDone()) {
                                            if (commandQueue[0] == 5) {
                                                if (hero.state != 14 && (stance != 1 || hero.state != 13)) {
                                                    hero.setAction(hero.state == 12 ? 13 : 14);
                                                } else if (stance == 3) {
                                                    hero.setAction(15);
                                                }
                                            } else {
                                                hero.setAction(1);
                                            }
                                            clearCommands();
                                        }
                                    } else if (hero.state != 24 && hero.state != 49 && hero.state != 69
                                            && hero.state != 59) {
                                        if (hero.state != 1 && hero.state != 0 && hero.state != 3) {
                                            if (hero.frameDone()) {
                                                hero.setAction(1);
                                            }
                                        } else {
                                            boolean comboStarted = false;
                                            if (commandTimer >= 0) {
                                                if (commandCount <= 2) {
                                                    if (commandCount > 1) {
                                                        int mode = MathUtil.config[1];
                                                        int first;
                                                        if ((first = commandQueue[0]) == commandQueue[1]) {
                                                            comboStarted = true;
                                                            switch (stance) {
                                                                case 1:
                                                                    if (first == 4 && mode >= 0) {
                                                                        player.setAction(70);
                                                                        break;
                                                                    }
                                                                    if (first == 3 && mode >= 0) {
                                                                        player.setAction(23);
                                                                        break;
                                                                    }
                                                                    if (first == 1 && mode >= 0) {
                                                                        player.setAction(69);
                                                                        break;
                                                                    }
                                                                    comboStarted = false;
                                                                    break;
                                                                case 2:
                                                                    if (first == 4 && mode >= 0) {
                                                                        player.setAction(69);
                                                                        break;
                                                                    }
                                                                    if (first == 3 && mode >= 0) {
                                                                        player.setAction(22);
                                                                        break;
                                                                    }
                                                                    if (first == 1 && mode >= 0) {
                                                                        player.setAction(19);
                                                                        break;
                                                                    }
                                                                    comboStarted = false;
                                                                    break;
                                                                case 3:
                                                                    if (first == 4 && mode >= 0) {
                                                                        player.setAction(34);
                                                                        break;
                                                                    }
                                                                    if (first == 3 && mode >= 0) {
                                                                        player.setAction(35);
                                                                        break;
                                                                    }
                                                                    if (first == 1 && mode >= 0) {
                                                                        player.setAction(19);
                                                                        break;
                                                                    }
                                                                    comboStarted = false;
                                                                    break;
                                                                default:
                                                                    if (first == 4) {
                                                                        if (MathUtil.config[1] != 3) {
                                                                            player.setAction(59);
                                                                            player.targetDX = player.facing == '\u0001' ? -80 : 80;
                                                                            player.velY = 0;
                                                                            player.targetDY = 0;
                                                                            break;
                                                                        }
                                                                        player.setAction(22);
                                                                        break;
                                                                    }
                                                                    if (first == 1) {
                                                                        if (MathUtil.config[1] != 3) {
                                                                            player.setAction(49);
                                                                            break;
                                                                        }
                                                                        player.setAction(24);
                                                                        break;
                                                                    }
                                                                    comboStarted = false;
                                                                    break;
                                                            }
                                                        }
                                                        if (stance != 0 && comboStarted && !MathUtil.unlimitedEnergy) {
                                                            energy -= 5120;
                                                        }
                                                    } else if (commandCount > 0 && commandQueue[0] == 6
                                                            && MathUtil.config[1] != 3) {
                                                        comboStarted = true;
                                                        player.setAction(46);
                                                        player.velX = 0;
                                                        player.velY = 0;
                                                    }
                                                }
                                            } else {
                                                clearCommands();
                                            }
                                            if (comboStarted) {
                                                Input.lastKey = 0;
                                                commandCount = 0;
                                                commandTimer = 0;
                                            }
                                            if (!comboStarted) {
                                                if (Input.wasPressed(32768)) {
                                                    clearCommands();
                                                    hero.setAction(12);
                                                } else {
                                                    int stepX = 0;
                                                    int stepY = 0;
                                                    if (Input.isDown(2048)) {
                                                        stepY = -10;
                                                    } else if (Input.isDown(4096)) {
                                                        stepY = 10;
                                                    }
                                                    if (Input.isDown(8192)) {
                                                        stepX = 10;
                                                    } else if (Input.isDown(16384)) {
                                                        stepX = -10;
                                                    }
                                                    if (stepX == 0 && stepY == 0) {
                                                        if (player.hp >= 0) {
                                                            hero.setAction(1);
                                                        }
                                                    } else {
                                                        hero.setAction(3);
                                                        int[] vector = MathUtil.scaleVector(stepX, stepY,
                                                                40 * GameState.frameTime);
                                                        hero.targetDX = hero.velX = vector[0] >> 10;
                                                        hero.targetDY = hero.velY = vector[1] >> 10;
                                                        hero.facing = hero.facingFor(hero.targetDX);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        if (hero.state == 49) {
                                            hero.setAction(49);
                                            if (hero.frameDone()) {
                                                hero.setAction(24);
                                            }
                                        } else if (hero.state == 69) {
                                            if (hero.frameDone()) {
                                                hero.targetDX = hero.posX + (hero.facing == '\0' ? 32768 : -32768);
                                                hero.targetDY = hero.posY - 32 + (MathUtil.viewHeight - 64);
                                                hero.spawnProjectiles(hero.targetDX, hero.targetDY,
                                                        hero.posX + (hero.facing == '\0' ? MathUtil.viewWidth << 10
                                                                : -MathUtil.viewWidth << 10),
                                                        hero.targetDY, 0, 26);
                                            }
                                        } else {
                                            hero.velX = hero.targetDX * GameState.frameTime;
                                        }
                                        if (hero.frameDone()) {
                                            boolean blocked = false;
                                            if (hero.state == 24 && stance == 2) {
                                                for (int o = 0; o < obstacles.length; o++) {
                                                    if (collisionFlags(player, obstacles[o]) == -1) {
                                                        blocked = true;
                                                    }
                                                }
                                            }
                                            if (blocked) {
                                                hero.setAction(24);
                                                hero.age = 0;
                                            } else {
                                                hero.setAction(1);
                                            }
                                        }
                                    }
                                } else if (hero.state != 58) {
                                    if (hero.state == 53) {
                                        hero.velX = hero.targetDX * GameState.frameTime;
                                    } else {
                                        int nextX = hero.targetDX * hero.age / hero.duration + hero.originX;
                                        int nextY = hero.targetDY * hero.age / hero.duration + hero.originY;
                                        hero.velX = nextX - hero.posX;
                                        hero.velY = nextY - hero.posY;
                                    }
                                    if (hero.state == 57 && hero.frameDone()) {
                                        hero.setAction(58);
                                    }
                                    if (hero.age >= hero.duration) {
                                        hero.setAction(stance == 0 ? 66 : 1);
                                    }
                                } else if (hero.state == 58) {
                                    hero.sheet.frameAt(hero.frameIndex, hero.age);
                                    if (hero.frameDone()) {
                                        hero.setTile(hero.tileX, hero.tileY);
                                        hero.setAction(1);
                                    }
                                }
                            }
                        }
                    } else {
                        if (actors[idx].type >= 1 && actors[idx].type <= 17) {
                            enemyCount++;
                            actors[idx].cooldown += Input.elapsed;
                            Actor enemy = actors[idx];
                            // Enemies repeating the same move as a twin get interrupted.
                            for (int o = 0; o < actors.length; o++) {
                                if (actors[o].alive && actors[o] != enemy && actors[o].type >= 1 && actors[o].type <= 17
                                        && enemy.script == typeScripts[enemy.type] && actors[o].script == enemy.script
                                        && actors[o].state == enemy.state && enemy.cooldown >= 1000) {
                                    enemy.cooldown = 0;
                                    enemy.scriptPos--;
                                    enemy.age = 0;
                                    enemy.setAction(10);
                                }
                            }
                        }
                        Actor self = actors[idx];
                        int ddx = player.tileX - self.tileX;
                        int ddy = player.tileY - self.tileY;
                        int slant = 0;
                        if (self.type <= 17) {
                            int dxSq;
                            if (((dxSq = ddx * ddx) >> 10 > 32 || !self.onScreen) && self.state != 4
                                    && self.script == defaultScript) {
                                self.setAction(4);
                            }
                            if (player.state == 24 && dxSq < 16 && self.queuedAction <= -1 && self.state != 11
                                    && self.script == typeScripts[self.type]) {
                                self.queuedAction = 11;
                            }
                        }
                        if (self.type >= 19 && self.type <= 23 || self.type == 36) {
                            slant = (ddy >> 2) + 3;
                            if (ddx < 8) {
                                slant = -slant;
                            }
                            ddx += slant;
                            ddy = 0;
                        } else if (!self.scripted && self.behaviorBytes != null && self.behaviorBytes.length > 1
                                && GameState.progressMarker == self.behaviorBytes[1] && self.script == defaultScript) {
                            self.switchToTypeScript();
                        }
                        self.distSq = ddx * ddx + (ddy * ddy << 2);
                        if (self.distSq <= 1024 && self.state == 47 && player.state != 68 && player.state != 32
                                && player.state != 31 && self.type != 16 && player.velX == 0 && player.velY == 0
                                && (player.posX - self.posX < 0 && player.facing == '\0'
                                        || player.posX - self.posX > 0 && player.facing == '\u0001')) {
                            Input.wasPressed(24576);
                            player.setAction(68);
                            player.facing = self.facingFor(-ddx);
                            player.velX = 0;
                        }
                        if (self.state < 53 || self.state > 67 || !GameState.invincible) {
                            if (self.state != 33 && self.tryAttack(ddx, slant, 1280, false)) {
                                break update;
                            }
                            if ((self.type <= 17 || self.type == 21 && stance == 1) && self.state != 47
                                    && self.state != 53) {
                                if (self.type == 13) {
                                    Actor projectile;
                                    if ((projectile = player.findProjectileNearby()) != null) {
                                        self.applyHit(player, projectile);
                                        break update;
                                    }
                                } else {
                                    Actor projectile;
                                    if ((projectile = self.findProjectileNearby()) != null) {
                                        player.applyHit(self, projectile);
                                        if (self.type != 21) {
                                            self.knockBackFrom(player);
                                        }
                                        break update;
                                    }
                                }
                            }
                        }
                        switch (self.state) {
                            case 1:
                                if (self.type >= 19 && self.type <= 23) {
                                    self.setFrame(0 + self.type - 19);
                                    if (self.hp <= 0) {
                                        self.nextScriptCommand();
                                    }
                                }
                                break;
                            case 4: {
                                int[] vector = MathUtil.scaleVector(ddx + (self.facing != '\0' ? 54 : -54), ddy,
                                        26 * GameState.frameTime);
                                self.velX = vector[0] >> 10;
                                self.velY = vector[1] >> 10;
                                int dxSq;
                                if ((dxSq = ddx * ddx) > 4096) {
                                    self.facing = self.facingFor(self.velX);
                                }
                                if (dxSq > 2304 && dxSq < 4096 && ddy * ddy < 16) {
                                    self.facing = ddx < 0 ? '\u0001' : '\0';
                                    self.nextScriptCommand();
                                }
                                break;
                            }
                            case 7: {
                                int turnX = MathUtil.random(-16, 16);
                                int turnY = MathUtil.random(-8, 8);
                                if (self.tileX + turnX < GameState.cameraX && turnX < 0
                                        || self.tileX + turnX > GameState.cameraX + MathUtil.viewWidth && turnX > 0) {
                                    turnX = -turnX;
                                }
                                if (self.tileY + turnY < 1 && turnY < 0 || self.tileY + turnY > 63 && turnY > 0) {
                                    turnY = -turnY;
                                }
                                self.targetDX += turnX;
                                self.targetDY += turnY;
                                if (self.targetDX == 0) {
                                    self.targetDX++;
                                }
                                if (self.targetDY == 0) {
                                    self.targetDY++;
                                }
                                int[] vector = MathUtil.scaleVector(self.targetDX, self.targetDY,
                                        26 * GameState.frameTime);
                                self.velX = vector[0] >> 10;
                                self.velY = vector[1] >> 10;
                                if (self.age >= 4000) {
                                    self.nextScriptCommand();
                                }
                                break;
                            }
                            case 9: {
                                int[] vector = MathUtil.scaleVector(-ddx, 0, 52 * GameState.frameTime);
                                self.velX = vector[0] >> 10;
                                self.velY = vector[1] >> 10;
                                self.age += GameState.frameTime;
                                self.facing = self.facingFor(self.velX);
                                self.setFrame(1);
                                if (self.distSq >= 2304) {
                                    self.nextScriptCommand();
                                }
                                break;
                            }
                            case 10:
                            case 11:
                                self.setFrame(0);
                                self.age += GameState.frameTime;
                                if (self.age > (self.state == 11 ? 3000 : 1000)) {
                                    self.age = 0;
                                    self.facing = self.facingFor(player.posX - self.posX);
                                    self.nextScriptCommand();
                                }
                                break;
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 19:
                            case 22:
                            case 23:
                            case 34:
                            case 35: {
                                int dxSq = ddx * ddx;
                                int verticalDistSq = ddy * ddy << 4;
                                int range = self.type == 15 && self.state == 19 ? 3072
                                        : self.state == 35 ? 4096 : self.type == 14 && self.state == 19 ? 4096 : 1024;
                                if (dxSq <= range && verticalDistSq <= range
                                        && (self.facing == '\u0001' && player.posX <= self.posX
                                                || self.facing == '\0' && player.posX >= self.posX)
                                        && self.age >= self.sheet.durations[self.frameIndex]
                                                - self.sheet.durations[self.frameIndex] / 50
                                        && (stance != 0 || player.state != 24 || MathUtil.config[1] == 3)
                                        && (stance != 0 || player.state != 24 || MathUtil.config[1] == 3)) {
                                    self.applyHit(player, null);
                                    if (self.state == 15 || self.state == 23) {
                                        player.knockBackFrom(self);
                                    }
                                }
                                if (self.frameDone()) {
                                    self.nextScriptCommand();
                                }
                                break;
                            }
                            case 18:
                            case 45:
                            case 57:
                            case 58:
                            case 59:
                            case 67:
                                self.posX = self.targetDX * self.age / self.duration + self.originX;
                                self.posY = self.targetDY * self.age / self.duration + self.originY;
                                if (self.age >= self.duration) {
                                    if ((self.state == 18 && self.distSq <= 1024
                                            && self.age >= self.sheet.durations[self.frameIndex]
                                            || self.state == 58 && ddx * ddx < 16 && ddy * ddy << 2 < 128)
                                            && (stance != 0 || player.state != 24) && MathUtil.config[1] != 3) {
                                        self.applyHit(player, null);
                                        player.knockBackFrom(self);
                                    }
                                    self.nextScriptCommand();
                                }
                                break;
                            case 20:
                                if (self.frameDone()) {
                                    if (GameState.level == 14) {
                                        GameState.timeLeft += 2000;
                                    }
                                    self.alive = false;
                                    self.onScreen = false;
                                    if (self.type == 38) {
                                        for (int d = 0; d < actors.length; d++) {
                                            if ((actors[d].type < 24 || actors[d].type > 34) && actors[d].type != 20
                                                    && actors[d].type != 23 && actors[d].type != 22
                                                    && actors[d].type != 35 && actors[d].type != 0 && actors[d] != self
                                                    && actors[d].alive && actors[d].tileX >= self.tileX - 32
                                                    && actors[d].tileX <= self.tileX + 32
                                                    && actors[d].tileY >= self.tileY - 32
                                                    && actors[d].tileY <= self.tileY + 32) {
                                                self.applyHit(actors[d], null);
                                            }
                                        }
                                    }
                                    if (GameState.level == 14) {
                                        GameState.propCount--;
                                    }
                                    if (self.type == 38) {
                                        MathUtil.score += 50;
                                    } else if (self.type == 37) {
                                        MathUtil.score += 100;
                                    }
                                    if (self.type == 35) {
                                        self.scatter(true);
                                    }
                                }
                                break;
                            case 21: {
                                int[] vector = MathUtil.scaleVector(ddx, ddy, 26);
                                self.targetDX = vector[0] >> 10;
                                self.targetDY = vector[1] >> 10;
                                self.velX = self.targetDX * GameState.frameTime;
                                self.velY = self.targetDY * GameState.frameTime;
                                if (self.distSq <= 768) {
                                    if ((stance != 0 || player.state != 24) && MathUtil.config[1] != 3) {
                                        self.applyHit(player, null);
                                        player.knockBackFrom(self);
                                    }
                                    self.nextScriptCommand();
                                }
                                if (self.age >= 3000) {
                                    self.nextScriptCommand();
                                }
                                break;
                            }
                            case 24:
                            case 25:
                                self.velX = self.targetDX * GameState.frameTime;
                                self.velY = self.targetDY * GameState.frameTime;
                                if (self.distSq <= 128 && (stance != 0 || player.state != 24)) {
                                    self.applyHit(player, null);
                                    player.knockBackFrom(self);
                                }
                                if (self.age >= 1000) {
                                    self.nextScriptCommand();
                                }
                                break;
                            case 26: {
                                self.velX = self.targetDX * GameState.frameTime;
                                self.velY = self.targetDY * GameState.frameTime;
                                int hitDistSq = ddx * ddx;
                                int hitVertSq = ddy * ddy << 2;
                                if (self.type == 27) {
                                    if (self.age >= self.duration) {
                                        self.state = 56;
                                        self.setFrame(self.frameIndex + 1);
                                        self.velX = 0;
                                        self.velY = 0;
                                    }
                                    break;
                                }
                                if (hitDistSq < 16 && hitVertSq < 128) {
                                    if (player.state != 24) {
                                        self.applyHit(player, null);
                                        self.alive = false;
                                        self.onScreen = false;
                                    }
                                    break;
                                }
                                if (self.type != 28 && self.type != 25) {
                                    break;
                                }
                                if (self.age > 540) {
                                    self.velX = 0;
                                    self.velY = 0;
                                }
                                if (self.frameDone()) {
                                    self.alive = false;
                                    self.onScreen = false;
                                }
                                break;
                            }
                            case 27:
                                if (ddx * ddx <= 1024 && ddy * ddy << 4 <= 1024
                                        && self.age <= self.sheet.durations[self.frameIndex] << 3
                                        && (self.facing == '\u0001' && player.posX <= self.posX
                                                || self.facing == '\0' && player.posX >= self.posX)
                                        && player.hp > 0 && (stance != 0 || player.state != 24)
                                        && MathUtil.config[1] != 3) {
                                    self.applyHit(player, null);
                                    if (player.hp > 0) {
                                        player.knockBackFrom(self);
                                    }
                                }
                                if (self.age >= self.sheet.durations[self.frameIndex] << 3) {
                                    self.nextScriptCommand();
                                }
                                break;
                            case 28:
                                if (self.frameDone()) {
                                    self.spawnProjectiles(self.posX + ((self.facing == '\0' ? 21 : -21) << 10),
                                            self.posY, self.posX + ((self.facing == '\0' ? 21 : -21) << 10), -131072,
                                            1, -1);
                                    self.nextScriptCommand();
                                }
                                break;
                            case 29:
                                if (self.frameDone()) {
                                    int fromDX = (self.facing == '\0' ? 21 : -21) << 10;
                                    self.spawnProjectiles(self.posX + fromDX, self.posY, self.posX + (fromDX << 3),
                                            self.posY, 0, -1);
                                    self.nextScriptCommand();
                                }
                                break;
                            case 30:
                                if (self.frameDone()) {
                                    int fromDX = (self.facing == '\0' ? 21 : -21) << 10;
                                    self.spawnProjectiles(self.posX + fromDX, self.posY, self.posX + (fromDX << 3),
                                            self.posY, 0, -1);
                                    self.nextScriptCommand();
                                }
                                break;
                            case 33:
                                if (self.stateStart > 0L && GameState.currentTime >= self.stateStart + 500L) {
                                    self.stateStart = 0L;
                                    player.applyHit(self, null);
                                    if (self.type == 35) {
                                        self.nextScriptCommand();
                                    } else if (self.state == 47 && player.state == 31) {
                                        self.beginRetreat();
                                    }
                                }
                                break;
                            case 40: {
                                int[] vector = MathUtil.scaleVector(0,
                                        ddy + (self.movingBack ? -MathUtil.fieldHeight : MathUtil.fieldHeight),
                                        26 * GameState.frameTime);
                                self.velX = vector[0] >> 10;
                                self.velY = vector[1] >> 10;
                                self.setFrame(1);
                                self.facing = self.facingFor(self.velX);
                                if (self.movingBack && self.tileY <= 10
                                        || !self.movingBack && self.tileY >= MathUtil.fieldHeight - 16) {
                                    self.movingBack = !self.movingBack;
                                    self.nextScriptCommand();
                                }
                                break;
                            }
                            case 41: {
                                int turnY = ddx > 0 ? -5 : 5;
                                if (!self.movingBack) {
                                    turnY = -turnY;
                                }
                                if (ddx != 0) {
                                    int[] vector = MathUtil.scaleVector(-ddy * turnY / ddx, turnY,
                                            26 * GameState.frameTime);
                                    self.velX = vector[0] >> 10;
                                    self.velY = vector[1] >> 10;
                                }
                                self.setFrame(1);
                                if (self.posY + self.velY <= 0) {
                                    self.movingBack = !self.movingBack;
                                    self.velY = -self.velY;
                                }
                                self.facing = self.facingFor(self.velX);
                                if (self.age > 7000) {
                                    self.age = 0;
                                    self.nextScriptCommand();
                                }
                                break;
                            }
                            case 42: {
                                int[] vector = MathUtil.scaleVector(
                                        ddx + (self.movingBack ? -MathUtil.viewWidth : MathUtil.viewWidth), 0,
                                        26 * GameState.frameTime);
                                self.velX = vector[0] >> 10;
                                self.velY = vector[1] >> 10;
                                self.setFrame(1);
                                self.facing = self.facingFor(self.velX);
                                if (self.movingBack && self.tileX - GameState.cameraX <= 5
                                        || !self.movingBack && self.tileX - GameState.cameraX >= MathUtil.viewWidth) {
                                    self.movingBack = !self.movingBack;
                                    self.nextScriptCommand();
                                }
                                break;
                            }
                            case 43:
                                if (aliveCount >= 6) {
                                    self.setFrame(0);
                                    self.nextScriptCommand();
                                    break;
                                }
                                self.facing = self.facingFor(ddx);
                                if (self.frameDone()) {
                                    spawnMinion(self, minionType(self.type));
                                    self.nextScriptCommand();
                                }
                                break;
                            case 47:
                                if (self.age > 4000) {
                                    self.nextScriptCommand();
                                }
                                break;
                            case 48:
                            case 49:
                                if (self.frameDone()) {
                                    self.nextScriptCommand();
                                }
                                break;
                            case 52:
                            case 66:
                                if (self.frameDone()) {
                                    if (self.hp < 0) {
                                        self.script = deathScript;
                                        if (self.type == 16) {
                                            self.scriptPos = -1;
                                            defeatMinions();
                                        } else {
                                            self.scriptPos = (byte) (self.state == 66 ? 1 : 0);
                                        }
                                        self.nextScriptCommand();
                                    } else if (self.state == 66 && self.script == deathScript && self.hp > 0) {
                                        if (self.type != 16) {
                                            self.scriptPos = -1;
                                            self.resumeScript();
                                        }
                                    } else if (self.state == 66 && (self.type == 15 || self.type == 16)) {
                                        comboStep = 0;
                                        self.advanceScript(1026);
                                    } else {
                                        self.nextScriptCommand();
                                    }
                                }
                                break;
                            case 53:
                                self.velX = self.targetDX * GameState.frameTime;
                                if (self.age >= self.duration) {
                                    if (self.hp > 0) {
                                        self.setAction(66);
                                    } else {
                                        self.script = deathScript;
                                        if (self.type == 16) {
                                            self.scriptPos = -1;
                                            defeatMinions();
                                        } else {
                                            self.scriptPos = 1;
                                        }
                                        self.nextScriptCommand();
                                    }
                                }
                                break;
                            case 55:
                                if (self.frameDone() && self.type <= 17) {
                                    self.nextScriptCommand();
                                    self.age = self.sheet.durations[self.frameIndex];
                                }
                                break;
                            case 56:
                                if (self.frameDone()) {
                                    if (self.type == 13) {
                                        GameState.unlock();
                                    }
                                    if (self.type == 27) {
                                        self.alive = false;
                                        self.onScreen = false;
                                    } else {
                                        self.nextScriptCommand();
                                    }
                                }
                                break;
                            case 61:
                                if (self.originY < maxRise << 10) {
                                    self.originY += Input.elapsed << 4;
                                }
                                if (self.originX < self.width << 10) {
                                    self.originX += Input.elapsed << 6;
                                    break;
                                }
                                self.nextScriptCommand();
                                break;
                            case 62:
                                if (self.age > 750) {
                                    self.nextScriptCommand();
                                }
                                break;
                            case 63:
                                if (self.age > 750) {
                                    if (self.type != 16) {
                                        self.script = defaultScript;
                                    }
                                    self.nextScriptCommand();
                                }
                                break;
                            case 64:
                                if (self.originY > 0) {
                                    self.originY -= Input.elapsed << 6;
                                }
                                if (self.originX > 0) {
                                    self.originX -= Input.elapsed << 8;
                                    break;
                                }
                                self.alive = false;
                                self.onScreen = false;
                                if (GameState.isLocked()) {
                                    GameState.unlock();
                                }
                                focusActor = null;
                                if ((self.type >= 13 && self.type <= 16 || self.type == 4) && MathUtil.gameMode == 1) {
                                    GameState.levelComplete = true;
                                }
                                break;
                            case 65:
                                if (self.age - self.sheet.durations[self.frameIndex] > 1100) {
                                    if (self.type != 16) {
                                        self.alive = false;
                                        self.onScreen = false;
                                        if (GameState.isLocked()) {
                                            GameState.unlock();
                                        }
                                        if (self.type >= 13 && self.type <= 16 || self.type == 4) {
                                            focusActor = null;
                                            if (MathUtil.gameMode == 1) {
                                                GameState.levelComplete = true;
                                            }
                                        }
                                        self.scatter(false);
                                    } else {
                                        self.script = hiddenScript;
                                        self.scriptPos = -1;
                                        self.nextScriptCommand();
                                        if (MathUtil.gameMode == 1) {
                                            GameState.levelComplete = true;
                                        }
                                    }
                                }
                                break;
                            case 70:
                                if (self.frameDone()) {
                                    self.nextScriptCommand();
                                }
                                break;
                            case 72:
                                if (self.frameDone()) {
                                    self.alive = false;
                                    self.onScreen = false;
                                    self.velY = 0;
                                }
                                break;
                            default: {
                                int[] vector = MathUtil.scaleVector(ddx, ddy, 26 * GameState.frameTime);
                                self.velX = vector[0] >> 10;
                                self.velY = vector[1] >> 10;
                                self.facing = self.facingFor(self.velX);
                                self.setFrame(1);
                                if (self.state == 3 && ddx * ddx <= 1024 && ddy * ddy << 4 <= 1024
                                        && (self.facing == '\u0001' && player.posX <= self.posX
                                                || self.facing == '\0' && player.posX >= self.posX)
                                        || self.state == 5 && self.distSq < 4096
                                        || self.state == 6 && (self.distSq < 8 || self.age >= 4000)) {
                                    self.nextScriptCommand();
                                }
                                break;
                            }
                        }
                    }
                }
                Actor self = actors[idx];
                if (self.type >= 19 && self.type <= 23 || self.type == 36) {
                    if (self.type != 36 && GameState.promptCooldown <= 0 && self.state == 1
                            && self.tileX - player.tileX < 32 && self.tileX - player.tileX > -8) {
                        if (self.type == 22) {
                            GameState.promptFrame = 37;
                            GameState.promptOffset = 26;
                            GameState.promptHeight = 45;
                        } else if (self.type == 21) {
                            GameState.promptFrame = 36;
                            GameState.promptOffset = 28;
                            GameState.promptHeight = 55;
                        } else if (self.type == 19) {
                            GameState.promptFrame = 38;
                            GameState.promptOffset = 25;
                            GameState.promptHeight = 62;
                        } else if (self.type == 20) {
                            GameState.promptFrame = 59;
                            GameState.promptOffset = 25;
                            GameState.promptHeight = 45;
                        } else {
                            GameState.promptFrame = 59;
                            GameState.promptOffset = 24;
                            GameState.promptHeight = 45;
                        }
                        GameState.showPrompt();
                        GameState.promptTime = 200;
                        GameState.promptTarget = idx;
                    }
                } else {
                    int wall = 0;
                    if (self.type <= 17) {
                        int minX = self.type == 0 ? GameState.minPlayerX : -64;
                        int maxX = self.type == 0 ? GameState.maxPlayerX : GameState.levelWidth;
                        if (self.posX + self.velX >> 10 <= minX || self.posX + self.velX >> 10 >= maxX) {
                            wall = 1;
                        }
                        if (self.posY + self.velY >> 10 < 0 || self.posY + self.velY >> 10 > MathUtil.fieldHeight) {
                            wall |= 2;
                        }
                        Actor obstacle = null;
                        for (int o = 0; o < obstacles.length; o++) {
                            if (obstacles[o].alive) {
                                wall |= collisionFlags(self, obstacles[o]);
                            }
                            if ((wall & 4) == 4 && obstacle == null) {
                                obstacle = obstacles[o];
                            }
                        }
                        if (self.type == 0 && (wall & 4) == 4 && invulnerableTime <= 0 && player.state != 53) {
                            if (player.facing == '\0') {
                                if (player.tileX > obstacle.tileX + (player.tileY >> 1)) {
                                    player.facing = '\u0001';
                                } else {
                                    player.facing = '\0';
                                }
                            } else if (player.tileX > obstacle.tileX + (player.tileY >> 2)) {
                                player.facing = '\u0001';
                            } else {
                                player.facing = '\0';
                            }
                            obstacle.applyHit(player, null);
                            player.knockBackFrom(obstacle);
                        }
                    } else if (self.type != 35 && self.type != 37 && self.type != 38 && self.type != 36
                            && self.type != 27) {
                        self.alive = self.onScreen;
                    }
                    if (self.type == 0 || self.state != 45) {
                        if ((wall & 1) == 0) {
                            self.posX += self.velX;
                        }
                        if ((wall & 2) == 0) {
                            self.posY += self.velY;
                        }
                        if (self.type != 0 && self.script == defaultScript && (wall & 1) != 0) {
                            self.movingBack = !self.movingBack;
                            self.nextScriptCommand();
                        }
                    }
                    self.setPosition(self.posX, self.posY);
                }
                self.age += GameState.frameTime;
                if (self.type != 22 && self.type != 19) {
                    self.onScreen = self.tileX + MathUtil.margin > GameState.cameraX
                            && self.tileX - MathUtil.margin < GameState.cameraX + MathUtil.viewWidth;
                } else {
                    self.onScreen = self.tileX + MathUtil.wideMargin > GameState.cameraX
                            && self.tileX - MathUtil.wideMargin < GameState.cameraX + MathUtil.viewWidth;
                }
            } else {
                actors[idx].onScreen = false;
            }
        }
        aliveCount = enemyCount;
    }

    public Actor() {
    }

    public Actor(DataInputStream din, int idx) throws IOException {
        this.facing = (char) MathUtil.random(0, 2);
        this.type = din.readByte();
        if (this.type == 24) {
            this.type = 35;
        } else if (this.type == 25) {
            this.type = 36;
        } else if (this.type == 26) {
            if (GameState.level == 14 && MathUtil.config[3] == 0 && GameState.propCount < 3) {
                this.type = 38;
            } else if (GameState.level == 5) {
                this.type = 38;
            } else {
                this.type = (byte) MathUtil.random(37, 39);
            }
        }
        int len = din.readUnsignedByte();
        this.scripted = false;
        if (len > 0) {
            this.behaviorBytes = new byte[len];
            for (int j = 0; j < len; j++) {
                this.behaviorBytes[j] = (byte) (din.readUnsignedByte() - 1);
            }
        }
        this.tileX = (short) ((din.readUnsignedShort() << 5) / 64);
        this.tileY = (short) ((din.readUnsignedByte() << 5) / 64 - 64);
        if (GameState.level == 14) {
            if (MathUtil.config[3] != 0) {
                this.tileX = (short) MathUtil.random(0, GameState.levelWidth);
                this.tileY = (short) MathUtil.random(0, MathUtil.fieldHeight);
            }
            GameState.propCount++;
        } else if (GameState.mirrored) {
            this.tileX = (short) (GameState.levelWidth - this.tileX);
        }
        if (this.type >= 19 && this.type != 35 && this.type != 37 && this.type != 38) {
            this.tileX = (short) (this.tileX / 32 << 5);
            this.tileY = 0;
        }
        this.posX = this.tileX << 10;
        this.posY = this.tileY << 10;
        if (this.type >= 19 && this.type <= 23 || this.type == 35 || this.type == 36) {
            this.scripted = true;
            this.onScreen = true;
            this.alive = true;
            this.facing = '\0';
        } else {
            this.onScreen = false;
            this.alive = false;
        }
        this.queuedAction = -1;
        if (this.type <= 23) {
            this.hp = hpTable[this.type];
        } else if (this.type != 35 && this.type != 36) {
            if (this.type == 37 || this.type == 38) {
                this.hp = 15;
            }
        } else {
            this.hp = 40;
        }
        if (this.type >= 19 && this.type <= 23 || this.type >= 13 && this.type <= 16) {
            this.script = typeScripts[this.type];
        } else if (this.type == 35) {
            this.script = crateScript;
        } else if (this.type == 36) {
            this.script = trapScript;
        } else {
            this.script = defaultScript;
        }
        this.advanceScript(1024);
        if (this.type >= 19 && this.type <= 23 || this.type == 35 || this.type == 36 || this.type == 37
                || this.type == 38) {
            this.scriptPos = 0;
            return;
        }
        if (this.type >= 13 && this.type <= 16) {
            this.scripted = true;
        }
        this.scriptPos = (byte) (idx % defaultScript.length);
    }

    public final void activate() {
        this.alive = true;
        this.onScreen = true;
        if (GameState.cameraX <= this.tileX && GameState.cameraX + MathUtil.viewWidth >= this.tileX) {
            this.setTile(GameState.cameraX + (this.tileX <= player.tileX ? -32 : MathUtil.viewWidth + 32),
                    this.tileY);
        }
        this.pushOutOfWalls();
        if (this.type >= 13 && this.type <= 16 || this.type == 4 && MathUtil.config[1] == 1) {
            focusActor = this;
        }
    }

    public final void updateSize() {
        if (this.sheet != null) {
            int[] dim = this.sheet.bounds(0, 0);
            this.width = -dim[0] + dim[2];
        } else {
            this.width = 16;
        }
        if (this.type >= 24 && this.type <= 34) {
            this.width = 16;
            return;
        }
        if (this.type >= 1 && this.type <= 3 || this.type == 17) {
            this.width = (this.width >> 2) * 3;
        }
    }

    public final void paint(Graphics g, int rx, int ry) {
        int sx = this.tileX - rx;
        int sy = this.tileY - ry;
        if (this.sheet == null) {
            return;
        }
        // Blink while invulnerable or fading out.
        if ((this.age & 0x7f) >= 64 && (this.type == 0 && invulnerableTime > 0 || this.state == 65)
                && this.type != 16) {
            return;
        }
        if ((this.type != 16 || this.state < 55 || this.state == 66) && (this.type <= 17 || this.type == 29)
                && this.script != hiddenScript) {
            g.setColor(GameState.shadowColor);
            MathUtil.resetClip();
            if (this.type <= 17) {
                g.fillArc(sx - (this.width >> 1), sy - 4, this.width, 8, 0, 360);
            } else if (this.state == 58) {
                g.fillArc(sx - (this.width >> 1), GameState.screenOffsetY + (this.targetDY + this.originY >> 10),
                        this.width, 8, 0, 360);
            }
        }
        try {
            if (this.script != hiddenScript) {
                this.sheet.flipped[this.frameIndex] = this.facing == '\u0001';
                this.sheet.draw(g, sx, sy, this.frameIndex, this.sheet.frameAt(this.frameIndex, this.age));
                this.sheet.flipped[this.frameIndex] = this.facing != '\u0001';
            }
            if (player.state == 68) {
                int frame = player.facing == '\0' ? 25 : 27;
                int lift;
                if (stance == 3) {
                    lift = 62;
                } else if (stance == 1) {
                    lift = 55;
                } else {
                    lift = 45;
                }
                GameState.sheets[19].draw(Input.graphics, player.tileX - GameState.cameraX,
                        player.tileY - lift + GameState.screenOffsetY, frame,
                        GameState.sheets[19].frameAt(frame, player.age));
            }
        } catch (Exception e) {
        }
    }

    final void setFrame(int newIndex) {
        if (this.type == 10) {
            newIndex += 20;
        } else if (this.type == 12) {
            newIndex += 37;
        }
        if (newIndex != this.frameIndex) {
            this.frameIndex = (char) newIndex;
            this.age = 0;
        }
    }

    private boolean frameDone() {
        return this.age >= this.sheet.durations[this.frameIndex];
    }

    private final void switchToTypeScript() {
        this.scripted = true;
        this.script = typeScripts[this.type];
        this.scriptPos = -1;
        this.advanceScript(1024);
    }

    private final void applyHit(Actor target, Actor projectile) {
        if ((target.state >= 53 && target.state <= 67 || target.type == 0 && GameState.invincible)
                && target.state != 59) {
            return;
        }
        if (target == player && invulnerableTime > 0) {
            return;
        }
        int damage = damageTable[0];
        switch (this.state) {
            case 12:
            case 13:
            case 14: {
                int step = this.state - 12;
                if (this.type == 0) {
                    if (stance == 0) {
                        damage = damageTable[this.type * 3 + step];
                        break;
                    }
                    damage = damageTable[54 + (stance - 1) * 3 + step];
                    break;
                }
                damage = damageTable[this.type * 3 + step];
                break;
            }
            case 15:
                if (this.type == 15) {
                    damage = damageTable[77];
                    break;
                }
                damage = damageTable[83];
                break;
            case 18:
                if (this.type != 0) {
                    damage = damageTable[75];
                }
                break;
            case 19:
                if (this.type == 0 && stance == 3) {
                    damage = damageTable[84];
                    break;
                }
                damage = damageTable[89];
                break;
            case 20:
                if (this.type == 38) {
                    damage = 50;
                    break;
                }
                damage = damageTable[85];
                break;
            case 21:
                damage = damageTable[93];
                break;
            case 22:
                if (MathUtil.config[1] != 3) {
                    damage = damageTable[91];
                    break;
                }
            case 58:
                damage = damageTable[85];
                break;
            case 23:
                damage = damageTable[86];
                break;
            case 24:
            case 25:
                if (this.type >= 1 && this.type <= 4 || this.type == 17) {
                    damage = damageTable[73];
                    break;
                }
                if (this.type >= 5 && this.type <= 8) {
                    damage = damageTable[74];
                    break;
                }
                if (this.type >= 9 && this.type <= 12) {
                    damage = damageTable[76];
                    break;
                }
                if (this.type == 16) {
                    damage = damageTable[81];
                    break;
                }
                if (this.type == 0 && MathUtil.config[1] == 3) {
                    damage = damageTable[89];
                    break;
                }
                if (this.type != 13 && (this.type != 0 || stance != 3)) {
                    if (this.type == 0 && stance == 2) {
                        damage = damageTable[89];
                    }
                    break;
                }
                damage = damageTable[78];
                break;
            case 26:
                damage = damageTable[this.type - 24 + 63];
                break;
            case 27:
                damage = damageTable[80];
                break;
            case 28:
                damage = damageTable[91];
                break;
            case 29:
                damage = damageTable[91];
                break;
            case 30:
                damage = damageTable[81];
                break;
            case 31:
                damage = damageTable[70];
                break;
            case 33:
                if (target.state == 33) {
                    damage = damageTable[54 + (stance - 1) * 3 + this.state - 13] / 3;
                    break;
                }
                damage = damageTable[54 + (stance - 1) * 3 + this.state - 13];
                break;
            case 34:
                damage = damageTable[84];
                break;
            case 35:
                damage = damageTable[25];
                break;
            default:
                break;
        }
        if (projectile != null) {
            switch (projectile.type) {
                case 25:
                    damage = damageTable[86];
                    break;
                case 26:
                    damage = damageTable[85];
                    break;
                case 27:
                    damage = damageTable[87];
                    break;
                default:
                    break;
            }
        }
        if (target.type == 0 && stance != 0) {
            if (stance == 3) {
                damage = damage * 7 / 10;
            } else if (stance == 1) {
                damage = (damage << 3) / 10;
            } else if (stance == 2) {
                damage = damage * 6 / 10;
            }
        }
        if (this.type == 31 && target.type == 0 && (stance != 0 || player.state != 24) && MathUtil.config[1] != 3) {
            player.knockBackFrom(this);
        }
        if (MathUtil.config[1] == 3) {
            if (target.type == 0) {
                damage = damage * 7 / 10;
            }
            if (this.type == 0) {
                damage += damage * 3 / 10;
            }
        }
        if (this.type == 13 || (this.type == 27 || this.type == 26) && target.type == 0) {
            damage /= 3;
        }
        if (this.type == 0 && GameState.doubleDamage) {
            damage <<= 1;
        }
        target.hp -= damage;
        int effectY = (this.type >= 19 && this.type <= 23 || this.type == 36 ? player.tileY : this.tileY) - 21
                + (MathUtil.viewHeight - 64 - 20);
        if (target.type != 0) {
            if (GameState.level != 14) {
                MathUtil.score += 10;
            }
            comboHits++;
            GameState.hitFlash = MathUtil.viewWidth << 10;
            comboTimer = comboTimeout;
            if (stance == 3 && target.type == 19) {
                MathUtil.addHitEffect(target.tileX - GameState.cameraX, effectY, 0);
            }
            if (target.type >= 19 && target.type <= 23 || this.type == 36) {
                return;
            }
            if (target.type == 16 && target.state == 47) {
                return;
            }
            if (!target.scripted && target.type != 35 && this.type != 37 && this.type != 38) {
                target.switchToTypeScript();
            }
            if (target.state == 47) {
                if (player.state != 31) {
                    target.setFrame(6);
                }
            } else {
                if (target.type >= 1 && target.type <= 4 || this.type == 17) {
                    MathUtil.addHitEffect(target.tileX - GameState.cameraX, effectY, 0);
                } else {
                    MathUtil.addHitEffect(target.tileX - GameState.cameraX, effectY, 0);
                }
                if (target.type == 35) {
                    return;
                }
                target.setAction(52);
                if (target.type >= 13 && target.type <= 16 && this.state == 12) {
                    if (comboStep <= 1) {
                        comboStep++;
                    } else {
                        comboStep = 0;
                        target.advanceScript(1026);
                    }
                }
            }
            if (target.type == 13 && target.hp <= hpTable[13] * 20 / 100 && target.hp > 0
                    && target.script != deathScript && target.type != 16) {
                target.script = fleeScript;
                target.scriptPos = -1;
                target.nextScriptCommand();
                return;
            }
            if (target.hp > 0 && target.hp < 10 && target.script != deathScript && target.type != 16) {
                target.script = deathScript;
                target.scriptPos = -1;
                target.nextScriptCommand();
                return;
            }
        } else {
            if (this.type != 20 && this.type != 23 && this.type != 36) {
                MathUtil.addHitEffect(target.tileX - GameState.cameraX, effectY, 2);
            } else {
                MathUtil.addHitEffect(target.tileX - GameState.cameraX, effectY, 1);
            }
            if (player.hp <= 0) {
                if (stance != 0) {
                    player.setAction(46);
                    return;
                }
                player.setAction(56);
                return;
            }
            player.setAction(52);
        }
    }

    private final void knockBackFrom(Actor hitter) {
        if (this.type == 0 && player.hp <= 0) {
            return;
        }
        if (this.type == 0 && (this.state >= 53 && this.state <= 67 || this.type == 0 && GameState.invincible)
                && (hitter.type < 19 || hitter.type > 23) && hitter.type != 36) {
            return;
        }
        int side = hitter.type >= 19 && hitter.type <= 23 || hitter.type == 36 ? this.facing + 1 & 1
                : hitter.facing;
        this.facing = side == 0 ? '\u0001' : '\0';
        this.targetDX = side == 0 ? 40 : -40;
        this.velY = 0;
        this.targetDY = 0;
        this.age = 0;
        if (stance != 0) {
            this.duration = 300;
        } else {
            this.duration = 500;
        }
        this.state = 53;
        if (this.type == 16) {
            this.setFrame(6);
        } else {
            this.setFrame(this == player && stance != 0 ? 6 : 7);
        }
    }

    private final void spawnProjectiles(int fromX, int fromY, int targetX, int targetY, int template, int type) {
        for (int idx = 0; idx < spawnPool.length; idx++) {
            if (!spawnPool[idx].alive) {
                spawnPool[idx].sheet = sheet;
                switch (this.type) {
                    case 0:
                        spawnPool[idx].sheet = GameState.sheets[0];
                        spawnPool[idx].frameIndex = (char) (type == 27 ? 14 : 12);
                        spawnPool[idx].type = (byte) type;
                        break;
                    case 2:
                    case 3:
                    case 4:
                        spawnPool[idx].type = 24;
                        spawnPool[idx].frameIndex = 10;
                        break;
                    case 6:
                        spawnPool[idx].type = 24;
                        spawnPool[idx].frameIndex = 10;
                        break;
                    case 7:
                    case 8:
                        spawnPool[idx].type = 24;
                        spawnPool[idx].frameIndex = 10;
                        break;
                    case 13:
                        spawnPool[idx].frameIndex = (char) (type == 27 ? 14 : 12);
                        spawnPool[idx].type = type == 27 ? (byte) 27 : (byte) 26;
                        break;
                    case 14:
                        spawnPool[idx].frameIndex = 12;
                        spawnPool[idx].type = 26;
                        break;
                    case 15:
                        spawnPool[idx].type = 30;
                        spawnPool[idx].frameIndex = 13;
                        break;
                    case 16:
                        spawnPool[idx].type = 31;
                        spawnPool[idx].frameIndex = 13;
                        break;
                    default:
                        break;
                }
                spawnPool[idx].script = spawnTemplates[template];
                if (template == 1) {
                    spawnPool[idx].setPosition(fromX,
                            fromY + (sheet.bounds(frameIndex, sheet.frameAt(frameIndex, age))[1] << 10));
                } else {
                    spawnPool[idx].setPosition(fromX, fromY);
                }
                spawnPool[idx].alive = true;
                spawnPool[idx].onScreen = true;
                spawnPool[idx].age = 0;
                spawnPool[idx].facing = fromX < targetX ? '\0' : '\u0001';
                spawnPool[idx].scriptPos = -1;
                spawnPool[idx].advanceScript(1024);
                if (template == 0) {
                    int[] diff = MathUtil.scaleVector(targetX - fromX >> 10, targetY - fromY >> 10, 80);
                    spawnPool[idx].targetDX = diff[0] >> 10;
                    spawnPool[idx].targetDY = diff[1] >> 10;
                    if (type == 27) {
                        if (spawnPool[idx].facing == '\u0001') {
                            spawnPool[idx].setTile(MathUtil.random(GameState.cameraX + MathUtil.viewWidth - 32,
                                    GameState.cameraX + MathUtil.viewWidth), -96);
                        } else {
                            spawnPool[idx].setTile(MathUtil.random(GameState.cameraX, GameState.cameraX + 32), -96);
                        }
                        spawnPool[idx].duration = 1800;
                    }
                    return;
                }
                aimAt(targetX, targetY, 1000, spawnPool[idx]);
                return;
            }
        }
    }

    private Actor findProjectileNearby() {
        if (this.script != hiddenScript && this.state != 56 && this.state != 55 && this.state != 65 && this.hp >= 0) {
            for (int idx = 0; idx < spawnPool.length; idx++) {
                if (spawnPool[idx].alive && (spawnPool[idx].type == 26
                        || spawnPool[idx].type == 27 && spawnPool[idx].state == 56 || spawnPool[idx].type == 25)) {
                    int dx = spawnPool[idx].tileX - this.tileX;
                    int dy = spawnPool[idx].tileY - this.tileY;
                    if (dx * dx + (dy * dy << 2) <= (spawnPool[idx].type == 26 ? 128 : 1024)) {
                        return spawnPool[idx];
                    }
                    if (this.type == 21 && dx * dx <= 16) {
                        return spawnPool[idx];
                    }
                }
            }
            return null;
        }
        return null;
    }

    private static final void aimAt(int targetX, int targetY, int speed, Actor actor) {
        actor.originX = actor.posX;
        actor.originY = actor.posY;
        actor.targetDX = targetX - actor.posX;
        actor.targetDY = targetY - actor.posY;
        actor.duration = speed;
        actor.age = 0;
    }

    private void setTile(int x, int y) {
        this.tileX = (short) x;
        this.tileY = (short) y;
        this.posX = x << 10;
        this.posY = y << 10;
    }

    private void setPosition(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
        this.tileX = (short) (posX >> 10);
        this.tileY = (short) (posY >> 10);
    }

    private final void updateEffects() {
        int frameTime = GameState.frameTime;
        for (int i = 0; i < effectCount; i++) {
            int dx = this.posX - effectSlots[i][1];
            int dy = this.posY - 30000 - effectSlots[i][2];
            switch (effectSlots[i][7]) {
                case 0:
                    effectSlots[i][8] = MathUtil.random(500, 800);
                    effectSlots[i][4] = -MathUtil.random(4000, 5000);
                    effectSlots[i][3] = MathUtil.random(0, 2000) - 1000;
                    effectSlots[i][7]++;
                    break;
                case 1:
                    effectSlots[i][4] = effectSlots[i][4] * (1024 - riseDrag) >> 10;
                    effectSlots[i][3] = effectSlots[i][3] * (1024 - drag) >> 10;
                    if (effectSlots[i][8] > 0 && effectSlots[i][4] <= -1024) {
                        break;
                    }
                    effectSlots[i][8] = 500;
                    effectSlots[i][5] = 0;
                    effectSlots[i][7]++;
                    break;
                case 2:
                    effectSlots[i][5] += 7 - (frameTime * 7 >> 5);
                    try {
                        effectSlots[i][4] = MathUtil.cos(effectSlots[i][5]) >> 1;
                    } catch (Exception e) {
                    }
                    if (effectSlots[i][8] <= 0 && dx * (dx >> 10) + dy * (dy >> 10) >> 10 <= 17500) {
                        effectSlots[i][7]++;
                        effectSlots[i][8] = MathUtil.random(500, 800);
                        effectSlots[i][4] = MathUtil.random(0, 10000) - 5000;
                        effectSlots[i][3] = MathUtil.random(0, 10000) - 5000;
                    }
                    break;
                case 3:
                    effectSlots[i][4] = effectSlots[i][4] * (1024 - burstDrag) >> 10;
                    effectSlots[i][3] = effectSlots[i][3] * (1024 - burstDrag) >> 10;
                    if (effectSlots[i][8] > 0
                            && (Math.abs(effectSlots[i][4]) >= 2048 || Math.abs(effectSlots[i][3]) >= 2048)) {
                        break;
                    }
                    effectSlots[i][8] = MathUtil.random(500, 800);
                    effectSlots[i][5] = 0;
                    effectSlots[i][6] = MathUtil.random(4, 8);
                    effectSlots[i][7]++;
                    break;
                case 4:
                    if (i % 2 == 0) {
                        effectSlots[i][5] += effectSlots[i][6] - (effectSlots[i][6] * frameTime >> 5);
                    } else {
                        effectSlots[i][5] -= effectSlots[i][6] - (effectSlots[i][6] * frameTime >> 5);
                    }
                    if (effectSlots[i][5] < 0) {
                        effectSlots[i][5] += 360;
                    } else if (effectSlots[i][5] > 360) {
                        effectSlots[i][5] -= 360;
                    }
                    effectSlots[i][4] += dy >> 6;
                    effectSlots[i][3] += dx >> 6;
                    if (i % 2 == 0) {
                        effectSlots[i][4] += MathUtil.sin(effectSlots[i][5]) >> 1;
                        effectSlots[i][3] += MathUtil.cos(effectSlots[i][5]) >> 2;
                    } else {
                        effectSlots[i][4] += MathUtil.sin(effectSlots[i][5]) >> 2;
                        effectSlots[i][3] += MathUtil.cos(effectSlots[i][5]) >> 1;
                    }
                    effectSlots[i][4] = effectSlots[i][4] * (1024 - drag) >> 10;
                    effectSlots[i][3] = effectSlots[i][3] * (1024 - drag) >> 10;
                    if (effectSlots[i][8] < 0) {
                        effectSlots[i][7]++;
                    }
                    break;
                case 5:
                    effectSlots[i][1] += dx / 10;
                    effectSlots[i][2] += dy / 10;
                    effectSlots[i][4] = effectSlots[i][4] * (1024 - drag) >> 10;
                    effectSlots[i][3] = effectSlots[i][3] * (1024 - drag) >> 10;
                    if (dx * (dx >> 10) + dy * (dy >> 10) >> 10 <= 350) {
                        // Pickup collected.
                        switch (effectSlots[i][0]) {
                            case 1:
                                energy += 1280;
                            case 0:
                                if ((energy += 1280) > 81920) {
                                    energy = 81920;
                                }
                                break;
                            case 3:
                                player.hp += hpTable[0] >> 5;
                            case 2:
                                player.hp += hpTable[0] >> 5;
                                if (player.hp > hpTable[0]) {
                                    player.hp = hpTable[0];
                                }
                                break;
                            case 4:
                                MathUtil.score += 100;
                                break;
                            case 5:
                                GameState.doubleDamage = true;
                                GameState.doubleDamageStart = System.currentTimeMillis();
                                break;
                            case 6:
                                GameState.invincible = true;
                                GameState.invincibleStart = System.currentTimeMillis();
                                break;
                            default:
                                break;
                        }
                        effectSlots[i][7]++;
                        effectSlots[i][8] = 300;
                    }
                    break;
                case 6:
                    if (effectSlots[i][8] < 0) {
                        if (i >= 0 && i < effectCount) {
                            effectCount--;
                            for (int s = i; s < effectCount; s++) {
                                for (int f = 0; f < effectSlots[s].length; f++) {
                                    effectSlots[s][f] = effectSlots[s + 1][f];
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            effectSlots[i][1] += effectSlots[i][3] * frameTime >> 5;
            effectSlots[i][2] += effectSlots[i][4] * frameTime >> 5;
            effectSlots[i][8] -= GameState.frameTime;
        }
    }

    private final char facingFor(int dx) {
        if (dx > 0) {
            return '\0';
        }
        if (dx < 0) {
            return '\u0001';
        }
        return this.facing;
    }

    // Returns collision flags: 1 blocks horizontal movement, 2 vertical, 4 hits the player.
    private static final int collisionFlags(Actor a, Actor b) {
        int offset = a.type != 0 ? 0 : a.posY >> 2;
        int left = 0;
        int right = 0;
        if (b.type != 23 && b.type != 36) {
            if (b.type != 19 && b.type != 21) {
                if (b.type == 22) {
                    left = 16384;
                }
            } else {
                left = 8192;
                right = 16384;
            }
        } else {
            left = 16384;
        }
        if (b.hp > 0 && a.posX + a.velX >= b.posX + offset - left
                && a.posX + a.velX <= b.posX + offset + right + ((a.type != 0 ? 32 : 16) << 10)) {
            switch (b.type) {
                case 20:
                    if (a == player) {
                        if (player.state == 24 && (stance == 0 || stance == 2)) {
                            return 0;
                        }
                        return 4;
                    }
                    return 1;
                case 21:
                    return 4;
                case 22:
                    return 4;
                case 23:
                    if (a == player) {
                        if (player.state == 59) {
                            return 0;
                        }
                        return 4;
                    }
                    return 1;
                case 36:
                    if (a == player) {
                        if (b.state == 1) {
                            return 4;
                        }
                        return 0;
                    }
                    return 1;
                default:
                    if (a.velY < 0) {
                        return 3;
                    }
                    return 1;
            }
        }
        return 0;
    }

    public static final void resetCommands() {
        commandQueue = new int[3];
    }

    private static final void clearCommands() {
        commandCount = 3;
        while (--commandCount >= 0) {
            commandQueue[commandCount] = -1;
        }
    }

    public static final void queueCommand(int idx) {
        if (commandCount < commandQueue.length && idx > 0) {
            if (commandCount < 0) {
                commandCount = 0;
            }
            commandQueue[commandCount] = idx;
            commandTimer = 300;
            commandCount++;
        }
    }

    private static void spawnMinion(Actor actor, byte kind) {
        int minions = 0;
        int summoners = 0;
        for (int idx = 0; idx < minionPool.length; idx++) {
            if (minionPool[idx].alive) {
                minions++;
            }
        }
        for (int idx = 0; idx < actors.length; idx++) {
            if (actors[idx].alive && (actors[idx].type == 4 || actors[idx].type == 12)) {
                summoners++;
            }
        }
        if (actor.type >= 13 && actor.type <= 16) {
            summoners = 2;
        }
        for (int o = 0; o < minionPool.length; o++) {
            if (minions == summoners << 1) {
                return;
            }
            if (!minionPool[o].alive) {
                minionPool[o].alive = true;
                minionPool[o].onScreen = true;
                minionPool[o].type = kind;
                minionPool[o].setTile(GameState.cameraX
                        + (MathUtil.random(0, 2) == 0 ? MathUtil.viewWidth + 10 : -10),
                        MathUtil.random(0, MathUtil.fieldHeight));
                minionPool[o].pushOutOfWalls();
                minionPool[o].sheet = GameState.sheets[kind];
                minionPool[o].facing = (char) MathUtil.random(0, 2);
                minionPool[o].scripted = false;
                minionPool[o].behaviorBytes = new byte[actor.behaviorBytes.length];
                for (int m = 0; m < minionPool[o].behaviorBytes.length; m++) {
                    minionPool[o].behaviorBytes[m] = actor.behaviorBytes[m];
                }
                minionPool[o].behaviorBytes[1] = (byte) (minionPool[o].behaviorBytes[1] + minions + 1);
                minionPool[o].hp = hpTable[minionPool[o].type];
                minionPool[o].script = defaultScript;
                minionPool[o].scriptPos = (byte) MathUtil.random(0, defaultScript.length);
                minionPool[o].advanceScript(1024);
                if (!GameState.addActor(minionPool[o])) {
                    minionPool[o].alive = false;
                }
                return;
            }
        }
    }

    private void pushOutOfWalls() {
        int n;
        do {
            n = 0;
            for (int i = 0; i < obstacles.length; i++) {
                if (obstacles[i].alive) {
                    n |= collisionFlags(this, obstacles[i]);
                }
            }
            if (n != 0) {
                this.setTile(this.tileX + (player.posX - this.posX > 0 ? 8 : -8), this.tileY);
            }
        } while (n != 0);
    }

    private static void defeatMinions() {
        for (int idx = 0; idx < minionPool.length; idx++) {
            if (minionPool[idx].alive) {
                minionPool[idx].script = deathScript;
                minionPool[idx].scriptPos = -1;
                minionPool[idx].nextScriptCommand();
                if (GameState.isLocked()) {
                    GameState.unlock();
                }
            }
        }
    }

    public static final byte minionType(byte type) {
        if (type <= 12) {
            return (byte) (type - 3);
        }
        return 3;
    }

    private final void beginRetreat() {
        if (player.state == 31) {
            this.setFrame(7);
            this.state = 45;
            aimAt(this.posX + (player.facing == '\0' ? 98304 : -98304), this.posY, 500, this);
        }
    }

    private void scatter(boolean fromCrate) {
        if (this.type >= 13 && this.type <= 16) {
            return;
        }
        int len = MathUtil.random(0, fromCrate ? dropCount : dropCount << 1);
        if (fromCrate) {
            int roll;
            if ((roll = MathUtil.random(0, 7)) <= 3) {
                int f;
                if (roll < 2) {
                    f = 0;
                } else {
                    f = 2;
                }
                for (int i = len; i < dropCount; i++) {
                    addEffect((i & 1) + f, this.tileX + MathUtil.random(-20, 20),
                            this.tileY + MathUtil.random(-18, 18));
                }
                return;
            }
            addEffect(roll, this.tileX + MathUtil.random(-20, 20), this.tileY + MathUtil.random(-18, 18));
            return;
        }
        int f = MathUtil.random(0, 4) > 2 ? 2 : 0;
        for (int i = len; i < dropCount; i++) {
            addEffect((i & 1) + f, this.tileX + MathUtil.random(-20, 20), this.tileY + MathUtil.random(-18, 18));
        }
    }

    private final boolean tryAttack(int dx, int j, int k, boolean vertical) {
        if (this.script != hiddenScript && this.state != 56 && this.state != 55 && this.state != 65 && this.hp >= 0) {
            if ((this.distSq <= 1280 && player.state >= 12 && player.state <= 35 || player.state == 58)
                    && (this.type <= 17 || this.type == 21 && stance == 1 || this.type == 19 && stance == 3
                            || this.type == 22 && stance == 2
                            || (this.type == 35 || this.type == 37 || this.type == 38) && this.state == 1)) {
                if (player.state == 31 && this.type == 16) {
                    return false;
                }
                if (player.facing == this.facingFor(-dx) || player.state >= 20 && player.state <= 25) {
                    if (comboHits == 2) {
                        GameState.showCombo(3);
                    }
                    if (this.state == 47 && player.state == 32) {
                        player.setAction(31);
                    }
                    if (stance == 0 && player.state == 24 && MathUtil.config[1] != 3) {
                        return false;
                    }
                    if (stance == 1 && player.age >= 300 && player.age <= 400
                            || player.age >= player.sheet.durations[player.frameIndex]
                                    && player.age <= player.sheet.durations[player.frameIndex] + 100
                            || player.state >= 20 && player.state <= 26) {
                        if (this.type == 15 && stance == 0 && (this.state == 24 || this.state == 21)) {
                            return false;
                        }
                        player.applyHit(this, null);
                        if ((this.type < 19 || this.type > 23) && this.type != 36) {
                            if (this.type == 35) {
                                this.nextScriptCommand();
                            } else if (this.state == 47 && player.state == 31) {
                                this.beginRetreat();
                            } else if (stance == 0 && (player.state == 14 || player.state == 24 || player.state == 19
                                    || player.state == 22)
                                    || stance == 3 && (player.state == 15 || player.state == 24
                                            || player.state == 19 || player.state == 21)
                                    || stance == 1 && (player.state == 13 || player.state == 20
                                            || player.state == 23 || player.state == 33)
                                    || stance == 2 && (player.state == 22 || player.state == 18
                                            || player.state == 24 || player.state == 14)) {
                                this.knockBackFrom(player);
                            }
                        }
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    public final void setAction(int action) {
        this.velY = 0;
        this.velX = 0;
        this.cooldown = 0;
        switch (action) {
            case 1:
                if (this.type == 35) {
                    this.setFrame(5);
                    break;
                }
                if (this.type != 37 && this.type != 38) {
                    if (this.type == 36) {
                        this.setFrame(21);
                        break;
                    }
                    this.setFrame(0);
                    break;
                }
                this.setFrame(0);
                break;
            case 4:
                this.facing = this.facingFor(player.tileX - this.tileX);
            case 40:
            case 42:
                this.age = 0;
            case 3:
            case 9:
                this.setFrame(1);
                break;
            case 7:
                this.velX = 0;
                this.velY = 0;
                this.setFrame(1);
                this.facing = this.facingFor(player.posX - this.posX);
                break;
            case 11:
                this.age = 0;
                this.setFrame(0);
                break;
            case 12:
            case 13:
            case 14:
            case 15: {
                boolean blocked = false;
                if (this.type == 0) {
                    for (int h = 0; h < hazards.length; h++) {
                        int dx = this.tileX - hazards[h].tileX;
                        int dy = this.tileY - hazards[h].tileY;
                        int reach = stance == 1 && action == 13 && this.distSq > 1024 ? 3072 : 1024;
                        if (hazards[h].alive && dx * dx + (dy * dy << 2) <= reach
                                && (this.facing == '\0' && this.posX <= hazards[h].posX
                                        || this.facing == '\u0001' && this.posX >= hazards[h].posX)) {
                            blocked = true;
                            break;
                        }
                    }
                }
                if (!blocked) {
                    this.setFrame(action + 2 - 12);
                    break;
                }
                switch (stance) {
                    case 0:
                        if (MathUtil.config[1] == 3) {
                            this.setFrame(13);
                            break;
                        }
                        this.setFrame(12);
                        break;
                    case 1:
                        this.setFrame(11);
                        break;
                    case 2:
                        this.setFrame(10);
                        break;
                    case 3:
                        this.setFrame(7);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 18:
                this.setFrame(15);
                aimAt(player.posX, player.posY, this.sheet.durations[15], this);
                break;
            case 19:
                if (this.type == 0 && stance == 2 || this.type == 14) {
                    this.setFrame(11);
                    break;
                }
                if (MathUtil.config[1] == 3) {
                    this.setFrame(9);
                    break;
                }
                this.setFrame(8);
                break;
            case 20:
                if (this.type == 35) {
                    this.setFrame(6);
                } else if (this.type == 37) {
                    this.setFrame(2);
                } else {
                    this.setFrame(3);
                }
                break;
            case 21:
                this.setFrame(10);
                if (this.type == 0) {
                    this.facing = (char) (this.facing + 1 & 1);
                }
                break;
            case 22:
                if (MathUtil.config[1] == 3) {
                    this.setFrame(10);
                    break;
                }
                this.setFrame(10);
                break;
            case 23:
                this.facing = this.facingFor(player.tileX - this.tileX);
                this.setFrame(11);
                break;
            case 24: {
                if (this.type != 0) {
                    this.facing = this.facingFor(player.tileX - this.tileX);
                    this.targetDX = this.facing == '\u0001' ? -78 : 78;
                } else {
                    int speed;
                    if (MathUtil.config[1] == 3) {
                        speed = 1;
                    } else if (stance == 0) {
                        speed = 2;
                    } else {
                        speed = 3;
                    }
                    this.targetDX = this.facing == '\u0001' ? speed * -40 : speed * 40;
                }
                this.targetDY = 0;
                this.age = 0;
                if (MathUtil.config[1] == 3) {
                    this.setFrame(9);
                    break;
                }
                this.setFrame(11);
                break;
            }
            case 25: {
                this.setFrame(11);
                this.facing = this.facingFor(player.tileX - this.tileX);
                int[] vector = MathUtil.scaleVector(player.tileX - this.tileX, player.tileY - this.tileY, 160);
                this.targetDX = vector[0] >> 10;
                this.targetDY = vector[1] >> 10;
                break;
            }
            case 27:
                this.setFrame(2);
                this.facing = this.facingFor(player.posX - this.posX);
                break;
            case 28:
                this.setFrame(19);
                break;
            case 29:
                if (this.type != 0) {
                    this.facing = player.posX > this.posX ? '\0' : '\u0001';
                }
                this.setFrame(9);
                break;
            case 30:
                if (this.type != 0) {
                    this.facing = player.posX > this.posX ? '\0' : '\u0001';
                }
                this.setFrame(11);
                break;
            case 31:
                switch (stance) {
                    case 0:
                        this.setFrame(2);
                        break;
                    case 1:
                        this.setFrame(2);
                        break;
                    case 2:
                        this.setFrame(11);
                        break;
                    case 3:
                        this.setFrame(8);
                        break;
                    default:
                        break;
                }
                break;
            case 32:
                this.setFrame(0);
                break;
            case 34:
                this.setFrame(9);
                break;
            case 35:
                this.setFrame(10);
                break;
            case 43:
                if (this.type != 4) {
                    this.setFrame(10);
                    break;
                }
                this.setFrame(2);
                break;
            case 45:
                this.setFrame(0);
                break;
            case 46:
                this.setFrame(stance == 0 ? 9 : 7);
                break;
            case 47:
                this.setFrame(8);
                break;
            case 48:
                this.setFrame(12);
                break;
            case 49:
                this.setFrame(this.type == 0 ? 12 : 11);
                break;
            case 52:
                if (this.type != 35 && this.type != 37 && this.type != 38) {
                    int frame;
                    if (MathUtil.config[1] == 3) {
                        frame = 6;
                    } else if (this.type == 0 && stance == 0 && this.frameIndex == 6) {
                        frame = 14;
                    } else {
                        frame = 6;
                    }
                    this.setFrame(frame);
                    this.age = 0;
                }
                break;
            case 55:
                if (this.type == 36) {
                    this.setFrame(23);
                }
            case 65:
                if (this.type != 36) {
                    this.setFrame(this.type >= 19 && this.type <= 23 ? 10 + this.type - 19 : 7);
                }
                break;
            case 56:
                this.setFrame(this.type >= 19 && this.type <= 23 ? 5 + this.type - 19 : 7);
                if (this.type == 36) {
                    this.setFrame(22);
                }
                break;
            case 57:
                if (this.type == 0) {
                    this.setFrame(15);
                    aimAt(player.posX + (player.facing == '\0' ? 32768 : -32768), player.posY, 300, this);
                }
                break;
            case 58:
                if (this.type == 0) {
                    this.setFrame(9);
                    break;
                }
                if (this.type == 29) {
                    this.posX = player.posX;
                    aimAt(player.posX, player.posY, Math.abs(this.posY - player.posY) / 400, this);
                    this.setFrame(18);
                }
                break;
            case 59:
                this.setFrame(15);
                if (this.type != 0) {
                    short top = player.tileY;
                    int bottom = MathUtil.fieldHeight - player.tileY;
                    int left = player.tileX - GameState.cameraX;
                    int right = MathUtil.viewWidth - left;
                    aimAt(player.posX + (MathUtil.random(-left, right) << 10),
                            player.posY + (MathUtil.random(-top, bottom) << 10), this.sheet.durations[15], this);
                    this.facing = player.posX > this.posX ? '\0' : '\u0001';
                }
                break;
            case 61:
                this.originX = 1000;
                this.originY = 1000;
                break;
            case 62:
            case 63:
                break;
            case 66:
                if (this.type >= 13 && this.type <= 16) {
                    this.setFrame(0);
                    break;
                }
                this.setFrame(13);
                break;
            case 67:
                this.setFrame(15);
                aimAt(player.posX + ((this.facing != '\0' ? 54 : -54) << 10), player.posY,
                        this.sheet.durations[15], this);
                break;
            case 68:
                this.setFrame(0);
                break;
            case 69:
                this.setFrame(9);
                break;
            case 70:
                this.setFrame(10);
                for (int num = 0; num < 8; num++) {
                    if (this.type == 13) {
                        if (this.facing == '\0') {
                            spawnProjectiles(0, 0, MathUtil.random(4, 16) << 10, 16384, 0, 27);
                        } else {
                            spawnProjectiles(MathUtil.random(4, 16) << 10, 0, 0, 16384, 0, 27);
                        }
                    } else if (player.facing == '\0') {
                        spawnProjectiles(0, 0, MathUtil.random(4, 16) << 10, 16384, 0, 27);
                    } else {
                        spawnProjectiles(MathUtil.random(4, 16) << 10, 0, 0, 16384, 0, 27);
                    }
                }
                break;
            case 72:
                this.setFrame(20);
            default:
                if (this.type == 0 || this.type >= 17 || this.queuedAction > -1 && player.state == 24) {
                    break;
                }
                this.facing = this.facingFor(player.posX - this.posX);
                break;
        }
        if (action == 33) {
            this.stateStart = GameState.currentTime;
        }
        this.state = action;
    }

    public static void loadScripts() {
        try {
            InputStream stream;
            defaultScript = MathUtil.readInts(
                    stream = Input.instance.getClass().getResourceAsStream("/behav.dat"));
            spawnTemplates = MathUtil.readIntTable(stream);
            hiddenScript = MathUtil.readInts(stream);
            crateScript = MathUtil.readInts(stream);
            trapScript = MathUtil.readInts(stream);
            deathScript = MathUtil.readInts(stream);
            MathUtil.readInts(stream);
            fleeScript = MathUtil.readInts(stream);
            typeScripts = MathUtil.readIntTable(stream);
            stream.close();
        } catch (IOException e) {
        }
    }

    public final void nextScriptCommand() {
        if (this.queuedAction > -1) {
            if (this.state >= 12 && this.state <= 35) {
                this.scriptPos--;
            }
            this.setAction(this.queuedAction);
            this.queuedAction = -1;
            return;
        }
        if (this.script == defaultScript) {
            this.scriptPos = (byte) MathUtil.random(0, defaultScript.length);
            this.setAction(this.script[this.scriptPos]);
            return;
        }
        if (++this.scriptPos < this.script.length && this.scriptPos >= 0) {
            // Values from 1024 up are script control codes, not actions.
            while ((this.state = this.script[this.scriptPos]) >= 1024 && this.state <= 2462) {
                if (this.state >= 1228 && this.state <= 2252) {
                    GameState.instance.vibrate(MathUtil.vibrationLength(this.state - 1228));
                } else if (this.state >= 1127 && this.state <= 1227) {
                    this.scriptPos = (byte) (this.state - 1127 - 1);
                } else if (this.state >= 2253 && this.state <= 2262) {
                    this.scriptPos += MathUtil.random(0, this.state - 2253);
                }
                this.scriptPos = (byte) (++this.scriptPos % this.script.length);
            }
            this.setAction(this.script[this.scriptPos]);
            return;
        }
        this.advanceScript(1024);
    }

    public final void resumeScript() {
        this.advanceScript(1024);
    }

    private final void advanceScript(int action) {
        if (this.scriptPos > 0) {
            do {
                if (--this.scriptPos < 0) {
                    break;
                }
                if (action == 1026 && this.script[this.scriptPos] >= 1026 && this.script[this.scriptPos] <= 1126) {
                    this.scriptPos = (byte) (this.script[this.scriptPos] - 1026 - 1);
                    break;
                }
            } while (this.script[this.scriptPos] != 1024);
        } else {
            this.scriptPos = -1;
        }
        this.nextScriptCommand();
    }

    public final String toString() {
        return "NO THING FOUND";
    }

    public final void clearRefs() {
        this.sheet = null;
        this.behaviorBytes = null;
        this.script = null;
    }
}
