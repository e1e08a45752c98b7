package com.dranotia.es.wfb.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

class StartTest
{
    @Test
    void mainWindowOpensWithTitleMenusAndPanels()
    {
        WorkflowBuilder window = MainWindowFixture.open();

        assertEquals(Messages.getString("application.windowTitle"), window.getShell().getText());
        assertNotNull(window.getShell().getImage());
        assertNotNull(window.getShell().getMenuBar());
        assertNotNull(window.getLibraryPanel());
        assertNotNull(window.getDesignPanel());
        assertNotNull(window.getPropertiesPanel());
    }
}
