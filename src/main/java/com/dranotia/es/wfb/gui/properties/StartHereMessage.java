/*
 * Shows an image above a wrapped, centred text label, in a one-column grid on a composite that
 * takes its parent's background. The constructor builds the parts in a fixed order: layout, image
 * canvas, label, then colours. The canvas and the label are kept in fields so that setBackground
 * and addMouseListener can pass their calls on to them.
 */
package com.dranotia.es.wfb.gui.properties;

import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.images.ImageStore;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class StartHereMessage extends Composite {
    private Canvas _imageCanvas;
    private String _imageResourceId;
    private String _messageResourceId;
    private Label _label;

    /**
     * At least one of the two resource ids must be non-null, or an IllegalArgumentException is
     * thrown after the composite has already been created under the parent.
     */
    public StartHereMessage(Composite parent, int style, String imageResourceId,
                            String messageResourceId) {
        super(parent, style);

        if (imageResourceId == null && messageResourceId == null) {
            throw new IllegalArgumentException("Both the messageResourceId" +
                " and imageResourceId cannot be null");
        }

        _imageResourceId = imageResourceId;
        _messageResourceId = messageResourceId;

        // configureColors must come last, because it calls the overridden setBackground, which
        // uses _imageCanvas and _label and would throw NullPointerException if either had not been
        // built yet.
        configureLayout();
        displayImage();
        displayLabel();
        configureColors();
    }

    /**
     * Passes the colour to both children so the image area and the label blend with this composite
     * instead of keeping their own backgrounds.
     */
    @Override
    public void setBackground(Color color) {
        _imageCanvas.setBackground(color);
        _label.setBackground(color);
        super.setBackground(color);
    }

    /**
     * Clicks on the image canvas reach the listener as well as clicks on the composite's own area;
     * the label is not given the listener.
     */
    @Override
    public void addMouseListener(MouseListener listener) {
        _imageCanvas.addMouseListener(listener);
        super.addMouseListener(listener);
    }

    private void configureColors() {
        setBackground(getParent().getBackground());
    }

    private void configureLayout() {
        GridLayout gridLayout = new GridLayout(1, true);

        setLayout(gridLayout);
    }

    private void displayImage() {
        _imageCanvas = new Canvas(this, SWT.NONE);
        _imageCanvas.setBackground(getParent().getBackground());

        FillLayout canvasLayout = new FillLayout();

        _imageCanvas.setLayout(canvasLayout);

        // The image's bounds set the canvas grid cell size, so a 48x32 image gets a 48x32 cell and
        // is drawn unscaled from the top-left corner.
        final Image image = ImageStore.getInstance().getImage(_imageResourceId);
        Rectangle imageRectangle = image.getBounds();

        // add paint listener
        _imageCanvas.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent event) {
                event.gc.drawImage(image, 0, 0);
            }
        });

        // data for the paint canvas
        GridData canvasGridData = new GridData(imageRectangle.width,
            imageRectangle.height);

        // Centres the fixed-size canvas within the single column so the image lines up with the
        // centred label below it.
        canvasGridData.horizontalAlignment = SWT.CENTER;
        _imageCanvas.setLayoutData(canvasGridData);
    }

    private void displayLabel() {
        _label = new Label(this, SWT.WRAP | SWT.CENTER);
        _label.setFont(GuiConstants.APPLICATION_FONT);
        _label.setForeground(GuiConstants.COLOR_TEXT);
        _label.setBackground(getParent().getBackground());
        // The label text is looked up through Messages using the message resource id, not used
        // literally.
        _label.setText(Messages.getString(_messageResourceId));

        GridData labelGridData = new GridData();
        labelGridData.horizontalAlignment = SWT.CENTER;

        _label.setLayoutData(labelGridData);
    }
}
