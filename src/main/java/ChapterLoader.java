/*
 * Loads one chapter of paired source and translated text and lays it out into lines and pages
 * while a progress screen is shown. The constructor sets the progress bar geometry and a Cancel
 * command. run reads each part file of the chapter into the shared GameMain.chapterData buffer
 * through loadPart, parses an optional title header and '$' paragraphs, measures each word of both
 * texts, and fills GameMain's line, page and paragraph tables. paint draws the message and bar and
 * returns the display to the main canvas once loading ends or is cancelled; cancelling sets a flag
 * that run polls while scanning.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ChapterLoader extends Canvas implements Runnable, CommandListener {
    /**
     * Set by cancel or commandAction; run checks it before each byte it scans and again after the
     * header string is built, and paint then returns the display to the main canvas.
     */
    public boolean cancelled = false;
    private int partNumber = 1;
    /**
     * Text drawn above the bar, built from the chapter title in the constructor.
     */
    String o_loadingMessage = null;
    /**
     * Progress scale and repaint interval; these defaults hold until a header supplies the
     * paragraph count, after which max is that count and step is half of it.
     */
    int m_progressMax = 50;
    int m_progressStep = 25;
    /**
     * Paragraphs scanned so far; paint fills the bar in proportion to m_progress over
     * m_progressMax.
     */
    int m_progress = 1;
    private GameMain mainCanvas;
    public Display n_display;
    int m_screenWidth = 0;
    int m_screenHeight = 0;
    /**
     * Progress bar geometry, set in the constructor: left edge at one eighth of the width, top at
     * half the height, and the bar spanning the width minus both side margins.
     */
    int o_topX;
    int o_topY;
    int o_progressBarWidth;
    int o_progressBarHeight;
    /**
     * Stream of the part most recently opened by loadPart; run treats null as a missing resource
     * and aborts.
     */
    InputStream a_chapterDataStream = null;
    /**
     * Set only by loadPart when reading throws; run checks it once before prepare, so it reports a
     * failure from a loadPart call made before run.
     */
    boolean loadFailed = false;
    /**
     * Used only for getResourceAsStream, with paths that start at the resource root.
     */
    Class resourceLoader = null;
    private final Command cancelCommand = new Command("Cancel", Command.BACK, 1);

    /**
     * Example: a 240 by 320 screen gives the bar a left edge of 30, a top of 160 and a width of
     * 180. A chapter number of zero or less is raised to 1, since chapterTitles is indexed by
     * chapterNumber - 1.
     */
    public ChapterLoader(GameMain gameMain, Display display, int screenWidth, int screenHeight, int firstPart) {
        this.mainCanvas = gameMain;
        this.partNumber = firstPart;
        this.resourceLoader = getClass();
        this.n_display = display;
        this.m_screenHeight = screenHeight;
        this.m_screenWidth = screenWidth;
        this.o_topX = this.m_screenWidth >> 3;
        this.o_topY = this.m_screenHeight >> 1;
        this.o_progressBarWidth = this.m_screenWidth - (this.o_topX << 1);
        this.o_progressBarHeight = 10;
        if (GameMain.chapterNumber <= 0) {
            GameMain.chapterNumber = 1;
        }
        this.o_loadingMessage = "Loading " + GameMain.chapterTitles[GameMain.chapterNumber - 1];
        addCommand(this.cancelCommand);
        setCommandListener(this);
    }

    protected void paint(Graphics g) {
        try {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, this.m_screenWidth, this.m_screenHeight);
            g.setColor(0);
            // The clip covers the message line and the bar with a 2-pixel margin; the white fill
            // before it still covers the whole screen.
            g.setClip(this.o_topX - 2, (this.o_topY - this.mainCanvas.lineHeight) - 2, this.o_progressBarWidth + 4, this.o_progressBarHeight + this.mainCanvas.lineHeight + 4);
            g.setFont(this.mainCanvas.font);
            g.drawString(this.o_loadingMessage, this.o_topX, this.o_topY - this.mainCanvas.lineHeight, 0);
            g.setColor(0);
            g.drawRect(this.o_topX, this.o_topY, this.o_progressBarWidth, this.o_progressBarHeight);
            g.setColor(204);
            // Fill width is m_progress times the inner bar width (bar width less 3) over
            // m_progressMax; with a bar of 180, 6 of 12 paragraphs gives 6 * 177 / 12 = 88 pixels.
            // Multiplying before dividing keeps small fractions from rounding to zero.
            g.fillRect(this.o_topX + 2, this.o_topY + 2, this.m_progress * ((this.m_screenWidth - (this.o_topX << 1)) - 3) / this.m_progressMax, 7);
            // Once run has marked the chapter loaded or the load is cancelled, the next paint
            // hands the screen to the main canvas.
            if (this.cancelled || GameMain.chapterLoaded) {
                this.mainCanvas.repaint();
                this.n_display.setCurrent(this.mainCanvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the shared buffer and resets the main canvas to part 1 before loading partNumber; run
     * calls it after its loadFailed check.
     */
    private void prepare() {
        GameMain.chapterData = null;
        this.mainCanvas.currentPart = 1;
        // Opens partNumber, which is 1 at this point for a normal load.
        loadPart(this.partNumber);
    }

    /**
     * Part 1 of a chapter is read from /bin/<chapter>.bin and part n above 1 from
     * /bin/<chapter>-<n-1>.bin, so chapter 3 part 2 reads /bin/3-1.bin. A new buffer of bufferSize
     * bytes replaces chapterData on each call, and readData's result becomes chapterDataLength,
     * the bound every scan in run uses.
     */
    public void loadPart(int chapterPart) {
        // Reset first so a failed open leaves a null stream and length 0 instead of the previous
        // part's values.
        this.a_chapterDataStream = null;
        GameMain.chapterDataLength = 0;
        this.mainCanvas.currentPart = (short) chapterPart;
        if (chapterPart == 1) {
            this.a_chapterDataStream = this.resourceLoader.getResourceAsStream("/bin/" + GameMain.chapterNumber + ".bin");
        } else {
            this.a_chapterDataStream = this.resourceLoader.getResourceAsStream("/bin/" + GameMain.chapterNumber + "-" + (chapterPart - 1) + ".bin");
        }

        try {
            GameMain.chapterData = new byte[this.mainCanvas.bufferSize];
            GameMain.chapterDataLength = this.mainCanvas.readData(GameMain.chapterData, this.a_chapterDataStream);
            if (this.a_chapterDataStream != null) {
                this.a_chapterDataStream.close();
            }
        } catch (Exception e) {
            // If readData throws, chapterDataLength keeps the 0 set above, so run scans nothing
            // from this part.
            this.loadFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * Does the whole load: one pass per part builds the tables in GameMain, then part 1 is
     * reloaded and the header string built. On success and on the caught errors it shows the main
     * canvas.
     */
    public void run() {
        if (this.loadFailed) {
            this.mainCanvas.showMessage("Could not load chapter! Not enough memory", "Could not load chapter", 1);
            this.mainCanvas.display.setCurrent(this.mainCanvas);
            return;
        }
        prepare();
        try {
            // Resets the shared layout state; m_pages starts at 1 and is incremented before each
            // pageFirstLines write, so entry 1 is not written here.
            GameMain.lineCount = 0;
            GameMain.pageCount = 1;
            GameMain.titleStart = 0;
            GameMain.titleEnd = 0;
            GameMain.paragraphTotal = 0;
            int m_currentY = this.mainCanvas.topMargin;
            int m_pages = 1;
            // Usable line width: the screen less both paddings and the width of 'A', as charWidths
            // is indexed by character code.
            int m_maxPageW = ((this.m_screenWidth - this.mainCanvas.leftPadding) - this.mainCanvas.rightPadding) - GameMain.charWidths[65];
            // Only the first 300 entries are cleared; paragraphFirstLines is filled below only
            // where an entry is still 0.
            for (int i = 0; i < 300; i++) {
                GameMain.paragraphFirstLines[i] = 0;
                this.mainCanvas.sourceText[i] = 0;
                this.mainCanvas.translatedText[i] = 0;
                GameMain.paragraphOffsets[i] = 0;
            }
            // Per-word pixel widths of the current paragraph, source in existingWidths and
            // translation in newWidths, for up to 150 words.
            short[] existingWidths = new short[150];
            short[] newWidths = new short[150];
            boolean headerChecked = false;
            int m_paragraph = 0;
            int m_currentLH = this.mainCanvas.lineHeight;
            // Walks every part of the chapter in turn; partNumber, the part being read, is
            // advanced at the end of each pass.
            for (int part = 1; part <= GameMain.chapterPartCounts[GameMain.chapterNumber - 1]; part++) {
                // A null stream means the part's resource was not found; the load is abandoned
                // with an error screen.
                if (this.a_chapterDataStream == null) {
                    try {
                        GameMain.lineCount = 0;
                        GameMain.loadAborted = true;
                        GameMain.chapterLoaded = false;
                        GameMain.loadingChapter = false;
                        this.mainCanvas.showMessage("Could not load chapter! Installation seems to be corrupt", "Could not load chapter", 1);
                        this.cancelled = true;
                        this.mainCanvas.repaint();
                        this.n_display.setCurrent(this.mainCanvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (this.a_chapterDataStream != null) {
                        try {
                            this.a_chapterDataStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                try {
                    // loadPart has already read the data into chapterData and closed the stream;
                    // closing it again does nothing. A failure to close ends the load silently.
                    this.a_chapterDataStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Scan position within the current part's bytes.
                int m_currentPM = 0;
                while (m_currentPM < GameMain.chapterDataLength) {
                    if (this.cancelled) {
                        GameMain.loadAborted = true;
                        GameMain.chapterLoaded = false;
                        GameMain.lineCount = 0;
                        GameMain.loadingChapter = false;
                        GameMain.chapterData = null;
                        return;
                    }
                    // commandAction clears chapterData on Cancel, so a null buffer ends this
                    // part's scan.
                    if (GameMain.chapterData == null) {
                        break;
                    }
                    // The first part may open with a "<s" header holding the title and the paragraph count in quotes
                    boolean headerFound = false;
                    if (this.partNumber == 1 && !headerChecked) {
                        headerChecked = true;
                        // Bytes 0 and 1 must be '<' and 's'. Byte 5 is taken as the title's
                        // opening quote; the title runs to the next quote, whose index becomes
                        // titleEnd. The count's decimal digits start five bytes after that quote
                        // and end before the following quote: digits "12" give 1, then 10, then
                        // 12. Scanning resumes two bytes past the last digit, and the increment at
                        // the loop's end moves one further.
                        if (m_currentPM == 0 && GameMain.chapterData[m_currentPM] == 60 && GameMain.chapterData[m_currentPM + 1] == 115 && GameMain.titleStart == 0) {
                            GameMain.titleStart = 5;
                            int quotePos = 5;
                            while (GameMain.chapterData[quotePos + 1] != 34) {
                                quotePos++;
                            }
                            GameMain.titleEnd = quotePos + 1;
                            int digitPos = quotePos + 6;
                            GameMain.paragraphTotal = 0;
                            while (true) {
                                GameMain.paragraphTotal += GameMain.chapterData[digitPos] - 48;
                                if (GameMain.chapterData[digitPos + 1] == 34) {
                                    break;
                                }
                                GameMain.paragraphTotal *= 10;
                                digitPos++;
                            }
                            m_currentPM = digitPos + 2;
                            this.m_progressMax = GameMain.paragraphTotal;
                            // Repaints happen every m_progressStep paragraphs; 12 paragraphs give
                            // a step of 6, while a count of 0 or 1 gives 0, raised to 1 so the
                            // modulo below never divides by zero.
                            this.m_progressStep = this.m_progressMax >> 1;
                            if (this.m_progressStep == 0) {
                                this.m_progressStep = 1;
                            }
                            this.m_progress = 1;
                            headerFound = true;
                        }
                    }
                    // '$' starts a paragraph: source text up to a newline, then the translation after '=' up to the next newline
                    if (!headerFound && GameMain.chapterData[m_currentPM] == 36) {
                        int m_currentSentenceTo = 0;
                        int m_currentSentenceFrom = 0;
                        // Paragraph numbers start at 1 and keep counting across parts; the stored
                        // offset is where the text starts in the current part's buffer.
                        m_paragraph++;
                        m_currentPM++;
                        int paragraphStart = m_currentPM;
                        this.m_progress = m_paragraph;
                        if (this.m_progress % this.m_progressStep == 0) {
                            repaint();
                        }
                        // Records the first line and offset only once per paragraph number; slot 0
                        // is never used.
                        if (GameMain.paragraphFirstLines[m_paragraph] == 0) {
                            GameMain.paragraphFirstLines[m_paragraph] = (short) GameMain.lineCount;
                            GameMain.paragraphOffsets[m_paragraph] = paragraphStart;
                        }
                        // Bytes up to the first newline are the source; from there the scan jumps
                        // to the next '=' and skips it, and bytes up to the second newline are the
                        // translation. If no '=' follows, only the newline is skipped.
                        boolean inTranslation = false;
                        int scanPos = paragraphStart;
                        while (scanPos < GameMain.chapterDataLength) {
                            // The mask and cast give back the same signed byte.
                            byte b = (byte) (GameMain.chapterData[scanPos] & 255);
                            if (b == 10) {
                                if (inTranslation) {
                                    break;
                                }
                                inTranslation = true;
                                for (int eqPos = scanPos; eqPos < GameMain.chapterDataLength; eqPos++) {
                                    if ((byte) (GameMain.chapterData[eqPos] & 255) == 61) {
                                        scanPos = eqPos;
                                        break;
                                    }
                                }
                                scanPos++;
                                continue;
                            }
                            if (!inTranslation) {
                                this.mainCanvas.sourceText[m_currentSentenceFrom++] = b;
                            } else {
                                // Each non-space translation byte is stored one code higher, so 64
                                // is kept as 65; a result of 127, or a byte that wraps negative,
                                // becomes a char of 127 or more and is dropped.
                                if (b != 32) {
                                    b = (byte) (b + 1);
                                }
                                if ((char) b < '\u007f') {
                                    this.mainCanvas.translatedText[m_currentSentenceTo++] = (char) b;
                                }
                            }
                            scanPos++;
                        }
                        // m_currentPM now sits on the translation's closing newline, or at the end
                        // of data when that newline is missing, in which case the paragraph is not
                        // laid out.
                        m_currentPM = scanPos;
                        if (m_currentPM < GameMain.chapterDataLength) {
                            for (int i = 0; i < newWidths.length; i++) {
                                existingWidths[i] = 0;
                                newWidths[i] = 0;
                            }
                            // Words are separated by '|'; measure each word of the source and of the translation
                            int wordCount = 0;
                            int sourceWord = 0;
                            // In the source, '#' adds nothing, '&' adds 6, bytes 240 to 255 add
                            // nothing and any other byte adds 8. At each '|' the word just ended
                            // gets a space width unless it is word 0, and the last word gets one
                            // after the loop. Example: "ab|c" gives word 0 = 16 and word 1 = 8
                            // plus a space, with wordCount 2.
                            for (int i = 0; i < m_currentSentenceFrom; i++) {
                                byte b2 = this.mainCanvas.sourceText[i];
                                if (b2 == 124) {
                                    if (sourceWord != 0) {
                                        existingWidths[sourceWord] = (short) (existingWidths[sourceWord] + GameMain.charWidths[32]);
                                    }
                                    wordCount++;
                                    sourceWord++;
                                } else if (b2 != 35) {
                                    if (b2 == 38) {
                                        existingWidths[sourceWord] = (short) (existingWidths[sourceWord] + 6);
                                    } else if ((b2 & 255) < 240) {
                                        existingWidths[sourceWord] = (short) (existingWidths[sourceWord] + 8);
                                    }
                                }
                            }
                            existingWidths[sourceWord] = (short) (existingWidths[sourceWord] + GameMain.charWidths[32]);
                            wordCount++;
                            int translatedWord = 0;
                            // Translation words use charWidths per character with the same space
                            // rule; their count is not kept, so the layout follows the source word
                            // count.
                            for (int i = 0; i < m_currentSentenceTo; i++) {
                                char c = this.mainCanvas.translatedText[i];
                                if (c == '|') {
                                    if (translatedWord != 0) {
                                        newWidths[translatedWord] = (short) (newWidths[translatedWord] + GameMain.charWidths[32]);
                                    }
                                    translatedWord++;
                                } else {
                                    newWidths[translatedWord] = (short) (newWidths[translatedWord] + GameMain.charWidths[c]);
                                }
                            }
                            newWidths[translatedWord] = (short) (newWidths[translatedWord] + GameMain.charWidths[32]);
                            // Each text line becomes two entries: kind 1 (26 high) and kind 2 (one font line high)
                            int m_curWordWidth = 0;
                            int lineStartWord = 0;
                            int lineWords = 0;
                            for (int word = 0; word < wordCount; word++) {
                                // Each word takes the wider of its two widths. Example with
                                // m_maxPageW 100 and widths 40, 40, 30: the sum reaches 110 at
                                // word 2, so words 0 and 1 become one line and the sum restarts at
                                // 30; the final pair after the loop covers word 2.
                                m_curWordWidth += newWidths[word] > existingWidths[word] ? newWidths[word] : existingWidths[word];
                                // Before each word, if a 26-high row no longer fits above the
                                // bottom margin, a new page starts at the next line index with Y
                                // reset to 2.
                                if (m_currentY + 26 >= this.m_screenHeight - this.mainCanvas.bottomMargin) {
                                    m_pages++;
                                    GameMain.pageFirstLines[m_pages] = (short) GameMain.lineCount;
                                    m_currentY = 2;
                                }
                                // The word != 0 test keeps a first word wider than the line from
                                // producing an empty line.
                                if (m_curWordWidth >= m_maxPageW && word != 0) {
                                    m_curWordWidth = newWidths[word] > existingWidths[word] ? (int) newWidths[word] : (int) existingWidths[word];
                                    GameMain.lineParagraphs[GameMain.lineCount] = (short) m_paragraph;
                                    GameMain.lineParts[GameMain.lineCount] = (short) this.partNumber;
                                    GameMain.lineKinds[GameMain.lineCount] = 1;
                                    // Packs the start word above bit 5 and the word count in the
                                    // low five bits: start 3 with 4 words gives 3 << 5 | 4 = 100.
                                    GameMain.lineWordRanges[GameMain.lineCount] = (short) ((lineStartWord << 5) | lineWords);
                                    GameMain.lineCount++;
                                    // A 26-high row plus a 2-pixel gap; the check after it opens a
                                    // new page if the font-height row would not fit.
                                    m_currentY += 26;
                                    m_currentY += 2;
                                    if (m_currentY + m_currentLH >= this.m_screenHeight - this.mainCanvas.bottomMargin) {
                                        m_pages++;
                                        GameMain.pageFirstLines[m_pages] = (short) GameMain.lineCount;
                                        m_currentY = 2;
                                    }
                                    GameMain.lineParagraphs[GameMain.lineCount] = (short) m_paragraph;
                                    GameMain.lineParts[GameMain.lineCount] = (short) this.partNumber;
                                    GameMain.lineKinds[GameMain.lineCount] = 2;
                                    GameMain.lineWordRanges[GameMain.lineCount] = (short) ((lineStartWord << 5) | lineWords);
                                    GameMain.lineCount++;
                                    m_currentY += m_currentLH;
                                    m_currentY += 2;
                                    if (m_currentY + 26 >= this.m_screenHeight - this.mainCanvas.bottomMargin) {
                                        m_pages++;
                                        GameMain.pageFirstLines[m_pages] = (short) GameMain.lineCount;
                                        m_currentY = 2;
                                    }
                                    // The word that overflowed begins the next line.
                                    lineStartWord += lineWords;
                                    lineWords = 1;
                                } else {
                                    lineWords++;
                                }
                            }
                            // The paragraph's last line is emitted here, since the loop above
                            // emits a line only when a word overflows.
                            GameMain.lineParagraphs[GameMain.lineCount] = (short) m_paragraph;
                            GameMain.lineParts[GameMain.lineCount] = (short) this.partNumber;
                            GameMain.lineKinds[GameMain.lineCount] = 1;
                            GameMain.lineWordRanges[GameMain.lineCount] = (short) ((lineStartWord << 5) | lineWords);
                            GameMain.lineCount++;
                            m_currentY += 26;
                            m_currentY += 2;
                            if (m_currentY + m_currentLH >= this.m_screenHeight - this.mainCanvas.bottomMargin) {
                                m_pages++;
                                GameMain.pageFirstLines[m_pages] = (short) GameMain.lineCount;
                                m_currentY = 2;
                            }
                            GameMain.lineParagraphs[GameMain.lineCount] = (short) m_paragraph;
                            GameMain.lineParts[GameMain.lineCount] = (short) this.partNumber;
                            GameMain.lineKinds[GameMain.lineCount] = 2;
                            GameMain.lineWordRanges[GameMain.lineCount] = (short) ((lineStartWord << 5) | lineWords);
                            GameMain.lineCount++;
                            m_currentY += m_currentLH;
                            // A 4-pixel gap instead of 2 separates paragraphs.
                            m_currentY += 4;
                            // No page is opened when the paragraph's closing newline is the part's
                            // last byte.
                            if (m_currentY + 26 >= this.m_screenHeight - this.mainCanvas.bottomMargin && m_currentPM != GameMain.chapterDataLength - 1) {
                                m_pages++;
                                GameMain.pageFirstLines[m_pages] = (short) GameMain.lineCount;
                                m_currentY = 2;
                            }
                        }
                    }
                    // Steps past the current byte; after a paragraph this is its closing newline.
                    m_currentPM++;
                }
                // Stores the part's length one past the last paragraph number seen so far, marking
                // where that paragraph's bytes end.
                GameMain.paragraphOffsets[m_paragraph + 1] = GameMain.chapterDataLength;
                GameMain.pageFirstLines[m_pages + 1] = (short) (GameMain.lineCount + 1);
                GameMain.lineParts[GameMain.lineCount] = (short) this.partNumber;
                // partNumber, not the loop variable, picks the file; each load replaces
                // chapterData, so lineParts records which part every line came from.
                this.partNumber++;
                if (this.partNumber > GameMain.chapterPartCounts[GameMain.chapterNumber - 1]) {
                    break;
                }
                loadPart(this.partNumber);
            }
            // Leaves part 1 in chapterData, because the header title bytes read below come from
            // part 1's buffer.
            if (GameMain.chapterPartCounts[GameMain.chapterNumber - 1] != 1) {
                loadPart(1);
            }
            int titleWidth = 0;
            int titleEnd = GameMain.titleEnd;
            // Holds " (" + header title + ")", sized by using a pixel width as a character count.
            char[] m_temp_buf = new char[m_maxPageW - GameMain.charWidths[65]];
            m_temp_buf[0] = ' ';
            m_temp_buf[1] = '(';
            int headerWidth = GameMain.charWidths[32] + GameMain.charWidths[40] + GameMain.charWidths[41];
            int titleLength = GameMain.chapterTitles[GameMain.chapterNumber - 1].length();
            try {
                // Sums charWidths over the title's UTF-8 bytes, for as many bytes as the title has
                // characters. A byte above 127 is negative in Java and makes the lookup throw,
                // which lands in the fallback of length plus 10.
                byte[] titleBytes = GameMain.chapterTitles[GameMain.chapterNumber - 1].getBytes("UTF-8");
                for (int i = 0; i < titleLength; i++) {
                    titleWidth += GameMain.charWidths[titleBytes[i]];
                }
            } catch (Exception e) {
                titleWidth = titleLength + 10;
            }
            int m_currentSectionLength = 2;
            // Copies the header title after its opening quote into the buffer from index 2, adding
            // each width to headerWidth, and stops at a quote or when the buffer is nearly full.
            // Without a header, titleStart and titleEnd are 0, nothing is copied and the buffer
            // gives " ()".
            for (int i = GameMain.titleStart + 1; i <= titleEnd - 1; i++) {
                byte b3 = GameMain.chapterData[i];
                if (b3 == 34) {
                    break;
                }
                headerWidth += GameMain.charWidths[b3];
                m_temp_buf[m_currentSectionLength] = (char) b3;
                if (m_currentSectionLength + 2 > m_maxPageW - GameMain.charWidths[65] || b3 == 34) {
                    break;
                }
                m_currentSectionLength++;
            }
            m_temp_buf[m_currentSectionLength] = ')';
            // Uses "N. Title (section)" when it fits with 5 pixels to spare; otherwise the chapter
            // title is dropped, so chapter 3 gives "3. (section)".
            if (headerWidth + titleWidth + 5 <= m_maxPageW - GameMain.charWidths[65]) {
                GameMain.chapterHeader = "" + GameMain.chapterNumber + ". " + GameMain.chapterTitles[GameMain.chapterNumber - 1] + new String(m_temp_buf, 0, m_currentSectionLength + 1);
            } else {
                GameMain.chapterHeader = "" + GameMain.chapterNumber + "." + new String(m_temp_buf, 0, m_currentSectionLength + 1);
            }
            GameMain.pageCount = m_pages;
            // Marked loaded before the cancel check below, which clears it again if Cancel arrived
            // after scanning.
            GameMain.chapterLoaded = true;
            this.mainCanvas.loadRequested = false;
            if (this.cancelled) {
                GameMain.loadAborted = true;
                GameMain.chapterLoaded = false;
                GameMain.lineCount = 0;
                GameMain.loadingChapter = false;
                GameMain.chapterData = null;
            }
            if (!this.cancelled && !GameMain.chapterLoaded) {
                return;
            }
            // Swaps the main canvas's commands from the opening set to the reading set.
            if (GameMain.chapterLoaded) {
                this.mainCanvas.addCommand(this.mainCanvas.midlet.gotoEndCmd);
                this.mainCanvas.addCommand(this.mainCanvas.midlet.gotoStartCmd);
                this.mainCanvas.removeCommand(this.mainCanvas.midlet.openCmd);
                this.mainCanvas.removeCommand(this.mainCanvas.midlet.exitCmd);
                this.mainCanvas.addCommand(this.mainCanvas.midlet.indexCmd);
            }
            this.mainCanvas.repaint();
            this.n_display.setCurrent(this.mainCanvas);
        } catch (OutOfMemoryError e3) {
            this.mainCanvas.showMessage("Could not load chapter! Out of memory?", "Could not load chapter", 1);
            GameMain.chapterData = null;
            GameMain.chapterHeader = null;
            GameMain.loadAborted = true;
            this.mainCanvas.chapterOpen = false;
            GameMain.chapterLoaded = false;
            GameMain.lineCount = 0;
            GameMain.loadingChapter = false;
            this.mainCanvas.repaint();
            this.n_display.setCurrent(this.mainCanvas);
        } catch (Exception e4) {
            e4.printStackTrace();
            GameMain.chapterData = null;
            GameMain.chapterHeader = null;
            GameMain.loadAborted = true;
            this.mainCanvas.chapterOpen = false;
            GameMain.chapterLoaded = false;
            GameMain.lineCount = 0;
            GameMain.loadingChapter = false;
            this.mainCanvas.repaint();
            this.n_display.setCurrent(this.mainCanvas);
        }
    }

    /**
     * Only raises the flag; run notices it at its next check and clears its own state there.
     */
    public void cancel() {
        this.cancelled = true;
    }

    /**
     * Cancel clears the shared chapter state at once and shows the main canvas; if run is still
     * scanning, it stops when it next checks cancelled.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == this.cancelCommand) {
            cancel();
            GameMain.chapterData = null;
            GameMain.requestedChapter = -1;
            GameMain.loadingChapter = false;
            GameMain.chapterLoaded = false;
            GameMain.lineCount = 0;
            GameMain.chapterHeader = null;
            GameMain.loadAborted = true;
            this.mainCanvas.repaint();
            this.n_display.setCurrent(this.mainCanvas);
        }
    }
}
