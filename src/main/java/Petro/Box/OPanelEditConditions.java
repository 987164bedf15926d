/*
 * Edits a set of conditions as a grid of lines, plus a mode choosing how they combine: AND, OR, or
 * a manual expression whose field is enabled only in manual mode. Each line's controls are a
 * LineConditionCtrl built in makeNewLine. Choosing an item in a line's first list calls
 * updateVars, and choosing a connector's neighbour calls updateConnectVars, to rebuild the
 * variable lists. Loading runs through init or initUtility into addNewLine(LineModel). Saving runs
 * through getOConditionSet, which reads lines with getLineModel and converts them with computeFLs.
 * The _utility flag, fixed at init, narrows the components offered and hides operator and value.
 */
package Petro.Box;

import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Logical.LogComparator.LogComparatorNode;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Petro.Doc.LogProp.LogPropWithFormatLogicalsExpression;
import Petro.Doc.LogProp.OConditionSet;
import Petro.Doc.LogProp.OConditionSet.ConditionMode;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OLogBloc;
import Petro.Doc.OLogConnect;
import Petro.Doc.OLogVar;
import Petro.Doc.PetroManager;
import Petro.Res.ResPetro;
import Petro.Util.ConditionUser.LineCondition;
import Petro.Util.ConditionUser.LineConditionProcess;
import Petro.Util.ConditionUser.LineModel;
import Petro.Util.ConditionUser.OModelVar;
import Petro.Util.ConditionUser.OModelVarBloc;
import Petro.Util.ConditionUser.OModelVarConnect;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJScrollPane;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Panneau de saisie d'un ensemble de conditions ({@link OConditionSet}). <br>
 * Chaque ligne est une condition : pour une condition process, un composant (ou une variable
 * globale), une de ses variables (pour un connecteur : le voisin puis la variable échangée),
 * l'opérateur et la valeur ; pour une condition utility (propriété "Utilities" du composant),
 * un composant utility. <br>
 * Les conditions sont combinées en ET, en OU, ou par une expression manuelle où #i désigne la
 * ligne i.
 */
@SuppressWarnings("serial")
public class OPanelEditConditions extends OPanelEditDataSet
{
	/**
	 * Contrôles d'une condition. Pour une condition qui ne peut pas être représentée par les listes
	 * (différence de demandes), seul son texte est affiché et la condition est conservée telle
	 * quelle.
	 */
	private class LineConditionCtrl extends OPanelEditDataSet.LineCtrl
	{
		/**
		 * Component, connector or global variable the condition is about; changing it rebuilds the
		 * variable lists below.
		 */
		public JComboBox _logsCombo;

		/**
		 * Shown only when the line names a component that is not a connector; lists that
		 * component's model variables.
		 */
		public CvtJPanel _blocVarsPanel;
		public JComboBox _blocVarCombo;

		/**
		 * Shown only for a connector: _connectVarToCombo picks a neighbour node, or a null entry
		 * standing for the connector's own variables, and _connectVarCombo picks the variable.
		 */
		public CvtJPanel _connectVarsPanel;
		public JLabel _connectVarToLbl;
		public JComboBox _connectVarToCombo;
		public JComboBox _connectVarCombo;

		/**
		 * Operator and value of a process condition; both are hidden for utility conditions, which
		 * only name a component.
		 */
		public JComboBox _opCombo;
		public CvtJTextField _valueCtrl;

		/** Condition conservée telle quelle (non éditable), null sinon. */
		public LineConditionProcess _rawLine;
		/**
		 * Shows the kept condition's text; when _rawLine is set it replaces every editable control
		 * in the layout.
		 */
		public JLabel _rawLbl;

		/**
		 * Created by newLineCtrlInstance; its controls are filled afterwards by makeNewLine.
		 */
		private LineConditionCtrl()
		{
		}

		@Override
		public Component[] getChilds()
		{
			// A raw line exposes just its index, text and delete button; its editable controls
			// still exist but are left out.
			if (_rawLine != null)
				return new Component[] { _lineIdxLbl, _rawLbl, _delButton };
			return new Component[] { _lineIdxLbl, _logsCombo, _blocVarsPanel, _connectVarsPanel, _opCombo, _valueCtrl, _delButton };
		}
	}

	/** Conditions utility : les lignes ne désignent que des composants utility. */
	private boolean _utility;

	/**
	 * Exactly one mode button is selected at any time, since they share a ButtonGroup and AND
	 * starts selected; getMode and setMode map them to ConditionMode.
	 */
	private JRadioButton _andCtrl;
	private JRadioButton _orCtrl;
	private JRadioButton _manualCtrl;
	/**
	 * Enabled together with the expression field, and only in manual mode.
	 */
	private JLabel _exprLbl;

	/**
	 * Constructeur par defaut.
	 */
	public OPanelEditConditions()
	{
		super();

		// _conditionsPane holds the grid of lines; the empty panel under it at row 1 takes all
		// spare height, so lines stay packed at the top of the scroll area.
		_conditionsPane = new CvtJPanel();
		JPanel bottom = new CvtJPanel();
		bottom.add(_conditionsPane, new GBC(0, 0).setAnchor(GBC.EAST).setFill(GBC.BOTH).setWeight(100, 0));
		bottom.add(new CvtJPanel(), new GBC(0, 1).setAnchor(GBC.EAST).setFill(GBC.BOTH).setWeight(100, 100));
		CvtJScrollPane scrPane = new CvtJScrollPane(bottom);
		scrPane.setBorder(BorderFactory.createEmptyBorder());

		// mode de combinaison des conditions
		_andCtrl = new JRadioButton(ResPetro.getString("DLG_CONDITIONS_MODE_AND"));
		_andCtrl.setToolTipText(ResPetro.getString("DLG_CONDITIONS_MODE_AND_TOOLTIP"));
		_orCtrl = new JRadioButton(ResPetro.getString("DLG_CONDITIONS_MODE_OR"));
		_orCtrl.setToolTipText(ResPetro.getString("DLG_CONDITIONS_MODE_OR_TOOLTIP"));
		_manualCtrl = new JRadioButton(ResPetro.getString("DLG_CONDITIONS_MODE_MANUAL"));
		_manualCtrl.setToolTipText(ResPetro.getString("DLG_CONDITIONS_MODE_MANUAL_TOOLTIP"));
		ButtonGroup group = new ButtonGroup();
		group.add(_andCtrl);
		group.add(_orCtrl);
		group.add(_manualCtrl);
		_andCtrl.setSelected(true);
		// One listener serves all three buttons, so any mode change re-evaluates whether the
		// expression can be typed.
		ActionListener modeListener = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateExpressionCtrl();
			}
		};
		_andCtrl.addActionListener(modeListener);
		_orCtrl.addActionListener(modeListener);
		_manualCtrl.addActionListener(modeListener);

		_exprLbl = new JLabel(ResPetro.getString("DLG_CONDITIONS_EXPRESSION"));
		_exprLbl.setToolTipText(ResPetro.getString("DLG_CONDITIONS_EXPRESSION_TOOLTIP"));
		_expression = new CvtJTextField();
		_expression.setToolTipText(ResPetro.getString("DLG_CONDITIONS_EXPRESSION_TOOLTIP"));

		JButton addButton = new JButton(ResIcon.getIcon("ADD_NEW"));
		addButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				addNewLine();
			}
		});

		JPanel modePanel = new CvtJPanel();
		modePanel.add(_andCtrl, new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(0, 0).setInsets(5));
		modePanel.add(_orCtrl, new GBC(1, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(0, 0).setInsets(5));
		modePanel.add(_manualCtrl, new GBC(2, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(100, 0).setInsets(5));

		JPanel defPanel = new CvtJPanel();
		defPanel.add(_exprLbl, new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(0, 0).setInsets(5));
		defPanel.add(_expression, new GBC(1, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));

		JPanel buttPanel = new CvtJPanel();
		buttPanel.add(new JLabel(ResCvt.getString("DLG_FILTER_ADDCRITERA")), new GBC(0, 0).setAnchor(GBC.EAST).setFill(GBC.NONE).setInsets(5, 5, 5, 30).setWeight(100, 0));
		buttPanel.add(addButton, new GBC(1, 0).setAnchor(GBC.EAST).setFill(GBC.NONE).setInsets(5).setWeight(0, 0));

		add(modePanel, new GBC(0, 0).setAnchor(GBC.NORTH).setFill(GBC.HORIZONTAL).setWeight(100, 0));
		add(defPanel, new GBC(0, 1).setAnchor(GBC.NORTH).setFill(GBC.HORIZONTAL).setWeight(100, 0));
		add(buttPanel, new GBC(0, 2).setAnchor(GBC.NORTH).setFill(GBC.HORIZONTAL).setWeight(100, 0));
		add(scrPane, new GBC(0, 3).setAnchor(GBC.NORTH).setFill(GBC.BOTH).setWeight(100, 100));

		// Applies the initial AND mode, which disables the expression field and its label.
		updateExpressionCtrl();
	}

	/**
	 * Initialisation avec l'ensemble de conditions à éditer (null : aucune condition). L'ensemble
	 * est une condition utility lorsqu'il est la propriété "Utilities" du composant.
	 */
	@Override
	public void init(DataManager mng, Logical log, LogPropWithFormatLogicalsExpression dataSet, CmdArray otherCmds)
	{
		// Identity comparison: the set counts as utility only if it is the very object stored
		// under "Utilities" on the logical, not merely an equal one.
		_utility = log != null && dataSet != null && log.getProperty("Utilities") == dataSet;

		// The mode is read before the base init; it falls back to AND when the set is null, is not
		// an OConditionSet, or stores no ConditionMode.
		ConditionMode mode = ConditionMode.AND;
		if (dataSet instanceof OConditionSet)
		{
			Object m = ((OConditionSet) dataSet).getProperty(OConditionSet.PROP_MODE);
			if (m instanceof ConditionMode)
				mode = (ConditionMode) m;
		}
		super.init(mng, log, dataSet, otherCmds);
		setMode(mode);
	}

	/**
	 * Initialisation d'un ensemble de conditions utility (les lignes ne proposent que les
	 * composants utility).
	 */
	public void initUtility(DataManager mng, Logical log, OConditionSet set, CmdArray otherCmds)
	{
		// init may have built the lines with _utility false, when set is not the logical's
		// "Utilities" property. The flag is then forced, and the lines are recomputed, removed and
		// re-added so makeNewLine builds them with utility controls. A null set leaves no lines.
		init(mng, log, set, otherCmds);
		_utility = true;
		// les lignes déjà créées l'ont été en mode process : on les recrée
		List<LineModel> lines = set == null ? new ArrayList<LineModel>() : computeLines(set);
		removeAllLines();
		for (LineModel line : lines)
			addNewLine(line);
		updateLines();
	}

	private void setMode(ConditionMode mode)
	{
		// OR and MANUAL select their own button; AND, or any other ConditionMode, selects the AND
		// button.
		switch (mode)
		{
		case OR:
			_orCtrl.setSelected(true);
			break;
		case MANUAL:
			_manualCtrl.setSelected(true);
			break;
		default:
			_andCtrl.setSelected(true);
			break;
		}
		updateExpressionCtrl();
	}

	private ConditionMode getMode()
	{
		// OR is tested before MANUAL, and AND is the fallback when neither is selected.
		if (_orCtrl.isSelected())
			return ConditionMode.OR;
		if (_manualCtrl.isSelected())
			return ConditionMode.MANUAL;
		return ConditionMode.AND;
	}

	/** L'expression n'est saisie qu'en mode manuel. */
	private void updateExpressionCtrl()
	{
		boolean manual = _manualCtrl.isSelected();
		_expression.setEnabled(manual);
		_exprLbl.setEnabled(manual);
	}

	@Override
	protected List<LineModel> computeLines(LogPropWithFormatLogicalsExpression set)
	{
		// The set must be an OConditionSet; any other LogPropWithFormatLogicalsExpression fails
		// the cast.
		return LineConditionProcess.computeLines(_mng, (OConditionSet) set);
	}

	/**
	 * Une condition process est écrite "'Bloc§var' op valeur", une condition utility par le nom
	 * quoté du composant.
	 */
	@Override
	protected List<FormatLogicals> computeFLs(List<LineModel> lines)
	{
		List<FormatLogicals> fls = new ArrayList<FormatLogicals>();
		for (LineModel line : lines)
		{
			// Utility lines, and lines that are not LineCondition, are written with
			// getExpression("§"); other lines use getText. One FormatLogicals is produced per
			// line, in line order, so positions follow the line numbering that #i refers to.
			if (_utility || !(line instanceof LineCondition))
				fls.add(new FormatLogicals(line.getExpression("§")));
			else
				fls.add(new FormatLogicals(((LineCondition) line).getText()));
		}
		return fls;
	}

	@Override
	protected LineCtrl newLineCtrlInstance()
	{
		return new LineConditionCtrl();
	}

	/** Composants proposés dans la première liste d'une ligne. */
	private List<Object> getLineItems()
	{
		List<Object> items = new ArrayList<Object>();
		// Without a data manager nothing is offered, so a new line's first list is empty.
		if (_mng == null)
			return items;
		List<Logical> comps = new ArrayList<Logical>();
		Collection<Logical> all;
		// A PetroManager supplies its own component kinds; otherwise the kinds given here are
		// queried.
		if (_mng instanceof PetroManager)
			all = _mng.logicals(((PetroManager) _mng).getComponentTypes());
		else
			all = _mng.logicals(20, 21);
		for (Logical log : all)
		{
			if (!(log instanceof OComponent))
				continue;
			OComponent comp = (OComponent) log;
			if (_utility)
			{
				// In utility mode only utility components are offered, and _log itself is
				// excluded.
				if (comp.isUtility() && log != _log)
					comps.add(log);
			}
			else if (comp.withModelVar() || log instanceof OLogConnect)
			{
				comps.add(log);
			}
		}
		// Components are sorted by name. Global variables are sorted separately and appended after
		// them, so every component is listed before any variable.
		Collections.sort(comps, new LogComparatorName());
		items.addAll(comps);
		if (!_utility)
		{
			// variables globales
			List<Logical> vars = new ArrayList<Logical>(_mng.logicals(100));
			Collections.sort(vars, new LogComparatorName());
			items.addAll(vars);
		}
		return items;
	}

	@Override
	protected void makeNewLine(LineCtrl lineCtrl)
	{
		super.makeNewLine(lineCtrl);
		final LineConditionCtrl line = (LineConditionCtrl) lineCtrl;

		// The model gets the offered items plus the accepted kinds; in utility mode the kinds
		// leave out the one queried for global variables above.
		OLogComboModelEditable logsCbModel = new OLogComboModelEditable(_mng, getLineItems().toArray(new Object[0]), _utility ? new int[] { 20, 21 } : new int[] { 20, 21, 100 });
		line._logsCombo = new JComboBoxWithUndef(logsCbModel);
		line._logsCombo.setRenderer(new BasicComboBoxRenderer()
		{
			@Override
			public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				// Tooltips tell components from global variables; global variables are drawn blue
				// except when selected, where the default selection colours are kept.
				JLabel lbl = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof OComponent)
				{
					lbl.setToolTipText(ResPetro.getString("MENU_NET_COMPONENT"));
				}
				else if (value instanceof OLogVar)
				{
					lbl.setToolTipText(ResPetro.getString("GLOBAL_VARIABLE"));
					if (!isSelected)
						lbl.setForeground(Color.BLUE);
				}
				return lbl;
			}
		});

		line._blocVarsPanel = new CvtJPanel();
		line._blocVarCombo = new JComboBox();
		line._blocVarCombo.setRenderer(new OModelVarRenderer(line._logsCombo));
		line._blocVarsPanel.add(line._blocVarCombo, new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(100, 0).setInsets(5));

		line._connectVarsPanel = new CvtJPanel();
		line._connectVarToLbl = new JLabel(ResPetro.getString("DLG_EDIT_TAB_START_CONNECTOR_OUT"));
		line._connectVarToCombo = new JComboBoxWithUndef();
		line._connectVarCombo = new JComboBox();
		line._connectVarCombo.setRenderer(new OModelVarRenderer(line._logsCombo));
		line._connectVarsPanel.add(line._connectVarToLbl, new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(0, 0).setInsets(5));
		line._connectVarsPanel.add(line._connectVarToCombo, new GBC(1, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
		line._connectVarsPanel.add(line._connectVarCombo, new GBC(2, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));

		line._opCombo = new JComboBox(LineCondition.Op.values());
		line._opCombo.setSelectedItem(LineCondition.Op.EQ);
		line._valueCtrl = new CvtJTextField(6);

		line._rawLbl = new JLabel();

		// A new line starts with no variable panel, and updateVars shows the one matching the
		// chosen item. Operator and value exist in both modes but are visible only for process
		// conditions.
		line._blocVarsPanel.setVisible(false);
		line._connectVarsPanel.setVisible(false);
		line._opCombo.setVisible(!_utility);
		line._valueCtrl.setVisible(!_utility);

		// Les sous-listes sont reconstruites à chaque changement de composant
		line._logsCombo.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateVars(line);
			}
		});

		// Changement du voisin d'un connecteur : variables échangées avec ce voisin
		line._connectVarToCombo.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateConnectVars(line);
			}
		});

		// Runs after the listeners are registered: preselecting the first item fires updateVars,
		// so the variable lists are built at once. An empty list leaves nothing selected.
		if (line._logsCombo.getModel().getSize() > 0)
			line._logsCombo.setSelectedItem(line._logsCombo.getModel().getElementAt(0));
	}

	/** Variables proposées pour le composant choisi dans la ligne. */
	private void updateVars(LineConditionCtrl line)
	{
		Object o = line._logsCombo.getSelectedItem();
		// Both panels are hidden first, so a global variable or a utility line ends with neither
		// shown.
		line._blocVarsPanel.setVisible(false);
		line._connectVarsPanel.setVisible(false);
		if (_utility)
			return;

		// Connectors are tested first: the connectors offered passed the OComponent filter in
		// getLineItems, so testing OComponent first would send them to the component branch.
		if (o instanceof OLogConnect)
		{
			OLogConnect log = (OLogConnect) o;
			List<LogNode> all = new ArrayList<LogNode>();
			// The null entry for the connector's own variables is offered only when it has any.
			// Every downstream then upstream neighbour follows, and the whole list is sorted with
			// LogComparatorNode.
			if (!log.getModelVar().isEmpty())
				all.add(null);
			all.addAll(log.getNextNodes());
			all.addAll(log.getPreviousNodes());
			Collections.sort(all, new LogComparatorNode());
			DefaultComboBoxModel specCbModel = new OLogComboModelEditable(_mng, all.toArray(new Logical[0]), 20, 21);
			line._connectVarToCombo.setModel(specCbModel);
			// Selecting the first entry fires updateConnectVars, which fills the variable list; an
			// empty list selects null.
			line._connectVarToCombo.setSelectedItem(specCbModel.getSize() > 0 ? specCbModel.getElementAt(0) : null);
			line._connectVarsPanel.setVisible(true);
		}
		else if (o instanceof OComponent)
		{
			List<OModelVar> vars = new ArrayList<OModelVar>(((OComponent) o).getModelVar());
			Collections.sort(vars, new OModelVarSorter(line._logsCombo));
			DefaultComboBoxModel varCbModel = new DefaultComboBoxModel(vars.toArray(new OModelVar[0]));
			line._blocVarCombo.setModel(varCbModel);
			line._blocVarCombo.setSelectedItem(varCbModel.getSize() > 0 ? varCbModel.getElementAt(0) : null);
			line._blocVarsPanel.setVisible(true);
		}
		// variable globale : aucune sous-sélection
		revalidate();
	}

	/** Variables du connecteur de la ligne échangées avec le voisin choisi. */
	private void updateConnectVars(LineConditionCtrl line)
	{
		Object src = line._logsCombo.getSelectedItem();
		if (!(src instanceof OLogConnect))
			return;
		OLogConnect log = (OLogConnect) src;
		Object dest = line._connectVarToCombo.getSelectedItem();
		List<OModelVar> vars;
		if (dest instanceof LogNode)
		{
			LogNode nodeDest = (LogNode) dest;
			// A neighbour found among the next nodes gives the AVAL variables, any other neighbour
			// the AMONT ones; for example, a neighbour in getNextNodes yields getModelVar(AVAL).
			// The null entry lists all the connector's variables.
			OComponentWithFlow.FlowDir direction = log.getNextNodes().contains(nodeDest) ? OComponentWithFlow.FlowDir.AVAL : OComponentWithFlow.FlowDir.AMONT;
			vars = new ArrayList<OModelVar>(log.getModelVar(direction));
		}
		else
		{
			vars = new ArrayList<OModelVar>(log.getModelVar());
		}
		// Uses the same OModelVarSorter order as the component variable list.
		Collections.sort(vars, new OModelVarSorter(line._logsCombo));
		DefaultComboBoxModel varCbModel = new DefaultComboBoxModel(vars.toArray(new OModelVar[0]));
		line._connectVarCombo.setModel(varCbModel);
		line._connectVarCombo.setSelectedItem(varCbModel.getSize() > 0 ? varCbModel.getElementAt(0) : null);
	}

	@Override
	protected void addLineToPanel(LineCtrl lineCtrl, int y)
	{
		LineConditionCtrl line = (LineConditionCtrl) lineCtrl;
		_conditionsPane.add(line._lineIdxLbl, new GBC(0, y).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(0, 0).setInsets(5));
		// Branches on _rawLine like getChilds: a raw line's text spans columns 1 to 4, where
		// editable lines put the component list, variable panel, operator and value.
		if (line._rawLine != null)
		{
			_conditionsPane.add(line._rawLbl, new GBC(1, y, 4, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
		}
		else
		{
			_conditionsPane.add(line._logsCombo, new GBC(1, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(0, 0).setInsets(5));
			// Les deux sous-panneaux partagent la cellule (2, y) : seul le visible s'affiche.
			_conditionsPane.add(line._blocVarsPanel, new GBC(2, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0));
			// The two panels share cell (2, y); only the visible one shows.
			_conditionsPane.add(line._connectVarsPanel, new GBC(2, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0));
			_conditionsPane.add(line._opCombo, new GBC(3, y).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(0, 0).setInsets(5));
			_conditionsPane.add(line._valueCtrl, new GBC(4, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(0, 0).setInsets(5));
		}
		// The delete button always sits in column 5, so raw and editable lines line up.
		_conditionsPane.add(line._delButton, new GBC(5, y).setAnchor(GBC.EAST).setFill(GBC.NONE).setWeight(0, 0).setInsets(5));
	}

	/**
	 * Sélectionne dans la liste la variable de même nature et de même code que var ; si la liste
	 * ne la propose pas (indice de flux par exemple), elle y est ajoutée.
	 */
	private static void selectVar(JComboBox combo, OModelVar var)
	{
		if (var == null)
			return;
		for (int i = 0; i < combo.getModel().getSize(); i++)
		{
			Object o = combo.getModel().getElementAt(i);
			// A match needs the same concrete class and an equal code, with two null codes
			// counting as equal, so a bloc variable and a connector variable with one code stay
			// distinct.
			if (o != null && o.getClass() == var.getClass() && Objects.equals(((OModelVar) o).getCode(), var.getCode()))
			{
				combo.setSelectedItem(o);
				return;
			}
		}
		// An absent variable is appended when the model is a DefaultComboBoxModel and then
		// selected, so a stored condition keeps its variable even when the current list omits it.
		if (combo.getModel() instanceof DefaultComboBoxModel)
			((DefaultComboBoxModel) combo.getModel()).addElement(var);
		combo.setSelectedItem(var);
	}

	@Override
	protected void addNewLine(LineModel lineds)
	{
		// A blank line is added first for any model; only a LineConditionProcess is then copied
		// into it.
		LineConditionCtrl ctrl = (LineConditionCtrl) addNewLine();
		if (!(lineds instanceof LineConditionProcess))
			return;
		LineConditionProcess line = (LineConditionProcess) lineds;

		// A line with no logical, or with an OModelVarDelta variable, cannot be shown by the
		// lists, so it is kept as text and getLineModel returns it unchanged.
		boolean representable = line._log != null && !(line._var instanceof Petro.Util.ConditionUser.OModelVarDelta);
		if (!representable)
		{
			// condition conservée telle quelle
			ctrl._rawLine = line;
			ctrl._rawLbl.setText(_utility ? line.getExpression("§") : line.getText());
			// updateLines runs once _rawLine is set, since both getChilds and addLineToPanel
			// depend on it.
			updateLines();
			return;
		}

		// Order matters: selecting the logical rebuilds the variable lists, and for a connector
		// selecting the neighbour rebuilds them again, so the variable must be chosen last or its
		// selection would be replaced.
		ctrl._logsCombo.setSelectedItem(line._log);
		if (line._var instanceof OModelVarConnect && line._log instanceof OLogConnect)
		{
			OModelVarConnect va = (OModelVarConnect) line._var;
			ctrl._connectVarToCombo.setSelectedItem(va.getDestComponent());
			selectVar(ctrl._connectVarCombo, va);
		}
		else if (line._var instanceof OModelVarBloc && line._log instanceof OLogConnect)
		{
			// A plain bloc variable on a connector belongs to the connector itself, which the null
			// neighbour entry represents.
			ctrl._connectVarToCombo.setSelectedItem(null);
			selectVar(ctrl._connectVarCombo, line._var);
		}
		else if (line._var != null)
		{
			selectVar(ctrl._blocVarCombo, line._var);
		}
		// A null stored value shows as an empty field.
		ctrl._opCombo.setSelectedItem(line._op);
		ctrl._valueCtrl.setText(line._value == null ? "" : line._value);
	}

	@Override
	protected LineModel getLineModel(LineCtrl lineCtrl) throws DialogException
	{
		LineConditionCtrl line = (LineConditionCtrl) lineCtrl;
		if (line._rawLine != null)
			return line._rawLine;

		Logical log = getSelectedData(line._logsCombo);
		// A utility condition carries only the component: no variable, operator or value.
		if (_utility)
			return new LineConditionProcess(log, null, null, null);

		OModelVar var = null;
		// The panel that updateVars made visible tells which kind of variable applies; with
		// neither visible, as for a global variable, var stays null.
		if (line._blocVarsPanel.isVisible())
		{
			var = (OModelVar) line._blocVarCombo.getSelectedItem();
			if (var == null)
				throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), line._blocVarCombo);
		}
		else if (line._connectVarsPanel.isVisible())
		{
			Object o = line._connectVarToCombo.getSelectedItem();
			LogNode dest = o instanceof LogNode ? (LogNode) o : null;
			OModelVar v = (OModelVar) line._connectVarCombo.getSelectedItem();
			if (v == null)
				throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), line._connectVarCombo);
			// A connector variable is rebuilt from its code with the neighbour chosen now, null
			// for the connector's own entry, instead of reusing the list item.
			if (v instanceof OModelVarConnect)
				var = new OModelVarConnect(v.getCode(), null, dest);
			else
				var = v;
		}

		// The value is trimmed and required; a missing variable or value raises a DialogException
		// tied to the faulty control.
		String value = line._valueCtrl.getText() == null ? "" : line._valueCtrl.getText().trim();
		if (value.isEmpty())
			throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), line._valueCtrl);
		LineCondition.Op op = (LineCondition.Op) line._opCombo.getSelectedItem();
		return new LineConditionProcess(log, var, op, value);
	}

	/**
	 * Ensemble de conditions saisi. En mode manuel l'expression est obligatoire dès qu'il y a plus
	 * d'une condition.
	 */
	public OConditionSet getOConditionSet() throws DialogException
	{
		ConditionMode mode = getMode();
		List<LineModel> lines = getLineModels();
		String expression = "";
		// Outside manual mode the stored expression is empty; in manual mode getExpression is told
		// to require one only with two or more lines, so a single line needs none.
		if (mode == ConditionMode.MANUAL)
			expression = getExpression(lines.size() > 1);

		// Each call builds a new set holding the mode, the expression and the per-line
		// FormatLogicals from computeFLs.
		OConditionSet set = new OConditionSet();
		set.setProperty(OConditionSet.PROP_MODE, mode);
		set.setProperty(LogPropWithFormatLogicalsExpression.PROP_EXPRESSION, new FormatLogicals(expression));
		set.setProperty(LogPropWithFormatLogicalsExpression.PROP_ARGS, computeFLs(lines));
		return set;
	}
}
