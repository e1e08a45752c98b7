package com.dranotia.es.wfb.gui;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.validation.NameException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Provides a label and a text field for editing the contents of the label.
 */
public abstract class LabelEditor extends Composite 
{
	
	/**
	 * The Text that will be used to edit the label.
	 */
	private Text _editor;
                                                    
	/**
	 * The Label that will be used to display the value.
	 */                                                 
	private Label _label;
	
	/**
	 * A convenience for all LabelEditor clients to use for logging messages.
	 */
	protected WBLogger _logger = WBLogger.getInstance(LabelEditor.class);
	
	/**
	 * Indicates whether this LabelEditor has already applied its
	 * validation rule(s) to the current value.
	 */
	protected boolean _nameValidated;
	                                              
	/**
	 * A StackLayout used to determine which Control to display.
	 * When it's activated, the editor is displayed.  Otherwise the
	 * label is displayed.
	 */
	private StackLayout _stackLayout;
	
	/**
	 * The styles for this control
	 */
	private final int _style;
	
	/**
	 * Indicates whether or not the name needs to be verified upon leaving editing mode.
	 * @see leaveEditingMode()
	 */                                              
	                                              
	private boolean _validationRequired;

	/**
	 * Holds the value that the label displayed when entering editing mode.  Used to force
	 *  validation if the label is changed.
	 */                                               
	protected String _valueAtStartOfEditing;
	
	/**
	 * Indicates whether the LabelEditor is in the process of displaying an error dialog.
	 */
	private boolean _displayingError;
	
	/**
	 * Creates a new LabelEditor object.                                                  
	 * 
	 * @param parent The parent used to create this LabelEditor.
	 * @param style The style attributes associated with this LabelEditor.
	 */
	public LabelEditor(final Composite parent, final int style)
	{     
	    super(parent, style);   
	    _style = style;
	    // This is called from the constructor, so subclass fields are not yet set when
	    // getInitialLabel runs.
	    displayLabelEditor();
	}
	
	/**
	 * Creates the layout and sets the layout of this composite.
	 */
	private void configureLayout()
	{
		_stackLayout = new StackLayout();
	    setLayout(_stackLayout);
	}
	
	/**
	 * Creates all information required for the edit field.  This
	 * includes creating the widget itself and registering all
	 * listeners.
	 */
	private void createTheEditField()
	{
		_editor = new Text(this, SWT.BORDER);
        _editor.setForeground(GuiConstants.COLOR_TEXT);
        _editor.setFont(GuiConstants.APPLICATION_FONT);
        // Seeds the editor from the label, which is why the label must be created before the edit
        // field.
        _editor.setText(_label.getText());
        _editor.setTextLimit(GuiConstants.TASKCONTROL_LABELEDITOR_TEXT_LIMIT);
        _editor.addFocusListener(new FocusListener()
         {
             public void focusLost(final FocusEvent event)
             {
             	_logger.debug("Label editor lost focus.", Trail.LABELEDITOR);
             	// While the error dialog is open the editor loses focus; leaving editing mode then
             	// would commit an invalid name.
             	if (!_displayingError)
             	{
             	 leaveEditingMode();
             	}
             }
             public void focusGained(final FocusEvent e) 
             {
             	_logger.debug("Label editor gained focus.", Trail.LABELEDITOR);
             	enterEditingMode();
             }
         }
        );
        _editor.addKeyListener(new KeyAdapter()
          {
              public void keyReleased(final KeyEvent event)
              {
                  if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR)
                  {
                  	_logger.debug("User hit <enter> key.", Trail.LABELEDITOR);
                  	leaveEditingMode();
                  }
              }
          }
        );
        _editor.addTraverseListener(new TraverseListener()
		{
			public void keyTraversed(TraverseEvent e)
			{
				_logger.debug("User tried to navigate using keyboard!", Trail.LABELEDITOR);
				// Blocks Tab and other traversal keys so focus leaves only through Enter or a
				// click elsewhere.
				e.doit = false;
			}
		});
        
        _editor.showSelection();
	}
	
	/**
	 * Creates all information required for the label.  This includes creating the widget itself and 
	 * registering all listeners.
	 */
	private void createTheLabel()
	{
		_label = new Label(this, SWT.WRAP);
        _label.setForeground(GuiConstants.COLOR_TEXT);
        _label.setAlignment(SWT.CENTER);
        _label.setFont(GuiConstants.APPLICATION_FONT);
        _label.setText(getInitialLabel());
        if (isEditable())
        {
            _label.addListener(SWT.MouseDoubleClick, new Listener()
                {
                    public void handleEvent(final Event event)
                    {
                    	
                    	_logger.debug("Label heard mouse double-click.", Trail.LABELEDITOR);
                        enterEditingMode(event);
                    }
                }
                );
        }
        
        _logger.debug("createTheLabel(): Setting _stackLayout.topControl to label.", Trail.LABELEDITOR);
        // Starts in display mode; the editor is shown only after enterEditingMode runs.
        _stackLayout.topControl = _label;
	}
	
	/**
	 * Creates the LabelEditor.
	 */
	private void displayLabelEditor()
	{
	    configureLayout();
	    createTheLabel();
	    createTheEditField();
	}
	
	/**
	 * Displays a modal dialog reporting a name error.
	 * 
	 * @param message The details about the error.
	 */
	private void displayNameError(final String message)
	{
        new MessageDialog(getShell(), 
        		Messages.getString("labelEditor.error.dialog.title"), 
        		null,
                message,
                MessageDialog.WARNING, 
                new String[] {Messages.getString("labelEditor.error.dialog.acknowledge")}, 
                0).open();
        // Reopens the editor after the error so the user can correct the name, which resets the
        // validation flags.
        enterEditingMode();
	}

	/**
	 * Hook called when the editor is activated.
	 * 
	 * @param event The triggering event.
	 */
	protected void editorActivated(final Event event) 
    {
        // does nothing by default
    }
	
	/**
	 * Hook called when the editor is deactivated.
	 */
	protected void editorDeactivated() 
    {
        // does nothing by default
    }
	
	/**
	 * Allows Java classes to trigger entry into editing mode.
	 */
	public void enterEditingMode() 
    {
        enterEditingMode(new Event());
    }
	
	/**
	 * Switches to the editor and selects all current text.
	 * 
	 * @param event The triggering event.
	 */
	protected void enterEditingMode(final Event event) 
    {
        editorActivated(event);
        // Records the starting text so that leaveEditingMode can skip validation and the modified
        // flag when nothing changed.
        _valueAtStartOfEditing = _label.getText();
        _logger.debug("Setting text to: " + _valueAtStartOfEditing, Trail.LABELEDITOR);
        _editor.setText(_valueAtStartOfEditing);
        _nameValidated = false;
        _displayingError = false;
        _validationRequired = true;
        _logger.debug("enterEditingMode(): Setting _stackLayout.topControl to text. Value displayed: " + _valueAtStartOfEditing, Trail.LABELEDITOR);
        _stackLayout.topControl = _editor;
        layout(true);
        // forceFocus is used so the focus listener reliably triggers and the user can type at
        // once.
        _editor.forceFocus();
        _editor.selectAll();
    }
	
	/**
	 * Returns a reference to the edit field.  This
	 * can be used for confirm functions such as
	 * ensuring that the name is unique.
	 * 
	 * @return The Text field used for editing the value.
	 */
	public Text getEditField()
	{
		return _editor;
	}
	
	/**
	 * Returns the text label be applied immediately after
	 * creating this LabelEditor.
	 * 
	 * @return The text label be applied immediately after
	 * creating this LabelEditor.
	 */
	protected abstract String getInitialLabel();
	
	/**
	 * Returns the Label used to display value information.
	 * 
	 * @return The Label used to display value information.
	 */
	public Label getLabel()
	{
		return _label;
	}
	
	/**
	 * Determines from its style properties whether this control can edited.
	 *
	 * @return Returns true if this object can be edited.
	 */
	private boolean isEditable() 
    {
        // Tests the WFB_STYLE_EDITABLE bit (4); other style bits do not affect this.
        return (_style & GuiConstants.WFB_STYLE_EDITABLE) == GuiConstants.WFB_STYLE_EDITABLE;
    }
	
	/**
	 * Hook for subtypes to perform some activity once editing mode is exited.
	 */
	protected void leaveEditingMode()
	{
		// Only changed text is validated. The flag stops a second pass after validateLabel has
		// already cleared it.
		boolean reopenedForCorrection = false;
		if (!_editor.getText().equals(_valueAtStartOfEditing) && _validationRequired) 
		{
			validateLabel();
			// A failed validation reopens the editor, which sets the flag again.
			reopenedForCorrection = _validationRequired;
			// This runs even when validation failed; the reopened editor then holds the previous
			// name, which is what subclasses receive.
			updateLabel(_editor.getText());
			ModelFacade.getInstance().getWorkflow().setWorkflowModified(true);
		}
		
		if (!reopenedForCorrection)
		{
			stopEditing();
		}
		refresh();
	}
	
	/**
	 * Forces a refresh belonging to this object.
	 */
	protected void refresh()
	{
		layout(true);
		getParent().layout(true);
	}
	
	/**
	 * Sets the background color for this LabelEditor.
	 *  
	 * Sets the color on both the label and the Text so that no color change will 
	 * occur when changing modes.
	 *
	 * @param color The Color to be applied to this Label.
	 */
	@Override
	public void setBackground(final Color color) 
	{
        _label.setBackground(color);                                                                                  
        _editor.setBackground(color);
        // The label and the editor are both colored so switching between them causes no visible
        // color change.
        super.setBackground(color);
    }
	
	/**
	 * Sets the text value based on the text displayed by the editor.
	 */
	private void setLabel() 
    {
        setText(_editor.getText());
    }
	
	/**
	 * Sets the text that will be displayed in the Label.
	 *
	 * @param label The text that will be displayed in the Label.
	 */
	public void setText(final String label) 
    {
        _label.setText(label);
        // The label text is set before subclasses are notified, so the hook sees the new value.
        editorDeactivated();
    }
	
	/**
	 * Hook for subtypes to perform some activity once editing session is terminated.
	 */
	public void stopEditing()
	{
		if (_editor.getSelectionCount() > 0) 
		{
			_editor.clearSelection();
		}
		editorDeactivated();
		_logger.debug("stopEditing(): Setting _stackLayout.topControl to label.", Trail.LABELEDITOR);
		_stackLayout.topControl = _label;
	}
	
	/**
	 * Hook for subtypes to perform some activity once the text has been successfully changed.
	 * 
	 * @param newLabel The new label used to replace the existing one.
	 */
	protected abstract void updateLabel(String newLabel);
	
	/**
	 * Validates the text currently found in the editor.  If the text is invalid, it 
	 * displays an error message and then reenters editing mode.
	 */
	private void validateLabel()         
	{
		if (_validationRequired) 
		{
			// Cleared before validating so that focus lost during the error dialog does not
			// validate again.
			_validationRequired = false;
			String newLabel = _editor.getText();
			
			try
			{
				_logger.debug("Performing validation on new label.", Trail.LABELEDITOR);
				validateLabel(newLabel);
				setLabel();
				_logger.debug("validateLabel(): Setting _stackLayout.topControl to label.", Trail.LABELEDITOR);
			_stackLayout.topControl = _label;	
			} 
			catch (NameException e) 
			{
				// Set before the modal dialog opens, because opening it makes the editor lose
				// focus.
				_displayingError = true;
				displayNameError(e.getMessage());
			}
		}
	}

	/**
	 * Hook for subtypes to replace the default no-op behavior.
	 * This is for supporting the behavior when a name is being changed.
	 * 
	 * This behavior cannot be implemented in the updateLabel function because the updateLabel function
	 * cannot alter the visible nature of the label.
	 * 
	 * @param candidateLabel The new name to be considered.
	 * 
	 * @throws NameException If the proposed name is invalid for some reason.
	 */
	protected void validateLabel(String candidateLabel) throws NameException
	{
		//do nothing in base class
	}
}
