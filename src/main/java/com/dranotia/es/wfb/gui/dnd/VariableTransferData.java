package com.dranotia.es.wfb.gui.dnd;

/**
 * This class is used as a temporary storage during UI drag operations.
 *
 */
public class VariableTransferData
{
	/**
	 * A missing id reads as "", but the type is returned as it was stored and may be null.
	 */
	private String _variableId;
	private String _variableType;

	public String getVariableId()
	{
		return _variableId != null ? _variableId : "";
	}

	public String getVariableType()
	{
		return _variableType;
	}
	
	public void setVaribleId(String variableId)
	{
		_variableId = variableId;
	}

	public void setVariableType(String variableType)
	{
		_variableType = variableType;
	}
}
