/*
 * A deploy dialog that adds a device address entry when the deploy method's type is
 * DEPLOY_VIA_HERMES, and decides when the deploy information is complete. The constructor
 * revalidates the workflow and records whether it passed. The address field is seeded from the
 * shared DeployInfo. Each edit trims the text, passes it to both DeployInfo and the deploy method,
 * saves DeployInfo and refreshes the deploy button state.
 */
package com.dranotia.es.wfb.gui.dialogs;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.deploy.DeployMethod;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.menu.AbstractMenu;
import com.dranotia.es.wfb.gui.menu.DeployInfo;
import com.dranotia.es.wfb.gui.menu.MenuBar;
import com.dranotia.es.wfb.gui.properties.PropertyControl;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PrinterDeployDialog extends AbstractDeployDialog
{
    /** IP Address or host name of the target device. */
    private String   _deviceAddress;

    /**
     * Focus gained enables the menu bar's popup edit menu and stores the address field as its
     * data, so edit actions work on that field. Focus lost disables the menu and clears the data.
     */
    private FocusListener _deviceAddressFieldFocusListener = new FocusListener()
    {
        public void focusLost(FocusEvent taskMapFocusEvent)
        {
            MenuBar menuBar = MenuBar.getInstance();
            menuBar.setEditMenuEnabled(AbstractMenu.POPUP_EDIT_MENU, false);
            menuBar.getEditMenu().setData(null);
        } // focusLost()

        public void focusGained(FocusEvent taskMapFocusEvent)
        {
            MenuBar menuBar = MenuBar.getInstance();
            menuBar.setEditMenuEnabled(AbstractMenu.POPUP_EDIT_MENU, true);
            menuBar.getEditMenu().setData(_deviceAddressField);
        } // focusGained()
    };

    /** Device address entry field. */
    private Text     _deviceAddressField;

    /**
     * The title, DeployInfo, workflow and validity flag go into inherited fields.
     * validateForDeploy runs before hasValidationErrors so that the flag comes from a fresh
     * validation.
     */
    public PrinterDeployDialog(Shell parentShell, String dialogTitle, DeployMethod deployMethod)
    {
        super(parentShell, deployMethod);
    	_title = dialogTitle;

        _deployInfo = DeployInfo.getInstance();
        ModelFacade controller = ModelFacade.getInstance();
        _workflow = controller.getWorkflow();
        // Force a re-validation before deploy.
        _workflow.validateForDeploy();
        _workflowValid = !_workflow.hasValidationErrors();
    } // PrinterDeployDialog()

    /**
     * Needs _deployInfo and _deployMethod to be set, because initializeDeviceAddressField reads
     * the first and writes the second.
     */
    private void createDeviceAddressField(Composite parentComposite)
    {
        // Create label for the field
        Label label = new Label(parentComposite, SWT.LEFT | SWT.HORIZONTAL);
        label.setForeground(GuiConstants.COLOR_TEXT);
        label.setFont(GuiConstants.APPLICATION_FONT);
        label.setLayoutData(getLayoutDataForDeviceAddressLabel());
        label.setText(Messages.getString("deploy.dialog.ipAddress"));

        PropertyControl propertyControl = new PropertyControl(parentComposite, SWT.NONE);
        propertyControl.setRequired(true);

        // Create entryField to allow user to enter IP address of device.
        _deviceAddressField = new Text(propertyControl.getComposite(), SWT.SINGLE | SWT.BORDER);
        _deviceAddressField.setFont(GuiConstants.APPLICATION_FONT);
        _deviceAddressField.setEditable(true);
        _deviceAddressField.setTextLimit(255);
        // The field is seeded before the modify listener is attached, so filling in the stored
        // address does not trigger a save.
        initializeDeviceAddressField(_deviceAddressField);
        _deviceAddressField.setData("ipAddress");
        _deviceAddressField.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent deviceAddressFieldModifyEvent)
            {
                // Trimming means that typing "  host1  " stores and passes on "host1".
                _deviceAddress = _deviceAddressField.getText();
                if (_deviceAddress != null)
                {
                    _deviceAddress = _deviceAddress.trim();
                }
                _deployInfo.setDeviceAddress(_deviceAddress);
                _deployMethod.setDeviceAddress(_deviceAddress);
                // DeployInfo is saved on every change, not only when the dialog closes.
                _deployInfo.save();
                setDeployButtonState();
            } // modifyText()
        });

        _deviceAddressField.addFocusListener(_deviceAddressFieldFocusListener);

        new WBToolTip(_deviceAddressField, Messages.getString("deploy.dialog.ipAddress.toolTip"));

        propertyControl.getComposite().setLayoutData(getLayoutDataForDeviceAddressField());
        propertyControl.setBaseControl(_deviceAddressField);
    } // createDeviceAddressField()

    /**
     * The stored address is copied into the deploy method even when it is null. The field is
     * filled only when an address exists.
     */
    private void initializeDeviceAddressField(Text entryField)
    {
        _deviceAddress = _deployInfo.getDeviceAddress();
        _deployMethod.setDeviceAddress(_deviceAddress);
        if (_deviceAddress != null)
        {
            entryField.setText(_deviceAddress);
        } // if
    } // initializeDeviceAddressField()

    private Object getLayoutDataForDeviceAddressLabel()
    {
        GridData labelGridData = new GridData();
        labelGridData.verticalAlignment = SWT.CENTER;
        return labelGridData;
    } // getLayoutDataForDeviceAddressLabel()

    private Object getLayoutDataForDeviceAddressField()
    {
        GridData entryFieldGridData = new GridData();
        entryFieldGridData.horizontalAlignment = SWT.FILL;
        entryFieldGridData.verticalAlignment = SWT.CENTER;
        entryFieldGridData.grabExcessHorizontalSpace = true;
        return entryFieldGridData;
    } // getLayoutDataForDeviceAddressField()

    /**
     * Return the IP Address or hostname of the target device.
     * @return Value of the ipAddress field.
     */
    public String getIpAddress()
    {
        return _deviceAddress;
    } // getIpAddress()

    /**
     * True when no address field was created, as for deploy types other than DEPLOY_VIA_HERMES, or
     * when the field is non-empty. Whitespace-only text counts as a value because the untrimmed
     * field text is tested.
     */
    boolean validAddressValue()
    {
        return (_deviceAddressField == null) || (_deviceAddressField != null && !_deviceAddressField.getText().equalsIgnoreCase(""));
    } // validAddressValue()

    protected void addDestinationInfoControls(Composite parentComposite)
    {
        // Only this deploy type gets an address field; for any other type the field stays null and
        // validAddressValue passes.
        if (getDeployMethod().getType() == DeployMethod.DeployType.DEPLOY_VIA_HERMES)
        {
            createDeviceAddressField(parentComposite);
        }
    }

    /**
     * Complete only when the address check passes and each of the six named property fields has a
     * value. Because && short-circuits, an empty address skips the property lookups.
     */
    boolean deployInfoIsComplete()
    {
       boolean result;

       result = validAddressValue() && propertyFieldHasValue("vendorEmail") &&
                propertyFieldHasValue("vendorName") &&
                propertyFieldHasValue("vendorPhone") &&
                propertyFieldHasValue("vendorWebsite") &&
                propertyFieldHasValue("appName") &&
                propertyFieldHasValue("version");

       return result;
    }
} // PrinterDeployDialog
