/*
 * Holds the shared logic of dialogs that edit a variable's law, its attribute values, and a
 * free-text source and remark. The caller fills the public fields _law, _lawMode, _source and
 * _remark and calls init. copyToCtrl then pushes those values into the controls, and copyFromCtrl
 * reads them back. The law is edited through a simplified or an advanced tab, except in the
 * Omega25 use mode, where only the advanced panel is shown. Edits in either law panel, or a tab
 * switch, call updateSrcJTF, which rebuilds the source area's hint from the descriptions of the
 * constants the current law uses.
 */
package Risk.Box;

import Bool.Doc.BoolLogCst;
import Bool.Law.ArlLawPanel;
import Bool.Res.ResAralia;

import Cvt.Att.Attribut;
import Cvt.Att.Box.PanelEditAttValues;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Law.LawMode;
import Cvt.Logical.AssocValues;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Risk.Res.ResRisk;
import Risk.UseModeRiskOmega25;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextArea;
import Util.Swing.GBC;
import Util.Swing.textComponent.JTextComponentHint;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

public abstract class DBoxEditVarAralia extends BoxEditLogNameIDDesc {

	/**
	 * Command array passed to the law and attribute panels; onCancel undoes and clears it.
	 */
	protected CmdArray _innerCmds;

	/**
	 * Values exchanged with the caller: copyToCtrl reads them and copyFromCtrl writes them back.
	 */
	public Law _law;
	public LawMode _lawMode;
	public String _source;
	public String _remark;

	protected JPanel _lawPanel;
	protected JTabbedPane _lawTabbedPane;
	protected ArlLawPanel _lawDetailedCtrl;
	protected PanelEditLawSimplified _lawSimplifiedCtrl;
	protected PanelEditAttValues _attributsPanel;
	
	protected CvtJTextArea _ctrlSrc;
	private JTextComponentHint _jtfHint;
	protected CvtJTextArea _ctrlRmk;

	protected List<JTextComponent> _listTextCompDetailedLaw = new ArrayList<>();
	
	protected DBoxEditVarAralia( Window frame ) {
		super(frame);
	}

	/**
	 * Must run before copyToCtrl, which uses all three values and dereferences _log when
	 * collecting attributes.
	 */
	public void init(DataManager mng, CmdArray cmds, Logical log) {
		_mng = mng;
		_innerCmds = cmds;
		_log = log;
	}

	protected JComponent createLawPanel() {
		_lawSimplifiedCtrl = createSimpliedLawPanel();
		_lawSimplifiedCtrl.doCreate();
		// The hint is refreshed only while this panel is the selected tab, so edits in the hidden
		// panel never drive the hint.
		_lawSimplifiedCtrl.setParamListener(e -> {
			if (_lawTabbedPane.isVisible() && _lawTabbedPane.getSelectedComponent() == _lawSimplifiedCtrl) {
				updateSrcJTF();
			}
		});
		
		// The advanced editor is tied to the law manager registered as "Aralia".
		_lawDetailedCtrl = new ArlLawPanel(LawManager.getManager("Aralia"), true);
		_lawDetailedCtrl.doCreate();
		_lawDetailedCtrl.setParamListener(e -> {
			if (_lawTabbedPane.isVisible() && _lawTabbedPane.getSelectedComponent() == _lawDetailedCtrl) {
				updateSrcJTF();
			}
		});

		_lawTabbedPane = new JTabbedPane();
		_lawTabbedPane.add(ResAralia.getString("DLG_INITIATOR_LAW_SIMPLIFIED"), _lawSimplifiedCtrl);
		_lawTabbedPane.add(ResAralia.getString("DLG_INITIATOR_LAW_ADVANCED"), _lawDetailedCtrl);
		// A tab switch changes which panel getCurrentParams reads, so the hint is rebuilt for the
		// newly selected law.
		_lawTabbedPane.addChangeListener(e -> {
			if (_lawTabbedPane.isVisible()) {
				updateSrcJTF();
			}
		});

		_lawPanel = new CvtJPanel();
		_lawPanel.add(_lawTabbedPane, new GBC(0, 0).setWeight(100, 100).setAnchor(GBC.CENTER).setFill(GBC.BOTH));
		
		return _lawPanel;
	}

	/**
	 * Subclasses supply the simplified editor, which createLawPanel builds and wires in.
	 */
	protected abstract PanelEditLawSimplified createSimpliedLawPanel();

	protected final JComponent createAttributTab() {
		_attributsPanel = new PanelEditAttValues();
		_attributsPanel.doCreate();
		return _attributsPanel;
	}

	/**@return un composant contenant JDescCtrl, mais aussi le texte src
	 */
	protected final JComponent createInfoPanel() {

		JComponent descPanel = createDescPanel();
		JComponent srcRmkPanel = createSrcRmkPanel();

		// Description goes on row 0 and source/remark on row 1, with equal weights so the two rows
		// share the extra height.
		JPanel panel = new JPanel(new GridBagLayout());
		int y = 0;
		panel.add(descPanel, new GBC(0, y++).setWeight(100, 100).setAnchor(GBC.WEST).setFill(GBC.BOTH));
		panel.add(srcRmkPanel, new GBC(0, y).setWeight(100, 100).setAnchor(GBC.WEST).setFill(GBC.BOTH));
		return panel;
	}
	
	protected JPanel createSrcRmkPanel() {
		JPanel panelSrc = createSrcRmkPanel(true);
		
		// The hint starts empty, and setHint fills it later from the constants used by the law.
		_jtfHint = new JTextComponentHint(_ctrlSrc, "");
		_ctrlSrc.installDecorator(_jtfHint);
		_ctrlSrc.setToolTipText(ResRisk.getString("DLG_RISK_SOURCE_TOOLTIP"));
		
		JPanel panelRmk = createSrcRmkPanel(false);
		JPanel mainPanel = new CvtJPanel();
		
		mainPanel.add( panelSrc, new GBC( 0, 0 ).setWeight( 100, 100 ).setAnchor( GBC.CENTER ).setFill( GBC.BOTH ) );
		mainPanel.add( panelRmk, new GBC( 1, 0 ).setWeight( 100, 100 ).setAnchor( GBC.CENTER ).setFill( GBC.BOTH ) );
		
		return mainPanel;
	}

	/**
	 * @param forSrc
	 * @return Retourne le panel du JTA seul
	 */
	private CvtJPanel createSrcRmkPanel(boolean forSrc) {
		// forSrc picks which field is created, and each call replaces that field, so the public
		// overload builds the source area first and the remark area second.
		CvtJTextArea area = null;
		
		if(forSrc) {
			_ctrlSrc = new CvtJTextArea();
		} else {
			_ctrlRmk = new CvtJTextArea();
		}
		area = forSrc ? _ctrlSrc : _ctrlRmk;
		
		area.setRows(3);
		area.setWrapStyleWord(true);
		area.setLineWrap(true);
		JScrollPane scrollSrc = new JScrollPane(area, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// The viewport gets a fixed preferred height along with the three-row setting, so long
		// text scrolls instead of enlarging the dialog.
		scrollSrc.getViewport().setPreferredSize(new Dimension(0, 51)); // pour forcer scrollPane (idem params setRows et setPrefSize)
		CvtJPanel panelSrc = new CvtJPanel();
		panelSrc.add(scrollSrc, new GBC(0, 0).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100.0, 100.0));
		panelSrc.setBorder(BorderFactory.createTitledBorder(ResCvt.getString(forSrc ? "GLOBAL_SOURCE" : "GLOBAL_REMARK")));

		return panelSrc;
	}

	@Override
	protected void copyToCtrl() {
		super.copyToCtrl();

		// Both law panels start from the same _law, so either tab shows the current law when the
		// dialog opens.
		_lawSimplifiedCtrl.init(_log, _mng, _innerCmds);
		_lawSimplifiedCtrl.setLaw(_law);
		_lawSimplifiedCtrl.copyToCtrl();
		
		_lawDetailedCtrl.init(_mng, _innerCmds, _law, _log);
		_lawDetailedCtrl.copyToCtrl();

		// The law area is rebuilt on each call. A Swing component has only one parent, so adding
		// _lawDetailedCtrl directly in Omega25 mode pulls it out of the tabbed pane and leaves a
		// single tab. The check below re-adds that tab.
		_lawPanel.removeAll();
		if (_log != null && UseModeRiskOmega25.isCurrent(_log.getDoc())) {
			// src est géré par lawDetailCtrl
			_lawPanel.add(_lawDetailedCtrl, new GBC( 0, 0 ).setWeight( 100, 100 ).setAnchor( GBC.CENTER ).setFill( GBC.BOTH ) );
		} else {
			if(_lawTabbedPane.getTabCount() == 1) { // l'onglet avancé a été retiré, on le recrée
				_lawTabbedPane.add(ResAralia.getString("DLG_INITIATOR_LAW_ADVANCED"), _lawDetailedCtrl);
				
			}
			// ADVANCED selects tab 1, and any other mode, including null, selects tab 0.
			_lawTabbedPane.setSelectedIndex(_lawMode == LawMode.ADVANCED ? 1 : 0);
			_lawTabbedPane.revalidate();
			_lawPanel.add(_lawTabbedPane, new GBC( 0, 0 ).setWeight( 100, 100 ).setAnchor( GBC.CENTER ).setFill( GBC.BOTH ) );
		}
		_lawPanel.revalidate();

		_attributsPanel.init(_mng, _innerCmds, _mng.collectAttributs(_log.getDataType()), (AssocValues) _log.getProperty("Atts"));
		_attributsPanel.copyToCtrl();

		_ctrlSrc.setText(_source);
		_ctrlRmk.setText(_remark);
		
		// Runs after the text is set, so the hint and the source text stay consistent on open.
		updateSrcJTF();
	}

	@Override
	protected void copyFromCtrl() throws DialogException {
		super.copyFromCtrl();

		// Omega25 always stores an advanced law. Otherwise only the selected visible tab is read,
		// and if the tabs are hidden, _law and _lawMode keep their previous values.
		if (_log != null && UseModeRiskOmega25.isCurrent(_log.getDoc())) {
			_lawMode = LawMode.ADVANCED;
			_lawDetailedCtrl.copyFromCtrl();
			_law = _lawDetailedCtrl.getLaw();
		} else if (_lawPanel.isVisible() && _lawTabbedPane.isVisible()) {
				int idx = _lawTabbedPane.getSelectedIndex();
				if (idx == 1) {
					_lawMode = LawMode.ADVANCED;
					_lawDetailedCtrl.copyFromCtrl();
					_law = _lawDetailedCtrl.getLaw();
				} else {
					_lawMode = LawMode.SIMPLIFIED;
					_lawSimplifiedCtrl.copyFromCtrl();
					_law = _lawSimplifiedCtrl.getLaw();
				}
			}

		_attributsPanel.copyFromCtrl();

		_source = _ctrlSrc.getText();
		_remark = _ctrlRmk.getText();
	}

	@Override
	protected void onCancel() {
		super.onCancel();
		_attributsPanel.onCancel();
		
		// Undo comes before clear, so changes made during this session are rolled back and then
		// discarded.
		_innerCmds.undo();
		_innerCmds.clear();
	}

	public Map<Attribut, String> getAttValues() {
		return _attributsPanel.getValues();
	}

	/**@return une liste de cst (donc sans doute vide, sauf si Boolog)
	 */
	public List<String> getCurrentParams() { 
		List<String> currentParams = new ArrayList<>();
		
		// Omega25 mode or the advanced tab reads the detailed panel, the simplified tab reads its
		// own panel, and any other case returns an empty list.
		if ((_log != null && UseModeRiskOmega25.isCurrent(_log.getDoc())) 
				|| _lawTabbedPane.getSelectedComponent() == _lawDetailedCtrl) {
			currentParams = _lawDetailedCtrl.getCurrentParams();
		} else if (_lawTabbedPane.getSelectedComponent() == _lawSimplifiedCtrl) {
			currentParams = _lawSimplifiedCtrl.getCurrentParams();
		}
		
		return currentParams;
	}
	
	/**	Synthétise les descriptions des données utilisées (dans les lois) et les ajoute dans le coin de la boîte de dialogue (tooltip ou autre)
	 */
	protected void setHint() {
		// With no logical or no document, the hint is left as it was.
		Document doc = _log != null ? _log.getDoc() : null;
		if (doc == null) {
			return;
		}

		DataManager mng = doc.getLogicalManager();
		
		List<BoolLogCst> cstsUsed = new ArrayList<BoolLogCst>();
		for(String txt : getCurrentParams()) {
			// Only parameters that resolve to a constant with a non-blank description contribute
			// to the hint.
			BoolLogCst cst = (BoolLogCst) mng.findByName( 101, txt );
			if (cst != null) {
				String desc = (String) cst.getProperty("Desc");
				if (desc != null && !desc.isBlank()) {
					cstsUsed.add(cst);
				}
			}
		}
		
		StringBuilder sb = new StringBuilder();
		// One constant gives its description alone. Several give one "name : desc" line each, and
		// the final newline is cut, e.g. A/x and B/y give "A : x\nB : y". None gives an empty
		// hint.
		if (cstsUsed.size() == 1) {
			sb.append(cstsUsed.get(0).getProperty("Desc"));
		} else if (!cstsUsed.isEmpty()) {
			for(BoolLogCst cst : cstsUsed) {
				sb.append(cst.getUserUnderstandableName());
				sb.append(" : ");
				sb.append(cst.getProperty("Desc"));
				sb.append('\n');
			}
			sb.setLength(sb.length() - 1);
		}
		
		_jtfHint.setHint(sb.toString());
	}
	
	/** Met à jour le décorateur de _ctrlSrc (et appelle donc les mécanismes de synchronisation entre les lois et src).
	 */
	protected void updateSrcJTF() {
		setHint();
		// Whitespace-only source text is reset to an empty string before the repaint.
		if (_ctrlSrc.getText().isBlank()) {
			_ctrlSrc.setText("");
		}
		_ctrlSrc.repaint(); // force le décorateur à regénérer l'affichage
	}
}
