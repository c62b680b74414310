/*
 * Drives Goto Verse, Goto Start and Goto End on an open chapter and checks the page GameMain ends
 * on. Goto Verse goes through a numeric Form that GameMain.commandAction answers, and showVerse
 * either rejects the entry with an alert or sets selectedLine and asks for a page switch. Page
 * switches from switchTo only take effect on the next paint, so the Goto Start and Goto End tests
 * paint before reading currentPage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Goto Verse, Goto Start and Goto End on the open chapter. */
public class NavigationTest {

    /** A fresh app for each test: JUnit makes a new instance for every test method. */
    private final QuranW4WBasic app = Phone.start();

    /**
     * Opens the verse prompt, checks its title and that its first item is the labelled numeric
     * field, and returns the field so a test can type into it with setString.
     */
    private TextField askVerse() throws Exception {
        Phone.press("Goto Verse");
        Form form = Phone.waitFor(Form.class);
        assertEquals(AppStrings.GOTO_VERSE_TITLE, form.getTitle());
        TextField field = (TextField) form.get(0);
        assertEquals(AppStrings.ENTER_VERSE_PROMPT, field.getLabel());
        return field;
    }

    @Test
    public void gotoVerseShowsThePageOfTheVerseWithTheVerseHighlighted() throws Exception {
        Phone.press("Goto Verse");
        assertEquals(AppStrings.SELECT_CHAPTER_FIRST, Phone.message());

        Phone.open(1);
        askVerse();
        // Cancel falls through commandAction to the branch that shows the canvas again, with the
        // page left as it was.
        Phone.press(AppStrings.CANCEL);
        assertSame(app.screen, Phone.current());
        assertEquals(1, GameMain.currentPage);

        askVerse().setString("7");
        // showVerse walks back from the last page until a page's first line is at or before
        // paragraphFirstLines[7], and highlights verse 7.
        Phone.press(AppStrings.GOTO);
        assertSame(app.screen, Phone.current());
        assertEquals(7, app.screen.selectedLine);
        int line = GameMain.paragraphFirstLines[7];
        int page = GameMain.currentPage;
        // The verse's first line lies on the chosen page: from its first line up to the next
        // page's, which the sentinel after the last page supplies.
        assertTrue(GameMain.pageFirstLines[page] <= line && line < GameMain.pageFirstLines[page + 1]);
        // The verse number "7" is drawn at x 1.
        assertEquals(1, Phone.drawn(Phone.paint(), "7").x);
        // The highlight spans each row of the verse, in both columns: Arabic rows are 26 high,
        // English rows one font line.
        List<Integer> heights = new ArrayList<Integer>();
        for (int[] fill : Phone.fills(0xFFCC99)) {
            heights.add(fill[3]);
        }
        // lineHeight is the height of the small system font the canvas uses.
        int english = app.screen.lineHeight;
        assertEquals(Arrays.asList(26, 26, english, english), heights.subList(0, 4));
    }

    @Test
    public void gotoVerseRejectsAnEmptyEntry() throws Exception {
        Phone.open(1);
        Phone.key(Canvas.DOWN);
        askVerse();
        // The field is left empty: Integer.parseInt("") throws NumberFormatException, so showVerse
        // shows INVALID_VERSE and the page stays at 2.
        Phone.press(AppStrings.GOTO);
        assertEquals(AppStrings.INVALID_VERSE, Phone.message());
        assertSame(app.screen, Phone.current());
        assertEquals(2, GameMain.currentPage);
    }

    @Test
    public void gotoVerseRejectsAVerseOutsideTheChapter() throws Exception {
        Phone.open(1);
        // Verse 7 is accepted, so chapter 1 has seven verses and 8 is out of range; selectedLine
        // keeps the -1 that openSelected set.
        askVerse().setString("8");
        Phone.press(AppStrings.GOTO);
        assertEquals(AppStrings.VERSE_NOT_FOUND, Phone.message());
        assertEquals(-1, app.screen.selectedLine);
        assertEquals(1, GameMain.currentPage);
    }

    @Test
    public void gotoEndShowsTheLastPage() throws Exception {
        Phone.open(1);
        // With the index closed, gotoEnd calls switchTo(pageCount); the paint below applies the
        // pending switch before currentPage is read.
        Phone.press("Goto End");
        Phone.paint();
        assertEquals(GameMain.pageCount, GameMain.currentPage);
        assertTrue(Phone.texts().contains("of those who go astray"));
    }

    @Test
    public void gotoStartShowsTheFirstPage() throws Exception {
        Phone.open(113);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.DOWN);
        // After two DOWN presses, gotoStart calls switchTo(1), which the paint below applies.
        Phone.press("Goto Start");
        Phone.paint();
        assertEquals(1, GameMain.currentPage);
        assertTrue(Phone.texts().contains("Say"));
    }
}
