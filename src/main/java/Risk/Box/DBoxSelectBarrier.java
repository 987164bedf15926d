/*
 * Dialog in which the user picks one or more barriers from a list. The caller sets logs before
 * showing it; copyToCtrl preselects those entries, and copyFromCtrl replaces logs with the current
 * selection.
 */
package Risk.Box;

import Cvt.Appl;
import Cvt.Logical.Logical;

import ETree.Doc.BarrierMode;

import Risk.Res.ResRisk;
import Risk.Tables.DPanelEditBarrier;

import Util.BoxDialog.BoxDialogEX;
import Util.Swing.GBC;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

public class DBoxSelectBarrier  extends BoxDialogEX{
	
	protected DPanelEditBarrier _panelEditLogs;
	public List<Logical> logs;	

	public DBoxSelectBarrier (Window frame){
		super(frame);
		setTitle(ResRisk.getString("DLG_SELECT_BARRIER"));
	}

	@Override
	protected void doCreate() {
		JPanel mainPanel = new JPanel(new GridBagLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder( 0, 10, 0, 10 ));
		
		// The list shows barriers in BARRIER mode, hides the user column, and allows several
		// disjoint ranges to be selected.
		_panelEditLogs = new DPanelEditBarrier (Appl.getAppl(), true, BarrierMode.BARRIER, true);
		_panelEditLogs.init();
		_panelEditLogs.hideUser();
		_panelEditLogs.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		mainPanel.add(_panelEditLogs, new GBC( 0, 0 ).setAnchor( GBC.CENTER ).setFill( GBC.BOTH ).setInsets( 5, 0, 0, 0 ));
		classicInit(mainPanel);
	}


	@Override
	public String getJavaHelpID() {
		return "EDIT_BARRIER";
	}


	@Override
	protected void copyToCtrl() {
		_panelEditLogs.select(logs);
	}


	@Override
	protected void copyFromCtrl() {
		// The caller reads the result from logs after the dialog closes.
		logs = _panelEditLogs.getSelectedLogs();
	}
	

}
