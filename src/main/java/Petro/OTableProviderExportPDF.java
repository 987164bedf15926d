/*
 * Builds the tables that can be exported to PDF for a document and adds one Petro table to those
 * of the parent provider: the preventive-maintenance schedule. createTable sends PM_PERIODS to
 * createPMTable and every other value to the parent. createPMTable gathers the components that
 * have a non-empty planning and sorts them by name. It then writes one read-only row per period,
 * with the start, length and end evaluated through the document's evaluate helper.
 */
package Petro;

import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Export.Pdf.TableProviderExportPDF;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.CvtJXTable;

import Petro.Doc.OComponentWithPM;
import Petro.Doc.PetroManager;
import Petro.Planning.CvtPeriod;
import Petro.Planning.CvtPeriodSet;
import Petro.Planning.Impl.PM.OPeriodMaintenance;
import Petro.Res.ResPetro;

import Util.EnumWithDesc;
import Util.Swing.Table.CvtDefaultTableModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Tables exportables en PDF d'un document Petro : les tables de données (voir
 * {@link TableProviderExportPDF}) et le planning des maintenances préventives (une ligne par
 * période de maintenance de chaque composant).
 */
public class OTableProviderExportPDF extends TableProviderExportPDF
{
	/** Tables propres à Petro. */
	public enum PetroSpecTable implements EnumWithDesc
	{
		/** Périodes de maintenance préventive de tous les composants. */
		PM_PERIODS("DLG_PRINT_OPTIONS_PM_TITLE");

		private final String _desc;

		PetroSpecTable(String desc)
		{
			_desc = desc;
		}

		@Override
		public String getDesc()
		{
			// The enum holds a resource key, and each call looks up the label from that key.
			return ResPetro.getString(_desc);
		}

		@Override
		public EnumWithDesc[] getValues()
		{
			return values();
		}
	}

	@Override
	protected EnumWithDesc[] getSpecTables()
	{
		return PetroSpecTable.values();
	}

	@Override
	protected CvtJXTable createTable(Document doc, EnumWithDesc specTable)
	{
		if (specTable == PetroSpecTable.PM_PERIODS)
			return createPMTable(doc);
		// Any table that is not Petro-specific is built by the parent provider.
		return super.createTable(doc, specTable);
	}

	/** Composants du document ayant un planning de maintenance, triés par nom. */
	private static List<Logical> getComponentsWithPM(DataManager mng)
	{
		List<Logical> comps = new ArrayList<Logical>();
		// With a PetroManager, the component types come from the manager; any other manager is
		// queried with the fixed type codes.
		Collection<Logical> all = mng instanceof PetroManager ? mng.logicals(((PetroManager) mng).getComponentTypes()) : mng.logicals(20, 21);
		for (Logical log : all)
			if (log instanceof OComponentWithPM && !((OComponentWithPM) log).isEmptyPlanning())
				comps.add(log);
		// Sorting by name makes the row order follow the component names and not the manager's
		// collection order.
		Collections.sort(comps, new LogComparatorName());
		return comps;
	}

	/** Table des périodes de maintenance : composant, nom, début, durée, fin et type. */
	private static CvtJXTable createPMTable(Document doc)
	{
		DataManager mng = doc.getLogicalManager();
		List<Logical> comps = getComponentsWithPM(mng);
		if (comps.isEmpty())
			return null;
		EvaluateHelper helper = mng.getEvaluateHelper();
		CvtDefaultTableModel model = new CvtDefaultTableModel()
		{
			@Override
			public boolean isCellEditable(int row, int column)
			{
				// Every cell is read-only, because the export shows values and does not edit the
				// plannings.
				return false;
			}
		};
		model.addColumn(ResPetro.getString("DLG_PRINT_OPTIONS_PM_COMPONENT"), null);
		model.addColumn(ResCvt.getString("GLOBAL_NAME"), null);
		model.addColumn(ResPetro.getString("DLG_EDIT_PERIOD_T0"), null);
		model.addColumn(ResPetro.getString("DLG_EDIT_PERIOD_LENGTH"), null);
		model.addColumn(ResPetro.getString("DLG_EDIT_PERIOD_T1"), null);
		model.addColumn(ResCvt.getString("GLOBAL_TYPE"), null);
		for (Logical comp : comps)
		{
			CvtPeriodSet all = ((OComponentWithPM) comp).getAllPeriodsInOne();
			for (CvtPeriod period : all.getPeriods())
			{
				// A period that is not an OPeriodMaintenance gets an empty Type cell, so every row
				// keeps six columns.
				Object type = period instanceof OPeriodMaintenance ? ((OPeriodMaintenance) period).getType() : "";
				// Start, length and end are evaluated with the helper, so the table holds numbers
				// and not the period expressions.
				model.addRow(Arrays.asList((Object) comp.getUserUnderstandableName(), period.getName(), Double.valueOf(period.getT0(helper)),
						Double.valueOf(period.getLength(helper)), Double.valueOf(period.getT1(helper)), type));
			}
		}
		CvtJXTable table = new CvtJXTable();
		table.setModel(model);
		return table;
	}
}
