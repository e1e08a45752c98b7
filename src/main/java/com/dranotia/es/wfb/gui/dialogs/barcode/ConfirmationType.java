/*
 * Chooses which title and message texts the confirmation prompt loads.
 */
package com.dranotia.es.wfb.gui.dialogs.barcode;

public enum ConfirmationType
{
    DUPLICATE, DELETE
};
