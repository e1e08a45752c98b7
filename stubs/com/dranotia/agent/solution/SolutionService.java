// Stand-in for the printer agent library (com.dranotia.agent); the real library is not available to
// this build. Deploying stores the package's solution in the printer found on this machine, which
// keeps it for the life of the process; nothing is sent anywhere.
package com.dranotia.agent.solution;

import com.dranotia.agent.AgentException;
import com.dranotia.agent.Feature;
import com.dranotia.agent.Printer;
import com.dranotia.agent.Solution;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class SolutionService
{
	public enum SolutionSupport
	{
		SUPPORTNOTENABLED,
		SOLUTIONSUPPORTED
	}

	/**
	 * The stand-in holds no connection, so there is nothing to set up.
	 */
	public void initialize() throws AgentException
	{
	}

	public String getNewInstanceId()
	{
		return UUID.randomUUID().toString();
	}

	/**
	 * Wraps a deploy package for local install: a zip holding the package as "Package.zip" and the
	 * instance id as "InstanceId.txt". The four middle arguments are not used.
	 */
	public InputStream getDeploymentPackage(InputStream pkg, String instanceId, String a, String b, String c,
			String d, Locale locale) throws AgentException
	{
		byte[] bytes = readPackage(pkg);
		if (null == getSolutionId(bytes))
		{
			throw new AgentException("Not a deploy package: no Manifest.xml naming a solution");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out))
		{
			zip.putNextEntry(new ZipEntry("Package.zip"));
			zip.write(bytes);
			zip.putNextEntry(new ZipEntry("InstanceId.txt"));
			zip.write(instanceId.getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			throw new AgentException("Could not write the local deploy package", e);
		}
		return new ByteArrayInputStream(out.toByteArray());
	}

	public void removeDeployment(Printer printer, Solution solution, String instanceId, int timeoutMs, int retries)
			throws AgentException
	{
		if (null == printer.getDeployments().remove(instanceId))
		{
			throw new AgentException("No deployment " + instanceId + " on " + printer);
		}
	}

	/**
	 * Reads the package to its end; only a zip holding a Manifest.xml that names a solution is
	 * supported.
	 */
	public SolutionSupport checkSupport(Printer printer, InputStream pkg, int timeoutMs, int retries)
			throws AgentException
	{
		// a printer that is not present fails the check
		printer.getDeployments();
		return null == getSolutionId(readPackage(pkg)) ? SolutionSupport.SUPPORTNOTENABLED
				: SolutionSupport.SOLUTIONSUPPORTED;
	}

	/**
	 * Each printer keeps each solution under its instance id, replacing one held under the same id.
	 * The results are keyed by the printers the deploy was built for.
	 */
	public Map<Printer, List<DeploymentResult>> deploySync(Deploy deploy) throws AgentException
	{
		Map<Printer, List<DeploymentResult>> results = new HashMap<Printer, List<DeploymentResult>>();
		for (Printer printer : deploy.getPrinters())
		{
			results.put(printer, new ArrayList<DeploymentResult>());
		}
		for (SolutionDeployment deployment : deploy.getSolutions())
		{
			String solutionId = getSolutionId(readPackage(deployment.getPackage()));
			for (Printer printer : deploy.getPrinters())
			{
				if (null == solutionId)
				{
					results.get(printer).add(new DeploymentResult(false,
							Collections.singletonList("Not a deploy package: no Manifest.xml naming a solution")));
					continue;
				}
				Feature held = new Feature();
				held.setStringProperty("instanceId", deployment.getInstanceId());
				held.setFeatures("solution",
						Collections.<Feature>singletonList(new Solution(Solution.SolutionType.WORKFLOW, solutionId)));
				printer.getDeployments().put(deployment.getInstanceId(), held);
				results.get(printer).add(new DeploymentResult(true, Collections.<String>emptyList()));
			}
		}
		return results;
	}

	private static byte[] readPackage(InputStream pkg) throws AgentException
	{
		try
		{
			return pkg.readAllBytes();
		}
		catch (IOException e)
		{
			throw new AgentException("Could not read the deploy package", e);
		}
	}

	/**
	 * The id attribute of the Solution element in the package's Manifest.xml, or null when the
	 * package is not a zip holding one.
	 */
	private static String getSolutionId(byte[] pkg)
	{
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(pkg)))
		{
			for (ZipEntry entry = zip.getNextEntry(); null != entry; entry = zip.getNextEntry())
			{
				if ("Manifest.xml".equals(entry.getName()))
				{
					XMLInputFactory factory = XMLInputFactory.newInstance();
					// No DTD, so reading a manifest never fetches anything
					factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
					XMLStreamReader reader = factory.createXMLStreamReader(zip);
					while (reader.hasNext())
					{
						if (XMLStreamConstants.START_ELEMENT == reader.next() && "Solution".equals(reader.getLocalName()))
						{
							return reader.getAttributeValue(null, "id");
						}
					}
					return null;
				}
			}
		}
		catch (IOException | XMLStreamException e)
		{
			// an unreadable package names no solution
		}
		return null;
	}
}
