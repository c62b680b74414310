/*
 * The main canvas. It carries the MIDlet's commands and answers them, starts a ChapterLoader for
 * the chapter chosen from the index or a bookmark, and paints the open chapter's current page
 * through PageRenderer with the chapter header in the band below it. The chapter and its line,
 * page and paragraph tables are static, as ChapterLoader fills them. Messages are alerts that
 * return here; one that another screen replaced before it was dismissed is shown again when this
 * canvas comes back.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public class GameMain extends Canvas implements CommandListener {

    public static String[] chapterTitles = {
        "Al-Fatihah", "Al-Baqarah", "Aal-i-Imran", "An-Nisa", "Al-Maidah", "Al-Anam", "Al-Araf",
        "Al-Anfal", "At-Tawbah", "Yunus", "Hud", "Yusuf", "Ar-Rad", "Ibrahim", "Al-Hijr",
        "An-Nahl", "Al-Isra", "Al-Kahf", "Maryam", "Ta-Ha", "Al-Anbiya", "Al-Hajj", "Al-Muminun",
        "An-Nur", "Al-Furqan", "Ash-Shuara", "An-Naml", "Al-Qasas", "Al-Ankabut", "Ar-Rum",
        "Luqman", "As-Sajdah", "Al-Ahzab", "Saba", "Fatir", "Ya-Sin", "As-Saffat", "Sad",
        "Az-Zumar", "Ghafir", "Fussilat", "Ash-Shura", "Az-Zukhruf", "Ad-Dukhan", "Al-Jathiyah",
        "Al-Ahqaf", "Muhammad", "Al-Fath", "Al-Hujurat", "Qaf", "Adh-Dhariyat", "At-Tur",
        "An-Najm", "Al-Qamar", "Ar-Rahman", "Al-Waqiah", "Al-Hadid", "Al-Mujadilah", "Al-Hashr",
        "Al-Mumtahanah", "As-Saff", "Al-Jumuah", "Al-Munafiqun", "At-Taghabun", "At-Talaq",
        "At-Tahrim", "Al-Mulk", "Al-Qalam", "Al-Haqqah", "Al-Maarij", "Nuh", "Al-Jinn",
        "Al-Muzzammil", "Al-Muddaththir", "Al-Qiyamah", "Al-Insan", "Al-Mursalat", "An-Naba",
        "An-Naziat", "Abasa", "At-Takwir", "Al-Infitar", "Al-Mutaffifin", "Al-Inshiqaq",
        "Al-Buruj", "At-Tariq", "Al-Ala", "Al-Ghashiyah", "Al-Fajr", "Al-Balad", "Ash-Shams",
        "Al-Layl", "Ad-Duha", "Ash-Sharh", "At-Tin", "Al-Alaq", "Al-Qadr", "Al-Bayyinah",
        "Az-Zalzalah", "Al-Adiyat", "Al-Qariah", "At-Takathur", "Al-Asr", "Al-Humazah", "Al-Fil",
        "Quraysh", "Al-Maun", "Al-Kawthar", "Al-Kafirun", "An-Nasr", "Al-Masad", "Al-Ikhlas",
        "Al-Falaq", "An-Nas"
    };
    /**
     * How many .bin parts each chapter's text is split into; every chapter ships as one part.
     */
    public static byte[] chapterPartCounts = new byte[114];

    public static int chapterNumber;
    public static boolean chapterLoaded, loadingChapter, loadAborted;
    public static byte[] chapterData;
    public static int chapterDataLength;
    public static int lineCount, pageCount, titleStart, titleEnd, paragraphTotal;
    /**
     * Width in font of each character code 0-255, measured when the canvas is built.
     */
    public static int[] charWidths = new int[256];
    /**
     * Paragraph (verse) tables, indexed from 1; ChapterLoader clears the first 300 entries.
     */
    public static short[] paragraphFirstLines = new short[300];
    public static int[] paragraphOffsets = new int[300];
    /**
     * Page table, indexed from 1 with a sentinel after the last page; line tables, one entry a
     * screen line.
     */
    public static short[] pageFirstLines = new short[1000];
    public static short[] lineParagraphs = new short[4000];
    public static short[] lineParts = new short[4000];
    public static byte[] lineKinds = new byte[4000];
    public static short[] lineWordRanges = new short[4000];
    public static String chapterHeader;
    public static int requestedChapter = -1;
    public static int currentPage = 1;
    public static boolean reloadPending, loadError, paused;
    public static int previousChapter;

    public Display display;
    public QuranW4WBasic midlet;
    public ChapterLoader loader;
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public int lineHeight = font.getHeight();
    public int screenWidth, screenHeight;
    public int topMargin, bottomMargin, leftPadding, rightPadding;
    public int numberWidth, secondColumnX;
    public int rightMargin = 2;
    public int bufferSize = 40000;
    public short currentPart = 1;
    /**
     * Scratch for one paragraph's text: the loader measures it, the renderer decodes into it.
     */
    public byte[] sourceText = new byte[2000];
    public char[] translatedText = new char[2000];
    public boolean loadRequested, chapterOpen, switchPending, pageDirty;
    public int pendingPage = 1;
    public int firstLine, scrollPixels;
    public Image titleImage;
    public int titleWidth;
    /**
     * The verse drawn highlighted, or -1 for none.
     */
    public int selectedLine = -1;

    private final PageRenderer renderer = new PageRenderer(this);
    private final Command gotoCommand = new Command(AppStrings.GOTO, Command.OK, 1);
    private final Command cancelCommand = new Command(AppStrings.CANCEL, Command.BACK, 2);
    private TextField verseField;
    private Alert message;
    /**
     * The chapter index while it is on display; it is left only by Open (or Exit). The MIDlet's
     * commands come while the device's command menu is still the current screen.
     */
    private ReaderCanvas index;

    static {
        for (int i = 0; i < chapterPartCounts.length; i++) {
            chapterPartCounts[i] = 1;
        }
    }

    public GameMain(Display display, QuranW4WBasic midlet) {
        this.display = display;
        this.midlet = midlet;
        // A new main canvas starts with no chapter open.
        chapterLoaded = false;
        for (int c = 0; c < charWidths.length; c++) {
            charWidths[c] = font.charWidth((char) c);
        }
        screenWidth = getWidth();
        screenHeight = getHeight();
        numberWidth = font.stringWidth("000");
        secondColumnX = numberWidth + 4;
        leftPadding = secondColumnX;
        rightPadding = rightMargin + 3;
        // The band below the page holds the chapter header.
        bottomMargin = lineHeight + 2;
        topMargin = 2;
        try {
            titleImage = Image.createImage(AppStrings.BISM_IMAGE_PATH);
            titleWidth = titleImage.getWidth();
            topMargin = titleImage.getHeight() + 4;
        } catch (IOException e) {
            e.printStackTrace();
        }
        addCommand(midlet.gotoVerseCmd);
        addCommand(midlet.saveBookmarkCmd);
        addCommand(midlet.gotoBookmarkCmd);
        addCommand(midlet.jumpToChapterCmd);
        addCommand(midlet.zoomInCmd);
        addCommand(midlet.zoomOutCmd);
        addCommand(midlet.helpCmd);
        addCommand(midlet.aboutCmd);
    }

    public void onStart() {
        repaint();
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(font);
        g.setColor(0);
        if (!chapterLoaded || loadError) {
            g.drawString(AppStrings.APP_NAME, screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        renderer.paintPage(g);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.drawString(chapterHeader, screenWidth >> 1, screenHeight - bottomMargin + 1, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Turns the page with the arrow keys, within the chapter's pages.
     */
    protected void keyPressed(int keyCode) {
        if (!chapterLoaded) {
            return;
        }
        int action = getGameAction(keyCode);
        if (action == DOWN || action == RIGHT) {
            setPage(currentPage + 1);
        } else if (action == UP || action == LEFT) {
            setPage(currentPage - 1);
        } else {
            return;
        }
        pageDirty = true;
        repaint();
    }

    protected void showNotify() {
        if (message != null) {
            display.setCurrent(message);
        }
    }

    /**
     * Kind 1 is an error, 2 information. The alert waits for the user and returns here.
     */
    public void showMessage(String text, String title, int kind) {
        message = new Alert(title, text, null, kind == 1 ? AlertType.ERROR : AlertType.INFO);
        message.setTimeout(Alert.FOREVER);
        message.setCommandListener(this);
        display.setCurrent(message);
    }

    /**
     * Answers the alerts' Dismiss and the verse prompt's Goto and Cancel.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == gotoCommand) {
            showVerse(verseField.getString());
            return;
        }
        message = null;
        display.setCurrent(this);
    }

    public void showIndex() {
        index = new ReaderCanvas(this);
        ReaderCanvas.title = AppStrings.APP_NAME;
        index.setLines(chapterTitles);
        index.addCommand(midlet.openCmd);
        index.addCommand(midlet.exitCmd);
        index.addCommand(midlet.gotoStartCmd);
        index.addCommand(midlet.gotoEndCmd);
        index.setCommandListener(midlet);
        display.setCurrent(index);
    }

    public void openSelected() {
        index = null;
        chapterNumber = ReaderCanvas.chapter;
        selectedLine = -1;
        switchTo(1);
        loadChapter();
    }

    /**
     * Shows chapterNumber at currentPage, as a bookmark set them, loading the chapter first when
     * it is not the one open.
     */
    public void showChapterPage() {
        reloadPending = false;
        switchTo(currentPage);
        if (!chapterLoaded || chapterNumber != previousChapter) {
            loadChapter();
        }
    }

    private void loadChapter() {
        ReaderCanvas.lastChapter = chapterNumber;
        chapterLoaded = false;
        loadingChapter = true;
        loadAborted = false;
        loadError = false;
        loadRequested = true;
        loader = new ChapterLoader(this, display, screenWidth, screenHeight, 1);
        display.setCurrent(loader);
        new Thread(loader).start();
    }

    public int readData(byte[] buffer, InputStream in) throws IOException {
        int total = 0;
        int count = 0;
        while (in != null && total < buffer.length && (count = in.read(buffer, total, buffer.length - total)) > 0) {
            total += count;
        }
        return total;
    }

    public void setPage(int page) {
        if (page > pageCount) {
            page = pageCount;
        }
        if (page < 1) {
            page = 1;
        }
        currentPage = page;
    }

    public void reloadPage() {
        firstLine = currentPage == 1 ? 0 : pageFirstLines[currentPage];
        scrollPixels = 0;
    }

    /**
     * Shows the page from the next paint on, where PageRenderer applies the switch.
     */
    private void switchTo(int page) {
        pendingPage = page;
        switchPending = true;
        repaint();
    }

    /**
     * On the chapter index, selects its first entry; else shows the open chapter's first page.
     */
    public void gotoStart() {
        if (index != null) {
            index.resetToStart();
        } else {
            switchTo(1);
        }
    }

    /**
     * On the chapter index, selects its last entry; else shows the open chapter's last page.
     */
    public void gotoEnd() {
        if (index != null) {
            index.goToEnd();
        } else {
            switchTo(pageCount);
        }
    }

    public void gotoVerse() {
        if (!chapterLoaded) {
            showMessage(AppStrings.SELECT_CHAPTER_FIRST, AppStrings.GOTO_VERSE_TITLE, 1);
            return;
        }
        Form form = new Form(AppStrings.GOTO_VERSE_TITLE);
        verseField = new TextField(AppStrings.ENTER_VERSE_PROMPT, "", 3, TextField.NUMERIC);
        form.append(verseField);
        form.addCommand(gotoCommand);
        form.addCommand(cancelCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    /**
     * Shows the page that holds the verse's first line, with the verse highlighted.
     */
    private void showVerse(String text) {
        int verse;
        try {
            verse = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            showMessage(AppStrings.INVALID_VERSE, AppStrings.GOTO_VERSE_TITLE, 1);
            return;
        }
        if (verse < 1 || verse > paragraphTotal) {
            showMessage(AppStrings.VERSE_NOT_FOUND, AppStrings.GOTO_VERSE_TITLE, 1);
            return;
        }
        int page = pageCount;
        while (page > 1 && pageFirstLines[page] > paragraphFirstLines[verse]) {
            page--;
        }
        selectedLine = verse;
        switchTo(page);
        display.setCurrent(this);
    }

    public void saveBookmark() {
        if (!chapterLoaded) {
            showMessage(AppStrings.SELECT_CHAPTER_FIRST, AppStrings.SAVE_BOOKMARK, 1);
            return;
        }
        display.setCurrent(new BookmarkScreen(this, BookmarkScreen.MODE_SAVE));
    }

    public void gotoBookmark() {
        display.setCurrent(new BookmarkScreen(this, BookmarkScreen.MODE_GOTO));
    }

    public void showHelp() {
        showMessage(AppStrings.HELP_TEXT, AppStrings.HELP_TITLE, 2);
    }

    public void showAbout() {
        display.setCurrent(new HelpMenuScreen(this));
    }

    /**
     * The chapter text is plain Windows-1256, so the byte is its own code; no byte stands for a
     * private-use glyph.
     */
    public int decodeChar(int index, boolean[] puaChar) {
        return chapterData[index];
    }

    /**
     * Draws the Arabic word text[from..to] with its right edge at rightX, in the colour already
     * set; a leading '|' is the separator before the word. The phone's font draws the colour, so
     * the alternate column needs nothing more.
     */
    public void drawTabbedText(Graphics g, byte[] text, int from, int to, int y, int rightX, boolean alternate) {
        if (text[from] == '|') {
            from++;
        }
        try {
            g.drawString(new String(text, from, to - from + 1, "windows-1256"), rightX, y, Graphics.TOP | Graphics.RIGHT);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
