package com.dranotia.es.wfb.generated;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;

import com.dranotia.es.wfb.generated.types.MetaConditionalExpressionType;
import com.dranotia.es.wfb.generated.types.MetaPlatformType;

class MetaProfileTest
{
    @Test
    void marshalsAndUnmarshalsBackToTheSameValues() throws Exception
    {
        MetaProfile profile = new MetaProfile();
        MetaVendorInfo vendor = new MetaVendorInfo();
        vendor.setEmail("e");
        vendor.setName("n");
        vendor.setPhone("p");
        vendor.setPrefix("x");
        vendor.setWebsite("w");
        profile.setMetaVendorInfo(vendor);
        MetaBarcodeTemplate template = new MetaBarcodeTemplate();
        template.setName("t1");
        template.setBarcodeInfo("info");
        profile.addMetaBarcodeTemplate(template);

        MetaWorkflow workflow = new MetaWorkflow();
        workflow.setPlatform(MetaPlatformType.MOBILE);
        workflow.setVersion("1.0");
        workflow.setDescription("d");
        workflow.setName("wf");
        workflow.setNextIdServiceId(7);
        profile.setMetaWorkflow(workflow);

        MetaNode node = new MetaNode();
        node.setNodeId("n1");
        workflow.addMetaNode(node);
        MetaTask task = new MetaTask();
        task.setId("3");
        task.setTaskType("SelectionPrompt");
        task.setUserLabel("Pick");
        task.setOrderWithinNode(0);
        node.addMetaTask(task);
        MetaProperty vectored = new MetaProperty();
        vectored.setId("optionLabel");
        for (String value : new String[] { "A", "B" }) {
            MetaVectoredPropertyValue element = new MetaVectoredPropertyValue();
            element.setIndex(vectored.getMetaVectoredPropertyValueCount());
            element.setPropertyValue(value);
            vectored.addMetaVectoredPropertyValue(element);
        }
        task.addMetaProperty(vectored);
        MetaProperty scalar = new MetaProperty();
        scalar.setId("title");
        MetaPropertyValue scalarValue = new MetaPropertyValue();
        scalarValue.setValue("hello");
        scalar.setMetaPropertyValue(scalarValue);
        task.addMetaProperty(scalar);
        MetaTask subtask = new MetaTask();
        subtask.setId("4");
        subtask.setTaskType("emailSubtask");
        task.addMetaTask(subtask);

        MetaNextNode next = new MetaNextNode();
        next.setDefaultNextNodeId("n2");
        MetaBranchSource source = new MetaBranchSource();
        source.setTaskId("3");
        source.setVariableId("selectedValueList");
        MetaBranch branch = new MetaBranch();
        branch.setBranchId("b1");
        branch.setBranchName("Yes");
        branch.setMappedNodeId("n3");
        MetaConditional conditional = new MetaConditional();
        conditional.setExpression(MetaConditionalExpressionType.EQUALS);
        conditional.setRightHandValue("A");
        branch.addMetaConditional(conditional);
        source.addMetaBranch(branch);
        next.setMetaBranchSource(source);
        node.setMetaNextNode(next);

        // A transformer handler writes the SAX events, so no Castor serializer is needed.
        StringWriter xml = new StringWriter();
        TransformerHandler handler = ((SAXTransformerFactory) SAXTransformerFactory.newInstance()).newTransformerHandler();
        handler.setResult(new StreamResult(xml));
        profile.marshal(handler);
        MetaProfile read = MetaProfile.unmarshal(new StringReader(xml.toString()));

        MetaVendorInfo readVendor = read.getMetaVendorInfo();
        assertEquals("e|n|p|x|w", String.join("|", readVendor.getEmail(), readVendor.getName(), readVendor.getPhone(),
                readVendor.getPrefix(), readVendor.getWebsite()));
        assertEquals("t1", read.getMetaBarcodeTemplate()[0].getName());
        assertEquals("info", read.getMetaBarcodeTemplate()[0].getBarcodeInfo());

        MetaWorkflow readWorkflow = read.getMetaWorkflow();
        assertEquals(MetaPlatformType.MOBILE, readWorkflow.getPlatform());
        assertEquals("1.0|d|wf", String.join("|", readWorkflow.getVersion(), readWorkflow.getDescription(),
                readWorkflow.getName()));
        assertEquals(7, readWorkflow.getNextIdServiceId());

        MetaNode readNode = readWorkflow.getMetaNode()[0];
        MetaTask readTask = readNode.getMetaTask()[0];
        assertEquals("n1", readNode.getNodeId());
        assertEquals("3|SelectionPrompt|Pick", String.join("|", readTask.getId(), readTask.getTaskType(),
                readTask.getUserLabel()));
        MetaVectoredPropertyValue[] readValues = readTask.getMetaProperty()[0].getMetaVectoredPropertyValue();
        assertEquals("optionLabel", readTask.getMetaProperty()[0].getId());
        assertEquals(2, readValues.length);
        assertEquals(1, readValues[1].getIndex());
        assertEquals("B", readValues[1].getPropertyValue());
        assertEquals("hello", readTask.getMetaProperty()[1].getMetaPropertyValue().getValue());
        assertEquals("emailSubtask", readTask.getMetaTask()[0].getTaskType());

        MetaNextNode readNext = readNode.getMetaNextNode();
        MetaBranchSource readSource = readNext.getMetaBranchSource();
        MetaBranch readBranch = readSource.getMetaBranch()[0];
        MetaConditional readConditional = readBranch.getMetaConditional()[0];
        assertEquals("n2", readNext.getDefaultNextNodeId());
        assertEquals("3|selectedValueList", readSource.getTaskId() + "|" + readSource.getVariableId());
        assertEquals("b1|Yes|n3", String.join("|", readBranch.getBranchId(), readBranch.getBranchName(),
                readBranch.getMappedNodeId()));
        assertEquals(MetaConditionalExpressionType.EQUALS, readConditional.getExpression());
        assertEquals("A", readConditional.getRightHandValue());
    }
}
