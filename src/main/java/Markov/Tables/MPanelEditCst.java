/*
 * Table panel for constants whose only change from the inherited panel is that createModelLog
 * installs an MModelTableCst as the panel's model.
 */
package Markov.Tables;

import Cvt.Appl;
import Cvt.TableLog.PanelEditCst;

public class MPanelEditCst extends PanelEditCst
{
	public MPanelEditCst(Appl appl)
	{
		super(appl);
	}

	public MPanelEditCst(Appl appl, boolean buttonsInsteadOfTriggers, boolean enable)
	{
		super(appl, buttonsInsteadOfTriggers, enable);
	}

	@Override
	protected void createModelLog()
	{
		m_modelLog = new MModelTableCst(m_appl);
	}
}
