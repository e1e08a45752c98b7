/*
 * Empty composite that takes its parent's background colour when it is created.
 */
package com.dranotia.es.wfb.gui.properties;

import org.eclipse.swt.widgets.Composite;

public class TaskFlow extends Composite {
    public TaskFlow(Composite parent, int style) {
        super(parent, style);
        setBackground(parent.getBackground());
    }
}
