package Cvt.Util.Compare;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Document;
import Cvt.Logical.LogDynaField;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import SIL.Doc.SChanel;
import SIL.Doc.SComponentGroup;
import SIL.Doc.SPart;
import SIL.Res.ResSIL;

import Util.Bean.CvtComparable;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel to compare logicals of two documents
 */
public class CompareLogicalsPanel extends BoxDialogEXPanel implements
		ComparableDocumentPanel {

	/**
	 * Comparison mode : using internal keys, external keys or by nodes by name
	 */
	public static enum ComparisonMode {
		INTERNAL_KEYS, EXTERNAL_KEYS, BY_NAMES_NODES
	}
	
    /*
     * Type of the compared logicals
     */
	protected int _dataType;

	// Documents
	private Document _doc1;
	private Document _doc2;

	// Mode de comparaison
	private ComparisonMode _comparisonMode = ComparisonMode.INTERNAL_KEYS;
	
	// Compare only differences
	private boolean _onlyDiff = true;

	// Buttons and labels to show the comparison mode and result 
	private JRadioButton _internalKeyBtn;
	
	private JRadioButton _externalKeyBtn;
	
	private JRadioButton _byNameBtn;
	
	private JLabel _nbMatchLbl;
	
	// Panel to show logical differences
	private ComparePanel _panelLog;
	
	/**
	 * Create a panel to compare logicals for two documents
	 *
	 * @param dataType Type of the compared logicals
	 */
	public CompareLogicalsPanel(int dataType) {
		// _dataType is assigned before doCreate() runs so that anything built during creation sees
		// the requested type.
		_dataType = dataType;
		doCreate();
	}

	@Override
	public void doCreate() {
		
		// Buttons to choose the comparison mode
		_internalKeyBtn = new JRadioButton(ResCvt.getString("DLG_COMPARE_INTERNAL_KEY"));
		// Each mode button re-runs the whole comparison. If this is clicked before compare() has
		// been called, both documents are null and the panel is only cleared.
		_internalKeyBtn.addActionListener(e -> updateMode(ComparisonMode.INTERNAL_KEYS));
		_internalKeyBtn.setToolTipText(ResCvt.getString("DLG_COMPARE_INTERNAL_KEY_TOOLTIP"));
		
		_externalKeyBtn = new JRadioButton(ResCvt.getString("DLG_COMPARE_EXTERNAL_KEY"));
		_externalKeyBtn.addActionListener(e -> updateMode(ComparisonMode.EXTERNAL_KEYS));
		_externalKeyBtn.setToolTipText(ResCvt.getString("DLG_COMPARE_EXTERNAL_KEY_TOOLTIP"));
		
		_byNameBtn = new JRadioButton(ResCvt.getString("DLG_COMPARE_BY_NAME"));
		_byNameBtn.addActionListener(e -> updateMode(ComparisonMode.BY_NAMES_NODES));
		_byNameBtn.setToolTipText(ResCvt.getString("DLG_COMPARE_BY_NAME_TOOLTIP"));
		
		ButtonGroup grp = new ButtonGroup();
		grp.add(_internalKeyBtn);
		grp.add(_externalKeyBtn);
		grp.add(_byNameBtn);
		// By default, internal keys mode is chosen
		_internalKeyBtn.setSelected(true);
		
		// Label to show the number of compared logicals
		_nbMatchLbl = new JLabel(ResCvt.getString("DLG_COMPARE_LOGICALS_FOUND"));
		
		// Layout to place all these contents
		JPanel paneRight = new CvtJPanel();
		paneRight.add(_externalKeyBtn, new GBC(0,0).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
		paneRight.add(_nbMatchLbl, new GBC(1,0).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0).setInsets(0, 0, 0, 5));
		
		JPanel paneKeys = new CvtJPanel();
		int x = 0;
		paneKeys.add(new CvtJPanel(), new GBC(x++, 0).setFill(GBC.HORIZONTAL).setAnchor(GBC.EAST).setWeight(100, 0));
		paneKeys.add(_internalKeyBtn, new GBC(x++, 0).setFill(GBC.NONE).setAnchor(GBC.EAST).setWeight(0, 0));
		paneKeys.add(_externalKeyBtn, new GBC(x++, 0).setFill(GBC.NONE).setAnchor(GBC.EAST).setWeight(0, 0));
		paneKeys.add(_byNameBtn, new GBC(x++, 0).setFill(GBC.NONE).setAnchor(GBC.EAST).setWeight(0, 0));
		paneKeys.add(new CvtJPanel(), new GBC(x++, 0).setFill(GBC.HORIZONTAL).setAnchor(GBC.EAST).setWeight(100, 0));
		paneKeys.add(paneRight, new GBC(x, 0).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(0, 0));
		add(paneKeys, new GBC(0, 0).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
		
		// Panel to show logical differences
		_panelLog = new ComparePanel(true)
		{
			// Method to keep the full identifier in tab titles
			@Override
			protected String getUserUnderstandableNameForTabbedPane(CvtComparable comparable) {
				return ((Logical)comparable).getUserUnderstandableName();
			}
			
			// Method to keep a simplified identifier in cells
			@Override
			protected String getUserUnderstandableNameForCell(CvtComparable comparable) {
				Logical log = (Logical) comparable;
				// For data type 102 the cell shows the "Desc" property, and for 103 it shows the
				// code area. The cast assumes every type-103 logical is a LogDynaField.
				if(log.getDataType() == 102) {
					return (String) log.getProperty("Desc");
				}
				else if(log.getDataType() == 103){
					return ((LogDynaField) log).getCodeArea();
				}
				else {
					return log.getUserUnderstandableName();
				}
			}

			// Get a type label to help the user to distinguish actuators, sensors, solvers, channels and actuator groups.
			@Override
			protected String getLabelType(CvtComparable comparable){
				Logical log = (Logical) comparable;
				if(log instanceof SPart) {
					// A null "partid" makes the switch throw. Part ids other than the three listed
					// fall through to the checks below.
					SPart.PartID type = (SPart.PartID) log.getProperty("partid");
					switch(type) {
						case ACTUATORS: return ResSIL.getString("GLOBAL_ACTUATORS");
						case SENSORS: return ResSIL.getString("GLOBAL_SENSORS");
						case SOLVERS: return ResSIL.getString("GLOBAL_SOLVER");
						default: break;
					}
				}
				if(log instanceof SChanel) {
					return ResCvt.getString("DLG_COMPARE_CHANNEL");
				}
				if (log instanceof SComponentGroup) {
					return ResCvt.getString("DLG_COMPARE_ACTUATOR_GROUP");
				}
				// Any other logical is labelled with the type name known to its own document's
				// logical manager.
				return log.getDoc().getLogicalManager().getTypeName(log.getDataType());
			}
			
			// Get the left document title, to show it in the table column title
			@Override
			protected String getLeftTitleForDoc() {
				// These titles are read at call time. ComparePanel.init() uses them for column
				// headers, so _doc1 and _doc2 must be assigned before init() is called.
				return _doc1 == null ? "" : _doc1.getFileName();
			}
			
			// Get the right document title, to show it in the table column title
			@Override
			protected String getRightTitleForDoc() {
				return _doc2 == null ? "" : _doc2.getFileName();
			}
		};
		
		// Add the panel to this panel
		add(_panelLog, new GBC(0, 1).setFill(GBC.BOTH).setWeight(100, 100));
	}

	/* (non-Javadoc)
	 * @see Cvt.Util.Compare.ComparableDocumentPanel#compare(Cvt.Document, Cvt.Document)
	 */
	@Override
	public void compare(Document doc1, Document doc2) {
		// The documents are stored even when null, so a later mode change compares the same pair
		// again.
		_doc1 = doc1;
		_doc2 = doc2;
		// With a missing document the table is emptied, but the match-count label keeps its
		// previous text.
		if (_doc1 == null || _doc2 == null) {
			_panelLog.init();
			return;
		}

		// Get the list of differences between the two documents using the current comparison mode and _dataType
		List<CvtDifferences> logDiffs = new ArrayList<CvtDifferences>();
		// Fills logDiffs with one entry per reported logical and returns the number of matched
		// logicals.
		int nbMatch = DocComparatorUtils.compare(_doc1, _doc2, _dataType, _onlyDiff, _comparisonMode, logDiffs);		
		
		// Fill in the comparable panel log
		_panelLog.init();
		for (CvtDifferences diff : logDiffs) {
			_panelLog.addRow(diff);
		}
		_nbMatchLbl.setText(ResCvt.msgFormat("DLG_COMPARE_LOGICALS_MATCHED_MF",
				nbMatch));
		_panelLog.refresh();
	}

	@Override
	public String getTitle() {
		return ResCvt.getString("DLG_COMPARE_LOGICALS");
	}

	@Override
	public ComparablePanel.CompareStatus getStatus() {
		return _panelLog.getStatus();
	}

	@Override
	public void copyToCtrl() {
	}

	@Override
	public void copyFromCtrl() throws DialogException {
	}
	
	/**
	 * Update comparison panel contents based on the new comparison mode, 
	 * comparing again the two documents
	 *
	 * @param newMode New comparison mode
	 */
	private void updateMode(ComparisonMode newMode) {
		// The mode is stored before compare() runs, because compare() reads _comparisonMode.
		_comparisonMode = newMode;
		compare(_doc1, _doc2);
	}
}
