/*
 * Table panel listing states through MModelTableStates, with a node icon sized to the frame's icon
 * size. It overrides createAddAction to return null and withDelAction to return false.
 */
package Markov.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.TableLog.PanelEditLog;

import Markov.Res.MToolNodeIcon;

public class MPanelEditStates extends PanelEditLog
{
	public MPanelEditStates(Appl appls)
	{
		super(appls);
		_icon = new MToolNodeIcon(false, ApplFrame.getIconSize(), ApplFrame.getIconSize());
	}

	@Override
	protected void createModelLog()
	{
		m_modelLog = new MModelTableStates(m_appl);
	}

	@Override
	protected GrifAbstractAction createAddAction()
	{
		return null;
	}

	@Override
	protected boolean withDelAction()
	{
		return false;
	}

}
