/*
 * Names the property events; a value change is the only one.
 */
package com.dranotia.es.wfb.model.properties;

public enum PropertyEvent {
	VALUE_CHANGED
}
