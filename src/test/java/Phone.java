/*
 * Runs the MIDlet inside MicroEmulator, headless and in this JVM, and drives it through the
 * emulator's DisplayAccess the way a user would. Every UI action is posted to the emulator's event
 * thread and followed by settle, which waits until events those actions queue have run, so a test
 * can assert right after a call. Screens are awaited by polling with a 10-second limit, and
 * painting goes into Recorder, which keeps the strings, images and coloured fills drawn rather
 * than pixels. start must come first; every other call works on the screen that is current at that
 * moment.
 */
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.impl.ui.CommandManager;

/**
 * Starts the MIDlet in MicroEmulator, headless and in-process, and works it as a user does: soft
 * keys by label, keys by game action, pointer taps, reading what the current screen paints.
 */
public class Phone {

    /** Quits the app if it runs, then starts it afresh with an empty record store. */
    public static QuranW4WBasic start() {
        // Set before the emulator starts, so it runs without a window.
        System.setProperty("java.awt.headless", "true");
        // A loader left over from the previous test would keep writing GameMain's static tables
        // while the next app runs.
        awaitLoaders();
        try {
            if (QuranW4WBasic.instance != null) {
                QuranW4WBasic.quit();
            }
        } catch (MIDletStateChangeException e) {
            throw new RuntimeException(e);
        }
        // "--rms memory" gives each start an empty record store, the screen is 240 by 320, and the
        // last argument names the MIDlet class to run.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--quiet",
                "--resizableDevice", "240", "320", "QuranW4WBasic"});
        QuranW4WBasic app = QuranW4WBasic.instance;
        // Returns only once the app's main canvas is the current screen.
        waitFor(app.screen);
        return app;
    }

    /** Waits for ChapterLoader threads to end, so none writes the tables of what follows. */
    public static void awaitLoaders() {
        // After 10 seconds this returns even if a loader still runs; it does not fail.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && loaderRuns()) {
            pause();
        }
    }

    private static boolean loaderRuns() {
        // GameMain starts each loader as a plain new Thread(loader), so a ChapterLoader.run frame
        // on some thread's stack is what marks one as running.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("ChapterLoader") && frame.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return access().getCurrent();
    }

    /** Runs the task on the emulator's event thread and waits for it, so earlier events have run. */
    public static void onEventThread(final Runnable task) {
        // Holds null while the task is pending, Boolean.TRUE once it ran, or the Throwable it
        // threw.
        final Object[] done = new Object[1];
        // callSerially runs the task after the events already queued, which is what lets callers
        // wait for them.
        access().getDisplay().callSerially(new Runnable() {
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    done[0] = t;
                }
                // The result is set and signalled under the lock the waiter holds, so the wakeup
                // cannot slip between its check and its wait.
                synchronized (done) {
                    if (done[0] == null) {
                        done[0] = Boolean.TRUE;
                    }
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            // Waits at most 5 seconds, 50 ms at a time; on timeout it returns without an error.
            long end = System.currentTimeMillis() + 5000;
            while (done[0] == null && System.currentTimeMillis() < end) {
                try {
                    done.wait(50);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // A failure inside the task is rethrown on the test thread.
        if (done[0] instanceof Throwable) {
            throw new RuntimeException((Throwable) done[0]);
        }
    }

    /** Waits until the event queue has run dry, for events that queue others. */
    public static void settle() {
        // Each empty task runs only after everything queued before it, so three round trips also
        // drain events queued by events, up to three levels deep.
        for (int i = 0; i < 3; i++) {
            onEventThread(new Runnable() {
                public void run() {
                }
            });
        }
    }

    public static List<Command> commands(Displayable screen) throws Exception {
        // getCommands is not public, so it is reached by reflection; the Vector it returns is
        // copied into a list.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        return new ArrayList<Command>((Vector<Command>) getCommands.invoke(screen));
    }

    public static List<String> labels() throws Exception {
        List<String> labels = new ArrayList<String>();
        for (Command command : commands(current())) {
            labels.add(command.getLabel());
        }
        return labels;
    }

    public static Command command(Displayable screen, String label) throws Exception {
        for (Command command : commands(screen)) {
            if (command.getLabel().equals(label)) {
                return command;
            }
        }
        // A missing label fails the test and names the screen searched.
        throw new AssertionError("no command " + label + " on " + screen);
    }

    /** Presses the soft key with this label on the current screen. */
    public static void press(String label) throws Exception {
        fire(command(current(), label), current());
    }

    /** Picks the command with this label from the emulator's Menu soft key, as F1 and Select do. */
    public static void pressInMenu(String label) throws Exception {
        // Opens the Menu soft key's list, as F1 does, on the event thread.
        onEventThread(new Runnable() {
            public void run() {
                CommandManager.getInstance().commandAction(CommandManager.CMD_MENU);
            }
        });
        javax.microedition.lcdui.List menu = waitFor(javax.microedition.lcdui.List.class);
        // Every entry equal to the label is selected in turn, so with duplicates the last one
        // wins.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getString(i).equals(label)) {
                menu.setSelectedIndex(i, true);
            }
        }
        // Select on the menu list then runs the chosen command.
        fire(command(menu, "Select"), menu);
    }

    public static void fire(final Command command, final Displayable screen) {
        onEventThread(new Runnable() {
            public void run() {
                // Hands the command to the screen's listener as a soft-key press would.
                access().commandAction(command, screen);
            }
        });
        settle();
    }

    /** Presses and releases the key for a game action on the current canvas. */
    public static void key(int gameAction) {
        // The key code comes from the current canvas; if the current screen is not a Canvas, the
        // cast fails.
        int code = ((Canvas) current()).getKeyCode(gameAction);
        access().keyPressed(code);
        access().keyReleased(code);
        settle();
    }

    public static void tap(int x, int y) {
        access().pointerPressed(x, y);
        access().pointerReleased(x, y);
        settle();
    }

    public static void waitFor(Object screen) {
        long end = System.currentTimeMillis() + 10000;
        while (current() != screen && System.currentTimeMillis() < end) {
            pause();
        }
        // Settles even once the screen is up, so the events that put it there have all run before
        // the test looks at it.
        settle();
        if (current() != screen) {
            throw new AssertionError("waited for " + screen + ", showing " + current());
        }
    }

    /**
     * Like waitFor(screen), but for any screen of this class, and returns it typed.
     */
    public static <T> T waitFor(Class<T> type) {
        long end = System.currentTimeMillis() + 10000;
        while (!type.isInstance(current()) && System.currentTimeMillis() < end) {
            pause();
        }
        settle();
        if (!type.isInstance(current())) {
            throw new AssertionError("waited for " + type.getName() + ", showing " + current());
        }
        return type.cast(current());
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The alert on screen once events have settled: its text. It is then dismissed. */
    public static String message() throws Exception {
        Alert alert = waitFor(Alert.class);
        String text = alert.getString();
        // The alert's first command, its dismiss command, is fired so the app goes on to the
        // screen the alert returns to.
        fire(commands(alert).get(0), alert);
        return text;
    }

    /** Opens a chapter from the index, picked with the arrow keys, and waits for the load to end. */
    public static void open(int chapter) throws Exception {
        press("Index");
        waitFor(ReaderCanvas.class);
        // Chapters up to 57 are reached by pressing DOWN chapter - 1 times, so chapter 1 takes
        // none.
        for (int i = 1; i < chapter && chapter <= 57; i++) {
            key(Canvas.DOWN);
        }
        // Higher chapters are reached with UP presses, 115 - chapter of them: two for 113, three
        // for 112.
        for (int i = 115; i > chapter && chapter > 57; i--) {
            key(Canvas.UP);
        }
        press("Open");
        long end = System.currentTimeMillis() + 10000;
        // Waits, for up to 10 seconds, until neither the loader's screen nor the index is current.
        while ((current() instanceof ChapterLoader || current() instanceof ReaderCanvas) && System.currentTimeMillis() < end) {
            pause();
        }
        settle();
    }

    /** What the current screen paints: each string and image drawn, in order, with its place. */
    public static List<Drawn> paint() {
        return record().drawn;
    }

    private static Recorder record() {
        // The emulator paints the current screen into the recorder on the event thread, as it
        // would for a real repaint.
        final Recorder recorder = new Recorder();
        onEventThread(new Runnable() {
            public void run() {
                access().paint(recorder);
            }
        });
        return recorder;
    }

    /** The rectangles the current screen fills in this colour: x, y, width and height. */
    public static List<int[]> fills(int rgb) {
        // Keeps only fills made while this colour was set, and drops the colour from each entry.
        List<int[]> fills = new ArrayList<int[]>();
        for (int[] fill : record().fills) {
            if (fill[0] == rgb) {
                fills.add(new int[] {fill[1], fill[2], fill[3], fill[4]});
            }
        }
        return fills;
    }

    public static List<String> texts() {
        List<String> texts = new ArrayList<String>();
        for (Drawn drawn : paint()) {
            texts.add(drawn.text);
        }
        return texts;
    }

    /**
     * Returns the first item drawn with exactly this text, or fails listing everything drawn.
     */
    public static Drawn drawn(List<Drawn> all, String text) {
        for (Drawn drawn : all) {
            if (drawn.text.equals(text)) {
                return drawn;
            }
        }
        throw new AssertionError(text + " not drawn in " + all);
    }

    /**
     * One drawn string or image: its text ("<image>" for an image) and its position and anchor as
     * passed to the draw call.
     */
    public static class Drawn {
        public final String text;
        public final int x, y, anchor;

        Drawn(String text, int x, int y, int anchor) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.anchor = anchor;
        }

        public String toString() {
            return text + "@" + x + "," + y;
        }
    }

    /** A Graphics that records what is drawn and draws nothing. */
    static class Recorder extends Graphics {
        final List<Drawn> drawn = new ArrayList<Drawn>();
        final List<int[]> fills = new ArrayList<int[]>();
        /**
         * Tracks the current colour so that each fill records the colour it was drawn in.
         */
        private int color;

        public void drawString(String text, int x, int y, int anchor) {
            drawn.add(new Drawn(text, x, y, anchor));
        }

        public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
            drawn.add(new Drawn(new String(data, offset, length), x, y, anchor));
        }

        public void drawImage(Image image, int x, int y, int anchor) {
            drawn.add(new Drawn("<image>", x, y, anchor));
        }

        public void setColor(int rgb) {
            color = rgb;
        }

        public int getColor() {
            return color;
        }

        /**
         * Font, outlines, lines and clipping are not recorded; these calls do nothing.
         */
        public void setFont(Font font) {
        }

        public void fillRect(int x, int y, int width, int height) {
            fills.add(new int[] {color, x, y, width, height});
        }

        public void drawRect(int x, int y, int width, int height) {
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }

        public void setClip(int x, int y, int width, int height) {
        }

        public void translate(int x, int y) {
        }

        /**
         * translate is ignored and both offsets read as 0, so positions are recorded exactly as
         * the paint code passes them.
         */
        public int getTranslateX() {
            return 0;
        }

        public int getTranslateY() {
            return 0;
        }
    }
}
