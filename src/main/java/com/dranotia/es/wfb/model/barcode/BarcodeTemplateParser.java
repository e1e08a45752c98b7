/*
 * Turns a Java properties stream into barcode templates. A counter key gives how many numbered
 * entries to read. Each entry's name and info are then looked up under keys built from its number,
 * with double quotes removed. Entries whose name is blank or missing are left out, so the result
 * can be shorter than the counter.
 */
package com.dranotia.es.wfb.model.barcode;

import com.google.common.collect.Lists;
import com.dranotia.es.wfb.throwable.TemplateCounterNotFoundException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class BarcodeTemplateParser {

  private static String BARCODE_PROPERTY_PREFIX = "esf.barcodeService.";

  private static String BARCODE_TEMPLATE_COUNTER = "templateCounter";

  private static String BARCODE_INST = "inst.";

  private static String BARCODE_TEMPLATE_NAME = "templateName";

  private static String BARCODE_TEMPLATE_INFO = "barcodeInfo";

  public static Collection<BarcodeTemplate> parse(InputStream stream)
          throws IOException, TemplateCounterNotFoundException {
    Properties properties = new Properties();
    properties.load(stream);
    return parseTemplates(properties);
  }

  private static int getTemplateCount(Properties properties)
          throws TemplateCounterNotFoundException {
    String barcodeTemplateCtr = properties.getProperty(BARCODE_PROPERTY_PREFIX
            + BARCODE_TEMPLATE_COUNTER);
    // Nothing can be read without the counter, so a missing counter key is an error rather than an
    // empty result.
    if (barcodeTemplateCtr == null) {
      throw new TemplateCounterNotFoundException();
    }

    // Quotes are stripped first, so a quoted 3 parses as 3; a non-numeric value throws
    // NumberFormatException.
    return Integer.valueOf(removeDoubleQuotes(properties.getProperty(BARCODE_PROPERTY_PREFIX
            + BARCODE_TEMPLATE_COUNTER)));
  }

  private static Collection<BarcodeTemplate> parseTemplates(
          Properties properties) throws TemplateCounterNotFoundException {
    List<BarcodeTemplate> templates = Lists.newArrayList();
    int templateCount = getTemplateCount(properties);
    // Entries are numbered from 1, so a counter of 3 reads inst.1 through inst.3, and a counter of
    // 0 or below reads nothing.
    for (int i = 1; i <= templateCount; i++) {
      BarcodeTemplate template = parseTemplate(properties, i);
      if (!StringUtils.isBlank(template.getName())) {
        templates.add(parseTemplate(properties, i));
      }
    }
    return templates;
  }

  private static BarcodeTemplate parseTemplate(Properties properties, int templateNumber) {
    System.out.println("Parsing template number " + templateNumber);
    String templateName = removeDoubleQuotes(properties.getProperty(buildTemplateNameKey(templateNumber)));
    String barcodeInfo = removeDoubleQuotes(properties.getProperty(buildTemplateInfoKey(templateNumber)));
    return new BarcodeTemplate(templateName, barcodeInfo);
  }

  private static String removeDoubleQuotes(String stringToProcess) {
    // A null or blank value is returned unchanged, so a missing key stays null and is later
    // treated as a blank name.
    if (!StringUtils.isBlank(stringToProcess)) {
      return stringToProcess.replaceAll("\"", "");
    }
    return stringToProcess;
  }

  private static String buildTemplateNameKey(int templateNumber) {
    return buildTemplateKeyPrefix(templateNumber) + BARCODE_TEMPLATE_NAME;
  }

  private static String buildTemplateInfoKey(int templateNumber) {
    return buildTemplateKeyPrefix(templateNumber) + BARCODE_TEMPLATE_INFO;
  }

  /**
   * For template 2 this yields esf.barcodeService.inst.2., to which templateName or barcodeInfo is
   * appended.
   */
  private static String buildTemplateKeyPrefix(int templateNumber) {
    return BARCODE_PROPERTY_PREFIX + BARCODE_INST + templateNumber + ".";
  }

}
