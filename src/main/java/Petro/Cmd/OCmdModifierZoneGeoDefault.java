package Petro.Cmd;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogChgPropertyEX;
import Cvt.Document;
import Cvt.Logical.LogZoneGeo;
import Cvt.Logical.Logical;

import Util.Bean.CvtBool;

import java.util.Iterator;

/**
 * Change la zone géographique par défaut : une seule zone du document l'est à la fois, donc
 * marquer une zone comme zone par défaut retire cette marque aux autres (commandes internes,
 * défaites et refaites avec celle-ci).
 */
public class OCmdModifierZoneGeoDefault extends CmdLogChgPropertyEX {

	public OCmdModifierZoneGeoDefault(Document doc) {
		super(doc);
	}

	public OCmdModifierZoneGeoDefault(Document doc, Logical log, CvtBool value) {
		// A null value is taken as false, which removes the default mark.
		super(doc, log, LogZoneGeo.PROP_DEFAULT, value == null ? new CvtBool(false) : value);
	}

	@Override
	public void firstdo() {
		// Only setting the mark affects other zones; removing it can leave the document with no
		// default zone.
		boolean isDefault = _nVal instanceof CvtBool && ((CvtBool) _nVal).Bool();
		if (isDefault && _mng != null) {
			Iterator<? extends Logical> it = _mng.iterator(54);
			while (it.hasNext()) {
				Logical zone = it.next();
				// The target zone is skipped, and only zones that are currently default are
				// changed.
				if (zone != _log && zone.isBoolProperty(LogZoneGeo.PROP_DEFAULT)) {
					CmdLogChgDataProperty<CvtBool> cmd = new CmdLogChgDataProperty<>(_doc, zone, LogZoneGeo.PROP_DEFAULT, new CvtBool(false));
					cmd.firstdo();
					if (!cmd.noEffect()) {
						_internCmds.add(cmd);
					}
				}
			}
		}
		// The other zones are unmarked first, then this zone's own property is changed.
		super.firstdo();
	}

	@Override
	public OCmdModifierZoneGeoDefault clone() {
		// Internal commands are not copied; firstdo builds them again.
		OCmdModifierZoneGeoDefault clone = new OCmdModifierZoneGeoDefault(_doc);
		clone._log = _log;
		clone._key = _key;
		clone._nVal = _nVal;
		return clone;
	}

	@Override
	public String getXMLID() {
		return "Petro.Cmd.OCmdModifierZoneGeoDefault";
	}
}
