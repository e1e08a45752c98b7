/*
 * Builds a string TaskProperty flagged as an IP address list, attached to a bare CoreTask, and
 * runs IpAddressesValidator on it. A null result means the list was accepted and a non-null one
 * means it was rejected. After a successful validate, getIpAddresses returns the addresses in
 * input order, without the separators or the leading space.
 */
package com.dranotia.es.wfb.model.properties.validators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dranotia.es.wfb.model.properties.StringPropertyValue;
import com.dranotia.es.wfb.model.properties.TaskProperty;
import com.dranotia.es.wfb.model.tasks.CoreTask;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class IpAddressesValidatorTest
{
    private static TaskProperty addressList(String value)
    {
        TaskProperty property = new TaskProperty.Builder("printers", "string").isIpAddressList(true).build();
        // The property gets an owning task before its value is set.
        property.setTask(new CoreTask());
        property.setValue(new StringPropertyValue(value));
        return property;
    }

    @Test
    void acceptsAddressesSeparatedByCommasSemicolonsOrSpaces()
    {
        IpAddressesValidator validator = new IpAddressesValidator();
        assertNull(validator.validate(addressList(" 10.0.0.1, 192.168.1.20;172.16.0.3 255.255.255.0")));
        assertEquals(Arrays.asList("10.0.0.1", "192.168.1.20", "172.16.0.3", "255.255.255.0"),
                validator.getIpAddresses());
    }

    @Test
    void rejectsAListHoldingAnythingButDottedQuads()
    {
        // Each string is rejected for one reason: only three octets, an octet above 255, a word in
        // place of an address, and five octets.
        for (String bad : new String[] { "10.0.0.1, 10.0.0", "256.1.1.1", "10.0.0.1;printer", "1.2.3.4.5" })
        {
            // A new validator is used for each string, and the rejected string is the failure
            // message.
            assertNotNull(new IpAddressesValidator().validate(addressList(bad)), bad);
        }
    }
}
