/*
 * Holds environment values as strings for a simulation. The constructor stamps the current time in
 * six formats and reads the local host name and IP address. It fills the model, page counts,
 * custom job, serial number, asset tag, firmware, contact, location and install date with the
 * localized "info not available" text. User id, authenticated email and home directory are not set
 * there and stay null until their setters run. Every field can later be overwritten through its
 * setter.
 */
package com.dranotia.es.wfb.gui.simulator;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.Messages;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SimulationEnvironment 
{
	/**
	 * Used only by getInetAddress, to record why the local host could not be resolved.
	 */
	private WBLogger _logger = WBLogger.getInstance(SimulationEnvironment.class);
	private String _dateTime;
	private String _dateTime_yyyy_MM_DD_time_HH_mm_ss_milli;
	private String _dateTime_yyyy_MM_DD;
	private String _dateTime_MM_DD_yyyy;
	private String _dateTime_DD_MM_yyyy;
	private String _dateTime_HH_mm_ss;
	private String _hostName;
	private String _ipAddress;
	private String _model;
	/**
	 * Left null by the constructor, unlike the device fields below it; only setUserId assigns it.
	 */
	private String _userid; 
	private String _pages;
	private String _customJob;
	private String _monopages;
	private String _colorpages;
	private String _totalpages;
	private String _serialnumber;
	private String _assettag;
	private String _basefirmware;
	private String _contactname;
	private String _location;
	private String _installdate;
	/**
	 * This field and the next are null until their setters are called.
	 */
	private String _authenticatedUserEmail;
	private String _authenticatedUserHomeDirectory;

	public SimulationEnvironment() {
		// Each date setter takes its own new Date(), so if the clock crosses a second, or
		// midnight, between these calls, the six strings can describe slightly different instants.
		setDateTime();
		setDateTime_yyyy_MM_DD_time_HH_mm_ss_milli();
		setDateTime_yyyy_MM_DD();
		setDateTime_MM_DD_yyyy();
		setDateTime_DD_MM_yyyy();
		setDateTime_HH_mm_ss();
		// getInetAddress returns null when the local host cannot be resolved; the host and address
		// then hold the "info not available" text.
		InetAddress addr = getInetAddress();
		if ( addr != null ) {
			setHostName( addr.getHostName() );
			setIpAddress( addr.getHostAddress() );
		} else {
			setHostName( Messages.getString( ResId.SIMUALTION_INFO_NOT_AVAILABLE) );
			setIpAddress( Messages.getString( ResId.SIMUALTION_INFO_NOT_AVAILABLE) );
		}
		// These fields get the fallback text whatever the host lookup returned, so they hold real
		// values only if a caller sets them afterward.
		setModel( Messages.getString( ResId.SIMUALTION_INFO_NOT_AVAILABLE) );
		setPages( Messages.getString( ResId.SIMUALTION_INFO_NOT_AVAILABLE) );
		setCustomJob( Messages.getString( ResId.SIMUALTION_INFO_NOT_AVAILABLE) );
		setMonoPages( Messages.getString(ResId.SIMUALTION_INFO_NOT_AVAILABLE ) );
		setColorPages( Messages.getString(ResId.SIMUALTION_INFO_NOT_AVAILABLE ) );
		setTotalPages( Messages.getString(ResId.SIMUALTION_INFO_NOT_AVAILABLE ) );
		setSerialNumber( Messages.getString(ResId.SIMUALTION_INFO_NOT_AVAILABLE) );
		setAssetTag( Messages.getString(ResId.SIMUALTION_INFO_NOT_AVAILABLE ) );
		setBaseFirmware( Messages.getString(ResId.SIMUALTION_INFO_NOT_AVAILABLE ) );
		setContactName( Messages.getString(ResId.SIMUALTION_INFO_NOT_AVAILABLE ) );
		setLocation( Messages.getString(ResId.SIMUALTION_INFO_NOT_AVAILABLE ) );
		setInstallDate( Messages.getString(ResId.SIMUALTION_INFO_NOT_AVAILABLE ) );
	}
	
	public String getDateTime_yyyy_MM_DD_time_HH_mm_ss_milli() {
		return _dateTime_yyyy_MM_DD_time_HH_mm_ss_milli;
	}
	
	public String getDateTime_yyyy_MM_DD() {
		return _dateTime_yyyy_MM_DD;
	}
	
	public String getDateTime_MM_DD_yyyy() {
		return _dateTime_MM_DD_yyyy;
	}
	
	public String getDateTime_DD_MM_yyyy() {
		return _dateTime_DD_MM_yyyy;
	}
	
	public String getDateTime_HH_mm_ss() {
		return _dateTime_HH_mm_ss;
	}
	
	public String getDateTime() {
		return _dateTime;
	}
	
	public void setDateTime() {
		// Produces the weekday and month abbreviations, a two-digit day, 24-hour time, the zone
		// abbreviation and a four-digit year, with names in the default locale and the time in the
		// default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
		_dateTime = sdf.format( new Date() );
	}
	
	/**
	 * Example: "2024_03_05_time_14_07_09_042".
	 */
	public void setDateTime_yyyy_MM_DD_time_HH_mm_ss_milli() {
		// 'time' is a quoted literal; SSS is milliseconds padded to three digits, so 42 ms becomes
		// 042.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_'time'_HH_mm_ss_SSS");
		_dateTime_yyyy_MM_DD_time_HH_mm_ss_milli = sdf.format( new Date() );
	}
	
	public void setDateTime_yyyy_MM_DD() {
		// Lowercase dd is the day of the month and MM the month; uppercase DD would mean the day
		// of the year.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
		_dateTime_yyyy_MM_DD = sdf.format( new Date() );
	}
	
	public void setDateTime_MM_DD_yyyy() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM_dd_yyyy");
		_dateTime_MM_DD_yyyy = sdf.format( new Date() );
	}
	
	public void setDateTime_DD_MM_yyyy() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy");
		_dateTime_DD_MM_yyyy = sdf.format( new Date() );
	}
	
	public void setDateTime_HH_mm_ss() {
		// Uppercase HH is the 24-hour hour and mm the minute, so 2:07:09 in the afternoon gives
		// 14_07_09.
		SimpleDateFormat sdf = new SimpleDateFormat("HH_mm_ss");
		_dateTime_HH_mm_ss = sdf.format( new Date() );
	}
	
	public String getHostName() {
		return _hostName;
	}
	
	/**
	 * Called by the constructor with either the resolved name or the fallback text, and open to
	 * callers that want to overwrite it.
	 */
	public void setHostName( String hostName ) {
		_hostName = hostName;
	}
	
	public String getIpAddress() {
		return _ipAddress;
	}
	
	public void setIpAddress( String ipAddress ) {
		_ipAddress = ipAddress;
	}
	
	public String getModel() {
		return _model;
	}

	public String getUserId() {
		return _userid;
	}

	public void setModel( String model ) {
		_model = model;
	}	
	
	public void setUserId( String userid ) {
		_userid = userid;
	}	
	
	public String getPages() {
		return _pages;
	}

	public void setPages( String pages ) {
		_pages = pages;
	}	

	public String getCustomJob() {
		return _customJob;
	}

	public void setCustomJob( String customJob ) {
		_customJob = customJob;
	}	
	
	public String getMonoPages() {
		return _monopages;
	}

	public void setMonoPages( String monopages ) {
		_monopages = monopages;
	}	

	public String getColorPages() {
		return _colorpages;
	}

	public void setColorPages( String colorpages ) {
		_colorpages = colorpages;
	}	
	
	public String getTotalPages() {
		return _totalpages;
	}

	public void setTotalPages( String totalpages ) {
		_totalpages = totalpages;
	}	

	public String getSerialNumber() {
		return _serialnumber;
	}

	public void setSerialNumber( String serialnumber ) {
		_serialnumber = serialnumber;
	}

	public String getAssetTag() {
		return _assettag;
	}

	public void setAssetTag( String assettag ) {
		_assettag = assettag;
	}

	public String getBaseFirmware() {
		return _basefirmware;
	}

	public void setBaseFirmware( String basefirmware ) {
		_basefirmware = basefirmware;
	}	

	public String getContactName() {
		return _contactname;
	}

	public void setContactName( String contactname ) {
		_contactname = contactname;
	}	

	public String getLocation() {
		return _location;
	}

	public void setLocation( String location ) {
		_location = location;
	}	

	public String getInstallDate() {
		return _installdate;
	}

	public void setInstallDate( String installdate ) {
		_installdate = installdate;
	}		
	
	public String getAuthenticatedUserEmail() {
		return _authenticatedUserEmail;
	}
	
	public void setAuthenticatedUserEmail( String authenticatedUserEmail ) {
		_authenticatedUserEmail = authenticatedUserEmail;
	}
	
	public String getAuthenticatedUserHomeDirectory() {
		return _authenticatedUserHomeDirectory;
	}
	
	/**
	 * The setter is named setAuthenticatedHomeDirectory while the getter is
	 * getAuthenticatedUserHomeDirectory, so search for both names when tracing this field.
	 */
	public void setAuthenticatedHomeDirectory( String authenticatedUserHomeDirectory ) {
		_authenticatedUserHomeDirectory = authenticatedUserHomeDirectory;
	}
	
	/**
	 * Protected and non-final, so a subclass may override it; because the constructor calls it, an
	 * override runs before the subclass's own field initializers. It returns null when the host
	 * cannot be resolved.
	 */
	protected InetAddress getInetAddress() {
		InetAddress addr = null;
		
		try{
			addr = InetAddress.getLocalHost();
			
		} catch(UnknownHostException e ){
			// Only the exception message is logged, at debug level under Trail.SIMULATION, and the
			// stack trace is dropped; the method then falls through and returns null.
			_logger.debug( e.getMessage(), Trail.SIMULATION );
		}
		
		return addr;
	}

}
