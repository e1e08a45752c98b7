/*
 * Extends the shared deploy dialog with mobile settings: an expiration group (enable checkbox,
 * date picker and message) plus network restriction and savable controls. The constructor
 * validates the workflow once and caches today's time, the MOBILE license end date, whether that
 * license is a trial, and whether the model already holds an expiration date; these cached flags
 * decide which controls start checked, enabled or required. Every control writes its value
 * straight into the workflow's system properties as soon as it changes, instead of waiting for
 * deploy. The expiration checkbox listener uses _datePropertyControl, _dateTime and _messageText,
 * which addCustomInfo creates right after the checkbox, so that creation order must be kept.
 */
package com.dranotia.es.wfb.gui.dialogs;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.deploy.DeployMethod;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.StateControl;
import com.dranotia.es.wfb.gui.menu.DeployInfo;
import com.dranotia.es.wfb.gui.properties.PropertyControl;
import com.dranotia.es.wfb.gui.tooltips.ProgramSourceToolTipFormatter;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;
import com.dranotia.es.wfb.model.MobileNetworkRestriction;
import com.dranotia.es.wfb.model.license.SoCoLicenseFeature;
import com.dranotia.es.wfb.model.properties.BooleanPropertyValue;
import com.dranotia.es.wfb.model.properties.DatePropertyValue;
import com.dranotia.es.wfb.model.properties.Property;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * Deploy dialog for mobile solutions, with settings for solution expiration,
 * network restriction and whether the solution can be saved.
 */
public class MobileDeployDialog extends AbstractDeployDialog
{
    private WBLogger _logger = WBLogger.getInstance(MobileDeployDialog.class);
    /**
     * Shared scratch calendar: getAsDate and setDateOfCalendarControl overwrite its time, and
     * resetExpirationControls replaces it.
     */
    private Calendar _calendar;
    private Date _licenseEndDate;
    private DateTime _dateTime;
    /**
     * Computed once in the constructor and not updated when the checkbox later clears the model
     * date.
     */
    private boolean _expirationDateAlreadyBeingUsed;
    private boolean _licenseIsATrialLicense;
    private StyledText _messageText;
    /**
     * The moment the dialog was built; selected dates are compared against it, so a date counts as
     * past only before this time.
     */
    private Date _today;
    private PropertyControl _datePropertyControl;
    private WBToolTip _expirationTooltip;
    
    public MobileDeployDialog(Shell shell, String title, DeployMethod deployMethod)
    {
    	super(shell, deployMethod);
        _title = title;

        _deployInfo = DeployInfo.getInstance();

        ModelFacade controller = ModelFacade.getInstance();
        _workflow = controller.getWorkflow();
        // Validation runs once, here; _workflowValid keeps the result for the rest of the dialog.
        _workflow.validateForDeploy();
        _workflowValid = !_workflow.hasValidationErrors();
        
        _calendar = Calendar.getInstance();
        _today = _calendar.getTime();
        
        // License facts are queried once and cached, so a license change while the dialog is open
        // is not seen.
        _licenseEndDate = getLicenseEndDate();
        _licenseIsATrialLicense = licenseIsATrialLicense();
        _expirationDateAlreadyBeingUsed = expirationDateAlreadyBeingUsed();
    }


    @Override
    protected Control addCustomInfo(Composite composite)
    {
        Group solutionExpirationGroup = createSolutionExpirationGroup(composite);
        createEnableSolutionExpirationCheckbox(solutionExpirationGroup);
        createSolutionExpirationDateControl(solutionExpirationGroup);
        createSolutionExpirationMessage(solutionExpirationGroup);
        return solutionExpirationGroup;
    }

    
	@Override
	protected void addCustomSolutionProperties(Composite composite) 
	{
	    addNetworkRestrictionControl(composite);
	    
	    // The checkbox starts from the model value, which is false when the property or its value
	    // is missing, and writes each change back right away.
	    createALabel(composite, "isSolutionSavable");
        PropertyControl propertyControl = createPropertyControl(composite, "isSolutionSavable");
        final Button saveButton = new Button(propertyControl.getComposite(), SWT.CHECK);
        addSimpleToolTip(saveButton, "isSolutionSavable");
        saveButton.setSelection(getIsSavableModelValue());
        propertyControl.setBaseControl(saveButton);
        saveButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				setIsSavableModelValue(saveButton.getSelection());
			}
		});
	}


    private void addNetworkRestrictionControl(Composite composite)
    {
        createALabel(composite, "mobileNetworkRestriction");
        PropertyControl propertyControl = createPropertyControl(composite, "mobileNetworkRestriction");
        final Combo networkCombo = new Combo(propertyControl.getComposite(), SWT.READ_ONLY);
        propertyControl.setBaseControl(networkCombo);
        addSimpleToolTip(networkCombo, "mobileNetworkRestriction");
        
        // Each label is stored as the key of its enum constant on the combo, so labels must be
        // distinct: a repeated label would map to the last constant added with it.
        for (MobileNetworkRestriction restriction : MobileNetworkRestriction.values())
        {
            final String label = getNetworkRestrictionOptionLabel(restriction);
            networkCombo.add(label);
            networkCombo.setData(label, restriction);
        }
        // On a read-only combo, setText selects the item whose label matches, so the model value,
        // or NONE when unset, appears as the current choice.
        networkCombo.setText(getNetworkRestrictionOptionLabel(getNetworkRestrictionModelValue()));
        
        networkCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Get selection index
                int selectionIndex = networkCombo.getSelectionIndex();
                // Maps the selected item's label back to its enum constant through the data stored
                // above.
                MobileNetworkRestriction selectedRestriction = (MobileNetworkRestriction)networkCombo.getData(networkCombo.getItem(selectionIndex));
                setNetworkRestrictionModelValue(selectedRestriction);
            }
        });
    }


    /**
     * Returns the localized label of a network restriction option.
     * @param restriction
     */
    private String getNetworkRestrictionOptionLabel(MobileNetworkRestriction restriction)
    {
        // The key is built from the constant name, so NONE looks up
        // "networkRestriction.option.NONE".
        return Messages.getString("networkRestriction.option." + restriction.name());
    }


    /**
     * Checkbox for whether solution expiration should be enabled
     * can not by unchecked if user has a trial license
     * @param solutionExpirationGroup
     */
    private void createEnableSolutionExpirationCheckbox(Group solutionExpirationGroup)
    {
        createALabel(solutionExpirationGroup, "enableSolutionExpiration");
        final Button enableDateCheckbox = new Button(solutionExpirationGroup, SWT.CHECK);

        // With a trial license the box starts checked and disabled, so expiration cannot be turned
        // off; with an existing date it starts checked but can be cleared.
        if (_licenseIsATrialLicense || _expirationDateAlreadyBeingUsed) 
        {
            enableDateCheckbox.setSelection(true);
            enableDateCheckbox.setEnabled(!_licenseIsATrialLicense);
        }
        
        enableDateCheckbox.addSelectionListener(new SelectionAdapter() 
        {
            @Override
            public void widgetSelected(SelectionEvent arg0) 
            {
                boolean checkboxCurrentlySelected = enableDateCheckbox.getSelection();
                if (checkboxCurrentlySelected)
                {
                    if (!_licenseIsATrialLicense)
                    {
                        // For a trial license the date was already made required when the date
                        // control was built, and it never becomes optional.
                        _datePropertyControl.setRequired(true);
                    }
                    
                    // If a date is already set in the model, then it will be displayed in the Calendar control
                    // Otherwise, set the date to be the same as the license endate date
                    // 
                    if (!_expirationDateAlreadyBeingUsed && (_licenseEndDate != null)) 
                    {
                        // With no stored date, re-checking the box prefills the license end date
                        // and writes it to the model; if no end date is known, the model keeps the
                        // null left by reset.
                        setExpirationDate(_licenseEndDate);
                    }
                }
                else 
                {
                    if (!_licenseIsATrialLicense)
                    {
                        _datePropertyControl.setRequired(false);
                    }
                    // Unchecking clears the message and date in both the controls and the model.
                    reset();
                }

                // These flip rather than set the state, so they rely on both controls starting
                // enabled exactly when the checkbox starts checked, as the create methods arrange.
                _dateTime.setEnabled(!_dateTime.isEnabled());
                _messageText.setEnabled(!_messageText.isEnabled());
            }
        });
        
        enableDateCheckbox.setLayoutData(getLayoutDataForEntryField(GridData.HORIZONTAL_ALIGN_BEGINNING));
    }

    
    private void createSolutionExpirationDateControl(Group solutionExpirationGroup)
    {
        createALabel(solutionExpirationGroup, "selectSolutionExpirationDate");
        
        _datePropertyControl = createPropertyControl(solutionExpirationGroup, "solutionExpirationDate");

        _dateTime = new DateTime(_datePropertyControl.getComposite(), SWT.DROP_DOWN | SWT.LONG);

        Property solutionExpirationDateProperty = ModelFacade.getInstance().getWorkflow().getSystemProperty("solutionExpirationDate");

        // The tooltip is kept in a field because selectedDateIsValid adds validation errors to it
        // and a valid selection clears them.
        _expirationTooltip = new WBToolTip(_dateTime, 
                Messages.getString("solution."+_datePropertyControl.getProperty().getId()+".description"), 
                new ProgramSourceToolTipFormatter());

        
        // The calendar control is enabled if either (1) an expiration date is already set or (2) the user has a trial license 
        // 
        if (!_expirationDateAlreadyBeingUsed && !_licenseIsATrialLicense)
        {
            _dateTime.setEnabled(false);
        }
        else
        {
            _dateTime.setEnabled(true);
            // Required only for a trial license; with an existing date on a full license the date
            // stays optional.
            _datePropertyControl.setRequired(_licenseIsATrialLicense);
            DatePropertyValue solutionExpirationDate = (DatePropertyValue) solutionExpirationDateProperty.getValue();
            // A stored date wins over the license end date; either one is also written back to the
            // model through setExpirationDate.
            if ((solutionExpirationDate != null) && (solutionExpirationDate.getValue() != null))
            {
                Date value = (Date)solutionExpirationDate.getValue();
                setExpirationDate(value);
            }
            else if (_licenseEndDate != null)
            {
                setExpirationDate(_licenseEndDate);
            }
            
            _logger.debug("Solution Expiration Date value: " + solutionExpirationDate);
        }


        _dateTime.addSelectionListener(new SelectionAdapter () 
        {
            @Override
            public void widgetSelected(SelectionEvent event) 
            {
                handleDateSelection(event);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent event) 
            {
                handleDateSelection(event);
            }

            private void handleDateSelection(SelectionEvent event) 
            {
                // Builds the selected day at 23:59:59, so choosing today gives a time after _today
                // and passes the not-in-the-past check.
                Date dateSelected = getAsDate(_dateTime.getMonth(), _dateTime.getDay(), _dateTime.getYear());
                _logger.debug("Date selected: " + dateSelected);

                boolean valid = false;
                if (selectedDateIsValid(dateSelected))
                {
                    valid = true;
                    // Only valid dates reach the model; after an invalid pick the model keeps the
                    // last valid date while the control shows the rejected one.
                    setExpirationDate(dateSelected);
                    _expirationTooltip.reset();
                }

                PropertyControl propertyControl = MobileDeployDialog.this.getPropertyControl("solutionExpirationDate");
                StateControl.State state = valid ? StateControl.State.PROPERTY_VALIDATED : StateControl.State.REQUIRED_PROPERTY_WARNING;
                propertyControl.setState(state);

                // Re-evaluates the deploy button, which depends on deployInfoIsComplete and so on
                // the date just picked.
                setDeployButtonState();
            }
          });
        
        
        _datePropertyControl.setBaseControl(_dateTime);

        _datePropertyControl.setLayoutData(getLayoutDataForEntryField());
    }


    private void setExpirationDate(Date value)
    {
        // Keeps the date control and the model in step by updating both from the same value.
        setDateOfCalendarControl(value);
        setExpirationDateInModel(value);
    }

    
    private Group createSolutionExpirationGroup(Composite composite)
    {
        Group group = new Group(composite, SWT.DEFAULT);
        group.setText("Solution Expiration");
        group.setLayout(getLayoutForGroups());
        return group;
    }
    
    
    private void createSolutionExpirationMessage(Group solutionExpirationGroup)
    {
        // Create the text entry for solution expiration message
        //
        _messageText = this.addTextEntryLine(solutionExpirationGroup, "solutionExpirationMessage", false, true, false);
        // Re-reads the model rather than the cached flag, enabling the message when a date is
        // stored or the license is a trial.
        _messageText.setEnabled(expirationDateAlreadyBeingUsed() || _licenseIsATrialLicense);
        addSimpleToolTip(_messageText, "solutionExpirationMessage");

    }
    
    
    @Override
    boolean deployInfoIsComplete()
    {
        // Checks the date shown in the control even when expiration is turned off; each call can
        // also add error text to the expiration tooltip through selectedDateIsValid.
        return (
                selectedDateIsValid(getAsDate(_dateTime.getYear(), _dateTime.getMonth(), _dateTime.getDay())) 
                && vendorInfoIsValid()
                && (propertyFieldHasValue("appName")) &&
                (propertyFieldHasValue("version")));
    }


    private boolean expirationDateAlreadyBeingUsed()
    {
        boolean expirationDateAlreadyBeingUsed;
        Property solutionExpirationDateProperty = ModelFacade.getInstance().getWorkflow().getSystemProperty("solutionExpirationDate");
        DatePropertyValue solutionExpirationDate = (DatePropertyValue) solutionExpirationDateProperty.getValue();
        // Any non-null value object counts as in use, even if the date it wraps is null.
        expirationDateAlreadyBeingUsed = (solutionExpirationDate != null);
        return expirationDateAlreadyBeingUsed;
    }

    
    protected boolean selectedDateIsValid(Date dateSelected)
    {
        boolean expirationDateIsValid = true;
            
        // do not allow expiration to be later than the license end date
        
        if (_licenseIsATrialLicense)
        {
            // The end date is fetched again here rather than read from _licenseEndDate; a trial
            // with no known end date skips this check.
            Date licenseEndDate = ModelFacade.getInstance().getLicenseEndDate(SoCoLicenseFeature.MOBILE);
            if ((licenseEndDate != null) && dateSelected.after(licenseEndDate))
            {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd, yyyy");
                expirationDateIsValid = false;
                _expirationTooltip.addError("The solution expiration date cannot be later than the license end date of: " +
                        simpleDateFormat.format(licenseEndDate));
            }
        }

        // Both checks run, so a date that is both in the past and past the license end adds two
        // errors.
        if (dateSelected.before(_today))
        {
            expirationDateIsValid = false;
            _expirationTooltip.addError("The solution expiration date cannot be before today's date.");
        }

        return expirationDateIsValid;
    }

    /**
     * Returns the date shown in the date control, at the end of that day.
     * The arguments are not used.
     */
    private Date getAsDate(int month, int day, int year)
    {
        // The 23:59:59 time makes the whole selected day count, so a date equal to the license end
        // day is not after it once the end date falls later that day.
        _calendar.set(_dateTime.getYear(), _dateTime.getMonth(), _dateTime.getDay(), 23, 59, 59);
        return _calendar.getTime();
    }

    
    private boolean licenseIsATrialLicense()
    {
        return ModelFacade.getInstance().isDemoLicenseFeature(SoCoLicenseFeature.MOBILE);
    }
    
    
    private Date getLicenseEndDate()
    {
        return ModelFacade.getInstance().getLicenseEndDate(SoCoLicenseFeature.MOBILE);
    }
    

    private void reset()
    {
        resetExpirationControls();
        resetExpirationPropertyValues();
    }


    /**
     * clear the message and set the calendar control to today
     */
    protected void resetExpirationControls()
    {
        this._messageText.setText("");
        // A fresh calendar holds the current time, which becomes the date shown in the control.
        this._calendar = Calendar.getInstance(); // creates a calendar with todays, current date
        setDateOfCalendarControl(_calendar.getTime());
    }


    /**
     * set expiration date and message to null
     */
    protected void resetExpirationPropertyValues()
    {
        ModelFacade.getInstance().getWorkflow().setSystemProperty("solutionExpirationMessage", (String)null);
        // The date is cleared through the same path as a normal set, so the change is logged.
        setExpirationDateInModel((Date)null);
    }


    /**
     * Stores the expiration date in the workflow's system properties.
     * @param date
     */
    private void setExpirationDateInModel(final Date date)
    {
        _logger.debug("Setting expiration date to: " + date, Trail.DEPLOY);
        ModelFacade.getInstance().getWorkflow().setSystemProperty("solutionExpirationDate", date);
    }

    
    /**
     * Months are zero based, as for Calendar.MONTH, so 0 is January.
     */
    protected void setControlDateTime(int month, int day, int year)
    {
        this._dateTime.setMonth(month);
        this._dateTime.setDay(day);
        this._dateTime.setYear(year);
    }


    private void setDateOfCalendarControl(Date date)
    {
        _calendar.setTime(date);
        // Calendar.MONTH and DateTime.setMonth both count months from zero, so the value passes
        // through unchanged.
        this._dateTime.setMonth(_calendar.get(Calendar.MONTH));
        this._dateTime.setDay(_calendar.get(Calendar.DAY_OF_MONTH));
        this._dateTime.setYear(_calendar.get(Calendar.YEAR));
    }

    
    private boolean getIsSavableModelValue()
    {
        Property isSavableProperty = ModelFacade.getInstance().getWorkflow().getSystemProperty("isSolutionSavable");
        if ((isSavableProperty == null) || (isSavableProperty.getValue() == null))
        {
            return false;
        }
        // Assumes the stored value is a BooleanPropertyValue whenever it is present.
        BooleanPropertyValue isSavableValue = (BooleanPropertyValue)isSavableProperty.getValue();
        return isSavableValue.getValueAsBoolean();
    }
    
     
    private void setIsSavableModelValue(boolean isSavable)
    {
        ModelFacade.getInstance().getWorkflow().setSystemProperty("isSolutionSavable", isSavable);
    }
    
    private MobileNetworkRestriction getNetworkRestrictionModelValue()
    {
        MobileNetworkRestriction restriction;
        Property restrictionProp = ModelFacade.getInstance().getWorkflow().getSystemProperty("mobileNetworkRestriction");
        if ((restrictionProp == null) || (restrictionProp.getValue() == null))
        {
            restriction = MobileNetworkRestriction.NONE;
        }
        else
        {
            _logger.debug("loaded value " + restrictionProp.getValueAsString(), Trail.DEPLOY);
            // The stored string must be an enum constant name, as setNetworkRestrictionModelValue
            // writes it; any other string makes valueOf throw IllegalArgumentException.
            restriction = MobileNetworkRestriction.valueOf(restrictionProp.getValueAsString());
        }
        return restriction;
    }
    
    
    private void setNetworkRestrictionModelValue(MobileNetworkRestriction restriction)
    {
        // Stores the constant name so getNetworkRestrictionModelValue can parse it back with
        // valueOf.
        ModelFacade.getInstance().getWorkflow().setSystemProperty("mobileNetworkRestriction", restriction.name());
    }
    
    
    
    // Add a Tool Tip to any control. Text from messages is used.
    //
    private void addSimpleToolTip(Control control, String id)
    {
        // The tooltip text comes from the key "solution.<id>.description"; the instance is not
        // stored, since these tooltips never get error text.
        new WBToolTip(
                control, 
                Messages.getString("solution."+id+".description")
            );
    }
}
