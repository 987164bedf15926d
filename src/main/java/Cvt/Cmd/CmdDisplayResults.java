package Cvt.Cmd;

import Computation.Bank.ResultBank;
import Computation.Case.CaseAnalysis;
import Computation.DefaultResultDisplayer;

import Cvt.Document;
import Cvt.Res.ResCvt;

import Util.Swing.CvtOptionPane;

import java.util.Date;

/**
 * Affiche les résultats du dernier calcul du document : le cas de la banque de résultats calculé le plus
 * récemment. Sans cas calculé, un message le signale. La commande ne modifie pas le document.
 */
public class CmdDisplayResults extends Command
{
	public CmdDisplayResults(Document doc)
	{
		super(doc);
	}

	@Override
	public boolean isUndoable()
	{
		return false;
	}

	@Override
	public void firstdo()
	{
		// Displaying results records nothing, so the command is always without effect.
		withoutEffect = true;
		ResultBank bank = _doc.getResultBank();
		CaseAnalysis last = null;
		// Starting at Long.MIN_VALUE lets any dated case win. Cases without a date are ignored,
		// and on equal dates the first one found is kept.
		long lastTime = Long.MIN_VALUE;
		if (bank != null)
		{
			for (CaseAnalysis ca : bank.getAllCases())
			{
				Date date = ca.getLastComputing();
				if (date != null && date.getTime() > lastTime)
				{
					last = ca;
					lastTime = date.getTime();
				}
			}
		}
		// With no bank, or no computed case, only a message is shown.
		if (last == null)
		{
			CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), ResCvt.getString("DLG_MSG_NO_RESULTS"));
			return;
		}
		new DefaultResultDisplayer(_doc, last, last).displayResults(_doc.getAppl().getFrame(), _doc, last, null);
	}

	/** Non annulable : jamais appelée. */
	@Override
	public void undo()
	{
	}

	/** Non annulable : jamais appelée. */
	@Override
	public void redo()
	{
	}
}
