import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil
{
	private static final String recordStoreName = AppStrings.RECORD_STORE_NAME;
	
	/**
	 * This returns null if the store cannot be opened. Callers pass that null on, and the record
	 * methods then do nothing.
	 */
	public static RecordStore openStore()
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(recordStoreName, true);
		}
		catch (Exception e)
		{
		}
		return rs;
	}
	
	public static void closeStore(RecordStore rs)
	{
		try
		{
			if(rs != null)
				rs.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}
	
	public static void putString(String key, String value)
	{
		RecordStore rs = openStore();
		try
		{
			putStringRecord(rs, key, value);
		}
		finally
		{
			closeStore(rs);
		}
	}
	
	/**
	 * A record holds the key written with writeUTF, followed by the value. The old entry is
	 * removed before the new one is added, so one key never has two string records.
	 */
	public static void putStringRecord(RecordStore rs, String key, String value)
	{
		if (key == null || value == null || rs == null)
			return;
		try
		{
			ByteArrayOutputStream baos 	= new ByteArrayOutputStream();
			DataOutputStream dos 		= new DataOutputStream(baos);
			dos.writeUTF(key);
			dos.writeUTF(value);
			dos.flush();
			dos.close();

			// The check and removal work on rs itself: opening the store again by name and closing
			// it would close rs too on a phone that does not count opens.
			if(findStringRecord(rs, key, "") != null) //if there is already a value with this key
				removeStringRecord(rs, key, ""); //remove that value
			
			byte[] data = baos.toByteArray();
			rs.addRecord(data, 0, data.length);
		}
		catch (Exception e)
		{
			// The caller learns that the value was not saved.
			throw new RuntimeException(e.toString());
		}
	}
	
	public static void putBoolean(String key, boolean value)
	{
		RecordStore rs = openStore();
		try
		{
			putBooleanRecord(rs, key, value);
		}
		finally
		{
			closeStore(rs);
		}
	}
	
	public static void putBooleanRecord(RecordStore rs, String key, boolean value)
	{
		if (key == null || rs == null)
			return;
		try
		{
			ByteArrayOutputStream baos 	= new ByteArrayOutputStream();
			DataOutputStream dos 		= new DataOutputStream(baos);
			dos.writeUTF(key);
			dos.writeBoolean(value);
			dos.flush();
			dos.close();

			// The search finds the first record whose key matches. After the key, readBoolean
			// reads the first byte of whatever follows, so a string record with the same key is
			// also found.
			if(findBooleanRecord(rs, key, true) != null) //if there is already a value with this key
				removeBooleanRecord(rs, key, true); //remove that value
			
			byte[] data = baos.toByteArray();
			rs.addRecord(data, 0, data.length);
		}
		catch (Exception e)
		{
			// The caller learns that the value was not saved.
			throw new RuntimeException(e.toString());
		}
	}
	
	public static String getString(String key, String default_value)
	{
		String result = null;
		RecordStore rs = null;
		try
		{
			rs = openStore();
			Object[] rek = findStringRecord(rs, key, default_value);
			if(rek == null)
			{
				return null;
			}
			else
			{
				result = rek[1].toString();
				return result;
			}
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			closeStore(rs);
		}
	}
	
	public static String getStringRecord(RecordStore rs, String key, String default_value)
	{
		try
		{
			Object[] rek = findStringRecord(rs, key, default_value);
			if(rek == null)
			{
				return null;
			}
			else
			{
				return rek[1].toString();
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * The search returns the first record whose key matches and holds a string value. A record
	 * whose key or value cannot be read is skipped. Any other failure ends the search and returns
	 * whatever has been found so far, which may be null. default_value is never used.
	 */
	public static Object[] findStringRecord(RecordStore rs, String key, String default_value)
	{
		//this method returns an array of Objects
		//Objects[0] is the ID of this record in Record Store
		//Objects[1] is the value of this record in Record Store
		//Return NULL if not found
		if (rs == null || key == null)
		{
			return null;
		}
		Object[] result = null;
		
		try
		{
			RecordEnumeration re = rs.enumerateRecords(null, null, true);
			while(re.hasNextElement())
			{
				int rid = re.nextRecordId();
				byte[] data = rs.getRecord(rid);

				ByteArrayInputStream bais 	= new ByteArrayInputStream(data);
				DataInputStream dis 		= new DataInputStream(bais);
				
				String tkey = "";
				try
				{
					tkey = dis.readUTF();
				}
				catch (Exception e)
				{
					continue;
				}
				if(!tkey.equals(key))
				{
					continue;
				}

				// A record with no UTF value after the key, such as a boolean record with the same
				// key, is skipped.
				String tvalue;
				try
				{
					tvalue = dis.readUTF();
				}
				catch (Exception e)
				{
					continue;
				}
				
				result = new Object[2];
				result[0] = new Integer(rid);
				result[1] = tvalue;
				
				dis.close();
				bais.close();
				
				break;
			}
			re.destroy();
		}
		catch (InvalidRecordIDException irie)
		{
		}
		catch (Exception e)
		{
		}
		
		return result;
	}

	public static boolean getBoolean(String key, boolean default_value)
	{
		boolean result = default_value;
		RecordStore rs = null;
		try
		{
			rs = openStore();
			Object rek[] = findBooleanRecord(rs, key, default_value);
			if(rek == null)
			{
				return default_value;
			}
			else
			{
				result = rek[1].equals("true");
				return result;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			closeStore(rs);
		}
	}	

	
	public static boolean getBooleanRecord(RecordStore rs, String key, boolean default_value)
	{
		try
		{
			Object rek[] = findBooleanRecord(rs, key, default_value);
			if(rek == null)
			{
				return default_value;
			}
			else
			{
				String pp = rek[1].toString();
				return pp.equals("true");
			}
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	public static Object[] findBooleanRecord(RecordStore rs, String key, boolean default_value)
	{
		//See findStringRecord();
		if (rs == null || key == null)
		{
			return null;
		}
		Object[] result = null;
		
		try
		{
			RecordEnumeration re = rs.enumerateRecords(null, null, true);
			while(re.hasNextElement())
			{
				int rid = re.nextRecordId();
				byte[] data = rs.getRecord(rid);

				ByteArrayInputStream bais 	= new ByteArrayInputStream(data);
				DataInputStream dis 		= new DataInputStream(bais);

				String tkey = "";
				try
				{
					tkey = dis.readUTF();
				}
				catch (Exception e)
				{
					continue;
				}
				if(!tkey.equals(key))
				{
					continue;
				}

				boolean tvalue = dis.readBoolean();
				
				result = new Object[2];
				result[0] = new Integer(rid);
				result[1] = String.valueOf(tvalue);
				dis.close();
				bais.close();
				
				break;
			}
			re.destroy();
		}
		catch (InvalidRecordIDException irie)
		{
		}
		catch (Exception e)
		{
		}
		
		return result;
	}

	public static void removeString(String key, String default_value)
	{
		RecordStore rs = openStore();
		removeStringRecord(rs, key, default_value);
		closeStore(rs);	
	}
	
	public static void removeStringRecord(RecordStore rs, String key, String default_value)
	{
		if (rs == null || key == null)
		{
			return;
		}
		Object[] rek = findStringRecord(rs, key, default_value);
		if(rek != null)
		{
			try
			{
				// Element 0 of the array is the record ID, stored as an Integer. It is read back
				// through toString.
				rs.deleteRecord(Integer.parseInt(rek[0].toString()));
			}
			catch (Exception e)
			{
				//close quietly.
			}
		}
	}
	
	public static void removeBoolean(String key, boolean default_value)
	{
		RecordStore rs = openStore();
		removeBooleanRecord(rs, key, default_value);
		closeStore(rs);		
	}
	
	public static void removeBooleanRecord(RecordStore rs, String key, boolean default_value)
	{
		if (rs == null || key == null)
		{
			return;
		}
		Object[] rek = findBooleanRecord(rs, key, default_value);
		if(rek != null)
		{
			try
			{
				rs.deleteRecord(Integer.parseInt(rek[0].toString()));
			}
			catch (Exception e)
			{
				//close quietly.
			}
		}
	}

	public static void deleteStore()
	{
		try
		{
			RecordStore.deleteRecordStore(recordStoreName);			
		}
		catch (Exception e)
		{
		}		
	}
}
