package com.dranotia.es.wfb.export;

import com.dranotia.es.wfb.gui.SCLoader;
import com.dranotia.es.wfb.model.MobileNetworkRestriction;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.properties.BooleanPropertyValue;
import com.dranotia.es.wfb.model.properties.PropertyValue;

import java.util.Date;

/**
 * Manifest for an exported mobile solution. The workflow constructor fills it from the workflow's
 * system properties. Otherwise source defaults to SOCO, is_savable to false and every other field
 * to null.
 */
public class MobileManifest 
{
	/**
	 * Each system property is dereferenced without a null check, so the workflow must define every
	 * id read here. The creation timestamp is the moment of construction.
	 */
	public MobileManifest(Workflow workflow)
	{
		this.setSource_version( SCLoader.getInstance().getBuildNum() );
		this.setSolution_id(workflow.getSolutionId());
		this.setSolution_name(workflow.getSystemProperty("appName").getValueAsString());
		this.setSolution_description(workflow.getSystemProperty("appDesc").getValueAsString());
		this.setSolution_version(workflow.getSystemProperty("version").getValueAsString());
		this.setCreation_timestamp(new Date());
		
		/* Here we set the expirationDate */
		PropertyValue expiration_date_value = workflow.getSystemProperty("solutionExpirationDate").getValue();		
		// Only the value object is checked for null; its payload is cast to Date, so a non-Date
		// value throws ClassCastException. If the value is absent, the expiration date stays null.
		if (expiration_date_value != null)
			this.setExpiration_date( (Date)((expiration_date_value).getValue()) );
		
		/* Here we set the expiration_message */
		this.setExpiration_message(workflow.getSystemProperty("solutionExpirationMessage").getValueAsString());

		/* Here we set the is_savable */
		PropertyValue is_savable_value = workflow.getSystemProperty("isSolutionSavable").getValue();
		// If the value is absent, is_savable keeps its default of false. A present value must be a
		// BooleanPropertyValue.
		if(is_savable_value != null)
			this.setIs_savable(  ((BooleanPropertyValue)is_savable_value).getValueAsBoolean()  );
				
		/* Here we set the network_restriction */
		PropertyValue network_restriction_value = workflow.getSystemProperty("mobileNetworkRestriction").getValue();
		// The stored string must equal a MobileNetworkRestriction constant name exactly, or
		// valueOf throws IllegalArgumentException. The manifest keeps the enum's export string,
		// not its name. If the value is absent, the field stays null.
		if(network_restriction_value != null)
		{
			MobileNetworkRestriction networkRestrictionEnum = MobileNetworkRestriction.valueOf(network_restriction_value.getValueAsString());
			this.setNetwork_restriction(networkRestrictionEnum.getExportString());
		}
			
		/* Here we set the support_info */
		this.setSupport_info(new SupportInfo(
				workflow.getSystemProperty("vendorName").getValueAsString(), 
				workflow.getSystemProperty("vendorEmail").getValueAsString(),
				workflow.getSystemProperty("vendorWebsite").getValueAsString(),
				workflow.getSystemProperty("vendorPhone").getValueAsString())
		);
	}
	
	
	/**
	 * Leaves all fields at their declared defaults.
	 */
	public MobileManifest(){}
	
	
	/** 
	 * Where the package was generated.
	 */
	private SOURCE _source = SOURCE.SOCO;
	public static enum SOURCE
	{
		SOCO,
		SDK,
		OTHER; 
	}
	
	/**
	 * Returns the constant name, for example "SOCO", and null only after setSource(null).
	 */
	public String getSource()
	{
		if ( null != _source )
			return _source.name();
		else
			return null;
	}
	public void setSource(SOURCE source)
	{
		this._source = source;
	}
	
	
	
	/** The name of the person who authored the solution. */
	private String _author;
	
	public String getAuthor()
	{
		return _author;
	}
	
	public void setAuthor(String _author)
	{
		this._author = _author;
	}
	
	
	/** The build number of the tool that created this solution. */
	private String _source_version;
	
	public String getSource_version()
	{
		return _source_version;
	}
	
	public void setSource_version(String _source_version)
	{
		this._source_version = _source_version;
	}
	
	
	/* Solution id of the workflow */
	private String _solution_id;
	
	public String getSolution_id() 
	{
		return _solution_id;
	}
	
	public void setSolution_id(String _unique_id) 
	{
		this._solution_id = _unique_id;
	}
	
	
	/* Name of the solution */
	private String _solution_name;
	
	public String getSolution_name()
	{
		return _solution_name;
	}
	
	public void setSolution_name(String _solution_name)
	{
		this._solution_name = _solution_name;
	}
	
	
	/* Description of the solution */
	private String _solution_description;
	
	public String getSolution_description()
	{
		return _solution_description;
	}
	
	public void setSolution_description(String _description)
	{
		this._solution_description = _description;
	}
	

	/** This contains the human readable version of the solution. */
	private String _solution_version;
	
	public String getSolution_version()
	{
		return _solution_version;
	}
	
	public void setSolution_version(String _version)
	{
		this._solution_version = _version;
	}
	
	
	/** This is the time that the manifest was created.*/
	private Date _creation_timestamp;
	
	public Date getCreation_timestamp()
	{
		return _creation_timestamp;
	}
	
	public void setCreation_timestamp(Date _creation_timestamp)
	{
		this._creation_timestamp = _creation_timestamp;
	}
	
	
	/** This contains the date on which the solution will no longer be active */
	private Date _expiration_date; 
	
	public Date getExpiration_date()
	{
		return _expiration_date;
	}
	
	public void setExpiration_date(Date _expiration_date)
	{
		this._expiration_date = _expiration_date;
	}
	
	
	/** 
	 * this contains the message that will be displayed when the expiration date is met.
	 */
	private String _expiration_message;
	
	public String getExpiration_message()
	{
		return _expiration_message;
	}
	
	public void setExpiration_message(String _expiration_message)
	{
		this._expiration_message = _expiration_message;
	}
	
	
	/** true if the solution can be saved */
	private boolean _is_savable;
	
	public boolean isIs_savable()
	{
		return _is_savable;
	}
	
	public void setIs_savable(boolean _is_savable)
	{
		this._is_savable = _is_savable;
	}
	
	
	/** defines the network restrictions. */
	private String _network_restriction;
	
	public String getNetwork_restriction()
	{
		return _network_restriction;
	}
	
	public void setNetwork_restriction(String _network_restriction)
	{
		this._network_restriction = _network_restriction;
	}
	
	
	/** this contains support info for the author of the application. */ 
	private SupportInfo _support_info;
	
	public SupportInfo getSupport_info() 
	{
		return _support_info;
	}
	
	public void setSupport_info(SupportInfo _support_info)
	{
		this._support_info = _support_info;
	}


	/**
	 * This is a non-static inner class, so every instance is tied to an enclosing MobileManifest.
	 * Outside code must create it through an instance, as manifest.new SupportInfo(...).
	 */
	public class SupportInfo
	{
		public SupportInfo(String name, String email, String website, String phone )
		{
			this._name = name;
			this._email = email;
			this._website = website;
			this._phone = phone;
		}
		
		public SupportInfo()
		{
			
		}
		
		/** This is the name of the app developer */
		private String _name;
		
		public String getName() 
		{
			return _name;
		}
		
		public void setName(String _developer) 
		{
			this._name = _developer;
		}
		
		/** This is the email contact for the application */
		private String _email;
		
		public String getEmail()
		{
			return _email;
		}
		
		public void setEmail(String _email) 
		{
			this._email = _email;
		}
		
		/** This link to the support website. */
		private String _website;
		
		public String getWebsite() 
		{
			return _website;
		}
		
		public void setWebsite(String _support_website) 
		{
			this._website = _support_website;
		}
		
		private String _phone;
		
		public String getPhone()
		{
			return _phone;
		}
		
		public void setPhone(String _phone) 
		{
			this._phone = _phone;
		}
		
	}
}
