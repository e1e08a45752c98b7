/*
 * Base for scan simulations that only show a fixed localized message. createControls puts one
 * label in the simulation group, its text looked up from the key each subclass returns, with its
 * top-left corner at 40% across and 50% down. Because isScanSimulation returns true, the inherited
 * constructor adds the simulation-controls strip with every button except Back disabled.
 */
package com.dranotia.es.wfb.gui.simulator.simulations;

import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.navigation.TaskNode;

import org.eclipse.compare.Splitter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Label;

public abstract class BasicMessageDisplaySimulation extends AbstractSimulation {

	protected BasicMessageDisplaySimulation(TaskNode taskNode,
			Splitter splitter, int flags, String simulationId) {
		super(taskNode,splitter,flags,simulationId);
	}
			
	public void createControls() {
		Label lblMessageDisplay = new Label(getGroup(), SWT.NONE);
		lblMessageDisplay.setText(Messages.getString(getSimulationLabelId()));
		FormData fd = new FormData();
        fd.left = new FormAttachment(40, 0);
        fd.top = new FormAttachment(50, 0);
        lblMessageDisplay.setLayoutData(fd);
	}

	
	public boolean isScanSimulation() {
		return true;
	}
	
	public boolean isPromptSimulation() {
		return false;
	}
	
	protected abstract String getSimulationLabelId();
}
