/*
 * Holds an image as a byte array read from a stream or a file, and hands it out either as a copied
 * array or as a stream. The string form is always "image", and the format field starts as PNG.
 * Subclasses can start empty through the protected constructor and fill in the bytes with
 * setImageBytes.
 */
package com.dranotia.es.wfb.model.properties;

import com.dranotia.es.wfb.saveFile.FileUtilities;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public
class ImagePropertyValue extends AbstractPropertyValue
{

   /**
    * Uses the smaller of the width and height ratios so the image fits inside dest without
    * distortion, then centres it. For src 200x100 and dest 100x80 the scale is 0.5, giving 100x50
    * at x 0, y 15.
    */
   protected
   ImageDimensions computeMaxpect
   (
	  ImageDimensions src,
	  ImageDimensions dest
   )
   {
	  float scaleW = dest.width;
	  scaleW /= src.width;
	  float scaleH = dest.height;
	  scaleH /= src.height;
	  float maxpectScale = scaleW;
	  if (scaleH < scaleW )
	  {
		  maxpectScale = scaleH;
	  }
	  int w = (int) ((float) src.width * maxpectScale);
	  int h = (int) ((float) src.height * maxpectScale);
	  int x = (dest.width - w) / 2;
	  int y = (dest.height - h) / 2;
	  return new ImageDimensions(x, y, w, h);
   }
	

	private byte[] _imageBytes;

	protected ImageProperty.ImageFormat _imageFormat = ImageProperty.ImageFormat.PNG;
	
	public ImageProperty.ImageFormat getFormat() { 
		return _imageFormat;
	}
	/**
	 * The copy rereads the stored bytes through a stream and takes the attributes, but keeps the
	 * constructor's PNG format.
	 */
	@Override
	public PropertyValue getCopy()
	{
		ImagePropertyValue copy = null;

		try {
			copy =
				new ImagePropertyValue(getValueAsInputStream());
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		copy.copyAttributes(this);

		return copy;
	}

	@Override
	public Object getValue()
	{
		return (Object) getValueAsString();
	}
	
	/**
	 * Returns a copy so callers cannot alter the stored bytes, whereas getValueAsInputStream reads
	 * the stored array directly.
	 */
	public byte[] getValueAsByteArray()
	{
		if (_imageBytes != null) {
			return _imageBytes.clone();
		} else {
			return null;
		}
	}

	@Override
	public String getValueAsString()
	{
		return "image";
	}

	@Override
	public
	boolean isBoxDefault
	(
	)
	{
		return false;
	}

	@Override
	public
	boolean isPossibleValue
	(
	)
	{
		return false;
	}

	@Override
	public
	boolean isVectoredValue
	(
	)
	{
	   return false;
	}

	public 
	InputStream getValueAsInputStream
	(
	)
	{
		return new ByteArrayInputStream(_imageBytes);
	}
	
	protected
	void setImageBytes
	(
		byte[] bytes
	)
	{
		_imageBytes = bytes;
	}
	
	public
	ImagePropertyValue
	(
	   InputStream in
	)
	throws IOException
	{
		_imageBytes = FileUtilities.readStreamIntoByteArray(in);
	}
	
	protected
	ImagePropertyValue
	(
	)
	{
		_imageBytes = null;
	}
	
	public
	ImagePropertyValue
	(
		String filename
	)
	throws IOException, FileNotFoundException
	{
	   _imageBytes = FileUtilities.readFileIntoByteArray(filename);
	}
}
