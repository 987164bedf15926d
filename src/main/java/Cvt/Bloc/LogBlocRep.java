package Cvt.Bloc;

import Cvt.Import.XMLHelperReader;
import Cvt.Logical.LogNodeReport;

import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Logique d'une répétition de bloc (bloc « id ») : un bloc placé ailleurs dans le diagramme qui a
 * les données de son bloc de référence ({@link LogBlocRef}). Une répétition peut être niée
 * indépendamment de sa référence.
 */
abstract public class LogBlocRep extends LogBloc implements LogNodeReport {

	/** Bloc de référence */
	protected LogBlocRef _ref = null;

	public LogBlocRep() {
		super();
	}

	/**
	 * @return le bloc de référence, <code>null</code> s'il n'est pas (encore) connu
	 */
	@Override
	public LogBlocRef getRef() {
		return _ref;
	}

	/**
	 * Relie la répétition à son bloc de référence.
	 */
	@Override
	public void setConnect(LogBlocRef ref) {
		_ref = ref;
	}

	/**
	 * La référence est écrite par son identifiant de création (<code>ref</code>).
	 */
	@Override
	public void writeAttributXML(IndentWriter out) throws IOException {
		super.writeAttributXML(out);
		if (_ref != null) {
			out.write(" ref=\"");
			// Written as the creation id of the reference, the key that reading looks up in the
			// logicals map.
			out.write(String.valueOf(_ref.getLongProperty(PROP_CREATE)));
			out.write("\"");
		}
	}

	/**
	 * La référence est retrouvée parmi les logiques déjà lues.
	 */
	@Override
	public void readExternalXML(Map attribs, XMLHelperReader helper) throws SAXParseException {
		super.readExternalXML(attribs, helper);
		// Without a ref attribute, _ref stays null and no error is raised.
		if (attribs.get("ref") == null)
			return;
		// The reference must already be in the logicals map, so it has to be read before this
		// repetition. Otherwise parsing fails.
		Object ref = helper.getLogicalsMap().get(helper.getLongAttribut(attribs, "ref"));
		if (!(ref instanceof LogBlocRef))
			throw new SAXParseException("Bloc reference not found", helper.getLocator());
		_ref = (LogBlocRef) ref;
	}

	@Override
	public void copy(Cvt.Logical.Logical src) {
		super.copy(src);
		if (src instanceof LogBlocRep)
			_ref = ((LogBlocRep) src)._ref;
	}
}
