// Stand-in for the FlexLM Java client's FlexlmConstants (com.macrovision.flexlm); the real library
// is not available to this build. The project implements it but reads none of its constants.
package com.macrovision.flexlm;

public interface FlexlmConstants {
}
