/*
 * Lists the .xml spec files in the test resources' specfinder folder twice. With futures disabled
 * only current.xml is found; after setFuturesAreEnabled(true) the file under futures/ is found as
 * well. Both results are compared as sorted sets, so the order doesn't matter. The static flag is
 * set back to false in finally so later tests are not affected.
 */
package com.dranotia.es.wfb.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class SpecFileFinderTest
{
    @Test
    void specFoldersNamedFuturesAreReadOnlyWithFuturesEnabled()
    {
        SpecFileFinder finder = new SpecFileFinder(".xml");
        assertEquals(new TreeSet<>(List.of("specfinder/current.xml")),
                new TreeSet<>(finder.getSpecFiles(SpecFileFinderTest.class, "specfinder")));
        SpecFileFinder.setFuturesAreEnabled(true);
        try
        {
            assertEquals(new TreeSet<>(List.of("specfinder/current.xml", "specfinder/futures/coming.xml")),
                    new TreeSet<>(finder.getSpecFiles(SpecFileFinderTest.class, "specfinder")));
        }
        finally
        {
            SpecFileFinder.setFuturesAreEnabled(false);
        }
    }
}
