package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.model.properties.Property;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Filters keystrokes against a property's regex filter and truncates text that would go over the
 * property's maximum length.
 */
public class TextPropertyValidator implements VerifyKeyListener,
		VerifyListener {

	private StyledText _text;
	private Property _property;
	private String _filter;
	private Pattern _filterPattern;
	private Matcher _matcher;
	private boolean _ignoreChange;
	private WBLogger _logger = WBLogger.getInstance(TextPropertyValidator.class);

	public TextPropertyValidator(StyledText text, Property property) {
		_text = text;
		_property = property;
		_filter = property.getFilter();
		if (_filter != null)
			_filterPattern = Pattern.compile(_filter);
		setIgnoreChange(false);
	}

	public boolean isIgnoreChange() {
		return _ignoreChange;
	}

	public void setIgnoreChange(boolean ignoreChange) {
		this._ignoreChange = ignoreChange;
	}

	public void verifyKey(VerifyEvent e) {

		_logger.debug("TextPropertyValidator::verifyKey() called.");
		// validate key (ignoring backspace characters)
		if (e.doit) {
			// Backspace and Delete always pass so the user can remove characters even when the
			// filter would reject them.
			if (e.character != SWT.BS && e.character != SWT.DEL) { // BACKSPACE (or DELETE)
				if (_filter != null) {
					_matcher = _filterPattern.matcher(String.valueOf(e.character));
					if (_matcher != null)
						e.doit = _matcher.lookingAt();
				} else {
					e.doit = true;
				}
			} else {
				e.doit = true;
			}
		}
	}

	public void verifyText(VerifyEvent e) {
		_logger.debug("TextPropertyValidator::verifyText called. System limit: "
				+ Text.LIMIT);
		// this is the count of the number of characters to replace/delete 
		// if a range of characters are highlighted (0 if only one is selected)
		int replacementCharCount = e.end - e.start;
		// this is the number of characters being inserted
		int newCharCount = 0;
		
		if(e.text != null)
			newCharCount = e.text.length();
		// work out length by calculating difference between old
		// text, what we're adding, and the text to be replaced
		int newStringLength = _text.getText().length() + newCharCount - replacementCharCount;		
		_logger.debug("TextPropertyValidator::start=" + e.start + " end=" +e.end 
				+ "\nreplacementCharCount=" + replacementCharCount + " newCharCount=" + newCharCount
				+ "\nnew text=[" + e.text + "]\nnewStringLength=" + newStringLength);

		// build the resulting text
		StringBuilder str =  new StringBuilder(_text.getText());
		 
		if(replacementCharCount > 0)
			// replace text between start and start + number of chars to replace
			// with the new text
			str.replace(e.start, e.end, e.text);
		else	   
			// insert new text at starting position
			str.insert(e.start, e.text);
		
		_logger.debug("Builder text: " + str.toString());
		// if goes over max, then truncate
		if(str.toString().length() > _property.getMaxLength()) {
			e.doit = false;
			_text.setText(str.toString().substring(0, _property.getMaxLength()));
		}
	}
}
