// Stand-in for the printer agent library (com.dranotia.agent); the real library is not available to
// this build.
package com.dranotia.agent.query;

/**
 * What a query can ask a printer for.
 */
public enum AvailableQueries
{
	/** Fills the printer's "solutionDeployments" features. */
	getSolutionDeployments
}
