package com.dranotia.es.wfb.gui.tasks.editors;

import org.eclipse.swt.graphics.Image;

/**
 * An interface that defines methods necessary to open and close a TaskEditor as well as to retrieve the associated
 * images that represent the current state of the TaskEditor/TaskEditorButton.
 * 
 */
public interface TaskEditorButtonAdapter
{

	/** Open the TaskEditor. */
	void openTaskEditor();

	/** Close the TaskEditor. */
	void closeTaskEditor();

	/**
	 * Retrieve the image shown while the TaskEditor is open, offering to close it.
	 * 
	 * @return The TaskEditor's close image
	 */
	Image getCloseEditorImage();

	/**
	 * Retrieve the image shown while the TaskEditor is closed, offering to open it.
	 * 
	 * @return The TaskEditor's open image
	 */
	Image getOpenEditorImage();
}
