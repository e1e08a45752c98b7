/*
 * Holds one boolean flag for each of a fixed set of keys, all false at construction. set and get
 * change and read those flags, equals compares them key by key, and clone copies both keys and
 * values into a new set.
 */
package com.dranotia.es.wfb.model;

import java.util.HashMap;

public class AttributeSet<E> {

    private HashMap<E, Boolean> _attributes;

    @SuppressWarnings("unchecked")
    public AttributeSet(E[] allAttributes) {
        _attributes = new HashMap<E, Boolean>(allAttributes.length);
        for (E key : allAttributes) {
            _attributes.put(key, new Boolean(false));
        }
    }

    public boolean equals(AttributeSet<E> other) {
        // Only this set's keys are compared, so any extra keys in other are ignored.
        for (E key : _attributes.keySet()) {
            boolean myValue = getAttribute(key);
            boolean otherValue = other.getAttribute(key);
            if (myValue != otherValue) {
                return false;
            }
        }

        return true;
    }

    public void setAttribute(E key, boolean newValue) {
        _attributes.put(key, new Boolean(newValue));
    }

    public boolean getAttribute(E key) {
        Boolean value = _attributes.get(key);
        // Unboxing throws NullPointerException for a key that was never passed to the constructor
        // or set.
        return value.booleanValue();
    }

    @SuppressWarnings("unchecked")
    public AttributeSet<E> clone() {
        AttributeSet<E> other = new AttributeSet<E>((E[])_attributes.keySet().toArray());

        for (E key : _attributes.keySet()) {
            other.setAttribute(key, getAttribute(key));
        }

        return other;
    }
}
