/*
 * Checks the computer's move choice by calling GeeksGame's private EndGame and BestMove through
 * reflection, on one game instance shared by all three tests. Each test first rewrites the whole
 * board and both scores with board(), then compares the returned value with the second board index
 * of the expected square.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The computer's choice, asked of the running game while it waits on its title screen. */
public class ComputerTest {

    /**
     * Started once for the class; board() overwrites every square before each check, so the tests
     * do not depend on their order.
     */
    private static GeeksGame game;

    @BeforeClass
    public static void start() {
        game = Player.start().game;
    }

    /** Every square taken but those given as {row, column, number}; the player last took (5, 2). */
    private static void board(int score1, int score2, int[]... numbers) {
        // 253 is the value a square takes once its number is picked, so only the listed squares
        // remain free.
        for (int[] line : game.board) {
            Arrays.fill(line, 253);
        }
        for (int[] square : numbers) {
            game.board[square[0]][square[1]] = square[2];
        }
        game.b_size = 10;
        // Row 5 and column 2 are the lines that EndGame and BestMove receive below as their last
        // two arguments.
        game.row = 5;
        game.column = 2;
        game.score1 = score1;
        game.score2 = score2;
    }

    /**
     * Finds a private method by name whose parameters are all int, one per argument, and runs it
     * on the shared game; getDeclaredMethod sees only methods that GeeksGame declares itself.
     */
    private static int call(String name, Object... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, int.class);
        Method method = GeeksGame.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return (Integer) method.invoke(game, args);
    }

    @Test
    public void endGameTakesTheLastFreeSquareOfAColumnOnlyWhenThatWins() throws Exception {
        // Column 7 has one free square and column 8 has two. The computer's 40 + 4 = 44 loses to
        // 50, and 42 + 4 = 46 only ties 46, so EndGame returns 99 in both cases. Only against 45
        // does it return column 7.
        int[] last = {5, 7, 4}, notLast = {5, 8, 2}, below = {6, 8, 3};
        board(50, 40, last, notLast, below);
        assertEquals("44 loses to 50", 99, call("EndGame", 5, 2));
        board(46, 42, last, notLast, below);
        assertEquals("46 only draws", 99, call("EndGame", 5, 2));
        board(45, 42, last, notLast, below);
        assertEquals("46 beats 45", 7, call("EndGame", 5, 2));
    }

    @Test
    public void withNoReplyLeftTheComputerTakesAFreeNumberOfItsLineOnEveryDifficulty() throws Exception {
        board(50, 40, new int[] {5, 7, 4});
        for (int difficulty = 0; difficulty < 3; difficulty++) {
            // Each difficulty is asked 20 times, so the one legal answer must come back on every
            // call, not just once.
            for (int round = 0; round < 20; round++) {
                assertEquals("difficulty " + difficulty, 7, call("BestMove", difficulty, 1, 5, 2));
            }
        }
    }

    @Test
    public void hardTakesTheNumberThatLeavesTheSmallestReply() throws Exception {
        // 7 leaves a reply of 9 in its column (-2), 4 a reply of 2 (+2).
        board(0, 0, new int[] {5, 3, 7}, new int[] {8, 3, 9}, new int[] {5, 6, 4}, new int[] {8, 6, 2});
        assertEquals(6, call("BestMove", 2, 1, 5, 2));
    }
}
