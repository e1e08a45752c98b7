package com.dranotia.es.wfb.gui.panels;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.properties.DescriptorFactory;
import com.dranotia.es.wfb.gui.properties.descriptor.IPropertyDescriptor;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;

import java.util.List;
import java.util.Vector;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.views.properties.PropertySheetCategory;
import org.eclipse.ui.views.properties.PropertySheetEntry;

/**
 * Builds the property sheet categories and entries of a task
 */
public class TaskCategories {


   /**
    * Vector of PropertySheetCategory categories
    */
   Vector<PropertySheetCategory> _categories;


   /**
    * Vector of string category names
    */
   Vector<String> _categoryNames;


   /**
    * The 'destinations' top-level category.
    */
   PropertySheetCategory _destinationsCategory;


   /**
    * WBLogger This class's _logger.
    */
   WBLogger _logger = WBLogger.getInstance(TaskCategories.class);;


   /**
    * Property sheet widget
    */
   Tree _tree;


   /**
    * Read/Write mode
    */
   boolean _readWrite;


   /**
    * Creates an empty instance.
    */
   TaskCategories() {
   }


   /**
    * Constructor
    * 
    * @param task
    *           Task used to load categories
    * @param tree
    *           Tree parent
    * @param readWrite
    *           Read/Write mode, false if read only
    */
   public TaskCategories(Task task, Tree tree, boolean readWrite) {

      checkForNullArgument(task, "The 'task' parameter to the TaskCategories( ) constructor is null");

      checkForNullArgument(tree, "The 'tree' parameter to the TaskCategories( ) constructor is null");

      _tree = tree;
      _readWrite = readWrite;

      // Anonymous subclass whose only change is a tree-shaped toString for debug logging; the
      // buffer is reset on each call.
      _categories = new Vector<PropertySheetCategory>() {


         StringBuffer outputString = new StringBuffer();


         // Prints only category names, indented by depth; entries are not listed despite the name.
         private void getCategoryAndEntriesAsString(int level, PropertySheetCategory category) {

            // Get this category.
            outputString.append(indent(level));
            outputString.append(category.getCategoryName() + "\n");

            // Get the child categories.
            Vector<PropertySheetCategory> childCategories = category.getChildCategories();
            if (childCategories.size() > 0) { // if this category has children, keep digging.
               for (PropertySheetCategory childCategory : childCategories) {
                  getCategoryAndEntriesAsString(level + 1, childCategory);
               }
            }
         }


         private String indent(int level) {

            StringBuffer indentation = new StringBuffer();

            for (int y = 0; y < level; y++) {
               indentation.append("\t");
            }

            return indentation.toString();

         }


         @Override
         public synchronized String toString() {

            outputString = new StringBuffer();

            for (PropertySheetCategory category : _categories) {
               getCategoryAndEntriesAsString(0, category);
            }
            return outputString.toString();
         }
      };


      _categoryNames = new Vector<String>();

      // Called last, because it needs the tree, mode, category vector and name list already set.
      createCategoriesAndEntriesForTask(task);
   }


   /**
    * Returns a vector of property sheet categories.
    * 
    * @return The vector of categories
    */
   public Vector<PropertySheetCategory> asVector() {
      _logger.debug("asVector() is returning:\n" + _categories, Trail.TASKCATEGORIES);
      return _categories;
   }


   /**
    * Checks if a category exists
    * 
    * @param categoryName
    *           String category name to look for
    * @param task
    *           Task to do it in
    * @return boolean true if exists, false if not
    */
   boolean categoryExists(String categoryName, Task task) {
      boolean exists = getCategory(categoryName, task) != null;
      _logger.debug("Category \"" + categoryName + "\" " + (exists ? "exists." : "does not exist."),
            Trail.TASKCATEGORIES);
      return exists;
   }


   /**
    * Creates categories and entries for a task
    * 
    * @param task
    *           Task to create them for
    */
   public void createCategoriesAndEntriesForTask(Task task) {

      checkForNullArgument(task, "The 'task' parameter to createCategoriesAndEntriesForTask( ) is null");

      PropertySheetCategory category = null;

      // Subtask category - parent of the property categories of a subtask.
      PropertySheetCategory subtaskCategory = null;

      // Create or look up the 'destinations' category if this task can have subtasks.
      getDestinationsCategory(task);

      // Is this a subtask?
      // If so, get its subtask category; the categories of its
      // properties are added beneath it.
      // Otherwise, process the subtasks first.
      if (task.hasAttribute(Task.Attributes.IS_SUB_TASK)) {
         // For a subtask reached through the parent's recursion, _destinationsCategory is the
         // parent's; a subtask processed on its own with no such category fails when it is added.
         subtaskCategory = getSubtaskCategory(task);
      } else { // Not a subtask, then do we have subtasks to work with?
         if (taskCanHaveSubtasks(task)) { // Yes.
            // Get the information we need from each subtask.
            for (Task subtask : task.getSubTasks()) {
               // Subtasks are handled first, so their categories appear under destinations before
               // the parent's own property categories.
               createCategoriesAndEntriesForTask(subtask);
            }
         }
      }

      // Iterate through getProperties( ) and add them as PropertySheetEntry to the proper category.
      List<Property> properties = task.getProperties();

      for (int x = 0; x < properties.size(); x++) {

         Property property = properties.get(x);

         // Sub-properties and hidden properties get no entry, descriptor or editor.
         if (!property.hasAttribute(Property.Attrs.IS_SUB_PROPERTY)
               && !property.hasAttribute(Property.Attrs.IS_HIDDEN_FROM_USER)) {

            // Get the descriptor.
            DescriptorFactory descriptorFactory = DescriptorFactory.getInstance();
            IPropertyDescriptor propertyDescriptor = descriptorFactory.getDescriptor(task, property);

            // Get the editor from the descriptor.
            CellEditor cellEditor = propertyDescriptor.createPropertyEditor(_tree);

            // Editors are created for read-only sheets too, only disabled.
            cellEditor.getControl().setEnabled(_readWrite);

            cellEditor.activate();

            TreeEditor treeEditor = new TreeEditor(_tree);

            // Now, just create an entry.
            _logger.debug("Creating PropertySheetEntry for: \"" + getString(property.getUserLabel()) + "\".",
                  Trail.TASKCATEGORIES);

            PropertySheetEntry entry = new PropertySheetEntry();
            entry.setDescriptor(propertyDescriptor);
            entry.setEditor(cellEditor);
            entry.setTreeEditor(treeEditor);

            // Get the value from the descriptor.
            PropertyValue propertyValue = propertyDescriptor.getValue();

            // Set the value in the editor.
            if (propertyValue != null) {
               cellEditor.setValue(propertyValue);
            }

            // get the category name using the property category id.
            String categoryName = getString("category." + property.getCategoryId() + ".label");
            // Lookup is scoped by task id, so equal category names under different subtasks stay
            // separate.
            if (!categoryExists(categoryName, task)) {
               category = createCategory(categoryName, propertyDescriptor);
               // subtaskCategory is non-null here because it was set in the subtask branch above
               // under the same condition.
               if (task.hasAttribute(Task.Attributes.IS_SUB_TASK)) {
                  subtaskCategory.addChild(category);
               } else {
                  _categories.addElement(category);
               }
            } else {
               category = getCategory(categoryName, task);
            }

            // Now add this entry to the category.
            _logger.debug("Adding PropertySheetEntry: \"" + getString(property.getUserLabel()) + "\" "
                  + "to category: \"" +
                  categoryName + "\" ", Trail.TASKCATEGORIES);
            category.addChild(entry);
         }
      }

   }


   /**
    * Creates a property sheet category using its name
    * 
    * @param categoryName
    *           String name of the category
    * @return PropertySheetCategory that was created
    */
   PropertySheetCategory createCategory(String categoryName) {
      return createCategory(categoryName, null);
   }


   /**
    * Creates a property sheet category using its name and a given property descriptor
    * 
    * @param categoryName
    *           String name of category to create
    * @param descriptor
    *           IPropertyDescriptor descriptor to use
    * @return PropertySheetCategory category that was created
    */
   PropertySheetCategory createCategory(String categoryName, IPropertyDescriptor descriptor) {

      checkForNullArgument(categoryName, "The categoryName parameter is null");

      _logger.debug("Creating PropertySheetCategory: \"" + categoryName + "\".", Trail.TASKCATEGORIES);

      PropertySheetCategory category = new PropertySheetCategory(categoryName);

      if (descriptor != null) {
         // The category takes its expansion and task id from the first property that creates it;
         // later properties in the same category do not change them.
         boolean openAtStart = descriptor.getPropertyGroup().isOpenAtStart();
         category.setAutoExpand(openAtStart);
         category.setIsExpanded(openAtStart);
         category.setTaskId(descriptor.getTask().getTaskId());
      }

      return category;
   }


   /**
    * Creates an empty destination category
    */
   public void createEmptyDestination() {
      String categoryName = getString("propertysheet.destinations.empty");
      _logger.debug("Creating category: \"" + categoryName + "\".", Trail.TASKCATEGORIES);
      _destinationsCategory.addChild(new PropertySheetCategory(categoryName));
   }


   /**
    * Gets a category using its name
    * 
    * @param categoryName
    *           String name of category to find
    * @param task
    *           Task to do within
    * @return PropertySheetCategory that was found
    */
   public PropertySheetCategory getCategory(String categoryName, Task task) {
      if (task == null) {
         return null;
      } else {
         checkForNullArgument(categoryName, "The 'categoryName' parameter to getCategory( ) is null");
         return getCategory(categoryName, _categories, task);
      }
   }


   /**
    * Gets a category from a vector of categories
    * 
    * @param categoryName
    *           String name of category to find
    * @param categories
    *           Vector of categories to look through
    * @param task
    *           Task to do within
    * @return PropertySheetCategory that is found
    */
   PropertySheetCategory getCategory(String categoryName, Vector<PropertySheetCategory> categories, Task task) {

      PropertySheetCategory foundCategory = null;

      for (PropertySheetCategory category : categories) {
         String taskId = category.getTaskId();
         // A category with a task id matches only the same task; one without a task id matches any
         // task by name alone.
         if (taskId != null && taskId.equals(task.getTaskId())
               && category.getCategoryName().equals(categoryName)
               || taskId == null && category.getCategoryName().equals(categoryName)) {
            foundCategory = category;
            break;
         } else { // check children categories
            Vector<PropertySheetCategory> children = category.getChildCategories();
            if (children.size() > 0) {
               // Depth-first; the first match in vector order wins.
               foundCategory = getCategory(categoryName, children, task);
               if (foundCategory != null) {
                  break;
               }
            }
         }
      }
      return foundCategory;
   }


   /**
    * Gets or creates the destinations category if the task can have subtasks.
    * 
    * @param task
    *           Task to do within
    */
   void getDestinationsCategory(Task task) {
      String categoryName = getString("category." + task.getTaskType() + ".subtasks.label");

      if (taskCanHaveSubtasks(task)) {
         if (!categoryExists(categoryName, task)) {
            _destinationsCategory = createCategory(categoryName);
            saveCategory(_destinationsCategory);
            // A container task with no subtasks gets one placeholder child so the destinations
            // category is not empty.
            if (task.getSubTasks().length == 0) {
               createEmptyDestination();
            }
         } else { // Already exists.
            // Reusing the existing category keeps recursive calls from creating a second
            // destinations node.
            _destinationsCategory = getCategory(categoryName, task);
         }
      }
   }


   /**
    * Gets a subtask category given a task
    * 
    * @param task
    *           Task to do within
    * @return PropertySheetCategory that is the destination category.
    */
   PropertySheetCategory getSubtaskCategory(Task task) {

      // The subtask category is named after the task's user label.
      String categoryName = task.getUserLabel();

      PropertySheetCategory subtaskCategory = null;

      // if we haven't already created a category for this subtask,
      // go for it!
      if (!categoryExists(categoryName, task)) {
         _logger.debug("Creating category: \"" + categoryName + "\".", Trail.TASKCATEGORIES);
         subtaskCategory = new PropertySheetCategory(categoryName);
         // Collapsed by default, unlike property categories, whose expansion follows their
         // property group.
         subtaskCategory.setAutoExpand(false); // Collapsed by default
         subtaskCategory.setTaskId(task.getTaskId());
         subtaskCategory.setDestination(true);
         _destinationsCategory.addChild(subtaskCategory);
         // The name is recorded here, but the category goes under destinations rather than into
         // _categories.
         _categoryNames.addElement(categoryName);
      } else { // Already exists.
         subtaskCategory = getCategory(categoryName, task);
      }

      return subtaskCategory;
   }


   /**
    * Adds a category to the save category vector
    * 
    * @param category
    *           PropertySheetCategory to save
    */
   private void saveCategory(PropertySheetCategory category) {
      _logger.debug("Saving category: \"" + category.getCategoryName() + "\".", Trail.TASKCATEGORIES);
      _categoryNames.addElement(category.getCategoryName());
      _categories.addElement(category);
   }


   /**
    * Determines if a given task can have subtasks
    * 
    * @param task
    *           Task to check for subtasks in
    * @return boolean true if it can, false if not
    */
   boolean taskCanHaveSubtasks(Task task) {
      boolean possibleSubtasks = false;
      String[] validSubtaskTypes = task.getValidSubtaskTypes();

      // A null or empty list of valid subtask types both mean the task cannot have subtasks.
      if (validSubtaskTypes != null && validSubtaskTypes.length > 0) {
         possibleSubtasks = true;
      }
      _logger.debug("Task: \"" + task.getUserLabel() + "\" " + (possibleSubtasks ? "can" : "cannot")
            + " have subtasks.", Trail.TASKCATEGORIES);
      return possibleSubtasks;
   }


   /**
    * Check if task has subtasks
    * 
    * @param task
    *           Task to check for subtasks
    * @return boolean true if it has, false if not
    */
   boolean taskHasSubtasks(Task task) {
      boolean hasSubtasks = task.getSubTasks().length > 0;
      _logger.debug("Task: \"" + task.getUserLabel() + "\" " + (hasSubtasks ? "has" : "does not have")
            + " subtasks.",
            Trail.TASKCATEGORIES);
      return hasSubtasks;
   }


   /**
    * Removes a destination category
    * 
    * @param task
    *           Task to do within
    */
   public void removeDestination(Task task) {
      // Returns the subtask category.
      PropertySheetCategory subtaskCategory = getCategory(task.getUserLabel(), task);
      _destinationsCategory.removeChildCategory(subtaskCategory);
   }


   /**
    * Gets a resorce bundle string for a given key
    * 
    * @param key
    *           String key for the resource bundle
    * @return String from the resource bundle
    */
   String getString(String key) {
      return Messages.getString(key);
   }


   /**
    * Checks for null argument
    * 
    * @param objectToCheck
    *           Object to check for nulls
    * @param errorMessage
    *           String message to show if found
    * @throws NullPointerException, if it is null
    */
   void checkForNullArgument(Object objectToCheck, String errorMessage) throws NullPointerException {
      if (objectToCheck == null) {
         throw new NullPointerException(errorMessage);
      } else {
         return;
      }
   }
}
