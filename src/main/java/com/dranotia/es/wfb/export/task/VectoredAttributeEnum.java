package com.dranotia.es.wfb.export.task;

/**
 * Interface for containing attribute IDs for vectored properties and can therefore be reused by several different Task types.
 */
public interface VectoredAttributeEnum
{
   /**
    * Gives the property id and type of one part of a vectored property's entry.
    */
   public String getPropertyId();
   public String getPropertyType();
}
