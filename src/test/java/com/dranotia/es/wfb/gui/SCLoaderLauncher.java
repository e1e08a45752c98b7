/*
 * Runs SCLoader.main on this thread inside a URLClassLoader built from the class path, while a
 * daemon thread waits for that thread's SWT display. Once a visible shell with a menu bar appears,
 * it prints five lines about the window and halts the JVM; SCLoaderTest reads those lines.
 */
package com.dranotia.es.wfb.gui;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.panels.DesignPanel;
import com.dranotia.es.wfb.model.SpecFileFinder;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs SCLoader.main in a JVM of its own, in a URLClassLoader as the start command (exec:java) does.
 * Once the main window shows, it prints what the window holds and ends the JVM.
 */
public class SCLoaderLauncher
{
    public static void main(String[] args) throws Exception
    {
        String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[entries.length];
        for (int i = 0; i < entries.length; i++)
        {
            urls[i] = new File(entries[i]).toURI().toURL();
        }
        // With the platform class loader as parent, the application class loader is left out of
        // the lookup, so the program's classes and Probe are loaded anew by this loader and share
        // its static state.
        ClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        Thread ui = Thread.currentThread();
        Thread probe = new Thread(() -> {
            try
            {
                // Probe is loaded and called through the new loader, so it reads the same
                // ModelFacade and DesignPanel statics as the started program.
                loader.loadClass(Probe.class.getName()).getMethod("watch", Thread.class).invoke(null, ui);
            }
            catch (ReflectiveOperationException e)
            {
                e.printStackTrace();
            }
        });
        // As a daemon, the probe does not keep the JVM alive if the program ends first.
        probe.setDaemon(true);
        probe.start();
        // The cast makes the array the single argument of main instead of being spread as the
        // varargs of invoke.
        loader.loadClass(SCLoader.class.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /** Loaded by the URLClassLoader, so it sees the program's own classes. */
    public static class Probe
    {
        public static void watch(Thread ui) throws InterruptedException
        {
            Display display;
            while ((display = Display.findDisplay(ui)) == null)
            {
                Thread.sleep(100);
            }
            // A copy that never changes, since the lambda cannot capture the loop variable that is
            // reassigned.
            Display found = display;
            // The report runs on the UI thread, as SWT allows widget access only there.
            found.asyncExec(() -> report(found));
        }

        private static void report(Display display)
        {
            for (Shell shell : display.getShells())
            {
                if (shell.isVisible() && shell.getMenuBar() != null)
                {
                    boolean debugMenu = false;
                    for (MenuItem item : shell.getMenuBar().getItems())
                    {
                        debugMenu |= item.getText().equals(Messages.getString("menu.debug"));
                    }
                    System.out.println("file: " + ModelFacade.getInstance().getWorkflow().getFilename());
                    System.out.println("task controls: " + DesignPanel.getActiveDesignArea().getTaskControls().size());
                    System.out.println("design panel width: " + DesignPanel.getInstance().getSize().x);
                    System.out.println("debug menu: " + debugMenu);
                    System.out.println("futures: " + SpecFileFinder.futuresAreEnabled());
                    System.out.flush();
                    // halt ends the JVM at once, without running shutdown hooks or waiting for the
                    // UI loop.
                    Runtime.getRuntime().halt(0);
                }
            }
            // While no such shell shows yet, the check repeats every 200 ms on the UI thread.
            display.timerExec(200, () -> report(display));
        }
    }
}
