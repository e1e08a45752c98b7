package com.dranotia.es.wfb.gui.dnd;

import com.dranotia.es.wfb.model.Task;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;

/**
 * This class saves ComponentTransferData objects, created during DnD operations.
 *
 */
public class ComponentTransfer extends ByteArrayTransfer
{
	/**
	 * A custom transfer type for dragging components; each element becomes action, then task type,
	 * task id and classification name, each string preceded by its byte length.
	 */
	private static final String MYTYPENAME = "ComponentTransfer"; //$NON-NLS-1$
	private static final int MYTYPEID = registerType(MYTYPENAME);

	private static ComponentTransfer _instance = new ComponentTransfer();

	/** The data of the drag under way: GTK hands the dragged bytes to a drop target only at the drop. */
	private Object _dragData;

	public static ComponentTransfer getInstance()
	{
		return _instance;
	}
	
	/**
	 * Creates a byte array and stores the dragged data in it.
	 *
	 * @param object data to be converted; MUST be a non-empty array of
	 * ComponentTransferData objects
	 * @param transferData an empty TransferData object that will
	 * 		be filled in on return with the converted data.
	 */
	public void javaToNative(Object object, TransferData transferData )
	{
		// DND.error throws, so the cast below runs only for a non-empty array whose elements and
		// task types are non-null.
		if (!checkMyType(object) || !isSupportedType(transferData))
		{
			DND.error(DND.ERROR_INVALID_DATA);
		}
		ComponentTransferData[] transfers = (ComponentTransferData[]) object;
		try
		{
			// write data to a byte array and then ask super to convert to pMedium
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream writeOut = new DataOutputStream(out);
			for (int i = 0, length = transfers.length; i < length; i++)
			{
				int action = transfers[i].getAction();
				writeOut.writeInt(action);
				
				// The default charset is used here and when decoding, so both ends must run with
				// the same charset.
				byte[] taskType = transfers[i].getTaskType().getBytes();
				writeOut.writeInt(taskType.length);
				writeOut.write(taskType);

				// getTaskId never returns null; an unset id is written with length 0.
				String taskId = transfers[i].getTaskId();
				writeOut.writeInt(taskId.getBytes().length);
				writeOut.write(taskId.getBytes());
				
				// The classification must not be null here; checkMyType does not check it.
				String taskClassificationName = transfers[i].getTaskClassification().name();
				writeOut.writeInt(taskClassificationName.getBytes().length);
				writeOut.write(taskClassificationName.getBytes());
			}
			// Several elements are written one after another with no count, and the reader loops
			// until the bytes run out.
			byte[] buffer = out.toByteArray();
			writeOut.close();

			super.javaToNative(buffer, transferData);

		}
		catch (IOException e)
		{
		}
	}
	
	/** Keeps the data of a drag that starts, for the drop targets that read it while it hovers. */
	public void setDragData(Object data)
	{
		_dragData = data;
	}

	public Object nativeToJava(TransferData transferData)
	{
		if (isSupportedType(transferData))
		{
			byte[] buffer = (byte[]) super.nativeToJava(transferData);
			if (buffer == null)
			{
				return _dragData;
			}

			// The result array grows by one element per record, in the order the records were
			// written.
			ComponentTransferData[] transferedData = new ComponentTransferData[0];
			try
			{
				// read buffer to convert to a ComponentTransferData object
				ByteArrayInputStream in = new ByteArrayInputStream(buffer);
				DataInputStream readIn = new DataInputStream(in);
				// The fields must be read in the same order and count as in javaToNative, or later
				// records are misaligned.
				while (readIn.available() > 0)
				{
					ComponentTransferData data = new ComponentTransferData();
					int size = 0;
					
					int action = readIn.readInt();
					data.setAction(action);
					
					size = readIn.readInt();
					byte[] taskTypeBuffer = new byte[size];
					readIn.read(taskTypeBuffer);
					data.setTaskType(new String (taskTypeBuffer));

					size = readIn.readInt();
					byte[] taskIdBuffer = new byte[size];
					readIn.read(taskIdBuffer);
					data.setTaskId(new String(taskIdBuffer));
					
					size = readIn.readInt();
					byte[] taskClassificationBuffer = new byte[size];
					readIn.read(taskClassificationBuffer);
					// valueOf throws IllegalArgumentException if the name is not a constant of the
					// enum, and this catch does not handle it.
					data.setTaskClassification(Task.TaskClassification.valueOf(new String(taskClassificationBuffer)));

					ComponentTransferData[] newMyData = new ComponentTransferData[transferedData.length + 1];
					System.arraycopy(transferedData, 0, newMyData, 0, transferedData.length);
					newMyData[transferedData.length] = data;
					transferedData = newMyData;
				}
				readIn.close();
				return transferedData;
			}
			catch (IOException ex)
			{
				// A truncated buffer ends in an IOException, and the whole drop then yields null.
				return null;
			}
		}

		return null;
	}

	protected String[] getTypeNames()
	{
		return new String[] 
		  { MYTYPENAME };
	}

	protected int[] getTypeIds()
	{
		return new int[] 
		  { MYTYPEID };
	}

	boolean checkMyType(Object object)
	{
		// An empty array is rejected, so a successful transfer always carries at least one
		// element.
		if (object == null || !(object instanceof ComponentTransferData[]) || ((ComponentTransferData[]) object).length == 0)
		{
			return false;
		}

		ComponentTransferData[] transferObjects = (ComponentTransferData[]) object;
		for (int i = 0; i < transferObjects.length; i++)
		{
			if (transferObjects[i] == null || transferObjects[i].getTaskType() == null)
			{
				return false;
			}
		}
		return true;
	}

	protected boolean validate(Object object)
	{
		return checkMyType(object);
	}
}
