/*
 * Builds a deploy archive for a workflow. deployWorkflowToStream makes three parts in memory: an
 * inner workflow zip (script, permission file and icon), a manifest XML, and a solution-definition
 * zip (product XML, localized resource properties and an icon). It then writes them as entries of
 * one outer zip on the caller's stream. When a public key is supplied, the inner zip goes through
 * WdlDeployEncrypt first and is stored under a different entry name. The helper writers signal
 * failure by returning null and appending text to the shared _errMessage buffer, which
 * deployWorkflowToStream creates before any helper runs.
 */
package com.dranotia.es.wfb.saveFile;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.model.Prerequisite;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.WorkflowConstants;
import com.dranotia.es.wfb.model.properties.ImageProperty;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.tasks.WorkflowException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.stream.XMLStreamException;

/**
 * 
 * @class WdlDeployCreator
 * 
 *        Creates deploy files for a workflow
 * 
 * 
 */
public class WdlDeployCreator implements DeployCreator
{
  private WBLogger _logger = WBLogger.getInstance( WdlDeployCreator.class );

  /**
   * Constructor
   */
  public WdlDeployCreator()
  {
    super();
  }

  /**
   * Adds an attribute named exportName, holding the system property's string value, to the element
   * the caller has just opened. If the workflow has no property under propId, nothing is written,
   * so the attribute is absent from the output rather than empty.
   */
  private void writeWorkflowProperty(XmlBufferWriter xmlwriter, Workflow workflow, String propId,
                                     String exportName) throws XMLStreamException
  {
    // the workflow may not have a version right now
    Property p = workflow.getSystemProperty( propId );
    if( null == p )
    {
      return; // this will just not write the entry to the file
    }
    xmlwriter.attribute( exportName, p.getValueAsString() );
  }

  /**
   * Loads the bundled RSA public key used to encrypt the deployed workflow.
   */
  public PublicKey getDeployKey(String keyAlias)
  {
    // The key resource is resolved through SaveFileCreator's class loader, so it has to be on that
    // loader's classpath.
    InputStream in = SaveFileCreator.class.getClassLoader()
       .getResourceAsStream( "keys/public1-0.der" );

    ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
    try
    {
      // Reads the stream in chunks of up to 1024 bytes for as long as available() reports
      // remaining bytes. A read that returns zero or -1 adds nothing to the buffer.
      while( 0 != in.available() )
      {
        byte[] buffer = new byte[1024];
        int length = in.read( buffer );
        if( length > 0 )
        {
          tmpBuf.write( buffer, 0, length );
        }
      }
    }
    catch( IOException ioe )
    {
      // An I/O failure is only logged at debug level, and the caller sees null.
      _logger.debug( ioe.toString(), Trail.DEPLOY );
      return null;
    }

    byte[] publicKeyBytes = tmpBuf.toByteArray();

    // X509EncodedKeySpec expects DER-encoded SubjectPublicKeyInfo bytes, and the RSA KeyFactory
    // turns those bytes into a PublicKey.
    X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec( publicKeyBytes );
    PublicKey publicKey = null;

    try
    {
      KeyFactory kf = KeyFactory.getInstance( "RSA" );
      publicKey = kf.generatePublic( publicKeySpec );
      return publicKey;
    }
    catch( Exception e )
    {
      // Any algorithm or key-format failure prints a stack trace and returns null instead of
      // throwing.
      e.printStackTrace();
      return null;
    }
  }

  /**
   * @description Write the workflow data
   * @param xmlwriter The XMLStreamWriter instance in use
   * @param workflow The workflow being written
   * @throws XMLStreamException
   */
  private void writeWorkflowData(XmlBufferWriter xmlwriter, Workflow workflow)
     throws XMLStreamException
  {
    // getManifestBytes calls this after the Solution and OemId parts, so WorkflowData becomes the
    // last child of Manifest, with WorkflowRqmts nested inside it.
    xmlwriter.startElement( "WorkflowData" );
    xmlwriter.newline();

    xmlwriter.startElement( "WorkflowRqmts" );
    xmlwriter.newline();

    // numTask is an empty element whose two attributes carry counts. For example, 2 scan tasks and
    // 1 file task give numScan="2" numFile="1".
    xmlwriter.emptyElement( "numTask" );
    // count scan and file tasks
    xmlwriter.attribute( "numScan",
       Integer.toString( workflow.getTaskCount( Task.Attributes.IS_SCAN_TASK ) ) );
    xmlwriter.attribute( "numFile",
       Integer.toString( workflow.getTaskCount( Task.Attributes.IS_FILE_TASK ) ) );
    xmlwriter.newline();

    // Write the Export tasks
    for( String type: workflow.getTaskExportTypes() )
    {
      // Writes one empty task element per export type, in the order the workflow returns the
      // types.
      xmlwriter.emptyElement( "task" );
      xmlwriter.attribute( "id", type );
      xmlwriter.newline();
    }

    // Write the Export sub tasks
    for( String type: workflow.getExportSubtasks() ) 
    {
      xmlwriter.emptyElement( "subTask" );
      xmlwriter.attribute( "id", type );
      xmlwriter.newline();
    }

    // write the features (i.e. prerequisites)
    for( Prerequisite prereq: workflow.getPrerequisites() )
    {
      // Prerequisites flagged DO_NOT_EXPORT are skipped, so the feature list can be shorter than
      // getPrerequisites().
      if( prereq.hasAttribute( Prerequisite.Attrs.DO_NOT_EXPORT ) )
      {
        continue; // do not export this prerequisite
      }
      xmlwriter.emptyElement( "feature" );
      xmlwriter.attribute( "id", prereq.getId() );
      xmlwriter.newline();
    }

    xmlwriter.endElement( "WorkflowRqmts" );

    xmlwriter.endElement( "WorkflowData" );
  }

  /**
   * Produces the Manifest document. It contains a Solution element carrying the solution id, an
   * optional version and a build stamp, then an optional OemId list, then the workflow
   * requirements. On XMLStreamException the message goes into _errMessage and the result is null.
   */
  @Override
  public byte[] getManifestBytes(Workflow workflow)
  {
    // TODO Verify this does correctly return the manifest for every workflow

    XmlBufferWriter xmlwriter = new XmlBufferWriter();
    try
    {
      xmlwriter.newline();
      xmlwriter.startElement( "Manifest" );
      xmlwriter.newline();
      xmlwriter.emptyElement( "Solution" );
      xmlwriter.attribute( "id", workflow.getSolutionId() );
      // The version attribute is left out when the workflow has no "version" system property.
      writeWorkflowProperty( xmlwriter, workflow, "version", "version" );
      
      // The build attribute is the current local time in the default zone, formatted as a 14-digit
      // year-to-second stamp. Two calls within the same second therefore produce the same value.
      Calendar current = new GregorianCalendar();
      Date frozenTime = current.getTime();
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
      String dateString = sdf.format(Long.valueOf(frozenTime.getTime()));
      xmlwriter.attribute("build", dateString);
      xmlwriter.newline();

      // add the oem id list into the manifest
      if( !WorkflowConstants.OEM_DEVICE_IDS_SUPPORTED.isEmpty() )
      {
        xmlwriter.startElement( "OemId" );
        xmlwriter.newline();
        for( Integer integer: WorkflowConstants.OEM_DEVICE_IDS_SUPPORTED )
        {
          xmlwriter.emptyElement( "Oem" );
          xmlwriter.attribute( "id", integer.toString() );
          xmlwriter.newline();
        }
        xmlwriter.endElement( "OemId" );
      }

      writeWorkflowData( xmlwriter, workflow );

      xmlwriter.endElement( "Manifest" );
      xmlwriter.newline();

      // getOutputBytes is read only after finish() has closed out the writer.
      xmlwriter.finish();
    }
    catch( XMLStreamException e )
    {
      _errMessage.append( "XML Stream Exception" + e.toString() );

      return null;
    }

    return xmlwriter.getOutputBytes();
  }

  /**
   * Produces a fixed Permission document: one Permission element holding a single Setting whose id
   * is SC.
   */
  private byte[] writePermissions(Workflow workflow)
  {
    XmlBufferWriter xmlwriter = new XmlBufferWriter();
    try
    {
      xmlwriter.newline();
      xmlwriter.startElement( "Permission" );
      xmlwriter.newline();

      xmlwriter.emptyElement( "Setting" );
      xmlwriter.attribute( "id", "SC" );
      xmlwriter.newline();

      xmlwriter.endElement( "Permission" );
      xmlwriter.newline();

      xmlwriter.finish();
    }
    catch( XMLStreamException e )
    {
      _errMessage.append( "XML Stream Exception" + e.toString() );

      return null;
    }

    return xmlwriter.getOutputBytes();
  }

  /**
   * Builds the inner workflow zip in memory. Its entries are WorkflowScript.xml, Permission.xml
   * (only when that file is non-empty) and pride/panelIcon.png. It returns null after recording
   * the error text.
   */
  private byte[] writeWorkflowZip(Workflow workflow)
  {
    // Use the save file creator to write the Workflow to bytes
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    SaveFileCreator sfCreator = new SaveFileCreator();

    // zout writes into bout, so bout holds a complete archive only after zout.close() at the end
    // of the try block.
    ZipOutputStream zout = new ZipOutputStream( bout );

    // Not needed here since we have one WorkflowScript.xml file
    // and one Icon; the image is just added directly here.
    @SuppressWarnings("unused")
    Vector< SaveFileEntry > files_to_add = new Vector< SaveFileEntry >();

    try
    {
      // Save the WorkflowScript.xml into the zip file
      try
      {
        // For creating the deploy, we just need to get the WorkflowScript.xml
        // file from the save file creator.
        SaveFileWriterInfo saveFileWriterInfo = new SaveFileWriterInfo( SaveFileMode.WDL2DEPLOY,
           zout );

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // In WDL2DEPLOY mode the script XML is rendered into its own buffer first, and the buffer
        // is then copied into the zip as a single entry.
        sfCreator.saveGraphToStream( workflow, saveFileWriterInfo, byteArrayOutputStream );
        // Close the stream as we don't expect anyone to write to the byteArrayOutputStream
        byteArrayOutputStream.close();
        // then get the bytes out of the stream
        ZipEntry xmle = new ZipEntry( "WorkflowScript.xml" );
        zout.putNextEntry( xmle );
        zout.write( byteArrayOutputStream.toByteArray() );
        zout.closeEntry();
      }
      catch( WorkflowException e )
      {
        // A WorkflowException abandons the whole inner zip. The partly written zout is never
        // closed and the method returns null.
        _errMessage.append( e.getMessage() );
        return null;
      }

      // See if we need to include Permission.xml
      byte[] permissionsBytes = writePermissions( workflow );
      // writePermissions returns null on failure, so in that case the entry is simply omitted and
      // the zip is still produced.
      if( null != permissionsBytes && permissionsBytes.length > 0 )
      {
        zout.putNextEntry( new ZipEntry( "Permission.xml" ) );
        zout.write( permissionsBytes );
        zout.closeEntry();
      }

      // Now save the icon
      zout.putNextEntry( new ZipEntry( "pride/panelIcon.png" ) );

      // The icon bytes come from the "welcomePrideIcon" system property, cast to ImageProperty.
      // Its SaveFileEntry contents are written as raw bytes into the entry opened just above.
      ImageProperty prideImage = (ImageProperty) workflow.getSystemProperty("welcomePrideIcon");
      SaveFileEntry entry = prideImage.getSaveFileEntry();
      zout.write( entry.contents );
      zout.closeEntry();

      // close() finishes the archive by writing the zip central directory. Without it, bout would
      // not hold a readable zip.
      zout.close();
    }
    catch( IOException e )
    {
      _errMessage.append( e.toString() );
      return null;
    }

    return bout.toByteArray();
  }

  /**
   * These resource ids link the two solution files. writeSolutionProduct writes them as
   * resource-id attributes, and writeSolutionResourceXml uses them as property keys, so both sides
   * must use the same strings.
   */
  private final String solutionNameResourceId = "solution.name";
  private final String solutionDescriptionResourceId = "solution.description";
  private final String vendorNameResourceId = "vendor.name";
  private final String vendorPhoneResourceId = "vendor.phone";
  private final String vendorWebResourceId = "vendor.web";
  private final String vendorEmailResourceId = "vendor.email";

  public byte[] writeSolutionProduct(Workflow workflow)
  {
    // <SolutionProduct solutionType="workflow">
    // <Product id="..."/>
    // <SolutionName resource-id="solution.name"/>
    // <SolutionDescription resource-id="solution.description"/>
    // <SupportContact>
    // <ContactInfo type="name" resource-id="vendor.name"/>
    // <ContactInfo type="phone" resource-id="vendor.phone"/>
    // <ContactInfo type="website" resource-id="vendor.web"/>
    // <ContactInfo type="email" resource-id="vendor.email"/>
    // </SupportContact>
    // </SolutionProduct>

    XmlBufferWriter xmlwriter = new XmlBufferWriter();
    try
    {
      // On XMLStreamException the message goes into _errMessage and the method returns null.
      xmlwriter.newline();
      xmlwriter.startElement( "SolutionProduct" );
      xmlwriter.attribute( "solutionType", "workflow" );
      xmlwriter.newline();

      // No newline follows Product, so SolutionName is written on the same line.
      xmlwriter.emptyElement( "Product" );
      xmlwriter.attribute( "id", workflow.getSolutionId() );

      xmlwriter.emptyElement( "SolutionName" );
      xmlwriter.attribute( "resource-id", solutionNameResourceId );
      xmlwriter.newline();

      xmlwriter.emptyElement( "SolutionDescription" );
      xmlwriter.attribute( "resource-id", solutionDescriptionResourceId );
      xmlwriter.newline();

      // SupportContact wraps the four ContactInfo entries. Each one pairs a contact type with the
      // vendor resource key whose text is supplied by Solution.xml.
      xmlwriter.startElement( "SupportContact" );
      xmlwriter.emptyElement( "ContactInfo" );
      xmlwriter.attribute( "type", "name" );
      xmlwriter.attribute( "resource-id", vendorNameResourceId );
      xmlwriter.newline();

      xmlwriter.emptyElement( "ContactInfo" );
      xmlwriter.attribute( "type", "phone" );
      xmlwriter.attribute( "resource-id", vendorPhoneResourceId );
      xmlwriter.newline();

      xmlwriter.emptyElement( "ContactInfo" );
      xmlwriter.attribute( "type", "website" );
      xmlwriter.attribute( "resource-id", vendorWebResourceId );
      xmlwriter.newline();

      xmlwriter.emptyElement( "ContactInfo" );
      xmlwriter.attribute( "type", "email" );
      xmlwriter.attribute( "resource-id", vendorEmailResourceId );
      xmlwriter.newline();

      xmlwriter.endElement( "SupportContact" );

      xmlwriter.endElement( "SolutionProduct" );
      xmlwriter.newline();

      xmlwriter.finish();
    }
    catch( XMLStreamException e )
    {
      _errMessage.append( "XML Stream Exception" + e.toString() );

      return null;
    }

    return xmlwriter.getOutputBytes();
  }

  private void writeResourceProperty(Properties writer, String resourceId, PropertyValue value)
  {
    // A null value skips the key entirely, so Solution.xml lacks that key rather than storing an
    // empty string.
    if( null == value )
    {
      return;
    }
    writer.setProperty( resourceId, value.getValueAsString() );
  }

  public byte[] writeSolutionResourceXml(Workflow workflow)
  {
    // Writes a properties xml file with the resources referenced by SolutionProduct.xml:
    // solution.name=name of solution
    // solution.description=desc of solution
    // vendor.name=name of vendor
    // vendor.phone=phone of vendor
    // vendor.web=web of vendor
    // vendor.email=email of vendor
    Properties writer = new Properties();
    ByteArrayOutputStream bout = new ByteArrayOutputStream();

    // getValue() is called directly on each looked-up property. The six system properties
    // (appName, appDesc, vendorName, vendorPhone, vendorWebsite, vendorEmail) must therefore exist
    // on the workflow; only a null value is tolerated.
    writeResourceProperty(writer, solutionNameResourceId, workflow.getSystemProperty("appName").getValue());
    writeResourceProperty(writer, solutionDescriptionResourceId, workflow.getSystemProperty("appDesc").getValue());
    writeResourceProperty(writer, vendorNameResourceId, workflow.getSystemProperty("vendorName").getValue());
    writeResourceProperty(writer, vendorPhoneResourceId, workflow.getSystemProperty("vendorPhone").getValue());
    writeResourceProperty(writer, vendorWebResourceId, workflow.getSystemProperty("vendorWebsite").getValue());
    writeResourceProperty(writer, vendorEmailResourceId, workflow.getSystemProperty("vendorEmail").getValue());

    try
    {
      // storeToXML writes the standard java.util.Properties XML format, encoded in UTF-8. The null
      // argument means no comment element is written. A failure here is logged and returns null
      // without touching _errMessage.
      writer.storeToXML( bout, null );
    }
    catch( IOException e )
    {
      _logger.debug( e.toString(), Trail.DEPLOY );
      return null;
    }
    return bout.toByteArray();
  }

  /**
   * Builds the solution-definition zip. Its entries are product/SolutionProduct.xml,
   * product/resources/LOCALE/Solution.xml, an empty product/resources/COUNTRY/ directory entry and
   * product/icons/panelIcon.png.
   */
  private byte[] writeSolutionZip(Workflow workflow)
  {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    ZipOutputStream zout = new ZipOutputStream( bout );

    try
    {
      // Write the product/SolutionProduct.xml file
      ZipEntry xmle = new ZipEntry( "product/SolutionProduct.xml" );
      zout.putNextEntry( xmle );
      byte[] xmlBytes = writeSolutionProduct(workflow );
      // If the generator returned null, the entry is still created but left empty, so the archive
      // keeps the same layout.
      if( null != xmlBytes )
      {
        zout.write( xmlBytes );
      }
      zout.closeEntry();

      // Write the product/resources/LOCALE/Solution.xml file
      xmle = new ZipEntry( "product/resources/LOCALE/Solution.xml" );
      zout.putNextEntry( xmle );
      xmlBytes = writeSolutionResourceXml(workflow);
      if( null != xmlBytes )
      {
        zout.write( xmlBytes );
      }
      zout.closeEntry();

      // Add product/resources/COUNTRY/
      xmle = new ZipEntry( "product/resources/COUNTRY/" );
      // A name ending in "/" with no data is stored as a directory entry.
      zout.putNextEntry( xmle );
      zout.closeEntry();

      // Let's add the image, using name 'panelIcon.png' for this
      xmle = new ZipEntry( "product/icons/panelIcon.png" );
      zout.putNextEntry( xmle );
      // This icon comes from "welcomeUpIcon", which is a different property from the
      // "welcomePrideIcon" used in the workflow zip.
      ImageProperty welcomeImage = (ImageProperty) workflow.getSystemProperty("welcomeUpIcon");
      // an ImageProperty doesn't really currently store the filename, and since this image can come from the templates file directly, there is
      // no filename
      SaveFileEntry entry = welcomeImage.getSaveFileEntry();
      zout.write( entry.contents);
      zout.closeEntry();

      zout.close();
    }
    catch( IOException e )
    {
      _errMessage.append( e.toString() );
      return null;
    }

    return bout.toByteArray();
  }

  public boolean deployWorkflowToStream(Workflow workflow, OutputStream out, PublicKey key)
  {
    // rc collects failures. All three parts are still generated after an earlier failure, so each
    // helper can add its own message to _errMessage. If any part failed, nothing is written to
    // out.
    boolean rc = true;

    // The buffer is created once and kept on the instance, so messages accumulate across repeated
    // deploys with the same creator.
    if( null == _errMessage )
    {
      _errMessage = new StringBuffer();
    }

    // first create the workflow zip file
    byte[] workflowBytes = writeWorkflowZip( workflow );
    if( null == workflowBytes )
    {
      rc = false;
    }


    // Whether the part is encrypted depends only on whether a key was passed, and this flag later
    // picks the entry name. A non-null key gives Workflow.bin; a null key gives Workflow.zip.
    boolean encrypted = null != key;
    if (encrypted)
    {
      WdlDeployEncrypt encrypt = new WdlDeployEncrypt();
      byte[] encryptedBytes = encrypt.encrypt( workflowBytes, key );

      // If encryption fails, the plain bytes stay in workflowBytes, but rc = false prevents
      // anything from being written.
      if( null != encryptedBytes )
      {
        workflowBytes = encryptedBytes;
      }
      else
      {
        rc = false;
      }
    }

    // create the manifest xml file
    byte[] manifestBytes = getManifestBytes( workflow );
    if( null == manifestBytes )
    {
      rc = false;
    }

    // create the solution zip file
    byte[] solutionBytes = writeSolutionZip( workflow );
    if( null == solutionBytes )
    {
      rc = false;
    }

    // if no errors, create the deploy zip file
    if( !rc )
    {
      return rc;
    }

    // zout wraps the caller's stream, and zout.close() below also closes out.
    ZipOutputStream zout = new ZipOutputStream( out );
    try
    {
      // A part with zero length gets no entry in the outer zip.
      if( manifestBytes.length > 0 )
      {
        ZipEntry xmle = new ZipEntry( "Manifest.xml" );
        zout.putNextEntry( xmle );
        zout.write( manifestBytes );
        zout.closeEntry();
      }

      if( workflowBytes.length > 0 )
      {
        String workflowName = "Workflow.zip";
        if( encrypted )
        {
          workflowName = "Workflow.bin";
        }

        ZipEntry pkge = new ZipEntry( workflowName );
        zout.putNextEntry( pkge );
        zout.write( workflowBytes );
        zout.closeEntry();
      }

      if( solutionBytes.length > 0 )
      {
        ZipEntry sole = new ZipEntry( "SolutionDefinition.zip" );
        zout.putNextEntry( sole );
        zout.write( solutionBytes );
        zout.closeEntry();
      }

      zout.close();
    }
    catch( IOException e )
    {
      // A write failure is only logged, not added to _errMessage, and out may already hold a
      // partial archive.
      _logger.debug( e.toString(), Trail.DEPLOY );
      return false;
    }

    return rc;
  }

  /**
   * Package-private error text. It stays null until deployWorkflowToStream first runs.
   */
  StringBuffer _errMessage = null;

}
