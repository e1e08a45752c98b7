/*
 * A JFace dialog that edits four vendor support properties (vendorName, vendorPhone,
 * vendorWebsite, vendorEmail) held by the DeployInfo singleton. createDialogArea builds a
 * four-column grid, and addField adds one row per property: a label, a PropertyControl wrapping a
 * single-line Text, a tooltip, and listeners. Each text change is written straight to DeployInfo
 * through modifyValue and then checked against the property's maximum length, which sets or clears
 * an error state and tooltip message. OK calls DeployInfo.save, while Cancel or closing the window
 * calls DeployInfo.cancel, so pending edits are kept or dropped there. While a field has focus,
 * the menu bar's popup edit menu is enabled and pointed at that field.
 */
package com.dranotia.es.wfb.gui.dialogs;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.StateControl;
import com.dranotia.es.wfb.gui.menu.AbstractMenu;
import com.dranotia.es.wfb.gui.menu.DeployInfo;
import com.dranotia.es.wfb.gui.menu.MenuBar;
import com.dranotia.es.wfb.gui.properties.PropertyControl;
import com.dranotia.es.wfb.gui.tooltips.PropertyToolTipFormatter;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;
import com.dranotia.es.wfb.model.properties.Property;

import java.util.HashMap;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SupportInfoEditDialog extends Dialog {

	private String _cancelLabel = Messages.getString("property.cancelbutton.label");
    private DeployInfo _deployInfo;

    private WBLogger _logger = WBLogger.getInstance(SupportInfoEditDialog.class);
    private Composite _newDialogArea;
    private Button _okButton;
    private String _okLabel = Messages.getString("property.okbutton.label");
    /**
     * Filled by addField, keyed by property id; adding the same id twice replaces the earlier
     * control.
     */
    private HashMap<String, PropertyControl> _propertyControlMap = new HashMap<String, PropertyControl>();
    private String _title;

    private IInputValidator _validator;

    public SupportInfoEditDialog(Shell parentShell, String dialogTitle) {
        super(parentShell);
        _title = dialogTitle;
        _deployInfo = DeployInfo.getInstance();
    }

    /**
     * A max length of zero or less means no limit. With maxLen 20 and a 25-character text, the
     * control enters the error state and the tooltip reports 20 and 25. When the text fits, only
     * the VARIABLE_REFERENCE_ERROR state is cleared, so any other state set elsewhere is left
     * alone.
     */
    private void verifyMaxLength(final PropertyControl propertyControl, final Property property,
            final String newText) {
        int maxLen = property.getMaxLength();
        if (maxLen > 0 && newText.length() > maxLen) {
            propertyControl.setState(StateControl.State.VARIABLE_REFERENCE_ERROR);
            propertyControl.getToolTip().reset();
            propertyControl.getToolTip().addError(
                    Messages.getString("deploy.dialog.fieldTooLong.1") + maxLen
                            + Messages.getString("deploy.dialog.fieldTooLong.2") + newText.length()
                            + ".");
        }
        else {
            if (propertyControl.getState() == StateControl.State.VARIABLE_REFERENCE_ERROR) {
                propertyControl.setState(StateControl.State.PROPERTY_VALIDATED);
                propertyControl.getToolTip().reset();
            }
        }
    }

    private Text addField(Composite composite, final String propertyId) {

        // Get property metadata
        final Property property = ModelFacade.getInstance().getWorkflow().getSystemProperty(
                propertyId);

        // Add property label
        Label label = new Label(composite, 16640);
        label.setForeground(GuiConstants.COLOR_TEXT);
        label.setFont(GuiConstants.APPLICATION_FONT);
        GridData labelGridData = new GridData();
        labelGridData.verticalAlignment = SWT.TOP;
        labelGridData.verticalSpan = 1;
        label.setLayoutData(labelGridData);
        label.setText(Messages.getString("solution." + propertyId));

        // Add input field
        final PropertyControl propertyControl = new PropertyControl(composite, SWT.NONE);
        propertyControl.configure(property);
        final Text entryField = new Text(propertyControl.getComposite(), SWT.SINGLE | SWT.BORDER);
        entryField.setFont(GuiConstants.APPLICATION_FONT);
        entryField.setEditable(true);
        // Caps typing at 255 characters regardless of the property's own maximum, so a property
        // maximum above 255 can never be exceeded from this field.
        entryField.setTextLimit(255);
        entryField.setText(_deployInfo.getEditValue(propertyId));

        GridData entryFieldGridData = new GridData();
        entryFieldGridData.horizontalSpan = 3;
        entryFieldGridData.horizontalAlignment = GridData.FILL;
        entryFieldGridData.verticalAlignment = SWT.CENTER;
        entryFieldGridData.grabExcessHorizontalSpace = true;

        entryField.setData(propertyId);

        // We only want to allow digits and period(.) in the version field
        if (propertyId.equals("version")) {
            // Rejects each insertion by default and re-enables it only for the cases below.
            entryField.addVerifyListener(new VerifyListener() {

                @Override
                public void verifyText(VerifyEvent event) {
                    // cancel the event until we find a legit char
                    event.doit = false;

                    String text = event.text;
                    // The whole inserted text is accepted if at least one of its characters is a
                    // digit.
                    for (char myChar : text.toCharArray()) {
                        if (Character.isDigit(myChar)) {
                            event.doit = true;
                        }
                    }
                    // Backspace, delete and '.' are always allowed, as are events with no key
                    // code, such as text set by code.
                    if (event.character == SWT.BS || event.keyCode == SWT.DEL
                            || event.character == '.' || event.keyCode == 0) {
                        event.doit = true;
                    }
                }
            });
        }
        entryField.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                final String newText = entryField.getText();
                // Every keystroke writes through to DeployInfo right away. The value only becomes
                // final when OK calls save; Cancel or closing the window calls cancel.
                _deployInfo.modifyValue(propertyId, newText);
                // Runs on every change, so the length error appears and clears as the user types.
                verifyMaxLength(propertyControl, property, newText);
            }
        });

        entryField.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
                // Hands the focused Text to the edit menu so its popup actions work on this field.
                MenuBar.getInstance().setEditMenuEnabled(AbstractMenu.POPUP_EDIT_MENU, true);
                MenuBar.getInstance().getEditMenu().setData(entryField);
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Disables and clears the menu again, so it never points at a field that has lost
                // focus.
                MenuBar.getInstance().setEditMenuEnabled(AbstractMenu.POPUP_EDIT_MENU, false);
                MenuBar.getInstance().getEditMenu().setData(null);
            }
        });

        // Three columns for the input plus one for the label fill the four-column grid, giving
        // each property its own row.
        propertyControl.getComposite().setLayoutData(entryFieldGridData);
        propertyControl.setBaseControl(entryField);
        WBToolTip toolTip = createToolTip(propertyControl, property, entryField);
        // The tooltip is stored under the "toolTip" data key; it may be null if the field was
        // already disposed.
        propertyControl.getBaseControl().setData("toolTip", toolTip);

        _propertyControlMap.put(propertyId, propertyControl);

        // Set state for property
        verifyMaxLength(propertyControl, property, entryField.getText());
        propertyControl.setToPropertyValue();

        return entryField;
    }

    private void addSupportInfo(Composite parent) {
        // Four columns match addField's one label column plus three input columns.
        GridLayout infoLayout = new GridLayout(4, false);
        infoLayout.marginWidth = 20;
        infoLayout.marginHeight = 20;
        infoLayout.verticalSpacing = 20;
        parent.setLayout(infoLayout);
        GridData supportInfoGridData = new GridData();
		supportInfoGridData.horizontalAlignment = GridData.FILL;
		supportInfoGridData.grabExcessHorizontalSpace = true;
		supportInfoGridData.horizontalSpan = 4;
		parent.setLayoutData(supportInfoGridData);
        // The order of these calls sets the top-to-bottom order of the rows.
        addField(parent, "vendorName");
        addField(parent, "vendorPhone");
        addField(parent, "vendorWebsite");
        addField(parent, "vendorEmail");
        parent.layout(true);

    }

    /**
     * OK and CANCEL match the OK_ID and CANCEL_ID used in createButtonsForButtonBar. Any other id
     * is logged and throws before super runs, so the dialog does not close for it.
     */
    @Override
    protected void buttonPressed(int buttonId) {
        switch (buttonId) {

        case Dialog.OK:
            _deployInfo.save();
            break;
        case Dialog.CANCEL:
            _deployInfo.cancel();
            break;

        default:
            final String message = "Unrecognized button id: " + buttonId;
            _logger.warn(message);
            throw new IllegalArgumentException(message);
        }
        super.buttonPressed(buttonId);
    }

    @Override
    protected void handleShellCloseEvent() {
        _deployInfo.cancel();
        super.handleShellCloseEvent();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        if (_title != null) {
            shell.setText(_title);
        }
        // A fixed size; longer labels or values are not measured.
        shell.setSize(400, 275);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // OK is the default button, and it is kept in a field for getOkButton.
        _okButton = createButton(parent, IDialogConstants.OK_ID, _okLabel, true);
        createButton(parent, IDialogConstants.CANCEL_ID, _cancelLabel, false);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The cast relies on Dialog.createDialogArea returning a Composite.
        _newDialogArea = (Composite) super.createDialogArea(parent);
        _newDialogArea.setLayout(new GridLayout(1, true));
        addSupportInfo(_newDialogArea);
        return _newDialogArea;
    }

    /**
     * Returns null without building anything when the control is already disposed. The tooltip
     * text comes from the message key "solution.<id>.description", and the control is updated and
     * laid out again so the tooltip's effect shows at once.
     */
    private WBToolTip createToolTip(PropertyControl propertyControl, Property property,
            Control control) {
        WBToolTip validationToolTip = null;
        if (!control.isDisposed()) {
        	validationToolTip = new WBToolTip(control, Messages.getString("solution." + property.getId() + ".description"), new PropertyToolTipFormatter(
                    property));
            propertyControl.setToolTip(validationToolTip);
            propertyControl.update();
            propertyControl.layout();
        }
        return validationToolTip;
    }

    protected Button getOkButton() {
        return _okButton;
    }

    protected IInputValidator getValidator() {
        return _validator;
    }
}
