package com.dranotia.es.wfb;

/**
 * Used in conjunction with the WBLogger class, this enumeration is to be used
 * to provide a relation between messages and the component associated with the
 * messages.
 * 
 * Loggers in log4j.xml should be named exactly after
 * enum.toString().toLowerCase().
 * 
 */
public enum Trail {
    /**
     * The catch-all category. Messages are logged here when they were not
     * logged to any of the given trails. Overusing it makes the messages hard
     * to sort.
     */
    ALL,
    /**
     * Each constant is also a logger name; renaming one changes which log4j logger receives its
     * messages.
     */
    AUTOSCROLL,
    BOXDEFAULT,
    BRANCHES,
    CHOICES,
    CLEANUP,
    /**
     * This value applies to messages that help to relate information about a
     * workflow's Delete event or deletion of associated objects.
     */
    DELETE,
    DEPLOY,
    DESIGNPANE,
    DISPOSAL,
    DRAGANDDROP,
    EDITORS,
    /**
     * This value applies to messages that help to relate information about
     * workflow events.
     */
    EVENTS,
    EXPANDCOLLAPSE,
    FORMS,
    INTEGER,
    LIBRARYPANE,
    MENUS,
    NAVIGATION,
    PANELS,
    PROPERTIES,
    PROPERTYPANEL,
    PROPERTYSHEETCACHE,
    RELOAD,
    REPAINT,
    SIMULATION,
    SUPPORT,
    SWTBOTDESIGNPANE,
    SWTBOTEXPANDITEM,
    SWTBOTTASKCONTROL,
    TASKCATEGORIES,
    TASKCONTROL,
    TASKS,
    TASKSELECTION,
    TEXT,
    TOOLBAR,
    VALIDATION,
    VARIABLES,
    WARNINGS,
    WORKFLOW,
    /**
     * Order here is not alphabetical, so code must not rely on ordinal order to mean anything.
     */
    LABELEDITOR,
    XML,
    OTHER
}
