/*
 * Holds the name of a string resource bundle, built from this class's package name, plus a set of
 * key constants and two static helpers. Both helpers pass their arguments straight to ResCvt, so
 * callers get Cvt's shared lookup and formatting.
 */
package Torsalio.Res;

import Cvt.Res.ResCvt;

/********************************************************
 * Classe de gestion des descriptions des menus globaux *
 ********************************************************/
public class ResTorsalio {
// Noms des fichiers (Callback) de ressources
public static final String	RESOURCES				= ResTorsalio.class.getPackage().getName()+".TorsalioStringResources";

/**
 * Each key's value is exactly its constant name, so the constant can be used directly as the
 * lookup key in getString or msgFormat.
 */
public static final String	GLOBAL_NODES				= "GLOBAL_NODES";
public static final String	GLOBAL_LINKS				= "GLOBAL_LINKS";
public static final String	GLOBAL_REPORTS				= "GLOBAL_REPORTS";
public static final String	MENU_NET_MODEL_RN			= "MENU_NET_MODEL_RN";
public static final String	MENU_NET_NODE				= "MENU_NET_NODE";
public static final String	MENU_NET_LINK_UNIDIR			= "MENU_NET_LINK_UNIDIR";
public static final String	MENU_NET_LINK_BIDIR			= "MENU_NET_LINK_BIDIR";
public static final String	MENU_TOOLS_LINK_BIDIR			= "MENU_TOOLS_LINK_BIDIR";
public static final String	MENU_TOOLS_LINK_UNIDIR			= "MENU_TOOLS_LINK_UNIDIR";
public static final String	MENU_EDIT_REMOVE_TARGET			= "MENU_EDIT_REMOVE_TARGET";
public static final String	MENU_EDIT_REMOVE_SOURCE			= "MENU_EDIT_REMOVE_SOURCE";
public static final String	MENU_DATA_AND_COMPUTE_NODES		= "MENU_DATA_AND_COMPUTE_NODES";
public static final String	MENU_DATA_AND_COMPUTE_LINKS		= "MENU_DATA_AND_COMPUTE_LINKS";
public static final String	VERIFY_NOT_CONNECTED_TO_TGT		= "VERIFY_NOT_CONNECTED_TO_TGT";
public static final String	VERIFY_NOT_CONNECTED_TO_SRC		= "VERIFY_NOT_CONNECTED_TO_SRC";
public static final String	VERIFY_SAFE_SRC_AND_DST			= "VERIFY_SAFE_SRC_AND_DST";
public static final String	VERIFY_HEURISTIC_IF_NOT_DAG		= "VERIFY_HEURISTIC_IF_NOT_DAG";
public static final String	VERIFY_HEURISTIC_IF_DAG			= "VERIFY_HEURISTIC_IF_DAG";
public static final String	VERIFY_NO_SRC_OR_TGT			= "VERIFY_NO_SRC_OR_TGT";
public static final String	VERIFY_SAFE_WITHOUT_BOOL_REF		= "VERIFY_SAFE_WITHOUT_BOOL_REF";
public static final String	VERIFY_K_OF_N_INVALID_K			= "VERIFY_K_OF_N_INVALID_K";
public static final String	VERIFY_NODE_WITHOUT_BIDIR		= "VERIFY_NODE_WITHOUT_BIDIR";
/**
 * Keys for option tabs, named the same way as the menu and verification keys above.
 */
public static final String	OPTION_TAB_020_RNODE			= "OPTION_TAB_020_RNODE";
public static final String	OPTION_TAB_030_RLINK			= "OPTION_TAB_030_RLINK";


/**
 * Methode pour obtenir l'objet recherche
 * @param id la chaine recherchee
 * @return l'objet associe
 */ 
public static String getString(final String id) {
	// The lookup is delegated to ResCvt as is; this method does not read RESOURCES and adds no
	// handling of its own for unknown ids.
	return ResCvt.getString(id);
	}


/**
 * Methode pour obtenir le message formate
 * @param idFormat la chaine du format
 * @return le message formate
 */ 
public static String msgFormat(final String idFormat, final Object... args) {
	// The varargs array is forwarded unchanged, so ResCvt receives the same arguments in the same
	// order to fill the format named by idFormat.
	return ResCvt.msgFormat(idFormat,args);
	}
}	// ResTorsalio
