package Petro.Computation.Ihm;

import Computation.Ihm.ResultsExporterXLSX;

import Cvt.Action.GrifAbstractAction;
import Cvt.Export.Excel.XLSExportable;
import Cvt.Res.ResIcon;
import Cvt.TableLog.CvtJXTablePanelResult;
import Cvt.Util.Swing.table.CvtJXTableDigits;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * Table de résultats d'un panneau de résultats Petro : à la barre de la table de résultats
 * s'ajoute l'export du panneau entier (toutes ses tables et ses graphiques) dans un classeur.
 */
@SuppressWarnings("serial")
public class OJXTablePanelResult extends CvtJXTablePanelResult {

	/**
	 * When this is null, the export button does nothing.
	 */
	private final XLSExportable _parent;

	/**
	 * @param parent panneau qui contient la table (exporté en entier par le bouton d'export)
	 * @param table table des résultats
	 * @param withButtons avec la barre de boutons
	 */
	public OJXTablePanelResult(XLSExportable parent, CvtJXTableDigits table, boolean withButtons) {
		super(table, withButtons);
		_parent = parent;
	}

	public XLSExportable getParentExportable() {
		return _parent;
	}

	@Override
	protected List<GrifAbstractAction> createActions() {
		List<GrifAbstractAction> actions = super.createActions();
		// This is appended after the inherited actions.
		actions.add(new GrifAbstractAction("DLG_PANEL_SAVE_AS_XLS", ResIcon.getIcon("EXPORT_XLS")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				XLSExportable parent = _parent;
				if (parent == null) {
					return;
				}
				// This exports the whole parent panel, not only this table.
				new ResultsExporterXLSX(parent).export();
			}
		});
		return actions;
	}
}
