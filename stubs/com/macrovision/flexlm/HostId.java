// Stand-in for the FlexLM Java client's HostId (com.macrovision.flexlm); the real library is not
// available to this build.
package com.macrovision.flexlm;

/**
 * Identifies a machine a licence is locked to. Subclasses supply the kind of id and its value.
 */
public abstract class HostId {

    public abstract boolean isCurrentHost();

    public abstract HostId createNew(String s) throws FlexlmException;

    public abstract int getType();

    public abstract String getKeyword();

    public abstract HostId[] getCurrentHostIds();

    public abstract Object getValue();

    /**
     * Host ids of the same type agree here; subclasses compare their values.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof HostId && ((HostId) o).getType() == getType();
    }

    @Override
    public int hashCode() {
        return getType();
    }
}
