/*
 * Composite panel that forwards each lifecycle call to its added modifiers, in the order they were
 * added. copyToCtrl first passes this panel's logical, manager and command register to every
 * child, so children need no separate setup. One-property modifiers are also indexed by property
 * name for lookup.
 */
package Cvt.Box.Modifiers;

import Util.Exception.DialogException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

/**
 * Provides all features of a PanelLogModifier, delegating to the added
 * modifiers, each kept with its label and resource keys.
 */
public class PanelLogModifierWithDelegates extends PanelLogModifier {

	private List<ILogModifierWithRessource> _modifiers = new ArrayList<>();
	private Map<String, ILogModifierWithRessource> _modifiersByProp = new HashMap<>();

	public void addModifier(ILogModifierBox modifier, JLabel lbl,
			String lblKey, String tipKey) {
		ILogModifierWithRessource mod = new ILogModifierWithRessource(modifier,
				lbl, lblKey, tipKey);
		_modifiers.add(mod);
		// Indexed by the property held at add time, so the property must be set before adding. A
		// later modifier with the same property replaces the earlier one in the map, but both stay
		// in the list.
		if (modifier instanceof ILogModifierBoxOneProp)
			_modifiersByProp.put(((ILogModifierBoxOneProp)modifier).getProperty(), mod);
	}

	public void addModifier(ILogModifierBox modifier) {
		addModifier(modifier, null, null, null);
	}

	public ILogModifierWithRessource getModifierForProp(String logPropKey) {
		return _modifiersByProp.get(logPropKey);
	}

	@Override
	public void copyToCtrl() {
		super.copyToCtrl();
		for (ILogModifierWithRessource p : _modifiers) {
			p.getModifier().setLogical(_log);
			p.getModifier().setLogicalManager(_mng);
			p.getModifier().setCmdRegister(_cmdRegister);
			p.getModifier().copyToCtrl();
		}
	}

	@Override
	public void copyFromCtrl() throws DialogException {
		super.copyFromCtrl();
		// Stops at the first child that throws; children already processed have applied and
		// registered their commands.
		for (ILogModifierWithRessource p : _modifiers) {
			p.getModifier().copyFromCtrl();
		}
	}

	@Override
	public void onClosing() {
		for (ILogModifierWithRessource p : _modifiers) {
			p.getModifier().onClosing();
		}
		// Children are closed before the panel itself.
		super.onClosing();
	}

	@Override
	public void doCreate() {
		doCreateModifiers();
	}

	protected final void doCreateModifiers() {
		for (ILogModifierWithRessource p : _modifiers) {
			// The panel's flag must be set before doCreate, because each child gets it just before
			// its own creation, which is when the text modifier reads it.
			p.getModifier().setSaveOnFocusLoss(_saveOnFocusLoss);
			p.getModifier().doCreate();
		}
	}

	@Override
	public void refreshUI() {
		super.refreshUI();
		for (ILogModifierWithRessource p : _modifiers) {
			// Refresh goes through the wrapper, which holds the label and resource keys, not
			// straight to the modifier.
			p.refreshUI();
		}

	}

	@Override
	public boolean focusLossImplemented() {
		// Only child panels are asked; other modifiers count as supporting focus-loss save, and
		// with no children the result is true.
		for (ILogModifierWithRessource p : _modifiers) {
			if (p.getModifier() instanceof PanelLogModifier
					&& !((PanelLogModifier) p.getModifier())
							.focusLossImplemented()) {
				return false;
			}
		}
		return true;
	}
}
