/*
 * Runs a human-versus-computer number-picking game on a full-screen canvas. The constructor starts
 * a worker thread that loads images and saved data, starts a second thread that only ticks a
 * timer, and then runs the game loop itself. Each pass of the loop advances a state machine in
 * gameStatus (title, character choice, difficulty choice, difficulty blink, play, result), draws
 * into the off-screen image, repaints, and waits for the next timer tick. Players take turns
 * picking a square on the active line; its value is added to their score and the square is marked
 * taken, and the next line crosses the taken square. Win, draw and loss tallies plus four settings
 * bytes are packed into one record-store record.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GeeksGame extends FullCanvas implements Runnable {

    /**
     * Everything is drawn into this buffer through offg by the game thread; paint only copies it
     * to the screen.
     */
    private Image offimg;
    private Graphics offg;
    private int w, h;

    /**
     * Shared by setRecord and getRecord, and each of them reopens it before use.
     */
    RecordStore recordStore = null;
    Font font;
    Random rand = new Random(System.currentTimeMillis());

    /**
     * Set by the right softkey on the event thread and polled by the game thread's busy-wait
     * loops, which spin while it is true.
     */
    volatile boolean isMenuDisplayed = false;

    //resources
    boolean loadedRes = false;
    /**
     * Step counter for loadResources: step 0 loads nothing, steps 1 to 29 each load one item, and
     * the loop ends with the value 30.
     */
    int loadedImage = 0;
    Image imgTitles;
    Image imgTitlePic;
    Image imgHeads;
    Image imgMessages1;
    Image imgMessages2;
    Image imgBottom;
    Image imgCursor;
    Image imgDiff;
    Image imgIsland;
    Image imgMsgEnd;
    Image imgMsgLose;
    Image imgMsgWin;
    Image imgScore;
    /**
     * Each of these arrays is indexed by geek (0 to 2) and holds that character's graphics.
     */
    Image[] imgBoard = new Image[NUMBEROFGEEKS];
    Image[] imgNumbers = new Image[NUMBEROFGEEKS];
    Image[] imgNumbersH = new Image[NUMBEROFGEEKS];
    Image[] imgNumbersV = new Image[NUMBEROFGEEKS];
    Image[] imgDigits = new Image[NUMBEROFGEEKS];

    // threads
    Thread workThread;
    Thread loopThread;

    // work
    int mode;

    /**
     * pause is speed times this many milliseconds, so the default speed 3 gives 180 ms per timer
     * tick.
     */
    private static final int REFRESH_PAUSE = 60;
    /**
     * Overwritten by setSpeed in the constructor before any thread reads it.
     */
    int pause = 100;

    //keys
    boolean kLeft = false;
    boolean kRight = false;
    boolean kUp = false;
    boolean kDown = false;
    boolean kFire = false;

    //game
    int gameStatus;
    /**
     * Board cell (i, j) is drawn at x = 16 + 16i, y = 32 + 16j, so cell (9, 9) starts at (160,
     * 176).
     */
    int tileWidth = 16;
    int tileHeight = 16;
    int cursorX, cursorY;
    private static final int MAXSIZE = 10;
    private static final int NUMBEROFGEEKS = 3;
    private static final int ROW = 0;
    private static final int COLUMN = 1;
    private static final int EASY = 0;
    private static final int MEDIUM = 1;
    private static final int HARD = 2;
    int boardsize, topnumber;
    /**
     * Indexed [x][y] on screen. Values 1 to 9 are playable, 253 is taken, 254 is the anchor cell
     * of an island and 255 is blocked. Tests below 128 or below 200 select playable squares, and
     * tests above 127 select blocked ones.
     */
    int[][] board = new int[MAXSIZE][MAXSIZE];
    char registered = 0;
    int row, column;

    //game settings
    int difficulty;
    /**
     * With direction 1 the choice is along board[row][0..9], drawn as a vertical strip; with 0 it
     * is along board[0..9][column], drawn as a horizontal strip.
     */
    int direction; // 1 = row, 0 = column
    /**
     * score1 belongs to the human, who plays when turn is 0; score2 belongs to the computer, which
     * plays when turn is 1.
     */
    int score1, score2, turn, b_size;
    int ready = 0; //is board ready for play?
    int bootphase;
    int geek;
    int gameover;
    int graphicloaded;
    boolean handled = false;
    int selected_x, selected_y;
    int winner;
    //save
    int[] topScore = new int[NUMBEROFGEEKS * 3 * 3];
    /**
     * 27 counters at 4 bytes each fill bytes 0 to 107, and the four settings bytes take 108 to
     * 111.
     */
    byte[] saveTopBuffer = new byte[112];
    boolean loadedTopData = false;
    byte speed = 3;
    /**
     * playSound plays tones only while this is 0.
     */
    byte sound = 1;
    /**
     * playVibra vibrates only while this is 1.
     */
    byte vibra = 1;
    byte backlight = 1;
    // parent class
    Geeks mainClass;
    /**
     * The tone currently playing; it is released before the next one is created.
     */
    private Sound eff = null;

    public GeeksGame(Geeks parent) {
        mainClass = parent;

        // The off-screen image below is created at this same size.
        w = getWidth();
        h = getHeight();
        // mainClass must already be set, because setLight looks up the Display through it.
        setSpeed(speed);
        setLight(backlight);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        offimg = Image.createImage(w, h);
        offg = offimg.getGraphics();
        offg.setClip(0, 0, w, h);

        //load resources in own loop...
        workThread = new Thread(this);
        // This thread enters run while loopThread is still null, so it loads resources and then
        // becomes the game thread.
        workThread.start();
    }

    /**
     * Loads one resource per pass so the gauge can be redrawn between loads, and step 10 reads the
     * saved record. A failure at any step leaves the loop through the catch; loadedRes is still
     * set, and the items of later steps stay null.
     */
    private void loadResources() {
        if (!loadedRes) {
            try {
                // The loop ends once step 29 has loaded imgBottom.
                while (imgBottom == null) {
                    if (loadedImage == 1) {
                        imgNumbers[0] = Image.createImage("/pics/b1_numbers.png");
                    }
                    if (loadedImage == 2) {
                        imgNumbersH[0] = Image.createImage("/pics/b1_numbers_h.png");
                    }
                    if (loadedImage == 3) {
                        imgNumbersV[0] = Image.createImage("/pics/b1_numbers_v.png");
                    }
                    if (loadedImage == 4) {
                        imgNumbers[1] = Image.createImage("/pics/b2_numbers.png");
                    }
                    if (loadedImage == 5) {
                        imgNumbersH[1] = Image.createImage("/pics/b2_numbers_h.png");
                    }
                    if (loadedImage == 6) {
                        imgNumbersV[1] = Image.createImage("/pics/b2_numbers_v.png");
                    }
                    if (loadedImage == 7) {
                        imgNumbers[2] = Image.createImage("/pics/b3_numbers.png");
                    }
                    if (loadedImage == 8) {
                        imgNumbersH[2] = Image.createImage("/pics/b3_numbers_h.png");
                    }
                    if (loadedImage == 9) {
                        imgNumbersV[2] = Image.createImage("/pics/b3_numbers_v.png");
                    }
                    if (loadedImage == 10) {
                        loadRMSData();
                    }
                    if (loadedImage == 11) {
                        imgCursor = Image.createImage("/pics/cursor.png");
                    }
                    if (loadedImage == 12) {
                        imgBoard[0] = Image.createImage("/pics/board1.png");
                    }
                    if (loadedImage == 13) {
                        imgBoard[1] = Image.createImage("/pics/board2.png");
                    }
                    if (loadedImage == 14) {
                        imgBoard[2] = Image.createImage("/pics/board3.png");
                    }
                    if (loadedImage == 15) {
                        imgTitles = Image.createImage("/pics/titles.png");
                    }
                    if (loadedImage == 16) {
                        imgHeads = Image.createImage("/pics/heads.png");
                    }
                    if (loadedImage == 17) {
                        imgMessages1 = Image.createImage("/pics/messages1.png");
                    }
                    if (loadedImage == 18) {
                        imgMessages2 = Image.createImage("/pics/messages2.png");
                    }
                    if (loadedImage == 19) {
                        imgDiff = Image.createImage("/pics/difficulty.png");
                    }
                    if (loadedImage == 20) {
                        imgIsland = Image.createImage("/pics/islands.png");
                    }
                    if (loadedImage == 21) {
                        imgDigits[0] = Image.createImage("/pics/scorefont1.png");
                    }
                    if (loadedImage == 22) {
                        imgDigits[1] = Image.createImage("/pics/scorefont2.png");
                    }
                    if (loadedImage == 23) {
                        imgDigits[2] = Image.createImage("/pics/scorefont3.png");
                    }
                    if (loadedImage == 24) {
                        imgMsgEnd = Image.createImage("/pics/messages_end.png");
                    }
                    if (loadedImage == 25) {
                        imgMsgLose = Image.createImage("/pics/messages_lose.png");
                    }
                    if (loadedImage == 26) {
                        imgMsgWin = Image.createImage("/pics/messages_win.png");
                    }
                    if (loadedImage == 27) {
                        imgScore = Image.createImage("/pics/score.png");
                    }
                    if (loadedImage == 28) {
                        imgTitlePic = Image.createImage("/pics/titlepic.png");
                    }
                    if (loadedImage == 29) {
                        imgBottom = Image.createImage("/pics/bottom.png");
                    }
                    loadedImage++;

                    // The percentage is loadedImage * 100 / 30; after step 15 loadedImage is 16,
                    // which shows 53%, and the last pass shows 100%.
                    drawLoadingGauge(loadedImage * 100 / 30);
                    repaint();
                    // Forces the gauge onto the screen before the next, possibly slow, load.
                    serviceRepaints();
                    while (isMenuDisplayed) {
                    }
                }
            } catch (IOException e) {
                System.out.println("Failed open resource files.");
            } catch (Exception e) {
                System.out.println(e);
                e.printStackTrace();
            }

            loadedRes = true;
        }
    }

    void drawStringCenter(String text, int y) {
        offg.drawString(text, w / 2, y, Graphics.HCENTER | Graphics.TOP);
    }

    // show loading status...
    private void drawLoadingGauge(int percent) {
        offg.setColor(0xFFFFFF);
        offg.fillRect(0, 0, w, h);

        offg.setColor(0x000000);
        drawStringCenter("Loading... " + percent + "%", (h - 9) / 2 - font.getHeight() - 6);
        drawStringCenter("Please wait!", (h - 9) / 2 + font.getHeight() + 6);
    }

    /**
     * The digit strip stacks 8x10 glyphs vertically, so each digit is clipped to one cell and the
     * image is shifted up by digit*10. Subtracting 48 turns the character '0' into 0. For score 37
     * at x = 45, '3' is drawn at x = 49 with the image shifted up 30, and '7' at x = 57 shifted up
     * 70. The clip is left on the last digit, so later draws set their own clip.
     */
    private void drawNumber(int score, int x, int y) {
        String text = String.valueOf(score);
        for (int i = 0; i < text.length(); i++) {
            offg.setClip(x + ((i + 1) * 8) - 4, y, 8, 10);
            offg.drawImage(imgDigits[geek], x + ((i + 1) * 8) - 4, y - ((text.charAt(i) - 48) * 10), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Blocks on this object's monitor until the timer thread's notify. Once loopThread is null it
     * returns at once, so the loops run through without waiting.
     */
    private void sleep() {
        try {
            synchronized (this) {
                if (loopThread != null) {
                    wait();
                }
            }
        } catch (Exception e) {
        }
    }

    // number of sleeps
    private void sleep(int count) {
        // Waits for count timer ticks.
        for (int i = 0; i < count; i++) {
            sleep();
        }
    }

    /**
     * Each call to playGame runs until mode leaves 1; only mode 2, set by destroy, ends this loop.
     */
    private void MainLoop() {
        do {
            playGame();
        } while (mode != 2);
    }

    private void playGame() {
        // i doubles as the blink counter in state 3 and the flash counter in state 4. step drives
        // the computer's flash animation.
        int i = 0, step = 0;
        offg.setColor(0xFFFFFF);
        offg.fillRect(0, 0, w, h);

        // mode 1 keeps the frame loop below running; the character and difficulty choices start
        // from the first entries.
        mode = 1;
        gameStatus = 0;
        geek = 0;
        difficulty = EASY;

        while (mode == 1) {

            if (gameStatus == 0) { // title screen
                if (kFire) {
                    resetKeys();
                    gameStatus = 1;
                }
                offg.drawImage(imgTitlePic, 0, 0, Graphics.LEFT | Graphics.TOP);

            } else if (gameStatus == 1) {
                // Up and down wrap around, so up from 0 goes to 2. Each flag is cleared after one
                // step, so one press moves the choice once.
                if (kUp) {
                    geek--;
                    if (geek == -1) {
                        geek = NUMBEROFGEEKS - 1;
                    }
                    kUp = false;
                }
                if (kDown) {
                    geek++;
                    if (geek == NUMBEROFGEEKS) {
                        geek = 0;
                    }
                    kDown = false;
                }
                if (kFire) {
                    resetKeys();
                    gameStatus = 2;
                }

                offg.setColor(0x000000);
                offg.fillRect(0, 0, w, h);

                // Layout uses fixed pixel positions that are not scaled by w and h.
                offg.drawImage(imgBottom, 0, 192, Graphics.LEFT | Graphics.TOP);

                offg.setClip(0, 0, 176, 16);
                offg.drawImage(imgTitles, 0, 0, Graphics.LEFT | Graphics.TOP);

                for (i = 0; i < NUMBEROFGEEKS; i++) {
                    // The heads are stacked 41 px apart in one image, and drawing at slot top
                    // minus i*41 exposes head i. For i = 2 the slot top is 132 and the image is
                    // drawn at 50, which shows image rows 82 to 122.
                    offg.setClip(0, 24 + (i * 54), 56, 41);
                    offg.drawImage(imgHeads, 0, (24 + (i * 54)) - (i * 41), Graphics.LEFT | Graphics.TOP);

                    offg.setClip(68, 23 + (i * 54), 112, 42);
                    offg.drawImage(imgMessages1, 68, (23 + (i * 54)) - (i * 42), Graphics.LEFT | Graphics.TOP);
                }


                offg.setClip(0, 0, w, h);

                offg.setColor(255, 255, 0);
                // The yellow frame tracks the chosen character's 54-pixel slot.
                offg.drawRect(0, 20 + (geek * 54), 175, 48);

                while (isMenuDisplayed) {
                }

            } else if (gameStatus == 2) {
                if (kUp) {
                    difficulty--;
                    if (difficulty == -1) {
                        difficulty = HARD;
                    }
                    kUp = false;
                }
                if (kDown) {
                    difficulty++;
                    if (difficulty == 3) {
                        difficulty = EASY;
                    }
                    kDown = false;
                }
                if (kFire) {
                    resetKeys();
                    gameStatus = 3;
                }

                offg.setColor(0x000000);
                offg.fillRect(0, 0, w, h);

                offg.drawImage(imgBottom, 0, 192, Graphics.LEFT | Graphics.TOP);

                offg.setClip(0, 0, 176, 16);
                offg.drawImage(imgTitles, 0, -16, Graphics.LEFT | Graphics.TOP);

                offg.setClip(0, 24, 56, 41);
                offg.drawImage(imgHeads, 0, 24 - (geek * 41), Graphics.LEFT | Graphics.TOP);

                offg.setClip(68, 23, 112, 42);
                offg.drawImage(imgMessages1, 68, 23 - (geek * 42), Graphics.LEFT | Graphics.TOP);

                offg.setClip(8, 146, 160, 36);
                offg.drawImage(imgMessages2, 8, 146 - (geek * 36), Graphics.LEFT | Graphics.TOP);

                for (i = 0; i < 3; i++) {
                    offg.setClip(0, 78 + (i * 20), 176, 14);
                    offg.drawImage(imgDiff, 0, (78 + (i * 20)) - (i * 14), Graphics.LEFT | Graphics.TOP);
                }


                offg.setClip(0, 0, w, h);

                // kFire earlier in this pass may already have moved the state to 3, and then the
                // highlight is not drawn.
                if (gameStatus == 2) {
                    offg.setColor(255, 255, 0);
                    offg.drawRect(0, 74 + (difficulty * 21), 175, 20);
                }

                while (isMenuDisplayed) {
                }

            } else if (gameStatus == 3) {
                // i reaches this state as 3, left there by the difficulty-menu loop, so the blink
                // runs for i = 3 to 9, seven frames. Frames alternate between the normal label
                // (strip rows 0 to 2) and an alternate label (rows 3 to 5) clipped to 110 px.
                if ((i % 2) == 0) {
                    offg.setClip(0, 78 + (difficulty * 20), 176, 14);
                    offg.drawImage(imgDiff, 0, (78 + (difficulty * 20)) - (difficulty * 14), Graphics.LEFT | Graphics.TOP);
                } else {
                    offg.setClip(0, 78 + (difficulty * 20), 110, 14);
                    offg.drawImage(imgDiff, 0, (78 + (difficulty * 20)) - ((difficulty + 3) * 14), Graphics.LEFT | Graphics.TOP);
                }

                offg.setClip(0, 0, w, h);
                while (isMenuDisplayed) {
                }

                i++;
                // After the blink the cursor and the computer's animation are reset, and a new
                // board is generated, which makes the computer move first.
                if (i == 10) {
                    selected_x = 0;
                    selected_y = 0;
                    cursorX = 0;
                    cursorY = 0;
                    step = 0;
                    GenerateBoard(MAXSIZE, 9);
                    gameStatus = 4;
                }
            } else if (gameStatus == 4) {
                // The whole board is redrawn every frame, and any flash or cursor is drawn on top
                // of it afterwards.
                DrawBoard();

                if ((turn == 0) && (gameover == 0)) {
                    //cursor movements
                    if (kLeft) {
                        // Left and right stay set until the key is released, so holding one moves
                        // the cursor a cell per frame. Vertically the cursor only follows the
                        // active column.
                        if (cursorX > 0) {
                            cursorX--;
                        }
                    }
                    if (kRight) {
                        if (cursorX < boardsize - 1) {
                            cursorX++;
                        }
                    }

                    //outgoing turn
                    if (kFire) {
                        // Fire counts only when the cursor lies on the active line. Once the
                        // cursor is there, the tone plays even if the square is not playable.
                        if ((direction == 1) && (cursorX == row)) {
                            playSound(0);
                            if ((board[row][cursorY] > 0) && (board[row][cursorY] < 200)) {
                                // The score is added before the 16-frame flash, which blocks the
                                // game thread one tick per frame, unlike the computer's flash,
                                // which is spread over loop passes.
                                score1 += board[row][cursorY];

                                // flash selected square
                                for (i = 0; i < 16; i++) {
                                    FlashSelected(row, cursorY, i);
                                    repaint();
                                    serviceRepaints();
                                    sleep();
                                    while (isMenuDisplayed) {
                                    }
                                }
                                // Marks the square as taken, so it no longer counts as playable in
                                // any test.
                                board[row][cursorY] = 253;

                                direction = 0;
                                column = cursorY;
                                // XOR with 1 flips turn between 0 and 1.
                                turn ^= 1;
                                step = 0;

                            }
                        } else if ((direction == 0) && (cursorY == column)) {
                            playSound(0);
                            if ((board[cursorX][column] > 0) && (board[cursorX][column] < 200)) {
                                score1 += board[cursorX][column];

                                // flash selected square
                                for (i = 0; i < 16; i++) {
                                    FlashSelected(cursorX, column, i);
                                    repaint();
                                    serviceRepaints();
                                    sleep();
                                    while (isMenuDisplayed) {
                                    }
                                }
                                board[cursorX][column] = 253;

                                direction = 1;
                                row = cursorX;
                                turn ^= 1;
                                step = 0;
                            }
                        }

                        // Uses the new row, column and direction. The game ends when the line the
                        // next mover must use has no square below 200.
                        if ((isGameOver(row, column, direction) == 1) && (gameover == 0)) {
                            playVibra();
                            playSound(1);
                            // The tally is stored and saved before the result screen appears.
                            recordResult();
                            resetKeys();
                            gameover = 1;
                            gameStatus = 5;
                        }
                    }
                }


                //computer is thinking
                if ((turn == 1) && (ready == 1) && (gameover == 0)) {
                    // The computer's turn is a small state machine. At step 0 it chooses a square;
                    // on each later pass step rises by 1 and flashes the square; at step 16 the
                    // move is applied.
                    if (step == 0) {
                        // EndGame returns 99 when it finds no winning final move, and only then is
                        // the difficulty-based choice used.
                        selected_x = EndGame(row, column);
                        if (selected_x == 99) {
                            selected_x = BestMove(difficulty, direction, row, column);
                        }
                        playSound(2);
                        step = 1;
                    } else {
                        step++;
                        if (direction == 1) {
                            // Steps 1 to 16 alternate between showing the number and showing the
                            // blank cell.
                            FlashSelected(row, selected_x, step);
                        } else {
                            FlashSelected(selected_x, column, step);
                        }
                        if (step == 16) {

                            if (direction == 1) {
                                score2 += board[row][selected_x];
                                board[row][selected_x] = 253;
                                direction = 0;
                                column = selected_x;
                            } else {
                                score2 += board[selected_x][column];
                                board[selected_x][column] = 253;
                                direction = 1;
                                row = selected_x;
                            }
                            turn ^= 1;
                            cursorY = column;  // cursor follows the active column
                            if ((isGameOver(row, column, direction) == 1) && (gameover == 0)) {
                                playVibra();
                                playSound(1);
                                recordResult();
                                resetKeys();
                                gameover = 1;
                                gameStatus = 5;
                            }
                        }
                    }
                }

                //draw the cursor on the player's turn
                if (turn == 0) {
                    // The cursor is drawn only while the human is to move.
                    MoveCursor();
                }

                while (isMenuDisplayed) {
                }

            } else if (gameStatus == 5) {
                // The result screen is redrawn every pass until Fire returns to character choice.
                // geek and difficulty keep their last values there.
                ShowGameOver();

                if (kFire) {
                    offg.setClip(0, 0, w, h);
                    offg.setColor(0x000000);
                    offg.fillRect(0, 0, w, h);
                    resetKeys();
                    gameStatus = 1;
                }
            }

            // Repaint canvas
            repaint();
            // Blocks until the painted frame is on screen; the wait that follows holds each frame
            // for one timer tick.
            serviceRepaints();

            // Force pause
            sleep();
        }
    }

    private int abs(int number) {
        if (number < 0) {
            number = -number;
        }
        return number;
    }

    //initialize the board
    //size = number of rows and columns filled with numbers
    //maxvalue is used to limit the maximum value for each square
    private void GenerateBoard(int size, int maxvalue) {
        //clear the previous board
        int j, k, hblock = 0, vblock = 0;
        int start_index = 0;

        //clear previous values
        for (j = 0; j < MAXSIZE; j++) {
            for (k = 0; k < MAXSIZE; k++) {
                // Every cell starts blocked, so any cell outside the filled size stays unplayable.
                board[j][k] = 255;
            }
        }

        //generate random numbers for new board
        for (j = start_index; j < size; j++) {
            for (k = start_index; k < size; k++) {
                // >>> 1 clears the sign bit, so the remainder is 0..maxvalue-1 and squares get
                // 1..maxvalue. With GenerateBoard(MAXSIZE, 9) that gives 1..9.
                board[j][k] = ((rand.nextInt() >>> 1) % maxvalue) + 1;
            }
        }

        // boardsize limits drawing and the cursor, while the searches use b_size; both become 10
        // here. The top-left 4x4 corner is then made blocked, and it shows only the board
        // background because DrawBoard draws nothing for 255.
        boardsize = size;

        //insert some rocks onto board
        board[0][0] = 255;
        board[0][1] = 255;
        board[0][2] = 255;
        board[0][3] = 255;
        board[1][0] = 255;
        board[1][1] = 255;
        board[1][2] = 255;
        board[1][3] = 255;
        board[2][0] = 255;
        board[2][1] = 255;
        board[2][2] = 255;
        board[2][3] = 255;
        board[3][0] = 255;
        board[3][1] = 255;
        board[3][2] = 255;
        board[3][3] = 255;

        //make island
        if (geek > 0) {
            // Only characters 1 and 2 get an island.
            MakeIsland();
        }
        //put direction

        do {
            // Picks a random cell until it finds one with a value of 127 or less, so rocks and
            // islands are never the start.
            hblock = (rand.nextInt() >>> 1) % MAXSIZE;
            vblock = (rand.nextInt() >>> 1) % MAXSIZE;
        } while (board[hblock][vblock] > 127);

        // The start square is not marked taken, so it stays on the first line and can be picked.
        row = hblock;
        column = vblock;
        direction = 1;
        // Together with direction 1, the computer's first pick is from board[row][0..9].
        turn = 1; //the computer starts
        b_size = MAXSIZE;
        score1 = 0;
        score2 = 0;
        ready = 1;
        gameover = 0;
    }

    // puts island to the board
    private void MakeIsland() {
        // r and c fall in 4 to 8, so r + 1 and c + 1 stay within the 10x10 array. The retry
        // rejects any 2x2 block that touches a blocked cell.
        int r, c;
        do {
            r = ((rand.nextInt() >>> 1) % 5) + 4;
            c = ((rand.nextInt() >>> 1) % 5) + 4;
        } while (board[r][c] > 127 || board[r + 1][c] > 127 || board[r + 1][c + 1] > 127 || board[r][c + 1] > 127);

        // The anchor carries 254 so DrawBoard draws one 30x30 island image over the 2x2 block; the
        // other three cells become plain blocked squares.
        board[r][c] = 254;
        board[r + 1][c] = 255;
        board[r + 1][c + 1] = 255;
        board[r][c + 1] = 255;

    }

    //selects the best move for computer
    //x= current x position on the game board
    //y= current y position on the game board
    private int BestMove(int difficulty, int direction, int x, int y) {
        // Goal 0 searches board[0..9][y] and other values search board[x][0..9]; callers pass row
        // and column as x and y. EASY has a 1 in 4 chance of a random square, a 2 in 4 chance of
        // BestValue and a 1 in 4 chance of falling through to MEDIUM. MEDIUM gives BestValue 1
        // time in 3 and BestDifference otherwise, so overall EASY plays greedy 7/12 of the time.
        // The random loop ends because a move is asked for only on a line that still has a square
        // below 200.
        int best, i, j;
        int value;
        best = 0;


        switch (difficulty) {
            case EASY:
                i = (rand.nextInt() >>> 1) % 4;
                if (i == 0) {
                    do {
                        j = (rand.nextInt() >>> 1) % b_size;
                        if (direction == 0) {
                            best = j;
                            value = board[j][y];
                        } else {
                            best = j;
                            value = board[x][j];
                        }
                    } while (value > 200);
                    break;
                } else if (i == 1 || i == 2) {
                    best = BestValue(x, y, direction);
                    break;
                }
                // otherwise pick the move as on medium
            case MEDIUM:
                i = (rand.nextInt() >>> 1) % 3;
                if (i == 0) {
                    best = BestValue(x, y, direction);
                } else {
                    best = BestDifference(x, y, direction);
                }
                break;
            case HARD:
                best = BestDifference(x, y, direction);
                break;
            default:
                best = 0;
        }

        return best;
    }

    //looks for a square in row x that is the last free one in its column
    //and wins the game for the computer; returns 99 if there is none
    private int EndGame(int x, int y) {
        // Looks only along board[x][*]. k counts board[x][i] itself, so k == 1 means taking that
        // square leaves column i empty and ends the game. For example, if board[x][i] is 6 and is
        // the only free square in board[*][i], and score2 + 6 > score1, then i is returned.
        int i, j, k;
        for (i = 0; i < b_size; i++) {
            if (board[x][i] < 128) {
                for (j = 0, k = 0; j < b_size; j++) {
                    if (board[j][i] < 128) {
                        k++;
                    }
                }
                if (k == 1 && score2 + board[x][i] > score1) {
                    return i;
                }
            }
        }

        return 99;
    }

    private int BestValue(int x, int y, int goal) {
        int best = 128, max = 0;
        if (goal == 0) {
            for (int i = 0; i < b_size; i++) {
                if (board[i][y] >= max && board[i][y] < 128 && i != x) {
                    max = board[i][y];
                    best = i;
                }
            }
        } else {
            for (int i = 0; i < b_size; i++) {
                if (board[x][i] >= max && board[x][i] < 128 && i != column) {
                    max = board[x][i];
                    best = i;
                }
            }
        }
        return best;
    }

    /**
     * Picks the move with the best value minus the opponent's best reply on the line that move
     * opens. For example, taking 7 where the column's best reply is 9 scores -2, while taking 4
     * where the best reply is 2 scores +2, so the 4 wins. diff starts at -20, below the lowest
     * possible -8, so the first candidate with a reply always replaces it. Candidates whose line
     * has no reply (b == 128) are skipped here; ending the game is left to EndGame. If no
     * candidate qualifies, the highest number of the line is returned, as BestValue picks it.
     */
    private int BestDifference(int x, int y, int goal) {
        int best = BestValue(x, y, goal), i, diff = -20, a, b;
        if (goal == 0) {
            for (i = 0; i < b_size; i++) {
                a = board[i][y];
                // b is the human's greedy reply along board[i][*], the line that taking
                // board[i][y] opens, with index column excluded.
                b = BestValue(i, column, 1);
                if (b != 128) {
                    // a < 200 keeps taken and blocked squares out, and the strict comparison keeps
                    // the earlier index on equal differences.
                    if (a - board[i][b] > diff && a < 200) {
                        diff = a - board[i][b];
                        best = i;
                    }
                }
            }
        } else {
            for (i = 0; i < b_size; i++) {
                a = board[x][i];
                // Same test for direction 1: the reply line is board[*][i], skipping row x.
                b = BestValue(x, i, 0);
                if (b != 128) {
                    if (a - board[b][i] > diff && a < 200) {
                        diff = a - board[b][i];
                        best = i;
                    }
                }
            }
        }
        return best;
    }

    /**
     * Draws the background, both scores, every square, and then redraws the active line with its
     * highlighted strips.
     */
    private void DrawBoard() {

        //score's
        offg.setClip(0, 0, w, h);

        offg.drawImage(imgBoard[geek], 0, 0, Graphics.LEFT | Graphics.TOP);
        drawNumber(score2, 45, 2);
        drawNumber(score1, 130, 2);

        for (int i = 0; i < boardsize; i++) {
            for (int j = 0; j < boardsize; j++) {
                // The number strip stacks 16-pixel cells, and shifting it up by value*16 exposes
                // that digit. Value 7 at cell (2, 3) clips to (48, 80) and draws the strip at y =
                // -32.
                if (board[i][j] >= 0 && board[i][j] <= 9) {
                    offg.setClip(16 + (i * tileWidth), 32 + (j * tileHeight), tileWidth, tileHeight);
                    offg.drawImage(imgNumbers[geek], 16 + (i * tileWidth), 32 + (j * tileHeight) - (board[i][j] * tileHeight), Graphics.LEFT | Graphics.TOP);
                } else if (board[i][j] == 254 && geek == 1) {
                    // The island spans 2x2 tiles through a 30x30 clip inset 1 px. Character 1
                    // shows the top image of the islands strip and character 2 the one 30 px below
                    // it.
                    offg.setClip(17 + (i * tileWidth), 33 + (j * tileHeight), 30, 30);
                    offg.drawImage(imgIsland, 17 + (i * tileWidth), 33 + (j * tileHeight), Graphics.LEFT | Graphics.TOP);
                } else if (board[i][j] == 254 && geek == 2) {
                    offg.setClip(17 + (i * tileWidth), 33 + (j * tileHeight), 30, 30);
                    offg.drawImage(imgIsland, 17 + (i * tileWidth), 33 + (j * tileHeight) - 30, Graphics.LEFT | Graphics.TOP);
                } else if (board[i][j] == 253) {
                    offg.setClip(16 + (i * tileWidth), 32 + (j * tileHeight), tileWidth, tileHeight);
                    offg.drawImage(imgNumbers[geek], 16 + (i * tileWidth), 32 + (j * tileHeight), Graphics.LEFT | Graphics.TOP);
                }
            }
        }

        // Overdraws only playable and taken cells of the active line with the H or V strip;
        // islands and blocked cells keep what the first pass drew.
        for (int i = 0; i < boardsize; i++) {
            int value;
            if (direction == 0) {
                value = board[i][column];
                offg.setClip(16 + (i * tileWidth), 32 + (column * tileHeight), tileWidth, tileHeight);
                if (value < 10) {
                    offg.drawImage(imgNumbersH[geek], 16 + (i * tileWidth), 32 + (column * tileHeight) - (value * tileHeight), Graphics.LEFT | Graphics.TOP);
                } else if (value == 253) {
                    offg.drawImage(imgNumbersH[geek], 16 + (i * tileWidth), 32 + (column * tileHeight), Graphics.LEFT | Graphics.TOP);
                }
            } else {
                value = board[row][i];
                offg.setClip(16 + (row * tileWidth), 32 + (i * tileHeight), tileWidth, tileHeight);
                if (value < 10) {
                    offg.drawImage(imgNumbersV[geek], 16 + (row * tileWidth), 32 + (i * tileHeight) - (value * tileHeight), Graphics.LEFT | Graphics.TOP);
                } else if (value == 253) {
                    offg.drawImage(imgNumbersV[geek], 16 + (row * tileWidth), 32 + (i * tileHeight), Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

    /**
     * Even frames show the square's number and odd frames show strip cell 0, the same look as a
     * taken square, so 16 frames give 8 blinks. ROW equals 0, so both branches choose the H strip
     * for direction 0.
     */
    private void FlashSelected(int x, int y, int i) {
        offg.setClip(16 + (x * tileWidth), 32 + (y * tileHeight), tileWidth, tileHeight);
        if (i % 2 == 0) {
            if (direction == ROW) {
                offg.drawImage(imgNumbersH[geek], 16 + (x * tileWidth), 32 + (y * tileHeight) - (board[x][y] * tileHeight), Graphics.LEFT | Graphics.TOP);
            } else {
                offg.drawImage(imgNumbersV[geek], 16 + (x * tileWidth), 32 + (y * tileHeight) - (board[x][y] * tileHeight), Graphics.LEFT | Graphics.TOP);
            }
        } else {
            if (direction == 0) {
                offg.drawImage(imgNumbersH[geek], 16 + (x * tileWidth), 32 + (y * tileHeight), Graphics.LEFT | Graphics.TOP);
            } else {
                offg.drawImage(imgNumbersV[geek], 16 + (x * tileWidth), 32 + (y * tileHeight), Graphics.LEFT | Graphics.TOP);
            }

        }
    }

    private void MoveCursor() {

        offg.setClip(0, 0, w, h);
        // The cursor image sits 7 px inside its tile. The bottom bar is drawn here as well, so it
        // appears only on the human's turn.
        offg.drawImage(imgCursor, 23 + (cursorX * tileWidth), 39 + (cursorY * tileHeight), Graphics.LEFT | Graphics.TOP);
        offg.drawImage(imgBottom, 0, 192, Graphics.LEFT | Graphics.TOP);
    }

    private void ShowGameOver() {

        offg.setClip(0, 0, w, h);
        offg.drawImage(imgBoard[geek], 0, 0, Graphics.LEFT | Graphics.TOP);
        offg.drawImage(imgScore, 84, 37, Graphics.LEFT | Graphics.TOP);
        // The tallies for this character and difficulty are shown in the order wins, losses,
        // draws.
        drawNumber(topScore[geek * 9 + difficulty * 3], 125, 42);
        drawNumber(topScore[geek * 9 + difficulty * 3 + 2], 125, 53);
        drawNumber(topScore[geek * 9 + difficulty * 3 + 1], 125, 64);

        //score's
        drawNumber(score2, 45, 2);
        drawNumber(score1, 130, 2);
        // The end-message strip stacks three 25-pixel messages. Drawing it at y 103, 78 or 53
        // behind a clip at 103 exposes the first, second or third message, and a draw shows no
        // character picture.
        if (score1 > score2) {
            offg.setClip(25, 103, 137, 25);
            offg.drawImage(imgMsgEnd, 25, 103, Graphics.LEFT | Graphics.TOP);
            offg.setClip(25, 136, 137, 48);
            offg.drawImage(imgMsgWin, 25, 136 - (geek * 48), Graphics.LEFT | Graphics.TOP);
        } else if (score1 < score2) {
            offg.setClip(25, 103, 137, 25);
            offg.drawImage(imgMsgEnd, 25, 53, Graphics.LEFT | Graphics.TOP);
            offg.setClip(25, 136, 137, 48);
            offg.drawImage(imgMsgLose, 25, 136 - (geek * 48), Graphics.LEFT | Graphics.TOP);
        } else {
            offg.setClip(25, 103, 137, 25);
            offg.drawImage(imgMsgEnd, 25, 78, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Counts squares below 200 on the line the next mover must use, which is board[*][y] for
     * direction 0 and board[x][*] otherwise, and returns 1 only if there are none.
     */
    private int isGameOver(int x, int y, int direction) {
        int i = 0, k = 0;
        if (direction == 0) {
            for (i = 0; i < b_size; i++) {
                if (board[i][y] < 200) {
                    k++;
                }
            }
        } else {
            for (i = 0; i < b_size; i++) {
                if (board[x][i] < 200) {
                    k++;
                }
            }
        }
        if (k > 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Slot selection follows the topScore layout, and the result is saved at once.
     */
    private void recordResult() {
        if (score1 > score2) {
            topScore[geek * 9 + difficulty * 3]++;
        } else if (score1 < score2) {
            topScore[geek * 9 + difficulty * 3 + 2]++;
        } else {
            topScore[geek * 9 + difficulty * 3 + 1]++;
        }
        saveRMSData();
    }

    public void saveRMSData() {
        for (int i = 0; i < NUMBEROFGEEKS * 3 * 3; i++) {
            // Little-endian: a count of 300 (0x12C) is stored as bytes 44, 1, 0, 0.
            saveTopBuffer[0 + (i * 4)] = (byte) (topScore[i] & 0xFF);
            saveTopBuffer[1 + (i * 4)] = (byte) (topScore[i] >> 8);
            saveTopBuffer[2 + (i * 4)] = (byte) (topScore[i] >> 16);
            saveTopBuffer[3 + (i * 4)] = (byte) (topScore[i] >> 24);
        }

        // The settings follow the 108 counter bytes.
        saveTopBuffer[108] = speed;
        saveTopBuffer[109] = sound;
        saveTopBuffer[110] = vibra;
        saveTopBuffer[111] = backlight;

        setRecord("Geeks", saveTopBuffer, 0);
    }

    private void loadRMSData() {
        //Alustetaan default arvot uudelle pelaajalle.
        if (!loadedTopData) {
            // With no saved record the buffer gets zero counters and the current settings; in
            // every case the decoding below then runs on the buffer.
            if (!getRecord("Geeks", saveTopBuffer)) {
                for (int i = 0; i < NUMBEROFGEEKS * 3 * 3; i++) {
                    saveTopBuffer[0 + (i * 4)] = 0;
                    saveTopBuffer[1 + (i * 4)] = 0;
                    saveTopBuffer[2 + (i * 4)] = 0;
                    saveTopBuffer[3 + (i * 4)] = 0;

                }

                saveTopBuffer[108] = speed;
                saveTopBuffer[109] = sound;
                saveTopBuffer[110] = vibra;
                saveTopBuffer[111] = backlight;
            }
        }

        for (int i = 0; i < NUMBEROFGEEKS * 3 * 3; i++) {
            // Masking with 0xFF stops a byte such as 0xC8 from sign-extending to -56, so it adds
            // 200.
            int a = (saveTopBuffer[0 + (i * 4)] & 0xFF);
            int b = ((saveTopBuffer[1 + (i * 4)] & 0xFF) << 8);
            int c = ((saveTopBuffer[2 + (i * 4)] & 0xFF) << 16);
            int d = ((saveTopBuffer[3 + (i * 4)] & 0xFF) << 24);

            topScore[i] = a | b | c | d;
        }

        speed = saveTopBuffer[108];
        sound = saveTopBuffer[109];
        vibra = saveTopBuffer[110];
        backlight = saveTopBuffer[111];

        // Loaded settings take effect immediately: pause is recomputed and the backlight is
        // updated.
        setSpeed(speed);
        setLight(backlight);

        loadedTopData = true;
    }

    /**
     * Deletes and recreates the store, so a successful save leaves exactly one record, the one
     * getRecord reads first. offset is where the record starts in b. Every RecordStoreException is
     * swallowed, so a failed save raises nothing.
     */
    private void setRecord(String name, byte[] b, int offset) {
        // A missing store makes the delete throw, and that is ignored.
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException ex) {
        }
        try {
            recordStore = RecordStore.openRecordStore(name, true);
        } catch (RecordStoreException ex) {
        }
        try {
            // With offset 0 this writes all 112 bytes as a single record.
            recordStore.addRecord(b, offset, b.length - offset);
            recordStore.closeRecordStore();
        } catch (RecordStoreException ex) {
        }
    }

    /**
     * Creates the store if it is absent. Copies the first record into buffer, at most
     * buffer.length bytes; a shorter record leaves the rest of buffer unchanged. Returns true once
     * a record has been read.
     */
    private boolean getRecord(String name, byte[] buffer) {
        // Returns false when no record exists, and loadRMSData then fills in the defaults.
        boolean ret = false;
        try {
            recordStore = RecordStore.openRecordStore(name, true);
        } catch (RecordStoreException ex) {
        }
        try {
            RecordEnumeration re = recordStore.enumerateRecords(null, null, true);
            if (re.hasNextElement()) {
                int id = re.nextRecordId();
                byte[] data = recordStore.getRecord(id);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                // Copies at most buffer.length bytes from the record into the caller's buffer.
                bais.read(buffer, 0, buffer.length);
                ret = true;
            }
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Saves only after loading has finished, so tallies that were never read are not written out
     * as zeros.
     */
    public void destroy() {
        if (loadedRes) {
            saveRMSData();
        }
        // The timer thread leaves its loop once it sees loopThread changed, and sleep then returns
        // without waiting. mode 2 ends both playGame and MainLoop.
        workThread = null;
        loopThread = null;
        mode = 2;
    }

    /**
     * Clearing every flag on a state change keeps the press that caused it from also acting in the
     * new state.
     */
    public void resetKeys() {
        kLeft = false;
        kRight = false;
        kUp = false;
        kDown = false;
        kFire = false;
    }

    /**
     * Each direction and Fire is accepted either as a game action or as the matching number key 4,
     * 6, 2, 8 or 5.
     */
    protected void keyPressed(int keyCode) {
        int action = this.getGameAction(keyCode);

        if (action == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
            kLeft = true;
        }

        if (action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
            kRight = true;
        }

        if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
            kUp = true;
        }

        if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
            kDown = true;
        }

        if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
            kFire = true;
        }

        if (keyCode == -6) { //-6, left softkey
            // From difficulty, blink or play, the left softkey returns to character choice; on the
            // result screen it acts as Fire.
            if (gameStatus == 2 || gameStatus == 3 || gameStatus == 4) {
                resetKeys();
                gameStatus = 1;
            } else if (gameStatus == 5) {
                resetKeys();
                kFire = true;
            }
        }

        if (keyCode == -7) { //-7, right softkey
            resetKeys();
            // The game thread spins in its busy-waits until this flag is cleared.
            isMenuDisplayed = true;
            mainClass.pauseApp();
        }
    }

    protected void keyReleased(int keyCode) {
        int action = this.getGameAction(keyCode);
        // On the result screen releases are ignored, so a Fire press stays set until the loop
        // reads it.
        if (gameStatus != 5) {
            if (action == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
                kLeft = false;
            }

            if (action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
                kRight = false;
            }

            if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
                kUp = false;
            }

            if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
                kDown = false;
            }

            if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                kFire = false;
            }
        }
    }

    public void setSpeed(int power) {
        speed = (byte) power;
        // Speed 3 gives 180 ms per tick, roughly 5.5 frames per second.
        pause = (speed * REFRESH_PAUSE);
    }

    public void setLight(int status) {
        // 1 keeps the backlight on, 0 lets it go back to the phone's own setting.
        Display.getDisplay(mainClass).flashBacklight(status == 1 ? Integer.MAX_VALUE : 0);
    }

    /**
     * Vibrates for 200 ms when vibra is 1.
     */
    private void playVibra() {
        if (vibra == 1) {
            Display.getDisplay(mainClass).vibrate(200);
        }
    }

    /**
     * Tone 0 is played when the player fires on the active line, 1 at game over, and 2 when the
     * computer picks. Sound exceptions are swallowed, so a failing tone does not stop the game.
     */
    private void playSound(int tone) {
        if (sound == 0) {
            try {
                // The previous tone is released before a new Sound replaces it.
                if (eff != null) {
                    eff.release();
                }
                if (tone == 0) {
                    eff = new Sound(568, 60);
                    eff.setGain(255);
                    eff.play(1);
                } else if (tone == 1) {
                    eff = new Sound(617, 60);
                    eff.setGain(255);
                    eff.play(1);
                } else if (tone == 2) {
                    eff = new Sound(711, 70);
                    eff.setGain(255);
                    eff.play(1);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Both threads enter here. The first calls loadResources and does the loading. The second
     * finds loadedRes already set, so its call to loadResources does nothing.
     */
    public void run() {

        loadResources();

        // loopThread is assigned before start(), so the new thread sees it as non-null and takes
        // the timer branch.
        if (loopThread == null) {
            loopThread = new Thread(this);
            loopThread.start();
            MainLoop();
        } else {
            Thread mythread = Thread.currentThread();
            // LOOP
            while (mythread == loopThread) {
                try {
                    synchronized (this) {
                        // notify wakes the game thread from sleep, and wait(pause) releases the
                        // monitor so that thread can continue, setting the frame interval.
                        notify();
                        wait(pause);
                    }
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    /**
     * Copies the finished off-screen frame in one call; serviceRepaints in the loop waits for this
     * to finish.
     */
    public void paint(Graphics g) {
        g.drawImage(offimg, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
