/*
 * Keeps one shared map from template name to barcode template, reached through getInstance. The
 * map is a tree map, so templates come back in name order. Adding a name that is already present
 * replaces the old template.
 */
package com.dranotia.es.wfb.model.barcode;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class BarcodeTemplateRegistry {

  private BarcodeTemplateRegistry() {
  }

  public static BarcodeTemplateRegistry getInstance() {
    if (_instance == null) {
      _instance = new BarcodeTemplateRegistry();
    }
    return _instance;
  }

  private static BarcodeTemplateRegistry _instance;

  public boolean exists(String name) {
    return _templateMap.containsKey(name);
  }

  public void addTemplate(BarcodeTemplate template) {
    _templateMap.put(template.getName(), template);
  }

  public BarcodeTemplate getTemplate(String name) {
    return _templateMap.get(name);
  }

  public void removeTemplate(String name) {
    _templateMap.remove(name);
  }

  /**
   * The view is read-only but live, so later adds and removes show through it.
   */
  public Collection<BarcodeTemplate> getAllTemplates() {
    return Collections.unmodifiableCollection(_templateMap.values());
  }

  public void clear() {
    _templateMap.clear();
  }

  /**
   * Under natural ordering a tree map throws NullPointerException for a null name, so every lookup
   * and add needs a non-null name.
   */
  private Map<String, BarcodeTemplate> _templateMap = Maps.newTreeMap();

}
