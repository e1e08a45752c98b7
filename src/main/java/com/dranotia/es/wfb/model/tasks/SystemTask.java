/*
 * Builds a hidden task that holds application-level settings: four image properties made from one
 * bundled default image, plus string, date and boolean properties for vendor details, application
 * name, version, platform and expiration. The constructor creates generated Task metadata with
 * type "System" and category "system", takes the platform from the subclass's
 * getMetaSupportedPlatform, initializes the task with that metadata, marks it hidden, and then
 * calls addProperties and the subclass's addVariables. canBePrecededBy returns false, so the task
 * is never placed after another task.
 */
package com.dranotia.es.wfb.model.tasks;

import com.dranotia.es.wfb.generated.Task;
import com.dranotia.es.wfb.generated.types.SupportedPlatformsType;
import com.dranotia.es.wfb.model.MobileNetworkRestriction;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.WorkflowConstants;
import com.dranotia.es.wfb.model.properties.ImageProperty;
import com.dranotia.es.wfb.model.properties.ImagePropertyValue;
import com.dranotia.es.wfb.model.properties.ImagePropertyValueBuilder;
import com.dranotia.es.wfb.model.properties.PossibleValue;
import com.dranotia.es.wfb.model.properties.PropertyGroup;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;
import com.dranotia.es.wfb.model.properties.TaskProperty;
import com.dranotia.es.wfb.model.properties.TaskPropertyGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Represents a predefined task that the user doesn't explicitly add to their workflow.
 */
abstract public class SystemTask extends CoreTask {

	private static final String categoryId = "system";
	private static final String type = "System";
	
	public SystemTask() {
		Task taskMetaData = new Task();
		taskMetaData.setType(type);
		taskMetaData.setCategoryId(categoryId);
		// The Platform constant's name is passed to SupportedPlatformsType.fromValue, so each
		// subclass must return a platform whose name is a value that the generated type accepts.
		taskMetaData.setPlatform(SupportedPlatformsType.fromValue(getMetaSupportedPlatform().name()));
		initialize(taskMetaData);
		// The task id is set to the category id, so every subclass gets the id "system".
		setTaskId(SystemTask.categoryId);
		
		// hide this task from the UI
		setAttribute(com.dranotia.es.wfb.model.Task.Attributes.IS_HIDDEN_TASK, true);
		
		// Both calls run inside the superclass constructor. A subclass's addVariables and
		// getMetaSupportedPlatform therefore run before that subclass's own field initializers and
		// constructor body, and must not depend on its instance fields.
		addProperties();
		addVariables();
	}
	
	@Override
	public com.dranotia.es.wfb.model.Task.TaskClassification getTaskClassification() {
		// Every subclass is classified as SYSTEM.
		return com.dranotia.es.wfb.model.Task.TaskClassification.SYSTEM;
	}

	/**
	 * Must implement to return the platform that is supported by the generating task class.
	 */
	abstract protected Platform getMetaSupportedPlatform();
	
	/**
	 * Opens a fresh stream on the same default image for each image property rather than sharing
	 * one. If build throws IOException, the stack trace is printed and the property is still added
	 * further down, just without that value.
	 */
	private void addProperties() {
		PropertyGroup propertyGroup = new TaskPropertyGroup(false, categoryId);

		// The up icon uses the Padded style with no border image.
		ImageProperty welcomeUpImage = new ImageProperty("welcomeUpIcon", true, propertyGroup, ImageProperty.ImageFormat.PNG);

		//  push the default image into the system image
		String defaultWelcomeImage = "images/sol_composer_default.png";
		InputStream dfltImageStream = SystemTask.class.getClassLoader().getResourceAsStream(defaultWelcomeImage);
		try {
			ImagePropertyValueBuilder builder = new ImagePropertyValueBuilder();
			builder.source(dfltImageStream);
			builder.style(ImagePropertyValueBuilder.Style.Padded);
			ImagePropertyValue imgValue = builder.build();
			welcomeUpImage.setValue(imgValue);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Define Dn border image
		ImageProperty welcomeDnImage = new ImageProperty("welcomeDnIcon", true, propertyGroup, ImageProperty.ImageFormat.PNG);
		// The down icon and the pride icon both use the Bordered style and differ only in their
		// border image.
		dfltImageStream = SystemTask.class.getClassLoader().getResourceAsStream(defaultWelcomeImage);
		try {
			ImagePropertyValueBuilder builder = new ImagePropertyValueBuilder();
			builder.source(dfltImageStream);
			builder.style(ImagePropertyValueBuilder.Style.Bordered);
			builder.borderImage("images/home_blank_dn.gif");
			ImagePropertyValue imgValue = builder.build();
			welcomeDnImage.setValue(imgValue);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Define Pride Up/Dn/Select state border image
		ImageProperty welcomePrideImage = new ImageProperty("welcomePrideIcon", true, propertyGroup, ImageProperty.ImageFormat.PNG);
		dfltImageStream = SystemTask.class.getClassLoader().getResourceAsStream(defaultWelcomeImage);
		try {
			ImagePropertyValueBuilder builder = new ImagePropertyValueBuilder();
			builder.source(dfltImageStream);
			builder.style(ImagePropertyValueBuilder.Style.Bordered);
			builder.borderImage("images/home_blank_up.gif");
			ImagePropertyValue imgValue = builder.build();
			welcomePrideImage.setValue(imgValue);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	    // Define Web border image
		// default
        dfltImageStream = SystemTask.class.getClassLoader().getResourceAsStream(defaultWelcomeImage);
        // GIF format
        ImageProperty webImage = new ImageProperty("webImage", false, propertyGroup, ImageProperty.ImageFormat.GIF);	    
		// The web image differs from the other three: it is GIF rather than PNG, is created with
		// false as its second argument, and uses the Transparent style with x=2, y=2, w=71, h=55
		// set on the builder.
		try {
			ImagePropertyValueBuilder builder = new ImagePropertyValueBuilder();
			builder.borderImage("images/web_background.png");
			builder.x(2);
			builder.y(2);
			builder.w(71);
			builder.h(55);
			builder.source(dfltImageStream);
			builder.style(ImagePropertyValueBuilder.Style.Transparent);						
			ImagePropertyValue imgValue = builder.build();
			webImage.setValue(imgValue);
		} catch (IOException e) {
			e.printStackTrace();
		}		

		// The properties are added in declaration order, after all image values have been
		// attempted.
		addProperty(welcomeUpImage);
		addProperty(welcomeDnImage);
		addProperty(welcomePrideImage);
		addProperty(webImage);
		
		// The arguments are id, group, default, filter, validation message, maxLength and
		// required; the vendor fields start empty and are required.
		addProperty(createStringProperty("vendorEmail", propertyGroup, "", null, null, "128", true));
		addProperty(createStringProperty("vendorName", propertyGroup, "", null, null, "128", true));
		addProperty(createStringProperty("vendorPhone", propertyGroup, "", null, null, "128", true));
		addProperty(createStringProperty("vendorWebsite", propertyGroup, "", null, null, "128", true));
		addProperty(createStringProperty("vendorPrefix", propertyGroup, "SC_", null, null, "0", true));
		addProperty(createStringProperty("appName", propertyGroup, "", null, null, "128", true));
		addProperty(createStringProperty("appDesc", propertyGroup, "", null, null, "1024", false));
		// Defaults to "1". The filter accepts dot-separated digit groups, such as "1" or "2.10.3",
		// and "validation.applicationVersion" is passed as the validation message.
		addProperty(createStringProperty("version", propertyGroup, "1", "\\d+(\\.\\d+)*", "validation.applicationVersion", "16", true));
		
		// this hidden/disabled property is used to see if the solution has a saved shortcut
		addProperty(createStringProperty("appShortcut", propertyGroup, "-1", null, null, "0", false));

		addProperty(createStringProperty("iconText", propertyGroup, "", null, null, "0", false));
		
		// set this property to default 'wfp'
		addProperty(createStringProperty("profileId", propertyGroup, "wfp", null, null, "0", false));
		
		// Defaults to the name of WorkflowConstants.DEFAULT_PLATFORM, not to the subclass's
		// getMetaSupportedPlatform.
		addProperty(createStringProperty("platform", propertyGroup, WorkflowConstants.DEFAULT_PLATFORM.name(), null, null, "128", true));
		addProperty(createStringProperty("solutionExpirationMessage", propertyGroup, "", null, null, "0", false));

		// The date and boolean properties are built directly, with no default value, filter or
		// maxLength, unlike the string properties.
		TaskProperty solutionExpirationDate = new TaskProperty.Builder("solutionExpirationDate", "date")
				.propertyGroup(propertyGroup)
				.required(false)
				.build();
		addProperty(solutionExpirationDate);

		TaskProperty solutionExpirationEnabled = new TaskProperty.Builder("solutionExpirationEnabled", "boolean")
				.propertyGroup(propertyGroup)
				.required(false)
				.build();
		addProperty(solutionExpirationEnabled);

		TaskProperty isSolutionSavable = new TaskProperty.Builder("isSolutionSavable", "boolean")
				.propertyGroup(propertyGroup)
				.required(false)
				.build();
		addProperty(isSolutionSavable);

		// The restriction is stored as the enum constant's name, starting from NONE.
		addProperty(createStringProperty("mobileNetworkRestriction", propertyGroup, MobileNetworkRestriction.NONE.name(), null, null, "0", false));

	}
	
	/**
	 * Must add all variables that this task generates.
	 */
	abstract protected void addVariables();	
	
	/**
	 * Wraps the default in a StringPropertyValue and sets min, max and increment to "0". It passes
	 * an empty possible-values vector, so no choice list is offered, and filter and validationMsg
	 * may be null.
	 */
	private TaskProperty createStringProperty(String id, PropertyGroup propertyGroup, String defaultValue, String filter, String validationMsg, String maxLength, boolean required) {
		StringPropertyValue defaultValuePropertyValue = new StringPropertyValue(defaultValue);
		java.util.Vector<PossibleValue> options = new Vector<PossibleValue>(1);
		TaskProperty newProperty =  new TaskProperty.Builder(id, "String")
		.propertyGroup(propertyGroup)
		.required(required)
		.defaultValue(defaultValuePropertyValue)
		.filter(filter)
		.min("0")
		.max("0")
		.increment("0")
		.maxLength(maxLength)
		.possibleValues(options)
		.validationMsg(validationMsg).build();    	

		return newProperty;
	}

	/**
	 * Returns false for every argument, including null.
	 */
	@Override
	public boolean canBePrecededBy(com.dranotia.es.wfb.model.Task task) {
		// no task can precede the system task
		return false;
	}
}
