/*
 * Gathers the application's fixed user-facing text, image resource paths and record store name in
 * one place, all read statically by other classes. Only the expiry fields are mutable. They are
 * prepared once when the class loads: the static block overwrites the current-time Calendar with a
 * fixed midnight instant. Anything compared against EXPIRY_CALENDAR therefore sees that instant
 * rather than the time the class was loaded.
 */
import java.util.Calendar;

public class AppStrings {
    public static final String VERSION = "1.00";
    
    /**
     * Every open of the record store should use this same constant; a different name refers to a
     * different store, so data written under the old name would no longer be found.
     */
    public static final String RECORD_STORE_NAME = "QW4WB_record";

    public static final String HELP_TITLE = "Help";
    public static final String HELP_TEXT = "How to read\n" +
            "----------\n"+
            "Every Arabic word has its corresponding English translation shown directly underneath it, aligned and colored for easy reading. The English verses thus need to be read 'right to left'.";
    
    public static final String JUMP_TITLE = "Jump to chapter";
    public static final String ENTER_CHAPTER_PROMPT = "Enter chapter number:";
    /**
     * The chapter list here is message text only; nothing in this class checks or enforces which
     * chapters can be opened.
     */
    public static final String CHAPTERS_AVAILABLE_MSG = "Chapters 1, 78-114 are available in the basic version. Please purchase the full version from www.publisher.example";
    
    public static final String APP_NAME = "Quran W4W Basic";
    public static final String APP_FULL_NAME = "Quran Word for Word Basic";
    
    public static final String GOTO_VERSE_TITLE = "Goto verse";
    public static final String ENTER_VERSE_PROMPT = "Enter verse number:";
    public static final String SELECT_CHAPTER_FIRST = "Please select a chapter first";
    public static final String VERSE_NOT_FOUND = "Verse number not found";
    public static final String INVALID_VERSE = "Invalid verse";
    public static final String CHAPTER_NOT_FOUND = "Chapter not found";
    public static final String INVALID_CHAPTER = "Invalid chapter";
    public static final String EMPTY_TEXT_A = "";
    public static final String EMPTY_TEXT_B = "";
    public static final String EMPTY_TEXT_C = "";
    
    public static final String OVERWRITE_BOOKMARK_MSG = "Overwrite existing bookmark?";
    public static final String SELECT = "Select";
    public static final String OVERWRITE_BOOKMARK_TITLE = "Overwrite Bookmark";
    
    public static final String TRANSLATION_SETTINGS = "Translation Settings";
    public static final String BOTH_LANGUAGES = "English & Arabic";
    public static final String ENGLISH_ONLY = "English Only";
    public static final String ARABIC_ONLY = "Arabic Only";
    
    public static final String ENGLISH = "English";
    public static final String ARABIC = "Arabic"; 
    
    public static final String OK = "Ok";
    public static final String YES = "Yes";
    public static final String NO= "No";
    public static final String GOTO = "Goto";
    public static final String BACK = "Back";
    public static final String CANCEL = "Cancel";
    
    public static final String EXPIRED_TITLE = "Copy has expired";
    public static final String EXPIRED_MSG = "Your copy has expired." +
            " Please get a FREE update from www.publisher.example using your login details";
    
    /**
     * The leading slash makes these absolute resource names, resolved from the root of the
     * application's resources rather than relative to a class's package.
     */
    public static final String SELECTOR_IMAGE_PATH = "/images/selector.png";
    public static final String BISM_IMAGE_PATH = "/images/bism.png";
    public static final String TITLE_IMAGE_PATH = "/images/title.png";
    
    public static final String GOTO_BOOKMARK = "Goto Bookmark";
    public static final String SAVE_BOOKMARK = "Save Bookmark";
    
    
    /**
     * A text form of the moment built into EXPIRY_CALENDAR below; the two are not linked, so
     * changing one means changing the other by hand.
     */
    public static String EXPIRY_DATE = "2008-08-17";
    /**
     * getInstance starts from the current time in the default time zone; the static block then
     * replaces every field down to milliseconds.
     */
    public static Calendar EXPIRY_CALENDAR = Calendar.getInstance();
    
    static {
        // Every field is set, including milliseconds, because any field left alone would keep its
        // value from load time, making the expiry instant depend on when the class was loaded.
        // MONTH takes the Calendar constant because months are counted from zero.
        EXPIRY_CALENDAR.set(Calendar.MONTH, Calendar.AUGUST);
        EXPIRY_CALENDAR.set(Calendar.DAY_OF_MONTH, 17);
        EXPIRY_CALENDAR.set(Calendar.YEAR, 2008);
        EXPIRY_CALENDAR.set(Calendar.HOUR_OF_DAY, 0);
        EXPIRY_CALENDAR.set(Calendar.MINUTE, 0);
        EXPIRY_CALENDAR.set(Calendar.SECOND, 0);
        EXPIRY_CALENDAR.set(Calendar.MILLISECOND, 0);
    }
}
