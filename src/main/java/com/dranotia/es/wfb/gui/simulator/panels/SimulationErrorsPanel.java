/*
 * Shows a message, looked up by resource key, directly on the shell: display() switches the shell
 * to a FormLayout and adds a wrapping label from 10% to 90% of its width at 40% of its height. The
 * constructor builds nothing, so display must be called.
 */
package com.dranotia.es.wfb.gui.simulator.panels;

import com.dranotia.es.wfb.gui.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SimulationErrorsPanel extends Composite
{
	private String _resourceId;
	
	public SimulationErrorsPanel(Composite parent, int style) 
    {
		super(parent, style);
	}
	
	public void display(String resourceId) 
    {
		_resourceId = resourceId;
		createControls();
	}
	protected void createControls()
	{
		getShell().setLayout(new FormLayout());
		FormData data = new FormData();
		data.left = new FormAttachment(10, 0);
		data.right = new FormAttachment(90, 0);
		data.top = new FormAttachment(40, 0);
		Label label = new Label(getShell(), SWT.WRAP);
		label.setText(Messages.getString(_resourceId));
		label.setLayoutData(data);
		
		getShell().update();
		getShell().layout(true);

	}
}
