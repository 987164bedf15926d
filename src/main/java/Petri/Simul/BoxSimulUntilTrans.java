/*
 * Asks the user to pick one transition at which a forward simulation should stop, reusing the time
 * and options panels of BoxSimulGoForward. The object tree only accepts logicals allowed by
 * isAllowed. When the dialog is validated, copyFromCtrl rejects an empty selection and stores the
 * chosen transition, which getLimit then hands back as the stop limit.
 */
package Petri.Simul;

import Cvt.Appl;
import Cvt.Box.CvtPanelSelectObjects;
import Cvt.Logical.Logical;

import Petri.Doc.PLogTrans;
import Petri.Res.ResPetri;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.JCRLabel;

import java.awt.Dimension;
import java.awt.Window;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class BoxSimulUntilTrans extends BoxSimulGoForward
{
	private PLogTrans			_trans;

	private JCRLabel			_lblUntilTrans;
	private CvtPanelSelectObjects _treePanel;

	protected BoxSimulUntilTrans(JFrame parent)
	{
		super(parent);
	}
	protected BoxSimulUntilTrans(JDialog parent)
	{
		super(parent);
	}
	
	/**
	 * The constructor is picked by the parent window's type; any other window, or null, falls back
	 * to the application's main frame.
	 */
	public static BoxSimulUntilTrans create(Window win)
	{
		if (win instanceof JFrame)
			return new BoxSimulUntilTrans((JFrame) win);
		if (win instanceof JDialog)
			return new BoxSimulUntilTrans((JDialog) win);

		return new BoxSimulUntilTrans(Appl.getAppl().getFrame());
	}
	
	@Override
	protected void doCreate()
	{
		setTitle(ResPetri.getString("SIMUL_DLG_NEXT_TITLE"));
		
		//root		
		JPanel root = new CvtJPanel();
		int line = 0;

		_lblUntilTrans = new JCRLabel(ResPetri.getString("SIMUL_DLG_NEXT_TRANS"));
		_treePanel = new CvtPanelSelectObjects(_doc.getGraphicManager()) {
			// only transitions can be selected
			protected boolean isAllowed(Logical log)
			{ return (log.getDataType()==4); }
		};
		_treePanel.setPreferredSize(new Dimension(150,200));
		// With single selection, copyFromCtrl only needs the first selected logical.
		_treePanel.setMultiSelectionAllowed(false);
		_treePanel.doCreate();
		
		root.add(_lblUntilTrans, new GBC(0,line++).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(10,0).setInsets(3));
		root.add(new JScrollPane(_treePanel), new GBC(0,line++).setAnchor(GBC.CENTER).setFill(GBC.BOTH).setWeight(10,10).setInsets(3));
		// This call does not advance line itself, so it is incremented separately before the
		// options row.
		root.add(createCurrentTimePanel(), new GBC(0,line,3,1).setAnchor(GBC.EAST).setFill(GBC.HORIZONTAL).setWeight(5,0).setInsets(3));line++;
		root.add(createOptionsPanel(), new GBC(0,line,3,1).setAnchor(GBC.EAST).setFill(GBC.HORIZONTAL).setWeight(5,0).setInsets(3));
		
		classicInit(root);
	}

	/**
	 * Retourne la transition d'arret.
	 */
	public PLogTrans getTrans() { return _trans; }


	protected void copyToCtrl()
	{
		_treePanel.copyToCtrl();
	}

	/**
	 * The tree check runs before super.copyFromCtrl, so a missing transition is reported first and
	 * _trans keeps its previous value; otherwise the first selected logical is cast to PLogTrans.
	 */
	protected void copyFromCtrl() throws DialogException
	{
		_treePanel.copyFromCtrl();
		List<Logical> logs = _treePanel.getSelectedLogicals();
		if (logs.isEmpty())
			throw new DialogException(ResPetri.getString("SIMUL_DLG_NEXT_TRANS_ERROR"), _treePanel);
		_trans = (PLogTrans)logs.get(0);
		
		super.copyFromCtrl();
	}
	
	/**
	 * Stays null until copyFromCtrl has succeeded at least once.
	 */
	@Override public Object getLimit() { return _trans; }
}
