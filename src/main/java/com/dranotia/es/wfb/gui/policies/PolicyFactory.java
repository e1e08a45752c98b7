/*
 * Returns the insertion policy for a task type from one eagerly built singleton. The private
 * constructor registers one shared BranchTaskPolicy and one CaptureTaskPolicy, so every caller
 * asking for those types gets the same stateful object; any other type gets a new
 * NoRestrictionsPolicy on each call.
 */
package com.dranotia.es.wfb.gui.policies;

import java.util.HashMap;

/**
 * PolicyFactory defines static instances of all task policies.
 * 
 * @see TaskPolicy
 * @see BranchTaskPolicy
 */

public class PolicyFactory 
{
  private static PolicyFactory _policyFactory = new PolicyFactory();
  
  private static HashMap<String, TaskPolicy> _policies;
  
  private PolicyFactory() 
  {
    _policies = new HashMap<String, TaskPolicy>();
    _policies.put("BranchTask", new BranchTaskPolicy("BranchTask"));
    _policies.put("Capture", new CaptureTaskPolicy());
  }
  
  public static PolicyFactory getInstance() 
  {
    return _policyFactory;
  }
  
  public TaskPolicy getPolicy(String taskType)
  {
    TaskPolicy policy = _policies.get(taskType);
    if (policy == null) 
    {
      // default; do-nothing task policy
      policy = new NoRestrictionsPolicy();
    }
    return policy;
  }
}
