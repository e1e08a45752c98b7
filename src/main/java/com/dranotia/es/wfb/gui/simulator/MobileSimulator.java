/*
 * Previews a workflow in a browser window. The constructor runs three steps in order, each handing
 * its File to the next. It writes the workflow's deploy package as a zip into a new temporary
 * folder, unpacks every zip entry into that same folder, and opens a modal shell whose browser
 * loads welcome.htm from there. Each step catches IOException and prints it instead of throwing,
 * so the later steps still run on whatever files exist.
 */
package com.dranotia.es.wfb.gui.simulator;

import com.google.common.io.Files;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.images.ImageStore;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.saveFile.WebkitDeployCreator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class MobileSimulator 
{
	public MobileSimulator( Display display, Workflow workflow)
	{
		File deployFile = deployWorkflowToTempLocation( workflow );
		File extractFolder = extractDeployFile( deployFile );
		displayWindow( display, extractFolder );
	}

	private File deployWorkflowToTempLocation( Workflow workflow )
	{
		File tempFolder = Files.createTempDir();
		File tempFile = new File(tempFolder.getAbsolutePath()+File.separatorChar+"temp_soco_workflow.zip" );
		OutputStream fileOut = null;
		try {
			fileOut = new BufferedOutputStream( new FileOutputStream( tempFile ) );
			WebkitDeployCreator creator = new WebkitDeployCreator();
			creator.deployWorkflowToStream( workflow, fileOut, null);
			// This is reached only after deployWorkflowToStream returns without an IOException; if
			// the write throws, the temporary folder is not registered for deletion on exit.
			FileUtils.forceDeleteOnExit( tempFolder );
		} catch( IOException e ) {
			e.printStackTrace();
		} finally {
			// Closing in finally flushes the buffered stream, so the zip is complete on disk
			// before extractDeployFile opens it.
			if( fileOut != null ) {
				try { fileOut.close(); }
				catch( IOException i ) { i.printStackTrace(); }
			}
		}
		
		return tempFile;
	}

	
	private File extractDeployFile( File deployFile )
	{
		// Entries unpack beside the zip, so the returned folder holds both the archive and its
		// contents.
		File returnFolder = deployFile.getParentFile();
		try ( ZipFile zip = new ZipFile( deployFile ) )
		{
			Enumeration< ? extends ZipEntry> entries = zip.entries();
			while( entries.hasMoreElements() )
			{
				ZipEntry entry = entries.nextElement();
				// Entry names are joined to the folder as they stand, so a name with directory
				// parts lands in the matching subfolder, and FileUtils creates the missing
				// parents.
				File newFile = new File( returnFolder.getAbsolutePath() + File.separatorChar + entry.getName() );
				FileUtils.copyInputStreamToFile( zip.getInputStream( entry ), newFile );
			}
		} catch ( IOException e )
		{
			e.printStackTrace();
		}
		return returnFolder;
	}
	
	private void displayWindow( Display display, File tempFolder )
	{
		int shellStyle = SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE;
		Shell window = new Shell( display, shellStyle );
		// Asks SWT for a Mozilla-based browser rather than the platform default.
		Browser browser = new Browser( window, SWT.MOZILLA );
		window.setImage(ImageStore.getInstance().getImage("application.image"));
		window.setLayout( new FillLayout() );
		window.setText( Messages.getString( "simulation.window.label" ) );
		window.setMinimumSize( 500, 450 );
		window.setSize( 500, 450 );
		// The window is opened before the URL is set, and the method returns without running an
		// event loop, so the caller's display loop drives the window.
		window.open();

		// Assumes the deploy package contains a top-level welcome.htm entry; the browser loads
		// whatever sits at that path.
		File instructionFile = new File( tempFolder.getAbsolutePath() + File.separatorChar + "welcome.htm" );
		
		browser.setJavascriptEnabled( true );
		browser.setUrl( instructionFile.toURI().toString() );
	}
}
