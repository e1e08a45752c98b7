/*
 * Names the XML elements and attributes of the save-file format as shared string constants. The
 * 1.0 converter reads PROFILE_ELEMENT as the root, EXIT_ELEMENT between tasks and VALUE_ATTRIBUTE
 * on property elements; the others are plain name strings.
 */
package com.dranotia.es.wfb.saveFile;

public class SaveFileConstants {
	public static final String PROFILE_ELEMENT = "Profile";
	public static final String SCRIPT_ELEMENT = "Script";
	public static final String JUMPTO_ELEMENT = "JumpTo";
	public static final String SWITCH_ELEMENT = "Switch";
	public static final String EXIT_ELEMENT = "Exit";
	public static final String CASE_ELEMENT = "case";

	public static final String DEST_ATTRIBUTE = "dest";
	public static final String GOTO_ATTRIBUTE = "goto";
	public static final String VALUE_ATTRIBUTE = "value";
	public static final String RETURN_ATTRIBUTE = "return";
	public static final String VAR_ATTRIBUTE = "var";
	public static final String LABEL_ATTRIBUTE = "label";
	public static final String ID_ATTRIBUTE = "id";
	public static final String PARENT_ID_ATTRIBUTE = "parentId";
	/**
	 * The attribute name is "ids", not "subtaskIds".
	 */
	public static final String SUBTASK_ID_ATTRIBUTE = "ids";
	public static final String USER_LABEL_ATTRIBUTE = "userLabel";
	public static final String CONTROL_NODE_LABEL = "control";
}
