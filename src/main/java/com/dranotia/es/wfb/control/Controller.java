package com.dranotia.es.wfb.control;

import com.dranotia.es.wfb.deploy.DeployMethod;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.license.LicenseException;
import com.dranotia.es.wfb.model.license.Validatable;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * The Controller accepts events from the user interface which affect the model.
 * It also calls core services to load and save data, as well as starting and
 * stopping each of the MVC components.
 * 
 */
public interface Controller {
    /**
     * Creates a new workflow for the given platform.
     */
    void createWorkflow(Platform platform);

    /**
     * Sends the current workflow out by the given method; any failure is passed to the caller as a
     * checked Exception.
     */
    void deployWorkflow(DeployMethod deployMethod) throws Exception;

    /**
     * This is a convenience method.
     * 
     * @param taskClassName
     */
    Task getTask(String taskClassName);

    /**
     * This method is to allow construction of the rest of the program from the
     * data that may be contained in the workflow.
     */
    Workflow getWorkflow();

    /**
     * Load a workflow into WFB.
     * 
     * @throws LicenseException
     * 
     */
    void loadWorkflow(InputStream isIn, String workflowName) throws InvalidValueException,
            LicenseException;

    /**
     * Save the script to the platform.
     * 
     * @param os
     * @param platformName
     */
    void saveScript(OutputStream os, String platformName);

    /**
     * Starts up the GUI
     * 
     */
    void startGUI();

    /**
     * Throws when the given object fails validation, with the reason as the exception message.
     */
    void validate(Validatable validatable) throws InvalidValueException;

}
