package com.dranotia.es.wfb.saveFile;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileUtilities {
	/** Reads the bytes of a stream into a byte[].
	 * @param in - The stream to be put into the array.
	 * @return the bytes of the stream in a byte[]
	 * @throws IOException
	 */
	static public byte[] readStreamIntoByteArray(InputStream in) throws IOException {
    	ByteArrayOutputStream bout = new ByteArrayOutputStream();
    	byte[] buffer = new byte[1024];
    	int length;

    	// Reads only while available() reports pending bytes and writes only positive read counts.
    	// An empty stream gives an empty array.
    	while (0 != in.available()) {
    		length = in.read(buffer);

    		if (length > 0)
    			bout.write(buffer, 0, length);
    	}

    	return bout.toByteArray();
    }

	/** Reads the bytes of a file into a byte[].
	 * @param filename - The absolute path to the file.
	 * @return the bytes of the file in a byte[]
	 * @throws IOException, FileNotFoundException
	 */
    static public byte[] readFileIntoByteArray(String filename) throws FileNotFoundException, IOException {
		// try-with-resources closes the file even when reading throws.
		try (FileInputStream fin = new FileInputStream(filename)) {
			return readStreamIntoByteArray(fin);
		}
    }
}
