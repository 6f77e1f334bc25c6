import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts Geeks in MicroEmulator's headless host, as the phone does, and plays it through its keys
 * and commands.
 */
final class Player {

    static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4;
    static final int RIGHT = Canvas.KEY_NUM6, FIRE = Canvas.KEY_NUM5;
    static final int LEFT_SOFTKEY = -6, RIGHT_SOFTKEY = -7;

    static {
        // Tones go to the tests' own sound card.
        System.setProperty("javax.sound.sampled.SourceDataLine", "ToneCounter");
    }

    final Geeks midlet;
    final GeeksGame game;

    private Player(Geeks midlet) {
        this.midlet = midlet;
        this.game = midlet.theCanvas;
    }

    /**
     * Starts Geeks and waits for its title screen: the first time by starting the host, later by
     * leaving the running game through Exit and starting Geeks again in the same host, which
     * keeps its record stores.
     */
    static Player start() {
        MIDlet current = MIDletBridge.getCurrentMIDlet();
        if (current == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Geeks"});
        } else {
            if (current instanceof Geeks) {
                new Player((Geeks) current).exit();
            }
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        waitFor("Geeks to start", () -> MIDletBridge.getCurrentMIDlet() instanceof Geeks
                && ((Geeks) MIDletBridge.getCurrentMIDlet()).theCanvas != null);
        Player player = new Player((Geeks) MIDletBridge.getCurrentMIDlet());
        waitFor("the title screen", () -> player.game.loadedRes && player.game.gameStatus == 0);
        return player;
    }

    /** Starts Geeks with no saved record, as on the phone's first run. */
    static Player firstRun() throws Exception {
        Player.start().exit();
        save(null);
        return start();
    }

    /** From the title screen, fire through the geek and difficulty choice to the new board. */
    void newGame(int geek, int difficulty) {
        press(FIRE, "the geek choice", () -> game.gameStatus == 1);
        while (game.geek != geek) {
            int from = game.geek;
            press(DOWN, "the next geek", () -> game.geek != from);
        }
        press(FIRE, "the difficulty choice", () -> game.gameStatus == 2);
        while (game.difficulty != difficulty) {
            int from = game.difficulty;
            press(DOWN, "the next difficulty", () -> game.difficulty != from);
        }
        press(FIRE, "the blink", () -> game.gameStatus == 3);
        waitFor("the board", () -> game.gameStatus == 4);
    }

    /**
     * On the player's turn, moves the cursor to the last free number of the player's line and
     * takes it; returns where it was.
     */
    int take() {
        waitFor("the player's turn", () -> game.turn == 0);
        int column = game.column;
        int x = 9;
        while (game.board[x][column] > 9) {
            x--;
        }
        int target = x;
        if (game.cursorX != x) {
            press(game.cursorX < x ? RIGHT : LEFT, "the cursor on the number", () -> game.cursorX == target);
        }
        press(FIRE, "the number taken", () -> game.board[target][column] == 253);
        return x;
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Holds key down until the game shows what it did, then lets it go. */
    void press(int key, String what, BooleanSupplier done) {
        game.keyPressed(key);
        waitFor(what, done);
        game.keyReleased(key);
    }

    Displayable screen() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Picks the entry of the list on screen by its label. */
    void choose(String label) {
        waitFor("a list offering " + label, () -> (screen() == midlet.menuScreen || screen() == midlet.menuSettings)
                && entry(label) >= 0);
        List list = (List) screen();
        list.setSelectedIndex(entry(label), true);
        midlet.commandAction(List.SELECT_COMMAND, list);
    }

    private int entry(String label) {
        if (screen() instanceof List) {
            List list = (List) screen();
            for (int i = 0; i < list.size(); i++) {
                if (list.getString(i).equals(label)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Right softkey, then the entry of the menu. */
    void menu(String entry) {
        game.keyPressed(RIGHT_SOFTKEY);
        game.keyReleased(RIGHT_SOFTKEY);
        choose(entry);
    }

    void exit() {
        menu("Exit");
        waitFor("the host's launcher", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Geeks));
    }

    /** Replaces the saved record; null leaves none. */
    static void save(byte[] record) throws Exception {
        try {
            RecordStore.deleteRecordStore("Geeks");
        } catch (RecordStoreNotFoundException e) {
        }
        if (record != null) {
            RecordStore store = RecordStore.openRecordStore("Geeks", true);
            store.addRecord(record, 0, record.length);
            store.closeRecordStore();
        }
    }

    /** The saved record, or null while there is none. */
    static byte[] record() throws Exception {
        RecordStore store = RecordStore.openRecordStore("Geeks", true);
        try {
            return store.getNumRecords() == 0 ? null : store.enumerateRecords(null, null, false).nextRecord();
        } finally {
            store.closeRecordStore();
        }
    }
}
