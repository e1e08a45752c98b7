/*
 * Pairs a display label with a value string, forming one choice for a property. Equality depends
 * on the value and the inherited attributes but never the label, and hashing uses the value alone,
 * so equal objects hash alike. setProperty passes the owning property to every prerequisite held
 * by this value.
 */
package com.dranotia.es.wfb.model.properties;

import com.dranotia.es.wfb.model.Prerequisite;

public class PossibleValue extends AbstractPropertyValue
{
   private final String _label;
   private final String _value;

   public
   PossibleValue
   (
      String label,
      String value
   )
   {
      _label   = label;
      _value   = value;
   }

   @Override
   public
   PropertyValue
   getCopy
   (
   )
   {
      PossibleValue copy = new PossibleValue(_label, _value);
      copy.copyAttributes(this);

      return copy;
   }

   /**
    * Attributes are compared before values, so two choices with the same value but different
    * labels are equal when their attributes match.
    */
   public boolean equals(Object o)
   {
      if (o instanceof PossibleValue)
      {
         PossibleValue v = (PossibleValue)o;

         String vValue = v.getValue();

         if (!compareAttributes(v))
         {
            return false;
         }

         return vValue.equals(_value);
      }

      return false;
   }

   public String getLabel()
   {
      return _label;
   }

   public String getValue()
   {
      return _value;
   }

   public String getValueAsString()
   {
      return _value.toString();
   }

   @Override
   public int hashCode() { return _value.hashCode(); }

   @Override
   public boolean isBoxDefault
   (
   )
   {
      return false;
   }

   @Override
   public boolean isPossibleValue()
   {
      return true;
   }

   @Override
   public
   boolean isVectoredValue
   (
   )
   {
      return false;
   }

   public void setProperty(Property owner)
   {
      for (Prerequisite p : _prerequisites)
      {
         p.setProperty(owner);
      }
   }

   @Override
   public String toString()
   {
      return _value;
   }

}
