package Bool.Computation.Formats;

import com.total.albizia.Resources;
import com.total.albizia.api.AlbiDoubleFormat;
import com.total.albizia.api.AlbiResultDefineHandler;
import com.total.albizia.api.AlbiResultHandler;
import com.total.albizia.api.AlbiResultMagn;
import com.total.albizia.api.AlbiWriter;

import java.io.IOException;
import java.util.Arrays;

/**
 * Helper pour imprimer xml des résultats avec optimisation pour cacher valeurs identiques
 */
public abstract class BDDResultPrinter implements AlbiResultDefineHandler {
	/**
	 * Final XML output; points are first built in _intermediateStringBuilder and copied here only
	 * when not hidden.
	 */
	protected AlbiWriter _writer;
	protected StringBuilder _intermediateStringBuilder;
	protected boolean _fromSoPBDD = false;
	
	/** option d'affichage pour imprimer les valeurs identiques qu'une fois */
	protected boolean _optHideLines = false;
	/**
	 * True when the point just seen matched the one before and was not written, so it must be
	 * written when a different value follows.
	 */
	protected boolean _lastPtHidden = false;
	
	protected double _lastTime = Double.NaN;
	protected double _lastMean = Double.NaN;
	protected double _lastSum = Double.NaN;
	
	protected double _currentTime = Double.NaN;
	protected double _currentMean = Double.NaN;
	protected double _currentSum = Double.NaN;

	/* cache des valeurs à afficher si identiques */
	protected double _lastValue = Double.NaN;
	protected double _lastDev = Double.NaN;
	protected double[] _lastQuantiles = null;
	
	/* valeurs courantes */
	protected double _currentValue = Double.NaN;
	protected double _currentDev = Double.NaN;
	protected double[] _currentQuantiles = null;

	/**
	 * Constructeur
 	 * @param writer writer de sortie xml
	 * @param optHideLines option pour n'imprimer que les changements de valeur - next time quand les valeurs successives sont identiques
	 */
	public BDDResultPrinter(AlbiWriter writer, boolean optHideLines, int firstIdximeQuantile, int lastIdximeQuantile) {
		_writer = writer;
		_intermediateStringBuilder = new StringBuilder();
		_optHideLines = optHideLines;
		_firstIdxQuantile = firstIdximeQuantile;
		_lastIdxQuantile = lastIdximeQuantile;
	}


	protected boolean _timeMin = true;
	protected boolean _timeMax = true;
	protected boolean _timeMean=true;
	protected boolean _timeSum = true;
	@Override
	public void setDisplay(AlbiResultHandler.Displayable dsp, boolean value) {
		switch (dsp) {
		case MIN:
			this._timeMin = value;
			break;
		case MAX:
			this._timeMax = value;
			break;
		case MEAN:
			this._timeMean = value;
			break;
		case SUM:
			this._timeSum = value;
			break;
		default:
			break;
		}
	}
	public boolean withDisplay(AlbiResultHandler.Displayable dsp) {
		switch (dsp) {
		case MIN:
			return this._timeMin;
		case MAX:
			return this._timeMax;
		case MEAN:
			return _timeMean;
		case SUM:
			return _timeSum;
		default:
			return false;
		}
	}
	
	public void setFromSoPBDD(boolean fromSOPBDD) {
		_fromSoPBDD = fromSOPBDD;
	}


	boolean _fullTimeClosing = false;
	protected int _lastIdxQuantile;
	protected int _firstIdxQuantile;
	
	/**
	 * Impression des quantiles
	 * @param quantiles quantiles
	 * @param writer
	 * @throws IOException 
	 */
	protected final void printQuantiles(double[] quantiles, Appendable writer) throws IOException {
		writer.append("      <quantiles number='");
		// The count is one less than the array length, which holds both end quantiles.
		writer.append(Integer.toString(quantiles.length-1));
		writer.append("'>").append(Resources.CR);
		for (int i = 0; i < quantiles.length; i++) {
			if (writeQuant(i)) {
				writer.append("        <q num='");
				writer.append(Integer.toString(i));
				writer.append("' v='");
				writer.append(getFormater().format(quantiles[i]));
				writer.append("'/>").append(Resources.CR);
			}
		}
		writer.append("      </quantiles>").append(Resources.CR);
	}


	private boolean writeQuant(int idx) {
		// -1 for both bounds means every quantile is printed; otherwise only the two given indices
		// are.
		if (_firstIdxQuantile == -1 && _lastIdxQuantile == -1) return true;
		return idx == _firstIdxQuantile || idx == _lastIdxQuantile;
	}

	/**
	 * Impression des résultats albizia. Gère les cas magnitude et résultats génériques
	 * @param result résultat à imprimer
	 * @throws IOException 
	 */
	protected final boolean printResultMagn(AlbiResultMagn result, Appendable writer) throws IOException {
		return printResultMagn(result, null, writer);
	}
	/**
	 * Impression des résultats albizia. Gère les cas magnitude et résultats génériques
	 * @param result résultat à imprimer
	 * @param addedAttributs attributs à ajouter si magnitude
	 * @throws IOException 
	 * @return true si des quantiles ont été écrits (fermeture par </pt> nécessaire)
	 */
	protected final boolean printResultMagn(AlbiResultMagn result, CharSequence addedAttributs, Appendable writer) throws IOException {
		if (result.isSensibilityResult())
			return printResultSensibility(writer, addedAttributs, result.getSensibilityMean(), result.getSensibilityStdDev(), result.getSensibilityQuantiles());
		else {
			// Plain result: only the value is recorded, so _currentDev stays as it was last set.
			writer.append(" v='"); writer.append(getFormater().format(result.getValue())); _currentValue = result.getValue(); writer.append("'");
			_withAddedAttributes = addedAttributs != null;
			if (_withAddedAttributes) {
				writer.append(" ");
				writer.append(addedAttributs);
			}
			return false;
		}
	}


	/**
	 * Impression du result en sensibilité
	 * @param writer
	 * @param addedAttributs
	 * @param sensibilityMean
	 * @param sensibilityDev
	 * @param quantiles
	 * @return true si le résultat est clos (cas avec quantiles, besoin de </pt>)
	 * @throws IOException 
	 */
	protected final boolean printResultSensibility(Appendable writer, CharSequence addedAttributs, double sensibilityMean,
			double sensibilityDev, double[] quantiles) throws IOException {
		writer.append(" v='");writer.append(getFormater().format(sensibilityMean)); _currentValue = sensibilityMean; writer.append("' std='");
		writer.append(getFormater().format(sensibilityDev)); _currentDev = sensibilityDev; writer.append("'");
		boolean result = false;
		if (addedAttributs != null) {
			writer.append(" ");
			writer.append(addedAttributs);
		}
		// Quantiles that are all equal are not printed, and the element stays open only when they
		// are printed.
		if (quantiles != null && isValidQuantiles(quantiles)) {
			writer.append(">").append(Resources.CR); // auquel cas on ferme juste apres
			printQuantiles(quantiles, writer);
			_currentQuantiles = quantiles;
			result = true;
		}
		return result;
	}


	public void startElement(String balise, Object userdata) throws IOException {
		// dépend du writer en cours - ou implémenté dans les sous classes
	}

	/**
	 * Vérifie si valeur actuelles égales aux valeurs précédentes. Si oui, n'imprime rien. Si non, vide l'ancienne valeur puis imprime la nouvelle
	 * @return true si les valeurs sont identiques, sinon false
	 * @throws IOException 
	 */
	private final boolean checkAndReassignValues() throws IOException {
		boolean sameValues = true;
		// Plain == comparison, so two NaN values are never equal here while the Double.compare
		// checks below treat NaN as equal.
		sameValues &= (_lastValue == _currentValue);
		if (withDisplay(AlbiResultHandler.Displayable.MEAN)) sameValues &= (Double.compare(_lastMean, _currentMean) == 0);
		if (withDisplay(AlbiResultHandler.Displayable.SUM)) sameValues &= (Double.compare(_lastSum, _currentSum) == 0);
		// Deviation is compared only when both points have one.
		if (!Double.isNaN(_lastDev) && !Double.isNaN(_currentDev)) sameValues &= (Double.compare(_lastDev, _currentDev) == 0);
		if (_lastQuantiles != null && _currentQuantiles != null) {
			sameValues &= (_lastQuantiles.length == _currentQuantiles.length);
			sameValues &= (Arrays.equals(_lastQuantiles, _currentQuantiles));	
		}
		// Once the measure end tag is buffered, the hidden point is not written back.
		boolean endOfWriter = _intermediateStringBuilder != null && _intermediateStringBuilder.toString().contains("</measure>");
		if (_lastPtHidden && !sameValues && !endOfWriter) {
			// si précédent élément caché et valeurs actuelles différentes des précédentes, reécriture de l'élément
			StringBuilder sb = new StringBuilder();
			writeLastPt(sb);
			sb.append(Resources.CR);
			// The hidden previous point goes before the current one so time order is kept.
			_intermediateStringBuilder.insert(0, sb);
		}
		_lastTime = _currentTime;
		_lastValue = _currentValue;
		_lastMean = _currentMean;
		_lastSum = _currentSum;
		_lastDev = _currentDev;
		_lastQuantiles = _currentQuantiles;
		// A point equal to its predecessor becomes the new hidden point, so a run of equal values
		// is later closed by writing only its last point.
		_lastPtHidden = sameValues;
		return sameValues;
	}

	public void endElement(String balise, Object userdata) throws IOException {
		// Hiding applies only to Time elements; any other element, or a changed value, is flushed
		// at once.
		if (!_optHideLines || !balise.equals("Time") || !checkAndReassignValues()) {
			_writer.append(_intermediateStringBuilder.toString());
		}
		// The buffer is cleared even when its content was hidden.
		_intermediateStringBuilder.setLength(0);
	}
	
	public void playValue(AlbiResultMagn result) throws IOException {
		StringBuilder atts = null;
		final double mean = result.getMeanValue();
		final double sum = result.getSumValue();

		// Mean and sum attributes appear only when at least one is non-zero; _currentMean and
		// _currentSum then stay unchanged.
		if ((mean!= 0d) || (sum != 0d)) {
			atts = new StringBuilder();
			if (withDisplay(AlbiResultHandler.Displayable.MEAN)) {
				atts.append(" mean='"); atts.append(getFormater().format(mean)); _currentMean = mean; atts.append("'");
			}
			if (withDisplay(AlbiResultHandler.Displayable.SUM)) {
				atts.append(" sum='"); atts.append(getFormater().format(sum)); _currentSum = sum; atts.append("'");
			}
		}
		_fullTimeClosing = printResultMagn(result, atts, _intermediateStringBuilder);
	}
	
	/* Helpers  */

	protected final AlbiDoubleFormat getFormater() {
		return this._writer.getNumberFormat();
	}
	
	/** réinitialisation des valeurs */
	protected final void reinitializeValues() {
		_lastDev = Double.NaN;
		// Mean starts at 0 instead of NaN, matching playValue, which leaves it unchanged when mean
		// and sum are zero.
		_lastMean = 0d;
		_lastSum = Double.NaN;
		_lastValue = Double.NaN;
		_lastQuantiles = null;
		_currentDev = Double.NaN;
		_currentMean = 0d;
		_currentSum = Double.NaN;
		_currentValue = Double.NaN;
		_currentQuantiles = null;
		_lastPtHidden = false;
	}
	
	protected boolean _withAddedAttributes = false;
	
	/**
	 * Ecriture du dernier élément mis en cache. Utilisé lorsque plusieurs points égaux à la suite, écrit
	 * simplement les derniers
	 * @param writer
	 * @throws IOException 
	 */
	protected final void writeLastPt(Appendable writer) throws IOException {
		writer.append("    <pt t='");
		// Time is written with String.valueOf, not with the number formatter used for values.
		writer.append(String.valueOf(_lastTime));
		writer.append("'");
		StringBuilder sb = new StringBuilder();
		
		// specificite albizia - ajout d'attributs specifiques
		if (_withAddedAttributes && withDisplay(AlbiResultHandler.Displayable.MEAN)) {
			sb.append(" mean='");
			double val = Double.isNaN(_lastMean) ? 0d : _lastMean; sb.append(getFormater().format(val)); sb.append("'"); 
		}
		if (_withAddedAttributes && withDisplay(AlbiResultHandler.Displayable.SUM)) {
			sb.append(" sum='");
			double val = Double.isNaN(_lastSum) ? 0d : _lastSum; sb.append(getFormater().format(val)); sb.append("'"); 
		}
		if (Double.isNaN(_lastDev)) {
			writer.append(" v='"); writer.append(getFormater().format(this._lastValue)); writer.append("'");
			if (sb.length() != 0) writer.append(" ").append(sb);
			writer.append("/>");
		} else {
			// _lastDev is never NaN on this branch, so d0 equals _lastDev.
			double d0 = (Double.isNaN(this._lastDev) ? 0d : this._lastDev);
			boolean b = printResultSensibility(writer, sb, this._lastValue, d0, this._lastQuantiles);
			// Quantiles were written, so the element needs an explicit closing tag.
			if (b) writer.append("    </pt>");
			else writer.append("/>");
		}
	}
	

	private boolean isValidQuantiles(double[] quantiles) {
		double val = quantiles[0];
		for (double quantile : quantiles) {
			// Returns true as soon as one quantile differs from the first; a single-element array
			// counts as not valid.
			if (quantile != val) return true;
		}
		return false;
	}
	
}
