/*
 * Runs a modal, resizable dialog for editing a property's text with a variable tree in the left
 * column and a styled text area in the right, both driven by a variable-aware text editor. The
 * constructor captures the property's current value as a string, and createDialogArea builds the
 * container, labels, tree and text area before JFace calls createButtonsForButtonBar, which loads
 * that string into the editor. Double-clicking a tree item inserts its variable into the text, and
 * text selections that hit variables are stored in a static list shared by every instance. OK
 * stores the editor's text as the result, while any other button stores null.
 */
package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.events.ItemSelectedEvent;
import com.dranotia.es.wfb.gui.events.VariableItemSelectionListener;
import com.dranotia.es.wfb.gui.menu.EditMenuListener;
import com.dranotia.es.wfb.gui.menu.InsertVariableMenuItem;
import com.dranotia.es.wfb.gui.menu.PopUpEditMenu;
import com.dranotia.es.wfb.gui.properties.descriptor.PropertyDescriptor;
import com.dranotia.es.wfb.gui.variables.texteditor.StandardVariableCompositeAdapter;
import com.dranotia.es.wfb.gui.variables.texteditor.VariableTextEditor;
import com.dranotia.es.wfb.gui.variables.texteditor.VariableTree;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.BoxDefaultValue;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.LinkedList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Listens to the variable tree so that double-clicked variables are inserted into the text editor.
 */
public class TextInputDialog extends Dialog implements VariableItemSelectionListener
{
	/**
	 * Shared by all dialog instances and by any caller of the static accessors; it starts empty
	 * and is only replaced, never cleared, by the selection listener.
	 */
	private static LinkedList<Variable> _selectedVariables = new LinkedList<Variable>();

	/**
	 * @return the _selectedVariables
	 */
	public static LinkedList<Variable> getSelectedVariables()
	{
		// Hands out the live shared list itself, so changes made by a caller are seen by every
		// user of it.
		return _selectedVariables;
	}

	/**
	 * @param variables
	 *            the _selectedVariables to set
	 */
	public static void setSelectedVariables(LinkedList<Variable> variables)
	{
		// Replaces the shared reference, so the caller's list becomes the one every instance sees.
		TextInputDialog._selectedVariables = variables;
	}

	/**
	 * Used as the preferred height hint in pixels for the text area's GridData; the fill and grab
	 * flags let it grow beyond that.
	 */
	private final static int TEXT_AREA_HEIGHT = 500;

	private final static int TEXT_AREA_WIDTH = 350;

	private final static int VARIABLE_CONTROL_WIDTH = 250;

	private String _cancelLabel = Messages.getString("property.cancelbutton.label");
	private Composite _dialogArea;

	protected boolean _excludeVariableControlFromLayout;
	private String _filter;
	private Button _okButton;
	private String _okLabel = Messages.getString("property.okbutton.label");
	private Task _task;
	private StyledText _text;
	protected Point _textSize;

	private String _title;
	/**
	 * Starts empty so a property with no value, or only a box default, opens with an empty editor;
	 * it is null only after a non-OK button press.
	 */
	private String _value = "";
	private VariableTextEditor _variableTextEditor;
	private VariableTree _variableTree;
	private Composite _widgetContainer;
	
	private WBLogger _logger = WBLogger.getInstance(TextInputDialog.class);
	private Variable _currentVariable;

	public TextInputDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue, PropertyDescriptor property)
	{
		super(parentShell);
		_title = dialogTitle;
		// The property must be non-null; its task is later passed to the VariableTextEditor.
		_task = property.getTask();
		_excludeVariableControlFromLayout = false;

		PropertyValue value = property.getValue();

		// A box default is treated as no value, so the editor starts empty rather than showing the
		// default.
		if (value != null && !(value instanceof BoxDefaultValue))
		{
			// get something we can put directly in the text box
			_value = property.getValueAsString();
		}
	}

	/**
	 * @param menu
	 */
	protected void addPopUpEditMenu(Menu menu)
	{
		// The separator divides the insert-variable item added earlier from the edit entries that
		// PopUpEditMenu appends.
		new MenuItem(menu, SWT.SEPARATOR);
		PopUpEditMenu.getInstance().createEditMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	protected void buttonPressed(int buttonId)
	{
		// Reads the editor before super.buttonPressed, because the OK and Cancel handlers close
		// the dialog and dispose its widgets; any id other than OK yields null, so callers can
		// tell a cancel apart from empty text.
		_value = buttonId == IDialogConstants.OK_ID ? _variableTextEditor.toString() : null;
		super.buttonPressed(buttonId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.window.Window#configureShell(org.eclipse.swt
	 * .widgets.Shell)
	 */
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		if (_title != null)
		{
			shell.setText(_title);
		}

		// The shell cannot be shrunk below 400 by 400 pixels and opens at 600 by 500.
		shell.setMinimumSize(400, 400);
		shell.setSize(600, 500);
	}

	/**
	 * @param widgetContainer
	 */
	private void createAreaLabels(Composite widgetContainer)
	{
		// The labels are created before the tree and text area so that they fill the first row of
		// the two-column grid, each above the control it names.
		Label variableAreaLabel = new Label(widgetContainer, SWT.NONE);
		variableAreaLabel.setText(Messages.getString("property.tooltip.variableselection"));// $NON-NLS-1$
		variableAreaLabel.setLayoutData(getLayoutDataForVariableAreaLabel());

		Label textAreaLabel = new Label(widgetContainer, SWT.NONE);
		textAreaLabel.setText(_title);
		textAreaLabel.setLayoutData(getLayoutDataForTextAreaLabel());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse
	 * .swt.widgets.Composite)
	 */
	@SuppressWarnings("synthetic-access")
	protected void createButtonsForButtonBar(Composite parent)
	{
		Object layoutData = getLayoutDataForButtonBar();

		parent.setLayoutData(layoutData);

		// OK is made the default button, and its reference is kept for getOkButton.
		_okButton = createButton(parent, IDialogConstants.OK_ID, _okLabel, true);
		createButton(parent, IDialogConstants.CANCEL_ID, _cancelLabel, false);

		_text.setFocus();

		// load the current value into the text editor
		if (_value != null)
		{
			// Keyboard input is switched off only around setValue and restored to true afterwards,
			// so loading the initial value is not handled as typing.
			_variableTextEditor.setIsKeyboardInput(false);
			_variableTextEditor.setValue(_value);
			_variableTextEditor.setIsKeyboardInput(true);
		}

	}

	/**
	 * Creates and returns the contents of the upper part of this dialog (above the button bar).
	 * 
	 * @param parent
	 *            the parent composite to contain the dialog area
	 * @return the dialog area control
	 */
	protected Control createDialogArea(Composite parent)
	{
		// The cast relies on Dialog.createDialogArea returning a Composite.
		_dialogArea = (Composite) super.createDialogArea(parent);

		// This order matters: the container must exist first, and the grid places children row by
		// row, so the labels, then the tree, then the text area produce two aligned columns.
		createWidgetContainer(_dialogArea);
		createAreaLabels(_widgetContainer);
		createVariableSelectControl(_widgetContainer);
		createTextArea(_widgetContainer);

		applyDialogFont(_widgetContainer);

		return _dialogArea;
	}

	private void createTextArea(Composite composite)
	{
		// WRAP without H_SCROLL wraps long lines, and only vertical scrolling is offered.
		_text = new StyledText(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		_text.setFont(GuiConstants.APPLICATION_FONT);

		// keep tab keys in the text area instead of moving the focus
		_text.addTraverseListener(new TraverseListener()
		{

			public void keyTraversed(TraverseEvent e)
			{
				// Cancelling the traversal lets Tab and Shift+Tab reach the text as input instead
				// of moving the focus to another control.
				if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS)
				{
					e.doit = false;
				}
			}

		});

        // listen for a selection event to display which variables were highlighted
        _text.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                if(e.type == SWT.Selection) {
                    _logger.debug("TextInputDialog::selection event top");
                    // build a point from the event position
                    // to see if the position is over a valid variable
                    Point point = new Point(e.x, e.y);
                    // get the variable(s) that intersect with the point
                    LinkedList<Variable> variables = _variableTextEditor.getVariablesAtLocation(point);
                    // if no variables are found, keep the current selection list
                    if(variables.isEmpty() == false) {
                        // leave select-all mode
                        EditMenuListener.setIsSelectAll(false);
                        // save the selection to the class variable
                        TextInputDialog.setSelectedVariables(variables);
                        // print out the selection for debugging purposes
                        printSelectedVariables(variables);
                    }
                    _logger.debug("TextInputDialog::selection event bottom");
                }
            }
        });

		_text.setLayoutData(getLayoutDataForTextArea());
        // The editor must exist before buttonPressed, createButtonsForButtonBar or a double click
        // use it, which holds because JFace creates the dialog area first.
        _variableTextEditor = new VariableTextEditor(_text, _task);

		// The filter only reaches the editor if setFilter was called before the dialog's controls
		// are created; calling it later has no effect here.
		if (_filter != null)
			_variableTextEditor.setFilter(_filter);

		// context pop-up menu creation
		Menu menu = new Menu(getShell(), SWT.POP_UP);
		_text.setMenu(menu);

		// The menu item is created only for its effect on the menu, so its reference is not kept.
		@SuppressWarnings("unused")
		InsertVariableMenuItem insertVariableMenuItem = new InsertVariableMenuItem(this, menu, _variableTextEditor);

		// Define a store location to keep track of the current object.
		menu.setData(_text);

		addPopUpEditMenu(menu);

	}

	/**
	 * @param widgetContainer
	 */
	private void createVariableSelectControl(Composite widgetContainer)
	{
		// Only double clicks from this tree act on the dialog, because doOnItemSelected is empty.
		_variableTree = new VariableTree(widgetContainer, SWT.BORDER, new StandardVariableCompositeAdapter(), true);
		_variableTree.setLayoutData(getLayoutDataForVariableSelectControl());

		//handle listeners
		_variableTree.addVariableItemSelectionListener(this);
	}

	/**
	 * @param dialogArea
	 */
	private void createWidgetContainer(Composite dialogArea)
	{
		_widgetContainer = new Composite(dialogArea, SWT.NONE);
		_widgetContainer.setLayoutData(getLayoutDataForWidgetContainer());
		// Two columns of unequal width with no margins, so the tree and text area sit flush inside
		// the dialog area.
		_widgetContainer.setLayout(getLayoutForWidgetContainer());
	}

	/**
	 * @return the _filter
	 */
	public String getFilter()
	{
		return _filter;
	}

	private Object getLayoutDataForButtonBar()
	{
		GridData tmp = new GridData();

		tmp.grabExcessHorizontalSpace = true;
		// Right-aligns the button bar while letting it take the full width.
		tmp.horizontalAlignment = SWT.RIGHT;

		tmp.grabExcessVerticalSpace = false;

		return tmp;
	}

	private Object getLayoutDataForTextArea()
	{
		// The constants are width then height hints, which gives 350 by 500 pixels before the grab
		// and fill flags stretch the area.
		GridData tmp = new GridData(TEXT_AREA_WIDTH, TEXT_AREA_HEIGHT);
		tmp.grabExcessVerticalSpace = true;
		tmp.grabExcessHorizontalSpace = true;
		tmp.verticalAlignment = GridData.FILL;
		tmp.horizontalAlignment = GridData.FILL;

		return tmp;
	}

	private Object getLayoutDataForTextAreaLabel()
	{
		GridData tmp = new GridData();

		tmp.grabExcessHorizontalSpace = true;
		tmp.horizontalAlignment = SWT.LEFT;

		return tmp;
	}

	private Object getLayoutDataForVariableAreaLabel()
	{
		GridData tmp = new GridData();

		tmp.grabExcessHorizontalSpace = true;
		tmp.horizontalAlignment = SWT.LEFT;

		return tmp;
	}

	private Object getLayoutDataForVariableSelectControl()
	{
		// The tree fills its cell in both directions and takes extra vertical space.
		return new GridData(GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
	}

	private Object getLayoutDataForWidgetContainer()
	{
		GridData tmp = new GridData(GridData.GRAB_VERTICAL | GridData.FILL_BOTH);

		tmp.verticalIndent = 0;
		tmp.horizontalIndent = 0;

		return tmp;
	}

	private Layout getLayoutForWidgetContainer()
	{
		GridLayout tmp = new GridLayout(2, /* columns */
		false);/* not equal width */

		tmp.marginWidth = 0;
		tmp.marginHeight = 0;

		return tmp;
	}

	protected Button getOkButton()
	{
		return _okButton;
	}

	/**
	 * @return the _text
	 */
	public StyledText getText()
	{
		return _text;
	}

	/**
	 * @return the _value
	 */
	public String getValue()
	{
		// Returns the value captured when OK was pressed, or null after the Cancel button.
		return _value;
	}

	/*
	 * debug functions
	 */
	private void printSelectedVariables(LinkedList<Variable> variables)
	{
		_logger.debug("TextInputDialog::printSelectedVariables() top");
		if(variables.isEmpty() == false) {
			_logger.debug("Variables selected: ");
			for(Variable variable : variables) {
				_logger.debug(variable.getId());
			}
		} else {
			_logger.debug("Variables selected: List is empty.");
		}
		_logger.debug("TextInputDialog::printSelectedVariables() bottom");
		
	}

	/*
	 * Enables the OK button only when there is no error message.
	 */
	public void setErrorMessage(String errorMessage)
	{
		// getButton returns null until the buttons exist, so an early call changes nothing; a null
		// message enables OK, and any other message disables it.
		Button button = getButton(IDialogConstants.OK_ID);

		if (button != null)
		{
			button.setEnabled(errorMessage == null);
		}
	}

	/**
	 * @param filter
	 *            the _filter to set
	 */
	public void setFilter(String filter)
	{
		_filter = filter;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.window.Window#setShellStyle(int)
	 */
	protected void setShellStyle(int newShellStyle)
	{
		// ORs RESIZE and PRIMARY_MODAL into the current shell style instead of using the passed
		// value.
		super.setShellStyle(getShellStyle() | SWT.RESIZE | SWT.PRIMARY_MODAL);
	}

	public void doOnItemSelected(ItemSelectedEvent itemEvent)
	{

	}

	public void doOnItemDoubleClicked(ItemSelectedEvent itemEvent)
	{
		// Inserts through the editor, then returns focus to the text so typing can continue
		// without another click.
		_variableTextEditor.insertVariable(itemEvent.getVariable());
		_text.setFocus();
	}
}
