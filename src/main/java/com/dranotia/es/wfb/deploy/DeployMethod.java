/*
 * Holds the settings that pick and configure one deployment. The deploy type is fixed when the
 * object is built. The device address, output stream, encryption flag and package format can be
 * changed, and start as an empty string, null, false and the tech-preview format. DeployToFile and
 * DeployViaHermes take an instance in their constructors and read these settings from it.
 */
package com.dranotia.es.wfb.deploy;

import com.dranotia.es.wfb.saveFile.DeployFileFormat;

import java.io.OutputStream;

public class DeployMethod 
{
	public enum DeployType
	{
		DEPLOY_TO_FILE,
		DEPLOY_VIA_HERMES,
	}

	public DeployMethod(DeployType type)
	{
		_type = type;
	}
	
	public DeployType getType()
	{
		return _type;
	}
	
	/**
	 * Only DEPLOY_TO_FILE counts as indirect, so every other type (here DEPLOY_VIA_HERMES) returns
	 * true.
	 */
	public boolean isDirectDeploy()
	{
		boolean rc = true;
		switch (_type)
		{
		case DEPLOY_TO_FILE:
			rc = false;
			break;
		default:
			rc = true;
		}
		return rc;
	}
	
	public void setDeviceAddress(String deviceAddress)
	{
		_deviceAddress = deviceAddress;
	}
	
	public String getDeviceAddress()
	{
		return _deviceAddress;
	}
	
	public void setOutputStream(OutputStream out)
	{
		_fout = out;
	}
	
	public OutputStream getOutputStream()
	{
		return _fout;
	}
	
	public void setIsEncrypted(boolean isEncrypted)
	{
		_isEncrypted = isEncrypted;
	}
	
	public boolean getIsEncrypted()
	{
		return _isEncrypted;
	}

	public void setFormat(DeployFileFormat format)
	{
		_format = format;
	}
	
	public DeployFileFormat getFormat()
	{
		return _format;
	}

	private final DeployType _type; 
	private String _deviceAddress = "";
	private OutputStream _fout = null;
	private boolean _isEncrypted = false;
	private DeployFileFormat _format = DeployFileFormat.DEPLOY_FORMAT_TECH_PREVIEW;
}
