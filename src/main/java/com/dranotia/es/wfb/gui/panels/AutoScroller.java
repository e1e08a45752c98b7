/*
 * Drives edge autoscrolling of the design panel's scrolled view. needToScroll lays three
 * horizontal bands over the visible content, maps a display point into content coordinates, and
 * records a direction and a neighbouring task control. scroll then shifts the view origin, so it
 * depends on needToScroll having run first.
 */
package com.dranotia.es.wfb.gui.panels;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.gui.tasks.TaskControl;

import java.util.Vector;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

class AutoScroller {
	
	private final DesignPanel _designPanel;
	
	private ScrolledComposite sc;
	
	/**
	 * Indices into regions, matching the order in which computeRegions adds the bands.
	 */
	private int nRegions = 3;
	private final int TOP = 0;
	private final int MIDDLE = 1;
	private final int BOTTOM = 2;
	
	private Vector<Rectangle> regions = new Vector<Rectangle>();
	
	private Point origin;
	private Point previousSize;
	private Point previousOrigin;
	
	private int scrollAmount;
	/**
	 * -1 in the top band, 1 in the bottom band, 0 in the middle; a point in no band keeps the
	 * previous value.
	 */
	private int scrollDirection;
	
	private TaskControl previousControl = null;
	
	//Neighbour of the current task control in the scroll direction
	private TaskControl scrollToControl = null;
	
	public AutoScroller(DesignPanel designPanel, ScrolledComposite sc, int scrollAmount)
	{
		_designPanel = designPanel;
		this.sc = sc;
		this.scrollAmount = scrollAmount;		
	}

	/**
	 * Bands start at the view origin, so they track what is visible. With a 400 pixel scroll bar,
	 * regionHeight is 100, and at origin y 0 TOP covers y 0..99, MIDDLE 101..300 and BOTTOM
	 * 302..401; rows 100 and 301 fall in no band.
	 */
	void computeRegions()
	{
		regions = new Vector<Rectangle>();
		Rectangle scrolledCompositeSize = sc.getClientArea(); 
		Point scrollBarSize = sc.getVerticalBar().getSize();
		
		origin = _designPanel._sc.getOrigin();
		_designPanel._logger.debug("Computing regions for autoscroll. Origin=["+origin+"]",Trail.AUTOSCROLL);
		
		int regionWidth = scrolledCompositeSize.width;
		
		int fullHeight = scrollBarSize.y; 
		
		int regionHeight = fullHeight/4;
		
		regions.addElement(new Rectangle(origin.x, origin.y, regionWidth, regionHeight));
		regions.addElement(new Rectangle(origin.x, regions.elementAt(TOP).y + regions.elementAt(TOP).height + 1, 
				regionWidth, 2*regionHeight));
		regions.addElement(new Rectangle(origin.x, regions.elementAt(MIDDLE).y + regions.elementAt(MIDDLE).height + 1,  
				regionWidth, regionHeight));
		_designPanel._logger.debug("Computed regions for autoscroll: "+regions,Trail.AUTOSCROLL);
	}
	
	/**
	 * Moves a display-relative rectangle into the design panel's scrolled composite coordinates,
	 * keeping its size.
	 */
	private Rectangle getRectangleRelativeToControl(Rectangle bounds)
	{
	    Point newOrigin = _designPanel._sc.toControl(bounds.x, bounds.y);
	    return (new Rectangle(newOrigin.x, newOrigin.y, bounds.width, bounds.height));
	}
	
	private TaskControl getScrollControl()
	{
	    TaskControl scrollControl = null;
	    
	    if(_designPanel._taskControls.size()>0)
	    {
	        int currentTaskControlIndex = _designPanel._taskControls.indexOf(_designPanel._currentTaskControl);
	        // Steps by the direction and clamps to the list: with 5 controls, index 4 plus 1 stays
	        // 4, and an absent current control (-1) with direction 0 clamps to 0.
	        int scrollControlIndex      = Math.max(currentTaskControlIndex+scrollDirection,0);
	        scrollControlIndex = Math.min(scrollControlIndex,_designPanel._taskControls.size()-1);
	        scrollControl = _designPanel._taskControls.elementAt(scrollControlIndex);
	    }
			
	    _designPanel._logger.debug("getScrollControl(): returning: "+scrollControl,Trail.AUTOSCROLL);
	    return scrollControl;
	}
	
	public boolean needToScroll(int x, int y)
	{
		computeRegions();
		boolean scroll = false;		
		// Content coordinates are the same space as the bands.
		Point newPoint = sc.getContent().toControl(x,y);				
		_designPanel._logger.debug("needToScroll(): mouse position: "+newPoint,Trail.AUTOSCROLL);
		if(regions.elementAt(TOP).contains(newPoint.x, newPoint.y))
		{
			_designPanel._logger.debug("needToScroll(): mouse in TOP",Trail.AUTOSCROLL);
			scrollDirection = -1;
			scroll = true;
		}
	    if(regions.elementAt(MIDDLE).contains(newPoint.x, newPoint.y))
	    {
	    	_designPanel._logger.debug("needToScroll(): mouse in MIDDLE",Trail.AUTOSCROLL);
	    	scrollDirection = 0;
	    }
	    if(regions.elementAt(BOTTOM).contains(newPoint.x, newPoint.y))
	    {
	    	_designPanel._logger.debug("needToScroll(): mouse in BOTTOM",Trail.AUTOSCROLL);
	    	scrollDirection = 1;
	    	scroll = true;
	    }
		
	    _designPanel._logger.debug("needToScroll(): scrollDirection = "+scrollDirection,Trail.AUTOSCROLL);
		
	    // Chosen even when false is returned, for scroll to use later.
	    scrollToControl = getScrollControl();
	    	    	    
	    _designPanel._logger.debug("needToScroll(): returning: "+scroll,Trail.AUTOSCROLL);
		return scroll;
	}
	
	public void scroll()
	{
	    if(scrollToControl!=null)
	    {
	    	_designPanel._logger.debug("Scrolling Design Pane to: "+scrollToControl+". Is visible?: "+scrollToControl.isVisible(),Trail.AUTOSCROLL);
	    	
	        Point oldOrigin = _designPanel._sc.getOrigin();	        
	        // Two pixels per call; direction 0 leaves the origin unchanged.
	        Point newOrigin = new Point(oldOrigin.x,oldOrigin.y+(scrollDirection*2));
	        _designPanel._sc.setOrigin(newOrigin);
	        		
	    }
	    
	}
	
	
	private boolean sizeHasChanged()
	{
		return (!(this.sc.getSize().equals(previousSize)));
	}	
}
