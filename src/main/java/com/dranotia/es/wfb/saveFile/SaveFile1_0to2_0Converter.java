/*
 * Converts a 1.0-format save file, an XML document rooted at a Profile element, into a MetaProfile
 * of the 2.0 model. getMetaProfile reads the whole stream and walks each child element. It asks
 * TaskFactory for an MFP task of that type and hands it to parseTask, which turns attributes and
 * child elements into MetaProperty objects. A SystemTask fills workflow and vendor fields through
 * loadSystemProperties. Subtasks attach to the last top-level task, and each top-level task gets
 * its own MetaNode chained to the next, with node ids and the next free id seeded from the highest
 * numeric task id in _maxTaskId.
 */
package com.dranotia.es.wfb.saveFile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dranotia.es.wfb.generated.MetaNextNode;
import com.dranotia.es.wfb.generated.MetaNode;
import com.dranotia.es.wfb.generated.MetaProfile;
import com.dranotia.es.wfb.generated.MetaProperty;
import com.dranotia.es.wfb.generated.MetaPropertyValue;
import com.dranotia.es.wfb.generated.MetaTask;
import com.dranotia.es.wfb.generated.MetaVectoredPropertyValue;
import com.dranotia.es.wfb.generated.MetaVendorInfo;
import com.dranotia.es.wfb.generated.MetaWorkflow;
import com.dranotia.es.wfb.generated.types.MetaPlatformType;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.TaskProperty;
import com.dranotia.es.wfb.model.tasks.SystemTask;
import com.dranotia.es.wfb.model.tasks.TaskFactory;
import com.dranotia.es.wfb.model.tasks.WorkflowException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

public class SaveFile1_0to2_0Converter {

	private final InputStream _inputStream;
	/**
	 * The single result object, filled in place and returned by getMetaProfile; a second call
	 * replaces its workflow but keeps vendor info already set.
	 */
	private final MetaProfile _metaProfile;

	public SaveFile1_0to2_0Converter(InputStream inputStream) {

		_inputStream = inputStream;
		_metaProfile = new MetaProfile();
	}

	/**
	 * Reads the whole stream before parsing. Read or XML errors outside a task are printed and
	 * swallowed, so the caller can get back a partly filled profile. A task that cannot be read,
	 * or a subtask with no top-level task before it, throws WorkflowException.
	 */
	public MetaProfile getMetaProfile() throws WorkflowException {

		// A fresh MetaWorkflow must exist before parsing, because loadSystemProperties and
		// addMetaTaskNodes write into whatever workflow the profile holds.
		_metaProfile.setMetaWorkflow(new MetaWorkflow());

		String ln;

		XmlBufferReader savebuf = null;

		try {

			BufferedReader fin = new BufferedReader(new InputStreamReader(
					_inputStream));

			// Lines are appended without separators, so line breaks vanish and text split over
			// lines is joined directly: "a" and "b" on two lines become "ab".
			StringBuffer buf = new StringBuffer();
			do {
				ln = fin.readLine();
				if (null != ln)
					buf.append(ln);
			} while (null != ln);

			// getBytes() uses the platform default charset, the same one the InputStreamReader
			// above decoded with.
			savebuf = new XmlBufferReader(buf.toString().getBytes());

			savebuf.requireStartElement(SaveFileConstants.PROFILE_ELEMENT);
			savebuf.nextElement();

			String elem = savebuf.getCurrentElement();
			MetaTask previousMetaTask = null;
			List<MetaTask> metaTasks = Lists.newArrayList();
			while (true) {
				if (!SaveFileConstants.PROFILE_ELEMENT.equals(elem)) {
					// The element name is used as a task type; when TaskFactory returns null
					// nothing is recorded for the element, but finishElement below still runs.
					Task newTask = TaskFactory.getInstance().createTask(
							Platform.MFP, elem);
					if (null != newTask) {
						MetaTask metaTask = parseTask(savebuf, newTask);
						if (newTask instanceof SystemTask) {
							loadSystemProperties(metaTask);
						} else {
							// Subtask ids are counted too, since this runs before the subtask
							// check, so node ids later come after every task id.
							updateMaxTaskId(metaTask.getId());
							if (newTask
									.hasAttribute(Task.Attributes.IS_SUB_TASK)) {
								// A subtask hangs off the most recent top-level task, so one
								// appearing before any top-level task has no parent.
								if (previousMetaTask == null)
									throw new WorkflowException(
											"Found a subtask ["
													+ metaTask.getTaskType()
													+ " : "
													+ metaTask.getUserLabel()
													+ "] with no parent task.");
								previousMetaTask.addMetaTask(metaTask);
							} else {
								metaTasks.add(metaTask);
								previousMetaTask = metaTask;
							}
						}
					}
				}
				savebuf.finishElement(elem);

				savebuf.nextElement();
				elem = savebuf.getCurrentElement();
				// An Exit element may follow a task; readExitNode consumes it without recording
				// anything and the loop moves on.
				if (null != elem && elem.equals(SaveFileConstants.EXIT_ELEMENT)) {
					readExitNode(savebuf);
					savebuf.nextElement();
					elem = savebuf.getCurrentElement();
				}
				// A null current element is the only way out of the loop.
				if (elem == null)
					break;
			}

			addMetaTaskNodes(metaTasks);

			// _maxTaskId has already been moved past every node id by addMetaTaskNodes. With tasks
			// 1 to 3 it ends at 6, so new ids start at 7, after all used ids.
			_metaProfile.getMetaWorkflow().setNextIdServiceId(_maxTaskId + 1);

		} catch (XMLStreamException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return _metaProfile;
	}

	private void loadSystemProperties(MetaTask metaTask) {

		// Each call sets platform MFP and replaces the vendor info with a new object, so with two
		// system tasks only the second's vendor fields survive.
		_metaProfile.getMetaWorkflow().setPlatform(MetaPlatformType.MFP);

		MetaVendorInfo metaVendorInfo = new MetaVendorInfo();
		_metaProfile.setMetaVendorInfo(metaVendorInfo);

		MetaWorkflow metaWorkflow = _metaProfile.getMetaWorkflow();

		for (MetaProperty metaProperty : metaTask.getMetaProperty()) {

			// A property element with no value attribute leaves the value null, and such a
			// property is skipped.
			MetaPropertyValue metaPropertyValue = metaProperty.getMetaPropertyValue();
			if (metaPropertyValue == null)
				continue;
			String value = metaPropertyValue.getValue();
			// Property ids not matched below are ignored.
			if ("vendorEmail".equals(metaProperty.getId()))
				metaVendorInfo.setEmail(value);

			else if ("vendorName".equals(metaProperty.getId()))
				metaVendorInfo.setName(value);

			else if ("vendorPhone".equals(metaProperty.getId()))
				metaVendorInfo.setPhone(value);

			else if ("vendorPrefix"
					.equals(metaProperty.getId()))
				metaVendorInfo.setPrefix(value);

			else if ("vendorWebsite".equals(metaProperty
					.getId()))
				metaVendorInfo.setWebsite(value);

			else if ("appDesc".equals(metaProperty
					.getId()))
				metaWorkflow.setDescription(value);

			else if ("appName".equals(metaProperty.getId()))
				metaWorkflow.setName(value);

			else if ("version".equals(metaProperty.getId()))
				metaWorkflow.setVersion(value);

		}
	}

	private void addMetaTaskNodes(List<MetaTask> metaTasks) {
		MetaNode previousMetaNode = null;
		for (MetaTask metaTask : metaTasks) {
			MetaNode node = new MetaNode();
			// Pre-increment starts node ids one past the highest task id: with tasks 2 and 5 the
			// nodes become 6 and 7.
			node.setNodeId(Integer.toString(++_maxTaskId));
			node.addMetaTask(metaTask);
			_metaProfile.getMetaWorkflow().addMetaNode(node);
			MetaNextNode metaNextNode = new MetaNextNode();
			node.setMetaNextNode(metaNextNode);
			// Each node links its predecessor to itself, so the last node keeps an empty
			// MetaNextNode with no default next id.
			if (previousMetaNode != null)
				previousMetaNode.getMetaNextNode().setDefaultNextNodeId(
						node.getNodeId());
			previousMetaNode = node;
		}

	}

	/**
	 * Translate an XML bufferfile task saved in the 1.0 spec into a
	 * {@link MetaTask}, which can be marshalled as a 2.0 spec XML document.
	 * 
	 * @param savefile
	 *            The 1.0 spec XML source to read task information from.
	 * @param task
	 *            The task to obtain property information from.
	 * @return The reconstituted {@code MetaTask}.
	 * @throws WorkflowException
	 *             if the task cannot be read.
	 */
	private MetaTask parseTask(XmlBufferReader savefile, Task task) throws WorkflowException {
		MetaTask metaTask = new MetaTask();
		metaTask.setTaskType(task.getTaskType());

		try {

			// The reader must be on the task's start tag, as getMetaProfile leaves it.
			savefile.requireStartElement(task.getTaskType());

			int count = savefile.getAttributeCount();
			for (int i = 0; i < count; i++) {
				NameValuePair attr = savefile.getAttribute(i);
				// Every attribute value is URL-decoded as UTF-8, so "%20" and "+" both become a
				// space.
				attr.value = URLDecoder.decode(attr.value, "UTF-8");

				// Special handling for id attribute (this is not really an
				// attribute, but it is in the saveFile XML)
				if (attr.name.equals("id")) {
					metaTask.setId(attr.value);
				}

				// Special handling for userLabel attribute (this is not really
				// an attribute, but it is in the saveFile XML)
				if (attr.name.equals("userLabel")) {
					metaTask.setUserLabel(attr.value);
				}

				// Lookup tries the property id, then the export id derived from the name;
				// attributes matching neither, or marked to stay out of save files, add no
				// MetaProperty, though id and userLabel are already captured.
				Property prop = task.getProperty(attr.name);

				if (prop == null) {
					String exportName = TaskProperty.toExportId(attr.name);
					prop = task.getPropertyByExportId(exportName);
				}
				if (prop == null
						|| prop.hasAttribute(Property.Attrs.EXCLUDE_FROM_SAVE_FILE))
					continue;
				MetaProperty metaProperty = new MetaProperty();
				metaProperty.setId(prop.getId());
				MetaPropertyValue metaPropertyValue = new MetaPropertyValue();
				metaPropertyValue.setValue(attr.value);
				metaProperty.setMetaPropertyValue(metaPropertyValue);
				metaTask.addMetaProperty(metaProperty);
			}

			Map<String, MetaProperty> vectoredPropertyMap = Maps.newHashMap();
			while (true) {

				savefile.nextElement();
				String elem = savefile.getCurrentElement();

				// An element named like the task type ends the task; if the current element is
				// null, elem.equals throws and the catch below wraps it.
				if (elem.equals(task.getTaskType())) {
					savefile.finishElement(task.getTaskType());
					break;
				}

				Property prop = task.getProperty(elem);
				if (prop == null) {
					String exportName = TaskProperty.toExportId(elem);
					prop = task.getPropertyByExportId(exportName);
				}
				if (prop != null) {
					// A non-vectored property gets a new MetaProperty per occurrence; its value is
					// decoded and set only when the property is not excluded, so an excluded one
					// is added with no value.
					if (!prop.isVectoredProperty()) {
						MetaProperty metaProperty = new MetaProperty();
						metaProperty.setId(prop.getId());
						metaTask.addMetaProperty(metaProperty);
						boolean isLocked = false;
						count = savefile.getAttributeCount();
						for (int i = 0; i < count; i++) {
							NameValuePair attr = savefile.getAttribute(i);
							if (attr.name.equals(SaveFileConstants.VALUE_ATTRIBUTE) &&
									!prop.hasAttribute(Property.Attrs.EXCLUDE_FROM_SAVE_FILE)) {
								attr.value = URLDecoder.decode(attr.value,
										"UTF-8");
								MetaPropertyValue metaPropertyValue = new MetaPropertyValue();
								metaPropertyValue.setValue(attr.value);
								metaProperty.setMetaPropertyValue(metaPropertyValue);
							}

						}

						savefile.finishElement(elem);
					} else {
						// Vectored properties gather all occurrences into one MetaProperty keyed
						// by id, each value taking the current count as index: three elements
						// yield indices 0, 1 and 2.
						MetaProperty metaProperty = vectoredPropertyMap.get(prop
								.getId());
						if (metaProperty == null) {
							metaProperty = new MetaProperty();
							metaProperty.setId(prop.getId());
							metaTask.addMetaProperty(metaProperty);
							vectoredPropertyMap.put(prop.getId(), metaProperty);
						}

						for (int i = 0; i < savefile.getAttributeCount(); i++) {
							NameValuePair attr = savefile.getAttribute(i);
							if (attr.name.equals(SaveFileConstants.VALUE_ATTRIBUTE)) {
								attr.value = URLDecoder.decode(attr.value,
										"UTF-8");
								MetaVectoredPropertyValue metaVectoredPropertyValue = new MetaVectoredPropertyValue();
								metaVectoredPropertyValue.setIndex(metaProperty
										.getMetaVectoredPropertyValueCount());
								metaVectoredPropertyValue
										.setPropertyValue(attr.value);
								metaProperty
										.addMetaVectoredPropertyValue(metaVectoredPropertyValue);
							}
						}

					}

				}

				savefile.finishElement(elem);

			}// end while

		} catch (Exception e) {
			// Any failure inside, including decoding or reader errors, becomes a WorkflowException
			// naming the task type.
			throw new WorkflowException("Task " + task.getTaskType() + " cannot be read.", e);
		}

		return metaTask;
	}

	private void readExitNode(XmlBufferReader savebuf)
			throws XMLStreamException {
		savebuf.requireStartElement(SaveFileConstants.EXIT_ELEMENT);

		// Attributes are read and discarded, so Exit contributes nothing to the profile.
		for (int i = 0; i < savebuf.getAttributeCount(); i++) {
			savebuf.getAttribute(i);
		}

		savebuf.finishElement(SaveFileConstants.EXIT_ELEMENT);
	}

	private void updateMaxTaskId(String idAsString) {
		try {
			// Non-numeric ids are skipped, and so is a missing id, since Integer.valueOf(null)
			// throws NumberFormatException.
			int id = Integer.valueOf(idAsString);
			if (id > _maxTaskId)
				_maxTaskId = id;
		} catch (NumberFormatException e) {
			// Ignore and continue
		}
	}

	/**
	 * Starts at zero, so with no numeric task ids nodes are numbered from 1; it is never reset, so
	 * a second getMetaProfile call continues from the first call's value.
	 */
	private int _maxTaskId = 0;
}
