/*
 * Collects facts about the machine's network interfaces, both for debug logging and for building
 * the list of current MAC-address host IDs. getNetworkInterfaceInfo copies each NetworkInterface
 * into a NetworkInterfaceInfo snapshot. That snapshot's MAC bytes become a MACAddress for
 * comparison, or a formatted string joined with MAC_ADDRESS_SEPARATOR.
 * getAllNetworkInterfaceInfosWithValidMACAddresses keeps only interfaces that have a hardware
 * address and whose address is not in INVALID_MAC_ADDRESSES. Results are built fresh on each call;
 * nothing about the interfaces is cached.
 */
package com.dranotia.es.wfb.model.license;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

public class NetworkInfo {

    /**
     * Appears only in the debug messages below; no connection to this host is made.
     */
    private static String DRANOTIA_ADDRESS = "www.google.com";
    /**
     * Joins the components in getFormattedMACAddress, which MACAddressHostId uses for the current
     * host's addresses. Any change alters every formatted address and so which license host IDs
     * match. It is public and not final, so other code can change it at runtime.
     */
    public static String MAC_ADDRESS_SEPARATOR = ""; 

    /**
     * Logs the interface bound to the local host address first, then every interface with a
     * hardware address, so the active interface can appear twice. Failing to resolve the local
     * host, or a SocketException from the lookup, is logged as no active interface. A
     * SocketException during enumeration is printed and ends the listing.
     */
    public static void printNetworkInfo() {
        try {
            _logger.debug("Active Interface:", Trail.OTHER);
            try {
                NetworkInterface activeInterface = getActiveNetworkInterface();
                if (activeInterface != null) {
                    printNetworkInfo(activeInterface);
                } else {
                    _logger.debug("No active interface capable of reaching " + DRANOTIA_ADDRESS, Trail.OTHER);
                }
            } catch (IOException e) {
                _logger.debug("No active interface capable of reaching " + DRANOTIA_ADDRESS, Trail.OTHER);
            }
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                final NetworkInterface anInterface = interfaces.nextElement();

                // Interfaces with a null or empty hardware address are left out.
                if (anInterface.getHardwareAddress() != null && anInterface.getHardwareAddress().length > 0) {
                    printNetworkInfo(anInterface);
                }
            }

        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new list on each call. Example: an interface reporting six address bytes becomes an
     * info whose MACAddress has six components, and it is kept unless that MACAddress equals an
     * entry of INVALID_MAC_ADDRESSES. A SocketException from enumeration or from reading an
     * interface propagates to the caller.
     */
    public static Collection<NetworkInterfaceInfo> getAllNetworkInterfaceInfosWithValidMACAddresses() throws SocketException {
        List<NetworkInterfaceInfo> validInterfaces = Lists.newArrayList();

        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            final NetworkInterface anInterface = interfaces.nextElement();

            if (anInterface.getHardwareAddress() != null && anInterface.getHardwareAddress().length > 0) {
                final NetworkInterfaceInfo info = getNetworkInterfaceInfo(anInterface);
                // Uses MACAddress equality, so the component count and every hex component must
                // match an entry for the interface to be dropped.
                if (!INVALID_MAC_ADDRESSES.contains(info.getMacAddress())) {
                    validInterfaces.add(info);
                }
            }
        }

        return validInterfaces;
    }

    /**
     * Resolves the local host name to an address and returns the interface bound to it.
     * getByInetAddress returns null when no interface has that address.
     */
    public static NetworkInterface getActiveNetworkInterface() throws IOException {
        InetAddress localAddress = InetAddress.getLocalHost();
        return NetworkInterface.getByInetAddress(localAddress);
    }

    public static void printNetworkInfo(NetworkInterface networkInterface) throws SocketException {
        NetworkInterfaceInfo info = getNetworkInterfaceInfo(networkInterface);
        _logger.debug(info.toString(), Trail.OTHER);
    }

    /**
     * Copies every attribute into a snapshot; any of these interface calls can throw
     * SocketException, which propagates.
     */
    public static NetworkInterfaceInfo getNetworkInterfaceInfo(NetworkInterface networkInterface) throws SocketException {
        NetworkInterfaceInfo info = new NetworkInterfaceInfo();

        info.setName(networkInterface.getName());
        info.setDisplayName(networkInterface.getDisplayName());
        info.setLoopBack(networkInterface.isLoopback());
        info.setMtu(networkInterface.getMTU());
        info.setPointToPoint(networkInterface.isPointToPoint());
        info.setUp(networkInterface.isUp());
        info.setVirtual(networkInterface.isVirtual());
        info.setMacAddressBytes(networkInterface.getHardwareAddress()
                                );
        // Records only whether a parent exists; NetworkInterface reports a parent for
        // subinterfaces.
        info.setHasParent(networkInterface.getParent() != null);
        return info;
    }

    /**
     * Mutable snapshot of one interface, filled by getNetworkInterfaceInfo.
     */
    public static class NetworkInterfaceInfo {

        public String getDisplayName() {
            return _displayName;
        }

        public void setDisplayName(String displayName) {
            _displayName = displayName;
        }

        public String getName() {
            return _name;
        }

        public void setName(String name) {
            _name = name;
        }

        public int getMtu() {
            return _mtu;
        }

        public void setMtu(int mtu) {
            _mtu = mtu;
        }

        public boolean isUp() {
            return _isUp;
        }

        public void setUp(boolean up) {
            _isUp = up;
        }

        public boolean isLoopBack() {
            return _isLoopBack;
        }

        public void setLoopBack(boolean loopBack) {
            _isLoopBack = loopBack;
        }

        public boolean isPointToPoint() {
            return _isPointToPoint;
        }

        public void setPointToPoint(boolean pointToPoint) {
            _isPointToPoint = pointToPoint;
        }

        public boolean isVirtual() {
            return _isVirtual;
        }

        public void setVirtual(boolean virtual) {
            _isVirtual = virtual;
        }

        /**
         * Returns the stored array itself, so a caller that modifies it changes this info's
         * equality and hash.
         */
        public byte[] getMacAddressBytes() {
            return _macAddressBytes;
        }

        public void setMacAddressBytes(byte[] macAddressBytes) {
            _macAddressBytes = macAddressBytes;
        }

        /**
         * Builds a new MACAddress on each call; a null byte array gives an address with no
         * components.
         */
        public MACAddress getMacAddress() {
            return new MACAddress(_macAddressBytes);
        }
        
        public boolean isHasParent() {
          return _hasParent;
        }
      
        public void setHasParent(boolean hasParent) {
          _hasParent = hasParent;
        }
      
        /**
         * Multi-line debug dump using the platform line separator, with the MAC shown in its
         * formatted form.
         */
        @Override
        public String toString() {
            String newline = System.getProperty("line.separator");
            StringBuilder builder = new StringBuilder();
            builder.append("========= Interface [").append(_name).append("] =========").append(newline);
            builder.append("  display name     : ").append(_displayName).append(newline);
            builder.append("  MTU              : ").append(_mtu).append(newline);
            builder.append("  up               : ").append(_isUp).append(newline);
            builder.append("  loopback         : ").append(_isLoopBack).append(newline);
            builder.append("  point to point   : ").append(_isPointToPoint).append(newline);
            builder.append("  virtual          : ").append(_isVirtual).append(newline);
            builder.append("  has parent       : ").append(_hasParent).append(newline);
            builder.append("  MAC address      : ").append(getFormattedMACAddress()).append(newline);

            return builder.toString();
        }

        public String getFormattedMACAddress() {
            return new MACAddress(_macAddressBytes).getFormattedAddress(MAC_ADDRESS_SEPARATOR);
        }

        /**
         * Compares every field except _hasParent; MAC bytes are compared by content rather than by
         * reference.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof NetworkInterfaceInfo)) {
                return false;
            }

            NetworkInterfaceInfo info = (NetworkInterfaceInfo) o;

            if (_isLoopBack != info._isLoopBack) {
                return false;
            }
            if (_isPointToPoint != info._isPointToPoint) {
                return false;
            }
            if (_isUp != info._isUp) {
                return false;
            }
            if (_isVirtual != info._isVirtual) {
                return false;
            }
            if (_mtu != info._mtu) {
                return false;
            }
            if (_displayName != null ? !_displayName.equals(info._displayName) : info._displayName != null) {
                return false;
            }
            if (!Arrays.equals(_macAddressBytes, info._macAddressBytes)) {
                return false;
            }
            if (_name != null ? !_name.equals(info._name) : info._name != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Combines the same fields that equals compares, with the multiplier 31, so equal
            // infos get equal hashes.
            int result = _displayName != null ? _displayName.hashCode() : 0;
            result = 31 * result + (_name != null ? _name.hashCode() : 0);
            result = 31 * result + _mtu;
            result = 31 * result + (_isUp ? 1 : 0);
            result = 31 * result + (_isLoopBack ? 1 : 0);
            result = 31 * result + (_isPointToPoint ? 1 : 0);
            result = 31 * result + (_isVirtual ? 1 : 0);
            result = 31 * result + (_macAddressBytes != null ? Arrays.hashCode(_macAddressBytes) : 0);
            return result;
        }

        private String _displayName;
        private String _name;
        private int _mtu;
        private boolean _isUp;
        private boolean _isLoopBack;
        private boolean _isPointToPoint;
        private boolean _isVirtual;
        private byte[] _macAddressBytes;
        private boolean _hasParent;
    }

    /**
     * Addresses never accepted as host IDs; an interface whose MACAddress equals one of them is
     * dropped when valid interfaces are listed.
     */
    private static final Set<MACAddress> INVALID_MAC_ADDRESSES;

    static {
        Set<MACAddress> addresses = Sets.newHashSet();
        // To match, an interface must produce exactly these uppercase hex components in this order
        // and count.
        addresses.add(new MACAddress(Lists.newArrayList("00", "00", "00", "00", "00", "00", "00", "E0")));
        // Wrapped as unmodifiable so the shared static set cannot change after class
        // initialization.
        INVALID_MAC_ADDRESSES = Collections.unmodifiableSet(addresses);
    }
    
    private static WBLogger _logger = WBLogger.getInstance(NetworkInfo.class);
}
