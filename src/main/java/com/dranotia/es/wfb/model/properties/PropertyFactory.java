/*
 * Loads property definitions from XML resources into a table keyed by id and hands out copies of
 * them on request. The constructor queues the XML file names found under the properties resource
 * folder. Nothing is parsed until getProperty misses in the table; the queued files are then
 * parsed in order by a validating SAX reader. The inner PropertyHandler collects attribute values
 * while a property element is open. On the closing tag it builds a CompositeProperty or a
 * TaskProperty and stores it in the shared table under its id. Callers receive clones rather than
 * the stored instance, and a lookup that still fails yields null.
 */
package com.dranotia.es.wfb.model.properties;

import com.dranotia.es.wfb.SchemaLoader;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.model.SpecFileFinder;

import java.io.BufferedInputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Responsible for parsing property files and populating the in-memory table of properties.
 */
public class PropertyFactory
{
    /**
     * Shared instance, created lazily by getInstance; main builds its own separate instance
     * instead.
     */
    private static PropertyFactory _propertyFactory = null;

    private WBLogger _logger = WBLogger.getInstance(PropertyFactory.class);

    /**
     * Resource paths of property files, in the order they were added; duplicates are kept and
     * would each be parsed.
     */
    private Vector<String> _fileList;

    /**
     * Property definitions keyed by id, filled by PropertyHandler during parsing; a later
     * definition with the same id replaces an earlier one because put overwrites.
     */
    private Hashtable<String, Property> _properties = new Hashtable<String, Property>();

    /**
     * Get the instance of this class.
     */
    public static PropertyFactory getInstance()
    {
        // Created on the first call; later calls return the same object.
        if (_propertyFactory == null)
        {
            _propertyFactory = new PropertyFactory();
        }
        return _propertyFactory;
    }

    public static void main(String[] argv)
    {
        try
        {
            // Looks up "just", which parses all queued files on a miss, then clones the result; a
            // failure, including a null result from getProperty, ends in the printed stack trace
            // below.
            PropertyFactory propertyFactory = new PropertyFactory();
            Property property = propertyFactory.getProperty("just");
            Property property1 = (Property) property.clone();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Private constructor to make this class a singleton.
     */

    private PropertyFactory()
    {
        // Must exist before the loop below calls addPropertyFile.
        _fileList = new Vector<String>();

        String propDirPath = "properties"; //$NON-NLS-1$
        // Finds .xml files in the properties folder relative to this class; each returned name is
        // only queued here, not parsed.
        SpecFileFinder finder = new SpecFileFinder(".xml"); //$NON-NLS-1$
        Vector<String> specFiles = finder.getSpecFiles(PropertyFactory.class, propDirPath);

        for (String fname : specFiles)
        {
            addPropertyFile(fname);
        }
    }

    /**
     * Queues a resource path to be parsed at the next table miss; null or empty names are ignored
     * and duplicates are queued again. A file added after properties were already loaded is parsed
     * only when a later lookup misses.
     */
    public void addPropertyFile(String filename)
    {
        if (null == filename || filename.equals(""))
        {
            return;
        }
        _fileList.add(filename);
    }

    /**
     * Returns a copy of the property defined in the properties files using the given name.
     *
     * @param propertyName
     *            name of property to get
     * @return copy of the property, or null if it could not be loaded
     */
    public Property getProperty(String propertyName) 
    {
        // A hit in the table skips all parsing.
        Property original = _properties.get(propertyName);

        Property copy = null;
        try
        {
            if (original == null)
            {
                // Parses every queued file, including files parsed before, so entries already in
                // the table are replaced by fresh objects with the same ids. If a file throws, the
                // loop stops and the remaining files are not read on this call.
                for (String fname : _fileList)
                {
                    loadProperties(fname);
                }

                original = _properties.get(propertyName);
            }
            if (original == null)
            {
                // Caught just below, so the caller sees null rather than this exception.
                throw new IllegalArgumentException("property '" + propertyName + "' does not exist."); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // Hands out a clone so the caller works on its own object instead of the definition
            // stored in the table.
            copy = (Property) original.clone();
        }
        catch (Exception e)
        {
            // Every failure, whether a parse error or a missing name, is printed and leads to a
            // null return; for example getProperty("foo") on an empty table parses all files,
            // still finds no "foo", throws, and returns null.
            e.printStackTrace();
        }

        return copy;
    }

    /**
     * Parses one class-path resource with a new PropertyHandler, which writes into _properties as
     * each property element closes. The name is resolved through this class's class loader, so it
     * must be a resource path rather than a file-system path.
     */
    private void loadProperties(String filename) throws Exception
    {
        BufferedInputStream is = null;
        XMLReader xmlReader = null;

        is = new BufferedInputStream(PropertyFactory.class.getClassLoader().getResourceAsStream(filename));

        try
        {
            // XMLReaderFactory picks the platform's default SAX parser; a SAXException while
            // creating or configuring it is printed, and the method then goes on to the parse
            // step.
            xmlReader = XMLReaderFactory.createXMLReader();

            String validationFeature = "http://xml.org/sax/features/validation"; //$NON-NLS-1$
            String schemaFeature = "http://apache.org/xml/features/validation/schema"; //$NON-NLS-1$
            // The first feature turns on validation and the second, a Xerces feature, makes it XML
            // Schema validation, so each file is checked against its schema while it is parsed.
            xmlReader.setFeature(validationFeature, true);
            xmlReader.setFeature(schemaFeature, true);
            xmlReader.setContentHandler(new PropertyHandler());
        }
        catch (SAXException e1)
        {
            e1.printStackTrace();
        }

        try
        {
            InputSource inputSource = new InputSource(is);
            // Forces the byte stream to be decoded as UTF-8.
            inputSource.setEncoding("utf-8"); //$NON-NLS-1$
            // Gives the stream a system id, which relative references in the document are resolved
            // against.
            inputSource.setSystemId("properties.xsd"); //$NON-NLS-1$

            _logger.debug("PropertyFactory parsing XML file " + filename); //$NON-NLS-1$
            
            SchemaLoader xsdLoader = new SchemaLoader();
            // External entities such as the schema are handed to SchemaLoader for resolution.
            xmlReader.setEntityResolver(xsdLoader);
            xmlReader.parse(inputSource);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Rethrown after printing so that the loop in getProperty stops loading further files.
            throw e;
        }

    }

    /**
     * SAX callbacks that turn one file into Property objects. The fields below hold the state of
     * the property element currently open. startElement for property resets them through
     * initializeValues, child elements fill them, and endElement for property reads them to build
     * the result. A new handler is made for each file, so this state does not carry from one file
     * to the next.
     */
    class PropertyHandler extends DefaultHandler
    {

        private PropertyGroup _propertyGroup;

        private PropertyValue _defaultValue;

        private PropertyValue _initialComboRangeValue;

        /**
         * Most recent option element, the target of prerequisite elements; null outside an option.
         */
        private PossibleValue _lastOption;

        /**
         * Numeric limits are kept as the raw attribute strings and passed unparsed to the builder.
         */
        private String _increment;

        private String _maxLength;

        private String _minLength;

        private String _maxLines;

        /**
         * Starts at "1" for each file but is not reset by initializeValues. String, boolean and
         * document elements overwrite it with their maxVectorSize attribute, which is null when
         * absent. Other property types keep whatever the previous property in the same file left.
         */
        private String _maxVectorSize = "1";

        private String _maxValue;

        private String _minValue;

        /**
         * Choices collected from option elements; list and combo elements replace it with a fresh
         * vector.
         */
        private Vector<PossibleValue> _options;

        /**
         * A boolean element with a non-empty truePrerequisite adds a true value carrying that
         * prerequisite here.
         */
        private Vector<PropertyValue> _predefinedValues;

        /**
         * Ids from member elements; created only when a composite element opens.
         */
        private Vector<String> _members;

        private String _editorName;

        private String _exportNode;

        private String _propertyId;

        /**
         * Set only from the required attribute, compared case-insensitively to true.
         */
        private boolean _required;

        private boolean _hasBoxDefault;

        /**
         * Read only when hasBoxDefault is true on the same property element.
         */
        private boolean _boxDefaultIsDefaultValue;

        private boolean _doNotExport;

        private boolean _isLockable;

        private boolean _exportAsWdlElement;

        private String _exportedTrueValue; // Uses the value to be the attribute value for exporting Booleans

        private boolean _onlyExportIfTrue; // Uses the attribute name for Boolean type tasks and put attribute name only
                                            // if the value is true

        private boolean _isPassword;

        private boolean _isUserVariable; // If this property can be a user variable

        private boolean _canUseVariableAsPassword; // If this property can contain
                                                    // user variable that can be password

        private String _type;

        public PropertyHandler()
        {
            _isDefaultValue = false;
        }

        private String _filter;

        // java classname
        private String _validator;

        // localization key which contains error message
        private String _validationMsg;

        private boolean _isVectoredProperty; // vector property occurs multiple times

        private boolean _isSubproperty;

        private boolean _isHiddenFromUser; // This property should not appear in the GUI

        private boolean _excludeFromSavefile; // This property should not be saved to the save file

        private boolean _preserveSpecialCharacters;

        // Set to true if the property type is a list of email addresses as a string.
        private boolean _isEmailAddrList;

        // Set to true if property is a barcode template list
        private boolean _isBarcodeTemplateList;

        // Set to true if property is a list of IP addresses as a string.
        private boolean _isIpAddressList;

        // Set to true if property is a list of optional parameters.
        private boolean _isOptList;

        // Set to true if property is a list of fax address/phone numbers.
        private boolean _isFaxNumList;

        /**
         * True between a default start tag and the first characters callback that follows it.
         */
        private boolean _isDefaultValue;

        private final boolean _verboseLogging = false;

        /**
         * Only the first characters callback after a default start tag is used. The flag is
         * cleared at once, so later text in the file, such as whitespace between elements, is not
         * taken as a default. The new value replaces any default set earlier from a default
         * attribute.
         */
        public void characters(char[] ch, int start, int length)
        {
            // text inside a <default> element becomes the default value
            if (_isDefaultValue)
            {
                _defaultValue = new StringPropertyValue(String.valueOf(ch, start, length));
                _isDefaultValue = false;
            }

        }

        public void endDocument() throws SAXException
        {
        }

        /**
         * Closing a property element stores the finished object; closing an option element ends
         * the scope for prerequisite elements.
         */
        public void endElement(String namespaceURI, String localName, String qName) throws SAXException
        {
            if (localName.equalsIgnoreCase("property")) //$NON-NLS-1$
            {
                // Composite properties take only the id, export node, group, validator, message,
                // editor name, members and required flag; the other collected fields are left out
                // for them.
                if (_type.equals(PropertyType.COMPOSITE))
                {
                    CompositeProperty property = new CompositeProperty(_propertyId, _exportNode, _propertyGroup,
                            _validator, _validationMsg, _editorName, _members);
                    property.setRequired(_required);

                    _properties.put(property.getId(), property);

                    // Returning here keeps the TaskProperty builder below from also running for a
                    // composite.
                    return;

                }

                // Every collected field goes to the builder; values that no attribute set keep the
                // defaults from initializeValues, for example increment "0" and maxLines "-1".
                TaskProperty property = new TaskProperty.Builder(_propertyId, _type)
                        .propertyGroup(_propertyGroup)
                        .required(_required)
                        .defaultValue(_defaultValue)
                        .initialRangeComboValue(_initialComboRangeValue)
                        .min(_minValue)
                        .max(_maxValue)
                        .increment(_increment)
                        .maxLength(_maxLength)
                        .minLength(_minLength)
                        .maxLines(_maxLines)
                        .maxVectorSize(_maxVectorSize)
                        .possibleValues(_options)
                        .predefinedValues(_predefinedValues)
                        .hasBoxDefault(_hasBoxDefault)
                        .boxDefaultIsDefaultValue(_boxDefaultIsDefaultValue)
                        .isLockable(_isLockable)
                        .exportAsWdlElement(_exportAsWdlElement)
                        .exportedTrueValue(_exportedTrueValue)
                        .onlyExportIfTrue(_onlyExportIfTrue)
                        .doNotExport(_doNotExport)
                        .isPassword(_isPassword)
                        .isSubproperty(_isSubproperty)
                        .isHiddenFromUser(_isHiddenFromUser)
                        .excludeFromSavefile(_excludeFromSavefile)
                        .isUserVariable(_isUserVariable)
                        .canUseVariableAsPassword(_canUseVariableAsPassword)
                        .isEmailAddrList(_isEmailAddrList)
                        .isBarcodeTemplateList(_isBarcodeTemplateList)
                        .isIpAddressList(_isIpAddressList)
                        .isOptList(_isOptList)
                        .isFaxNumList(_isFaxNumList)
                        .isVectoredProperty(_isVectoredProperty)
                        .preserveSpecialCharacters(_preserveSpecialCharacters)
                        .filter(_filter)
                        .validator(_validator)
                        .validationMsg(_validationMsg)
                        .build();

                // Stored under the id of the built object; a repeated id replaces the earlier
                // entry.
                _properties.put(property.getId(), property);

            }
            else if (localName.equalsIgnoreCase("option")) //$NON-NLS-1$
            {
                // Prerequisite elements after this point are dropped until another option opens.
                _lastOption = null;
            }
        }

        public void ignorableWhitespace(char[] ch, int start, int length)
        {
        }

        public void startDocument()
        {
        }

        /**
         * Dispatches on the element's local name, compared case-insensitively with fixed names or
         * PropertyType constants. A property element starts a new definition. Type elements set
         * _type and read their own attributes, while option, default, member and prerequisite
         * elements add details to the current definition.
         */
        public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
                throws SAXException
        {
            if (localName.equalsIgnoreCase("property")) //$NON-NLS-1$
            {
                // Must run first: it clears the values left by the previous property before this
                // element's attributes are read.
                initializeValues();

                _propertyId = attributes.getValue("id"); //$NON-NLS-1$

                // Any value other than true, in any case, gives false.
                _required = attributes.getValue("required").equalsIgnoreCase("true"); //$NON-NLS-1$ //$NON-NLS-2$

                String valueStr;
                valueStr = attributes.getValue("hasBoxDefault"); //$NON-NLS-1$
                if (null != valueStr)
                {
                    _hasBoxDefault = Boolean.parseBoolean(valueStr);
                }
                // boxDefaultIsDefaultValue is read only when hasBoxDefault was given as true, so
                // otherwise it stays false.
                if (_hasBoxDefault)
                {
                    valueStr = attributes.getValue("boxDefaultIsDefaultValue"); //$NON-NLS-1$
                    if (null != valueStr)
                    {
                        _boxDefaultIsDefaultValue = Boolean.parseBoolean(valueStr);
                    }
                }

                _editorName = attributes.getValue("editorName"); //$NON-NLS-1$

                valueStr = attributes.getValue("validator"); //$NON-NLS-1$
                // Validator and message are kept only when present; otherwise they stay null from
                // initializeValues.
                if (null != valueStr)
                {
                    _validator = valueStr;
                }
                valueStr = attributes.getValue("validationMsg"); //$NON-NLS-1$
                if (null != valueStr)
                {
                    _validationMsg = valueStr;
                }
                valueStr = attributes.getValue("isPassword"); //$NON-NLS-1$
                // Any isPassword attribute, even false, sets the type to password here. A later
                // string element keeps that type only when _isPassword is true, so
                // isPassword="false" followed by a string element ends as string, while
                // isPassword="true" stays password. Any other type element overwrites it.
                if (null != valueStr)
                {
                    _type = PropertyType.PASSWORD;
                    _isPassword = Boolean.parseBoolean(valueStr);
                }
                // Each flag below changes only when its attribute is present; Boolean.parseBoolean
                // maps anything but a case-insensitive true to false.
                valueStr = attributes.getValue("isLockable"); //$NON-NLS-1$
                if (null != valueStr)
                {
                    _isLockable = Boolean.parseBoolean(valueStr);
                }
                valueStr = attributes.getValue("exportAsWdlElement"); //$NON-NLS-1$
                if (null != valueStr)
                {
                    _exportAsWdlElement = Boolean.parseBoolean(valueStr);
                }
                valueStr = attributes.getValue("isEmailAddrList"); //$NON-NLS-1$
                if (null != valueStr)
                {
                    _isEmailAddrList = Boolean.parseBoolean(valueStr);
                }
                valueStr = attributes.getValue("isBarcodeTemplateList"); //$NON-NLS-1$
                if (null != valueStr)
                {
                    _isBarcodeTemplateList = Boolean.parseBoolean(valueStr);
                }
                valueStr = attributes.getValue("isIpAddressList"); //$NON-NLS-1$
                if (null != valueStr)
                {
                    _isIpAddressList = Boolean.parseBoolean(valueStr);
                }
                valueStr = attributes.getValue("isFaxNumList"); //$NON-NLS-1$
                if (null != valueStr)
                {
                    _isFaxNumList = Boolean.parseBoolean(valueStr);
                }
                valueStr = attributes.getValue("isOptList"); //$NON-NLS-1$
                if (null != valueStr)
                {
                    _isOptList = Boolean.parseBoolean(valueStr);
                }
                valueStr = attributes.getValue("isUserVariable"); //$NON-NLS-1$
                if (null != valueStr)
                {
                    _isUserVariable = Boolean.parseBoolean(valueStr);
                }
                valueStr = attributes.getValue("canUseVariableAsPassword"); //$NON-NLS-1$
                if (null != valueStr)
                {
                    _canUseVariableAsPassword = Boolean.parseBoolean(valueStr);
                }
                valueStr = attributes.getValue("isSubproperty"); //$NON-NLS-1$
                if (null != valueStr)
                {
                    _isSubproperty = Boolean.parseBoolean(valueStr);
                }
                valueStr = attributes.getValue("isHiddenFromUser"); //$NON-NLS-1$
                if (null != valueStr)
                {
                    _isHiddenFromUser = Boolean.parseBoolean(valueStr);
                }
                valueStr = attributes.getValue("excludeFromSavefile"); //$NON-NLS-1$
                if (null != valueStr)
                {
                    _excludeFromSavefile = Boolean.parseBoolean(valueStr);
                }
                valueStr = attributes.getValue("doNotExport"); //$NON-NLS-1$
                if (null != valueStr)
                {
                    _doNotExport = Boolean.parseBoolean(valueStr);
                }
                valueStr = attributes.getValue("preserveSpecialCharacters"); //$NON-NLS-1$
                if (null != valueStr)
                {
                    _preserveSpecialCharacters = Boolean.parseBoolean(valueStr);
                }
            }
            else if (localName.equalsIgnoreCase(PropertyType.INTEGER_RANGE))
            {
                // Range bounds and step are kept as raw strings; a missing default attribute
                // becomes an empty-string value because StringPropertyValue replaces null with an
                // empty string.
                _type = PropertyType.INTEGER_RANGE;

                _minValue = attributes.getValue("min"); //$NON-NLS-1$
                _maxValue = attributes.getValue("max"); //$NON-NLS-1$
                _increment = attributes.getValue("increment"); //$NON-NLS-1$
                _defaultValue = new StringPropertyValue(attributes.getValue("default")); //$NON-NLS-1$
            }
            else if (localName.equalsIgnoreCase(PropertyType.STRING))
            {
                // Leaves in place a password type set by the property element.
                if (!_isPassword)
                {
                    _type = PropertyType.STRING;
                }
                _maxLength = attributes.getValue("maxLen"); //$NON-NLS-1$
                _minLength = attributes.getValue("minLen"); //$NON-NLS-1$
                _filter = attributes.getValue("filter"); //$NON-NLS-1$
                // Replaces the value kept from earlier properties, with null when the attribute is
                // absent.
                _maxVectorSize = attributes.getValue("maxVectorSize"); //$NON-NLS-1$

                String valueStr = attributes.getValue("vector"); //$NON-NLS-1$
                if (null != valueStr)
                {
                    _isVectoredProperty = Boolean.parseBoolean(valueStr);
                }
                // Vectored strings take no default from the attribute; a default element can still
                // supply one through characters.
                if (!_isVectoredProperty)
                {
                    _defaultValue = new StringPropertyValue(attributes.getValue("default")); //$NON-NLS-1$
                }

            }

            else if (localName.equalsIgnoreCase(PropertyType.COMPOSITE))
            {
                _type = PropertyType.COMPOSITE;
                // Fresh list for the member elements that follow.
                _members = new Vector<String>();
            }
            else if (localName.equalsIgnoreCase(PropertyType.TEXT))
            {
                _type = PropertyType.TEXT;
                _maxLength = attributes.getValue("maxLen"); //$NON-NLS-1$
                _maxLines = attributes.getValue("maxLines"); //$NON-NLS-1$
                _defaultValue = new StringPropertyValue(attributes.getValue("default")); //$NON-NLS-1$

                _filter = attributes.getValue("filter"); //$NON-NLS-1$
            }

            else if (localName.equalsIgnoreCase(PropertyType.INTEGER))
            {
                _type = PropertyType.INTEGER;
                _defaultValue = new StringPropertyValue(attributes.getValue("default")); //$NON-NLS-1$
            }

            else if (localName.equalsIgnoreCase(PropertyType.BOOLEAN))
            {
                _type = PropertyType.BOOLEAN;

                String onlyExportIfTrue = attributes.getValue("onlyExportIfTrue"); //$NON-NLS-1$
                if (null != onlyExportIfTrue)
                {
                    _onlyExportIfTrue = Boolean.parseBoolean(onlyExportIfTrue);
                }

                String exportedTrueValue = attributes.getValue("exportedTrueValue"); //$NON-NLS-1$
                if (null != exportedTrueValue)
                {
                    _exportedTrueValue = exportedTrueValue;
                }
                else
                {
                    // An absent exportedTrueValue becomes the empty string, the same as the reset
                    // value.
                    _exportedTrueValue = ""; //$NON-NLS-1$
                }
                _maxVectorSize = attributes.getValue("maxVectorSize"); //$NON-NLS-1$
                String prereqStr = attributes.getValue("truePrerequisite"); //$NON-NLS-1$
                // A non-empty truePrerequisite adds a predefined true value that carries this
                // prerequisite id.
                if (!prereqStr.equals("")) //$NON-NLS-1$
                {
                    BooleanPropertyValue trueVal = new BooleanPropertyValue(true);
                    trueVal.addPrerequisite(prereqStr);
                    _predefinedValues.add(trueVal);
                }
                String valueStr = attributes.getValue("vector"); //$NON-NLS-1$
                if (null != valueStr)
                {
                    _isVectoredProperty = Boolean.parseBoolean(valueStr);
                }
                if (!_isVectoredProperty)
                {
                    _defaultValue = new StringPropertyValue(attributes.getValue("default")); //$NON-NLS-1$
                }
            }
            else if (localName.equalsIgnoreCase(PropertyType.LIST))
            {
                _type = PropertyType.LIST;
                // Replaces the vector from initializeValues; the option elements that follow fill
                // it.
                _options = new Vector<PossibleValue>();

            }
            else if (localName.equalsIgnoreCase(PropertyType.INTEGER_RANGE_ENUM_COMBO))
            {
                _type = PropertyType.INTEGER_RANGE_ENUM_COMBO;
                _options = new Vector<PossibleValue>();

                _minValue = attributes.getValue("min"); //$NON-NLS-1$
                _maxValue = attributes.getValue("max"); //$NON-NLS-1$
                _increment = attributes.getValue("increment"); //$NON-NLS-1$

                // For combo types the default attribute sets the initial combo value, not
                // _defaultValue, which only a default element can set for these types.
                String dflt = attributes.getValue("default"); //$NON-NLS-1$
                _initialComboRangeValue = new StringPropertyValue(dflt);

            }
            else if (localName.equalsIgnoreCase(PropertyType.STRING_ENUM_COMBO))
            {
                _type = PropertyType.STRING_ENUM_COMBO;
                _options = new Vector<PossibleValue>();

                _maxLength = attributes.getValue("maxLen"); //$NON-NLS-1$
                _minLength = attributes.getValue("minLen"); //$NON-NLS-1$
                _filter = attributes.getValue("filter"); //$NON-NLS-1$

                String dflt = attributes.getValue("default"); //$NON-NLS-1$
                _initialComboRangeValue = new StringPropertyValue(dflt);

            }
            else if (localName.equalsIgnoreCase(PropertyType.TEXT_ENUM_COMBO))
            {
                _type = PropertyType.TEXT_ENUM_COMBO;
                _options = new Vector<PossibleValue>();

                _maxLength = attributes.getValue("maxLen"); //$NON-NLS-1$
                _minLength = attributes.getValue("minLen"); //$NON-NLS-1$
                _maxLines = attributes.getValue("maxLines"); //$NON-NLS-1$

                String dflt = attributes.getValue("default"); //$NON-NLS-1$
                _initialComboRangeValue = new StringPropertyValue(dflt);

            }
            else if (localName.equalsIgnoreCase(PropertyType.DOCUMENT))
            {
                // Document properties read only the vector flag and maxVectorSize; they take no
                // default attribute.
                _type = PropertyType.DOCUMENT;

                String valueStr = attributes.getValue("vector"); //$NON-NLS-1$
                if (null != valueStr)
                {
                    _isVectoredProperty = Boolean.parseBoolean(valueStr);
                }
                _maxVectorSize = attributes.getValue("maxVectorSize"); //$NON-NLS-1$

            }

            else if (localName.equalsIgnoreCase("option")) //$NON-NLS-1$
            {
                String label = attributes.getValue("label"); //$NON-NLS-1$
                String value = attributes.getValue("value"); //$NON-NLS-1$

                boolean isCustomValue = false;
                String isCustomValueStr = attributes.getValue("isCustomValue"); //$NON-NLS-1$
                if (null != isCustomValueStr)
                {
                    isCustomValue = Boolean.parseBoolean(isCustomValueStr);
                }

                // isCustomValue chooses CustomPossibleValue over PossibleValue. Either one is
                // appended to _options and kept as _lastOption for the prerequisite elements that
                // follow.
                if (isCustomValue)
                {
                    _lastOption = new CustomPossibleValue(label, value);
                }
                else
                {
                    _lastOption = new PossibleValue(label, value);
                }

                _options.addElement(_lastOption);

            }
            else if (localName.equalsIgnoreCase("default")) //$NON-NLS-1$
            {
                // The next characters callback becomes the default value.
                _isDefaultValue = true;
            }
            else if (localName.equalsIgnoreCase("member")) //$NON-NLS-1$
            {
                String id = attributes.getValue("id"); //$NON-NLS-1$
                // Appended to the list created by the enclosing composite element.
                _members.addElement(id);
            }
            else if (localName.equalsIgnoreCase("prerequisite")) //$NON-NLS-1$
            {
                String id = attributes.getValue("id"); //$NON-NLS-1$
                // A prerequisite outside an option element has no target and is dropped.
                if (null != _lastOption)
                {
                    _lastOption.addPrerequisite(id);
                }

            }
        }

        /**
         * Resets per-property state before a property element's attributes are read: limits go
         * back to fixed strings, collections to new empty vectors and flags to false.
         * _maxVectorSize and _isDefaultValue are left as they are.
         */
        private void initializeValues()
        {
            _propertyGroup = null;
            _defaultValue = null;
            _initialComboRangeValue = null;
            _lastOption = null;
            _increment = "0"; //$NON-NLS-1$
            _maxLength = "0"; //$NON-NLS-1$
            _minLength = "0"; //$NON-NLS-1$
            _maxLines = "-1"; //$NON-NLS-1$
            _maxValue = "-0"; //$NON-NLS-1$
            _minValue = "0"; //$NON-NLS-1$
            _options = new Vector<PossibleValue>();
            _predefinedValues = new Vector<PropertyValue>();
            _propertyId = null;
            _required = false;
            _type = null;
            _hasBoxDefault = false;
            _boxDefaultIsDefaultValue = false;
            _isLockable = false;
            _exportAsWdlElement = false;
            _exportedTrueValue = ""; //$NON-NLS-1$
            _onlyExportIfTrue = false;
            _isPassword = false;
            _isUserVariable = false;
            _canUseVariableAsPassword = false;
            _isEmailAddrList = false;
            _isBarcodeTemplateList = false;
            _isIpAddressList = false;
            _isOptList = false;
            _isFaxNumList = false;
            _filter = null;
            _validator = null;
            _validationMsg = null;
            _isVectoredProperty = false;
            _isSubproperty = false;
            _isHiddenFromUser = false;
            _excludeFromSavefile = false;
            _preserveSpecialCharacters = false;

        }

    }

}
