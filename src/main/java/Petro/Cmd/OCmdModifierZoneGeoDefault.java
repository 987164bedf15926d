package Petro.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.LogZoneGeo;
import Cvt.Logical.Logical;

import Util.Bean.CvtBool;

import java.util.Iterator;

/**
 * Change la zone géographique par défaut : une seule zone du document l'est à la fois, donc
 * marquer une zone comme zone par défaut retire cette marque aux autres.
 */
public class OCmdModifierZoneGeoDefault extends Command {

	private final Logical _log;
	private final CvtBool _value;
	private final CmdArray _cmds;

	public OCmdModifierZoneGeoDefault(Document doc, Logical log, CvtBool value) {
		super(doc);
		_log = log;
		_value = value;
		_cmds = new CmdArray(doc);
	}

	@Override
	public void firstdo() {
		boolean isDefault = _value != null && _value.Bool();
		if (isDefault) {
			Iterator<? extends Logical> it = _doc.getLogicalManager().iterator(54);
			while (it.hasNext()) {
				Logical zone = it.next();
				if (zone != _log && zone.isBoolProperty(LogZoneGeo.PROP_DEFAULT)) {
					CmdLogChgDataProperty<CvtBool> cmd = new CmdLogChgDataProperty<>(_doc, zone, LogZoneGeo.PROP_DEFAULT, new CvtBool(false));
					cmd.firstdo();
					_cmds.add(cmd);
				}
			}
		}
		CmdLogChgDataProperty<CvtBool> cmd = new CmdLogChgDataProperty<>(_doc, _log, LogZoneGeo.PROP_DEFAULT, new CvtBool(isDefault));
		cmd.firstdo();
		if (!cmd.noEffect()) {
			_cmds.add(cmd);
		}
		if (_cmds.sizeOfCmds() == 0) {
			withoutEffect = true;
		}
	}

	@Override
	public void undo() {
		_cmds.undo();
	}

	@Override
	public void redo() {
		_cmds.redo();
	}

	@Override
	public boolean isUndoable() {
		return true;
	}
}
