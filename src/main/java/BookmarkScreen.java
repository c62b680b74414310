/*
 * Lists two bookmark slots kept in a record store and either jumps to the chapter and page saved
 * in the chosen slot or saves the current chapter and page into it, depending on the mode given to
 * the constructor. The constructor opens the store and loadBookmarks reads each slot's
 * "chapter,page" text into bookmarks and a display label into labels. Select, FIRE and the listed
 * raw keys all route to gotoBookmark or saveBookmark, which use slot index getChapter() - 1.
 * Saving into a filled slot first shows a Yes/No form whose Yes calls saveBookmark(true).
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

public class BookmarkScreen extends ReaderCanvas implements CommandListener 
{
	private GameMain game;
	/**
	 * Fixes the size of both arrays below when the fields are initialised, so slots are bmark0 and
	 * bmark1.
	 */
	private int slotCount = 2;
	/**
	 * Each entry holds the raw "chapter,page" record text for its slot; a null entry makes
	 * loadBookmarks label the slot empty and gotoBookmark report it missing.
	 */
	private String[] bookmarks = new String[slotCount];
	
	private String[] labels = new String[slotCount];
	
	static final int MODE_GOTO = 1;
	static final int MODE_SAVE = 2;
	
	/**
	 * Any value other than MODE_GOTO or MODE_SAVE makes every selection do nothing.
	 */
	int mode = 0;
	
	String screenTitle = null;

	private final Command selectCommand = new Command("Select", Command.SCREEN, 1);
	private final Command yesCommand = new Command("Yes", Command.OK, 1);
	private final Command noCommand = new Command("No", Command.CANCEL, 1);
	private final Command cancelCommand = new Command("Cancel", Command.BACK, 2);

	private final StringItem overwriteWarning = new StringItem("", "Overwrite existing bookmark?");
	private Form overwriteForm = null;
	
	RecordStore store = null;
	
	/**
	 * The store opened here is closed again by cancel, after a jump or after a save.
	 */
	public BookmarkScreen(GameMain game, int mode) 
	{
		super(game);
		
		store = RecordStoreUtil.openStore();
		
		this.game = game;
		this.mode = mode;
		
		screenTitle = "Goto Bookmark";
		addCommand(selectCommand);
		addCommand(cancelCommand);
		
		if (mode == MODE_SAVE)
            screenTitle = "Save Bookmark";
		
		setCommandListener(this);
		super.setColumns(1);
		loadBookmarks();
		title = screenTitle;
    }
	
	

	public void paint(Graphics g)
	{
		// Set again before each paint, so the single-column layout holds whatever the base class
		// changed.
		super.setColumns(1);
		super.paint(g);
	}
	
	
	public void commandAction(Command c, Displayable d)
	{
		if (c == cancelCommand)
		{
			// The store is opened only in the constructor, so once it is closed here a new screen
			// is needed to read or save again.
			game.display.setCurrent(game);
			
			try
			{ RecordStoreUtil.closeStore(store); } catch (Exception e) {}
		}
		
		else if (c == selectCommand)
		{
			if (mode == MODE_GOTO) gotoBookmark();
			else if (mode == MODE_SAVE) saveBookmark(false);
		}
		
		else if (c == yesCommand) saveBookmark(true);
		else if (c == noCommand) game.display.setCurrent(this);
		
	}
	
	public final void keyPressed(int keyCode)
	{
		super.keyPressed(keyCode);
		int gameAction = getGameAction(keyCode);
		
		// Keys 10 and 13, # and * are matched on the raw key code before the game action, and
		// return so the selection is not run a second time below.
		switch (keyCode)
		{
			case 10 :
			case 13 :
			case 35 :
			case 42 :
			{
				if (mode == MODE_GOTO) gotoBookmark();
				else if (mode == MODE_SAVE) saveBookmark(false);
				return;
			}
		}

		switch (gameAction)
		{
			case FIRE :
			{
				if (mode == MODE_GOTO) gotoBookmark();
				else if (mode == MODE_SAVE) saveBookmark(false);
			}
		}
	}

	
	public final void keyRepeated(int keyCode)
	{
		super.keyRepeated(keyCode);
	}

	

	//*********************** BOOKMARK-RELATED FUNCTIONS	
	
	
	public final void loadBookmarks()
	{
		String bookmarkPrefix = "bmark";
		
		try
		{
			// Reads through the screen's own open store: a second open, once closed, would close
			// it too on a phone that does not count opens.
			for (int i=0; i<slotCount; i++)		
			{
				// Slot i is read from the record named "bmark" + i, for example "bmark1" for the
				// second slot.
				bookmarks[i] = RecordStoreUtil.getStringRecord(store, bookmarkPrefix + i, "");
				
				if (bookmarks[i] == null)
					labels[i] = " <empty>";
				else
				{
					DelimitedList list = new DelimitedList(bookmarks[i], ',');
					
					int chapter;
					String page;
					
					try
					{ chapter = Integer.parseInt(list.getString(0)); }
					catch (Exception e) {chapter = 1; }	//default chapter = 1
					
					page = list.getString(1);
					
					// For chapter 2 and page "5", the full chapter title plus ", Page 5" is used
					// when narrower than the screen, else the shorter "Surah 2, Pg 5".
					if (game.font.stringWidth(GameMain.chapterTitles[chapter-1] + ", Page " + page) < game.screenWidth)
						labels[i] = GameMain.chapterTitles[chapter-1] + ", Page " + page;
					else
					labels[i] = "Surah " + chapter + ", Pg " + page;
				}
			}
		} catch (Exception e) {}
		
		// Runs even if the loop stopped on an exception, so slots after the failing one keep
		// whatever labels they held before.
		super.setLines(labels);
	}
	
	private final void gotoBookmark()
	{
		if (bookmarks[getChapter() - 1] == null)
		{
			game.showMessage("Bookmark not found!", "No bookmark found!", 1);
			return;
		}
		
		DelimitedList list = new DelimitedList(bookmarks[getChapter() - 1], ',');
		
		String page;
		int chapter;
		
		// An unparsable chapter falls back to 1, and an unparsable page to page 1 below.
		try { chapter = Integer.parseInt(list.getString(0)); }
		catch (Exception e) { e.printStackTrace(); chapter = 1; }
		
		page = list.getString(1);
		
		GameMain.chapterNumber = chapter;
		
		try { GameMain.currentPage = Integer.parseInt(page); }
		catch (Exception e) { GameMain.currentPage = 1; }
		
		// These flags and pageDirty make the main canvas reload and repaint at the bookmarked page
		// once it is shown again.
		GameMain.reloadPending = true;
		GameMain.previousChapter = ReaderCanvas.lastChapter;
		
		GameMain.loadError = false;
		GameMain.paused = false;
		
		game.display.setCurrent(game);
		
		try	{ RecordStoreUtil.closeStore(store); }
		catch (Exception e) {}
		
		game.pageDirty = true;
		game.showChapterPage();
		game.repaint();
	}
	
	
	private final void saveBookmark(boolean overwrite)
	{
		// A filled slot is only written after the Yes command calls back with overwrite set to
		// true.
		if (bookmarks[getChapter() - 1] != null && !overwrite)
		{
			overwriteForm = new Form("Overwrite Bookmark");
			
			// A fresh item each time: the one shown before still belongs to the earlier form.
			overwriteForm.append(overwriteWarning.getText());
			overwriteForm.addCommand(yesCommand);
			overwriteForm.addCommand(noCommand);
			
			overwriteForm.setCommandListener(this);
			
			game.display.setCurrent(overwriteForm);
			
			return;
		}
		
		try
		{
			// Written as "chapter,page", for example "3,12", the same layout loadBookmarks and
			// gotoBookmark split on the comma.
			String bMarkData = GameMain.chapterNumber + "," + GameMain.currentPage;
			RecordStoreUtil.putStringRecord(store, "bmark" + (getChapter() - 1), bMarkData);
		}
		
		catch (Exception e) 
		{ 
			e.printStackTrace();
			game.showMessage("Could not save bookmark! Make sure there's enough space.", "Bookmark not set", 1);
			// On failure the store stays open and this screen stays current, so the user can
			// choose again.
			loadBookmarks();
			return;
		}
		
		// Labels are reloaded before closing because loadBookmarks reads through this open store.
		loadBookmarks();
		try	{ RecordStoreUtil.closeStore(store); }
		catch (Exception e) {}
		game.display.setCurrent(game);
		game.showMessage("Bookmark saved successfully", "Bookmark Saved", 2);
	}


	public void pointerPressed(int x, int y)
	{
		super.pointerPressed(x, y);
	}


	public void pointerReleased(int x, int y)
	{
		super.pointerReleased(x, y);
	}


	public void pointerDragged(int x, int y)
	{
		super.pointerDragged(x, y);
	}

	
}
