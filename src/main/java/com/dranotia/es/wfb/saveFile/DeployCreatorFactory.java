/*
 * Singleton that picks the manifest writer from the workflow's platform: MFP gives
 * WdlDeployCreator, MOBILE gives WebkitDeployCreator, and any other platform gives null.
 */
package com.dranotia.es.wfb.saveFile;

import com.dranotia.es.wfb.model.Workflow;

public class DeployCreatorFactory {
	private static final DeployCreatorFactory _instance = new DeployCreatorFactory();
	
	private DeployCreatorFactory() {}
	
	public static DeployCreatorFactory getInstance() {
		return _instance;
	}
	
	public DeployCreator getDeployCreator(Workflow workflow) {
		switch(workflow.getPlatform()) {
			case MFP:
				return new WdlDeployCreator();
			case MOBILE:
				return new WebkitDeployCreator();
		}
		
		return null;
	}
}
