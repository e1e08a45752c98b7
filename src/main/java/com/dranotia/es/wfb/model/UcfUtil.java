/*
 * Two helpers for UCF settings. One tells whether a stream loads as Java properties containing the
 * barcode template counter key. The other rewrites a file in place with a literal text
 * substitution.
 */
package com.dranotia.es.wfb.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class UcfUtil {
	private static String BARCODE_PROPERTY_PREFIX = "esf.barcodeService.";
	private static String BARCODE_TEMPLATE_COUNTER = "templateCounter";
	
	public static boolean isUcfFormat(InputStream is) throws IOException {
		boolean isUcfFormat;
		try{
			Properties p = new Properties();
			p.load(is);
			// Only the presence of esf.barcodeService.templateCounter is tested; its value, even
			// an empty one, is ignored.
			isUcfFormat = isUcfTemplateCountExist (p);
		}catch(IOException e){
			throw e;
		}finally{
			try {
				// Closed on every path; a failure to close is printed and does not change the
				// result.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		System.out.println(" isUcfFormat [" + isUcfFormat + "]");
		return isUcfFormat;
	}

	private static boolean isUcfTemplateCountExist(Properties p) {
		boolean isUcfTemplateCountExist = true;
		String templateCountUcf = p.getProperty(BARCODE_PROPERTY_PREFIX + BARCODE_TEMPLATE_COUNTER );
		if(templateCountUcf == null){
			isUcfTemplateCountExist = false;
		}			
		return isUcfTemplateCountExist ;
	}
	
	public static void modifySettingsFile(File modifiedSettingFile, String oldStr, String newStr){
			String oldSetting = "";
			BufferedReader reader = null;
			FileWriter writer = null;
			String newSetting = null;
			String line;
	        try{        
	            reader = new BufferedReader(new FileReader(modifiedSettingFile));
	
	            while ((line = reader.readLine()) != null){
	                // Every line gets the platform separator appended, so the rewritten file ends
	                // with one and uses that separator throughout even where the input differed.
	                oldSetting = oldSetting + line + System.lineSeparator();
	            }
	
	            // String.replace is literal, not a regex, and replaces every occurrence.
	            newSetting = oldSetting.replace(oldStr, newStr);
	            // Opened only after reading finishes, because FileWriter truncates the file on
	            // open.
	            writer = new FileWriter(modifiedSettingFile);
	            writer.write(newSetting);
	            
	        } catch (IOException ioe){
	            // Errors are printed, not thrown, so callers cannot tell whether the file changed.
	            ioe.printStackTrace();
	        } finally {
	        	Utility.closeResources (reader);
	        	Utility.closeResources (writer);
	        }		
	}		

}
