/*
 * Adds a MAC-address host identifier type for the licensing library. It parses MAC=value text into
 * instances and lists the current machine's addresses by asking NetworkInfo for interfaces with
 * valid MAC addresses. isCurrentHost compares this instance's address string with each of those.
 * The text in a license must therefore be formatted exactly like NetworkInfo's formatted address
 * to match.
 */
package com.dranotia.es.wfb.model.license;

import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.HostId;

import java.net.SocketException;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang.StringUtils;

public class MACAddressHostId extends HostId {

    public MACAddressHostId(String macAddress) {
        _macAddress = macAddress;
    }

    @Override
    public boolean isCurrentHost() {
        for (HostId hostId : getCurrentHostIds()) {
            if (hostId != null && hostId.equals(this)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public HostId createNew(String s) throws FlexlmException {
        if (!s.startsWith(getKeyword())) {
            throw new FlexlmException(-504, 1);
        }

        String macAddress = StringUtils.substringAfter(s, getKeyword() + "=");
        if (StringUtils.isBlank(macAddress)) {
            throw new FlexlmException(-503, 2);
        }

        return new MACAddressHostId(macAddress);
    }

    @Override
    public int getType(){
        return TYPE;
    }

    @Override
    public String getKeyword(){
        return KEYWORD;
    }

    @Override
    public HostId[] getCurrentHostIds(){
        Collection<NetworkInfo.NetworkInterfaceInfo> activeInterfaces = Collections.emptyList();
        try {
            activeInterfaces = NetworkInfo.getAllNetworkInterfaceInfosWithValidMACAddresses();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        final HostId[] ids = new HostId[activeInterfaces.size()];
        int index = 0;
        for (NetworkInfo.NetworkInterfaceInfo activeInterface : activeInterfaces) {
            ids[index++] = new MACAddressHostId(activeInterface.getFormattedMACAddress());
        }
        return ids;
    }

    @Override
    public Object getValue(){
        return _macAddress;
    }

    @Override
    public String toString(){
        return getKeyword() + "=" + _macAddress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MACAddressHostId)) {
            return false;
        }
        // Instances must also pass the superclass equality check before their address strings are
        // compared.
        if (!super.equals(o)) {
            return false;
        }

        MACAddressHostId that = (MACAddressHostId) o;

        if (_macAddress != null ? !_macAddress.equals(that._macAddress) : that._macAddress != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return _macAddress != null ? _macAddress.hashCode() : 0;
    }

    private static final int TYPE = 1002;
    private static final String KEYWORD = "MAC";
    private final String _macAddress;
}
