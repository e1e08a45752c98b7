/*
 * Builds a workflow task model from generated task metadata and then serves as an observable node
 * holding properties, variables, prerequisites and an ordered list of subtasks. initialize must
 * run before most getters, because they read the stored metadata. It maps the metadata into this
 * object in a fixed order: platform, attribute flags, properties with their paired variables,
 * declared variables, valid subtask types, subtask nodes, the optional mediator, prerequisites and
 * wrapper names. Observers hear of added subtasks, renames and property changes forwarded through
 * update. validate clears one shared error list and refills it with property, mediator,
 * variable-reference and subtask errors.
 */
package com.dranotia.es.wfb.model.tasks;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.generated.ExportStructure;
import com.dranotia.es.wfb.generated.PropertyGroup;
import com.dranotia.es.wfb.generated.Propertylist;
import com.dranotia.es.wfb.generated.Subtasknode;
import com.dranotia.es.wfb.generated.Validsubtask;
import com.dranotia.es.wfb.generated.VariableGroup;
import com.dranotia.es.wfb.gui.warnings.TaskRelationshipRules;
import com.dranotia.es.wfb.model.AttributeSet;
import com.dranotia.es.wfb.model.ClassCreationUtility;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Prerequisite;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.VariableIntent;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.WorkflowConstants;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.prerequisites.PrerequisiteFactory;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyFactory;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.PropertyValueError;
import com.dranotia.es.wfb.model.properties.TaskProperty;
import com.dranotia.es.wfb.model.properties.TaskPropertyGroup;
import com.dranotia.es.wfb.model.variables.TaskVariable;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * This class is the wrapper around the Task which
 * contains all the relevant information for the
 * Task meta data. Basic properties of a Task are shared
 * across all classes and get set in here.
 */
public class CoreTask extends Observable implements Task,
TaskRelationshipRules, Observer {

	private WBLogger _logger = WBLogger.getInstance(CoreTask.class);

	/**
	 * the id of this task
	 */
	protected String _id;

	/**
	 * Holds one boolean flag per Task.Attributes value; initializeAttributes sets the five flags
	 * read from metadata, and hasAttribute reads them.
	 */
	protected AttributeSet<Task.Attributes> _attributes;

	/*
	 * variable which tracks the task's parent(applicable in sub-task case only).
	 */
	protected Task _parentTask;

	/*
	 * variable tracks the task's parent ID (applicable in sub-task case only).
	 */
	protected String _parentTaskId;

	/**
	 * set of string ids of all task types which are allowable sub tasks of this
	 * task. If this is empty, then no sub tasks are allowed.
	 */
	protected Set<String> _validSubTaskTypes = null;

	/**
	 * the set of all defined sub task nodes
	 */
	protected Set<String> _definedSubTaskNodes = Sets.newHashSet();

	/**
	 * the list of all prerequisites
	 */
	protected List<Prerequisite> _prerequisites;

	/**
	 * the list of all properties used by this task
	 */
	protected List<Property> _properties;

	/**
	 * references to all the sub tasks, kept in order
	 */
	private Vector<Task> _subTasks;
	private String _userLabel; // label given by the user
	/**
	 * Set to true by update when a TaskProperty reports a change, and read by getPropertyErrors.
	 */
	private boolean _valuesChanged;

	/**
	 * Stores every variable this task provides, both property-paired and metadata-declared; the
	 * getters filter it by intent or by branchability.
	 */
	private VariableManager _variableManager = new VariableManager();

	/**
	 * a set containing all the variables referenced by this task
	 */
	private Set<Variable> _variablesReferenced;

	/**
	 * a workflow reference which anchors this task into the workflow.
	 */
	protected Workflow _workflow = null;

	/**
	 * the task node
	 */
	private TaskNode _taskNode = null;

	/**
	 * the set of names of wrapper tasks supported by this task
	 */
	private Set<String> _supportedWrapperTaskNames = Sets.newHashSet();

	/**
	 * the errors found by the last validation of this task
	 */
	protected final List<ValidationError> _validationErrors = Lists.newArrayList();

	/**
	 * Optional; when present, validateProperties adds the errors from its check to this task's
	 * errors.
	 */
	private TaskMediator _taskMediator = null;
	//The metadata for this task
	private com.dranotia.es.wfb.generated.Task _taskMetaData;

	// which platform this is supported on
	private Platform _supportedPlatform;

	/**
	 * default constructor.
	 */
	public CoreTask() {
		// An empty id keeps update from forwarding property changes until setTaskId assigns a real
		// one.
		_id = "";
		_attributes = new AttributeSet<Task.Attributes>(Task.Attributes.values());
		// A tree set keeps the valid subtask types sorted, so getValidSubtaskTypes returns them in
		// natural string order.
		_validSubTaskTypes = Sets.newTreeSet();
		_properties = Lists.newArrayList();
		_prerequisites = Lists.newArrayList();
		_subTasks = new Vector<Task>();
        _parentTaskId = "";
        _valuesChanged = false;
        _variablesReferenced = Sets.newHashSet();
	}

	@Override
	public void initialize(com.dranotia.es.wfb.generated.Task taskMetaData) {
		// Kept so later getters such as getTaskType, getRunner and getExportName can read it;
		// calling them before initialize throws a NullPointerException.
		_taskMetaData = taskMetaData;
		// The metadata platform is matched by constant name, so a name with no Platform
		// counterpart makes Enum.valueOf throw IllegalArgumentException.
		setSupportedPlatform(Platform.valueOf(taskMetaData.getPlatform().name()));
		// Attributes must be set before properties and variables, because their id building checks
		// IS_SUB_TASK, and before valid subtasks, because addValidSubtask drops types when
		// CAN_BE_SUBTASKED is false.
		initializeAttributes(taskMetaData);
		initializeProperties(taskMetaData);
		initializeVariables(taskMetaData);
		initializeValidSubTasks(taskMetaData);
		initializeSubTaskNodes(taskMetaData);
		initializeTaskMediator(taskMetaData);
		initializePrerequisites(taskMetaData);
		initializeSupportedWrapperTaskNames(taskMetaData);
	}

	private void initializeProperties(com.dranotia.es.wfb.generated.Task taskMetaData) {
		Propertylist propertylist = taskMetaData.getPropertylist();
		if (propertylist != null) {
			for (PropertyGroup metaPropertyGroup : propertylist.getPropertyGroup()) {
				// One group object is created per metadata group and shared by every property in
				// it, so the group label can later be compared in
				// buildSecureEmailSubtaskVariableId.
				com.dranotia.es.wfb.model.properties.PropertyGroup propertyGroup = new TaskPropertyGroup(metaPropertyGroup.getOpenAtStart(), metaPropertyGroup.getLabel());
				for (com.dranotia.es.wfb.generated.Property metaProperty : metaPropertyGroup.getProperty()) {
					// The factory supplies the property by id; the export node and name are then
					// copied onto it from the metadata.
					Property property = PropertyFactory.getInstance().getProperty(metaProperty.getId());
					property.setPropertyGroup(propertyGroup);
					property.setExportNode(metaProperty.getExportNode());
					property.setExportName(metaProperty.getExportName());
					// The custom value export id is applied only when it is non-blank and the
					// property is a TaskProperty; otherwise it is dropped.
					if (!StringUtils.isBlank(metaProperty.getCustomValueExportId()) &&
							(property instanceof TaskProperty)) {
						((TaskProperty) property).setCustomValueExportId(metaProperty.getCustomValueExportId());
					}
					addProperty(property);
					// A user-variable property gets a paired TaskVariable; the two reference each
					// other, and the STANDARD intent makes the variable appear in
					// getVariablesProvided.
					if (property.hasAttribute(Property.Attrs.IS_USER_VARIABLE)) {
						String variableId = buildVariableIdString(property);
						TaskVariable pairedVariable = new TaskVariable(this, variableId, WorkflowConstants.VARIABLE_TYPE.USER, metaProperty.getIsBranchable());
						pairedVariable.setVariableIntent(VariableIntent.STANDARD);
						if (property.hasAttribute(Property.Attrs.CAN_USE_VARIABLE_AS_PASSWORD)) {
							pairedVariable.setAttribute(Variable.Attrs.CAN_USE_AS_PASSWORD, true);
						}
                        pairedVariable.setPairedProperty(property);
                        property.setPairedVariable(pairedVariable);
						addVariableProvided(pairedVariable);
					}
				}
			}
		}
	}

	/**
	 * Chooses the id scheme in three cases: a subtask whose export name equals secureEmailSubtask
	 * (case-insensitively), any other subtask, or a non-subtask.
	 */
	String buildVariableIdString(Property property) {

		final String SECUREEMAILSUBTASK = "secureEmailSubtask";
		if (hasAttribute(Attributes.IS_SUB_TASK)
				&& this.getExportName().equalsIgnoreCase(SECUREEMAILSUBTASK)) {
			return buildSecureEmailSubtaskVariableId(property);
		} else if (hasAttribute(Attributes.IS_SUB_TASK)) {
			return buildSubtaskVariableId(property);
		} else {
			return buildRegularVariableId(property);
		}
	}

	/**
	 * Only properties in a group labelled security (case-insensitively) get a node prefix.
	 * Example: node "a.secureEmail.b.c" and export id "pin" scrub to "c", giving "c.pin", or
	 * "c.pin.value" for a WDL element. Every other property keeps its bare export id.
	 */
	String buildSecureEmailSubtaskVariableId(Property property) {
		String exportNode = property.getExportNode(false);
		String variableId = property.getExportId();

		final String SECURITY = "security";

		if (property.getPropertyGroup().getLabel().equalsIgnoreCase(SECURITY)) {

			final String SECUREEMAIL = "secureEmail";
			// If the node is exactly the prefix it scrubs to "", and the length check below then
			// leaves out the leading dot.
			exportNode = scrubUnwantedPrefix(exportNode, SECUREEMAIL);

			StringBuilder builder = new StringBuilder();
			builder.append(exportNode);
			if (builder.length() > 0) {
				builder.append(".");
			}
			builder.append(variableId);
			if (property.hasAttribute(Property.Attrs.EXPORT_AS_WDL_ELEMENT)) {
				builder.append(".value");
			}
			variableId = builder.toString();
		}
		return variableId;
	}

	/**
	 * Returns the text after the last "." that follows the first occurrence of the prefix.
	 * Example: "a.secureEmail.b.c" becomes ".b.c", then "b.c", then "c". Text without the prefix
	 * comes back unchanged.
	 */
	String scrubUnwantedPrefix(String text, String unwantedPrefix) {
		int indexOfPrefix = text.indexOf(unwantedPrefix);
		if (indexOfPrefix >= 0) {
			// drop everything up to and including the first occurrence of the prefix,
			// then keep stripping leading text up to each remaining "." delimiter
			return scrubUnwantedPrefix(text.substring(indexOfPrefix + unwantedPrefix.length()), ".");
		}

		// prefix was not found, return text.
		return text;
	}

	/**
	 * Subtask ids carry no node prefix, so they are the property's bare export id.
	 */
	String buildSubtaskVariableId(Property property) {
		return property.getExportId();
	}

	/**
	 * Example: node "settings" and id "port" give "settings.port", or "settings.port.value" when
	 * the property exports as a WDL element; an empty node leaves just "port".
	 */
	String buildRegularVariableId(Property property) {
		String variableId = property.getExportId();
		String exportNode = property.getExportNode(false);
		if (exportNode.length() > 0) {
			if (property.hasAttribute(Property.Attrs.EXPORT_AS_WDL_ELEMENT)) {
				variableId = exportNode + "." + variableId + ".value";
			} else {
				variableId = exportNode + "." + variableId;
			}
		}
		return variableId;
	}

	/**
	 * Declared variables with blank ids are skipped. A non-blank export node prefixes the id only
	 * for non-subtasks, matching the rule in buildRegularVariableId.
	 */
	private void initializeVariables(com.dranotia.es.wfb.generated.Task taskMetaData) {
		if (taskMetaData.getVariablelist() != null) {
			for (VariableGroup variableGroup : taskMetaData.getVariablelist().getVariableGroup()) {
				for (com.dranotia.es.wfb.generated.Variable metaVariable : variableGroup.getVariable()) {
					String varId = metaVariable.getId();
					if (!StringUtils.isBlank(varId)) {
						if (!StringUtils.isBlank(metaVariable.getExportNode()) && !hasAttribute(Task.Attributes.IS_SUB_TASK)) {
							varId = metaVariable.getExportNode() + "." + varId;
						}
						TaskVariable newVar = new TaskVariable(this, varId, WorkflowConstants.VARIABLE_TYPE.USER,
								metaVariable.getIsBranchable());
						// The intent is mapped by enum constant name, as with the platform in
						// initialize.
						newVar.setVariableIntent(VariableIntent.valueOf(metaVariable.getVariableIntent().name()));
						newVar.setAttribute(Variable.Attrs.IS_USER_RESPONSE, metaVariable.getIsUserResponse());
						newVar.setAttribute(Variable.Attrs.CAN_USE_AS_PASSWORD, metaVariable.getCanUseAsPassword());
						addVariableProvided(newVar);
					}
				}
			}
		}
	}

	private void initializeValidSubTasks(com.dranotia.es.wfb.generated.Task taskMetaData) {
		if (taskMetaData.getValidsubtasklist() != null) {
			for (Validsubtask validsubtask : taskMetaData.getValidsubtasklist().getValidsubtask()) {
				addValidSubtask(validsubtask.getId());
			}
		}
	}

	private void initializeSubTaskNodes(com.dranotia.es.wfb.generated.Task taskMetaData) {
		if (taskMetaData.getSubtasknodelist() != null) {
			for (Subtasknode subtasknode : taskMetaData.getSubtasknodelist().getSubtasknode()) {
				addSubTaskNode(subtasknode.getNode());
			}
		}
	}

	/**
	 * Registers an export node under which this task's subtask properties live.
	 * @param node the export node name
	 */
	protected void addSubTaskNode ( String node ){
		_definedSubTaskNodes.add(node);
	}

	private void initializeAttributes(com.dranotia.es.wfb.generated.Task taskMetaData) {
		// These flags drive the rest of initialization, so this step runs before the property,
		// variable and subtask steps.
		setAttribute(Task.Attributes.IS_FILE_TASK, taskMetaData.getIsFileTask());
		setAttribute(Task.Attributes.IS_PROMPT_TASK, taskMetaData.getIsPromptTask());
		setAttribute(Task.Attributes.IS_SCAN_TASK, taskMetaData.getIsScanTask());
		setAttribute(Task.Attributes.IS_SUB_TASK, taskMetaData.getIsSubTask());
		setAttribute(Task.Attributes.CAN_BE_SUBTASKED, taskMetaData.getCanBeSubtasked());
	}

	private void initializeTaskMediator(com.dranotia.es.wfb.generated.Task taskMetaData) {
		String mediatorFunction = taskMetaData.getMediator();
		if (!StringUtils.isBlank(mediatorFunction)) {
			// The mediator is loaded through this class's own class loader. If creation returns null or
			// an object that is not a TaskMediator, the task quietly keeps no mediator.
			ClassLoader loader = CoreTask.class.getClassLoader();
			Object mediatorObject = ClassCreationUtility.createInstanceOfClass(mediatorFunction, loader);
			if (mediatorObject != null && mediatorObject instanceof TaskMediator) {
				_taskMediator = (TaskMediator) mediatorObject;
			}
		}
	}

	private void initializeSupportedWrapperTaskNames(com.dranotia.es.wfb.generated.Task taskMetaData) {
		// The names go into a set, so duplicate wrapper names collapse into one.
		Collections.addAll(_supportedWrapperTaskNames, taskMetaData.getSupportedWrapperTasks());
	}

	private void initializePrerequisites(com.dranotia.es.wfb.generated.Task taskMetaData) {
		if (taskMetaData.getPrerequisitelist() != null) {
			for (com.dranotia.es.wfb.generated.Prerequisite metaPrerequisite : taskMetaData.getPrerequisitelist().getPrerequisite()) {
				// The factory can return null for an id it does not create; such entries are left
				// out of the list.
				Prerequisite prerequisite = PrerequisiteFactory.getInstance().createTaskPrerequisite(metaPrerequisite.getId(), this);
				if (prerequisite != null) {
					_prerequisites.add(prerequisite);
				}
			}
		}
	}

	/**
	 * Null is rejected. Each property gets this task as its owner and is appended in the order
	 * given, with no check for duplicates.
	 */
	protected void addProperty(Property property) {
		if (property == null) {
			throw new IllegalArgumentException("Argument 'property' cannot be null");
		}
		_logger.debug("Adding property:" + property.toString() + " to task " + getTaskId());
		property.setTask(this);

		_properties.add(property);
	}

	/**
	 * add a sub task at a specified index
	 */
	@Override
	public boolean addSubtask(Task subtask, final int idx) {
		// Three checks run in order, each throwing IllegalStateException: this task must allow
		// subtasks, must not itself be a subtask, and must list the subtask's type as valid.
		if ( ! hasAttribute( Task.Attributes.CAN_BE_SUBTASKED ))
			throw new IllegalStateException(
					"This task " + this.getTaskId() + " cannot be subtasked." + this.getTaskType() );


		if( hasAttribute( Task.Attributes.IS_SUB_TASK ) )
			throw new IllegalStateException( "This task " + this.getTaskId() + ":" + this.getTaskType() +
					" is a subtask and cannot have subtasks");


		// check to see if the task is allowed as valid task here
		String subtaskType = subtask.getTaskType();
		if( !_validSubTaskTypes.contains( subtaskType ))
			throw new IllegalStateException(
					"Task " + this.getTaskId() + ":" + this.getTaskType() +
					" cannot add as subtask: " + subtask.getTaskType() +
					". Not valid for this task" );

		// set this object as its parent
		subtask.setParentTask( this );

		// insert at the given index, or append if it is out of range
		if( idx >=0 && idx <= _subTasks.size())
			_subTasks.add( idx, subtask );
		else
			_subTasks.add( subtask );

		// assign it our workflow reference
		Workflow workflow = getWorkflow();
		subtask.setWorkflow( workflow );
		//notify the observers of the addition of a new subtask to a parent task.
		setChanged();
		notifyObservers(new TaskEvent(TaskEvent.Type.SUBTASK_ADDED, subtask));

		// Returns true whenever none of the checks above throws.
		return true;
	}

	/**
	 * Add the type of the task which may be a subtask of this current tasks.
	 */
	public void addValidSubtask ( String subtaskType ){
		// Unlike addSubtask, a task that cannot be subtasked only logs a warning here and ignores
		// the type.
		if( ! hasAttribute( Task.Attributes.CAN_BE_SUBTASKED ))
		{
			_logger.warn( "Task type " + this.getTaskType() + " does not support subtasks. (Trying to add " + subtaskType + " as valid" );
			return;
		}

		_validSubTaskTypes.add( subtaskType );
	}

	protected void addVariableProvided ( Variable newVar ){
		_variableManager.addVariable(newVar);
	}

	private void addVariableReference( Variable variable ){
		_variablesReferenced.add( variable );
	}

	public boolean equals( CoreTask otherTask ){
		// Two tasks match when their ids are equal; the argument must be non-null.
		return otherTask.getTaskId().equals( getTaskId() );
	}

    @Override
	public String getCategoryId(){
		return _taskMetaData.getCategoryId();
	}

	@Override
	public String getExportName(){
        // A blank export name falls back to the task type.
        if(StringUtils.isBlank(_taskMetaData.getExportName())) {
			return _taskMetaData.getType();
        }
        return _taskMetaData.getExportName();
	}

    @Override
	public Task getParentTask(){
		return _parentTask;
	}

    @Override
	public List<Prerequisite> getPrerequisites(){
		// Merges the task's own prerequisites with those of each property's current value into a
		// new Vector on each call; properties with a null value contribute nothing.
		Vector<Prerequisite> allPrerequisites = new Vector<Prerequisite> ();
        allPrerequisites.addAll(_prerequisites);
        for(Property p : _properties) {
            PropertyValue pval = p.getValue();
            if (null != pval) {
                allPrerequisites.addAll(pval.getPrerequisites());
            }
        }
        return allPrerequisites;
	}


	/**
	 * Utility method to help us determine whether a particular property
	 * is part of a defined subtasknode for this task.
	 * @returns true if the property belongs to a node under a defined subtasknode, otherwise false.
	 */
	private boolean inSubtaskNode( Property p ){
		// Composite properties always count. Otherwise the node must equal a defined node or sit
		// under it after a dot: with node "mail", "mail" and "mail.opts" match but "mailbox" does
		// not.
		if (p.hasAttribute(Property.Attrs.IS_COMPOSITE_PROPERTY)) {
			return true;
		} else {
			final String n = p.getExportNode(false);
			for ( String s : _definedSubTaskNodes ){
				if( s.equals(n) || n.startsWith(s + "."))
					return true;
			}

			return false;
		}
	}

    @Override
	public List<Property> getProperties(){

		// -- sub task exception--
		// if we are a sub task,
		// we only return properties under our defined sub task
		// nodes.  Otherwise, we return everything.
		if( hasAttribute( Task.Attributes.IS_SUB_TASK ))
		{
			// A subtask gets a new filtered Vector, while a non-subtask gets the internal list
			// itself, so changes a caller makes to that list change this task.
			Vector<Property> subtaskProps =
				new Vector<Property>( _properties.size() );

			for ( Property p : _properties )
			{
				if (inSubtaskNode(p))
				{
					subtaskProps.add(p);
				}
			}
			return subtaskProps;
		}
		// else-
		else
			return _properties;
	}

    @Override
	public Property getProperty(String propertyId){
		// lookup by ID
		for (Property property : _properties) {
			// Lookup tries ids first and falls back to export ids; the result is null when neither
			// matches.
			if (property.getId().equals(propertyId)) {
				return property;
			}
		}

		return getPropertyByExportId(propertyId);
	}

    @Override
	public Property getPropertyByExportId(String exportId) {
		for (Property property : _properties) {
			if (property.getExportId().equals(exportId)) {
				return property;
			}
		}

		return null;
	}

    @Override
	public Collection<ValidationError> getPropertyErrors() {

		// if values only changed, go look...
		if( _valuesChanged )
			getPropertyStatus();

		// no errors are tracked here
		return Collections.emptyList();
	}

    @Override
	public boolean getPropertyStatus() {

		return true;
	}

    @Override
	public String getRunner(){
		return _taskMetaData.getRunner();
	}

    @Override
	public Task[] getSubTasks(){
		// The subtasks are copied into a new array in insertion order.
		Task[] tmpArray = new Task[0];

		if( null == _subTasks )
			return tmpArray;

		return _subTasks.toArray(tmpArray );
	}

    @Override
	public String getTaskId(){
		return _id;
	}

	@Override
	public TaskNode getTaskNode(){
		return _taskNode;
	}

	@Override
	public void setTaskNode( TaskNode node ){
		_taskNode = node;
	}

    @Override
	public String getTaskType(){
		return _taskMetaData.getType();
	}

    @Override
	public String getUserLabel(){
		return _userLabel;
	}

    @Override
	public String[] getValidSubtaskTypes(){

		String[] tmpArray = new String[0];
		if( _validSubTaskTypes == null )
			return tmpArray;

		// filter on platform
		{
		     // Types that TaskFactory does not accept for this task's platform are removed from
		     // the set itself, so addSubtask later rejects them too.
		     for( Iterator<String> taskTypeIter = _validSubTaskTypes.iterator(); taskTypeIter.hasNext();)
		     {
		    	String type= taskTypeIter.next();
		    	if (!TaskFactory.getInstance().isValidTaskType(this.getPlatform() , type)) {
		    		taskTypeIter.remove();
		    	}
		     }
		}
		return _validSubTaskTypes.toArray( tmpArray );
	}

    @Override
	public Variable getVariable ( String variableId ){

		return _variableManager.getVariableById(variableId);
	}

    @Override
	public Collection<Variable> getVariablesProvided(){

		// Only STANDARD-intent variables count as provided; DOCUMENT-intent ones are returned by
		// getDocumentVariables instead.
		return _variableManager.getAllVariablesOfType(VariableIntent.STANDARD);
	}

    @Override
	public Collection<Variable> getBranchableVariables() {

	    return _variableManager.getAllBranchableVariables();
    }

    @Override
	public Collection<Variable> getDocumentVariables() {

		return _variableManager.getAllVariablesOfType(VariableIntent.DOCUMENT);
	}

    @Override
	public Collection<Variable> getAllVariables(){

		return _variableManager.getAllVariables();
	}

    @Override
	public Collection<Variable> getVariablesReferenced() {

		// The set is rebuilt from the properties on every call, skipping composite properties; a
		// variable referenced by several properties appears once.
		_variablesReferenced.clear();

		for( Map.Entry<Property, Collection<Variable>> entry : getPropertyToVariableReferenceMap().entrySet() )
		{
			for( Variable variable : entry.getValue() )
				addVariableReference( variable );
		}
		// The returned view is backed by the field, so a later call clears and refills what an
		// earlier caller holds.
		return Collections.unmodifiableCollection(_variablesReferenced);
	}

    @Override
	public boolean hasAttribute( Task.Attributes attribute ){

		return _attributes.getAttribute( attribute );
	}

    @Override
	public boolean removeSubtask(Task subtask) {

		if ( null == _subTasks )
			return false;

		// Removes the first equal occurrence; returns false when the subtask is absent.
		if (_subTasks.remove(subtask)) {
			notifyObservers();
			return true;
		}
		else {
			return false;
		}
	}

	public void setAttribute ( Task.Attributes attribute, boolean newValue ){

		_attributes.setAttribute( attribute, newValue );
	}

    @Override
	public void setParentTask( Task parent ) {
		// doesn't really matter if parentTask shouldn't have a parent
		if( ! hasAttribute( Task.Attributes.IS_SUB_TASK ) )
			return;

		_parentTask = parent;
		_parentTaskId = parent.getTaskId();
	}

	@Override
	public void setTaskId( String id ) {

		_id = id;


		// Every provided variable is pointed back at this task after the id changes.
		for ( Variable v : getAllVariables() ){
			v.setParentTask(this);
		}
	}

    @Override
	public void setUserLabel( final String label ){
		// A null label throws before any state changes. Observers receive the previous label,
		// which is null on the first rename.
		if ( null == label )
			throw new NullPointerException( "label cannot be null" );

		String oldLabel = _userLabel;

		_userLabel = label;
		//notify the relevant observers of the change.
		setChanged();
		notifyObservers(new TaskEvent(TaskEvent.Type.TASK_RENAMED, oldLabel));
	}

    @Override
	public String toString(){
		StringBuilder display = new StringBuilder( "CoreTask:[" );

		display.append(
				"label:[" + getUserLabel()      + "] " );
		display.append(
				"id:["    + getTaskId()         + "] " );
		display.append(
				"type:["  + getTaskType()       + "]]" );

		return  display.toString();
	}

    @Override
	public void update( Observable observed, Object event ){
		// Only TaskProperty sources are handled, and only once the task has a non-empty id. The
		// same event is passed on to this task's observers, and the workflow is marked modified.
		if (observed instanceof TaskProperty) {
			Property property = (Property)observed;
			String taskId = this.getTaskId();
			if (taskId != null && !taskId.equalsIgnoreCase("")) {
			_logger.debug("Task: " + taskId + " detected property '" + property.getId() + "' change!");
			_valuesChanged = true;
			setChanged();
			notifyObservers(event);
				if ( _workflow != null){
					_workflow.setWorkflowModified(true);
				}
			}
		}
	}

    @Override
	public String getExportFunctionClassName(){
		return _taskMetaData.getExportFunction();
	}

    @Override
	public Workflow getWorkflow(){
		return _workflow;
	}

    @Override
	public void setWorkflow( Workflow workflow ){
		// A null workflow is stored but not forwarded, so subtasks keep their earlier reference.
		_workflow = workflow;

		// nothing to forward when the workflow reference is cleared
		if( null == workflow )
			return;

		// if we have subtasks, we need to forward the ref down
		if( null != _subTasks )
			for( Task subtask : _subTasks )
				subtask.setWorkflow( _workflow );
	}

	@Override
	public Set<String> getSupportedWrapperTaskNames(){
		return Collections.unmodifiableSet(_supportedWrapperTaskNames);
	}

	protected void setSupportedPlatform(Platform candidatePlatform) {
		this._supportedPlatform = candidatePlatform;
	}

	@Override
	public boolean supportsPlatform(Platform platform){
		// Exactly one platform is supported, compared by enum identity.
		return _supportedPlatform == platform;
	}

	@Override
	public Platform getPlatform() {
		return this._supportedPlatform ;
	}

	@Override
	public TaskClassification getTaskClassification() {
		return TaskClassification.CORE;
	}

	@Override
	public boolean isBranchSource() {
		// A task is a branch source when it has at least one branchable variable.
		return !getBranchableVariables().isEmpty();
	}

	@Override
	public Collection<PropertyValueError> validateAsBranchSource() {

		if (!isBranchSource() ) {
			return Collections.emptyList();
		}
		if (!StringUtils.isBlank(_taskMetaData.getBranchSourceMediator())) {
			try {
				// The branch-source mediator is created by class name on each call. If reflection
				// fails, the stack trace is printed and an empty list is returned.
				TaskMediator mediator = (TaskMediator) Class.forName(_taskMetaData.getBranchSourceMediator()).newInstance();
				return mediator.check(this);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return Collections.emptyList();
	}

	/** {@inheritDoc} **/
	@Override
	public Collection<ValidationError> validate() {
		// Clearing first means each run reports only current errors. A WorkflowException from the
		// reference check is printed and skipped, so subtask validation still runs.
		_validationErrors.clear();
		validateProperties();
		try {
			validateVariableReferences();
		} catch (WorkflowException e) {
			e.printStackTrace();
		}
		validateSubTasks();
		return getValidationErrors();
	}

	@Override
	public boolean hasValidationErrors() {
		return !_validationErrors.isEmpty();
	}

	/** {@inheritDoc} **/
	@Override
	public Collection<ValidationError> getValidationErrors() {
		return Collections.unmodifiableCollection(_validationErrors);
	}

	@Override
	public ExportStructure getExportStructure() {
		return _taskMetaData.getExportStructure();
	}

	private void validateSubTasks() {
		for (Task task : this.getSubTasks()) {
			// Each subtask's errors are appended here too, so a parent's list includes those of
			// its subtasks.
			_validationErrors.addAll(task.validate());
		}
	}

	private void validateProperties() {
		// Going through getProperties means a subtask validates only the properties under its
		// defined nodes.
		for (Property property : this.getProperties()) {
			_validationErrors.addAll(property.validate());
		}
		if (_taskMediator != null) {
			// Mediator errors go into this task's list, and each one naming a property is also
			// attached to that property.
			List<PropertyValueError> mediationErrors = _taskMediator.check(this);
			if (mediationErrors != null) {
				_validationErrors.addAll(mediationErrors);
				for (PropertyValueError mediationError : mediationErrors) {
					if (mediationError.getProperty() != null) {
						Property property = mediationError.getProperty();
						property.addValidationError(mediationError);
					}
				}
			}
		}
	}

	private void validateVariableReferences() throws WorkflowException {
		// This call rebuilds the reference set, and the property map is then built again to pair
		// each missing variable with its property.
		Collection<Variable> variablesReferenced = getVariablesReferenced();
		if (!variablesReferenced.isEmpty()) {
			Set<Variable> availableVariables = this.getAvailableVariables();
			for (Map.Entry<Property, Collection<Variable>> entry : getPropertyToVariableReferenceMap()
					.entrySet()) {
				for (Variable variable : entry.getValue()) {
					// Each referenced variable missing from the available set yields a
					// ReferenceError with code 1, recorded on both the task and the property.
					if ((!availableVariables.contains(variable))) {
						ValidationError error = new ReferenceError(
								1, variable,
								entry.getKey());
						_validationErrors.add(error);
						entry.getKey().addValidationError(error);
					}
				}
			}
		}
	}

	private Set<Variable> getAvailableVariables() throws WorkflowException {
		TaskNode node = this.getTaskNode();
		// A subtask resolves available variables through its parent's node, so its parent and that
		// parent's node must be set, and a non-subtask needs its own node.
		if (this.hasAttribute(Task.Attributes.IS_SUB_TASK)) {
			node = this.getParentTask().getTaskNode();
		}
		return node.getAvailableVariables();
	}

	private Map<Property, Collection<Variable>> getPropertyToVariableReferenceMap() {
		// A list multimap keeps repeated references of one variable from the same property; asMap
		// gives a view keyed by property.
		ListMultimap<Property, Variable> multimap = ArrayListMultimap.create();
		for (Property property : _properties) {
			if (property.hasAttribute(Property.Attrs.IS_COMPOSITE_PROPERTY)) {
				continue; // skip composite properties
			}
			List<Variable> references = property.getVariablesReferenced();
			for (Variable v : references) {
				multimap.put(property, v);
			}
		}
		return multimap.asMap();
	}

    @Override
	public String getWarningScopeId() {
		return getTaskType();
	}

	@Override
	public boolean canBePrecededBy(Task other) {
		return true;
	}

	@Override
	public boolean canBeFollowedBy(Task other) {
		return true;
	}

	@Override
	public boolean canContain(Task other) {
		return false;
	}
}
