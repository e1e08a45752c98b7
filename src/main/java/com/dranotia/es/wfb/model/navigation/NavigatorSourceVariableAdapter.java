package com.dranotia.es.wfb.model.navigation;

import com.dranotia.es.wfb.model.navigation.conditionals.ConditionalExpression;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.Collection;
import java.util.Set;

/**
 * NavigatorSourceVariableAdapter represents an object used as the final source of input data
 * for a model navigator.
 */
public interface NavigatorSourceVariableAdapter
{
  /**
   * Sets the variable represented by this adapter
   *
   * @param variable The source variable to be used in conditional evaluation
   */
  public void setSourceVariable(Variable variable);

  /**
   * <p>Gets the possible values that the source variable could return.  Those
   * possible values can then be used as entries at the RHS to set a target value.</p>
   */
  public Collection<String> getPossibleValues();

  /**
   * <p>Gets the Expressions supported by the conditional whose LHS variable is set
   * to this Adapter.</p>
   */
  public Set<ConditionalExpression> getSupportedExpressions();
}
