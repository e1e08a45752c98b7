/*
 * Checks File ▸ Exit on modified work. Inserting a task marks the workflow as modified, so Exit
 * asks whether to save it. The answer No then lets the window close, and a nested handler counts
 * any second save question.
 */
package com.dranotia.es.wfb.gui.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.MainWindowFixture;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.WorkflowBuilder;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** File ▸ Exit; it closes the main window, so it has a test class (and JVM) of its own. Needs a display. */
class ExitTest
{
    @Test
    void exitOffersToSaveModifiedWorkOnceAndClosesTheWindow()
    {
        WorkflowBuilder window = MainWindowFixture.open();
        ModelFacade facade = ModelFacade.getInstance();
        facade.insertNode(facade.createTask("MsgPrompt"), facade.getWorkflow().getRootNode().getDefaultPath());
        AtomicInteger asked = new AtomicInteger();
        // The inner handler is queued before No is pressed. If Exit asked a second time, that
        // question would be answered and counted, so the test would not hang and the count would
        // show it.
        MainWindowFixture.onNextDialog(dialog -> {
            asked.incrementAndGet();
            MainWindowFixture.onNextDialog(again -> {
                asked.incrementAndGet();
                MenuSelect.press(again, Messages.getString("button.label.no"));
            });
            MenuSelect.press(dialog, Messages.getString("button.label.no"));
        });

        MenuSelect.select(Messages.getString("menu.file.exit"));

        // Once closed, the window may give back no shell or a disposed one, and either counts as
        // closed.
        assertTrue(window.getShell() == null || window.getShell().isDisposed());
        assertEquals(1, asked.get());
    }
}
