package Cvt.Cmd;

import Cvt.Document;
import Cvt.Logical.Logical;

/**
 * Fusionne une donnée dans une autre : les utilisateurs de la première passent sur la seconde, puis la première
 * est retirée du document (ainsi que son graphique de donnée locale). Une fusion qui créerait une boucle de
 * références est refusée.
 */
public class CmdLogMerge extends CmdGlobalMerge
{
	private final Logical _src;
	private final Logical _dst;

	/**
	 * @param doc le document.
	 * @param src la donnée fusionnée (elle disparait).
	 * @param dst la donnée qui la remplace.
	 */
	public CmdLogMerge(Document doc, Logical src, Logical dst)
	{
		super(doc);
		_src = src;
		_dst = dst;
	}

	@Override
	public void firstdo()
	{
		// A missing side, or merging a data into itself, does nothing.
		if (_src == null || _dst == null || _src == _dst)
		{
			withoutEffect = true;
			return;
		}
		CmdSwitchLogs cmd = new CmdSwitchLogs(_doc, _src, _dst);
		cmd.firstdo();
		// A switch without effect is not kept, and the merge itself is marked without effect.
		if (cmd.noEffect())
		{
			withoutEffect = true;
			return;
		}
		_cmds.add(cmd);
	}
}
