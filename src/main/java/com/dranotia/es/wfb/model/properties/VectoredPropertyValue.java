/*
 * Property value holding an ordered Vector of child PropertyValues, for a property that carries
 * several values. It reports itself as vectored and gathers referenced variables from every child.
 */
package com.dranotia.es.wfb.model.properties;

import com.google.common.collect.Lists;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.List;
import java.util.Vector;

public class VectoredPropertyValue extends AbstractPropertyValue
{
   private final Vector<PropertyValue> _value;

   public PropertyValue getCopy()
   {
      VectoredPropertyValue copy;
      Vector<PropertyValue> copiedValue;

      // Only the Vector is new: the child values are shared between the original and the copy.
      copiedValue = new Vector<PropertyValue>(_value.size());
      copiedValue.addAll(_value);
      copy = new VectoredPropertyValue(copiedValue);
      copy.copyAttributes(this);
      return copy;
   }

   public Vector<PropertyValue> getValue()
   {
      // Vector.clone is shallow, so callers can add or remove entries without touching this value,
      // but the elements themselves are shared.
      return (Vector<PropertyValue>) _value.clone();
   }

   public String getValueAsString()
   {
      // Vector.toString gives each child's toString, comma-separated inside brackets, such as [a,
      // b].
      return _value.toString();
   }

   public Vector<PropertyValue> getValueAsVector()
   {
      return (Vector<PropertyValue>) _value.clone();
   }

   public boolean hasAttribute(PropertyValue.Attributes attr)
   {
      return _attributes.getAttribute(attr);
   }

   public boolean isBoxDefault()
   {
      return false;
   }

   public boolean isPossibleValue()
   {
      return false;
   }

   public boolean isVectoredValue()
   {
      return true;
   }

   public VectoredPropertyValue(Vector<PropertyValue> value)
   {
      super();
      // The caller's Vector is kept as is, so later changes the caller makes to it show through
      // here.
      _value = value;
   }

   @Override
   public List<Variable> getVariablesReferenced(Workflow workflow)
   {
       List<Variable> allVariablesReferenced = Lists.newArrayList();
       // Children are visited in order and their lists concatenated, so a variable used by two
       // children appears twice.
       for(PropertyValue propertyValue : _value)
       {
           allVariablesReferenced.addAll(propertyValue.getVariablesReferenced(workflow));
       }
       return allVariablesReferenced;
   }
}
