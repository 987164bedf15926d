package Plugins.ImportExcel.Cmd;

import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Plugin.Cmd.CmdImportLogsFromDefines;
import Cvt.Plugin.Props.PluginLogPropsValue;
import Util.Swing.CvtOptionPane;

import Petri12.Doc.QLogTabProfils;
import Petri12.Doc.QLogTabProfils.ProfilsType;

import Petro.Cmd.OCmdCreateTabProfils;

import Plugins.ImportExcel.ImportExcelLogProps;
import Plugins.ImportExcel.ImportExcelPlugin;
import Plugins.ImportExcel.ImportExcelUtils;
import Plugins.ImportExcel.Profile;
import Plugins.ImportExcel.Res.ResImportExcel;

import Util.Logging.Loggeur;

import java.awt.Window;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Import of the profiles chosen in Excel workbooks: one table of profiles (Petro logical 107, flows
 * type) is created a profile, named after it, and the import-excel plug-in is chosen for its
 * values ("Args"), which are read from the workbook. Undo removes the tables created.
 * <p>
 * The flows of the profiles missing from the document are offered for creation first (each
 * creation is its own undo step, as in the edition panel of the plug-in).
 */
public class ImportExcelCmdImportLogsFromDefines extends CmdImportLogsFromDefines<ImportExcelLogProps>
{
	/** Data type of the tables of profiles. */
	public static final int DATA_TYPE = 107;
	/** The property defined by the plug-in. */
	public static final String PROP_KEY_DEFINED = "Args";

	/** The profile of each value to import. */
	private final Map<PluginLogPropsValue, Profile> _profiles = new IdentityHashMap<PluginLogPropsValue, Profile>();

	/**
	 * @param doc the document (Petro)
	 */
	public ImportExcelCmdImportLogsFromDefines(Document doc)
	{
		super(doc, new ArrayList<ImportExcelLogProps>());
	}

	/**
	 * @param profiles the profiles to import
	 */
	public void setSelectedProfiles(List<Profile> profiles)
	{
		_profiles.clear();
		List<ImportExcelLogProps> defines = new ArrayList<ImportExcelLogProps>();
		if (profiles != null)
		{
			for (Profile prof : profiles)
			{
				if (prof == null)
					continue;
				ImportExcelLogProps props = ImportExcelLogProps.createLogPropFromProfile(prof);
				_profiles.put(props, prof);
				defines.add(props);
			}
		}
		_defines = defines;
	}

	@Override
	public void firstdo()
	{
		if (_defines != null && !_profiles.isEmpty())
		{
			List<String> unimported = ImportExcelUtils.checkForFlowsProfiles(_doc, new ArrayList<Profile>(_profiles.values()));
			if (unimported != null && !unimported.isEmpty())
			{
				Window parent = _doc.getAppl() != null ? _doc.getAppl().getFrame() : null;
				Loggeur.log(Loggeur.WARNING, ResImportExcel.getString("IMPORT_EXCEL_WARNING_NO_IMPORTED_FLOWS") + " " + unimported);
				if (parent != null)
				{
					CvtOptionPane.showMessageDialog(parent,
							ResImportExcel.getString("IMPORT_EXCEL_WARNING_NO_IMPORTED_FLOWS") + "\n" + unimported,
							ResImportExcel.getString("IMPORT_EXCEL_WARNING_NO_IMPORTED_FLOWS_TITLE"), JOptionPane.WARNING_MESSAGE);
				}
			}
		}
		super.firstdo();
	}

	@Override
	protected String getPluginID()
	{
		return ImportExcelPlugin.PLUGIN_ID;
	}

	@Override
	protected int getDataType()
	{
		return DATA_TYPE;
	}

	@Override
	protected String getPropKeyDefined()
	{
		return PROP_KEY_DEFINED;
	}

	/** The values are always given ({@link #setSelectedProfiles(List)}): nothing is asked. */
	@Override
	protected List<ImportExcelLogProps> getRecords(Window parent)
	{
		return _defines;
	}

	@Override
	protected String getNewName(PluginLogPropsValue value)
	{
		Profile prof = _profiles.get(value);
		if (prof != null && !prof.getName().isEmpty())
			return prof.getName();
		Object name = value.getProperty(ImportExcelLogProps.PROP_NAME);
		return name == null || name.toString().isEmpty() ? null : name.toString();
	}

	@Override
	protected String getLocalisation(PluginLogPropsValue value)
	{
		Object excel = value.getProperty(ImportExcelLogProps.PROP_EXCEL);
		Object pos = value.getProperty(ImportExcelLogProps.PROP_POSCELL);
		return (excel == null ? "" : excel.toString()) + (pos == null || pos.toString().isEmpty() ? "" : " " + pos);
	}

	/**
	 * The table of flows profiles; its values are filled from the profile read (they are read again
	 * from the workbook when the plug-in value is set).
	 */
	@Override
	protected Logical createLogical(PluginLogPropsValue value, String name, long id)
	{
		QLogTabProfils tab = OCmdCreateTabProfils.createLogical(_doc.getLogicalManager(), name, id, ProfilsType.FLOWS);
		Profile prof = _profiles.get(value);
		if (prof != null && !prof.getTabProfil().isEmpty())
		{
			try
			{
				tab.setProperty(PROP_KEY_DEFINED, ImportExcelUtils.createListFormatLogicals(_doc, prof.getTabProfil()));
			}
			catch (RuntimeException e)
			{
				// the values are read again from the workbook by the plug-in
				Loggeur.log(e);
			}
		}
		return tab;
	}
}
