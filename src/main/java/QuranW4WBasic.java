/*
 * Starts the application and routes every soft-key command to the reader screen. The constructor
 * records the single instance and builds a GameMain bound to the device Display. It attaches only
 * the Index and Exit commands to that screen, with this object as listener. startApp makes the
 * screen current and then calls its onStart. commandAction compares each command by identity
 * against the final Command fields and forwards it to one GameMain method. Exit goes through the
 * static quit, which relies on the constructor having set instance first.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main MIDlet. 
 */
public class QuranW4WBasic extends MIDlet implements CommandListener {
    
    /**
     * Holds the running MIDlet so the static quit can reach it; quit clears it again after
     * notifying the platform.
     */
    static QuranW4WBasic instance;
    public GameMain screen;
    public Display display;
    
    /**
     * commandAction matches commands by reference, so only these exact final objects are
     * recognised; the priority argument only orders them in the device menu, lower values counting
     * as more important.
     */
    public final Command gotoVerseCmd = new Command("Goto Verse", Command.SCREEN, 1);
    public final Command saveBookmarkCmd = new Command("Save Bookmark", Command.SCREEN, 2);
    public final Command backCmd = new Command("Back", Command.BACK, 4);
    public final Command indexCmd = new Command("Index", Command.SCREEN, 5);
    /**
     * Has the same label as indexCmd but is of BACK type, so the device may place it on its back
     * key; this is the one attached at start, and both lead to showIndex.
     */
    public final Command indexSubCmd = new Command("Index", Command.BACK, 5);
    public final Command openCmd = new Command("Open", Command.SCREEN, 6);
    public final Command gotoBookmarkCmd = new Command("Goto Bookmark", Command.SCREEN, 7);
    public final Command gotoStartCmd = new Command("Goto Start", Command.SCREEN, 11);
    public final Command gotoEndCmd = new Command("Goto End", Command.SCREEN, 12);
    public final Command jumpToChapterCmd = new Command("Jump to Chapter", Command.SCREEN, 13);
    public final Command zoomInCmd = new Command("Zoom In", Command.SCREEN, 14);
    public final Command zoomOutCmd = new Command("Zoom Out", Command.SCREEN, 15);
    public final Command helpCmd = new Command("Help", Command.HELP, 17);
    public final Command aboutCmd = new Command("About", Command.HELP, 30);
    public final Command exitCmd = new Command("Exit", Command.SCREEN, 99); 
    
    public QuranW4WBasic(){
        try{

            instance = this;
            // Cleared first so that, if GameMain construction throws, screen stays null and
            // commandAction can detect that.
            screen = null;
            initUi();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private  final void initUi() {
        display = Display.getDisplay(this);
        this.screen = new GameMain(display, this);
        screen.addCommand(indexSubCmd);
        screen.addCommand(exitCmd);
        screen.setCommandListener(this);
    }

    public final void startApp() {
        try{
            // The screen must be current before onStart runs; the platform can call startApp again
            // after a pause, which repeats both steps.
            display.setCurrent(screen);
            screen.onStart();
            
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    
    public final void pauseApp() {
    }
    
    public final void destroyApp(boolean unconditional) {
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Exit is tested before the null-screen check so the user can always leave, even if UI
        // setup failed.
        if (command == exitCmd){
            try {
                quit();
            } catch (MIDletStateChangeException ex) {
                
            }
            return;
        }
        if (screen == null){
            return;
        }
        if (command == indexSubCmd){
            screen.showIndex();
        } else if (command == indexCmd){
            screen.showIndex();
        } else if (command == gotoStartCmd){
            screen.gotoStart();
        } else if (command == gotoEndCmd){
            screen.gotoEnd();
        } else if (command == gotoBookmarkCmd){
            screen.gotoBookmark();
        } else if (command == saveBookmarkCmd){
            screen.saveBookmark();
        } else if (command == aboutCmd){
            screen.showAbout();
        } else if (command == gotoVerseCmd){
            screen.gotoVerse();
        } else if (command == jumpToChapterCmd){
            // These three commands only show a fixed notice through showMessage and never change
            // the reading position.
            screen.showMessage("This feature is only available in Quran Word for Word Pro\n Download from www.publisher.example", "Feature not available", 2);
        } else if (command == zoomInCmd){
            screen.showMessage("This feature is only available in Quran Word for Word Pro\n Download from www.publisher.example", "Feature not available", 2);
        } else if (command == zoomOutCmd){
            screen.showMessage("This feature is only available in Quran Word for Word Pro\n Download from www.publisher.example", "Feature not available", 2);
        } else if (command == helpCmd){
            screen.showHelp();
        } else if (command == openCmd){
            screen.openSelected();
        } 
    }

    /**
     * Calls destroyApp(true) itself before notifyDestroyed, because the platform does not call
     * destroyApp after notifyDestroyed; destroyApp here does nothing.
     */
    public static void quit() throws MIDletStateChangeException {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
