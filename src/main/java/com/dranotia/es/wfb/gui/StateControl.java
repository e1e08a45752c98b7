package com.dranotia.es.wfb.gui;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.images.ImageStore;
import com.dranotia.es.wfb.gui.properties.BoxDefaultControl;
import com.dranotia.es.wfb.gui.properties.PropertyEditor;
import com.dranotia.es.wfb.gui.tooltips.PropertyToolTipFormatter;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;

import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Base class for property editing.  This class handles displaying the state
 * of the property.
 * 
 *
 */
public class StateControl extends Composite
{
	public enum State
	{
		/**
		 * The type decides which stack shows the indicator: ERROR types use the state display and
		 * REQUIRED types use the required-property display.
		 */
		PROPERTY_OPTIONAL(StateType.REQUIRED),
		PROPERTY_VALIDATED(StateType.ERROR),
		REQUIRED_PROPERTY_ERROR(StateType.ERROR),
		REQUIRED_PROPERTY_HAS_VALUE(StateType.REQUIRED),
		REQUIRED_PROPERTY_INITIAL(StateType.REQUIRED),
		REQUIRED_PROPERTY_WARNING(StateType.ERROR),
		VARIABLE_REFERENCE_ERROR(StateType.ERROR),
		VARIABLE_REFERENCE_WARNING(StateType.ERROR);
		
		
		private final StateType _type;
		
		State(StateType type)
		{
			_type = type;
		}
		
		public StateType getType()
		{
			return _type;
		}
	}
	
	
	public enum StateType
	{
		ERROR,
		REQUIRED;
	}
	
	protected Control _baseControl;
	private BoxDefaultControl _boxDefaultControl; 
	protected WBLogger _logger = WBLogger.getInstance(StateControl.class);

	/** Display area for required property indicators */
	private Composite _requiredPropertyDisplay;
	private StackLayout _requiredStackLayout;

	/** State of the current property */
	private State _currentState;

	/** Display space for property state indicator */
	private Composite _stateDisplay;

	/** Table of images for the property state indicator display */
	private Hashtable<State, Canvas> _states;

	/** Stack layout for the _stateDisplay */
	private StackLayout _stateStackLayout;

	/** Used for computing dirty state of image draw */
	private State _previousState;
	
	/** Property Editor control includes this StateControl */
	private PropertyEditor _propertyEditor;

	
	
	public StateControl(Composite parent) 
	{
		this(parent, SWT.NONE, null);
	}

	/**
	 * StateControl constructor with propertyEditor link
	 * @param parent
	 * @param style
	 * @param propertyEditor
	 */
	public StateControl(Composite parent, int style, PropertyEditor propertyEditor)
	{
		super(parent, style);
		
		_propertyEditor = propertyEditor;
		_states = new Hashtable<State, Canvas>();		
		setBackground(parent.getBackground());
		
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		
		createStateDisplay();
		createRequiredPropertyDisplay();
		
		// Setting a state of each type makes both stacks show an image from the start.
		setState(State.PROPERTY_VALIDATED);
		setState(State.PROPERTY_OPTIONAL);
		layout();
	}
	
	/**
	 * Add specified state to the list of states
	 * 
	 * @param state	State to add
	 * @return Canvas associated with specified state
	 */
	private Canvas addState(State state)
	{
		Canvas canvas = null;
		Composite display = getDisplayArea(state);
		
		String imageKey = getImageKey(state);
		canvas = createImage(display, imageKey);

		// Only ERROR-type indicators get a property tooltip, and only when an editor with a
		// property exists.
		if ((state.getType() == StateType.ERROR) && (_propertyEditor != null) && (_propertyEditor.getProperty() != null))
		{
			new WBToolTip(canvas, null, new PropertyToolTipFormatter(_propertyEditor.getProperty()));
		}
		
		// Canvases are created lazily and cached, so each state's canvas is built at most once per
		// control.
		_states.put(state, canvas);
		
		return canvas;
	}

	@Override
	public void addTraverseListener(TraverseListener listener)
	{
		// This throws until setBaseControl has been called, because _baseControl is null before
		// that.
		_baseControl.addTraverseListener(listener);		
	}

	private Canvas createImage(Composite area, String imageKey)
	{
		Canvas canvas = new Canvas(area, SWT.NONE);
		canvas.setBackground(area.getBackground());
		if (imageKey != null)
		{
			Image image = ImageStore.getInstance().getImage(imageKey);
			Rectangle imageDimensions = image.getBounds();
			GridData layoutData = new GridData(imageDimensions.width, imageDimensions.height);
			layoutData.verticalIndent = 0;
			layoutData.horizontalIndent = 0;
			layoutData.verticalAlignment = GridData.FILL;
			layoutData.grabExcessVerticalSpace = true;
			canvas.setLayoutData(layoutData);
			
			canvas.addPaintListener(new PaintListener()
			{
				public void paintControl(PaintEvent event)
				{
					// The image is drawn only when the current state differs from the previous
					// one; after a repeated paint with no state change, the canvas stays empty.
					if (_currentState != _previousState)
					{
						_logger.debug("Painting current state image. StateControl: " + this, Trail.REPAINT);
						Rectangle bounds = canvas.getClientArea();
						event.gc.drawImage(image, bounds.x, bounds.y, bounds.width, bounds.height, bounds.x, bounds.y, bounds.width, bounds.height);
					}
				}			
			});
		}
		return canvas;
	}

	/**
	 * This method initializes _requiredPropertyDisplay	
	 *
	 */
	private void createRequiredPropertyDisplay()
	{
		_requiredPropertyDisplay = new Composite(this, SWT.NONE);
		_requiredPropertyDisplay.setBackground(getBackground());
		_requiredStackLayout = new StackLayout();
		_requiredPropertyDisplay.setLayout(_requiredStackLayout);
		GridData layoutData = new GridData(16,16);
		layoutData.verticalAlignment = SWT.TOP;
		_requiredPropertyDisplay.setLayoutData(layoutData);
	}

	/**
	 * This method initializes _stateDisplay	
	 *
	 */
	private void createStateDisplay()
	{
		_stateDisplay = new Composite(this, SWT.NONE);
		_stateDisplay.setBackground(getBackground());
		_stateStackLayout = new StackLayout();
		_stateDisplay.setLayout(_stateStackLayout);
		GridData layoutData = new GridData(16,16);
		layoutData.verticalAlignment = SWT.TOP;
		_stateDisplay.setLayoutData(layoutData);
	}
	
	/**
	 * Returns the edit control for this property
	 * 
	 * @return The edit control for this property
	 */
	public Control getControl()
	{
		return _baseControl;
	}

	/**
	 * Determine the display area based on the state type
	 * 
	 * @param state State to use for determining display area
	 * @return display area
	 */
	private Composite getDisplayArea(State state)
	{
		Composite area = null;
		switch (state.getType())
		{
			case ERROR:
				area = _stateDisplay;
				break;
			case REQUIRED:
				area = _requiredPropertyDisplay;
				break;
		}
		return area;
	}

	/**
	 * Return the image key associated with the specified state
	 * 
	 * @param state	specified state
	 * @return Image key for the specified state
	 */
	private String getImageKey(State state)
	{
		String imageKey = null;
		
		switch (state)
		{
			case PROPERTY_VALIDATED:
				imageKey = "property.state.normal";
				break;
			case REQUIRED_PROPERTY_INITIAL:
				imageKey = "property.required.initial";
				break;
			case PROPERTY_OPTIONAL:
				imageKey = "property.optional";
				break;
			case REQUIRED_PROPERTY_HAS_VALUE:
				imageKey = "property.required.hasValue";
				break;
			case REQUIRED_PROPERTY_WARNING:
				imageKey = "property.required.warning";
				break;
			case VARIABLE_REFERENCE_WARNING:
				imageKey = "property.state.warning";
				break;
			case REQUIRED_PROPERTY_ERROR:
				imageKey = "property.required.error";
				break;
			case VARIABLE_REFERENCE_ERROR:
				imageKey = "property.state.error";
				break;
		}
		
		return imageKey;
	}
	
	public State getState()
	{
		return _currentState;
	}
	
	/**
	 * Set the control to use as the edit control for this property
	 * 
	 * @param control Control to use as the edit control for this property
	 */
	public void setBaseControl(Control control)
	{
		// A BoxDefaultControl wraps the real editor: its inner control becomes _baseControl, and
		// the tree data is copied to the wrapper.
		if (control instanceof BoxDefaultControl)
		{
			_boxDefaultControl = (BoxDefaultControl)control;
			_boxDefaultControl.setData("tree", getData("tree"));
			_boxDefaultControl.setData("treeItem", getData("treeItem"));
			_baseControl = ((BoxDefaultControl)control).getBaseControl(); 
		}
		else
		{
			_baseControl = control;
			// A later plain control is handed to a wrapper that was set earlier, so the wrapper
			// and this control use the same editor.
			if (_boxDefaultControl != null)
			{
				_boxDefaultControl.setBaseControl(control);
			}
		}
		GridData layoutData = new GridData();
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.verticalAlignment = GridData.FILL;
		layoutData.grabExcessVerticalSpace = true;
		control.setLayoutData(layoutData);
		layout();
	}

	@Override
	public void setData(String key, Object value)
	{
		super.setData(key, value);
		// Before setBaseControl, _baseControl is still null and only this control keeps the data.
		if (_baseControl != null)
		{
			_baseControl.setData(key, value);
		}
		if (_boxDefaultControl != null)
		{
			_boxDefaultControl.setData(key, value);
		}
	}
	
	/**
	 * Set this property editor to the specified state
	 * 
	 * @param state	State to set
	 */
	public void setState(State state)
	{
		// Setting the same state again does nothing, so _previousState keeps its value.
		if (_currentState != state)
		{
			_previousState = _currentState;
			_currentState = state;
			Canvas canvas = _states.get(state);
			if (canvas == null)
			{
				canvas = addState(state);
			}
			Composite area = getDisplayArea(state);
			StackLayout layout = (StackLayout)area.getLayout();
			// Only the display area for this state's type changes; the other stack keeps its top
			// control.
			layout.topControl = canvas;
			area.layout(true);
		}
	}

}
