/*
 * Turns an image stream into encoded bytes on a transparent, padded canvas. The constructor
 * records the output format, then createScaledImage decodes the source and stores the requested
 * size. scaleImage then works out the drawn size, paints the image and encodes it for
 * setImageBytes. The format and requested size must be set before scaling, because the encoding
 * and computeMaxpect read them.
 */
package com.dranotia.es.wfb.model.properties;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class TransparentImagePropertyValue extends ImagePropertyValue
{
   /**
    * Size the image is actually drawn at, filled by scaleImage; the canvas adds the padding around
    * it.
    */
   private ImageDimensions _dimensions = null;
   private ImageDimensions _defaultDimensions = null;

   public TransparentImagePropertyValue(InputStream srcStream, int width, int height, int h_pad, int v_pad, ImageProperty.ImageFormat fmt)
         throws IOException
   {
      _imageFormat = fmt;

      createScaledImage(srcStream, width, height, h_pad, v_pad);
   }

   private void createScaledImage(InputStream srcStream, int width, int height, int h_pad, int v_pad) throws IOException
   {
      BufferedImage srcImage = ImageIO.read(srcStream);
      // ImageIO.read returns null when no installed reader recognises the stream, so that case
      // becomes an IOException instead of being passed on.
      if (null == srcImage)
      {
         throw new IOException("Could not read source image");
      }

      _defaultDimensions = new ImageDimensions(width, height);
      byte[] scaledBytes = scaleImage(srcImage, h_pad, v_pad);

      super.setImageBytes(scaledBytes);
   }

   private byte[] scaleImage(BufferedImage srcImage, int hPad, int vPad)
   {
      ImageDimensions src = new ImageDimensions(srcImage.getWidth(), srcImage.getHeight());
      _dimensions = computeMaxpect(src, _defaultDimensions);

      // Padding goes on both sides: a 100x50 drawn size with hPad 10 and vPad 5 gives a 120x60
      // canvas with the image at (10,5), and pixels left uncovered keep the new image's zero,
      // fully transparent value.
      BufferedImage newImage = new BufferedImage(_dimensions.width + (hPad * 2), _dimensions.height + (vPad * 2),
            BufferedImage.TYPE_4BYTE_ABGR);

      // Draw the scaled image inside the padded, alpha-capable canvas.
      Graphics2D graph = newImage.createGraphics();
      graph.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
      graph.drawImage(srcImage, hPad, vPad, _dimensions.width, _dimensions.height, null);
      graph.dispose();

      // Write the image to a byte array and return.
      ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();

      try
      {
         ImageIO.write(newImage, ImageProperty.getFormatName(_imageFormat), byteOutput);
      }
      catch (IOException e)
      {
         // An encoding failure yields null, which createScaledImage hands unchanged to
         // setImageBytes.
         return null;
      }

      return byteOutput.toByteArray();
   }

}
