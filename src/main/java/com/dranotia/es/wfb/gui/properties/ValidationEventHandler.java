/*
 * Turns a completed validation into a visible state on a property's editor control: the error
 * state when the property has validation errors, and the validated state otherwise. Any other
 * event type is ignored. The property control and the property are read from the editor once, in
 * the constructor, and then reused for every event.
 */
package com.dranotia.es.wfb.gui.properties;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.StateControl;
import com.dranotia.es.wfb.gui.events.ControlEvent;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;
import com.dranotia.es.wfb.gui.variables.VariableContainer;
import com.dranotia.es.wfb.model.properties.Property;

public class ValidationEventHandler {

    /**
     * Takes the editor's property control and property at construction time, so the editor must
     * already have both when this handler is created.
     */
    public ValidationEventHandler(PropertyEditor propertyEditor,
                                  VariableContainer variableContainer) {

        _propertyEditor = propertyEditor;
        _propertyControl = _propertyEditor.getPropertyControl();
        _property = _propertyEditor.getProperty();

        _variableContainer = variableContainer;
    }

    /**
     * Leaves the variable container null.
     */
    public ValidationEventHandler(PropertyEditor propertyEditor) {

        this(propertyEditor, null);
    }

    public void handleEvent(ControlEvent controlEvent) {
        switch (controlEvent.getType()) {

        case VALIDATION_COMPLETED:

            // Decides only from the property's own hasValidationErrors flag at the moment the
            // event arrives; the event itself carries no result that is read here.
            if (_property.hasValidationErrors()) {

                _logger.debug(
                        "ValidationEventHandler setting error state on property: " +
                        _property.getUserLabel(), Trail.VALIDATION);
                _propertyControl.setState(StateControl.State.REQUIRED_PROPERTY_ERROR);
            } else {

                _logger.debug("ValidationEventHandler setting valid state on property: " +
                    _property.getUserLabel(), Trail.VALIDATION);
                _propertyControl.setState(StateControl.State.PROPERTY_VALIDATED);
            }

            break;

        default:
            break;
        }
    }

    private WBLogger _logger = WBLogger.getInstance(ValidationEventHandler.class);

    private PropertyEditor _propertyEditor;
    private PropertyControl _propertyControl;
    private WBToolTip _toolTip;
    private VariableContainer _variableContainer;

    private Property _property;
}
