/*
 * Lets the user pick an image file, previews it in one of three styles on a canvas against a
 * chosen or gray background, and on OK stores the selected style's built image as the workflow's
 * "welcomeUpIcon" system property. Each entry in _styles caches its own built ImagePropertyValue.
 * Browsing rebuilds all three entries, while the style combo and the color button only re-render
 * from the cached values. Each render draws a canvas-sized image and disposes the one it replaces.
 * createDialogArea must build the combo before the canvas, because every preview refresh reads the
 * combo's selection index.
 */
package com.dranotia.es.wfb.gui.dialogs;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.properties.ImagePropertyValue;
import com.dranotia.es.wfb.model.properties.ImagePropertyValueBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for choosing the welcome icon of the workflow. The image is loaded
 * from a file, rendered in one of several styles and previewed against a
 * selectable background color.
 */
public class ChangeIconDialog  extends Dialog {
	private Composite _newDialogArea;
	protected String _filename;
	private Image _scaledImage;
	private Canvas _upIconImageCanvas;
	private Combo _styleCombo;

	
	/**
	 * Entry order matches the combo's item order, so a combo selection index is used directly as
	 * an index into this vector.
	 */
	private Vector<StyleInfo> _styles;
	
	private class StyleInfo {
		ImagePropertyValueBuilder.Style style;
		String label;
		/**
		 * Stays null until a file has been chosen; while it is null no preview image is produced
		 * for this style.
		 */
		ImagePropertyValue preview = null;
	}
	
	private void addBrowseButton(Composite appearanceControl) {
		Button browseButton = new Button(_newDialogArea, SWT.PUSH);
		
		browseButton.setForeground(GuiConstants.COLOR_TEXT);
		browseButton.setFont(GuiConstants.APPLICATION_FONT);
		
	    GridData browseButtonGridData = new GridData();
	    browseButtonGridData.verticalSpan = 1;
	    browseButtonGridData.horizontalSpan = 1;
	    browseButtonGridData.horizontalAlignment = GridData.BEGINNING;
	    browseButtonGridData.verticalAlignment = SWT.TOP;
	    browseButton.setLayoutData(browseButtonGridData);
	    browseButton.setText(Messages.getString("file.browse"));
	    
	    browseButton.addSelectionListener ( new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent event)  {
	    		FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
	    		fileDialog.setFilterExtensions(new String [] { "*.png; *.gif; *.jpg; *.bmp",  "*.*" });
	    		fileDialog.setFilterNames(new String [] { Messages.getString("file.imageFiles"), Messages.getString("file.allFiles") });
	    		fileDialog.setFilterPath(System.getProperty("user.dir") + File.separator + "welcomeIcons");
	    		_filename = fileDialog.open();
	    		if (_filename != null) {
	    			try {
	    				// Update style list for new source file
	    				for(StyleInfo info : _styles) {
	    					ImagePropertyValueBuilder builder = new ImagePropertyValueBuilder();
	    					builder.source(_filename);
	    					builder.style(info.style);
	    					info.preview = builder.build();
	    				}
	    			}
	    			catch (IOException e) {
	    				e.printStackTrace();
	    			}
		    		updateImagePreview();
	    		}
	    	}
	    });
	}
	
	private void addStyleControl() {
		_styleCombo = new Combo(_newDialogArea, SWT.READ_ONLY);
		for (StyleInfo info: _styles) 
			_styleCombo.add(info.label);
		
		// Selecting the first item is required: with no selection the index would be -1, and
		// updateImagePreview, first called from addImageControl, would fail in elementAt.
		_styleCombo.select(0);
		_styleCombo.setForeground(GuiConstants.COLOR_TEXT);
		_styleCombo.setFont(GuiConstants.APPLICATION_FONT);
		
	    GridData styleComboGridData = new GridData();
	    styleComboGridData.verticalSpan = 1;
	    styleComboGridData.horizontalSpan = 1;
	    styleComboGridData.horizontalAlignment = GridData.BEGINNING;
	    styleComboGridData.verticalAlignment = SWT.TOP;
	    _styleCombo.setLayoutData(styleComboGridData);
	    
	    _styleCombo.addSelectionListener ( new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent event)  {
	    		updateImagePreview();
	    	}
	    });

	}
	
	private void addColorControl() {
		Button colorButton = new Button(_newDialogArea, SWT.PUSH);
		
		colorButton.setForeground(GuiConstants.COLOR_TEXT);
		colorButton.setFont(GuiConstants.APPLICATION_FONT);
		
		GridData colorButtonGridData = new GridData();
		colorButtonGridData.verticalSpan = 1;
		colorButtonGridData.horizontalSpan = 1;
		colorButtonGridData.horizontalAlignment = GridData.BEGINNING;
		colorButtonGridData.verticalAlignment = SWT.TOP;
		colorButton.setLayoutData(colorButtonGridData);
		colorButton.setText(Messages.getString("menu.dialog.changeIcon.chooseColor"));
		
		colorButton.addSelectionListener ( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event)  {
				ColorDialog colorDialog = new ColorDialog(getShell());
				RGB newcolor = colorDialog.open();				
				if (newcolor != null) {
					// Until a color is chosen _background stays null and previews are filled with
					// the system gray.
					_background = newcolor;
					updateImagePreview();
				}
			}
		});
	}
	

	private void updateImagePreview() {
		int selectedIdx = getSelectedIdx();
		StyleInfo info = _styles.elementAt(selectedIdx);
		Image tempImage = getPreviewImage(info);
		// A null result, which happens while no file is loaded, leaves the current preview in
		// place.
		if (tempImage != null) {
			_scaledImage = tempImage;
			if (_upIconImageCanvas != null) {
				_upIconImageCanvas.redraw();
			}
		}
	}

	
	private int getSelectedIdx() {
		return _styleCombo.getSelectionIndex();
	}
	
	private Rectangle getPreviewSize() {
		return _upIconImageCanvas.getClientArea();
	}
	
	protected Image getPreviewImage(StyleInfo info) 
	{
		ImagePropertyValue imgValue = info.preview;
		Image scaledImage = null;
		if (imgValue != null) 
		{
			InputStream imageInput = imgValue.getValueAsInputStream();
			if (imageInput == null)
				throw new NullPointerException("InputStream returned by ImagePropertyValue.getValueAsInputStream() was null");

			Image screenImage = new Image(Display.getCurrent(), imageInput);
			Rectangle imageBounds = screenImage.getBounds();
			Rectangle clientArea = getPreviewSize();

			// If the icon won't fit, then switch to its transparent
			// style to enable us to preview it
			if(imageBounds.height > (clientArea.height - 5) || imageBounds.width > (clientArea.width - 5) )
			{
				// The 5-pixel margin decides the fit; for a 200 by 60 image on a 140 by 95 client
				// area, 200 exceeds 135, so the image is rebuilt in the Transparent style at 115
				// by 70. A fresh stream is requested from the value for this rebuild. If the
				// rebuild throws, the oversized original is kept and drawn centered, so its edges
				// are cropped.
				ImagePropertyValueBuilder builder = new ImagePropertyValueBuilder();
				builder.source(imgValue.getValueAsInputStream());
				builder.style(ImagePropertyValueBuilder.Style.Transparent);
				builder.w(115);
				builder.h(70);
				try
				{
					ImagePropertyValue transparent = builder.build();
					imageInput = transparent.getValueAsInputStream();
					screenImage.dispose();
					screenImage = new Image(Display.getCurrent(), imageInput);
					imageBounds = screenImage.getBounds();
				}
				catch (IOException e)
				{
				}
			}

			// The previous preview is disposed here because updateImagePreview replaces
			// _scaledImage with the image returned below.
			if (_scaledImage != null)
				_scaledImage.dispose();
			
			// The new image matches the canvas client area, so the paint listener drawing it at
			// 0,0 covers the whole canvas.
			scaledImage = new Image(Display.getCurrent(), clientArea.width, clientArea.height);
			
			GC gc = new GC(scaledImage);
			if (null == _background)
			{
				gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
				gc.fillRectangle(0, 0, clientArea.width, clientArea.height);
			}
			else
			{
				// The Color is made from the chosen RGB, used only for the fill, and disposed
				// right after.
				Color color = new Color(getShell().getDisplay(), _background);
				gc.setBackground(color);
				gc.fillRectangle(0, 0, clientArea.width, clientArea.height);
				color.dispose();
			}

			// Centering uses integer division; a 115-pixel-wide image on a 140-pixel-wide area
			// gets x = 12.
			int x = (clientArea.width - imageBounds.width)/2;
			int y = (clientArea.height - imageBounds.height)/2;
			gc.drawImage(screenImage, x, y);
			gc.dispose();
			screenImage.dispose();
		}

		return scaledImage;
	}


	/**
	 * The order of these entries sets the combo order, so Bordered is the style shown by default.
	 */
	public ChangeIconDialog(Shell parentShell) {
		super(parentShell);
		_styles = new Vector<StyleInfo>();
		StyleInfo info = new StyleInfo();
		info.label = "Bordered";
		info.style = ImagePropertyValueBuilder.Style.Bordered;
		_styles.add(info);
		info = new StyleInfo();
		info.label = "Transparent";
		info.style = ImagePropertyValueBuilder.Style.Transparent;
		_styles.add(info);
		info = new StyleInfo();
		info.label = "Padded";
		info.style = ImagePropertyValueBuilder.Style.Padded;
		_styles.add(info);
	}

	private void addImageControl(Composite appearanceControl) {
		Label imageLabel = new Label(_newDialogArea, SWT.LEFT | SWT.HORIZONTAL);
		imageLabel.setFont(GuiConstants.APPLICATION_FONT);
		GridData imageLabelGridData = new GridData();
		imageLabelGridData.verticalAlignment = SWT.TOP;
		imageLabelGridData.verticalSpan = 1;
		imageLabel.setLayoutData(imageLabelGridData);
		imageLabel.setText("Image:");

		// With SWT.NO_REDRAW_RESIZE a resize does not repaint the whole canvas, and the preview is
		// not re-rendered for a new size.
		_upIconImageCanvas = new Canvas(appearanceControl, SWT.NO_REDRAW_RESIZE | SWT.BORDER);
		_upIconImageCanvas.setData("welcomeUpIcon");
		_upIconImageCanvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				if (_scaledImage != null) {
					event.gc.drawImage(_scaledImage, 0, 0);
				}
			}
		});
		// The 140 by 95 size is only a hint; horizontal fill with grab can make the canvas wider.
		GridData imageGridData = new GridData(140,95);
		imageGridData.grabExcessHorizontalSpace = true;
		imageGridData.horizontalAlignment = GridData.FILL;
		_upIconImageCanvas.setLayoutData(imageGridData);

		// Laying out now gives the canvas its real client area before updateImagePreview measures
		// it.
		appearanceControl.update();
		appearanceControl.layout(true);

		updateImagePreview();
	}

	
	protected Control createDialogArea(Composite parent) {
		_newDialogArea = (Composite) super.createDialogArea(parent);
		_newDialogArea.setLayout(new GridLayout(1, true));
		addBrowseButton(_newDialogArea);
		addStyleControl();
		addImageControl(_newDialogArea);
		updateImagePreview();
		addColorControl();
		return _newDialogArea;
	}

	protected void okPressed()
	{
		// If no file was ever chosen, the selected entry's preview is null and null is what gets
		// stored as the property.
		int styleIdx = getSelectedIdx();
		StyleInfo selected = _styles.elementAt(styleIdx);
		ModelFacade.getInstance().getWorkflow().setSystemProperty("welcomeUpIcon", selected.preview);
		super.okPressed();
	}
	
	private RGB _background = null;
}
