/*
 * Decides whether the printer at an address counts as Claiborne by fetching its identity file and
 * checking the text for "familyId". A missing file, or an IO or forbidden error, is printed to
 * standard output and gives false.
 */
package com.dranotia.es.wfb.model;

import com.dranotia.es.wfb.throwable.HttpForbiddenException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class FrameworkUtil {

    public static boolean isClaiborne(String printerAddress) {
        boolean isClaiborne = false;
        try {

            File settingsIdentityFile = PrinterSettingsFileRetriever.fetchIdentityFile(printerAddress);
            if (settingsIdentityFile != null) {
                // The file is read with the platform default charset, and the whole file is loaded
                // into memory before the substring check.
                String fileContentsIdentity = FileUtils.readFileToString(settingsIdentityFile);
                if (fileContentsIdentity.contains("familyId")) {
                    logStandardConsole("familyId attribute found!!!");
                    isClaiborne = true;
                }
            }
        }
        catch (IOException e) {
            logStandardConsole("Exception during fetching identity in Target. Msg[" + e.getMessage() + "]");
        }
        catch (HttpForbiddenException e) {
            logStandardConsole("HttpForbiddenException during fetching identity in Target. Msg[" + e.getMessage() + "]");
        }

        return isClaiborne;
    }

    private static void logStandardConsole(String msg) {
        System.out.println(msg);
    }

}
