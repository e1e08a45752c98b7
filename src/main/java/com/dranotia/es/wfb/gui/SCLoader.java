/*
 * Starts the application. It detects the operating system, adds the matching SWT jar to the
 * running class loader, deploys the FlexNet DLL where licensing is supported, configures Log4j,
 * parses the command line and opens a WorkflowBuilder. determineOS must run before
 * addSwtToClasspath, because the jar name and the DLL suffix come from _currentOS. A -version or
 * -v flag instead writes build, JRE and per-jar manifest details and exits. The shared instance
 * keeps the OS, the jar list and the manifest values that these steps read and write.
 */
package com.dranotia.es.wfb.gui;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.model.SpecFileFinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.PropertyConfigurator;

/**
 * The bootstrap class for solution composer starts here.
 * 
 * This loader class makes sure that we have all the correct libraries needed to run on the current architecture.  Beyond this, Log4j is loaded
 *      and initialized at this level.
 */
public class SCLoader
{
	
	/**
	 * An enum that lists our current supported operating systems, and tells the human readable OS file for loading SWT and the FlexNet DLL
	 *
	 */
	private static enum OS
	{
		/**
		 * The identifier is the suffix of both the SWT jar name and the FlexNet DLL source file.
		 * Only the two Windows entries enable licensing.
		 */
		WIN64(true, "win64"),
		WIN32(true, "win32"),
		LINUX(false, "linux"),
		MACOSX(false, "macosx"),
		UNKNOWN(false,  "unknown");

		/**
		 * if this is true, we support licensing on this operating system.  If it is false, we do not support licensing on this OS.
		 */
		private final boolean _supportsLicensing;
		private final String _swtIdentifier;

		OS(boolean supportsLicensing, String swtIdentifier)
		{
			_supportsLicensing = supportsLicensing;
			_swtIdentifier = swtIdentifier;
		}

		public boolean supportsLicensing()
		{
			return _supportsLicensing;
		}

		public String getSwtIdentifier()
		{
			return _swtIdentifier;
		}
	}
	
	private static SCLoader _instance = null;
	private static WBLogger _logger = WBLogger.getInstance(WorkflowBuilder.class);

	/**
	 * Stay "NONE" until getVersionInfo reads the manifest. After that they hold the Version-Number
	 * and Build-Number attributes, or null if those attributes are absent.
	 */
	private String _versionNum = "NONE";
	private String _buildNum = "NONE";
	private String _classPath = "";
	
	/**
	 * Holds the class path URLs other than SolutionComposer.jar, the SWT jar when running from the
	 * jar, and then the manifest Class-Path entries. version prints details for each one.
	 */
	private Vector<String> _jars;
	private String _osName = "unknown";
	/**
	 * Set by addSwtToClasspath when SolutionComposer.jar is on the class path, or by
	 * getVersionInfo after a successful manifest read.
	 */
	private boolean _runningFromJar = false;
	private String _scJarName = ""; 
	private boolean _enableFutures = false;
	/**
	 * Null until determineOS runs. addSwtToClasspath and the FlexNet methods dereference it.
	 */
	private OS _currentOS;
	/**
	 * The name of the copy in the working directory. The source carries an OS suffix, for example
	 * flexnet/lmgr11.dll.win64.
	 */
	private static final String FLEXNET_DLL_FILE_NAME = "lmgr11.dll";
	public static final String FLEXNET_DLL_SOURCE_DIR = "flexnet";
	
	/**
	 * This method is used to dynamically add the correct swt jars to
	 * the java class path at runtime
	 */
	public void addSwtToClasspath()
	{		
		_jars = new Vector<String>(16);
		
		try 
		{
			// Any failure here, including this cast, goes to the catch below, which ends the
			// process with status -1.
			URLClassLoader classLoader = (URLClassLoader)getClass().getClassLoader();
			
			String baseUrl = "file:";
			
			for (URL url: classLoader.getURLs())
			{
				String urlString = url.toString();
				// The application jar fixes the base directory: file:/opt/sc/SolutionComposer.jar
				// gives file:/opt/sc/, so WIN64 loads
				// file:/opt/sc/lib/swt/org.eclipse.swt.win64.jar. Without that jar, baseUrl stays
				// "file:" and the path resolves against the working directory.
				if(urlString.endsWith("SolutionComposer.jar"))
				{
					int startJar = urlString.lastIndexOf("SolutionComposer.jar");
					baseUrl = urlString.substring(0,startJar);
					_scJarName = urlString;
					_runningFromJar = true;
				}
				else
				{
					_jars.add(urlString);
				}
			}

			// addURL is protected, so it is reached through reflection and made accessible before
			// it is invoked on the live loader.
			Method addUrlMethod = URLClassLoader.class.getDeclaredMethod("addURL", new Class[] { URL.class });
			addUrlMethod.setAccessible(true);
			String swtPath = "lib/swt/org.eclipse.swt." + _currentOS.getSwtIdentifier() + ".jar";
			URL swtFileUrl = new URL(baseUrl + swtPath);
			addUrlMethod.invoke(classLoader, swtFileUrl);
			if(_runningFromJar)
			{
				_jars.add(swtFileUrl.toString());
			}
			// An IOException from the DLL copy is handled inside this call and never reaches the
			// catch below.
			deployFlexNetDLL();
			_logger.debug("Trying to add " + swtFileUrl);
		} 
		catch (Exception e)
		{
			_logger.debug("Could not add SWT to the class path!", Trail.OTHER);
			e.printStackTrace();
			System.exit(-1);
		}
	}

	private void determineOS()
	{
		// For example, "Windows 10" with os.arch "amd64" gives WIN64, "Mac OS X" gives MACOSX, and
		// any unmatched name stays UNKNOWN.
		_osName = System.getProperty("os.name").toLowerCase();
		String osSpec = "unknown";
		
		if(_osName.contains("win"))
		{
			String osArch = System.getProperty("os.arch").toLowerCase(); 
			if(osArch.contains("64"))
			{
				osSpec = "win64";
			}
			else
			{
				osSpec = "win32";
			}
		}
		else if(_osName.contains("linux"))
		{
			osSpec = "linux";
		}
		else if(_osName.contains("mac")) //Covers both Mac OSX and Mac OS.
		{
			osSpec = "macosx";
		}
		
		// osSpec is always one of the lowercase identifiers above, so its uppercase form matches a
		// constant name.
		_currentOS = OS.valueOf(osSpec.toUpperCase());
	}
	
	/**
	 * If running on a platform that supports licensing deletes, any FlexNet DLL files in the launch directory and attempts to copy the correct DLL for the 
	 * current OS to the launch directory assuming it exists in the flexnet directory. 
	 */
	private void deployFlexNetDLL()
	{
		if (_currentOS.supportsLicensing())
		{
			// Deleting first means no DLL from an earlier run stays in the launch directory if the
			// copy fails.
			deleteExistingFlexNetDLL();
			
			try
			{
				copyOSSpecificFlexNetDLLToLaunchDirectory();
			} 
			catch (IOException e)
			{
				e.printStackTrace();

				_logger.error("WARNING: Could not load FlexNet DLL.  Licensed features will be disabled.", Trail.WORKFLOW);
			}
		}
		else
		{
			_logger.error("The current operating system will not support the Solution Composer licensing technology.\n"
				+ "Any licensed features will be unavailable while running on this OS.");			
		}
		
		
	}
	
	/**
	 * Deletes any FlexNet DLL that currently exists in the launch directory 
	 */
	private void deleteExistingFlexNetDLL()
	{
		File dllFile = new File(FLEXNET_DLL_FILE_NAME);
		FileUtils.deleteQuietly( dllFile );
	}
	


	/**
	 * Copies the FlexNet DLL for the current OS into the launch directory.
	 * This method uses Apache Commons FileUtils to do the file copying.
	 */
	private void copyOSSpecificFlexNetDLLToLaunchDirectory() throws IOException
	{
		if (_currentOS.supportsLicensing())
		{
			_logger.debug("Loading FlexNet DLL for " + _currentOS.name(), Trail.WORKFLOW );
			
			File source = new File( FLEXNET_DLL_SOURCE_DIR + File.separator + FLEXNET_DLL_FILE_NAME + "." + _currentOS.getSwtIdentifier() ); 
			
			File target = new File( FLEXNET_DLL_FILE_NAME );
		
			FileUtils.copyFile( source, target );
		}	
	}
	
	private void getJars()
	{
		// Class-Path "lib/a.jar  lib/b.jar" splits into three tokens. The empty token from the
		// double space is skipped, so two entries are appended.
		if(!_classPath.equals(""))
		{
			String[] jarArray = _classPath.split(" ");
			for(String s : jarArray)
			{
				if(!s.equals(""))
				{
					_jars.add(s);
				}
			}
		}
	}
	
	public boolean futuresAreEnabled()
	{
		return _enableFutures;
	}
	
	private void enableFutures(boolean newValue)
	{
		_enableFutures = newValue;
		// Also sets SpecFileFinder's shared flag, so spec file lookups follow the same setting.
		SpecFileFinder.setFuturesAreEnabled(newValue);
	}
	
	private void printJarInfo(String uri, PrintStream pout)
	{
		try
		{
			_logger.debug("Getting info from jar file: " + uri, Trail.SUPPORT);
			File jarFile;
			// Class loader entries arrive as file: URLs, while manifest Class-Path entries are
			// plain paths resolved against the working directory.
			if(uri.startsWith("file:"))
			{
				jarFile = new File(new URI(uri));
			}
			else
			{
				jarFile = new File(uri);
			}
			JarInputStream buildJar = new JarInputStream(new FileInputStream(jarFile));
			
			Manifest jarManifest = buildJar.getManifest();
			pout.println("Jar in path: " + uri);
			if(jarManifest != null)
			{
				Attributes versionATT = jarManifest.getMainAttributes();
				_logger.debug("Jar in path: " + uri, Trail.SUPPORT);
				// Prints only main-section attributes whose names contain "version" or "build",
				// ignoring case, such as Implementation-Version.
				for(Object key : versionATT.keySet())
				{
					if(key instanceof Attributes.Name)
					{
						String keyStr = ((Attributes.Name)key).toString();
						String lowerCase = keyStr.toLowerCase();
						if(lowerCase.contains("version") || lowerCase.contains("build"))
						{
							String info = "\t" + keyStr + "=" + versionATT.getValue(keyStr);
							_logger.debug(info, Trail.SUPPORT);
							pout.println(info);
						}
					}
				}
			}
			else
			{
				pout.println("\tInfo unavailable.");
			}
		} 
		catch (FileNotFoundException e)
		{
			// A missing .jar is reported. Other entries that cannot be opened, such as class
			// directories, are skipped without output.
			if(uri.toLowerCase().endsWith(".jar"))
			{
				pout.println("Missing dependency: " + uri);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (URISyntaxException e)
		{
			e.printStackTrace();
		}
	}
	
	private void getVersionInfo()
	{
		try
		{
			// Reads the manifest of the jar or directory this class came from. A directory cannot
			// be opened as a stream and raises FileNotFoundException.
			JarInputStream buildJar = new JarInputStream(
					new FileInputStream( new File (SCLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI())));
			
			Manifest jarManifest = buildJar.getManifest();
			Attributes manifestAttributes = jarManifest.getMainAttributes();
			_versionNum = manifestAttributes.getValue("Version-Number");
			_buildNum = manifestAttributes.getValue("Build-Number");
			_classPath = manifestAttributes.getValue("Class-Path");
			_runningFromJar = true;
		} 
		catch (FileNotFoundException e)
		{
			// From a directory the exception is expected, so it is printed only if the application
			// jar was already found.
			if(_runningFromJar)
			{
				e.printStackTrace();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (URISyntaxException e)
		{
			e.printStackTrace();
		}
	}
	
	public String getBuildNum()
	{
		// Re-reads the manifest on every call.
		getVersionInfo();
		return _buildNum;
	}
	
	public void version(PrintStream pout)
	{
		getVersionInfo();
		if(_runningFromJar)
		{
			pout.println("Running from Jar: " + _scJarName);
		}
		else
		{
			pout.println("Running outside jar");
		}
		String JREVersion = System.getProperty("java.version");
		String JREVendor = System.getProperty("java.vendor");
		pout.println("JRE Version: " + JREVersion);
		pout.println("JRE Vendor: " + JREVendor);
		pout.println("Composer OS: " + _osName);
		pout.println("Composer Architecture: " + _currentOS);
		pout.println("Composer Version: " + _versionNum);
		pout.println("Composer Build: " + _buildNum);
		
		// Appends the manifest Class-Path entries to the URLs gathered by addSwtToClasspath before
		// each one is printed.
		getJars();
		for (String jar : _jars)
		{
			printJarInfo(jar, pout);
		}
	}
	
	public boolean getRunningFromJar()
	{
		return _runningFromJar;
	}

	public static SCLoader getInstance()
	{
	    if (null == _instance)
	    {
	    	_instance =  new SCLoader();
	    }
		return _instance;
	}
	
	public Properties loadLogProperties()
	{
		Properties logProperties = new Properties();
		
		try
		{
			// Defaults come from log4j.properties on the class path. Loading into the same
			// Properties lets sclog.properties in the working directory replace any of their keys.
			logProperties.load(SCLoader.class.getClassLoader().getResourceAsStream("log4j.properties"));
		}
		catch(IOException e1)
		{
			e1.printStackTrace();
		}
		try
		{
			File logPropertyFile = new File("sclog.properties");
		
			if(logPropertyFile.canRead())
			{
				FileInputStream is = new FileInputStream(logPropertyFile);
				logProperties.load(is);
			}
		} 
		catch (IOException e)
		{
			// User overrides are optional; keep the defaults.
		}
		
		
		return logProperties;
	}
	
	public static void main(String[] args)
	{
		SCLoader loader = SCLoader.getInstance();
		// addSwtToClasspath reads _currentOS, so this call must come first.
		loader.determineOS();
		loader.addSwtToClasspath();
		
		Properties logProperties = loader.loadLogProperties();
		
		PropertyConfigurator.configure(logProperties);
		_logger.debug("WorkflowBuilder started");
		
		WorkflowBuilder wb = null;

		boolean enableDebug = false;
		String saveFileToLoad = null;
		for(int i = 0; i < args.length ; i++)
		{
			String arg = args[i];
			// "-v -" prints to standard output, "-v out.txt" writes out.txt, and a trailing "-v"
			// writes version.txt. After printing, the process exits with status 0 and later
			// arguments are ignored.
			if(arg.toLowerCase().equals("-version") || arg.toLowerCase().equals("-v"))
			{
				PrintStream pout = null;
				String fileName = null;
				if(i < args.length - 1)
				{
					fileName = args[i+1];
					if(fileName.equals("-"))
					{
						pout = System.out;
					}
				}
				else
				{
					fileName = "version.txt";
				}
				
				if(null == pout)
				{
					FileOutputStream fout;
					try
					{
						fout = new FileOutputStream(fileName);
						pout = new PrintStream(fout);
					}
					catch(IOException e)
					{
						e.printStackTrace();
						System.exit(-1);
					}
				}
				
				loader.version(pout);
				System.exit(0);
			}
			if(arg.equals("-enableDebug"))
			{
				enableDebug = true;
			}
			else if(arg.equals("-disableDebug"))
			{
				enableDebug = false;
			}
			else if(arg.toLowerCase().equals("-futures"))
			{
				loader.enableFutures(true);
			}
			else
			{
				// Any other argument is the file to load, and when several are given the last one
				// wins.
				saveFileToLoad = arg;
			}
		}

		try
		{
			// Any exception here ends the process with status -1, so wb is non-null below.
			wb = new WorkflowBuilder(enableDebug, saveFileToLoad);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			System.exit(-1);
		}
		
		// If the WorkflowBuilder constructor threw, the process has already ended.
		wb.setBlockOnOpen(true);
		wb.open();
		wb.dispose();
	}

}
