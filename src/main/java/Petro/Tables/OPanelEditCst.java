/*
 * Constants edit panel that adds no behaviour: both constructors pass their arguments unchanged to
 * QPanelEditCst.
 */
package Petro.Tables;

import Cvt.Appl;

import Petri12.Tables.QPanelEditCst;

/**
 * Constantes
 */
public class OPanelEditCst
 extends QPanelEditCst
	{
	public OPanelEditCst(Appl appl)
		{
		super(appl);
		}

	public OPanelEditCst(Appl appl, boolean withButtons, boolean displaySelection)
		{
		super(appl, withButtons, displaySelection);
		}
	}
