package Cvt.Cmd;

import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Swing.CvtOptionPane;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Supprime les données inutilisées du document : les logiques des types nettoyables qu'aucune autre logique
 * n'utilise. La suppression est répétée tant qu'elle libère d'autres données. Sans le mode silencieux, la liste
 * des données est montrée et l'utilisateur confirme.
 */
public class CmdCleanUnused extends Command
{
	/** Limite de noms montrés dans la demande de confirmation. */
	private static final int MAX_NAMES_SHOWN = 30;

	private final boolean _silent;
	private final int[] _types;
	private final CmdArray _cmds;

	/**
	 * Nettoyage des types nettoyables du document, après confirmation.
	 *
	 * @param doc le document.
	 */
	public CmdCleanUnused(Document doc)
	{
		this(doc, false, doc.getLogicalManager().getCleanableType());
	}

	/**
	 * @param doc le document.
	 * @param silent true pour supprimer sans demander de confirmation.
	 * @param types les types de données nettoyés.
	 */
	public CmdCleanUnused(Document doc, boolean silent, int[] types)
	{
		super(doc);
		_silent = silent;
		// A null array gives no types, so nothing is found and the command ends without effect.
		// The array is copied so the caller cannot change the types afterwards.
		_types = (types == null) ? new int[0] : types.clone();
		_cmds = new CmdArray(doc);
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	/**
	 * @return les données inutilisées des types nettoyés.
	 */
	private List<Logical> findUnused(DataManager mng)
	{
		List<Logical> unused = new ArrayList<Logical>();
		for (int type : _types)
		{
			Iterator<? extends Logical> it = mng.iterator(type);
			while (it.hasNext())
			{
				Logical log = it.next();
				if (log.isNotUseful())
					unused.add(log);
			}
		}
		return unused;
	}

	@Override
	public void firstdo()
	{
		DataManager mng = _doc.getLogicalManager();
		List<Logical> unused = findUnused(mng);
		if (unused.isEmpty())
		{
			withoutEffect = true;
			// In silent mode an empty clean ends without any dialog.
			if (!_silent)
				CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), ResCvt.getString("DLG_MSG_CLEAN_DATA_NOTHING"));
			return;
		}
		if (!_silent && !confirm(unused))
		{
			withoutEffect = true;
			return;
		}
		// Removing data can leave other data without user: the cleaning goes on until none is left.
		while (!unused.isEmpty())
		{
			CmdArray cmds = mng.createCleaningCmds(unused);
			cmds.firstdo();
			// Each round is kept, so undo and redo act on every round of cleaning.
			_cmds.add(cmds);
			List<Logical> next = findUnused(mng);
			// Data just passed to the cleaning are dropped from the next round. A datum still
			// listed after its cleaning therefore cannot keep the loop running forever.
			next.removeAll(unused);
			unused = next;
		}
		// The command is without effect only if every round was.
		withoutEffect = _cmds.noEffect();
		_doc.setModified(true);
		refresh();
	}

	private boolean confirm(List<Logical> unused)
	{
		StringBuilder names = new StringBuilder();
		// With 45 unused data, 30 names are listed, then "...", while the message still gives the
		// count 45.
		for (int i = 0; i < unused.size() && i < MAX_NAMES_SHOWN; i++)
		{
			names.append(unused.get(i).getUserUnderstandableName()).append('\n');
		}
		if (unused.size() > MAX_NAMES_SHOWN)
			names.append("...\n");
		int answer = CvtOptionPane.showConfirmDialog(_doc.getAppl().getFrame(),
				ResCvt.msgFormat("DLG_MSG_CLEAN_DATA_CONFIRM_MF", Integer.valueOf(unused.size()), names.toString()),
				ResCvt.getString("MENU_DATA_AND_COMPUTE_CLEAN_DATA"), JOptionPane.OK_CANCEL_OPTION);
		// Any answer other than OK, including closing the dialog, counts as a refusal.
		return answer == JOptionPane.OK_OPTION;
	}

	@Override
	public void undo()
	{
		_cmds.undo();
		refresh();
	}

	@Override
	public void redo()
	{
		_cmds.redo();
		refresh();
	}
}
