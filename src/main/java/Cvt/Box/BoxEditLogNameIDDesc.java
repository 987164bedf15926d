/*
 * Adds an editable description, shown in a scrolled three-row text area, to the name and ID
 * dialog. A null _desc turns the feature off: copyToCtrl neither sets text nor installs
 * autocompletion, and copyFromCtrl leaves _desc null, so a caller wanting an editable empty
 * description sets it to an empty string.
 */
package Cvt.Box;

import Cvt.Res.ResCvt;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextArea;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class BoxEditLogNameIDDesc extends BoxEditLogNameID
{
	public String			_desc;
	private CvtJTextArea	_ctrlDesc;

	public BoxEditLogNameIDDesc(Window parent)
	{
		super(parent);
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();

		if(_desc != null)
		{
			CvtTextComponentFactory.setAutoCompletionManager(_ctrlDesc, _mng, 0, "Desc");
			_ctrlDesc.setText(_desc);
		}
	}
	
	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();
		
		if(_desc != null)
			_desc = _ctrlDesc.getText();
	}

	/**
	 * Creates _ctrlDesc, so a subclass's createPanel must call it before copyToCtrl runs.
	 */
	protected JPanel createDescPanel()
	{
		// Descriptif
		_ctrlDesc = new CvtJTextArea ();
		_ctrlDesc.setRows (3);
		
		JScrollPane scroll = new JScrollPane( _ctrlDesc);
		scroll.setMinimumSize(new Dimension(0, 60));
		scroll.setPreferredSize(new Dimension(0, 60));
		
		JPanel panelDesc = new CvtJPanel();
		panelDesc.add(scroll, new GBC(0, 0).setFill(GridBagConstraints.BOTH).setAnchor(GridBagConstraints.NORTHWEST).setWeight(100, 100));
		panelDesc.setBorder(BorderFactory.createTitledBorder(ResCvt.getString("GLOBAL_DESCRIPTION")));
		
		return panelDesc;
	}
}
