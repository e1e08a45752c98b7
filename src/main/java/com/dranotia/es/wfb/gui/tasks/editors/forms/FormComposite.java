package com.dranotia.es.wfb.gui.tasks.editors.forms;

import org.eclipse.swt.widgets.Composite;

/**
 * The content of the form editor's scrolled composite. It holds the FormControl, laid out by the
 * FormTaskEditor.
 */
public class FormComposite extends Composite {

	/**
	 * Adds nothing to Composite; the style goes to SWT unchanged.
	 */
	public FormComposite(Composite parent, int style) {
		super(parent, style);
	}
}
