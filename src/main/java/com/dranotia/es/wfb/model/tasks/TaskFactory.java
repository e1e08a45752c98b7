/*
 * Builds a registry of task metadata on first use and creates task objects from it. The private
 * constructor finds the .xml spec files under "tasks", unmarshals each one into generated Task
 * records, and indexes them by a (Platform, type) key. createTask builds "System" tasks for MFP
 * and MOBILE directly. For any other key it looks up the metadata, instantiates the class named
 * there through its no-argument constructor, and initializes it. getDescription wraps createTask
 * and returns null on failure.
 */
package com.dranotia.es.wfb.model.tasks;

import com.google.common.collect.Maps;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.generated.Task;
import com.dranotia.es.wfb.generated.Tasks;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.SpecFileFinder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.keyvalue.MultiKey;
import org.apache.commons.io.IOUtils;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Creates a Task object from the information in the task meta data resource files.
 * Valid platform/type combinations can be enumerated through APIs on this class.
 */
public class TaskFactory {
	private static TaskFactory _taskFactory = null;

	/**
	 * Creates the instance on the first call; every later call returns that same instance.
	 */
	static public TaskFactory getInstance() {
		if (_taskFactory == null ) {
			_taskFactory = new TaskFactory();
		}
		return _taskFactory;
	}

	public static void main(String[] argv) {
		try {
			TaskFactory taskFactory = TaskFactory.getInstance();
			Iterator<TaskKey> allTypes = taskFactory.getAllTypes();
			while(allTypes.hasNext()) {
				TaskKey type = allTypes.next();
				com.dranotia.es.wfb.model.Task description = taskFactory.getDescription(type);
				System.out.println(description);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Equality and hashing come from MultiKey over both parts. Two keys built separately from the
	 * same platform and type therefore find the same map entry. The constructor is private, so
	 * only the factory creates keys.
	 */
	public class TaskKey extends MultiKey {
		private TaskKey(Platform platform, String type) {
			super(platform, type);
		}

		public Platform getPlatform(){
			return (Platform)getKey(0);
		}

		public String getType() {
			return (String)getKey(1);
		}
	}
	/**
	 * A later spec entry with the same platform and type replaces an earlier one, so the order of
	 * the spec files decides which entry wins.
	 */
	private Map<TaskKey, com.dranotia.es.wfb.generated.Task> _taskMetaDataMap = Maps.newHashMap();
	private WBLogger _logger = WBLogger.getInstance(TaskFactory.class);

	private TaskFactory() {
		String propDirPath = "tasks";

		SpecFileFinder finder = new SpecFileFinder(".xml");
		Vector<String> specFiles = finder.getSpecFiles(TaskFactory.class, propDirPath);

		for(String fname : specFiles) {
			loadTask(fname);
		}
	}

	/**
	 * Only keys loaded from spec files are listed; the MFP and MOBILE "System" tasks built in
	 * createTask appear only if a spec file also defines them.
	 */
	public Iterator<TaskKey> getAllTypes() {
		return _taskMetaDataMap.keySet().iterator();
	}

	public com.dranotia.es.wfb.model.Task getDescription(Platform platform, String type) {
		return getDescription(new TaskKey(platform, type));
	}

	public com.dranotia.es.wfb.model.Task getDescription(TaskKey key) {
		try {
			return createTask(key.getPlatform(), key.getType());
		} catch (WorkflowException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Loads the task meta data from the given resource file.
	 */
	private void loadTask(String filename) {
		InputStream resourceStream = TaskFactory.class.getClassLoader().getResourceAsStream(filename);
		if ( resourceStream == null ) {
			_logger.warn("Task resource not found: " + filename);
			return;
		}

		try {
			// The whole resource is read into memory before unmarshalling. If the copy fails, a
			// WorkflowException is printed and the file contributes no entries.
			ByteArrayOutputStream byteArrayOutputStream = copyInputStreamToByteArrayOutputStream(resourceStream);

			Tasks tasks = Tasks.unmarshal(new InputStreamReader(new ByteArrayInputStream(byteArrayOutputStream.toByteArray())));
			for(Task task : tasks.getTask()) {
				// Platform.valueOf throws IllegalArgumentException when no constant has that name;
				// none of the catch clauses below handles it.
				TaskKey key = new TaskKey(Platform.valueOf(task.getPlatform().name()), task.getType());
				_taskMetaDataMap.put(key, task);
			}
		} catch (WorkflowException e) {
			e.printStackTrace();
		} catch (MarshalException e) {
			e.printStackTrace();
		} catch (ValidationException e) {
			e.printStackTrace();
		}
	}

	private ByteArrayOutputStream copyInputStreamToByteArrayOutputStream(InputStream in) throws WorkflowException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			IOUtils.copy(in, byteArrayOutputStream);
		}catch(IOException e){
			throw new WorkflowException(e);
		}

		return byteArrayOutputStream;
	}

	/**
	 * Creates a task based on the meta data previously loaded.
	 */
	public com.dranotia.es.wfb.model.Task createTask(Platform platform, String type) throws WorkflowException {			
		 // A null type throws NullPointerException here. For example, createTask(MOBILE, "System")
		 // returns a new MobileSystemTask without looking at the map; "System" on any other
		 // platform falls through to the lookup.
		 if (type.equals("System")) {
			switch(platform) {
			case MFP:
				return new MFPSystemTask();
			case MOBILE:
				return new MobileSystemTask();
			default:
				// ignore
			}
		}

		 TaskKey key = new TaskKey(platform, type);
		if(!_taskMetaDataMap.containsKey(key)) {
			// The message carries both the platform and the type that were not found.
			throw new WorkflowException("Unknown task requested.  Platform: " + platform + " Type: " + type);
		}

		return createTaskClass(_taskMetaDataMap.get(new TaskKey(platform, type)));
	}
	
	/**
	 * Tells us whether a task type is valid
	 */
	public boolean isValidTaskType(Platform platform, String type) {
		// This should be improved for better type checking
		if ("System".equals(type)) {
			// Reports "System" as valid for every platform, without checking the map.
			return true;
		}
		
		TaskKey key = new TaskKey(platform, type);
		return _taskMetaDataMap.containsKey(key);
		
	}

	/**
	 * Instantiates a class per the specification.
	 */
	private com.dranotia.es.wfb.model.Task createTaskClass(com.dranotia.es.wfb.generated.Task taskMetaData) throws WorkflowException {
		com.dranotia.es.wfb.model.Task task;
		try {
			// Any failure, such as a missing class, a missing no-argument constructor or a class
			// that is not a Task, is printed and rethrown as a WorkflowException.
			task = (com.dranotia.es.wfb.model.Task) Class.forName( taskMetaData.getTaskClass() ).newInstance();

		} catch(Exception e) {
			e.printStackTrace();
			throw new WorkflowException(e);
		}

		// Initialization with the metadata happens only after construction succeeds.
		task.initialize(taskMetaData);

		return task;
	}


}
