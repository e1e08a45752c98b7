/*
 * Base SWT composite for panels; the constructor calls createControls(parent) before any subclass
 * field initializers have run.
 */
package com.dranotia.es.wfb.gui.panels;

import org.eclipse.swt.widgets.Composite;

public abstract class AbstractPanel  extends Composite implements Panel
{
    
    
    public AbstractPanel(Composite parent, int style)
    {
        super(parent, style);
        createControls(parent);
    
    }

    public void dispose()
    {
        super.dispose();
    }


}
