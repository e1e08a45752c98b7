/*
 * Holds localized text. The first getInstance call loads every .properties file that
 * SpecFileFinder finds under messages into one shared Properties, and later files override earlier
 * keys. getString reads that table without needing an instance, but it returns placeholders until
 * an instance exists.
 */
package com.dranotia.es.wfb.gui;

import com.dranotia.es.wfb.model.SpecFileFinder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

public class Messages
{
	private static Properties properties;
	private static Messages _instance;
	
	public static Messages getInstance()
	{
	    if (_instance == null)
	    {
	        _instance = new Messages();
	    }
	    return _instance;
	}

	public static String getString(String key)
	{
		String translation = null;

		if (null != properties && null != key)
		{
			translation = properties.getProperty(key);
		}
	
		if (translation == null)
		{
			// A missing key, a null key or an unloaded table gives a marked placeholder: key
			// menu.open yields #menu.open#.
			translation = "#" + key + "#";
		}
	
		return translation;
	}
	
	private Messages()
	{
		properties = new Properties();
		
		try
		{
			String propDirPath = "messages";
			SpecFileFinder finder = new SpecFileFinder(".properties");
			Vector<String> specFiles = finder.getSpecFiles(Messages.class, propDirPath);
	
			for(String fname : specFiles)
			{
				properties.load(Messages.class.getClassLoader().getResourceAsStream(fname));
			}
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
}
