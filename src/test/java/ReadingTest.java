/*
 * JUnit tests that drive the app through the Phone helper: the start screen, the chapter index,
 * opening a chapter, turning pages, cancelling a load, a missing chapter file and the tables the
 * loader builds. Each test presses commands, keys and taps through Phone, then checks the
 * displayed screen, command labels and drawn texts. Loader results are read from static GameMain
 * fields after Phone.open. Because JUnit makes a new instance per test, each test gets its own app
 * from the field initializer.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** Start, the chapter index, opening a chapter and reading it. */
public class ReadingTest {

    /** A fresh app for each test: JUnit makes a new instance for every test method. */
    private final QuranW4WBasic app = Phone.start();

    @Test
    public void startShowsTheMainCanvasWithTheAppNameAndItsCommands() throws Exception {
        assertSame(app.screen, Phone.current());
        assertTrue(Phone.texts().contains(AppStrings.APP_NAME));
        // Both sides are sets, so command order is ignored, but exactly these ten labels must be
        // shown.
        assertEquals(new HashSet<String>(Arrays.asList("Index", "Exit", "Goto Verse", "Save Bookmark",
                "Goto Bookmark", "Jump to Chapter", "Zoom In", "Zoom Out", "Help", "About")),
                new HashSet<String>(Phone.labels()));
    }

    @Test
    public void indexListsTheChaptersAndKeysTapsAndTheScrollBarSelect() throws Exception {
        Phone.press("Index");
        ReaderCanvas index = Phone.waitFor(ReaderCanvas.class);
        assertEquals(Arrays.asList("Open", "Goto Start", "Goto End", "Exit"), Phone.labels());
        // The index has one line per chapter, 114 in all.
        assertEquals(114, index.lines.length);
        List<String> texts = Phone.texts();
        assertTrue(texts.containsAll(Arrays.asList("Al-Fatihah", "1", "Al-Baqarah", "2")));

        // The selection starts at chapter 1, so one DOWN selects chapter 2.
        Phone.key(Canvas.DOWN);
        assertEquals(2, index.getChapter());
        // Rows start below the title font plus 2 pixels, so y = top + 3 * lineHeight + 2 lands
        // inside the fourth row, which is chapter 4 on the first page.
        int top = index.titleFont.getHeight() + 2;
        Phone.tap(20, top + 3 * index.lineHeight + 2);
        assertEquals(4, index.getChapter());
        // A tap in the bottom right corner hits the scroll bar and moves to the last page, and the
        // selection must follow it onto a visible title.
        Phone.tap(index.canvasWidth - 1, index.canvasHeight - 2);
        assertTrue(Phone.texts().contains("An-Nas"));
        assertTrue(Phone.texts().contains(GameMain.chapterTitles[index.getChapter() - 1]));
    }

    @Test
    public void indexSelectionWrapsAtBothEndsAndTheScrollBarStopsAtTheLastChapter() throws Exception {
        Phone.press("Index");
        ReaderCanvas index = Phone.waitFor(ReaderCanvas.class);
        // UP from chapter 1 wraps to 114, and DOWN from 114 wraps back to 1.
        Phone.key(Canvas.UP);
        assertEquals(114, index.getChapter());
        assertTrue(Phone.texts().contains("An-Nas"));
        Phone.key(Canvas.DOWN);
        assertEquals(1, index.getChapter());
        assertTrue(Phone.texts().contains("Al-Fatihah"));

        // The last row of the first page, carried to the last page, lies past 114.
        int rows = 0;
        // Only drawn chapter titles are counted, not numbers, giving the rows shown per page.
        for (String text : Phone.texts()) {
            rows += Arrays.asList(GameMain.chapterTitles).contains(text) ? 1 : 0;
        }
        // rows - 1 DOWN presses from chapter 1 select the last row of the first page.
        for (int i = 1; i < rows; i++) {
            Phone.key(Canvas.DOWN);
        }
        assertEquals(rows, index.getChapter());
        Phone.tap(index.canvasWidth - 1, index.canvasHeight - 2);
        assertEquals(114, index.getChapter());
    }

    @Test
    public void gotoEndAndGotoStartOnTheIndexSelectTheLastAndTheFirstChapter() throws Exception {
        Phone.press("Index");
        ReaderCanvas index = Phone.waitFor(ReaderCanvas.class);
        // Two DOWN presses move the selection to chapter 3, so both Goto commands are seen to
        // change it.
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.DOWN);
        Phone.pressInMenu("Goto End");
        assertTrue(Phone.texts().contains("An-Nas"));
        assertEquals(114, index.getChapter());
        Phone.pressInMenu("Goto Start");
        assertTrue(Phone.texts().contains("Al-Fatihah"));
        assertEquals(1, index.getChapter());
    }

    @Test
    public void openLoadsTheChapterAndSwitchesTheCommandsToReading() throws Exception {
        // After opening, the reading commands replace Exit, and the header names the chapter.
        Phone.open(113);
        assertSame(app.screen, Phone.current());
        assertTrue(GameMain.chapterLoaded);
        assertEquals(113, ReaderCanvas.lastChapter);
        List<String> labels = Phone.labels();
        assertTrue(labels.containsAll(Arrays.asList("Goto Start", "Goto End", "Index")));
        assertFalse(labels.contains("Exit"));
        assertTrue(Phone.texts().contains("113. Al-Falaq (The Daybreak)"));
    }

    @Test
    public void readingDrawsArabicWordsOverTheirEnglishFromTheRightAndKeysTurnPages() throws Exception {
        Phone.open(113);
        List<Phone.Drawn> page = Phone.paint();
        // Chapter 113's first page draws an image at y 1 and verse number 1 at x 1.
        assertEquals(1, Phone.drawn(page, "<image>").y);
        assertEquals(1, Phone.drawn(page, "1").x);
        Phone.Drawn say = Phone.drawn(page, "Say");
        Phone.Drawn qul = Phone.drawn(page, "قل");
        // Arabic words run right to left, each drawn with a RIGHT anchor.
        assertTrue(qul.x > Phone.drawn(page, "أعوذ").x && Phone.drawn(page, "أعوذ").x > Phone.drawn(page, "برب").x);
        assertEquals(Graphics.RIGHT, qul.anchor & Graphics.RIGHT);
        // Each English gloss sits below its Arabic word and follows the same right to left order.
        assertTrue(say.y > qul.y);
        assertTrue(say.x > Phone.drawn(page, "I seek refuge").x);

        // Page 2 shows neither the image nor the first verse's words.
        Phone.key(Canvas.DOWN);
        assertEquals(2, GameMain.currentPage);
        List<String> texts = Phone.texts();
        assertFalse(texts.contains("<image>"));
        assertFalse(texts.contains("Say"));
        // Six presses each way must reach the last page and then page 1.
        for (int i = 0; i < 6; i++) {
            Phone.key(Canvas.DOWN);
        }
        assertEquals(GameMain.pageCount, GameMain.currentPage);
        for (int i = 0; i < 6; i++) {
            Phone.key(Canvas.UP);
        }
        assertEquals(1, GameMain.currentPage);

        // Chapter 1's first page draws no image.
        Phone.open(1);
        assertFalse(Phone.texts().contains("<image>"));
    }

    @Test
    public void cancelOnTheProgressScreenLeavesNoChapterOpen() throws Exception {
        Phone.press("Index");
        final ReaderCanvas index = Phone.waitFor(ReaderCanvas.class);
        // Both commands run in one event-thread task, so Cancel reaches the loader screen before
        // loading can finish.
        Phone.onEventThread(new Runnable() {
            public void run() {
                Phone.access().commandAction(app.openCmd, index);
                // Runnable.run cannot throw checked exceptions, so any failure is wrapped.
                try {
                    Phone.access().commandAction(Phone.command(app.screen.loader, "Cancel"), app.screen.loader);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        Phone.waitFor(app.screen);
        // Waiting for loader threads keeps a late load from setting chapterLoaded after the
        // asserts.
        Phone.awaitLoaders();
        assertFalse(GameMain.chapterLoaded);
        assertNull(GameMain.chapterData);
        assertTrue(Phone.texts().contains(AppStrings.APP_NAME));
    }

    @Test
    public void aChapterWithNoFileReportsACorruptInstallation() throws Exception {
        // Chapter 2 has no file, so the load fails with this message and returns to the main
        // screen.
        Phone.open(2);
        assertEquals("Could not load chapter! Installation seems to be corrupt", Phone.message());
        assertSame(app.screen, Phone.current());
        assertFalse(GameMain.chapterLoaded);
        assertTrue(Phone.texts().contains(AppStrings.APP_NAME));
    }

    @Test
    public void theLoaderBuildsLinePageAndVerseTablesAndTheHeader() throws Exception {
        Phone.open(112);
        assertEquals("112. Al-Ikhlas (Sincerity)", GameMain.chapterHeader);
        // Word counts per verse of chapter 112.
        checkTables(new int[] {4, 2, 4, 5});
        Phone.open(1);
        assertEquals("1. Al-Fatihah (The Opening)", GameMain.chapterHeader);
        checkTables(new int[] {4, 4, 2, 3, 4, 3, 9});
    }

    /** Each verse: pairs of Arabic and English lines over the same words, covering them all. */
    private void checkTables(int[] words) {
        // The verse tables are indexed from 1, and one past the last verse holds an end entry.
        assertEquals(words.length, GameMain.paragraphTotal);
        int line = 0;
        int[] counted = new int[words.length];
        for (int verse = 1; verse <= words.length; verse++) {
            assertEquals(line, GameMain.paragraphFirstLines[verse]);
            // Each verse's text in chapterData follows a '$' separator.
            assertEquals('$', GameMain.chapterData[GameMain.paragraphOffsets[verse] - 1]);
            while (line < GameMain.lineCount && GameMain.lineParagraphs[line] == verse) {
                // Kind 1 (Arabic) and kind 2 (English) lines alternate and share one word range.
                assertEquals(1, GameMain.lineKinds[line]);
                assertEquals(2, GameMain.lineKinds[line + 1]);
                assertEquals(GameMain.lineWordRanges[line], GameMain.lineWordRanges[line + 1]);
                // A range packs the first word above 5 bits and the count in the low 5, so 4 words
                // from word 3 is 3 << 5 | 4 = 100, giving 100 >> 5 = 3 and 100 & 31 = 4.
                assertEquals(counted[verse - 1], GameMain.lineWordRanges[line] >> 5);
                counted[verse - 1] += GameMain.lineWordRanges[line] & 31;
                line += 2;
            }
        }
        assertArrayEquals(words, counted);
        assertEquals(GameMain.lineCount, line);
        // The end entry after the last verse equals the data length.
        assertEquals(GameMain.chapterDataLength, GameMain.paragraphOffsets[words.length + 1]);
        // Page start lines must strictly increase, ending in an entry at pageCount + 1 equal to
        // lineCount + 1.
        for (int page = 2; page <= GameMain.pageCount + 1; page++) {
            assertTrue(GameMain.pageFirstLines[page] > GameMain.pageFirstLines[page - 1]);
        }
        assertEquals(GameMain.lineCount + 1, GameMain.pageFirstLines[GameMain.pageCount + 1]);
    }
}
