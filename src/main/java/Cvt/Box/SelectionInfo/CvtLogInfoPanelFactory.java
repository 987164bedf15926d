package Cvt.Box.SelectionInfo;

import Cvt.Logical.Logical;

import Util.LanguageChangeListener;
import Util.Logging.Loggeur;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Fabrique des panneaux d'informations des logicals : a chaque type de donnees est associee une
 * classe de panneau ({@link #addType(Integer, Class)}) ; le type 0 donne le panneau par defaut.
 * Les panneaux crees suivent les changements de langue.
 */
public final class CvtLogInfoPanelFactory implements LanguageChangeListener
{
	/** Type de donnees du panneau par defaut. */
	public static final int DEFAULT_TYPE = 0;

	private static final CvtLogInfoPanelFactory __instance = new CvtLogInfoPanelFactory();

	private final Map<Integer, Class<? extends DefaultCvtLogInfoPanel>> _panels = new HashMap<Integer, Class<? extends DefaultCvtLogInfoPanel>>();
	/** Panneaux crees et encore utilises. */
	private final Set<DefaultCvtLogInfoPanel> _created = Collections.newSetFromMap(new WeakHashMap<DefaultCvtLogInfoPanel, Boolean>());

	private CvtLogInfoPanelFactory()
	{
		// Registered at construction so that unknown types and a null logical have a fallback
		// class. addType(DEFAULT_TYPE, ...) replaces it.
		_panels.put(DEFAULT_TYPE, DefaultCvtLogInfoPanel.class);
	}

	/**
	 * @return l'unique fabrique
	 */
	public static CvtLogInfoPanelFactory getInstance()
	{
		return __instance;
	}

	/**
	 * Associe une classe de panneau (constructeur sans argument) a un type de donnees.
	 */
	public void addType(Integer dataType, Class<? extends DefaultCvtLogInfoPanel> panelClass)
	{
		_panels.put(dataType, panelClass);
	}

	/**
	 * @return un nouveau panneau d'informations pour le logical (celui de son type de donnees, sinon
	 *         celui par defaut), qui le montre
	 */
	public DefaultCvtLogInfoPanel createPanel(Logical log)
	{
		// A null logical, or a type with no registered class, gets the default panel class.
		Class<? extends DefaultCvtLogInfoPanel> cl = log == null ? null : _panels.get(log.getDataType());
		if (cl == null)
			cl = _panels.get(DEFAULT_TYPE);
		DefaultCvtLogInfoPanel panel;
		try
		{
			// The class needs a no-argument constructor that can be called. If the call fails, the
			// error is logged and a default panel is returned instead.
			panel = cl.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			Loggeur.log(e);
			panel = new DefaultCvtLogInfoPanel();
		}
		// The set is guarded because a WeakHashMap is not thread-safe and refreshUI copies it.
		synchronized (_created)
		{
			_created.add(panel);
		}
		panel.setLogical(log);
		return panel;
	}

	@Override
	public void refreshUI()
	{
		DefaultCvtLogInfoPanel[] panels;
		synchronized (_created)
		{
			// The set is copied under the lock and the panels are refreshed outside it, so a panel
			// being created during the refresh cannot change the set while it is iterated.
			panels = _created.toArray(new DefaultCvtLogInfoPanel[0]);
		}
		for (DefaultCvtLogInfoPanel panel : panels)
			panel.refreshUI();
	}
}
