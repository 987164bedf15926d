package Petro.Box;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.AssocValue;
import Cvt.Logical.AssocValues;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogComparator.LogComparatorNode;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Util.Swing.table.CvtJXTable;

import Petro.Res.ResPetro;
import Petro.Util.ComponentCheck;

import Util.Exception.DialogException;
import Util.Swing.CvtJScrollPane;
import Util.Swing.GBC;
import Util.Swing.Table.CvtDefaultTableModel;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;

/**
 * Panneau de saisie des coefficients de répartition d'un séparateur : une ligne par composant
 * aval, une colonne par flux. Une cellule vide garde la répartition par défaut (1 / nombre de
 * sorties). <br>
 * Les coefficients sont rangés dans une {@link AssocValues} par composant aval, dont chaque
 * valeur est une {@link AssocValues} par flux (expression du coefficient).
 */
@SuppressWarnings("serial")
public class OPanelEditConnectorSepCoeffs extends BoxDialogEXPanel
{
	/** Type de données des flux. */
	private static final int FLOW_TYPE = 89;

	/** Gestionnaire du document (donné avant copyToCtrl). */
	public DataManager _mng;

	/** Commandes du dialogue (création de variables). */
	public CmdArray _otherCmds;

	/** Composants aval du séparateur (donnés avant copyToCtrl). */
	public List<LogNode> _avalNodes;

	/** Coefficients par composant aval puis par flux (lus et réécrits par le panneau). */
	public AssocValues _coeffsByComps;

	private CvtJXTable _table;
	private CvtDefaultTableModel _model;
	private JLabel _helpLbl;

	/** Flux des colonnes (colonne i+1 du modèle). */
	private List<Logical> _flows = new ArrayList<Logical>();

	/** Composants des lignes. */
	private List<LogNode> _rows = new ArrayList<LogNode>();

	@Override
	public void doCreate()
	{
		_helpLbl = new JLabel(ResPetro.getString("DLG_EDIT_CONNECTOR_SEP_COEFFS_HELP"));
		_table = new CvtJXTable()
		{
			@Override
			protected Collection getAutoCompletionList(int col)
			{
				return _mng == null ? null : _mng.getCompletionList();
			}
		};
		_table.activateClipboardPaste();
		_model = new CvtDefaultTableModel()
		{
			@Override
			public Class<?> getColumnClass(int columnIndex)
			{
				// Column 0 holds the component object itself and the other columns hold expression
				// text.
				return columnIndex == 0 ? Object.class : String.class;
			}

			@Override
			public boolean isCellEditable(int row, int column)
			{
				// Column 0 stays read-only, so row i keeps matching _rows.get(i) when copyFromCtrl
				// reads the model back.
				return column > 0;
			}
		};
		CvtJScrollPane scr = new CvtJScrollPane(_table);
		scr.setPreferredSize(new Dimension(300, 120));
		add(_helpLbl, new GBC(0, 0).setInsets(2, 5, 2, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		add(scr, new GBC(0, 1).setInsets(2, 5, 2, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 100));
	}

	/** Lecture du coefficient rangé pour le composant et le flux, null si aucun. */
	private static String getCoeff(AssocValues byComps, Logical comp, Logical flow)
	{
		// A component with no entry gives a null byFlows, which findValue turns into null.
		AssocValues byFlows = (AssocValues) findValue(byComps, comp);
		Object v = findValue(byFlows, flow);
		if (v instanceof FormatLogicals)
		{
			String txt = ((FormatLogicals) v).getFormatedText();
			// A blank stored expression counts as absent, so the cell shows empty and keeps the
			// default split.
			return txt == null || txt.trim().isEmpty() ? null : txt;
		}
		return v == null ? null : v.toString();
	}

	/** Valeur associée au logical dans values, null si aucune. */
	private static Object findValue(AssocValues values, Logical log)
	{
		if (values == null || log == null)
			return null;
		for (AssocValue val : values.getAttValues())
		{
			FormatLogicals fl = val.getAttributFL();
			// Matching is by identity, on either the associable or the first logical of the
			// attribute, which is how copyFromCtrl stores entries.
			if (val.getAssociable(false) == (Object) log || (fl != null && fl.getFirstLogical() == log))
				return val.getValue();
		}
		return null;
	}

	@Override
	public void copyToCtrl()
	{
		// The model's rows and columns are rebuilt from these two lists, and copyFromCtrl indexes
		// the model with them, so both must be set together here.
		_flows = new ArrayList<Logical>(_mng.logicals(FLOW_TYPE));
		_rows = new ArrayList<LogNode>(_avalNodes == null ? new ArrayList<LogNode>() : _avalNodes);
		// Sorting a copy leaves the order of _avalNodes as given.
		Collections.sort(_rows, new LogComparatorNode());

		_model.clearTable();
		_model.addColumn(ResPetro.getString("DLG_EDIT_CONNECTOR_SEP_COEFFS_COMPONENT"), null);
		for (Logical flow : _flows)
			_model.addColumn(flow, null);
		for (LogNode node : _rows)
		{
			List<Object> row = new ArrayList<Object>();
			row.add(node);
			for (Logical flow : _flows)
			{
				String coeff = getCoeff(_coeffsByComps, (Logical) node, flow);
				// A missing coefficient is shown as "", which copyFromCtrl skips.
				row.add(coeff == null ? "" : coeff);
			}
			_model.addRow(row);
		}
		_table.setModel(_model);
	}

	/**
	 * Vérifie les expressions saisies et reconstruit {@link #_coeffsByComps} : seules les cellules
	 * renseignées sont rangées.
	 */
	@Override
	public void copyFromCtrl() throws DialogException
	{
		// This ends any cell still being edited, so its text reaches the model before it is read.
		_table.fireEditingStopped();
		AssocValues byComps = new AssocValues();
		for (int row = 0; row < _rows.size(); row++)
		{
			AssocValues byFlows = new AssocValues();
			for (int j = 0; j < _flows.size(); j++)
			{
				// Flow j is in model column j + 1, because column 0 is the component.
				Object o = _model.getValueAt(row, j + 1);
				String txt = o == null ? "" : o.toString().trim();
				// Blank cells are not stored, so that flow keeps the default share of 1 / number
				// of outputs.
				if (txt.isEmpty())
					continue;
				ComponentCheck.checkVariable(_mng, _otherCmds, _table, row, j + 1);
				AssocValue val = new AssocValue();
				val.setProperty(AssocValue.PROP_ATTRIBUT, FormatLogicals.createUnAttachedFormatLogicals(_flows.get(j), null));
				val.setProperty(AssocValue.PROP_VALUE, new FormatLogicals(txt));
				byFlows.add(val);
			}
			// A component whose cells are all blank gets no entry at all.
			if (byFlows.isEmpty())
				continue;
			AssocValue val = new AssocValue();
			val.setProperty(AssocValue.PROP_ATTRIBUT, FormatLogicals.createUnAttachedFormatLogicals((Logical) _rows.get(row), null));
			val.setProperty(AssocValue.PROP_VALUE, byFlows);
			byComps.add(val);
		}
		// This is assigned only after every cell has passed checkVariable, so a DialogException
		// leaves the previous coefficients in place.
		_coeffsByComps = byComps;
	}
}
