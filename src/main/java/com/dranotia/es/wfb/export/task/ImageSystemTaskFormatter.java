/*
 * Exports a system task as zip entries for a save file. formatTask writes a Resources.properties
 * entry built from the task's vendor, application, version and icon properties. It then adds up to
 * four image entries, renamed to fixed names. The icon keys in the properties point to those same
 * names, so the renaming in addImageToPackage and the keys in writeResourcesProperties must agree.
 */
package com.dranotia.es.wfb.export.task;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.export.workflow.WorkflowExportContext;
import com.dranotia.es.wfb.export.writer.WorkflowSyntaxWriter;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.ImageProperty;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.tasks.SystemTask;
import com.dranotia.es.wfb.model.tasks.WorkflowException;
import com.dranotia.es.wfb.saveFile.SaveFileEntry;
import com.dranotia.es.wfb.saveFile.SaveFileWriterInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

public class ImageSystemTaskFormatter implements TaskFormatter
{
	private WBLogger _logger = WBLogger.getInstance(ImageSystemTaskFormatter.class);

	@Override
	public void formatTask(WorkflowSyntaxWriter writer, WorkflowExportContext context, Task task) throws WorkflowException
	{
		// Only SystemTask instances are exported; any other task type returns without adding
		// entries.
		if (!(task instanceof SystemTask))
		{
			return;
		}
		
		ByteArrayOutputStream byteOutput = new  ByteArrayOutputStream();
		
		// The boolean result is not checked. Properties are only stored at the end, so if a
		// required property is missing the stream stays empty and the entry below holds zero
		// bytes.
		writeResourcesProperties((SystemTask) task, context, byteOutput);
		
		SaveFileEntry resourceEntry = new SaveFileEntry(task.getTaskId(),"","Resources.properties",byteOutput.toByteArray());
		
		context.getSaveFileWriterInfo().addZipFileEntry(resourceEntry);

		// Each prefix ends in a dot, so an extension such as png gives a zip name like upIcon.png,
		// matching the iconUp value written to the properties.
		addImageToPackage(task, context.getSaveFileWriterInfo(), "welcomeUpIcon", "upIcon.");
		addImageToPackage(task, context.getSaveFileWriterInfo(), "welcomeDnIcon", "dnIcon.");
		addImageToPackage(task, context.getSaveFileWriterInfo(), "welcomePrideIcon", "prideIcon.");
		addImageToPackage(task, context.getSaveFileWriterInfo(), "webImage", "webIcon.");
	}

	private void addImageToPackage(Task task, SaveFileWriterInfo saveFile, String imageName, String imageSaveName)
	{
		ImageProperty imageProperty = (ImageProperty) task.getProperty(imageName);

		// A null entry means the property holds no image, and that icon is skipped. Otherwise the
		// entry's zipName is overwritten with the fixed name before it is added.
		SaveFileEntry entry = imageProperty.getSaveFileEntry();

		if (entry != null)
		{
			entry.zipName = imageSaveName + imageProperty.getFileExtension();
			saveFile.addZipFileEntry(entry);
		}
	}

	/*
	 * Create Resources.properties file in the format of WDL2 solutions.
	 */
	private boolean writeResourcesProperties(SystemTask task, WorkflowExportContext context, OutputStream out)
	{
		// Each required property is checked for null in turn; the first missing one returns false
		// before anything is stored.
		Property p;
		
		boolean wdl2 = true;
		
		Properties writer = new Properties();

		p = task.getProperty("vendorName");
		if (null == p)
			return false;
		writer.setProperty("lxk.name",p.getValueAsString());
				
		p = task.getProperty("vendorEmail");
		if (null == p)
			return false;
		writer.setProperty("lxk.email",p.getValueAsString());
		
		p = task.getProperty("vendorWebsite");
		if (null == p)
			return false;
		writer.setProperty("lxk.web",p.getValueAsString());
		
		p = task.getProperty("vendorPhone");
		if (null == p)
			return false;
		writer.setProperty("lxk.phone",p.getValueAsString());
		
		p = task.getProperty("appName");
		if (null == p)
			return false;
		String appName = p.getValueAsString();
		writer.setProperty("application.name",appName);
			
		p = task.getProperty("appDesc");
		if (null == p)
			return false;
		writer.setProperty("application.description",p.getValueAsString());
		
		//automatically populate the appId
		String appId = context.getWorkflow().getSolutionId();
		writer.setProperty("appId",appId);
		
		// With wdl2 set to true, profileId stays empty, so profile keys are written without a
		// prefix, for example iconTxt rather than an id-prefixed key.
		String profileId = "";
		if(!wdl2) {
			p = task.getProperty("profileId");
			if (null == p)
				return false;
			profileId = p.getValueAsString() + ".";
		}
		
		writer.setProperty("numProfiles","1");
		
		p = task.getProperty("version");
		if (null == p)
			return false;
		writer.setProperty("versionNum",p.getValueAsString());
		
		// The pattern gives a short weekday name, full month name, day, four-digit year and
		// 24-hour time, in the default locale.
		Calendar current = new GregorianCalendar();
		Date frozenTime = current.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("EE MMMM d yyyy, HH:mm:ss");
		String dateString = sdf.format(frozenTime.getTime());
		writer.setProperty("buildDate",dateString);

		if(!wdl2) {
			writer.setProperty("profile0.id",profileId);
		}
		writer.setProperty(profileId + "profileName",appId);
		
		p = task.getProperty("iconText");
		if (null == p)
			return false;
		String iconTxt = p.getValueAsString();
		// An empty icon text falls back to the application name read earlier.
		if (iconTxt.equals("")) {
			iconTxt = appName;
		}
		writer.setProperty(profileId + "iconTxt",iconTxt);
		
		ImageProperty welcomeImage;
		// These casts assume the image properties exist and are ImageProperty instances; unlike
		// the text properties, they are not checked for null.
		welcomeImage = (ImageProperty) task.getProperty("welcomeUpIcon");
		writer.setProperty(profileId + "iconUp","upIcon." + welcomeImage.getFileExtension());
		welcomeImage = (ImageProperty) task.getProperty("welcomeDnIcon");
		writer.setProperty(profileId + "iconDn","dnIcon." + welcomeImage.getFileExtension());

		welcomeImage = (ImageProperty) task.getProperty("webImage");
		writer.setProperty(profileId + "webIcon","webIcon." + welcomeImage.getFileExtension());
		
		// appShortcut must exist for the file to be written, while the shortcut value stored is
		// the fixed -1.
		p = task.getProperty("appShortcut");
		if (null == p)
			return false;
		
		String shortcutTxt = "-1";
		writer.setProperty(profileId + "shortcut",shortcutTxt);
		
		writer.setProperty(profileId + "showInHeldJobs","true");
		
		writer.setProperty(profileId + "workflowOverride","null");
		
		writer.setProperty(profileId + "scriptPath","script.xml");
		
		try
		{
			// A null comment argument means Properties adds only its timestamp comment line before
			// the key and value pairs.
			writer.store(out, null);
		}
		catch(IOException e)
		{
			// An I/O failure is logged at debug level and reported as false.
			_logger.debug(e.toString(), Trail.TASKS);
			return false;
		}
		return true;
	}
	
}
