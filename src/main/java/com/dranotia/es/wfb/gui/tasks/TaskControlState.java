package com.dranotia.es.wfb.gui.tasks;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.images.ImageStore;

import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Represents the control state of a task.
 *
 */
public class TaskControlState extends Composite
{

	/** Enumerates the supported control states. */
	public enum State
	{
		ERROR, NORMAL, WARNING
	}

	/** Used to record messages. */
	protected WBLogger _logger = WBLogger.getInstance(TaskControlState.class);

	/**
	 * One canvas per State, all children of this composite; setState picks which one the stack
	 * layout shows.
	 */
	private Hashtable<State, Canvas> _states;

	private StackLayout _stateStackLayout;

	/**
	 * Constructs the control used to show the state information associated with a task.
	 * 
	 * @param parent the parent composite
	 * @param style the SWT options for the composite
	 */
	public TaskControlState(Composite parent, int style)
	{
		// Until setState is first called the stack layout has no top control, so no state image is
		// shown.
		super(parent, style);

		_states = new Hashtable<State, Canvas>();

		this.setBackgroundMode(SWT.INHERIT_FORCE);
		this.setBackground(parent.getBackground());

		createContents();

	}

	/**
	 * Creates this composite.
	 */
	private void createContents()
	{
		_stateStackLayout = new StackLayout();

		this.setLayout(_stateStackLayout);
		// Create the images associated with the control state.
		_states.put(State.ERROR, createImage(this, "task.state.error"));
		// Each state key must be added here, or setState with that state leaves the stack layout
		// showing nothing.
		_states.put(State.WARNING, createImage(this, "task.state.warning"));
		_states.put(State.NORMAL, createImage(this, "task.state.normal"));
	}

	private Canvas createImage(Composite area, String imageKey)
	{
		final Canvas canvas = new Canvas(area, SWT.DOUBLE_BUFFERED);
		canvas.setBackgroundMode(SWT.INHERIT_FORCE);

		// With a null key the canvas is returned blank, with no layout data and no paint listener.
		if (imageKey != null)
		{

			final Image image = ImageStore.getInstance().getImage(imageKey);

			// The layout data is sized from the image bounds, so the image must already be loaded
			// from the store.
			Rectangle imageDimensions = image.getBounds();

			GridData layoutData = new GridData(imageDimensions.width, imageDimensions.height);
			layoutData.verticalIndent = 0;
			layoutData.horizontalIndent = 0;
			layoutData.verticalAlignment = SWT.FILL;
			layoutData.grabExcessVerticalSpace = true;

			canvas.setLayoutData(layoutData);
			canvas.setBackground(getBackground());

			canvas.addPaintListener(new PaintListener()
			{
				@Override
				public void paintControl(PaintEvent event)
				{
					Rectangle bounds = canvas.getClientArea();
					// The image is drawn at its natural size from the client area's top-left
					// corner and is never scaled.
					event.gc.drawImage(image, bounds.x, bounds.y);
					canvas.setBackground(getBackground());
				}
			});
			canvas.layout(true);

		}

		return canvas;
	}

	/**
	 * Set the visible image to represent state.
	 * 
	 * @param propertyState the state to set
	 */
	public void setState(State propertyState)
	{
		// A state with no canvas in the map sets the top control to null, which hides every
		// canvas.
		_stateStackLayout.topControl = _states.get(propertyState);
		update();
		layout(true);
	}
}
