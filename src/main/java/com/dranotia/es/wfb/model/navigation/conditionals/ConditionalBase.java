package com.dranotia.es.wfb.model.navigation.conditionals;

/**
 * Represents a conditional in a navigator path.  A conditional contains an expression, a right-hand value (rhs),
 * and a  left-hand value (lhs) which cannot be set directly - the {@code evaluate(String)} method takes a lhs
 * value as an argument, and tests it against the rhs.
 * <ul>
 * <li>For example, the {@code ConditionalExpression.EQUALS} operator contains an expression that returns
 * true if lhs equals rhs. This expression works like so:
 * ({@code lhs ConditionalExpression.EQUALS rhs})</li>
 * </ul>
 * <p/>
 * In a workflow path, the lhs is always
 * a property value in the user space (value of a default or configurable property).
 */
public abstract class ConditionalBase implements Conditional
{
    /**
     * Base for conditionals compared by expression and right-hand value; subclasses set
     * _expression and supply evaluate.
     */
    @Override
    public void setRightHandValue(String value)
    {
        _rightHandValue = value;
    }

    @Override
    public String getRightHandValue()
    {
        return _rightHandValue;
    }

    @Override
    public ConditionalExpression getExpression()
    {
        return _expression;
    }

    @Override
    public String getExpressionAsString()
    {
        return getExpression().getExpressionAsString();
    }

    @Override
    public String asLabel()
    {
        // A null right-hand value prints as "null", for example "= null".
        return getExpressionAsString() + " " + getRightHandValue();
    }

    /**
     * Two conditionals of different subclasses are equal when expression and right-hand value
     * match, which matters for the HashSet in BranchPath.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof ConditionalBase)) return false;

        ConditionalBase that = (ConditionalBase) o;

        // Enum constants are singletons, so the identity check is enough.
        if (_expression != that._expression) return false;
        if (_rightHandValue != null ? !_rightHandValue.equals(that._rightHandValue) : that._rightHandValue != null)
            return false;

        return true;
    }

    @Override
    public String toString()
    {
        return asLabel();
    }

    /**
     * Built from the same two fields as equals, so equal conditionals hash alike.
     */
    @Override
    public int hashCode()
    {
        int result = _rightHandValue != null ? _rightHandValue.hashCode() : 0;
        result = 31 * result + (_expression != null ? _expression.hashCode() : 0);
        return result;
    }

    /**
     * Changing either field while the conditional sits in a hash set leaves it stored under its
     * old hash.
     */
    protected String _rightHandValue;
    protected ConditionalExpression _expression;
}
