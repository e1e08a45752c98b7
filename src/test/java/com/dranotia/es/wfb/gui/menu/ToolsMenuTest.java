/*
 * Drives the Tools menu through the real main window. Each test opens the window and creates a new
 * MFP workflow through the facade singleton, then builds tasks with the fixture's append. It then
 * runs a menu item and checks what appears. branchOn builds a branch fed by a variable of an
 * earlier task, with a message prompt on each of two conditional paths. The simulate test finds
 * the simulator shell by its window title, then drives it with press and reads the current panel
 * through shown.
 */
package com.dranotia.es.wfb.gui.menu;

import static com.dranotia.es.wfb.gui.MainWindowFixture.append;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.MainWindowFixture;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.simulator.Simulation;
import com.dranotia.es.wfb.gui.simulator.panels.HomeScreenPanel;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.navigation.conditionals.EqualsConditional;
import com.dranotia.es.wfb.model.navigation.paths.Path;
import com.dranotia.es.wfb.model.properties.BooleanPropertyValue;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;
import com.dranotia.es.wfb.model.properties.VectoredPropertyValue;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** Tools ▸ Validate and Tools ▸ Simulate on the main window's workflow. Needs a display. */
class ToolsMenuTest
{
    /**
     * The shared singleton, so the tasks built here are the ones the main window's menus act on.
     */
    private final ModelFacade facade = ModelFacade.getInstance();


    /** A branch on the answer of source, with a message on each of two branches; returns the branch task. */
    private Task branchOn(Task source, String variable) throws Exception
    {
        // Appended on the source task's default path, so the branch follows the source directly.
        Task branch = append("BranchTask", source.getTaskNode().getDefaultPath());
        // The branch's conditionals are tested against this variable of the source task.
        branch.getTaskNode().setNavigatorSourceVariable(source.getVariable(variable));
        // Called twice, giving the two conditional paths the loop fills and that the simulate test
        // later takes one by one.
        facade.createABranch(branch);
        facade.createABranch(branch);
        for (Path path : branch.getTaskNode().getConditionalPaths())
        {
            // Title and message both take the path's label, so each message prompt has those two
            // properties set.
            append("MsgPrompt", path, "title", path.getUserLabel(), "msg", path.getUserLabel());
        }
        return branch;
    }

    @Test
    void validateListsTheUnsetRequiredPropertyAndTheUnmappedBranchValue() throws Exception
    {
        MainWindowFixture.open();
        facade.createWorkflow(Platform.MFP);
        Task selection = append("SelectionPrompt", facade.getWorkflow().getRootNode().getDefaultPath());
        // The same labels vector serves as both the option labels and the option ids; both options
        // start unselected.
        Vector<PropertyValue> labels = new Vector<>(), selected = new Vector<>();
        labels.add(new StringPropertyValue("Color"));
        labels.add(new StringPropertyValue("Mono"));
        selected.add(new BooleanPropertyValue(false));
        selected.add(new BooleanPropertyValue(false));
        selection.getProperty("optionLabel").setValue(new VectoredPropertyValue(labels));
        selection.getProperty("optionId").setValue(new VectoredPropertyValue(labels));
        selection.getProperty("optionSelected").setValue(new VectoredPropertyValue(selected));
        Task branch = branchOn(selection, "selectedValueList");
        // Only the first conditional goes to the first path, which leaves the "Mono" conditional
        // unmapped for the second assertion.
        facade.assignConditionToBranch(branch, branch.getTaskNode().getConditionals().iterator().next(),
                branch.getTaskNode().getConditionalPaths().iterator().next());

        String shown = MenuSelect.selectAndRead(Messages.getString("menu.tools.validate"), MenuSelect::text);

        // The selection task's prompt label was never set, so Validate reports it as a required
        // property that is not set.
        assertTrue(shown.contains(selection.getUserLabel() + "." + Messages.getString("property.prompt.label") + " - "
                + Messages.getString("validation.requiredNotSet")), shown);
        // An unmapped conditional is listed by branch label and compared value, here "Mono".
        assertTrue(shown.contains(branch.getUserLabel() + " = Mono - "
                + Messages.getString("validation.conditional.notMappedToBranch")), shown);
    }

    @Test
    void simulateStepsThroughThePromptTheBranchItsAnswerChoosesBackAndHome() throws Exception
    {
        MainWindowFixture.open();
        facade.createWorkflow(Platform.MFP);
        Task prompt = append("StringPrompt", facade.getWorkflow().getRootNode().getDefaultPath(), "title", "Code");
        // The branch compares the prompt's typed value: "a" leads to the first path and "b" to the
        // second.
        Task branch = branchOn(prompt, "value");
        Iterator<Path> paths = branch.getTaskNode().getConditionalPaths().iterator();
        facade.assignConditionToBranch(branch, new EqualsConditional("a"), paths.next());
        // Path b is kept so the test can check where Next leads after the answer "b".
        Path b = paths.next();
        facade.assignConditionToBranch(branch, new EqualsConditional("b"), b);

        MenuSelect.select(Messages.getString("menu.tools.simulate"));
        Shell simulator = null;
        for (Shell shell : Display.getDefault().getShells())
        {
            // Among several matching shells, the last one that is not disposed wins.
            if (Messages.getString("simulation.window.label").equals(shell.getText()) && !shell.isDisposed())
            {
                simulator = shell;
            }
        }
        try
        {
            // The button with empty text is pressed first; the assertion then expects the prompt
            // task's group to be shown.
            press(simulator, "");
            assertEquals(prompt.getUserLabel(), shown(simulator).getGroup().getText());
            ((Text) shown(simulator).getWidget()).setText("b");
            press(simulator, Messages.getString("simulation.controls.panel.next.label"));
            // Next lands on the node after path b, which is that path's message prompt.
            assertEquals(b.getNextNode(), shown(simulator).getTaskNode());

            press(simulator, Messages.getString("simulation.controls.panel.showdetails.label"));
            assertTrue(shown(simulator).getDetailsPanel().isVisible());
            // Back returns to the prompt rather than to the home screen.
            press(simulator, Messages.getString("simulation.controls.panel.back.label"));
            assertEquals(prompt.getTaskNode(), shown(simulator).getTaskNode());
            press(simulator, Messages.getString("simulation.controls.panel.home.label"));
            // After Home, the shell's first child is the home screen panel.
            assertTrue(simulator.getChildren()[0] instanceof HomeScreenPanel);
        }
        finally
        {
            // Closes the simulator even when an assertion fails, so its shell does not remain
            // open.
            simulator.close();
        }
    }

    private static Simulation shown(Shell simulator)
    {
        // The current panel is the first Simulation control findAll returns within the simulator
        // shell.
        return (Simulation) MainWindowFixture.findAll(simulator, c -> c instanceof Simulation).get(0);
    }

    /** Presses the first enabled button with this text, as a click does. */
    private static void press(Shell simulator, String text)
    {
        // Only enabled buttons are searched, so a disabled button with the same text is skipped.
        for (Control button : MainWindowFixture.findAll(simulator, c -> c instanceof Button && c.isEnabled()))
        {
            if (text.equals(((Button) button).getText()))
            {
                // The selection is sent straight to the button's listeners; processing events
                // afterwards lets the handler's follow-up work finish before the caller checks.
                button.notifyListeners(SWT.Selection, new Event());
                MainWindowFixture.processEvents();
                return;
            }
        }
        // No enabled button with this text fails the test, naming the missing text.
        throw new AssertionError("no button " + text);
    }
}
