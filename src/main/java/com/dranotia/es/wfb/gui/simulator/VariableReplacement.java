package com.dranotia.es.wfb.gui.simulator;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;
import com.dranotia.es.wfb.model.variables.Variable;
import com.dranotia.es.wfb.model.variables.VariableParser;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.AssertionFailedException;

/**
 * This class contains static methods used for variable replacement in messages and text fields.
 */
public class VariableReplacement
{
	static WBLogger _logger = WBLogger.getInstance( VariableReplacement.class );

	// don't allow this class to be instantiated
	private VariableReplacement()
	{
		throw new AssertionFailedException("This class should not be instantiated.");
	}
	
	/**
	 * Sets the value of the response variable provided by the task of the given simulation,
	 * based on the response the user gave on the prompt or message simulation panel.
	 * 
	 * @param currentSimulation
	 */
	public static void setResponse(Simulation currentSimulation )
	{
		_logger.debug("VariableReplacement::setReponse() top", Trail.SIMULATION );
		
		Object response = currentSimulation.getResponse();
		String simulationId = currentSimulation.getSimulationId();
		Collection<Variable> vars = currentSimulation.getTaskNode().getTask().getVariablesProvided();
		
		// The simulation id decides how the response is read: a selection prompt yields a map, the
		// message and scan preview prompts yield nothing, and every other simulation yields a
		// String.
		if ( simulationId.equals( "Selection Prompt Simulation" ) )
		{
			// Catch the case where there are two variables provided by the task. The first variable is displayed to
			// the user, and the second variable is the "value". Messages MIGHT use either one to display in the message
			Variable selectedLabelVar = null;
			Variable selectedValueVar = null;
			for (Variable var:  vars )
			{
				if (var.getId().equals("selectedTextList"))
					selectedLabelVar = var;
				else if (var.getId().equals("selectedValueList"))
					selectedValueVar = var;
			}
			
			// Set the value
			if ( response != null )
			{
				// The response is read as a map holding the keys "option" (the label shown) and
				// "value"; a missing key sets the variable to null.
				HashMap<String, String> map = (HashMap<String, String>)response;
				selectedLabelVar.setDynamicValue( map.get("option".toString()) );
				selectedValueVar.setDynamicValue( map.get("value".toString()) );
			}
			else
			{
				// With no response both variables are cleared to empty strings, so a message that
				// uses either one shows nothing rather than a value from an earlier run.
				selectedLabelVar.setDynamicValue( "" );
				selectedValueVar.setDynamicValue( "" );
			}
		}
		else if ( simulationId.equals( "Message Prompt Simulation" ) || simulationId.equals("Scan Preview Simulation") )
		{
			// These simulations provide no response value.
		}
		else
		{
			// The first provided variable is skipped and the response goes to the second, so the
			// task must provide at least two variables in that order, or next() throws.
			Iterator<Variable> iterator = vars.iterator();
			Variable variable = iterator.next();
			variable = iterator.next();
			variable.setDynamicValue( (String)response );
		}	
		
		_logger.debug("VariableReplacement::setReponse() bottom", Trail.SIMULATION);
	}
	
	/**
	 * Replaces variables in the given string. Right now the replacement value will be the variable value (its short label)
	 * or a special string if there is no value. If there is a paired property it will be used.
	 * 
	 * @param value - the string do do replacement on
	 * @param task - the task
	 * @return - The string with variable placeholders replaced by their values
	 */
	public static String replaceVariables(String value, Task task)
	{
		_logger.debug("VariableReplacement::replaceVariables() top.", Trail.SIMULATION );
		
		// The parser is built with the marker character U+FFFC, so each variable becomes a marker
		// in the parsed text, and the marker's position is kept in the offsets.
		VariableParser parser = getVariableParser(task);
		String parsedString = parser.parse(value);
		
		StringBuilder stringBuilder = new StringBuilder(parsedString);
		List<Variable> variables = parser.getVariables();
		// Offsets index the parsed string as it was before any insertion, so each one is shifted
		// by the length of all text inserted before it.
		Iterator<Integer> offsets = parser.getOffsets().iterator();
		
		// keep track of how much text was inserted previously. The
		// offsets will need to be adjusted
		Integer offsetAdjustment = 0;
		
		int i = 0;
		while(offsets.hasNext())
		{
			// Variables and offsets are taken in step; each variable consumes its own offset, even
			// when the task does not reference it.
			Variable variable = variables.get(i++);
			Integer variableOffset = offsets.next();
			
			for(Variable referencedVariable : task.getVariablesReferenced())
			{
				// If the id's match, then this is the item that we want
				if(referencedVariable.getUniqId().equals(variable.getUniqId()))
				{
					// Since we will be inserting the string at a location at the moment in
					// time, we need to adjust the offset based upon the previous work that
					// we may have done
					String dynamicVal = referencedVariable.getDynamicValue();
					// For example, if markers sit at offsets 5 and 12 and "abc" went in at 5, the
					// second value goes in at 12 + 3 = 15.
					Integer offset = variableOffset + offsetAdjustment;
					
					if(dynamicVal != null)
					{
						// Text goes in at the marker's position, so it lands before the marker and
						// the marker is kept until the final replace.
						stringBuilder.insert(offset, dynamicVal);
						offsetAdjustment += dynamicVal.length();
					}
					else if( referencedVariable.getPairedProperty() != null )
					{
						String stringValue = referencedVariable.getPairedProperty().getDynamicValue();
						// A paired property with no value inserts nothing, so the placeholder just
						// disappears from the text.
						if ( stringValue != null )
						{
							stringBuilder.insert(offset, stringValue );
							offsetAdjustment += stringValue.length();
						}
					}
					else
					{
						// With no value and no paired property, the "not available" message is
						// shown with the variable's label filled in.
						String string = Messages.getString("simulation.variable.info.not.available");
						Object[] values = new Object[]{Messages.getString(referencedVariable.getLabel())};
						string = MessageFormat.format(string, values);
						stringBuilder.insert(offset, string);
						offsetAdjustment += string.length();
					}
				}
			}
		}
		_logger.debug("VariableReplacement::replaceVariables() bottom.", Trail.SIMULATION );
		// Markers are removed only after all insertions, so the offsets stay valid while the loop
		// runs.
		return stringBuilder.toString().replace("\uFFFC", "");
	}
	
	
	/**
	 * Replaces variables in the given string. Right now the replacement value will be the variable value (its short label)
	 * or a special string if there is no value.
	 * 
	 * @param list - List of StringPropertyValues to do replacement on
	 * @param task - the task
	 * @return - List of strings with variables replaced
	 */
	public static List<String> replaceVariables(List<StringPropertyValue> list, Task task)
	{
		// The result keeps the input order, one string for each property.
		Vector<String> replacedList = new Vector<String>();
		
		for(StringPropertyValue stringProperty : list)
		{
			replacedList.add(replaceVariables(stringProperty.getValueAsString(), task));
		}
		
		return replacedList;
	}
	
	/**
	 * Returns a variable parser for the workflow of the given task
	 * 
	 * @param task - the task
	 * @return - the variable parser
	 */
	protected static VariableParser getVariableParser(Task task)
	{
		// The marker must match the one removed in replaceVariables.
		return new VariableParser("\uFFFC", task.getWorkflow());
	}
}
