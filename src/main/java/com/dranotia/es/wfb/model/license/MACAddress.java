/*
 * Holds a hardware address as an ordered list of hex component strings. Equality and hashing use
 * that list alone, so an address built from raw bytes equals one built from matching strings, and
 * either can serve as a set element.
 */
package com.dranotia.es.wfb.model.license;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.List;

public class MACAddress {

    /**
     * Each byte becomes two uppercase hex digits, including negative bytes: bytes 0x0A and 0xFF
     * give components 0A and FF. A null array gives an address with no components.
     */
    public MACAddress(byte[] bytes) {
        List<String> addressComponents = Lists.newLinkedList();
        if (bytes != null) {
            for (byte b : bytes) {
                addressComponents.add(String.format("%02X", b));
            }
        }
        _addressComponents.addAll(addressComponents);
    }

    /**
     * Components are taken exactly as given, so they must use the same two-digit uppercase form to
     * equal an address built from bytes.
     */
    public MACAddress(List<String> addressComponents) {
        _addressComponents.addAll(addressComponents);
    }

    /**
     * Example: components 0A and FF joined with separator ':' give 0A:FF.
     */
    public String getFormattedAddress(String separator) {
        return Joiner.on(separator).join(_addressComponents);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MACAddress)) {
            return false;
        }

        MACAddress that = (MACAddress) o;

        if (_addressComponents != null ? !_addressComponents.equals(that._addressComponents)
                                       : that._addressComponents != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return _addressComponents != null ? _addressComponents.hashCode() : 0;
    }

    private final List<String> _addressComponents = Lists.newLinkedList();
}
