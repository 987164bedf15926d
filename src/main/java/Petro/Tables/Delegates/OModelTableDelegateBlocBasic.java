/*
 * Supplies the six leading columns shared by Petro bloc tables (number, name, automatic-name flag,
 * location, mode and description) as a delegate of a base table model, plus nested column classes
 * for component properties. Every per-column method switches on the same index constants: class,
 * header, width, value, editability, sorting, modification command and the property-key mapping in
 * both directions, so getProperty and getColumnIdxForProp have to stay inverse. Cell edits are
 * never written directly: each becomes a document command. The nested classes build
 * compiled-expression columns, conditionally editable columns, profile-table and coefficient
 * columns, and single-logical columns.
 */
package Petro.Tables.Delegates;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Cmd.CmdLogChgPropertyEX;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.Delegates.ModelTableLogProp;
import Cvt.TableLog.Delegates.ModelTableLogPropCvtBool;
import Cvt.TableLog.Delegates.ModelTableLogPropFL;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogUtils;

import Petri12.Doc.QLogTabProfils;

import Petro.Cmd.CmdLogModifierFLOParamCompiler;
import Petro.Doc.LogProp.OTabProfile;
import Petro.Doc.OComponent;
import Petro.Res.ResPetro;
import Petro.Tables.OModelTableBlocAbstract;
import Petro.Util.Compiler.OCompilHelper;
import Petro.Util.OComponentMode;
import Petro.Util.OTabProfilsFlowComboBoxModel;

import Util.Bean.CvtLong;
import Util.Exception.GrifException;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;

import java.util.List;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Colonnes de base des tables de blocs Petro (modèles à délégués) : numéro, nom, nom
 * automatique, localisation (page du graphique), mode (process ou utility) et description. <br>
 * Même contenu que les premières colonnes de {@code OModelTableBlocAbstract}.
 */
public class OModelTableDelegateBlocBasic extends ModelTableLogDelegate
{
	/**
	 * These indices are the positions of this delegate's own columns and are keyed by every switch
	 * below, so renumbering them changes headers, values and property mapping together.
	 */
	public static final int IDX_ID = 0;
	public static final int IDX_NAME = 1;
	public static final int IDX_AUTONAME = 2;
	public static final int IDX_LOCATION = 3;
	public static final int IDX_MODE = 4;
	public static final int IDX_DESC = 5;
	/**
	 * IDX_LAST is the highest index and getColumnCount adds one to it, so a new column must follow
	 * IDX_DESC and IDX_LAST must move to it.
	 */
	private static final int IDX_LAST = IDX_DESC;

	public OModelTableDelegateBlocBasic(ModelTableLogAbstract baseTableModel)
	{
		super(baseTableModel);
	}

	@Override
	public int getColumnCount()
	{
		return IDX_LAST + 1;
	}

	@Override
	public int[] getDefaultCols()
	{
		// Only number, name and description are listed as default columns; autoname, location and
		// mode are left out of this list.
		return new int[] { IDX_ID, IDX_NAME, IDX_DESC };
	}

	@Override
	public Class getColumnClass(int column)
	{
		switch (column)
		{
		case IDX_ID:
			return CvtLong.class;
		case IDX_NAME:
			return String.class;
		case IDX_AUTONAME:
			return Boolean.class;
		case IDX_LOCATION:
			return String.class;
		case IDX_MODE:
			return OComponentMode.class;
		case IDX_DESC:
			return String.class;
		default:
			return Object.class;
		}
	}

	@Override
	public String getColumnName(int column)
	{
		switch (column)
		{
		case IDX_ID:
			// Headers come from ResCvt, except mode, whose label comes from ResPetro.
			return ResCvt.getString("GLOBAL_ID");
		case IDX_NAME:
			return ResCvt.getString("GLOBAL_NAME");
		case IDX_AUTONAME:
			return ResCvt.getString("GLOBAL_AUTOMATIC");
		case IDX_LOCATION:
			return ResCvt.getString("GLOBAL_LOCALIZATION");
		case IDX_MODE:
			return ResPetro.getString("TABLEMODEL_BLOC_MODE");
		case IDX_DESC:
			return ResCvt.getString("GLOBAL_DESCRIPTION");
		default:
			return "";
		}
	}

	@Override
	public int getColPreferedSize(int col)
	{
		switch (col)
		{
		case IDX_ID:
			return 25;
		case IDX_NAME:
			return 60;
		case IDX_AUTONAME:
			return 20;
		case IDX_DESC:
			return 120;
		// Location and mode fall to the default width of 40, as does any unknown column.
		default:
			return 40;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// The row's logical is read once per call; the name column shows the export name, not the
		// Name property that getProperty reports for it.
		Logical log = getLogical(rowIndex);
		switch (columnIndex)
		{
		case IDX_ID:
			return log.getProperty("ID");
		case IDX_NAME:
			return log.getExport();
		case IDX_AUTONAME:
			return log.getBoolProperty("AutoName");
		case IDX_LOCATION:
		{
			// Location is the full name of the page holding the logical's graph; without a
			// document, a graph or a parent page the cell is empty.
			ToolGraph tg = getDoc() == null ? null : getDoc().getMediator().getGraph(log);
			if (tg == null || tg.getParentPage() == null)
				return "";
			return tg.getParentPage().getFullName();
		}
		case IDX_MODE:
			// Mode is derived: only an OComponent whose isUtility is true reads UTILITY, and every
			// other logical, including one that is not a component, reads PROCESS.
			return (log instanceof OComponent && ((OComponent) log).isUtility()) ? OComponentMode.UTILITY : OComponentMode.PROCESS;
		case IDX_DESC:
			return log.getProperty("Desc");
		default:
			return "";
		}
	}

	/** La localisation et le mode sont en lecture seule. */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// getModificationCommand also returns null for these two columns, so they have no edit
		// path at all.
		return columnIndex != IDX_LOCATION && columnIndex != IDX_MODE;
	}

	@Override
	public boolean isMultipleEditAllowed(int col, List<Integer> selectedRows)
	{
		// Number and name are refused for editing several selected rows at once; every other
		// column defers to the base rule.
		if (col == IDX_ID || col == IDX_NAME)
			return false;
		return super.isMultipleEditAllowed(col, selectedRows);
	}

	@Override
	public boolean isSortable(int col)
	{
		// Location is worked out from the graph on each call and is the only column excluded from
		// sorting.
		return col != IDX_LOCATION;
	}

	@Override
	public CmdLogModifier getModificationCommand(Object value, Logical log, int columnIndex) throws GrifException
	{
		// Number, name and autoname edits go through ModelTableLogUtils helpers; description
		// becomes a data property change, with null turned into an empty string; location, mode
		// and unknown columns give null.
		switch (columnIndex)
		{
		case IDX_ID:
			return ModelTableLogUtils.getNodeIDModificationCommand(value, log);
		case IDX_NAME:
			return ModelTableLogUtils.getNodeNameModificationCommand(value, log);
		case IDX_AUTONAME:
			return ModelTableLogUtils.getNodeAutoNameModificationCommand(value, log);
		case IDX_DESC:
			return new CmdLogChgDataProperty<String>(getDoc(), log, "Desc", value == null ? "" : String.valueOf(value));
		default:
			return null;
		}
	}

	@Override
	public TableCellEditor getColumnCellEditor(int column)
	{
		// Only description gets a dedicated editor and, below, a CvtTableCellRenderer; other
		// columns use the base ones.
		if (column == IDX_DESC)
			return ModelTableLogUtils.getDescCellEditor(this, column);
		return super.getColumnCellEditor(column);
	}

	@Override
	public TableCellRenderer getColumnCellRenderer(int column)
	{
		if (column == IDX_DESC)
			return new CvtTableCellRenderer();
		return super.getColumnCellRenderer(column);
	}

	@Override
	public String getProperty(int columnIndex)
	{
		// Location has no property key and gives null; mode maps to Utility.
		switch (columnIndex)
		{
		case IDX_ID:
			return "ID";
		case IDX_NAME:
			return "Name";
		case IDX_AUTONAME:
			return "AutoName";
		case IDX_MODE:
			return "Utility";
		case IDX_DESC:
			return "Desc";
		default:
			return null;
		}
	}

	@Override
	public int getColumnIdxForProp(String prop)
	{
		// Inverse of getProperty: a null or unknown key gives -1, so no key ever leads to
		// location.
		if (prop == null)
			return -1;
		switch (prop)
		{
		case "ID":
			return IDX_ID;
		case "Name":
			return IDX_NAME;
		case "AutoName":
			return IDX_AUTONAME;
		case "Utility":
			return IDX_MODE;
		case "Desc":
			return IDX_DESC;
		default:
			return -1;
		}
	}

	// =================================================================================================
	// Colonnes de propriétés des composants Petro

	/**
	 * Colonne d'une expression d'un composant, compilée par le compilateur Petro (type d'analyse
	 * {@link OCompilHelper}) ; elle peut n'être modifiable que lorsqu'une option booléenne du
	 * composant est active ({@link #setEnabledIf(String, boolean)}).
	 */
	public static class Expr extends ModelTableLogPropFL
	{
		private final int _parsing;
		private final int _modeCheck;
		/**
		 * With _enabledIf null the column is editable whenever the base allows it, and
		 * _enabledValue is ignored until a property is set.
		 */
		private String _enabledIf = null;
		private boolean _enabledValue = true;
		/**
		 * Passed unchanged as the target type of each modification command this column builds.
		 */
		private int _target = 1;

		public Expr(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey)
		{
			// The short form uses expression parsing and no check mode.
			this(baseTableModel, columnKeyName, logPropKey, OCompilHelper.EXPRPARSING, CmdLogChgPropertyEX.CHECK_NONE);
		}

		public Expr(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey, int parsing, int modeCheck)
		{
			super(baseTableModel, columnKeyName, logPropKey);
			_parsing = parsing;
			_modeCheck = modeCheck;
		}

		/** Type de cible du code compilé (1 expression, 7 affectation). */
		public Expr setTarget(int target)
		{
			_target = target;
			return this;
		}

		/** La colonne n'est modifiable que si la propriété booléenne du composant vaut value. */
		public Expr setEnabledIf(String boolProp, boolean value)
		{
			// A later call replaces the earlier property and value; only one condition is kept.
			_enabledIf = boolProp;
			_enabledValue = value;
			setHideIfDesable(true);
			return this;
		}

		@Override
		public boolean isCellEditable(int r, int c)
		{
			if (!super.isCellEditable(r, c))
				return false;
			if (_enabledIf == null)
				return true;
			// Example: after setEnabledIf("X", false), a row whose X is false is editable and a
			// row whose X is true is not.
			return getLogical(r).isBoolProperty(_enabledIf) == _enabledValue;
		}

		@Override
		public CmdLogModifier getModificationCommand(Object item, Logical log, int c)
		{
			// A null item gives an empty expression; the text is compiled by the command with this
			// column's parsing type, target and check mode.
			FormatLogicals nFL = new FormatLogicals(item == null ? "" : item.toString());
			CmdLogModifierFLOParamCompiler cmd = new CmdLogModifierFLOParamCompiler(getDoc(), log, _logPropKey, nFL);
			cmd.setParsingType(_parsing);
			cmd.setTargetType(_target);
			cmd.setModeCheck(_modeCheck);
			return cmd;
		}

		@Override
		public TableCellEditor getColumnCellEditor(int column)
		{
			// The boolean handed to the editor is true only when this column uses CSTPARSING.
			return ModelTableLogUtils.createExprEditor(getDataManager(), _parsing == OCompilHelper.CSTPARSING);
		}
	}

	/**
	 * Colonne booléenne d'un composant qui n'est modifiable que lorsqu'une autre option booléenne
	 * est active.
	 */
	public static class Bool extends ModelTableLogPropCvtBool
	{
		private String _enabledIf = null;

		public Bool(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey)
		{
			super(baseTableModel, columnKeyName, logPropKey);
		}

		public Bool setEnabledIf(String boolProp)
		{
			_enabledIf = boolProp;
			setHideIfDesable(true);
			return this;
		}

		@Override
		public boolean isCellEditable(int r, int c)
		{
			if (!super.isCellEditable(r, c))
				return false;
			// Unlike Expr, the required value is fixed to true: a row is editable only when the
			// named property is true; with no condition, the base rule alone decides.
			return _enabledIf == null || getLogical(r).isBoolProperty(_enabledIf);
		}
	}

	/**
	 * Colonne du tableau de profils de flux d'un composant (propriété {@link OTabProfile}) : le
	 * tableau est choisi dans la liste des tableaux de profils de flux ; le coefficient est
	 * conservé.
	 */
	public static class Profile extends ModelTableLogProp
	{
		public Profile(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey)
		{
			super(baseTableModel, columnKeyName, logPropKey);
		}

		@Override
		public Class getColumnClass(int column)
		{
			// Object, since a cell holds either a QLogTabProfils or an empty string.
			return Object.class;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			Object o = getLogical(rowIndex).getProperty(_logPropKey);
			if (o instanceof OTabProfile)
			{
				QLogTabProfils tab = ((OTabProfile) o).getTabProfils();
				// A missing table, or a property that is not an OTabProfile, reads as an empty
				// string.
				return tab == null ? "" : tab;
			}
			return "";
		}

		@Override
		public CmdLogModifier getModificationCommand(Object item, Logical log, int c)
		{
			Object old = log.getProperty(_logPropKey);
			// Only the table changes here: the existing coefficient is cloned into the new
			// OTabProfile, or 1.0 is used when there is none.
			FormatLogicals coeff = old instanceof OTabProfile && ((OTabProfile) old).getCoeff() != null ? ((OTabProfile) old).getCoeff().clone() : new FormatLogicals("1.0");
			// Any item that is not a profile table, null included, gives an empty table reference.
			FormatLogicals tab = item instanceof QLogTabProfils ? FormatLogicals.createUnAttachedFormatLogicals((QLogTabProfils) item, log) : new FormatLogicals("");
			return OModelTableBlocAbstract.createProfileModifier(getDoc(), log, new OTabProfile(tab, coeff), _logPropKey);
		}

		@Override
		public Object convertStringToModelObject(String value, Class expectedClass, int modelRowIdx, int modelColIdx) throws GrifException
		{
			if (value == null || value.trim().isEmpty())
				return null;
			// Text is trimmed and looked up by name with data type 107; blank text gives null,
			// which the modification command then turns into an empty table.
			return getDataManager().findByName(107, value.trim());
		}

		@Override
		public TableCellEditor getColumnCellEditor(int column)
		{
			return ModelTableLogUtils.createLogComboEditor(new OTabProfilsFlowComboBoxModel(getDataManager(), false));
		}
	}

	/**
	 * Colonne du coefficient appliqué au tableau de profils d'un composant (propriété
	 * {@link OTabProfile}).
	 */
	public static class ProfileCoeff extends ModelTableLogProp
	{
		public ProfileCoeff(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey)
		{
			super(baseTableModel, columnKeyName, logPropKey);
		}

		@Override
		public Class getColumnClass(int column)
		{
			return String.class;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			Object o = getLogical(rowIndex).getProperty(_logPropKey);
			// Shows the coefficient's formatted text, empty when the property or its coefficient
			// is absent.
			if (o instanceof OTabProfile && ((OTabProfile) o).getCoeff() != null)
				return ((OTabProfile) o).getCoeff().getFormatedText();
			return "";
		}

		@Override
		public CmdLogModifier getModificationCommand(Object item, Logical log, int c)
		{
			Object old = log.getProperty(_logPropKey);
			// Mirror of Profile: the current table reference is cloned and kept, and only the
			// coefficient is replaced.
			FormatLogicals tab = old instanceof OTabProfile ? ((OTabProfile) old).getFLProperty(OTabProfile.PROP_PROFILES) : null;
			tab = tab == null ? new FormatLogicals("") : tab.clone();
			// Null or blank input resets the coefficient to 1.0; any other text is kept as typed,
			// untrimmed, so " 2.5" stays " 2.5".
			String coeff = item == null || item.toString().trim().isEmpty() ? "1.0" : item.toString();
			return OModelTableBlocAbstract.createProfileModifier(getDoc(), log, new OTabProfile(tab, new FormatLogicals(coeff)), _logPropKey);
		}

		@Override
		public TableCellEditor getColumnCellEditor(int column)
		{
			// False is passed here, as for an Expr column that does not use CSTPARSING.
			return ModelTableLogUtils.createExprEditor(getDataManager(), false);
		}
	}

	/**
	 * Colonne d'une propriété qui désigne un logical (flux, stock de pièces...) : la valeur est le
	 * premier logical de l'expression, choisi dans la liste des logicals du type de données.
	 */
	public static class OneLog extends ModelTableLogProp
	{
		/**
		 * The data type serves both the name lookup of typed text and the combo editor's list, so
		 * both draw on the same kind of logical.
		 */
		private final int _dataType;
		private final Class _class;
		private final int _parsing;
		private final boolean _withNoValue;

		public OneLog(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey, Class logClass, int dataType, int parsing, boolean withNoValue)
		{
			super(baseTableModel, columnKeyName, logPropKey);
			_dataType = dataType;
			_class = logClass;
			_parsing = parsing;
			_withNoValue = withNoValue;
		}

		@Override
		public Class getColumnClass(int column)
		{
			return _class;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			FormatLogicals fl = getLogical(rowIndex).getFLProperty(_logPropKey);
			// Only the first logical of the expression is shown; a missing property gives null.
			return fl == null ? null : fl.getFirstLogical();
		}

		@Override
		public CmdLogModifier getModificationCommand(Object item, Logical log, int c)
		{
			// A Logical item is written back by its Name property, any other item by its text and
			// null as empty; the command then recompiles it with this column's parsing and a fixed
			// target of 1.
			String name = item instanceof Logical ? String.valueOf(((Logical) item).getProperty("Name")) : (item == null ? "" : item.toString());
			CmdLogModifierFLOParamCompiler cmd = new CmdLogModifierFLOParamCompiler(getDoc(), log, _logPropKey, new FormatLogicals(name));
			cmd.setParsingType(_parsing);
			cmd.setTargetType(1);
			return cmd;
		}

		@Override
		public Object convertStringToModelObject(String value, Class expectedClass, int modelRowIdx, int modelColIdx) throws GrifException
		{
			if (value == null || value.trim().isEmpty())
				return null;
			// Trimmed text is resolved by name within _dataType; blank text gives null.
			return getDataManager().findByName(_dataType, value.trim());
		}

		@Override
		public TableCellEditor getColumnCellEditor(int column)
		{
			return ModelTableLogUtils.createLogComboEditor(getDataManager(), _dataType, _withNoValue);
		}
	}
}
