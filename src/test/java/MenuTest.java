/*
 * Covers Help, About with its menu of pages, the commands that only show a Pro notice, and Exit
 * from both the main canvas and the chapter index. Each test starts from a fresh app made by the
 * field below, and most begin by opening chapter 113 and turning to page 2. Checks that the page
 * survives are meant to show that each alert leads back to the main canvas untouched:
 * GameMain.commandAction clears the pending message and makes the canvas current again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Help, About, the Pro-only notices and Exit. */
public class MenuTest {

    /** A fresh app for each test: JUnit makes a new instance for every test method. */
    private final QuranW4WBasic app = Phone.start();

    @Test
    public void helpShowsHowToReadAndReturnsToThePage() throws Exception {
        Phone.open(113);
        Phone.key(Canvas.DOWN);
        Phone.press("Help");
        // Help is an info alert from showMessage; Phone.message then waits for the same alert,
        // reads its text and dismisses it.
        assertEquals(AppStrings.HELP_TITLE, Phone.waitFor(Alert.class).getTitle());
        assertEquals(AppStrings.HELP_TEXT, Phone.message());
        assertSame(app.screen, Phone.current());
        // Dismissing only sets the canvas current again, so the page turned to before Help stays.
        assertEquals(2, GameMain.currentPage);
    }

    @Test
    public void aboutOpensTheSelectedPageAndBackLeadsOut() throws Exception {
        Phone.press("About");
        Phone.waitFor(HelpMenuScreen.class);
        // About opens HelpMenuScreen, which paints these seven entries.
        assertTrue(Phone.texts().containsAll(Arrays.asList("About Us", "Legal Rights", "Earn $$",
                "Other Softwares", "Promotion", "Support", "Suggestion/bugs")));
        Phone.press("Select");
        // Select on the first entry opens a Form, whose item 0 is an image and item 1 text ending
        // with the expiry line.
        Form about = Phone.waitFor(Form.class);
        assertEquals("About Quran Word for Word Basic", about.getTitle());
        assertNotNull(((ImageItem) about.get(0)).getImage());
        assertTrue(((StringItem) about.get(1)).getText().endsWith("This copy expires on: " + AppStrings.EXPIRY_DATE));
        Phone.press("Back");
        Phone.waitFor(HelpMenuScreen.class);
        Phone.key(Canvas.DOWN);
        // DOWN then FIRE picks the second entry as well as the Select soft key does, opening its
        // Form.
        Phone.key(Canvas.FIRE);
        assertEquals("Legal Rights", Phone.waitFor(Form.class).getTitle());
        Phone.press("Back");
        Phone.waitFor(HelpMenuScreen.class);
        // Back from the menu itself returns to the main canvas.
        Phone.press("Back");
        assertSame(app.screen, Phone.current());
    }

    @Test
    public void proOnlyCommandsShowANoticeAndKeepThePage() throws Exception {
        Phone.open(113);
        Phone.key(Canvas.DOWN);
        // Each of the three commands shows a notice that starts the same way, and the chapter and
        // page are unchanged after it is dismissed.
        for (String label : Arrays.asList("Jump to Chapter", "Zoom In", "Zoom Out")) {
            Phone.press(label);
            assertTrue(Phone.message().startsWith("This feature is only available in Quran Word for Word Pro"));
            assertSame(app.screen, Phone.current());
            assertEquals(113, GameMain.chapterNumber);
            assertEquals(2, GameMain.currentPage);
        }
    }

    @Test
    public void exitQuitsFromTheMainCanvasAndFromTheIndex() throws Exception {
        // Exit clears QuranW4WBasic.instance, and the emulator no longer runs this MIDlet.
        Phone.press("Exit");
        assertNull(QuranW4WBasic.instance);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof QuranW4WBasic);

        // A second app is started to test Exit from the chapter index; the test's app field still
        // refers to the first one.
        Phone.start();
        Phone.press("Index");
        Phone.waitFor(ReaderCanvas.class);
        Phone.press("Exit");
        assertNull(QuranW4WBasic.instance);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof QuranW4WBasic);
    }
}
