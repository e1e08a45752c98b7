/*
 * Serializes VariableTransferData arrays to bytes and back so variable drags can carry their ids
 * and types through SWT drag and drop. One shared instance registers the type name when the class
 * loads. getTypeNames and getTypeIds report that name and id, so isSupportedType accepts only
 * matching transfers. javaToNative writes each record as a length-prefixed id followed by a
 * length-prefixed type, and nativeToJava reads records back in that order until the bytes run out.
 */
package com.dranotia.es.wfb.gui.dnd;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;

/**
 * This class saves VariableTransferData objects, created during DnD operations.
 *
 */
public class VariableTransfer extends ByteArrayTransfer
{
	private static final String MYTYPENAME = "VariableTransfer"; //$NON-NLS-1$
	/**
	 * registerType maps the name to a platform id; getTypeIds must return this id for
	 * isSupportedType to accept the data.
	 */
	private static final int MYTYPEID = registerType(MYTYPENAME);

	private static VariableTransfer _instance = new VariableTransfer();

	private WBLogger _logger = WBLogger.getInstance(VariableTransfer.class);
	
	public static VariableTransfer getInstance()
	{
		return _instance;
	}
	
	/**
	 * Creates a byte array and stores the dragged data in it.
	 *
	 * @param object data to be converted; MUST be a non-empty array of
	 * VariableTransferData objects
	 * @param transferData an empty TransferData object that will
	 * 		be filled in on return with the converted data.
	 */
	public void javaToNative(Object object, TransferData transferData )
	{
		if (!checkMyType(object) || !isSupportedType(transferData))
		{
			// DND.error throws, so invalid data or an unsupported type never reaches the encoding
			// below.
			DND.error(DND.ERROR_INVALID_DATA);
		}
		VariableTransferData[] transfers = (VariableTransferData[]) object;
		try
		{
			// write data to a byte array and then ask super to convert to pMedium
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream writeOut = new DataOutputStream(out);
			for (int i = 0, length = transfers.length; i < length; i++)
			{
				String variableId = transfers[i].getVariableId();
				// Each string becomes a 4-byte big-endian length followed by its bytes in the
				// platform default charset; an id of ab with a type of x gives 4 + 2 + 4 + 1 = 11
				// bytes.
				writeOut.writeInt(variableId.getBytes().length);
				writeOut.write(variableId.getBytes());

				String variableType = transfers[i].getVariableType();
				writeOut.writeInt(variableType.getBytes().length);
				writeOut.write(variableType.getBytes());
			}
			byte[] buffer = out.toByteArray();
			writeOut.close();

			// The base class copies the finished byte array into the platform transfer data.
			super.javaToNative(buffer, transferData);

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public Object nativeToJava(TransferData transferData)
	{
		if (isSupportedType(transferData))
		{
			// A null buffer means nothing could be read for this type, so null is returned.
			byte[] buffer = (byte[]) super.nativeToJava(transferData);
			if (buffer == null)
			{
				return null;
			}

			VariableTransferData[] transferedData = new VariableTransferData[0];
			try
			{
				// read buffer to convert to a VariableTransferData object
				ByteArrayInputStream in = new ByteArrayInputStream(buffer);
				DataInputStream readIn = new DataInputStream(in);
				// available counts the unread bytes of the array, so the loop stops right after
				// the last full record; a truncated record makes readInt throw EOFException, and
				// the method then returns null.
				while (readIn.available() > 0)
				{
					VariableTransferData data = new VariableTransferData();
					int size = 0;

					// Read variableID
					size = readIn.readInt();
					byte[] variableId = new byte[size];
					readIn.read(variableId);
					
					_logger.debug("Drop retrieved: " + new String(variableId), Trail.OTHER);
					data.setVaribleId(new String (variableId));
					
					// Read variableType
					size = readIn.readInt();
					byte[] variableType = new byte[size];
					readIn.read(variableType);
					data.setVariableType(new String (variableType));
					
					// Grows the result by one per record, keeping records in the order they were
					// written.
					VariableTransferData[] newVariableData = new VariableTransferData[transferedData.length + 1];
					System.arraycopy(transferedData, 0, newVariableData, 0, transferedData.length);
					newVariableData[transferedData.length] = data;
					transferedData = newVariableData;
				}
				readIn.close();
				return transferedData;
			}
			catch (IOException ex)
			{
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
		// Accepts only a non-empty array whose elements and types are all non-null; a null id
		// still passes, because getVariableId returns an empty string for it.
		if (object == null || !(object instanceof VariableTransferData[]) || ((VariableTransferData[]) object).length == 0)
		{
			return false;
		}

		VariableTransferData[] transferObjects = (VariableTransferData[]) object;
		for (int i = 0; i < transferObjects.length; i++)
		{
			if (transferObjects[i] == null || transferObjects[i].getVariableType() == null)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * SWT uses validate to test data before conversion, so it applies the same checks as
	 * javaToNative.
	 */
	protected boolean validate(Object object)
	{
		return checkMyType(object);
	}
}
