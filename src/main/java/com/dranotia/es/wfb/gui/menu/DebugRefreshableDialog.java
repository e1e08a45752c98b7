/*
 * Shows the deploy script generated from a workflow in a read-only, scrollable text area, with
 * Close, optional Save and Refresh buttons. The constructor generates the script once through
 * updateMsg; Refresh validates and regenerates it from the same workflow and mode, and Save writes
 * the stored bytes to a file the user names.
 */
package com.dranotia.es.wfb.gui.menu;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.tasks.WorkflowException;
import com.dranotia.es.wfb.saveFile.SaveFileCreator;
import com.dranotia.es.wfb.saveFile.SaveFileMode;
import com.dranotia.es.wfb.saveFile.SaveFileWriterInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * This is the debug dialog that will display the script generated for a workflow.
 * It will also have a refresh button to regenerate the script if the workflow changes.
 * 
 */
public class DebugRefreshableDialog extends Dialog
{
	private WBLogger _logger = WBLogger.getInstance( DebugRefreshableDialog.class );
    private StyledText _debugTxt;
    private final String _title;
    private String _msg;
    
    /**
     * Bytes written by Save; filled by updateMsg when a save button exists, or set directly by
     * addSaveButton.
     */
    private byte[] _msgBytes = null;
    private boolean _hasSaveButton = false;
    private String _format = "";
    
    private Workflow _workflow = null;
    private SaveFileMode _mode = null;

	/**
	 * Constructor.
	 *
	 */
	public DebugRefreshableDialog( Shell shell, String title, Workflow workflow, SaveFileMode mode, String saveFormat )
	{
		super( shell );
		this._title = title;
		
	    _workflow = workflow;
	    _mode = mode;	    
	    
	    // _hasSaveButton must be set before updateMsg runs, since updateMsg captures _msgBytes
	    // only when it is true; a null saveFormat leaves _msgBytes null.
	    if (saveFormat != null) {
            _hasSaveButton = true;
            _format = saveFormat;
	   	} 
	    else {
	        _hasSaveButton = false;
	    }	    
	    updateMsg();
	}
		
	private void updateMsg() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // Deploy validation runs on the workflow before each generation, both at construction and
        // on every Refresh.
        _workflow.validateForDeploy();
        SaveFileCreator savefile = new SaveFileCreator();
        try {
            savefile.saveGraphToStream(_workflow, 
                    new SaveFileWriterInfo(_mode, bout), 
                    bout);
        } catch (WorkflowException exception) {
            // On a WorkflowException the stack trace is printed and whatever reached bout before
            // the failure is still shown.
            exception.printStackTrace();
        }
        // Decoded with the platform default charset, while the saved bytes are the raw stream
        // contents.
        _msg = bout.toString();
        if (_hasSaveButton) {
        	// grab the bytes as well so a save writes exactly what is displayed
        	_msgBytes = bout.toByteArray();
        }
        
	}
	

	/**
	 * A later Refresh replaces these bytes with freshly generated ones, since _hasSaveButton is
	 * then true.
	 */
	public void addSaveButton( String format, byte[] msgBytes ) {
		_hasSaveButton = true;
		_format = format;
		_msgBytes = msgBytes;
	}
	
	protected void setShellStyle( int newShellStyle ) {
		// SWT.RESIZE is added to the current shell style so the dialog can be resized.
		int style = getShellStyle() | SWT.RESIZE;
		super.setShellStyle( style );
	}
	
	protected Control createDialogArea( Composite parent )
	{
		Composite composite = (Composite) super.createDialogArea( parent );
        GridLayout layout = (GridLayout) composite.getLayout();
        layout.numColumns = 1;
        
        _debugTxt = new StyledText( composite, SWT.BORDER |
        		SWT.H_SCROLL | SWT.V_SCROLL |
        		SWT.READ_ONLY );        
        StyleRange bulletStyle = new StyleRange();
        bulletStyle.metrics =
          new GlyphMetrics( 0, 0, 40 );
        bulletStyle.foreground =
            Display.getCurrent().getSystemColor( SWT.COLOR_BLACK );
        GridData gridData;
        gridData = new GridData( GridData.FILL_BOTH );
        // Hints give an initial text area of 480 by 320 pixels; FILL_BOTH lets it grow with the
        // resizable shell.
        gridData.widthHint = 480;
        gridData.heightHint = 320;
        
        _debugTxt.setLayoutData( gridData );

        // _msg was already set by the constructor's updateMsg before JFace builds this area.
        if( null != _msg ) {
            _debugTxt.setText( _msg );
        }
        
		return composite;
	}
    
    protected void createButtonsForButtonBar(Composite parent) {
      createButton( 
        parent, 
        IDialogConstants.OK_ID, 
        "Close", 
        true );
      
      // In buttonPressed, OPEN_ID acts as Save and RETRY_ID as Refresh, while OK_ID closes the
      // dialog.
      if( _hasSaveButton ) {
    	      createButton( 
    	        parent, 
    	        IDialogConstants.OPEN_ID, 
    	        "Save", 
    	        false );
      }
      createButton( 
        parent, 
        IDialogConstants.RETRY_ID, 
        "Refresh", 
        false );
    }

    protected void buttonPressed( int buttonId ) {    	
    	if ( buttonId == IDialogConstants.RETRY_ID ) {
        	updateMsg();
        	if( null != _msg ) {
        		_debugTxt.setText( _msg );
          }
        }
    	else if ( buttonId == IDialogConstants.OPEN_ID ) {
    		// For a ".xml" format the label key becomes
    		// "menu.help.support.version.format.xml.label".
    		String outputName = MenuUtils.savedFileName( _format, "menu.help.support.version.format" + _format + ".label" );
    		_logger.debug("Should now save in format " + _format + ":" + outputName );
    		
    		// A null name means no file was chosen, so nothing is written.
    		if( outputName != null ) {
    			FileOutputStream fout;
				try {
					fout = new FileOutputStream( outputName );
					fout.write( _msgBytes );
					fout.close();
				} catch (FileNotFoundException ex) {
		    		// File errors are reported in a modal message box and the dialog stays open.
		    		MessageBox messageBox = new MessageBox(getShell(),SWT.APPLICATION_MODAL | SWT.OK);
		    		messageBox.setMessage(Messages.getString("status.fileNotFound"));
		    		messageBox.open();
		            ex.printStackTrace();
				} catch (IOException ex) {
		    		MessageBox messageBox = new MessageBox(getShell(),SWT.APPLICATION_MODAL | SWT.OK);
		    		messageBox.setMessage(Messages.getString("status.ioException"));
		    		messageBox.open();
		            ex.printStackTrace();
				}
    		}
    	}
    	// JFace's Dialog acts only on OK and Cancel ids here, so Refresh and Save leave the dialog
    	// open and Close ends it.
    	super.buttonPressed( buttonId );
    }

    protected void configureShell( Shell shell )  {
        super.configureShell( shell );
        shell.setText( _title );
        // Keeps the shell from shrinking below 100 by 100 pixels.
        shell.setMinimumSize( 100, 100 );
    }
}
