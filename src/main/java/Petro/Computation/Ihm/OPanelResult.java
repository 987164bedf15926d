package Petro.Computation.Ihm;

import Cvt.Export.Excel.XLSExportable;
import Cvt.Util.Swing.table.CvtJXTable;

import Petro.Computation.Ihm.Compared.OResultCompared;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Appl.Option.OptionsToolsListener;
import Util.Export.Excel.XlsWriter;
import Util.Swing.CvtJPanel;

import java.util.Map;

/**
 * Panneau de résultats d'un calcul Petro, placé dans un onglet de la boîte de synthèse.
 * <p>
 * Le panneau est construit par {@link #doCreate()} (appelé par les constructeurs des sous-classes)
 * et suit les changements des options de la boîte ({@link #optionChanged(OptionsToolsInterface)}).
 * Par défaut, son export écrit ses tables de résultats ({@link OResultCompared}), une feuille par
 * table.
 */
@SuppressWarnings("serial")
public abstract class OPanelResult extends CvtJPanel implements XLSExportable {

	public OPanelResult() {
		super();
	}

	/** Construit le contenu du panneau. */
	public abstract void doCreate();

	/**
	 * Les options de la boîte de résultats ont changé (format des nombres, unités...). Par défaut,
	 * un panneau qui suit les options ({@link OptionsToolsListener}) se met à jour, sinon il est
	 * redessiné.
	 */
	public void optionChanged(OptionsToolsInterface opts) {
		// A panel that follows the options is updated and then repainted as well.
		if (this instanceof OptionsToolsListener) {
			((OptionsToolsListener) this).optionsChanged();
		}
		repaint();
	}

	@Override
	public void export(XlsWriter writer) throws Exception {
		// Each table goes on its own sheet named by its key. A panel that is not OResultCompared
		// writes nothing here.
		if (this instanceof OResultCompared) {
			for (Map.Entry<String, ? extends CvtJXTable> entry : ((OResultCompared) this).getTables().entrySet()) {
				writer.writeTable(entry.getKey(), entry.getValue(), false);
			}
		}
	}

	@Override
	public void exportTable(XlsWriter writer, CvtJXTable table) throws Exception {
		// An unnamed table is written to a sheet called "Sheet".
		writer.writeTable(table.getName() == null ? "Sheet" : table.getName(), table, false);
	}
}
