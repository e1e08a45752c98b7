/*
 * Mutable holder for a width and height plus an x/y offset relative to an enclosing area. The
 * two-argument constructor leaves the offset at zero.
 */
package com.dranotia.es.wfb.model.properties;

public class ImageDimensions
{
	public int width;
	public int height;
	public int x;					// relative offset
	public int y;					// relative offset

	public ImageDimensions( int w, int h ) 
	{
		width = w;
		height = h;
		x = 0;
		y = 0;
	}
	
	public ImageDimensions(int xCoordinate, int yCoordinate, int w, int h) 
	{
		width = w;
		height = h;
		x = xCoordinate;
		y = yCoordinate;
	}
}
