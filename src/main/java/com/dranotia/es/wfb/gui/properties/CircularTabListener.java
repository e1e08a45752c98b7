package com.dranotia.es.wfb.gui.properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Control;

/**
 * Listener that circles traversal from the top to the bottom when traversing a control with a Stack Layout
 * 
 */
public class  CircularTabListener implements TraverseListener
{
  private Control _lastControl;
  private Control _firstControl;

    public CircularTabListener(Control firstControl, Control lastControl)
    {
      _firstControl = firstControl;
      _lastControl = lastControl; 
    }
    
    
        /**
         * Must be added to both the first and the last control; traversal from any other control
         * is left alone.
         */
        public void keyTraversed(TraverseEvent e)
      {
        
          // Tab on the last control wraps to the first, and Shift+Tab on the first wraps to the
          // last. Setting doit to false cancels the default traversal so it does not override the
          // explicit setFocus.
          if ((e.detail == SWT.TRAVERSE_TAB_NEXT))
          {
             Control control = (Control)e.widget;
             if (control == _firstControl)
             {
             //if the control matches the first control, let the tab happen.
               e.doit = true;
             }
             // If the first and last control are the same, this check runs last: doit ends up
             // false and focus stays on that control.
             if (control == _lastControl)
             {
             //on the last control, keep focus here and ignore the tab.
             e.doit = false;
             //give focus back to the first control.
             _firstControl.setFocus();
             }
          }
          if ((e.detail == SWT.TRAVERSE_TAB_PREVIOUS))
          {
             Control control = (Control)e.widget;
             if (control == _firstControl)
             {
             //on the first control, wrap around to the last control
             //instead of moving away.
               e.doit = false;
               _lastControl.setFocus();
             }
             if (control == _lastControl)
             {
               e.doit = true;
             }
          }
        }    
        
      
}
