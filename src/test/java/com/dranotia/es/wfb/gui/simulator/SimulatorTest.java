/*
 * Each test builds an MFP workflow through the shared ModelFacade, adds tasks with
 * MainWindowFixture.append and starts a Simulation through SimulationFactory on a child shell of
 * the main window. That shell is disposed after every test. Widgets are found with find and driven
 * by sending them Selection events; results are read from the simulation, its panels or the
 * factory's splitter. The time test changes the JVM's default time zone and restores it in
 * finally.
 */
package com.dranotia.es.wfb.gui.simulator;

import static com.dranotia.es.wfb.gui.MainWindowFixture.find;
import static com.dranotia.es.wfb.gui.MainWindowFixture.append;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.MainWindowFixture;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.simulator.panels.HomeScreenPanel;
import com.dranotia.es.wfb.gui.simulator.panels.SimulationErrorsPanel;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.navigation.conditionals.EqualsConditional;
import com.dranotia.es.wfb.model.navigation.paths.Path;

import java.net.InetAddress;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The simulator's steps, their checks and the values it fills in. Needs a display. */
class SimulatorTest
{
    /**
     * ModelFacade.getInstance gives one shared facade, so the workflow one test creates stays in
     * it until the next createWorkflow.
     */
    private final ModelFacade facade = ModelFacade.getInstance();
    private final Shell shell = new Shell(MainWindowFixture.shell());

    @AfterEach
    void closeShell()
    {
        shell.dispose();
    }


    /** A new workflow that starts with a string prompt. */
    private Task prompt(String... properties)
    {
        facade.createWorkflow(Platform.MFP);
        // The new prompt goes on the root node's default path, so it is the workflow's first task;
        // properties come as alternating ids and values, as in "title", "Answer".
        return append("StringPrompt", facade.getWorkflow().getRootNode().getDefaultPath(), properties);
    }

    /** A branch after the given task on the prompt's answer, whose branch for "yes" shows a message. */
    private Task branchToMessage(Task prompt, Task after) throws Exception
    {
        Task branch = append("BranchTask", after.getTaskNode().getDefaultPath());
        // The branch chooses its path from the prompt's "value" variable, which is why deleting
        // the prompt leaves the branch without a source.
        branch.getTaskNode().setNavigatorSourceVariable(prompt.getVariable("value"));
        facade.createABranch(branch);
        // Takes the first of the branch's conditional paths after createABranch and gives it the
        // "yes" condition; the message task is appended on that path.
        Path yes = branch.getTaskNode().getConditionalPaths().iterator().next();
        facade.assignConditionToBranch(branch, new EqualsConditional("yes"), yes);
        return append("MsgPrompt", yes, "title", "Said yes", "msg", "Yes");
    }

    private Simulation start(Task task)
    {
        // The factory is initialized with this test's shell before any simulation is requested
        // from it.
        SimulationFactory.initialize(shell);
        Simulation simulation = SimulationFactory.getSimulation(task.getTaskNode());
        simulation.startSimulation();
        return simulation;
    }


    @Test
    void nextAfterACopyStepFollowsTheBranchThatTheAnswerMatches() throws Exception
    {
        Task prompt = prompt("title", "Answer");
        Task copy = append("Copy", prompt.getTaskNode().getDefaultPath());
        Task message = branchToMessage(prompt, copy);
        // Setting the prompt's value to "yes" makes it match EqualsConditional("yes"), so Next
        // from the copy step goes through the branch and down the path that leads to the message.
        prompt.getVariable("value").setDynamicValue("yes");

        Simulation copyStep = start(copy);
        String next = Messages.getString("simulation.controls.panel.next.label");
        find(copyStep.getControlsPanel(), c -> c instanceof Button && next.equals(((Button) c).getText()))
                .notifyListeners(SWT.Selection, null);

        // After Next, the step now shown is the Simulation found in the factory's splitter, and it
        // must be the message task's node.
        Simulation shown = (Simulation) find(SimulationFactory.getSplitter(), c -> c instanceof Simulation);
        assertEquals(message.getTaskNode(), shown.getTaskNode());
    }

    @Test
    void startingAtABranchWhoseSourceIsGoneShowsTheErrors() throws Exception
    {
        Task prompt = prompt("title", "Answer");
        // The branch is placed directly after the prompt, which is then deleted, so the branch's
        // source variable no longer has a task.
        branchToMessage(prompt, prompt);
        facade.deleteTask(prompt);

        new HomeScreenPanel(shell, SWT.NONE);
        // The first Button in the home screen panel starts the simulation; with the broken branch
        // the shell must then hold a SimulationErrorsPanel.
        find(shell, c -> c instanceof Button).notifyListeners(SWT.Selection, null);

        assertNotNull(find(shell, c -> c instanceof SimulationErrorsPanel));
    }

    @Test
    void aStringPromptTakesAnAnswerExactlyAsLongAsItsMaximum() throws Exception
    {
        Simulation simulation = start(prompt("title", "Code", "StringPrompt.maxLen", "5"));
        Text answer = (Text) find((Composite) simulation, c -> c instanceof Text);

        // With maxLen 5, five characters are at the limit and still valid; a sixth makes
        // isDataValid false.
        answer.setText("12345");
        assertTrue(simulation.isDataValid());
        answer.setText("123456");
        assertFalse(simulation.isDataValid());
    }

    @Test
    void theTimeVariablesUseA24HourClock()
    {
        TimeZone saved = TimeZone.getDefault();
        // a zone where it is now between 15:00 and 16:59
        int offset = 15 - LocalTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset)));
        try
        {
            // The override gives the environment the loopback address instead of whatever its own
            // getInetAddress would return.
            SimulationEnvironment environment = new SimulationEnvironment()
            {
                @Override
                protected InetAddress getInetAddress()
                {
                    return InetAddress.getLoopbackAddress();
                }
            };
            // A 24-hour clock gives 15 or 16 here; a 12-hour clock would give 03 or 04 and fail
            // both patterns.
            assertTrue(environment.getDateTime_HH_mm_ss().matches("1[56]_.*"));
            assertTrue(environment.getDateTime_yyyy_MM_DD_time_HH_mm_ss_milli().matches(".*_time_1[56]_.*"));
        }
        finally
        {
            TimeZone.setDefault(saved);
        }
    }
}
