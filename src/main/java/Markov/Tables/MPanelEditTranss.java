/*
 * Table panel listing transitions through MModelTableTranss, with a transition icon sized to the
 * frame's icon size. It overrides createAddAction to return null and withDelAction to return
 * false.
 */
package Markov.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.TableLog.PanelEditLog;

import Markov.Res.MToolTransIcon;

public class MPanelEditTranss extends PanelEditLog
{
	public MPanelEditTranss(Appl appls)
	{
		super(appls);
		_icon = new MToolTransIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize(), 2.0);
	}

	@Override
	protected void createModelLog()
	{
		m_modelLog = new MModelTableTranss(m_appl);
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
