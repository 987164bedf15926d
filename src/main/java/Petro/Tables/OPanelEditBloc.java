/*
 * Edit panel that lists blocs through an OModelTableBloc, shows the list icon and provides no add
 * action.
 */
package Petro.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Res.ResIcon;
import Cvt.TableLog.PanelEditLogWithUsers;

public class OPanelEditBloc extends PanelEditLogWithUsers{

	
	public OPanelEditBloc(Appl appl)
	{
		super(appl);
		_icon = ResIcon.getIcon("icon-list.gif");
	}

	public OPanelEditBloc(Appl appl, boolean withButtons, boolean displaySelection){
		super(appl, withButtons, displaySelection);
		_icon = ResIcon.getIcon("icon-list.gif");
	}
	
	/**
	 * Forwards the check to the model, so createModelLog must have run first, and the model must
	 * be an OModelTableBloc for the cast to succeed.
	 */
	public boolean isTypeForMe(int dataType){
		return((OModelTableBloc)m_modelLog).isTypeForMe(dataType);
	}
	
	/**
	 * retourne vrai si le type passé est pour moi mais aucun autre
	 */
	public boolean isTypeForOnlyMe(int dataType){
		// Only the two codes 70 and 92 count here, whatever the model's wider isTypeForMe accepts.
		return (dataType==70 ||
				dataType==92);
	}
	protected void createModelLog()
	{
		m_modelLog = new OModelTableBloc(m_appl);
	}
	
	protected GrifAbstractAction createAddAction(){ return null; }
}
