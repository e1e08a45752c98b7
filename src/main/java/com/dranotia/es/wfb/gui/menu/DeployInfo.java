/*
 * Holds editable vendor details and a device address used for deployment, backed both by the
 * system task of the current workflow and by user preferences for this package. The constructor
 * reads the saved device address and loads four vendor properties into an edit table, filling any
 * empty property from preferences. Callers change entries through modifyValue and
 * setDeviceAddress; save then writes every table entry into the task and preferences, while cancel
 * reloads the vendor entries from the task.
 */
package com.dranotia.es.wfb.gui.menu;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.prefs.Preferences;

public class DeployInfo {
	
	public static DeployInfo getInstance() {
		if (_instance == null)
			_instance = newInstance();
		return _instance;
	}
	
	public static DeployInfo newInstance() {
		// Replaces the shared instance, so later getInstance calls return this freshly built one,
		// which re-reads the workflow current at this moment.
		_instance = new DeployInfo();
		return _instance;
	}

	private String _deviceAddress = "";
	private Hashtable<String, String> _editValues;
	private Task _systemTask;
	private Preferences _prefs = null;
	private static DeployInfo _instance;

	//private constructor - singleton 
	private DeployInfo() {
		_prefs = Preferences.userNodeForPackage(DeployInfo.class);
		_editValues = new Hashtable<String, String>();
		// Goes through the setter so a stored address is trimmed; a missing key yields an empty
		// address.
		setDeviceAddress(_prefs.get("deviceAddress", ""));
		getValuesFromProperties();
	}
	
	public void cancel() {
		// Only the four vendor entries are reloaded; the device address keeps any value set since
		// the last save.
		getValuesFromProperties();
	}

	public String getDeviceAddress() {
		return _deviceAddress;
	}

	public String getEditValue(String propertyId) {
		return _editValues.get(propertyId);
	}
	
	private void getValuesFromProperties() {
		Workflow workflow = ModelFacade.getInstance().getWorkflow();
		// Looked up again on every reload so a workflow swapped in after construction is the one
		// read and written.
		_systemTask = workflow.getTask("system");
		loadProperty("vendorName");
		loadProperty("vendorWebsite");
		loadProperty("vendorEmail");
		loadProperty("vendorPhone");
	}
	
	private boolean hasValue(String propertyId) {
		return (!getEditValue(propertyId).equalsIgnoreCase(""));
	}
	
	private Property loadProperty(String propertyId) {
		Property property = _systemTask.getProperty(propertyId);
		_editValues.put(propertyId, property.getValueAsString());
		
		// Example: task value "" and preference "x" puts "x" into both the property and the table;
		// a non-empty task value always wins over preferences.
		if( !hasValue(propertyId) ) {
			String prefsValue = _prefs.get(propertyId, "");
			if( !prefsValue.equals("") ) {
				property.setValue( new StringPropertyValue(prefsValue) );
				_editValues.put(propertyId, prefsValue);
			}
		}
		return property;
	}

	public void modifyValue(String propertyId, String value) {
		_editValues.put(propertyId, value);
	}
	
	public void save() {
		// Iterates all table keys, including any extra ids added by modifyValue, and uses the
		// property id as the preference key.
		Enumeration<String> propertyIds = _editValues.keys();
		while (propertyIds.hasMoreElements()) {
			String propertyId = propertyIds.nextElement();
			String pval = _editValues.get(propertyId);
			setProperty(propertyId, pval);
			_prefs.put(propertyId, pval);
		}
		_prefs.put("deviceAddress", _deviceAddress);
	}
	
	public void setDeviceAddress(String deviceAddress) {
		_deviceAddress = deviceAddress;
		if (_deviceAddress != null)
			_deviceAddress = _deviceAddress.trim();
	}

	private Property setProperty(String id, String value) {
		Property property = _systemTask.getProperty(id);
		property.setValue(new StringPropertyValue(value));

		return property;
	}
}
