package com.dranotia.es.wfb.control;

import org.apache.commons.lang.builder.StandardToStringStyle;

/**
 * Shared ToStringStyle instance for output shown in the GUI.
 * 
 */
public class GuiToStringStyle extends StandardToStringStyle {

    /**
     * Created eagerly at class load, so getInstance never returns null and needs no locking.
     */
    private static GuiToStringStyle _instance = new GuiToStringStyle();

    private GuiToStringStyle() {
    }

    public static GuiToStringStyle getInstance() {
        return _instance;
    }

}
