package com.dranotia.es.wfb.model.navigation.conditionals;

/**
 * Test applied to a property value to decide whether a navigation path is taken.
 */
public interface Conditional
{
    /**
     * Set the right-hand value of this conditional.  The value is compared to the property value in question to determine
     * whether the conditional is satisfied.
     *
     * @param value The value to set the right-hand side of this conditional to.
     */
    void setRightHandValue(String value);

    /**
     * Get the right-hand value of this conditional.
     * <p/>
     * This method will return null if no right hand value was specified.
     *
     * @return The right-hand value of this conditional, if there is one.  Otherwise null.
     * @see {@link #setRightHandValue(String)}
     */
    String getRightHandValue();

    /**
     * Get the expression of this conditional.
     *
     * @return A string representing the expression of this conditional.
     * @see {@link #getRightHandValue()}
     */
    String getExpressionAsString();

    /**
     * Get the expression of this conditional.
     *
     * @return A ConditionalExpression object.
     */
    ConditionalExpression getExpression();

    /**
     * Test this conditional with the given property value.
     *
     * @param variableValue A property value to test.
     * @return True if the property value satisfies the conditional, otherwise false.
     */
    boolean evaluate(String variableValue);

    /**
     * Generates a human-readable label describing the conditional.
     *
     * @return A string representing the conditional.
     */
    String asLabel();
}
