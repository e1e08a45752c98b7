/*
 * Modal JFace dialog that edits page-grouping settings stored as named children of a
 * CompositeProperty. It covers whether grouping is on and whether pages break by barcode template,
 * by a fixed page interval, or by explicit start and end page ranges. The constructor resolves the
 * child properties once. createDialogArea builds the widgets, and initializeControls copies the
 * property values into them and decides which controls are enabled. The chosen method is held in
 * _groupingType, which enablement, validation and saving all read. On OK the widget contents are
 * validated for that method before anything is written back, and any exception keeps the dialog
 * open and shows its message in an error box.
 */
package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.InvalidValueException;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.images.ImageStore;
import com.dranotia.es.wfb.gui.properties.CheckboxPropertyEditor;
import com.dranotia.es.wfb.gui.properties.PropertyControl;
import com.dranotia.es.wfb.gui.properties.PropertyEditorAdapter;
import com.dranotia.es.wfb.gui.properties.descriptor.PropertyDescriptor;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;
import com.dranotia.es.wfb.model.barcode.BarcodeTemplate;
import com.dranotia.es.wfb.model.barcode.BarcodeTemplateRegistry;
import com.dranotia.es.wfb.model.properties.BooleanPropertyValue;
import com.dranotia.es.wfb.model.properties.CompositeProperty;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;
import com.dranotia.es.wfb.model.properties.VectoredPropertyValue;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.math.NumberUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Holds the resolved Property handles and the widgets that mirror them. The handles are set in the
 * constructor, before createDialogArea runs, because initializeControls reads them while the
 * widgets are being built.
 */
public class PageBreakDialog extends org.eclipse.jface.dialogs.Dialog
{
	
	private static final int DIALOG_MARGIN_HEIGHT = 5;
	private static final int DIALOG_MARGIN_WIDTH = 5;	
	private static final int LAYOUT_COLUMNS_FOR_DIALOG = 2;	
	private static final int LAYOUT_COLUMNS_FOR_PROPERTIES_GROUP = 5;
	private static final int MESSAGE_WIDTH = 450;
	private static final int LAYOUT_COLUMNS_FOR_PAGEGROUP_COMPOSITE = 2;
	private static final int PAGEGROUP_COLUMN_WIDTH = 80;
	/**
	 * Column indexes passed to TableItem.getText and setText for each page-range row.
	 */
	private static final int COLUMN_START_PAGE = 0;
	private static final int COLUMN_END_PAGE = 1;
	private static final int COLUMN_FILENAME = 2;
	/**
	 * Upper bound for page numbers and the interval. checkSize rejects anything above it or below
	 * 1, so accepted values run from 1 to 65535.
	 */
	private static final int MAX_PAGE_VALUE = 65535;
	
	/**
	 * Maps each grouping method to the string stored in the pageGroup.type property and back.
	 */
	private static enum BREAK_TYPE
	{
		PAGE_INTERVAL("pageInterval"), 
		PAGE_NUMBER("pageNumber"), 
		BARCODE_TEMPLATE("barcodeTemplate");

		final String _propertyValue;

		BREAK_TYPE(String p_propertyValue)
		{
			_propertyValue = p_propertyValue;
		}

		/**
		 * Linear search over the constants. An unknown or null name yields null, because
		 * String.equals(null) is false, and callers treat null as no method selected.
		 */
		static BREAK_TYPE getBreakTypeByName(String p_name)
		{
			for (BREAK_TYPE bt : values())
			{
				if (bt._propertyValue.equals(p_name))
				{
					return bt;
				}
			}
			return null;
		}

		public String getPropertyValue()
		{
			return _propertyValue;
		}
	};

	private String _title;
	private PropertyDescriptor _descriptor;
	private String _filter;
	private String _cancelLabel = Messages.getString("property.cancelbutton.label");
	private String _okLabel = Messages.getString("property.okbutton.label");
	private WBLogger _logger = WBLogger.getInstance(PageBreakDialog.class);	
	
	/**
	 * Kept so the OK handler can pass the area to setPropertyValues after validation succeeds.
	 */
	private Composite _dialogArea;
	private Button _pageGroupEnableCheckbox;
	private Table _pageGroupTable;

	/**
	 * Child properties looked up by name in initializeProperties. They stay null if the
	 * constructor's cast to CompositeProperty fails, since initializeProperties is then never
	 * called.
	 */
	private Property _pageGroupEnable;
	private Property _pageGroupType;
	private Property _pageGroupPageNumber;
	private Property _pageGroupPageNumberStartPage;
	private Property _pageGroupPageNumberEndPage;
	private Property _pageGroupPageNumberGroupFilename;
	private Property _pageGroupPageNumberCustomFilename;
	private Property _pageGroupPageInterval;
	private Property _pageGroupBarcodeTemplate;
	private Property _pageGroupBarcodeTemplateTemplateName;
	private Property _pageGroupBarcodeTemplateTemplateValue;
	private Property _pageGroupBarcodeTemplateIncludeBarcodePage;
	private Property _pageGroupBarcodeTemplateBreakDecision;
	
	private Composite _groupingMethodsComposite;
	/**
	 * Currently chosen grouping method. It is null until it is loaded from pageGroup.type or a
	 * radio button is pressed, and enableControls, validateValues and setPropertyValues all branch
	 * on it.
	 */
	private BREAK_TYPE _groupingType;
	private Combo _barcodeTemplatesCombo;
	private Combo _breakDecisionCombo;
	private Button _breakOnBarcodeCheckbox;
	private Text _breakOnInterval;
	private Button _barcodeTemplateRadioButton;
	private Button _pageIntervalRadioButton;
	private Button _pageNumberRadioButton;	
	private Button _addPageGroupButton;
	private Button _deletePageGroupButton;
	/**
	 * Drives row creation for _pageGroupTable through the PageGroupTableEditor callbacks defined
	 * at the end of this class.
	 */
	private TableEditor _pageGroupTableEditor;

	/**
	 * Pairs each stored break-decision value with the label shown for it. The lookups work in
	 * either direction and return null when nothing matches.
	 */
	private static enum BARCODE_BREAK_CHOICE
	{
		DETECTED("templateDetected", "Detected"), CHANGED("templateValueChanged", "Value Changed");

		private final String _value;
		private final String _label;

		BARCODE_BREAK_CHOICE(String p_value, String p_label)
		{
			_value = p_value;
			_label = p_label;
		}

		String getValue()
		{
			return _value;
		}

		String getLabel()
		{
			return _label;
		}

		static BARCODE_BREAK_CHOICE getChoiceFromValue(String p_value)
		{
			for (BARCODE_BREAK_CHOICE breakChoice : BARCODE_BREAK_CHOICE.values())
			{
				if (breakChoice.getValue().equals(p_value))
				{
					return breakChoice;
				}
			}
			return null;
		}

		static BARCODE_BREAK_CHOICE getChoiceFromLabel(String p_label)
		{
			for (BARCODE_BREAK_CHOICE breakChoice : BARCODE_BREAK_CHOICE.values())
			{
				if (breakChoice.getLabel().equals(p_label))
				{
					return breakChoice;
				}
			}
			return null;
		}
	};

	/**
	 * The descriptor's property must be a CompositeProperty because every setting is read as a
	 * named child. On a ClassCastException the error is logged and printed, and construction
	 * finishes with null handles.
	 */
	public PageBreakDialog(Shell p_parent, String p_title, PropertyDescriptor p_descriptor)
	{
		super(p_parent);
		setTitle(p_title);
		setDescriptor(p_descriptor);
		try
		{
			initializeProperties((CompositeProperty) p_descriptor.getProperty());
		}
		catch (ClassCastException e)
		{
			_logger.debug("The property passed into OcrDialog is not a CompositeProperty!!!");
			e.printStackTrace();
		}
	}

	/**
	 * Only OK is intercepted. Validation runs first, so nothing is written when a check fails,
	 * then the values are saved, then super closes the dialog. Any exception from either step is
	 * shown in an error box, and because super is skipped the dialog stays open for correction.
	 * IDialogConstants.OK_ID and Dialog.OK are both 0, so the OK button created below matches this
	 * test.
	 */
	@Override
	protected void buttonPressed(int p_buttonId)
	{
		if (p_buttonId == Dialog.OK)
		{
			try
			{
				validateValues();
				setPropertyValues(_dialogArea);
				super.buttonPressed(p_buttonId);
			}
			catch (Exception p_e)
			{
				MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
				messageBox.setText(Messages.getString("pagebreak.dialog.error.windowTitle"));
				messageBox.setMessage((p_e.getMessage()));
				messageBox.open();
			}
		}
		else
		{
			super.buttonPressed(p_buttonId);
		}
	}

	/**
	 * With grouping switched off nothing is checked, and whatever the other controls hold is
	 * accepted. Otherwise a method must be chosen, and then only that method's own check runs.
	 */
	private void validateValues()
	{
		boolean enabled = _pageGroupEnableCheckbox.getSelection();		
		if (!enabled) return;
		
		if (_groupingType == null)
		{
			String msgTemplate = Messages.getString("pageBreakDialog.dialog.pageGroup.message");
			throw new IllegalStateException(msgTemplate);
		}
		
		switch (_groupingType)
		{
		case BARCODE_TEMPLATE:
			validateBarcodeGroup();
			break;
		case PAGE_INTERVAL:
			validatePageIntervalGroup();
			break;
		case PAGE_NUMBER:
			validatePageNumberGroup();
			break;
		// Reached only if a BREAK_TYPE constant is added without a matching case here.
		default:
			throw new IllegalArgumentException("Did not add " + _groupingType + " to validation check.");
		}
	}

	
	/**
	 * Rejects an empty combo text or a name the registry does not report as existing. The combo is
	 * read-only, so any text it has is one of the names loaded when it was created.
	 */
	private void validateBarcodeGroup()
	{
		String selectedValue = _barcodeTemplatesCombo.getText();
		if (selectedValue.isEmpty() || !BarcodeTemplateRegistry.getInstance().exists(selectedValue))
		{
			String msgTemplate = Messages.getString("pageBreakDialog.dialog.barcodeTemplate.message");
			throw new IllegalStateException(msgTemplate);
		}
	}	
	
	/**
	 * Accepts a trimmed all-digits string whose value lies from 1 to 65535. For example, "12"
	 * passes, "0" fails checkSize, "70000" fails checkSize, and "" fails isDigits. The error
	 * message is formatted with the text as entered.
	 */
	private void validatePageIntervalGroup()
	{
		String enteredValue = _breakOnInterval.getText();
		// The && short-circuits, so parseInt only runs on text that isDigits has already approved.
		if ((NumberUtils.isDigits(enteredValue.trim())) && (!checkSize(Integer.parseInt(enteredValue))))
		{
			return;
		}
		String msgTemplate = Messages.getString("pageBreakDialog.dialog.pageInterval.message");
		String userMessage = MessageFormat.format(msgTemplate, enteredValue);
		throw new IllegalStateException(userMessage);
	}
	
	/**
	 * Rows with both cells blank are skipped. Any row with at least one filled cell needs digits
	 * in both cells, start no greater than end, both within range, and a filename when one is
	 * required. For rows (1,5), (blank,blank) and (7,3), the first counts, the second is skipped
	 * and the third raises a range error for 7 and 3. At least one counted row must exist.
	 */
	private void validatePageNumberGroup()
	{
		Integer numValidRows = 0;
		for (TableItem item : _pageGroupTable.getItems())
		{
			String startString = item.getText(COLUMN_START_PAGE).trim();
			String endString = item.getText(COLUMN_END_PAGE).trim();
			
			if (!startString.isEmpty() || !endString.isEmpty())
	        {
		        if (!NumberUtils.isDigits(startString)) throwIllegalValueException("pageBreakDialog.column.start", startString);
		        if (!NumberUtils.isDigits(endString)) throwIllegalValueException("pageBreakDialog.column.end", endString);
	            checkRangeAndSize(startString, endString);
	            checkForFilename(item);		   
				
				numValidRows++;
	        }
		}
		if (numValidRows == 0)
		{
			String msgTemplate = Messages.getString("pageBreakDialog.dialog.noGroupings.message");
			throw new IllegalStateException(msgTemplate);
		}
	}
	
	/**
	 * Whether a filename is required comes from the model's customFilename flag, not from a
	 * widget. When the flag is true, a blank filename cell in a used row is rejected.
	 */
	private void checkForFilename(TableItem item)
	{
		boolean customFilenameSelected = ((BooleanPropertyValue) _pageGroupPageNumberCustomFilename.getValue()).getValueAsBoolean();
		if (customFilenameSelected)
		{
			String filename = item.getText(COLUMN_FILENAME);
			if (StringUtils.isBlank(filename)){
				throwIllegalValueException("pageBreakDialog.column.filename", filename);
			}
		}
	}
	
	/**
	 * Both strings are already digit-only. Each bound is checked on its own before the order
	 * check, so a start of 0 reports the start column rather than a range error.
	 */
	private void checkRangeAndSize(String startString, String endString)
	{
		Integer start = Integer.parseInt(startString);
		Integer end = Integer.parseInt(endString);
		
        if (checkSize(start)) throwIllegalValueException("pageBreakDialog.column.start", startString);
        if (checkSize(end)) throwIllegalValueException("pageBreakDialog.column.end", endString);
        if (start > end) throwInvalidRangeException(start.toString(), end.toString());
	}
	
	/**
	 * Returns true when the value is out of range, meaning the check has failed, and callers throw
	 * on true. For example, 0 gives true, 1 gives false, 65535 gives false and 65536 gives true.
	 */
	private boolean checkSize(Integer i)
	{
		return (i > MAX_PAGE_VALUE) || (i < 1);
	}

	/**
	 * The key is resolved to its localised column name and passed to MessageFormat together with
	 * the rejected text, as the template's first and second arguments.
	 */
	private void throwIllegalValueException(String columnName, String illegalValue)
	{
		String resolvedColumnName = Messages.getString(columnName);
		String msgTemplate = Messages.getString("pageBreakDialog.dialog.illegalValue.message");
		String userMessage = MessageFormat.format(msgTemplate, resolvedColumnName, illegalValue);
		throw new IllegalStateException(userMessage);
	}

	/**
	 * Range errors pass start and end to the template as its two arguments.
	 */
	private void throwInvalidRangeException(String start, String end)
	{
		String msgTemplate = Messages.getString("pageBreakDialog.dialog.illegalRange.message");
		String userMessage = MessageFormat.format(msgTemplate, start, end);
		throw new IllegalStateException(userMessage);
	}	

	/**
	 * The title is applied only when one was supplied. The shell cannot be resized below 400 by
	 * 400 pixels.
	 */
	@Override
	protected void configureShell(Shell p_shell)
	{
		super.configureShell(p_shell);
		if (getTitle() != null)
		{
			p_shell.setText(getTitle());
		}
		p_shell.setMinimumSize(400, 400);
	}

	@Override
	protected void createButtonsForButtonBar(Composite p_parent)
	{
		// OK is created as the default button, so pressing Enter also goes through the validating
		// branch of buttonPressed.
		createButton(p_parent, IDialogConstants.OK_ID, _okLabel, true);
		createButton(p_parent, IDialogConstants.CANCEL_ID, _cancelLabel, false);
	}

	/**
	 * Builds the properties group, which also loads the model values into the widgets, and then
	 * the warning message. When the descriptor's task has more than one selected item,
	 * ModelFacade.validate is called once the controls exist.
	 */
	@Override
	protected Control createDialogArea(Composite p_parent)
	{
		_dialogArea = (Composite) super.createDialogArea(p_parent);
		_dialogArea.setLayout(getLayoutForDialogArea());
		createPropertiesGroup(_dialogArea);
		createMessageToUser(_dialogArea, "pagebreak.dialog.messageToUser");

		if (ModelFacade.getInstance().getSelectionCount(_descriptor.getTask()) > 1)
		{
			ModelFacade.getInstance().validate();
		}

		return _dialogArea;
	}

	private Layout getLayoutForDialogArea()
	{
		GridLayout layout = new GridLayout(LAYOUT_COLUMNS_FOR_DIALOG, false);
		layout.marginHeight = DIALOG_MARGIN_HEIGHT;
		layout.marginWidth = DIALOG_MARGIN_WIDTH;
		return layout;
	}

	/**
	 * The group uses a five-column grid. The instruction label, the enable checkbox and the
	 * grouping composite each span all five columns, so they stack vertically.
	 */
	private void createPropertiesGroup(Composite p_parent)
	{
		Group group = new Group(p_parent, SWT.DEFAULT);
		group.setLayout(getLayoutForPropertiesGroup());
		group.setLayoutData(getLayoutDataForPropertiesGroup());
		group.setText(Messages.getString("pagebreak.dialog.group.title"));
		createInstructionsToUser(group);
		createPropertyControls(group);
	}

	private void createInstructionsToUser(Composite parent)
	{
		Label instructions = new Label(parent, SWT.NONE);
		instructions.setLayoutData(getLayoutDataForInstructionsToUser());
		instructions.setText(Messages.getString("pageBreakDialog.dialog.instructionsToUser"));
	}

	private Layout getLayoutForPropertiesGroup()
	{
		GridLayout layout = new GridLayout(LAYOUT_COLUMNS_FOR_PROPERTIES_GROUP, false);
		layout.verticalSpacing = 15;
		layout.marginHeight = 20;
		layout.marginWidth = 10;
		return layout;
	}

	/**
	 * Two-column row with the warning icon painted on a canvas sized to the image, followed by a
	 * wrapping label.
	 */
	private void createMessageToUser(Composite p_composite, String p_messageString)
	{
		Composite messageArea = new Composite(p_composite, SWT.NONE);
		messageArea.setLayout(getLayoutForMessageArea());

		final Image warningImage = ImageStore.getInstance().getImage("property.warning");
		final Rectangle bounds = warningImage.getBounds();

		Canvas warningIcon = new Canvas(messageArea, SWT.NONE);
		warningIcon.setLayoutData(getLayoutDataForWarningIcon(bounds.width, bounds.height));
		// The canvas has no content of its own, so the image is drawn at its own bounds on every
		// paint event.
		warningIcon.addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent event)
			{
				event.gc.drawImage(warningImage, bounds.x, bounds.y, bounds.width, bounds.height, bounds.x, bounds.y,
						bounds.width, bounds.height);

			}
		});

		// SWT.WRAP together with the 450-pixel width hint from getLayoutDataForMessage makes long
		// text wrap instead of widening the dialog.
		Label message = new Label(messageArea, SWT.WRAP);
		message.setText(Messages.getString(p_messageString));
		message.setLayoutData(getLayoutDataForMessage());

		messageArea.setLayoutData(getLayoutDataForMessageArea());
	}

	private Object getLayoutDataForWarningIcon(int p_imageWidth, int p_imageHeight)
	{
		return new GridData(p_imageWidth, p_imageHeight);
	}

	private Object getLayoutDataForMessage()
	{
		GridData layoutData = new GridData(MESSAGE_WIDTH, SWT.DEFAULT);
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.grabExcessHorizontalSpace = true;
		return layoutData;
	}

	private Object getLayoutDataForMessageArea()
	{
		GridData layoutData = new GridData();
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.grabExcessHorizontalSpace = true;
		return layoutData;
	}

	/**
	 * Order matters here: initializeControls and enableControls touch every widget, so both
	 * creation steps must finish before initializeControls is called.
	 */
	private void createPropertyControls(Group parent)
	{
		createEnablePageGroupingControl(parent);
		createGroupingMethodsRadioGroup(parent);
		initializeControls();
	}

	/**
	 * Radio buttons and their option controls alternate in a two-column grid, which places each
	 * button to the left of its controls. All three radios share one parent, so SWT keeps at most
	 * one of them selected.
	 */
	private void createGroupingMethodsRadioGroup(Group parent)
	{
		_groupingMethodsComposite = new Composite(parent, SWT.BORDER);
		_groupingMethodsComposite.setLayout(getLayoutForGroupingMethodsComposite());
		_groupingMethodsComposite.setLayoutData(getLayoutDataForGroupingMethodsComposite());

		_barcodeTemplateRadioButton = createRadioButton(_groupingMethodsComposite, BREAK_TYPE.BARCODE_TEMPLATE);
		createBreakOnBarcodeControl(_groupingMethodsComposite);
		_pageIntervalRadioButton = createRadioButton(_groupingMethodsComposite, BREAK_TYPE.PAGE_INTERVAL);
		createBreakOnPageIntervalControl(_groupingMethodsComposite);
		_pageNumberRadioButton = createRadioButton(_groupingMethodsComposite, BREAK_TYPE.PAGE_NUMBER);
		createBreakOnPageNumberControl(_groupingMethodsComposite);
	}

	/**
	 * Selecting a radio stores its method in _groupingType and reruns enableControls, so only that
	 * method's controls become editable.
	 */
	private Button createRadioButton(Composite p_parent, final BREAK_TYPE p_grouping)
	{
		Button radioButton = new Button(p_parent, SWT.RADIO);
		radioButton.addSelectionListener(new SelectionAdapter()
		{			
			@Override
			public void widgetSelected(SelectionEvent p_selectionEvent)
			{
				_groupingType = p_grouping;
				enableControls();
			}
		});

		return radioButton;
	}

	/**
	 * Three-column row made of a prefix label, a text field about ten characters wide, and a
	 * suffix label.
	 */
	private void createBreakOnPageIntervalControl(Composite p_parent)
	{
		Composite breakOnPageIntervalControl = new Composite(p_parent, SWT.BORDER);
		breakOnPageIntervalControl.setLayout(getLayoutForBreakOnIntervalComposite());
		breakOnPageIntervalControl.setLayoutData(getLayoutDataForBreakOnIntervalComposite());
		Label intervalLabelPrefix = new Label(breakOnPageIntervalControl, SWT.SHADOW_IN | SWT.SHADOW_ETCHED_IN);
		intervalLabelPrefix.setText(Messages.getString("property.tooltip.pagebreak.breakevery"));
		_breakOnInterval = new Text(breakOnPageIntervalControl, SWT.BORDER);
		_breakOnInterval.setEnabled(true);
		_breakOnInterval.setLayoutData(getLayoutDataForBreakOnIntervalControl());
		
		_breakOnInterval.addVerifyListener(new VerifyListener()
		{
			public void verifyText(VerifyEvent e)
			{
				// The keystroke filter decides whether the edit goes ahead by setting e.doit.
				e.doit = validateInput(e, _breakOnInterval);
			}			
		});
		
		Label intervalLabelSuffix = new Label(breakOnPageIntervalControl, SWT.SHADOW_IN | SWT.SHADOW_ETCHED_IN);
		intervalLabelSuffix.setText(Messages.getString("property.tooltip.pagebreak.breakeverypages"));
	}

	/**
	 * Backspace and delete are always allowed. A '0' typed into an empty field is refused, so
	 * values cannot start with zero. Otherwise a typed digit or inserted text that is all digits
	 * is accepted. For example, on an empty field '0' is refused, while typing '1' then '0' gives
	 * "10".
	 */
	private boolean validateInput(VerifyEvent e, Text control)
	{
		if (e.character == SWT.BS || e.character == SWT.DEL) return true;
		if (control.getText().isEmpty()){
			if (e.character == '0') return false;
		}
		return Character.isDigit(e.character) || NumberUtils.isDigits(e.text);
	}

	/**
	 * Built through createCheckbox, so a CheckboxPropertyEditor is bound to _pageGroupEnable.
	 * Toggling the box reruns enableControls.
	 */
	private void createEnablePageGroupingControl(Group p_parent)
	{
		_pageGroupEnableCheckbox = createCheckbox(p_parent, _pageGroupEnable, "pageGroup.enable");

		_pageGroupEnableCheckbox.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent p_e)
			{
				enableControls();
			}
		});
	}
	
	/**
	 * Starts from everything cleared and disabled. It re-enables the three radios and the chosen
	 * method's controls only while grouping is on. Because disableAll also clears radio selection,
	 * the chosen radio is selected again from _groupingType on every call.
	 */
	private void enableControls()
	{
		disableAll();
		boolean enabled = _pageGroupEnableCheckbox.getSelection();
		if (enabled)
		{
			_barcodeTemplateRadioButton.setEnabled(true);
			_pageIntervalRadioButton.setEnabled(true);
			_pageNumberRadioButton.setEnabled(true);			
			
			// Switching on a null _groupingType throws a NullPointerException, so this only runs
			// once a grouping type has been set.
			if (_groupingType == null) return;
			switch (_groupingType)
			{
			case BARCODE_TEMPLATE:
				_barcodeTemplateRadioButton.setSelection(true);
				_barcodeTemplatesCombo.setEnabled(true);				
				_breakOnBarcodeCheckbox.setEnabled(true);				
				break;
			case PAGE_INTERVAL:
				_pageIntervalRadioButton.setSelection(true);								
				_breakOnInterval.setEnabled(true);
				break;
			case PAGE_NUMBER:
				_pageNumberRadioButton.setSelection(true);				
				_pageGroupTable.setEnabled(true);
				_addPageGroupButton.setEnabled(true);
				_deletePageGroupButton.setEnabled(true);				
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Clears the selection of every radio as well as disabling the controls. enableControls
	 * depends on this to restore exactly one selection.
	 */
	private void disableAll()
	{
		_barcodeTemplateRadioButton.setSelection(false);
		_pageIntervalRadioButton.setSelection(false);
		_pageNumberRadioButton.setSelection(false);
		
		_barcodeTemplateRadioButton.setEnabled(false);
		_pageIntervalRadioButton.setEnabled(false);
		_pageNumberRadioButton.setEnabled(false);		
		_breakOnInterval.setEnabled(false);
		_pageGroupTable.setEnabled(false);					
		_barcodeTemplatesCombo.setEnabled(false);
		_breakOnBarcodeCheckbox.setEnabled(false);
		_addPageGroupButton.setEnabled(false);
		_deletePageGroupButton.setEnabled(false);
	}

	/**
	 * Wraps the checkbox in a PropertyControl with a CheckboxPropertyEditor bound to the property,
	 * sets it from the property value, and stores the PropertyControl on the button under the key
	 * "propertyControl". The message keys are built from p_messageString: "pageGroup.enable" gives
	 * the label key "property.pageGroup.enable.label" and the tooltip key
	 * "property.tooltip.pagegroup.pageGroup.enable".
	 */
	private Button createCheckbox(Composite p_parent, Property p_property, String p_messageString)
	{
		PropertyControl propertyControl = new PropertyControl(p_parent, SWT.NULL);
		propertyControl.setLayoutData(getLayoutDataForCheckBoxGroups());
		Button checkbox = new Button(propertyControl.getComposite(), SWT.CHECK);
		checkbox.setText(Messages.getString("property." + p_messageString + ".label"));
		propertyControl.setBaseControl(checkbox);
		new WBToolTip(checkbox, Messages.getString("property.tooltip.pagegroup." + p_messageString));
		PropertyEditorAdapter propertyEditor = new CheckboxPropertyEditor(p_property, checkbox);
		propertyEditor.setControlToValue(p_property.getValue());
		propertyControl.setPropertyEditor(propertyEditor);
		checkbox.setData("propertyControl", propertyControl);

		return checkbox;
	}

	/**
	 * Two-column composite with the page-range table spanning both columns and the add and delete
	 * buttons below it.
	 */
	private void createBreakOnPageNumberControl(Composite p_parent)
	{
		Composite pageGroupComposite = new Composite(p_parent, SWT.NULL);
		pageGroupComposite.setLayout(getLayoutForPageGroupComposite());

		_pageGroupTable = new Table(pageGroupComposite, SWT.BORDER | SWT.FULL_SELECTION);
		_pageGroupTable.setSize(120, 120);
		_pageGroupTable.setLayoutData(getLayoutDataForPageGroupTable());
		
		_pageGroupTable.setFont(GuiConstants.APPLICATION_FONT);
		_pageGroupTable.setLinesVisible(true);
		_pageGroupTable.setHeaderVisible(true);
		_pageGroupTable.setToolTipText("");

		// MeasureItem fixes every row at 20 pixels high.
		_pageGroupTable.addListener(SWT.MeasureItem, new Listener()
		{
			public void handleEvent(Event event)
			{
				event.height = 20;
			}
		});

		TableColumn startColumn = new TableColumn(_pageGroupTable, SWT.NONE);
		TableColumn endColumn = new TableColumn(_pageGroupTable, SWT.NONE);

		startColumn.setText(Messages.getString("pageBreakDialog.column.start"));
		endColumn.setText(Messages.getString("pageBreakDialog.column.end"));
		
		startColumn.pack();
		endColumn.pack();

		int startColumnWidth = PAGEGROUP_COLUMN_WIDTH;
		int endColumnWidth = PAGEGROUP_COLUMN_WIDTH;

		// The fixed widths replace whatever pack computed, so each column is 80 pixels whatever
		// its header length.
		startColumn.setWidth(startColumnWidth);
		endColumn.setWidth(endColumnWidth);

		// The editor receives PageGroupTableEditor callbacks, which supply the table, the column
		// configurations and hooks for new rows and cells.
		_pageGroupTableEditor = new TableEditor(new PageGroupTableEditor());

		_addPageGroupButton = new Button(pageGroupComposite, SWT.PUSH);
		_addPageGroupButton.setText(Messages.getString("property.tooltip.pagebreak.add"));
		_addPageGroupButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent arg0)
			{
				// The last row is selected after the editor's createItem call returns.
				_pageGroupTableEditor.createItem();
				_pageGroupTable.select(_pageGroupTable.getItemCount() - 1);
			}
		});

		_deletePageGroupButton = new Button(pageGroupComposite, SWT.PUSH);
		_deletePageGroupButton.setText(Messages.getString("property.tooltip.pagebreak.delete"));
		_deletePageGroupButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent arg0)
			{
				_pageGroupTableEditor.disposeOfEditors();
				int selectionIndexBeforeDelete = _pageGroupTable.getSelectionIndex();
				// nothing selected, nothing to delete
				if (selectionIndexBeforeDelete < 0) return;
				_pageGroupTable.remove(selectionIndexBeforeDelete);
				_pageGroupTable.layout(true);
				if (_pageGroupTable.getItemCount() > 0)
				{
					// Selection moves to the row above the deleted one, or to the first row when
					// the top row was deleted. Deleting index 2 of 4 rows selects index 1, and
					// deleting index 0 selects index 0.
					int selectionIndexAfterDelete = selectionIndexBeforeDelete - 1;
					_pageGroupTable.setSelection(selectionIndexAfterDelete < 0 ? 0 : selectionIndexAfterDelete);
				}
			}
		});
	}

	/**
	 * Copies each model value into its widget, builds one table row per stored start page, and
	 * applies enablement last. enableControls must come last because disableAll clears the radio
	 * selection set earlier and then restores it from _groupingType.
	 */
	private void initializeControls()
	{
		setCheckboxToPropertyValue(_pageGroupEnableCheckbox, _pageGroupEnable);
		setGroupingTypeRadioButtonToPropertyValue();
		
		setComboToPropertyValue(_barcodeTemplatesCombo, _pageGroupBarcodeTemplateTemplateName);
		setCheckboxToPropertyValue(_breakOnBarcodeCheckbox, _pageGroupBarcodeTemplateIncludeBarcodePage);
		_breakOnInterval.setText(_pageGroupPageInterval.getValueAsString());
		populateTableWithExistingModelValues();
		enableControls();
	}

	/**
	 * The row count comes from the start-page vector alone. Validate.isTrue throws
	 * IllegalArgumentException when that value is not a VectoredPropertyValue. Stored start pages
	 * [1, 6, 11] give 3.
	 */
	private int getNumRowsFromModel()
	{
		PropertyValue propertyValue = _pageGroupPageNumberStartPage.getValue();		
		Validate.isTrue(propertyValue instanceof VectoredPropertyValue);
		
		Vector<PropertyValue> startVector = ((VectoredPropertyValue) propertyValue).getValue();
		return startVector.size();		
	}
	
	/**
	 * Adds one row per stored start page. PageGroupTableEditor.doOnCreationOfRow fills a row from
	 * the model when its index lies within the stored vectors.
	 */
	private void populateTableWithExistingModelValues()
	{
		int numRows = getNumRowsFromModel();
		for (int i = 0; i < numRows; i++)
		{
			_pageGroupTableEditor.createItem();
		}
	}	

	private void setCheckboxToPropertyValue(Button checkbox, Property property)
	{
		String propertyValue = property.getValueAsString();
		// Only the exact string "true" selects the box. Null or any other text, such as "TRUE",
		// leaves it cleared.
		boolean enabled = "true".equals(propertyValue);
		checkbox.setSelection(enabled);
	}

	/**
	 * Selects the label paired with the stored decision, and falls back to the Detected label when
	 * the stored value matches no choice.
	 */
	private void setBarcodeTemplateBreakDecisionComboToPropertyValue()
	{
		String value = _pageGroupBarcodeTemplateBreakDecision.getValueAsString();
		BARCODE_BREAK_CHOICE breakChoice = BARCODE_BREAK_CHOICE.getChoiceFromValue(value);
		if (breakChoice != null)
		{
			_breakDecisionCombo.select(_breakDecisionCombo.indexOf(breakChoice.getLabel()));
		}
		else
		{
			_breakDecisionCombo.select(_breakDecisionCombo.indexOf(BARCODE_BREAK_CHOICE.DETECTED.getLabel()));
		}
	}

	/**
	 * indexOf returns -1 for a value not in the combo, and Combo.select ignores out-of-range
	 * indices, so an unknown stored name leaves nothing selected.
	 */
	private void setComboToPropertyValue(Combo combo, Property property)
	{
		String value = property.getValueAsString();
		combo.select(combo.indexOf(value));
	}

	/**
	 * Sets only the radio selection from the stored type. Enabling the controls is left to
	 * enableControls.
	 */
	private void setGroupingTypeRadioButtonToPropertyValue()
	{
		_groupingType = BREAK_TYPE.getBreakTypeByName(_pageGroupType.getValueAsString());
		
		// getBreakTypeByName returns null for an unknown stored value, and a switch on null throws
		// a NullPointerException, so no radio button is selected in that case.
		if (_groupingType == null) return;
		switch (_groupingType)
		{
		case BARCODE_TEMPLATE:
			_barcodeTemplateRadioButton.setSelection(true);						
			break;
		case PAGE_INTERVAL:
			_pageIntervalRadioButton.setSelection(true);			
			break;
		case PAGE_NUMBER:
			_pageNumberRadioButton.setSelection(true);				
			break;
		default:
			break;
		}
	}

	/**
	 * Two equal-width columns holding a label and the template combo, then a label and the
	 * include-barcode-page checkbox.
	 */
	private void createBreakOnBarcodeControl(Composite parent)
	{
		Composite breakOnBarcodeComposite = new Composite(parent, SWT.BORDER);
		breakOnBarcodeComposite.setLayout(getLayoutForBreakOnBarcodeComposite());
		breakOnBarcodeComposite.setLayoutData(getLayoutDataForBreakOnBarcodeComposite());		
		Label templateLabel = new Label(breakOnBarcodeComposite, SWT.SHADOW_IN | SWT.SHADOW_ETCHED_IN);
		templateLabel.setText(Messages.getString("property.tooltip.pagebreak.barcodetemplate"));
		// The read-only combo is filled once from the registry, so its items are the template
		// names present when the dialog was built.
		_barcodeTemplatesCombo = new Combo(breakOnBarcodeComposite, SWT.DROP_DOWN | SWT.READ_ONLY);		
		//Fill the combo
		Collection<BarcodeTemplate> allTemplates = BarcodeTemplateRegistry.getInstance().getAllTemplates();
		 for (BarcodeTemplate barcodeTemplate : allTemplates)
		 {			 
			 _barcodeTemplatesCombo.add(barcodeTemplate.getName());
		 }

		Label includeBarcodePageCheckboxLabel = new Label(breakOnBarcodeComposite, SWT.SHADOW_IN | SWT.SHADOW_ETCHED_IN);
		includeBarcodePageCheckboxLabel.setText(Messages.getString("property.tooltip.pagebreak.includebarcodepage"));
		_breakOnBarcodeCheckbox = new Button(breakOnBarcodeComposite, SWT.CHECK);
	}

	/**
	 * Spans all five columns of the properties group, so the checkbox gets a full row of its own.
	 */
	private Object getLayoutDataForCheckBoxGroups()
	{
		GridData layoutData = new GridData();
		layoutData.horizontalSpan = LAYOUT_COLUMNS_FOR_PROPERTIES_GROUP;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.grabExcessHorizontalSpace = true;
		return layoutData;
	}

	public PropertyDescriptor getDescriptor()
	{
		return _descriptor;
	}

	protected String getFilter()
	{
		return _filter;
	}

	private Layout getLayoutForMessageArea()
	{
		GridLayout layout = new GridLayout(LAYOUT_COLUMNS_FOR_DIALOG, false);
		layout.horizontalSpacing = 20;
		return layout;
	}

	public String getTitle()
	{
		return _title;
	}

	/**
	 * Returns an empty string, and setValue below ignores its argument. The dialog's results are
	 * written into the properties instead.
	 */
	public String getValue()
	{
		return "";
	}

	/**
	 * Resolves every child property by its dotted name. The break decision is read from
	 * "pageGroup.barcodeTemplate.type".
	 */
	private void initializeProperties(CompositeProperty p_initialValue)
	{
		_pageGroupEnable = p_initialValue.getPropertyByName("pageGroup.pageBreakEnable");
		_pageGroupType = p_initialValue.getPropertyByName("pageGroup.type");

		_pageGroupPageNumber = p_initialValue.getPropertyByName("pageGroup.pageNumber");
		_pageGroupPageNumberStartPage = p_initialValue.getPropertyByName("pageGroup.pageNumber.startPage");
		_pageGroupPageNumberEndPage = p_initialValue.getPropertyByName("pageGroup.pageNumber.endPage");
		_pageGroupPageNumberGroupFilename = p_initialValue.getPropertyByName("pageGroup.pageNumber.groupFilename");
		_pageGroupPageNumberCustomFilename = p_initialValue.getPropertyByName("pageGroup.pageNumber.customFilename");

		_pageGroupPageInterval = p_initialValue.getPropertyByName("pageGroup.pageInterval");

		_pageGroupBarcodeTemplate = p_initialValue.getPropertyByName("pageGroup.barcodeTemplate");
		_pageGroupBarcodeTemplateTemplateName = p_initialValue.getPropertyByName("pageGroup.barcodeTemplate.templateName");
		_pageGroupBarcodeTemplateTemplateValue = p_initialValue.getPropertyByName("pageGroup.barcodeTemplate.templateValue");
		_pageGroupBarcodeTemplateIncludeBarcodePage = p_initialValue.getPropertyByName("pageGroup.barcodeTemplate.includeBarcodePage");
		_pageGroupBarcodeTemplateBreakDecision = p_initialValue.getPropertyByName("pageGroup.barcodeTemplate.type");
	}

	public void setDescriptor(PropertyDescriptor p_descriptor)
	{
		_descriptor = p_descriptor;
	}

	public void setFilter(String p_filter)
	{
		this._filter = p_filter;
	}

	/**
	 * Runs only after validation succeeds. The grouping type is written only when one was chosen.
	 * Barcode, interval and table values are written whatever the chosen method, so controls for
	 * inactive methods save their current contents as well. The start and end vectors take only
	 * non-empty cells, the break decision is always the value paired with the Detected label, and
	 * customFilename is always set to false.
	 */
	private void setPropertyValues(Composite composite) throws Exception
	{
		_pageGroupEnable.setValue(new BooleanPropertyValue(_pageGroupEnableCheckbox.getSelection()));
		if (_groupingType != null)
			_pageGroupType.setValue(new StringPropertyValue(_groupingType.getPropertyValue()));
		_pageGroupBarcodeTemplateTemplateName.setValue(new StringPropertyValue(_barcodeTemplatesCombo.getText()));
		_pageGroupBarcodeTemplateTemplateValue.setValue(new StringPropertyValue(getBarcodeTemplateValue(_barcodeTemplatesCombo.getText())));
		_pageGroupBarcodeTemplateBreakDecision.setValue(new StringPropertyValue(getBreakDecisionValue(BARCODE_BREAK_CHOICE.DETECTED.getLabel())));
		_pageGroupBarcodeTemplateIncludeBarcodePage.setValue(new BooleanPropertyValue(_breakOnBarcodeCheckbox.getSelection()));
		// The start vector must be replaced before the filename vector, because
		// getGroupFilenameValues counts rows from the new start vector.
		_pageGroupPageNumberStartPage.setValue(new VectoredPropertyValue(getPageGroupValues(COLUMN_START_PAGE)));
		_pageGroupPageNumberEndPage.setValue(new VectoredPropertyValue(getPageGroupValues(COLUMN_END_PAGE)));
		_pageGroupPageNumberGroupFilename.setValue(new VectoredPropertyValue(getGroupFilenameValues()));
		_pageGroupPageNumberCustomFilename.setValue(new BooleanPropertyValue(false));
		_pageGroupPageInterval.setValue(new StringPropertyValue(_breakOnInterval.getText()));
	}
	
	/**
	 * An empty name gives an empty value. Otherwise the template is fetched from the registry and
	 * its barcode info is returned.
	 */
	private String getBarcodeTemplateValue(String templateName)
	{
		String value = "";
		if (!templateName.isEmpty())
		{
			BarcodeTemplate template = BarcodeTemplateRegistry.getInstance().getTemplate(templateName);
			value = template.getBarcodeInfo();
		}
		return value;
	}

	/**
	 * Converts a shown label into its stored value, and unknown labels give an empty string. For
	 * example, "Value Changed" gives "templateValueChanged" and "Detected" gives
	 * "templateDetected".
	 */
	private String getBreakDecisionValue(String displayedValue)
	{
		BARCODE_BREAK_CHOICE breakChoice = BARCODE_BREAK_CHOICE.getChoiceFromLabel(displayedValue);
		if (breakChoice != null)
		{
			return breakChoice.getValue();
		}
		return "";
	}

	public void setTitle(String p_title)
	{
		this._title = p_title;
	}

	public void setValue(String arg0)
	{
		// Do Nothing
	}	

	public Object getLayoutDataForPropertiesGroup()
	{
		GridData layoutData = new GridData();
		layoutData.horizontalSpan = LAYOUT_COLUMNS_FOR_DIALOG;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.grabExcessHorizontalSpace = true;
		return layoutData;
	}
	
	public Object getLayoutDataForInstructionsToUser()
	{
		GridData layoutData = new GridData();
		layoutData.horizontalIndent = 30;
		layoutData.horizontalSpan = LAYOUT_COLUMNS_FOR_PROPERTIES_GROUP;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.grabExcessHorizontalSpace = true;
		return layoutData;
	}	
	
	public Layout getLayoutForGroupingMethodsComposite()
	{
		final GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.verticalSpacing = 30;
		return gridLayout;
	}
	
	public Object getLayoutDataForGroupingMethodsComposite()
	{
		final GridData layoutData = new GridData();
		layoutData.horizontalSpan = LAYOUT_COLUMNS_FOR_PROPERTIES_GROUP;
		return layoutData;
	}
	
	public Layout getLayoutForBreakOnBarcodeComposite()
	{
		return new GridLayout(2, true);
	}
		
	public Object getLayoutDataForBreakOnBarcodeComposite()
	{
		return new GridData();
	}	
	
	/**
	 * The width hint is ten average character widths of the text field's font, so a 7-pixel
	 * average gives 70 pixels. The GC is disposed right after measuring because it holds a native
	 * graphics resource.
	 */
	public Object getLayoutDataForBreakOnIntervalControl()
	{
		GC gc = new GC(_breakOnInterval);
		int averageCharWidth = gc.getFontMetrics().getAverageCharWidth();
		int LAYOUT_CHARACTER_WIDTH = 10;
		int width = LAYOUT_CHARACTER_WIDTH * averageCharWidth;
		gc.dispose();
		return new GridData(width, SWT.DEFAULT);
	}
	
	public Layout getLayoutForBreakOnIntervalComposite()
	{
		return new GridLayout(3, false);
	}
	
	public Object getLayoutDataForBreakOnIntervalComposite()
	{
		return new GridData();
	}
	
	public Layout getLayoutForPageGroupComposite()
	{
		return new GridLayout(LAYOUT_COLUMNS_FOR_PAGEGROUP_COMPOSITE, false);
	}
	
	/**
	 * The 160-pixel width hint matches the two 80-pixel columns, and the height hint is 100
	 * pixels.
	 */
	public Object getLayoutDataForPageGroupTable()
	{		
		GridData layoutData = new GridData(160, 100);
		layoutData.horizontalSpan = LAYOUT_COLUMNS_FOR_PAGEGROUP_COMPOSITE;
		return layoutData;
	}

	/**
	 * Collects one column across all rows and skips empty cells. Vector positions therefore line
	 * up with table rows only when every used row has both cells filled, which
	 * validatePageNumberGroup enforces for the page-number method.
	 */
	public Vector<PropertyValue> getPageGroupValues(int column)
	{
		Vector<PropertyValue> columnValues = new Vector<PropertyValue>();
		for (TableItem item : _pageGroupTable.getItems())
		{
			String text = item.getText(column);
			if (!text.isEmpty())
			{				
				columnValues.add(new StringPropertyValue(text));
			}
		}
		return columnValues;
	}
	
	/**
	 * Produces one empty filename per row, where the row count comes from the start vector. By the
	 * time this runs, setPropertyValues has already replaced that vector with the table's start
	 * values, so the count matches the saved start pages.
	 */
	private Vector<PropertyValue> getGroupFilenameValues() 
	{
	    Vector<PropertyValue> columnValues = new Vector<PropertyValue>();
	    for (int i = 0; i < getNumRowsFromModel(); i++)
	    {
	        columnValues.add(new StringPropertyValue(""));
	    }
	    return columnValues;
	}

	/**
	 * Callbacks for the table editor. It supplies the page-range table and two column
	 * configurations, fills rows that already exist in the model, and attaches the digit filter to
	 * each cell editor.
	 */
	private class PageGroupTableEditor implements TableEditorClient
	{		
		public ArrayList<TableEditorColumnConfiguration> getColumnConfiguration()
		{
			ArrayList<TableEditorColumnConfiguration> columnConfigurations = new ArrayList<TableEditorColumnConfiguration>();
			columnConfigurations.add(new TableEditorColumnConfiguration("Start", true));			
			columnConfigurations.add(new TableEditorColumnConfiguration("End", true));			
			return columnConfigurations;
		}

		public Table getTable()
		{
			return _pageGroupTable;
		}
		
		/**
		 * Only rows whose index falls within the stored start vector are filled, and newer rows
		 * stay blank. An InvalidValueException is printed and leaves the row as it was.
		 */
		public void doOnCreationOfRow(TableItem item)
		{
			int itemIndex = _pageGroupTable.indexOf(item);			
			if (alreadyExistsInModel(itemIndex))
			{
				try{
					assignValuesToItem(item, _pageGroupTable);					
				}catch (InvalidValueException e)
				{
					e.printStackTrace();
				}				
			}			
		}
		
		/**
		 * With three stored rows, indices 0 to 2 return true and index 3 returns false.
		 */
		private boolean alreadyExistsInModel(int itemIndex)
		{			
			return itemIndex <= (getNumRowsFromModel() - 1);
		}
		
		/**
		 * Each cell's Text editor gets the same filter as the interval field, so only digits can
		 * be entered and a leading zero is refused.
		 */
		public void doOnCreationOfCellControl(TableItem item, int columnIndex, final Text control)
		{
			control.addVerifyListener(new VerifyListener()
			{
				public void verifyText(VerifyEvent e)
				{
					e.doit = validateInput(e, control);
				}				
			});
		}
	}
	
	/**
	 * Uses the row's index in the table to take the matching element from the start, end and
	 * filename vectors, then writes them into columns 0, 1 and 2. elementAt throws
	 * ArrayIndexOutOfBoundsException if any vector is shorter than that index requires.
	 */
	public void assignValuesToItem(TableItem item, Table table) throws InvalidValueException
	{
		int itemIndex = table.indexOf(item);	
		
		Vector<PropertyValue> startVector = ((VectoredPropertyValue) _pageGroupPageNumberStartPage.getValue()).getValue(); 		
		PropertyValue startLabelPropertyValue = startVector.elementAt(itemIndex);
		
		Vector<PropertyValue> endVector = ((VectoredPropertyValue) _pageGroupPageNumberEndPage.getValue()).getValue();		
		PropertyValue endLabelPropertyValue = endVector.elementAt(itemIndex);
		
		Vector<PropertyValue> filenameVector = ((VectoredPropertyValue) _pageGroupPageNumberGroupFilename.getValue()).getValue();
    	PropertyValue filenamePropertyValue = filenameVector.elementAt(itemIndex);
		
		item.setText(COLUMN_START_PAGE, startLabelPropertyValue.getValueAsString());
		item.setText(COLUMN_END_PAGE, endLabelPropertyValue.getValueAsString());		
		item.setText(COLUMN_FILENAME, filenamePropertyValue.getValueAsString());
	}
}
