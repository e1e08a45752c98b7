package com.dranotia.es.wfb.saveFile;

import com.dranotia.es.wfb.model.Workflow;

/** Objects used to create the deployment manifest. */
public interface DeployCreator {	
	/** Gets formatted bytes which can be written directly to a deployment manifest.
	 * @param workflow - The workflow to be written into the manifest.
	 * @return The formatted bytes of the manifest file.
	 */
	public byte[] getManifestBytes(Workflow workflow);
}
