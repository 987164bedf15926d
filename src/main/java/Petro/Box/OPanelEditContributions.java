/*
 * Lets the user set whether the edited component `_log` takes part in each contributor logical of
 * the document, and with what weight. Call `init` first, then `copyToCtrl`. `copyToCtrl` builds
 * one row per contributor, sorted by name, from that contributor's `PROP_CONTRIBUTORS` values.
 * `copyFromCtrl` compares each row with those stored values, builds a replacement set for each
 * changed contributor, and applies it through a property-change command queued in the shared
 * `_cmds`. Row i of `_model` always matches `_contribs.get(i)`, so both must be rebuilt together.
 */
package Petro.Box;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Logical.AssocValue;
import Cvt.Logical.AssocValues;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Logical.Logical;
import Cvt.Util.Swing.table.CvtJXTable;

import Petro.Doc.OLogContrib;
import Petro.Res.ResPetro;
import Petro.Util.ComponentCheck;
import Petro.Util.Compiler.OCompilHelper;

import Util.Exception.DialogException;
import Util.Swing.CvtJScrollPane;
import Util.Swing.GBC;
import Util.Swing.Table.CvtDefaultTableModel;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.JLabel;

/**
 * Panneau de saisie des contributions d'un composant aux pertes de production : une ligne par
 * contributeur du document (type 93), avec une case indiquant si le composant en fait partie et
 * son poids (expression, 1 par défaut). <br>
 * Les contributeurs modifiés le sont par des commandes ajoutées aux commandes du dialogue lors de
 * la validation.
 */
@SuppressWarnings("serial")
public class OPanelEditContributions extends BoxDialogEXPanel
{
	private static final int CONTRIB_TYPE = 93;
	private static final int COL_CONTRIB = 0;
	private static final int COL_ENABLE = 1;
	private static final int COL_WEIGHT = 2;

	private DataManager _mng;
	private Logical _log;
	private CmdArray _cmds;

	private final CvtJXTable _table;
	private final CvtDefaultTableModel _model;
	private final JLabel _noContribLbl;
	private final CvtJScrollPane _scroll;

	/** Contributeurs des lignes. */
	private List<OLogContrib> _contribs = new ArrayList<OLogContrib>();

	public OPanelEditContributions()
	{
		super();
		_noContribLbl = new JLabel(ResPetro.getString("DLG_EDIT_CONTRIBUTIONS_NONE"));
		_table = new CvtJXTable()
		{
			@Override
			protected Collection getAutoCompletionList(int col)
			{
				return _mng == null ? null : _mng.getCompletionList();
			}
		};
		_model = new CvtDefaultTableModel()
		{
			@Override
			public Class<?> getColumnClass(int columnIndex)
			{
				switch (columnIndex)
				{
				case COL_ENABLE:
					return Boolean.class;
				case COL_WEIGHT:
					return String.class;
				default:
					return Object.class;
				}
			}

			@Override
			public boolean isCellEditable(int row, int column)
			{
				if (column == COL_ENABLE)
					return true;
				// The weight cell is editable only while the row is ticked; an unticked row keeps
				// its text, but `copyFromCtrl` removes the component's entry instead of saving it.
				if (column == COL_WEIGHT)
					return Boolean.TRUE.equals(getValueAt(row, COL_ENABLE));
				return false;
			}
		};
		_model.addColumn(ResPetro.getString("DLG_EDIT_CONTRIBUTIONS_CONTRIBUTOR"), null);
		_model.addColumn(ResPetro.getString("DLG_EDIT_CONTRIBUTIONS_ENABLE"), null);
		_model.addColumn(ResPetro.getString("DLG_EDIT_CONTRIBUTIONS_WEIGHT"), null);
		_table.setModel(_model);
		_scroll = new CvtJScrollPane(_table);
		_scroll.setPreferredSize(new Dimension(250, 100));
		add(_scroll, new GBC(0, 0).setInsets(2).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 100));
		add(_noContribLbl, new GBC(0, 1).setInsets(2).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
	}

	@Override
	public void doCreate()
	{
	}

	/**
	 * Initialisation (avant copyToCtrl) : le composant et les commandes du dialogue.
	 */
	public void init(DataManager mng, Logical log, CmdArray cmds)
	{
		_mng = mng;
		_log = log;
		_cmds = cmds;
	}

	/** Valeur associée au composant dans les contributeurs, null s'il n'en fait pas partie. */
	private AssocValue findValue(AssocValues values)
	{
		if (values == null)
			return null;
		for (AssocValue val : values.getAttValues())
		{
			FormatLogicals fl = val.getAttributFL();
			// Compares by identity and accepts two forms: an attached associable, or an unattached
			// attribute whose first logical is `_log`. `copyFromCtrl` stores the unattached form,
			// so without the second test a saved entry would not be found again.
			if (val.getAssociable(false) == (Object) _log || (fl != null && fl.getFirstLogical() == _log))
				return val;
		}
		return null;
	}

	private static String getText(Object v)
	{
		if (v instanceof FormatLogicals)
			return ((FormatLogicals) v).getFormatedText();
		// Null becomes "" so callers can trim the result without a null check.
		return v == null ? "" : v.toString();
	}

	@Override
	public void copyToCtrl()
	{
		// Only rows are cleared; the three columns built in the constructor stay in place.
		_model.clearRows();
		_contribs = new ArrayList<OLogContrib>();
		if (_mng != null)
		{
			// Only `OLogContrib` instances get a row; with no manager the table stays empty.
			for (Object o : _mng.logicals(CONTRIB_TYPE))
				if (o instanceof OLogContrib)
					_contribs.add((OLogContrib) o);
			Collections.sort(_contribs, new LogComparatorName());
		}
		for (OLogContrib contrib : _contribs)
		{
			AssocValue val = findValue((AssocValues) contrib.getProperty(OLogContrib.PROP_CONTRIBUTORS));
			List<Object> row = new ArrayList<Object>();
			row.add(contrib);
			row.add(Boolean.valueOf(val != null));
			String weight = val == null ? "" : getText(val.getValue());
			// A missing or blank weight is shown as "1.0", the default. Example: a contributor
			// without this component gives an unticked row with weight "1.0".
			row.add(weight == null || weight.trim().isEmpty() ? "1.0" : weight);
			_model.addRow(row);
		}
		// With no contributor, the table is hidden and the "none" label is shown in its place.
		boolean empty = _contribs.isEmpty();
		_scroll.setVisible(!empty);
		_noContribLbl.setVisible(empty);
		revalidate();
	}

	/**
	 * Vérifie les poids et, pour chaque contributeur dont la participation du composant a changé,
	 * ajoute aux commandes du dialogue la commande qui modifie ses contributeurs.
	 */
	@Override
	public void copyFromCtrl() throws DialogException
	{
		// Commits any cell still being edited, so a weight typed last is read.
		_table.fireEditingStopped();
		if (_mng == null)
			return;
		OCompilHelper compil = new OCompilHelper();
		for (int row = 0; row < _contribs.size(); row++)
		{
			OLogContrib contrib = _contribs.get(row);
			boolean enable = Boolean.TRUE.equals(_model.getValueAt(row, COL_ENABLE));
			Object w = _model.getValueAt(row, COL_WEIGHT);
			String weight = w == null ? "" : w.toString().trim();
			if (weight.isEmpty())
				weight = "1.0";

			AssocValues oldValues = (AssocValues) contrib.getProperty(OLogContrib.PROP_CONTRIBUTORS);
			AssocValue oldVal = findValue(oldValues);
			// Skips rows with no change: unticked and absent, or ticked with the same text.
			// Because the comparison is textual, stored "2.0" against typed "2" still counts as a
			// change.
			if (!enable && oldVal == null)
				continue;
			if (enable && oldVal != null && Objects.equals(getText(oldVal.getValue()).trim(), weight))
				continue;
			if (enable)
				ComponentCheck.checkVariable(_mng, _cmds, _table, row, COL_WEIGHT);

			AssocValues newValues = new AssocValues();
			if (oldValues != null)
			{
				// Other components' entries are carried over as clones; only this component's old
				// entry is dropped.
				for (AssocValue val : oldValues.getAttValues())
					if (val != oldVal)
						newValues.add(val.clone());
			}
			if (enable)
			{
				FormatLogicals weightFL = new FormatLogicals(weight);
				// The weight is compiled in the context of the contributor that will own it.
				compil.init(_mng, contrib);
				compil.setParsingType(OCompilHelper.EXPRPARSING);
				compil.setTarget(1);
				compil.action(weightFL);
				AssocValue val = new AssocValue();
				// Stored unattached, which is why `findValue` also matches through
				// `getFirstLogical`.
				val.setProperty(AssocValue.PROP_ATTRIBUT, FormatLogicals.createUnAttachedFormatLogicals(_log, contrib));
				val.setProperty(AssocValue.PROP_VALUE, weightFL);
				newValues.add(val);
			}
			CmdLogChgDataProperty<AssocValues> cmd = new CmdLogChgDataProperty<AssocValues>(_mng.getDoc(), contrib, OLogContrib.PROP_CONTRIBUTORS, newValues);
			// `firstdo` applies the change at once; the command is queued only if it had an
			// effect.
			cmd.firstdo();
			if (!cmd.noEffect())
				_cmds.add(cmd);
		}
	}
}
