// Stand-in for the FlexLM Java client's Feature (com.macrovision.flexlm); the real library is not
// available to this build. The stand-in never checks a feature out, so nothing implements it.
package com.macrovision.flexlm;

/**
 * A checked-out licence feature.
 */
public interface Feature {

    /**
     * "dd-MMM-yyyy", or "permanent".
     */
    String getExpirationDate();

    /**
     * "DEMO" for a trial licence.
     */
    String getHostIdString();
}
