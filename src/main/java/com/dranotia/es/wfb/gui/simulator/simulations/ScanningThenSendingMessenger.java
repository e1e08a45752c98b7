/*
 * Builds a progress panel whose StackLayout holds two pages: a fixed scanning label, and a wrapped
 * wait message taken from the simulation's "waitMsg" property or from the caller's default. The
 * constructor shows the first page and estimates the message's pixel size, which sizes the label
 * and is exposed through getMessageSize for callers to place the composite. displayMessages blocks
 * for three seconds, then swaps to the second page.
 */
package com.dranotia.es.wfb.gui.simulator.simulations;

import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.simulator.Simulation;

import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This class handles the progress messages when the simulation is doing a scan and delivery.
 *
 */
public class ScanningThenSendingMessenger implements ProgressMessenger
{
  private static final int MAX_MESSAGE_HEIGHT = 37;
  /**
   * Wrap width in pixels for the size estimate: a longer line counts as several lines and its
   * width is capped here.
   */
  private static final int MAX_MESSAGE_WIDTH = 250;
  
  private Composite _contentPanel;
  private StackLayout _stackLayout;
  private Composite _page1;
  
  private Composite _page2;
  /**
   * Computed once in the constructor from the label text, so it does not follow later text
   * changes.
   */
  private Point _messageSize;

  public ScanningThenSendingMessenger(Composite parent, Simulation simulation, String defaultWaitMessage)
  {
	_contentPanel = new Composite(parent, SWT.NONE);

	_stackLayout = new StackLayout();
	_contentPanel.setLayout(_stackLayout);
	
	_page1 = new Composite(_contentPanel,  SWT.NONE);
	_page1.setLayout(new GridLayout(1,true));
	
	Label scanninglabel = new Label(_page1, SWT.NONE);
	scanninglabel.setText(Messages.getString("simulation.scan.to.multi"));
	GridData scanningLabelLayoutData = new GridData();
	scanningLabelLayoutData.verticalAlignment     = SWT.CENTER;
	scanningLabelLayoutData.horizontalAlignment   = SWT.CENTER; 
	scanningLabelLayoutData.grabExcessVerticalSpace = true;
	scanningLabelLayoutData.grabExcessHorizontalSpace = true;
	scanninglabel.setLayoutData(scanningLabelLayoutData);
	
	_page2 = new Composite(_contentPanel,  SWT.NONE);
	_page2.setLayout(new GridLayout(1,true));

	Label configuredMessage = new Label(_page2, SWT.WRAP);
	// StringUtils.isBlank treats null, empty and whitespace-only values alike, so any of them
	// falls back to defaultWaitMessage.
	String message = simulation.getPropertyValue("waitMsg");
	if (StringUtils.isBlank(message))
	{
	  message = defaultWaitMessage;
	}

	configuredMessage.setText(message);
	
	// Must follow setText, because the estimate reads the label's current text.
	_messageSize = getMessageSize(configuredMessage);
	
	// Width and height hints hold the label at the estimated size, so SWT.WRAP breaks lines at
	// about MAX_MESSAGE_WIDTH.
	GridData configuredMessageLayoutData = new GridData(_messageSize.x,  _messageSize.y);
	
	configuredMessageLayoutData.verticalAlignment     = SWT.CENTER;
	configuredMessageLayoutData.horizontalAlignment   = SWT.CENTER; 
	configuredMessageLayoutData.grabExcessVerticalSpace = true;
	configuredMessageLayoutData.grabExcessHorizontalSpace = true;
	configuredMessage.setLayoutData(configuredMessageLayoutData);

	// The scanning page shows first; only displayMessages brings the wait message to the top.
	_stackLayout.topControl = _page1;
  }
  
  public void displayMessages()
  {

	try
	{
	  // Blocks the calling thread for three seconds. If interrupted, the stack trace is printed
	  // and the page switch still happens.
	  Thread.sleep(3000);
	}
	catch (InterruptedException e)
	{
	  e.printStackTrace();
	}
	
	_stackLayout.topControl = _page2;
	// Re-laying out the panel is what makes StackLayout show the new topControl.
	_contentPanel.layout();
  }
 
	
	/**
	 * Returns the label font's average character width and line height in pixels. The GC created
	 * here is disposed once the font metrics are read.
	 */
	private Point getAverageCharWidthAndHeight(Label configuredMessage)
{
	configuredMessage.getFont();
	GC gc = new GC(configuredMessage);
	FontMetrics fontMetrics = gc.getFontMetrics();
	gc.dispose();
	
	return(new Point(fontMetrics.getAverageCharWidth(), fontMetrics.getHeight()));
}// end getAverageCharWidthAndHeight
  
  public Composite getComposite() {
    return _contentPanel;
  }

  public Point getMessageSize() {
    return _messageSize;
  }

  /**
   * Estimates the wrapped text block as average char width times characters per line, with lines
   * split on newlines and wrapped at MAX_MESSAGE_WIDTH. For example, at 7x15 px per char, "Sending
   * file..." (15 chars) gives 105 px, one line, size 105x15; a 50-char line gives 350 px,
   * ceil(350/250)=2 lines, width capped at 250. Empty text yields 0x0.
   */
  private Point getMessageSize(Label configuredMessage)
  {
	  Point		characterDimensions = getAverageCharWidthAndHeight(configuredMessage);
	  int       widthHighMark = 0; // Width of the longest line found
	  int       lineCount     = 0; // Number of lines of text
	  String    token;
	  
	  // Removing carriage returns makes a CRLF break count the same as a lone newline.
	  String    text = configuredMessage.getText().replaceAll("\r", "");

	  // Returning delimiters as tokens lets consecutive newlines be seen, so blank lines add to
	  // the count. "a\n\nb" gives tokens a, \n, \n, b and three lines.
	  StringTokenizer st = new StringTokenizer(text, "\n", true);

	  while (st.hasMoreTokens())
	  {
	    int WrappedLineCount;
	    token = st.nextToken();
		Point unwrappedLineSize = new Point(characterDimensions.x * token.length(), characterDimensions.y);
		
		if ((token.equals("\n") == false))
		{
		  // Wrapped lines are rounded up, so any overflow past 250 px adds a whole line.
		  WrappedLineCount = (int) Math.ceil((double)unwrappedLineSize.x / (double)MAX_MESSAGE_WIDTH);
          lineCount += WrappedLineCount;
          
          // Skip over the next token because it is the return character.
          if (st.hasMoreTokens())
          {
            st.nextToken();
          }
		}
		else
		{
		  // Account for the Return character when there is only one token
		  lineCount++;
		}
		
		// A newline token also reaches this point, adding one char width, which is less than any
		// real line's width.
		int lineWidth = Math.min(unwrappedLineSize.x, MAX_MESSAGE_WIDTH); 
		
		if (lineWidth > widthHighMark)
		{
		  widthHighMark = lineWidth;
		}
	  }
	  
	  // Height is the counted lines times the font's line height; MAX_MESSAGE_HEIGHT plays no
	  // part.
	  return (new Point(widthHighMark, characterDimensions.y * lineCount));
  }
  
}
