package com.dranotia.es.wfb.gui.tasks;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.LabelEditor;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.dnd.ComponentTransfer;
import com.dranotia.es.wfb.gui.dnd.ComponentTransferData;
import com.dranotia.es.wfb.gui.events.ControlEvent;
import com.dranotia.es.wfb.gui.images.ImageStore;
import com.dranotia.es.wfb.gui.panels.DesignArea;
import com.dranotia.es.wfb.gui.panels.DesignPanel;
import com.dranotia.es.wfb.gui.properties.PropertyToolBar;
import com.dranotia.es.wfb.gui.properties.PropertyToolbarItemDescriptor;
import com.dranotia.es.wfb.gui.tooltips.TaskTooltipFormatter;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;
import com.dranotia.es.wfb.gui.validation.NameException;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.WorkflowEvent;
import com.dranotia.es.wfb.model.tasks.TaskEvent;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEffect;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

public class TaskControl extends Composite implements Observer
{
    //====================================================================
    // STATIC Constants
    //====================================================================
    private static final int LABEL_EDITOR_TOP_MARGIN = 3;
    private static final int MAIN_CANVAS_TOP_MARGIN = 10;
    
    //====================================================================
    // MEMBER VARIABLES
    //====================================================================
    // drag and drop action passed on in the transfer data
    private int _action;

    //--------------------------------------------------------------------
    private final class TaskControlFocusListener implements FocusListener
    {
        /**
         * @see org.eclipse.swt.events.FocusListener#focusGained(FocusEvent)
         */
        public void focusGained(FocusEvent event)
        {
            _logger.debug("TaskControl '" + _instance + "' heard focusGained", Trail.TASKSELECTION, Trail.TASKCONTROL, Trail.NAVIGATION);
            if (!isSelected())
                showSelectedState(true);
            setFocusBackground(_focusInColor);
        }

        /**
         * @see org.eclipse.swt.events.FocusListener#focusLost(FocusEvent)
         */
        public void focusLost(FocusEvent event)
        {
            _logger.debug("TaskControl '" + _instance + "' heard focusLost", Trail.TASKSELECTION, Trail.TASKCONTROL, Trail.NAVIGATION);
            setFocusBackground(_focusOutColor);
        }

    };

    /**
     * Positions at which an additional image can be placed around the task control.
     */
    public enum Location
    {
        EAST,
        NORTH,
        SOUTH,
        WEST;

        private Image _image;

        public Image getImage()
        {
            return _image;
        }

        public void setImage(Image image)
        {
            _image = image;
        }
    }

    /**
     * Tracks the combined bounds of a set of widgets.
     */
    private class OuterLimits
    {
        private int height = 0;
        private int maxx = Integer.MIN_VALUE;
        private int maxy = Integer.MIN_VALUE;
        private int minx = Integer.MAX_VALUE;
        private int miny = Integer.MAX_VALUE;
        private int width = 0;

        public void addToHeight(int height)
        {
            this.height += height;
        }

        public int getHeight()
        {
            return height;
        }

        public int getWidth()
        {
            return width;
        }

        private void update(Rectangle widgetBounds)
        {
            minx = Math.min(widgetBounds.x, minx);
            maxx = Math.max(minx + widgetBounds.width, maxx);
            miny = Math.min(widgetBounds.y, miny);
            maxy = Math.max(widgetBounds.y + widgetBounds.height, maxy);
            _logger.debug("adding to height: " + (maxy - miny) + " adding to width: " + (maxx - minx), Trail.TASKCONTROL);
            height = maxy - miny;
            width = maxx - minx;
        }
    }
    
    private Hashtable<String,Canvas> _activeImages = new Hashtable<String,Canvas>();
    protected Image _backGround;
    private Image _backGroundMouseOver;
    private Image _backGroundNormal;
    private Image _backGroundSelected;
    private Control _bottomControl;
    private Hashtable<String,Canvas> _canvases = new Hashtable<String,Canvas>();
    private ToolItem _collapseAllButton;
    private SelectionAdapter _collapseAllSelectionAdapter;
    private ModelFacade _controller;
    private ToolItem _createDestinationButton;
    private SelectionAdapter _createDestinationSelectionAdapter;
    protected Image _errorImage;
    private Canvas _errorStateCanvas;
    private ToolItem _expandAllButton;
    private SelectionAdapter _expandAllSelectionAdapter;
    final Color _focusInColor = GuiConstants.COLOR_PROPERTY_SELECTED;
    final Color _focusOutColor = GuiConstants.COLOR_COMPONENT_AREA;
    protected boolean _hasFocus;
    private Image _iconImage;
    private Rectangle _imageDimensions;
    private TaskControl _instance;
    private Label _label;
    private LabelEditor _labelEditor;
    private WBLogger _logger = WBLogger.getInstance(TaskControl.class);
    private Canvas _mainCanvas;
    protected boolean _nameValidationHandled;
    private Image _openEditorImage;
    Hashtable<String,String> _properties = new Hashtable<String,String>();
    private String _resourcePrefix;
    private boolean _selectable;
    private boolean _selected;
    protected boolean _showImage;
    private int _style;
    private Task _task;
    private Control _taskEditorControl;
    private String _taskId;
    private String _taskType;
    private boolean _thisTaskHasErrors;
    private WBToolTip _toolTip;
    private Canvas _topControl;

    // Drag and drop support
    private DragSource _source;
    private DragSourceAdapter dragSourceListener;

    private TaskControlFocusListener _taskControlFocusListener;

    //====================================================================
    // CONSTRUCTORS
    //====================================================================
    /**
     * Constructs a TaskControl that displays data for the given task
     * @param parent The parent <Composite>
     * @param style Style flags for this task control
     * @param task The {@link Task} that the TaskControl displays data for
     * @param resourcePrefix The prefix for getting labels and images for the task
     * @param action The drag and drop action passed on in the transfer data
     */
    public TaskControl(Composite parent, int style, Task task, String resourcePrefix, int action)
    {
        super(parent, SWT.NONE);
        
        // Only task is checked here; style, resourcePrefix and action are kept as given. A null
        // resourcePrefix still builds image keys, as "null.background.normal".
        if (task == null) throw new IllegalArgumentException("The task parameter cannot be null");

        _task = task;
        _taskType = task.getTaskType();
        _taskId = task.getTaskId();
        _action = action;
        _style = style;
        _thisTaskHasErrors = false;
        // Anonymous listeners and the label editor reach this control through _instance;
        // setTaskControl near the end assigns the same value again.
        _instance = this;
        setData(task);

        // Copies the parent's colour before any child exists, so setBackground only reaches this
        // composite itself here.
        setBackground(parent.getBackground());
        setSelectable(false);
        
        setResourcePrefix(resourcePrefix);

        // Order matters: initImages fills _imageDimensions, which the main canvas and label editor
        // layout data read; the error canvas is attached to and moved above _mainCanvas, so
        // _mainCanvas must exist first.
        configureLayout();
        initImages();
        registerForEvents(style);
         
        createMainCanvas();
        createLabelEditor();
        createErrorStateCanvas();
        
        // Must run after createMainCanvas because the drag source is bound to _mainCanvas.
        setAsDragSource();
        
        _taskControlFocusListener = new TaskControlFocusListener();
        addFocusListener(_taskControlFocusListener);
        // The same listener sits on both the composite and the main canvas, so focus on either one
        // repaints the focus colour.
        getMainCanvas().addFocusListener(_taskControlFocusListener);
        
        setTaskControl(this);
        layout(true);
    }

    //====================================================================
    // METHODS
    //====================================================================
    /**
     * If the style indicates that this TaskControl is to be maintained
     * in the Design Pane it will register for certain events.
     * @param style 
     */
    private void registerForEvents(int style)
    {
        // Bit 4 of the style marks a control that lives in the design pane. Only such controls
        // observe the model and get _controller set; removeListeners uses _controller and fails on
        // any other control.
        if (isStyle(style, GuiConstants.WFB_STYLE_EDITABLE))
        {
            _controller = ModelFacade.getInstance();
            _controller.addObserver(this);

            Workflow workflow = _controller.getWorkflow();
            // The workflow may be null at construction; unregisterForEvents still calls
            // deleteObserver on getWorkflow() without a null check.
            if (workflow != null)
                workflow.addObserver(this);
            
            _task.addObserver(this);
    
            // Removes the observers on disposal so the model facade, workflow and task stop
            // holding this disposed control; the focus listener goes too, since releasing a focused
            // child hands the focus to this control after its canvas is gone.
            addDisposeListener(new DisposeListener()
            {
                public void widgetDisposed(DisposeEvent e)
                {
                    _logger.debug(_instance + " heard Dispose event.", Trail.DISPOSAL);
                    unregisterForEvents();
                    removeFocusListener(_taskControlFocusListener);
                }
            });
        }
    }

    /**
     * Stops observing the model facade, the workflow and the task.
     */
    private void unregisterForEvents()
    {
        _logger.debug(_instance + " unregistering for events.", Trail.DISPOSAL );
        ModelFacade.getInstance().deleteObserver(this);
        ModelFacade.getInstance().getWorkflow().deleteObserver(this);
        _task.deleteObserver(this);
    }

    /**
     * Set the layout for this TaskControl
     */
    private void configureLayout()
    {
        FormLayout formLayout = new FormLayout();
        formLayout.marginWidth=0;
        formLayout.marginHeight=0;
        setLayout(formLayout);
    }
    
    /**
     *  Create the Canvas for the error image.
     *  */
    private void createErrorStateCanvas()
    {
        _errorStateCanvas = new Canvas(this,SWT.TRANSPARENT);
        _errorStateCanvas.setLayoutData(getLayoutDataForErrorCanvas());
        _errorStateCanvas.moveAbove(_mainCanvas);
        
        _errorStateCanvas.addPaintListener(new PaintListener()
        {
            public void paintControl(PaintEvent event)
            {
                GC gc = event.gc;
                gc.drawImage(_errorImage, 0, 0);
            }
        });
        // Hovering over the icon will display a tooltip
            // with all of the validation errors for this task
        _errorStateCanvas.addMouseTrackListener(new MouseTrackAdapter()
        {
            public void mouseEnter(MouseEvent e)
            {
                if (_task != null && _thisTaskHasErrors)
                    showProblemsTooltip(true, _errorStateCanvas);

                super.mouseEnter(e);
            }
            public void mouseExit(MouseEvent e)
            {
                showProblemsTooltip(false, _errorStateCanvas);
            }
        });
        
        _errorStateCanvas.setVisible(false);
    }
    
    /**
     * Creates the underlying label editor instance.
     */
    private void createLabelEditor()
    {
        _labelEditor = new LabelEditor(this, _style)
        {
            protected void editorActivated(Event event)
            {
                if( isSelectable() )
                {
                    _logger.debug("Label editor for '" + getTask().getUserLabel() + "' editorActivated.", Trail.TASKCONTROL);
                    event.data = getThisTaskControl();
                    if (!isSelected())
                        showSelectedState(true);
                    listenToToolbarForEventsToStopEditing();
    
                    getThisTaskControl().notifyListeners(event.type, event);
                }
            }

            /** Called when this editor loses focus */
            protected void editorDeactivated()
            {
                removeToolbarListeners();
                layout(true);
            }

            protected String getInitialLabel()
            {
                String labelText = null;

                if(_task != null)
                {
                    labelText = _task.getUserLabel();
                }
                
                // An empty user label counts the same as null and falls back to the resource label
                // keyed by prefix and task type, for example "palette.scan.label".
                if( labelText == null || ( labelText != null && labelText.equals("") ) )
                {
                    labelText = Messages.getString(_resourcePrefix + "." + _taskType + ".label");
                }
                
                return labelText;
            }

            /**
             * @see com.dranotia.es.wfb.gui.LabelEditor#updateLabel(java.lang.String)
             * Updating the label causes the model {@link Task} to be updated.
             */
            protected void updateLabel(String label)
            {

                _logger.debug("updating label from: " + _task.getUserLabel() + " to: " + label + ".", Trail.TASKCONTROL);

                _task.setUserLabel(label);
                // Lays out the grandparent, not the parent, so sibling controls move when the
                // label grows or shrinks.
                getParent().getParent().layout(true);
            }

            protected void validateLabel(String label) throws NameException
            {
                _logger.debug("TaskControl is validating label: " + label, Trail.TASKCONTROL, Trail.VALIDATION);

                try
                {
                    // An empty name is rejected before any registry change is made.
                    if (label.equals(""))
                    {
                        throw new NameException(Messages
                                .getString("error.name.empty"));
                    }
                    else
                    {                        
                        String oldName = _task.getUserLabel();
                        // The new label is registered before the old one is released. If the
                        // workflow throws IllegalArgumentException for a taken name, the old name
                        // is kept in the registry and the error is reported as a duplicate.
                        ModelFacade.getInstance().getWorkflow()
                                .addUserLabelToRegistry(label);
                        ModelFacade.getInstance().getWorkflow()
                                .removeUserLabelFromRegistry(oldName);
                        _logger.debug("Label: " + label + " passed validation.", Trail.TASKCONTROL);
                    }
                }
                catch (IllegalArgumentException e)
                {
                    _logger.debug("Label: " + label + " failed validation.", Trail.TASKCONTROL, Trail.VALIDATION);
                    String pattern = Messages
                            .getString("error.name.duplicate");
                    String message = MessageFormat.format(pattern,
                            new String[]
                            { label });

                    throw new NameException(message);
                }
            }
        };

        // The label editor becomes the bottom of the stack; SOUTH images from setImage are chained
        // below it.
        _labelEditor.setLayoutData(getLayoutDataForLabelEditor());
        
        // The label editor is on the bottom of the task control.
        _bottomControl = _labelEditor;
        
        _labelEditor.layout(true);
    }
    
    /**
     *  Method to create and/or configure the canvas that visually represents 
     *  this {@link Task}.
     *  */
    private void createMainCanvas()
    {
        // Double buffered to avoid flicker when the background image changes on hover and
        // selection.
        _mainCanvas = new Canvas(this,SWT.DOUBLE_BUFFERED);
        _topControl = _mainCanvas;
        _mainCanvas.setLayout(new FillLayout());
        _mainCanvas.setLayoutData(getLayoutDataForMainCanvas());
        
        _mainCanvas.addPaintListener(new PaintListener()
        {
            public void paintControl(PaintEvent event)
            {
                _logger.debug("Task: " + ((_task != null) ? _task.getUserLabel() : "<none>") + ": Repainting _mainCanvas", Trail.REPAINT);
                GC gc = event.gc;
                // Background is drawn first and the icon on top of it, both at the origin, so the
                // icon must fit within the background bounds.
                gc.drawImage(_backGround, 0, 0);
                gc.drawImage(_iconImage, 0, 0);
            }
        });

        // Add listeners to the task control
        _mainCanvas.addListener(SWT.MouseDown, new Listener()
        {
            public void handleEvent(Event event)
            {
                _logger.debug("Mouse down event", Trail.TASKCONTROL);
                if (isSelectable())
                {
                    // Taking focus fires the focus listener, which may also select the control;
                    // the explicit showSelectedState then does nothing if the control is already
                    // selected.
                    forceFocus();
                    // Listeners on the TaskControl get this control in event.data, not the canvas.
                    event.data = _instance;                

                    // Show selected state
                    showSelectedState(true);

                    // If the task has validation errors, the tooltip should go 
                    // away after the click.
                    showProblemsTooltip(false, _mainCanvas);
                    
                    notifyListeners(event.type, event);
                }
            }
        });

        _mainCanvas.addMouseTrackListener(new MouseTrackAdapter()
        {
            public void mouseEnter(MouseEvent event)
            {
                if (_task != null && _thisTaskHasErrors)
                    showProblemsTooltip(true, _mainCanvas);
                //TODO consider that mouse over may overrule a selection visual
                if (!_selected)
                {
                    _backGround = _backGroundMouseOver;
                    _mainCanvas.redraw();
                }
                super.mouseEnter(event);
            }
            
            public void mouseExit(MouseEvent event)
            {
                if (!_selected)
                {
                    _backGround = _backGroundNormal;
                    _mainCanvas.redraw();
                }
                showProblemsTooltip(false, _mainCanvas);
            }
            
            public void mouseHover(MouseEvent e) 
            {
            }
        });
        
        // Add a description tooltip if the style asks for one.
        if (isStyle(_style,GuiConstants.WFB_STYLE_DISPLAY_DESCRIPTION))
        {   
            new WBToolTip(_mainCanvas, Messages.getString(_taskType + ".description"));
        }
        
        _mainCanvas.redraw();
    }
    
    /**
         * Configure layout for the Control that is set via {@link #setTaskEditorControl(Control)}
         */
    private void configureTaskEditorControl()
    {
        if (_taskEditorControl != null)
        {
            _taskEditorControl.setLayoutData(getLayoutDataForTaskEditorControl());
            
            // Make sure that this comes first
            _taskEditorControl.moveAbove(null);
        }
    }
 
    /**
     * Places the label into an edit mode
     */
    public void editLabel()
    {
        _labelEditor.enterEditingMode();
    }
    
    /**
     * Returns the most currently active region of this
     *  task control.
     */
    public Control getActiveRegion()
    {
        return _mainCanvas;
    }
    
    /**
     * Get the control that is at the very bottom of the
     *  layers that make up this task control.
     * @return The {@link Control} that is at the very bottom of the task control.
     */
    private Control getBottomControl()
    {
        return _bottomControl;
    }


    /**
     * @return Returns the label.
     */
    public Label getLabel()
    {
        return _labelEditor.getLabel();
    }
    
    /**
     * Returns the label editor used by this task control instance.
     * @return The label editor.
     */
    public LabelEditor getLabelEditor()
    {
        return _labelEditor;
    }
    
    /**
     * Get the layout data for the error image canvas.
     *  */
    private FormData getLayoutDataForErrorCanvas()
    {
        // The canvas is sized to the error image and sits 20 pixels above the top of the main
        // canvas, with its right edge 10 pixels past the main canvas's right edge, so it overlaps
        // the top right corner.
        Rectangle bounds = _errorImage.getBounds();
        FormData formData = new FormData(bounds.width,bounds.height);
        formData.top = new FormAttachment(_mainCanvas,-20);
        formData.right = new FormAttachment(_mainCanvas,10,SWT.RIGHT);
        
        return formData;
    }

    /**
         * Gets the layout data for the label editor.
         * 
         * @return - The properly formatted <code>FormData</code> object for the label editor
         */
    private FormData getLayoutDataForLabelEditor()
    {
        // The 3 pixels is an offset so that the label does not overlap the canvas.
        int widthOffset = _imageDimensions.width / 2 + LABEL_EDITOR_TOP_MARGIN;
        
        Rectangle boundsTest = _mainCanvas.getBounds();
        // The label may slightly stick out on the left and right, but the label is centered below the canvas
        FormData formData = new FormData(_imageDimensions.width + 20, -1);
        
        // The 3 pixel gap below the main canvas keeps the label from touching the image.
        formData.top = new FormAttachment(_mainCanvas, LABEL_EDITOR_TOP_MARGIN);

        formData.left = new FormAttachment(_mainCanvas,0,SWT.CENTER);
        formData.right = new FormAttachment(_mainCanvas,0,SWT.CENTER);

        return formData;
    }
    
    /**
     * Gets the form layout data for the main canvas, horizontally centered in this control.
     * @return The fully populated layout data for the main canvas
     */
    private FormData getLayoutDataForMainCanvas()
    {
        int widthOffset = _imageDimensions.width / 2;
        // Sized to the union of all three background bounds. Left is 50% of the parent minus half
        // that width, which centres it; a 60 pixel wide image sits at 50% - 30. Top is 10% of the
        // parent height, not 10 pixels.
        FormData formData = new FormData(_imageDimensions.width, _imageDimensions.height);
        formData.top = new FormAttachment(MAIN_CANVAS_TOP_MARGIN,0);
        formData.left = new FormAttachment(50,-widthOffset);
                                       
        return formData;
    }
    
    /**
     * Gets the form layout data to use for supplied canvas.
     * 
     * @param canvas The canvas whose layout data will be retrieved
     * @param image The image that informs dimensions on canvas related components
     * @param location Specifies {@link Location#NORTH} or {@link Location#SOUTH} for the specified canvas
     * @return The fully populated layout data to represent canvas's constraints
     */
    private FormData getLayoutDataForNewCanvas(Canvas canvas,
    		Image image, Location location)
	{
		// Uses the size set on the canvas before it is laid out, that is, the image size given in
		// setImage.
		Rectangle bounds = canvas.getBounds();
		FormData formData = new FormData(bounds.width, bounds.height);
		switch (location)
		{
			case NORTH:
				formData.bottom = new FormAttachment(_topControl, 0, SWT.TOP);
				formData.left = new FormAttachment(_topControl, 0, SWT.CENTER);
				// A NORTH canvas stacks on the current top control and becomes the new top, so
				// repeated NORTH images pile upward. SOUTH does the same downward from the bottom
				// control.
				canvas.moveAbove(_topControl);
				_topControl = canvas; 
				break;
		
			case SOUTH: 
				formData.top = new FormAttachment(_bottomControl, 0, SWT.BOTTOM);
				formData.left = new FormAttachment(_bottomControl, 0, SWT.CENTER);
				canvas.moveBelow(_bottomControl);
				_bottomControl = canvas;
				break;
			
			default:
				// EAST and WEST are declared but have no layout here; passing them throws after
				// the canvas has already been created.
				throw new IllegalArgumentException("Enum value is unhandled by code.");
		}

		return formData;
	}

    
	/**
     * Gets the layout data for the task editor control.
     * 
     * @return The completely formatted <code>FormData</code> object
     */
    private Object getLayoutDataForTaskEditorControl()
    {
        Rectangle bounds = _openEditorImage.getBounds();
        FormData formData = new FormData(bounds.width, bounds.height);

        // The bottom 15 is from the main control
        formData.bottom = new FormAttachment(_mainCanvas,15);
        formData.right = new FormAttachment(_mainCanvas,10, SWT.RIGHT);
        
        return formData;
    }

    /**
     * Returns the canvas that renders the image, 
     * @return The main canvas.
     */
    public Canvas getMainCanvas()
    {
        return _mainCanvas;
    }
    
    /**
     * Returns the menu
     */
    public Menu getMenu()
    {
        return _mainCanvas.getMenu();
    }
    
    public Task getTask()
    {
        return _task;
    }

    /**
     * Gets the control used to edit the task's properties.
     * 
     * @return The control used to edit the task.
     */
    public Control getTaskEditorControl()
    {
        return _taskEditorControl;
    }
    
    /**
     * Gets the current state of the taskId
     * @return Gets the current taskId
     */
    public String getTaskId()
    {
        return _taskId;
    }
    
    /**
     * Return the task type being matained by this instance of a 
     * TaskControl.
     * @return The task type.
     */
    public String getTaskType()
    {
        return _taskType;
    }
    
    private TaskControl getThisTaskControl()
    {
        return _instance;
    }
    
    /**
     * Initializes the image data for this image 
     */
    private void initImages()
    {
        String iconImageKey = _resourcePrefix + '.' + _taskType + ".normal";
        String normalBackgroundImageKey = _resourcePrefix + ".background.normal";
        String selectedBackgroundImageKey = _resourcePrefix + ".background.selected";
        String mouseOverBackgroundImageKey = _resourcePrefix + ".background.mouseOver";
        String errorImageKey = "error";
        String openEditorImageKey = "taskControl.open.editor";
        
        // Grab the image for the task.
        _iconImage = ImageStore.getInstance().getImage(iconImageKey);
        // Get the image to use as the task control's background.
        _backGroundNormal =  ImageStore.getInstance().getImage(normalBackgroundImageKey);
        _backGroundSelected = ImageStore.getInstance().getImage(selectedBackgroundImageKey);
        _backGroundMouseOver = ImageStore.getInstance().getImage(mouseOverBackgroundImageKey);
        
        // Used to compute the location of the task control in the canvas.
        _imageDimensions = _backGroundNormal.getBounds();
        // The union covers every background, so switching between the normal, selected and hover
        // images never needs a resize.
        _imageDimensions = _imageDimensions.union(_backGroundSelected.getBounds());
        _imageDimensions = _imageDimensions.union(ImageStore.getInstance().getImage(mouseOverBackgroundImageKey).getBounds());
        _backGround = _backGroundNormal;
        _errorImage = ImageStore.getInstance().getImage(errorImageKey);
    
        _openEditorImage = ImageStore.getInstance().getImage(openEditorImageKey);
    }

    /**
     * Returns whether or not this task control can be selected or not.
     * @return TRUE if the task control is selectable
     */
    public boolean isSelectable()
    {
        return _selectable;
    }
    
    /**
     * Returns whether or not this task control is currently being shown
     *  in a selected state;
     */
    public boolean isSelected()
    {
        return _selected;
    }
    
    /**
     * Returns whether or not this task control is showing the insert point.
     */
    public boolean isShowingInsertPoint()
    {
        return _showImage;
    }
    
    /**
         * Determines whether or not a style is set for the TaskControl
         * 
         * @param desiredStyle The style currently desired for the object
         * @param comparitorStyle The style to be tested for
         * @return TRUE if the style is set, else FALSE
         */
    private boolean isStyle(int desiredStyle, int comparitorStyle)
    {
        // True only when every bit of comparitorStyle is set; for example, style 12 matches both 4
        // and 8.
        return ((desiredStyle & comparitorStyle) == comparitorStyle);
    }

    /**
         * Sets up the task control so that selecting items on the toolbar causes it to terminate edit mode.
         */
    private void listenToToolbarForEventsToStopEditing()
    {
        // Called each time the label editor is activated; removeToolbarListeners runs on
        // deactivation, so the adapters do not pile up on the buttons.
        _createDestinationButton = PropertyToolBar.getInstance().getButton(
                PropertyToolbarItemDescriptor.CREATE_DESTINATION);
        _expandAllButton = PropertyToolBar.getInstance().getButton(
                PropertyToolbarItemDescriptor.EXPAND_ALL);
        _collapseAllButton = PropertyToolBar.getInstance().getButton(
                PropertyToolbarItemDescriptor.COLLAPSE_ALL);

        _createDestinationSelectionAdapter = new SelectionAdapter()
        {

            public void widgetSelected(SelectionEvent e)
            {
                // Toolbar buttons outlive this control, so the check avoids stopping the edit on a
                // disposed widget.
                if (!isDisposed()) stopEditing();
            }

        };
        _createDestinationButton
                .addSelectionListener(_createDestinationSelectionAdapter);

        _expandAllSelectionAdapter = new SelectionAdapter()
        {

            public void widgetSelected(SelectionEvent e)
            {
                if (!isDisposed()) stopEditing();
            }

        };
        _expandAllButton.addSelectionListener(_expandAllSelectionAdapter);

        _collapseAllSelectionAdapter = new SelectionAdapter()
        {

            public void widgetSelected(SelectionEvent e)
            {
                if (!isDisposed()) stopEditing();
            }

        };
        _collapseAllButton.addSelectionListener(_collapseAllSelectionAdapter);
    }

    /**
     * Stops observing the model facade, the workflow and the task so that
     * they no longer hold a reference to this Task Control.
     */
    public void removeListeners()
    {
        // Needs the bit 4 style, because _controller is null otherwise.
        _controller.deleteObserver(this);
        _controller.getWorkflow().deleteObserver(this);
        _task.deleteObserver(this);
    }

    /**
     * Remove any listeners to the property toolbar events.
     */
    private void removeToolbarListeners()
    {
        // Only the first button is tested; all three are assigned together in
        // listenToToolbarForEventsToStopEditing.
        if(_createDestinationButton != null)
        {
            // get rid of the listeners so that they aren't duplicated
            _createDestinationButton
                    .removeSelectionListener(_createDestinationSelectionAdapter);
            _expandAllButton.removeSelectionListener(_expandAllSelectionAdapter);
            _collapseAllButton
                    .removeSelectionListener(_collapseAllSelectionAdapter);
        }

    }
    
    /**
     * Sets the main canvas up as a drag source for the task control.
     */
    private void setAsDragSource()
    {
        // If the task control is not a palette item, set it as a
            // drag source
        if (!isStyle(_style,GuiConstants.WFB_STYLE_DRAG_DISABLED))
        {
            _source = new DragSource(_mainCanvas, DND.DROP_COPY | DND.DROP_MOVE);
            _source.setTransfer(new Transfer[] { ComponentTransfer
                    .getInstance() });

            dragSourceListener = new DragSourceAdapter()
            {
                // When a drag starts, set this design area as the starting design area
                public void dragStart(DragSourceEvent event)
                {
                    DesignArea activeDesignArea = DesignPanel.getActiveDesignArea();
                    DesignPanel.setDragStartDesignArea(activeDesignArea);
                    dragSetData(event);
                    ComponentTransfer.getInstance().setDragData(event.data);
                }

                public void dragSetData(DragSourceEvent event)
                {
                    ComponentTransferData transferData = new ComponentTransferData();
                    transferData.setAction(_action);
                    transferData.setTaskType(getTaskType());

                    // The task id is set only when present, so a control with no id sends transfer
                    // data without one.
                    if (_taskId != null) transferData.setTaskId(_taskId);

                    transferData.setTaskClassification(getTask()
                            .getTaskClassification());

                    // Must place the end target in an array in order to properly
                    // retrieve it in the drag and drop controller.
                    event.data = new ComponentTransferData[] { transferData };
                }

                /**
                 * When a move finishes in another design area, dispose this control
                 * and update the starting design area.
                 */
                public void dragFinished(DragSourceEvent event)
                {
                    // action 1 is a move
                    if (event.detail != DND.DROP_NONE
                            && _action == GuiConstants.ACTION_MOVE_TASK)
                    {
                        DesignArea dragStartDesignArea = DesignPanel
                                .getDragStartDesignArea();

                        DesignArea dragEndDesignArea = DesignPanel.getDragEndDesignArea();

                        _logger.debug("Start design area:[" + dragStartDesignArea + "] Drag end design area:[" + dragEndDesignArea + "]",
                                        Trail.TASKCONTROL,
                                        Trail.DRAGANDDROP);

                        if( !dragStartDesignArea.equals(dragEndDesignArea) )
                        {
                            // Disposing fires the dispose listener, which stops observing the
                            // model before the start area is tidied.
                            TaskControl.this.dispose();
        
                            // If the last task left the area, the start-here message is shown
                            // again.
                            if (dragStartDesignArea.isEmpty())
                                dragStartDesignArea.showStartHereMessage();
                            
                            // Update the location of the connectors.
                            dragStartDesignArea.updateConnectors();
                            dragStartDesignArea.layout(true);
                        }
                    }
                }
            };

            _source.addDragListener(dragSourceListener);
            _source.addDisposeListener(new DisposeListener()
            {
                public void widgetDisposed(DisposeEvent e)
                {
                    _source.removeDragListener(dragSourceListener);
                }
            });

            boolean enableDragEffect = false;
            if (enableDragEffect)
            {
                // Add an effect so that when the dialog is dragged, the symbol follows the mouse cursor
                _source.setDragSourceEffect(new DragSourceEffect(this)
                {
                    public void dragStart(DragSourceEvent event)
                    {
                        event.image = _iconImage;
                    }
                });
            }
        }
    }
    
    /**
     * Set the background color for the task control and all of its children.
     */
    public void setBackground(Color backGroundColor)
    {
        // Also applies the colour to every existing child, not only the composite.
        for(Control child: this.getChildren())
        {
            child.setBackground(backGroundColor);
        }
        
        super.setBackground(backGroundColor);
    }
    
    /**
     * Sets how we want the task control to display items when the 
     *  control receives/loses the focus.
     *  @param backgroundColor The background color for the task control.
     */
    public void setFocusBackground(Color backgroundColor)
    {
        if(_mainCanvas != null)
        {
            _mainCanvas.setBackground(backgroundColor);
        }
        
        if(_labelEditor != null)
        {
            _labelEditor.setBackground(backgroundColor);
        }
    }
    
    /**
     * Use this to define what images are to be in the task control.
     * @param location The {@link Location} of where the image is to be in TaskControl
     * @param imageKey The image key located in the image store.
     */
    public void setImage(Location location, String imageKey)
    {
        if(imageKey == null)
        {
            throw new IllegalArgumentException("You passed in a null imageKey!");
        }
        
        // The image must exist in the ImageStore; it is painted only after showImage activates its
        // key.
        final Image image = ImageStore.getInstance().getImage(imageKey);
        final Rectangle imageBounds = image.getBounds();
        
        Canvas canvas = new Canvas(this,SWT.DOUBLE_BUFFERED | SWT.TRANSPARENT);
        canvas.setSize(imageBounds.width,imageBounds.height);
        canvas.setData(image);
        canvas.setBackground(canvas.getParent().getBackground());
        
        FormData formData = getLayoutDataForNewCanvas(canvas, image, location);
        canvas.setLayoutData(formData);
        
        final Canvas theTargetCanvas = canvas;
        final String theImageKey = imageKey;
        // The image is only painted while it is active.
        canvas.addPaintListener(new PaintListener()
        {
            public void paintControl(PaintEvent event)
            {
                
                if( _activeImages.containsKey(theImageKey) )
                {
                    _logger.debug("Repainting added canvas", Trail.REPAINT);
                    Rectangle clientArea = theTargetCanvas.getClientArea();
                    event.gc.drawImage(image, clientArea.x, clientArea.y);
                }
            }
        });
        
        // A second call with the same key replaces the map entry, but the earlier canvas stays in
        // the layout.
        _canvases.put(imageKey, canvas);
        
        // Layout the image.
        update();
        layout(true);
    }
    
    /**
     * Set the label value.
     */
    public void setLabel(String newLabel)
    {
        _labelEditor.setText(newLabel);
        
    }
    
    
    /**
     * Sets the menu for the control
     */
    public void setMenu(Menu menu)
    {
        _mainCanvas.setMenu(menu);
    }
    
    /**
     * Set the prefix to the resources for the TaskControl. Used to retrieve
     * labels and images for the task.
     */
    public void setResourcePrefix(String resourcePrefix)
    {
         _resourcePrefix = resourcePrefix;
    }
    
    /**
     * Set whether or not this task control can receive focus and selection.
     * @param selectable
     */
    public void setSelectable(boolean selectable)
    {
        _selectable = selectable;
    }
    
    /**
     * In order for a task control to be able to use a task editor, the 
     * developer must create a control and pass it to this task control.
     */
    public void setTaskEditorControl(Control taskEditorButton)
    {
        _taskEditorControl = taskEditorButton;

        configureTaskEditorControl();
    }
    
    /**
     * Sets the internal reference to this task control instance.
     * @param taskControl
     */
    private void setTaskControl(TaskControl taskControl)
    {
        _instance = taskControl;
    }
    
    /**
     * Sets the task id for this task.
     */
    public void setTaskId(String taskId)
    {
        _taskId = taskId;
    }

    /** 
     * Shows or hides the image that was added under the given image key.
     * */

    public void showImage(String imageKey, boolean showImage)
    {
        Canvas targetCanvas;
       
        // If the image is not in the active image list, then update the list.
        if( showImage && !_activeImages.containsKey(imageKey) )
        {
            _logger.debug("Activating image for task " + getTaskId() + " key: " + imageKey, Trail.TASKCONTROL);
            
            targetCanvas = _canvases.get(imageKey);
            if( targetCanvas != null )
            {
                // A key with no canvas from setImage is ignored, so showImage cannot activate an
                // image that was never added.
                _activeImages.put(imageKey, targetCanvas);
                _logger.debug("After " + ((showImage) ? "adding " : "removing ") + imageKey + " image: " + _activeImages, Trail.TASKCONTROL);
                targetCanvas.redraw();
            }
        }
        
        // If the image is in the active image list,
        // and the image doesn't need to be shown, then update the list.
        if( !showImage && _activeImages.containsKey(imageKey) )
        {
            _logger.debug("De-activating image for task " + getTaskId() + " key: " + imageKey, Trail.TASKCONTROL);
            
            _activeImages.remove(imageKey);
           
            targetCanvas = _canvases.get(imageKey);
            if( targetCanvas != null )
                targetCanvas.redraw();
        }
        redraw();
        update();
    }
    
    /**
     * Shows the tooltip that displays problems for this task.
     */
    private void showProblemsTooltip(boolean showTooltip, Canvas canvas)
    {
        if(showTooltip)
        {
            // A new tooltip is built on every enter without hiding the previous one; only the most
            // recent one is kept for the exit call.
            _toolTip = new WBToolTip(canvas, canvas.getToolTipText(), new TaskTooltipFormatter(_task));
        }
        else
        {
            if(_toolTip != null)
            {
                _toolTip.hide();
                _toolTip.deactivate();
                _toolTip = null;
            }
        }
    }
    
    /**
     * Causes a task's selected state to be shown or not shown
     * depending upon the input parameter.
     * 
     * @param selectIt
     */
    public void showSelectedState(boolean selectIt)
    {
        // Does nothing unless the control is selectable, and only acts when the state actually
        // changes, so repeated calls are cheap.
        _logger.debug("showSelectedState() called for: " + this, Trail.DESIGNPANE, Trail.TASKSELECTION);
        // If the control isn't currently showing to be in the
            // selected state, set the image to show the selected state.
        if(isSelectable()) 
        {
            boolean changed = false;
            boolean validate = false;
            if(!isSelected() && selectIt)
            {
                _logger.debug("TaskControl '" + this + "' being asked to show selected state.", Trail.TASKCONTROL, Trail.TASKSELECTION);
                _backGround = _backGroundSelected;
                setFocusBackground(_focusInColor);
                changed = true;
            }
            // If the task control is currently being shown in the selected
            // state, and it is being asked to be shown in the non-selected
            // state, turn on the non-selected image, and stop editing
            // the label.
            else if(isSelected() && !selectIt)
            {
                _logger.debug("TaskControl '" + this + "' now showing non-selected state.", Trail.TASKCONTROL, Trail.TASKSELECTION);
                _backGround = _backGroundNormal;
                setFocusBackground(_focusOutColor);
                validate = true;
                changed = true;
                // Deselecting also ends any label edit.
                stopEditing();
            }
            
            if(changed)
            {
                // _selected is set only after the images change, so isSelected above still gave
                // the old state.
                _selected = selectIt;
                _mainCanvas.redraw();
            }
            
        }
        else
        {
            _logger.debug("Task '" + getTaskId() + "' is NOT selectable.", Trail.TASKCONTROL, Trail.TASKSELECTION);
        }
    }

    /**
     * Stops editing the label for this task.  Usually called
     *  as a result of deselecting the task.
     */
    private void stopEditing()
    {
        _labelEditor.stopEditing();
    }
    
    /**
     * Its possible that this TaskControl instance could 
     * receive and event from another task 
     * 
     * We determine is the task that a task that belongs to this instance.
     * If it belongs to this {@link TaskControl}, then it returns a boolean value of true,
     * otherwise, it returns a value of false.
     * 
     * @param candidateTask
     * @return If the candidateTask is the task of this TaskControl, or one of its
     * subtasks, then it return true, otherwise it return false.
     */ 
    private boolean thisTaskBelongsToMe(Task candidateTask)
    {
        String candidateTaskId = candidateTask.getTaskId();
        String taskControlTaskId = getTaskId();
        // Ids are compared ignoring case, and getTaskId may be null after setTaskId(null), which
        // would throw here.
        boolean isMyTask = candidateTaskId.equalsIgnoreCase(taskControlTaskId);
        boolean isOneOfMySubtasks = false;
        
        Task parentTask = getTask();
        
        // Scans only direct subtasks; deeper descendants are not matched.
        for (Task subtask : parentTask.getSubTasks())
        {
            isOneOfMySubtasks = subtask.getTaskId().equalsIgnoreCase(candidateTaskId);
            if (isOneOfMySubtasks)
                break;
        }
        
        return (isMyTask || isOneOfMySubtasks);
        
    }

    //===========================================================
    // Method Overrides
    //===========================================================
    //--------------
    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // _label is never assigned in this class, so the fallback only works while _task is
        // non-null, which the constructor requires.
        return (_task != null) ? _task.getUserLabel() : _label.getText();
    }
    
    //=========================================================
    // API Method Implementations
    //=========================================================
    
    /**
     * @see java.util.Observer#update(Observable, Object)
     */
    public void update(Observable observed, Object event)
    {
        // Model events can arrive after disposal, before the dispose listener unregisters, so they
        // are ignored.
        if ( !isDisposed() )
        {
            // Any events that transpire with the ModelFacade as the observed object - 
            // are related to the ControlEvents in the ModelFacade class.
            if (observed instanceof ModelFacade)
            {
                ControlEvent controlEvent = (ControlEvent) event;
                switch (controlEvent.getType())
                {
                    case TASK_SELECTED: 
                        _logger.debug("TaskControl for Task '" +
                                getTask().getUserLabel() +  
                        "' heard TASK_SELECTED event from the ModelFacade.", Trail.DESIGNPANE, Trail.TASKSELECTION, Trail.DRAGANDDROP);
                        // Each control compares the selected task with its own and selects or
                        // deselects itself, so a single event keeps one selection across controls.
                        showSelectedState( controlEvent.getSource().equals(getTask()) );
                    break;
                    case VALIDATION_COMPLETED:
                        _logger.debug("TaskControl for Task '" +
                                getTask().getUserLabel() + "' heard VALIDATION_COMPLETED event from the ModelFacade.",
                                Trail.VALIDATION);
            
                        // Without a task node the error flag keeps its last value, while the error
                        // icon is hidden anyway.
                        if(_task.getTaskNode() != null)
                        {
                            _thisTaskHasErrors = _task.hasValidationErrors() || _task.getTaskNode().hasValidationErrors();
                        }
                        updateStateDependentControls();
                    break;
                    default:
                    break;
                }
            }

            // Events that transpire with a Task as the observed object - are related 
            // to the TaskEvent in the task class.
            if (observed instanceof Task)
            {
                TaskEvent taskEvent = (TaskEvent) event;
                
                Task task = (Task)observed;
                
                // Make sure that this task control's task is related to
                    // the task that received the event.. otherwise, we
                    // don't care what transpired
                
                if(thisTaskBelongsToMe(task))
                {
                    switch (taskEvent.type)
                    {
                        case SUBTASK_ADDED:
                            _logger.debug("Properties Pane heard SUBTASK_ADDED",
                                            Trail.PANELS, 
                                            Trail.PROPERTYPANEL);

                            // Note that here, we observe each new task
                            Task subtask = (Task) taskEvent.relatedObject;
                            // Each new subtask is observed so that its events reach this control
                            // through thisTaskBelongsToMe.
                            subtask.addObserver(this);
                        break;
                        
                        case TASK_RENAMED:
                            // Subtask renames are ignored; only this control's own task changes
                            // the label.
                            if(_task.equals(task))
                            {
                                _logger.debug("TaskControl: " + getLabel() + " heard TASK_RENAMED.", Trail.TASKCONTROL);
                                setLabel(task.getUserLabel());
                            }
                        break;
                        default:
                        break;
                    }
                }
            }
                
            // Any event that transpires with a Workflow as the observed object - 
            // are WorkflowEvents related to the Workflow.
            if(observed instanceof Workflow)
            {
                WorkflowEvent wfEvent = (WorkflowEvent)event;
                switch(wfEvent.type)
                {
                    case TASK_DELETED:
                        _logger.debug("TaskControl for Task '" + 
                                getTask().getUserLabel() + "' heard TASK_DELETED.", Trail.TASKCONTROL, Trail.DELETE);
                        
                        // Determine to which task control the event
                            // applies
                        if(_task == wfEvent.task)
                        {
                            _logger.debug("Deleting observers from workflow and task for: " + this, Trail.TASKCONTROL);
                            
                            // Stop observing the deleted task and hide its tooltip
                            removeListeners();
                            if( _toolTip != null )
                                _toolTip.hide();
                        }
                    break;
                    default:
                    break;
                }
                
            }
            
        }
    }
    
    /**
     * Updates routine controls that are related to state of the task 
     * that the TaskControl represents.
     */
    private void updateStateDependentControls()
    {
        if(_task.getTaskNode() != null)
        {
            boolean hasValidationErrors = _task.hasValidationErrors() || _task.getTaskNode().hasValidationErrors();
            // Recomputes the errors instead of reading _thisTaskHasErrors, so the icon follows the
            // model.
            _errorStateCanvas.setVisible(hasValidationErrors);
        }
        else
        {
            _errorStateCanvas.setVisible(false);
        }
    }
 }
