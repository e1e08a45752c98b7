/*
 * Tests the barcode template management dialog. Each test starts with an emptied template registry
 * and a freshly opened dialog; both are cleared and closed again afterwards. Templates come in two
 * ways. apply writes a settings file to a temp folder, puts its path into the first Text and
 * presses Apply. retrieveFrom starts a local HttpServer, puts its host and port into the second
 * Text and presses Retrieve. listed reads the table back as "name=barcode" strings, and
 * confirmNext answers the next confirmation with Yes while recording the names it showed.
 */
package com.dranotia.es.wfb.gui.dialogs.barcode;

import static com.dranotia.es.wfb.gui.MainWindowFixture.findAll;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.MainWindowFixture;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.barcode.BarcodeTemplateRegistry;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tools > Barcode Templates: import from a settings file or a printer, confirm duplicates, delete. Needs a display. */
class BarcodeTemplateManagementDialogTest
{
    /**
     * Settings in the `key "value"` line form: a counter and two templates, expected in the table
     * as Invoice=Code128 and Order=QR.
     */
    private static final String UCF = "esf.barcodeService.templateCounter \"2\"\n"
            + "esf.barcodeService.inst.1.templateName \"Invoice\"\nesf.barcodeService.inst.1.barcodeInfo \"Code128\"\n"
            + "esf.barcodeService.inst.2.templateName \"Order\"\nesf.barcodeService.inst.2.barcodeInfo \"QR\"\n";

    /**
     * The XML form repeats Order with another barcode type and adds Receipt, so importing it after
     * UCF raises one duplicate confirmation.
     */
    private static final String XML_SETTINGS = "<settings><app name=\"barcodeService\">"
            + "<global><setting name=\"templateCounter\">2</setting></global>"
            + "<instance><setting name=\"templateName\">Order</setting><setting name=\"barcodeInfo\">DataMatrix</setting>"
            + "<setting name=\"templateId\">1</setting></instance>"
            + "<instance><setting name=\"templateName\">Receipt</setting><setting name=\"barcodeInfo\">PDF417</setting>"
            + "<setting name=\"templateId\">2</setting></instance></app></settings>";

    /**
     * JUnit gives each test a new temporary folder and deletes it afterwards.
     */
    @TempDir
    Path folder;

    private BarcodeTemplateManagementDialog dialog;

    @BeforeEach
    void open()
    {
        // Cleared before the dialog opens, so its table starts empty whatever earlier tests left
        // in the singleton.
        BarcodeTemplateRegistry.getInstance().clear();
        dialog = new BarcodeTemplateManagementDialog(MainWindowFixture.shell());
        dialog.setBlockOnOpen(false);
        dialog.open();
    }

    @AfterEach
    void close()
    {
        dialog.close();
        BarcodeTemplateRegistry.getInstance().clear();
    }

    private Text text(int index)
    {
        // Index 0 is the settings file path and index 1 the printer address, as apply and
        // retrieveFrom use them.
        return (Text) findAll(dialog.getShell(), Text.class::isInstance).get(index);
    }

    private static void press(Shell shell, String label)
    {
        // Clicks the first button in the shell with exactly this text; get(0) throws if there is
        // none.
        findAll(shell, c -> c instanceof Button && ((Button) c).getText().equals(label)).get(0)
                .notifyListeners(SWT.Selection, new Event());
    }

    private List<String> listed()
    {
        List<String> names = new ArrayList<String>();
        for (TableItem item : ((Table) findAll(dialog.getShell(), Table.class::isInstance).get(0)).getItems())
        {
            // Column 0 holds the template name and column 1 its barcode info.
            names.add(item.getText(0) + "=" + item.getText(1));
        }
        return names;
    }

    private void apply(String fileName, String contents) throws IOException
    {
        // Files.writeString returns the path it wrote, so the field gets the file's full path.
        text(0).setText(Files.writeString(folder.resolve(fileName), contents).toString());
        press(dialog.getShell(), Messages.getString("button.label.apply"));
    }

    /** Presses Yes on the next confirmation and returns the names it listed once it has been answered. */
    private static StringBuilder confirmNext()
    {
        StringBuilder listed = new StringBuilder();
        // The builder is filled only when the dialog opens later, so the caller must read it after
        // the action that triggers it; read earlier it is empty.
        MainWindowFixture.onNextDialog(shell -> {
            listed.append(((StyledText) findAll(shell, StyledText.class::isInstance).get(0)).getText());
            // Entry 0 of the labels is the Yes button.
            press(shell, GuiConstants.BUTTONS_YES_NO_AND_CANCEL_LABELS[0]);
        });
        return listed;
    }

    @Test
    void importsUcfAndXmlSettingsReplacesConfirmedDuplicatesAndDeletesCheckedTemplates() throws IOException
    {
        apply("settings.ucf", UCF);
        assertEquals(List.of("Invoice=Code128", "Order=QR"), listed());

        StringBuilder duplicates = confirmNext();
        apply("settings.xml", XML_SETTINGS);
        // Only Order is in both files, so it is the one name listed. After Yes, DataMatrix
        // replaces QR and Receipt is added.
        assertEquals("Order\n", duplicates.toString());
        assertEquals(List.of("Invoice=Code128", "Order=DataMatrix", "Receipt=PDF417"), listed());

        Table table = (Table) findAll(dialog.getShell(), Table.class::isInstance).get(0);
        // Rows 0 and 2 are Invoice and Receipt in the listed order. The Selection event lets the
        // dialog notice the checks before Delete is pressed.
        table.getItem(0).setChecked(true);
        table.getItem(2).setChecked(true);
        table.notifyListeners(SWT.Selection, new Event());
        StringBuilder deleted = confirmNext();
        press(dialog.getShell(), Messages.getString("barcode.template.management.deleteTemplates.button.label"));
        // The confirmation lists the checked names one per line, in table order.
        assertEquals("Invoice\nReceipt\n", deleted.toString());
        assertEquals(List.of("Order=DataMatrix"), listed());
    }

    @Test
    void aFileWithoutTemplatesIsReportedAsAnUploadError() throws IOException
    {
        // One-element array for the lambda; the error dialog is closed without any answer.
        String[] message = new String[1];
        MainWindowFixture.onNextDialog(shell -> {
            message[0] = shell.getText();
            shell.close();
        });
        apply("notes.txt", "hello=world\n");

        assertEquals(Messages.getString("barcode.template.management.upload.error.title"), message[0]);
        // The rejected file must add no template.
        assertTrue(listed().isEmpty());
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException
    {
        byte[] bytes = body.getBytes(UTF_8);
        // For 200 the length is the body size. -1 tells HttpServer that no body follows, so the
        // 403 reply carries none.
        exchange.sendResponseHeaders(status, status == 200 ? bytes.length : -1);
        if (status == 200)
        {
            exchange.getResponseBody().write(bytes);
        }
        // Closing the exchange ends the response and frees the connection.
        exchange.close();
    }

    private List<String> retrieveFrom(HttpServer printer)
    {
        // The server runs only around the press and stops with no delay, so the retrieval must
        // finish before press returns.
        printer.start();
        try
        {
            // The port is read back because the server bound to port 0, letting the system pick a
            // free one.
            text(1).setText("127.0.0.1:" + printer.getAddress().getPort());
            press(dialog.getShell(), Messages.getString("button.retrieve"));
        }
        finally
        {
            printer.stop(0);
        }
        return listed();
    }

    @Test
    void retrieveAsksAPrinterWithAnIdentityForItsSettingsWithPostAfterAForbiddenGet() throws IOException
    {
        // The identity answer marks the printer as having an identity. The settings path answers
        // 200 only to a POST with query "filter=esf"; any GET gets 403. The templates therefore
        // show only if the dialog retries with POST.
        HttpServer printer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        printer.createContext("/webservices/vcc/identity", exchange -> reply(exchange, 200, "{\"familyId\":\"7\"}"));
        printer.createContext("/webservices/vcc/ucf", exchange -> reply(exchange,
                "filter=esf".equals(exchange.getRequestURI().getQuery()) && "POST".equals(exchange.getRequestMethod()) ? 200 : 403,
                UCF));

        assertEquals(List.of("Invoice=Code128", "Order=QR"), retrieveFrom(printer));
    }

    @Test
    void retrieveAsksAPrinterWithoutAnIdentityForItsExportedSettingsFile() throws IOException
    {
        HttpServer printer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only the exported-file path exists here; HttpServer answers 404 for any path with no
        // context, including the identity request.
        printer.createContext("/cgi-bin/exportfile/printer/config/secure/settingfileesf.ucf",
                exchange -> reply(exchange, 200, UCF));

        assertEquals(List.of("Invoice=Code128", "Order=QR"), retrieveFrom(printer));
    }
}
