/*
 * Plays whole games through Player, which sends key codes to the canvas and commands to the
 * MIDlet, then waits until the game's public fields show the effect. Every test begins with
 * Player.start, which exits any running Geeks and starts it again in the same host. The saved
 * record therefore carries over between tests, and the tests that need a clean one use firstRun or
 * clear it with save(null).
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** The game played through the running MIDlet by its keys and commands, one test for each part. */
public class GeeksTest {

    /**
     * These match the indices that game.difficulty takes: 0 is easy, 1 medium and 2 hard.
     */
    private static final int MEDIUM = 1, HARD = 2;

    @Test
    public void geekChoiceStepsAndWrapsBothWays() {
        Player p = Player.start();
        GeeksGame game = p.game;
        p.press(Player.FIRE, "the geek choice", () -> game.gameStatus == 1);
        assertEquals(0, game.geek);
        // UP from geek 0 wraps to geek 2, and DOWN from geek 2 wraps back to 0.
        p.press(Player.UP, "geek 2", () -> game.geek == 2);
        p.press(Player.DOWN, "geek 0", () -> game.geek == 0);
        p.press(Player.DOWN, "geek 1", () -> game.geek == 1);
        p.press(Player.FIRE, "the difficulty choice", () -> game.gameStatus == 2);
        assertEquals(1, game.geek);
    }

    @Test
    public void difficultyChoiceWrapsThenDealsANewBoardAndTheComputerMovesFirst() {
        Player p = Player.start();
        GeeksGame game = p.game;
        p.press(Player.FIRE, "the geek choice", () -> game.gameStatus == 1);
        p.press(Player.DOWN, "geek 1", () -> game.geek == 1);
        p.press(Player.FIRE, "the difficulty choice", () -> game.gameStatus == 2);
        p.press(Player.UP, "hard", () -> game.difficulty == 2);
        p.press(Player.DOWN, "easy", () -> game.difficulty == 0);
        p.press(Player.DOWN, "medium", () -> game.difficulty == 1);
        p.press(Player.FIRE, "the blink", () -> game.gameStatus == 3);
        Player.waitFor("the board", () -> game.gameStatus == 4);

        assertEquals(1, game.turn);
        assertEquals(0, game.score1);
        assertEquals(0, game.score2);
        int corners = 0, empty = 0;
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                int square = game.board[i][j];
                // The 4 × 4 block in the top-left corner is always 255. Outside it, a 254 marks
                // the top-left square of a 2 × 2 island whose other three squares are 255.
                if (i < 4 && j < 4) {
                    assertEquals("rock", 255, square);
                } else if (square == 254) {
                    corners++;
                    assertTrue(i >= 4 && i <= 8 && j >= 4 && j <= 8);
                    assertEquals(255, game.board[i + 1][j]);
                    assertEquals(255, game.board[i][j + 1]);
                    assertEquals(255, game.board[i + 1][j + 1]);
                } else if (square == 255) {
                    empty++;
                } else {
                    assertTrue("number " + square, square >= 1 && square <= 9);
                }
            }
        }
        assertEquals("one island", 1, corners);
        // The three 255 squares outside the rocks are exactly the island's three, so no other
        // square is blank.
        assertEquals(3, empty);
        // The computer opens: the turn passes to the player only after score2 has grown.
        Player.waitFor("the computer's first pick", () -> game.turn == 0 && game.score2 > 0);
    }

    @Test
    public void playerTakesTheNumberUnderTheCursorAndTheComputerAnswersOnTheCrossingLine() {
        Player p = Player.start();
        GeeksGame game = p.game;
        p.newGame(0, HARD);
        Player.waitFor("the player's turn", () -> game.turn == 0);
        int[][] before = new int[10][];
        for (int i = 0; i < 10; i++) {
            before[i] = game.board[i].clone();
        }
        int score2 = game.score2;
        int x = p.take();
        // take picks the last free number of column game.column, scanning the first index down
        // from 9. score1 was still 0 before the pick, so it now equals that number.
        assertEquals(before[x][game.column], game.score1);

        // The wait also ends at status 5, because a game that ends on this pick goes straight to
        // the result screen.
        Player.waitFor("the computer's answer", () -> game.turn == 0 || game.gameStatus == 5);
        assertEquals("the computer picks along the player's row", x, game.row);
        int picked = before[x][game.selected_x];
        assertTrue("a free number " + picked, picked >= 1 && picked <= 9);
        // The square the computer chose along row x is marked 253 as taken, and its number is
        // added to score2.
        assertEquals(253, game.board[x][game.selected_x]);
        assertEquals(score2 + picked, game.score2);
    }

    @Test
    public void lastPickEndsTheGameCountsTheResultAndSavesTheTally() throws Exception {
        Player p = Player.start();
        GeeksGame game = p.game;
        p.newGame(2, MEDIUM);
        Player.waitFor("the player's turn", () -> game.turn == 0);
        int[] tally = game.topScore.clone();
        // One number is left on the board, on the player's line: taking it leaves the computer none.
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                game.board[i][j] = 253;
            }
        }
        // With every other square at 253, take's scan stops at index 4, so the player takes this 9
        // and the computer is left with no move.
        game.board[4][game.column] = 9;
        p.take();
        Player.waitFor("the result screen", () -> game.gameStatus == 5);

        // Counters are indexed as geek × 9 + difficulty × 3 + outcome, where the outcome is 0 for
        // a win, 1 for a draw and 2 for a loss by score1. Geek 2 on medium gives 18 + 3 = 21, 22
        // or 23, and 3 × 3 × 3 = 27 counters in all.
        int counter = 2 * 9 + MEDIUM * 3 + (game.score1 > game.score2 ? 0 : game.score1 == game.score2 ? 1 : 2);
        tally[counter]++;
        assertArrayEquals(tally, game.topScore);
        byte[] record = Player.record();
        // 27 counters × 4 bytes = 108, followed by the speed byte at 108 and the sound byte at
        // 109.
        assertEquals(112, record.length);
        assertEquals(tally[counter], record[counter * 4]);

        p.press(Player.LEFT_SOFTKEY, "the geek choice", () -> game.gameStatus == 1);
        // Player.start exits and restarts Geeks, so this tally is read back from the record store,
        // not from memory.
        assertArrayEquals("read back at the next start", tally, Player.start().game.topScore);
    }

    @Test
    public void leftSoftkeyAbandonsTheGame() {
        Player p = Player.start();
        p.newGame(0, 0);
        p.press(Player.LEFT_SOFTKEY, "the geek choice", () -> p.game.gameStatus == 1);
    }

    @Test
    public void menuHoldsTheGameUntilBack() throws Exception {
        Player p = Player.start();
        GeeksGame game = p.game;
        p.press(Player.FIRE, "the geek choice", () -> game.gameStatus == 1);
        p.press(Player.FIRE, "the difficulty choice", () -> game.gameStatus == 2);
        p.press(Player.FIRE, "the blink", () -> game.gameStatus == 3);
        p.press(Player.RIGHT_SOFTKEY, "the menu", () -> p.screen() == p.midlet.menuScreen);
        // While the menu is shown, the blink at status 3 must not advance to the board, even after
        // two seconds.
        Thread.sleep(2000);
        assertEquals("the blink waits", 3, game.gameStatus);
        p.midlet.commandAction(p.midlet.backCommand, p.midlet.menuScreen);
        Player.waitFor("the board", () -> game.gameStatus == 4);
        assertSame(game, p.screen());
    }

    @Test
    public void helpAndAboutReturnToTheMenu() {
        Player p = Player.start();
        p.menu("Help");
        Player.waitFor("help", () -> p.screen() == p.midlet.helpScreen);
        // Return from help leaves the menu showing, which choose waits for before it picks About.
        p.midlet.commandAction(p.midlet.returnCommand, p.midlet.helpScreen);
        p.choose("About");
        Player.waitFor("about", () -> p.screen() == p.midlet.aboutScreen);
        p.midlet.commandAction(p.midlet.returnCommand, p.midlet.aboutScreen);
        Player.waitFor("the menu", () -> p.screen() == p.midlet.menuScreen);
    }

    @Test
    public void exitSavesTheRecordAndEndsTheMidlet() throws Exception {
        Player p = Player.start();
        // Clearing the record first shows that Exit writes a fresh 112-byte one.
        Player.save(null);
        p.exit();
        assertEquals(112, Player.record().length);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        // Exit clears theCanvas and hands the host back to its launcher.
        assertNull(p.midlet.theCanvas);
    }

    @Test
    public void hostPauseShowsTheMenuAndResumeBringsBackTheSameGame() throws Exception {
        Player p = Player.start();
        GeeksGame game = p.game;
        p.press(Player.FIRE, "the geek choice", () -> game.gameStatus == 1);
        MIDletAccess host = MIDletBridge.getMIDletAccess(p.midlet);
        // Pausing through the host shows the menu; startApp must restore the same canvas instance,
        // still at the geek choice, where a key press keeps working.
        host.pauseApp();
        Player.waitFor("the menu", () -> p.screen() == p.midlet.menuScreen);
        host.startApp();
        Player.waitFor("the canvas", () -> p.screen() == game);
        assertSame(game, p.midlet.theCanvas);
        p.press(Player.DOWN, "geek 1", () -> game.geek == 1);
    }

    @Test
    public void settingsCycleSpeedAndToggleSoundAndAreSavedWithTheRecord() throws Exception {
        // firstRun leaves no saved settings, so the speed starts at the default pause of 180.
        Player p = Player.firstRun();
        GeeksGame game = p.game;
        p.menu("Settings");
        // Choosing an entry changes its label; choose waits for the next label to appear before
        // selecting it. Slow, Fast and Normal give pauses of 240, 120 and 180.
        p.choose("Speed Slow");
        assertEquals(240, game.pause);
        p.choose("Speed Fast");
        assertEquals(120, game.pause);
        p.choose("Speed Normal");
        assertEquals(180, game.pause);
        p.choose("Speed Slow");
        p.choose("Sound on");
        // game.sound is 0 after choosing Sound on and 1 after Sound off.
        assertEquals(0, game.sound);
        p.choose("Sound off");
        assertEquals(1, game.sound);
        p.choose("Sound on");
        p.exit();

        byte[] record = Player.record();
        // Slow is saved as 4 and reads back as 240, as 2 did as 120 in GeeksStartTest.
        assertEquals(4, record[108]);
        assertEquals(0, record[109]);
        game = Player.start().game;
        assertEquals(240, game.pause);
        assertEquals(0, game.sound);
    }

    @Test
    public void takingATileSoundsOnlyWithSoundOn() throws Exception {
        Player p = Player.firstRun();
        GeeksGame game = p.game;
        p.newGame(0, 0);
        int tones = ToneCounter.tones();
        p.take();
        Player.waitFor("the computer's answer", () -> game.turn == 0);
        // On a first run the sound is off, so neither the player's pick nor the computer's answer
        // asks ToneCounter for a line.
        assertEquals("silent with sound off", tones, ToneCounter.tones());

        p.menu("Settings");
        p.choose("Sound on");
        // Return leaves the settings list and Back leaves the menu, so the canvas gets the next
        // key press again.
        p.midlet.commandAction(p.midlet.returnCommand, p.midlet.menuSettings);
        p.midlet.commandAction(p.midlet.backCommand, p.midlet.menuScreen);
        p.take();
        // take returns once the square reads 253, and by then the pick's tone has already asked
        // for a line.
        assertTrue("a tone with sound on", ToneCounter.tones() > tones);
    }
}
