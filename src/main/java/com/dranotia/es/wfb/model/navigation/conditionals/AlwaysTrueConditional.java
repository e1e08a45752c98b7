/*
 * Conditional that accepts every property value and ignores any right-hand value, reporting a
 * fixed label and the NA expression instead of a comparison.
 */
package com.dranotia.es.wfb.model.navigation.conditionals;

public class AlwaysTrueConditional implements Conditional
{
    @Override
    public void setRightHandValue(String value)
    {
        // Nothing
    }

    @Override
    public String getRightHandValue()
    {
        // Always empty rather than null, since setRightHandValue stores nothing.
        return "";
    }

    @Override
    public String getExpressionAsString()
    {
        return EXPRESSION;
    }

    @Override
    public boolean evaluate(String variableValue)
    {
        return true;
    }

    @Override
    public String asLabel()
    {
        return getExpressionAsString();
    }

    @Override
    public ConditionalExpression getExpression()
    {
        return ConditionalExpression.NA;
    }

    static final String EXPRESSION = "Default (always true)";
}
