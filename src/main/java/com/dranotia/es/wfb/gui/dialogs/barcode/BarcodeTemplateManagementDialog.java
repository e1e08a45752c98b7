/*
 * Shows a resizable dialog that lists every template in the barcode template registry in a
 * checkable table, and lets the user delete checked templates or add new ones from a local file or
 * from a settings file fetched by printer address. Both add paths hand an input stream to
 * processPrinterSettingsFile, which asks the user about duplicates before registering and then
 * rebuilds the table. Deletion is bound to the OK button id and handled in buttonPressed, which
 * keeps the dialog open. The registry singleton is the shared state, and the table is only ever
 * rebuilt from it rather than edited row by row.
 */
package com.dranotia.es.wfb.gui.dialogs.barcode;

import com.google.common.collect.Lists;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;
import com.dranotia.es.wfb.model.PrinterSettingsFileRetriever;
import com.dranotia.es.wfb.model.UcfConverter;
import com.dranotia.es.wfb.model.UcfUtil;
import com.dranotia.es.wfb.model.Utility;
import com.dranotia.es.wfb.model.barcode.BarcodeTemplate;
import com.dranotia.es.wfb.model.barcode.BarcodeTemplateFileProcessor;
import com.dranotia.es.wfb.model.barcode.BarcodeTemplateRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class BarcodeTemplateManagementDialog extends Dialog
{
	/**
	 * Used as both the minimum and the initial shell size in configureShell, so the dialog opens
	 * at 500 by 400 pixels and cannot be shrunk below that.
	 */
	private static final int MIN_WINDOW_HEIGHT = 400;
	private static final int MIN_WINDOW_WIDTH = 500;

	private Composite _dialogArea;

	private Composite _parentComposite;

	private GridLayout _layout;

	/**
	 * Holds the template file path; Browse fills it, Apply reads it, and it is cleared after a
	 * successful registration.
	 */
	private Text _templateFileText;
	/**
	 * Address passed to PrinterSettingsFileRetriever when Retrieve is pressed; blank input is
	 * ignored.
	 */
	private Text _printerAddressText;

	private Table _templateDisplay;
	
	/**
	 * Created in createButtonsForButtonBar, which JFace runs after createDialogArea, so it is
	 * still null while the table is built; only listeners and buttonPressed use it, and they run
	 * later.
	 */
	private Button _deleteTemplatesButton;

	public BarcodeTemplateManagementDialog(Shell shell)
	{
		super(shell);
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setMinimumSize(MIN_WINDOW_WIDTH, MIN_WINDOW_HEIGHT);
		newShell.setSize(MIN_WINDOW_WIDTH, MIN_WINDOW_HEIGHT);
		newShell.setText(Messages.getString("barcode.template.management.window.label"));
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{

		_parentComposite = parent;
		// The superclass returns the standard dialog area composite; the widgets below are added
		// to it in call order, which is also their top-to-bottom order in the one-column grid.
		_dialogArea = (Composite) super.createDialogArea(_parentComposite);

		configureDialogLayout();
		addTemplateDisplay();
		addTemplateRetriever();
		addPrinterSettingsFileRetriever();
		return _dialogArea;
	}

	private void addTemplateDisplay()
	{
		// Grabs and fills space in both directions, so the table takes all the height left over by
		// the two groups below it when the shell is resized.
		GridData data = new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 1, 1);
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;


		Label label = new Label(_dialogArea, SWT.NONE);
		label.setText(Messages.getString("barcode.template.management.templates.display.label"));

		// SWT.CHECK gives each row a check box; getSelectedBarcodeTemplates returns the checked
		// rows, not the highlighted ones.
		_templateDisplay = new Table(_dialogArea, SWT.CHECK | SWT.MULTI | SWT.FULL_SELECTION);
		_templateDisplay.setLinesVisible(true);
		_templateDisplay.setHeaderVisible(true);
		_templateDisplay.setLayoutData(data);

		// Column 0 holds the template name, which getSelectedBarcodeTemplates reads back to look
		// the template up; column 1 holds the barcode info.
		List<String> headers = Lists.newArrayList(Messages.getString("barcode.template.management.template.name.label"), Messages.getString("barcode.template.management.template.barcodeInfo.label"));

		TableColumn column;

		for (String header : headers)
		{
			column = new TableColumn(_templateDisplay, SWT.NONE);
			column.setText(header);
		}
		
		// A CHECK table also fires selection events when a box is toggled, so the Delete button
		// state follows every check change.
		_templateDisplay.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				enableDisableDeleteTemplateButton();
				super.widgetSelected(selectionEvent);
			}
		});

		populateTemplateDisplay();
	}

	private void enableDisableDeleteTemplateButton() {
		ArrayList<BarcodeTemplate> selectedTemplates = getSelectedBarcodeTemplates();
		_deleteTemplatesButton.setEnabled(!selectedTemplates.isEmpty());
	}
	
	private void populateTemplateDisplay()
	{
		// Clearing first makes the table a fresh copy of the registry, so rows for removed
		// templates disappear and names are not listed twice.
		_templateDisplay.removeAll();
		for (BarcodeTemplate template : BarcodeTemplateRegistry.getInstance().getAllTemplates())
		{
			TableItem item = new TableItem(_templateDisplay, SWT.NONE);
			item.setText(0, template.getName());
			item.setText(1, template.getBarcodeInfo());
		}

		// Packs each column to fit its widest text, which can change with every rebuild.
		refreshColumnSizes();
	}

	private void refreshColumnSizes()
	{
		for (int i = 0; i < _templateDisplay.getColumnCount(); i++)
		{
			_templateDisplay.getColumn(i).pack();
		}
	}

	private void addTemplateRetriever()
	{
		GridData groupGridData = new GridData(GridData.FILL, GridData.CENTER, false, false, 1, 1);
		groupGridData.grabExcessHorizontalSpace = true;
		Group uploadGroup = new Group(_dialogArea, SWT.DEFAULT);
		// Three columns put the path field and both buttons on one row.
		uploadGroup.setLayout(new GridLayout(3, false));
		uploadGroup.setLayoutData(groupGridData);
		uploadGroup.setText(Messages.getString("barcode.template.management.addTemplates.group.label"));

		GridData data = new GridData(GridData.FILL, GridData.CENTER, false, false, 1, 1);
		data.grabExcessHorizontalSpace = true;

		_templateFileText = new Text(uploadGroup, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
		_templateFileText.setLayoutData(data);

		Button button = new Button(uploadGroup, SWT.PUSH);
		button.setText(Messages.getString("file.browse"));
		button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent selectionEvent)
			{
				FileDialog dialog = new FileDialog(_parentComposite.getShell(), SWT.NONE);
				String path = dialog.open();
				// A null path means the file dialog was cancelled; a path that is not a regular
				// file, such as a directory, is also ignored.
				if (path != null)
				{
					File file = new File(path);
					if (file.isFile())
						displaySelectedFile(file.toString());
				}
			}
		});
		
		Button applyButton = new Button(uploadGroup, SWT.PUSH);
		applyButton.setText(Messages.getString("button.label.apply"));
        new WBToolTip(applyButton, Messages.getString("barcode.template.management.tooltip.applyButton"));
        // Apply reads the text field as it stands, so a path typed by hand works as well as one
        // chosen with Browse.
        applyButton.addSelectionListener(new ApplyButtonSelectionListener());
	}
	
	private void addPrinterSettingsFileRetriever()
	{
		GridData groupGridData = new GridData(GridData.FILL, GridData.CENTER, false, false, 1, 1);
		groupGridData.grabExcessHorizontalSpace = true;
		Group uploadGroup = new Group(_dialogArea, SWT.DEFAULT);
		uploadGroup.setLayout(new GridLayout(3, false));
		uploadGroup.setLayoutData(groupGridData);
		uploadGroup.setText(Messages.getString("barcode.template.management.printerAddTemplates.group.label"));

		GridData data = new GridData(GridData.FILL, GridData.CENTER, false, false, 1, 1);
		data.grabExcessHorizontalSpace = true;

		_printerAddressText = new Text(uploadGroup, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
		_printerAddressText.setLayoutData(data);

		Button button = new Button(uploadGroup, SWT.PUSH);
		button.setText(Messages.getString("button.retrieve"));
		button.addSelectionListener(new RetrieveSettingsFileSelectionListener());
	}
	
	/**
	 * Lists each template name as an italic bulleted line under a three-button question whose
	 * title and message keys contain the enum name, for example
	 * barcode.template.management.DELETE.title. Returns true only when the button at index 0 is
	 * pressed; any other return value counts as a refusal.
	 */
	private boolean confirmActionWithUser(final ConfirmationType confirmationType, Collection<BarcodeTemplate> templates)
	{
		final int lineCount = templates.size();
		final StyleRange[] styleRanges = new StyleRange[lineCount];
		// Every indent stays 0; the array only feeds setLineIndent below.
		final int[] lineIndents = new int[lineCount];

		final StringBuffer confirmationMessage = new StringBuffer();
		int currentPosition = confirmationMessage.length();
		Iterator<BarcodeTemplate> duplicatesIterator = templates.iterator();
		// Each range starts at the running offset and counts its newline: names A and BC give
		// ranges starting at 0 with length 2 and at 2 with length 3.
		for (int i = 0; duplicatesIterator.hasNext() ; i++)
		{
			BarcodeTemplate barcodeTemplate = duplicatesIterator.next();
			
			String newLine = barcodeTemplate.getName() + "\n";
			StyleRange styleRange = new StyleRange(currentPosition, newLine.length(), GuiConstants.COLOR_TEXT, GuiConstants.COLOR_TASK_CONTROL_BACKGROUND, SWT.ITALIC);
			styleRange.underline = false;
			
			lineIndents[i] = 0;
			styleRanges[i] = styleRange;
			currentPosition += newLine.length();
			confirmationMessage.append(newLine);
		}

		MessageDialog messageDialog = new MessageDialog(getShell(), Messages.getString("barcode.template.management." + confirmationType + ".title"), null, Messages.getString("barcode.template.management." + confirmationType + ".message"), MessageDialog.QUESTION,
				GuiConstants.BUTTONS_YES_NO_AND_CANCEL_LABELS, 0)
		{
			protected void configureShell(Shell shell)
			{
				shell.setLayout(new GridLayout());
			}

			protected Control createCustomArea(Composite parent)
			{
				StyledText templateList = new StyledText(parent, SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY | SWT.MULTI);
				StyleRange bulletStyle = new StyleRange();
				// Reserves 40 pixels of width for each bullet glyph.
				bulletStyle.metrics = new GlyphMetrics(0, 0, 40);
				bulletStyle.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
				
				templateList.setLineSpacing(2);
				templateList.setText(confirmationMessage.toString());

				// Line i of the text is template i, so the style, indent and bullet arrays share
				// one index, and lineCount equals the number of lines appended above.
				for (int line = 0; line < lineCount; line++)
				{
					templateList.setStyleRange(styleRanges[line]);
					templateList.setLineIndent(line, 1, lineIndents[line]);
					templateList.setLineBullet(line, 1, new Bullet(bulletStyle));
				}

				GridData layoutDataForDuplicatesList = new GridData();
				layoutDataForDuplicatesList.horizontalAlignment = GridData.FILL;
				layoutDataForDuplicatesList.grabExcessHorizontalSpace = true;
				templateList.setLayoutData(layoutDataForDuplicatesList);
				
				return templateList;
			}
		};

		int response = messageDialog.open();
		return response == 0;
	}

	private void displaySelectedFile(String file)
	{
		_templateFileText.setText(file);
		_templateFileText.setEditable(true);
	}

	@Override
	protected boolean isResizable()
	{
		return true;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// The delete action reuses OK_ID; buttonPressed handles that id itself and never calls the
		// superclass, so deleting does not close the dialog. It starts disabled because nothing is
		// checked when the table first appears.
		_deleteTemplatesButton = createButton(parent, IDialogConstants.OK_ID, Messages.getString("barcode.template.management.deleteTemplates.button.label"), false);
		_deleteTemplatesButton.setEnabled(false);
        new WBToolTip(_deleteTemplatesButton, Messages.getString("barcode.template.management.tooltip.deleteButton"));

		createButton(parent, IDialogConstants.CANCEL_ID, Messages.getString("button.label.close"), false);
	}

	private void configureDialogLayout()
	{
		_layout = new GridLayout(1, true);
		_dialogArea.setLayout(_layout);
	}

	/**
	 * Notifies that the button with the given id was pressed.
	 * This method is internal to the framework; subclasses should not call this method.
	 * 
	 * @param buttonId the id of the button that was pressed (see IDialogConstants.*_ID constants)
	 */
	@Override
	protected void buttonPressed(int buttonId)
	{
		if (buttonId == IDialogConstants.OK_ID)
		{
			ArrayList<BarcodeTemplate> templatesToDelete = getSelectedBarcodeTemplates();

            // With nothing checked there is no prompt and no change.
            if (!templatesToDelete.isEmpty()) {
                boolean continueWithDelete = confirmActionWithUser(ConfirmationType.DELETE, templatesToDelete);

                if (continueWithDelete) {
                    // Templates are removed by name, one registry call each.
                    for (BarcodeTemplate template : templatesToDelete) {
                        BarcodeTemplateRegistry.getInstance().removeTemplate(template.getName());
                    }

                    // Rebuilds from the registry, then disables the button, since the rebuilt rows
                    // come back unchecked.
                    _templateDisplay.removeAll();
                    populateTemplateDisplay();
                    enableDisableDeleteTemplateButton();
                }
            }
		}

		// Closes directly; the superclass handling is not called for this id either.
		if (buttonId == IDialogConstants.CANCEL_ID)
		{
			close();
		}
	}

	/**
	 * Walks every row and collects the registry template named by each checked row; getText() with
	 * no index returns column 0. The list is empty when nothing is checked.
	 */
	private ArrayList<BarcodeTemplate> getSelectedBarcodeTemplates() {
		TableItem[] items = _templateDisplay.getItems();
		ArrayList<BarcodeTemplate> templatesToDelete = new ArrayList<BarcodeTemplate>();

		for (TableItem item : items)
		{
			if (item.getChecked())
			{
				String templateName = item.getText();
                BarcodeTemplate template = BarcodeTemplateRegistry.getInstance().getTemplate(templateName);
				templatesToDelete.add(template);
			}
		}
		return templatesToDelete;
	}

	/**
	 * Parses the stream with BarcodeTemplateFileProcessor and asks the user to confirm when the
	 * processor reports duplicates, then registers the templates and refreshes the table. Any
	 * Throwable from parsing, confirming or registering shows the upload error dialog. The stream
	 * is closed here in every case, so callers hand over ownership of it.
	 */
	private void processPrinterSettingsFile(final InputStream stream) 
	{
		try {
			BarcodeTemplateFileProcessor barcodeTemplateFileProcessor = new BarcodeTemplateFileProcessor(stream);
			Collection<BarcodeTemplate> duplicates = barcodeTemplateFileProcessor.getDuplicates();
			System.out.println("Found " + duplicates.size() + " duplicate templates");
			// With no duplicates the templates are registered without asking.
			boolean registerTemplates = true;
			
			if (!duplicates.isEmpty()) {
				registerTemplates = confirmActionWithUser(ConfirmationType.DUPLICATE, duplicates);
			}
			
			if (registerTemplates) {
				barcodeTemplateFileProcessor.registerTemplates();
				populateTemplateDisplay();
				
				// clear UI afterwards
				_templateFileText.setText("");
			}
		} catch (Throwable e) {
			showUploadErrorToUser();
			e.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void showUploadErrorToUser() {
		MessageDialog messageDialog = new MessageDialog(getShell(),
														Messages.getString("barcode.template.management.upload.error.title"),
														null,
														Messages.getString("barcode.template.management.upload.error.message"),
														MessageDialog.ERROR,
														GuiConstants.BUTTON_OK_LABEL,
														0);
		messageDialog.open();
	}

	/**
	 * Fetches the settings file for the typed printer address, passes it to
	 * UcfUtil.modifySettingsFile with a backslash and a forward slash, then hands a stream on it
	 * to processPrinterSettingsFile, which closes it. An IOException caught here is only printed
	 * to standard output, and the user sees no error dialog.
	 */
	class RetrieveSettingsFileSelectionListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent event) {
			String printerAddress = _printerAddressText.getText();
			if(!StringUtils.isBlank(printerAddress)){
				try {
					File fetchSettingsFile = PrinterSettingsFileRetriever.fetchSettingsFile(printerAddress);
					UcfUtil.modifySettingsFile(fetchSettingsFile, "\\", "/");
					InputStream stream = new FileInputStream(fetchSettingsFile);
					processPrinterSettingsFile(stream);
				} catch (IOException e) {
					System.out.println(e);
				}         
			}       
		}
	}

	/**
	 * Loads the file named in the template text field. Two streams are opened on it because
	 * UcfUtil.isUcfFormat reads from one; the other, still at its start, is processed directly
	 * when the file is already UCF, or else converted with UcfConverter.toUcfFile, and the
	 * converted file is processed.
	 */
	class ApplyButtonSelectionListener extends SelectionAdapter
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            loadAndRegisterTemplates();
        }

        private void loadAndRegisterTemplates()
        {
            final String filename = _templateFileText.getText();
            if (!StringUtils.isBlank(filename))
	        {
	            // Applies the same backslash and forward slash step that the retrieve path runs
	            // before the file is opened.
	            UcfUtil.modifySettingsFile(new File(filename), "\\", "/");

	            FileInputStream fileInputStream = null;
	            FileInputStream fileInputStreamForUcf = null;
	            try
	            {
	                fileInputStream = new FileInputStream(filename);
	                fileInputStreamForUcf = new FileInputStream(filename);
	                
	                if (UcfUtil.isUcfFormat(fileInputStreamForUcf))
	                	processPrinterSettingsFile(fileInputStream);
	                else
	                	processPrinterSettingsFile(new FileInputStream(UcfConverter.toUcfFile(fileInputStream)));
	            }
	            catch (Throwable e)
	            {
	                showUploadErrorToUser();
	                e.printStackTrace();
	            }
	            finally
	            {
	            	// Closes both streams whichever branch ran; the stream on a converted file is
	            	// closed only inside processPrinterSettingsFile.
	            	Utility.closeStream(fileInputStream);
	            	Utility.closeStream(fileInputStreamForUcf);
	            }
	        }
        }
    }

}
