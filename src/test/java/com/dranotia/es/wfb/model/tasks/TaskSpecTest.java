/*
 * Checks the spec XML files against the code that reads them. Property and prerequisite files are
 * parsed with schema validation, and every prerequisite id they name must be creatable. Every
 * task-type constant in WorkflowConstants and every Mobile type must be valid. Each task built
 * from its spec must have the properties, subtask and prerequisite counts, wrappers and classes
 * the spec names. Every message key those tasks would look up must have text. Each test gathers
 * its problems in a list and compares it with an empty one, so one failure reports them all.
 */
package com.dranotia.es.wfb.model.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

import com.dranotia.es.wfb.SchemaLoader;
import com.dranotia.es.wfb.export.task.TaskFormatter;
import com.dranotia.es.wfb.generated.PropertyGroup;
import com.dranotia.es.wfb.generated.Tasks;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Prerequisite;
import com.dranotia.es.wfb.model.SpecFileFinder;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.WorkflowConstants;
import com.dranotia.es.wfb.model.prerequisites.PrerequisiteFactory;
import com.dranotia.es.wfb.model.properties.PossibleValue;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;
import com.dranotia.es.wfb.model.variables.Variable;

/**
 * The spec files under tasks/, properties/ and prerequisites/ against the code that reads them and
 * against the message texts they name.
 */
class TaskSpecTest
{
    /** The types the Mobile code and the JavaScript formatters handle. */
    private static final String[] MOBILE_TYPES = { "IntPrompt", "StringPrompt", "MsgPrompt", "SelectionPrompt",
            "BranchTask", "FormTask" };

    /**
     * Unmarshals each .xml file under tasks/ as a Tasks document and joins their Task entries into
     * one list, in the order the finder returns the files.
     */
    private static List<com.dranotia.es.wfb.generated.Task> taskSpecs() throws Exception
    {
        List<com.dranotia.es.wfb.generated.Task> specs = new ArrayList<com.dranotia.es.wfb.generated.Task>();
        for (String file : new SpecFileFinder(".xml").getSpecFiles(TaskFactory.class, "tasks"))
        {
            // The path comes from SpecFileFinder and is loaded through TaskFactory's class loader.
            InputStream in = TaskFactory.class.getClassLoader().getResourceAsStream(file);
            specs.addAll(Arrays.asList(Tasks.unmarshal(new InputStreamReader(in, StandardCharsets.UTF_8)).getTask()));
        }
        return specs;
    }

    private static Task create(com.dranotia.es.wfb.generated.Task spec) throws WorkflowException
    {
        // The spec's platform is turned into the model Platform by enum name, so both enums must
        // use the same constant names.
        return TaskFactory.getInstance().createTask(Platform.valueOf(spec.getPlatform().name()), spec.getType());
    }

    @Test
    void propertyAndPrerequisiteSpecsMatchTheirSchemaAndNameDefinedPrerequisites() throws Exception
    {
        final List<String> problems = new ArrayList<String>();
        // The set is final so the anonymous handler can add to it; being a TreeSet, it drops
        // duplicate ids across files.
        final Set<String> prerequisiteIds = new TreeSet<String>();
        DefaultHandler handler = new DefaultHandler()
        {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes)
            {
                // An id comes from a boolean element's truePrerequisite attribute, or from the id
                // of a prerequisite element that has no msgId; any other element gives null. So a
                // prerequisite element with an id and no msgId adds that id.
                String id = localName.equals("boolean") ? attributes.getValue("truePrerequisite")
                        : localName.equals("prerequisite") && attributes.getValue("msgId") == null
                                ? attributes.getValue("id") : null;
                // Missing and empty attribute values are both skipped.
                if (id != null && !id.isEmpty())
                {
                    prerequisiteIds.add(id);
                }
            }

            // Validation warnings and errors are recorded and parsing continues; fatal errors
            // still go to DefaultHandler's fatalError, which throws and ends the test.
            @Override
            public void warning(SAXParseException e)
            {
                problems.add(e.getMessage());
            }

            @Override
            public void error(SAXParseException e)
            {
                problems.add(e.getMessage());
            }
        };
        // One handler serves both folders, so ids from properties/ and prerequisites/ are
        // collected into the same set.
        for (String folder : new String[] { "properties", "prerequisites" })
        {
            for (String file : new SpecFileFinder(".xml").getSpecFiles(TaskFactory.class, folder))
            {
                // the same reader set-up as PropertyFactory and PrerequisiteFactory
                XMLReader reader = XMLReaderFactory.createXMLReader();
                reader.setFeature("http://xml.org/sax/features/validation", true);
                // Turns on Xerces schema validation on top of SAX validation; without it, schema
                // mistakes would not reach warning or error.
                reader.setFeature("http://apache.org/xml/features/validation/schema", true);
                reader.setContentHandler(handler);
                reader.setErrorHandler(handler);
                reader.setEntityResolver(new SchemaLoader());
                reader.parse(new InputSource(TaskFactory.class.getClassLoader().getResourceAsStream(file)));
            }
        }
        for (String id : prerequisiteIds)
        {
            // An id counts as defined when the factory returns a prerequisite for it, given a null
            // second argument and an empty string value.
            if (PrerequisiteFactory.getInstance().createPropertyValuePrerequisite(id, null,
                    new StringPropertyValue("")) == null)
            {
                problems.add("undefined prerequisite " + id);
            }
        }
        assertEquals(new ArrayList<String>(), problems);
    }

    @Test
    void everyTaskTypeTheCodeNamesIsDefined() throws Exception
    {
        List<String> missing = new ArrayList<String>();
        // getFields returns public fields only, inherited ones included.
        for (Field field : WorkflowConstants.class.getFields())
        {
            String name = field.getName();
            // Only static fields named TASK_..., SUBTASK_... or ..._TASK are checked, and their
            // values are cast to String. The validity check runs only when the name matches, so
            // other constants are never cast.
            if (Modifier.isStatic(field.getModifiers())
                    && (name.startsWith("TASK_") || name.startsWith("SUBTASK_") || name.endsWith("_TASK"))
                    && !TaskFactory.getInstance().isValidTaskType(Platform.MFP, (String) field.get(null)))
            {
                missing.add("MFP " + field.get(null));
            }
        }
        // The Mobile types are checked from the fixed list, because WorkflowConstants is checked
        // only against MFP.
        for (String type : MOBILE_TYPES)
        {
            if (!TaskFactory.getInstance().isValidTaskType(Platform.MOBILE, type))
            {
                missing.add("MOBILE " + type);
            }
        }
        assertEquals(new ArrayList<String>(), missing);
    }

    @Test
    void everyTaskIsCreatedWithWhatItsSpecNames() throws Exception
    {
        List<String> problems = new ArrayList<String>();
        for (com.dranotia.es.wfb.generated.Task spec : taskSpecs())
        {
            String name = spec.getPlatform() + " " + spec.getType();
            Task task = create(spec);
            List<String> ids = new ArrayList<String>();
            for (Property property : task.getProperties())
            {
                ids.add(property.getId());
            }
            // Only spec properties missing from the task are reported; properties the task has
            // beyond its spec are not. A spec without a property list is skipped.
            if (spec.getPropertylist() != null)
            {
                for (PropertyGroup group : spec.getPropertylist().getPropertyGroup())
                {
                    for (com.dranotia.es.wfb.generated.Property property : group.getProperty())
                    {
                        if (!ids.contains(property.getId()))
                        {
                            problems.add(name + " lacks property " + property.getId());
                        }
                    }
                }
            }
            // A missing list counts as 0. Only the counts are compared, so a wrong subtask type or
            // prerequisite with the right count still passes.
            int subtasks = spec.getValidsubtasklist() == null ? 0 : spec.getValidsubtasklist().getValidsubtaskCount();
            int prerequisites = spec.getPrerequisitelist() == null ? 0 : spec.getPrerequisitelist().getPrerequisiteCount();
            if (task.getValidSubtaskTypes().length != subtasks || task.getPrerequisites().size() != prerequisites)
            {
                problems.add(name + " lacks a subtask type or a prerequisite");
            }
            // Each wrapper the task supports must be a valid task type on the task's own platform.
            for (String wrapper : task.getSupportedWrapperTaskNames())
            {
                if (!TaskFactory.getInstance().isValidTaskType(task.getPlatform(), wrapper))
                {
                    problems.add(name + " names an unknown wrapper " + wrapper);
                }
            }
            // Class.forName throws when the named class does not exist, so such a spec fails the
            // test with an exception rather than a listed problem.
            if (spec.getExportFunction() != null
                    && !TaskFormatter.class.isAssignableFrom(Class.forName(spec.getExportFunction())))
            {
                problems.add(name + " names no task formatter");
            }
            if (spec.getBranchSourceMediator() != null
                    && !TaskMediator.class.isAssignableFrom(Class.forName(spec.getBranchSourceMediator())))
            {
                problems.add(name + " names no branch source mediator");
            }
        }
        assertEquals(new ArrayList<String>(), problems);
    }

    @Test
    void everyKeyTheSpecsNameHasText() throws Exception
    {
        Set<String> keys = new TreeSet<String>();
        List<Task> tasks = new ArrayList<Task>();
        for (com.dranotia.es.wfb.generated.Task spec : taskSpecs())
        {
            tasks.add(create(spec));
        }
        // The MFP System task is added to the tasks made from the specs.
        tasks.add(TaskFactory.getInstance().createTask(Platform.MFP, "System"));
        for (Task task : tasks)
        {
            String type = task.getTaskType();
            // System tasks skip the label, component, description and category keys, and most of
            // their property keys further down.
            boolean system = task.getTaskClassification() == Task.TaskClassification.SYSTEM;
            if (!system)
            {
                keys.addAll(Arrays.asList("task." + type + ".label", "component." + type + ".label",
                        type + ".description", "category." + task.getCategoryId() + ".label"));
            }
            if (task.hasAttribute(Task.Attributes.CAN_BE_SUBTASKED))
            {
                keys.add("category." + type + ".subtasks.label");
            }
            for (String subtask : task.getValidSubtaskTypes())
            {
                keys.add("menu.taskControl.destinations." + subtask);
            }
            for (Variable variable : task.getAllVariables())
            {
                keys.add(variable.getLabel());
            }
            for (Prerequisite prerequisite : task.getPrerequisites())
            {
                keys.addAll(Arrays.asList(prerequisite.getMsgId(), prerequisite.getHelpMsgId()));
            }
            for (Property property : task.getProperties())
            {
                keys.add("category." + property.getCategoryId() + ".label");
                if (system)
                {
                    // the deploy dialogs and the validation list name a System property so
                    if (property.isRequired())
                    {
                        // A required System property needs a "solution." key named by its id; its
                        // other keys are skipped by the continue.
                        keys.add("solution." + property.getId());
                    }
                    continue;
                }
                // Every property of a non-System task needs its user label and a
                // "property.tooltip." key named by its id.
                keys.addAll(Arrays.asList(property.getUserLabel(), "property.tooltip." + property.getId()));
                if (property.getValidationMessage() != null)
                {
                    keys.add(property.getValidationMessage());
                }
                if (property.getMaxLength() > 0)
                {
                    // A maximum length of 5, for example, needs the key
                    // "validation.valueOutOfRange.5".
                    keys.add("validation.valueOutOfRange." + property.getMaxLength());
                }
                if (property.getPossibleValues() != null)
                {
                    for (PossibleValue value : property.getPossibleValues())
                    {
                        keys.add("property.value." + value.getLabel());
                    }
                }
                // Setting a single boolean to "true" makes its value carry the prerequisites that
                // value brings, and their message and help keys are checked as well.
                if ("boolean".equals(property.getType()) && !property.isVectoredProperty())
                {
                    property.setValue(new StringPropertyValue("true"));
                    for (Prerequisite prerequisite : property.getValue().getPrerequisites())
                    {
                        keys.addAll(Arrays.asList(prerequisite.getMsgId(), prerequisite.getHelpMsgId()));
                    }
                }
            }
        }

        // The Messages instance is obtained before any of the static lookups below.
        Messages.getInstance();
        List<String> unresolved = new ArrayList<String>();
        for (String key : keys)
        {
            // A key with no text comes back wrapped in hashes, so "task.X.label" unresolved gives
            // "#task.X.label#".
            if (Messages.getString(key).equals("#" + key + "#"))
            {
                unresolved.add(key);
            }
        }
        assertEquals(new ArrayList<String>(), unresolved);
    }
}
