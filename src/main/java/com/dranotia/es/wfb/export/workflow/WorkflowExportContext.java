/*
 * Holds the state shared by one workflow export: the workflow being written, the save-file writer
 * info, a running counter for control node ids, and the id of the first task, which stays null
 * until set.
 */
package com.dranotia.es.wfb.export.workflow;

import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.saveFile.SaveFileWriterInfo;

/**
 * Workflow context contains information about the format process
 */
public class WorkflowExportContext {

    public WorkflowExportContext(Workflow aWorkflow, SaveFileWriterInfo aSaveFileWriterInfo) {
        _workflow = aWorkflow;
        _saveFileWriterInfo = aSaveFileWriterInfo;
    }

    public Workflow getWorkflow() {
        return _workflow;
    }

    public SaveFileWriterInfo getSaveFileWriterInfo() {
        return _saveFileWriterInfo;
    }

    /**
     * Post-increment returns the current value and then advances it, so the first call gives 0 and
     * the second gives 1. The WDL2 formatter turns these into ids like control0 and control1, so
     * each call yields a distinct number.
     */
    public int getNewControlNodeCounter() {
        return _controlNodeCounter++;
    }

    public String getFirstTaskId() {
        return _firstTaskId;
    }

    public void setFirstTaskId(String aString) {
        _firstTaskId = aString;
    }

    private final Workflow _workflow;
    private final SaveFileWriterInfo _saveFileWriterInfo;
    private int _controlNodeCounter = 0;
    private String _firstTaskId = null;
}
