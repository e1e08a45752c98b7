package com.dranotia.es.wfb.gui.tasks.editors.branches;

import org.eclipse.swt.widgets.Composite;

/**
 * The content of the branch editor's scrolled composite. It holds the branch task control, the
 * connector and one BranchControl per branch, laid out by the BranchTaskEditor.
 */
public class BranchesComposite extends Composite {

	/**
	 * Adds nothing to Composite; the style goes to SWT unchanged.
	 */
	public BranchesComposite(Composite parent, int style) {
		super(parent, style);
	}
}
