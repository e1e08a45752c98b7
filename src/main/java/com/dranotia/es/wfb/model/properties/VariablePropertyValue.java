/*
 * Property value wrapping one Variable reference; its string form is the variable's formatted id,
 * and it reports itself as neither box default, possible value nor vectored.
 */
package com.dranotia.es.wfb.model.properties;

import com.google.common.collect.Lists;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.List;

public class VariablePropertyValue extends AbstractPropertyValue
{

   private Variable       _variable;

   public VariablePropertyValue(Variable variable)
   {
      super();
      _variable = variable;
   }

   @Override
   public PropertyValue getCopy()
   {
      VariablePropertyValue copy;

      // The copy shares the same Variable object rather than a duplicate, then takes this value's
      // attributes.
      copy = new VariablePropertyValue(_variable);
      copy.copyAttributes(this);
      return copy;
   }

   @Override
   public Object getValue()
   {
      return _variable;
   }

   @Override
   public String getValueAsString()
   {
      return _variable.getFormattedId();
   }

   @Override
   public boolean isBoxDefault()
   {
      return false;
   }

   @Override
   public boolean isPossibleValue()
   {
      return false;
   }

   @Override
   public boolean isVectoredValue()
   {
      return false;
   }

   @Override
   public List<Variable> getVariablesReferenced(Workflow workflow)
   {
       // Returns a fresh one-element list on each call; the workflow argument is not used.
       return Lists.newArrayList(_variable);
   }

}
