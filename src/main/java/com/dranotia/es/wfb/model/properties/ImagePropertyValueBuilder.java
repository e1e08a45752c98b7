/*
 * Collects image settings through setter calls and turns them into an image value in build. If
 * load was called, build wraps those bytes in a plain ImagePropertyValue. Otherwise the Bordered
 * style gives a BorderedImagePropertyValue and every other style gives a
 * TransparentImagePropertyValue, both read from the source stream. Unset sizes stay -1 until build
 * fills in per-style defaults, so settings must come before build.
 */
package com.dranotia.es.wfb.model.properties;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class
ImagePropertyValueBuilder
{
	public
	enum Style {Bordered, Transparent, Padded};

	public
	void borderImage
	(
		String filename
	)
	{
		_borderImg = filename;
	}

	public
	void imageFormat
	(
		ImageProperty.ImageFormat format
	)
	{
		_imageFormat = format;
	}

	public
	void style
	(
		Style style
	)
	{
		_style = style;
	}

	public
	void x
	(
		int newValue
	)
	{
		_x = newValue;
	}

	public
	void y
	(
		int newValue
	)
	{
		_y = newValue;
	}

	public
	void w
	(
		int newValue
	)
	{
		_w = newValue;
	}

	public
	void h
	(
		int newValue
	)
	{
		_h = newValue;
	}

	public
	void hPad
	(
		int newValue
	)
	{
		_hPad = newValue;
	}

	public
	void vPad
	(
		int newValue
	)
	{
		_vPad = newValue;
	}

	/**
	 * Overloads w with a Style argument; it sets the style exactly as style does.
	 */
	public
	void w
	(
		Style newValue
	)
	{
		_style = newValue;
	}

	/**
	 * Finds a reader for the bytes and maps its format name through stringToFormat, throwing when
	 * no reader accepts them or the format is not an ImageFormat. reset rewinds the array stream
	 * after detection so the whole image is read later. Setting _imgStream makes build ignore the
	 * source, style and sizes.
	 */
	public
	void load
	(
		byte[] data
	)
	throws IOException
	{
		ByteArrayInputStream bin = new ByteArrayInputStream(data);
        ImageInputStream imageInput = ImageIO.createImageInputStream(bin);
        Iterator<ImageReader> readers = ImageIO.getImageReaders(imageInput);
        if (!readers.hasNext()) {
           throw new IOException("Could not read image");
        }
        ImageReader reader = readers.next();
        String format = reader.getFormatName();
        ImageProperty.ImageFormat imageFormat = ImageProperty.stringToFormat(format);
        if (imageFormat == null) {
        	throw new IOException("Unsupported image format " + format);
        }
        bin.reset();

		_imageFormat = imageFormat;
		_imgStream = bin;
	}

	/**
	 * Opens the file at this call, so a missing file fails here rather than in build.
	 */
	public
	void source
	(
		String srcFileName
	)
	throws IOException
	{
		_srcStream = new FileInputStream(srcFileName);
	}

	public
	void source
	(
		InputStream srcStream
	)
	{
		_srcStream = srcStream;
	}

	/**
	 * Fills only fields still at -1 or null, so explicit settings win; Padded with nothing set
	 * gets 130x130 with pads of 15. Any style other than Bordered and Padded takes the last
	 * branch.
	 */
	private
	void assignDefaultValues
	(
	)
	{
		if (_style == Style.Bordered) {
			if (_w == -1) {_w = 84;}
			if (_h == -1) {_h = 65;}
			if (_x == -1) {_x = 19;}
			if (_y == -1) {_y = 5;}
			if (_borderImg == null) {_borderImg = "images/home_blank_up.gif";}
		} else if (_style == Style.Padded) {
			if (_w == -1) {_w = 130;}
			if (_h == -1) {_h = 130;}
			if (_hPad == -1) {_hPad = 15;}
			if (_vPad == -1) {_vPad = 15;}
		} else { // transparent
			if (_w == -1) {_w = 160;}
			if (_h == -1) {_h = 160;}
			if (_hPad == -1) {_hPad = 0;}
			if (_vPad == -1) {_vPad = 0;}
		}

		if (null == _imageFormat) _imageFormat = ImageProperty.ImageFormat.PNG;
	}

	public
	ImagePropertyValue build
	(
	)
	throws IOException
	{
		ImagePropertyValue result = null;

		assignDefaultValues();

		if (_imgStream == null) {
			if (_style == Style.Bordered) {
				result =
					new BorderedImagePropertyValue(_srcStream,
												   _borderImg,
												   _x, _y, _w, _h,
												   _imageFormat);
			} else {
				result =
					new TransparentImagePropertyValue(_srcStream,
													  _w, _h,
													  _hPad, _vPad,
													  _imageFormat);
			}
		} else {
			result = new ImagePropertyValue(_imgStream);
		}

		return result;
	}

	Style _style = Style.Bordered;

	/**
	 * -1 means not set; assignDefaultValues replaces it.
	 */
	int _x = -1;
	int _y = -1;
	int _w = -1;
	int _h = -1;
	int _vPad = -1;
	int _hPad = -1;
	String _borderImg = null;
	InputStream _srcStream = null;
	InputStream _imgStream = null;
	ImageProperty.ImageFormat _imageFormat = null;
}
