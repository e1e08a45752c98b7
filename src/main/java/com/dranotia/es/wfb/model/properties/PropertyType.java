package com.dranotia.es.wfb.model.properties;

/**
 * Interface describing names for all known standard property types.
 */
public interface PropertyType
{
    /**
     * These strings are matched case-insensitively against element local names by the
     * PropertyFactory handler and are stored as the property's type.
     */
    public static final String BOOLEAN = "boolean"; //$NON-NLS-1$
    public static final String COMPOSITE = "composite"; //$NON-NLS-1$
    public static final String INTEGER = "integer"; //$NON-NLS-1$
    public static final String INTEGER_RANGE = "integerRange"; //$NON-NLS-1$
    public static final String INTEGER_RANGE_ENUM_COMBO = "integerRangeEnumCombo"; //$NON-NLS-1$
    public static final String LIST = "list"; //$NON-NLS-1$
    public static final String PASSWORD = "password"; //$NON-NLS-1$
    public static final String STRING = "string"; //$NON-NLS-1$
    public static final String STRING_ENUM_COMBO = "stringEnumCombo"; //$NON-NLS-1$
    public static final String TEXT = "text"; //$NON-NLS-1$
    public static final String TEXT_ENUM_COMBO = "textEnumCombo"; //$NON-NLS-1$
    public static final String DOCUMENT = "document"; //$NON-NLS-1$
    public static final String DATE = "date"; //$NON-NLS-1$
}
