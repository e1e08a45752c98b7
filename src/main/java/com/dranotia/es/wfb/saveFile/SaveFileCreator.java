package com.dranotia.es.wfb.saveFile;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.export.workflow.WorkflowFormatter;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.tasks.WorkflowException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SaveFileCreator {
	private WBLogger _logger = WBLogger.getInstance(SaveFileCreator.class);

	protected String _errMessage = "";

	/**
	 * Writes the whole formatted document in one call. Write failures are wrapped as
	 * WorkflowException.
	 */
	private void formatWorkflow(WorkflowFormatter formatter, OutputStream outputStream) throws WorkflowException {
		byte[] bytes = formatter.format();
		try {
			outputStream.write(bytes);
		} catch (IOException e) {
			throw new WorkflowException(e);
		}
	}

	
	/**
	 * Does not close outStream.
	 */
	public void saveGraphToStream(Workflow workflow, SaveFileWriterInfo saveFileWriterInfo, OutputStream outStream) throws WorkflowException {
		WorkflowFormatter formatter = WorkflowFormatterFactory.getFormatter(workflow, saveFileWriterInfo);
		formatWorkflow(formatter, outStream);
	}

	/**
	 * write resource files to provided ZipOutputStream
	 * 
	 * @param zout
	 * @throws IOException
	 */
	private void writeResourceFiles(ZipOutputStream zout, SaveFileWriterInfo saveFileWriterInfo) throws IOException {
		// Entries are written in list order. Their names come from SaveFileEntry.zipName
		// unchanged.
		for (SaveFileEntry entry : saveFileWriterInfo.getZipFiles()) {
			zout.putNextEntry(new ZipEntry(entry.zipName));
			zout.write(entry.contents);
			zout.closeEntry();
		}
	}

	/**
	 * @param workflow
	 * @return success
	 */
	protected boolean writeWorkflow(Workflow workflow, SaveFileWriterInfo saveFileWriterInfo) {
		// Write xml script and associated resources to a zip file.
		ZipOutputStream zout = new ZipOutputStream(saveFileWriterInfo.getRawOut());

		try {
			ZipEntry xmle = new ZipEntry("script.xml");
			zout.putNextEntry(xmle);
			if (!formatWorkflowScript(workflow, zout, saveFileWriterInfo)) {
				return false;
			}
			zout.closeEntry();

			writeResourceFiles(zout, saveFileWriterInfo);

			// Closing the zip also closes the raw output stream. In saveWorkflowToStream that
			// stream is an in-memory buffer.
			zout.close();
		} catch (IOException e) {
			_logger.debug(e.toString(), Trail.DEPLOY);
			return false;
		}

		return true;
	}

	/**
	 * Write the xml script to OutputStream (caller must CLOSE OutputStream!)
	 * 
	 * @param workflow
	 * @param out
	 * @return whether or not we were successful
	 */
	public boolean formatWorkflowScript(Workflow workflow, OutputStream out, SaveFileWriterInfo saveFileWriterInfo) {
		WorkflowFormatter formatter = WorkflowFormatterFactory.getFormatter(workflow, saveFileWriterInfo);
		try {
			formatWorkflow(formatter, out);
		} catch (WorkflowException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Save a workflow to the specified output stream. If a passphrase is
	 * provided, the output will be encrypted. Otherwise it will simply be
	 * sequentially copied to the output stream. The caller must close the output
	 * stream.
	 * 
	 * @param workflow
	 * @param out
	 * @param passphrase
	 * @return success or not
	 */
	public boolean saveWorkflowToStream(Workflow workflow, OutputStream out, String passphrase) {
		// Write xml script and associated resources to a zip file.
		ByteArrayOutputStream unencryptedOut = new ByteArrayOutputStream();
		SaveFileWriterInfo saveFileWriterInfo = new SaveFileWriterInfo(SaveFileMode.SAVEFILE, unencryptedOut);

		if (!writeWorkflow(workflow, saveFileWriterInfo)) {
			return false;
		}

		// Encrypt the ZIP data, if necessary
		byte[] result = encryptWorkflow(unencryptedOut.toByteArray(), passphrase);
		if (result == null) {
			return false;
		}

		try {
			out.write(result);
		} catch (IOException ioe) {
			return false;
		}

		return true;
	}

	private byte[] encryptWorkflow(byte[] workflowBytes, String passphrase) {
		byte[] output = workflowBytes;

		// Only a null passphrase skips encryption. An empty passphrase is still passed to
		// PassphraseEncrypt.
		if (passphrase != null) {
			output = new PassphraseEncrypt().encryptData(workflowBytes, passphrase);
		}

		return output;
	}

	public String getErrorMessage() {
		return _errMessage;
	}

	

}
