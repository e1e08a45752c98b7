/*
 * Builds a JFace dialog that collects solution properties and deploy-destination details, then
 * deploys the current workflow either to a file or directly. createDialogArea lays out the
 * subclass's destination controls, a solution-properties group of text fields bound to workflow
 * system properties, an image preview with a browse button, optional custom info and a note label;
 * createButtonsForButtonBar then adds the support-info, deploy and close buttons. Edits flow from
 * each StyledText through modify and verify listeners into the workflow, then into
 * propertyFieldHasValue and setDeployButtonState. That last method enables deploy only when the
 * workflow validates and the subclass reports complete deploy info. The property-control map and
 * the deploy button are filled while the dialog is built, so lookups and button updates made
 * before then find nothing.
 */
package com.dranotia.es.wfb.gui.dialogs;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.InvalidValueException;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.deploy.DeployMethod;
import com.dranotia.es.wfb.deploy.DeployMethod.DeployType;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.StateControl;
import com.dranotia.es.wfb.gui.menu.AbstractMenu;
import com.dranotia.es.wfb.gui.menu.DeployInfo;
import com.dranotia.es.wfb.gui.menu.MenuBar;
import com.dranotia.es.wfb.gui.menu.MenuUtils;
import com.dranotia.es.wfb.gui.properties.PropertyControl;
import com.dranotia.es.wfb.gui.tooltips.ProgramSourceToolTipFormatter;
import com.dranotia.es.wfb.gui.tooltips.PropertyToolTipFormatter;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.properties.ImageProperty;
import com.dranotia.es.wfb.model.properties.ImagePropertyValue;
import com.dranotia.es.wfb.model.properties.ImagePropertyValueBuilder;
import com.dranotia.es.wfb.model.properties.ImagePropertyValueBuilder.Style;
import com.dranotia.es.wfb.model.properties.Property;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Subclasses must supply deployInfoIsComplete and may override addDestinationInfoControls,
 * addCustomInfo and addCustomSolutionProperties. Because createDialogArea is final, the order of
 * the sections is fixed here.
 */
public abstract class AbstractDeployDialog extends Dialog 
{
	/**
	 * Ties the popup edit menu to whichever entry field has focus. On focus gained it enables the
	 * menu and stores the focused widget as the menu's data; on focus lost it disables the menu
	 * and clears that data.
	 */
	class EntryFieldFocusListener implements FocusListener
	{
		/**
		 * When true, focus that the text field gains is passed on at once to the support-info
		 * button.
		 */
		private boolean setFocusOnEditButton;

		public EntryFieldFocusListener(boolean setFocusOnEditButton)
		{
			this.setFocusOnEditButton = setFocusOnEditButton;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
		 */
		@Override
		public void focusGained(FocusEvent e)
		{
			MenuBar.getInstance().setEditMenuEnabled(AbstractMenu.POPUP_EDIT_MENU, true);
			MenuBar.getInstance().getEditMenu().setData(e.widget);
			if (setFocusOnEditButton)
			{
				// Moving focus to the button takes it off this field, which fires focusLost on the
				// field, so the edit menu is disabled again right after being enabled.
				_supportInfoButton.setFocus();
			}

		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
		 */
		@Override
		public void focusLost(FocusEvent e)
		{
			// The menu's data is cleared as well as the menu being disabled, so the edit menu
			// holds no widget once the field has lost focus.
			MenuBar.getInstance().setEditMenuEnabled(AbstractMenu.POPUP_EDIT_MENU, false);
			MenuBar.getInstance().getEditMenu().setData(null);
		}
		
	}
	
	/**
	 * Keeps a property's workflow value, its length check and the deploy button in step with every
	 * change to its StyledText.
	 */
	class EntryFieldModifyListener implements ModifyListener
	{
		private PropertyControl propertyControl;
		private Property property;
		/**
		 * Non-editable fields still run the length and deploy checks, but they never write their
		 * text back to the workflow.
		 */
		private boolean isEditable;

		public EntryFieldModifyListener(Property property, PropertyControl propertyControl, boolean isEditable)
		{
			this.propertyControl = propertyControl;
			this.property = property;
			this.isEditable = isEditable;
		}

		/**
		 * Updates this property's value in the workflow, if the field is
		 * editable, and checks its length. This method is called whenever a
		 * field is modified.
		 * 
		 * @param event
		 *            An {@link ModifyEvent} sent by StyledText field when its
		 *            contents is modified.
		 */
		@Override
		public void modifyText(ModifyEvent event)
		{

			// Expecting an event of type StyledText.
			if (isEditable)
			{
				// The widget text is written to the workflow first, so the value read back on the
				// next line reflects this edit.
				ModelFacade.getInstance().getWorkflow().setSystemProperty(property.getId(),((StyledText) event.widget).getText());
			}

			String newText = property.getValueAsString();

			int maxLen = property.getMaxLength();
			// A max length of zero or less means no limit. Example: with a max of 20 and a
			// 23-character value, the field goes into the reference-error state and its tooltip
			// joins the two message parts with 20 and 23 filled in.
			if ((maxLen > 0) && (newText.length() > maxLen))
			{
				propertyControl.setState(StateControl.State.VARIABLE_REFERENCE_ERROR);
				propertyControl.getToolTip().reset();
				propertyControl.getToolTip().addError(Messages.getString("deploy.dialog.fieldTooLong.1") + maxLen + Messages.getString("deploy.dialog.fieldTooLong.2") + newText.length() + ".");

			}
			else if (propertyControl.getState() == StateControl.State.VARIABLE_REFERENCE_ERROR)
			{
				// Only a field currently in the reference-error state is reset to validated here;
				// fields in any other state are left alone by this branch.
				propertyControl.setState(StateControl.State.PROPERTY_VALIDATED);
				propertyControl.getToolTip().reset();
			}

			// propertyFieldHasValue then sets the control's state again from presence, length and
			// the required flag, and setDeployButtonState re-evaluates whether deploy is allowed.
			propertyFieldHasValue(property.getId());
			setDeployButtonState();
		}
	}
	
	/**
	 * Restricts a field to digit groups separated by single dots. It rebuilds the text the edit
	 * would produce and vetoes the edit when that text doesn't match. createATextEntryField
	 * attaches it only to the version field.
	 */
	class EntryFieldVerifyListener implements VerifyListener
	{

		/**
		 * Throws away any input that isn't digits, decimal points, dots.
		 */
		@Override
		public void verifyText(VerifyEvent event)
		{
			event.doit = true; // allow text change by default
			StyledText styledText = (StyledText) event.getSource();
			// The field's data is its Property, set in createATextEntryField. The proposed text is
			// built from the property's stored value, not from the widget's current text.
			Property property = (Property) styledText.getData();
			String value = property.getValueAsString();

			// Example: with a stored value of "1.2", typing "3" at start = end = 3 gives prefix
			// "1.2", suffix "" and proposed text "1.23".
			String prefix = value.substring(0, event.start);
			int suffixStart = event.end;
			// Clamps the end offset to the stored value's length so that substring cannot run past
			// it when the event range is longer than the stored value.
			if (suffixStart > value.length())
			{
				suffixStart = value.length();
			}

			String suffix = value.substring(suffixStart);

			String text = prefix + event.text + suffix;

			// Matches one or more digits followed by any number of groups, each a dot and zero or
			// more digits. So "1", "1.2" and "1." match, while ".1" and "1a" do not.
			final String filter = "\\d+(\\.\\d*)*"; //$NON-NLS-1$
			// An empty result is allowed, so the field can be cleared completely.
			if (!text.equals("") && !Pattern.matches(filter, text)) //$NON-NLS-1$
			{
				event.doit = false; // text change not allowed
			}
			// The pattern alone accepts consecutive dots such as "1..2", because a dot group may
			// have no digits; this check rejects them.
			if (text.contains("..")) //$NON-NLS-1$
			{
				event.doit = false; // text change not allowed
			}
			// Backspace is always let through, even when the shortened text would fail the checks
			// above.
			if (event.character == SWT.BS) // '\b' - backspace.
			{
				event.doit = true;
			}

			// A verify event fires before the widget text changes, so these checks see the
			// property's current stored value rather than the proposed text.
			propertyFieldHasValue(property.getId());
			setDeployButtonState();

		}
	}
	
	private String _closeLabel = Messages.getString("property.closebutton.label"); //$NON-NLS-1$
	private Button _deployButton;
	/**
	 * Kept from configureShell so that the support-info dialog can be parented to this dialog's
	 * shell.
	 */
	private Shell _deployDialogShell;
	/**
	 * decoratePropertyValue reads display values from this field without a null check. It must
	 * therefore be set before createDialogArea builds the text fields.
	 */
	protected DeployInfo _deployInfo;

	private Group _supportInfoGroup;
	private Button _supportInfoButton;
	
	protected DeployMethod _deployMethod;

	private static WBLogger _logger = WBLogger.getInstance(PrinterDeployDialog.class);
	private Composite _newDialogArea;

		private PropertyControl _imagePropertyControl;

		/**
		 * Maps property ids to property controls. It is only valid after createDialogArea returns.
		 */
	private HashMap<String, PropertyControl> _propertyControlMap = new HashMap<String, PropertyControl>();
	private Label _noteToUser;
	private Group _solutionPropertiesGroup;

	protected String _filename;
	private Canvas _upIconImageCanvas;
	/**
	 * The 120x75 preview painted on the canvas. getScaledImage disposes it and builds a
	 * replacement each time it runs with an image value.
	 */
	private Image _scaledImage;

	protected String _title;
	private IInputValidator _validator;
	protected Workflow _workflow;
	protected boolean _workflowValid;
	private Button _okButton;
	/**
	 * Width hint in pixels shared by the solution-properties group, the custom-info control and
	 * the note label.
	 */
	private final static int DIALOG_WIDTH = 500;
	

	/**
	 * Only stores the deploy method; the widgets are built later, when JFace creates the dialog's
	 * contents.
	 */
	public AbstractDeployDialog(IShellProvider parentShell, DeployMethod deployMethod)
	{
		super(parentShell);
		setDeployMethod(deployMethod);
	}
	
	public AbstractDeployDialog(Shell parentShell, DeployMethod deployMethod)
	{
		super(parentShell);
		setDeployMethod(deployMethod);
	}
	
	/**
	 * Adds a push button that lets the user pick an image file. The chosen file is turned into the
	 * workflow's icon properties, and then the preview is redrawn.
	 */
	private void addBrowseButton(Composite appearanceControl) 
	{
		Button browseButton = new Button(_solutionPropertiesGroup, SWT.PUSH );
		browseButton.setForeground(GuiConstants.COLOR_TEXT);
		browseButton.setFont(GuiConstants.APPLICATION_FONT);
		GridData browseButtonGridData = new GridData();
		browseButtonGridData.verticalSpan = 1;
		browseButtonGridData.horizontalSpan = 1;
		browseButtonGridData.horizontalAlignment = SWT.LEFT;
		browseButtonGridData.verticalAlignment = SWT.TOP;
		browseButton.setLayoutData(browseButtonGridData);
		browseButton.setText(Messages.getString("file.browse")); //$NON-NLS-1$
		browseButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				FileDialog fileDialog = new FileDialog (getShell(), SWT.OPEN);
			    fileDialog.setFilterExtensions (new String [] {"*.png; *.gif; *.jpg; *.bmp", "*.*"}); //Windows wild cards //$NON-NLS-1$ //$NON-NLS-2$
			    fileDialog.setFilterNames (new String [] {Messages.getString("file.imageFiles"), Messages.getString("file.allFiles")}); //$NON-NLS-1$ //$NON-NLS-2$
			    // The file dialog starts in a welcomeIcons folder under the process's working
			    // directory.
			    fileDialog.setFilterPath (System.getProperty("user.dir")+File.separator+"welcomeIcons"); //$NON-NLS-1$ //$NON-NLS-2$
			    _filename = fileDialog.open ();
			    // open returns null when the user cancels, which leaves the workflow and the
			    // preview untouched.
			    if ( _filename != null )
			    {
			    	// updateIcons must run first so that getImageFromProperty reads the newly
			    	// stored welcomeUpIcon value.
			    	updateIcons();
			    	getImageFromProperty();
			    }

			}
		});		
		
		
	}
	
	// Extension point for subclasses to add any custom info they need.
	protected Control addCustomInfo(Composite parentComposite)
	{
		// Returning null means there is no custom control; createDialogArea applies layout data
		// only to a non-null result.
		return null;
	}

	/**
	 * This method should be overridden by subclasses to provide the UI for getting deploy destination info.
	 * @param parentComposite
	 */
	protected void addDestinationInfoControls(Composite parentComposite)
	{
	}

	/**
	 * Builds the image row: a label, then a property control wrapping a canvas bound to the
	 * welcomeUpIcon property. It then loads the property's current preview into the canvas.
	 */
	private void addImageControl(Composite appearanceControl) 
	{
		Label imageLabel = new Label(_solutionPropertiesGroup, SWT.HORIZONTAL | SWT.LEFT  );
		imageLabel.setFont(GuiConstants.APPLICATION_FONT);
		GridData imageLabelGridData = new GridData();
		imageLabelGridData.verticalAlignment = SWT.TOP;
		imageLabelGridData.verticalSpan = 1;
		imageLabel.setLayoutData(imageLabelGridData);
		imageLabel.setText("Image:"); //$NON-NLS-1$
		
		_imagePropertyControl = new PropertyControl(appearanceControl, SWT.NONE);
		Property upIconProperty = ModelFacade.getInstance().getWorkflow().getSystemProperty("welcomeUpIcon"); //$NON-NLS-1$
		_imagePropertyControl.configure(upIconProperty);
		_upIconImageCanvas = new Canvas(_imagePropertyControl.getComposite(), SWT.NO_REDRAW_RESIZE | SWT.BORDER);
		_upIconImageCanvas.setData("welcomeUpIcon"); //$NON-NLS-1$
		_upIconImageCanvas.addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent event)
			{
				// Until an image has been loaded, the canvas paints nothing beyond its own
				// background.
				if ( _scaledImage != null )
				{
					_logger.debug("DeployDialog: Repainting _upIconImageCanvas", Trail.REPAINT); //$NON-NLS-1$
					event.gc.drawImage(_scaledImage, 0, 0);
					// The paint event's GC belongs to the toolkit and is not disposed here.
				}
			}

		});

		new WBToolTip(_upIconImageCanvas, Messages.getString("solution.welcomeUpIcon.description"), new PropertyToolTipFormatter(upIconProperty)); //$NON-NLS-1$
		
		// 120x75 matches the size of the preview image that getScaledImage composes.
		GridData imageGridData = new GridData(120, 75);
		imageGridData.grabExcessHorizontalSpace = true;
		imageGridData.horizontalAlignment = SWT.FILL;
		
		_upIconImageCanvas.setLayoutData(imageGridData);
		
		_imagePropertyControl.setBaseControl(_upIconImageCanvas);

		// Spans two of the group's four columns. With the label before it and the browse button
		// added next, the image row fills all four columns.
		GridData propertyControlLayoutData = new GridData(152,75);
		propertyControlLayoutData.verticalAlignment = SWT.TOP;
		propertyControlLayoutData.verticalSpan = 1;
		propertyControlLayoutData.horizontalSpan = 2;
		_imagePropertyControl.getComposite().setLayoutData(propertyControlLayoutData);
		_imagePropertyControl.update();
		_imagePropertyControl.layout();
		appearanceControl.update();
		appearanceControl.layout(true);

		// Runs after the canvas exists and the layout has been done, because getScaledImage reads
		// the canvas's client area to center the image.
		getImageFromProperty();

		_imagePropertyControl.setToPropertyValue();
	}
	
	/**
	 * Only StyledText base controls get the modify and focus listeners; any other base control is
	 * left without them.
	 */
	private void addListenersToTextField(PropertyControl propertyControl, boolean isEditable, boolean setFocusOnEditButton)
	{
		Control control = propertyControl.getBaseControl();
		if (control instanceof StyledText)
		{
			StyledText textField = (StyledText) control;
			Property property = propertyControl.getProperty();
			textField.addModifyListener(new EntryFieldModifyListener(property, propertyControl, isEditable));
			textField.addFocusListener(new EntryFieldFocusListener(setFocusOnEditButton));
		}
	}

	/**
	 * The label's text is set at once through updateNote, which already calls the subclass's
	 * deployInfoIsComplete.
	 */
	private void addNoteToUser(Composite parent)
	{
		_noteToUser = new Label(parent, SWT.WRAP);
		_noteToUser.setForeground(GuiConstants.COLOR_TEXT);
		_noteToUser.setFont(GuiConstants.APPLICATION_FONT);
		_noteToUser.setLayoutData(getLayoutDataForNoteToUser());
		updateNote();
	}
	
	/**
	 * Fills the group in an order that its four-column grid depends on: the name and version rows,
	 * the image row with its browse button, the description, and then any subclass properties.
	 */
	private void addSolutionPropertiesGroup(Composite parent)
	{
		_solutionPropertiesGroup = new Group(parent, SWT.NONE);
		_solutionPropertiesGroup.setText(Messages.getString("solution.properties")); //$NON-NLS-1$
		_solutionPropertiesGroup.setFont(GuiConstants.APPLICATION_FONT);
		_solutionPropertiesGroup.setLayoutData(getLayoutDataForSolutionProperties());
		_solutionPropertiesGroup.setLayout(getLayoutForGroups());

		addTextField(_solutionPropertiesGroup, "appName"); //$NON-NLS-1$
		addTextField(_solutionPropertiesGroup, "version"); //$NON-NLS-1$
		addImageControl(_solutionPropertiesGroup);
	    addBrowseButton(_solutionPropertiesGroup);
	    // The description is a multi-line, editable field whose focus is not redirected to the
	    // support-info button.
	    StyledText description = addTextEntryLine(_solutionPropertiesGroup, "appDesc", false, true, false); //$NON-NLS-1$
	    
	    // Remove any newlines from a description.
	    description.addVerifyListener(new VerifyListener()
	    {
			@Override
			public void verifyText(VerifyEvent event)
			{
				// Example: pasted text "a", separator, "b" becomes "a b". The separator is used as
				// a regular expression made of its literal characters, so only the platform's full
				// separator sequence is replaced.
				String newline = System.getProperty("line.separator"); //$NON-NLS-1$
				if ( event.text.contains(newline) )
				{
					final String newtext = event.text.replaceAll(newline, " "); //$NON-NLS-1$
					event.text = newtext;
				}
			}}
	    );
	    
	    // pack and layout run after the subclass hook so that its controls are included in the
	    // group's size.
	    addCustomSolutionProperties(_solutionPropertiesGroup);
	    _solutionPropertiesGroup.pack(true);
	    _solutionPropertiesGroup.layout(true);
	    
	}
	
	// Extension point for subclasses to add custom solution properties
	/**
	 * This method may be overridden by subclasses to add additional solution properties controls to the dialog. 
	 * BE SURE TO DO YOUR OWN LAYOUT if you override this method!
	 * @param parent
	 */
	protected void addCustomSolutionProperties(Composite parent)
	{
	}

	/**
	 * Creates a label with the name of the specified property, then a text field where a value can be entered.
	 * The propertyControl map is filled with PropertyControls as they are created.
	 *
	 * @param parentComposite	A parent composite to add the entry line to.
	 * @param propertyId	The id of the property, like "appName"
	 * @param isSingleLine	true if the property value must be on one line, i.e. displayed in a single line text box
	 * @param isEditable	true if the user may edit the property value.
	 * @param setFocusOnEditButton	true if the edit button should receive the focus, false if not.
	 * @return The StyledText entry field
	 */
	protected StyledText addTextEntryLine(Composite parentComposite, String propertyId, boolean isSingleLine, boolean isEditable, boolean setFocusOnEditButton)
	{

		_logger.debug("Adding field for property: " + propertyId); //$NON-NLS-1$
		Property property = ModelFacade.getInstance().getWorkflow().getSystemProperty(propertyId);
		createALabel(parentComposite, propertyId);
		
		// Editable fields get a border, and multi-line fields always get one, along with wrapping
		// and a vertical scroll bar. Example: single-line and editable gives BORDER|SINGLE;
		// multi-line and read-only gives MULTI|WRAP|V_SCROLL|BORDER.
		int textStyle = (isEditable ? SWT.BORDER : SWT.NONE );
		textStyle |= (isSingleLine ? SWT.SINGLE : SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER); 
		
		// Using the overload that takes an id registers the control in the property-control map,
		// which propertyFieldHasValue and getPropertyControl rely on.
		PropertyControl propertyControl = createPropertyControl(parentComposite, propertyId);
		StyledText entryField = createATextEntryField( propertyControl.getComposite(), property, textStyle, isEditable, setFocusOnEditButton);
		
		// The entry field becomes the control's base control before the layout data is set and
		// before addListenersToTextField checks whether it is a StyledText.
		propertyControl.setBaseControl(entryField);

		// Needs to be done after everything else. Otherwise the widget won't be laid out properly
		propertyControl.getComposite().setLayoutData(getLayoutDataForEntryField(entryField, isSingleLine));

		addListenersToTextField(propertyControl, isEditable, setFocusOnEditButton);

		WBToolTip toolTip = createPropertyControlToolTip(propertyControl);
		// The validation tooltip is kept on the field as widget data under the key toolTip.
		entryField.setData("toolTip", toolTip); //$NON-NLS-1$

		// Example: the id appName gives the message key solution.appName.description.
		String key = "solution." + propertyId + ".description"; //$NON-NLS-1$ //$NON-NLS-2$
		// Prepare the description tooltip for the entry field.
        new WBToolTip(propertyControl.getBaseControl(), Messages.getString(key), new PropertyToolTipFormatter(property));
        
		return entryField;
	}
	
	/**
	 * Adds a single-line, editable field whose focus is not redirected.
	 */
	private StyledText addTextField(Composite composite, String propertyId)
	{
		// Return value needed in some cases.
		return addTextEntryLine(composite, propertyId, true, true, false);
	}

	/**
	 * Estimates a field height as the number of lines times (font height plus line spacing).
	 * Example: a 9-point font with line spacing 2 over 7 lines gives 7 * 11 = 77. FontData heights
	 * are in points, so the result tracks pixels only approximately.
	 */
	int adjustFieldHeight(StyledText entryField, int numberOfLines)
	{
		FontData fontData = entryField.getFont().getFontData()[0];
		int lineHeight = fontData.getHeight() + entryField.getLineSpacing();
		return numberOfLines * lineHeight;
	}

	/**
	 * Handles the button events for the dialog.
	 * 
	 * @param buttonId
	 *            The button ID.
	 */
	@Override
	protected void buttonPressed(int buttonId)
	{
		// Cancel closes the dialog. OK deploys only when the subclass reports complete deploy
		// info, and the dialog closes only when the deploy call returns normally, so a failed
		// deploy leaves it open.
		switch (buttonId)
		{
		case IDialogConstants.CANCEL_ID:
			close();
			break;
		case IDialogConstants.OK_ID:
			if (deployInfoIsComplete())
			{
				// A file deploy shows any exception's text in a warning box. A direct deploy shows
				// the validation dialog for the workflow on InvalidValueException.
				if (getDeployMethod().getType() == DeployType.DEPLOY_TO_FILE)
				{
					try
					{
						MenuUtils.doFileDeploy(_deployMethod, getShell());
						close();
					}
					catch (Exception e)
					{
						MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.APPLICATION_MODAL);
						messageBox.setText("Error"); //$NON-NLS-1$
						messageBox.setMessage(e.toString());
						messageBox.open();
					}
				}
				else
				{
					try
					{
						MenuUtils.doDirectDeploy(_deployMethod, getShell());
						close();
					}
					catch (InvalidValueException e)
					{
						MenuUtils.showValidationDialog("Cannot deploy solution", _workflow); //$NON-NLS-1$
					}
					catch (Exception e)
					{
					}
				}
			}
			break;
		// Id 11 is the support-info button from createSupportInfoButton. Its own selection
		// listener does the work, so nothing is done here.
		case 11: // support info button
			break;

		default:
			// The button bar built by this class creates only the three ids handled above.
			throw new IllegalArgumentException("Unrecognized button id."); //$NON-NLS-1$
		}

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets
	 * .Shell)
	 */
	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);

		// _title is read when the shell is configured, so a subclass must set it before the dialog
		// is created for it to appear as the window title.
		if (_title != null)
		{
			shell.setText(_title);
		}

		// The shell is kept so that displaySupportDialog can parent its dialog to it.
		_deployDialogShell = shell;
	}

	/**
	 * The label text comes from the message key "solution." plus the id, for example
	 * solution.version.
	 */
	protected void createALabel(Composite parentComposite, String resourceId)
	{
		Label label = new Label(parentComposite, SWT.HORIZONTAL | SWT.LEFT);
		label.setForeground(GuiConstants.COLOR_TEXT);
		label.setFont(GuiConstants.APPLICATION_FONT);
		GridData labelGridData = new GridData();
		labelGridData.verticalAlignment = SWT.CENTER;
		labelGridData.verticalSpan = 1;
		label.setLayoutData(labelGridData);
		label.setText(Messages.getString("solution." + resourceId)); //$NON-NLS-1$
	}
	
	protected StyledText createATextEntryField(Composite parent, Property property, int textStyle, final boolean isEditable,boolean setFocusOnEditButton)
	{
		StyledText entryField = new StyledText(parent, textStyle);

		entryField.addTraverseListener(new TraverseListener()
		{

			@Override
			public void keyTraversed(TraverseEvent e)
			{
					// Allowing every traversal lets keys such as Tab move focus out of the field,
					// including multi-line fields.
					e.doit=true;
			}

		});

		// Make sure non-editable fields appear to the user like labels
		if (! isEditable)
		{
			// Non-editable fields take the parent's background so that they read like labels.
			entryField.setBackground(parent.getBackground());
		}

		entryField.setFont(GuiConstants.APPLICATION_FONT);
		entryField.setAlignment(SWT.LEFT);

		entryField.setEditable(isEditable);

		// The property's raw value goes in first; decoratePropertyValue below may replace it with
		// a value from the deploy info.
		entryField.setText(property.getValueAsString());
		// The Property is attached as widget data, and EntryFieldVerifyListener reads it back from
		// here.
		entryField.setData(property);

		// Only the version field gets the digits-and-dots filter.
		if (property.getId().equals("version"))
		{
			entryField.addVerifyListener(new EntryFieldVerifyListener());
		}
		
		decoratePropertyValue(entryField, property);
		entryField.showSelection();
		return entryField;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse
	 * .swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Three columns for the support-info, deploy and close buttons, created in that order.
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 15;
		parent.setLayout(layout);
		createSupportInfoButton(parent);
		createDeployButton(parent);
		// create cancel button.
		createButton(parent, IDialogConstants.CANCEL_ID, _closeLabel, false);
		// Sets the deploy button's initial state now that the button exists; setDeployButtonState
		// skips its update while the button is still null.
		setDeployButtonState();
	}

	private void createDeployButton(Composite buttonBar)
	{
		// The deploy button uses the OK id, so buttonPressed routes it to the deploy branch.
		_deployButton = createButton(buttonBar, IDialogConstants.OK_ID, Messages.getString("deploy.dialog.DeployButton"), false); //$NON-NLS-1$
		_deployButton.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				_logger.debug("Focus gained"); //$NON-NLS-1$
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	protected final Control createDialogArea(Composite parent)
	{
		// The method is final, so the section order is fixed: destination controls, solution
		// properties, optional custom info, then the note.
		_newDialogArea = (Composite) super.createDialogArea(parent);

		// Make the area above the buttons with 3 columns.
		GridLayout layout = new GridLayout(3, false);
		layout.verticalSpacing = 10;
		_newDialogArea.setLayout(layout);
		
		// The subclass's destination controls go first in the three-column grid.
		addDestinationInfoControls(_newDialogArea);
		addSolutionPropertiesGroup(_newDialogArea);
		Control customInfo = addCustomInfo(_newDialogArea);
		if (customInfo != null)
		{
			customInfo.setLayoutData(getLayoutDataForCustomInfo());
		}
		// The note is added to the parent rather than to the dialog area, so it sits outside the
		// three-column grid.
		addNoteToUser(parent);
        return _newDialogArea;
    }
	
	/**
	 * This version of createPropertyControl is for use on non-property controls, 
	 * that are used for other things besides editing properties, such as buttons.
	 * @param parentComposite
	 * @return
	 */
	protected PropertyControl createPropertyControl(Composite parentComposite)
	{
		// This overload configures no property and does not add the control to the
		// property-control map.
		PropertyControl propertyControl = new PropertyControl(parentComposite, SWT.NONE);
		createPropertyControlToolTip(propertyControl);
		// Needs to be done after everything else. Otherwise the widget won't be laid out properly
		propertyControl.getComposite().setLayoutData(getLayoutDataForEntryField());
		propertyControl.redraw();
		propertyControl.update();
		propertyControl.layout(true);
		propertyControl.setToPropertyValue();
		return propertyControl;
	}
	
	protected PropertyControl createPropertyControl(Composite parentComposite, String propertyId)
	{
		_logger.debug("Adding field for property: " + propertyId); //$NON-NLS-1$
		Property property = ModelFacade.getInstance().getWorkflow().getSystemProperty(propertyId);
		
		PropertyControl propertyControl = new PropertyControl(parentComposite, SWT.NONE);
		
		// Binds the control to the workflow property looked up just above, before the layout data
		// is applied.
		propertyControl.configure(property);
		
		// Needs to be done after everything else. Otherwise the widget won't be laid out properly
		propertyControl.getComposite().setLayoutData(getLayoutDataForEntryField());
		propertyControl.redraw();
		propertyControl.update();
		propertyControl.layout(true);
		propertyControl.setToPropertyValue();
		// Registering under the id lets propertyFieldHasValue update this control's state. A
		// second call with the same id replaces the earlier entry.
		_propertyControlMap.put(propertyId, propertyControl);
		return propertyControl;
	}

	/**
	 * Attaches a description tooltip to the property control's control and stores it on the
	 * property control. Returns null, and attaches nothing, when that control is already disposed.
	 */
	private WBToolTip createPropertyControlToolTip(PropertyControl propertyControl)
	{
		Property property = propertyControl.getProperty();
		Control control = propertyControl.getControl();
		WBToolTip validationToolTip = null;
        if( ! control.isDisposed() )
        {
            // Example: the property id version gives the message key solution.version.description.
            validationToolTip = new WBToolTip(control, Messages.getString("solution." + property.getId() + ".description"), new ProgramSourceToolTipFormatter()); //$NON-NLS-1$ //$NON-NLS-2$
            propertyControl.setToolTip(validationToolTip);
            propertyControl.update();
            propertyControl.layout();
        }
		return validationToolTip;
	}

	/**
	 * Creates the button that takes you to the Support Info dialog.
	 * @param buttonBar
	 */
	private void createSupportInfoButton(Composite buttonBar)
	{
		// The button is wrapped in a property control marked as required, so it can show a
		// validated or warning state.
		PropertyControl propertyControl = new PropertyControl(buttonBar, SWT.NONE);
		// Id 11 is the one that buttonPressed leaves to this button's own listener.
		_supportInfoButton = createButton(propertyControl.getComposite(), 11, Messages.getString("support.info.edit"), false); //$NON-NLS-1$
		propertyControl.setBaseControl(_supportInfoButton);
		propertyControl.setRequired(true);
		_supportInfoButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				displaySupportDialog();
				// The state is validated when all four vendor fields have values within their
				// length limits, and a required-property warning otherwise.
				StateControl.State state = vendorInfoIsValid() ? StateControl.State.PROPERTY_VALIDATED:StateControl.State.REQUIRED_PROPERTY_WARNING;
				propertyControl.setState(state);
			}
		});

	}

	/**
	 * Chooses the text to display. A null value from the deploy info keeps the property's value,
	 * which the caller has already set. An empty value shows the "none provided" message in
	 * italics. Any other value is shown as it is.
	 */
	private void decoratePropertyValue(StyledText styledText, Property property)
	{
			String displayedValue = _deployInfo.getEditValue(property.getId());
			if (displayedValue == null)
			{
				displayedValue = property.getValueAsString();
			}
			else if (displayedValue.equalsIgnoreCase(""))
			{
				displayedValue = Messages.getString("support.info.noneProvided"); //$NON-NLS-1$
				styledText.setText(displayedValue);
				// The style covers the whole message, from offset 0 to its length.
				StyleRange styleRange = new StyleRange(0, displayedValue.length(), GuiConstants.COLOR_TEXT, styledText.getBackground(), SWT.ITALIC);
				styledText.setStyleRange(styleRange);
			}
			else{
				styledText.setText(displayedValue);
			}
		styledText.redraw();
		styledText.update();
	}
	// Abstract methods implemented by subclasses
	/**
	 * Determines if there is sufficient information, specific to each deployment method, to do the actual deployment.
	 * @return true if the deployInfo is complete, false otherwise.
	 */
	abstract boolean deployInfoIsComplete();

	// methods implemented in this class.


	public void displaySupportDialog()
	{
		// Opens the support-info editor on this dialog's shell and waits for it to close. Only an
		// OK result re-runs validation and updates the deploy button.
		SupportInfoEditDialog supportEditDialog = new SupportInfoEditDialog(_deployDialogShell, Messages.getString("support.info.dialog.title")); //$NON-NLS-1$
		int action = supportEditDialog.open();
		if (action == Window.OK)
		{
			workflowIsValid();
			setDeployButtonState();
		}
		supportEditDialog.close();
	}
	
	/**
	 * @return the deployMethod
	 */
	public DeployMethod getDeployMethod()
	{
		return _deployMethod;
	}

	/**
	 * A null result, meaning the property has no image value, keeps the previous preview on the
	 * canvas.
	 */
	private void getImageFromProperty()
	{
		Image tempImage = getScaledImage("welcomeUpIcon"); //$NON-NLS-1$
		if ( tempImage != null )
		{
			_scaledImage = tempImage;
			_upIconImageCanvas.redraw();
		}
		
	}

	private Object getLayoutDataForCustomInfo()
	{
		// Spans two columns at the shared dialog width and fills any extra horizontal space.
		GridData layoutData = new GridData(DIALOG_WIDTH, SWT.DEFAULT);
		layoutData.horizontalSpan = 2;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = SWT.FILL;
		return layoutData;
	}

	protected Object getLayoutDataForEntryField()
	{
		// Spans all three columns and grows in both directions; the overload below adds an indent.
		GridData layoutData = new GridData(SWT.DEFAULT, SWT.DEFAULT);
		layoutData.horizontalSpan = 3;
		layoutData.horizontalAlignment = SWT.FILL;
		layoutData.verticalAlignment = SWT.FILL;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		return layoutData;
	}

	protected Object getLayoutDataForEntryField(int indent)
	{
		GridData layoutData = new GridData(SWT.DEFAULT, SWT.DEFAULT);
		layoutData.horizontalIndent = indent;
		layoutData.horizontalSpan = 3;
		layoutData.horizontalAlignment = SWT.FILL;
		layoutData.verticalAlignment = SWT.FILL;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		return layoutData;
	}

	protected Object getLayoutDataForEntryField(StyledText entryField, boolean isSingleLine)
	{
		GridData layoutData = new GridData(SWT.DEFAULT, SWT.DEFAULT);
		// We want the column to grow to any width needed.
		layoutData.horizontalSpan = 3;
		layoutData.horizontalAlignment = SWT.FILL;
		layoutData.verticalAlignment = SWT.FILL;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		// Multi-line fields get a minimum height of seven lines, which the grid may enlarge.
		// Single-line fields keep the default height.
		if (!isSingleLine)
		{
			int height = isSingleLine ? SWT.DEFAULT : adjustFieldHeight(entryField, 7); 
			
			entryField.setSize(SWT.DEFAULT, height);
			// Size the field to this minimum and it will grow as necessary, if the grid layout parent allows it.
			layoutData.heightHint=  height;
		}
		
		return layoutData;
	}

	private Object getLayoutDataForNoteToUser()
	{
		// Indented 15 pixels from the left and spanning two columns at the shared dialog width.
		GridData layoutData = new GridData(DIALOG_WIDTH, SWT.DEFAULT);
		layoutData.horizontalIndent = 15;
		layoutData.horizontalSpan = 2;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = SWT.FILL;
		return layoutData;
	}

	private Object getLayoutDataForSolutionProperties()
	{
		GridData layoutData = new GridData(DIALOG_WIDTH, SWT.DEFAULT);
		layoutData.horizontalSpan = 2;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = SWT.FILL;
		return layoutData;
	}

	private Object getLayoutDataForSupportInfo()
	{
		GridData layoutData = new GridData();
		layoutData.horizontalAlignment = SWT.FILL;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalSpan = 2;
		return layoutData;
	}

	protected Layout getLayoutForGroups()
	{
		// Four columns: each text row is a label in one column plus a property control spanning
		// the other three.
		GridLayout layout = new GridLayout(4, false);
		layout.verticalSpacing = 15;
		layout.marginHeight = 15;
		layout.marginRight = 23;
		layout.marginLeft = 23;
		return layout;
	}

	protected Button getOkButton()
	{
		return _okButton;
	}

	/**
	 * Returns the propertyControl for the specified propertyId. Can only be called after createDialogArea has been called.
	 * @param propertyId
	 * @return
	 */
	protected PropertyControl getPropertyControl(String propertyId)
	{
		// Returns null for any id that was never registered, which includes every id before
		// createDialogArea runs.
		return _propertyControlMap.get(propertyId);
	}

	/**
	 * Builds a 120x75 preview of an image property: decode the stored value, rebuild it at 115x70
	 * when it is larger than that, and center it on a gray background. Returns null when the
	 * property has no value. The current _scaledImage is disposed along the way, so the caller
	 * must store the returned image.
	 */
	protected Image getScaledImage(String propertyName)
	{
		Image scaledImage = null;
	    // Reads _workflow, so that field must be set before this runs; the other property lookups
	    // in this class go through ModelFacade instead.
	    ImageProperty welcomeImage = (ImageProperty) _workflow.getSystemProperty(propertyName);
	    if (welcomeImage == null)
	    {
	    	throw new NullPointerException("Could not find ImageProperty: "+propertyName); //$NON-NLS-1$
	    }
	    ImagePropertyValue welcomeValue = (ImagePropertyValue) welcomeImage.getValue();
	    if (welcomeValue != null)
	    {
		    InputStream imageInput = welcomeValue.getValueAsInputStream();
		    if (imageInput == null)
		    {
		    	throw new NullPointerException("InputStream returned by ImagePropertyValue.getValueAsInputStream() was null for property: "+propertyName); //$NON-NLS-1$
		    }
		    Image screenImage = new Image(Display.getCurrent(), imageInput);
		    Rectangle imageBounds = screenImage.getBounds();
		    // Example: a 230x140 image exceeds the 115x70 limit and is rebuilt through the builder
		    // at 115x70, while an 80x60 image is drawn unchanged.
		    if(imageBounds.height > 70 || imageBounds.width > 115 ) {
		    	ImagePropertyValueBuilder builder = new ImagePropertyValueBuilder();
		    	// The stream is requested again for the builder because the first one was read by
		    	// the Image constructor.
		    	builder.source(welcomeValue.getValueAsInputStream());
		    	builder.style(Style.Transparent);
		    	builder.w(115);
		    	builder.h(70);
		    	// Replace with a scaled-down transparent one.
		    	try {
		    		ImagePropertyValue transparent = builder.build();
		    		imageInput = transparent.getValueAsInputStream();
		    		// The oversized image is disposed before its replacement is created, so its
		    		// native handle is released.
		    		screenImage.dispose();
		    		screenImage = new Image(Display.getCurrent(), imageInput);
		    		imageBounds = screenImage.getBounds();
		    	} catch ( IOException ioe ) {
		    		
		    	}
		    }
		    
		    Rectangle clientArea = _upIconImageCanvas.getClientArea();
		    
		    if ( _scaledImage != null ) 
		    {
		    	_scaledImage.dispose();
		    }
		    // The new image is always 120x75, the same size as the canvas layout hint.
		    scaledImage = new Image(Display.getCurrent(), 120, 75);
		    GC gc = new GC(scaledImage);
		    gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		    gc.fillRectangle(0, 0, clientArea.width, clientArea.height);
		    // Example: with a 118x73 client area and a 40x30 image, x = (118 - 40) / 2 = 39 and y
		    // = (73 - 30) / 2 = 21.
		    int x = (clientArea.width - imageBounds.width) / 2;
		    int y = (clientArea.height - imageBounds.height) / 2;
		    gc.drawImage(screenImage, x, y);
		    // The GC and the decoded image are both native resources released here; only the
		    // composed image is kept.
		    gc.dispose();
		    screenImage.dispose();
	    }
	    return scaledImage;
	}

	/**
	 * Treats a value as present when its string is non-empty and within its max length. It also
	 * sets the state of the matching registered control from that result and the property's
	 * required flag.
	 */
	protected boolean propertyFieldHasValue(String propertyId)
	{
		
		boolean valuePresent = true; //assume its present, until we find otherwise.


		Property property = ModelFacade.getInstance().getWorkflow().getSystemProperty(propertyId);
		if (property == null)
		{
			// An id unknown to the workflow is a caller error and throws at once.
			throw new IllegalArgumentException("Property (id='" + propertyId + "' does not exist."); //$NON-NLS-1$ //$NON-NLS-2$
		}

		String value = property.getValueAsString();
		if (value.equalsIgnoreCase("")) //$NON-NLS-1$
		{
			valuePresent = false;
		}

		int maxLen = property.getMaxLength();
		// Example: with a max length of 10, an 11-character value counts as missing.
		if ((maxLen > 0) && (value.length() > maxLen))
		{
			valuePresent = false;
		}


		PropertyControl propertyControl = _propertyControlMap.get(propertyId);
		// Ids with no registered control are only evaluated; no state is shown for them.
		if (propertyControl != null)
		{
			
		
			// A missing value on an optional property still counts as validated; only required
			// properties go into the error state.
			if (!valuePresent && propertyControl.getProperty().isRequired())
			{

				propertyControl.setState(StateControl.State.REQUIRED_PROPERTY_ERROR);

			}
			else
				propertyControl.setState(StateControl.State.PROPERTY_VALIDATED);
		}
	
		return valuePresent;
	}

	protected void setDeployButtonState()
	{
		// _deployButton will not be initialized before createDialogArea has been called.
		if (_deployButton != null)
		{
			// workflowIsValid runs deploy validation on every call, so each edit revalidates the
			// whole workflow before the button is enabled or disabled.
			_deployButton.setEnabled(workflowIsValid() && deployInfoIsComplete());
			updateNote();
		}
	}
	
	private void setDeployMethod(DeployMethod deployMethod)
	{
		_deployMethod = deployMethod;
	}
	
    /**
     * Builds four image variants from the chosen file and stores each one as a workflow system
     * property. They are a padded up icon, a bordered pride icon, a bordered down icon over a
     * separate border image, and a transparent 71x55 web image placed at 2,2 on a background
     * image.
     */
    private void updateIcons()
    {
        Workflow workflow = ModelFacade.getInstance().getWorkflow();
        try
        {
            ImagePropertyValueBuilder builder = new ImagePropertyValueBuilder();
            builder.source(_filename);
            builder.style(Style.Padded);
            ImagePropertyValue transparent = builder.build();
            workflow.setSystemProperty("welcomeUpIcon", transparent); //$NON-NLS-1$
            
            builder = new ImagePropertyValueBuilder();
            builder.source(_filename);
            builder.style(Style.Bordered);
            ImagePropertyValue bordered = builder.build();
            workflow.setSystemProperty("welcomePrideIcon", bordered); //$NON-NLS-1$

            builder = new ImagePropertyValueBuilder();
            builder.source(_filename);
            builder.style(Style.Bordered);
            builder.borderImage("images/home_blank_dn.gif"); //$NON-NLS-1$
            bordered = builder.build();
            workflow.setSystemProperty("welcomeDnIcon", bordered); //$NON-NLS-1$

            builder = new ImagePropertyValueBuilder();
            builder.borderImage("images/web_background.png"); //$NON-NLS-1$
            builder.x(2);
            builder.y(2);
            builder.w(71);
            builder.h(55);
            builder.source(_filename);
            builder.style(Style.Transparent);
            transparent = builder.build();
            workflow.setSystemProperty("webImage", transparent); //$NON-NLS-1$
            
        }
        catch (IOException e)
        {
            // On an IOException the stack trace is printed, and the properties already set before
            // the failure stay in the workflow.
            e.printStackTrace();
        }
    }

	private void updateNote()
	{
		// Both checks are run before the text is chosen; when both pass, the standard note is
		// shown.
		boolean deployInfoIsComplete = deployInfoIsComplete();
		boolean workflowIsValid = workflowIsValid();
		// The note to the user is where an error will appear, if there are problems with the workflow or when the deploy info is complete.
		if (workflowIsValid && deployInfoIsComplete)
		{
			_noteToUser.setText(Messages.getString("deploy.dialog.note")); //$NON-NLS-1$
		}
		else
		{
			// When the combined check fails, the field _workflowValid decides between the
			// validation note and the incomplete-info note. If neither branch applies, the label
			// keeps its previous text.
			if (!_workflowValid)
				_noteToUser.setText(Messages.getString("deploy.dialog.validationNote")); //$NON-NLS-1$
			else if (!deployInfoIsComplete)
			{
				_noteToUser.setText(Messages.getString("deploy.dialog.deployInfoIncomplete")); //$NON-NLS-1$
			}
		}
	}
	
	
	/**
	 * The && operator short-circuits, so checking stops at the first missing field, and the fields
	 * after it have their controls left unchanged.
	 */
	protected boolean vendorInfoIsValid()
	{
		// The name, email, phone and website are all mandatory.
		// This implementation will display just the first missing field. A better implementation would accumulate all the missing fields.
		return propertyFieldHasValue("vendorEmail") && propertyFieldHasValue("vendorName") && propertyFieldHasValue("vendorPhone") && propertyFieldHasValue("vendorWebsite");
	}

	/**
	 * Runs deploy validation on _workflow and reports whether it produced no errors. When no
	 * workflow is set it reports false, which keeps the deploy button disabled.
	 */
	private boolean workflowIsValid()
	{
		boolean valid = false;
		if (_workflow != null)
		{
			_workflow.validateForDeploy();
			valid = !_workflow.hasValidationErrors();
		}
		return valid;
	}
}
