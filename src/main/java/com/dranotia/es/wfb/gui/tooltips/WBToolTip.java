/*
 * A JFace tooltip that shows validation errors for a control, or a default message when there are
 * none. The content is rebuilt in createToolTipContentArea each time the tip opens. If a
 * ToolTipFormatter was given, that formatter supplies the text, style ranges, bullets and indents.
 * Otherwise the text collected by createErrorText into a ToolTipErrorText is shown, with a bullet
 * on every line after the first. Both constructors run configureToolTip, and reset clears the
 * collected errors and the formatter between validations.
 */
package com.dranotia.es.wfb.gui.tooltips;

import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.properties.PropertyValueError;
import com.dranotia.es.wfb.model.tasks.ReferenceError;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

public class WBToolTip extends ToolTip
{
	private Collection<ValidationError> _validationErrors;
	private List<PropertyValueError> _propertyErrors; 
	private Iterator<ReferenceError> _referenceErrors;
	private String _defaultMessage;
	private Composite _contentArea;
	private StyledText _textArea;
	/**
	 * Replaced by a fresh instance on every createErrorText call, so only the latest error
	 * collection is shown; it is read only when no formatter was given.
	 */
	private ToolTipErrorText _toolTipErrorText;
	private ToolTipFormatter _toolTipFormatter;
	private Vector<String> _names;

	private Hashtable<String, Vector<ValidationError>> _errorsByTask;

	/**
	 * The constuctor for the tooltip
	 * @param control Tooltip is associated with this object
	 * @param defaultMessage Text shown when there are no errors
	 */
	public WBToolTip(Control control, String defaultMessage)
	{
		// No formatter is set here, so the content comes from createErrorText or the default
		// message.
		super(control);
		_defaultMessage = defaultMessage;
		configureToolTip();
	}

	public WBToolTip(Control control, String defaultMessage, ToolTipFormatter toolTipFormatter)
	{
		super(control);
		if(control == null)
			throw new NullPointerException("The 'control' parameter is null");
		// Required because a non-null formatter selects the formatter branch in
		// createToolTipContentArea and is used by addError.
		if(toolTipFormatter == null)
			throw new NullPointerException("The 'toolTipFormatter' parameter is null");
		_defaultMessage = defaultMessage;
		_toolTipFormatter = toolTipFormatter;
		configureToolTip();
	}

	public void addError(String subjectName)
	{
		// Needs the formatter constructor; with the two-argument constructor _toolTipFormatter is
		// null and this call throws NullPointerException.
		_toolTipFormatter.addError(null, subjectName, 0);
	}

	/**
	 * Does all the configuration for the tooltip or the component in general.
	 */
	private void configureToolTip()
	{
		// The tip is offset 20 pixels right and down from the pointer, shows and hides with no
		// delay, and closes on a mouse press.
		setShift(new Point(20, 20));
		setHideDelay(0);
		setPopupDelay(0);
		setHideOnMouseDown(true);
	}

	private void createErrorText()
	{
		_toolTipErrorText = new ToolTipErrorText();
		String propName = null;
		String errString = null;
		for (PropertyValueError propertyValueError : _propertyErrors)
		{
			if (propertyValueError != null)
			{
				propName = Messages.getString("property."  + propertyValueError.getProperty().getId() + ".label");
				errString = Messages.getString(propertyValueError.getMsgId());
				_toolTipErrorText.addError(propName, errString);
			}
		}
		Iterator<ReferenceError>referenceErrors = _referenceErrors;
		while (referenceErrors.hasNext())
		{
			ReferenceError refError = referenceErrors.next();
			if (refError != null)
			{
				Variable destVariable = refError.getDestinationVariable();
				propName = destVariable.getTask().getUserLabel() + "." + Messages.getString(destVariable.getLabel());
				_toolTipErrorText.addError(propName, Messages.getString(refError.getMsgId()));
			}
		}
	}

	/**
	 * Property errors are labelled through the key "property.<id>.label", and reference errors as
	 * "<task user label>.<variable label>". Other errors use their source label, and every message
	 * text is resolved through Messages.
	 */
	public void createErrorText(Collection<ValidationError> validationErrors)
	{
		// An empty collection gives blank text, so the content area falls back to the default
		// message.
		if (validationErrors == null)
			throw new NullPointerException("The 'errors' parameter cannot be null.");
		
		_toolTipErrorText = new ToolTipErrorText();
		for (ValidationError validationError : validationErrors)
		{
			if (validationError instanceof PropertyValueError)
			{
				PropertyValueError pve = (PropertyValueError) validationError;
				_toolTipErrorText.addError(
						Messages.getString("property." + pve.getProperty().getId() + ".label"),
						Messages.getString(validationError.getMsgId()));
			}
			else if (validationError instanceof ReferenceError)
			{
				ReferenceError te = (ReferenceError) validationError;
				Variable destVariable = te.getDestinationVariable();
				// A reference error whose destination variable or task is null is dropped without
				// any line in the tooltip.
				if (destVariable != null)
				{
					Task task= destVariable.getTask();
					if (task != null)
					{
						String propName = task.getUserLabel() + "."	+ Messages.getString(destVariable.getLabel());
						_toolTipErrorText.addError(propName, Messages.getString(validationError.getMsgId()));
					}
				}
			}
			else
				_toolTipErrorText.addError(validationError.getSourceLabel(), Messages
						.getString(validationError.getMsgId()));
		}
	}

	/**
	 * Builds the tooltip content from the formatter or the collected error
	 * text, falling back to the default message.
	 */
	protected Composite createToolTipContentArea(Event event, Composite parent)
	{
		_contentArea = new Composite(parent, SWT.NONE);
		_contentArea.setBackground(GuiConstants.COLOR_TOOLTIP_BACKGROUND);
		FillLayout fillLayout = new FillLayout();
		fillLayout.marginHeight = 2;
		fillLayout.marginWidth = 5;
		_contentArea.setLayout(fillLayout);
		_textArea = new StyledText(_contentArea, SWT.WRAP | SWT.MULTI);
		_textArea.setBackground(GuiConstants.COLOR_TOOLTIP_BACKGROUND);
		_textArea.setLineSpacing(3);

		String toolTipText = null;
		if (_toolTipFormatter != null)
		{
			// The formatter's text and styling are used only when parseErrors reports errors.
			boolean errorsExist = _toolTipFormatter.parseErrors();
			if (errorsExist)
			{
				toolTipText = _toolTipFormatter.getText();
				// Empty formatter text falls back to the default message, but the formatter's
				// style ranges are still applied below.
				if (!toolTipText.equalsIgnoreCase(""))
					_textArea.setText(toolTipText);
				else if(_defaultMessage != null && !_defaultMessage.equalsIgnoreCase(""))
				 _textArea.setText(_defaultMessage);
				StyleRange[] sr = _toolTipFormatter.getStyleRanges();
				Boolean[] errorLines = _toolTipFormatter.getErrorLines();
				// The index si serves both as the style-range index and as the line number, so the
				// formatter's ranges, error flags and indents must be parallel with one entry per
				// line.
				for (int si = 0; si < sr.length; si++)
				{
					_textArea.setStyleRange(sr[si]);
					if (errorLines[si])
					{
						_textArea.setLineBullet(si, 1, _toolTipFormatter.getLineBullet(si));
					}
					_textArea.setLineIndent(si, 1, _toolTipFormatter.getLineIndents()[si]);
				}
			}
			else
			{
				if(_defaultMessage != null && !_defaultMessage.equalsIgnoreCase(""))
					_textArea.setText(_defaultMessage);
			}
		}
		else if (_toolTipErrorText != null
				&& !StringUtils.isBlank(_toolTipErrorText.getToolTipText()))
		{
			_textArea.setText(_toolTipErrorText.getToolTipText());
			_textArea.setStyleRanges(_toolTipErrorText.getToolTipStyleRanges());
			StyleRange lineIndentStyle = new StyleRange();
			// A glyph width of 40 reserves 40 pixels in front of each bulleted line.
			lineIndentStyle.metrics = new GlyphMetrics(0, 0, 40);
			lineIndentStyle.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
			Bullet bullet = new Bullet(lineIndentStyle);
			_textArea.setLineBullet(1, _textArea.getLineCount() - 1, bullet);
		}
		else
		{
			// A null or empty default message leaves the text area empty.
			if(_defaultMessage != null && !_defaultMessage.equalsIgnoreCase(""))
				_textArea.setText(_defaultMessage);
		}
		return _contentArea;
	}

	/**
	 * Clears the collected errors.
	 */
	public void reset()
	{
		if (_validationErrors != null)
			_validationErrors.clear();
		if (_propertyErrors != null)
			_propertyErrors.clear();
		if (_referenceErrors != null)
			while(_referenceErrors.hasNext()){
				_referenceErrors.remove();
			}

		// The formatter is reset too, because the formatter branch reads from it the next time the
		// tip opens.
		if (_toolTipFormatter != null)
			_toolTipFormatter.reset();
	}

}
