package com.dranotia.es.wfb.saveFile;

import com.dranotia.es.wfb.export.workflow.JavascriptWorkflowFormatter;
import com.dranotia.es.wfb.export.workflow.SaveFile2_0WorkflowFormatter;
import com.dranotia.es.wfb.export.workflow.WDL2WorkflowFormatter;
import com.dranotia.es.wfb.export.workflow.WorkflowExportContext;
import com.dranotia.es.wfb.export.workflow.WorkflowFormatter;
import com.dranotia.es.wfb.export.writer.JavascriptWorkflowSyntaxWriter;
import com.dranotia.es.wfb.export.writer.XMLWorkflowSyntaxWriter;
import com.dranotia.es.wfb.model.Workflow;

/**
 * Chooses the workflow formatter for the mode of a write: the 2.0 save file, the WDL2 deploy
 * script or the JavaScript (webkit) solution. Each formatter gets a fresh export context and writer.
 */
public class WorkflowFormatterFactory {

	/**
	 * Not instantiable; only the static method is used.
	 */
	private WorkflowFormatterFactory() {}

	public static WorkflowFormatter getFormatter(Workflow workflow, SaveFileWriterInfo saveFileWriterInfo) {
		// Each call builds its own context and writer, so formatters never share export state.
		WorkflowExportContext context = new WorkflowExportContext(workflow, saveFileWriterInfo);
		switch (saveFileWriterInfo.getMode()) {
			case WDL2DEPLOY:
				return new WDL2WorkflowFormatter(new XMLWorkflowSyntaxWriter(), context);
			case WKDEPLOY:
				return new JavascriptWorkflowFormatter(new JavascriptWorkflowSyntaxWriter(), context);
			// Every mode without its own case, including any new mode, falls back to the 2.0 save
			// file format.
			default:
				return new SaveFile2_0WorkflowFormatter(context);
		}
	}
}
