/*
 * Builds a resizable dialog that shows license feature status and the host's network MAC
 * addresses, with a field for applying a new license file. createDialogArea stacks four sections
 * in a one-column grid, in creation order: an expiry warning when one is needed, the feature
 * status table, the MAC address table, then the file picker. updateLicenseStatus fills the status
 * table and runs again after Apply, so the rows reflect the newly registered file. The path in the
 * file field is registered through LicenseManager by both the Apply button and OK.
 */
package com.dranotia.es.wfb.gui.dialogs.license;

import com.google.common.collect.Lists;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.license.LicenseManager;
import com.dranotia.es.wfb.model.license.NetworkInfo;
import com.dranotia.es.wfb.model.license.SoCoLicenseFeature;

import java.io.File;
import java.net.SocketException;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class LicenseManagementDialog extends Dialog
{

	/**
	 * Container returned by the base dialog; every section is added to it, so it must be set
	 * before any add method runs.
	 */
	private Composite _dialogArea;
	/**
	 * Kept so the Browse handler can open its file dialog on the same shell.
	 */
	private Composite _parentComposite;
	private GridLayout _layout;

	/**
	 * Path field read by registerLicense; Browse fills it, and the user may also type into it.
	 */
	private Text _licenseFileText;
	/**
	 * Created by addLicenseStatus and refilled by updateLicenseStatus, so it must exist before the
	 * first refresh.
	 */
	private Table _licenseStatusTable;
	
	private Text _licenseStringTextBox;

	public LicenseManagementDialog(Shell parentShell)
	{
		super(parentShell);
	}
	
	@Override
	protected void configureShell(Shell newShell) 
	{
		super.configureShell(newShell);
		// Keeps the window from being shrunk below 400 by 300 pixels, since isResizable lets the
		// user resize it.
		newShell.setMinimumSize(400, 300);
		newShell.setText("License Management");
	}

	@Override
	protected Control createDialogArea (Composite parent)
	{
		_parentComposite = parent;
		// The base class builds the composite, and the one-column layout is set before any section
		// is added, so each section takes its own row in the order of the calls below.
		_dialogArea = (Composite) super.createDialogArea(_parentComposite);
		configureDialogLayout();
		addLicenseExpirationWarning();
		addLicenseStatus();
		addMACAddressTable();
		addLicenseFileSelection();
		return _dialogArea;
	}
	
	@Override
	protected boolean isResizable() 
	{
		return true;
	}
	
	
	private void addLicenseExpirationWarning()
	{
		LicenseManager licenseManager = LicenseManager.getInstance();
		// The warning appears only when the license manager reports a feature expiring within the
		// 30 passed here; otherwise nothing is added and the status label becomes the first row.
		if(licenseManager.hasFeaturesExpiringWithin(30))
		{
			GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false, 1, 1);
			StyledText text = new StyledText(_dialogArea, SWT.READ_ONLY | SWT.WRAP);
			text.setBackground(GuiConstants.COLOR_DESIGN_PANE_DROP_AREA);
			text.setLayoutData(gridData);
			text.setText(Messages.getString("license.expiring.soon"));
			// The style runs from 0 to the message length, so the whole message is drawn bold red
			// over the same background set above.
			text.setStyleRange(new StyleRange(0, text.getText().length(),
					Display.getCurrent().getSystemColor(SWT.COLOR_RED), GuiConstants.COLOR_DESIGN_PANE_DROP_AREA, SWT.BOLD));
		}
	}
	
	private void addLicenseFileSelection()
	{
		
		GridData groupGridData = new GridData(SWT.FILL, GridData.CENTER, false, false, 1, 1);
		Group uploadGroup = new Group(_dialogArea, SWT.DEFAULT);
		uploadGroup.setLayout(new GridLayout(3,false));
		uploadGroup.setLayoutData(groupGridData);
		uploadGroup.setText("Apply License File");
		
		
		GridData data = new GridData(SWT.FILL, GridData.CENTER, false, false, 1, 1);
		data.grabExcessHorizontalSpace = true;
		_licenseFileText = new Text(uploadGroup, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
		_licenseFileText.setLayoutData(data);
		
		
		// Browse button
		Button button = new Button (uploadGroup, SWT.PUSH);
		button.setText("Browse...");
		button.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent selectionEvent)
			{
				FileDialog dialog = new FileDialog(_parentComposite.getShell(),SWT.NONE);
				// open returns null when the user cancels, and only a path naming an existing
				// regular file is copied into the path field.
				String path = dialog.open();
				if (path != null)
				{
					File file = new File(path);
					if (file.isFile())
						displaySelectedFile(file.toString());
				}
			}
		});
		
		Button applyButton = new Button (uploadGroup, SWT.PUSH);
		applyButton.setText("Apply");
		applyButton.addSelectionListener( new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Registering first and refreshing second makes the rows show feature states after
				// the new file has been applied.
				registerLicense();
				updateLicenseStatus();
			}			
		});
	}
	
	private void addLicenseStatus()
	{		
		Label label = new Label(_dialogArea,SWT.NONE);
		label.setText("License Feature Status");
		// FULL_SELECTION highlights whole rows; the columns are created once here, while each
		// refresh replaces only the rows.
		_licenseStatusTable = new Table(_dialogArea, SWT.BORDER | SWT.FULL_SELECTION);

		_licenseStatusTable.setLinesVisible(true);
		_licenseStatusTable.setHeaderVisible(true);
		_licenseStatusTable.setFocus();
		
		List<String> headers = Lists
				.newArrayList(new String[] {
						"Feature", "Status", "Expiration Date", "Message"
				});
		
		for (String header : headers)
		{
			TableColumn column = new TableColumn(_licenseStatusTable, SWT.NONE);
			column.setText(header);
		}
		
		// Fills the rows once at creation; the Apply button calls the same method later.
		updateLicenseStatus();
	}
	
	private void updateLicenseStatus()
	{
		// Clearing first keeps repeated refreshes from stacking duplicate rows.
		_licenseStatusTable.removeAll();
		GridData data = new GridData(SWT.BEGINNING, GridData.CENTER, true, false, 1, 1);
		_licenseStatusTable.setLayoutData(data);

		LicenseManager licenseManager = LicenseManager.getInstance();
		
		// One row per feature constant, in declaration order; each starts as Not Licensed with an
		// empty date and message, and that is what shows if no license manager instance is
		// available.
		for (SoCoLicenseFeature licenseFeature : SoCoLicenseFeature.values())
		{
			final TableItem item = new TableItem (_licenseStatusTable, SWT.NONE);
			item.setText (0, licenseFeature.getDescription());
			String status="Not Licensed";
			String expirationDate="";
			String message = "";

			if(licenseManager!=null)
			{
				expirationDate = licenseManager.getFeatureExpirationDate(licenseFeature);
				// An accessible feature shows Active with no message; otherwise the manager's
				// access exception message explains why. Both cases show the expiration date the
				// manager reports.
				if(licenseManager.hasAccessToFeature(licenseFeature))
				{
					status="Active";
				}
				else
				{
					message = licenseManager.getFeatureAccessExceptionMessage(licenseFeature);
				}
			}
			item.setText(1,status);
			item.setText(2,expirationDate.toUpperCase());
			item.setText(3, message);
		}
		
		// Pack columns so text displays properly
		for(int i = 0; i < _licenseStatusTable.getColumnCount(); i++)
		{
			// Columns are packed after every row is set, so each width fits its longest entry; the
			// table is then resized to the new column widths.
			_licenseStatusTable.getColumn(i).pack();
		}
		_licenseStatusTable.pack();
		_licenseStatusTable.redraw();
	}
	
	private void displaySelectedFile(String file)
	{
		_licenseFileText.setText(file);
		_licenseFileText.setEditable(true);
	}

	private void addMACAddressTable()
	{
		GridData data = new GridData(SWT.BEGINNING, GridData.CENTER, true, false, 1, 1);
		
		Label label = new Label(_dialogArea, SWT.NONE);
		label.setText("Host MAC Addresses");
		// Add Table
		final Table table = new Table(_dialogArea, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(data);
		// The table allows only one selected row, so the handler below copies from the first
		// selection; keyCode is compared with the lowercase c while Ctrl is held, and other keys
		// are ignored.
		table.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent keyEvent)
			{
				// Ctrl+C copies the MAC address of the selected row
				if((keyEvent.stateMask & SWT.CTRL) != 0 && keyEvent.keyCode == 'c')
				{
					TableItem[] items = table.getSelection();
					if(items!=null && items.length > 0)
					{
						TableItem item = items[0];
						String macAddress = item.getText(1);
						Clipboard clipboard = new Clipboard(Display.getCurrent());
						clipboard.setContents(new Object[]{macAddress}, new Transfer[]{TextTransfer.getInstance()});
					}
				}
			}
		});

		List<String> headers = Lists
				.newArrayList(new String[] {
						"Name", "MAC Address"
				});
		
		for (String header : headers)
		{
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(header);
		}

		// Add MAC Addresses to the table
		try
		{			
			// Only interfaces that the network helper reports with valid MAC addresses are listed,
			// one row each with the display name and the formatted address.
			for(NetworkInfo.NetworkInterfaceInfo info : 
					NetworkInfo.getAllNetworkInterfaceInfosWithValidMACAddresses())
			{
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(0,info.getDisplayName());
				item.setText(1,info.getFormattedMACAddress());
			}
		}
		catch (SocketException e)
		{
			// If listing the interfaces fails, the stack trace is printed and the table keeps
			// whatever rows were added before the failure.
			e.printStackTrace();
		}
		
		// Pack columns so text displays properly
		for(int i = 0; i < table.getColumnCount(); i++)
		{
			table.getColumn(i).pack();
		}
	}

	private void configureDialogLayout()
	{
		// One column of equal width, so each section fills a full-width row.
		_layout = new GridLayout(1, true);
		_dialogArea.setLayout(_layout);
	}
	
	@Override
	protected void buttonPressed(int buttonId)
	{
	    // apply the selected license file when OK is pressed
		if( buttonId == IDialogConstants.OK_ID )
		{
			// Registration runs before super.buttonPressed, which for OK closes the dialog; a
			// failed registration shows its error box first, because registerLicense catches the
			// exception instead of throwing it.
			registerLicense();
	    }
	    
	    // call super's impl to finish
	    super.buttonPressed(buttonId);
	    
	}
	

	private void registerLicense()
	{
		if (_licenseFileText.getText() != null)
		{
			File file = new File(_licenseFileText.getText());
			// Only a path naming an existing regular file reaches the license manager; any other
			// text is ignored without a message.
			if (file.isFile())
			{
				try
				{
					LicenseManager.getInstance().updateLicenseSource(file);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Any exception from applying the file is printed and then shown in a modal
					// error box carrying the exception's message.
					MessageBox messageBox = new MessageBox(getShell(), SWT.APPLICATION_MODAL | SWT.ICON_ERROR);
					messageBox.setText("Error");
					messageBox.setMessage(e.getMessage());
					messageBox.open();
				}
			}
		}
	}
}
