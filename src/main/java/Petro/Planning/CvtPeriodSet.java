/*
 * Keeps an ordered list of periods and keeps each period's record of its sets in step with it:
 * adding a period registers this set on it, and removing or replacing a period unregisters it. The
 * provider owns the set. When the provider is a Logical, it is pushed as parent to the expressions
 * of every period, both when the provider is set and when a period is added later. Compilation,
 * comparison and XML writing all walk the periods in list order. Cloning creates new periods but
 * shares the provider.
 */
package Petro.Planning;

import Cvt.Logical.CvtProperties;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogPropParent;
import Cvt.Logical.Logical;
import Cvt.Util.Compare.CvtDifferences;

import Util.Bean.CvtBool;
import Util.IO.IndentWriter;
import Util.Xml.XMLUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Ensemble de périodes d'un fournisseur (composant, équipe, coût). Ses propriétés décrivent
 * l'ensemble : "optime" (périodes en temps opérationnel), et pour un ensemble périodique
 * "Name", "Desc"...
 */
public class CvtPeriodSet extends CvtProperties implements CompilFormater, CvtProperties.WithParentRef {

	/**
	 * Stored as a CvtBool, false by default. isOperationalTime reads it, and
	 * CvtPeriod.isOperationalTime asks each set that holds the period.
	 */
	public static final String PROP_OPTIME = "optime";

	public static final String ID_XML = "periodset";

	/**
	 * The order matters, because getPeriods, equals and writeExternalXML all follow it. addPeriod
	 * does not reject duplicates, so one period can appear twice.
	 */
	private final List<CvtPeriod> _periods = new ArrayList<>();
	/**
	 * While this is null, addPeriod gives periods no parent, and CvtPeriod.getPeriodsProvider
	 * skips this set.
	 */
	private CvtPeriodsProvider _provider = null;

	public CvtPeriodSet() {
		super();
		setProperty(PROP_OPTIME, new CvtBool(false));
	}

	/** Copie profonde : propriétés et périodes sont clonées ; le fournisseur est partagé. */
	@Override
	public CvtPeriodSet clone() {
		CvtPeriodSet clone = new CvtPeriodSet();
		clone.copy(this);
		// The provider is assigned before setPeriods. This lets each addPeriod call apply it as
		// parent to the cloned periods when it is a Logical.
		clone._provider = _provider;
		List<CvtPeriod> periods = new ArrayList<>();
		for (CvtPeriod period : _periods) {
			periods.add((CvtPeriod) period.clone());
		}
		clone.setPeriods(periods);
		return clone;
	}

	// Fournisseur -----------------------------------------------------------------------------------

	public CvtPeriodsProvider getPeriodsProvider() {
		return _provider;
	}

	public void setPeriodsProvider(CvtPeriodsProvider provider) {
		_provider = provider;
		// A provider that is not a Logical is only stored; no expression parent is changed.
		if (provider instanceof Logical) {
			// The updater also walks the periods already in the set, so periods added before the
			// provider still get it as parent.
			getParentRefUpdater().accept((Logical) provider);
		}
	}

	// Périodes ----------------------------------------------------------------------------------------

	/** @return les périodes, dans l'ordre de l'ensemble (liste non modifiable) */
	public List<CvtPeriod> getPeriods() {
		// This is a live read-only view. Changes must go through addPeriod, removePeriod or
		// setPeriods so that the periods' back-references stay correct.
		return Collections.unmodifiableList(_periods);
	}

	/** Remplace les périodes de l'ensemble. */
	public void setPeriods(Collection<? extends CvtPeriod> periods) {
		// Old periods are unregistered first. A period that is also in the new collection gets
		// registered again by addPeriod.
		for (CvtPeriod period : _periods) {
			period.removePeriodSet(this);
		}
		_periods.clear();
		// A null collection leaves the set empty.
		if (periods != null) {
			for (CvtPeriod period : periods) {
				addPeriod(period);
			}
		}
	}

	public void addPeriod(CvtPeriod period) {
		// Null periods are dropped silently, so size() counts only real periods.
		if (period == null) {
			return;
		}
		_periods.add(period);
		// The set holds the period strongly, while the period holds the set only weakly.
		period.addPeriodSet(this);
		if (_provider instanceof Logical) {
			period.getParentRefUpdater().accept((Logical) _provider);
		}
	}

	public boolean removePeriod(CvtPeriod period) {
		boolean removed = _periods.remove(period);
		// List.remove drops only the first occurrence. For example, removing A from [A, B, A]
		// leaves [B, A], and A keeps this set registered.
		if (removed && !_periods.contains(period)) {
			period.removePeriodSet(this);
		}
		return removed;
	}

	public boolean isEmpty() {
		return _periods.isEmpty();
	}

	public int size() {
		return _periods.size();
	}

	/** @return true si les périodes sont exprimées en temps opérationnel */
	public boolean isOperationalTime() {
		Boolean b = getBoolProperty(PROP_OPTIME);
		// A missing value counts as calendar time.
		return b != null && b.booleanValue();
	}

	// Compilation ------------------------------------------------------------------------------------

	@Override
	public void compilFormat(FormatLogsCompiler lfc) {
		for (CvtPeriod period : _periods) {
			period.compilFormat(lfc);
		}
	}

	@Override
	public Consumer<LogPropParent> getParentRefUpdater() {
		return parent -> {
			// A provider parent replaces _provider. Any parent is still forwarded to the periods,
			// and their own updaters act only on Logical parents.
			if (parent instanceof CvtPeriodsProvider) {
				_provider = (CvtPeriodsProvider) parent;
			}
			for (CvtPeriod period : _periods) {
				period.getParentRefUpdater().accept(parent);
			}
		};
	}

	// Comparaison -------------------------------------------------------------------------------------

	@Override
	public boolean equals(Object obj, CvtDifferences diffs, String parent) {
		boolean ret = super.equals(obj, diffs, parent);
		// With no diffs collector, the first difference ends the comparison. With a collector, the
		// checks go on so that every difference gets recorded.
		if (!ret && diffs == null) {
			return false;
		}
		if (!(obj instanceof CvtPeriodSet)) {
			return false;
		}
		CvtPeriodSet o = (CvtPeriodSet) obj;
		// A size mismatch returns false at once, even when diffs are being collected.
		if (o._periods.size() != _periods.size()) {
			return false;
		}
		for (int i = 0; i < _periods.size(); i++) {
			CvtPeriod p1 = _periods.get(i);
			CvtPeriod p2 = o._periods.get(i);
			// Periods are compared by position and exact class, so the same periods in another
			// order do not compare equal.
			if (p1.getClass() != p2.getClass() || !p1.equals(p2, diffs, parent)) {
				if (diffs == null) {
					return false;
				}
				ret = false;
			}
		}
		return ret;
	}

	// XML -----------------------------------------------------------------------------------------------

	/**
	 * Écrit l'ensemble sous un élément "periodset" nommé par la propriété du propriétaire ; chaque
	 * période y est écrite en contenu.
	 */
	public void writeExternalXML(IndentWriter out, String propName) throws IOException {
		out.write("<");
		out.write(ID_XML);
		// "name" holds the owner's property name, not the set's own Name, which is written as
		// "setname".
		XMLUtils.writeStringPropertyXML(out, "name", false, "", propName);
		writePropertyXML(out, PROP_OPTIME, CvtBool.False);
		Object setName = getProperty(CvtPeriod.PROP_NAME);
		Object setDesc = getProperty(CvtPeriod.PROP_DESC);
		// The set's name and description use the same property keys as a period's. They are null
		// when absent.
		XMLUtils.writeStringPropertyXML(out, "setname", false, "", setName == null ? null : setName.toString());
		XMLUtils.writeStringPropertyXML(out, "setdesc", true, "", setDesc == null ? null : setDesc.toString());
		out.write(">\n");
		out.addIndent(1);
		for (CvtPeriod period : _periods) {
			period.writeExternalXML(out);
		}
		out.addIndent(-1);
		out.write("</");
		out.write(ID_XML);
		out.write(">\n");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		Object name = getProperty(CvtPeriod.PROP_NAME);
		// For example, a set named "Summer" with 3 periods gives "Summer (3)", and an unnamed set
		// gives "(3)".
		if (name != null && !name.toString().isEmpty()) {
			sb.append(name).append(" ");
		}
		sb.append("(").append(_periods.size()).append(")");
		return sb.toString();
	}
}
