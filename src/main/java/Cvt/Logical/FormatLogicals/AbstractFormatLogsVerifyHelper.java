package Cvt.Logical.FormatLogicals;

import Cvt.Appl;
import Cvt.Box.BoxCreateVarCst;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.CmdVarDefine;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogCst;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Exception.GrifException;
import Util.Math.CvtDimension;
import Util.Math.CvtUnit;
import Util.Math.NoUnit;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * Title : AbstractFormatLogsVerifyHelper
 * </p>
 * <p>
 * Description : Classe abstraite contenant les éléments communs de vérification des FormatLogicals.
 * </p>
 */

public abstract class AbstractFormatLogsVerifyHelper implements FormatLogsVerifyHelper
{
	protected DataManager _mng;
	protected CmdArray _cmds;
	protected boolean _cst;
	protected int _target;
	protected boolean _autoCreateData = false;

	/**
	 * Constructor par defaut
	 */
	public AbstractFormatLogsVerifyHelper()
	{
		// This calls an overridable method from the constructor, so the override must not rely on
		// subclass fields, which are not initialised yet.
		_target = getDefaultExpressionTarget();
	}

	/**
	 * Methode d'action
	 * 
	 * @param lf
	 * @return
	 */
	public final boolean action(final FormatLogicals lf)
	{

		boolean ret = false;
		try
		{
			// This uses the state stored by init. Before init, _mng and _cmds are null and _cst is
			// false.
			_userInterrupt = false;
			ret = verifySyntax(_mng, _cmds, _cst, _target, _autoCreateData, lf.getText());
		}
		catch (GrifException e)
		{
			// A GrifException is reported as a plain false. Only getUserInterrupt tells a user
			// cancel apart.
			return false;
		}

		return ret;
	}
	
	/**
	 * Initialisation du compilateur.
	 * 
	 * @param mng : Gestionnaire de Logicals pour tester l'usage du Logical et ajouter un Logical.
	 * @param cmds : Commande array pour verifier la portéé des valleurs si l'ajout d'un Logical.
	 * @param cst : Constante, pour verifier les Logicals et valider la chaine de caractere du format de Logicals.
	 * @param target : Cible pour la verification de la portée des Logicals.
	 * @param autoCreateData : Si vrai, creation automatique des elements manquant sinon assistance de l'utilisateur.
	 */
	public void init(final DataManager mng, final CmdArray cmds, final boolean cst, final int target, final boolean autoCreateData)
	{
		_mng = mng;
		_cmds = cmds;
		_cst = cst;
		_target = target;
		_autoCreateData = autoCreateData;
	}
	
	/**
	 * Interruption utilisateur quand création automatique de logical avec demande d'infos a l'utilisateur
	 */
	protected boolean _userInterrupt = false;
	
	/** {@inheritDoc} */
	public final boolean getUserInterrupt()	{ return _userInterrupt; }

	@Override
	public abstract int getDefaultExpressionTarget();
	
	/** La boite de dialog de creation d'une variable */
	protected BoxCreateVarCst _dlgVar = null;

	/**
	 * Creation d'une variable cst initial pour appel a la fenetre de creation de variable cst
	 * 
	 * @return
	 */
	protected BoxCreateVarCst getDlgVar()
	{
		// The dialog is reused while it belongs to the focused window. Its presets are applied
		// only on creation, so a _nameDisable set to true by createMissingParameters persists on
		// reuse.
		Window newParent = Appl.getAppl().getCurrentWindowFocusOwner();

		if (_dlgVar == null || _dlgVar.getParent() != newParent)
		{
			_dlgVar = new BoxCreateVarCst(newParent);
			_dlgVar.setTitle(ResCvt.getString("DLG_CST_CREATION"));
			_dlgVar._typeCst = true;
			_dlgVar._typeDisable = true;
			_dlgVar._nameDisable = false;
			_dlgVar._domain = CvtDomain.FLOAT;
			_dlgVar._domainDisable = true;
			_dlgVar._dim = CvtDimension.OTHER;
			_dlgVar._unit = NoUnit.NO_UNIT;
		}
		// The document is refreshed on every call, even for a reused dialog.
		_dlgVar._doc = (_mng != null) ? _mng.getDoc() : null;

		return _dlgVar;
	}

	protected boolean createMissingParameters(final CmdArray cmds, final DataManager mng, final Set<String> newVars, final boolean autoCreateAllLogicalData, final boolean isVar)
			throws GrifException
	{
		String name;
		String newDefine;
		double newValue;
		CvtDomain newDomain;
		CvtUnit newUnit;
		CvtDimension newDimension;
		BoxCreateVarCst dlg;
		Logical used;

		for (Iterator<String> iter = newVars.iterator(); iter.hasNext();)
		{
			name = iter.next();
			newDomain = CvtDomain.FLOAT;
			newDefine = null;
			// These per-name defaults are reset on each pass. In auto-create mode the constant
			// gets NaN as its value and no define.
			newValue = Double.NaN;
			newDimension = CvtDimension.OTHER;
			newUnit = NoUnit.NO_UNIT;

			if (!autoCreateAllLogicalData)
			{
				dlg = getDlgVar();

				dlg._name = name;
				dlg._nameDisable = true;
				dlg._doc = mng.getDoc();

				// A cancel stops the loop. Constants created earlier in the loop stay created, and
				// their commands stay in cmds. _userInterrupt is not cleared here.
				if (!dlg.DoModal())
				{
					_userInterrupt = true;
					return false;
				}

				newValue = dlg._value;
				newDefine = dlg._define;
				newDomain = dlg._domain;
				newDimension = dlg._dim;
				newUnit = dlg._unit;
			}

			// -- Verification du nom mais deja fait avant. Par precautions
			used = mng.findByNamespace(101, name);
			if (used != null) { throw new GrifException(ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS")); }

			// -- Creation de la constante
			LogVar var = createCst(name, newDomain, newValue);

			// A null from createCst returns false without setting _userInterrupt.
			if (var == null) { return false; }

			var.setProperty("Dimension", newDimension);
			if (var instanceof LogCst)
			{
				var.setProperty("Unit", (newUnit == null) ? NoUnit.NO_UNIT : newUnit);
			}

			final CmdLogDataAdd cmd = new CmdLogDataAdd(mng.getDoc(), mng, var);
			// Each command is executed before it is recorded in cmds.
			cmd.firstdo();
			cmds.add(cmd);

			// -- Creation de la formule du parametre.
			if (newDefine != null && !newDefine.isEmpty())
			{
				final CmdVarDefine cmdDefine = new CmdVarDefine(mng.getDoc(), var, null, newDefine);
				cmdDefine.firstdo();
				cmds.add(cmdDefine);
			}

			// This records the constant for getAndFlushCreatedData.
			addToCreatedData(var);
		}

		return true;
	}
	
	/**
	 * Creation d'une constante
	 * 
	 * @param name : nom de la varialble
	 * @param dom : Domaine de definition
	 * @param value : valeur par defaut (Syst = 0)
	 * @return
	 */
	protected abstract LogCst createCst(final String name, final CvtDomain dom, final double value);
	
	private List<Logical> _createdData = new ArrayList<Logical>();

	public List<Logical> getAndFlushCreatedData()
	{
		// Returns a copy and then clears the list, so each created logical is handed out only
		// once.
		List<Logical> list = new ArrayList<>(_createdData);
		_createdData.clear();
		return list;
	}

	protected void addToCreatedData(Logical log)
	{
		_createdData.add(log);
	}

	protected void addToCreatedData(Collection<Logical> logs)
	{
		_createdData.addAll(logs);
	}


}
