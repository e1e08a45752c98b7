package com.dranotia.es.wfb.gui.warnings;

import com.dranotia.es.wfb.model.Prerequisite;

import java.util.List;

/**
 * Interface for classes that can create a warning for a prerequisite
 */
public interface PrerequisiteSupplier 
{
   /**
    * An id that represents the scope of the warning.  This could be a
    * taskName, guid or ip address - it depends on the model.
    */
   public String getWarningScopeId();
   
   /**
    * Each prerequisite becomes one warning under the scope returned by getWarningScopeId.
    */
   public List<Prerequisite> getPrerequisites();
}
