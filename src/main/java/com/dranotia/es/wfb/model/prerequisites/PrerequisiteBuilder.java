package com.dranotia.es.wfb.model.prerequisites;

import com.dranotia.es.wfb.model.AttributeSet;
import com.dranotia.es.wfb.model.Prerequisite;

/**
 * Convenience type safe builder class for Prerequisite.
 */
public class PrerequisiteBuilder {
  /**
   * Constructor
   * 
   * @param idStr
   * @param categoryIdStr
   * @param helpMsgIdStr
   * @param msgIdStr
   * @param attrsIn
   */
  public PrerequisiteBuilder(String idStr, String categoryIdStr, String helpMsgIdStr, String msgIdStr, AttributeSet<Prerequisite.Attrs> attrsIn) {
    this.id = idStr;
    this.categoryId = categoryIdStr;
    this.helpMsgId = helpMsgIdStr;
    this.msgId = msgIdStr;
    // Cloned so the builder is not affected if the caller later changes attrsIn.
    this.attributes = attrsIn.clone();
  }

  public final String id;
  public final String categoryId;
  public final String helpMsgId;
  public final String msgId;
  public final AttributeSet<Prerequisite.Attrs> attributes;
}
