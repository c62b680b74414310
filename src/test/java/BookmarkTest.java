/*
 * Works the Save Bookmark and Goto Bookmark commands end to end through Phone, and RecordStoreUtil
 * directly. Each test gets its own app from the field below, and Phone.start runs it on an
 * in-memory record store, so every bookmark slot starts empty. Phone.message both reads an alert
 * and dismisses it, so each check on a message also returns the app to the screen the alert came
 * back to.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Save Bookmark and Goto Bookmark, kept in the record store through RecordStoreUtil. */
public class BookmarkTest {

    /** A fresh app for each test: JUnit makes a new instance for every test method. */
    private final QuranW4WBasic app = Phone.start();

    /**
     * Saves into whichever slot the bookmark screen has selected when it opens, then checks the
     * alert's text.
     */
    private void save(String expectedMessage) throws Exception {
        Phone.press("Save Bookmark");
        Phone.waitFor(BookmarkScreen.class);
        Phone.press("Select");
        assertEquals(expectedMessage, Phone.message());
    }

    @Test
    public void aSavedBookmarkOpensItsChapterAtItsPage() throws Exception {
        // No chapter is open yet: GameMain.saveBookmark refuses while chapterLoaded is false,
        // which the GameMain constructor sets.
        Phone.press("Save Bookmark");
        assertEquals(AppStrings.SELECT_CHAPTER_FIRST, Phone.message());

        Phone.open(113);
        // DOWN goes through keyPressed to setPage(currentPage + 1), so the bookmark is taken on
        // page 2.
        Phone.key(Canvas.DOWN);
        Phone.press("Save Bookmark");
        Phone.waitFor(BookmarkScreen.class);
        // The store is fresh, so the listed slots include one shown as " <empty>", leading space
        // included.
        assertTrue(Phone.texts().contains(" <empty>"));
        Phone.press("Select");
        assertEquals("Bookmark saved successfully", Phone.message());

        // Chapter 1 is opened first, so the bookmark must switch chapters: showChapterPage loads
        // only when no chapter is loaded or chapterNumber differs from previousChapter.
        Phone.open(1);
        Phone.press("Goto Bookmark");
        Phone.waitFor(BookmarkScreen.class);
        assertTrue(Phone.texts().contains("Al-Falaq, Page 2"));
        Phone.press("Select");
        // Select starts a ChapterLoader thread, so this polls for up to 10 seconds until the
        // chapter is loaded and the main canvas is back, then settles so the queued paint has run.
        long end = System.currentTimeMillis() + 10000;
        while (!(GameMain.chapterLoaded && Phone.current() == app.screen) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Phone.settle();
        // The chapter header is drawn in the band below the page.
        assertTrue(Phone.texts().contains("113. Al-Falaq (The Daybreak)"));
        assertEquals(113, GameMain.chapterNumber);
        assertEquals(2, GameMain.currentPage);
    }

    @Test
    public void savingOverAStoredSlotAsksFirst() throws Exception {
        // The first save, on page 1, fills slot 0; DOWN then moves to page 2 before saving over
        // that slot.
        Phone.open(112);
        save("Bookmark saved successfully");
        Phone.key(Canvas.DOWN);
        Phone.press("Save Bookmark");
        Phone.waitFor(BookmarkScreen.class);
        assertTrue(Phone.texts().contains("Al-Ikhlas, Page 1"));
        Phone.press("Select");
        // Selecting a stored slot shows a confirmation Form, whose first item holds the question.
        Form ask = Phone.waitFor(Form.class);
        assertEquals(AppStrings.OVERWRITE_BOOKMARK_MSG, ((StringItem) ask.get(0)).getText());
        // No goes back to the bookmark screen and leaves the record as it was; the second Select
        // asks again and Yes writes it.
        Phone.press("No");
        Phone.waitFor(BookmarkScreen.class);
        Phone.press("Select");
        Phone.waitFor(Form.class);
        Phone.press("Yes");
        assertEquals("Bookmark saved successfully", Phone.message());
        // Slot 0 is kept under the key "bmark0" as "chapter,page", and the overwrite has replaced
        // page 1 with page 2.
        assertEquals("112,2", RecordStoreUtil.getString("bmark0", ""));
    }

    @Test
    public void anEmptySlotHasNoBookmark() throws Exception {
        Phone.press("Goto Bookmark");
        Phone.waitFor(BookmarkScreen.class);
        // No chapter is open and DOWN selects the second slot, which this fresh store has never
        // filled.
        Phone.key(Canvas.DOWN);
        Phone.press("Select");
        assertEquals("Bookmark not found!", Phone.message());
        assertFalse(GameMain.chapterLoaded);
    }

    @Test
    public void booleanRecordsAreReplacedAndRemovedAndTheStoreDeleted() throws Exception {
        RecordStoreUtil.putBoolean("night", false);
        assertFalse(RecordStoreUtil.getBoolean("night", true));
        RecordStoreUtil.putBoolean("night", true);
        assertTrue(RecordStoreUtil.getBoolean("night", false));
        RecordStore store = RecordStoreUtil.openStore();
        // Two puts under one key left a single record in the store, so putBoolean replaced the
        // first record rather than adding a second.
        assertEquals(1, store.getNumRecords());
        RecordStoreUtil.closeStore(store);

        RecordStoreUtil.removeBoolean("night", true);
        store = RecordStoreUtil.openStore();
        assertNull(RecordStoreUtil.findBooleanRecord(store, "night", true));
        // A key that is not stored gives the caller's default.
        assertTrue(RecordStoreUtil.getBooleanRecord(store, "night", true));
        RecordStoreUtil.closeStore(store);
        assertTrue(RecordStoreUtil.getBoolean("night", true));

        RecordStoreUtil.putString("bmark0", "1,1");
        // Once the store is deleted, getString gives null here even though "" is passed as the
        // default.
        RecordStoreUtil.deleteStore();
        assertNull(RecordStoreUtil.getString("bmark0", ""));
    }
}
