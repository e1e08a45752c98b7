/*
 * Collects every message key the main sources name, literal arguments of Messages.getString,
 * message ids written as literals and the listed indirect keys, and checks that each resolves to a
 * text; keys named only in comment lines are not counted.
 */
package com.dranotia.es.wfb.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class MessagesTest
{
    /** Literal keys that reach Messages.getString through a helper, a constant or a key prefix. */
    private static final String[] INDIRECT_KEYS = {
        "application.beginHere.label", "branch.start.message", "barcode.dialog.messageToUser",
        "ocr.dialog.messageToUser", "pagebreak.dialog.messageToUser", "pageBreakDialog.column.filename",
        "barcode.template.management.DELETE.title", "barcode.template.management.DELETE.message",
        "barcode.template.management.DUPLICATE.title", "barcode.template.management.DUPLICATE.message",
        "confirmAction.replaceExisting", "confirmAction.replaceExisting.question",
        "confirmAction.saveChanges", "confirmAction.saveChanges.question",
        "deploy.dialog.title.direct", "deploy.dialog.title.file", "deploy.to.printer.cancel.msg",
        "deploy.to.printer.error.msg", "deploy.to.printer.successful.msg",
        "file.deployFiles", "file.wkDeployFiles", "menu.help.support.version.format.log.label",
        "menu.help.support.version.format.txt.label", "menu.help.support.version.format.xml.label",
        "panel.design.label.mfp", "panel.design.label.mobile", "panel.palette.label.mfp",
        "panel.palette.label.mobile", "passwordEditor.tooltip.variableControl",
        "property.barcodeRead.barcodeEnable.label", "property.barcodeRead.appendBarcodeToFilename.label",
        "property.barcodeRead.firstPage.title", "property.barcodeRead.otherPage.title",
        "property.tooltip.barcodeRead.barcodeEnable", "property.tooltip.barcodeRead.appendBarcodeToFilename",
        "property.pageGroup.enable.label", "property.tooltip.pagegroup.pageGroup.enable",
        "toolbar.expandAll", "toolbar.collapseAll", "toolbar.createDestination", "toolbar.deleteDestination",
        "toolbar.insertVariable", "toolbar.usePrinterSetting", "usePrinterSetting.label",
        "simulation.info.not.available" };

    /**
     * A literal argument of Messages.getString, or a message id that the model, the deploy and the
     * simulator code write as a literal and look up later.
     */
    private static final Pattern KEY = Pattern.compile("Messages\\s*\\.\\s*getString\\(\\s*\"([^\"]+)\"\\s*\\)"
            + "|\"((?:validation|branch\\.source|deploy\\.status|simulation)\\.[\\w.]*\\w)\"");

    @Test
    void everyKeyTheCodeNamesResolves() throws IOException
    {
        // Messages is set up before any lookup below.
        Messages.getInstance();
        // A TreeSet drops keys found more than once and keeps them sorted, so the failure list
        // comes out alphabetical.
        Set<String> keys = new TreeSet<String>(Arrays.asList(INDIRECT_KEYS));
        List<Path> sources;
        // The path is relative, so the test must run with the project root as its working
        // directory; the stream is closed once the list is built.
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java")))
        {
            // ResId also declares keys that no code reads.
            sources = files.filter(p -> p.toString().endsWith(".java") && !p.endsWith("ResId.java"))
                    .collect(Collectors.toList());
        }
        for (Path source : sources)
        {
            List<String> code = new ArrayList<String>();
            for (String line : Files.readAllLines(source))
            {
                String trimmed = line.trim();
                // Lines that start as a comment or Javadoc line are dropped, so keys named only in
                // comments are not counted; a comment after code on the same line is still
                // scanned.
                if (!trimmed.startsWith("//") && !trimmed.startsWith("*") && !trimmed.startsWith("/*"))
                {
                    code.add(line);
                }
            }
            // The kept lines are joined with newlines, so a getString call split over lines still
            // matches, as the pattern allows whitespace, newlines included, around its parts.
            Matcher matcher = KEY.matcher(String.join("\n", code));
            while (matcher.find())
            {
                // Only one alternative matches at a time: Messages.getString("menu.debug") fills
                // the first group with menu.debug, while a bare literal such as
                // "simulation.info.not.available" fills the second.
                keys.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
            }
        }

        // A key counts as unresolved when getString gives it back wrapped in # signs, e.g.
        // #menu.debug# for menu.debug.
        List<String> unresolved = keys.stream().filter(k -> Messages.getString(k).equals("#" + k + "#"))
                .collect(Collectors.toList());
        // Comparing with an empty list reports every unresolved key at once.
        assertEquals(new ArrayList<String>(), unresolved);
    }
}
