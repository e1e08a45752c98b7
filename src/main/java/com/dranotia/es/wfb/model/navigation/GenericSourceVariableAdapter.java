/*
 * Exposes a navigator source variable as choices for conditionals. It turns the possible values of
 * the variable's paired property into strings and allows every ConditionalExpression. Until a
 * variable with a paired property is set, it offers no values.
 */
package com.dranotia.es.wfb.model.navigation;

import com.google.common.collect.Lists;
import com.dranotia.es.wfb.model.navigation.conditionals.ConditionalExpression;
import com.dranotia.es.wfb.model.properties.PossibleValue;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class GenericSourceVariableAdapter implements NavigatorSourceVariableAdapter
{
  /**
   * Sets the variable represented by this adapter
   *
   * @param variable The source variable to be used in conditional evaluation
   */
  @Override
  public void setSourceVariable(Variable variable)
  {
    _sourceVariable = variable;
  }

  @Override
  public Collection<String> getPossibleValues()
  {
    List<String> values = Lists.newArrayList();

    // With no variable, or a variable without a paired property, the result is an empty list, not
    // null.
    if (_sourceVariable != null && _sourceVariable.getPairedProperty() != null)
    {
      for (PossibleValue value : _sourceVariable.getPairedProperty().getPossibleValues())
        values.add(value.getValueAsString());
    }

    return values;
  }

  @Override
  public Set<ConditionalExpression> getSupportedExpressions()
  {
    // Returns a new EnumSet on each call, so callers can change it without affecting the adapter.
    return EnumSet.allOf(ConditionalExpression.class);
  }

  /**
   * Protected so that subclasses can read the variable that setSourceVariable stored.
   */
  protected Variable _sourceVariable;
}
