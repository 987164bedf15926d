/*
 * Lets the user edit the document's general properties in a modal box, keeping the old and the new
 * values so that undo and redo can swap them. firstdo takes a snapshot of the six text fields and
 * of the modification list, fills the box with them, and on OK compares the old and new values.
 * Only a real difference applies the new values, through redo; a cancelled box or an unchanged one
 * marks the command as without effect. apply writes every field at once, marks the document
 * modified and updates the frame title.
 */
package Cvt.Cmd;

import Cvt.Box.DocInfo.GeneralInfoBox;
import Cvt.Document;
import Cvt.GeneralInfo;
import Cvt.ModificationMadeByUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Édition des propriétés du document (nom, version, identifiant, auteur, date, description, historique des
 * modifications) dans la boite des propriétés. Les images du document y sont gérées par leur propre panneau.
 */
public class CmdGeneralInfo extends Command
{
	/**
	 * Six values in a fixed order (name, version, pid, author, date, comment); apply and the
	 * comparison loop read them by the same indexes.
	 */
	private String[] _oldValues;
	private String[] _newValues;
	private List<ModificationMadeByUser> _oldModifs;
	private List<ModificationMadeByUser> _newModifs;

	public CmdGeneralInfo(Document doc)
	{
		super(doc);
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void firstdo()
	{
		GeneralInfo info = _doc.getGenInfo();
		_oldValues = new String[] { info.getName(), info.getVersion(), info.getPid(), info.getAuthor(), info.getDate(),
				info.getComment() };
		// A separate list, so later replacement of the document's list does not alter the snapshot
		// that undo restores.
		_oldModifs = new ArrayList<ModificationMadeByUser>(info.getModifications());

		GeneralInfoBox box = new GeneralInfoBox(_doc.getAppl().getFrame());
		// Null properties reach the box as empty strings, so every field gets text.
		box.name = nonNull(_oldValues[0]);
		box.version = nonNull(_oldValues[1]);
		box.pid = nonNull(_oldValues[2]);
		box.author = nonNull(_oldValues[3]);
		box.date = nonNull(_oldValues[4]);
		box.comment = nonNull(_oldValues[5]);
		// The document may have no file yet; the box then shows an empty path.
		box.file = (_doc.getFile() == null) ? "" : _doc.getFile().getAbsolutePath();
		box._imageList = info.getImages();
		// The table edits a copy, so that cancelling or undoing gives back the old list.
		box.modifs = new ArrayList<ModificationMadeByUser>();
		for (ModificationMadeByUser modif : _oldModifs)
		{
			box.modifs.add(modif.clone());
		}
		if (!box.DoModal())
		{
			withoutEffect = true;
			return;
		}
		_newValues = new String[] { box.name, box.version, box.pid, box.author, box.date, box.comment };
		_newModifs = new ArrayList<ModificationMadeByUser>(box.modifs);
		// The lists are compared first, and the loop stops at the first differing field. Nulls
		// count as empty, so a null author with an empty one in the box is not a change.
		boolean changed = !sameModifs(_oldModifs, _newModifs);
		for (int i = 0; i < _oldValues.length && !changed; i++)
		{
			changed = !nonNull(_oldValues[i]).equals(nonNull(_newValues[i]));
		}
		if (!changed)
		{
			withoutEffect = true;
			return;
		}
		// The new values go through redo, so the first execution and every redo share one code
		// path.
		redo();
	}

	private static String nonNull(String s)
	{
		return (s == null) ? "" : s;
	}

	/**
	 * Entries are compared by position on five fields, so the same entries in another order count
	 * as a change.
	 */
	private static boolean sameModifs(List<ModificationMadeByUser> l1, List<ModificationMadeByUser> l2)
	{
		if (l1.size() != l2.size())
			return false;
		for (int i = 0; i < l1.size(); i++)
		{
			ModificationMadeByUser m1 = l1.get(i);
			ModificationMadeByUser m2 = l2.get(i);
			if (!Objects.equals(m1.getUserName(), m2.getUserName()) || !Objects.equals(m1.getDesc(), m2.getDesc())
					|| !Objects.equals(m1.getDate(), m2.getDate())
					|| !Objects.equals(m1.getVersionUser(), m2.getVersionUser())
					|| !Objects.equals(m1.getVersionSoftware(), m2.getVersionSoftware()))
				return false;
		}
		return true;
	}

	private void apply(String[] values, List<ModificationMadeByUser> modifs)
	{
		GeneralInfo info = _doc.getGenInfo();
		info.setName(values[0]);
		info.setVersion(values[1]);
		info.setPid(values[2]);
		info.setAuthor(values[3]);
		info.setDate(values[4]);
		info.setComment(values[5]);
		// A fresh list each time keeps the document's list apart from the lists kept for undo and
		// redo.
		info.setModifications(new ArrayList<ModificationMadeByUser>(modifs));
		_doc.setModified(true);
		_doc.getAppl().updateFrameTitle();
	}

	@Override
	public void redo()
	{
		apply(_newValues, _newModifs);
	}

	@Override
	public void undo()
	{
		apply(_oldValues, _oldModifs);
	}
}
