package Cvt.Cmd;

import Cvt.Document;
import Cvt.Logical.Logical;

import Util.Bean.CvtNumber;

/**
 * Commande de modification de la propriété d'initialisation.
 * Elle gere en même temps la definition de la variable.
 * 
 * @see CmdLogModifierPropInit
 */
public class CmdLogModifierPropInitAndDefine extends CmdLogModifierPropInit {

    /**
     * Constructeur.
     * 
     * @param doc
     *            document parent
     */
    public CmdLogModifierPropInitAndDefine(Document doc) {
        super(doc);
    }

    /**
     * Constructeur .
     * 
     * @param doc
     *            document parent
     * @param log
     *            logique a modifier
     * @param nVal L'initialisation
     * @param updateDomDef true si on veut que le domaine de définition soit ajusté pour
     *            s'adapter à la valeur
     */
    public CmdLogModifierPropInitAndDefine(Document doc, Logical log, CvtNumber nVal,
            boolean updateDomDef) {
        super(doc, log, nVal, updateDomDef);
    }

    /**
     * First do.
     * 
     * Ajoute la commande de définition de variable
     */
    @Override
    public void firstdo() {
        // The define command is queued before the parent's own work runs, so it sits in the
        // command list ahead of anything the parent adds; with no "Define" property nothing extra
        // is queued.
        final Object prop = _log.getProperty("Define");
        if (prop != null) {
            CmdVarDefine valCmd = new CmdVarDefine(_doc, _log, prop, null);
            // Lets the definition command accept an empty value instead of having no effect.
            valCmd.setEmptyAllowed();
            _cmds.add(valCmd);
        }
        super.firstdo();
    }

    @Override
    public String getXMLID() {
        return "Cvt.Cmd.CmdLogModifierPropInitAndDefine";
    }

    /**
     * Duplication des commandes: {@inheritDoc}.
     */
    @Override
    public CmdLogModifierPropInitAndDefine clone() { return new CmdLogModifierPropInitAndDefine(_doc, _log, (CvtNumber)_nVal,
            _updateDomain); }

}
