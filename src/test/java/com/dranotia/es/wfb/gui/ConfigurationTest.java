/*
 * Checks that each image key the GUI asks for is registered in the ImageStore once a Configuration
 * has been built: the fixed names, plus a task icon and a palette icon for each task type. All
 * missing keys are gathered and reported together.
 */
package com.dranotia.es.wfb.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranotia.es.wfb.gui.images.ImageStore;
import com.dranotia.es.wfb.model.tasks.TaskFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

class ConfigurationTest
{
    /** The image keys the GUI asks the ImageStore for by name. */
    private static final String[] IMAGE_KEYS = {
        "about.icon", "about.image", "application.image", "component.background.mouseOver",
        "component.background.normal", "component.background.selected", "deleteBranchControl", "error",
        "image.branch.add", "image.branch.return", "image.branch.start", "image.workflow.start",
        "property.optional", "property.required.error", "property.required.hasValue",
        "property.required.initial", "property.required.warning", "property.state.error",
        "property.state.normal", "property.state.warning", "property.warning", "task.background.mouseOver",
        "task.background.normal", "task.background.selected", "task.connector.down", "task.insertPoint.north",
        "task.insertPoint.south", "task.state.error", "task.state.normal", "task.state.warning",
        "taskControl.close.editor", "taskControl.open.editor", "toolbar.collapseAll.enabled",
        "toolbar.createDestination.enabled", "toolbar.deleteDestination.enabled", "toolbar.deploy.to.device",
        "toolbar.expandAll.enabled", "toolbar.insertVariable.enabled", "toolbar.new", "toolbar.open",
        "toolbar.save", "toolbar.simulate", "toolbar.usePrinterSetting.enabled", "toolbar.validate" };

    @Test
    void everyImageKeyTheCodeNamesIsRegistered() throws Exception
    {
        // The image registry needs a display on this thread.
        Display.getDefault();
        // Built before any lookup below, since the lookups expect the images to be registered by
        // then.
        new Configuration();

        // Copied into a modifiable list, because the list from Arrays.asList cannot grow and task
        // keys are added to it.
        List<String> keys = new ArrayList<String>(Arrays.asList(IMAGE_KEYS));
        // TaskControl asks for the icon of each task type, in the design area and in the palette.
        Iterator<TaskFactory.TaskKey> taskKeys = TaskFactory.getInstance().getAllTypes();
        while (taskKeys.hasNext())
        {
            String type = taskKeys.next().getType();
            // For a type such as MsgPrompt this adds task.MsgPrompt.normal and
            // component.MsgPrompt.normal.
            keys.add("task." + type + ".normal");
            keys.add("component." + type + ".normal");
        }

        List<String> unregistered = new ArrayList<String>();
        for (String key : keys)
        {
            try
            {
                // An unregistered key makes getImage throw IllegalArgumentException; the key is
                // recorded and the loop goes on, so one run lists every missing key.
                ImageStore.getInstance().getImage(key);
            }
            catch (IllegalArgumentException e)
            {
                unregistered.add(key);
            }
        }
        // Comparing with an empty list puts the names of all unregistered keys in the failure
        // message.
        assertEquals(new ArrayList<String>(), unregistered);
    }
}
