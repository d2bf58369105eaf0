/*
 * Checks the rules of play through the harness. Each test starts from a fresh start(), often loads
 * a level, places actors directly, then runs 40 ms frames until a condition holds or a frame limit
 * fails it. The expectations rest on the level and table resources, such as which types each level
 * holds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules, branches and error paths that play rests on. */
public class GameRulesTest extends GameHarness {
    /**
     * Returns the first match in array order, which includes the player and the pool.
     */
    private static Actor find(int type) {
        for (int i = 0; i < Actor.actors.length; i++) {
            if (Actor.actors[i].type == type) {
                return Actor.actors[i];
            }
        }
        throw new AssertionError("no actor of type " + type);
    }

    /** Keeps the level's enemies out: the view has passed them all. */
    private static void noWaves() {
        // Sets waveIndex to the number of level actors (entries minus pool minus player), so
        // update has nothing left to bring in. This holds only before addActor grows the array.
        GameState.waveIndex = Actor.actors.length - Actor.spawnPool.length - 1;
    }

    @Test
    public void eachFormBreaksItsOwnBarrier() {
        // Each case is level, barrier type and form; setting stanceBase to the form minus one and
        // sending command 6 gives that form.
        int[][] cases = {{2, 21, 1}, {3, 22, 2}, {3, 19, 3}};
        for (int[] c : cases) {
            GameState.loadLevel(c[0]);
            noWaves();
            Actor barrier = find(c[1]);
            // Waits until the player stands before the form change is queued.
            runUntil(() -> state(Actor.player) <= 1, 20);
            Actor.stanceBase = c[2] - 1;
            tap('6');
            runUntil(() -> Actor.stance == c[2], 20);
            // The player stands 12 px left of the barrier with facing 0, toward it.
            place(Actor.player, barrier.tileX - 12, 32);
            Actor.player.facing = 0;
            // The barrier's hp must reach zero first, and the barrier must then go away.
            punchUntil(() -> barrier.hp <= 0, 100);
            runUntil(() -> !barrier.alive, 100);
        }
    }

    @Test
    public void aDashPassesTheLowBarrier() {
        GameState.loadLevel(2);
        noWaves();
        Actor barrier = find(23);
        place(Actor.player, barrier.tileX - 16, 32);
        Actor.player.facing = 0;
        // Two taps of 4 form the dash command. The player must end past the barrier by more than
        // 24 px with no hp lost.
        tap('4');
        tap('4');
        frames(40);
        assertEquals(400, Actor.player.hp);
        assertTrue(Actor.player.tileX > barrier.tileX + 8 + 16);
    }

    @Test
    public void theTrapHurtsAndThrowsBackAndThePromptHidesAwayFromBarriers() {
        GameState.loadLevel(4);
        noWaves();
        Actor trap = find(36);
        place(Actor.player, trap.tileX - 24, 32);
        Input.instance.keyPressed(RIGHT);
        runUntil(() -> Actor.player.hp < 400, 30);
        Input.instance.keyReleased(RIGHT);
        frames(20);
        // After the trap hurts, release and 20 frames must leave the player thrown back more than
        // 8 px left of it.
        assertTrue(Actor.player.tileX < trap.tileX - 8);
        // On level 1 the prompt shows within a frame of nearing the first obstacle and is gone 10
        // frames after moving away to x 100.
        GameState.loadLevel(1);
        place(Actor.player, Actor.obstacles[0].tileX - 20, 32);
        frames(1);
        assertTrue(GameState.tipVisible);
        place(Actor.player, 100, 32);
        frames(10);
        assertFalse(GameState.tipVisible);
    }

    @Test
    public void aBombBlastHurtsTheEnemyBesideIt() {
        GameState.loadLevel(5);
        Actor bomb = beside(1, 20);
        Actor enemy = beside(2, 45);
        punchUntil(() -> state(bomb) == 20, 30);
        assertEquals(3, bomb.frameIndex);
        runUntil(() -> !bomb.alive, 20);
        // The blast takes 50 from the enemy's 67; score counts the hit (10), the blast (50) and 10
        // more.
        assertEquals(67 - 50, enemy.hp);
        assertEquals(10 + 50 + 10, MathUtil.score);
    }

    @Test
    public void aThrownShellRisesFallsOnThePlayerAndBursts() {
        place(Actor.player, 32, 16);
        // Actor 5 of the start level is type 3; action 28 throws a shell into spawnPool[0] that
        // costs the player 20 hp and then dies.
        Actor thrower = beside(5, 40);
        assertEquals(3, thrower.type);
        thrower.setAction(28);
        runUntil(() -> Actor.player.hp < 400, 60);
        assertEquals(400 - 20, Actor.player.hp);
        runUntil(() -> !Actor.spawnPool[0].alive, 20);
    }

    @Test
    public void anEnemysRushHurtsAndKnocksThePlayerBack() {
        place(Actor.player, 200, 16);
        // The camera is placed before the rusher is brought in beside the player.
        GameState.updateCamera();
        Actor rusher = beside(1, 40);
        rusher.setAction(21);
        runUntil(() -> Actor.player.hp < 400, 40);
        // After the rush the player is in state 53 and moves more than 8 px within 8 frames.
        assertEquals(53, state(Actor.player));
        frames(8);
        assertTrue(Math.abs(Actor.player.tileX - 200) > 8);
    }

    @Test
    public void bossThirteenRainsShotsAndFleesAtAFifthSummoningHelp() {
        // Two frames at x 1200 bring in the focus actor; every other actor is killed so that only
        // the boss remains.
        place(Actor.player, 1200, 32);
        frames(2);
        Actor boss = Actor.focusActor;
        for (int i = 1; i < Actor.actors.length; i++) {
            if (Actor.actors[i] != boss) {
                Actor.actors[i].alive = false;
            }
        }
        boss.setAction(70);
        int shots = 0;
        for (int i = 0; i < Actor.spawnPool.length; i++) {
            // Action 70 must put 8 type 27 shots from the pool above the field (tileY below -50).
            if (Actor.spawnPool[i].alive && Actor.spawnPool[i].type == 27 && Actor.spawnPool[i].tileY < -50) {
                shots++;
            }
        }
        assertEquals(8, shots);
        runUntil(() -> Math.abs(boss.tileX - Actor.player.tileX) <= 32, 300);
        boss.hp = 130;
        punchUntil(() -> boss.hp < 130, 100);
        // After a hit from 130 hp the boss's script begins with 9, and it later grows the actor
        // array with one type 3 helper.
        assertEquals(9, boss.script[0]);
        int count = Actor.actors.length;
        runUntil(() -> Actor.actors.length > count, 200);
        assertEquals(3, Actor.actors[count].type);
    }

    @Test
    public void bossesFifteenAndSixteenCounterWhenTheyGetUp() {
        // Each case is level, boss type and the state the boss counters with after getting up
        // through action 66.
        int[][] cases = {{3, 15, 22}, {4, 16, 29}};
        for (int[] c : cases) {
            GameState.loadLevel(c[0]);
            place(Actor.player, c[0] == 3 ? 1200 : 1000, 32);
            frames(2);
            Actor boss = find(c[1]);
            assertTrue(GameState.isLocked());
            runUntil(() -> state(boss) != 3 && state(boss) != 4, 300);
            boss.setAction(66);
            runUntil(() -> state(boss) != 66, 20);
            assertEquals(c[2], state(boss));
        }
    }

    @Test
    public void theSummonersDeathOnTheLastLevelShowsTheEnd() {
        GameState.loadLevel(5);
        // Actor 9 of level 5 is type 4. Its death clears the stage, and since no level 6 loads,
        // the pause goes to 3 with the level still 5.
        Actor summoner = beside(9, 20);
        assertEquals(4, summoner.type);
        summoner.hp = 5;
        punchUntil(() -> summoner.hp < 0, 30);
        runUntil(() -> GameState.pauseState == 1, 200);
        runUntil(() -> GameState.pauseState == 3, 60);
        assertEquals(5, GameState.level);
    }

    @Test
    public void addActorKeepsOneEntryAnActorAndAtMostSixtyFour() {
        int count = Actor.actors.length;
        assertTrue(GameState.addActor(Actor.player));
        assertEquals(count, Actor.actors.length);
        while (Actor.actors.length < 64) {
            assertTrue(GameState.addActor(new Actor()));
        }
        assertFalse(GameState.addActor(new Actor()));
        assertEquals(64, Actor.actors.length);
    }

    @Test
    public void theBonusStageEndsWhenItsLastPropBreaks() {
        GameState.loadLevel(14);
        noWaves();
        // With the count set to 1, breaking one crate ends the stage on the next frame, well
        // before the clock runs out.
        GameState.propCount = 1;
        Actor crate = find(35);
        place(crate, 300, 30);
        place(Actor.player, 280, 30);
        punchUntil(() -> !crate.alive, 60);
        frames(1);
        assertEquals(1, GameState.pauseState);
        assertTrue(GameState.timeLeft > 20000);
    }

    @Test
    public void keysAreHeldUntilReleasedPressesTakenOnceAndStarCyclesTheForms() {
        // UP is bit 2048: the press is taken once while the key stays held until release.
        Input.instance.keyPressed(UP);
        assertTrue(Input.isDown(2048));
        assertTrue(Input.wasPressed(2048));
        assertFalse(Input.wasPressed(2048));
        assertTrue(Input.isDown(2048));
        Input.instance.keyReleased(UP);
        assertFalse(Input.isDown(2048));
        // config[3] is 3 here, so star gives 1, 2, 0; after config[3] is set to 0, star leaves the
        // base unchanged.
        int[] bases = {1, 2, 0};
        for (int i = 0; i < bases.length; i++) {
            tap(STAR);
            assertEquals(bases[i], Actor.stanceBase);
        }
        MathUtil.config[3] = 0;
        tap(STAR);
        assertEquals(0, Actor.stanceBase);
    }
}
