package com.dranotia.es.wfb.model;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * General constants for workflow handling.
 *
 */
@SuppressWarnings("MagicNumber")
public class WorkflowConstants {

    /**
     * DEFAULT_PASSPHRASE Default passphrase
     */
    public static final String DEFAULT_PASSPHRASE =
            "PASSPHRASE_PLACEHOLDER";

    /**
     * DEPLOY_FILE_EXTENSION Deploy file extension
     */
    public static final String DEPLOY_FILE_EXTENSION = ".lwfd";

    /**
     * DEPLOY_WK_FILE_EXTENSION Deploy workflow file extension
     */
    public static final String DEPLOY_WK_FILE_EXTENSION = ".zip";

    /**
     * SAVE_FILE_EXTENSION Save file extension
     */
    public static final String SAVE_FILE_EXTENSION = ".lwfs";

    /** &&&& Message properties keys &&&& **/
    /** Required value not set */
    public static final String MSG_REQUIRED_VALUE_NOT_SET = "validation.requiredNotSet";
    /** Invalid number */
    public static final String MSG_INVALID_NUMBER = "validation.invalidNumber";
    /** Value out of range */
    public static final String MSG_VALUE_OUT_OF_RANGE = "validation.valueOutOfRange";
    /** String too short */
    public static final String MSG_VALUE_TOO_SHORT = "validation.stringTooShort";
    /** String cannot be empty */
    public static final String MSG_VALUE_CANNOT_BE_EMPTY = "validation.stringCannotBeEmpty";
    /** Missing target */
    public static final String MSG_MISSING_TARGET = "validation.targetVariable.missing";
    /** Target not set */
    public static final String MSG_TARGET_NOT_SET = "validation.targetVariable.notYetSet";

    /**
     * RESPONSE_VARIABLE Response select to variable
     */
    public static final String RESPONSE_VARIABLE = "value";

    /** &&&& Task constants &&&& **/
    /** Simple text email */
    public static final String TASK_SIMPLE_TEXT_EMAIL = "SimpleTextEmail";
    /** Integer prompt */
    public static final String TASK_INTEGERPROMPT = "IntPrompt";
    /** Message prompt */
    public static final String TASK_MESSAGEPROMPT = "MsgPrompt";
    /** Scan to email */
    public static final String TASK_SCAN_TO_EMAIL = "ScanToEmail";
    /** Scan to secure email */
    public static final String TASK_SCAN_TO_SECURE_EMAIL = "ScanToSecureEmail";
    /** Scan to FTP */
    public static final String TASK_SCAN_TO_FTP = "ScanToFtp";
    /** Scan to Fax */
    public static final String TASK_SCAN_TO_FAX = "ScanToFax";
    /** Scan to Share */
    public static final String TASK_SCAN_TO_SHARE = "ScanToSmb";
    /** Selection prompt */
    public static final String TASK_SELECTPROMPT = "SelectionPrompt";
    /** String prompt */
    public static final String TASK_STRINGPROMPT = "StringPrompt";
    /** Text file to samba */
    public static final String TASK_TEXTFILE_SMB = "TextFileToSmb";
    /** Text file to FTP */
    public static final String TASK_TEXTFILE_FTP = "TextFileToFtp";
    /** Copy task */
    public static final String TASK_COPY = "Copy";
    /** Scan to multiple destinations */
    public static final String TASK_SCAN_TO_MULTI = "ScanToMultiSoCo";
    /** Print confirmation */
    public static final String TASK_PRINT_CONFIRMATION = "PrintConfirmation";
    /** Secure email confirmation */
    public static final String TASK_SECURE_EMAIL_CONFIRMATION = "FileToSecureEmail";
    /** Scan to Google Docs */
    public static final String TASK_SCAN_TO_GOOGLE_DOCS = "ScanToGoogleDocs";
    /**Scan to ldd */
    public static final String TASK_SCAN_TO_LDD = "ScanToLdd";
    /**Scan to File n Share */
    public static final String TASK_SCAN_TO_FILENSHARE = "ScanToFileNShare";
    /**Scan to LDIC */
    public static final Object TASK_SCAN_TO_LDIC = "ScanToLdic";
    /**Scan to PerceptiveContent */
    public static final Object TASK_SCAN_TO_PERCEPTIVECONTENT = "ScanToPerceptiveContent";
    /** Scan to Remote Printer **/
    public static final Object TASK_SCAN_TO_REMOTE_PRINTER = "ScanToRemotePrinter";
    /**
     * Task type identifier for scan to Readsoft; like the other task constants, the string value
     * is what gets matched, so changing it breaks lookups of existing workflows.
     */
    public static final String TASK_SCAN_TO_READSOFT = "ScanToReadsoft";
		/** Scan to Cloud Share **/
	public static final String TASK_SCAN_TO_CLOUDSHARE = "ScanToCloudShare";
	/**
	 * Task type identifier for scan to SMB fax; note the declared type is String while some
	 * neighbouring task constants are declared as Object.
	 */
	public static final String TASK_SCAN_TO_SMBFAX = "ScanToSmbFax";
    
    /** Print from network share **/
    public static final String TASK_PRINT_FROM_NETWORK = "PrintFromSmb";

    /** Capture task */
    public static final String CAPTURE_TASK = "Capture";
    /** Branch task */
    public static final String BRANCH_TASK = "BranchTask";
    /** Form task */
    public static final String FORM_TASK = "FormTask";
    /**
     * Subtask identifiers use lower camel case, unlike the task type identifiers above, so they
     * are not interchangeable with them.
     */
    public static final String SUBTASK_FTP = "ftpSubtask";
    public static final String SUBTASK_SMB = "smbSubtask";
    public static final String SUBTASK_EMAIL = "emailSubtask";
    
    /**
     * TASK_LDAP_LOOKUP LDAP lookup task
     */
    public static final String TASK_LDAP_LOOKUP = "LDAPLookup";

    /** Variable board task */
    public static final String TASK_VARIABLE_BOARD = "VariableBoard";

    /**
     * VARIABLE_FORMAT_MATCHER Matcher string for variables
     */
    public static final String VARIABLE_FORMAT_MATCHER = "(.*)%%([#\\^$@])\\[([^\\]]*)\\](.*)";

    /**
     * VARIABLE_FORMAT_SYSTEM System variable format
     */
    public static final String VARIABLE_FORMAT_SYSTEM = "(.*)%%#\\[([^\\]]*)\\](.*)\n*";
    /**
     * VARIABLE_FORMAT_RESOURCE Resource variable format
     */
    public static final String VARIABLE_FORMAT_RESOURCE = "(.*)%%\\^\\[([^\\]]*)\\](.*)\n*";
    /**
     * VARIABLE_FORMAT_SETTING Setting variable format
     */
    public static final String VARIABLE_FORMAT_SETTING = "(.*)%%\\@\\[([^\\]]*)\\](.*)\n*";
    /**
     * VARIABLE_FORMAT_USER User variable format
     */
    public static final String VARIABLE_FORMAT_USER = "(.*)%%\\$\\[([^\\]]*)\\](.*)";

    /**
     * VARIABLE_TYPE enum for variable types
     **/
    public enum VARIABLE_TYPE {
        /** System variable - e.g. %%#[Workflow Name] */
        SYSTEM(VARIABLE_FORMAT_SYSTEM, "%%#[{0}]"),

        /** Resource variable - e.g. %%^[LDAPlookup] */
        RESOURCE(VARIABLE_FORMAT_RESOURCE, "%%^[{0}]"),

        /** Setting variable - e.g. %%@[!exportdir] */
        SETTING(VARIABLE_FORMAT_SETTING, "%%@[{0}]"),

        /** User variable - e.g. %%$[My Variable] */
        USER(VARIABLE_FORMAT_USER, "%%$[{0}]");


        /**
         * Regular expression from the VARIABLE_FORMAT_* constants; group 1 is the text before the
         * token, group 2 the name inside the brackets, group 3 the text after.
         */
        private final String _format;
        /**
         * MessageFormat pattern; {0} is replaced by the variable name, so SYSTEM with "Workflow
         * Name" yields "%%#[Workflow Name]".
         */
        private final String _messageFormat;

        /**
         * @param format
         *            regular expression for use in matching each type
         * @param messageFormat
         *            string message for error display
         */
        private VARIABLE_TYPE(String format, String messageFormat) {
            // Both values are fixed per constant at enum creation and never change afterwards.
            _format = format;
            _messageFormat = messageFormat;
        }

        /**
         * @return the regular expression for use in matching each type
         */
        public String getFormat() {
            // The SYSTEM, RESOURCE and SETTING patterns also allow trailing newlines, the USER
            // pattern does not.
            return _format;
        }

        /**
         * @return the string message for error display
         */
        public String getMessageFormat() {
            // Intended for MessageFormat, so a literal single quote in a pattern would need
            // doubling.
            return _messageFormat;
        }
    }

    /** Variable marker - 'OBJECT REPLACEMENT CHARACTER'*/
    public static final String VARIABLE_MARKER = "\uFFFC";

    /** System task id */
    public static final String SYSTEM_TASK_ID = "system";
    /** System task type */
    public static final String SYSTEM_TASK_TYPE = "System";
    /** Resource task id */
    public static final String RESOURCE_TASK_ID = "resourceLoader";
    /** Resource task type */
    public static final String RESOURCE_TASK_TYPE = "ResourceLoader";
    /** Setting task id */
    public static final String SETTING_TASK_ID = "settingLoader";
    /** Setting task type */
    public static final String SETTING_TASK_TYPE = "SettingLoader";

    // System Variables:

    /** Name of custom job system variable */
    public static final String SYSVAR_CUSTOMJOB = "customJob";
    /**
     * yyyy/MM/DD time system variable
     */
    public static final String SYSVAR_DATETIME_yyyy_MM_DD_time_HH_mm_ss_milli
            = "time";
    /**
     * yyyy/MM/DD system variable
     */
    public static final String SYSVAR_DATETIME_yyyy_MM_DD =
            "time_yyyy_MM_DD";
    /** MM/DD/yyyy system variable */
    public static final String SYSVAR_DATETIME_MM_DD_yyyy =
            "time_MM_DD_yyyy";
    /** DD/MM/yyyy system variable */
    public static final String SYSVAR_DATETIME_DD_MM_yyyy =
            "time_DD_MM_yyyy";
    /** HH:mm:ss system variable */
    public static final String SYSVAR_DATETIME_HH_mm_ss =
            "time_HH_mm_ss";
    /** Hostname system variable */
    public static final String SYSVAR_HOSTNAME = "hostname";
    /** IP address system variable */
    public static final String SYSVAR_IPADDRESS = "ipAddr";
    /**
     * Device model system variable
     */
    public static final String SYSVAR_MODEL = "model";

    /**
     * The system variable identifies the current user authenticated to the MFP.
     */
    public static final String SYSVAR_USERID = "userid";

    /**
     * The system variable identifies a source of pages for the workflow.
     */
    public static final String SYSVAR_PAGES = "pages";
    /**
     * Black and white pages variable
     */
    public static final String SYSVAR_MONOPAGES = "monopages";
    /** Color pages variable */
    public static final String SYSVAR_COLORPAGES = "colorpages";
    /** Number of pages variable */
    public static final String SYSVAR_TOTALPAGES = "totalpages";
    /** Serial number system variable */
    public static final String SYSVAR_SERIALNUMBER = "serialnumber";
    /** Asset tag system variable */
    public static final String SYSVAR_ASSETTAG = "assettag";
    /** Base firmware system variable */
    public static final String SYSVAR_BASEFIRMWARE = "basefirmware";
    /** Contact name system variable */
    public static final String SYSVAR_CONTACTNAME = "contactname";
    /** Location system variable */
    public static final String SYSVAR_LOCATION = "location";
    /** Install date system variable */
    public static final String SYSVAR_INSTALLDATE = "installdate";
    
    /** Workflow descriptor **/
    /** Application description */
    public static final String WORKFLOW_DESC = "appDesc";
    /** Application name */
    public static final String WORKFLOW_NAME = "appName";
    /** Application ID */
    public static final String WORKFLOW_ID = "appId";
    /** Application shortcut ID */
    public static final String WORKFLOW_SHORTCUT = "appShortcut";
    /** Default application shortcut ID */
    public static final String WORKFLOW_SHORTCUT_DEFAULT = "-1";
    /** Application vendor email */
    public static final String WORKFLOW_VENDOR_EMAIL = "vendorEmail";
    /** Application vendor name */
    public static final String WORKFLOW_VENDOR_NAME = "vendorName";
    /** Application vendor phone number */
    public static final String WORKFLOW_VENDOR_PHONE = "vendorPhone";
    /** Application vendor website */
    public static final String WORKFLOW_VENDOR_WEBSITE = "vendorWebsite";
    /** Installation prefix */
    public static final String WORKFLOW_VENDOR_PREFIX = "vendorPrefix";
    /** Application version */
    public static final String WORKFLOW_VERSION = "version";
    /** Icon for web interface */
    public static final String WORKFLOW_WEB_ICON = "webImage";
    /** Icon for down level MFP interface */
    public static final String WORKFLOW_WELCOME_DN_ICON = "welcomeDnIcon";
    /** Icon for up level MFP interface */
    public static final String WORKFLOW_WELCOME_UP_ICON = "welcomeUpIcon";
    /** Icon for up level pride MFP interface */
    public static final String WORKFLOW_WELCOME_PRIDE_ICON = "welcomePrideIcon";
    /** Platform designator */
    public static final String WORKFLOW_PLATFORM = "platform";
    /**
     * Keys under which solution expiration and savability settings are stored in the workflow
     * descriptor.
     */
    public static final String SOLUTION_EXPIRATION_DATE = "solutionExpirationDate";
    public static final String SOLUTION_EXPIRATION_MESSAGE = "solutionExpirationMessage";
    public static final String SOLUTION_EXPIRATION_ENABLED = "solutionExpirationEnabled";
    public static final String SOLUTION_IS_SAVABLE = "isSolutionSavable";
    /**
     * Descriptor key for the mobile network restriction setting.
     */
    public static final String MOBILE_NETWORK_RESTRICTION = "mobileNetworkRestriction";
    
    /** Default platform. */
    public static final Platform DEFAULT_PLATFORM = Platform.MFP;
    
    /** Storage key for the license string */
    public static final String LICENSE_STRING_KEY = "SolutionComposerLicenseKey";
    /**
     * Preferences key remembering the platform last chosen, read back to preselect it.
     */
    public static final String LAST_PLATFORM_PREFERENCES_KEY = "LastUsedPlatform";
    

    /** Number of days before license expiration in which a warning is shown */
    public static final int LICENSE_EXPIRATION_WARNING_WINDOW_IN_DAYS = 30;

    /**
     * Mutable list built once; any caller that modifies it changes the shared value for all users.
     */
    public static final List<Integer> OEM_DEVICE_IDS_SUPPORTED = Lists.newArrayList(0, 2, 13, 10, 19);
}
