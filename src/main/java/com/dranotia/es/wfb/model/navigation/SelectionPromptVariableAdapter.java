package com.dranotia.es.wfb.model.navigation;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.navigation.conditionals.ConditionalExpression;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.VectoredPropertyValue;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This variable adapter is an extension of the generic source variable adapter.
 * In some cases, it will behave exactly the same, but in other cases, it will
 * behave differently. Selection prompt variables are mapped to property values
 * that contain all the potential selections of the selection prompt.
 * When the variable adapter encounters variables from one of
 * these prompts, it will use the property value associated with the prompt in
 * order to determine the variable's possible values (selections), NOT the 
 * selection range of the associated prompt. For all other variables, the selection
 * prompt will behave exactly like the generic source adapter.
 *
 */
public class SelectionPromptVariableAdapter extends GenericSourceVariableAdapter
{
	@Override
	public void setSourceVariable(Variable variable)
	{
		// Must run before the superclass call so the mode is fixed before the variable is stored.
		determineWhichClassToUse(variable);
		super.setSourceVariable(variable);
	}
	
	private void determineWhichClassToUse (Variable variable)
	{
		// Variables are matched by id only, against the two fixed ids in the static map.
		if (_variableToPropertyMap.containsKey(variable.getId()))
		{
			_useGenericSuper = false;
		}
		else
		{
			_useGenericSuper = true;
		}
	}
	
	/**
	 * Unless the assigned variable belongs to selection prompt, this method will
	 * simply defer to the generic method of the same name.
	 */
	@Override
	public Collection<String> getPossibleValues()
	{
		if (_useGenericSuper)
		{
			return super.getPossibleValues();
		}
		else
		{
			List<String> values = Lists.newArrayList();
			
			// The mapped property of the variable's task must hold a vectored value, otherwise the
			// cast fails.
			VectoredPropertyValue value = getAssociatedPropertyValue();
			
			for (PropertyValue propertyValue : value.getValueAsVector())
			{
				values.add(propertyValue.getValueAsString());
			}
			
			return values;
		}
	}
	
	
	
	private VectoredPropertyValue getAssociatedPropertyValue()
	{
		Task task = _sourceVariable.getTask();
		Property prop = task.getProperty(_variableToPropertyMap.get(_sourceVariable.getId()));
		
		return (VectoredPropertyValue)prop.getValue(); 		
	}
	
	/**
	 * If the assigned variable belongs to selection prompt, then only the equals expression will be supported.
	 * Otherwise, this method behaves like the generic version.
	 */
	@Override
	public Set<ConditionalExpression> getSupportedExpressions()
	{
		if (_useGenericSuper)
		{
			return super.getSupportedExpressions();
		}
		else
		{
			// Selection prompts support only equality, since their values are fixed labels or ids.
			return Collections.unmodifiableSet(
					Sets.newHashSet(ConditionalExpression.EQUALS));
		}
	}
	
	private boolean _useGenericSuper = false;
	
	/**
	 * Variable id to task property name; shared by every instance and filled once at class load.
	 */
	private static final Map<String, String> _variableToPropertyMap = Maps.newHashMap();
	
	static
	{
		_variableToPropertyMap.put("selectedTextList", "optionLabel");
		_variableToPropertyMap.put("selectedValueList", "optionId");
	}
}
