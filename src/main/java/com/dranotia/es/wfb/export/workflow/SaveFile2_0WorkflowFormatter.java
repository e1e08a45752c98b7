/*
 * Builds the 2.0 save file as an in-memory tree of Castor-generated Meta objects rather than
 * through a syntax writer, and getBytes marshals that tree into indented XML bytes. startWorkflow
 * fills the MetaProfile with schema, expiration, vendor, barcode template and workflow data. It
 * must run before any processTaskNode call, because each node is added to the MetaWorkflow that
 * startWorkflow creates. processTaskNode opens one MetaNode per non-system node, and formatTask,
 * served by this object acting as its own TaskFormatter, appends the converted task to that open
 * node. Image properties from tasks passed to formatTask and from system tasks are queued as zip
 * entries in the context's SaveFileWriterInfo.
 */
package com.dranotia.es.wfb.export.workflow;

import com.dranotia.es.wfb.export.task.TaskFormatter;
import com.dranotia.es.wfb.export.writer.WorkflowSyntaxWriter;
import com.dranotia.es.wfb.export.writer.WorkflowWriterException;
import com.dranotia.es.wfb.generated.MetaBarcodeTemplate;
import com.dranotia.es.wfb.generated.MetaBranch;
import com.dranotia.es.wfb.generated.MetaBranchSource;
import com.dranotia.es.wfb.generated.MetaConditional;
import com.dranotia.es.wfb.generated.MetaNextNode;
import com.dranotia.es.wfb.generated.MetaNode;
import com.dranotia.es.wfb.generated.MetaProfile;
import com.dranotia.es.wfb.generated.MetaProperty;
import com.dranotia.es.wfb.generated.MetaPropertyValue;
import com.dranotia.es.wfb.generated.MetaTask;
import com.dranotia.es.wfb.generated.MetaVectoredPropertyValue;
import com.dranotia.es.wfb.generated.MetaVendorInfo;
import com.dranotia.es.wfb.generated.MetaWorkflow;
import com.dranotia.es.wfb.generated.types.MetaConditionalExpressionType;
import com.dranotia.es.wfb.generated.types.MetaMobileNetworkRestriction;
import com.dranotia.es.wfb.generated.types.MetaPlatformType;
import com.dranotia.es.wfb.gui.SCLoader;
import com.dranotia.es.wfb.model.MobileNetworkRestriction;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.barcode.BarcodeTemplate;
import com.dranotia.es.wfb.model.barcode.BarcodeTemplateRegistry;
import com.dranotia.es.wfb.model.navigation.TaskGraphTraversalAdapter;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.navigation.conditionals.Conditional;
import com.dranotia.es.wfb.model.navigation.paths.Path;
import com.dranotia.es.wfb.model.properties.BooleanPropertyValue;
import com.dranotia.es.wfb.model.properties.ImageProperty;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.VectoredPropertyValue;
import com.dranotia.es.wfb.model.tasks.SystemTask;
import com.dranotia.es.wfb.model.tasks.WorkflowException;
import com.dranotia.es.wfb.model.variables.Variable;
import com.dranotia.es.wfb.saveFile.SaveFileEntry;
import com.dranotia.es.wfb.saveFile.SaveFileWriterInfo;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import org.exolab.castor.types.Date;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.XMLContext;

public class SaveFile2_0WorkflowFormatter extends WorkflowFormatter implements TaskGraphTraversalAdapter, TaskFormatter {

	public SaveFile2_0WorkflowFormatter(WorkflowExportContext workflowExportContext) {
		// No syntax writer is passed, because the output here comes from marshalling _metaProfile
		// in getBytes.
		super(null, workflowExportContext);
	}


	/**
	 * @see com.dranotia.es.wfb.export.workflow.WorkflowFormatter#getBytes()
	 */
	@Override
	protected byte[] getBytes() throws WorkflowWriterException {
		
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		// No charset is given, so the platform default encoding applies to the marshalled XML.
		Writer writer = new OutputStreamWriter(byteOut);
		try {
			XMLContext xmlConext = new XMLContext();
			xmlConext.setProperty("org.exolab.castor.indent", true);
			Marshaller marshaller = xmlConext.createMarshaller();
			marshaller.setWriter(writer);	
			// The whole profile is marshalled at once, so this must follow the traversal; nodes
			// added after this call are not in the bytes.
			marshaller.marshal(_metaProfile);
			// Closing the writer flushes the encoder's buffered characters into byteOut. Without
			// this step, toByteArray could return truncated XML.
			writer.close();			
		}
		catch (Exception e) {
			// Any failure, whether from marshalling or from I/O, is reported as a
			// WorkflowWriterException.
			throw new WorkflowWriterException(e);
		}
		
		return byteOut.toByteArray();
	}

	/**
	 * @see com.dranotia.es.wfb.export.workflow.WorkflowFormatter#getTaskNodeFormatAdapter()
	 */
	@Override
	protected TaskGraphTraversalAdapter getTaskNodeFormatAdapter() {
		return this;
	}

	/**
	 * @see com.dranotia.es.wfb.export.workflow.WorkflowFormatter#startWorkflow()
	 */
	@Override
	protected void startWorkflow() throws WorkflowException {
		// populateWorkflowAttributes creates the MetaWorkflow that processTaskNode later adds
		// nodes to.
		populateProfileAttributes();		
		populateVendorInfo();
		populateBarcodeTemplates();
		populateWorkflowAttributes();		
	}

	private void populateProfileAttributes() {

		Workflow workflow = getWorkflowExportContext().getWorkflow();
		
		_metaProfile.setSchemaVersion("2.0");
		_metaProfile.setSocoBuildNumber(SCLoader.getInstance().getBuildNum());
		
		PropertyValue solutionExpirationDateValue = workflow.getSystemProperty("solutionExpirationDate").getValue();
		if (solutionExpirationDateValue != null) {
			// The stored value is cast to java.util.Date and converted to a Castor Date. When the
			// property has no value, the expiration date is left unset.
			Date solutionExpirationDate = new Date((java.util.Date)solutionExpirationDateValue.getValue());
			_metaProfile.setSolutionExpirationDate(solutionExpirationDate);
		}
		String solutionExpirationMessage = workflow.getSystemProperty("solutionExpirationMessage").getValueAsString();
		_metaProfile.setSolutionExpirationMessage(solutionExpirationMessage);

		PropertyValue isSolutionSavableValue = workflow.getSystemProperty("isSolutionSavable").getValue();
		if (isSolutionSavableValue != null) {
			// The value must be a BooleanPropertyValue, or this cast throws a ClassCastException.
			_metaProfile.setSolutionIsSavable(((BooleanPropertyValue)isSolutionSavableValue).getValueAsBoolean());
		}
		
		// The network restriction is written only for mobile workflows.
		if (workflow.getPlatform() == Platform.MOBILE) {
			PropertyValue mobileNetworkRestrictionValue = workflow.getSystemProperty("mobileNetworkRestriction").getValue();

			if (mobileNetworkRestrictionValue != null) {
				// valueOf throws IllegalArgumentException if the stored string is not a
				// MobileNetworkRestriction constant name. That name is then handed to
				// MetaMobileNetworkRestriction.fromValue, so the generated type must accept the
				// same names.
				MobileNetworkRestriction mEnum = MobileNetworkRestriction.valueOf(mobileNetworkRestrictionValue.getValueAsString());
				_metaProfile.setMobileNetworkRestriction(MetaMobileNetworkRestriction.fromValue(mEnum.name()));
			}
		}
	}

	private void populateBarcodeTemplates() {

		// Templates come from the global registry, not from the workflow, and each one becomes one
		// MetaBarcodeTemplate in registry iteration order.
		Iterator<BarcodeTemplate> barcodeTemplates = BarcodeTemplateRegistry.getInstance().getAllTemplates().iterator();
		while (barcodeTemplates.hasNext()) {
			BarcodeTemplate barcodeTemplate = barcodeTemplates.next();
			MetaBarcodeTemplate metaBarcodeTemplate = new MetaBarcodeTemplate();
			metaBarcodeTemplate.setName(barcodeTemplate.getName());
			metaBarcodeTemplate.setBarcodeInfo(barcodeTemplate.getBarcodeInfo());
			_metaProfile.addMetaBarcodeTemplate(metaBarcodeTemplate);			
		}
	}

	private void populateWorkflowAttributes() {

		Workflow workflow = getWorkflowExportContext().getWorkflow();

		MetaWorkflow metaWorkflow = new MetaWorkflow();
		// The platform's toString() must match a MetaPlatformType value for fromValue to map it.
		metaWorkflow.setPlatform(MetaPlatformType.fromValue(workflow.getPlatform().toString()));
		metaWorkflow.setVersion(workflow.getSystemProperty("version").getValueAsString());
		metaWorkflow.setDescription(workflow.getSystemProperty("appDesc").getValueAsString());
		metaWorkflow.setName(workflow.getSystemProperty("appName").getValueAsString());	
		metaWorkflow.setNextIdServiceId(Integer.valueOf(workflow.getNextId()));
		// Attaching the MetaWorkflow here is what lets processTaskNode call
		// getMetaWorkflow().addMetaNode.
		_metaProfile.setMetaWorkflow(metaWorkflow);
	}

	private void populateVendorInfo() {

		Workflow workflow = getWorkflowExportContext().getWorkflow();
		MetaVendorInfo metaVendorInfo = new MetaVendorInfo();
		metaVendorInfo.setEmail(workflow.getSystemProperty("vendorEmail").getValueAsString());
		metaVendorInfo.setName(workflow.getSystemProperty("vendorName").getValueAsString());
		metaVendorInfo.setPhone(workflow.getSystemProperty("vendorPhone").getValueAsString());
		metaVendorInfo.setPrefix(workflow.getSystemProperty("vendorPrefix").getValueAsString());
		metaVendorInfo.setWebsite(workflow.getSystemProperty("vendorWebsite").getValueAsString());
		_metaProfile.setMetaVendorInfo(metaVendorInfo);
	}

	/**
	 * @see com.dranotia.es.wfb.export.workflow.WorkflowFormatter#endWorkflow()
	 */
	@Override
	protected void endWorkflow() throws WorkflowException {
		
	}

	/**
	 * @see com.dranotia.es.wfb.export.workflow.WorkflowFormatter#getTaskFormatter(com.dranotia.es.wfb.model.Task)
	 */
	@Override
	protected TaskFormatter getTaskFormatter(Task task) {
		// Every task, of any type, is formatted by this object itself.
		return getDefaultTaskFormatter();
	}

	/**
	 * @see com.dranotia.es.wfb.export.workflow.WorkflowFormatter#getDefaultTaskFormatter()
	 */
	@Override
	protected TaskFormatter getDefaultTaskFormatter() {
		return this;
	}

	/**
	 * @see com.dranotia.es.wfb.export.task.TaskFormatter#formatTask(com.dranotia.es.wfb.export.writer.WorkflowSyntaxWriter, com.dranotia.es.wfb.export.workflow.WorkflowExportContext,
	 * com.dranotia.es.wfb.model.Task)
	 */
	public void formatTask(WorkflowSyntaxWriter writer, WorkflowExportContext workflowExportContext, Task task) throws WorkflowException {
		// Converts the task with its properties, tags it with its order in the open node, attaches
		// it, copies its direct sub-tasks under it, and queues its image files.
		MetaTask metaTask = createMetaTaskFromTask(task);				
		// Post-increment: the first task in a node gets order 0 and leaves the counter at 1.
		metaTask.setOrderWithinNode(_currentPositionWithinNode++);
		// _metaCurrentNode is set only inside processTaskNode, so task formatting depends on a
		// node being open there.
		_metaCurrentNode.addMetaTask(metaTask);
		formatSubTasks(metaTask, task);
		writeImageProperties(workflowExportContext, task);		
	}

	
	/**
	 * Only ImageProperty values that carry a SaveFileEntry are queued; other properties and image
	 * properties without an entry are passed over.
	 */
	private void writeImageProperties(WorkflowExportContext workflowExportContext, Task task) {
		SaveFileWriterInfo saveFileWriterInfo = workflowExportContext.getSaveFileWriterInfo();
		Iterator<Property> itr = task.getProperties().iterator();
		while (itr.hasNext()) {
			Property property = itr.next();
			if (property instanceof ImageProperty) {
				ImageProperty imageProperty = (ImageProperty)property;
				SaveFileEntry saveFileEntry = imageProperty.getSaveFileEntry();
				if (saveFileEntry != null) {
					saveFileWriterInfo.addZipFileEntry(saveFileEntry);
				}
			}
		}
	}

	/**
	 * Copies the id, type, user label and the written properties. Sub-tasks are not visited here;
	 * formatSubTasks adds them separately.
	 */
	private MetaTask createMetaTaskFromTask(Task task) {
		MetaTask metaTask = new MetaTask();
		metaTask.setId(task.getTaskId());
		metaTask.setTaskType(task.getTaskType());
		metaTask.setUserLabel(task.getUserLabel());
		addMetaPropertiesToMetaTask(metaTask, task);
		return metaTask;
	}

	private void addMetaPropertiesToMetaTask(MetaTask metaTask, Task task) {
		Iterator<Property> itr = task.getProperties().iterator();
		while (itr.hasNext()) {
			Property property = itr.next();
			
			PropertyValue propertyValue = property.getValue();
			
			//don't write out default values, but allow empty string values
			if (propertyValue == null || propertyValue.isBoxDefault()) {
				continue;
			}
			
			MetaProperty metaProperty = new MetaProperty();
			metaTask.addMetaProperty(metaProperty);
			metaProperty.setId(property.getId());
			
			// A vectored value becomes a list of indexed entries, and any other value becomes a
			// single MetaPropertyValue.
			if (propertyValue.isVectoredValue()) {
				addMetaVectoredPropertyToMetaProperty(metaProperty, (VectoredPropertyValue)propertyValue);
			}
			else {
				addMetaPropertyValueToMetaProperty(metaProperty, propertyValue);
			}
			
		}
	}

	private void addMetaVectoredPropertyToMetaProperty(MetaProperty metaProperty, VectoredPropertyValue vectoredPropertyValue) {
		List<PropertyValue> propertyValues = vectoredPropertyValue.getValueAsVector();
		// The index is the list position. For example, a vector holding "a" and "b" yields index 0
		// with "a" and index 1 with "b".
		for (int i = 0, size = propertyValues.size(); i < size; i++) {
			PropertyValue propertyValue = propertyValues.get(i);
			MetaVectoredPropertyValue metaVectoredPropertyValue = new MetaVectoredPropertyValue();
			metaVectoredPropertyValue.setIndex(i);
			metaVectoredPropertyValue.setPropertyValue(propertyValue.getValueAsString());
			metaProperty.addMetaVectoredPropertyValue(metaVectoredPropertyValue);						
		}
	}

	private void addMetaPropertyValueToMetaProperty(MetaProperty metaProperty, PropertyValue propertyValue) {
		MetaPropertyValue metaPropertyValue = new MetaPropertyValue();
		metaPropertyValue.setValue(propertyValue.getValueAsString());
		metaProperty.setMetaPropertyValue(metaPropertyValue);		
	}


	/**
	 * Each direct sub-task becomes a child MetaTask with its own properties. These children get no
	 * orderWithinNode and no image entries.
	 */
	private void formatSubTasks(MetaTask parentMetaTask, Task parentTask) {
		for (Task subTask : parentTask.getSubTasks()) {
			MetaTask metaTask = createMetaTaskFromTask(subTask);
			parentMetaTask.addMetaTask(metaTask);
		}
	}

	/**
	 * @see com.dranotia.es.wfb.model.navigation.TaskGraphTraversalAdapter#processTaskNode(com.dranotia.es.wfb.model.navigation.TaskNode)
	 */
	public void processTaskNode(TaskNode taskNode) throws WorkflowException {
		// System tasks add no node; only their image files are queued.
		if (taskNode.getTask() instanceof SystemTask) {
			writeImageProperties(getWorkflowExportContext(), taskNode.getTask());
			return;
		}

		_metaCurrentNode = new MetaNode();
		// The position counter restarts at 0 for each node.
		_currentPositionWithinNode = 0;
		formatTask(taskNode.getTask());
		
		_metaCurrentNode.setNodeId(taskNode.getTaskNodeId());
		_metaCurrentNode.setMetaNextNode(createNextNode(taskNode));
		// The node is added before its embedded nodes are processed, so it comes before them in
		// the workflow's node list.
		_metaProfile.getMetaWorkflow().addMetaNode(_metaCurrentNode);
		
		processEmbeddedNodes(taskNode);
		
		// Clears the open node once this node and everything embedded in it are finished.
		_metaCurrentNode = null;
	}


	private void processEmbeddedNodes(TaskNode taskNode) throws WorkflowException {
		
		if (taskNode.getEmbeddedPath().getNextNode() != null) {
			// This must come before the loop, because each recursive processTaskNode call replaces
			// _metaCurrentNode and then sets it to null.
			_metaCurrentNode.setEmbeddedNextNodeId(taskNode.getEmbeddedPath().getNextNode().getTaskNodeId());
			//recursively traverse the task tree
			for (TaskNode embeddedTaskNode : taskNode.getEmbeddedTaskFlow().getNodes()) {
				// Each embedded node becomes its own MetaNode in the same workflow, instead of
				// adding tasks to the host node.
				processTaskNode(embeddedTaskNode);
			}
		}
		
	}

	/**
	 * Records the default next node id when there is a default child. For a multi-exit node it
	 * also records a branch source, with its optional source variable and one branch per path.
	 */
	private MetaNextNode createNextNode(TaskNode taskNode) {

		MetaNextNode metaNextNode = new MetaNextNode();

		if (taskNode.getDefaultChildNode() != null) {
			metaNextNode.setDefaultNextNodeId(taskNode.getDefaultChildNode().getTaskNodeId());
		}
		
		
		if (taskNode.getNavigationType().isMultiExit()) {
			MetaBranchSource metaBranchSource = new MetaBranchSource();
			metaNextNode.setMetaBranchSource(metaBranchSource);
			
			// The branch source carries variable and task ids only when the node has a navigator
			// source variable.
			if (taskNode.getNavigatorSourceVariable() != null) {
				Variable navigatorSourceVariable = taskNode.getNavigatorSourceVariable();
				metaBranchSource.setVariableId(navigatorSourceVariable.getId());
				metaBranchSource.setTaskId(navigatorSourceVariable.getTaskId());
			}
			
			Iterator<Path> itr = taskNode.getConditionalPaths().iterator();
			while (itr.hasNext()) {
				Path path = itr.next();
				// A branch is written for every path, including a path with no conditionals.
				MetaBranch metaBranch = new MetaBranch();
				metaBranchSource.addMetaBranch(metaBranch);
				
				metaBranch.setBranchName(path.getUserLabel());				
				metaBranch.setBranchId(path.getId());
				
				Iterator<Conditional> condItr = path.getConditionals().iterator();
				while (condItr.hasNext()) {
					Conditional conditional = condItr.next();
					MetaConditional metaConditional = new MetaConditional();
					metaBranch.addMetaConditional(metaConditional);
					
					metaConditional.setRightHandValue(conditional.getRightHandValue());
					// The expression is written using toString(), which must match a
					// MetaConditionalExpressionType value.
					metaConditional.setExpression(MetaConditionalExpressionType.fromValue(conditional.getExpression().toString()));
				}		
				
				// A path with no next node produces a branch with no mapped node id.
				if (path.getNextNode() != null) {
					metaBranch.setMappedNodeId(path.getNextNode().getTaskNodeId());
				}
			}			
		}
		
		return metaNextNode;
	}

	
	/**
	 * The root of the tree that startWorkflow and processTaskNode fill in and getBytes marshals.
	 */
	private MetaProfile _metaProfile = new MetaProfile();
	/**
	 * The node that formatTask currently appends to. It is set only during processTaskNode and
	 * null outside it.
	 */
	private MetaNode _metaCurrentNode;
	/**
	 * The order for the next top-level task in the open node, reset to 0 for each node.
	 */
	private long _currentPositionWithinNode;

}
