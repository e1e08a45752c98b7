package com.dranotia.es.wfb.model;

import com.dranotia.es.wfb.WBLogger;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.lang3.StringUtils;

/** Utility class to find spec files. */
public class SpecFileFinder {

    protected final String _extension;
    private WBLogger _logger;
    /**
     * Static, so the setting applies to all finders in the process.
     */
    private static boolean _futuresEnabled = false;

    /** Instantiates the SpecFileFinder class.
     * @param extension is the needed file-extension.
     */
    public SpecFileFinder(String extension) {
        _extension = extension;
        _logger = WBLogger.getInstance(SpecFileFinder.class);
    }

    /**
     * Sets the trigger to allow "futures" to be loaded.
     */
    public static void setFuturesAreEnabled(boolean newValue) {
        _futuresEnabled = newValue;        
    }

    /** Indicates if futures are allowed to load. */
    public static boolean futuresAreEnabled() {
        return _futuresEnabled;
    }

    /**
     * Get a list of all files in the Resource directory, accessible from the
     * owning package's class.
     * 
     * @param owner
     *            Owning class of the Resources
     * @param path
     *            path to the resource directory
     * @return The list of files in the directory.
     */
    public Vector<String> getSpecFiles(java.lang.Class<?> owner, String path) {
        Vector<String> specList = new Vector<String>();
        URL resourceURL = owner.getResource("/" + path);
        JarFile jarFile;

        // resources on the file system: list matching files, skipping "futures" unless enabled
        if (null != resourceURL && resourceURL.getProtocol().equals("file")) {
            IOFileFilter directoryFilter = FileFilterUtils.notFileFilter(FileFilterUtils.nameFileFilter("futures"));
            if (futuresAreEnabled()) {
                directoryFilter = FileFilterUtils.trueFileFilter(); // allow futures.
            }
            File propDir;

            try {
                propDir = new File(resourceURL.toURI());
                Collection<File> files = FileUtils.listFiles(propDir, FileFilterUtils.suffixFileFilter(_extension),
                        directoryFilter);
                for (File file : files) {
                    // Rebuilds a resource-relative path by cutting the absolute path after the
                    // first occurrence of path; e.g. path "specs" with "/x/specs/a.xml" gives
                    // "specs/a.xml".
                    specList.add(path + StringUtils.substringAfter(file.getAbsolutePath(), path));
                }
                return specList;
            }
            catch (URISyntaxException e) {
                return specList;
            }
        }

        // Any protocol other than file or jar ends the process.
        if (null == resourceURL || !resourceURL.getProtocol().equals("jar")) {
            // resources are neither on the file system nor in a jar.
            _logger.error("Cannot find properties resource folder.");
            System.exit(-1);
        }

        // get root path of jar to search from resource location.
        String completePath = resourceURL.getPath();
        // A jar URL path looks like "file:/x/app.jar!/specs", so the text between the first ':'
        // and '!' is the jar file path, still URL-encoded.
        String jarPath = completePath.substring(completePath.indexOf(':') + 1, completePath.indexOf('!'));
        _logger.debug("jarPath:" + jarPath);
        try {

            jarFile = new JarFile(URLDecoder.decode(jarPath, "UTF-8"));
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String fileName = entry.getName();
                // Every entry under path with the extension is listed, skipping "futures"
                // directories unless enabled.
                if (fileName.startsWith(path) && fileName.endsWith(_extension)
                        && (futuresAreEnabled()
                                || !("/" + fileName.substring(path.length())).contains("/futures/"))) {
                    specList.add(fileName);
                }
            }
        }
        catch (Exception e) {
            _logger.error(jarPath + ":" + e.toString());

            // We cannot recover if we cannot find the property files asking for
            // forcible exit.
            System.exit(-1);
        }
        return specList;
    }
}
