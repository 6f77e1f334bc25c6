/*
 * Starts the host for the first time, with an empty in-memory record store, and checks the loaded
 * images, the zero tally and the default pause. It then writes a record by hand and restarts to
 * see that record read back.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The first start of the host, in a JVM of its own: loading, the record on first run and after. */
public class GeeksStartTest {

    @Test
    public void startLoadsEveryImageAndTheSavedRecordThenShowsTheTitle() throws Exception {
        Player first = Player.start();
        GeeksGame game = first.game;
        assertEquals(30, game.loadedImage);
        Image[] singles = {game.imgTitles, game.imgTitlePic, game.imgHeads, game.imgMessages1, game.imgMessages2,
                game.imgBottom, game.imgCursor, game.imgDiff, game.imgIsland, game.imgMsgEnd, game.imgMsgLose,
                game.imgMsgWin, game.imgScore};
        for (Image image : singles) {
            assertNotNull(image);
        }
        for (Image[] strip : new Image[][] {game.imgBoard, game.imgNumbers, game.imgNumbersH, game.imgNumbersV, game.imgDigits}) {
            for (Image image : strip) {
                assertNotNull(image);
            }
        }
        // Nothing is saved before Exit, so the first start finds no record and keeps 27 zero
        // counters and a pause of 180.
        assertNull(Player.record());
        assertArrayEquals(new int[27], game.topScore);
        assertEquals(180, game.pause);

        first.exit();
        byte[] record = Player.record();
        // Each counter takes four bytes, low byte first: 0x2C + 0x01 × 256 = 300, which lands in
        // topScore[7].
        record[4 * 7] = 0x2C;
        record[4 * 7 + 1] = 0x01;
        // Byte 108 holds the speed, and a value of 2 reads back as a pause of 120.
        record[108] = 2;
        Player.save(record);
        // The earlier exit left the host's launcher running, so start reuses the same host and the
        // record store written above.
        game = Player.start().game;
        assertEquals(300, game.topScore[7]);
        assertEquals(120, game.pause);
    }
}
