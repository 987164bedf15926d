/*
 * Swing editor that lets the user pick an Excel import configuration and one profile inside it,
 * and stores that choice as an ImportExcelLogProps value. doCreate builds two stacked areas: the
 * configurations table, with optional add, edit and delete buttons, on top, and below it a
 * profiles table beside an operations table. Selecting a configuration row runs
 * fireTableExcelChanged, which loads that file's profiles and installs a new profiles model.
 * Selecting a profile runs fireTableProfilesChanged, which records _currentProfile and shows its
 * operations. copyToCtrl replays a saved choice through these same two steps, and copyFromCtrl
 * turns the current selection back into properties; doCreate must run before either, because it
 * creates the panels they use.
 */
package Plugins.ImportExcel.Box;

import Cvt.ApplProperties;
import Cvt.Document;
import Cvt.Plugin.Props.PluginLogPropsValue;
import Cvt.Plugin.Table.PluginLogPropsValueEditPanel;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.CvtJXTable;

import Plugins.ImportExcel.Box.ImportExcelConf.ImportExcelTableConfigurationsPanel;
import Plugins.ImportExcel.Box.Table.ImportExcelListTabProfilesTableModel;
import Plugins.ImportExcel.Box.Table.ListTabProfilesValuesTableModel;
import Plugins.ImportExcel.Box.Wizard.ImportExcelWizardBox;
import Plugins.ImportExcel.ImportExcelLogProps;
import Plugins.ImportExcel.ImportExcelOptionsCreator;
import Plugins.ImportExcel.ImportExcelPlugin;
import Plugins.ImportExcel.ImportExcelUtils;
import Plugins.ImportExcel.Profile;
import Plugins.ImportExcel.Res.ResImportExcel;

import Util.Exception.DialogException;
import Util.Logging.Loggeur;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;
import Util.Swing.SwingUtils;
import Util.Swing.Table.CvtDefaultTableModel;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * PluginLogPropsEditPanel for importExcel profile data.
 */
public class ImportExcelLogPropsEditPanel extends PluginLogPropsValueEditPanel {
	/**
	 * Holds the value passed to setValue or built by copyFromCtrl; getValue returns it as is.
	 */
	ImportExcelLogProps					_profile;
	/**
	 * Set only by fireTableProfilesChanged; copyFromCtrl refuses to save while it is null.
	 */
	Profile								_currentProfile;
	private Document					_doc;
	/**
	 * Created in doCreate and null before it; every other method reads the configurations table
	 * through it.
	 */
	private ImportExcelTableConfigurationsPanel _iePanel;
	/**
	 * Filled from column 1 of the selected configuration row in fireTableExcelChanged;
	 * copyFromCtrl reads its FILE_NAME entry.
	 */
	ApplProperties						_properties;	// ImportExcel panel configuration
	// table of profiles
	CvtJXTable							_panelProfiles;
	/**
	 * Starts as an empty model (null list) and is replaced on each call to updateProfilesList.
	 */
	ImportExcelListTabProfilesTableModel	_modelProfiles;
	// table of operations
	CvtJXTable							_panelTabProfiles;
	/**
	 * Replaced by a new model whenever the selected configuration or profile changes, and emptied
	 * by the delete action.
	 */
	CvtDefaultTableModel				_modelTabProfiles;

	List<String>						_nameProfiles;

	/**
	 * Read only in doCreate, so it must be set before doCreate runs; the two-argument constructor
	 * sets it after delegating to the one-argument one.
	 */
	boolean								_withButtons = false;

	public ImportExcelLogPropsEditPanel(Document doc, boolean withButtons) {
		this(doc);
		this._withButtons = withButtons;
	}

	public ImportExcelLogPropsEditPanel(Document doc) {
		this._doc = doc;
	}

	@Override
	public void setValue(PluginLogPropsValue value) {
		// The cast means that passing any other PluginLogPropsValue type throws
		// ClassCastException.
		_profile = (ImportExcelLogProps) value;
	}

	@Override
	public PluginLogPropsValue getValue() {
		return _profile;
	}

	/*********************************************************************************************/
	/* GRAPHICS */
	/*********************************************************************************************/

	@Override
	@SuppressWarnings("serial")
	public void doCreate() {
		// Creation of the panel.
		CvtJPanel configurationPanel = new CvtJPanel();
		// Creation of the panel containing the list of Excel tables.
		this._iePanel = new ImportExcelTableConfigurationsPanel();
		this._iePanel.doCreate();
		// Any change of configuration row reloads the profiles; fireTableExcelChanged returns at
		// once when the selection is empty.
		this._iePanel.getTable().getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					@Override
					public void valueChanged(final ListSelectionEvent e) {
						fireTableExcelChanged();

					}
				});

		// The panel stays null when buttons are not wanted, so the next check adds nothing and row
		// 0 of the grid stays empty.
		JPanel buttonsPanel = null;
		if (this._withButtons) {
			// Buttons of edit gui.
			buttonsPanel = SwingUtils.createButtonsPanel(null, null, null, null,
					createAddAction(getImportExcelPanel()), createEditAction(getImportExcelPanel()),
					createDelAction(getImportExcelPanel()));
		}
		if (buttonsPanel != null) {
			configurationPanel.add(buttonsPanel, new GBC(0, 0).setFill(GridBagConstraints.HORIZONTAL)
					.setWeight(100, 0));
		}
		configurationPanel.setBorder(BorderFactory
				.createTitledBorder(ResImportExcel.getString("IMPORT_EXCEL_CONFIG_CHOICE_TITLE_BORDER")));
		configurationPanel.add(this._iePanel, new GBC(0, 1).setFill(GridBagConstraints.BOTH).setWeight(
				100, 100));

		/* Gui for tables operations */
		/* Creation of the panel containing the list of profiles. */
		// Textes used to guide the user.
		JLabel labelSelection = new JLabel("<html>"
				+ ResImportExcel.getString("IMPORT_EXCEL_SELECT_PROFILE_1") + "<br>"
				+ ResImportExcel.getString("IMPORT_EXCEL_SELECT_PROFILE_2") + "<br>"
				+ ResImportExcel.getString("IMPORT_EXCEL_SELECT_PROFILE_3") + "<br></html>");

		// No profile-selection listener is attached here; updateProfilesList attaches it once a
		// configuration has been loaded.
		this._modelProfiles = new ImportExcelListTabProfilesTableModel(null);
		this._panelProfiles = new CvtJXTable(this._modelProfiles);
		this._panelProfiles.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		this._panelProfiles.setPreferredScrollableViewportSize(new Dimension(120, 400));
		final JScrollPane scrollPaneProfiles = new JScrollPane(this._panelProfiles);
		scrollPaneProfiles.setPreferredSize(new Dimension(120, 400));
		/* Creation of the panel containing the operations of a profile. */
		// Implement the graphic interface for displaying the operations.
		this._modelTabProfiles = new ListTabProfilesValuesTableModel(null, this._doc);
		this._panelTabProfiles = new CvtJXTable(this._modelTabProfiles);
		// Whenever the row selection changes, the column selection is widened to every column so
		// the whole operation row is highlighted.
		this._panelTabProfiles.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(final ListSelectionEvent e) {
				ImportExcelLogPropsEditPanel.this._panelTabProfiles.setColumnSelectionInterval(0,
						ImportExcelLogPropsEditPanel.this._panelTabProfiles.getColumnCount() - 1);

			}
		});
		// Changes to the column selection are also forced back to the full column range, so the
		// user cannot narrow the selection to single cells.
		this._panelTabProfiles.getColumnModel().getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					@Override
					public void valueChanged(final ListSelectionEvent e) {
						ImportExcelLogPropsEditPanel.this._panelTabProfiles.setColumnSelectionInterval(0,
								ImportExcelLogPropsEditPanel.this._panelTabProfiles.getColumnCount() - 1);
					}
				});
		final JScrollPane scrollPaneTabProfiles = new JScrollPane(this._panelTabProfiles);
		scrollPaneTabProfiles.setPreferredSize(new Dimension(453, 403));
		// Creation of the panel containing the tables of operations.
		CvtJPanel profileOverview = new CvtJPanel();
		profileOverview.setBorder(BorderFactory.createTitledBorder(ResImportExcel
				.getString("IMPORT_EXCEL_PROFILE_CHOICE_TITLE_BORDER")));
		// Adding widgets on the panel.
		profileOverview.add(labelSelection, new GBC(0, 0).setWeight(0, 0).setFill(
				GridBagConstraints.NONE).setInsets(5));
		profileOverview.add(scrollPaneProfiles, new GBC(0, 1).setWeight(0, 100).setInsets(5).setFill(
				GridBagConstraints.BOTH));
		profileOverview.add(scrollPaneTabProfiles, new GBC(1, 0, 1, 2).setWeight(100, 100).setFill(
				GridBagConstraints.BOTH).setInsets(5));
		// Configurations go in the top half and the profile overview in the bottom half; the user
		// can drag the divider to resize them.
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, configurationPanel, profileOverview);
		add(split, new GBC(0, 0).setWeight(100, 30).setInsets(5).setFill(GridBagConstraints.BOTH));

	}

	@Override
	public void copyToCtrl() {
		// update ImportExcel panel with saved configuration
		this._iePanel.copyToCtrl();

		// With no saved value, only the configurations panel is refreshed and nothing is selected.
		if (this._profile != null) {
			// update the panel with the saved log properties
			String nameExcel = (String) this._profile.getProperty("excel");
			String nameProfile = (String) this._profile.getProperty("name");

			// select table in panel
			JTable tableExcels = this._iePanel.getTable();
			// The configuration is matched first because selecting it rebuilds the profiles table
			// that the second loop searches. Column 0 holds the Excel name compared with the saved
			// "excel" property.
			for (int i = 0; i < tableExcels.getRowCount(); ++i) {
				String valueNameExcel = (String) tableExcels.getValueAt(i, 0);
				if (valueNameExcel.equals(nameExcel)) {
					// the row is selected
					tableExcels.setRowSelectionInterval(i, i);
					// columns 1 to 2 are also selected
					tableExcels.setColumnSelectionInterval(1, 2);
					// update profiles
					fireTableExcelChanged();
					// Only the first matching row is selected.
					break;
				}
			}

			// select profile in panel
			CvtJXTable tableProfiles = this._panelProfiles;
			// Column 0 of the profiles table holds Profile objects, which are matched by name with
			// the saved "name" property.
			for (int j = 0; j < tableProfiles.getRowCount(); ++j) {
				Profile valueProfile = (Profile) tableProfiles.getValueAt(j, 0);
				String valueNameProfile = valueProfile.getName();

				if (valueNameProfile.equals(nameProfile)) {
					// the row is selected
					tableProfiles.setRowSelectionInterval(j, j);
					// the 1st column is also selected
					tableProfiles.setColumnSelectionInterval(0, 0);
					// update operations of the profile
					fireTableProfilesChanged();
					// fireTableProfilesChanged sets _currentProfile here, so a copyFromCtrl right
					// after a successful restore has a profile to save.
					break;
				}
			}
		}
	}

	@Override
	public void copyFromCtrl() throws DialogException {
		// The new empty value is assigned before the check, so after a thrown DialogException
		// getValue returns that empty object.
		this._profile = new ImportExcelLogProps();
		if (this._currentProfile == null) {
			throw new DialogException(ResImportExcel.getString("IMPORT_EXCEL_ERROR_SELECT_PROFILE"), this);
		}

		// The value keeps three properties: the configuration's FILE_NAME, the profile name and
		// the profile's cell position; copyToCtrl reads the first two back.
		this._profile.setProperty("excel", this._properties.get("FILE_NAME"));
		this._profile.setProperty("name", this._currentProfile.getName());
		this._profile.setProperty("poscell", this._currentProfile.getCellulePos());

		// Flows named by the profile that checkForFlows reports are listed in a warning dialog;
		// the warning does not stop the value from being saved.
		List<String> flowsUnimported = ImportExcelUtils.checkForFlows(this._doc, this._currentProfile
				.getListNameFlows(), null);
		if (!flowsUnimported.isEmpty()) {
			JOptionPane.showMessageDialog(this, ResImportExcel.getString("IMPORT_EXCEL_WARNING_NO_IMPORTED_FLOWS")
					+ "\n" + flowsUnimported, ResImportExcel
					.getString("IMPORT_EXCEL_WARNING_NO_IMPORTED_FLOWS_TITLE"), JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Update the profile list included in the file which has been configured before.
	 * 
	 * @param nameProfiles
	 *            = list of profiles.
	 */
	public void updateProfilesList(List<Profile> nameProfiles) {
		// A fresh model is built from the given list; a null list gives an empty table, as in
		// doCreate.
		this._modelProfiles = new ImportExcelListTabProfilesTableModel(nameProfiles);
		this._panelProfiles.setModel(this._modelProfiles);
		// This listener connects profile selection to fireTableProfilesChanged, which fills the
		// operations table.
		this._panelProfiles.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(final ListSelectionEvent e) {
				fireTableProfilesChanged();
			}
		});
	}

	public ImportExcelTableConfigurationsPanel getImportExcelPanel() {
		return this._iePanel;
	}

	public CvtJXTable getTableProfiles() {
		return this._panelProfiles;
	}

	private ImportExcelPlugin getPlugin() {
		return ImportExcelPlugin.getInstance();
	}

	private Action createAddAction(
			final ImportExcelTableConfigurationsPanel tabProfiles) {
		// The wizard edits a new empty property set; if the dialog is cancelled, nothing changes.
		return new AbstractAction(null, ResIcon.getIcon("ADD_NEW")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				JTable table = tabProfiles.getTable();
				ApplProperties properties = tabProfiles.getProperties();
				CvtDefaultTableModel model = (CvtDefaultTableModel) table.getModel();
				ApplProperties propertiesBox = new ApplProperties();
				ImportExcelWizardBox panel = new ImportExcelWizardBox(ImportExcelLogPropsEditPanel.this._doc
						.getAppl().getFrame(), ImportExcelLogPropsEditPanel.this._doc, propertiesBox);
				if (!panel.DoModal()) {
					return;
				}

				// The tables the wizard read are registered with the plugin under the file path.
				getPlugin().addData(propertiesBox.getProperty("FILE_PATH"),
						panel.getTablesFile());
				// excel.count must hold an integer string, otherwise parseInt throws. The new
				// options are written under the current count, which is then incremented; for
				// example, a count of "2" stores index "2" and leaves "3".
				int count = Integer.parseInt(properties.getProperty("excel.count"));
				ImportExcelOptionsCreator.addExcelOptions(properties, propertiesBox, String.valueOf(count));
				properties.setProperty("excel.count", String.valueOf((count + 1)));

				model.addRow(propertiesBox);
				int r = model.getRowCount() - 1;
				// Selecting the new row fires the configuration listener, so its profiles load at
				// once.
				table.getSelectionModel().setSelectionInterval(r, r);

			}
		};
	}

	private Action createEditAction(final ImportExcelTableConfigurationsPanel tabProfiles) {
		return new AbstractAction(null, ResIcon.getIcon("Global.Edit")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				JTable table = tabProfiles.getTable();
				ApplProperties properties = tabProfiles.getProperties();
				CvtDefaultTableModel model = (CvtDefaultTableModel) table.getModel();
				// With no row selected, the action does nothing.
				int rowInTable = table.getSelectedRow();
				if (rowInTable < 0) {
					return;
				}
				// The view index is converted to a model index so the right row is edited even
				// when the table is sorted or filtered.
				int rowInModel = table.convertRowIndexToModel(rowInTable);
				// Column 1 holds the row's ApplProperties, which the wizard edits in place.
				ApplProperties propertyToChange = (ApplProperties) model.getValueAt(rowInModel, 1);
				ImportExcelWizardBox panel = new ImportExcelWizardBox(ImportExcelLogPropsEditPanel.this._doc
						.getAppl().getFrame(), ImportExcelLogPropsEditPanel.this._doc, propertyToChange);
				if (!panel.DoModal()) {
					return;
				}
				getPlugin().addData(propertyToChange.getProperty("FILE_NAME"),
						panel.getTablesFile());
				// Options are rewritten under the model row number, which serves as the
				// configuration's index.
				ImportExcelOptionsCreator.addExcelOptions(properties, propertyToChange, String
						.valueOf(rowInModel));

				model.setValueAt(properties, rowInModel, 1);
				int r = model.getRowCount() - 1;
				table.getSelectionModel().setSelectionInterval(r, r);
			}
		};
	}

	private Action createDelAction(final ImportExcelTableConfigurationsPanel tabProfiles) {
		return new AbstractAction(null, ResIcon.getIcon("REMOVE")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				JTable table = tabProfiles.getTable();
				CvtDefaultTableModel model = (CvtDefaultTableModel) table.getModel();
				// With no selection, the action only beeps.
				int[] rows = table.getSelectedRows();
				if (rows.length == 0) {
					Toolkit.getDefaultToolkit().beep();
					return;
				}
				int[] modelRows = new int[rows.length];
				// View rows are converted to model rows before removal so the right rows go when
				// the table is sorted or filtered.
				for (int i = 0; i < rows.length; i++) {
					modelRows[i] = table.convertRowIndexToModel(rows[i]);
				}
				model.removeRows(modelRows);
				// Removing a configuration also empties the operations table and puts an empty
				// model in the profiles table, since they showed the removed file's data.
				ImportExcelLogPropsEditPanel.this._modelTabProfiles.clearRows();
				if (ImportExcelLogPropsEditPanel.this._panelProfiles != null) {
					ImportExcelLogPropsEditPanel.this._panelProfiles
							.setModel(new ImportExcelListTabProfilesTableModel(null));
				}
			}
		};
	}

	/**
	 * Reloads the profiles for the selected configuration row. Column 1 holds its ApplProperties,
	 * which ImportExcelUtils turns into Profile objects.
	 */
	public void fireTableExcelChanged() {
		int rowSelected = this._iePanel.getTable().getSelectedRow();
		if (rowSelected == -1) {
			return;
		}
		// The wait cursor is set back to the default after the try block, so it is restored both
		// after success and after a caught error.
		setCursor(Cursor.WAIT_CURSOR);
		try {
			this._properties = (ApplProperties) this._iePanel.getTable().getValueAt(rowSelected, 1);

			List<Profile> profilesList = ImportExcelUtils.createTabProfilesFromProperty(this._doc,
					this._properties);
			updateProfilesList(profilesList);

			// The operations table is emptied because no profile of the newly loaded file is
			// selected yet.
			this._modelTabProfiles = new ListTabProfilesValuesTableModel(null, this._doc);
			this._panelTabProfiles.setModel(this._modelTabProfiles);
		} catch (Exception error) {
			// Any failure while loading is logged and shown as an error dialog instead of being
			// thrown to the caller.
			Loggeur.log(error);
			CvtOptionPane.showErrorDialog(SwingUtilities.getWindowAncestor(ImportExcelLogPropsEditPanel.this),
					ResImportExcel.getString("TAB_PROFILES_FROM_EXCEL_ERROR_LOADING_FILE"));
		}
		setCursor(Cursor.DEFAULT_CURSOR);
	}

	public void fireTableProfilesChanged() {
		// A -1 row means nothing is selected, so the method leaves _currentProfile and the
		// operations table unchanged.
		int rowSelected = this._panelProfiles.getSelectedRow();
		if (rowSelected == -1) {
			return;
		}
		// Column 0 of the profiles table holds the Profile object itself, not just its name.
		this._currentProfile = (Profile) this._panelProfiles.getValueAt(rowSelected, 0);

		// The profile's operation list becomes the operations table's model.
		this._modelTabProfiles = new ListTabProfilesValuesTableModel(this._currentProfile.getTabProfil(),
				this._doc);
		this._panelTabProfiles.setModel(this._modelTabProfiles);

	}

}
