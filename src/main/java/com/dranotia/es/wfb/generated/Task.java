/*
 * Mutable bean for a task spec, which Castor fills from XML through the static unmarshal and
 * writes back through the marshal overloads; validate and isValid check it with Castor's
 * Validator. Plain strings and the platform are stored as given. Each of the five boolean flags is
 * set together with its _has_ marker, and each delete method lowers only the marker. The
 * wrapper-task names live in a list made by the constructor, so that collection is never null. The
 * nested list objects and the export structure are held by reference and shared with whoever set
 * them.
 */
package com.dranotia.es.wfb.generated;

/**
 * One task type for one platform, as read from a spec file. The booleans each carry a _has_
 * flag so an absent attribute stays distinct from false; the five *list fields and
 * exportStructure stay null when the spec leaves them out.
 */
public class Task implements java.io.Serializable {

    /**
     * Null until setType is called, like the other String and object fields except
     * _supportedWrapperTasksList.
     */
    private java.lang.String _type;

    private com.dranotia.es.wfb.generated.types.SupportedPlatformsType _platform;

    private java.lang.String _categoryId;

    private java.lang.String _taskClass;

    private java.lang.String _exportName;

    private java.lang.String _runner;

    private java.lang.String _exportFunction;

    private java.lang.String _mediator;

    private java.lang.String _branchSourceMediator;

    /**
     * Both getIsFileTask and isIsFileTask read this field; it keeps its value after
     * deleteIsFileTask, which clears only _has_isFileTask.
     */
    private boolean _isFileTask;

    private boolean _has_isFileTask;

    private boolean _isPromptTask;

    private boolean _has_isPromptTask;

    private boolean _isScanTask;

    private boolean _has_isScanTask;

    private boolean _isSubTask;

    private boolean _has_isSubTask;

    /**
     * Same pattern as the flags above: setCanBeSubtasked sets it and _has_canBeSubtasked together,
     * and getCanBeSubtasked and isCanBeSubtasked return it unchanged.
     */
    private boolean _canBeSubtasked;

    private boolean _has_canBeSubtasked;

    /**
     * Created in the constructor and refilled in place by setSupportedWrapperTasks, so it is never
     * null; it may hold null or repeated names, as nothing checks them.
     */
    private java.util.List<java.lang.String> _supportedWrapperTasksList;

    /**
     * Stored by reference: changes a caller makes to the Propertylist after setPropertylist show
     * through getPropertylist, since no copy is made.
     */
    private com.dranotia.es.wfb.generated.Propertylist _propertylist;

    private com.dranotia.es.wfb.generated.Variablelist _variablelist;

    private com.dranotia.es.wfb.generated.Validsubtasklist _validsubtasklist;

    private com.dranotia.es.wfb.generated.Subtasknodelist _subtasknodelist;

    private com.dranotia.es.wfb.generated.Prerequisitelist _prerequisitelist;

    /**
     * Null until setExportStructure is called; getExportStructure hands back this same object, not
     * a copy.
     */
    private com.dranotia.es.wfb.generated.ExportStructure _exportStructure;


    public Task() {
        super();
        this._supportedWrapperTasksList = new java.util.ArrayList<>();
    }

    public void addSupportedWrapperTasks(final java.lang.String vSupportedWrapperTasks)
    throws java.lang.IndexOutOfBoundsException {
        this._supportedWrapperTasksList.add(vSupportedWrapperTasks);
    }

    public void addSupportedWrapperTasks(final int index, final java.lang.String vSupportedWrapperTasks)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts at an index from 0 to size; with 2 names, index 0 puts the new name first and
        // index 3 throws IndexOutOfBoundsException.
        this._supportedWrapperTasksList.add(index, vSupportedWrapperTasks);
    }

    public void deleteCanBeSubtasked() {
        this._has_canBeSubtasked= false;
    }

    /**
     * Lowers only the marker; getIsFileTask afterwards still returns the last value set, so read
     * hasIsFileTask first.
     */
    public void deleteIsFileTask() {
        this._has_isFileTask= false;
    }

    public void deleteIsPromptTask() {
        this._has_isPromptTask= false;
    }

    public void deleteIsScanTask() {
        this._has_isScanTask= false;
    }

    public void deleteIsSubTask() {
        this._has_isSubTask= false;
    }

    public java.lang.String getBranchSourceMediator() {
        return this._branchSourceMediator;
    }

    public boolean getCanBeSubtasked() {
        return this._canBeSubtasked;
    }

    public java.lang.String getCategoryId() {
        return this._categoryId;
    }

    public java.lang.String getExportFunction() {
        return this._exportFunction;
    }

    public java.lang.String getExportName() {
        return this._exportName;
    }

    public com.dranotia.es.wfb.generated.ExportStructure getExportStructure() {
        return this._exportStructure;
    }

    public boolean getIsFileTask() {
        return this._isFileTask;
    }

    public boolean getIsPromptTask() {
        return this._isPromptTask;
    }

    public boolean getIsScanTask() {
        return this._isScanTask;
    }

    public boolean getIsSubTask() {
        return this._isSubTask;
    }

    public java.lang.String getMediator() {
        return this._mediator;
    }

    public com.dranotia.es.wfb.generated.types.SupportedPlatformsType getPlatform() {
        return this._platform;
    }

    public com.dranotia.es.wfb.generated.Prerequisitelist getPrerequisitelist() {
        return this._prerequisitelist;
    }

    public com.dranotia.es.wfb.generated.Propertylist getPropertylist() {
        return this._propertylist;
    }

    public java.lang.String getRunner() {
        return this._runner;
    }

    public com.dranotia.es.wfb.generated.Subtasknodelist getSubtasknodelist() {
        return this._subtasknodelist;
    }

    public java.lang.String getSupportedWrapperTasks(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // With 2 names, indexes 0 and 1 pass and 2 throws with range [0..1]; with none, the range
        // reads [0..-1].
        if ((index < 0) || (index >= this._supportedWrapperTasksList.size())) {
            throw new IndexOutOfBoundsException("getSupportedWrapperTasks: Index value '" + index + "' not in range [0.." + (this._supportedWrapperTasksList.size() - 1) + "]");
        }

        return (java.lang.String) this._supportedWrapperTasksList.get(index);
    }

    /**
     * Never null: with no wrapper tasks in the spec this is an empty array, which the task
     * model adds to its names as it is.
     */
    public java.lang.String[] getSupportedWrapperTasks() {
        // Because this array has length 0, toArray allocates a new String array sized to the list,
        // so with 3 names it returns length 3, detached from the list.
        final java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._supportedWrapperTasksList.toArray(array);
    }

    public java.lang.String getTaskClass() {
        return this._taskClass;
    }

    public java.lang.String getType() {
        return this._type;
    }

    public com.dranotia.es.wfb.generated.Validsubtasklist getValidsubtasklist() {
        return this._validsubtasklist;
    }

    public com.dranotia.es.wfb.generated.Variablelist getVariablelist() {
        return this._variablelist;
    }

    public boolean hasCanBeSubtasked() {
        return this._has_canBeSubtasked;
    }

    public boolean hasIsFileTask() {
        return this._has_isFileTask;
    }

    public boolean hasIsPromptTask() {
        return this._has_isPromptTask;
    }

    public boolean hasIsScanTask() {
        return this._has_isScanTask;
    }

    public boolean hasIsSubTask() {
        return this._has_isSubTask;
    }

    public boolean isCanBeSubtasked() {
        return this._canBeSubtasked;
    }

    public boolean isIsFileTask() {
        return this._isFileTask;
    }

    public boolean isIsPromptTask() {
        return this._isPromptTask;
    }

    public boolean isIsScanTask() {
        return this._isScanTask;
    }

    public boolean isIsSubTask() {
        return this._isSubTask;
    }

    public boolean isValid() {
        try {
            // Only ValidationException is caught, so other runtime failures from validate still
            // propagate.
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setBranchSourceMediator(final java.lang.String branchSourceMediator) {
        this._branchSourceMediator = branchSourceMediator;
    }

    /**
     * Any call, even with false, raises _has_canBeSubtasked, so hasCanBeSubtasked then returns
     * true.
     */
    public void setCanBeSubtasked(final boolean canBeSubtasked) {
        this._canBeSubtasked = canBeSubtasked;
        this._has_canBeSubtasked = true;
    }

    public void setCategoryId(final java.lang.String categoryId) {
        this._categoryId = categoryId;
    }

    public void setExportFunction(final java.lang.String exportFunction) {
        this._exportFunction = exportFunction;
    }

    public void setExportName(final java.lang.String exportName) {
        this._exportName = exportName;
    }

    public void setExportStructure(final com.dranotia.es.wfb.generated.ExportStructure exportStructure) {
        this._exportStructure = exportStructure;
    }

    /**
     * Value and marker are written together, so after this call hasIsFileTask and getIsFileTask
     * agree on an explicit setting.
     */
    public void setIsFileTask(final boolean isFileTask) {
        this._isFileTask = isFileTask;
        this._has_isFileTask = true;
    }

    public void setIsPromptTask(final boolean isPromptTask) {
        this._isPromptTask = isPromptTask;
        this._has_isPromptTask = true;
    }

    public void setIsScanTask(final boolean isScanTask) {
        this._isScanTask = isScanTask;
        this._has_isScanTask = true;
    }

    public void setIsSubTask(final boolean isSubTask) {
        this._isSubTask = isSubTask;
        this._has_isSubTask = true;
    }

    public void setMediator(final java.lang.String mediator) {
        this._mediator = mediator;
    }

    public void setPlatform(final com.dranotia.es.wfb.generated.types.SupportedPlatformsType platform) {
        this._platform = platform;
    }

    /**
     * Accepts null, which puts the field back to its absent state; the object passed in is kept,
     * not copied.
     */
    public void setPrerequisitelist(final com.dranotia.es.wfb.generated.Prerequisitelist prerequisitelist) {
        this._prerequisitelist = prerequisitelist;
    }

    public void setPropertylist(final com.dranotia.es.wfb.generated.Propertylist propertylist) {
        this._propertylist = propertylist;
    }

    public void setRunner(final java.lang.String runner) {
        this._runner = runner;
    }

    public void setSubtasknodelist(final com.dranotia.es.wfb.generated.Subtasknodelist subtasknodelist) {
        this._subtasknodelist = subtasknodelist;
    }

    public void setSupportedWrapperTasks(final java.lang.String[] vSupportedWrapperTasksArray) {
        // Cleared before reading the array, so null empties the wrapper list and then throws
        // NullPointerException; with an empty array the list simply ends up empty.
        this._supportedWrapperTasksList.clear();
        for (int i = 0; i < vSupportedWrapperTasksArray.length; i++) {
            this._supportedWrapperTasksList.add(vSupportedWrapperTasksArray[i]);
        }
    }

    public void setTaskClass(final java.lang.String taskClass) {
        this._taskClass = taskClass;
    }

    public void setType(final java.lang.String type) {
        this._type = type;
    }

    public void setValidsubtasklist(final com.dranotia.es.wfb.generated.Validsubtasklist validsubtasklist) {
        this._validsubtasklist = validsubtasklist;
    }

    public void setVariablelist(final com.dranotia.es.wfb.generated.Variablelist variablelist) {
        this._variablelist = variablelist;
    }

    /**
     * Static factory: Castor maps the Reader's XML onto a new Task, which is cast to this type; a
     * MarshalException or ValidationException propagates to the caller.
     */
    public static com.dranotia.es.wfb.generated.Task unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.dranotia.es.wfb.generated.Task) org.exolab.castor.xml.Unmarshaller.unmarshal(com.dranotia.es.wfb.generated.Task.class, reader);
    }

    /**
     * A new Validator per call, so calls share no state; isValid wraps this and turns its
     * ValidationException into false.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
