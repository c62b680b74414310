/*
 * Draws a vertical scroll bar along the canvas's right edge and converts between page numbers and
 * y positions. The owner passes the canvas size at construction, sets the count with setTotal and
 * the current item with setCurrent, then calls paint. Items are numbered from 1. Thumb size and
 * position are recomputed from currentItem on every paint, and hitThumb and itemAt use the values
 * left by the last paint.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Scroll bar for displaying position within a Canvas
 */
public final class ScrollBar {

    private int scrollX, scrollY, barWidth, barHeight;
    private int thumbY, thumbHeight;
    private int trackLength, totalItems, currentItem;
    private int canvasHeight, canvasWidth;
    /**
     * Moves the bar's top and its hit tests down by this many pixels; ReaderCanvas passes 0.
     */
    private int baseOffset;
    private int dragOffset;
            
    public ScrollBar(int width, int height, int baseOffset) {
        this.baseOffset = baseOffset;
        this.canvasWidth = width;
        this.canvasHeight = height;
        barWidth = 6;
        
        // The bar spans the full height less one pixel because drawRect covers height + 1 rows,
        // which keeps the bottom border on screen; trackLength is the same span less baseOffset.
        barHeight = canvasHeight - 1;
        scrollX = canvasWidth - barWidth;
        scrollY = this.baseOffset ;
        trackLength = canvasHeight - baseOffset - 1 ;
    }
    
    public void setTotal(int total){
        setCount(total);
    }
    
    /**
     * Resets the current item to 1 whenever the total is set; an empty owner still has one item,
     * so the divisions by totalItems here and in paint never divide by zero.
     */
    private void setCount(int totalItems){
        try {
            this.totalItems = Math.max(totalItems, 1);
            currentItem = 1;
            
            thumbY = baseOffset;
            thumbHeight = (canvasHeight - 8) / this.totalItems + 8;
        } catch (Exception e){
        }
    }
    
    public int getBarWidth(){
        return barWidth;
    }
    
    public void setBarWidth(int w){
        barWidth = w;
    }

    public final void paint(Graphics g) {
        drawScrollBar(g);
    }
    
    public final void next(){
        if (currentItem + 1 > totalItems){
            return;
        }    
        currentItem += 1;
    }

    /**
     * Ignores indexes above totalItems; zero or negative indexes are stored as given.
     */
    public final void setCurrent(int index){
        if (index > totalItems){
            return;
        }   
        currentItem = index;
    }
    
    public final void previous(){
        // Never moves below item 1.
        if (currentItem - 1 <= 0){
            return;
        }  
        currentItem -= 1;
    }
    
    public void setDragOffset(int offset){
        dragOffset = offset;
    }
    
    public int getDragOffset(){
        return dragOffset;
    }
    public void setBaseOffset(int offset){
        baseOffset = offset;
        scrollY = baseOffset;
        trackLength = canvasHeight - baseOffset - 1;
    }
    public int getTrackLength(){
        return trackLength;
    }
    public int getThumbHeight(){
        return thumbHeight;
    }
    /**
     * Track length less one item's share. Example: track 299 with 3 items gives 299 - 99 = 200.
     */
    public int getThumbTravel(){
        int quotient = trackLength/totalItems;
        return trackLength - quotient;
    }
    
    public void resetDrag(){
        dragOffset = 0;
    }

    public final void reset(boolean start) {
        currentItem = 1;
    }

    /**
     * Tests x only against the bar's left edge, so any x to its right counts; y is checked
     * inclusively against the thumb range from the last paint, shifted by baseOffset and
     * dragOffset.
     */
    public boolean hitThumb(int x, int y){
        if ((x >= scrollX)
            && (y >= thumbY + baseOffset + dragOffset) && (y <= (thumbY + thumbHeight + baseOffset + dragOffset))){
            return true;
        }
        return false;
    }

    public boolean inTrack(int x, int y){
        if (x >= scrollX){
            return true;
        }
        return false;
    }
    
    /**
     * Maps y to a 1-based item. A y on the thumb returns the current item so a small drag does not
     * change page; otherwise y * totalItems / trackLength + 1, capped at totalItems. Example:
     * track 299, 3 items, y 150: 450 / 299 = 1, so item 2.
     */
    public int itemAt(int y){
        if (totalItems == 1){
            return 1;
        }
        if (y >= canvasHeight){
            return totalItems;
        }
        
        if (y <= 0){
            return 1;
        }
        if (((y >= thumbY + baseOffset + dragOffset)  
                && (y <= (thumbY + thumbHeight + baseOffset + dragOffset)))
            || (y >= canvasHeight)){
            //On thumb
            return currentItem;
        } 
        
        //convert y to item
        int item = (y * totalItems / trackLength) + 1;
        if (item > totalItems){
            item = totalItems;
        }
        return item;
    }

    private void drawScrollBar(Graphics g) {
        //Draw the scrollbar here
        //Draw background
        g.setColor(0xffffff);
        g.fillRect(scrollX, scrollY, barWidth - 1, barHeight);
        
        //Draw border
        g.setColor(0x000000);
        g.drawRect(scrollX, scrollY, barWidth - 1, barHeight);
        
        //Draw Gradient
        int[] colors = new int[] {0x4F4F4F, 0xA9A9A9, 0xCCCCCC, 0xCCCCCC, 0x000000, 0x000000};
        drawGradient(g, colors, scrollX + 1, scrollY + 1, 
                                scrollX + barWidth - 1, scrollY + barHeight - 1 );
        
        // The thumb is one item's share of the track plus 8 pixels so it stays large enough to
        // grab, and it starts at the top of the current item's share. It is then cut to end at
        // barHeight. Example: track and bar 299, 3 items, item 3: height 107 at y 199, cut to 100.
        thumbHeight = (trackLength / totalItems) + 8;
        if (currentItem - 1 <= 0){
            thumbY = 0;
        }else { 
            thumbY = ((currentItem-1) * trackLength / totalItems);
        }
        
        if (thumbY + thumbHeight > barHeight){
            thumbHeight = barHeight - thumbY;
        }
        
        //Draw the selector here
        g.setColor(0x000000);
        g.drawRect(scrollX, thumbY, barWidth, thumbHeight);
        colors = new int[] { 0x99ccff, 0x3399ff, 0x3366cc, 0x003366, 0x000000, 0x003333 };
        drawGradient(g, colors, scrollX + 1, thumbY + 1, 
                                scrollX + barWidth - 1, thumbY + thumbHeight - 1);
        g.setColor(0x99ccff);
        g.drawLine(scrollX + 1, thumbY + 1, scrollX + barWidth - 2, thumbY + 1);
        g.setColor(0x3399ff);
        g.drawLine(scrollX + 2, thumbY + 2, scrollX + barWidth - 3, thumbY + 2);
        
        g.setColor(0x003366);
        g.drawLine(scrollX + 2, thumbY + thumbHeight - 1, scrollX + barWidth - 2, thumbY + thumbHeight - 1);
        
        //Draw thumb symbol
        g.setColor(0x99ccff);
        int yy = thumbY + (thumbHeight >> 1);
        g.drawLine(scrollX + 2, yy, scrollX + barWidth - 3, yy);
        if (yy - 2 > thumbY + 1 ) {
            g.drawLine(scrollX + 2, yy - 2, scrollX + barWidth - 3, yy - 2);
            g.drawLine(scrollX + 2, yy + 2, scrollX + barWidth - 3, yy + 2);
        }
    }
    
    /**
     * Draws one vertical line per x from startX to endX inclusive, using the next colour each
     * time, so it needs at least endX - startX + 1 colours; with barWidth 6 the bar and thumb use
     * 5 of the 6.
     */
    public void drawGradient(Graphics g, int[] colors, int startX, int startY, int endX, int endY){
        int index = 0;
        for (int x = startX; x <= endX; x++)
        {
            g.setColor(colors[index]);
            index += 1;
            
            g.drawLine(x, startY, x, endY);
        }
    }
    
    

}
