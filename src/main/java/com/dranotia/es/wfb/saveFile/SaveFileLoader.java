package com.dranotia.es.wfb.saveFile;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.generated.MetaBarcodeTemplate;
import com.dranotia.es.wfb.generated.MetaProfile;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.barcode.BarcodeTemplate;
import com.dranotia.es.wfb.model.barcode.BarcodeTemplateRegistry;
import com.dranotia.es.wfb.model.properties.ImageProperty;
import com.dranotia.es.wfb.model.properties.ImagePropertyValue;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.tasks.WorkflowException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Loads workflows from zip save files. These may be encrypted, and the script may be in the 1.0 or
 * 2.0 format.
 */
public class SaveFileLoader {
	/** Logger for debug output */
	private WBLogger _logger = WBLogger.getInstance(SaveFileLoader.class);

	protected boolean _verbose = false;

	/**
	 * @param in
	 * @return the workflow in the specified stream
	 * @throws WorkflowException
	 */
	public Workflow loadGraphFromStream(InputStream in) throws WorkflowException {
		MetaProfile profile = getMetaProfileFromStream(in);

		initializeBarcodeTemplateRegistry(profile);

		return Workflow.loadFromMetaProfile(profile);
	}

	/**
	 * Acts as a sort of Castor xml parser, which figures out if we're trying to
	 * parse a 1.0x format saveFile instead.
	 * 
	 * @param in
	 *            the input stream containing the saveFile
	 * @return a generated MetaProfile instance that can be converted to a
	 *         Workflow
	 * @throws WorkflowException
	 */
	private MetaProfile getMetaProfileFromStream(InputStream in) throws WorkflowException {
		MetaProfile metaProfile = null;
		// The input is buffered once so it can be parsed a second time by the 1.0 converter.
		ByteArrayOutputStream byteArrayOutputStream = copyInputStreamToByteArrayOutputStream(in);
		try {
			metaProfile = MetaProfile.unmarshal(new InputStreamReader(new ByteArrayInputStream(byteArrayOutputStream.toByteArray())));
		} catch (MarshalException e) {
			// A MarshalException is taken to mean the 1.0 format. A ValidationException is treated
			// as fatal instead.
			_logger.debug("Couldn't load savefile as 2.0 spec.  Will attempt to load as 1.0 spec.  Reason: " + e.getMessage(), Trail.OTHER);
			SaveFile1_0to2_0Converter converter = new SaveFile1_0to2_0Converter(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
			metaProfile = converter.getMetaProfile();
		} catch (ValidationException e) {
			throw new WorkflowException(e);
		}
		return metaProfile;
	}

	private void initializeBarcodeTemplateRegistry(MetaProfile profile) {
		BarcodeTemplateRegistry registry = BarcodeTemplateRegistry.getInstance();
		// The registry is a shared singleton. Loading a workflow replaces every template it holds.
		registry.clear();
		MetaBarcodeTemplate[] templates = profile.getMetaBarcodeTemplate();
		for (int i = 0; i < templates.length; i++) {
			MetaBarcodeTemplate metaTemplate = templates[i];
			registry.addTemplate(new BarcodeTemplate(metaTemplate.getName(), metaTemplate.getBarcodeInfo()));
		}
	}

	private ByteArrayOutputStream copyInputStreamToByteArrayOutputStream(InputStream in) throws WorkflowException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			IOUtils.copy(in, byteArrayOutputStream);
			return byteArrayOutputStream;
		} catch (IOException e) {
			throw new WorkflowException(e);
		}
	}

	private SaveFileEntry readZipEntry(String entryName, ZipInputStream zin) throws IOException {
		// <taskid>/<value_name>.out
		// e.g:
		// 4/pjlFormatString.txt
		String entryParts[] = entryName.split("/");

		if (entryParts.length != 2) {
			_logger.debug("Illegal zip entry name!");
			return null;
		}

		String taskId = entryParts[0];

		// A name with no period makes indexOf return -1, and substring then throws.
		int periodIdx = entryParts[1].indexOf(".");
		String propertyId = entryParts[1].substring(0, periodIdx);

		// read into the ByteArrayOutputStream
		ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();

		// available() on a zip stream returns 0 only after the entry's end is reached, so this
		// loop reads exactly the current entry.
		while (0 != zin.available()) {
			byte[] buffer = new byte[1024];
			int length = zin.read(buffer);

			if (length > 0)
				tmpBuf.write(buffer, 0, length);
		}

		byte[] filedata = tmpBuf.toByteArray();

		if (_verbose) {
			_logger.debug("Creating read zip entry " + taskId + ":" + propertyId + ":" + entryName + ":");
		}

		return new SaveFileEntry(taskId, propertyId, entryName, filedata);
	}

	private boolean processZipFiles(Workflow workflow, Vector<SaveFileEntry> zipFiles) {
		boolean loadedPrideIcon = false;

		Iterator<SaveFileEntry> e = zipFiles.iterator();

		while (e.hasNext()) {
			SaveFileEntry entry = e.next();

			// Every entry must name an existing task and property, or this throws
			// NullPointerException.
			Task task = workflow.getTask(entry.taskId);

			Property property = task.getProperty(entry.propertyId);
			property.restoreValue(entry.contents);

			if (task.getTaskType().equals("System") && entry.propertyId.equals("welcomePrideIcon")) {
				loadedPrideIcon = true;
			}
		}

		// If the file has no welcomePrideIcon resource, the welcome up icon's value is used for
		// it.
		if (!loadedPrideIcon) {
			ImageProperty upIconProp = (ImageProperty) workflow.getSystemProperty("welcomeUpIcon");
			if (null == upIconProp)
				return true;

			ImagePropertyValue upIconVal = (ImagePropertyValue) upIconProp.getValue();

			workflow.setSystemProperty("welcomePrideIcon", upIconVal);
		}

		return true;
	}

	public Workflow loadWorkflowFromStream(InputStream in) throws WorkflowException {

		ZipInputStream zin = new ZipInputStream(in);

		Vector<SaveFileEntry> zipFiles = new Vector<SaveFileEntry>();
		try {
			Workflow workflow = null;
			for (;;) {
				ZipEntry ze = zin.getNextEntry();
				if (null == ze)
					break;

				String entryName = ze.getName();

				// The script is accepted at the zip root or under resources. If it appears more
				// than once, the last one wins.
				if (entryName.equals("script.xml")
						|| entryName.equals("resources/script.xml"))
					workflow = loadGraphFromStream(zin);
				else {
					SaveFileEntry entry = readZipEntry(entryName, zin);

					if (null == entry)
						throw new WorkflowException("Invalid zip entry " + entryName);
					else
						zipFiles.add(entry);
				}
			}

			zin.close();

			// Resources are applied only after the script is read, so their order in the zip does
			// not matter.
			if (workflow == null)
				throw new WorkflowException("Could not load workflow.");

			// process zip files
			processZipFiles(workflow, zipFiles);

			return workflow;
		} catch (IOException e) {
			throw new WorkflowException(e);
		}
	}

	/**
	 * Load a workflow from an input stream that is decrypted with the given
	 * passphrase.
	 * 
	 * @param in
	 *            The stream from which the Workflow should be constructed.
	 * @param passphrase
	 *            The passphrase to use to decrypt the input.
	 */
	public Workflow loadWorkflowFromStream(InputStream in, String passphrase) throws WorkflowException {

		PassphraseEncrypt decrypt = new PassphraseEncrypt();
		byte[] decryptedBytes = null;
		byte[] encryptedData = null;
		ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();

		// Read the input into a byte array.
		try {
			// The input is read until the end of the stream is reached.
			for (;;) {
				byte[] buffer = new byte[1024];
				int length = in.read(buffer);
				if (length < 0)
					break;

				if (length > 0)
					tmpBuf.write(buffer, 0, length);
			}
		} catch (IOException ioe) {
			throw new WorkflowException(ioe);
		}
		encryptedData = tmpBuf.toByteArray();

		// Decrypt the input data.
		decryptedBytes = decrypt.decrypt(encryptedData, passphrase);

		// The decrypted data is still a zip stream, so we convert the byte
		// array to an input stream and call the original method.
		ByteArrayInputStream decryptedIn = new ByteArrayInputStream(decryptedBytes);

		return loadWorkflowFromStream(decryptedIn);
	}

}
