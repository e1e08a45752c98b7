package com.dranotia.es.wfb.model;

import com.dranotia.es.wfb.throwable.HttpForbiddenException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.io.FileUtils;

/**
 * This class contains a static method to retrieve the settings file of a printer at a given IP address.
 */
public class PrinterSettingsFileRetriever {

    private static final String HTTP = "http://";
    private static final String CLAIBORNE_PATH = "/webservices/vcc/ucf?filter=esf";
    private static final String NON_CLAIBORNE_PATH = "/cgi-bin/exportfile/printer/config/secure/settingfileesf.ucf";
    private static final String VCC_IDENTITY_PATH = "/webservices/vcc/identity";
    private static final String EMPTY_PARAM_NAME = "";
    private static final String EMPTY_PARAM_VAL = "";

    /**
     * Retrieves the settings .ucf file from the printer at the passed in printerAddress, and saves it to a temporary file
     * on the local file system.
     *
     * @param printerAddress The printers network address without any path/protocol info, i.e. "203.0.113.10"
     * @return The retrieved file, if it was successfully retrieved from the printer, otherwise null.
     */
    public static File fetchSettingsFile(String printerAddress) {
        // Tries GET first; only a 403 falls back to POST. Any other failure, or a non-200 status,
        // returns null.
        File settingsFile = null;
        // Choosing the path costs an extra identity request to the printer before the settings
        // request.
        String addressToFetch = getURL(printerAddress);
        logStandardConsole("Fetching system file from [" + addressToFetch + "]");
        try {
            settingsFile = getSettingsFileUsingGet(addressToFetch);
        }
        catch (HttpForbiddenException e) {
            logStandardConsole(" HttpForbiddenException exception due to FW CSRF.Use POST as advise by FW to query the settings");
            try {
                settingsFile = getSettingFileUsingPOST(addressToFetch);
            }
            catch (IOException e1) {
                logStandardConsole("IOException in getSettingFileUsingPOST...");
            }
        }
        catch (IOException e) {
            logStandardConsole("IOException in getSettingsFileUsingGet...");
        }
        return settingsFile;
    }

    /**
     * Fetches the identity file for a printer
     *
     * @param printerAddress The printers network address without any path/protocol info, i.e. "203.0.113.10"
     * @return The identity file saved to a temporary file.
     * @throws IOException
     * @throws HttpForbiddenException
     */
    public static File fetchIdentityFile(String printerAddress) throws IOException, HttpForbiddenException {
        File identityFile = null;
        // Plain HTTP to the identity endpoint; the address must hold no scheme or path.
        String identityUrl = HTTP + printerAddress + VCC_IDENTITY_PATH;
        logStandardConsole("Fetching identity file from [" + identityUrl + "]");
        identityFile = getIdentityFile(identityUrl);

        return identityFile;
    }

    /**
     * Returns temp File object based on URL
     *
     * @param addresssToFetch URL to use to fetch the JSON identity file
     * @throws IOException
     */
    private static File getIdentityFile(String addresssToFetch) throws IOException {

        InputStream inputStream = null;

        try {
            File tempSettingsFile = null;
            URL url = new URL(addresssToFetch);
            inputStream = url.openStream();
            // The file is marked for deletion on exit, so callers must copy it if it is needed
            // longer than the process.
            tempSettingsFile = File.createTempFile("soco", "ucf");
            tempSettingsFile.deleteOnExit(); // since it is a tmp file
            FileUtils.copyInputStreamToFile(inputStream, tempSettingsFile);
            logStandardConsole("Created temp file for settings getIdentityFile: " + tempSettingsFile.getAbsolutePath());
            return tempSettingsFile;
        }
        catch (IOException ioe) {
            logStandardConsole("Retrowing IOException...");
            throw ioe;
        }
        finally {
            closeInputStream(inputStream);
        }

    }

    /**
     * Returns temp File object based on URL
     *
     * @param addresssToFetch URL to use to fetch the settings .ucf file
     * @throws IOException
     * @throws HttpForbiddenException
     */
    private static File getSettingsFileUsingGet(String addresssToFetch) throws IOException, HttpForbiddenException {
        InputStream inputStream = null;
        File tempSettingsFile = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(addresssToFetch);
            connection = (HttpURLConnection)url.openConnection();
            // Reading the response code sends the request; the body is then fetched with a second
            // request through openStream.
            int responseCode = connection.getResponseCode();
            logStandardConsole("responseCode [" + responseCode + "]");
            switch (responseCode) {
                case 200:
                    inputStream = url.openStream();
                    tempSettingsFile = File.createTempFile("soco", "ucf");
                    FileUtils.copyInputStreamToFile(inputStream, tempSettingsFile);
                    tempSettingsFile.deleteOnExit(); // since it is a tmp file
                    logStandardConsole("Created temp file for settings getSettingsFileUsingGet: " + tempSettingsFile.getAbsolutePath());
                    break;
                // The 403 is thrown so fetchSettingsFile can retry with POST.
                case 403:
                    logStandardConsole("Retrowing HttpForbiddenException...");
                    throw new HttpForbiddenException("Server returned HTTP response code: 403 ");

                // Other codes return null without an exception.
                default:
                    logStandardConsole("Other reason code[" + responseCode + "]");
                    break;
            }
        }
        finally {
            closeInputStream(inputStream);
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }

        }
        return tempSettingsFile;
    }

    private static void closeInputStream(InputStream inputStream) {
        try {
            if (null != inputStream) {
                inputStream.close();
                // Clears only the local parameter; the caller's reference is unchanged.
                inputStream = null;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static File getSettingFileUsingPOST(String addresssToFetch) throws IOException {

        File tempSettingsFile = null;
        HttpClient client = new HttpClient();
        PostMethod method = new PostMethod(addresssToFetch);

        // Adds one parameter with an empty name and value so the request carries a form body.
        method.addParameter(EMPTY_PARAM_NAME, EMPTY_PARAM_VAL);
        int responseCode = -1;
        try {
            responseCode = client.executeMethod(method);
            logStandardConsole("Http Response Code [" + responseCode + "]");
            if (responseCode == 200) {
                tempSettingsFile = File.createTempFile("soco", "ucf");
                logStandardConsole("tempSettingsFile[ " + tempSettingsFile + "]");

                // The body must be copied before releaseConnection in the finally block.
                FileUtils.copyInputStreamToFile(method.getResponseBodyAsStream(), tempSettingsFile);
                tempSettingsFile.deleteOnExit(); // since it is a tmp file
                logStandardConsole("Created temp file for settings getSettingFileUsingPOST: " + tempSettingsFile.getAbsolutePath());
            }

        }
        catch (HttpException he) {
            logStandardConsole("Got HttpException msg " + he.getMessage());
            throw he;
        }
        catch (IOException ioe) {
            logStandardConsole("Got IOException msg " + ioe.getMessage());
            throw ioe;

        }
        finally {
            if (method != null) {
                method.releaseConnection();
                method = null;
            }
            if (client != null) {
                // Closes idle pooled connections so each call leaves no open sockets behind.
                client.getHttpConnectionManager().closeIdleConnections(0);
                client = null;
            }
        }

        return tempSettingsFile;

    }

    private static String getURL(String printerAddress) {
        String url = HTTP + printerAddress + NON_CLAIBORNE_PATH;

        // Identity detection decides between the two export paths; any identity failure picks the
        // non-Claiborne path.
        if (FrameworkUtil.isClaiborne(printerAddress)) {
            url = HTTP + printerAddress + CLAIBORNE_PATH;
        }

        return url;
    }

    private static void logStandardConsole(String msg) {
        System.out.println(msg);
    }

}
