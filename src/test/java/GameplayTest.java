/*
 * Covers each part of play from a fresh level 1 and a few other levels, driving GameState.update
 * in 40 ms frames with the harness's taps and holds. The checks read positions, hp, score, actor
 * states, pause states and one painted screen. The player starts with 400 hp and 3 lives.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** One test for each part of play, through GameState, Input and Actor as the game joins them. */
public class GameplayTest extends GameHarness {
    /**
     * Reads one pixel's RGB with the alpha bits masked off.
     */
    private static int pixel(Image screen, int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void startOpensLevelOneWithPlayerHudCratesAndBarriers() {
        // One frame lets update bring in the level's first actors.
        frames(1);
        assertEquals(1, GameState.level);
        assertSame(Actor.player, Actor.actors[0]);
        assertEquals(3, Actor.lives);
        assertEquals(0, MathUtil.score);
        assertEquals(20, Actor.obstacles[0].type);
        assertTrue(Actor.obstacles[0].alive);
        assertEquals(35, Actor.actors[3].type);
        assertTrue(Actor.actors[3].alive);
        Image screen = Image.createImage(MathUtil.viewWidth, MathUtil.viewHeight);
        // Paints into an offscreen image. Pixel (10, 4) lies inside the full hp bar; the second
        // pixel sits 10 px above the player's feet, with the camera still at 0.
        Input.instance.paint(screen.getGraphics());
        assertEquals(0xe03030, pixel(screen, 10, 4));
        assertEquals(0xf0f0ff, pixel(screen, Actor.player.tileX, Actor.player.tileY + GameState.screenOffsetY - 10));
    }

    @Test
    public void walkMovesThePlayerAndTheCameraUpToTheEndsAndTheLock() {
        // 100 frames (4 s) of walking right put the player past the half-view point, so the camera
        // centres on the player.
        hold(RIGHT, 100);
        assertTrue(Actor.player.tileX > 180);
        assertEquals(Actor.player.tileX - MathUtil.viewWidth / 2, GameState.cameraX);
        // From x 4, walking left must stop at 0 or more, never below.
        place(Actor.player, 4, 32);
        hold(LEFT, 10);
        assertTrue(Actor.player.tileX >= 0 && Actor.player.tileX < 4);
        // Reaching x 1200 locks the view. Even with the focus actor dead the camera stays put, and
        // maxPlayerX keeps the player inside the view.
        place(Actor.player, 1200, 32);
        frames(2);
        assertTrue(GameState.isLocked());
        Actor.focusActor.alive = false;
        int cameraX = GameState.cameraX;
        hold(RIGHT, 120);
        assertEquals(cameraX, GameState.cameraX);
        assertTrue(Actor.player.tileX <= cameraX + MathUtil.viewWidth);
    }

    @Test
    public void fireChainsTheComboThatHurtsScoresCountsAndKnocksBack() {
        // Three fire presses with waits chain the combo, and the second press leaves the player in
        // state 13. Hits of 15, 15 and 25 take the enemy from 62 to 7 and score 10 each; 3 hits
        // show combo tip type 3, and the enemy is knocked back past 20 px.
        Actor enemy = beside(1, 20);
        tap(FIRE);
        frames(5);
        tap(FIRE);
        frames(10);
        assertEquals(13, state(Actor.player));
        tap(FIRE);
        runUntil(() -> enemy.hp < 62 - 30, 20);
        frames(2);
        assertEquals(62 - 15 - 15 - 25, enemy.hp);
        assertEquals(30, MathUtil.score);
        assertEquals(3, Actor.comboHits);
        assertTrue(GameState.tipVisible);
        assertEquals(3, GameState.tipType);
        assertEquals(53, state(enemy));
        assertTrue(enemy.tileX > Actor.player.tileX + 20);
    }

    @Test
    public void doubleDigitsDashSlideAndUseAFormsSpecial() {
        int x = Actor.player.tileX;
        // 4 4 dashes in state 59 and 1 1 slides in state 49 then 24, each moving at least 25 px.
        // In form 1, 3 3 starts the special in state 23, costing at least 5120 energy.
        tap('4');
        tap('4');
        frames(1);
        assertEquals(59, state(Actor.player));
        runUntil(() -> state(Actor.player) == 1, 20);
        assertTrue(Actor.player.tileX >= x + 25);
        x = Actor.player.tileX;
        tap('1');
        tap('1');
        frames(1);
        assertEquals(49, state(Actor.player));
        runUntil(() -> state(Actor.player) == 24, 20);
        runUntil(() -> state(Actor.player) == 1, 20);
        assertTrue(Actor.player.tileX >= x + 25);
        tap('6');
        runUntil(() -> Actor.stance == 1, 20);
        frames(1);
        int energy = Actor.energy;
        tap('3');
        tap('3');
        frames(1);
        assertEquals(23, state(Actor.player));
        assertTrue(energy - Actor.energy >= 5120);
    }

    @Test
    public void sixTurnsIntoThePickedFormWhichDrainsEnergyAndEndsWhenItIsEmpty() {
        // Star picks base 1, so command 6 gives form 2. Walking in the form drains energy, back in
        // form 0 energy refills, and energy forced to 0 ends the form.
        tap(STAR);
        tap('6');
        runUntil(() -> Actor.stance == 2, 20);
        frames(1);
        int x = Actor.player.tileX;
        int energy = Actor.energy;
        hold(RIGHT, 10);
        assertTrue(Actor.player.tileX > x);
        assertTrue(Actor.energy < energy);
        tap('6');
        runUntil(() -> Actor.stance == 0, 20);
        energy = Actor.energy;
        frames(5);
        assertTrue(Actor.energy > energy);
        tap('6');
        runUntil(() -> Actor.stance == 2, 20);
        Actor.energy = 0;
        runUntil(() -> Actor.stance == 0, 20);
    }

    @Test
    public void enemiesComeInAndAttackInTurn() {
        // Two frames at x 250 bring in actors 1 and 2. The second waits with a 1-entry script
        // while the first attacks. Killing the first makes progressMarker 1, and the second gets a
        // 4-entry script and attacks too.
        place(Actor.player, 250, 32);
        frames(2);
        Actor first = Actor.actors[1];
        Actor second = Actor.actors[2];
        assertTrue(first.alive && second.alive);
        runUntil(() -> Actor.player.hp < 400, 300);
        assertEquals(1, second.script.length);
        first.alive = false;
        frames(1);
        assertEquals(1, GameState.progressMarker);
        assertEquals(4, second.script.length);
        int hp = Actor.player.hp;
        runUntil(() -> Actor.player.hp < hp, 400);
    }

    @Test
    public void defeatedEnemiesReelCollapseAndFade() {
        // From 20 hp a 15-point hit leaves 5 and the reel state 47, then 56 and 65 follow before
        // the enemy is gone.
        Actor enemy = beside(1, 20);
        enemy.hp = 20;
        punchUntil(() -> state(enemy) == 47, 30);
        assertEquals(5, enemy.hp);
        runUntil(() -> state(enemy) == 56, 150);
        runUntil(() -> state(enemy) == 65, 50);
        runUntil(() -> !enemy.alive, 100);
    }

    @Test
    public void pickupsFlyToThePlayerAndTakeEffect() {
        // Effect slots hold kind, x << 10, y << 10 and six more values; kinds 0, 2, 4, 5 and 6 are
        // placed 30 px right of the player.
        Actor.player.hp = 100;
        Actor.energy = 0;
        int[] types = {0, 2, 4, 5, 6};
        for (int i = 0; i < types.length; i++) {
            Actor.effectSlots[i] = new int[] {types[i], (Actor.player.tileX + 30) << 10, Actor.player.tileY << 10,
                    0, 0, 0, 0, 0, 0};
        }
        Actor.effectCount = types.length;
        runUntil(() -> Actor.effectCount == 0, 500);
        assertTrue(Actor.player.hp > 100);
        assertEquals(100, MathUtil.score);
        assertTrue(GameState.doubleDamage && GameState.invincible);
        // Moving both start times back 10000 ms makes update end both power-ups on the next frame.
        GameState.doubleDamageStart -= 10000;
        GameState.invincibleStart -= 10000;
        frames(1);
        assertFalse(GameState.doubleDamage || GameState.invincible);
    }

    @Test
    public void aReelingEnemyIsGrabbedAndThrown() {
        // A reeling enemy is grabbed (player state 68). Holding right throws it into state 45 with
        // 25 damage, from 5 to -20, and it flies more than 80 px in 15 frames.
        Actor enemy = beside(1, 20);
        enemy.hp = 20;
        punchUntil(() -> state(enemy) == 47, 30);
        runUntil(() -> state(Actor.player) == 68, 20);
        int x = enemy.tileX;
        Input.instance.keyPressed(RIGHT);
        runUntil(() -> state(enemy) == 45, 20);
        Input.instance.keyReleased(RIGHT);
        assertEquals(5 - 25, enemy.hp);
        frames(15);
        assertTrue(enemy.tileX > x + 80);
    }

    @Test
    public void aBarrierHurtsWithAPromptNearAndASlidePassesIt() {
        // At 30 px the prompt shows with animation 59. Walking in hurts and throws the player back
        // left; from 6 px past the barrier, a slide to beyond 24 px costs no hp.
        Actor barrier = Actor.obstacles[0];
        place(Actor.player, barrier.tileX - 30, 32);
        frames(1);
        assertTrue(GameState.tipVisible);
        assertEquals(59, GameState.promptFrame);
        Input.instance.keyPressed(RIGHT);
        runUntil(() -> Actor.player.hp < 400, 40);
        Input.instance.keyReleased(RIGHT);
        frames(30);
        assertTrue(Actor.player.tileX < barrier.tileX);
        place(Actor.player, barrier.tileX + 6, 32);
        Actor.player.facing = 0;
        int hp = Actor.player.hp;
        tap('1');
        tap('1');
        frames(30);
        assertEquals(hp, Actor.player.hp);
        assertTrue(Actor.player.tileX > barrier.tileX + 8 + 16);
    }

    @Test
    public void aCrateBreaksAtTheThirdHitAndABarrelAtOne() {
        // Score reaches 20 with the crate still standing and 30 when it breaks, so the crate takes
        // three hits of 10 and leaves pickups. The barrel falls to one hit, scoring 10 plus 100
        // for type 37 or 50 for any other type.
        Actor crate = Actor.actors[3];
        place(Actor.player, crate.tileX - 20, crate.tileY);
        punchUntil(() -> MathUtil.score == 20, 40);
        assertTrue(crate.alive);
        punchUntil(() -> !crate.alive, 40);
        assertEquals(30, MathUtil.score);
        assertTrue(Actor.effectCount > 0);
        Actor barrel = beside(4, 20);
        punchUntil(() -> !barrel.alive, 40);
        assertEquals(30 + 10 + (barrel.type == 37 ? 100 : 50), MathUtil.score);
    }

    @Test
    public void aBossLocksTheScreenAndItsDeathLoadsTheNextLevel() {
        // The type 13 boss locks the view. Its death unlocks the view for stage clear, and once
        // the 2000 ms pause ends level 2 loads with pauseState back at 0.
        place(Actor.player, 1200, 32);
        frames(2);
        Actor boss = Actor.focusActor;
        assertEquals(13, boss.type);
        assertTrue(GameState.isLocked());
        runUntil(() -> Math.abs(boss.tileX - Actor.player.tileX) <= 32, 300);
        boss.hp = 5;
        punchUntil(() -> boss.hp < 0, 100);
        runUntil(() -> GameState.pauseState == 1, 300);
        assertFalse(GameState.isLocked());
        runUntil(() -> GameState.level == 2, 60);
        assertEquals(0, GameState.pauseState);
    }

    @Test
    public void theLastLifeLostShowsGameOverAndFireStartsAgain() {
        // At 1 hp the barrier costs a life and the player comes back at 400, then takes no damage
        // over 30 frames of walking right.
        Actor barrier = Actor.obstacles[0];
        place(Actor.player, barrier.tileX - 10, 32);
        Actor.player.hp = 1;
        Input.instance.keyPressed(RIGHT);
        runUntil(() -> Actor.player.hp <= 0, 40);
        Input.instance.keyReleased(RIGHT);
        runUntil(() -> Actor.lives == 2, 100);
        runUntil(() -> Actor.player.hp == 400, 100);
        hold(RIGHT, 30);
        assertEquals(400, Actor.player.hp);
        // With no lives left, death sets game over. Fire then runs newGame, restoring 3 lives and
        // 400 hp.
        Actor.lives = 0;
        Actor.player.hp = 1;
        frames(100);
        place(Actor.player, barrier.tileX - 10, 32);
        Input.instance.keyPressed(RIGHT);
        runUntil(() -> GameState.pauseState == 2, 200);
        Input.instance.keyReleased(RIGHT);
        assertTrue(Actor.player.hp <= 0);
        tap(FIRE);
        frames(1);
        assertEquals(0, GameState.pauseState);
        assertEquals(3, Actor.lives);
        assertEquals(400, Actor.player.hp);
    }

    @Test
    public void levelTwoStartsAtItsRightEndAndRunsLeftward() {
        // Level 2 is mirrored: the player starts 32 px from the right end with the camera clamped
        // there. Walking left moves the camera, and actor 1 comes in once inside the view's left
        // margin.
        GameState.loadLevel(2);
        assertTrue(GameState.mirrored);
        assertEquals(1400 - 32, Actor.player.tileX);
        assertEquals(1400 - MathUtil.viewWidth, GameState.cameraX);
        hold(LEFT, 120);
        assertTrue(Actor.player.tileX < 1400 - 32 - 150);
        assertTrue(GameState.cameraX < 1400 - MathUtil.viewWidth);
        assertTrue(Actor.actors[1].alive);
        assertTrue(Actor.actors[1].tileX < GameState.cameraX + MathUtil.viewWidth);
    }

    @Test
    public void theBonusStageScattersPropsAgainstTheClock() {
        // Starting on level 14 gives 12 props; 25 frames of 40 ms take 1000 from the clock.
        MathUtil.config[0] = 14;
        GameState.newGame();
        assertEquals(14, GameState.level);
        assertEquals(12, GameState.propCount);
        frames(25);
        assertEquals(30000 - 1000, GameState.timeLeft);
        Actor crate = Actor.actors[9];
        assertEquals(35, crate.type);
        for (int i = 1; i <= 12; i++) {
            place(Actor.actors[i], 900, 60);
        }
        place(crate, 300, 30);
        place(Actor.player, 280, 30);
        int timeLeft = GameState.timeLeft;
        int n = punchUntil(() -> !crate.alive, 60);
        assertEquals(11, GameState.propCount);
        // Breaking the crate took n frames of 40 ms off the clock and added 2000.
        assertEquals(timeLeft - 40 * n + 2000, GameState.timeLeft);
        runUntil(() -> GameState.pauseState == 3, 1000);
    }

    @Test
    public void everyRandomPropOfLevelFiveIsABomb() {
        // Loading level 5 gives no type 37 actors anywhere and exactly 5 of type 38.
        GameState.loadLevel(5);
        int bombs = 0;
        for (int i = 0; i < Actor.actors.length; i++) {
            assertTrue(Actor.actors[i].type != 37);
            if (Actor.actors[i].type == 38) {
                bombs++;
            }
        }
        assertEquals(5, bombs);
    }
}
