package com.dranotia.es.wfb.gui;

import com.dranotia.es.wfb.gui.images.ImageStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Configures and assembles the window that displays
 * the About dialog
 */
public class AboutWindow extends MessageDialog
{
    /**
     * Creates the about dialog
     */
    public AboutWindow() {
        // The product name pattern is formatted with one argument so that a {0} placeholder in it
        // is filled.
        super( null, // parent window
        		"About " + MessageFormat.format(Messages.getString("product.name"), new Object[] { new String() }), // title
        		ImageStore.getInstance().getImage("about.icon"), // image
        		"About Stuff", // message
        		8, // dialogImageType
        		null, // dialogButtonLabels
        		8 );
    }
    
    /**
     * Assembles the layout
     *
     * @param parent A Composite
     * @return A Control
     */
    protected Control createContents( Composite parent ) {
        // --------------------- layout ---------------------
        GridLayout gridLayout = new GridLayout(1, true);
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginTop = 0;
        // Twenty pixels separate each stacked row: the image, the four labels and the button.
        gridLayout.verticalSpacing = 20;
        parent.setLayout(gridLayout);
        parent.setBackground(GuiConstants.ABOUT_BACKGROUND_COLOR);
        // --------------------- image ---------------------
        final Image image = ImageStore.getInstance().getImage("about.image");
        image.setBackground(GuiConstants.ABOUT_BACKGROUND_COLOR);
        final Rectangle imageBounds = image.getBounds();
        // The size hints equal the image's pixel size, so the canvas reserves exactly the image
        // area.
        final GridData imageData = new GridData( imageBounds.width, imageBounds.height );
        imageData.horizontalAlignment = SWT.CENTER;
        Canvas picture = new Canvas(parent, SWT.NONE);
        picture.setLayoutData(imageData);
        picture.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent event) {
                // An Image's bounds always start at 0,0, so this draws at the canvas's top-left
                // corner on every repaint.
                event.gc.drawImage(image, imageBounds.x, imageBounds.y);
            }
        });
        
        // --------------------- version & copyright ---------------------
        // extract version & build number from jar
        String versionNum = "NONE";
        // These defaults are shown when the manifest can't be read, for example when the classes
        // run from a directory rather than a jar and opening it as a file fails.
        String buildNum = "NONE";
        try {
        	
            // The code source location is the jar or directory holding AboutWindow's classes.
            // Converting it through toURI lets File decode escaped characters such as spaces.
            JarInputStream buildJar = new JarInputStream(
                                          new FileInputStream(new File(AboutWindow.class.getProtectionDomain().getCodeSource().getLocation().toURI())));
            Manifest jarManifest = buildJar.getManifest();
            Attributes versionATT = jarManifest.getMainAttributes();
            versionNum = versionATT.getValue("Version-Number");
            buildNum = versionATT.getValue("Build-Number");
        }
        catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        catch (IOException e) {
			e.printStackTrace();
		}
        catch (URISyntaxException e) {
			e.printStackTrace();
		}
        
        final GridData labelData = new GridData(imageBounds.width, 25);
        labelData.horizontalAlignment = SWT.LEFT;
        final Object[] strings = { "\u00A9", versionNum, buildNum };
        
        Label productLabel = new Label(parent, SWT.WRAP);
        FontData productFontData = new FontData();
        productFontData.setStyle(SWT.BOLD);
        productFontData.setHeight(14);
        // The bold 14-point font applies to the product name only; the other labels keep the
        // default font.
        Font productFont = new Font(null, productFontData);
        productLabel.setFont(productFont);
        productLabel.setText(MessageFormat.format(Messages.getString("product.name"), strings));
        productLabel.setLayoutData(labelData);
        productLabel.setBackground(GuiConstants.ABOUT_BACKGROUND_COLOR);
        
        Label versionLabel = new Label(parent, SWT.WRAP);
        versionLabel.setText(MessageFormat.format(Messages.getString("help.about.version"), strings));
        versionLabel.setLayoutData(labelData);
        versionLabel.setBackground(GuiConstants.ABOUT_BACKGROUND_COLOR);
        
        Label buildLabel = new Label(parent, SWT.WRAP);
        buildLabel.setText(MessageFormat.format(Messages.getString("help.about.build"), strings));
        buildLabel.setLayoutData(labelData);
        buildLabel.setBackground(GuiConstants.ABOUT_BACKGROUND_COLOR);
        
        Label copyrightLabel = new Label(parent, SWT.WRAP);
        copyrightLabel.setText(MessageFormat.format(Messages.getString("help.about.copyright"), strings));
        final GridData copyrightLabelData = new GridData(imageBounds.width, SWT.DEFAULT);
        copyrightLabelData.horizontalAlignment = SWT.LEFT;
        copyrightLabel.setLayoutData(copyrightLabelData);
        copyrightLabel.setBackground(GuiConstants.ABOUT_BACKGROUND_COLOR);
        
        // --------------------- close button ---------------------
        GridData buttonData = new GridData
                                 (SWT.END, SWT.BOTTOM, false, false);
        // Right-aligned at the bottom with a 65-pixel width hint.
        buttonData.widthHint = 65;
        
        Button okButton = new Button(parent, SWT.PUSH);
        okButton.setLayoutData(buttonData);
        okButton.setText("OK");
        okButton.setSelection(true);
        // Both selection callbacks close the dialog.
        okButton.addSelectionListener(new SelectionListener() {
        	public void widgetDefaultSelected(SelectionEvent event) {
        		close();
        	}
        	public void widgetSelected(SelectionEvent event) {
        		close();
        	}
        });
        // Returned as the dialog's contents control, since createContents must return a Control.
        return( okButton );
    }
}
