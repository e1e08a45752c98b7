/*
 * A value object pairing a prerequisite with the scope id it was raised for. Its equals and
 * hashCode decide when two warnings count as the same, so a HashSet keeps one of each. Equality
 * compares the message id, source type and scope, then one detail chosen by source type: task
 * type, property type or value text. hashCode mixes the same fields in the same order, so equal
 * warnings hash alike.
 */
package com.dranotia.es.wfb.gui.warnings;

import com.dranotia.es.wfb.model.Prerequisite;

/**
 * This warning should be unique in the model based on the prerequisite the scope 
 * (the guid) of the item it belongs to, and the element that is involved in 
 * the warning.
 */
public class PrerequisiteWarning 
{
   private Prerequisite _prerequisite;
   private String _scope;
   
   public String getScope() 
   {
      return _scope;
   }
   
   public PrerequisiteWarning(Prerequisite prereq, String scope)
   {
      _prerequisite = prereq;
      _scope = scope;
   }
   
   @Override
   public boolean equals(Object obj) {
                   if (obj == this) 
                   {
                           return true;
                   }
                   
                   if (!(obj instanceof PrerequisiteWarning))
                   {
                           return false;
                   }
                   
                   PrerequisiteWarning cp = (PrerequisiteWarning) obj;
                   
                   // Throws NullPointerException if the other warning's msg id is null, and the
                   // scope check below does the same for a null scope.
                   if (!cp.getPrerequisite().getMsgId().equals(_prerequisite.getMsgId()))
                   {
                           return false;
                   }
                   
                   // The source types are compared by identity. Once they match, the switch below
                   // can use either side's type.
                   if (cp.getPrerequisite().getSourceType() != _prerequisite.getSourceType())
                   {
                           return false;
                   }
                   
                   if (!cp.getScope().equals(getScope()))
                   {
                           return false;
                   }
                   
                   // Only the detail belonging to this source type is compared. For any other
                   // source type, the three checks above decide equality alone.
                   switch (cp.getPrerequisite().getSourceType())
                   {
                           case SOURCE_IS_TASK:
                                   if (!cp.getPrerequisite().getSourceTask().getTaskType().equals(
                                                   _prerequisite.getSourceTask().getTaskType()))
                                   {
                                           return false;
                                   }
                                   break;
                           case SOURCE_IS_PROPERTY:
                                   if (!cp.getPrerequisite().getSourceProperty().getType().equals(
                                                   _prerequisite.getSourceProperty().getType()))
                                   {
                                           return false;
                                   }
                                   break;
                           case SOURCE_IS_VALUE:
                                   if (!cp.getPrerequisite().getSourcePropertyValue().getValueAsString().equals(
                                                   _prerequisite.getSourcePropertyValue().getValueAsString()))
                                   {
                                           return false;
                                   }
                                   break;
                           default:
                                   break;
                   }
                   
                   return true;
           }
   
   public Prerequisite getPrerequisite() 
   {
      return _prerequisite;
   }
   
   @Override
   public int hashCode() {
           // Uses the usual seed 17 and multiplier 31. For example, after the msg id step the
           // result is 31*17 + h = 527 + h, where h is that id's hash.
           int result = 17;
           int code = _prerequisite.getMsgId().hashCode();
           result = 31 * result + code;
           
           code = _prerequisite.getSourceType().hashCode();
           result = 31 * result + code;
           
           code = getScope().hashCode();
           result = 31 * result + code;
           
           switch (_prerequisite.getSourceType()) 
           {
                   case SOURCE_IS_TASK:
                           code = _prerequisite.getSourceTask().getTaskType().hashCode();
                           break;
                   case SOURCE_IS_PROPERTY:
                           code = _prerequisite.getSourceProperty().getType().hashCode();
                           break;
                   case SOURCE_IS_VALUE:
                           code = _prerequisite.getSourcePropertyValue().getValueAsString().hashCode();
                           break;
                   // For other source types, code still holds the scope hash, so the scope is
                   // mixed in a second time. Equal warnings still hash alike, because they share
                   // scope and type.
                   default:
                           break;
           }
           
           result = 31 * result + code;
           
           return result;
   }
}
