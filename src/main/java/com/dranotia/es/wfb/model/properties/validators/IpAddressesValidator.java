package com.dranotia.es.wfb.model.properties.validators;

import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValueError;
import com.dranotia.es.wfb.model.variables.VariableParser;

import java.util.Vector;

/**
 * Validate a list of IPv4 addresses separated by commas, semicolons or whitespace
 *
 */
public class IpAddressesValidator extends DefaultValidator
{
    /**
     * Rebuilt on every validate() call and holds the addresses from the most recent run.
     */
    private Vector<String> _ipAddresses = null;

    /**
     * Holds no settings; each validate call sets up its own state.
     */
    public IpAddressesValidator()
    {
    }

    /**
     * Validate one dotted-quad address: four decimal parts from 0 to 255.
     *
     * @return a PropertyValueError object if the address is not valid
     */
    public PropertyValueError validateAddress(Property p, String address)
    {
        // A limit of -1 keeps trailing empty parts, so "1.2.3.4." gives five parts and fails
        // instead of passing as four.
        String[] parts = address.split("\\.", -1);
        boolean valid = (parts.length == 4);

        for (int i = 0; valid && i < parts.length; i++)
        {
            // The pattern allows only one to three ASCII digits, so parseInt never sees a sign or
            // overflows. "256" fails on the range and "010" passes as 10.
            valid = parts[i].matches("\\d{1,3}") && Integer.parseInt(parts[i]) <= 255;
        }

        if (! valid)
        {
            return new PropertyValueError(p, 2, "validation.ipAddress.invalid");
        }

        return null;
    }

    public Vector<String> getIpAddresses()
    {
        return _ipAddresses;
    }

    @Override
    public PropertyValueError validate(Property p)
    {
        // A new list on each call. After an error return it holds only the addresses accepted
        // before the bad one.
        _ipAddresses = new Vector<String>();

        PropertyValueError pve = validateRequired(p);

        // A required-check error or a box default value skips parsing, and the list stays empty.
        if ((null == pve) && !p.getValue().isBoxDefault())
        {
            VariableParser parser = new VariableParser("V0R1OBL3", null);

            // Runs of separators count as one, so "a, b;;c" gives a, b and c. A leading separator
            // yields one empty first part.
            for (String address : p.getValueAsString().split("[\\s,;]+"))
            {
                if (address.length() == 0)
                {
                    continue;
                }

                // An address holding a variable is assumed to become a valid address later on.
                if (! parser.containsVariables(address))
                {
                    pve = validateAddress(p, address);
                    if (null != pve)
                    {
                        return pve;
                    }
                }

                // Addresses holding variables go into the list unchecked.
                _ipAddresses.add(address);
            }
        }

        return pve;
    }
}
