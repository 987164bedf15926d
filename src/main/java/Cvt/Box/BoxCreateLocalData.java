package Cvt.Box;

import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Util.BoxDialog.BoxDialogEX;

import java.awt.Window;

/**
 * Base des boites qui fournissent une donnee (constante ou variable) a usage local : une donnee
 * nouvelle ou une donnee existante choisie. Les sous-classes construisent la boite et, a la
 * validation, renseignent {@link #_newData} et {@link #_selectedData}.
 */
public abstract class BoxCreateLocalData extends BoxDialogEX
{
	private static final long serialVersionUID = 1L;

	/** Gestionnaire des donnees du document. */
	protected DataManager _mng;
	/** Vrai si la donnee fournie est nouvelle. */
	protected boolean _newData;
	/** La donnee fournie (nouvelle ou existante), connue apres la validation. */
	protected Logical _selectedData;

	/**
	 * @param parent la fenetre parente
	 */
	public BoxCreateLocalData(Window parent)
	{
		super(parent);
	}

	/**
	 * @param mng le gestionnaire des donnees ou sont cherchees et verifiees les donnees
	 */
	public void setLogicalManager(DataManager mng)
	{
		// The lists and checks of subclasses read this manager.
		_mng = mng;
	}

	/**
	 * @return vrai si la donnee fournie est nouvelle (a ajouter au document)
	 */
	public boolean isNewData()
	{
		// Meaningful only after validation.
		return _newData;
	}

	/**
	 * @return la donnee fournie, apres la validation
	 */
	public Logical getSelectedData()
	{
		// Null until a subclass sets it on validation.
		return _selectedData;
	}
}
