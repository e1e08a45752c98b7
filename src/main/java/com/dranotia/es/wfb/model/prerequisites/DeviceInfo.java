package com.dranotia.es.wfb.model.prerequisites;

import java.util.List;
import java.util.Vector;

public class DeviceInfo {
  /**
   * @param id
   *          The feature id string, matching the prerequisite tagid for matches
   * @return the support level of the feature, or NO_SUPPORT if the feature is not listed
   */
  public DeviceFeature.SupportLevel supports(String id) {
    // Linear search over the feature list.
    for (DeviceFeature f : _features) {
      if (id.equals(f.getId())) {
        return f.getSupportLevel();
      }
    }
    return DeviceFeature.SupportLevel.NO_SUPPORT;
  }

  /**
   * @return the id
   */
  public String getId() {
    return _id;
  }

  /**
   * @return the msgId
   */
  public String getMsgId() {
    return _msgId;
  }

 
  /**
   * This is a list of DeviceFeature objects for this device. If a feature
   * does not appear on this list its support level is NO_SUPPORT.
   * 
   * @return the list of features this device has prereq values for
   */
  public List<DeviceFeature> getFeatures() {
    // Returns the internal list, so callers' changes alter this device's features.
    return _features;
  }

  /**
   * Constructor for device info objects.
   * 
   * @param deviceId
   * @param deviceMsgId
   * @param features
   */
  public DeviceInfo(String deviceId, String deviceMsgId, List<DeviceFeature> features) {
    _id = deviceId;
    _msgId = deviceMsgId;

    // Copy the features
    _features = new Vector<DeviceFeature>(features.size());
    for (DeviceFeature f : features) {
      _features.add(f);
    }
  }

  private String _id;
  private String _msgId;
  private Vector<DeviceFeature> _features;
}
