/*
 * Operators a conditional can use, each paired with the text shown in labels; NA marks
 * conditionals that compare nothing.
 */
package com.dranotia.es.wfb.model.navigation.conditionals;

public enum ConditionalExpression
{
    EQUALS( "=" ),
    NA( "Not Applicable" );

    ConditionalExpression( String expressionAsString )
    {
        _expressionAsString = expressionAsString;
    }

    public String getExpressionAsString()
    {
        return _expressionAsString;
    }

    private final String _expressionAsString;
}
