package Petro.Box;

import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petri12.Doc.QLogTabProfils;

import Petro.Doc.LogProp.OTabProfile;
import Petro.Doc.OComponentWithProfile;

/**
 * Panneau de saisie du tableau de profils d'un composant (propriété {@link OTabProfile}) :
 * choix du tableau de profils de flux et coefficient appliqué. <br>
 * Reprend {@link OPanelEditProfiles} (même panneau) pour les dialogues qui manipulent un
 * {@link Logical} quelconque (bloc de piquage compris) et qui relisent le résultat sous forme
 * d'un nouvel {@link OTabProfile}.
 */
@SuppressWarnings("serial")
public class OPanelEditTabProfile extends OPanelEditProfiles
{
	/** Composant édité (parent des nouvelles expressions). */
	private Logical _log;

	/**
	 * Initialisation (après doCreate). Le coefficient n'est proposé que pour les blocs profilés
	 * (voir {@link OPanelEditProfiles}).
	 */
	public void init(DataManager mng, Logical log, OTabProfile profile, CmdArray cmds)
	{
		// Stored before super.init, so it is also set for a Logical that is not an
		// OComponentWithProfile. In that case the parent panel receives null and offers no
		// coefficient.
		_log = log;
		super.init(mng, log instanceof OComponentWithProfile ? (OComponentWithProfile) log : null, profile, cmds);
	}

	/**
	 * Nouveau tableau de profils saisi (à lire après copyFromCtrl) : le tableau choisi (aucun si
	 * non sélectionné) et le coefficient.
	 */
	public OTabProfile getNewTabProfile()
	{
		QLogTabProfils tab = getNewProfiles();
		// An empty expression stands for no table. Otherwise the table is referenced unattached,
		// with the edited component as context. The coefficient is kept as typed text.
		FormatLogicals profiles = tab == null ? new FormatLogicals("") : FormatLogicals.createUnAttachedFormatLogicals(tab, _log);
		return new OTabProfile(profiles, new FormatLogicals(getCoeff()));
	}
}
