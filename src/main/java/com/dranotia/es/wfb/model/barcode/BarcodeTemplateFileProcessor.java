/*
 * Reads barcode templates from a properties stream through the parser and records which of their
 * names the shared registry already holds. The caller can then add them with registerTemplates.
 * The duplicate check runs once, in the constructor, so getDuplicates reflects the registry only
 * as it was at that moment.
 */
package com.dranotia.es.wfb.model.barcode;

import com.google.common.collect.Lists;
import com.dranotia.es.wfb.throwable.TemplateCounterNotFoundException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class BarcodeTemplateFileProcessor {

  public BarcodeTemplateFileProcessor(InputStream stream) throws IOException,
          TemplateCounterNotFoundException {
    _templates = Collections.unmodifiableList(Lists.newArrayList(BarcodeTemplateParser.parse(stream)));
    // Must follow the parse, and runs before anything from this stream is registered.
    identifyDuplicateTemplateNames();
  }

  public Collection<BarcodeTemplate> getDuplicates() {
    return Collections.unmodifiableCollection(_duplicates);
  }

  /**
   * Replaces any registered template that has the same name.
   */
  public void registerTemplates() {
    BarcodeTemplateRegistry registry = BarcodeTemplateRegistry.getInstance();
    for (BarcodeTemplate template : _templates) {
      registry.addTemplate(template);
    }
  }

  private void identifyDuplicateTemplateNames() {
    BarcodeTemplateRegistry registry = BarcodeTemplateRegistry.getInstance();
    for (BarcodeTemplate template : _templates) {
      if (registry.exists(template.getName())) {
        _duplicates.add(template);
      }
    }
  }

  private List<BarcodeTemplate> _templates;

  private List<BarcodeTemplate> _duplicates = Lists.newArrayList();

}
