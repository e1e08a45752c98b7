/*
 * A dialog that shows a prebuilt ValidationText in a read-only, bordered, vertically scrolling
 * styled text, with the given title and a single Close button.
 */
package com.dranotia.es.wfb.gui.validation;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ValidationDialog extends Dialog
{
	private StyledText _validationTxt;
	private final String _title;
	private final ValidationText _msg;
	
	public ValidationDialog(Shell shell, String title, ValidationText msg)
	{
		super(shell);
		_title = title;
		_msg = msg;
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite comp = (Composite)super.createDialogArea(parent);
		
		GridLayout gl = (GridLayout)comp.getLayout();
		// A single column lets the text widget take the whole dialog row.
		gl.numColumns = 1;
		
		_validationTxt = new StyledText(comp,  SWT.V_SCROLL | SWT.BORDER | SWT.MULTI | SWT.READ_ONLY);
		StyleRange lineIndentStyle = new StyleRange();
		lineIndentStyle.metrics = new GlyphMetrics(0, 0, 40);
		lineIndentStyle.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);

		_validationTxt.setLineSpacing(2);
		//Add the text
		if( null != _msg )
		{
			_validationTxt.setText(_msg.getText());
			StyleRange[] ranges = _msg.getStyleRanges();
			Integer[] lineIndent = _msg.getLineIndents();
			// ValidationText adds one range and one indent per line in line order, so iii is also
			// the line number passed to setLineIndent and setLineBullet.
			for( int iii=0; iii<ranges.length; iii++ ) 
			{
				_validationTxt.setStyleRange(ranges[iii]);
				_validationTxt.setLineIndent(iii, 1, lineIndent[iii]);
				// Indent 1 marks the introduction and header lines; error lines, with indent 3,
				// get a bullet whose 40-pixel glyph width sets the space in front of them.
				if( 1 != lineIndent[iii] )
				{
					_validationTxt.setLineBullet(iii, 1, new Bullet(lineIndentStyle));
				}
			}
		}
		return comp;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// The button uses the OK id, so closing the dialog with it returns OK.
		createButton(parent, OK, "Close", true);
	} 
	
	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText(_title);
	}
}
