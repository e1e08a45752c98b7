/*
 * Conditional that holds when the property value exactly equals the stored right-hand value.
 */
package com.dranotia.es.wfb.model.navigation.conditionals;

public class EqualsConditional extends ConditionalBase
{
    public EqualsConditional(String rightHandValue)
    {
        setRightHandValue(rightHandValue);
        _expression = ConditionalExpression.EQUALS;
    }

    @Override
    public boolean evaluate(String variableValue)
    {
        // A null on either side never matches, even when both sides are null.
        if ((getRightHandValue() == null) || (variableValue == null))
        {
            return false;
        }

        return variableValue.equals(getRightHandValue());
    }
}
