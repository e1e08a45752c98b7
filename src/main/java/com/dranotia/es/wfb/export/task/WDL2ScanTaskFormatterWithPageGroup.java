package com.dranotia.es.wfb.export.task;

import com.dranotia.es.wfb.export.workflow.WorkflowExportContext;
import com.dranotia.es.wfb.export.writer.WorkflowSyntaxWriter;
import com.dranotia.es.wfb.export.writer.WorkflowWriterException;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * This class formats a scan task with page break and page group nodes included.<br>
 * 
 * A page break node is exported with its enable element followed by one of: the page number node, the page interval
 * node or the barcode template node, depending on the page break type.
 * <br>
 * Note that other elements are formatted as per {@link WDL2ScanTaskFormatter#formatTask} in
 * WDL2ScanTaskFormatter.
 * 
 */
public class WDL2ScanTaskFormatterWithPageGroup extends WDL2ScanTaskFormatter
{
  
  /**
   * Constant for page number export id.
   */
  private static final String PAGE_NUMBER_PROPERTY = "pageNumber";
  
  /**
   * Constant for page interval export id.
   */
  private static final String PAGE_INTERVAL_PROPERTY = "pageInterval";
  
  /**
   * Constant for barcode export id.
   */
  private static final String BARCODE_TEMPLATE_PROPERTY = "barcodeTemplate";
  
  /**
   * Constant for enable custom filename export id.
   **/
  private static final String ENABLE_CUSTOM_FILENAME_PROPERTY = "pageGroup.pageNumber.customFilename";

  /**
   * Constant for page breaker enable export id.
   */
  private static final String ENABLE_PROPERTY = "pageBreakEnable";

  /**
   * Constant for page breaker type export id.
   */
  private static final String TYPE_PROPERTY = "type";
  
  
  private static final String PAGE_GROUP_ELEMENT_NAME = "pageGroup";
  
  /**
   * Maps page number attributes to the export name.
   */
  private static final Map<VectoredAttributeEnum, String> _pageNumberAttributeToExportNameMap;
  
  static
  {
    // Only these three attributes are exported for page number entries; any attribute missing from
    // the map gets no export name.
    Map<VectoredAttributeEnum, String> map = new HashMap<VectoredAttributeEnum, String>();
    map.put(PAGE_NUMBER_ATTRIBUTES.START, "start");
    map.put(PAGE_NUMBER_ATTRIBUTES.END, "end");
    map.put(PAGE_NUMBER_ATTRIBUTES.FILENAME, "filename");
    
    _pageNumberAttributeToExportNameMap = Collections.unmodifiableMap(map);
  }
  
  @Override
  protected void formatExportNodes(WorkflowSyntaxWriter writer, String taskId, WorkflowExportContext context, boolean isSubtask,
      Collection<ExportNode> nodes, String exportTaskId) throws WorkflowWriterException
  {
    // Page break nodes are written here, all other nodes by the super class
    Collection<ExportNode> nonPageBreakNodes = new HashSet<ExportNode>();

    for (ExportNode node : nodes)
    {
      if ("pageBreak".equals(node.nodeName))
      {
        // Page break nodes are written immediately, so they appear before every other node at this
        // level.
        formatPageBreakNode(writer, context, node);
      }
      else
      {
        nonPageBreakNodes.add(node);
      }
    }

    super.formatExportNodes(writer, taskId, context, isSubtask, nonPageBreakNodes, exportTaskId);
  }

  private void formatPageBreakNode(WorkflowSyntaxWriter writer, WorkflowExportContext context, ExportNode node)
      throws WorkflowWriterException
  {
    writer.newline();
    writer.startElement(node.nodeName);
    // The identifier attribute always uses the node name, regardless of sub task ids.
    writer.addAttribute("ids", node.nodeName);

    ExportNode enableNode = node.getExportNode(ENABLE_PROPERTY);

    // The page break type is read from the owning task. A missing enable node or type property
    // leads to a NullPointerException.
    Property typeProp = enableNode.propertyAsElement.getTask().getPropertyByExportId(TYPE_PROPERTY);

    String val = typeProp.getValueAsString();

    // The enable element is written first, then exactly one of the three type-specific nodes.
    writeChildNode(writer, context, enableNode);

    if (PAGE_NUMBER_PROPERTY.equals(val))
    {
      writePageNumberNode(writer, context, node);
    }
    else if (PAGE_INTERVAL_PROPERTY.equals(val))
    {
      writePageIntervalNode(writer, context, node);
    }
    else
    {
      // Any type other than page number or page interval, including an unset one, is written as a
      // barcode template.
      writeBarcodeTemplateNode(writer, context, node);
    }
    writer.endElement(node.nodeName);
  }

  private void writeChildNode(WorkflowSyntaxWriter writer, WorkflowExportContext context, ExportNode node)
      throws WorkflowWriterException
  {
    formatPropertyAsXMLElement(writer, node.propertyAsElement, context, !node.properties.isEmpty(), node.properties);
  }

  private void writePageNumberNode(WorkflowSyntaxWriter writer, WorkflowExportContext context, ExportNode node)
      throws WorkflowWriterException
  {
    ExportNode pageNumberNode = node.getExportNode(PAGE_NUMBER_PROPERTY);

    writer.startElement(pageNumberNode.nodeName);
    
    Task scanTask = pageNumberNode.propertyAsElement.getTask();
    // The custom filename flag is looked up by property id on the task, not by export id.
    Property enableFilenameProperty = scanTask.getProperty(ENABLE_CUSTOM_FILENAME_PROPERTY);
    
    formatPropertyAsXMLAttribute(writer, enableFilenameProperty, context);
    
    formatVectoredElementList(writer, pageNumberNode.propertyAsElement.getTask(),
        PAGE_NUMBER_ATTRIBUTES.values(), PAGE_GROUP_ELEMENT_NAME, 
        _pageNumberAttributeToExportNameMap);
    
    writer.endElement(pageNumberNode.nodeName);
  }

  private void writePageIntervalNode(WorkflowSyntaxWriter writer, WorkflowExportContext context, ExportNode node)
      throws WorkflowWriterException
  {
    ExportNode pageIntervalNode = node.getExportNode(PAGE_INTERVAL_PROPERTY);

    // Assumes that pageIntervalNode is a node with no attributes.
    writeChildNode(writer, context, pageIntervalNode);
  }

  private void writeBarcodeTemplateNode(WorkflowSyntaxWriter writer, WorkflowExportContext context, ExportNode node)
      throws WorkflowWriterException
  {
    ExportNode barcodeTemplateNode = node.getExportNode(BARCODE_TEMPLATE_PROPERTY);

    // Attributes added next go onto this empty element; if there are no template properties, it is
    // written bare.
    writer.emptyElement(barcodeTemplateNode.nodeName);

    for (Property templateProperty : barcodeTemplateNode.properties)
    {
      formatPropertyAsXMLAttribute(writer, templateProperty, context);
    }

  }

}
