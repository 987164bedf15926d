package Torsalio.Tables;

import Cvt.Appl;
import Cvt.TableLog.Delegates.ModelTableLogPropCvtBool;

/**
 * RModelTableBlocLinks : modele de table des liens (type 31) ; memes colonnes que les noeuds,
 * plus le sens de la liaison (simple ou double).
 */
public class RModelTableBlocLinks extends RModelTableBlocNodes {

public RModelTableBlocLinks(final Appl appl) {
	this(appl,31);
	}


/**
 * This constructor is protected so that a subclass can keep the link columns with another table
 * type.
 */
protected RModelTableBlocLinks(final Appl appl,
			       final int type) {
	super(appl,type);
	}

/*****************
 * Delegates Log *
 *****************/
@Override
protected void addDelegates() {
	// The node columns come first, then the link direction, read from the property bidirect.
	super.addDelegates();
	// Liaison dans les deux sens
	addDelegate(new ModelTableLogPropCvtBool(this,"MENU_NET_LINK_BIDIR","bidirect"));
	}
};	// RModelTableBlocLinks
