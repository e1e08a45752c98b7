package com.dranotia.es.wfb.gui.panels;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.model.Task;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.views.properties.PropertySheetViewer;

/**
 * Manages property sheets
 */
public class PropertySheetManager
{

   /**
    * Cache of active property sheets and proxies for put-aside ones
    */
   public class PropertySheetCache
   {

      /**
       * Placeholder for a property sheet that has been put aside
       */
      private class PropertySheetProxy
      {

         /**
          * Currently expanded categories
          */
         private Vector<String> _expandedCategories;

         /**
          * WBLogger This class's _logger.
          */
         private WBLogger _logger = WBLogger.getInstance(PropertySheetProxy.class);

         /**
          * Task task
          */
         private Task _task;

         /**
          * Integer number of times used
          */
         private Integer _usageCount;

         /**
          * Constructor
          * 
          * @param task
          *           Task task represented
          * @param propertySheet
          *           PropertySheetViewer property sheet
          * @param usageCount
          *           Integer usage count
          */
         public PropertySheetProxy(Task task, PropertySheetViewer propertySheet, Integer usageCount)
         {
            // Created before saveExpandedCategories runs, which appends to it; only top-level
            // category names are kept, not the state of nested categories.
            _expandedCategories = new Vector<String>();

            _task = task;
            setUsageCount(usageCount);
            saveExpandedCategories(propertySheet);
         }

         /**
          * Gets property sheet
          * 
          * @return PropertySheetViewer that was retreived
          */
         public PropertySheetViewer getPropertySheet()
         {
            // Builds a fresh viewer through the enclosing manager, so it takes whatever parent
            // composite and tool bar the manager holds at this moment, not the ones used when the
            // sheet was put aside.
            PropertySheetViewer propertySheetViewer = createPropertySheet(_task);

            // expand categories and make them visible
            setExpandedCategories(propertySheetViewer);
            // Validation runs after the rebuilt sheet is expanded, so its results apply to the
            // viewer that will be shown.
            ModelFacade.getInstance().validate();

            return propertySheetViewer;
         }

         /**
          * Gets the usage count
          * 
          * @return Integer number of times used
          */
         public Integer getUsageCount()
         {
            return _usageCount;
         }

         /**
          * Remembers the names of the expanded top-level categories
          * 
          * @param propertySheet
          *           PropertySheetViewer property sheet
          */
         private void saveExpandedCategories(PropertySheetViewer propertySheet)
         {
            // Assumes the viewer's control is a Tree; any other control type throws
            // ClassCastException here.
            Tree tree = (Tree) propertySheet.getControl();

            // Save expanded categories
            // /////////////////////////////////////
            TreeItem[] treeItems = tree.getItems();
            for (int x = 0; x < treeItems.length; ++x)
            {
               TreeItem ti = treeItems[x];
               if (ti.getExpanded())
               {
                  _logger.debug("Saving expanded category: " + ti.getText(), Trail.PANELS, Trail.PROPERTYPANEL);
                  _expandedCategories.addElement(ti.getText());
               }
            }
         }

         /**
          * Restores the saved expansion state of the top-level categories
          * 
          * @param propertySheetViewer
          *           PropertySheetViewer Property sheet viewer to set the expanded categories on
          */
         private void setExpandedCategories(PropertySheetViewer propertySheetViewer)
         {
            Tree tree = (Tree) propertySheetViewer.getControl();

            // Set expanded categories
            // /////////////////////////////////////
            TreeItem[] treeItems = tree.getItems();
            for (int y = 0; y < treeItems.length; y++)
            {
               TreeItem ti = treeItems[y];
               _logger.debug("Checking " + ti.getText() + " for expansion.", Trail.PANELS, Trail.PROPERTYPANEL);
               // Matching is by displayed text, so two top-level categories with the same label
               // share one expansion state.
               if (_expandedCategories.contains(ti.getText()))
               {
                  ti.setExpanded(true);
                  _logger.debug(ti.getText() + " is expanded.", Trail.PANELS, Trail.PROPERTYPANEL);
               } else
               {
                  // Collapses explicitly, so a category that opens at start by default stays
                  // closed if it was closed when put aside.
                  ti.setExpanded(false);
                  _logger.debug(ti.getText() + " is NOT expanded.", Trail.PANELS, Trail.PROPERTYPANEL);
               }
            }
         }

         /**
          * Sets the usage count
          * 
          * @param usageCount
          *           Integer usage count
          */
         public void setUsageCount(Integer usageCount)
         {
            _usageCount = usageCount;
         }

      }

      /**
       * Active property sheets
       */
      private LinkedHashMap<Task, PropertySheetViewer> _activePropertySheets;

      /**
       * WBLogger This class's _logger.
       */
      private WBLogger _logger = WBLogger.getInstance(PropertySheetCache.class);

      /**
       * Table of property sheet proxies
       */
      private Hashtable<Task, PropertySheetProxy> _propertySheetProxies;

      /**
       * Table of property sheet usage data
       */
      private LinkedHashMap<Task, Integer> _usageData;

      /**
       * Constructor
       */
      public PropertySheetCache()
      {
         _activePropertySheets = new LinkedHashMap<Task, PropertySheetViewer>();
         _propertySheetProxies = new Hashtable<Task, PropertySheetProxy>();
         _usageData = new LinkedHashMap<Task, Integer>();
      }

      /**
       * Adds a property sheet to the cache
       * 
       * @param task
       *           Task task represented
       * @param propertySheetViewer
       *           PropertySheetViewer the property sheet
       */
      public void addPropertySheet(Task task, PropertySheetViewer propertySheetViewer)
      {

         // The size is read before the check, so the limit test below counts the sheet about to be
         // added.
         int currentCacheSize = _activePropertySheets.size();

         _logger.debug("Current number of property sheets in cache: " + currentCacheSize, Trail.PANELS,
               Trail.PROPERTYPANEL);

         // Don't let the cache exceed its size limit.
         if (!_activePropertySheets.containsKey(task))
         {
            _logger.debug("The cache did not contain the property sheet for: " + task.getUserLabel(), Trail.PANELS,
                  Trail.PROPERTYPANEL);
            // currentCacheSize + 1 because the cache is being checked before a
            // property sheet is added to it.
            if (currentCacheSize + 1 > 10)
            {
               _logger.debug("The current cache size + 1 exceeded the GuiConstants.CACHE_SIZE_LIMIT.", Trail.PANELS,
                     Trail.PROPERTYPANEL);
               // Evicts the most used task, not the least used; the task being added is never
               // picked.
               Task mostUsedTask = chooseMostUsedTask(task);
               // Goes through the manager's cache field rather than this, which is the same object
               // only while the manager owns exactly one cache.
               _propertySheetCache.putAsidePropertySheet(mostUsedTask);
            }

            _activePropertySheets.put(task, propertySheetViewer);
            _logger.debug("The property sheet for task " + task.getUserLabel() + " was added to the cache.",
                  Trail.PANELS, Trail.PROPERTYPANEL);
         } else
         {
            _logger
                  .debug("The property sheet for task " + task.getUserLabel() + " was already in the cache.",
                        Trail.PANELS,
                        Trail.PROPERTYPANEL);
         }
      }

      /**
       * Chooses the most used task
       * 
       * @param currentTask
       *           Task current task
       * @return Task most used task
       */
      private Task chooseMostUsedTask(Task currentTask)
      {
         Task mostUsedTask = null;
         int highmark = 0;
         int usage = 0;

         Set<Task> tasks = _activePropertySheets.keySet();

         for (Task task : tasks)
         {
            if (task != null && task != currentTask)
            {
               // Throws NullPointerException if an active task has no usage entry, which can
               // happen when a sheet was added without a later updateUsageData call.
               usage = (_usageData.get(task)).intValue();
               _logger.debug("PropertySheetCache: Task '" + task.getUserLabel() + "' usage: " + usage, Trail.PANELS,
                     Trail.PROPERTYPANEL);
               // Sets the first eligible task as the starting mark, so zero counts can still be
               // chosen; ties keep the earliest task in insertion order.
               if (mostUsedTask == null)
               {
                  mostUsedTask = task;
                  highmark = usage;
               }
               if (usage > highmark)
               {
                  highmark = usage;
                  mostUsedTask = task;
               }
            }
         }
         // Throws NullPointerException when no task other than the current one is active.
         _logger.debug("The most used task is: " + mostUsedTask.getUserLabel(), Trail.PANELS, Trail.PROPERTYPANEL);
         return mostUsedTask;
      }

      /**
       * Gets a property sheet
       * 
       * @param task
       *           Task to get from
       * @return PropertySheetViewer that was gotten
       */
      public PropertySheetViewer getPropertySheet(Task task)
      {

         PropertySheetViewer propertySheetViewer = _activePropertySheets.get(task);

         if (propertySheetViewer == null)
         {
            _logger
                  .debug("getPropertySheet() could not find property sheet in cache for task: " + task.getUserLabel(),
                        Trail.PANELS, Trail.PROPERTYPANEL);
            // On a cache miss, a put-aside proxy is turned back into a live viewer; if there is no
            // proxy, null is returned and the caller creates a new sheet.
            PropertySheetProxy propertySheetProxy = _propertySheetProxies.get(task);
            if (propertySheetProxy != null)
            {
               _logger.debug("getPropertySheet() checking for property sheet placeholder for task: "
                     + task.getUserLabel(), Trail.PANELS, Trail.PROPERTYPANEL);
               // Property sheet proxy was found.
               // Recreate property sheet from saved property sheet proxy.
               propertySheetViewer = propertySheetProxy.getPropertySheet();
               // Remove proxy from proxies table while it is active..
               _propertySheetProxies.remove(task);
               // Add property sheet to cache.
               addPropertySheet(task, propertySheetViewer);
               // Copy the usage count from the proxy to cache record.
               _usageData.put(task, propertySheetProxy.getUsageCount());
            }
         } else
         {
            _logger.debug("PropertySheetCache:getPropertySheet() found property sheet in cache.", Trail.PANELS,
                  Trail.PROPERTYPANEL);
         }
         if (propertySheetViewer != null)
         {
            // Every successful lookup, hit or restore, raises the viewer's update count by one.
            propertySheetViewer.setUpdateCount(propertySheetViewer.getUpdateCount() + 1);
         }
         return propertySheetViewer;
      }

      /**
       * Increases the usage count of a task, starting at 1
       * 
       * @param task
       *           Task to increase the usage count of
       */
      private void increaseUsageCount(Task task)
      {
         Integer usageCount = _usageData.get(task);

         if (usageCount == null)
         {
            // need to initialize usage count
            _usageData.put(task, new Integer(1));
         } else
         {
            _usageData.put(task, new Integer(usageCount.intValue() + 1));
         }
      }

      /**
       * Puts aside a property sheet
       * 
       * @param task
       *           Task to put the property sheet of aside
       */
      public void putAsidePropertySheet(Task task)
      {
         PropertySheetViewer propertySheet = _activePropertySheets.get(task);
         // Throws NullPointerException if the task has no usage entry, and a missing active sheet
         // fails at dispose below.
         Integer usageCount = _usageData.get(task).intValue();
         // The proxy must be built before dispose, because it reads the expanded categories from
         // the live tree.
         _propertySheetProxies.put(task, new PropertySheetProxy(task, propertySheet, usageCount));
         _activePropertySheets.remove(task);
         _usageData.remove(task);
         // After this the task has only a proxy; its widgets are gone and getPropertySheet
         // rebuilds them.
         propertySheet.dispose();
         _logger.debug("Put aside property sheet for task: " + task.getUserLabel(), Trail.PANELS, Trail.PROPERTYPANEL);
      }

      /**
       * Removes all property sheets
       */
      public void removeAllPropertySheets()
      {
         // Null viewers are skipped; proxies hold no widgets, so clearing them needs no dispose.
         Iterator<PropertySheetViewer> iterator = _activePropertySheets.values().iterator();

         while (iterator.hasNext())
         {
            PropertySheetViewer propertySheet = iterator.next();
            if (propertySheet != null)
            {
               propertySheet.dispose();
            }
         }

         _activePropertySheets.clear();
         _propertySheetProxies.clear();
         _usageData.clear();
      }

      /**
       * Removes a property sheet
       * 
       * @param task
       *           Task to remove property sheet of
       */
      public void removePropertySheet(Task task)
      {
         PropertySheetViewer propertySheet = _activePropertySheets.get(task);

         // A task with only a proxy is left alone, so its proxy survives and can be restored
         // later.
         if (propertySheet != null)
         {
            propertySheet.dispose();
            _activePropertySheets.remove(task);
            _usageData.remove(task);
            _logger.debug("removed property sheet for task: " + task.getUserLabel(), Trail.PANELS, Trail.PROPERTYPANEL);
         }
      }

      /**
       * Updates usage data of a property sheet
       * 
       * @param task
       *           Task to update usage data of
       */
      public void updateUsageData(Task task)
      {
         Integer usageCount = _usageData.get(task);

         if (usageCount != null)
         {
            _usageData.put(task, new Integer(usageCount.intValue() + 1));
         } else
         {
            // A first use records 0, so a freshly created sheet counts 0 and reaches 1 on its
            // second request.
            _usageData.put(task, new Integer(0));
         }
      }
   }

   /**
    * PropertySheetManager property sheet manager
    */
   private static PropertySheetManager _propertySheetManager;

   /**
    * Gets an instance of PropertySheetManager
    * 
    * @return PropertySheetManager instance
    */
   public static PropertySheetManager getInstance()
   {
      // Lazy singleton without synchronization; it expects to be reached only from the UI thread.
      if (_propertySheetManager == null)
      {
         _propertySheetManager = new PropertySheetManager();
      }
      return _propertySheetManager;
   }

   /**
    * WBLogger This class's _logger.
    */
   private WBLogger _logger = WBLogger.getInstance(PropertySheetManager.class);;

   /**
    * Parent composite
    */
   private Composite _parentComposite;

   /**
    * Property sheet cache
    */
   private PropertySheetCache _propertySheetCache;

   /**
    * Tool bar
    */
   private ToolBar _toolBar;

   /**
    * Constructor
    */
   private PropertySheetManager()
   {
      _propertySheetCache = new PropertySheetCache();
   }

   /**
    * Gets a property sheet
    * 
    * @param parentComposite
    *           Parent composite
    * @param task
    *           Task to get property sheet from
    * @param toolBar
    *           Tool bar to get property sheet from
    * @return PropertySheetViewer that was gotten
    */
   public PropertySheetViewer getPropertySheet(Composite parentComposite, Task task, ToolBar toolBar)
   {

      if (parentComposite == null)
      {
         throw new NullPointerException("The parentComposite parameter is null.");
      }

      if (task == null)
      {
         throw new NullPointerException("The task parameter is null.");
      }

      // Stored for later creation, including rebuilds from proxies, which use the most recent
      // composite and tool bar passed in.
      _parentComposite = parentComposite;
      _toolBar = toolBar;

      PropertySheetViewer propertySheetViewer;

      // check the cache
      propertySheetViewer = _propertySheetCache.getPropertySheet(task);

      if (propertySheetViewer == null)
      {
         propertySheetViewer = createPropertySheet(task);
         _propertySheetCache.addPropertySheet(task, propertySheetViewer);
      }

      // Runs after any add, so the usage entry exists for every active task when the next eviction
      // scans them.
      _propertySheetCache.updateUsageData(task);

      return propertySheetViewer;
   }

   /**
    * Removes all property sheets
    */
   public void removeAllPropertySheets()
   {
      _propertySheetCache.removeAllPropertySheets();
   }

   /**
    * Removes a property sheet
    * 
    * @param task
    *           Task to remove associated property sheet of
    */
   public void removePropertySheet(Task task)
   {
      _propertySheetCache.removePropertySheet(task);
   }

   /**
    * Creates a property sheet
    * 
    * @param task
    *           Task to create property sheet from
    * @return PropertySheetViewer that was created
    */
   private PropertySheetViewer createPropertySheet(Task task)
   {
      PropertySheetFactory propertySheetFactory = PropertySheetFactory.getInstance();

      // The true argument is passed the same way for every sheet, including rebuilt ones.
      PropertySheetViewer propertySheetViewer = propertySheetFactory.createPropertySheet(_parentComposite, _toolBar,
            task, true);

      return propertySheetViewer;
   }
}
