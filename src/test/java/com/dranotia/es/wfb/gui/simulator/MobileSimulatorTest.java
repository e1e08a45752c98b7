/*
 * Builds a Mobile workflow in the model, with one string prompt titled "Your name" and an app
 * name, and opens a MobileSimulator on the main window's display. It then picks out the shell the
 * simulator opened by comparing the display's shells against those that existed before. shownText
 * keeps the SWT event loop running and reads the page text until the prompt title shows. The
 * simulator window is disposed in finally, so a failed assertion still closes it.
 */
package com.dranotia.es.wfb.gui.simulator;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranotia.es.wfb.gui.MainWindowFixture;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;

import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The Mobile simulator: the webkit package unpacked and its welcome page in the browser. Needs a display and WebKitGTK. */
class MobileSimulatorTest
{
    /** The text the page shows once it contains expected, or what it shows after 30 seconds. */
    private static String shownText(Browser browser, String expected)
    {
        Display display = browser.getDisplay();
        String text = "";
        // The loop stops on whichever comes first: the text contains expected, or 30000 ms have
        // passed. On timeout the last text read is returned, so the assertion message shows what
        // the page held.
        for (long end = System.currentTimeMillis() + 30000; !text.contains(expected) && System.currentTimeMillis() < end;)
        {
            // The page is read only when readAndDispatch reports no pending event, so queued
            // events, including the browser's loading work, are handled before each read.
            if (!display.readAndDispatch())
            {
                // Before the page has a body the script returns an empty string, and a null result
                // also becomes "", so the contains check never sees null.
                Object shown = browser.evaluate("return document.body ? document.body.innerText : '';");
                text = shown == null ? "" : shown.toString();
            }
        }
        return text;
    }

    @Test
    void mobileSimulatorShowsTheSolutionPagesOfTheWorkflow() throws Exception
    {
        Shell main = MainWindowFixture.shell();
        // Mobile is behind the licence: the workflow is made directly
        Workflow workflow = new Workflow(Platform.MOBILE);
        Task prompt = workflow.createTask("StringPrompt");
        prompt.getProperty("title").setValue(new StringPropertyValue("Your name"));
        workflow.insertNode(workflow.createTaskNode(prompt), workflow.getRootNode().getDefaultPath());
        workflow.setSystemProperty("appName", "Mobile app");
        List<Shell> before = List.of(main.getDisplay().getShells());

        new MobileSimulator(main.getDisplay(), workflow);

        Shell window = null;
        for (Shell shell : main.getDisplay().getShells())
        {
            // Keeps the last shell that was not open before the simulator was created; if no new
            // shell appears, window stays null.
            window = before.contains(shell) ? window : shell;
        }
        try
        {
            Browser browser = (Browser) window.getChildren()[0];
            String page = shownText(browser, "Your name");
            assertTrue(page.contains("Mobile app") && page.contains("StringPrompt") && page.contains("Your name"), page);
        }
        finally
        {
            window.dispose();
        }
    }
}
