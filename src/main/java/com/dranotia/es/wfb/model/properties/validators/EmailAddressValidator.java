package com.dranotia.es.wfb.model.properties.validators;

import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValueError;
import com.dranotia.es.wfb.model.variables.VariableParser;

import java.util.Vector;

/**
 * Validate one or more email addresses per the RFC 5322 spec
 *
 */
public class EmailAddressValidator extends DefaultValidator
{
    /**
     * Rebuilt as a fresh Vector at the start of every validate() call, so it only holds the
     * addresses from the most recent run.
     */
    private Vector<String> _addresses = null;
    /**
     * Upper limit on the number of addresses; validate() reports an error when the list is longer
     * than this.
     */
    private int _maxAddresses;
    
    public EmailAddressValidator(int maxAddresses)
    {
        _maxAddresses = maxAddresses;
    }
    
    public EmailAddressValidator()
    {
        _maxAddresses = 100;
    }
    
    /**
     * Find the first character of an email address
     * @return offset to the first character; a -1 is returned if 
     * there are no characters left in the list
     */
    private int findAddressStart(String value)
    {
        // Leading whitespace, commas and semicolons are skipped, so a list like ", ;a@b" starts at
        // the "a" (offset 3).
        for (int i = 0; i < value.length(); i++)
        {
            char ch = value.charAt(i);
            if (! (Character.isWhitespace(ch) || ',' == ch || ';' == ch) )
            {
                return i;
            }
        }
        
        // -1 also covers the empty string and trailing separators, which is how the parse loops
        // know they have finished.
        return -1;
    }
    
    /**
     * Find the end of an email address starting at the first character
     * @return offset just past the last non-whitespace character before
     * the next separator
     */
    private int findAddressEnd(String value)
    {
        int i;
        for (i = 0; i < value.length(); i++)
        {
            char ch = value.charAt(i);
            if (',' == ch || ';' == ch)
            {
                break;
            }
        }
        
        // Trailing whitespace before the separator is trimmed: for "a@b  ,c" the scan stops at the
        // comma (offset 5) and returns 3.
        for (int j = i - 1; j >= 0; j--)
        {
            char ch = value.charAt(j);
            if ( ! Character.isWhitespace(ch))
            {
                return j + 1;
            }
        }
        
        // Reached only when everything before the separator is whitespace; the callers never pass
        // such a string, because it always begins at a non-separator character.
        return i;
    }
    
    /**
     * Validate an email address per RFC 5322
     *
     * Validate an address of the form local-part@domain where the local part is
     *    any combination of alpha-numeric characters and the general punctuation
     *    marks !#$%&'*+-/=?^`{|}~ The separator . is allowed between two or more of
     *    the alphanumeric or punctuation characters.
     * Quotes, parens and other punctuation are not accepted in addresses.
     * The domain may only contain ASCII letters, digits, periods and hyphens.
     * 
     * @param p - property for which the value is being checked. Needed for
     *            the constructor of the error.
     * @param address - address to be validated
     * @return - first error found with the address; null if the address is valid
     */
    public PropertyValueError rfc5322ValidateAddress(Property p, String address)
    {
        // Check for a single ampersand before checking the local part and domain
        if (! address.contains("@"))
        {
            return new PropertyValueError(p, 2,
                                          "validation.email.noAmpersands");
        }
        // split drops trailing empty strings, so "a@" gives one part and is reported as too many
        // ampersands; "@b" gives an empty local part, which fails the local-part pattern.
        String[] parts = address.split("@");
        if (parts.length != 2)
        {
            return new PropertyValueError(p, 2,
                                          "validation.email.tooManyAmpersands");
        }
        String localPart = parts[0];
        String domain = parts[1];
        
        // The \w class also lets underscore through; the trailing + means an empty local part is
        // rejected.
        String validLocalChars = "[\\w\\.\\!\\#\\$\\%\\&\\'\\*\\+\\-\\/\\=\\?\\^\\`\\{\\|\\}\\~]+";
        if (! localPart.matches(validLocalChars))
        {
            return new PropertyValueError(p, 2,
                                          "validation.email.invalidLocal");
        }
        
        // Can't have leading or ending .
        if (localPart.startsWith(".") ||
            localPart.endsWith("."))
        {
            return new PropertyValueError(p,
                                          2,
                                          "validation.email.invalidPeriod");
        }
        
        // Can't have .. in local part or domain
        if (localPart.contains("..") ||
            domain.contains(".."))
        {
            return new PropertyValueError(p,
                                          2,
                                          "validation.email.doublePeriods");
        }

        // Validate the domain name; only ASCII characters are accepted
        String validDomainChars = "[a-zA-Z0-9\\.\\-]+";
        // An empty domain never reaches this point, because split would have produced fewer than
        // two parts.
        if (! domain.matches(validDomainChars))
        {
           return new PropertyValueError(p, 2,
                    "validation.email.invalidDomain");
        }
        
        return null;
    }
    
    /**
     * Holds the addresses from the last validate() call and stays null until validate() has run
     * once.
     */
    public Vector<String> getAddresses()
    {
        return _addresses;
    }
    
    /**
     * Validate the unparsed value that contains variable names
     * Loop through list of addresses and validate each address
     *
     * @return a PropertyValueError object for the first error detected
     */
    private PropertyValueError validateWithVariables(Property p, String origValue)
    {
        // Only character classes are checked here, because the value still contains the
        // placeholder text that stands in for the variables.
        String value = origValue;
        
        do
        {
            // Find the start and end of the current address in the list
            // taking into account separators and white space
            // (don't call these errors!) 
            int addressStart = findAddressStart(value);
            if (0 > addressStart)
            {
                return null;
            }
            
            // findAddressEnd works on the suffix, so the start offset is added back to turn its
            // result into an offset within value.
            int addressEnd = findAddressEnd(value.substring(addressStart)) + addressStart;
            
            String address = value.substring(addressStart, addressEnd);
            
            // The same character set as the local part, plus '@'; the placeholder text that
            // replaces the variables has to match it.
            String validChars = "[\\w@\\.\\!\\#\\$\\%\\&\\'\\*\\+\\-\\/\\=\\?\\^\\`\\{\\|\\}\\~]+";
            if (! address.matches(validChars))
            {
                return new PropertyValueError(p, 2,
                                              "validation.email.addressInvalidChars");
            }

            // Move on to the next address in the list
            value = value.substring(addressEnd);
        } while (value.length() > 0);
        
        return null;
    }
    
    /**
     * Split up the email address list into a collection and 
     * add them to the _addresses member vector
     * 
     * @param p
     * @param origValue
     * @return first error found or null
     */
    private PropertyValueError splitEmailAddresses(Property p, String origValue)
    {
        // Validate using a variable parser first; addresses containing
        // variables are only checked for valid characters.
        PropertyValueError pve = null;
        // Variables are replaced by this marker text, which contains only letters and digits, so
        // the parsed value can still pass the character check in validateWithVariables.
        VariableParser parser = new VariableParser("V0R10BL3", null);
        String parsedValue = parser.parse(origValue);
        int variableCount = parser.getVariables().size();
        if (0 < variableCount)
        {
            pve = validateWithVariables(p, parsedValue);
        }
        
        // The original value is split, not the parsed one, so _addresses keeps the variable
        // references as the user typed them.
        String value = origValue;
        
        do
        {
            // Find the start and end of the current address in the list
            // taking into account separators and white space
            // (don't call these errors!) 
            int addressStart = findAddressStart(value);
            if (0 > addressStart)
            {
                return pve;
            }
            
            int addressEnd = findAddressEnd(value.substring(addressStart)) + addressStart;
            
            // Validate the address between the current addressStart and addressEnd
            String address = value.substring(addressStart, addressEnd);
            // Full RFC checks run only when there are no variables; only the first error is kept,
            // but every address is still added to the list.
            if (0 == variableCount && null == pve)
            {
                pve = rfc5322ValidateAddress(p, address);
            }

            // Move on to the next address in the list
            _addresses.add(address);
            value =  value.substring(addressEnd);
        } while (value.length() > 0);
        
        return pve;
    }

    @Override
    public PropertyValueError validate(Property p)
    {
        // Reset before the required check, so an early return leaves an empty list rather than
        // stale data from an earlier call.
        _addresses = new Vector<String>();
        
        PropertyValueError pve = validateRequired(p);
        
        if (null == pve && !p.getValue().isBoxDefault())
        {
            pve = splitEmailAddresses(p, p.getValueAsString());
            if (null == pve)
            {
                // The count is checked only when no other error was found; a limit of 1 selects
                // its own message ID.
                if (_addresses.size() > _maxAddresses)
                {
                    String msgId = (_maxAddresses == 1) ? "validation.email.max1Address" :
                                                          "validation.email.tooManyAddresses";
                    pve = new PropertyValueError(p, 2, msgId);
                }
            }
        }
        
        return pve;
    }
}
