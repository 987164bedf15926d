package Petro.Planning;

import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.CvtJXTableWithOptionsTools;

import Util.Appl.Option.OptionsToolsInterface;

import javax.swing.ListSelectionModel;

/**
 * Table (partie gauche) d'un planning : une ligne par ensemble de périodes. Ses réglages
 * (colonnes, filtres, tri) sont enregistrés dans les options du document sous la clef du planning.
 */
@SuppressWarnings("serial")
public class CvtPlanningTable extends CvtJXTable implements CvtJXTableWithOptionsTools {

	private OptionsToolsInterface _options = null;
	private String _keyProperty = null;

	public CvtPlanningTable(CvtPlanningModel model) {
		super(model);
		setStringAlphaNumeric(true);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * Used only by clone, which then takes its state from the source table through copy.
	 */
	protected CvtPlanningTable() {
		super();
	}

	@Override
	public CvtJXTable clone() {
		CvtPlanningTable clone = new CvtPlanningTable();
		clone.copy(this);
		return clone;
	}

	@Override
	protected void copy(CvtJXTable src) {
		if (src instanceof CvtPlanningTable) {
			// The clone shares the same options object and key, so it saves its settings under the
			// same planning key.
			_options = ((CvtPlanningTable) src)._options;
			_keyProperty = ((CvtPlanningTable) src)._keyProperty;
		}
		super.copy(src);
	}

	/** @return le modèle du planning */
	public CvtPlanningModel getPlanningModel() {
		return (CvtPlanningModel) getModel();
	}

	/** Options (du document) où sont enregistrés les réglages de la table. */
	public void setOptions(OptionsToolsInterface options) {
		_options = options;
	}

	@Override
	public OptionsToolsInterface getOptions() {
		return _options;
	}

	@Override
	public String getKeyPropertyString() {
		return _keyProperty;
	}

	@Override
	public void setKeyPropertyString(String prop) {
		_keyProperty = prop;
	}

	@Override
	public boolean optionsDefined() {
		// Settings can be saved only when both the options and the key are set. If either is null,
		// nothing is stored.
		return _options != null && _keyProperty != null;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// The table is read-only. Periods are edited elsewhere.
		return false;
	}
}
