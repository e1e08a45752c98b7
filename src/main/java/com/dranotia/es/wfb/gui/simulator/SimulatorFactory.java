package com.dranotia.es.wfb.gui.simulator;

import com.dranotia.es.wfb.WBLogger;

import org.eclipse.core.runtime.AssertionFailedException;

/**
 * This is a SimulatorFactory used to determine the type of simulator requested.
 */
public class SimulatorFactory
{

    /**
     * Constants
     */
    private static final String SIMULATION_ID_GENERIC = "Generic Simulation"; //$NON-NLS-1$
    /**
     * This id appears only in the log message for types that have no simulator.
     */
    private static final String SIMULATION_ID_NOT_SUPPORTED = "Simulation not supported"; //$NON-NLS-1$

    /**
     * This is the only type that getInstance can build. Any other value yields null.
     */
    public static final int SIMULATOR_TYPE_GENERIC = 0;

    /**
     * This method returns a simulator based on the simulator type passed in.
     * @param simulationType The type of Simulator that will be instantiated
     * @return Simulator based on the type passed in, or null if the type is not supported.
     */
    public static Simulator getInstance(int simulationType)
    {
        // The method stays null for unsupported types, so callers must check the result before
        // use.
        Simulator simulator = null;
        switch (simulationType)
        {
            case (SIMULATOR_TYPE_GENERIC):
            {
                simulator = new GenericSimulator();
                break;
            }

            // The default case only logs. Null is returned rather than an exception being thrown.
            default:
            {
                // There must be a simulator type otherwise we are
                // not able to know which application being simulated
                _logger.error("Simulation Type [ " + getId(simulationType) + " ] not supported!"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return simulator;
    }

    /**
     * This method is used to get the Id of the current simulator
     * 
     * @param simulatorType current simulator type
     * @return String id of the current simulator
     */
    private static String getId(int simulatorType)
    {
        // Both switch branches assign a value, so this empty initial value is never returned.
        String simulationId = ""; //$NON-NLS-1$

        switch (simulatorType)
        {

            case SIMULATOR_TYPE_GENERIC:
                simulationId = SIMULATION_ID_GENERIC;
                break;

            default:
                simulationId = SIMULATION_ID_NOT_SUPPORTED;
                break;

        }

        return simulationId;
    }

    /**
     * Logging facility
     */
    private static WBLogger _logger = WBLogger.getInstance(SimulatorFactory.class);

    /**
     * Constructor for a SimulatorFactory
     * 
     */
    private SimulatorFactory()
    {
        // Throwing here keeps the factory static-only.
        throw new AssertionFailedException("This class should not be instantiated."); //$NON-NLS-1$
    }
}
