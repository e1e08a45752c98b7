package com.dranotia.es.wfb.saveFile;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.export.MobileManifest;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.tasks.WorkflowException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Creates the webkit (Mobile) package of a workflow: a zip holding welcome.htm, the JavaScript
 * solution it loads, the JSON manifest and the resources queued by the formatters (Resources.properties
 * and the icons).
 */
public class WebkitDeployCreator implements DeployCreator
{
  private WBLogger _logger = WBLogger.getInstance( WebkitDeployCreator.class );

  /** The page the mobile simulator opens; it loads SOLUTION_SCRIPT. */
  private static final String WELCOME_PAGE = "welcome.htm";
  private static final String WELCOME_PAGE_RESOURCE = "webkit/welcome.htm";
  private static final String SOLUTION_SCRIPT = "solution.js";
  private static final String MANIFEST = "manifest.json";

  public WebkitDeployCreator()
  {
    super();
  }

  /**
   * @return the MobileManifest of the workflow as JSON, or null if it cannot be written
   */
  @Override
  public byte[] getManifestBytes(Workflow workflow)
  {
    try
    {
      // Pretty printed; Jackson write failures surface as IOException and are turned into null
      // below.
      return new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsBytes( new MobileManifest( workflow ) );
    }
    catch( IOException e )
    {
      _logger.debug( e.toString(), Trail.DEPLOY );
      return null;
    }
  }

  /**
   * Writes the package zip to out, which is closed afterwards. The key is not used: webkit packages
   * are never encrypted.
   * 
   * @return false if any part of the package could not be written
   */
  public boolean deployWorkflowToStream(Workflow workflow, OutputStream out, PublicKey key)
  {
    // The formatter writes the script and queues the resource entries in the writer info.
    ByteArrayOutputStream scriptOut = new ByteArrayOutputStream();
    // The mode selects the JavaScript formatter in WorkflowFormatterFactory.
    SaveFileWriterInfo saveFileWriterInfo = new SaveFileWriterInfo( SaveFileMode.WKDEPLOY, scriptOut );
    try
    {
      // The script is built before the zip is opened, so if the formatter fails nothing has been
      // written to out.
      new SaveFileCreator().saveGraphToStream( workflow, saveFileWriterInfo, scriptOut );
    }
    catch( WorkflowException e )
    {
      _logger.debug( e.toString(), Trail.DEPLOY );
      return false;
    }

    // Also built before the zip is opened, for the same reason.
    byte[] manifestBytes = getManifestBytes( workflow );
    if( null == manifestBytes )
    {
      return false;
    }

    ZipOutputStream zout = new ZipOutputStream( out );
    // Try-with-resources closes only the welcome page stream; zout is closed explicitly below.
    try ( InputStream welcomeIn = WebkitDeployCreator.class.getClassLoader().getResourceAsStream( WELCOME_PAGE_RESOURCE ) )
    {
      // Entry order: welcome page, script, manifest, then the queued resources in the order
      // getZipFiles returns them.
      writeEntry( zout, WELCOME_PAGE, IOUtils.toByteArray( welcomeIn ) );
      writeEntry( zout, SOLUTION_SCRIPT, scriptOut.toByteArray() );
      writeEntry( zout, MANIFEST, manifestBytes );
      // Read only after saveGraphToStream has finished, so every resource the formatter queued is
      // here. A name that is already in the zip makes ZipOutputStream throw ZipException, an
      // IOException, and the method returns false.
      for( SaveFileEntry entry : saveFileWriterInfo.getZipFiles() )
      {
        writeEntry( zout, entry.zipName, entry.contents );
      }
      // Closing writes the zip's central directory and also closes out.
      zout.close();
    }
    catch( IOException e )
    {
      _logger.debug( e.toString(), Trail.DEPLOY );
      return false;
    }

    return true;
  }

  private void writeEntry(ZipOutputStream zout, String name, byte[] contents) throws IOException
  {
    // Uses ZipOutputStream's default method, DEFLATED.
    zout.putNextEntry( new ZipEntry( name ) );
    zout.write( contents );
    zout.closeEntry();
  }
}
