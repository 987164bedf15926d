/*
 * Supplies autocompletion entries for the current document through one shared instance.
 * setDocument must be called before getCompletionList, which otherwise returns an empty set. The
 * list merges the interface's default entries with the document's places and variables, then adds
 * or removes the if/else and while snippets according to withIfWhileFunc. Places get their own
 * hint handler, which shows them as "#Name (ID)", matches typed text against "#Name" and inserts
 * "#ID". The hint map is built once and cached.
 */
package Petri12.Utils;

import Cvt.Document;
import Cvt.Util.Swing.CvtDefaultListCellRenderer;
import Cvt.Util.Swing.textComponent.IntelliHintsHandler;

import Moca.Swing.textComponent.MocaTextCompletionProvider;

import Petri12.Doc.QLogPlace;

import java.awt.Component;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Function;

import javax.swing.JList;

/**
 * Fournisseur de donnees pour l'intelliSense. On retourne ici les places et
 * les variables du document en cours.
 *
 */
public class QTextCompletionProvider implements MocaTextCompletionProvider {

	/** le document en cours. */
	private Document _doc;

	/**
	 * When true the if/else and while snippets are added to the list; when false they are removed
	 * even if the defaults contain them.
	 */
	private boolean _withIfWhileFunc;

	/**
	 * Filled on the first getMapIntelliHints call and reused afterwards.
	 */
	private Map<Class, IntelliHintsHandler> _mapHints;

	private static QTextCompletionProvider __instance;

	/**
	 * Retourner une instance unique.
	 *
	 * @return l'instance pour les fonctionnalites de completion
	 */
	public static QTextCompletionProvider getInstance() {
		// Created on first call, so every caller shares the same document and snippet setting.
		if (__instance == null) {
			__instance = new QTextCompletionProvider();
		}
		return __instance;
	}

	/**
	 * Constructeur
	 */
	private QTextCompletionProvider() {
		super();
	}

	/** Definir le document en cours. */
	public void setDocument(Document doc) {
		_doc = doc;
	}

	public void withIfWhileFunc(boolean b) {
		_withIfWhileFunc = b;
	}

	/** {@inheritDoc}. */
	@Override
	public Collection<Object> getCompletionList() {
		// With no document there are no defaults and no snippets either, only a new empty set.
		if (_doc == null) {
			return new HashSet<>();
		}
		@SuppressWarnings("unchecked")
		Collection<Object> datas = MocaTextCompletionProvider.super.getCompletionList();
		// places du document
		Collection places = _doc.getLogicalManager().logicals(3);
		if (places != null) {
			datas.addAll(places);
		}
		// variables du document
		Collection vars = _doc.getLogicalManager().logicals(100);
		if (vars != null) {
			datas.addAll(vars);
		}
		if (!_withIfWhileFunc) {
			// Removal uses String equality, so these texts must match the default entries
			// character for character.
			datas.remove("if(condition){\n} else {\n}");
			datas.remove("while(condition){\n}");
		} else {
			datas.add("if(condition){\n} else {\n}");
			datas.add("while(condition){\n}");
		}
		return datas;
	}

	/** {@inheritDoc}. */
	@Override
	public Map<Class, IntelliHintsHandler> createMapIntelliHints() {
		final Map<Class, IntelliHintsHandler> map = MocaTextCompletionProvider.super.createMapIntelliHints();
		// Only QLogPlace gets this handler; other classes keep the handlers from the default map.
		map.put(QLogPlace.class, new IntelliHintsHandler<QLogPlace>() {

			@Override
			public CvtDefaultListCellRenderer createRenderer() {
				return new CvtDefaultListCellRenderer() {
					@Override
					public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
							boolean cellHasFocus) {
						super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
						QLogPlace log = (QLogPlace) value;
						StringBuilder sb = new StringBuilder();
						// A place named "P1" with ID "12" is listed and tooltipped as "#P1 (12)".
						sb.append('#');
						sb.append(log.getProperty("Name")); //$NON-NLS-1$
						sb.append(" ("); //$NON-NLS-1$
						sb.append(log.getProperty("ID")); //$NON-NLS-1$
						sb.append(')');
						setText(sb.toString());
						setToolTipText(sb.toString());
						return this;
					}
				};
			}

			@Override
			public Function<QLogPlace, String> getFuncNameToCheck() {
				// Typed text is compared with "#P1", the name form.
				return log -> {
					StringBuilder sb = new StringBuilder();
					sb.append('#');
					sb.append((String) log.getProperty("Name")); //$NON-NLS-1$
					return sb.toString();
				};
			}

			@Override
			public Function<QLogPlace, String> getFuncResultToWrite() {
				// Choosing the entry writes "#12", the ID form, rather than the name that was
				// typed.
				return log -> {
					StringBuilder sb = new StringBuilder();
					sb.append('#');
					sb.append(log.getProperty("ID")); //$NON-NLS-1$
					return sb.toString();
				};
			}

		});
		return map;
	}

	@Override
	public Map<Class, IntelliHintsHandler> getMapIntelliHints() {
		// Built once; later calls return the same map without calling createMapIntelliHints again.
		if (_mapHints == null) {
			_mapHints = createMapIntelliHints();
		}
		return _mapHints;
	}
}
