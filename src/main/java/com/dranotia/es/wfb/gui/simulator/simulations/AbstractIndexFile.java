/*
 * Writes an index file for a simulation to the local file system, taking its content, name,
 * extension and naming rules from task properties. createIndexFile picks the content and file-name
 * properties by simulation id and turns each 0xB6 character into a line separator. It then copies
 * the text line by line into the file that getFileName resolves. getFileName strips any directory,
 * may append the current time in milliseconds, and appends the extension. If that file exists and
 * overwriting is off, it retries from a name made unique with a random UUID.
 */
package com.dranotia.es.wfb.gui.simulator.simulations;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.model.navigation.TaskNode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Date;
import java.util.UUID;

import org.eclipse.compare.Splitter;

public abstract class AbstractIndexFile extends AbstractSimulation {
    
    private WBLogger _logger = WBLogger.getInstance(AbstractIndexFile.class);
    
    public AbstractIndexFile(TaskNode taskNode, Splitter splitter, int flags, String simulationId) {
        super(taskNode, splitter, flags, simulationId);
    }

    protected String getFileExtension() {
    	return getPropertyValue("ext");
    }
    
    /**
     * Boolean of a missing or non-"true" value is false, so the timestamp is only added when the
     * property reads "true", ignoring case; the same holds for overwriting and folder creation
     * below.
     */
    protected boolean appendTimeStamp() {
    	return new Boolean(getPropertyValue("tstamp")).booleanValue();
    }
    
    protected boolean overWriteIndexFile() {
    	return new Boolean(getPropertyValue("over")).booleanValue();
    }
    
    
    protected boolean createFolder() {
    	return new Boolean(getPropertyValue("createFold")).booleanValue();
    }
    
    
    /**
     * The loop re-reads sb.length() on each pass because a two-character separator lengthens the
     * buffer; the inserted separator characters are never 0xB6, so they are stepped over
     * unchanged.
     */
    protected String replaceSymbolWithNewLine(String stringMessage) {
    	StringBuilder sb = new StringBuilder(stringMessage);
    	
        for (int i = 0; i < sb.length(); i++) {
            switch (sb.charAt(i)) {
            	case (0xB6) :
            		sb.replace(i, i+1, System.getProperty("line.separator"));
            }
        }
        return sb.toString();
	}
    
    protected void createIndexFile(String simulationId) {
        PrintWriter pw = null;
        BufferedReader br = null;
        String line = null;
        String indexFileContent = null;
        String indexFileFileName = null;
        
        // Any other id leaves content and name null; the exception this causes inside the try is
        // caught and only logged at debug level, so no file is written.
        if (simulationId.equals("Index File To FTP Simulation")) {
        	indexFileContent = getFTPIndexFileContent();
        	indexFileFileName = getFTPIndexFileFileName();
        } else if(simulationId.equals("Index File To Network Simulation")) {
        	indexFileContent = getNetworkIndexFileContent();
        	indexFileFileName = getNetworkIndexFileFileName();
        }
        
        try {
            br = new BufferedReader(new StringReader(this.replaceSymbolWithNewLine(indexFileContent)));
            pw = new PrintWriter(new BufferedWriter(new FileWriter(this.getFileName(indexFileFileName))));
            
            // readLine drops each line terminator and println writes the platform separator, so
            // every line, including the last, ends with a separator.
            while ((line = br.readLine()) != null) {
                pw.println(line);
            }
        } catch (Exception e) {
            _logger.debug("Error writing to file: " + e, Trail.TASKS);
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }
    

	private String getNetworkIndexFileFileName() {
		return getPropertyValue("TextFileToSmb.fname");
	}

	private String getNetworkIndexFileContent() {
		return getPropertyValue("TextFileToSmb.content");
	}

	private String getFTPIndexFileFileName() {
		return getPropertyValue("TextFileToFtp.url");
	}

	protected String getFTPIndexFileContent() {
		return getPropertyValue("TextFileToSmb.content");
	}
	
    /**
     * For example, "out/index" with tstamp "true" and ext "txt" gives "index.<millis>.txt"
     * relative to the working directory; with tstamp "false" it gives "index.txt".
     */
    public File getFileName(String fileName) {
    	File file = new File(fileName);
    	String baseName = file.getName();
    	
    	if (appendTimeStamp()) {
			fileName = file.getName();
			file = new File(fileName + "." + new Date().getTime());
		}
    	fileName = file.getName();
    	file = new File(fileName + "." + this.getFileExtension());
    	
    	// The existence check runs on the name finally written; if taken, the name is rebuilt
    	// from a unique base.
    	if (file.exists() && !overWriteIndexFile()) {
    		// The recursion starts again from the original base name plus a UUID and reapplies
    		// timestamp and extension, so it repeats until the resulting name is free.
    		file = getFileName(createUniqueFile(baseName).getName());
    	}
    	
		return file;
	}
    
    protected File createUniqueFile(String name) {
    	return new File(name + UUID.randomUUID());
    }

}
