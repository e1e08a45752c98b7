/*
 * Declares the file operations an implementer provides: open, save, save as, exit, and new for a
 * Platform.
 */
package com.dranotia.es.wfb.gui;

import com.dranotia.es.wfb.model.Platform;

public interface WBFileManager
{
    public void doFileOpen();
    public boolean doFileSave();
    public void doFileSaveAs(boolean nudgeEnabled);
    public boolean doFileExit();
    public void doFileNew(Platform inputPlatform);
}
