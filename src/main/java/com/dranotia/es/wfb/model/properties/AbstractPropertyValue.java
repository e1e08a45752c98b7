/*
 * Base class for property values, holding an attribute set that starts at the defaults of every
 * Attributes constant, a list of prerequisites and a list of referenced variables. Prerequisites
 * are added by id and built through the PrerequisiteFactory singleton, with this value passed as
 * their source. Each subclass provides getCopy, and the subclasses shown call copyAttributes on
 * the new copy so that it takes a cloned attribute set and rebuilds the same prerequisite ids for
 * itself. cloneAndSetAttribute relies on getCopy, so changing one attribute leaves the original
 * object untouched.
 */
package com.dranotia.es.wfb.model.properties;

import com.google.common.collect.Lists;
import com.dranotia.es.wfb.model.AttributeSet;
import com.dranotia.es.wfb.model.Prerequisite;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.prerequisites.PrerequisiteFactory;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.List;
import java.util.Vector;

public abstract class AbstractPropertyValue implements PropertyValue
{
	protected AttributeSet<Attributes> _attributes = new AttributeSet<Attributes>(Attributes.values());
	
	protected Vector<Prerequisite> _prerequisites = new Vector<Prerequisite>();
	
	// List of variables referenced in this PropertyValue.
	protected List<Variable> _variablesReferenced = Lists.newArrayList();

	protected AbstractPropertyValue() {
	}
	
	/**
	 * Adding an id that is already in the list does nothing, so each prerequisite id appears at
	 * most once.
	 */
	public void addPrerequisite(String id)
	{
		for (int i = 0; i < _prerequisites.size(); i++) {
			if (id.equals(_prerequisites.elementAt(i).getId())) {
				return;
			}
		}
		// The property argument is null because a value does not know its property. The factory
		// returns null for an id that no prerequisite spec file defined, so an unknown id is
		// dropped without any error.
		Prerequisite prereq = PrerequisiteFactory.getInstance().createPropertyValuePrerequisite(id, null, this);
		if (null != prereq) {
			_prerequisites.add(prereq);
		}				
	}
	
	public void removePrerequisite(String id)
	{
		for (int i = 0; i < _prerequisites.size(); i++) {
			if (id.equals(_prerequisites.elementAt(i).getId())) {
				_prerequisites.remove(i);
			}
		}			
	}
	
	/**
	 * Compares only the attribute sets. Subclasses such as BooleanPropertyValue compare their own
	 * payload separately in equals.
	 */
	protected boolean compareAttributes(AbstractPropertyValue other)
	{
		return _attributes.equals(other._attributes);
	}
	
	/**
	 * @return the prerequisites of this PropertyValue.
	 */
	public List<Prerequisite> getPrerequisites()
	{
		return _prerequisites;
	}
	
	public boolean hasAttribute(Attributes attr) 
	{
		return _attributes.getAttribute(attr);
	}
	
	public PropertyValue cloneAndSetAttribute(Attributes attr, boolean newValue) 
	{
		// Clones the property value object (to remove the possibility of affecting a shared prop value object)
		AbstractPropertyValue clone = (AbstractPropertyValue) this.getCopy();
		clone.setAttribute(attr, newValue);
		return clone;
	}
	
	protected void setAttribute(Attributes attr, boolean newValue) {
		_attributes.setAttribute(attr, newValue);
	}
	
	/**
	 * Prerequisites are not shared with the other object. They are rebuilt by id through
	 * addPrerequisite, so each one refers to this value as its source.
	 */
	protected void copyAttributes(AbstractPropertyValue other) 
	{
		_attributes = other._attributes.clone();
		
		// @TODO prerequisites cloned ... references to static prereqs or does this need a deep clone?
		for (Prerequisite p : other._prerequisites) {
			addPrerequisite(p.getId());
		}
	}
	
	@Override
	public List<Variable> getVariablesReferenced(Workflow workflow) {
		return _variablesReferenced;
	}
}
