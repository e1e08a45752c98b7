/*
 * Tests deploying a workflow into an in-memory stream, then check the bytes by unzipping them into
 * maps of entry name to contents with unzip. toFile builds the DEPLOY_TO_FILE method that each
 * deploy test hands to the facade or straight to DeployToFile. The MFP test opens the main window
 * fixture and works through the ModelFacade singleton. The Mobile test builds a Workflow directly
 * and never touches the GUI. Two further tests check the XML index contents made for a scan and
 * round-trip a script through WdlDeployEncrypt with a fresh RSA key pair.
 */
package com.dranotia.es.wfb.deploy;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.MainWindowFixture;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;
import com.dranotia.es.wfb.model.tasks.exportFunctions.ExportUtilities;
import com.dranotia.es.wfb.saveFile.DeployFileFormat;
import com.dranotia.es.wfb.saveFile.WdlDeployCreator;
import com.dranotia.es.wfb.saveFile.WdlDeployEncrypt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** Deploy to a file: the encrypted MFP package made through the agent and the Mobile (webkit) package. */
class DeployToFileTest
{
    /**
     * Reads every entry of an in-memory zip into a map from entry name to bytes. A nested archive
     * comes back as a plain byte array, so callers unzip it again, as the MFP test does with
     * Package.zip. A later entry with a repeated name replaces the earlier one, and an empty
     * archive gives an empty map.
     */
    static Map<String, byte[]> unzip(byte[] zip) throws IOException
    {
        Map<String, byte[]> entries = new HashMap<String, byte[]>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip)))
        {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry())
            {
                // readAllBytes stops at the end of the current entry, because ZipInputStream
                // reports end of stream at each entry boundary; getNextEntry then moves on to the
                // next entry.
                entries.put(entry.getName(), in.readAllBytes());
            }
        }
        return entries;
    }

    /**
     * The format, the encryption flag and the target stream are all set on one DeployMethod, which
     * the deploy code reads to decide what to write and where.
     */
    private static DeployMethod toFile(DeployFileFormat format, boolean encrypted, OutputStream out)
    {
        DeployMethod mode = new DeployMethod(DeployMethod.DeployType.DEPLOY_TO_FILE);
        mode.setFormat(format);
        mode.setIsEncrypted(encrypted);
        mode.setOutputStream(out);
        return mode;
    }

    @Test
    void mfpDeployToFileWritesTheAgentPackageEncryptedWithTheDeployKey() throws Exception
    {
        MainWindowFixture.open();
        ModelFacade facade = ModelFacade.getInstance();
        facade.createWorkflow(Platform.MFP);
        // Only one StringPrompt is on the root's default path, so the manifest checked below has
        // that task's entry.
        facade.insertNode(facade.createTask("StringPrompt"), facade.getWorkflow().getRootNode().getDefaultPath());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        facade.deployWorkflow(toFile(DeployFileFormat.DEPLOY_FORMAT_WDL2_LOCAL, true, out));

        // The outer archive holds Package.zip, which in turn holds Manifest.xml, the nested
        // SolutionDefinition.zip and Workflow.bin.
        Map<String, byte[]> pkg = unzip(unzip(out.toByteArray()).get("Package.zip"));

        assertTrue(new String(pkg.get("Manifest.xml"), UTF_8).contains("<task id=\"StringPrompt\"/>"));
        assertTrue(unzip(pkg.get("SolutionDefinition.zip")).containsKey("product/SolutionProduct.xml"));
        byte[] workflowBin = pkg.get("Workflow.bin");
        // Only the first four bytes are compared, decoded as text.
        assertEquals("STSL", new String(workflowBin, 0, 4, UTF_8));
        // The wrapped AES key is as long as the modulus of the key in keys/public1-0.der
        RSAPublicKey deployKey = (RSAPublicKey) new WdlDeployCreator().getDeployKey("");
        // Bytes 6 and 7 are read as a big-endian unsigned 16-bit length, and the & 0xff masks stop
        // Java's signed bytes from sign-extending. For example, a 2048-bit modulus gives 2048 / 8
        // = 256, which is byte 6 = 0x01 and byte 7 = 0x00.
        assertEquals(deployKey.getModulus().bitLength() / 8, ((workflowBin[6] & 0xff) << 8) | (workflowBin[7] & 0xff));
    }

    @Test
    void theXmlIndexFileOfAScanNamesEachEarlierPromptWithALegalElementName() throws Exception
    {
        MainWindowFixture.open();
        ModelFacade.getInstance().createWorkflow(Platform.MFP);
        Task prompt = MainWindowFixture.append("StringPrompt", ModelFacade.getInstance().getWorkflow().getRootNode().getDefaultPath());
        prompt.setUserLabel("Name/Company & <Dept>, or?");
        Task scan = MainWindowFixture.append("ScanToSmb", prompt.getTaskNode().getDefaultPath());

        // The two empty arrays add nothing beyond the earlier prompts; the result is the XML index
        // text, which is parsed below to prove it is well formed.
        String index = ExportUtilities.createXmlContents(scan, "content", new String[0], new String[0]).getValueAsString();
        Element document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(index))).getDocumentElement();
        // Each character that is not legal in an element name becomes one underscore, and letters
        // are kept. In this label, " & <" becomes four underscores, ">, " becomes three and "?"
        // becomes one.
        assertEquals("Name_Company____Dept___or_", ((Element) document.getFirstChild()).getTagName());
    }

    @Test
    void anEncryptedWorkflowDecryptsWithThePrivateHalfOfTheKey() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A new 2048-bit pair is made on each run, so the round trip does not depend on any key
        // kept in the project.
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        byte[] script = "<Script schema=\"2.0\"/>".getBytes(UTF_8);

        WdlDeployEncrypt encrypt = new WdlDeployEncrypt();
        // Decrypting with the private half must give back exactly the original bytes.
        assertArrayEquals(script, encrypt.decrypt(encrypt.encrypt(script, keys.getPublic()), keys.getPrivate()));
    }

    @Test
    void mobileDeployToFileWritesWelcomePageSolutionManifestAndIcons() throws Exception
    {
        // The Mobile workflow is built with no facade or main window; the task, its title and the
        // app name are set straight on the model.
        Workflow workflow = new Workflow(Platform.MOBILE);
        Task prompt = workflow.createTask("StringPrompt");
        prompt.getProperty("title").setValue(new StringPropertyValue("Your name"));
        workflow.insertNode(workflow.createTaskNode(prompt), workflow.getRootNode().getDefaultPath());
        workflow.setSystemProperty("appName", "Mobile app");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // deploy must report success with true as well as filling the stream.
        assertTrue(new DeployToFile(toFile(DeployFileFormat.DEPLOY_FORMAT_WEBKIT, false, out)).deploy(workflow));

        Map<String, byte[]> zip = unzip(out.toByteArray());

        assertTrue(new String(zip.get("welcome.htm"), UTF_8).contains("<script src=\"solution.js\">"));
        String solution = new String(zip.get("solution.js"), UTF_8);
        // The whole script is passed as the failure message so a mismatch shows what was written.
        assertTrue(solution.startsWith("var solutionDefinition ="), solution);
        assertTrue(solution.contains("\"title\" : \"Your name\""), solution);
        assertTrue(new String(zip.get("manifest.json"), UTF_8).contains("\"solution_name\" : \"Mobile app\""));
        // The resources file and the three icons must all be present; on failure the message lists
        // the entry names that were found.
        assertTrue(zip.keySet().containsAll(List.of("Resources.properties", "upIcon.png", "dnIcon.png", "prideIcon.png")), zip.keySet().toString());
    }
}
