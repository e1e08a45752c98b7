/*
 * Empty abstract base that implements Simulator and adds no members of its own.
 */
package com.dranotia.es.wfb.gui.simulator;

public abstract class AbstractSimulator implements Simulator
{
}
