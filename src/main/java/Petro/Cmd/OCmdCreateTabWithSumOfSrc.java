/*
 * Sums the profiles of process input sources, each scaled by its coefficient, through the
 * inherited createSum. If no list was set, every logical from the manager's iterator(20) is taken
 * when the command runs. A coefficient error, or finding no usable profile, shows a message, marks
 * the command without effect and creates nothing.
 */
package Petro.Cmd;

import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petri12.Doc.QLogTabProfils;

import Petro.Doc.Blocs.OLogBlocProcessInput;
import Petro.Doc.LogProp.OTabProfile;
import Petro.Res.ResPetro;

import Util.Exception.GrifException;
import Util.Swing.CvtOptionPane;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Création d'un profil égal à la somme des profils des sources de process (entrées de process),
 * chacun multiplié par son coefficient : les sources choisies, ou toutes les sources du document.
 */
public class OCmdCreateTabWithSumOfSrc extends OCmdCreateTabWithSum {

	private List<Logical> _sources = null;

	public OCmdCreateTabWithSumOfSrc(Document doc) {
		super(doc);
	}

	/** Sources dont les profils sont sommés (null : toutes les sources du document). */
	public void setSources(List<Logical> sources) {
		// The list is copied, so later changes to the caller's list have no effect.
		_sources = sources == null ? null : new ArrayList<>(sources);
	}

	@Override
	public void firstdo() {
		List<Logical> sources = _sources;
		if (sources == null) {
			sources = new ArrayList<>();
			Iterator<? extends Logical> it = _doc.getLogicalManager().iterator(20);
			while (it.hasNext()) {
				sources.add(it.next());
			}
		}
		List<QLogTabProfils> tabs = new ArrayList<>();
		List<Double> coeffs = new ArrayList<>();
		for (Logical log : sources) {
			if (!(log instanceof OLogBlocProcessInput)) {
				continue;
			}
			OTabProfile profile = ((OLogBlocProcessInput) log).getTabProfils();
			// A coefficient is added only after its table, which keeps tabs and coeffs aligned by
			// index.
			if (profile == null || profile.isEmpty() || profile.getTabProfils() == null) {
				continue;
			}
			tabs.add(profile.getTabProfils());
			FormatLogicals coeff = profile.getCoeff();
			// A blank coefficient counts as 1.0; a coefficient of "2" doubles that profile's
			// values in the sum.
			double c = 1.;
			if (coeff != null && coeff.getText() != null && !coeff.getText().isEmpty()) {
				try {
					c = _doc.getLogicalManager().getEvaluateHelper().evaluate(coeff);
				} catch (GrifException e) {
					CvtOptionPane.showMessageDialog(_doc.getAppl().getCurrentModal(), log.getExport() + " : " + e.getMessage());
					withoutEffect = true;
					// Returns before createSum, so no profile is added.
					return;
				}
			}
			coeffs.add(c);
		}
		if (tabs.isEmpty()) {
			CvtOptionPane.showMessageDialog(_doc.getAppl().getCurrentModal(), ResPetro.getString("DLG_PANEL_TABPROFILS_NO_SOURCE"));
			withoutEffect = true;
			return;
		}
		createSum(tabs, coeffs);
	}

	@Override
	public String getXMLID() {
		return "Petro.Cmd.OCmdCreateTabWithSumOfSrc";
	}
}
