/*
 * Lets the user pick an image file and one of three rendering styles for it, then stores the
 * chosen rendering as the workflow's "welcomeUpIcon" system property when OK is pressed. Building
 * the dialog area adds two step labels, a browse button, one toggle button per style and a colour
 * button, in that order. Picking a file builds one ImagePropertyValue per style into each
 * StyleInfo's preview, and picking a colour sets the shared background. Both then call
 * updateImagePreview, which renders every preview through getPreviewImage onto its button. A
 * listener keeps exactly one toggle selected, and okPressed reads that selection.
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
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class MultiPreviewChangeIconDialog extends Dialog{
	private Composite _newDialogArea;
	protected String _filename;
	/**
	 * One entry per selectable style, filled by the constructor with Bordered, Transparent and
	 * Padded in that order. The list index is the style index that getSelectedIdx returns.
	 */
	private Vector<StyleInfo> _styles;
    
    /**
     * Per-style state: the style and its tooltip label, and the image value built for it from the
     * chosen file, which is null until a file is picked. It also holds the style's toggle button,
     * null until addImageControl runs, and the canvas image last stored by updateImagePreview.
     */
    private class StyleInfo{
        ImagePropertyValueBuilder.Style style;
        String label;
        ImagePropertyValue preview = null;
        Button button = null;
        Image scaledImage = null;
    }
    
	/**
	 * The button is placed in _newDialogArea rather than in the parameter, so createDialogArea
	 * must assign that field before calling this.
	 */
	private void addBrowseButton(Composite appearanceControl)
    {
        Button browseButton = new Button(_newDialogArea, SWT.PUSH);
        browseButton.setForeground(GuiConstants.COLOR_TEXT);
		browseButton.setFont(GuiConstants.APPLICATION_FONT);
        GridData browseButtonGridData = new GridData();
        browseButtonGridData.verticalSpan = 1;
        browseButtonGridData.horizontalSpan = 1;
        browseButtonGridData.horizontalAlignment = SWT.LEFT;
        browseButtonGridData.verticalAlignment = SWT.TOP;
        browseButton.setLayoutData(browseButtonGridData);
        browseButton.setText(Messages.getString("file.browse"));
        browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event)
	        {
				FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
	            fileDialog.setFilterExtensions(new String[] { "*.png; *.gif; *.jpg; *.bmp", "*.*" });
	            fileDialog.setFilterNames(new String[] { Messages.getString("file.imageFiles"), Messages.getString("file.allFiles") });
	            
	            // Start off in the Welcome Icon directory.
	            fileDialog.setFilterPath(System.getProperty("user.dir") + File.separator + "welcomeIcons");
	            
	            // open() returns the chosen path, or null when the user cancels; on cancel the
	            // previews are left as they were.
	            _filename = fileDialog.open();
	            if (_filename != null) {
                    try {
                        // Each style gets its own builder reading the same file, so one pick
                        // yields Bordered, Transparent and Padded renderings of it. An IOException
                        // ends the loop at that style, later styles keep their previous preview,
                        // and the refresh below still runs.
                        for(StyleInfo info : _styles){
                        	ImagePropertyValueBuilder builder = new ImagePropertyValueBuilder();
                        	builder.source(_filename);
                        	builder.style(info.style);
                    		info.preview = builder.build();
                        }
                    } catch(IOException e){
                    	e.printStackTrace();
                    }
                    updateImagePreview();
	            }
				
	        }
	    });

    }
	
	/**
	 * Cancelling the colour chooser returns null and keeps the current background; any chosen
	 * colour becomes the fill behind every preview.
	 */
	private void addColorControl(){
        Button colorButton = new Button(_newDialogArea, SWT.PUSH);
        colorButton.setForeground(GuiConstants.COLOR_TEXT);
        colorButton.setFont(GuiConstants.APPLICATION_FONT);
        GridData colorButtonGridData = new GridData();
        colorButtonGridData.verticalSpan = 1;
        colorButtonGridData.horizontalSpan = 1;
        colorButtonGridData.horizontalAlignment = SWT.LEFT;
        colorButtonGridData.verticalAlignment = SWT.TOP;
        colorButton.setLayoutData(colorButtonGridData);
        colorButton.setText(Messages.getString("menu.dialog.changeIcon.changeColor"));
        colorButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event){
				ColorDialog colorDialog = new ColorDialog(getShell());
				RGB newcolor = colorDialog.open();
				if( newcolor != null ){
					_background = newcolor;
					updateImagePreview();
				}
			}
        });
	}
	
	/**
	 * Styles whose preview is still null get a null image and keep whatever their button already
	 * shows. Styles without a button yet are skipped, so this can run before addImageControl.
	 */
	private void updateImagePreview(){
		for(StyleInfo info : _styles){
			Image tempImage = getPreviewImage(info);
			if (tempImage != null)
			{
				info.scaledImage = tempImage;
				if (info.button != null)
				{
					info.button.setImage(info.scaledImage);
					info.button.redraw();
				} // if button
			} // if image
		} // for styles
	}

	/**
	 * Returns the first selected toggle's index, or 0 (the Bordered entry) when none is selected.
	 * It dereferences every button, so addImageControl must already have run.
	 */
	private int getSelectedIdx(){
		for( int i=0; i<_styles.size(); i++ ){
			if( _styles.elementAt(i).button.getSelection() ){
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Fixed 140 by 95 canvas, the same size given as the GridData hint for each toggle button in
	 * addImageControl.
	 */
	private Rectangle getPreviewSize()
    {
        return new Rectangle(0, 0, 140, 95);
    }

    /**
     * Returns null when the style has no preview yet. Otherwise it draws the decoded image,
     * centred, on a new canvas filled with the background. Throws NullPointerException when the
     * value yields no stream.
     */
    protected Image getPreviewImage(StyleInfo info)
    {
        ImagePropertyValue imgValue = info.preview;
        Image scaledImage = null;

        if (imgValue != null)
        {
            InputStream imageInput = imgValue.getValueAsInputStream();
            if (imageInput == null)
            {
                throw new NullPointerException("InputStream returned by ImagePropertyValue.getValueAsInputStream() was null");
            }
            
            Image screenImage = new Image(Display.getCurrent(), imageInput);
            Rectangle imageBounds = screenImage.getBounds();
            Rectangle clientArea = getPreviewSize();
            // Images that come within 5 pixels of either canvas edge are rebuilt at 115 by 70 in
            // the Transparent style. For example, a 200 by 80 image exceeds the 135-pixel width
            // limit and is rebuilt, while a 120 by 60 image is drawn as it is.
            if (imageBounds.height > clientArea.height - 5 || imageBounds.width > clientArea.width - 5)
            {
                ImagePropertyValueBuilder builder = new ImagePropertyValueBuilder();
                // A second stream is requested from the same value because the first one has
                // already been read by the Image constructor above.
                builder.source(imgValue.getValueAsInputStream());
                builder.style(ImagePropertyValueBuilder.Style.Transparent);
                builder.w(115);
                builder.h(70);
                ImagePropertyValue transparent;
                try
                {
                    transparent = builder.build();
                    imageInput = transparent.getValueAsInputStream();
                    screenImage.dispose();
                    screenImage = new Image(Display.getCurrent(), imageInput);
                    imageBounds = screenImage.getBounds();
                }
                catch (IOException e)
                {
                    // Proceed with the original image.
                }
            }

            // The style's previous canvas is disposed so that repeated refreshes do not keep old
            // SWT images alive.
            if (info.scaledImage != null)
            {
                info.scaledImage.dispose();
            }

            scaledImage = new Image(Display.getCurrent(), clientArea.width, clientArea.height);

            GC gc = new GC(scaledImage);
            // With no colour chosen yet, the canvas is filled with the system gray.
            if (null == _background)
            {
                gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
                gc.fillRectangle(0, 0, clientArea.width, clientArea.height);
            } // if
            else {
            	// A Color holds a native resource, so it is created for this fill and disposed
            	// straight after.
            	Color color = new Color(getShell().getDisplay(), _background);
            	gc.setBackground(color);
            	gc.fillRectangle(0, 0, clientArea.width, clientArea.height);
            	color.dispose();
            }
            
            // Centring offsets: a 115 by 70 image on the 140 by 95 canvas gives x = 12 and y = 12,
            // because integer division turns 25 / 2 into 12. An image larger than the canvas gets
            // negative offsets and is clipped.
            int x = (clientArea.width-imageBounds.width)/2;
            int y = (clientArea.height-imageBounds.height)/2;
            gc.drawImage(screenImage, x, y);
            gc.dispose();
            screenImage.dispose();
        } // if
        
        return scaledImage;
    } // getPreviewImage()
	
	/**
	 * Index 0, the Bordered style, is both the initial selection and the fallback of
	 * getSelectedIdx. Each label comes from Messages and is used as the button tooltip.
	 */
	public MultiPreviewChangeIconDialog(Shell parentShell){
		super(parentShell);
		_styles = new Vector<StyleInfo>();
		StyleInfo info = new StyleInfo();
        info.label = Messages.getString("menu.dialog.changeIcon.bordered");
		info.style = ImagePropertyValueBuilder.Style.Bordered;
		_styles.add(info);
		
		info = new StyleInfo();
        info.label = Messages.getString("menu.dialog.changeIcon.transparent");
		info.style = ImagePropertyValueBuilder.Style.Transparent;
		_styles.add(info);

		info = new StyleInfo();
        info.label = Messages.getString("menu.dialog.changeIcon.padded");
		info.style = ImagePropertyValueBuilder.Style.Padded;
		_styles.add(info);
	}
	
	private void addImageControl(Composite appearanceControl){
		
		// Keeps exactly one style button selected at a time.
		Listener listener = new Listener() {
			public void handleEvent(Event e) {
				// The clicked button is always set back on, even when the toggle has just turned
				// it off, so clicking the selected style again keeps it selected.
				for (StyleInfo style : _styles) {
					if ( (e.widget) != style.button) {
						style.button.setSelection(false);
					} else {
						style.button.setSelection(true);
					}
				} // for
			}
		};

		// Each toggle starts with its current preview, which is null before a file is chosen;
		// createDialogArea calls updateImagePreview right afterwards.
		for (StyleInfo style : _styles) {
			style.button = new Button(_newDialogArea, SWT.TOGGLE);
			
			Image scaledImage = getPreviewImage(style);
			style.button.setImage(scaledImage);
			style.button.setToolTipText(style.label);

			GridData imageGridData = new GridData(140, 95);
			imageGridData.grabExcessHorizontalSpace = true;
			imageGridData.horizontalAlignment = SWT.FILL;
			style.button.setLayoutData(imageGridData);
			style.button.addListener(SWT.Selection, listener);
		}
		
		// The first style starts selected so that okPressed finds a selection even if the user
		// never clicks a style.
		StyleInfo style = _styles.elementAt(0);
		style.button.setSelection(true);
    }
	
	private void addStepLabel(Composite parent, String msg)
    {
        // A separator followed by the wrapped step text.
        GridData layoutData = new GridData(120, SWT.DEFAULT);
        layoutData.horizontalIndent = 15;
        layoutData.horizontalSpan = 2;
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.horizontalAlignment = SWT.FILL;
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(layoutData);

        layoutData = new GridData(120, SWT.DEFAULT);
        layoutData.horizontalIndent = 15;
        layoutData.horizontalSpan = 2;
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.horizontalAlignment = SWT.FILL;
        Label note = new Label(parent, SWT.WRAP);
        note.setForeground(GuiConstants.COLOR_TEXT);
        note.setText(msg);
        note.setFont(GuiConstants.APPLICATION_FONT);
        note.setLayoutData(layoutData);
    } // addStepLabel()

	/**
	 * Order matters here: addImageControl must run before updateImagePreview so the buttons exist.
	 * _newDialogArea must be assigned first because the browse, image and colour controls are
	 * created in it.
	 */
	@Override
	protected Control createDialogArea(Composite parent){
		_newDialogArea = (Composite)super.createDialogArea(parent);
		_newDialogArea.setLayout(new GridLayout(1, true));
		addStepLabel(_newDialogArea, "Step 1: Select a Theme");
    	addBrowseButton(_newDialogArea);
    	addStepLabel(_newDialogArea, "Step 2: Select a Style");
    	addImageControl(_newDialogArea);
    	updateImagePreview();
    	addColorControl();
		return _newDialogArea;
	}
	
	/**
	 * Stores the selected style's preview before closing; if no file was picked, that preview is
	 * still null and null is what gets stored.
	 */
	@Override
	protected void okPressed(){
		int styleIdx = getSelectedIdx();
		StyleInfo selected = _styles.elementAt(styleIdx);
		ModelFacade.getInstance().getWorkflow().setSystemProperty("welcomeUpIcon", selected.preview);
		super.okPressed();
	}
	
	 /**
	  * Fill colour for every preview canvas; null selects the system gray.
	  */
	 private RGB _background = null;
	
}
