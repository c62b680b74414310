/*
 * Shows a one-column help menu on a ReaderCanvas and opens a read-only Form for the chosen entry.
 * The constructor hands the menu strings to ReaderCanvas, which draws them and tracks the
 * selection. The Select command or a fire-type key then calls showInfoPage, which reads that
 * selection through getChapter and builds a new Form. Each Form carries backFromFormCommand and
 * reports to this same listener. commandAction therefore moves between the GameMain canvas, this
 * menu and the current Form, all through the shared canvas.display.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

public class HelpMenuScreen extends ReaderCanvas implements CommandListener
{
	/**
	 * Main canvas: its display is used to switch screens, and it is shown again when leaving the
	 * menu.
	 */
	private GameMain canvas = null;
	
    //The root menu
    private String[] menuItems = new String[]
    {
            "About Us",
            "Legal Rights",
            "Earn $$",
            "Other Softwares",
            "Promotion",
            "Support",
            "Suggestion/bugs"
    };
    
    /**
     * Holds the most recently built info page. showInfoPage replaces it on every selection, so
     * only one page is kept at a time.
     */
    private Form form = null;

    private final Command selectCommand = new Command("Select", Command.SCREEN, 1);
    /**
     * Two Back commands are needed because they lead to different places. backToMenuCommand sits
     * on this canvas and returns to GameMain, while backFromFormCommand is added only to the info
     * Forms and returns here.
     */
    private final Command backToMenuCommand = new Command("Back", Command.BACK, 2);
    private final Command backFromFormCommand = new Command("Back", Command.BACK, 1);
    
    
    public HelpMenuScreen(GameMain mainCanvas)
    {
        super(mainCanvas);
        this.canvas = mainCanvas;
        // The sizes are copied from the main canvas so the menu is laid out for the same screen
        // area.
        super.canvasHeight = mainCanvas.screenHeight;
        super.canvasWidth = mainCanvas.screenWidth;
        // This title is a static field of ReaderCanvas, so setting it here changes it for every
        // ReaderCanvas instance.
        ReaderCanvas.title = "About Us";

        //Add commands and setup key presses
        addCommand(selectCommand);
        addCommand(backToMenuCommand);
        setCommandListener(this);

        // ReaderCanvas draws these strings as lines in a single column, and the selection it keeps
        // is read back in showInfoPage.
        super.setLines(menuItems);
        super.setColumns(1);
    }
    
    public void paint(Graphics g)
    {
        super.paint(g);
    }

	public void commandAction(Command navigationCommand,
			Displayable display) {

        // Commands are compared by reference, which works because each is a single final instance
        // created with this screen.
        if(navigationCommand == backToMenuCommand)
        {
        	// Go back to the main menu
            canvas.display.setCurrent(canvas);
            canvas.repaint();
        }
        else if(navigationCommand == this.selectCommand)
        {
            // Perform the selected action
            showInfoPage();
            canvas.repaint();
        }
        else if(navigationCommand == backFromFormCommand)
        {
        	// Go back to the HelpMenu
        	canvas.display.setCurrent(this);
            canvas.repaint();
        }
		
	}
	
    public final void keyPressed(int keyCode)
    {
    	// The superclass handles the key first, so navigation keys move the selection before the
    	// check below runs. A fire-type key then opens the page for the selection as it stands.
    	super.keyPressed(keyCode);
        // Both the raw key code and its game action are tested. The page opens on raw codes 10 or
        // 13, the 5, pound or star key, or any key the device maps to FIRE.
        int key = getGameAction(keyCode);

        //Check fire/enter/select keys
        if(keyCode == 10 || keyCode == 13 || keyCode == KEY_NUM5 || key == Canvas.FIRE || keyCode == KEY_POUND || keyCode == KEY_STAR)
        {
            showInfoPage();
        }
    }

    public final void keyRepeated(int keyCode)
    {
        super.keyRepeated(keyCode);
    }
    
    private final void showInfoPage()
    {
    	// The cases follow menuItems in order counting from 1, so 1 is About Us and 7 is
    	// Suggestion/bugs. Any value outside 1 to 7 matches no case, and the current screen stays
    	// as it is.
    	switch(super.getChapter())
    	{
    		case 1:
    			//Show the About Us Info Page
    			Image iconImage = null;
    			try 
    			{
    				// If the icon fails to load, iconImage stays null and the About page still
    				// opens, showing only the label text of the ImageItem.
    				iconImage = Image.createImage("/images/fileicon.png");
				}
    		    catch(IOException e){}
    		            		
    			form = new Form("About Quran Word for Word Basic");
    		    // The ImageItem label is shown as text beside the image. The layout flags center
    		    // the icon on a line of its own.
    		    ImageItem icon = new ImageItem("\u00a9 www.AppVendor.example", iconImage  , ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_NEWLINE_AFTER, "");
    		    
    		    // The expiry text comes from AppStrings.EXPIRY_DATE and is joined in each time the
    		    // page is built.
    		    String aboutUs = new String("Quran Word for Word v1.00\n" + 
    		    "Read the Holy Quran with Word for Word Arabic and English Translation. "+
    		    "Translation is the copyrighted work of Dr. Jane Roe\n" +
    		    "All rights reserved. Property of www.AppVendor.example\n" +
    		    "This copy expires on: " + AppStrings.EXPIRY_DATE);
    		    
    		    String emailText = new String("Email: support@appvendor.example");
    		    String web = new String("URL: www.AppVendor.example");
    		     
    		    //Append objects to form
    		    form.append(icon);            
    		    form.append(aboutUs);
    		    form.append(emailText);
    		    form.append(web);
    		    
    		    //Add a BACK Command to return to Menu
    		    form.addCommand(backFromFormCommand);
    		    // The Form sends its Back command to this object, so commandAction handles it
    		    // along with the menu commands.
    		    form.setCommandListener(this);
    		    canvas.display.setCurrent(form);
    			
    			break;
    		case 2:
    			// Cases 2 to 7 repeat the pattern of case 1: build a fresh Form with its text,
    			// attach the Back command and this listener, then make it current.
    			form = new Form("Legal Rights");
    			
    			String legal = new String("AppVendor.example reserves ALL rights to this software.\n" +
    					"\n" +
    					"No part of this software may be reproduced.\n" + 
    					"\n" +
    					"By using this software you agree to abide by the End User Lisense Agreement (EULA).\n" +
    					"\n" +					
    					"This software is for sale only by AppVendor.example. You may not distribute this software to anyone without the permission and prior approval from www.AppVendor.example.\n" +
    					"\n" +
    					"For more information please write to: support@appvendor.example");

    			form.append(legal);
    			
    			//Add a BACK Command to return to Menu
    		    form.addCommand(backFromFormCommand);
    		    form.setCommandListener(this);
    		    canvas.display.setCurrent(form);
    		    
    			break;
    		case 3:
    			form = new Form("Earn $$");
    			
    			String moneyStuff = new String("Become an Affiliate!\n" +
    					"\n" +					
    					"If you are interested in earning some quick $$ and wouldn't mind promoting our products on your website, write to us at support@appvendor.example with details about yourself. " +
    					"All you need is an email address or a website! " +
    					"Your request will be considered and you'll receive a response shortly thereafter inshAllah.\n");

    			form.append(moneyStuff);

    			//Add a BACK Command to return to Menu
    		    form.addCommand(backFromFormCommand);
    		    form.setCommandListener(this);
    		    canvas.display.setCurrent(form);
    		    
    			break;
    		case 4:
    			form = new Form("Other Softwares");
    			
    			String other = new String("Do you enjoy using Quran Word for Word on your Mobile? " +
    					"Check out our other popular products such as Prayer Times for mobile phones:");

    			String web1 = new String("URL: www.AppVendor.example");
    			
    			form.append(other);
    			form.append(web1);

    			//Add a BACK Command to return to Menu
    		    form.addCommand(backFromFormCommand);
    		    form.setCommandListener(this);
    		    canvas.display.setCurrent(form);
    		    
    			break;
    		case 5:
    			form = new Form("Promote AppVendor.example");
    			
    			String promote = new String("Promote Prayer Times and other great products available at www.AppVendor.example by telling your friends and family about them.");

    			form.append(promote);

    			//Add a BACK Command to return to Menu
    		    form.addCommand(backFromFormCommand);
    		    form.setCommandListener(this);
    		    canvas.display.setCurrent(form);
    		    
    			break;
    		case 6:
    			form = new Form("Support AppVendor.example");
    			
    			String support = new String("You can support us by buying the Professional version of this software from www.AppVendor.example");

    			form.append(support);

    			//Add a BACK Command to return to Menu
    		    form.addCommand(backFromFormCommand);
    		    form.setCommandListener(this);
    		    canvas.display.setCurrent(form);
    		    
    			break;
    		case 7:
    			form = new Form("Suggestions");
    			
    			String sug = new String("" +
    						"If you find any problem with Quran Word for Word, please send an email to support@appvendor.example");

    			form.append(sug);

    			//Add a BACK Command to return to Menu
    		    form.addCommand(backFromFormCommand);
    		    form.setCommandListener(this);
    		    canvas.display.setCurrent(form);
    		    
    			break;
    	}
    }

	/**
	 * The three pointer overrides add nothing and pass each event straight to ReaderCanvas.
	 */
	@Override
	public void pointerPressed(int x, int y)
	{
		super.pointerPressed(x, y);
	}

	@Override
	public void pointerReleased(int x, int y)
	{
		super.pointerReleased(x, y);
	}
	
	@Override
	public void pointerDragged(int x, int y)
	{
		super.pointerDragged(x, y);
	}

}
