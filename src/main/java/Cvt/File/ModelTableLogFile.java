package Cvt.File;

import Cvt.Appl;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.ModelTableLogWithDelegates;

/**
 * Modèle de la table des fichiers joints au document (type 109) : nom et description, puis
 * chemin source, sorte, taille, date de modification et état de la copie.
 */
@SuppressWarnings("serial")
public class ModelTableLogFile extends ModelTableLogWithDelegates {

	public ModelTableLogFile(Appl appl) {
		// 109 is LogFile's data type, so the table lists the document's files.
		super(appl, 109);
	}

	@Override
	protected void addDelegates() {
		// Basic columns come first, without the page column, followed by the file columns.
		addDelegate(new ModelTableLogBasic(this, ModelTableLogBasic.PageColCfg.NO_PAGE));
		addDelegate(new ModelTableLogFileDelegate(this));
	}
}
