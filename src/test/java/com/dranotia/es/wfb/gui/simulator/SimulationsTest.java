/*
 * Drives the SWT simulator one step at a time against workflows built through the ModelFacade
 * singleton. first makes a fresh MFP workflow with one task, and start asks SimulationFactory for
 * that task's simulation on the test's Shell and starts it. press and nextAfterChoosing then move
 * between steps the way Next and Back do. Each started simulation adds a child to the shell, so a
 * test disposes shell.getChildren()[0] before starting another. cleanUp disposes the shell and
 * deletes the wbsim- files that the text-file steps write.
 */
package com.dranotia.es.wfb.gui.simulator;

import static com.dranotia.es.wfb.gui.MainWindowFixture.append;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.MainWindowFixture;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.simulator.panels.HomeScreenPanel;
import com.dranotia.es.wfb.gui.simulator.panels.SimulationControlsPanel;
import com.dranotia.es.wfb.gui.simulator.simulations.MultiSelectionPromptSimulation;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.navigation.conditionals.Conditional;
import com.dranotia.es.wfb.model.navigation.paths.Path;
import com.dranotia.es.wfb.model.properties.BooleanPropertyValue;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;
import com.dranotia.es.wfb.model.properties.VectoredPropertyValue;
import com.google.common.collect.Iterables;

import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Each simulation of SimulationFactory, and the prompt checks and branch choice the simulator rests on. */
class SimulationsTest
{
    /**
     * The task types are chained one after another in the first test. BranchTask comes last and is
     * the only one expected to have no UI.
     */
    private static final String[] TYPES = {"IntPrompt", "StringPrompt", "SelectionPrompt", "MsgPrompt", "Copy",
        "ScanToEmail", "ScanToSecureEmail", "ScanToFtp", "ScanToSmb", "ScanToMultiSoCo", "ScanToFax", "ScanToSmbFax",
        "ScanToGoogleDocs", "ScanToLdd", "ScanToLdic", "ScanToPerceptiveContent", "ScanToFileNShare",
        "ScanToReadsoft", "ScanToCloudShare", "ScanToRemotePrinter", "PrintFromSmb", "LDAPLookup", "VariableBoard",
        "SimpleTextEmail", "FileToSecureEmail", "PrintConfirmation", "TextFileToSmb", "TextFileToFtp", "BranchTask"};

    static
    {
        // Messages is set up once when the class loads, before any test or simulation looks up a
        // label with Messages.getString.
        Messages.getInstance();
    }

    private final ModelFacade facade = ModelFacade.getInstance();
    /**
     * JUnit makes a new test instance for each test method by default, so every test gets its own
     * Shell, which cleanUp disposes.
     */
    private final Shell shell = new Shell(Display.getDefault());

    @AfterEach
    void cleanUp()
    {
        shell.dispose();
        // the index-file steps write their file to the working directory
        for (File file : new File(".").listFiles((dir, name) -> name.startsWith("wbsim-")))
        {
            file.delete();
        }
    }


    private Task first(String type, String... properties)
    {
        // Replaces the facade's current workflow each time, so tasks from an earlier call or test
        // never reach the new one. The properties are passed on to append as name and value pairs.
        facade.createWorkflow(Platform.MFP);
        return append(type, facade.getWorkflow().getRootNode().getDefaultPath(), properties);
    }

    private Simulation start(Task task)
    {
        // initialize must come before getSimulation so that the simulation is built on this test's
        // shell.
        SimulationFactory.initialize(shell);
        Simulation simulation = SimulationFactory.getSimulation(task.getTaskNode());
        simulation.startSimulation();
        return simulation;
    }

    private static String texts(Composite parent)
    {
        // Joins the text of every control under the parent with "|". Controls other than labels,
        // buttons, text fields, groups and styled text add an empty piece. The tests search the
        // result for a label or for any "#".
        return MainWindowFixture.findAll(parent, c -> true).stream()
                .map(c -> c instanceof Label ? ((Label) c).getText() : c instanceof Button ? ((Button) c).getText()
                        : c instanceof Text ? ((Text) c).getText() : c instanceof Group ? ((Group) c).getText()
                        : c instanceof StyledText ? ((StyledText) c).getText() : "")
                .collect(Collectors.joining("|"));
    }

    private static void options(Task selection, String... labelsAndIds)
    {
        Vector<PropertyValue> labels = new Vector<>(), ids = new Vector<>(), selected = new Vector<>();
        // labelsAndIds alternates label and id. For example, ("Color", "color", "Mono", "mono")
        // gives two options, neither selected. An odd count throws at i + 1.
        for (int i = 0; i < labelsAndIds.length; i += 2)
        {
            labels.add(new StringPropertyValue(labelsAndIds[i]));
            ids.add(new StringPropertyValue(labelsAndIds[i + 1]));
            selected.add(new BooleanPropertyValue(false));
        }
        // The three vectors are set together and with the same length, one entry for each option.
        selection.getProperty("optionLabel").setValue(new VectoredPropertyValue(labels));
        selection.getProperty("optionId").setValue(new VectoredPropertyValue(ids));
        selection.getProperty("optionSelected").setValue(new VectoredPropertyValue(selected));
    }

    @Test
    void everySimulationOfTheFactoryStartsAndShowsItsStep()
    {
        // A MsgPrompt opens the flow, and each type in TYPES is appended after the step before it.
        Task previous = first("MsgPrompt", "title", "Start", "msg", "Start");
        for (String type : TYPES)
        {
            previous = append(type, previous.getTaskNode().getDefaultPath());
            if (type.startsWith("TextFileTo"))
            {
                // Text-file steps write when simulated, so each gets a wbsim- name that cleanUp
                // will delete.
                previous.getProperty(type.equals("TextFileToSmb") ? "TextFileToSmb.fname" : "TextFileToFtp.url")
                        .setValue(new StringPropertyValue("wbsim-" + type));
            }
            Simulation simulation = start(previous);

            // The group title of each step must be the task's user label.
            assertEquals(!type.equals("BranchTask"), simulation.hasUI(), type);
            assertEquals(previous.getUserLabel(), simulation.getGroup().getText(), type);
            assertFalse(texts(shell).contains("#"), type + ": " + texts(shell));
            // Removes this step's panel so the next start finds the shell empty again.
            shell.getChildren()[0].dispose();
        }

        // scanPrev set to true gives displayScanPreview a preview to show.
        Task scan = append("ScanToEmail", previous.getTaskNode().getDefaultPath(), "scanPrev", "true");
        start(scan).displayScanPreview();
        assertTrue(texts(shell).contains(scan.getUserLabel()), texts(shell));
        assertFalse(texts(shell).contains("#"), texts(shell));
    }

    @Test
    void aSecondIndexFileSimulationKeepsTheFirstFileAndWritesAnother() throws Exception
    {
        Task index = first("TextFileToSmb", "TextFileToSmb.fname", "wbsim-index", "TextFileToSmb.content", "first");
        start(index);
        shell.getChildren()[0].dispose();
        index.getProperty("TextFileToSmb.content").setValue(new StringPropertyValue("second"));
        // The second start uses the same file name with new content.
        start(index);

        File[] written = new File(".").listFiles((dir, name) -> name.startsWith("wbsim-index"));
        // Exactly two wbsim-index files must exist. The first run's wbsim-index.txt still holds
        // "first", and the other file is a .txt that holds "second".
        assertEquals(2, written.length);
        assertEquals("first", Files.readString(new File("wbsim-index.txt").toPath()).trim());
        for (File file : written)
        {
            if (!file.getName().equals("wbsim-index.txt"))
            {
                assertTrue(file.getName().endsWith(".txt"), file.getName());
                assertEquals("second", Files.readString(file.toPath()).trim());
            }
        }
    }

    @Test
    void theDetailsOfAScanToSeveralDestinationsShowEachTasksPropertiesUnderItsOwnCategories() throws Exception
    {
        Task scan = first("ScanToMultiSoCo");
        // Two subtasks are added under the scan with the user labels "Archive" and "Share".
        Task ftp = facade.getWorkflow().createSubtask("ftpSubtask", scan.getTaskId(), -1, "Archive");
        Task smb = facade.getWorkflow().createSubtask("smbSubtask", scan.getTaskId(), -1, "Share");
        Simulation simulation = start(scan);
        // The shell is opened because SWT's isVisible is false while any parent is hidden.
        shell.open();
        Button details = simulation.getControlsPanel().getDetailsBtn();
        details.notifyListeners(SWT.Selection, new Event());
        try
        {
            Tree tree = (Tree) MainWindowFixture.find(simulation.getDetailsPanel(), c -> c instanceof Tree);
            assertTrue(tree.isVisible());
            String general = Messages.getString("category.general.label");
            // Item 0 lists the destinations, each with a General category holding its url and
            // fname. Item 1 is the scan's own General category, holding waitMsg.
            TreeItem[] destinations = tree.getItem(0).getItems();
            assertEquals(List.of(ftp.getUserLabel(), smb.getUserLabel()), items(tree.getItem(0)));
            assertEquals(List.of(general), items(destinations[0]));
            assertEquals(List.of(label(ftp, "ftpSubtask.url"), label(ftp, "ftpSubtask.fname")),
                    items(destinations[0].getItem(0)));
            assertEquals(List.of(general), items(destinations[1]));
            assertEquals(List.of(label(smb, "smbSubtask.url"), label(smb, "smbSubtask.fname")),
                    items(destinations[1].getItem(0)));
            assertEquals(general, tree.getItem(1).getText());
            assertEquals(List.of(label(scan, "waitMsg")), items(tree.getItem(1)));
        }
        finally
        {
            // hides them again, as the choice carries over to later simulations
            details.notifyListeners(SWT.Selection, new Event());
        }
    }

    private static List<String> items(TreeItem parent)
    {
        return Arrays.stream(parent.getItems()).map(TreeItem::getText).collect(Collectors.toList());
    }

    private static String label(Task task, String property)
    {
        // A property's user label is a message key, so the text shown in the tree is its lookup in
        // Messages.
        return Messages.getString(task.getProperty(property).getUserLabel());
    }

    @Test
    void anIntegerAnswerMustBeAWholeNumberWithinTheLimitsUnlessALimitIsThePrinterSetting()
    {
        // The limits are 1 and 5, so 5 passes while 6 and 0 fail.
        Task prompt = first("IntPrompt", "title", "Pages", "IntPrompt.minVal", "1", "IntPrompt.maxVal", "5");
        Simulation simulation = start(prompt);
        Text answer = (Text) simulation.getWidget();

        answer.setText("5");
        assertTrue(simulation.isDataValid());
        answer.setText("6");
        assertFalse(simulation.isDataValid());
        answer.setText("0");
        assertFalse(simulation.isDataValid());
        // Non-numeric input does not stay in the field; the widget text becomes "0".
        answer.setText("x");
        assertEquals("0", answer.getText());
        assertEquals(MessageFormat.format(Messages.getString("simulation.integer.prompt.error.msg"), "1", "5"),
                simulation.getErrorMessage());

        shell.getChildren()[0].dispose();
        // With no minVal or maxVal set on this prompt, a value as large as 99999 still passes.
        simulation = start(first("IntPrompt", "title", "Pages"));
        ((Text) simulation.getWidget()).setText("99999");
        assertTrue(simulation.isDataValid());
    }

    @Test
    void aTextAnswerMustHaveTheMinimumLengthAndASelectionIsRequiredWhenForced()
    {
        // With a minimum length of 2, "A" fails and "Al" passes.
        Simulation text = start(first("StringPrompt", "title", "Name", "StringPrompt.minLen", "2"));
        ((Text) text.getWidget()).setText("A");
        assertFalse(text.isDataValid());
        ((Text) text.getWidget()).setText("Al");
        assertTrue(text.isDataValid());

        shell.getChildren()[0].dispose();
        Task selection = first("SelectionPrompt", "prompt", "Mode");
        options(selection, "Color", "color", "Mono", "mono");
        Simulation choice = start(selection);
        // With nothing chosen and forceSelect left as created, the answer is invalid. Button index
        // 2 is Mono, because buttons count from 1.
        assertFalse(choice.isDataValid());
        buttons(choice)[2].setSelection(true);
        assertTrue(choice.isDataValid());
        // The property is changed after start, and isDataValid sees the change: once forceSelect
        // is false, an empty selection passes.
        selection.getProperty("forceSelect").setValue(new BooleanPropertyValue(false));
        buttons(choice)[2].setSelection(false);
        assertTrue(choice.isDataValid());
    }

    @Test
    void aBranchFollowsThePathWhoseValueTheAnswerMatchesAndOtherwiseItsDefault() throws Exception
    {
        // Draft is an option, but branchOnMode maps only color and mono to paths.
        Task branch = branchOnMode("Color", "color", "Mono", "mono", "Draft", "draft");
        Task selection = branch.getTaskNode().getNavigatorSourceVariable().getTask();
        // Iterables.get(..., 1) is the second conditional path, the one that takes "mono".
        Task monoStep = append("MsgPrompt", Iterables.get(branch.getTaskNode().getConditionalPaths(), 1), "title",
                "Mono", "msg", "Mono");
        Task defaultStep = append("MsgPrompt", branch.getTaskNode().getDefaultPath(), "title", "Other", "msg", "x");

        // Choosing option 2 (Mono) leads to monoStep. Option 3 (Draft) matches no path, so the
        // branch falls back to its default path.
        assertEquals(monoStep.getTaskNode(), nextAfterChoosing(selection, 2, branch));
        assertEquals(defaultStep.getTaskNode(), nextAfterChoosing(selection, 3, branch));
    }

    @Test
    void aStepReachedAgainAfterBackGetsItsOwnAnswerBackAndNotThatOfAnotherStepAtTheSamePlace() throws Exception
    {
        Task branch = branchOnMode("Color", "color", "Mono", "mono");
        Iterator<Path> paths = branch.getTaskNode().getConditionalPaths().iterator();
        // The color path gets a text prompt and the mono path gets a selection prompt, so both
        // steps sit at the same place after the branch.
        append("StringPrompt", paths.next(), "title", "Name");
        options(append("SelectionPrompt", paths.next(), "prompt", "Size"), "A4", "a4", "A3", "a3");
        // Clears answers kept from earlier tests so that only this flow's answers can come back.
        SimulationControlsPanel.resetResponseCache();

        Simulation step = start(branch.getTaskNode().getNavigatorSourceVariable().getTask());
        buttons(step)[1].setSelection(true);
        // Choosing Color and pressing Next reaches the Name step.
        step = press(step, "next");
        ((Text) step.getWidget()).setText("Ann");
        step = press(step, "back");
        // After Back, the selection shows Color again. Switching to Mono then leads to the Size
        // step, which must not show the Name step's answer as a choice.
        assertTrue(buttons(step)[1].getSelection());
        buttons(step)[1].setSelection(false);
        buttons(step)[2].setSelection(true);
        step = press(step, "next");
        assertFalse(buttons(step)[1].getSelection() || buttons(step)[2].getSelection());
        buttons(step)[2].setSelection(true);

        // After Back and Next, Size keeps the A3 chosen before.
        step = press(press(step, "back"), "next");
        assertTrue(buttons(step)[2].getSelection());
    }

    @Test
    void aBranchWithoutPathsAfterTheLastStepEndsTheFlowOnTheHomeScreen() throws Exception
    {
        Task pages = first("IntPrompt", "title", "Pages");
        // a number has no values to map, so a branch on it is valid with no paths of its own
        Task branch = append("BranchTask", pages.getTaskNode().getDefaultPath());
        // The branch takes the prompt's "value" variable as its source.
        branch.getTaskNode().setNavigatorSourceVariable(pages.getVariable("value"));
        Simulation step = start(pages);
        ((Text) step.getWidget()).setText("3");
        // press returns null because the shell now holds the home screen and no Simulation.
        assertNull(press(step, "next"));
        assertTrue(shell.getChildren()[0] instanceof HomeScreenPanel);

        // the Next of a step that is no prompt, such as a copy, takes the same way
        shell.getChildren()[0].dispose();
        // Here Next is looked up in the step's controls panel, not inside the step composite as
        // press does.
        step = start(append("Copy", pages.getTaskNode().getDefaultPath()));
        shell.open();
        shell.forceActive();
        String next = Messages.getString("simulation.controls.panel.next.label");
        MainWindowFixture.find(step.getControlsPanel(), c -> c instanceof Button && next.equals(((Button) c).getText()))
                .notifyListeners(SWT.Selection, new Event());
        assertTrue(shell.getChildren()[0] instanceof HomeScreenPanel, texts(shell));
    }

    /** A selection "Mode" with these options, then a branch on its value whose first path takes "color", the second "mono". */
    private Task branchOnMode(String... labelsAndIds) throws Exception
    {
        // The selection prompt is the first task, and the branch follows it on its default path,
        // using its selectedValueList variable.
        Task selection = first("SelectionPrompt", "prompt", "Mode");
        options(selection, labelsAndIds);
        Task branch = append("BranchTask", selection.getTaskNode().getDefaultPath());
        branch.getTaskNode().setNavigatorSourceVariable(selection.getVariable("selectedValueList"));
        // Each createABranch call adds one conditional path, and the first two paths in iteration
        // order are used below.
        facade.createABranch(branch);
        facade.createABranch(branch);
        Iterator<Path> paths = branch.getTaskNode().getConditionalPaths().iterator();
        Path colour = paths.next();
        Path mono = paths.next();
        for (Conditional value : branch.getTaskNode().getConditionals())
        {
            // A value whose label contains "draft" is left unmapped. Values containing "color" go
            // to the first path, and every other value goes to the second.
            if (!value.asLabel().contains("draft"))
            {
                facade.assignConditionToBranch(branch, value, value.asLabel().contains("color") ? colour : mono);
            }
        }
        return branch;
    }

    /** Presses the Next or Back button of the step and returns the step then shown, or null. */
    private Simulation press(Simulation step, String button)
    {
        // The button is found by its label text, built from "next" or "back".
        String label = Messages.getString("simulation.controls.panel." + button + ".label");
        MainWindowFixture.find((Composite) step, c -> c instanceof Button && label.equals(((Button) c).getText()))
                .notifyListeners(SWT.Selection, new Event());
        // The step now shown is the first Simulation under the shell. The find returns null when
        // none is left, as after the last step.
        return (Simulation) MainWindowFixture.find(shell, c -> c instanceof Simulation);
    }

    /** Answers the selection step with the option (from 1) as Next does and returns where the branch leads. */
    private TaskNode nextAfterChoosing(Task selection, int option, Task branch)
    {
        Simulation choice = start(selection);
        buttons(choice)[option].setSelection(true);
        // Records the answer as Next would, so the branch's simulation can read it after the
        // choice panel is disposed.
        VariableReplacement.setResponse(choice);
        choice.dispose();
        // The branch's simulation works out the next task node from the recorded response.
        return SimulationFactory.getSimulation(branch.getTaskNode()).getNextTaskNode();
    }

    /** The option buttons of a selection step; index 0 is unused. */
    private static Button[] buttons(Simulation selection)
    {
        // Only MultiSelectionPromptSimulation steps can be passed; any other kind fails the cast.
        return ((MultiSelectionPromptSimulation) selection).getButtons();
    }
}
