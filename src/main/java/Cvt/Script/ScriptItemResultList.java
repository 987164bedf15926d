package Cvt.Script;

import Computation.Bank.BankUser;

import Cvt.Document;

import Util.Bean.CvtCloneable;
import Util.Logging.GRIFMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Liste de scripts de résultats ({@link ScriptItemResult}), valeur des options qui affichent des
 * résultats sur les éléments du dessin. Les scripts s'écrivent séparés par
 * {@link ScriptItemResult#SCRIPT_SEPARATOR}; ils retrouvent leurs cas d'analyse à l'ouverture
 * du document ({@link #initialiseCaseAfterOpenning(Document, GRIFMessages)}).
 */
public class ScriptItemResultList implements CvtCloneable, BankUser {

	private final List<ScriptItemResult> _scripts = new ArrayList<>();

	/** Liste vide */
	public ScriptItemResultList() {
		super();
	}

	/** @param scripts les scripts, séparés par {@link ScriptItemResult#SCRIPT_SEPARATOR} */
	public ScriptItemResultList(String scripts) {
		super();
		readFromOptionsTxt(scripts);
	}

	/** @return les scripts (vue non modifiable) */
	public List<ScriptItemResult> getScripts() {
		// Read-only view; the list changes only through setScripts and readFromOptionsTxt.
		return Collections.unmodifiableList(_scripts);
	}

	/** Remplace les scripts */
	public void setScripts(List<ScriptItemResult> scripts) {
		_scripts.clear();
		// A null list leaves the list empty, and null entries are skipped.
		if (scripts != null) {
			for (ScriptItemResult script : scripts) {
				if (script != null)
					_scripts.add(script);
			}
		}
	}

	public int size() {
		return _scripts.size();
	}

	public boolean isEmpty() {
		return _scripts.isEmpty();
	}

	/** @return les scripts, séparés par {@link ScriptItemResult#SCRIPT_SEPARATOR} */
	public String getOptionsTxt() {
		StringBuilder sb = new StringBuilder();
		for (ScriptItemResult script : _scripts) {
			String txt = script.getScript();
			// Empty scripts are skipped so no separators are doubled; readFromOptionsTxt would
			// drop them anyway.
			if (txt == null || txt.isEmpty())
				continue;
			if (sb.length() > 0)
				sb.append(ScriptItemResult.SCRIPT_SEPARATOR);
			sb.append(txt);
		}
		return sb.toString();
	}

	/** Lit les scripts écrits par {@link #getOptionsTxt()} */
	public void readFromOptionsTxt(String txt) {
		_scripts.clear();
		if (txt == null)
			return;
		// split reads the separator as a regular expression and drops trailing empty parts; line
		// breaks become spaces and blank scripts are ignored.
		for (String script : txt.split(ScriptItemResult.SCRIPT_SEPARATOR)) {
			String s = script.replace("\n", " ").trim();
			if (!s.isEmpty())
				_scripts.add(new ScriptItemResult(s));
		}
	}

	/** Chaque script retrouve son cas d'analyse dans la banque du document */
	@Override
	public void initialiseCaseAfterOpenning(Document doc, GRIFMessages msgs) {
		for (ScriptItemResult script : _scripts)
			script.initialiseCaseAfterOpenning(doc, msgs);
	}

	@Override
	public ScriptItemResultList clone() {
		ScriptItemResultList clone = new ScriptItemResultList();
		// Each script is cloned rather than shared with the copy.
		for (ScriptItemResult script : _scripts)
			clone._scripts.add(script.clone());
		return clone;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares the written text, so lists that differ only by empty scripts are equal;
		// hashCode uses the same text to stay consistent.
		return obj instanceof ScriptItemResultList && ((ScriptItemResultList) obj).getOptionsTxt().equals(getOptionsTxt());
	}

	@Override
	public int hashCode() {
		return getOptionsTxt().hashCode();
	}

	@Override
	public String toString() {
		return getOptionsTxt();
	}
}
