/*
 * Supplies shared parts of a property: observer handling from java.util.Observable, storage of the
 * export name, a field-by-field clone, and export defaults of an empty true value with
 * onlyExportIfTrue false.
 */
package com.dranotia.es.wfb.model.properties;

import java.util.Observable;

public abstract class PropertyBase extends Observable implements Property
{
	/**
	 * The property's export name.
	 */
	protected String _exportName;

	@Override
	public
	void setExportName
	(
		String exportName
	)
	{
		_exportName = exportName;
	}

	@Override
	public
	String getExportName
	(
	)
	{	
		return _exportName;
	}
	
   @Override
   public Object
   clone
   (
   )
   throws CloneNotSupportedException
   {
      return super.clone();
   }

   @Override
   public
   String getExportedTrueValue
   (
   )
   {
      return "";
   }

   @Override
   public
   boolean getOnlyExportIfTrue
   (
   )
   {
      return false;
   }

}
