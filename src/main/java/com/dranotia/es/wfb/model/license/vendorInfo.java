/*
 * Supplies the vendor identity that the licensing library's VendorInfo base class asks for: a
 * fixed vendor name, a public key chosen by strength level, and fixed integer arrays for seeds and
 * keys. getPublicKey builds its key from getVendorName, so the two stay paired, and
 * getDefaultStrength names which key is used when no strength is given.
 */
package com.dranotia.es.wfb.model.license;

import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;

public class vendorInfo
  extends VendorInfo
  implements FlexlmConstants
{
  public vendorInfo()
    throws FlexlmException
  {}
  
  public String getVendorName()
  {
    return "dranotia";
  }
  
  public PublicKey getPublicKey(int strength)
  {
    // Only strengths 2, 3 and 4 have a key, and each call builds a new FlexlmPublicKey instance.
    switch (strength)
    {
    case 2: 
      return new FlexlmPublicKey(getVendorName(), "6F9C99355643780EA65F6715727DC062");
    case 3: 
      return new FlexlmPublicKey(getVendorName(), "6EA1A84C682D67961EE74BED3F0922697E7A7EF7C034");
    case 4: 
      return new FlexlmPublicKey(getVendorName(), "6FA4752185A20C44CA455D6F26193A81011A52B0E10D114B02E020F300564F");
    }
    // Any other strength, such as 1 or 5, falls through to null.
    return null;
  }
  
  public int[] getEncryptionSeeds()
  {
    int[] seeds = new int[2];
    seeds[0] = 0;
    seeds[1] = 0;
    return seeds;
  }
  
  public int[] getVendorKeys()
  {
    int[] keys = new int[4];
    keys[0] = 0;
    keys[1] = 0;
    keys[2] = 0;
    keys[3] = 0;
    return keys;
  }
  
  public int[] getCroKeys()
  {
    int[] croKeys = new int[2];
    croKeys[0] = 0;
    croKeys[1] = 0;
    return croKeys;
  }
  
  public int getDefaultStrength()
  {
    // Strength 2 selects the first key in getPublicKey's switch.
    return 2;
  }
}
