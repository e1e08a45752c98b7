package com.dranotia.es.wfb.model;

/**
 * The set of known 'intents' of SM variables 
 */
public enum VariableIntent {

    /**
     * Defaults to plain strings; DOCUMENT marks variables the user means to hold documents.
     */
    STANDARD,    //The standard meaning of the variables--they are simple strings
    DOCUMENT     //The meaning of the variables, in that the user intends them to represent documents
}
