/*
 * Names four deployment file formats as plain constants without fields or behavior.
 */
package com.dranotia.es.wfb.saveFile;

public enum DeployFileFormat {
	DEPLOY_FORMAT_TECH_PREVIEW,
	DEPLOY_FORMAT_WDL2_WORKFLOW,
	DEPLOY_FORMAT_WDL2_LOCAL,
	DEPLOY_FORMAT_WEBKIT
}
