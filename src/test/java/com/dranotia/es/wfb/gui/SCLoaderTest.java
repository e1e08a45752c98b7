/*
 * Runs the program's command line in a child JVM through SCLoaderLauncher and checks what it
 * prints or writes: the -version report to standard output, to a named file or to version.txt,
 * and, for a saved workflow file given with -enableDebug and -futures, the state of the window it
 * opens.
 */
package com.dranotia.es.wfb.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.menu.MenuUtils;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Task;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command line of SCLoader, each run in a JVM of its own (SCLoader.main ends the JVM). */
class SCLoaderTest
{
    @TempDir
    Path dir;

    /** Runs SCLoader.main with these arguments in dir and gives its standard output, then its errors. */
    private String run(String... args) throws Exception
    {
        List<String> command = new ArrayList<>();
        // The child uses the java binary of the JVM that runs the test.
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        // The options the start command (exec:java) runs with, and those of this test JVM
        command.addAll(Arrays.asList(Files.readString(Path.of(".mvn", "jvm.config")).trim().split("\\s+")));
        for (String option : ManagementFactory.getRuntimeMXBean().getInputArguments())
        {
            if (option.startsWith("--add-"))
            {
                command.add(option);
            }
        }
        command.add("-cp");
        // The test class path that Surefire sets is used when present, with this JVM's own class
        // path as the fallback.
        command.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        command.add(SCLoaderLauncher.class.getName());
        command.addAll(Arrays.asList(args));
        Path out = dir.resolve("out.txt");
        Path errors = dir.resolve("errors.txt");
        // Running in the temporary directory makes relative output files such as version.txt and
        // report.txt land there; both streams go to files that are read once the child has ended.
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectOutput(out.toFile())
                .redirectError(errors.toFile()).start();
        // A child still running after 90 seconds is killed, and whatever it wrote so far is
        // returned.
        if (!process.waitFor(90, TimeUnit.SECONDS))
        {
            process.destroyForcibly().waitFor();
        }
        // Standard error follows a marker, so assertion messages show both streams.
        return Files.readString(out) + "\n--- standard error:\n" + Files.readString(errors);
    }

    @Test
    void versionGoesToStandardOutputToAFileOrToVersionTxt() throws Exception
    {
        // With - as the target, the report goes to standard output.
        String out = run("-version", "-");
        assertTrue(out.startsWith("Running outside jar") && out.contains(
                "JRE Version: " + System.getProperty("java.version")) && out.contains("Jar in path: "), out);

        run("-version", "report.txt");
        assertTrue(Files.readString(dir.resolve("report.txt")).contains("Composer OS: "));
        run("-version");
        assertTrue(Files.readString(dir.resolve("version.txt")).contains("Jar in path: "));
    }

    @Test
    void aWorkflowFileArgumentOpensAtStartWithTheDebugMenuAndFutures() throws Exception
    {
        MainWindowFixture.open();
        ModelFacade facade = ModelFacade.getInstance();
        facade.createWorkflow(Platform.MFP);
        Task first = facade.createTask("MsgPrompt");
        facade.insertNode(first, facade.getWorkflow().getRootNode().getDefaultPath());
        facade.insertNode(facade.createTask("StringPrompt"), first.getTaskNode().getDefaultPath());
        String file = dir.resolve("start.lwfs").toString();
        // Saves the two-task workflow so that the child JVM can open it as its start file.
        MenuUtils.saveWorkflow(file, true);

        String out = run("-enableDebug", "-futures", file);

        // The launcher's first two lines must be exactly the file path and two task controls, one
        // for each inserted task.
        assertTrue(out.startsWith("file: " + file + "\ntask controls: 2\n"), out);
        assertTrue(out.contains("debug menu: true\nfutures: true\n"), out);
        // (?s) lets .* span newlines, so the regex picks the width out of the whole output; a
        // width of 0 fails.
        assertTrue(Integer.parseInt(out.replaceAll("(?s).*design panel width: (\\d+).*", "$1")) > 0, out);
    }
}
