/*
 * Swing panel for editing a batch of case analyses: a name field, a case count, buttons to add,
 * remove or duplicate cases, a checkbox to share one set of computation options, and a tab pane
 * with one CaseMoficationPanel per case. _casePanels and the tabs are added and removed together,
 * so list index i is tab i, and each tab's title is a running number. copyToControl rebuilds the
 * tabs from _initialCases, or from two new default cases when none were given. copyFromCtrl checks
 * the name and pushes each panel's edits into its case, then getBatchName and getCases return the
 * result. While options are shared, _comnonOptions is copied onto every case, but each case keeps
 * its own "db-cst" key.
 */
package Computation.Batch;

import Computation.Case.CAOptionsTools;
import Computation.Case.CaseAnalysis;

import Cvt.Action.GrifAbstractAction;
import Cvt.Document;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTabbedPaneTabRemovable;
import Util.Swing.CvtJTextField;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;
import Util.Txt.StringUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

/**
 * Allow modification of batch
 *
 */
public class BatchPanel extends CvtJPanel {
	private Document _doc;
	private JTextField _batchNameJTF;
	private JLabel _numberOfComputation;
	/**
	 * Kept in tab order; fillPopUp and removeCase rely on list index matching tab index.
	 */
	private List<CaseMoficationPanel> _casePanels;
	private JTabbedPane _tabbedPanels;
	private JCheckBox _sameComputationOptions;
	private JButton _computationOptionsBut;
	/**
	 * Clone of the first case's params; null until the checkbox changes with cases present or the
	 * options are edited, and applyCommonOptions does nothing while it is null.
	 */
	private CAOptionsTools _comnonOptions;
	private String _batchName;
	/**
	 * Set through setInitialCases before copyToControl; null means a new batch.
	 */
	private List<CaseAnalysis> _initialCases;

	public BatchPanel(Document doc) {
		_doc = doc;
		_batchNameJTF = new CvtJTextField();
		JLabel name = new JLabel(ResCvt.getString("DLG_BATCH_NAME"));
		add(name, new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5).setWeight(0, 0));
		add(_batchNameJTF, new GBC(1, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5).setWeight(100, 0));
		JPanel numbersLine = new JPanel();
		_numberOfComputation = new JLabel("0");
		JLabel numberLbl = new JLabel(ResCvt.getString("DLG_BATCH_NUMBER_OF_COMPUTATIONS"));
		numbersLine.add(numberLbl, new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(0, 0).setInsets(5));
		numbersLine.add(_numberOfComputation, new GBC(1, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5).setWeight(0, 0));
		JButton addBut = new JButton(" + ");
		addBut.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		addBut.setPreferredSize(new Dimension(20,20));
		addBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addNewCase();
			}
		});
		JButton delBut = new JButton(" - ");
		delBut.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		delBut.setPreferredSize(new Dimension(20,20));
		delBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Removes the last case; removeCase ignores this when only one case is left, and
				// also when the list is empty, since the index is then -1.
				removeCase(_casePanels.size()-1);
			}
		});
		final JButton duplicateBut = new JButton(ResIcon.getIcon("duplicate.gif"));
		duplicateBut.setToolTipText(ResCvt.getString("GLOBAL_DUPLICATE"));
		duplicateBut.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		duplicateBut.setPreferredSize(new Dimension(20,20));
		// A mouse listener is used rather than an action listener because the popup is placed at
		// the click point taken from the MouseEvent.
		duplicateBut.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {				
				if (e.getButton()==MouseEvent.BUTTON1) {
					rightClicData(e);
				}
			}
		});
		numbersLine.add(addBut, new GBC(2, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5).setWeight(0, 0));
		numbersLine.add(delBut, new GBC(3, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5).setWeight(0, 0));
		numbersLine.add(duplicateBut, new GBC(4, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5).setWeight(0, 0));
		_sameComputationOptions = new JCheckBox(ResCvt.getString("DLG_BATCH_SAME_COMPUTATION_OPTIONS"));
		_sameComputationOptions.setToolTipText(ResCvt.getString("DLG_BATCH_SAME_COMPUTATION_OPTIONS_TOOLTIP"));
		_sameComputationOptions.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				boolean sameOpt = _sameComputationOptions.isSelected();
				// Each panel hides its own option controls while options are shared; the common
				// options are cloned from the first case the first time they are needed.
				for (CaseMoficationPanel casePanel : _casePanels) {
					casePanel.setComputeoptionVisible(!sameOpt);
					if (_comnonOptions == null && _casePanels.size() > 0) {
						_comnonOptions = _casePanels.get(0).getCase().getParams().cloneoption();
					}
					// Copies the common options onto every case, so each pass of the loop covers
					// all panels.
					applyCommonOptions();
				}
				_computationOptionsBut.setEnabled(sameOpt);
				packParentBox();
			}

		});
		_computationOptionsBut = new JButton(ResCvt.getString("GLOBAL_MODIFY") + "...");
		_computationOptionsBut.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		_computationOptionsBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Edits the options of the first case through its dialog; only a confirmed edit
				// (editOptions returns true) becomes the common set, which reaches the other cases
				// later, in applyCommonOptions.
				if (_casePanels.size() == 0)
					return;
				CaseMoficationPanel firstPAnel = _casePanels.get(0);
				CaseAnalysis firstCase = firstPAnel.getCase();
				if (!firstCase.editOptions(getParentBox(), _doc))
					return;
				_comnonOptions = firstCase.getParams().cloneoption();
			}
		});
		numbersLine.add(new JLabel("      "), new GBC(5, 0).setFill(GBC.HORIZONTAL).setInsets(5, 50, 5, 50).setWeight(1000, 100));
		numbersLine.add(_sameComputationOptions, new GBC(6, 0).setAnchor(GBC.EAST).setFill(GBC.NONE).setInsets(5).setWeight(0, 0));
		numbersLine.add(_computationOptionsBut, new GBC(7, 0).setAnchor(GBC.EAST).setFill(GBC.NONE).setInsets(5).setWeight(0, 0));
		
		add(numbersLine, new GBC(0, 1, 2, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(0).setWeight(100, 0));
		_casePanels = new ArrayList<CaseMoficationPanel>();
		_tabbedPanels = new CvtJTabbedPaneTabRemovable(
				new GrifAbstractAction("GLOBAL_REMOVE", ResIcon.getIcon("REMOVE")) {
					@Override
					public void actionPerformed(ActionEvent e) {
						// getSelectedIndex is -1 when no tab is selected, and removeCase rejects
						// that.
						removeCase(_tabbedPanels.getSelectedIndex());
					}
				});
		add(_tabbedPanels, new GBC(0, 2, 2, 1).setAnchor(GBC.CENTER).setFill(GBC.BOTH).setWeight(100, 300).setInsets(5));
	}

	/**
	 * @return Number of cases
	 */
	private int getNumberOfCase() {
		return _casePanels.size();
	}

	/**
	 * Tabs can be removed, so each tab keeps its number as title
	 * @param i index of the tab
	 * @return the number shown as the tab title
	 */
	private int getTabTitleIdx(int i) {
		// Titles are set by addCase as plain numbers, so parsing them succeeds.
		String tabTitle = _tabbedPanels.getTitleAt(i);
		return Integer.parseInt(tabTitle);
	}

	/**
	 * Add a case with or without initialisation of the default name
	 */
	private CaseMoficationPanel addCase(CaseAnalysis ca, boolean initTitle) {
		// The new number is the last tab's number plus one, not the tab count: with tabs 1, 2, 3,
		// removing 2 leaves 1, 3, so the next tab is 4 rather than a second 3.
		int tabCount = _tabbedPanels.getTabCount();
		int lastTabIdx = 0;
		if (tabCount>0) {
			lastTabIdx = getTabTitleIdx(tabCount-1);
		}
		if (initTitle)
			ca.setName(ResCvt.getString("DLG_BATCH_CASE_BASE_NAME") + (lastTabIdx+1));
		CaseMoficationPanel casePanel= new CaseMoficationPanel(_doc, ca);
		// A new panel follows the current checkbox state.
		casePanel.setComputeoptionVisible(!_sameComputationOptions.isSelected());
		_casePanels.add(casePanel);
		_numberOfComputation.setText(String.valueOf(getNumberOfCase()));
		_tabbedPanels.add(String.valueOf(lastTabIdx+1), casePanel);
		_tabbedPanels.setSelectedComponent(casePanel);
		return casePanel;
	}
	/**
	 * Add a case initialized by default
	 */
	private CaseMoficationPanel addNewCase() {
		// Starts from a clone of the result bank's default case, numbers its name, then asks the
		// new panel to add a modification.
		CaseAnalysis newCase = _doc.getResultBank().getDefaultCaseAnalysis().clone();
		CaseMoficationPanel casePanel = addCase(newCase,true);
		casePanel.addNewModification();
		return casePanel;
	}

	/**
	 * Remove a case if not the last one
	 */
	private void removeCase(int idx) {
		// The only remaining case is never removed, and a negative index is ignored.
		if ((getNumberOfCase() == 1) || (idx < 0)) {
			return;
		}
		_numberOfComputation.setText(String.valueOf(getNumberOfCase()-1));
		CaseMoficationPanel removed = _casePanels.remove(idx);
		_tabbedPanels.remove(removed);
	}

	protected void copyFromCtrl() throws DialogException {
		// A name that is blank after trimming raises a DialogException pointing at the field; the
		// stored name is the untrimmed text.
		if (_batchNameJTF.getText().trim().length() == 0) {
			throw new DialogException(
					ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"),
					_batchNameJTF);
		}
		_batchName = _batchNameJTF.getText();
		// An exception from any panel stops the loop and is propagated to the caller. The common
		// options are then reapplied so that edits made to the first case's options reach all
		// cases.
		for (CaseMoficationPanel casePanel : _casePanels) {
			casePanel.copyFromCtrl();
		}
		if (_sameComputationOptions.isSelected()) {
			applyCommonOptions();
		}
	}

	protected void copyToControl() {
		_batchNameJTF.setText(_batchName);
		// Cleared first; a checkbox change below may fire its listener, which then finds no panels
		// to update.
		_casePanels.clear();
		_tabbedPanels.removeAll();
		if (_initialCases != null) {
			// With two or more cases, the box is ticked only if every case has the same
			// computation options as the first; with fewer cases it is ticked.
			if (_initialCases.size() >= 2) {
				// Verify if computation options are the same
				boolean areDifferent = false;
				CaseAnalysis firstCaseAnalysis = _initialCases.get(0);
				for (CaseAnalysis caseAnalysis : _initialCases) {
					if (!firstCaseAnalysis.equalsComputationOptions(caseAnalysis)) {
						areDifferent = true;
						break;
					}
				}
				_sameComputationOptions.setSelected(!areDifferent);
			} else {
				_sameComputationOptions.setSelected(true);				
			}
			for (CaseAnalysis caseAnalysis : _initialCases) {
				// Passing false keeps the names the cases already have.
				addCase(caseAnalysis,false);
			}
		} else {
			_sameComputationOptions.setSelected(true);
			// A new batch starts with two default cases.
			addNewCase();
			addNewCase();
		}
		// Panels fill their controls only after every tab exists.
		for (CaseMoficationPanel casePanel : _casePanels) {
			casePanel.copyToControl();
		}
		packParentBox();
	}

	private void applyCommonOptions() {
		if (_comnonOptions == null)
			return;
		for (CaseMoficationPanel casePanel : _casePanels) {
			OptionsToolsInterface caOptions = casePanel.getCase().getParams();
			// Saves this case's "db-cst" key before the common options overwrite it, then copies
			// it back, so each case keeps its own database setting.
			OptionsToolsInterface bddOption = caOptions.cloneKey("db-cst");			
			caOptions.copy(_comnonOptions, true);
			caOptions.copy(bddOption, true);
		}
	}

	public void setBatchName(String name) {
		_batchName = name;
	}

	/**
	 * @return the batchName
	 */
	public String getBatchName() {
		return _batchName;
	}
	/**
	 * @return the cases to compute
	 */
	public List<CaseAnalysis> getCases() {
		List<CaseAnalysis> list = new ArrayList<CaseAnalysis>();
		for (CaseMoficationPanel casePanel : _casePanels) {
			list.add(casePanel.getCase());
		}
		return list;
	}

	/**
	 * @param cases the cases to set
	 */
	public void setInitialCases(List<CaseAnalysis> cases) {
		_initialCases = cases;
	}
	/**
	 * Created on the first click and reused on later clicks.
	 */
	JPopupMenu _menuDuplicate;

	

	protected void rightClicData(MouseEvent evt) {
		if (_menuDuplicate == null) {
			_menuDuplicate = new JPopupMenu();
		}
		fillPopUp(_menuDuplicate);
		_menuDuplicate.show(evt.getComponent(), evt.getX(), evt.getY());
	}
	protected JPopupMenu fillPopUp(JPopupMenu iPopupMenu) {
		// Rebuilt on each click so the entries match the current cases; i walks the tabs in step
		// with _casePanels, and each entry is labelled with that tab's number.
		iPopupMenu.removeAll();
		int i=0;
		for (final CaseMoficationPanel caPanel : _casePanels) {
			int tabTitleIdx = getTabTitleIdx(i++);
			iPopupMenu.add(new JMenuItem(createDuplicateAction(caPanel, tabTitleIdx)));
		}
		return iPopupMenu;
	}
	/**
	 * The action reads the source panel's modifiers first; if they are invalid, it selects that
	 * tab, shows the message and copies nothing. Otherwise it clones the case, gives the clone a
	 * ModelModifiers built from those modifiers, and adds it as a new numbered tab.
	 */
	protected AbstractAction createDuplicateAction(final CaseMoficationPanel srcCaPanel, int index) {
		AbstractAction duplicate = new AbstractAction(String.valueOf(index)) {
			@Override
			public void actionPerformed(ActionEvent e) {
				CaseAnalysis src = srcCaPanel.getCase();
				List<DefaultModelModifier> lstModif = null;
				try {
					lstModif = srcCaPanel.getModifier();
				} catch (DialogException e1) {
					// Mise au point du msg
					_tabbedPanels.setSelectedComponent(srcCaPanel);
					CvtOptionPane.showMessageDialog(e1.getSrc(), e1.getMessage());
					return;
				}
				CaseAnalysis clone = src.clone();
				clone.setName(StringUtils.getNewName(src.getName()));
				clone.getParams().setModelModifier(new ModelModifiers(lstModif));
				CaseMoficationPanel clonePane = addCase(clone,true);
				clonePane.copyToControl();
			}
		};
	
		return duplicate;
	}

}
