/*
 * Plays HostageGame through Phone.play and checks loading, spawning into windows, shooting with
 * keys 1 to 6, reloading and weapon switching, the two bars, bonuses, level ends and the pause
 * menu. Before each test, changeScene(1) is called and the test waits until a GameScreen is back
 * with nextScene 0; only then does it reach the game from the main menu. Game fields are set
 * directly while holding the canvas lock, so the frame thread never sees half a change. spawn
 * retries spawnActor until it gets an actor of the kind a test needs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// HostageGame from Play on the main menu
public class GameTest {

    /**
     * 24-bit RGB fill colours expected in the pixels drawn for goons and hostages.
     */
    static final int GOON = 0xD02020;
    static final int HOSTAGE = 0x2060E0;

    HostageGame game;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Before
    public void backToMainMenu() throws Exception {
        // changeScene runs under the canvas lock, like every other direct change the tests make to
        // shared game state.
        synchronized (Phone.canvas) {
            Phone.canvas.changeScene(1, true);
        }
        Phone.waitFor(() -> Phone.canvas.scene instanceof GameScreen && Phone.canvas.nextScene == 0);
    }

    // past the level's intro; spawns through spawnActor until one of this kind, that one shot kills, stands in a window
    int spawn(int kind) {
        // The lock is held for the whole loop, so no frame runs between tries. Each try resets
        // every actor and both slot tables and sets spawnTimer to spawnInterval before calling
        // spawnActor. It returns spawnIndex once the placed actor has the asked-for kind, is alive
        // and has health 1; that index is also the window that key '1' plus index shoots.
        synchronized (Phone.canvas) {
            game.idleTicks = 30;
            while (true) {
                for (int i = 0; i < game.actorCount; i++) {
                    game.actors[i].init();
                }
                java.util.Arrays.fill(game.goonSlots, (byte) 0);
                java.util.Arrays.fill(game.hostageSlots, (byte) 0);
                game.spawnTimer = game.spawnInterval;
                game.spawnActor();
                Actor a = game.actors[game.spawnIndex];
                if (a.kind == kind && a.alive && a.health == 1) {
                    return game.spawnIndex;
                }
            }
        }
    }

    @Test
    public void theLoadingBarThenTheLevelIntroThenGoonsAndHostagesInTheWindows() throws Exception {
        // Play shows the loading screen first; by the time loadStep passes 5, spritesA must hold
        // at least four images, and play begins once loading is off with state 4.
        Phone.open(13);
        Phone.waitFor(() -> Phone.canvas.scene instanceof HostageGame);
        assertTrue(DisplayConfig.loading);
        game = Phone.game();
        Phone.waitFor(() -> DisplayConfig.loadStep > 5);
        assertTrue(HostageGame.spritesA.length >= 4);
        Phone.waitFor(() -> !DisplayConfig.loading && DisplayConfig.state == 4);
        // String 67 must show while idleTicks is between 1 and 14, i.e. early in its count.
        Phone.waitFor(() -> game.idleTicks > 0 && Phone.shows(67));
        assertTrue(game.idleTicks < 15);
        // Each spawned actor is found by counting its colour in the rows from 16 above to 40 below
        // its y.
        Actor goon = game.actors[spawn(1)];
        assertTrue(Phone.count(Phone.screen(), GOON, goon.y - 16, goon.y + 40) > 0);
        Actor hostage = game.actors[spawn(0)];
        assertTrue(Phone.count(Phone.screen(), HOSTAGE, hostage.y - 16, hostage.y + 40) > 0);
    }

    @Test
    public void keysOneToSixShootWindowsEveryShotUsesARoundEightReloads() throws Exception {
        game = Phone.play();
        int goon = spawn(1);
        // Key '1' plus a window index shoots that window. Rounds of weapon 0 go 6, then 5 after
        // the goon, then 4 after the hostage, and 8 reloads them to 6. The hostage shot also costs
        // 500 points and one unit of shieldLeft. Here 7 leaves weapon 0 selected.
        Phone.press('1' + goon);
        Phone.waitFor(() -> HostageGame.score > 0);
        assertEquals(1, game.goonsShot);
        assertEquals(5, game.ammo[0]);
        int score = HostageGame.score;
        int hostage = spawn(0);
        int shield = game.shieldLeft;
        Phone.press('1' + hostage);
        assertEquals(1, game.hostagesShot);
        assertEquals(shield - 1, game.shieldLeft);
        assertEquals(score - 500, HostageGame.score);
        assertEquals(4, game.ammo[0]);
        Phone.press('8');
        assertEquals(6, game.ammo[0]);
        Phone.press('7');
        assertEquals(0, game.selectedWeapon);
        int tough = spawn(1);
        // A goon with health 2 survives the first shot without adding to goonsShot; the second
        // shot's kill is awaited over frames.
        synchronized (Phone.canvas) {
            game.actors[tough].health = 2;
        }
        Phone.press('1' + tough);
        assertTrue(game.actors[tough].alive);
        assertEquals(1, game.goonsShot);
        Phone.press('1' + tough);
        Phone.waitFor(() -> game.goonsShot == 2);
    }

    @Test
    public void aGoonLeftAloneFiresTheGreenBarDropsThenTheRedOne() throws Exception {
        game = Phone.play();
        spawn(1);
        // A goon left alone first lowers ammoLeft while shieldLeft stays full; once ammoLeft is
        // forced to 0, the next goon lowers shieldLeft.
        Phone.waitFor(() -> game.ammoLeft < game.maxAmmo);
        assertEquals(game.maxShield, game.shieldLeft);
        synchronized (Phone.canvas) {
            game.ammoLeft = 0;
        }
        spawn(1);
        Phone.waitFor(() -> game.shieldLeft < game.maxShield);
    }

    /**
     * The wait, run under the lock by Phone.holds, ends when any active actor carries a bonus. The
     * scan after it runs without the lock and returns the first index below actorCount with a
     * bonus flag, whether or not that actor is active, or -1.
     */
    int bonusWindow() throws InterruptedException {
        Phone.waitFor(() -> {
            for (Actor a : game.actors) {
                if (a.active && (a.ammoBonus || a.healthBonus || a.weaponBonus)) {
                    return true;
                }
            }
            return false;
        });
        for (int i = 0; i < game.actorCount; i++) {
            if (game.actors[i].ammoBonus || game.actors[i].healthBonus || game.actors[i].weaponBonus) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void bonusesComeAndAreTakenByAShot() throws Exception {
        game = Phone.play();
        // goonsShot 16 with ammoLeft 1 brings an ammo bonus, and shooting it adds 2 to ammoLeft.
        // keyPressed is called under the lock so no frame changes ammoLeft between the read and
        // the assert.
        synchronized (Phone.canvas) {
            game.idleTicks = 30;
            game.goonsShot = 16;
            game.ammoLeft = 1;
        }
        int window = bonusWindow();
        assertTrue(game.actors[window].ammoBonus);
        synchronized (Phone.canvas) {
            int cover = game.ammoLeft;
            Phone.canvas.keyPressed('1' + window);
            assertEquals(cover + 2, game.ammoLeft);
        }
        synchronized (Phone.canvas) {
            // goonsShot 21, with full ammo and shieldLeft 2, brings a shield bonus that adds one
            // to shieldLeft.
            game.goonsShot = 21;
            game.ammoLeft = game.maxAmmo;
            game.shieldLeft = 2;
        }
        window = bonusWindow();
        assertTrue(game.actors[window].healthBonus);
        synchronized (Phone.canvas) {
            int shield = game.shieldLeft;
            Phone.canvas.keyPressed('1' + window);
            assertEquals(shield + 1, game.shieldLeft);
        }
        synchronized (Phone.canvas) {
            // startStage(2) with level 2 and goonsShot 8 brings a weapon bonus; shooting it sets
            // ammo[1] to ammoCosts[1], after which 7 selects weapon 1.
            game.startStage((byte) 2);
            game.level = 2;
            game.idleTicks = 30;
            game.goonsShot = 8;
        }
        window = bonusWindow();
        assertTrue(game.actors[window].weaponBonus);
        Phone.press('1' + window);
        assertEquals(game.ammoCosts[1], game.ammo[1]);
        Phone.press('7');
        assertEquals(1, game.selectedWeapon);
    }

    @Test
    public void aLevelRunsItsLengthShowsItsSummaryThenTheNextLevelStarts() throws Exception {
        game = Phone.play();
        // idleTicks 399 brings on the level's end: string 71 shows, then nextLevelFlag is set, and
        // level 2 starts with maxSelectable 1, stageDone false and idleTicks counting again from
        // below 15.
        synchronized (Phone.canvas) {
            game.idleTicks = 399;
        }
        Phone.waitFor(() -> Phone.shows(71));
        Phone.waitFor(() -> game.nextLevelFlag);
        Phone.waitFor(() -> game.level == 2);
        assertEquals(1, game.maxSelectable);
        assertFalse(game.stageDone);
        assertTrue(game.idleTicks < 15);
    }

    @Test
    public void afterLevelFourTheGameEndTextShowsAndFiveGoesToTheMainMenuWithoutAScore() throws Exception {
        game = Phone.play();
        synchronized (Phone.canvas) {
            // Level 4 with idleTicks 699 ends the last level; with score 0, pressing 5 on string
            // 70 goes straight to main-menu scene 0.
            game.level = 4;
            game.idleTicks = 699;
            HostageGame.score = 0;
        }
        Phone.waitFor(() -> game.finalStage && Phone.shows(70));
        Phone.press('5');
        Phone.waitFor(() -> Phone.canvas.scene instanceof GameScreen);
        assertEquals(0, GameScreen.currentScene);
    }

    @Test
    public void theLeftSoftKeyOpensThePauseMenuAndItsEntriesWork() throws Exception {
        game = Phone.play();
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(2, DisplayConfig.state);
        assertEquals(21, HostageGame.menu.items[0].textId);
        // The pause menu is state 2. DOWN then 5 on its second entry sets the sound label to 11
        // with sound off, and 5 again turns it on. The next entry opens menuState 2 with the
        // scroller, where 8 moves top to 1. The right soft key, DOWN and 5 open menuState 3, and
        // the right soft key returns to menuState 0.
        Phone.press(Canvas.DOWN, '5');
        assertEquals(11, DisplayConfig.soundItem);
        assertFalse(AppContext.soundOn);
        assertEquals(11, HostageGame.menu.items[1].textId);
        Phone.press('5');
        assertTrue(AppContext.soundOn);
        Phone.press(Canvas.DOWN, '5');
        assertEquals(2, HostageGame.menuState);
        Phone.press('8');
        assertEquals(1, AppContext.instance.scroller.top);
        Phone.press(Phone.RIGHT_SOFT, Canvas.DOWN, '5');
        assertEquals(3, HostageGame.menuState);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, HostageGame.menuState);
        while (HostageGame.menu.rows[0].selected != 0) {
            Phone.press(Canvas.UP);
        }
        Phone.press('5');
        // The first entry resumes play in state 4; hideNotify then showNotify must reopen the
        // pause menu, and UP with two left soft key presses leaves for a GameScreen.
        assertEquals(4, DisplayConfig.state);
        Phone.canvas.hideNotify();
        Phone.canvas.showNotify();
        assertEquals(2, DisplayConfig.state);
        Phone.press(Canvas.UP, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        Phone.waitFor(() -> Phone.canvas.scene instanceof GameScreen);
    }

    @Test
    public void thePlayClockStopsWhileThePauseMenuIsOpen() throws Exception {
        game = Phone.play();
        // playTime must advance by at least 500 ms for each second of sleep while playing, and not
        // at all while the pause menu is open.
        long start = DisplayConfig.playTime;
        Thread.sleep(1000);
        assertTrue(DisplayConfig.playTime - start >= 500);
        Phone.press(Phone.LEFT_SOFT);
        long paused = DisplayConfig.playTime;
        Thread.sleep(1000);
        assertEquals(paused, DisplayConfig.playTime);
        Phone.press('5');
        Thread.sleep(1000);
        assertTrue(DisplayConfig.playTime - paused >= 500);
    }
}
