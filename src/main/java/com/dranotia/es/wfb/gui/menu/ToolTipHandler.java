package com.dranotia.es.wfb.gui.menu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Hover help for tool bars. Each tool item carries its tooltip text as its data; that text
 * becomes the item's tooltip. The item data is only read, since the menu listeners use it as the
 * action key.
 * <p>
 * The items' own tooltips are used rather than a shell of their own: on GTK a disabled tool item
 * passes no mouse events to its tool bar, so a tip shell driven by the tool bar's hover events
 * would never show for the disabled items, while the native tooltip does.
 */
public class ToolTipHandler
{
    /**
     * Creates the handler for the tool bars of the given shell.
     * 
     * @param parent the shell holding the tool bars; the native tooltips need nothing from it
     */
    public ToolTipHandler(Shell parent)
    {
    }

    /**
     * Gives every item of the given tool bar its data text as hover help. The items must already
     * exist and carry their text.
     * 
     * @param control the tool bar
     */
    public void activateHoverHelp(Control control)
    {
        // Any other control is ignored, so callers may pass whatever control they hold.
        if (!(control instanceof ToolBar))
        {
            return;
        }
        // Only the items present now are covered; items added later get no tooltip unless this is
        // called again.
        for (ToolItem item : ((ToolBar) control).getItems())
        {
            // Separators carry no help text of their own.
            if ((item.getStyle() & SWT.SEPARATOR) == 0 && item.getData() instanceof String)
            {
                // Replaces any tooltip the item had. Items whose data is null or not a String keep
                // the tooltip they had.
                item.setToolTipText((String) item.getData());
            }
        }
    }
}
