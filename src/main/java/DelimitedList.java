import java.util.Vector;

/**
 *This class provides some extended functionality of the Vector class
 *Firstly a comma delimited string can be entered as a list to the constructor
 *
 */
public class DelimitedList extends Vector
{
	
	public DelimitedList()
	{
		super();
	}
	
	/**
	 * Leading and trailing spaces around each field are trimmed. Empty fields are kept, so "a,,b"
	 * gives three elements. An empty string gives one empty element, and a null string throws.
	 */
	public DelimitedList(String commaDelimitedList, char delimiter)
	{
		super();
		StringBuffer buf = new StringBuffer(50);
		
		for(int i=0; i < commaDelimitedList.length(); i++)
		{
			char c;
			if( (c = commaDelimitedList.charAt(i)) != delimiter )
				buf.append(c);
			else
			{
				addElement(buf.toString().trim());
				buf = new StringBuffer(50);
			}
		}
		
		//add last element
		addElement(buf.toString().trim());
		
	}
	
	public String getString(int i)
	{
		return (String)elementAt(i);
	}
	
	/**
	 * A missing or non-numeric entry returns 0, the same as a stored "0".
	 */
	public int getInt(int i)
	{
		try
		{
			return Integer.parseInt( getString(i) );
		}
		catch(Exception e)
		{
			return 0;
		}
	}
	
	public long getLong(int i)
	{
		try
		{
			return Long.parseLong( getString(i) );
		}
		catch(Exception e)
		{
			return 0;
		}
	}
}
