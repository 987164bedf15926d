package Markov.Tables;

import Cvt.Appl;
import Cvt.TableLog.ModelTableCst;

/**
 * MModelTableCst : modele de table des constantes des graphes de Markov (nom, valeur, unite,
 * description), utilisees dans les taux des transitions et les matrices.
 */
public class MModelTableCst extends ModelTableCst {

	public MModelTableCst(Appl appl) {
		// There are no Markov columns of its own. All columns come from ModelTableCst.
		super(appl);
	}
}
