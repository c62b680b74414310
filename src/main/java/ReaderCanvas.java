/*
 * Draws a paged list of numbered text entries from lines under a centred title, with a ScrollBar
 * on the right, and moves a highlight bar over them by keys or pointer. The first paint calls
 * layout, which builds fonts, picks one or two columns and computes the page geometry. Later
 * paints draw only the current page. The static chapter field is the 1-based number of the
 * selected entry and page is the 1-based page. keyPressed, updatePage and the pointer handlers
 * keep cursorY, highlightOffset and page in step with chapter. In two columns, odd entries sit on
 * the left and even ones on the right.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas that lists entries in one or two columns with a scroll bar.
 */
public class ReaderCanvas extends GameCanvas implements CommandListener {
    
    private GameMain screen;
    /**
     * Static, so the selection is shared by every ReaderCanvas and readable from other classes;
     * the constructor resets it to 1.
     */
    public static int  chapter;
    /**
     * The chapter last opened for reading; GameMain sets it whenever it loads a chapter.
     */
    public static int lastChapter;
    public static int verse;
    public static int chapterNumWidth = 0;
    /**
     * Must be set before the first paint, because layout measures it and paint draws it.
     */
    public static String title = null;
    public int lineHeight, smallLineHeight;
    private int totalPages;
    private int verseNumX;
    private int rightColumnX;
    private int page;
    private int contentTop, contentBottom, linesPerPage;
    public int textX;
    private int secondTextX;
    private int highlightOffset;
    private int cursorY;
    private int titleWidth;
    /**
     * Always 1 or 2; many formulas shift by columns - 1 to turn it into a factor of 1 or 2, so no
     * other value works with them.
     */
    private int columns = 2;
    private int longestLineWidth = 0;
    public ScrollBar scrollBar;
    public int scrollBarWidth;
    public boolean pointerMoved = false;
    public boolean dragging = false;
    private int selectedIndex = 0;
    private int lastLineY = 0;

    public int canvasWidth;
    public int canvasHeight;
    private int titleHeight;
    public int fontSize = Font.SIZE_SMALL;
    public Font normalFont;
    public Font smallFont;
    public Font titleFont;
    
    int numberHalfWidth = 0;
    public String[] lines = null;
    
    private boolean wrapped = false;
    /**
     * Tables for the two-row layout: wrappedFlags marks entries drawn on two rows, lineStartIndex
     * holds each entry's 0-based page, wrapOffset holds its row on that page, and pageEndIndex
     * holds the exclusive end entry of each page.
     */
    private static char[] wrappedFlags;
    private static short[] lineStartIndex; 
    private static short[] pageEndIndex;
    private static short[] wrapOffset;
    
    /**
     * laidOut makes paint call layout only once; columnsFixed stops layout from replacing a column
     * count given through setColumns.
     */
    boolean laidOut = false;
    boolean columnsFixed = false;
    
    public ReaderCanvas(GameMain parent) {
        // Passing false keeps ordinary key events, so keyPressed and keyRepeated are delivered to
        // this canvas.
        super(false);
        this.screen = parent;
        chapter = 1;
        this.linesPerPage = 1;
        this.page = 1;    
    }

    /**
     * The array is kept as passed; layout reads its length for the page count, so it must be set
     * before the first paint.
     */
    public final void setLines(String[] words){
        this.lines = words;
    }
    
    public final void refresh(){
        repaint();
    }
    
    private final void layout(Graphics g){
     try {   
        // The title font below uses SIZE_MEDIUM instead of fontSize.
        normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize);
        
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        
        // A measured sample string is taken as the expected widest entry; it is compared below
        // with the usable width to decide whether the two-row pass runs.
        longestLineWidth = normalFont.stringWidth("10 1st of ramadan long enough");
        numberHalfWidth = normalFont.stringWidth("37") >> 1;
        
        // The scroll bar is rebuilt on every layout with the current canvas size, so its width is
        // known before column positions are worked out.
        scrollBar = new ScrollBar(canvasWidth, canvasHeight, 0);
        scrollBarWidth = scrollBar.getBarWidth();
        String columnText = "10 Zakah on Commercial assets  12 Zakah on Commercial assetss";
        // Two columns are kept only if the canvas is at least 176 pixels wide and a sample
        // two-entry row plus 5 pixels fits beside the bar. Example: on a 240-wide screen with a
        // 6-pixel bar, the sample must measure at most 229 pixels.
        if ( !columnsFixed) {
            columns = 2;
            int textWidth = normalFont.stringWidth(columnText);
            textWidth += 5;
            if ((canvasWidth < 176) || (textWidth > canvasWidth - scrollBarWidth)){
                columns = 1;
            }
        }
        
        titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        titleHeight = titleFont.getHeight();
        titleWidth = titleFont.stringWidth(title);
        
        lineHeight = normalFont.getHeight();
        smallLineHeight = smallFont.getHeight();
        
        chapterNumWidth = normalFont.stringWidth("15");
        
        // contentBottom equals the height of the area below the title band, which is titleHeight
        // plus 2 pixels.
        contentBottom = canvasHeight - (titleHeight + 2);
        contentTop = titleHeight + 2;
        
        // One extra row is allowed when the remainder is within a pixel of a full line. Example:
        // contentBottom 279 and lineHeight 14 give 19 rows with remainder 13, which is at least
        // 13, so 20 rows.
        linesPerPage = contentBottom / lineHeight;
        if ((contentBottom % lineHeight) >= (lineHeight - 1)){
            linesPerPage += 1;
        }
        
        // Numbers start at x 5 and text follows after the width of a two-digit number plus 2. The
        // right column starts near mid-width, moved right by half the indent and left by the bar
        // width and 2. Example: width 240, textX 20, bar 6: 120 + 10 - 2 - 6 = 122.
        verseNumX = 5;
        textX = verseNumX + chapterNumWidth + 2;
        
        rightColumnX = (canvasWidth >> 1) + (textX >> 1)  - 2 - scrollBarWidth ;
        secondTextX = rightColumnX + chapterNumWidth + 2;
        
        // Ceiling division of entries, or of entry pairs in two columns, where an odd last entry
        // takes a row of its own. Example: 114 entries, 20 rows, two columns: 57 / 20 = 2, and
        // 40 < 57, so 3 pages.
        if (columns == 1) {
            totalPages = lines.length / linesPerPage;
            if(totalPages * linesPerPage < lines.length){
                totalPages += 1;
            }
        } else {
            totalPages = (lines.length >> 1) / linesPerPage;
            if(totalPages * linesPerPage < ((lines.length + 1) / 2)){
                totalPages += 1;
            }
        }
        
        // Layout always restarts at the first page and entry, and updatePage then places the
        // cursor for that entry.
        page = 1;
        chapter = 1;
        
        
        updatePage();
        
        //Work out which lines need two rows and where each page ends
        // Runs only when the sample width may not fit. It walks every entry once and gives two
        // rows to entries whose text reaches the usable width. It closes a page when the next row
        // would pass canvasHeight, and the page count becomes the number of pages recorded.
        if ((longestLineWidth + textX) >= (canvasWidth - scrollBarWidth - 5)){
            wrappedFlags = new char[lines.length];
            lineStartIndex = new short[lines.length];
            wrapOffset = new short[lines.length];
            pageEndIndex = new short[lines.length + 2];
            int yy = contentTop;
            int pageNo = 0;
            int lineCount = 0;
            int i = 0;
            for (i = 0; i < lines.length; i++){
                lineStartIndex[i] = (short)pageNo;
                if (normalFont.stringWidth(lines[i]) >= (canvasWidth - scrollBarWidth - 5 - textX)){
                    wrappedFlags[i] = 1;
                    wrapOffset[i] = (short)lineCount;
                    yy += (lineHeight << 1);
                    lineCount += 2;
                    
                    if (yy + lineHeight > canvasHeight){
                        pageEndIndex[pageNo] = (short)(i + 1);
                        pageNo += 1;
                        lineCount = 0;
                        yy = contentTop;
                    }
                } else {
                    wrappedFlags[i] = 0;
                    yy += lineHeight;
                    wrapOffset[i] = (short)lineCount;
                    lineCount += 1;
                    
                    if (yy + lineHeight > canvasHeight){
                        pageEndIndex[pageNo] = (short)(i + 1);
                        pageNo += 1;
                        lineCount = 0;
                        yy = contentTop;
                    }
                }
            }
            //finish off the page, unless the last entry closed one
            if (lineCount > 0) {
                pageEndIndex[++pageNo] = (short)i;
            }
            
            totalPages = pageNo;
            wrapped = true;
        }
     } catch (Exception e){
        e.printStackTrace();
     }
        laidOut = true;
        
    }
    
    public void setColumns(int columns){
        this.columns = columns;
        columnsFixed = true;
    }
    
    public void paint(Graphics g) {
        try {
        // Nothing is drawn until setLines has supplied entries; layout needs them for the page
        // count.
        if (lines == null){
            return;
        }
        if ( !laidOut){
            this.layout(g);
        }
               
        //Clear background
        g.setColor(0xffffff);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
   
        g.setColor(0x9910);
        
        g.setFont(titleFont);
        
        // Centres the title; anchor 0 means TOP|LEFT in MIDP, so the title's top edge sits at y 1.
        int tX = (canvasWidth - titleWidth) >> 1;
        
        g.drawString(title, tX, 1, 0);
        
        // Index of the page's first entry: each page holds linesPerPage rows of two entries, or of
        // one in a single column. Example: page 3, 20 rows, two columns gives index 80, so the
        // left column shows 81, 83 and so on.
        int index = (page - 1) * (linesPerPage << 1);
        
        if (columns == 1){
            index = (page - 1) * linesPerPage;
        }
        
        
        int i = index;
        int count = 0;
        int y = contentTop;
        
        g.setFont(normalFont);
        
        // updatePage runs on every paint and rederives page, cursorY and highlightOffset from
        // chapter, so whatever the key handlers set for these is replaced before drawing.
        updatePage();

        //Draw the cursor
        g.setColor(0xffcc33);
        // The highlight is filled before the text so the text stays on top; in two columns it
        // spans the left column's width, and highlightOffset shifts it onto the right column.
        if (columns == 1){
            g.fillRect(highlightOffset, cursorY, canvasWidth - 4 - scrollBarWidth, lineHeight);
        } else {
            g.fillRect(highlightOffset, cursorY, rightColumnX - 4, lineHeight);
        }
        g.setColor(0x9910);
        
        // Each row draws the left entry with number i + 1 and, in two columns, the next entry with
        // number i + 2. A missing right entry at the end is skipped by the inner catch, while a
        // missing left entry ends the loop.
        for (int row = index;
                row < index + linesPerPage 
                && count <= linesPerPage << 1 ; row++){
            try {
                g.setColor(0x000000);
                g.drawString(lines[i], textX, y, 0);
                if (columns == 2) {
                    try {
                        g.drawString(lines[i + 1], secondTextX, y, 0);
                        g.drawString(String.valueOf(i + 2), rightColumnX, y, 0);
                    } catch (Exception e){
                        
                    }
                }
                
                g.setColor(0x9910);
                g.drawString(String.valueOf(i + 1), verseNumX, y, 0);
            } catch (Exception e){
                break; 
            }
            i += columns;
            count += columns;
            y += lineHeight;
            // Ends as the y just below the last drawn row; pointer taps at or below it are
            // ignored.
            lastLineY = y;
        }
        g.setColor(0x000000);
        g.setFont(normalFont);
        
        // setTotal also resets the bar's current item to 1, so setCurrent has to follow it on
        // every paint.
        scrollBar.setTotal(totalPages);
        scrollBar.setCurrent(page);
        scrollBar.paint(g);
       } catch (Exception e){
            e.printStackTrace();
        }
    }

    public final int getChapter() {
        return chapter;
    }

    public void keyPressed(int keyCode) {
        try {
        // Only keys that the device maps to the LEFT, RIGHT, UP or DOWN game actions are handled;
        // all others fall through.
        switch (getGameAction(keyCode)) {
            // LEFT and RIGHT only switch columns within a row in two-column mode. RIGHT adds 1 to
            // chapter and moves the highlight right; LEFT undoes that. At a column edge nothing
            // changes.
            case LEFT: {
                if (columns > 1){
                    if (highlightOffset != 0) {
                        highlightOffset = 0;
                        chapter -= 1;
                        repaint();
                    }
                }
                break;
            }
            
            case RIGHT: {
                if (columns > 1){
                    if (chapter + 1 <= lines.length){
                        if ( highlightOffset == 0) {
                            highlightOffset = secondTextX - 4 - 2 - this.chapterNumWidth;
                            chapter += 1;
                            repaint();
                        }
                    }
                }
                break;
            }
            
            case UP: {
                // In two-row mode, while the previous entry is on the same page, the cursor rises
                // by one or two rows according to that entry's flag. Crossing a page recomputes
                // cursorY by summing the row heights from the page's first entry.
                if (wrapped){
                    if ((chapter - 1 > 0 ) && (lineStartIndex[chapter - 2] == lineStartIndex[chapter - 1])){
                        if (wrappedFlags[chapter - 2] == 1){
                            cursorY -= (lineHeight << 1);
                        } else {
                            cursorY -= lineHeight;
                        }
                    } else {
                        if (chapter - 1 <= 0) {
                            page = lineStartIndex[lines.length - 1] + 1;
                        } else {
                            page = lineStartIndex[chapter - 2] + 1;
                        }

                        short startIndex = 0;

                        if (page == 1) {
                            startIndex = 0;
                        } else {
                            startIndex = pageEndIndex[page - 2];
                        }
                        int endIndex = pageEndIndex[page - 1] - 1;

                        if (endIndex <= 0) {
                            endIndex = lines.length;
                        }

                        cursorY = contentTop;
                        for (int i = startIndex; i < endIndex; i++) {
                            if (wrappedFlags[i] == 1) {
                                cursorY += lineHeight << 1;
                            } else {
                                cursorY += lineHeight;
                            }
                        }
                    }
                } else {
                    // Moves up one row. From the top row it turns to the previous page, and from
                    // page 1 it wraps to the last page with chapter set past the end so the
                    // subtraction below lands on one of the last entries: with 114 entries in two
                    // columns, 114 or 113.
                    if (cursorY - lineHeight >= contentTop){
                        cursorY -= lineHeight;
                    } else {
                        cursorY = contentBottom + 6;
                        page -= 1;
                        if (page < 1){
                            if (highlightOffset == 0){
                                chapter = lines.length + columns;
                            } else {
                                chapter = lines.length - 1 + columns;
                            }
                            page = totalPages;
                        }
                    }
                }
                // Each UP step moves the selection back one row, that is columns entries; zero or
                // below wraps to the last entry.
                chapter -= columns;
                if (chapter <= 0){
                    chapter = lines.length;
                }
                // The bar moves back one item per keystroke, but paint then overwrites it with
                // setCurrent(page).
                scrollBar.previous();
                if ( !wrapped) {
                    updatePage();
                }
                repaint();
                break;
            }
                
            case DOWN: {
                // << binds looser than -, so this is linesPerPage << (columns - 1), the entries
                // per page, times page: the last entry number on this page. Example: 20 rows, two
                // columns, page 2 gives 80, clamped below to the list length.
                int pageTotalLines = (linesPerPage << columns - 1) * page;
                if (wrapped) {
                    pageTotalLines = pageEndIndex[page - 1];
                }
                
                if (pageTotalLines == 0) {
                    pageTotalLines = lines.length;
                }

                if (pageTotalLines > lines.length) {
                    pageTotalLines = lines.length;
                }
                
                // If the next row is still on this page, only the cursor moves. Otherwise the page
                // advances, and past the last page it returns to page 1 with chapter set so the
                // addition below gives 1 for the left column or 2 for the right.
                if (chapter + columns <= pageTotalLines) {
                    if (wrapped) {
                        if (wrappedFlags[chapter - 1] == 1) {
                            cursorY += lineHeight << 1;
                        } else {
                            cursorY += lineHeight;
                        }
                    } else {
                        cursorY += lineHeight;
                    }
                } else {
                    cursorY = contentTop;
                    page += 1;
                    if (page > totalPages){
                        if (highlightOffset == 0){
                            chapter = 1 - columns;
                        } else {
                            chapter = 2 - columns;
                        }
                        page = 1;
                    }
                }
                chapter += columns;
                scrollBar.next();
                if ( !wrapped) {
                    updatePage();
                }
                repaint();
                break;
            }
        }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Only UP and DOWN repeat while held, each repeat handled as a fresh press.
     */
    public void keyRepeated(int keyCode) {
        
        int key = getGameAction(keyCode);
        
        if (key == UP || key == DOWN){
            keyPressed(keyCode);
        }
    }
    
    /**
     * Keeps the column of the current selection: in two columns an even chapter goes to entry 2;
     * an odd one, or any in one column, to entry 1.
     */
    public final void resetToStart(){
        cursorY = contentTop;
        page = 1;
        if (chapter % 2 == 0 && columns == 2){
            chapter = 2;
        } else {
            chapter = 1;
        }
        repaint();
    }
        
    /**
     * Selects the last entry whatever the column; in two-row mode the page comes from
     * that entry's page table instead of totalPages.
     */
    public final void goToEnd(){
        cursorY = contentBottom + 6;
        page = totalPages;
        chapter = lines.length;
        if (wrapped){
            page = lineStartIndex[lines.length - 1] + 1 ;
        }
        repaint();
    }
    
    public void commandAction(Command command, Displayable displayable) {
    }
    
    public final void updatePage(){
       try {
        // When the page's first index equals the last entry's index, chapter is moved on by one;
        // the clamp below keeps it within the list.
        if (columns == 2) {
            int firstIndex = (page - 1) * (linesPerPage << 1);
            
            if (firstIndex == lines.length - 1){
                chapter += 1;
            }
        }
        if (chapter > lines.length) {
                chapter = lines.length;
                }
        
        cursorY = contentTop;
        highlightOffset = 0;
        // Even entries sit in the right column, so the highlight starts at secondTextX - 4 - 2 -
        // chapterNumWidth, which works out to rightColumnX - 4.
        if (chapter % 2 == 0 && columns == 2) { // if it's an even number
            highlightOffset = secondTextX - 4 - 2 - this.chapterNumWidth;
        } else {
            highlightOffset = 0;
        }
        
        // Ceiling of rows over linesPerPage: chapter is halved in two columns, divided by rows,
        // then bumped when rows remain or an odd entry sits on the boundary. Example: two columns,
        // 20 rows, chapter 41: 20 / 20 = 1, 20 equals 20 and 41 is odd, so page 2.
        page = chapter >> columns - 1;
        page = page / linesPerPage;
        
        // Round up to the page that holds the selected entry
        if ((page * linesPerPage) < (chapter / columns) 
            || ( page * linesPerPage ) == (chapter / columns) && ( chapter % columns != 0 ) ) {
            page += 1;
        }       
            
        if (page == 0){
            page = 1;
        } 
        
        // Position within the page, turned into a 1-based row by ceiling halving in two columns,
        // then made 0-based. Example: chapter 44 on page 2 with 20 rows: 44 - 40 = 4, 4 >> 1 = 2,
        // so the cursor sits one line below contentTop.
        int yOffset = chapter - ((page - 1) * (linesPerPage << columns - 1));
        int x = 0;
        if (yOffset != 0 ){
            x = yOffset >> columns - 1;
            if (x << columns - 1 < yOffset){
                x += 1;
            }
        }
        yOffset = x;
        yOffset -= 1;
        
        cursorY += (lineHeight * yOffset);
       } catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Gives an entry's cursor y on the current page, without updatePage's ceiling step; the extra
     * decrement applies only in the right column or in one column. pointerReleased calls
     * updatePage right after it, which sets cursorY again from chapter.
     */
    private int cursorYFor(int index) {
        int yy = contentTop;
        int yOffset = index - ((page - 1) * (linesPerPage << columns - 1));
        yOffset = yOffset >> columns - 1;
        if  (highlightOffset > 0 || columns == 1){
            yOffset -= 1;
        }
        yy += lineHeight * yOffset;
        return yy;
    }

    /**
     * Finds the 1-based row under y by stepping down from contentTop; a y exactly on a row
     * boundary counts as the upper row. In two columns the row gives entry 2i, and a tap left of
     * the right column's highlight edge gives the odd entry before it. Example: page 1, third row,
     * left side gives 6 - 1 = 5. Unless the pointer has moved, it also moves the highlight to the
     * tapped column.
     */
    private int verseIndexAt(int x, int y) {
        int yy = contentTop;
        int i = 1;
        while (yy <= canvasHeight) {
            if (y >= yy && y <= yy + lineHeight) {
                break;
            }
            yy += lineHeight;
            i++;
        }
        int index = 1;
        if (columns == 1){
            index =  ((page - 1) * linesPerPage) + i;
        } else if (columns == 2){
            index =  ((page - 1) * (linesPerPage << 1) ) + (i << 1);
            
            if (x >= (secondTextX - 4 - 2 - this.chapterNumWidth)){
                if ( !pointerMoved){
                    highlightOffset = secondTextX - 4 - 2 - this.chapterNumWidth;
                }
            } else {
                index -= 1;
                if ( !pointerMoved){
                    highlightOffset = 0;
                }
            }
        }
        return index;
    }
    
    /**
     * A press on the thumb starts a drag. A press in the list, away from the bar and between
     * contentTop and the last drawn row, selects that entry at once and remembers it so the
     * release can confirm it.
     */
    public void pointerPressed(int x, int y) {
        if (scrollBar.hitThumb(x, y)){
            dragging = true;
        }
        if ( !scrollBar.inTrack(x, y) && y > contentTop && y < lastLineY) {
            chapter = selectedIndex = verseIndexAt(x, y);
            updatePage();
            repaint();
        }
    }
    
    /**
     * Releasing over the bar jumps to the page under y and keeps the same offset within the page.
     * Example: two columns, 20 rows, chapter 45 on page 2, released at page 3: offset 45 - 40 = 5,
     * so the new chapter is 80 + 5 = 85.
     */
    public void pointerReleased(int x, int y) {
        dragging = false;
        if (scrollBar.inTrack(x, y)){
            int cindex = chapter;

            if (chapter < ((page - 1) * (linesPerPage << columns - 1))
                ){
            } else {
                cindex = chapter - ((page - 1) * (linesPerPage << columns - 1));
            }

            page = scrollBar.itemAt(y);

            scrollBar.setCurrent(page);


            chapter = ((page - 1) * (linesPerPage << columns - 1)) + cindex;

            // The selection is capped at the last entry.
            if (chapter > lines.length) {
                chapter = lines.length;
            }

            repaint();
        } else if ( !scrollBar.inTrack(x, y) && y > contentTop && y < lastLineY ) {
            // Only a release on the same entry that was pressed reselects it; a release elsewhere
            // only repaints.
            if (verseIndexAt(x, y) == selectedIndex){
                chapter = selectedIndex;
                cursorY = cursorYFor(chapter);
                updatePage();
            }
            
            repaint();
        }
        // Cleared after every release so the next tap can move the highlight again in
        // verseIndexAt.
        pointerMoved = false;
    }
    
    /**
     * While the thumb is dragged, each move inside the canvas height maps y to a page as on
     * release and returns early when the page is unchanged. Any drag sets pointerMoved, which
     * keeps verseIndexAt from moving the highlight.
     */
    public void pointerDragged(int x, int y) {
        pointerMoved = true;
        if ( dragging ){
            if (y > 0 && y < canvasHeight){
                int cindex = chapter;

                if (chapter < ((page - 1) * (linesPerPage << columns - 1))
                    ){
                } else {
                    cindex = chapter - ((page - 1) * (linesPerPage << columns - 1));
                }

                int pagenum = scrollBar.itemAt(y);
                if (page == pagenum){
                    return;
                }
                page = pagenum;

                scrollBar.setCurrent(page);


                chapter = ((page - 1) * (linesPerPage << columns - 1)) + cindex;

                if (chapter > lines.length) {
                    chapter = lines.length;
                }
            }
        }
        repaint();
    }
}
