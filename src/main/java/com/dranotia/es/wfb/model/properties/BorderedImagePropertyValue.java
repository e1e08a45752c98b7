/*
 * Builds an image property value by scaling a source image to fit a box and drawing it onto a
 * border image loaded from the class path. The result is stored as encoded bytes in the parent
 * ImagePropertyValue. Construction does all the work: createBorderedImage reads the stream and
 * records the box geometry, embedImage scales and composites the image, and the bytes are passed
 * to setImageBytes. After construction the object holds only the finished bytes and the geometry.
 */
package com.dranotia.es.wfb.model.properties;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class BorderedImagePropertyValue extends ImagePropertyValue
{
	String _borderImageFile = null;
	private WBLogger _logger = WBLogger.getInstance(BorderedImagePropertyValue.class);
	private int _x;
	private int _y;
	private int _w;
	private int _h;

	/**
	 * x, y, width and height describe the rectangle inside the border image that the source image
	 * must fit into. fmt selects the encoding used for the output bytes.
	 */
	public BorderedImagePropertyValue(InputStream srcStream, String borderImageFileName, int x, int y, int width, int height,
			ImageProperty.ImageFormat fmt) throws IOException 
	{
		_borderImageFile = borderImageFileName;
		_imageFormat = fmt;
		createBorderedImage(srcStream, x, y, width, height);		
	}
	
	/**
	 * Does not set _imageFormat, so the encoding is whatever format the parent already holds.
	 */
	public BorderedImagePropertyValue(InputStream srcStream, String borderImageFileName, int x, int y, int width, int height) throws IOException 
	{
		_borderImageFile = borderImageFileName;
		createBorderedImage(srcStream, x, y, width, height);		
	}
	
	private void createBorderedImage(InputStream srcStream, int x, int y, int width, int height) throws IOException {
		BufferedImage srcImage = ImageIO.read(srcStream);
		// The geometry is stored before the null check because embedImage reads these fields
		// rather than taking parameters.
		_x = x; _y = y; _w = width; _h = height;
		// ImageIO.read returns null rather than throwing when no installed reader recognises the
		// stream, so that case is turned into an IOException here.
		if (null == srcImage) {
			throw new IOException("Could not read source image");
		}

		byte[] embeddedBytes = embedImage(srcImage);
		super.setImageBytes(embeddedBytes);
	}

	/**
	 * Reads _borderImageFile as a class path resource. If the image is not already 4-byte ABGR, it
	 * is redrawn into an ABGR copy so that later drawing onto it keeps an alpha channel.
	 */
	private BufferedImage loadBackgroundImage() {
		BufferedImage borderImage = null;
		try {
			borderImage = ImageIO.read(BorderedImagePropertyValue.class.getClassLoader().getResourceAsStream(_borderImageFile));
		} catch (IOException e) {
			_logger.debug(_borderImageFile + ": " + e.toString(), Trail.PROPERTYPANEL);
		}
		
		if (BufferedImage.TYPE_4BYTE_ABGR == borderImage.getType()) {
			return borderImage;
		}
		
		// Convert the border image to 4-byte ABGR.
		BufferedImage rgbImage = new BufferedImage(borderImage.getWidth(),borderImage.getHeight(),BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D graph = rgbImage.createGraphics();
		graph.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		graph.drawImage(borderImage, 0, 0, borderImage.getWidth(), borderImage.getHeight(), null);
		graph.dispose();
		return rgbImage;
	}
	
	/**
	 * @param srcImage Preserves the aspect ratio of the source image, making sure it is "embedded" completely
	 * within the borders of the target image.
	 * @return array of bytes representing the image, encoded in the image format.
	 * @throws IOException 
	 */
	private byte[] embedImage(BufferedImage srcImage) throws IOException
	{
		ImageDimensions targetDimensions = new ImageDimensions(_w, _h);
		ImageDimensions sourceDimensions = new ImageDimensions(srcImage.getWidth(), srcImage.getHeight());
		// computeMaxpect supplies the scaled width and height together with an x/y offset. The
		// offset is added to the box origin when the scaled image is drawn.
		ImageDimensions maxpect = computeMaxpect(sourceDimensions, targetDimensions);
		
		// Scale the source image.
		int imageType = srcImage.getType();
		// Grayscale sources keep their type. Every other source type is scaled into 4-byte ABGR.
		if (BufferedImage.TYPE_BYTE_GRAY != imageType) {
			imageType = BufferedImage.TYPE_4BYTE_ABGR;
		}
		BufferedImage scaledImage = new BufferedImage(maxpect.width, maxpect.height, imageType);
		Graphics2D graph = scaledImage.createGraphics();
		graph.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		graph.drawImage(srcImage, 0, 0, maxpect.width, maxpect.height, null);
		graph.dispose();

		// Render the scaled source image on top of the background image.
		BufferedImage borderImage = loadBackgroundImage();
		graph = borderImage.createGraphics();
		graph.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		// The scaled image goes at the box origin plus the fit offset. For example, with _x = 10
		// and maxpect.x = 5, its left edge lands at pixel 15 of the border image.
		graph.drawImage(scaledImage, _x + maxpect.x, _y + maxpect.y, null);
		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
		// The composited border image, not the scaled source alone, is encoded using the format
		// name derived from _imageFormat.
		ImageIO.write(borderImage, ImageProperty.getFormatName(_imageFormat), byteOutput);
		return byteOutput.toByteArray();
	}
}
