/*
 * Shows a 100-by-100 canvas centred in a FormLayout composite, with a 25-by-25 canvas attached
 * over its bottom-right corner, and main opens it in a shell. The large canvas is built before the
 * small one because the small one's attachments refer to it, and layout runs only after both
 * exist.
 */
package com.dranotia.es.wfb.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class LayoutTestTool extends Composite{
	private Canvas canvas1;
	private Canvas canvas2;
	private Button button;
	public LayoutTestTool(Composite parent, int style) {
		super(parent, SWT.BORDER);
		configureLayout();
		createACanvas();
		overlayAnotherCanvasOnTheFirstOne();
		createButton();
		// Puts canvas1 under canvas2 in the z-order, so the small canvas shows where the two
		// overlap.
		canvas1.moveBelow(canvas2);
		layout();
		canvas2.setVisible(true);
	}

	private void createButton() {
	}

	private void overlayAnotherCanvasOnTheFirstOne() {
		canvas2 = new Canvas(this, SWT.BORDER);
		FormData formData = new FormData(25, 25);
		// A top attachment to a control with no alignment binds to that control's bottom edge, so
		// the box reaches 15 pixels inside and 10 outside canvas1's bottom, and 10 inside and 15
		// outside its right edge.
		formData.top = new FormAttachment(canvas1,-15);
		formData.right = new FormAttachment(canvas1, 15, SWT.RIGHT);
		canvas2.setLayoutData(formData);
	}

	private void createACanvas(){
		canvas1 = new Canvas(this, SWT.BORDER);
		FormData formData = new FormData(100, 100);
		
		// Each side sits 50 pixels from the parent's midpoint: in a 300-pixel-wide parent, left is
		// 100 and right is 200.
		formData.top = new FormAttachment(50, -50);
		formData.bottom = new FormAttachment(50, 50);
		formData.left = new FormAttachment(50, -50);
		formData.right = new FormAttachment(50, 50);
		
		canvas1.setLayoutData(formData);
	}

	private void configureLayout() {
		FormLayout formLayout = new FormLayout();
		formLayout.marginWidth = 0;
		formLayout.marginHeight = 0;
		setLayout(formLayout);		
	}

	public static void main(String[] args)
	{
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setSize(250, 250);
		LayoutTestTool testTool = new LayoutTestTool(shell, SWT.NONE);
		
		GridData layoutData = new GridData();
		layoutData.horizontalAlignment = SWT.CENTER;
		layoutData.verticalAlignment = SWT.CENTER;
		testTool.setLayoutData(layoutData);
		
		GridLayout layout = new GridLayout(1,true);
		shell.setLayout(layout);

		shell.pack();
		shell.open();
		
		while(!shell.isDisposed())
		{
			if(!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		
		display.dispose();
	}

	public Button getButton() {
		return button;
	}
}
