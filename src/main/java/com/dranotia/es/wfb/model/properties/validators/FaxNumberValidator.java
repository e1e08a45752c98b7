package com.dranotia.es.wfb.model.properties.validators;

import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValueError;
import com.dranotia.es.wfb.model.variables.VariableParser;

import java.util.Vector;

/**
 * 
 * Validate one or more fax numbers
 *
 */
public class FaxNumberValidator extends DefaultValidator
{
    /**
     * Rebuilt on every validate() call and holds the numbers from the most recent run.
     */
    private Vector<String> _numbers = null;
    private int _maxNumbers;
    
    public FaxNumberValidator(int maxNumbers)
    {
        _maxNumbers = maxNumbers;
    }
    
    public FaxNumberValidator()
    {
        _maxNumbers = 30;
    }
    
    /**
     * Find the first digit of a fax  number
     * @return offset to the first digit; a -1 is returned if 
     * there are no digits left in the list
     */
    private int findNumberStart(String value)
    {
        for (int i = 0; i < value.length(); i++)
        {
            char ch = value.charAt(i);
            // ':' and ';' separate numbers; ',' is part of a number (a dialing pause), so it is
            // not skipped.
            if (! (Character.isWhitespace(ch) || ':' == ch || ';' == ch) )
            {
                return i;
            }
        }
        
        return -1;
    }
    
    /**
     * Find the end of a fax number starting at the first digit
     * @return offset just past the last non-whitespace character before
     * the next separator
     */
    private int findNumberEnd(String value)
    {
        int i;
        for (i = 0; i < value.length(); i++)
        {
            char ch = value.charAt(i);
            // Only ':' and ';' end a number; commas stay inside it.
            if (':' == ch || ';' == ch)
            {
                break;
            }
        }
        
        for (int j = i - 1; j >= 0; j--)
        {
            char ch = value.charAt(j);
            if ( ! Character.isWhitespace(ch))
            {
                return j + 1;
            }
        }
        
        return i;
    }
    
    /**
     * Validate a fax number against the list of standard ITU E.123 characters; the base set of digits 0-9 plus
     * the separators * # and , along with the separator -.
     *    The comma (,) represents a pause between digits, and (*) and (#) support touch-tone dialing.
     *    The colon (:) and semicolon (;) separate two or more fax numbers in the list.
     * 
     * 
     * @param number
     * @return a PropertyValueError object if an error was detected
     */
    public PropertyValueError validateNumber(Property p, String number)
    {
        // The name is the one reused from the email validator; it checks the whole number, which
        // may contain digits, ',', '#', '*' and '-'. An empty number fails the + quantifier.
        String validLocalChars = "[\\d\\,\\#\\*\\-]+";
        // Could create a full ITU E.123 valid number regex here.
        if (! number.matches(validLocalChars))
        {
            return new PropertyValueError(p, 2,
                                          "validation.fax.invalidChars");
        }
        
        return null;
    }
    
    public Vector<String> getNumbers()
    {
        return _numbers;
    }
    
    /**
     * Validate the unparsed value that contains variable names
     * Loop through list of numbers and validate each number
     *
     * @return a PropertyValueError object for the first error detected
     */
    private PropertyValueError validateWithVariables(Property p, String srcValue)
    {
        String value = srcValue;
        
        do
        {
            // Find the start and end of the current number in the list
            // taking into account separators and white space
            // (don't call these errors!) 
            int numberStart = findNumberStart(value);
            if (0 > numberStart)
            {
                return null;
            }
            
            int numberEnd = findNumberEnd(value.substring(numberStart)) + numberStart;
            
            String number = value.substring(numberStart, numberEnd);
            
            // Placeholders for the variables have to consist of these characters too.
            String validChars = "[\\d,\\#\\*\\-]+";
            if (! number.matches(validChars))
            {
                return new PropertyValueError(p, 2,
                                              "validation.fax.invalidChars");
            }

            // Move on to the next number in the list
            value = value.substring(numberEnd);
        } while (value.length() > 0);
        
        return null;
    }
    
    /**
     * Split up the fax number list into a collection and 
     * add them to the _numbers member vector.
     * 
     * @param p
     * @param origValue
     * @return first error found or null
     */
    private PropertyValueError splitFaxNumbers(Property p, String origValue)
    {
        String value = origValue;
        // Variables become "--", which passes the character check because '-' is allowed.
        VariableParser parser = new VariableParser("--", null);
        String parsedValue = parser.parse(value);
        int variableCount = parser.getVariables().size();
        if (0 < variableCount)
        {
            // When there are variables, a character error returns at once, before anything is
            // added to _numbers.
            PropertyValueError pve = validateWithVariables(p, parsedValue);
            if (null != pve)
            {
                return pve;
            }
        }
        
        do
        {
            // Find the start and end of the current number in the list
            // taking into account separators and white space
            // (don't call these errors!) 
            int numberStart = findNumberStart(value);
            if (0 > numberStart)
            {
                // Reached at the end of the list; the message is raised only if the list held
                // nothing but separators.
                if (p.isRequired() && _numbers.size() == 0)
                {
                    return new PropertyValueError(p, 1,
                                                  "validation.requiredNotSet");
                }

                return null;
            }
            
            int numberEnd = findNumberEnd(value.substring(numberStart)) + numberStart;
            
            // Validate the number between the current numberStart and numberEnd
            String number = value.substring(numberStart, numberEnd);

            // Do not check the number validity if the number has any variables in it
            // Assume the variable will eventually be instantiated with a valid number
            if (0 == variableCount)
            {
                PropertyValueError pve = validateNumber(p, number);
                if (null != pve)
                {
                    return pve;
                }

                // Add the valid number to the list
                _numbers.add(number);
            }
            else
            {
                // Add the number (with a variable anywhere) to the list
                _numbers.add(number);
            }

            // Move on to the next number in the list
            value = value.substring(numberEnd);
        } while (value.length() > 0);
        
        return null;
    }

    
    @Override
    public PropertyValueError validate(Property p)
    {
        _numbers = new Vector<String>();
        
        PropertyValueError pve = validateRequired(p);
        
        // Blank values are skipped so that an optional field with only whitespace passes.
        if ((null == pve) && !p.getValue().isBoxDefault() &&
             p.getValueAsString().trim().length() > 0)
        {            
            String val = p.getValue().getValueAsString();
            pve = splitFaxNumbers(p, val);
            if (null == pve)
            {
                if (_numbers.size() > _maxNumbers)
                {
                    String msgId = (_maxNumbers == 1) ? "validation.fax.max1Number" : "validation.fax.tooManyNumbers";
                    // Numbers are counted only after the whole list has been split without error.
                    pve = new PropertyValueError(p, 2, msgId);
                }
            }
        }
        
        return pve;
    }
}
