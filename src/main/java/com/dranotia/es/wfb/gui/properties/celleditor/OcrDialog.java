/*
 * Builds a JFace dialog that edits OCR settings stored as child properties of one
 * CompositeProperty. The constructor looks each child up by name. createDialogArea then builds a
 * master enable checkbox, a scan-hints group and a language-hints group of OcrCheckbox controls,
 * and adds listeners that keep those controls consistent while the user clicks. The master
 * checkbox enables or disables the hint checkboxes, and the language listener keeps the four East
 * Asian hints exclusive of one another and of every other language except English. Nothing is
 * written back until the first button is pressed; buttonPressed then walks the widget tree and has
 * each attached PropertyControl copy its setting into its property.
 */
package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.images.ImageStore;
import com.dranotia.es.wfb.gui.properties.PropertyControl;
import com.dranotia.es.wfb.gui.properties.descriptor.PropertyDescriptor;
import com.dranotia.es.wfb.model.properties.CompositeProperty;
import com.dranotia.es.wfb.model.properties.Property;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Holds one field per OCR property and one per checkbox. The property fields are filled in the
 * constructor, but the checkbox fields are only assigned once createDialogArea runs, so the
 * listeners and initializeControls depend on that order.
 */
public class OcrDialog extends Dialog
{
	/**
	 * Margins, in pixels, around the dialog area's one-column grid.
	 */
	private static final int DIALOG_MARGIN_HEIGHT = 5;
	private static final int DIALOG_MARGIN_WIDTH = 5;

	private static final int LAYOUT_COLUMNS_FOR_DIALOG = 1;
	/**
	 * The properties group has five columns; the literal span of 5 in
	 * getLayoutDataForCheckBoxGroups matches it, so each hint group fills a whole row of its own.
	 */
	private static final int LAYOUT_COLUMNS_FOR_PROPERTIES_GROUP = 5;
	private static final int LAYOUT_COLUMNS_FOR_SCANHINTS_GROUP = 3;
	private static final int LAYOUT_COLUMNS_FOR_LANGUAGEHINTS_GROUP = 4;
	/**
	 * Width hint for the wrapped user message; the 450-pixel minimum shell width in configureShell
	 * uses the same figure as a literal.
	 */
	private static final int MESSAGE_WIDTH = 450;

	/**
	 * Button labels are resolved once, when the dialog object is constructed.
	 */
	private String _cancelLabel = Messages.getString("property.cancelbutton.label");
	private PropertyDescriptor _descriptor;
	/**
	 * Root composite returned by the base createDialogArea; buttonPressed walks it to save values,
	 * so it has to be set before any button can be pressed.
	 */
	private Composite _dialogComposite;
	private String _filter;
	private WBLogger _logger = WBLogger.getInstance(OcrDialog.class);
	private String _okLabel = Messages.getString("property.okbutton.label");
	private String _title;
	private PasswordEditor _passwordEditor;

	/**
	 * Child properties found by name in initializeProperties; each scan and language hint checkbox
	 * is built from one of these.
	 */
	private Property _ocrEnable;
	private Property _fileTypeProperty;
	private Property _autorotateProperty;
	private Property _autoresizeProperty;
	private Property _removeblackedgeProperty;
	private Property _invertpagecolorProperty;
	private Property _inversedetectionProperty;
	private Property _despeckleProperty;
	private Property _autocontrastenhanceProperty;
	private Property _EnglishProperty;
	private Property _FrenchProperty;
	private Property _GermanProperty;
	private Property _SpanishProperty;
	private Property _ItalianProperty;
	private Property _PortugueseProperty;
	private Property _DanishProperty;
	private Property _DutchProperty;
	private Property _NorwegianProperty;
	private Property _SwedishProperty;
	private Property _FinnishProperty;
	private Property _HungarianProperty;
	private Property _PolishProperty;
	private Property _SimplifiedChineseProperty;
	private Property _TraditionalChineseProperty;
	private Property _KoreanProperty;
	private Property _JapaneseProperty;
	private Property _CroatianProperty;
	private Property _RomanianProperty;
	private Property _SerbianProperty;
	private Property _SlovakProperty;
	private Property _SlovenianProperty;

	/**
	 * Checkbox wrappers assigned in createTopGroup, createScanHintsGroup and
	 * createLanguageHintsGroup; they stay null until createDialogArea runs, and the listeners in
	 * createPropertyFields reach them through these fields.
	 */
	private OcrCheckbox ocrEnableCheckbox;
	private OcrCheckbox autorotateControl;
	private OcrCheckbox autoresizeControl;
	private OcrCheckbox removeblackedgeControl;
	private OcrCheckbox invertpagecolorControl;
	private OcrCheckbox inversedetectionControl;
	private OcrCheckbox despeckleControl;
	private OcrCheckbox autocontrastenhanceControl;
	private OcrCheckbox OCRHintEnglishControl;
	private OcrCheckbox OCRHintFrenchControl;
	private OcrCheckbox OCRHintGermanControl;
	private OcrCheckbox OCRHintSpanishControl;
	private OcrCheckbox OCRHintItalianControl;
	private OcrCheckbox OCRHintPortugueseControl;
	private OcrCheckbox OCRHintDanishControl;
	private OcrCheckbox OCRHintDutchControl;
	private OcrCheckbox OCRHintNorwegianControl;
	private OcrCheckbox OCRHintSwedishControl;
	private OcrCheckbox OCRHintFinnishControl;
	private OcrCheckbox OCRHintHungarianControl;
	private OcrCheckbox OCRHintPolishControl;
	private OcrCheckbox OCRHintSimplifiedChineseControl;
	private OcrCheckbox OCRHintTraditionalChineseControl;
	private OcrCheckbox OCRHintKoreanControl;
	private OcrCheckbox OCRHintJapaneseControl;
	private OcrCheckbox OCRHintCroatianControl;
	private OcrCheckbox OCRHintRomanianControl;
	private OcrCheckbox OCRHintSerbianControl;
	private OcrCheckbox OCRHintSlovakControl;
	private OcrCheckbox OCRHintSlovenianControl;
	private OcrFileType fileType;

	  /**
	   * Stores the title and descriptor, then resolves the child properties from the descriptor's
	   * property. If that property is not a CompositeProperty, the cast throws, the failure is
	   * logged and printed, and every property field stays null.
	   */
	  public OcrDialog(Shell parentShell, String dialogTitle, PropertyDescriptor propertyDescriptor)
	  {
		    super(parentShell);
		    setTitle(dialogTitle);
		    setDescriptor(propertyDescriptor);
		    try
		    {
		      initializeProperties((CompositeProperty)propertyDescriptor.getProperty());
		    }
		    catch (ClassCastException e)
		    {
		      this._logger.debug("The property passed into OcrDialog is not a CompositeProperty!!!");
		      e.printStackTrace();
		    }
	  }

	  /**
	   * Only the button with id 0, the one created with the OK label, saves. setPropertyValues
	   * runs before the base handling, so if any control throws, the base call is skipped, the
	   * dialog stays open and the exception's message is shown in a message box. Any other id goes
	   * straight to the base handling.
	   */
	  protected void buttonPressed(int buttonId)
	  {
	    if (buttonId == 0) {
	      try
	      {
	        setPropertyValues(this._dialogComposite);
	        super.buttonPressed(buttonId);
	      }
	      catch (Exception e)
	      {
	        // The message box is parented to this dialog's shell, and its title comes from the
	        // advanced-imaging error key.
	        MessageBox messageBox = new MessageBox(getShell(), 33);
	        messageBox.setText(Messages.getString("advancedImaging.dialog.error.windowTitle"));
	        messageBox.setMessage(e.getMessage());
	        messageBox.open();
	      }
	    }
	    else {
	      super.buttonPressed(buttonId);
	    }
	  }

	  /**
	   * Applies the stored title only when one was set, and stops the shell from being shrunk
	   * below 450 by 250 pixels.
	   */
	  protected void configureShell(Shell shell)
	  {
	    super.configureShell(shell);
	    if (getTitle() != null) {
	      shell.setText(getTitle());
	    }
	    shell.setMinimumSize(450, 250);
	  }

	  protected void createButtonsForButtonBar(Composite parent)
	  {
	    // Ids 0 and 1 are the values buttonPressed tests, so changing them here would cut off the
	    // save path.
	    createButton(parent, 0, this._okLabel, true);
	    createButton(parent, 1, this._cancelLabel, false);
	  }

	  /**
	   * Builds the content from top to bottom: the titled properties group with all checkboxes and
	   * listeners, then the warning message below it. When more than one item is selected for the
	   * descriptor's task, it also asks the model facade to validate.
	   */
	  protected Control createDialogArea(Composite parent)
	  {
	    this._dialogComposite = ((Composite)super.createDialogArea(parent));
	    this._dialogComposite.setLayout(getLayoutForDialogArea());

	    Group propertiesGroup = createPropertiesGroup(this._dialogComposite);
	    createPropertyFields(propertiesGroup);

	    createMessageToUser(this._dialogComposite, "ocr.dialog.messageToUser");

	    if (ModelFacade.getInstance().getSelectionCount(this._descriptor.getTask()) > 1) {
	      ModelFacade.getInstance().validate();
	    }

	    return this._passwordEditor;
	  }

	  private Layout getLayoutForDialogArea()
	  {
	    GridLayout layout = new GridLayout(LAYOUT_COLUMNS_FOR_DIALOG, false);

	    layout.marginHeight = DIALOG_MARGIN_HEIGHT;
	    layout.marginWidth = DIALOG_MARGIN_WIDTH;
	    return layout;
	  }

	  /**
	   * The group is a child of the dialog composite, so setPropertyValues reaches every checkbox
	   * inside it by recursion.
	   */
	  private Group createPropertiesGroup(Composite parent)
	  {
	    Group group = new Group(parent, -1);

	    group.setLayout(getLayoutForPropertiesGroup());
	    group.setText(Messages.getString("ocr.dialog.group.title"));
	    return group;
	  }

	  /**
	   * Five columns, wide margins and 15-pixel row gaps. The enable checkbox takes the first
	   * cell, and each hint group spans five columns, so it is pushed onto a row of its own.
	   */
	  private Layout getLayoutForPropertiesGroup()
	  {
	    GridLayout layout = new GridLayout(LAYOUT_COLUMNS_FOR_PROPERTIES_GROUP, false);

	    layout.verticalSpacing = 15;
	    layout.marginHeight = 20;
	    layout.marginWidth = 10;
	    return layout;
	  }

	  /**
	   * Lays out a two-column row: a canvas showing the warning image at its natural size, then a
	   * wrapping label whose text is looked up from the given message key. The image bounds are
	   * read once and reused both for the canvas size hint and by the paint listener.
	   */
	  private void createMessageToUser(Composite composite, String messageString)
	  {
		Composite messageArea = new Composite(composite, SWT.NONE);
		messageArea.setLayout(getLayoutForMessageArea());
	    
		final Image warningImage = ImageStore.getInstance().getImage("property.warning");
		final Rectangle bounds = warningImage.getBounds();

		Canvas warningIcon = new Canvas(messageArea, SWT.NONE);
		warningIcon.setLayoutData(getLayoutDataForWarningIcon(bounds.width, bounds.height));
		warningIcon.addPaintListener(new PaintListener()
		      {
		        public void paintControl(PaintEvent event)
		        {
		          // Copies the whole image at its own bounds, so the canvas, which is sized to the
		          // same width and height, shows it unscaled.
		          event.gc.drawImage(warningImage, bounds.x, bounds.y, bounds.width, bounds.height, bounds.x, bounds.y, bounds.width, bounds.height);
		        }
		}
		);
		// Together with the fixed 450-pixel width hint, SWT.WRAP makes long messages wrap
		// instead of widening the dialog.
		Label message = new Label(messageArea, SWT.WRAP);
		message.setText(Messages.getString(messageString));
		message.setLayoutData(getLayoutDataForMessage());
		messageArea.setLayoutData(getLayoutDataForMessageArea());
	  }

	  /**
	   * A fixed size hint equal to the image size, so the grid reserves exactly the room the icon
	   * needs.
	   */
	  private Object getLayoutDataForWarningIcon(int imageWidth, int imageHeight)
	  {
	    return new GridData(imageWidth, imageHeight);
	  }

	  private Object getLayoutDataForMessage()
	  {
	    // The height is SWT.DEFAULT, so it follows the wrapped text.
	    GridData layoutData = new GridData(MESSAGE_WIDTH, SWT.DEFAULT);
	    // FILL with grab lets the label widen past its 450-pixel hint when the dialog is larger,
	    // and the text then rewraps to the new width.
	    layoutData.horizontalAlignment = SWT.FILL;
	    layoutData.grabExcessHorizontalSpace = true;
	    return layoutData;
	  }

	    /**
	     * Lets the message row stretch across the dialog's single column.
	     */
	    private Object getLayoutDataForMessageArea()
	    {
	      GridData layoutData = new GridData();
	      layoutData.horizontalAlignment = SWT.FILL;
	      layoutData.grabExcessHorizontalSpace = true;
	      return layoutData;
	    }
	
	  /**
	   * Order matters here. The three create methods assign the checkbox fields that both
	   * listeners read, and initializeControls runs last so the hints start enabled or disabled
	   * according to the stored enable property.
	   */
	  private void createPropertyFields(Group parent)
	  {
		createTopGroup(parent);
		createScanHintsGroup(parent);
		createLanguageHintsGroup(parent);

		// Clicking the enable checkbox enables or disables the four scan hint checkboxes and all
		// twenty-two language checkboxes together, using the button's state after the click.
		ocrEnableCheckbox.getButton().addSelectionListener( new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				boolean selected = ocrEnableCheckbox.getButton().getSelection();
			
				autorotateControl.setEnabled(selected);
				inversedetectionControl.setEnabled(selected);
				despeckleControl.setEnabled(selected);
				autocontrastenhanceControl.setEnabled(selected);
				OCRHintEnglishControl.setEnabled(selected);
				OCRHintFrenchControl.setEnabled(selected);
				OCRHintGermanControl.setEnabled(selected);
				OCRHintSpanishControl.setEnabled(selected);
				OCRHintItalianControl.setEnabled(selected);
				OCRHintPortugueseControl.setEnabled(selected);
				OCRHintDanishControl.setEnabled(selected);
				OCRHintDutchControl.setEnabled(selected);
				OCRHintNorwegianControl.setEnabled(selected);
				OCRHintSwedishControl.setEnabled(selected);
				OCRHintFinnishControl.setEnabled(selected);
				OCRHintHungarianControl.setEnabled(selected);
				OCRHintPolishControl.setEnabled(selected);
				OCRHintTraditionalChineseControl.setEnabled(selected);
				OCRHintSimplifiedChineseControl.setEnabled(selected);
				OCRHintKoreanControl.setEnabled(selected);
				OCRHintJapaneseControl.setEnabled(selected);
				OCRHintCroatianControl.setEnabled(selected);
				OCRHintRomanianControl.setEnabled(selected);
				OCRHintSerbianControl.setEnabled(selected);
				OCRHintSlovakControl.setEnabled(selected);
				OCRHintSlovenianControl.setEnabled(selected);
		}
		});
		
		// One handler is shared by every language checkbox. It keeps one rule: the four East Asian
		// hints exclude each other and every other language except English, which they force on.
		// It does not look at whether the click checked or unchecked the box. Button.setSelection
		// raises no selection events, so the changes made here never call this handler again.
		SelectionAdapter tempSelectionAdapter = new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
		        if (e.widget instanceof Button) {
			          boolean isDBCS = false;
			          Button selectedButton = (Button)e.widget;

			          // Example: with French and German checked, a click on Korean clears
			          // Simplified Chinese, Traditional Chinese and Japanese, checks English,
			          // clears French and German, and leaves Korean as the click set it. A click
			          // that unchecks Korean still runs this branch and forces English on.
			          if ((selectedButton == OCRHintSimplifiedChineseControl.getButton()) || (selectedButton == OCRHintTraditionalChineseControl.getButton()) || (selectedButton == OCRHintJapaneseControl.getButton()) || (selectedButton == OCRHintKoreanControl.getButton()))
			          {
			        	// Each of these four checks skips only the clicked button, so the East
			        	// Asian hint that was just clicked keeps its new state.
			        	if (selectedButton != OCRHintTraditionalChineseControl.getButton()) {
				          OCRHintTraditionalChineseControl.getButton().setSelection(false);
				        }
				        if (selectedButton != OCRHintSimplifiedChineseControl.getButton()) {
				          OCRHintSimplifiedChineseControl.getButton().setSelection(false);
				        }
				        if (selectedButton != OCRHintKoreanControl.getButton()) {
				          OCRHintKoreanControl.getButton().setSelection(false);
				        }
				        if (selectedButton != OCRHintJapaneseControl.getButton()) {
				          OCRHintJapaneseControl.getButton().setSelection(false);
				        }
				        OCRHintEnglishControl.getButton().setSelection(true);
				        OCRHintFrenchControl.getButton().setSelection(false);
					OCRHintGermanControl.getButton().setSelection(false);
					OCRHintSpanishControl.getButton().setSelection(false);
					OCRHintItalianControl.getButton().setSelection(false);
					OCRHintPortugueseControl.getButton().setSelection(false);
					OCRHintDanishControl.getButton().setSelection(false);
					OCRHintDutchControl.getButton().setSelection(false);
					OCRHintNorwegianControl.getButton().setSelection(false);
					OCRHintSwedishControl.getButton().setSelection(false);
					OCRHintFinnishControl.getButton().setSelection(false);
					OCRHintHungarianControl.getButton().setSelection(false);
					OCRHintPolishControl.getButton().setSelection(false);
					OCRHintCroatianControl.getButton().setSelection(false);
					OCRHintRomanianControl.getButton().setSelection(false);
					OCRHintSerbianControl.getButton().setSelection(false);
					OCRHintSlovakControl.getButton().setSelection(false);
					OCRHintSlovenianControl.getButton().setSelection(false);
			          }
			          else if (selectedButton != OCRHintEnglishControl.getButton())
			          {
				        OCRHintTraditionalChineseControl.getButton().setSelection(false);
				        OCRHintSimplifiedChineseControl.getButton().setSelection(false);
				        OCRHintKoreanControl.getButton().setSelection(false);
				        OCRHintJapaneseControl.getButton().setSelection(false);
					}
				}
			}
		};
		
			// The same adapter instance is added to all twenty-two language buttons; the
			// comparisons above tell them apart by button identity.
			OCRHintEnglishControl.getButton().addSelectionListener(tempSelectionAdapter);
			OCRHintFrenchControl.getButton().addSelectionListener(tempSelectionAdapter);
			OCRHintGermanControl.getButton().addSelectionListener(tempSelectionAdapter);
			OCRHintSpanishControl.getButton().addSelectionListener(tempSelectionAdapter);
			OCRHintItalianControl.getButton().addSelectionListener(tempSelectionAdapter);
			OCRHintPortugueseControl.getButton().addSelectionListener(tempSelectionAdapter);
			OCRHintDanishControl.getButton().addSelectionListener(tempSelectionAdapter);
			OCRHintDutchControl.getButton().addSelectionListener(tempSelectionAdapter);
			OCRHintNorwegianControl.getButton().addSelectionListener(tempSelectionAdapter);
			OCRHintSwedishControl.getButton().addSelectionListener(tempSelectionAdapter);
			OCRHintFinnishControl.getButton().addSelectionListener(tempSelectionAdapter);
			OCRHintHungarianControl.getButton().addSelectionListener(tempSelectionAdapter);
			OCRHintPolishControl.getButton().addSelectionListener(tempSelectionAdapter);
			OCRHintTraditionalChineseControl.getButton().addSelectionListener(tempSelectionAdapter);
			OCRHintSimplifiedChineseControl.getButton().addSelectionListener(tempSelectionAdapter);
			OCRHintKoreanControl.getButton().addSelectionListener(tempSelectionAdapter);
			OCRHintJapaneseControl.getButton().addSelectionListener(tempSelectionAdapter);
			OCRHintCroatianControl.getButton().addSelectionListener(tempSelectionAdapter);
			OCRHintRomanianControl.getButton().addSelectionListener(tempSelectionAdapter);
			OCRHintSerbianControl.getButton().addSelectionListener(tempSelectionAdapter);
			OCRHintSlovakControl.getButton().addSelectionListener(tempSelectionAdapter);
			OCRHintSlovenianControl.getButton().addSelectionListener(tempSelectionAdapter);

	    initializeControls();
	  }

		/**
		 * The enable checkbox is the properties group's first child, so it lands in the grid's
		 * first cell.
		 */
		private void createTopGroup(Group parent)
		{
			ocrEnableCheckbox = createCheckbox(parent,_ocrEnable);
		}

		/**
		 * Sets the starting enabled state of the hint checkboxes from the stored enable property,
		 * not from the checkbox. Only the exact string "true" enables them, so null, "TRUE" or any
		 * other value leaves them disabled.
		 */
		private void initializeControls()
		{
			String propertyValue = _ocrEnable.getValueAsString();
			boolean enabled = "true".equals(propertyValue);
			
			autorotateControl.setEnabled(enabled);
			despeckleControl.setEnabled(enabled);
			autocontrastenhanceControl.setEnabled(enabled);
			inversedetectionControl.setEnabled(enabled);
			OCRHintEnglishControl.setEnabled(enabled);
			OCRHintFrenchControl.setEnabled(enabled);
			OCRHintGermanControl.setEnabled(enabled);
			OCRHintSpanishControl.setEnabled(enabled);
			OCRHintItalianControl.setEnabled(enabled);
			OCRHintPortugueseControl.setEnabled(enabled);
			OCRHintDanishControl.setEnabled(enabled);
			OCRHintDutchControl.setEnabled(enabled);
			OCRHintNorwegianControl.setEnabled(enabled);
			OCRHintSwedishControl.setEnabled(enabled);
			OCRHintFinnishControl.setEnabled(enabled);
			OCRHintHungarianControl.setEnabled(enabled);
			OCRHintPolishControl.setEnabled(enabled);
			OCRHintTraditionalChineseControl.setEnabled(enabled);
			OCRHintSimplifiedChineseControl.setEnabled(enabled);
			OCRHintKoreanControl.setEnabled(enabled);
			OCRHintJapaneseControl.setEnabled(enabled);
			OCRHintCroatianControl.setEnabled(enabled);
			OCRHintRomanianControl.setEnabled(enabled);
			OCRHintSerbianControl.setEnabled(enabled);
			OCRHintSlovakControl.setEnabled(enabled);
			OCRHintSlovenianControl.setEnabled(enabled);

		}

		    /**
		     * Builds the scan hints box in three columns and creates the four scan hint checkboxes
		     * in the order shown; the fields assigned here are read by both listeners and by
		     * initializeControls.
		     */
		    private void createScanHintsGroup(Group parent)
		    {
		    	Group scanHintsGroup = new Group(parent, -1);
		    	scanHintsGroup.setLayout(getLayoutForCheckBoxGroups(LAYOUT_COLUMNS_FOR_SCANHINTS_GROUP));
		    	scanHintsGroup.setLayoutData(getLayoutDataForCheckBoxGroups());
		    	scanHintsGroup.setText(Messages.getString("ocr.dialog.OCRScanHints.title"));
			
		    	autorotateControl = createCheckbox(scanHintsGroup,_autorotateProperty);
		    	despeckleControl = createCheckbox(scanHintsGroup,_despeckleProperty);
		    	autocontrastenhanceControl = createCheckbox(scanHintsGroup,_autocontrastenhanceProperty);
		    	inversedetectionControl = createCheckbox(scanHintsGroup,_inversedetectionProperty);
		    }

	// Create the ocr checkbox value to the layout
	    private OcrCheckbox createCheckbox(Composite parentComposite, Property property)
	    {
	      return new OcrCheckbox(parentComposite, property);
	    }
	    
	    /**
	     * Shared by both hint groups, which differ only in their column count; spacing and margins
	     * are kept tight at two pixels.
	     */
	    private Layout getLayoutForCheckBoxGroups(int columns)
	    {
	      GridLayout layout = new GridLayout(columns, false);

	      layout.verticalSpacing = 2;
	      layout.marginHeight = 2;
	      layout.marginWidth = 2;
	      return layout;
	    }

	    /**
	     * Keep this span equal to LAYOUT_COLUMNS_FOR_PROPERTIES_GROUP, so that each hint group
	     * keeps a row of its own below the enable checkbox.
	     */
	    private Object getLayoutDataForCheckBoxGroups()
	    {
	      GridData layoutData = new GridData();

	      layoutData.horizontalSpan = 5;
	      // With grabExcessHorizontalSpace false, the group fills its cell but does
	      // not widen the column.
	      layoutData.horizontalAlignment = SWT.FILL;
	      layoutData.grabExcessHorizontalSpace = false;

	      return layoutData;
	    }


		    /**
		     * Creates the twenty-two language checkboxes in four columns; the order of creation
		     * fixes their positions in the grid, row by row.
		     */
		    private void createLanguageHintsGroup(Group parent)
		    {
		    	Group languageHintsGroup = new Group(parent, -1);
		    	languageHintsGroup.setLayout(getLayoutForCheckBoxGroups(LAYOUT_COLUMNS_FOR_LANGUAGEHINTS_GROUP));
		    	languageHintsGroup.setLayoutData(getLayoutDataForCheckBoxGroups());
		    	languageHintsGroup.setText(Messages.getString("ocr.dialog.OCRLanguageHints.title"));
			
		    	OCRHintEnglishControl = createCheckbox(languageHintsGroup,_EnglishProperty);
		    	OCRHintFrenchControl = createCheckbox(languageHintsGroup,_FrenchProperty);
		    	OCRHintGermanControl = createCheckbox(languageHintsGroup,_GermanProperty);
		    	OCRHintSpanishControl = createCheckbox(languageHintsGroup,_SpanishProperty);
		    	OCRHintItalianControl = createCheckbox(languageHintsGroup,_ItalianProperty);
		    	OCRHintPortugueseControl = createCheckbox(languageHintsGroup,_PortugueseProperty);
		    	OCRHintDanishControl = createCheckbox(languageHintsGroup,_DanishProperty);
		    	OCRHintDutchControl = createCheckbox(languageHintsGroup,_DutchProperty);
		    	OCRHintNorwegianControl = createCheckbox(languageHintsGroup,_NorwegianProperty);
		    	OCRHintSwedishControl = createCheckbox(languageHintsGroup,_SwedishProperty);
		    	OCRHintFinnishControl = createCheckbox(languageHintsGroup,_FinnishProperty);
		    	OCRHintHungarianControl = createCheckbox(languageHintsGroup,_HungarianProperty);
		    	OCRHintPolishControl = createCheckbox(languageHintsGroup,_PolishProperty);
		    	OCRHintSimplifiedChineseControl = createCheckbox(languageHintsGroup,_SimplifiedChineseProperty);
		    	OCRHintTraditionalChineseControl = createCheckbox(languageHintsGroup,_TraditionalChineseProperty);
		    	OCRHintKoreanControl = createCheckbox(languageHintsGroup,_KoreanProperty);
		    	OCRHintJapaneseControl = createCheckbox(languageHintsGroup,_JapaneseProperty);
		    	OCRHintCroatianControl = createCheckbox(languageHintsGroup,_CroatianProperty);
		    	OCRHintRomanianControl = createCheckbox(languageHintsGroup,_RomanianProperty);
		    	OCRHintSerbianControl = createCheckbox(languageHintsGroup,_SerbianProperty);
		    	OCRHintSlovakControl = createCheckbox(languageHintsGroup,_SlovakProperty);
		    	OCRHintSlovenianControl = createCheckbox(languageHintsGroup,_SlovenianProperty);
		    }

	  public PropertyDescriptor getDescriptor()
	  {
	    return this._descriptor;
	  }

	  protected String getFilter()
	  {
	    return this._filter;
	  }

	  /**
	   * Two columns hold the warning icon and the message, 20 pixels apart.
	   */
	  private Layout getLayoutForMessageArea()
	  {
	    GridLayout layout = new GridLayout(2, false);
	    layout.horizontalSpacing = 20;
	    return layout;
	  }

	  public String getTitle()
	  {
	    return this._title;
	  }

	  /**
	   * Returns a constant and reads no checkbox or property; edited values reach the model only
	   * through setPropertyValues writing into the properties.
	   */
	  public String getValue()
	  {
	    return "";
	  }

	  /**
	   * Looks up every OCR child by its fixed name. The scan and language fields set here are
	   * later handed to createCheckbox, so this has to run before createDialogArea, and the
	   * constructor ensures that it does.
	   */
	  private void initializeProperties(CompositeProperty compositeProperty)
	  {
		_ocrEnable = compositeProperty.getPropertyByName("ocrEnable");
		_fileTypeProperty = compositeProperty.getPropertyByName("ocrFiletype");
		_autorotateProperty = compositeProperty.getPropertyByName("ocrAutorotate");
		_despeckleProperty = compositeProperty.getPropertyByName("ocrDespeckle");
		_autocontrastenhanceProperty = compositeProperty.getPropertyByName("ocrAutoContrastEnhance");
		
	    _autoresizeProperty = compositeProperty.getPropertyByName("ocrAutoresize");
	    _removeblackedgeProperty = compositeProperty.getPropertyByName("ocrRemoveblackedge");
	    _invertpagecolorProperty = compositeProperty.getPropertyByName("ocrInvertcolor");
	    _inversedetectionProperty = compositeProperty.getPropertyByName("ocrInverseDetection");
	    	
		_EnglishProperty = compositeProperty.getPropertyByName("ocrEnglish");
		_FrenchProperty = compositeProperty.getPropertyByName("ocrFrench");
		_GermanProperty = compositeProperty.getPropertyByName("ocrGerman");
		_SpanishProperty = compositeProperty.getPropertyByName("ocrSpanish");
		_ItalianProperty = compositeProperty.getPropertyByName("ocrItalian");
		_PortugueseProperty = compositeProperty.getPropertyByName("ocrPortuguese");
		_DanishProperty = compositeProperty.getPropertyByName("ocrDanish");
		_DutchProperty = compositeProperty.getPropertyByName("ocrDutch");
		_NorwegianProperty = compositeProperty.getPropertyByName("ocrNorwegian");
		_SwedishProperty = compositeProperty.getPropertyByName("ocrSwedish");
		_FinnishProperty = compositeProperty.getPropertyByName("ocrFinnish");
		_HungarianProperty = compositeProperty.getPropertyByName("ocrHungarian");
		_PolishProperty = compositeProperty.getPropertyByName("ocrPolish");
		_SimplifiedChineseProperty = compositeProperty.getPropertyByName("ocrSimplifiedChinese");
		_TraditionalChineseProperty = compositeProperty.getPropertyByName("ocrTraditionalChinese");
		_JapaneseProperty = compositeProperty.getPropertyByName("ocrJapanese");
		_KoreanProperty = compositeProperty.getPropertyByName("ocrKorean");
		_CroatianProperty = compositeProperty.getPropertyByName("ocrCroatian");
		_RomanianProperty = compositeProperty.getPropertyByName("ocrRomanian");
		_SerbianProperty = compositeProperty.getPropertyByName("ocrSerbian");
		_SlovakProperty = compositeProperty.getPropertyByName("ocrSlovak");
		_SlovenianProperty = compositeProperty.getPropertyByName("ocrSlovenian");
	  }

	  public void setDescriptor(PropertyDescriptor descriptor)
	  {
	    this._descriptor = descriptor;
	  }

	  public void setFilter(String filter)
	  {
	    this._filter = filter;
	  }

	  /**
	   * Walks the widget tree depth first, handling each parent before its children. Any control
	   * that carries a PropertyControl under the data key "propertyControl" copies its setting
	   * into its property. The first exception stops the walk and propagates to buttonPressed, and
	   * controls already visited keep the values they applied.
	   */
	  private void setPropertyValues(Composite composite)
	    throws Exception
	  {
	    for (Control control : composite.getChildren())
	    {
	      PropertyControl propertyControl = (PropertyControl)control.getData("propertyControl");

	      if (propertyControl != null) {
	        propertyControl.applyControlSettingToProperty();
	      }

	      // Only composites can hold further controls, so the walk stops at leaf controls, and
	      // composites with no children are skipped as well.
	      if (!(control instanceof Composite)) {
	        continue;
	      }
	      Composite childComposite = (Composite)control;
	      if (childComposite.getChildren().length <= 0)
	        continue;
	      setPropertyValues(childComposite);
	    }
	  }

	  public void setTitle(String title)
	  {
	    this._title = title;
	  }

	  /**
	   * Discards the given value; the dialog's state comes only from the descriptor's properties.
	   */
	  public void setValue(String value)
	  {
	  }
}
