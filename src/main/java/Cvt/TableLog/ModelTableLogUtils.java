package Cvt.TableLog;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdLogModifierAutoname;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.CmdLogModifierID;
import Cvt.Cmd.CmdLogModifierName;
import Cvt.Ctrl.ComboBoxCellEditor;
import Cvt.Ctrl.ComboBoxCellEditorLog;
import Cvt.Ctrl.DataComboBoxModel;
import Cvt.Ctrl.DataComboBoxModelLog;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.CvtComboBoxStatic;
import Cvt.Util.Swing.DialogLogTxtTableCellEditor;
import Cvt.Util.Swing.table.editor.CvtStringCellEditorWithCompletion;

import Petro.Box.OLogComboModelEditable;

import Util.Bean.CvtFloat;
import Util.Collection.CvtCollections;
import Util.Exception.GrifException;
import Util.Swing.combo.JComboBoxForEnum;

import java.util.Collection;
import java.util.Set;

import javax.swing.ComboBoxModel;
import javax.swing.table.TableCellEditor;

/**
 * Classe abstraite utilitaires aux modèles de tableau affichant des Logicals.
 *
 */
public abstract class ModelTableLogUtils
{
	/**
	 * Private Constructeur.<br><br>
	 */
	private ModelTableLogUtils()
	{
		super();
	}

	
	/**
	 * Retourne l'éditeur de cellule de description.
	 * @param model : le modèle du tableau.
	 * @param col : la colonne.
	 * @return l'éditeur de cellule description.
	 */
	public static TableCellEditor getDescCellEditor(TableModelWithDataManager model, int col)
	{
		// The column name serves as the property edited by the dialog.
		return new DialogLogTxtTableCellEditor(model, model.getColumnName(col));
	}
	
	/**
	 * Retourne une combo-box pour les types donnés contenu dans le {@link DataManager}.
	 * @param dataManager : le dataManager contenant les valeurs.
	 * @param type : le type.
	 * @param withNoValue : pour autorisée une valeur null.
	 * @return le combobox.
	 */
	public static TableCellEditor createLogComboEditor(DataManager dataManager, int type, boolean withNoValue)
	{
		DataComboBoxModel model = new DataComboBoxModelLog(dataManager, false, type);
		// Adds an entry for no value; without it the combo only offers logicals of the type.
		if(withNoValue) model.setNoValue(null);
		
		return createLogComboEditor(model);
	}
	
	/**
	 * Retourne un éditeur de cellule à ComboBox pour le modèle donné.
	 * @param model : le model.
	 * @return l'editeur de cellule.
	 */
	public static TableCellEditor createLogComboEditor(ComboBoxModel model)
	{
		ComboBoxCellEditorLog editor = new ComboBoxCellEditorLog(new CvtComboBoxStatic(model));
		// Not editable, so only values from the model can be chosen.
		editor.setEditable(false);
		return editor;
	}
	
	/**
	 * Retourne une combo-box pour les types donnés contenu dans le {@link DataManager}.
	 * @param dataManager : le dataManager contenant les valeurs.
	 * @param types : les types.
	 * @return le combobox.
	 */
	public static TableCellEditor createLogComboEditor(DataManager dataManager, int... types)
	{
		OLogComboModelEditable model = new OLogComboModelEditable(dataManager, types);
		return createLogComboEditor(model);
	}
	
	/**
	 * Retourne un éditeur de cellule enum.
	 * @param values : la liste des valeurs.
	 * @return l'éditeur de cellule.
	 */
	public static TableCellEditor createEnumCombo(Object[] values)
	{
		JComboBoxForEnum cbo = new JComboBoxForEnum(values);
		ComboBoxCellEditor editor = new ComboBoxCellEditor(cbo);
		editor.setEditable(false);
		return editor;
	}
	
	/**
	 * Retourne un editor de type {@link CvtStringCellEditorWithCompletion}.
	 * @param mng : le DataManager utilisé pour la complétion. dataManager == null autorise la non complétion.
	 * @param cst : vrai pour utiliser la liste de complétion des constantes.
	 * @return l'éditor Expression {@link CvtStringCellEditorWithCompletion}.
	 */
	public static TableCellEditor createExprEditor(final DataManager mng, final boolean cst)
	{
		CvtStringCellEditorWithCompletion editor = new CvtStringCellEditorWithCompletion()
		{
			@Override
			public Collection<Object> getCompletionList()
			{
				// A null manager yields no completion list while editing still works.
				if(mng != null)
				{
					if(cst) return mng.getCstCompletionList();
					else    return mng.getCompletionList();
				}
				return null;
			}
			
			@Override
			protected DataManager getDataManager()
			{
				return mng;
			}
		};
		return editor;
	}
	
	/**
	 * Retourne la commande de modification du nom du logical donné.
	 *
	 * @param item : le nouveau nom.
	 * @param log : le logical à modifier.
	 * @return la commande de modification du nom du logical donné.
	 * @throws GrifException : si le nom donné est refusé.
	 */
	public static CmdLogModifier getNodeNameModificationCommand(Object item, Logical log) throws GrifException
	{
		// Only checked with assertions enabled; otherwise any object is converted with toString.
		assert (item instanceof String);
		String newName = item.toString();

		// Vérification de la validité du nom
		int type         = log.getDataType();
		Document doc     = log.getDoc();
		DataManager mng = doc.getLogicalManager();

		// Name validity is checked for the logical's data type before building the command, so a
		// refused name throws and no command is created.
		if (!mng.verifyName(type, newName))
		{
			throw new GrifException(ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"));
		}

		return new CmdLogModifierName(doc, newName, log);
	}

	/**
	 * Retourne la commande de modification de l'ID du logical donné.
	 *
	 * @param item : le nouvel ID.
	 * @param log : le logical à modifier.
	 * @return la commande de modification de l'ID du logical donné.
	 * @throws GrifException : si l'ID donné n'est pas un entier strictement positif.
	 */
	public static CmdLogModifier getNodeIDModificationCommand(Object item, Logical log) throws GrifException
	{
		try
		{
			// Any input that does not parse as a long, including null rendered as the text null,
			// ends in the same error as a non-positive id.
			long   ival = Long.parseLong(String.valueOf(item));
			// Zero and negatives are refused by raising NumberFormatException so they share the
			// catch below and its message.
			if (ival <= 0)
			{
				// Si la valeur n'est pas correct on force l'exception
				throw new NumberFormatException();
			}
			
			int     type         = log.getDataType();
			Document doc         = log.getDoc();
			DataManager mng     = doc.getLogicalManager();
			// The namespace set lists the types whose ids must not collide with the new id.
			Set<Integer> namespace = mng.getDataTypesOfSameNamespace(type);

			return new CmdLogModifierID(log.getDoc(), ival, log, type, namespace);
		}
		catch (NumberFormatException e)
		{
			// Exception -> l'ID n'est pas valide !
			throw new GrifException(ResCvt.getString("VERIFY_GLOBAL_ID_ERROR"));
		}
	}

	/**
	 * Retourne la commande de modification du nommage automatique du logical donné.
	 *
	 * @param item : la nouvelle valeur booléenne.
	 * @param log : le logical à modifier.
	 * @return la commande de modification du nommage automatique du logical donné.
	 */
	public static CmdLogModifier getNodeAutoNameModificationCommand(Object item, Logical log)
	{
		assert (item instanceof Boolean);
		
		// A non-Boolean item throws ClassCastException when assertions are disabled.
		boolean newAutoName = ((Boolean) item).booleanValue();
		int     type         = log.getDataType();
		Document doc         = log.getDoc();
		DataManager mng     = doc.getLogicalManager();
		Set<Integer> namespace = mng.getDataTypesOfSameNamespace(type);

		return new CmdLogModifierAutoname(log.getDoc(), newAutoName, log, type, CvtCollections.toIntTable(namespace));
	}
	
	/**
	 * Retourne une commande de modification de FL sur le logical, ou de suppression si item est vide.
	 * @param log : le logical sur lequel porte la modification de Fl
	 * @param propName : le nom de propriété.
	 * @param item : le nom de la FL.
	 * @return la commande de modification de la FL.
	 */
	public static CmdLogModifier getFLCmdLogModifier(Logical log, String propName, String item)
	{
		// An empty or null name clears the property instead of creating a format.
		if(item == null || item.isEmpty())
		{
			return new CmdLogChgDataProperty(log.getDoc(), log, propName, null);
		}
		
		// Mets à jour le nouveau format logicals en fonction du contexte.
		FormatLogicals newFL = new FormatLogicals(item);
		// The parent is set before the command is built so the format is resolved in the logical's
		// context.
		newFL.setParent(log);
		return new CmdLogModifierFormatLogical(log.getDoc(), log, propName,  newFL);
	}
	
	/**
	 * Retourne la commande de modification de la description du logical donné.
	 *
	 * @param item : la nouvelle description.
	 * @param log : le logical à modifier.
	 * @return la commande de modification de la descr. du logical donné.
	 */
	public static CmdLogModifier getDescModificationCommand(Object item, Logical log)
	{
		// A null item is stored as the text null, not as a missing value.
		return new CmdLogChgDataProperty(log.getDoc(), log, "Desc", String.valueOf(item));
	}
	
	

	/**
	 * Retourne une commande di modification d'une logical de propriété propKey avec une valeur
	 * de type {@link CvtFloat} donnée.
	 * @param propKey : la clé de la propriété recherchée.
	 * @param item : la valeur à coupler à la clé dans la logical.
	 * @param log : la logical à modifier.
	 * @param min : la valeur min souhaitée en paramètre, utilisée pour la vérification.
	 * @param max : la valeur max souhaitée en paramètre, utilisée pour la vérification.
	 * @return la commande de modification de la propriété donnée.
	 * @throws GrifException : si la nouvelle valeurs est refusée.
	 */
	public static CmdLogModifier getFloatPropModificationCommand(String propKey, Object item, Logical log, double min, double max) throws GrifException
	{
		try
		{
			// Both bounds are inclusive; with min 0 and max 1, 1.0 is accepted and 1.01 refused.
			double value = Double.parseDouble(String.valueOf(item));
			
			// This exception is caught by the block below and rethrown with the same message,
			// wrapped as its cause.
			if (value < min || value > max)
			{
				// Si la valeur n'est pas correct on force l'exception
				throw new GrifException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
			}
			
			return new CmdLogChgDataProperty(log.getDoc(), log, propKey, new CvtFloat(value));
		}
		catch (Exception e)
		{
			// Exception -> la valeur n'est pas valide !
			throw new GrifException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"), e);
		}
	}
}
