/*
 * Holds one barcode template's name and info string, both fixed at construction.
 */
package com.dranotia.es.wfb.model.barcode;

public class BarcodeTemplate {

  private String _name;

  private String _barcodeInfo;

  public BarcodeTemplate(String name, String barcodeInfo) {
    _name = name;
    _barcodeInfo = barcodeInfo;
  }

  public String getName() {
    return _name;
  }

  public String getBarcodeInfo() {
    return _barcodeInfo;
  }

}
