/*
 * Prompts for a string: a wrapped label shows the title and a bordered Text edits the value,
 * masked when the text is not meant to be visible. Length rules come from the "minLen" and
 * "maxLen" properties, where the value "Printer Setting" turns a check off. isDataValid applies
 * those rules and getErrorMessage builds a default message from the same bounds.
 */
package com.dranotia.es.wfb.gui.simulator.simulations;

import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.navigation.TaskNode;

import java.text.MessageFormat;

import org.eclipse.compare.Splitter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class StringPromptSimulation extends AbstractSimulation
{
	private static final String SIMULATION = "String Prompt Simulation";
	
	public StringPromptSimulation(TaskNode taskNode, Splitter splitter)
	{
		super(taskNode, splitter, SWT.BORDER, SIMULATION);
	}

	public void createControls()
	{
		// create prompt label.
		FormData formData = new FormData();
		formData.left = new FormAttachment(10, 0);
		formData.right = new FormAttachment(90, 0);
		formData.top = new FormAttachment(18, 0);
		Label label = new Label(getGroup(), SWT.WRAP);
		label.setText(getTitle());
		label.setLayoutData(formData);

		// create edit box
		formData = new FormData();
		formData.left = new FormAttachment(10, 0);
		formData.right = new FormAttachment(90, 0);
		formData.top = new FormAttachment(40, 0);
		formData.bottom = new FormAttachment(50, -10);
		// getMyStyle already includes SWT.BORDER, so OR-ing it again changes nothing.
		Text text = new Text(getGroup(), SWT.BORDER | getMyStyle(isTextVisible()));
		setWidget(text);
		text.setLayoutData(formData);
		text.setVisible(getVisible());

		// Trims leading and trailing whitespace from the stored value before display; getValue
		// must not return null here.
		text.setText(getValue().trim());
		text.setFocus();

		text.addVerifyListener(new VerifyListener()
		{
			public void verifyText(VerifyEvent event)
			{
				event.doit = true;
				// Edits are blocked only when a non-default maxLen equals 0. Other limits are not
				// enforced while typing; isDataValid checks them.
				if (valueIsBoxDefault("maxLen") == false)
				{
					if (getMaxLen() == 0)
					{
						event.doit = false;
					}
				}
			}
		});

		createMenu(text);
	}

	public boolean isDataValid()
	{
		boolean isDataValid = false;
		
		String data = ((Text)getWidget()).getText();
		String minValue = getPropertyValue("minLen");
		// Calls equalsIgnoreCase on the property value, so "minLen" must not be null; "Printer
		// Setting" in any case skips the minimum check.
		if (minValue.equalsIgnoreCase("Printer Setting") == false)
		{
			int minLen = getMinLen();
			if (data.length() >= minLen)
			{
				isDataValid = true;
			}
		}
		else
		{
			isDataValid = true;
		}
		
		String maxValue = getPropertyValue("maxLen");
		// The maximum is checked only if the minimum passed. With min 2 and max 5, "abc" passes
		// while "a" and "abcdef" fail.
		if (isDataValid && maxValue.equalsIgnoreCase("Printer Setting") == false)
		{
			int maxLen = getMaxLen();
			// The text may be at most maxLen long.
			if (data.length() > maxLen)
			{
				isDataValid = false;
			}
		}
		
		return isDataValid;
	}

    public String getErrorMessage()
	{
    	String message = null;
    	// A default "errMsg" yields the localised prompt error with minLen and maxLen formatted as
    	// arguments 0 and 1; otherwise the inherited message is used.
    	if (getTaskNode().getTask().getProperty("errMsg").valueIsDefault())
    	{
    		message = Messages.getString("simulation.string.prompt.error.msg");
    		Object[] messageValues = { String.valueOf(getMinLen()), String.valueOf(getMaxLen()) };
    		message = MessageFormat.format(message, messageValues);
    	}
    	else
    	{
    		message = super.getErrorMessage();
    	}
    	
    	return message;
	}

    protected int getMyStyle(boolean isTextVisible)
	{
		int style = SWT.BORDER;
		// SWT.PASSWORD masks the typed characters when the value should not be shown.
		if (isTextVisible == false)
			style |= SWT.PASSWORD;
		return style;
	}

	public boolean isPromptSimulation()
	{
		return true;
	}
	
	public boolean isScanSimulation()
	{
		return false;
	}

	public String getSimulationId()
	{
		return SIMULATION;
	}	
}
