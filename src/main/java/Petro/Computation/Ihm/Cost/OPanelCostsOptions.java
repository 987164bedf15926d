/*
 * Edits four cost rates stored under OPTION_COMPUTE in the computation parameters, one text field
 * each. RATES, RATE_KEYS and _ctrls are parallel: index i gives the parameter key, the label
 * resource key and the field. copyToCtrl shows the stored values. apply(i) runs on Enter, on focus
 * loss and from copyFromCtrl. It writes a changed, valid rate and then notifies the listener.
 */
package Petro.Computation.Ihm.Cost;

import Computation.Case.CAParams;

import Cvt.Box.BoxDialogEXPanel;

import Petro.Computation.OMocaOptions;
import Petro.Res.ResPetro;

import Util.Appl.Option.OptionsToolsListener;
import Util.Exception.DialogException;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Taux financiers du calcul des coûts (actualisation, inflation, impôt, remboursement), modifiables
 * dans la boîte de résultats : chaque modification est enregistrée dans les paramètres du calcul
 * et les résultats de coûts sont recalculés.
 */
@SuppressWarnings("serial")
public class OPanelCostsOptions extends BoxDialogEXPanel {

	/**
	 * This order must match RATE_KEYS, since both arrays are read with the same index.
	 */
	private static final String[] RATES = { OMocaOptions.OPTION_COST_RATE_ACTUAL, OMocaOptions.OPTION_COST_RATE_INFLAT,
			OMocaOptions.OPTION_COST_RATE_TAXE, OMocaOptions.OPTION_COST_RATE_REPAYMENT };
	private static final String[] RATE_KEYS = { "OPTION_COST_RATE_ACTUAL", "OPTION_COST_RATE_INFLAT", "OPTION_COST_RATE_TAXE",
			"OPTION_COST_RATE_REPAYMENT" };

	private final CAParams _params;
	private final OptionsToolsListener _listener;
	private final CvtJTextField[] _ctrls = new CvtJTextField[RATES.length];

	public OPanelCostsOptions(CAParams params, OptionsToolsListener listener) {
		_params = params;
		_listener = listener;
	}

	@Override
	public void doCreate() {
		setBorder(BorderFactory.createTitledBorder(ResPetro.getString("OPTION_COST_RATE")));
		for (int i = 0; i < RATES.length; i++) {
			// A copy of the index is captured because the lambda and the focus listener need an
			// effectively final value.
			final int idx = i;
			JLabel lbl = new JLabel(ResPetro.getString(RATE_KEYS[i]));
			_ctrls[i] = new CvtJTextField(6);
			_ctrls[i].addActionListener(e -> apply(idx));
			_ctrls[i].addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					apply(idx);
				}
			});
			add(lbl, new GBC(0, i).setAnchor(GBC.WEST).setInsets(2, 5, 2, 5).setWeight(0, 0).setFill(GBC.NONE));
			add(_ctrls[i], new GBC(1, i).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(2, 0, 2, 5));
		}
	}

	@Override
	public void copyToCtrl() {
		for (int i = 0; i < RATES.length; i++) {
			double v;
			try {
				// A rate that cannot be read is shown as 0.
				v = _params.getFloatProperty(OMocaOptions.OPTION_COMPUTE, RATES[i]);
			} catch (RuntimeException e) {
				v = 0.;
			}
			_ctrls[i].setText(String.valueOf(v));
		}
	}

	/** Enregistre le taux saisi s'il est correct (entre 0 et 1), sinon remet la valeur enregistrée. */
	private void apply(int idx) {
		double v;
		try {
			v = Double.parseDouble(_ctrls[idx].getText().trim());
		} catch (NumberFormatException e) {
			// A rejected entry reloads every field from the parameters, which also discards edits
			// not yet applied in the other fields.
			copyToCtrl();
			return;
		}
		if (v < 0. || v > 1.) {
			copyToCtrl();
			return;
		}
		double old;
		try {
			old = _params.getFloatProperty(OMocaOptions.OPTION_COMPUTE, RATES[idx]);
		} catch (RuntimeException e) {
			// NaN never equals v, so a rate that cannot be read is always overwritten by a valid
			// entry.
			old = Double.NaN;
		}
		// Equal values skip the write and the notification. Example: stored 0.06 and text "0.06"
		// do nothing, so leaving a field unchanged does not trigger a recomputation.
		if (old == v) {
			return;
		}
		_params.setProperty(OMocaOptions.OPTION_COMPUTE, RATES[idx], Double.valueOf(v));
		if (_listener != null) {
			_listener.optionsChanged();
		}
	}

	@Override
	public void copyFromCtrl() throws DialogException {
		for (int i = 0; i < RATES.length; i++) {
			// Each field is applied in order, so every changed rate notifies the listener
			// separately.
			apply(i);
		}
	}
}
