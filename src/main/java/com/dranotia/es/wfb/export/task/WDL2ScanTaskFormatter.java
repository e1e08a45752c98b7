package com.dranotia.es.wfb.export.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dranotia.es.wfb.export.workflow.WorkflowExportContext;
import com.dranotia.es.wfb.export.writer.WorkflowSyntaxWriter;
import com.dranotia.es.wfb.export.writer.WorkflowWriterException;
import com.dranotia.es.wfb.generated.ExportElement;
import com.dranotia.es.wfb.generated.ExportStructure;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.BooleanPropertyValue;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;
import com.dranotia.es.wfb.model.tasks.TaskFactory;
import com.dranotia.es.wfb.model.tasks.WorkflowException;
import com.dranotia.es.wfb.model.tasks.exportFunctions.ExportUtilities;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class WDL2ScanTaskFormatter extends WDL2BaseTaskFormatter {

    @Override
    public void formatTask(WorkflowSyntaxWriter writer, WorkflowExportContext context, Task task)
            throws WorkflowException {
        // The element opened here stays open until the end of this method, so properties, nodes
        // and the sub task collector all land inside it; the index task is written after it
        // closes, as a sibling.
        writer.startElement(task.getExportName());
        writer.addAttribute("id", task.getTaskId());

        // The structure is rebuilt on every call, so the index task passed back into this method
        // gets its own tree.
        TaskStructure ts = buildTaskStructure(task);
        formatTaskProperties(writer, ts.rootNode.properties, context);
        exportNodes(writer, task.getTaskId(), ts, false, context);

        // Sub tasks are written under the collector element of the scan task
        Task[] subtasks = task.getSubTasks();
        // No collector element is written when there are no sub tasks; an empty array is expected
        // here, as a null array would fail on length.
        if (subtasks.length > 0) {
            writer.startElement(SUB_TASK_COLLECTOR_NAME);
            for (Task subtask : subtasks) {
                exportSubtask(writer, subtask, context);
            }
            writer.endElement(SUB_TASK_COLLECTOR_NAME);
        }
        writer.endElement(task.getExportName());

        // The index file is written as a separate task following the scan task
        Property createIndexProp = task.getPropertyByExportId("createIndexFile");
        // Only the presence of the property is checked here; whether an index is actually written
        // depends on its value inside createIndexFile.
        if (null != createIndexProp) {
            createIndexFile(writer, task, createIndexProp, context);
        }
    }
  
    /**
     * Represents the blocks of nodes that make up the scan task.
     * <p>
     * The relations for properties are built at run time.
     * <p>
     * This class stores: 1.) other export nodes (sub-nodes); 2.) properties; 3.) a property written as an element;
     * 4.) the task identifier attribute key.
     */
    protected class ExportNode  {

        /**
         * List of properties destined for this node.
         */
        public List<Property> properties = Lists.newArrayList();
        
        /**
         * String name of the node.
         */
        public String nodeName = null;
        
        /**
         * Map subnodes that are contained underneath this node.
         */
        private Map<String, ExportNode> nodeNameToExportNodeMap = Maps.newHashMap();
        
        /**
         * Property intended for an element.
         */
        public Property propertyAsElement = null;

        /**
         * The key to add the index name to when @{link formatExportNodes} is invoked.
         * <p>
         * null = no identifier attribute is written for this node.
         */
        public String taskIdentifierKey = null;

        
        /**
         * Repeated calls with the same name return the same node, so paths that share a prefix
         * merge into one branch instead of duplicating elements.
         */
        public ExportNode getOrCreateExportNode(String name) {
            ExportNode node = getExportNode(name);
            
            if (node == null) {
                node = new ExportNode();
                node.nodeName = name;
                nodeNameToExportNodeMap.put(name, node);
            }

            return node;
        }
        
        public ExportNode getExportNode(String name) {
            return nodeNameToExportNodeMap.get(name);
        }
        
        /**
         * Sub nodes come from a HashMap, so siblings are written in no guaranteed order.
         */
        public Collection<ExportNode> getSubNodes() {
            return nodeNameToExportNodeMap.values();
        }
        
        public String toString() {
            String exportNode = "Export Node: {'name', '" + nodeName + "'}, {'properties', '[";
            for (Property property : properties) {
                exportNode += property.getId() + ", ";
            }
            
            // remove the last ", " from the list of properties.
            if (!properties.isEmpty()) {
                // Drops the trailing ", " that the loop leaves after the last id; on an empty list
                // there is nothing to drop, so the guard avoids cutting into the text.
                exportNode = exportNode.substring(0, exportNode.length() - 2);
            }
            exportNode = exportNode + "]}'";
            
            return exportNode;
        }
    }
    
    /**
     * Identifies the structure of metadata as the content is exported out.
     *
     */
    private class TaskStructure {
        
        /**
         * Root node for the collection of properties to export.
         */
        public ExportNode rootNode = new ExportNode();

        
    }
    
    /**
     * Formats the given nodes, using the part of the task id after the first '.' as identifier for sub tasks.
     * 
     * @param writer
     * @param taskId
     * @param context
     * @param isSubtask
     * @param nodes
     * @throws WorkflowWriterException
     */
    private void formatSubNodes(WorkflowSyntaxWriter writer, String taskId, WorkflowExportContext context, boolean isSubtask,
            Collection<ExportNode> nodes) throws WorkflowWriterException {
        String exportTaskId = taskId;
        // Need to get the node names for sub tasks.
        if (isSubtask) {
            // For sub tasks only the part after the first '.' is used, e.g. "scan.ftp1" becomes
            // "ftp1"; an id without a '.' gives an empty string.
            exportTaskId = StringUtils.substringAfter(exportTaskId, ".");
        }

        // The full task id is passed on unchanged, so every nested level recomputes the same
        // exportTaskId.
        formatExportNodes(writer, taskId, context, isSubtask, nodes, exportTaskId);

    }

    protected void formatExportNodes(WorkflowSyntaxWriter writer, String taskId, WorkflowExportContext context, boolean isSubtask,
            Collection<ExportNode> nodes, String exportTaskId) throws WorkflowWriterException {
        for (ExportNode exportNode : nodes) {

            if (exportNode.propertyAsElement != null) {
                // This node holds a property written as its own xml element
                formatPropertyAsXMLElement(writer, exportNode.propertyAsElement, context, !exportNode.properties.isEmpty(),
                        exportNode.properties);
            
            } else {
                
                // This export node has attributes
                writer.startElement(exportNode.nodeName);

                // This is an identified scan type if there is taskIdentifierKey identified.
                if (exportNode.taskIdentifierKey != null) {
                    // Use the sub task's id if the node belongs to a sub task. Otherwise, just use the name.
                    writer.addAttribute(exportNode.taskIdentifierKey, isSubtask ? exportTaskId : exportNode.nodeName);
                }
                // All attributes are added before any child element, because the writer cannot
                // place attributes on an element once children have started.
                for (Property property : exportNode.properties) {
                    formatPropertyAsXMLAttribute(writer, property, context);
                }

                // The same properties are passed a second time as elements; the subclass
                // formatters decide which form each one actually produces.
                for (Property property : exportNode.properties) {
                    formatPropertyAsXMLElement(writer, property, context, false, null);
                }

                // Recurses into child nodes, so the XML nesting follows the node tree built for
                // the task.
                formatSubNodes(writer, taskId, context, isSubtask, exportNode.getSubNodes());
                writer.endElement(exportNode.nodeName);
            }
        }
    }
   
    private void exportNodes(WorkflowSyntaxWriter writer, String taskId, TaskStructure ts, boolean isSubtask,
            WorkflowExportContext context) throws WorkflowWriterException {
        formatSubNodes(writer, taskId, context, isSubtask, ts.rootNode.getSubNodes());
    }
    
    private TaskStructure buildTaskStructure(Task task) throws WorkflowException {
        
        TaskStructure taskStructure = null;
        ExportStructure exportStructure = task.getExportStructure();
        
        // Without an export structure we fall back to the legacy export nodes
        if (exportStructure != null) {
            // A declared export structure fixes the node tree up front; properties that point at
            // nodes outside it make the build fail.
            taskStructure = buildTaskStructureForMetaExportStructure(exportStructure, task);
        } else {
            taskStructure = analyzeLegacyTask(task);
        }
                
        return taskStructure;
    }

    private TaskStructure buildTaskStructureForMetaExportStructure(ExportStructure exportStructure, Task task) throws WorkflowException {
        
        TaskStructure taskStructure = new TaskStructure();
        
        // Load up the node hierarchy for the xml structure of the task
        for (ExportElement exportElement : exportStructure.getExportElement()) {
            addMetaElementToTaskStructure(taskStructure.rootNode, exportElement);
         }
        
        // Now match up the properties to places within the hierarchy.
        for (Property property : task.getProperties()) {
            
            // If no export node path detected. Set the prop to the root node.
            String exportNode = property.getExportNode(true);
            // A blank export node path puts the property directly on the task element.
            if (org.apache.commons.lang.StringUtils.isBlank(exportNode)) {
                taskStructure.rootNode.properties.add(property);
                continue;
            }
            
            ExportNode node = taskStructure.rootNode;
            
            // If a longer hierarchy path, recurse through each piece. Otherwise, just 
            // set the final endpoint.
            if (exportNode.contains(".")) {
                
                for(String s : org.apache.commons.lang.StringUtils.split(exportNode, ".")) {
                    // Each path segment must already exist in the declared tree; unlike the legacy
                    // path, no node is created here.
                    node = node.getExportNode(s);
                    
                    if (node == null) {
                        throw new WorkflowException("Cannot find node with name ["+s+"] for task ["+task.getTaskType()+"] property ["+property.getId()+"] exportNode ["+exportNode+"]");
                    }
                }

            }  else {

                node = node.getExportNode(exportNode);
                if (node == null) {
                    throw new WorkflowException("Cannot find node with name ["+exportNode+"] for task ["+task.getTaskType()+"] property ["+property.getId()+"] exportNode ["+exportNode+"]");
                }

            }
            
            node.properties.add(property);
        }
        
        return taskStructure;
    }
    
    private void addMetaElementToTaskStructure(ExportNode currentNode, ExportElement element) {
        
        // Elements with the same name at one level merge into one node, and the later element's
        // identifier key wins.
        ExportNode newNode = currentNode.getOrCreateExportNode(element.getName());
        // Store the key of the identifier attribute for this element.
        newNode.taskIdentifierKey = element.getElementIdKey();
        
        for (ExportElement exportElement : element.getExportElement()) {
            addMetaElementToTaskStructure(newNode, exportElement);
        }
        
    }
    
    private TaskStructure analyzeLegacyTask(Task task) {
        TaskStructure ts = new TaskStructure();

        for (Property prop : task.getProperties()) {

            String fullExportNode = prop.getExportNode(true);
            // An empty collector name means the property's node hangs directly under the root.
            String collectorNodeName = "";

            // Take substring of text up to, not including, the slash
            int slashIndex = fullExportNode.indexOf("/");
            if (-1 != slashIndex) {
                collectorNodeName = fullExportNode.substring(0, slashIndex);
            }

            String exportNode = prop.getExportNode(false);

            // This uses the path without the collector (false), while the collector name comes
            // from the full path (true), e.g. "coll/a.b" gives collector "coll" and path "a.b".
            if (exportNode.equals("")) {
                // No export node, so it goes directly in the task element
                ts.rootNode.properties.add(prop);
            } else {

                // Assuming the root node.
                ExportNode node = ts.rootNode;

                // Or we have an xml collector node. Drop property under node with name of
                // the collector.
                if (!org.apache.commons.lang.StringUtils.isBlank(collectorNodeName)) {
                    node = node.getOrCreateExportNode(collectorNodeName);
                }

                // Look for the delimiter '.' if it exists, and recreate the export structure.
                // Otherwise, only a single level of export node is needed.
                if (exportNode.contains(".")) {

                    for (String s : org.apache.commons.lang.StringUtils.split(exportNode, ".")) {
                        node = node.getOrCreateExportNode(s);
                    }
                } else {

                    node = node.getOrCreateExportNode(exportNode);
                    // Only single level legacy nodes get the "ids" identifier attribute; dotted
                    // paths get none.
                    node.taskIdentifierKey = "ids";
                }
                
                if (isWDLElement(prop)) {
                    // WDL element properties get their own child node named by export id, written
                    // as a standalone element instead of an attribute.
                    node = node.getOrCreateExportNode(prop.getExportId());
                    
                    node.propertyAsElement = prop;
                } else {
                    
                    node.properties.add(prop);
                }
            }

        }

        return ts;
    }

    private void exportSubtask(WorkflowSyntaxWriter writer, Task task, WorkflowExportContext context)
            throws WorkflowException {
        TaskStructure ts = buildTaskStructure(task);
        // Sub tasks write only their nodes, with no task element or id attribute, and take their
        // node identifiers from the shortened task id.
        exportNodes(writer, task.getTaskId(), ts, true, context);
    }
 
    // Variables that we should substitute with translated values of the same variable
    private final String[] taskInfoVariables = { "url", "res", "orig", "content", "format", "color", "orient" };
    
    // Variables that cannot be determined by traversing the task info.
    private final String[] otherVars = { "saveToSmb.fileList", "ftp.fileList", "barcode.firstPageTemplates.value", "barcode.otherPageTemplates.value", "coverpage.hardDiskDirectory" };
    
    /**
     * The name of the WDL element that collects the sub tasks directly under the declared task.
     */
    private static final String SUB_TASK_COLLECTOR_NAME = "destinations";
   
    private void createIndexFile(WorkflowSyntaxWriter writer, Task task, Property createIndexProp,
            WorkflowExportContext context) throws WorkflowException {
        PropertyValue contents = null;
        PropertyValue indexType = createIndexProp.getValue();
        String typeStr = indexType.getValueAsString();
        PropertyValue xmlFlag = null;
        // Only "xml" and "csv" produce contents; any other value, for example "none", returns
        // below without writing an index task.
        if (typeStr.equals("xml")) {
            contents = ExportUtilities.createXmlContents(task, "content", taskInfoVariables, otherVars).getValue();
            xmlFlag = new BooleanPropertyValue(true);
        }
        if (typeStr.equals("csv")) {
            contents = ExportUtilities.createCsvContents(task, "content", taskInfoVariables, otherVars).getValue();
            xmlFlag = new BooleanPropertyValue(false);
        }

        if (null == contents)
            return;

        Task indexTask;
        // Only FTP and SMB scan tasks have a matching text file task; any other type writes no
        // index.
        if (task.getTaskType().equals("ScanToFtp")) {
            indexTask = TaskFactory.getInstance().createTask(context.getWorkflow().getPlatform(),
                    "TextFileToFtp");
        } else {
            if (task.getTaskType().equals("ScanToSmb")) {
                indexTask = TaskFactory.getInstance().createTask(context.getWorkflow().getPlatform(),
                        "TextFileToSmb");
            } else {
                return;
            }
        }
        // The index task id is the scan task id with "idx" appended, e.g. "t1" becomes "t1idx".
        indexTask.setTaskId(task.getTaskId() + "idx");

        List<Property> properties = indexTask.getProperties();
        for (Property dst : properties) {
            String exportId = dst.getExportId();
            // Content is skipped here because it is set from the generated contents below.
            if (exportId.equals("content"))
                continue;
            Property src = task.getPropertyByExportId(exportId);
            if (null != src) {
                // Properties marked not to export or composite are left at the index task's own
                // values.
                if (src.hasAttribute(Property.Attrs.DO_NOT_EXPORT)
                        || src.hasAttribute(Property.Attrs.IS_COMPOSITE_PROPERTY))                    
                    continue;
                // The value object is shared with the scan task and not copied.
                dst.setValue(src.getValue());
            }
        }

        //swap in new contents, xml flag and ext string
        Property idxExt = indexTask.getPropertyByExportId("ext");
        // The index type string, "xml" or "csv", is reused as the file extension value.
        idxExt.setValue(indexType);
        
        Property contentsProp = indexTask.getProperty("content");
        contentsProp.setValue(contents);

        //remove createIndex LoopStatement
        Property doNotLoop = indexTask.getPropertyByExportId("createIndexFile");
        if(null != doNotLoop){
            // Setting this to "none" makes the recursive formatTask call skip createIndexFile, so
            // no index-of-index is written.
            doNotLoop.setValue(new StringPropertyValue("none"));
        }
        
        // Add in the xml flag
        Property xmlFileProp = indexTask.getPropertyByExportId("xml");
        if (null != xmlFileProp && null != xmlFlag) {
            xmlFileProp.setValue(xmlFlag);
        }
        
        try {
            // Any WorkflowException is only printed, so a failing index task does not stop the
            // rest of the export.
            formatTask(writer, context, indexTask);
        } catch (WorkflowException e) {
            e.printStackTrace();
        }
    }

    
    
    
}
