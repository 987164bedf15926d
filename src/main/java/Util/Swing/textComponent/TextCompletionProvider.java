package Util.Swing.textComponent;

import Cvt.Util.Swing.CvtDefaultListCellRenderer;
import Cvt.Util.Swing.textComponent.IntelliHintsHandler;

import java.awt.Component;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import javax.swing.JList;

/***
 * Provider support de préconisation de saisie
 * DOnne le liste des objets susceptibles d ette saisis via l'interface de coimpsant
 * 
 *
 */
@SuppressWarnings(value = { "serial", "rawtypes" })
public interface TextCompletionProvider {

	/***
	 * Liste des objets complétés, e.g. 
	 * Liste de LocalDate pour  CvtDateTextComponent
	 */
	public Collection<Object> getCompletionList();
	

	
	/***
	 * Les différents intellihints
	 */
	public Map<Class, IntelliHintsHandler> getMapIntelliHints();
	
	/***
	 * Les différents intellihints: Passage par un createMap pour éviter les objets statiques
	 */
	public default Map<Class, IntelliHintsHandler> createMapIntelliHints() {
		// A fresh map on each call, so callers can change it without affecting others;
		// LinkedHashMap keeps the insertion order.
		Map<Class,IntelliHintsHandler> map = new LinkedHashMap<>();
		// Object.class is the fallback entry, rendering and matching any value by String.valueOf,
		// which also turns null into "null".
		map.put(Object.class, new IntelliHintsHandler<Object>() {
			@Override
			public CvtDefaultListCellRenderer createRenderer() {
				return new CvtDefaultListCellRenderer() {
					@Override
					public Component getListCellRendererComponent(
							JList<?> list, Object value,
							int index, boolean isSelected, boolean cellHasFocus) {
						super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
						// The text and tooltip are set after super so they replace what the base
						// renderer put in.
						setText(String.valueOf(value));
						setToolTipText(String.valueOf(value));
						return this;
					}
				};
			}
			@Override
			public Function<Object, String> getFuncNameToCheck() {
				return val-> String.valueOf(val);
			}
			@Override
			public Function<Object, String> getFuncResultToWrite() {
				return val-> String.valueOf(val);
			}			
		});
		return map;
	}
}
