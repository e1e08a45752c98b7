package com.dranotia.es.wfb.gui.properties;

import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.images.ImageStore;

import org.eclipse.swt.graphics.Image;

/**
 * Describes the UI resources used by each element in the properties toolbar.
 * 
 *
 */
public enum PropertyToolbarItemDescriptor
{
	/**
	 * Each index must match the position used in createToolbarItems; declaration order does not
	 * matter.
	 */
	COLLAPSE_ALL(GuiConstants.TOOLBAR_ID_COLLAPSE_ALL, "toolbar.collapseAll"),
	EXPAND_ALL(GuiConstants.TOOLBAR_ID_EXPAND_ALL, "toolbar.expandAll"),
	INSERT_VARIABLE(GuiConstants.TOOLBAR_ID_INSERT_VARIABLE, "toolbar.insertVariable"),
	PRINTER_DEFAULT(GuiConstants.TOOLBAR_ID_PRINTER_DEFAULT, "toolbar.usePrinterSetting"),
	DELETE_DESTINATION(GuiConstants.TOOLBAR_ID_DESTINATION_DELETE, "toolbar.deleteDestination"),
	CREATE_DESTINATION(GuiConstants.TOOLBAR_ID_DESTINATION_CREATE, "toolbar.createDestination"),
	/**
	 * An empty id gives image keys like ".enabled"; separators never load images since
	 * addToolbarItem skips them.
	 */
	SEPARATOR(GuiConstants.TOOLBAR_ID_SEPARATOR, ""),
	SEPARATOR2(GuiConstants.TOOLBAR_ID_SEPARATOR_2, "");

    /**
     * Enum constants are shared singletons, so the public setters change these values for all
     * users.
     */
    PropertyToolbarItemDescriptor(int index, String id)
	{
		setToolbarIndex(index);
		setResourceId(id);
	}

	private String resourceId;

	private int toolbarIndex;

    /**
     * Returns the proper image for computing the disabled icon for the associated tool bar button
     *
     * @return the proper image for computing the disabled icon
     */
    public Image getDisabledImage()
    {
    	return ImageStore.getInstance().getImage(getResourceId() + ".disabled");
    }

    /**
     * Returns the proper image for computing the enabled icon for the associated tool bar button
     *
     * @return the proper image for computing the enabled icon
     */
    public Image getEnabledImage()
    {
    	return ImageStore.getInstance().getImage(getResourceId() + ".enabled");
    }

    /**
     * Returns the toolbar button's resource id
     *
     * @return the toolbar button's resource id
     */
	public String getResourceId()
	{
		return resourceId;
	}

	/**
	 * Returns the toolbar button's index on the tool bar
	 * 
	 * @return the toolbar button's index on the tool bar
	 */
    public int getToolbarIndex()
	{
		return toolbarIndex;
	}

	/**
	 * Returns the tool tip text for the button associated with this descriptor
	 * 
	 * @return the tool tip text for the button associated with this descriptor
	 */
	public String getTooltipText()
	{
		return Messages.getString(getResourceId());
	}
	
	/**
     * Sets the toolbar button's resource id
	 * 
	 * @param id the toolbar button's resource id
	 */
	public void setResourceId(String id)
	{
		resourceId = id;
	}

    /**
     * Sets the tool bar item's index on the tool bar
     * 
     * @param index the tool bar item's index on the tool bar
     */
	public void setToolbarIndex(int index)
	{
		toolbarIndex = index;
	}
}
