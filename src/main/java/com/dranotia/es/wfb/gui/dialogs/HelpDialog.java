package com.dranotia.es.wfb.gui.dialogs;

import com.dranotia.es.wfb.gui.Messages;

import java.text.MessageFormat;

import org.eclipse.compare.Splitter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Help window with a toolbar and a tree/browser splitter; the tree entries and browser address are
 * fixed placeholders.
 */
public class HelpDialog extends Window {
	
	public static final int INITIAL_WINDOW_WIDTH = 800;
	public static final int INITIAL_WINDOW_HEIGHT = 600;
		
	/**
	 * Create the dialog
	 */
	public HelpDialog() {
		// A new top-level Shell is created, so this window has no parent shell.
		super(new Shell());
	}

	/**
	 * Buils the content of the dialog
	 * @param parent The parent composite
	 * @return The control
	 */
	protected Control createContents(Composite parent) {
		
		// Set the layout manager
		FormLayout layout = new FormLayout();
		parent.setSize(INITIAL_WINDOW_WIDTH, INITIAL_WINDOW_HEIGHT);
		parent.setLayout(layout);
		
		// Create the toolbar
		FormData data = new FormData();
		data.left = new FormAttachment(0,0);
		// The right edge is attached to the full width of the parent.
		data.right = new FormAttachment(100, 0);
		data.height = 30;
		ToolBar toolbar = new ToolBar(parent, SWT.DEFAULT);
		toolbar.setLayout(new GridLayout(4, true));
		toolbar.setLayoutData(data);
		
		// Add buttons to the the toolbar
		GridData bData = new GridData();
		bData.widthHint = 65;
		
		Button bHide = new Button(toolbar, SWT.DEFAULT);
		// Formatting with an empty string argument fills any {0} in the message with nothing.
		bHide.setText(MessageFormat.format(Messages.getString("help.help.hide"), new String()));
		bHide.setLayoutData(bData);
		
		Button bBack = new Button(toolbar, SWT.DEFAULT);
		bBack.setText(MessageFormat.format(Messages.getString("help.help.back"), new String()));
		bBack.setLayoutData(bData);
		
		Button bForward = new Button(toolbar, SWT.DEFAULT);
		bForward.setText(MessageFormat.format(Messages.getString("help.help.forward"), new String()));
		bForward.setLayoutData(bData);
		
		Button bPrint = new Button(toolbar, SWT.DEFAULT);
		bPrint.setText(MessageFormat.format(Messages.getString("help.help.print"), new String()));
		bPrint.setLayoutData(bData);
		
		// Create a form data to position the splitter window
		FormData spData = new FormData();
		spData.top = new FormAttachment(toolbar,5);
		spData.left = new FormAttachment(0,0);
		spData.width = parent.getClientArea().width;
		// Computed from the size set above, before pack, so the splitter height is based on 600
		// minus the toolbar's height at this point.
		spData.height = parent.getClientArea().height - toolbar.getClientArea().height;
		
		// Create the splitter window
		Splitter splitter = new Splitter(parent, SWT.HORIZONTAL);
		splitter.setLayoutData(spData);
		
		// Create a new tree view
		Tree tree = new Tree(splitter, SWT.V_SCROLL);
		// A FillLayout is passed as layout data here, which the splitter does not use as a layout.
		tree.setLayoutData(new FillLayout(SWT.VERTICAL));
		
		// TEST CODE: Build the tree
		TreeItem it1 = new TreeItem (tree, SWT.DEFAULT);
		it1.setText ("Head");
		TreeItem it2 = new TreeItem(it1, SWT.DEFAULT);
		it2.setText("Body");
		TreeItem it3 = new TreeItem(it2, SWT.DEFAULT);
		it3.setText("Subject");
		
		// Create the browser composite within the splitter
		Browser browser = null;
		try {
			// Browser creation throws SWTError when no native browser is available; the dialog
			// then shows only the tree.
			browser = new Browser(splitter, SWT.NONE);
			browser.setLayoutData(new FillLayout(SWT.VERTICAL));
		}catch (SWTError e) {
			e.printStackTrace();
		}
		
		if (browser != null) {
			// TEST CODE: LOad a URL
			browser.setUrl("C:/Program Files/Sun/JavaDB/docs/html/getstart/toc.html");
		}
		
		// Set the widths
		if (browser != null) {
			splitter.setWeights(new int[] {30, 70});
		}
		
		// Pack
		parent.pack();		
		
		// The splitter is returned as the contents control rather than the parent.
		return splitter;
	}
}
