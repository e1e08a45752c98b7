/*
 * Opens a resizable, application-modal dialog shell on the given display, 500x450 in size with
 * that size as its minimum, and hands it to the generic simulator to run the workflow simulation.
 * The window registers itself as the shell's listener. Closing the shell then resets static
 * simulation state, the first-simulation flag and the response cache, so the next window starts
 * fresh. Exceptions thrown while getting or running the simulator are printed rather than passed
 * on, so the constructor still returns after a failed simulation.
 */
package com.dranotia.es.wfb.gui.simulator;

import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.images.ImageStore;
import com.dranotia.es.wfb.gui.simulator.panels.SimulationControlsPanel;
import com.dranotia.es.wfb.gui.simulator.simulations.AbstractSimulation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is used to start the simulator window
 */
public class SimulatorWindow implements ShellListener
{

    public SimulatorWindow(Display display)
    {
        displayWindow(display);
    }

    private void displayWindow(Display display)
    {
        // APPLICATION_MODAL blocks input to the application's other windows while this shell is
        // open.
        Shell shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setImage(ImageStore.getInstance().getImage(
                "application.image"));
        shell.setLayout(new FillLayout());
        shell.setText(Messages.getString("simulation.window.label"));
        shell.setMinimumSize(500, 450);
        shell.setSize(500, 450);
        shell.open();
        shell.addShellListener(this);

        try
        {
            Simulator simulator = SimulatorFactory.getInstance(SimulatorFactory.SIMULATOR_TYPE_GENERIC);
            // The simulator builds its content inside this shell, which already has a FillLayout
            // and is already open.
            simulator.simulateWorkflow(shell);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * does nothing
     * @see org.eclipse.swt.events.ShellListener#shellActivated(org.eclipse.swt.events.ShellEvent)
     */
    public void shellActivated(ShellEvent arg0)
    {
    }

    /**
     * @see org.eclipse.swt.events.ShellListener#shellClosed(org.eclipse.swt.events.ShellEvent)
     */
    public void shellClosed(ShellEvent arg0)
    {
        // Both resets are static. Without them, state left by one simulation window would carry
        // into the next window opened.
        AbstractSimulation._firstSimulation = true;
        SimulationControlsPanel.resetResponseCache();
    }

    /**
     * does nothing
     * @see org.eclipse.swt.events.ShellListener#shellDeactivated(org.eclipse.swt.events.ShellEvent)
     */
    public void shellDeactivated(ShellEvent arg0)
    {
    }

    /**
     * does nothing
     * @see org.eclipse.swt.events.ShellListener#shellDeiconified(org.eclipse.swt.events.ShellEvent)
     */
    public void shellDeiconified(ShellEvent arg0)
    {
    }

    /**
     * does nothing
     * @see org.eclipse.swt.events.ShellListener#shellIconified(org.eclipse.swt.events.ShellEvent)
     */
    public void shellIconified(ShellEvent arg0)
    {
    }
}
