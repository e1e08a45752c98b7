/*
 * Turns the first "app" element whose name attribute matches the requested name into text lines of
 * barcode-service properties. Each "global" element under it gives one line, each "instance"
 * element gives three numbered lines, and globals come first. Every line is a prefix, a setting
 * name, a space, then the setting text in double quotes, ended by the system line separator. When
 * no app matches, the result is an empty string.
 */
package com.dranotia.es.wfb.model;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeDataRetriever {

    private static final String BARCODE_SERVICE_INSTANCE_PREFIX = "esf.barcodeService.inst.";

    private static final String BARCODE_PROPERTY_PREFIX = "esf.barcodeService.";

    private static final String SETTING_TAG_NAME = "setting";

    private static final String ATTR_NAME = "name";
    
    private static final String DOUBLE_QUOTE = "\"";

    private static final String SPACE = " ";

    private static final String SYS_LINE_SEPARATOR = System.getProperty("line.separator");
    
    /**
     * Find App Node for passed NodeName in Pattern file and iterate over Global/Instances to
     * get the setting used in Scanner Properties
     */
    public static String getStringNodeData(String nodeName, Document doc) {
        StringBuilder bufferData = new StringBuilder();
        Node nNode;
        Element eElement;
        int appNodesListCtr;

        // Normalizing merges adjacent text nodes, so getTextContent returns each setting's value
        // as one piece.
        doc.getDocumentElement().normalize();

        NodeList appNodesList = doc.getElementsByTagName("app");

        for (appNodesListCtr = 0; appNodesListCtr < appNodesList.getLength(); appNodesListCtr++) {
            nNode = appNodesList.item(appNodesListCtr);
            if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                eElement = (Element)nNode;
                if (eElement.getAttribute(ATTR_NAME) != null && eElement.getAttribute(ATTR_NAME).equals(nodeName)) {
                    appendGlobalData(eElement, bufferData);
                    appendInstanceData(eElement, bufferData);
                    // Only the first matching app is used; later apps with the same name are
                    // skipped.
                    break;
                }
            }
        }
        return bufferData.toString();
    }

    private static void appendInstanceData(Element eElement, StringBuilder bufferData) {
        // getElementsByTagName searches all descendants in document order, not only direct
        // children.
        NodeList instanceList = eElement.getElementsByTagName("instance");

        NodeList settingsList = null;
        Element eElementInstance;
        String prefix;
        Node instanceNode;
        int prefixCounter;
        for (int instanceListCtr = 0; instanceListCtr < instanceList.getLength(); instanceListCtr++) {
            instanceNode = instanceList.item(instanceListCtr);
            // The counter starts at the list index and is bumped before use, so instances are
            // numbered from 1: index 0 gives the prefix esf.barcodeService.inst.1.
            prefixCounter = instanceListCtr;
            if (instanceNode.getNodeType() == Node.ELEMENT_NODE) {
                eElementInstance = (Element)instanceNode;
                settingsList = eElementInstance.getElementsByTagName(SETTING_TAG_NAME);
                prefix = BARCODE_SERVICE_INSTANCE_PREFIX;
                prefixCounter++;
                // Each instance must hold at least three setting elements, each with an attribute,
                // and the first attribute's value names the property. A setting with name="type"
                // and text qr at index 0 yields esf.barcodeService.inst.1.type "qr".
                appendString(bufferData, prefix + prefixCounter + "." + ((Attr)settingsList.item(0).getAttributes().item(0)).getValue() + SPACE + DOUBLE_QUOTE
                        + settingsList.item(0).getTextContent() + DOUBLE_QUOTE);
                appendString(bufferData, prefix + prefixCounter + "." + ((Attr)settingsList.item(1).getAttributes().item(0)).getValue() + SPACE + DOUBLE_QUOTE
                        + settingsList.item(1).getTextContent() + DOUBLE_QUOTE);
                appendString(bufferData, prefix + prefixCounter + "." + ((Attr)settingsList.item(2).getAttributes().item(0)).getValue() + SPACE + DOUBLE_QUOTE
                        + settingsList.item(2).getTextContent() + DOUBLE_QUOTE);
                prefixCounter++;
            }
        }
    }

    private static void appendGlobalData(Element eElement, StringBuilder bufferData) {
        String data;
        NodeList globalList = eElement.getElementsByTagName("global");

        NodeList settingsList = null;
        Node globalNode;
        Element eElementInstance;
        for (int globalListCtr = 0; globalListCtr < globalList.getLength(); globalListCtr++) {
            globalNode = globalList.item(globalListCtr);
            if (globalNode.getNodeType() == Node.ELEMENT_NODE) {
                eElementInstance = (Element)globalNode;
                settingsList = eElementInstance.getElementsByTagName(SETTING_TAG_NAME);
                // Only the first setting of each global element is read, giving for example
                // esf.barcodeService.mode "auto".
                data = BARCODE_PROPERTY_PREFIX + ((Attr)settingsList.item(0).getAttributes().item(0)).getValue() + SPACE + DOUBLE_QUOTE
                        + settingsList.item(0).getTextContent() + DOUBLE_QUOTE;
                appendString(bufferData, data);
            }
        }
    }

    private static void appendString(StringBuilder sb, String value) {
        // The separator follows every entry, including the last.
        sb.append(value + SYS_LINE_SEPARATOR);
    }
}
