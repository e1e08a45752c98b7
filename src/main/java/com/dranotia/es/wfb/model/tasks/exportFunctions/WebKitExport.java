/*
 * Builds an HTML page for a task from a packaged .htm template and stores it in the save file.
 * export sets the task and a variable parser in shared fields, then passes each template line
 * through processLine. processLine swaps a marker of the form <!-- function %property% --> for
 * script or text drawn from that property. setValue turns a property value into a JavaScript
 * string expression whose variable parts are read from sessionStorage when the page runs.
 */
package com.dranotia.es.wfb.model.tasks.exportFunctions;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.model.SpecFileFinder;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.tasks.CoreTask;
import com.dranotia.es.wfb.model.variables.Variable;
import com.dranotia.es.wfb.model.variables.VariableParser;
import com.dranotia.es.wfb.saveFile.SaveFileEntry;
import com.dranotia.es.wfb.saveFile.SaveFileWriterInfo;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebKitExport {
    /** simple logger **/
    private WBLogger _logger = WBLogger.getInstance(WebKitExport.class);
    
    /**
     * Set by export and read by processLine and setValue, so those methods need export to have run
     * first.
     */
    CoreTask _task = null;
    VariableParser _parser = null;
	
	// matches "<!-- function %property% -->"
    private static final String usePropStr = "<!-- (\\w+) %(\\w+)% -->";
    /**
     * Group 1 is the function word and group 2 the property name, so "<!-- save %title% -->" gives
     * "save" and "title".
     */
    private static final Pattern usePropPattern = Pattern.compile(usePropStr);
    
    /**
     * Escapes characters that would end or break a quoted JavaScript string, and writes angle
     * brackets as hex escapes so no raw < or > reaches the page.
     */
    private static String escapeJs(String s)
    {
    	StringBuilder sb = new StringBuilder();
    	for (char c : s.toCharArray())
    	{
    		switch (c)
    		{
    			case '\\': sb.append("\\\\"); break;
    			case '\'': sb.append("\\'"); break;
    			case '"': sb.append("\\\""); break;
    			case '\n': sb.append("\\n"); break;
    			case '\r': sb.append("\\r"); break;
    			case '<': sb.append("\\x3c"); break;
    			case '>': sb.append("\\x3e"); break;
    			default: sb.append(c);
    		}
    	}
    	return sb.toString();
    }
    
    /**
     * Writes "var var<exportId> = <expr>;" into buf. Each offset marks one character in the parsed
     * string where a variable stood; the literal runs between offsets are quoted and escaped. For
     * parsed text "a", one marked character, then "b", with offset 1 and variable T.v, the result
     * is var varX = 'a' + sessionStorage['T.v'] + 'b';
     */
    private void setValue(Property p, StringBuffer buf)
    {
    	String valueStr = p.getValueAsString();
    	String parsedString = _parser.parse(valueStr);
    	List<Variable> variables = _parser.getVariables();
    	
    	buf.append("var var" + p.getExportId() + " = ");
    	
    	if (variables.size() > 0)
    	{
    		int i = 0;
    		int startIdx = 0;
    		

    		Iterator<Integer> offsets = _parser.getOffsets().iterator();
    		while (offsets.hasNext())
    		{
    			int offset = offsets.next();
    			
    			// take the string before the variable
        		buf.append("'");
        		// Literal text is escaped and placed in single quotes.
        		buf.append(escapeJs(parsedString.substring(startIdx, offset)));
        		buf.append("' + ");
    			
    			// Variables are taken in offset order, so the i-th offset pairs with the i-th
    			// variable.
    			Variable var = variables.get(i++);
    			buf.append("sessionStorage['" + var.getTaskId() + "." + var.getId() + "']");
    			
            	buf.append(" + ");
    			
    			// set next staring point
    			startIdx = offset + 1;
    		}
    		
    		// add the remaining part to the end
    		buf.append("'");
    		// Text after the last marked character; an empty tail still yields '' so the
    		// expression stays complete.
    		buf.append(escapeJs(parsedString.substring(startIdx)));
    		buf.append("'");
    	}
    	else
    	{
    		buf.append("'");
    		// With no variables, the unparsed value is written, escaped.
    		buf.append(escapeJs(valueStr));
    		buf.append("'");
    	}
    	
    	buf.append(";\n");
    }

	/**
	 * Only the first marker on a line is handled, and later ones are copied unchanged. A marker
	 * naming no property of the task, or using another function word, is dropped while the text
	 * around it is kept.
	 */
	private String processLine(String src)
    {
        Matcher matcher = usePropPattern.matcher(src);
        
        // copy bytes until match, replace with copy until match, then transform string
        StringBuffer buf = new StringBuffer();

        
        if (matcher.find()) 
        {
            // fill fields before prop
            if (matcher.start() > 0) 
            {
                buf.append(src.substring(0, matcher.start()));

            }
            
            String function = matcher.group(1);
            String varName = matcher.group(2);
            
            // get the property
            Property p = _task.getProperty(varName);
            if (null != p)
            {
	        	String wkVarname = _task.getTaskId() + "." + varName;
            	if (function.equals("save")) 
	        	{
        			// save property value in session storage
            		setValue(p, buf);
        			buf.append("sessionStorage.setItem('" + wkVarname + "',var" + varName + ");\n");
	        	}
	        	
	        	if (function.equals("write"))
	        	{
	        		// get the property value from session storage
	        		buf.append("<script>\n"); 
	        		buf.append("var" + varName + " = sessionStorage['" + wkVarname + "'];");
	        		buf.append("document.write(var" + varName + ");\n");
	        		buf.append("</script>\n");
	        	}
	        	
	        	if (function.equals("id"))
	        	{
	        		// Emits the storage key itself, so task T and property title give T.title.
	        		buf.append(wkVarname);
	        	}
	        }

            // copy the rest after the prop string
            if (matcher.end() < src.length()) 
            {
                buf.append(src.substring(matcher.end()));
            }
        } 
        else 
        { 
            // no match found, copy the line as it is
            buf.append(src);
        }
        
        return buf.toString();
    }
	
	public boolean export (SaveFileWriterInfo savefile, CoreTask task)
	{
		_task = task;
		_parser = new VariableParser("\ufffc", task.getWorkflow());
		
		// find the .htm spec file for this task type
        String propDirPath = "tasks";
        
        SpecFileFinder finder = new SpecFileFinder(".htm");
        Vector<String> specFiles = finder.getSpecFiles(WebKitExport.class, propDirPath);
        String filename = "";
        // If several spec file names contain the task type followed by .htm, the last one in the
        // list is used.
        for (String fname : specFiles)
        {
        	if (fname.indexOf(task.getTaskType() + ".htm") >= 0)
        	{
        		filename = fname;
        	}
        }
      
        if (filename.length() <= 0)
        	return false;
        
        InputStream resourceStream  = WebKitExport.class.getClassLoader().getResourceAsStream(filename);
        if (null == resourceStream)
        {
        	_logger.debug("Task resource not found: " + filename);
        	return false;
        }
        
        // Lines are read as UTF-8 and rejoined with '\n', so the page ends with a newline whatever
        // the template's line endings were.
        Scanner scanner = new Scanner(resourceStream, "UTF-8");
        try
        {
        	StringBuffer buf = new StringBuffer();
        	while (scanner.hasNextLine())
        	{
        		String nextLine = scanner.nextLine();
        		
        		String processed = processLine(nextLine);
        		
        		_logger.debug(processed);
        		
        		buf.append(processed).append('\n');
        	}
        	// The page is written to savefile under the task's id, beside the other resources.
        	savefile.addZipFileEntry(new SaveFileEntry(task.getTaskId(), "", task.getTaskId() + ".htm",
        			buf.toString().getBytes(StandardCharsets.UTF_8)));
        } finally {
        	scanner.close();
        }
		
		return true;
	}

}
