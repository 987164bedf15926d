package Petro.Cmd;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.AssocValue;
import Cvt.Logical.AssocValues;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogZoneGeo;
import Cvt.Logical.Logical;

import Petro.Doc.Blocs.OLogBlocRessourceTeam;

/**
 * Change la ligne d'une zone géographique (null pour la base de l'équipe) dans la matrice des
 * temps de trajet d'une équipe de réparation (propriété "Zones") : les temps pour aller de cette
 * zone à chaque autre zone.
 */
public class CmdLogChgZoneGeo extends Command {

	private final Logical _log;
	private final LogZoneGeo _zone;
	private final AssocValues _values;
	private CmdLogChgDataProperty<AssocValues> _cmd = null;

	/**
	 * @param doc document
	 * @param log équipe de réparation
	 * @param zone zone de départ (null pour la base)
	 * @param values temps de trajet vers chaque zone (null : aucun)
	 */
	public CmdLogChgZoneGeo(Document doc, Logical log, LogZoneGeo zone, AssocValues values) {
		super(doc);
		_log = log;
		_zone = zone;
		_values = values;
	}

	@Override
	public void firstdo() {
		Object old = _log.getProperty(OLogBlocRessourceTeam.PROP_ZONES);
		// Works on a clone, so the stored property is not touched before the sub-command runs. A
		// missing or non-AssocValues property starts empty.
		AssocValues zones = old instanceof AssocValues ? ((AssocValues) old).clone() : new AssocValues();
		// Iterates over an array copy because entries are removed inside the loop. Every row for
		// the zone is removed, so duplicate rows collapse into one.
		for (AssocValue v : zones.getAttValues().toArray(new AssocValue[0])) {
			// Identity comparison. A null zone matches the base row.
			if (v.getAssociable(true) == _zone) {
				zones.remove(v);
			}
		}
		AssocValue row = new AssocValue();
		row.setProperty("attribut", FormatLogicals.createUnAttachedFormatLogicals(_zone, null));
		// A null or empty set of times is stored as a null value, but the row for the zone is
		// still kept.
		row.setProperty("value", _values == null || _values.isEmpty() ? null : _values.clone());
		zones.add(row);
		// Nothing changed: no sub-command is created, so isUndoable returns false.
		if (old instanceof AssocValues && old.equals(zones)) {
			withoutEffect = true;
			return;
		}
		_cmd = new CmdLogChgDataProperty<>(_doc, _log, OLogBlocRessourceTeam.PROP_ZONES, zones);
		_cmd.firstdo();
		if (_cmd.noEffect()) {
			withoutEffect = true;
		}
	}

	@Override
	public void undo() {
		// _cmd is null when firstdo found nothing to change.
		if (_cmd != null) {
			_cmd.undo();
		}
	}

	@Override
	public void redo() {
		if (_cmd != null) {
			_cmd.redo();
		}
	}

	@Override
	public boolean isUndoable() {
		return _cmd != null;
	}
}
