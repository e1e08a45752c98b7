/*
 * Runs a workflow deployment inside a JFace progress dialog and keeps a localized result text in
 * the outer object. run creates the dialog and a DeployOperation, which the dialog executes forked
 * and cancelable; the operation calls ModelFacade.deployWorkflow with the mode and records
 * success, failure or cancellation. The inner class writes the mode into the outer field and sets
 * the outer message, so both objects share that state. After run returns, callers read getMessage
 * and getOperation().isSuccessful().
 */
package com.dranotia.es.wfb.gui.menu;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.deploy.DeployMethod;
import com.dranotia.es.wfb.gui.Messages;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public class DeployToPrinter {

	class DeployOperation implements IRunnableWithProgress {

		private Exception _exception;
		private boolean _successful;
		
		public DeployOperation(DeployMethod mode) {
			// Stored in the outer field because both run and the error text read the mode from
			// there.
			DeployToPrinter.this._mode = mode;
			_successful = true;
		}
		
		public Exception getException() { return _exception; }

		/**
		 * Gets the localized message for the given key, passed through
		 * MessageFormat without any argument values.
		 * 
		 * @param key
		 *            the key for the resource to get
		 * @param arguments
		 *            only checked for null; the values are not used
		 * @return the localized text corresponding to the given key
		 */
		private String getMessage(String key, Object... arguments) {
			String msg = Messages.getString(key);
			// Calls without arguments still pass an empty, non-null array, so formatting always
			// happens with no values; a pattern like "failed on {0}" keeps "{0}" unchanged.
			if(arguments != null) {
				msg = MessageFormat.format(msg, new Object[] {});
			}
			return msg;
		}		
		
		public boolean isSuccessful() { return _successful; }
		
		public void run(IProgressMonitor monitor) {
			ModelFacade controller = ModelFacade.getInstance();

			try {
				// -1 is IProgressMonitor.UNKNOWN, giving an indeterminate progress bar.
				monitor.beginTask(Messages.getString("deploy.to.printer.msg"), -1);
				controller.deployWorkflow(_mode);
				setMessage(getMessage("deploy.to.printer.successful.msg"));
			} catch(Exception e) {
				_successful = false;
				// The placeholders survive getMessage, so the next format fills {0} with the
				// device address of the mode.
				String message = getMessage("deploy.to.printer.error.msg") + "\n" + getMessage(e.getMessage());
				Object[] values = {_mode.getDeviceAddress()};
				message = MessageFormat.format(message, values);
				setMessage(message);
				setException(e);
				_logger.error("caught Exception: " + e.getMessage());
			} finally {
				monitor.done();
			}

			// Checked after the try so a cancel overrides a success text written just before.
			if (monitor.isCanceled()) {
				_successful = false;
				setMessage(getMessage("deploy.to.printer.cancel.msg"));
			}
		}

		public void setException(Exception exception) { _exception = exception; }
		public void setSuccessful(boolean successful) { _successful = successful; }
	}

	public String getMessage() {
		return _message;
	}
		
	public DeployOperation getOperation() { return _operation; }
	
	protected ProgressMonitorDialog getProgressDialog() { return _progressDialog; }

	public void run(DeployMethod mode, Shell shell) {

		try {
			setProgressDialog(new ProgressMonitorDialog(shell));
			_operation = new DeployOperation(mode);
			// On an invocation or interrupt exception only logging happens, and the message keeps
			// whatever value it had before.
			getProgressDialog().run(true, true, _operation);
		} catch(InvocationTargetException e) {
			_logger.error("caught invocation exception " + e.getMessage());
			e.printStackTrace();
		} catch(InterruptedException e) {
			_logger.error("caught interrupted exception " + e.getMessage());
			e.printStackTrace();
		}
	}

	protected void setMessage(String message) { _message = message; }
	protected void setProgressDialog(ProgressMonitorDialog progressDialog) { _progressDialog = progressDialog; }

	private DeployMethod _mode;
	private String _message;
	private DeployOperation _operation;
	private ProgressMonitorDialog _progressDialog;
	private WBLogger _logger = WBLogger.getInstance(DeployToPrinter.class);
}
