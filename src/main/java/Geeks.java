/*
 * Entry point of a MIDlet game: it builds a main menu, a help form and an about form, and switches
 * the device display between them and a game canvas. The host calls startApp, pauseApp and
 * destroyApp, while commandAction routes every menu and command event. A pause shows the menu
 * unless a score screen is up. The settings list writes the chosen sound and speed straight into
 * the canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main class
 */
public class Geeks extends MIDlet implements CommandListener {
    
    /**
     * Created once, on the first startApp, and kept across resumes; the settings handlers write
     * its sound field and call setSpeed.
     */
    GeeksGame theCanvas;
    
    private static Display display;
    
    List menuScreen, menuSettings;
        
    Command returnCommand, backCommand;
    
    Form form, aboutScreen, helpScreen;
    
    /**
     * While true, pauseApp leaves the current screen in place instead of switching to the menu;
     * both back commands reset it to false.
     */
    public static boolean isScoreScreen = false;
    
    /** Creates a new instance of Geeks */
    public Geeks() {
        display = Display.getDisplay( this );
        
        // Two separate objects with the same label: commandAction tells them apart by identity, so
        // Back on the menu resumes the game while Back on other screens returns to the menu.
        backCommand = new Command("Back", Command.BACK, 1);
        returnCommand = new Command("Back", Command.BACK, 1);
        
        // Create the menuScreen and assign command listener
        menuScreen = new List("Geeks", List.IMPLICIT);
        // commandAction matches these labels by exact string, so renaming one here means renaming
        // it there too.
        menuScreen.append("Settings", null);
        menuScreen.append("Help", null);
        menuScreen.append("About", null);
        menuScreen.append("Exit", null);
        menuScreen.addCommand(backCommand);
        menuScreen.setCommandListener(this); 
        
        aboutScreen = new Form("About");
        aboutScreen.append("Geeks v1.26\n\nCopyright(c) 2002, 2003\nSample Studio");
        aboutScreen.addCommand(returnCommand);
        aboutScreen.setCommandListener(this); 
        
        helpScreen = new Form("Help");
        helpScreen.append("The objective of the game is to beat the Geeks. You can do this by ending the game with the higher score. ");
        helpScreen.append("You increase your score by picking the tiles in the row while geeks will pick in the column.");
        helpScreen.append("Game will end when one of the players can't pick the next tile.\n");
        helpScreen.append("Use your strategy to prevent the geeks from taking high numbers by taking the right tiles.");
        helpScreen.append("Remember, highest number is not always the best move. Let the best geek win!\n");
        helpScreen.append("Controls:\n");
        helpScreen.append("2 -UP\n");
        helpScreen.append("8 - DOWN\n");
        helpScreen.append("4 - LEFT\n");
        helpScreen.append("6 - RIGHT\n");
        helpScreen.append("5 - SELECT\n");
        helpScreen.addCommand(returnCommand);
        helpScreen.setCommandListener(this); 
        
    }

    public void startApp() throws MIDletStateChangeException {
        // The canvas loads its images from the MIDlet's resources, which the host serves only once
        // it has made this MIDlet current, just before the first startApp. A resume keeps it.
        if( theCanvas == null ) {
            theCanvas = new GeeksGame( this );
        }
        display.setCurrent( theCanvas );
    }
    
    /**
     * Also reached through returnCommand, which makes it the shared route back to the main menu.
     */
    public void pauseApp() {
        if( !isScoreScreen ) {
            try {
                display.setCurrent(menuScreen);
            }
            catch( Exception e ) { }
        }
    }
    
    /** Terminate the application, releasing resources */
    public void destroyApp(boolean unconditional) {
        display.setCurrent( null );
        theCanvas.destroy();
        theCanvas = null;
        display = null;
        // Exit calls destroyApp directly rather than the host, so the MIDlet must report its own
        // destroyed state here.
        notifyDestroyed();
        System.gc();
    }
    
    public void commandAction( Command command, Displayable displayable ) {
        if( command == returnCommand ) {
            isScoreScreen = false;
            pauseApp();
        }
        else if( command == backCommand ) {
            isScoreScreen = false;
            // Clears the canvas's menu flag and key state so play resumes without the keys held
            // when the menu opened.
            theCanvas.isMenuDisplayed = false;
            theCanvas.resetKeys();
            display.setCurrent( theCanvas );
        }
        else if( displayable == menuScreen ) {
            if( command == List.SELECT_COMMAND ) {
                // Each test reads the selection again, and at most one label can match, so only
                // one branch runs.
                if( menuScreen.getString(menuScreen.getSelectedIndex()).equals("Settings") ) {
                    displaySettingsScreen();
                }
                if( menuScreen.getString(menuScreen.getSelectedIndex()).equals("Help") ) {
                    display.setCurrent(helpScreen);
                }                
                if( menuScreen.getString(menuScreen.getSelectedIndex()).equals("About") ) {
                    display.setCurrent(aboutScreen);
                }
                if( menuScreen.getString(menuScreen.getSelectedIndex()).equals("Exit") ) {
                    try {
                        destroyApp(false);
                    }
                    catch( Exception e ) { }
                }
            }
        }
        else if( displayable == menuSettings ) {
            if( command == List.SELECT_COMMAND ) {
                // sound 0 means on and 1 means off. Speed values by label: Slow is 4, Fast is 2,
                // Normal is 3.
                if( menuSettings.getString(menuSettings.getSelectedIndex()).equals("Sound on") ) {
                    // Writes the field directly, while speed goes through setSpeed.
                    theCanvas.sound = 0;
                }
                if( menuSettings.getString(menuSettings.getSelectedIndex()).equals("Sound off") ) {
                    theCanvas.sound = 1;
                }
                if( menuSettings.getString(menuSettings.getSelectedIndex()).equals("Speed Fast") ) {
                    theCanvas.setSpeed(2);
                }
                if( menuSettings.getString(menuSettings.getSelectedIndex()).equals("Speed Normal") ) {
                    theCanvas.setSpeed(3);
                }
                if( menuSettings.getString(menuSettings.getSelectedIndex()).equals("Speed Slow") ) {
                    theCanvas.setSpeed(4);
                }
                // Rebuilds the list so each entry now offers the setting that follows the new
                // value.
                displaySettingsScreen();
            }
        }
    }
    
    /**
    * Shows the settings screen
    */
    public void displaySettingsScreen() {
        // A new list is built on every call because its entries depend on the canvas's current
        // speed and sound.
        menuSettings = new List("Settings", List.IMPLICIT);
        
        // Each entry offers the next setting in the cycle, not the current one
        if( theCanvas.speed == 4 ) {
            menuSettings.append("Speed Fast", null);
        }
        else if( theCanvas.speed == 2 ) {
            menuSettings.append("Speed Normal", null);
        }
        else {
            menuSettings.append("Speed Slow", null);
        }
        
        // Sound uses 1 for off, so the list offers "Sound on"; any other value offers "Sound off".
        if( theCanvas.sound == 1 ) {
            menuSettings.append("Sound on", null);
        }
        else {
            menuSettings.append("Sound off", null);
        }
        // Uses returnCommand, not backCommand, so Back here leads to the main menu rather than the
        // game.
        menuSettings.addCommand(returnCommand);    
        menuSettings.setCommandListener(this); 
        
        display.setCurrent(menuSettings);           // Show the settings screen now
    } 
    
}// end Geeks class
