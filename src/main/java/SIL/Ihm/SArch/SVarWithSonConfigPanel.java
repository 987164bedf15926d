package SIL.Ihm.SArch;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.WithBooleanReference;

import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Ctrl.CvtJLabel;
import Cvt.Document;
import Cvt.Plugin.Cmd.CmdLogChgPluginDefineProperty;
import Cvt.Plugin.PluginManager;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;
import Cvt.Plugin.Props.PluginLogProps;
import Cvt.Res.ResCvt;

import Plugins.Beta61508.Res.ResBetaPlugin;

import SIL.Cmd.SCmdBDDVarChange;
import SIL.Cmd.SCmdBDDVarsRemove;
import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SLogWithSons;
import SIL.Doc.SPart;
import SIL.Ihm.ExistingPanel;
import SIL.Ihm.SPanelTabForBDDVariable;
import SIL.Res.ResSIL;

import Util.Appl.Option.OptionToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.Exception.DialogException;
import Util.Swing.CvtFocusAdapter;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;
import Util.Swing.ToggleBorderLayout;
import Util.Swing.combo.CvtComboBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Classe de base pour les paneaux d'édition des variables avec fils. Cette classe prévoit :<br>
 * <ul>
 * <li>de définir le nombre de fils</li>
 * <li>de choisir une configuration k-oo-n parmi tous les choix possibles</li>
 * <li>de définir si la fonction logique est unique</li>
 * <li>d'activer la prise en compte de défaillance de cause commune</li>
 * <ul>
 * <li>de définir les deux facteurs beta</li>
 * <li>d'activer le plugin beta 61508 s'il est présent</li>
 * </ul>
 * </ul>
 */
abstract public class SVarWithSonConfigPanel extends SPanelTabForBDDVariable {

    /** Panel des composants de configuration */
    private JPanel          _configPanel;
    
    /** Panneau d'affichage et de sélection des composants existants */
    private ExistingPanel   _existingPanel;

    /** Label de saisie du nombre de composants */
    private CvtJLabel       _nbOfVarLbl;

    /** Largeur du combo des nb de variables */
    static protected final int __nbVarComboWidth = 40;

    /** ComboBox de saisie du nombre de composants */
    protected CvtComboBox   _nbVarCombo;

    /** Label de la combinaison */
    protected CvtJLabel     _cfgKooNLbl;

    /** Largeur du combo des configurations */
    static protected final int __cfgKooNComboWidth = 80;

    /** ComboBox de saisie de la configuration kooN */
    protected CvtComboBox  _cfgKooNCombo;

    /** Case à cocher de la fonction logique unique */
    protected JCheckBox _isUniqueFunctionCB;

    /** Panel englobant panel ccf et bouton de déclenchement de la défaillance cause commune */
    protected JPanel    _ccfFullPanel;

    /** Panel Internal beta */
    protected JPanel    _insideActivate;

    /** déclenchement de la défaillance cause commune */
    protected JCheckBox _activateCCF;

    /** Label de Valeur du beta d'avarie dangereuse */
    protected CvtJLabel _betaDULbl;

    /** beta d'avarie dangereuse */
    protected JTextField _betaDU;

    /** Label de Valeur du beta de défaillance dangereuse */
    protected CvtJLabel _betaDDLbl;

    /** beta de défaillance dangereuse */
    protected JTextField _betaDD;
    
    /** panel pour le beta dd */
    private JPanel _betaDDPanel;

    /**
     * Check box that switches the beta from the manual fields to the beta-61508 plugin.
     */
    protected JCheckBox _betaExtCtrl;

    /**
     * The "..." button that reopens the beta-61508 plugin definition for the current variable.
     */
    protected JButton _betaExtBtn;

    /** Identifiant réel de la partie de l'élément */
    protected SPart.PartID      _partID;
    
    /** Clé du libellé du nombre de composants */
    private final String      _numberOkKeyName;
    
    /** Clé du libellé de la combinaison */
    private final String      _configKeyName;
    
    /** Clé du libellé du facteur beta */
    private final String      _betaKeyName;
    
    /** Clé du libellé du tooltip associé au beta */
    private final String      _betaToolTipKeyName;

    /** Suffixe pour le beta d'avarie dangereuse */
    static protected final String SUFFIX_DU = " (du)";

    /** Suffixe pour le beta de défaillance dangereuse */
    static protected final String SUFFIX_DD = " (dd)";

    /**
     * Constructeur de la classe
     * ATTENTION : utilise un LayoutGridBag !
     * @param appl application
     * @param partID identifiant de la partie en cours de paramétrage
     * @param numberOfKeyName clé du textte du nombre de composants
     * @param configKeyName clé du texte du choix des combinaisons possibles
     * @param betaKeyName clé du libellé du facteur beta
     * @param betaToolTipKeyName clé du libellé du tooltip associé au beta
     * @param existingPanel panneau d'affichage et de sélection des composants existants (optionnel)
     */
    public SVarWithSonConfigPanel(Appl appl, SPart.PartID partID,
                                  String numberOfKeyName, String configKeyName,
                                  String betaKeyName, String betaToolTipKeyName,
                                  ExistingPanel existingPanel)
    {
        super(appl);
        _partID = partID;
        // Keep this false for this panel; it is assigned before any component is built.
        _allowNotUseFullTabRemoval = false;
        _numberOkKeyName = numberOfKeyName;
        _configKeyName = configKeyName;
        _betaKeyName = betaKeyName;
        _betaToolTipKeyName = betaToolTipKeyName;
        _existingPanel = existingPanel;

        // création du panel de configuration
        _configPanel = createConfigPanel();
        // With an existing-components panel, row 0 holds that panel and the configuration panel
        // moves to row 1.
        int y = 0;
        
        // s'il y a des composants existants
        if (_existingPanel != null)
        {
            // on ajoute ce composant graphique
            _topPanel.add(_existingPanel,
                          new GBC(0, y++).setWeight(100.0, 0.0)
                                         .setFill(GBC.HORIZONTAL)
                                         .setAnchor(GBC.NORTHWEST)
                                         .setInsets(2, 0, 2, 0));
        }

        // ajout du panel de configuration
        _topPanel.add(_configPanel,
                      new GBC(0, y++).setWeight(100.0, 100.0)
                                     .setFill(GBC.BOTH)
                                     .setAnchor(GBC.NORTHWEST)
                                     .setInsets(2, 0, 2, 0));

    }
    
    /**
     * Constructeur de la classe, pas de clé de label de nombre de composants
     * ATTENTION : utilise un LayoutGridBag !
     * @param appl application
     * @param partID identifiant de la partie en cours de paramétrage
     * @param betaKeyName clé du libellé du facteur beta
     * @param betaToolTipKeyName clé du libellé du tooltip associé au beta
     */
    public SVarWithSonConfigPanel(Appl appl, SPart.PartID partID, 
                     final String betaKeyName, final String betaToolTipKeyName)
    {
        // This constructor passes no count or configuration keys, so ResSIL.getString is called
        // with null when those labels are built.
        this(appl, partID, null, null, betaKeyName, betaToolTipKeyName, null);
    }
    
    /**
     * @return retourne le nombre de fils max admissible par le paneau
     */
    abstract protected int getMaxSonsNumber();
    
    /**
     * Modifie une propriété flottante à partir du texte du composant
     * @param key la clé de la propriété
     * @param jtf le composant dans lequel l'utilisateur a modifié le nombre
     */
    protected void chgFloatProperty(String key, JTextField jtf)
    {
        try
        {
            String beta = jtf.getText();
            chgProperty(key, new CvtFloat(Double.parseDouble(beta)));
        }
        catch(Exception e)
        {
            jtf.setBackground(Color.RED);
        }
    }
    
    /**
     * Crée une nouvelle propriété par modification de la propriété en question
     * @param key la clé de la propriété
     * @param prop la nouvelle propriété à positionner
     */
    protected void chgProperty(String key, Object prop)
    {
        // s'il n'y a pas de document
        if (_doc == null)
        {
            return;
        }
        
        // si besoin
        if (   (prop == null)
            || (!prop.equals(getBDDVAriable().getProperty(key))))
        {
            // si la propriété a une valeur qui est différente de l'ancienne valeur,
            // on construit une commande
            SCmdBDDVarChange cmd = new SCmdBDDVarChange(_doc, getBDDVAriable(), key, prop);
            // The command is executed before it is pushed onto the undo stack, the same
            // firstdo-then-addCommandUndo order used for every command in this panel.
            cmd.firstdo();
            _doc.addCommandUndo(cmd);
        }
    }
    
    /**
     * @return le panel de configuration
     */
    protected CvtJPanel createConfigPanel()
    {
        // création de la case à cocher d'activation de beta
        _activateCCF = new JCheckBox(ResSIL.getString("DLG_SIF_PART_ACTIVATE_CCF"));
        _activateCCF.setToolTipText(ResSIL.getString("DLG_SIF_BETA_TOOLTIP"));
        _activateCCF.addActionListener(new ActionListener()
        {
            public void actionPerformed (ActionEvent e) 
            {
                changeActivateCCF();
            }
        });

        // prépare un panel à layout spécial EX
        ToggleBorderLayout toggleBL = new ToggleBorderLayout();
        _ccfFullPanel = new CvtJPanel(toggleBL);

        _insideActivate = createInsideCCFLine();

        // configure le panel spécial EX pour le layout
        ToggleBorderLayout.configureEX(_ccfFullPanel, _activateCCF, _insideActivate,
                                       0,
            new ItemListener()
            {
                public void itemStateChanged(ItemEvent arg0)
                {
                     refreshCCFEnableState();
                }
            });

        // crée le panel principal
        CvtJPanel topPanel = new CvtJPanel();

        int nblign = 0;

        // choix du nombre de composants
        topPanel.add(createNumberOfLine(),
                     new GBC(0, nblign)
                            .setWeight(0.0, 0.0)
                            .setFill(GBC.NONE)
                            .setAnchor(GBC.WEST));
                            
        topPanel.add(createConfigLine(),
                     new GBC(1, nblign++)
                            .setWeight(100.0, 0.0)
                            .setFill(GBC.HORIZONTAL)
                            .setAnchor(GBC.WEST));
                            
        // composant cochable de la fonction logique unique
        topPanel.add(createUniqueFunctionCB(),
                     new GBC(0, nblign++, 2, 1)
                            .setWeight(100.0, 0.0)
                            .setFill(GBC.HORIZONTAL)
                            .setAnchor(GBC.WEST));
        
        // ligne des beta
        topPanel.add(_ccfFullPanel,
                     new GBC(0, nblign, 2, 0)
                            .setWeight(100.0, 0.0)
                            .setAnchor(GBC.WEST)
                            .setFill(GBC.BOTH));

        return topPanel;
    }

    /**
     * @return la première ligne du panel contenant le nombre de composants
     */
    protected JPanel createNumberOfLine()
    {

        // composant de saisie du nombre de composants
        _nbOfVarLbl = new CvtJLabel(ResSIL.getString(_numberOkKeyName));

        // maximum depuis la configuration
        final int nbMax = getMaxSonsNumber();

        // composant de saisie du nombre
        Object[] model = new Object[nbMax];
        for (int i = 0; i < model.length; i++)
        {
            model[i] = String.valueOf(i + 1);
        }
        _nbVarCombo = new CvtComboBox(model, false);
        _nbVarCombo.setPreferredSize(new Dimension(__nbVarComboWidth, 20));
        _nbVarCombo.setMinimumSize(new Dimension(__nbVarComboWidth, 20));
        _nbVarCombo.addUserActionListener(new ActionListener()
        {
            public void actionPerformed (ActionEvent e) 
            {
                chNbSons();
            }
        });

        // construction du composant de la première ligne
        CvtJPanel line1 = new CvtJPanel();
        line1.add(_nbOfVarLbl, new GBC(0, 0).setWeight(0.0, 0.0)
             .setAnchor(GBC.WEST)
             .setInsets(2));
        line1.add(_nbVarCombo, new GBC(1, 0).setWeight(0.0, 0.0)
             .setAnchor(GBC.WEST)
             .setInsets(2, 2, 2, 5));

        return line1;
    }

    /**
     * @return le Panel montrant la configuration Koo N possible
     */
    protected JPanel createConfigLine()
    {
        // label de la configuration Koo N
        _cfgKooNLbl = new CvtJLabel(ResSIL.getString(_configKeyName));

        // combo de saisie de la configuration
        _cfgKooNCombo = new CvtComboBox();

        _cfgKooNCombo.setPreferredSize(new Dimension(__cfgKooNComboWidth, 20));
        _cfgKooNCombo.setMinimumSize(new Dimension(__cfgKooNComboWidth, 20));
        _cfgKooNCombo.addUserActionListener(new ActionListener()
        {
            public void actionPerformed (ActionEvent e) 
            {
                chConfigK();
            }
        });

        // création du panel et ajout des composants
        CvtJPanel line2 = new CvtJPanel();
        line2.add(_cfgKooNLbl, new GBC(0, 0)
            .setAnchor(GBC.WEST)
            .setInsets(2)
            .setFill(GBC.NONE)
            .setWeight(0.0, 0.0));
        line2.add(_cfgKooNCombo, new GBC(1, 0)
            .setAnchor(GBC.WEST)
            .setInsets(2)
            .setFill(GBC.NONE)
            .setWeight(0.0, 0.0));

        return line2;
    }

    /**
     * @return le composant cochable de la fonction logique unique
     */
    protected JCheckBox createUniqueFunctionCB()
    {
        _isUniqueFunctionCB = new JCheckBox(ResSIL.getString("DLG_ARCH_CFG_CONFIG_UNIQUE_FUNCTION"));
        _isUniqueFunctionCB.setToolTipText(ResSIL.getString("DLG_ARCH_CFG_CONFIG_UNIQUE_FUNCTION_TOOLTIP"));
        _isUniqueFunctionCB.addActionListener(new ActionListener()
        {
            public void actionPerformed (ActionEvent e) 
            {
                chUniqueFunction();
            }
        });
        return _isUniqueFunctionCB;
    }

    /**
     * Remet à jour les enablements des CCF
     */
    protected void refreshCCFEnableState()
    {
        // permet la modification si la case est cochée
        _insideActivate.setEnabled(_activateCCF.isEnabled() && _activateCCF.isSelected());
        // The manual beta fields and the plugin button are mutually exclusive: with the plugin box
        // ticked only the button is enabled, otherwise only the text fields, and both depend on
        // CCF being active.
        _betaDU.setEnabled(_insideActivate.isEnabled() && !_betaExtCtrl.isSelected());
        _betaDD.setEnabled(_insideActivate.isEnabled() && !_betaExtCtrl.isSelected());
        _betaExtBtn.setEnabled(_insideActivate.isEnabled() && _betaExtCtrl.isSelected());
    }

    /**
     * Crée l'une des lignes contenant le beta de la CCF
     * @param betaLbl label du beta
     * @param betaJtf composant permettant de saisir le beta 
     * @param betaPropertyKey propriété associée au beta
     * @return le panel créé
     */
    protected JPanel createBetaPanel(final JLabel betaLbl, final JTextField betaJtf, final String betaPropertyKey)
    {
        CvtJPanel betaPanel = new CvtJPanel();

        // The value is written to the property only on a real focus loss; a bad number turns the
        // field red in chgFloatProperty and changes nothing.
        betaJtf.addFocusListener(new CvtFocusAdapter()
        {
            public void focusReallyLost(FocusEvent arg0)
            {
                // si modifié par l'utilisateur, conserve cette valeur
                chgFloatProperty(betaPropertyKey, betaJtf);
            }
        });
        // The verifier keeps focus in the field until the value is between 0 and 100 inclusive,
        // shown as a percentage; disabled fields always pass (see verifyBeta).
        betaJtf.setInputVerifier(new InputVerifier()
        {
            public boolean verify(JComponent arg0)
            {
                try
                {
                    verifyBeta(betaJtf);
                    return true;
                }
                catch(DialogException e)
                {
                    CvtOptionPane.showMessageDialog(e.getSrc(), e.getMessage());
                    return false;
                }
            }
        });
        int x = 0;

        betaPanel.add(betaLbl, new GBC(x++, 0).setWeight(0.0, 0.0).setAnchor(GBC.WEST).setInsets(2));
        betaPanel.add(betaJtf, new GBC(x++, 0).setWeight(0.0, 0.0).setAnchor(GBC.WEST).setInsets(2));

        betaPanel.add(new CvtJLabel("%"), new GBC(x++, 0).setWeight(0.0, 0.0).setAnchor(GBC.WEST).setInsets(2));
        
        return betaPanel;
    }
    
    /**
     * @return la seconde ligne du pannel montrant les beta
     */
    protected JPanel createInsideCCFLine()
    {
        // création du panel de la seconde ligne
        JPanel insideActivate = new CvtJPanel();

        // composant permettant de spécifier le beta d'avarie dangereuse
        _betaDULbl = new CvtJLabel(ResSIL.getString(_betaKeyName)+SUFFIX_DU);
        _betaDULbl.setToolTipText(ResSIL.getString(_betaToolTipKeyName));
        _betaDU = new CvtJTextField(4);
        _betaDU.setToolTipText(ResSIL.getString(_betaToolTipKeyName));
        
        // composant permettant de spécifier le beta de défaillance dangereuse
        _betaDDLbl = new CvtJLabel(ResSIL.getString(_betaKeyName)+SUFFIX_DD);
        _betaDDLbl.setToolTipText(ResSIL.getString(_betaToolTipKeyName));
        _betaDD = new CvtJTextField(4);
        _betaDD.setToolTipText(ResSIL.getString(_betaToolTipKeyName));

        _betaExtCtrl = new JCheckBox();
        _betaExtBtn = new JButton();
        createBetaPlugin(new String[] 
            { "beta", "betaDD" }, _betaExtCtrl, _betaExtBtn);

        JPanel betaDUPanel = createBetaPanel(_betaDULbl, _betaDU, "beta");
        _betaDDPanel = createBetaPanel(_betaDDLbl, _betaDD, "betaDD");
        
        // construction de la seconde ligne
        insideActivate.add(betaDUPanel, new GBC(0, 0).setInsets(0)
            .setAnchor(GBC.WEST)
            .setWeight(0.0, 0.0));
        insideActivate.add(_betaDDPanel, new GBC(0, 1).setInsets(0)
                .setAnchor(GBC.WEST)
                .setWeight(0.0, 0.0));


        insideActivate.add(_betaExtCtrl, new GBC(1, 0, 1, 2).setInsets(0)
            .setAnchor(GBC.WEST)
            .setFill(GBC.NONE)
            .setWeight(0.0, 0.0));
        insideActivate.add(_betaExtBtn, new GBC(2, 0, 1, 2).setInsets(0)
                .setAnchor(GBC.WEST)
                .setFill(GBC.NONE)
                .setWeight(0.0, 0.0));

        insideActivate.add(new JPanel(),
            new GBC(3, 0, 1, 2).setAnchor(GBC.CENTER)
            .setFill(GBC.HORIZONTAL)
            .setWeight(100.0, 100.0));

        return insideActivate;
    }

    /**
     * Crée le contrôle lié au plugin Beta-61508
     * @param propKeys clés de propriétés associées.
     *        propKeys[0] est l'identifiant de la propriété issue du plugin stockée dans le logique
     *        propKeys[1] est la propriété du logique
     * @param betaCtrl composant de cochage activant le composant externe
     * @param betaBtn raccourci permettant de déclencher le composant externe.
     */
    protected final void createBetaPlugin(final String[] propKeys,
                                          JCheckBox betaCtrl, JButton betaBtn)
    {
        betaCtrl.setText(ResBetaPlugin.getString("BETA_PLUGIN_ACTION_DEFINE"));
        betaCtrl.setToolTipText(ResBetaPlugin.getString("BETA_PLUGIN_ACTION_DEFINE_TOOLTIP"));
        betaCtrl.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (_currentVar == null) return;
                
                // More than 5 true sons only raises a warning; the plugin is still activated after
                // the message.
                if (   (_currentVar instanceof SLogWithSons)
                    && ((SLogWithSons)_currentVar).getTrueSonsCount() > 5
                    && betaCtrl.isSelected())
                {
                    CvtOptionPane.showMessageDialog(SVarWithSonConfigPanel.this,
                                                    ResSIL.getString("DLG_ARCH_CFG_BETA_ERROR_MORE_THAN_5_SONS"),
                                                    ResCvt.getString("GLOBAL_WARNING"),
                                                    JOptionPane.WARNING_MESSAGE);
                }
                // Clearing the check box stores an empty plugin id as the choice, which switches
                // the beta back to the manual fields; refreshBetaPlugin reads an empty or null id
                // as unchecked.
                String pluginId = betaCtrl.isSelected()?"beta-61508":"";
                String propChoiceKey = LogicalDefinePlugin.getLogPropKeyPluginChoice(
                        _currentVar.getDataType(), propKeys[0]);
                // est-ce que cela va nécessiter un argument
                CmdArray cmds = null;
                if (!pluginId.isEmpty())
                {
                    String propPluginKey = LogicalDefinePlugin.getLogPropKeyPlugin(
                            _currentVar.getDataType(), pluginId, propKeys[0]);
                    PluginLogProps propPlugin 
                         = (PluginLogProps)_currentVar.getProperty(propPluginKey);
                    // The plugin define command is only asked for when the variable has no stored
                    // plugin parameters yet; if parameters already exist, only the choice property
                    // changes.
                    if (propPlugin == null)
                    { // si le plugin n'a pas demandé de paramètre, on le demande
                        Command cmd = PluginManager.getInstance().getDefineActionCmd(
                                "beta-61508", _currentVar, propKeys[0]);
                        // A null command ends here with nothing recorded; the check box stays as
                        // the user set it and the choice property is left unchanged.
                        if (cmd == null) return; // annulation
                        cmd.firstdo();
                        
                        // A define command with no effect means the user entered nothing, so the
                        // box is unticked again and no choice command is recorded.
                        if (cmd.noEffect())
                        {// l'utilisateur n'a rien entré (annulé)
                            betaCtrl.setSelected(false);
                            return;
                        }
                        cmds = new CmdArray(_doc);
                        cmds.add(cmd);
                    }
                }   
                // ajout de la commande à réaliser
                CmdLogChgDataProperty cmd 
                    = new CmdLogChgPluginDefineProperty(_doc, _currentVar, 
                                                        propChoiceKey, pluginId);
                
                // exécution de la commande
                cmd.firstdo();
                // When a define command ran, it and the choice change go into one CmdArray, so a
                // single undo reverts both; otherwise only the choice change is recorded.
                if (cmds != null)
                {
                    cmds.add(cmd);
                    _doc.addCommandUndo(cmds);
                }
                else
                    _doc.addCommandUndo(cmd);

                // Ticking or clearing the plugin box swaps which controls are active (beta fields
                // or the "..." button), so enablement is recomputed after the commands.
                refreshCCFEnableState();
            }});
        
        betaBtn.setText("...");
        betaBtn.setPreferredSize(new Dimension(ApplFrame.getIconSize(), ApplFrame.getIconSize()));
        betaBtn.addActionListener(new ActionListener()
        {
         public void actionPerformed(ActionEvent arg0)
         {
             if (_currentVar == null) return;
             
             Command cmd = PluginManager.getInstance().getDefineActionCmd(
                     "beta-61508", _currentVar, propKeys[0]);
             // A null command means the plugin returned nothing, so nothing is done or recorded.
             if (cmd != null)
             {
                 cmd.firstdo();
                 _doc.addCommandUndo(cmd);
             }
         }});
        
    }
    
    /**
     * @return la variable en cours de paramétrage 
     */
    public SLogWithSons getBDDVAriable()
    {
        return (SLogWithSons)super.getBDDVAriable();
    }

    /**
     * Appelé quand l'utilisateur change le nombre de fils
     */
    protected void chNbSons()
    {
        if (_currentVar == null) return; // sécurité
        
        // The combo holds "1".."max", so index i stands for i + 1 sons; for example, index 2 means
        // 3 sons.
        int idx = _nbVarCombo.getSelectedIndex();
        
        // sécurité
        if (idx == -1)
            return;

        // récupère la valeur et la convertit en valeur logique
        int nbSons = idx + 1;

        List<? extends LogSILBDDVariable> sons = getBDDVAriable().getSons();
        int oldNb = sons.size();

        // si pas de modification, s'en aller
        if (nbSons == oldNb)
            return;
        
        // sinon mise à jour du nombre de fils
        Document doc = _appl.getDocument();
        
        if (nbSons < oldNb)
        {
            List<LogSILBDDVariable> toBeDeleted = new ArrayList<LogSILBDDVariable>();
            // si on réduit le nombre de fils, on supprime l'excédent
            for(int i = nbSons; i < oldNb; i++)
            {
                toBeDeleted.add(sons.get(i));
            }
            SCmdBDDVarsRemove cmd = new SCmdBDDVarsRemove(_doc, toBeDeleted);
            cmd.firstdo();
            doc.addCommandUndo(cmd);

            // After a real removal, k is reset to 1, because the old k could exceed the new son
            // count (for example 4oo5 after reducing to 3 sons).
            if (!cmd.noEffect())
            {
                // on passe en 1oo1, un m (= , >) n est plus valable
                chgProperty("cgfk", new CvtLong(1L));
            }
        }
        else if (nbSons > oldNb)
        {
            CmdArray cmds = new CmdArray(_doc); // pour accumulation
            List<LogSILBDDVariable> newSons = new ArrayList<LogSILBDDVariable>();
            // Sons are created from oldNb up to nbSons - 1; if createSon returns null, creation
            // stops, and the sons already created stay in the recorded CmdArray.
            for(int i = oldNb; i < nbSons; i++)
            {
                LogSILBDDVariable son = createSon(cmds, i);
                // Sons created before a null are kept.
                if (son == null) break;
                newSons.add(son);
            }
            doc.addCommandUndo(cmds);
        }
    }
    
    /**
     * Called to create a son
     * @param cmds to add the son creation command to
     * @param sonIndex the son index
     * @return the created son. If not null cmds must contains the creation cmd
     */
    abstract protected LogSILBDDVariable createSon(CmdArray cmds, int sonIndex);

    /**
     * Appelé quand l'utilisateur change la configuration k oo N
     */
    protected void chConfigK()
    {
        int idx = _cfgKooNCombo.getSelectedIndex();
        
        // sécurité
        if (idx == -1)
            return;

        // récupère la valeur
        int k = _cfgKooNCombo.getSelectedIndex() + 1;

        // conversion en valeur logique
        chgProperty("cgfk", new CvtLong(k));
    }
    
    /**
     * Appelé quand l'utilisateur change la singularité de la fonction
     * si la fonction n'est pas logique et non définissable dans le cas présent,
     * en déclenchera pas la commande.
     */
    protected void chUniqueFunction()
    {
        if (_currentVar != null && (_currentVar instanceof SLogWithSons))
        {
            chgProperty("uniqueFonction",
                        new CvtBool(_isUniqueFunctionCB.isSelected()));
        }
    }

    /**
     * Change l'état de l'activation de beta
     */
    protected void changeActivateCCF()
    {
        chgProperty("ccfactivate", new CvtBool(_activateCCF.isSelected()));
    }

    /**
     * Rafraichissement du nombre de composant admissible dans le combo
     */
    protected void refreshNBComp()
    {
        if (_currentVar == null) return;

        // The selection follows the variable's true son count; a variable with 3 sons selects
        // index 2.
        _nbVarCombo.setSelectedIndexCvt(getBDDVAriable().getTrueSonsCount() - 1);

        int nbSons = _nbVarCombo.getSelectedIndex()+1;

        // ajuste le nombre de configuration possible
        DefaultComboBoxModel cfgModel = (DefaultComboBoxModel)_cfgKooNCombo.getModel();
        cfgModel.removeAllElements();
        // The kooN list is rebuilt from the current son count; with 3 sons it reads "1oo3",
        // "2oo3", "3oo3", so the list index plus one is k.
        for(int i = 0; i < nbSons; i++)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(i + 1);
            sb.append("oo");
            sb.append(nbSons);
            cfgModel.addElement(sb.toString());
        }

        // n'autorise le beta que s'il y a plus d'un fils
        _ccfFullPanel.setEnabled(nbSons > 1);
        _insideActivate.setEnabled(_ccfFullPanel.isEnabled() && _activateCCF.isSelected());
    }

    /**
     * Rafraichissement de la combo de la configuration kooN
     */
    protected void refreshConfigCombo()
    {
        if (_currentVar == null) return;

        CvtLong k = (CvtLong)_currentVar.getProperty("cgfk");

        // The kooN item is selected only when the list has at least k entries; otherwise the combo
        // keeps whatever it shows.
        if (_cfgKooNCombo.getItemCount() >= k.Int())
        {
            // ne peut mettre à jour que s'il y a au moins k configurations possibles
            _cfgKooNCombo.setSelectedIndexCvt(k.Int() - 1);
        }
        
        // si on est en 1oo1, pas de fonction unique
        if (invalidateUniqueFunction(k.Int()))
            chgProperty("uniqueFonction", CvtBool.False);
    }

    /**
     * Rafraichissement de la case à cocher de la fonction unique
     */
    protected void refreshUniqueFunction()
    {
        if (_currentVar == null) return;

        assert _currentVar instanceof SLogWithSons;

        int k = ((CvtLong)_currentVar.getProperty("cgfk")).Int();
        int m = getBDDVAriable().getSons().size();

        // n'autorise la case que si N == M
        boolean canBeUniqueFunction = canBeUniqueFunction(k, m);
        _isUniqueFunctionCB.setEnabled(canBeUniqueFunction);
        
        // si on ne peut pas choisir une fonction unique, décoche la case
        // et remets à zéro la propriété de la fonction
        if (!canBeUniqueFunction)
        {
            _isUniqueFunctionCB.setSelected(false);
            // This repeats the null check already done on entry, so the property is always reset
            // to false here.
            if (_currentVar != null)
                chgProperty("uniqueFonction", CvtBool.False);
        }
        else
            _isUniqueFunctionCB.setSelected(_currentVar.getBoolProperty("uniqueFonction"));
    }

    /**
     * @param k nombre de composants en gauche de la relation koon
     * @return true si logique avec un seul composant
     * Appelé en fin de refreshConfigCombo
     */
    protected boolean invalidateUniqueFunction(int k)
    {
        return k == 1;
    }
    
    /**
     * @param k nombre de composants en gauche de la relation koon
     * @param m nombre de composants en droite de la relation koon
     * @return true si la fonction peut être unique (k == m et plus d'un composant)
     * Appelé par refreshUniqueFunction
     */
    protected boolean canBeUniqueFunction(int k, int m)
    {
        return (k == m && m > 1);
    }
    
    /**
     * Rafraichissement de la case à cocher du beta
     */
    protected void refreshCCF()
    {
        if (_currentVar == null) return;

        CvtBool ccf = (CvtBool)_currentVar.getProperty("ccfactivate");
        _activateCCF.setSelected(ccf.Bool());
    }
    /**
     * Rafraichit l'affichage des champs beta.
     */
    protected void refreshBetas()
    {
        refreshJTF("beta", _betaDU);
        refreshJTF("betaDD", _betaDD);
    }
    
    /**
     * Shows the stored property value in the field as text.
     */
    protected void refreshJTF(String propKey, JTextField jtf)
    {
        if (_currentVar == null) return;
        // The text always shows the stored value through String.valueOf, so a null value would
        // appear as "null".
        jtf.setText(String.valueOf(_currentVar.getTrueProperty(propKey)));
    }
    
    /**
     * Syncs the plugin check box and button with the stored plugin choice for propKey and with
     * whether the plugin is loaded.
     */
    protected void refreshBetaPlugin(final String propKey, JCheckBox betaCheckBox,
                                     JButton betaBut)
    {
        if (_currentVar == null) return;
        
        String pluginID = (String)_currentVar.getProperty(
                LogicalDefinePlugin.getLogPropKeyPluginChoice(_currentVar.getDataType(), propKey));
        
        // A non-empty stored plugin choice for the du key ticks the box; the dd key is only
        // listened to in modified and refreshes the same box.
        betaCheckBox.setSelected(pluginID != null && !pluginID.isEmpty());
        // The plugin controls are hidden when the beta-61508 plugin is not loaded, but a stored
        // choice still sets the check box underneath.
        boolean pluginLoaded = PluginManager.getInstance().hasPlugin("beta-61508");
        betaCheckBox.setVisible(pluginLoaded);
        betaBut.setVisible(pluginLoaded);
     }

    /**
     * Refreshes every plugin control; only the beta one exists.
     */
    protected void refreshPlugins()
    {// ajouter d'autres plugins....
        refreshBetaPlugin("beta", _betaExtCtrl, _betaExtBtn);
    }
    /**
     * Throws when an enabled field is not a number between 0 and 100.
     */
    protected void verifyBeta(JTextField betaJTF) throws DialogException
    {
        // A disabled field is never checked, so a stale out-of-range value in a disabled beta does
        // not block focus or forceValidation.
        if (!betaJTF.isEnabled()) return;

        try
        {
            // The field is made red before parsing and turned white again only once the value is
            // valid, so both failure paths leave it red.
            betaJTF.setBackground(Color.RED);

            double beta = Double.parseDouble(betaJTF.getText());

            // The bounds are inclusive: 0 and 100 are accepted, -0.1 and 100.1 are rejected.
            if (beta < 0.0 || beta > 100)
            {
                throw new DialogException(ResCvt.getString("VERIFY_NOT_PERCENT_ERROR"),
                                          betaJTF);
            }
            else
            {
                betaJTF.setBackground(Color.WHITE);
            }
        }
        catch(NumberFormatException e)
        {
            throw new DialogException(ResCvt.getString("VERIFY_NOT_PERCENT_ERROR"),
                                      betaJTF);
        }
    }
    /**
     * Vérifie que la période saisie est un nombre strictement positif
     * @throws DialogException exception de dialogue
     */
    protected void verifyPeriode(JTextField periodeJTF) throws DialogException
    {
        try
        {
            periodeJTF.setBackground(Color.RED);

            double periode = Double.parseDouble(periodeJTF.getText());

            // Zero is rejected along with negative values; only strictly positive periods pass.
            if (periode <= 0)
            {
                throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_STRIC_POSITIVE_NUMBER_ERROR"),
                                              periodeJTF);
            }
            else
            {
                periodeJTF.setBackground(Color.WHITE);
            }
        }
        catch(NumberFormatException e)
        {
            throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_NUMBER_ERROR"),
                                          periodeJTF);
        }
    }

    /**
     * Teste si les valeurs saisies par l'utilisateur sont valides.<br>
     * Si une valeur est incorrecte, une exception est levée.<br>
     * @throws DialogException exception de dialogue
     */
    public void forceValidation() throws DialogException
    {
        super.forceValidation();
        // Only the du beta is checked here; the dd beta is checked only by its field's input
        // verifier.
        verifyBeta(_betaDU);
    }
    
    /**
     * Methode qui sera appelé grace au refresh des Variable
     * Remet à jour le panel suite à la prise en compte
     * d'une commande ou un èvènement
     */
    protected void reconstruct()
    {
        super.reconstruct();

        // The panel is hidden while no variable is selected, and every later refresh is skipped.
        setVisible(_currentVar != null);

        // En cas de reset des données de l'arhitecture
        if (_currentVar == null) return;

        // rafraichit le nombre maximum de composants
        refreshNBComp();
        
        // met à jour la configuration kooN
        refreshConfigCombo();

        // cas de la fonction logique unique
        refreshUniqueFunction();
        

        // rafraichissement des valeurs de beta
        refreshBetas();

        // met à jour la case à cocher du CCF
        refreshCCF();
        
        // met à jour les plugins
        refreshPlugins();

        // met à jour la disponibilité des enablements
        refreshCCFEnableState();
        
        if (_existingPanel != null)
        {
            _existingPanel.setLogical(_currentVar);
            _existingPanel.setLogicalManager(getLogicalManager());

            _existingPanel.refreshComboItems();
            _existingPanel.updateFromLog();
        }
        
        // A variable bound to a boolean reference hides its configuration panel and tabs.
        if (_currentVar instanceof WithBooleanReference)
        {
            BooleanReference ref = BooleanReferenceUtils.getBooleanReference((WithBooleanReference) _currentVar);
            _configPanel.setVisible(ref == null);
            _tabbedPane.setVisible(ref == null);
            
            refreshExistingCompPanelVisibility();
        }
        
        refreshBetaDDVisibility();
        
        refreshUniqueFunctionVisibility();

        revalidate();
    }

    /**
     * Rafraichissement du composant d'affichage des composants existants
     */
    private void refreshExistingCompPanelVisibility()
    {
        // si il n'y a aucun document ou que le composant n'est pas instancié
        if (_doc == null || _existingPanel == null)
        {
            return;
        }

        boolean show = _doc.getDocOptions().isProperty("Display", "ExistingArch");
        _existingPanel.setVisible(show);
    }

    /**
     * Rafraichit la visibilité de la case pour la fonction unique
     */
    private void refreshUniqueFunctionVisibility()
    {
        // si il n'y a aucun document ou que le composant n'est pas instancié
        if (_doc == null || _isUniqueFunctionCB == null)
        {
            return;
        }
        
        // The unique-function box is only offered when the document option Bool/SpuriousComp is
        // on; when the option is off, the box is hidden and the property is cleared.
        boolean show = _doc.getDocOptions().isProperty("Bool", "SpuriousComp");
        
        _isUniqueFunctionCB.setVisible(show);
        if (!show)
        {
            _isUniqueFunctionCB.setSelected(false);
            if (_currentVar != null)
                chgProperty("uniqueFonction", CvtBool.False);
        }
    }

    /**
     * @see SIL.Ihm.SPanelTabForBDDVariable#modified
     */
    protected boolean modified(LogSILBDDVariable log, String property)
    {
        boolean reconstructed = super.modified(log, property);
        if (reconstructed)
            return true;
        
        // est-ce concerné par l'élément en cours ?
        if (log == _currentVar)
        {
            // The two manual-configuration keys trigger the same refresh as cgfk, so the kooN
            // combo and the unique-function box stay in step with them.
            if (   "cgfk".equals(property)
                || "cgfmanualactivate".equals(property)
                || "cgfmanual".equals(property))
            {
                refreshConfigCombo();
                refreshUniqueFunction();
            }
            else if ("uniqueFonction".equals(property))
            {
                refreshUniqueFunction();
            }
            else if ("ccfactivate".equals(property))
            {
                refreshCCF();
            }
            else if ("beta".equals(property))
            {
                refreshJTF("beta", _betaDU);
            }
            else if ("betaDD".equals(property))
            {
                refreshJTF("betaDD", _betaDD);
            }
            else if (LogicalDefinePlugin.getLogPropKeyPluginChoice(
                                    log.getDataType(), "beta").equals(property)
                    ||
                     LogicalDefinePlugin.getLogPropKeyPluginChoice(
                                    log.getDataType(), "betaDD").equals(property)
                    )
            {
                refreshBetaPlugin("beta", _betaExtCtrl, _betaExtBtn);
            }
        }
        // When the superclass has not reconstructed the panel, this is always false, even if one
        // of the branches above refreshed something.
        return reconstructed;
    }
    
    /**
     * Met à jour les libellés du panneau
     */
    public void refreshUI()
    {
        super.refreshUI();
        // Labels created from null keys (as with the short constructor) are not relabelled here.
        if (_numberOkKeyName != null)
            _nbOfVarLbl.setText(ResSIL.getString(_numberOkKeyName));
            
        if (_configKeyName != null)
            _cfgKooNLbl.setText(ResSIL.getString(_configKeyName));
        _activateCCF.setText(ResSIL.getString("DLG_SIF_PART_ACTIVATE_CCF"));
        _activateCCF.setToolTipText(ResSIL.getString("DLG_SIF_BETA_TOOLTIP"));
        
        if (_betaKeyName != null)
        {
            _betaDULbl.setText(ResSIL.getString(_betaKeyName) + SUFFIX_DU);
            _betaDDLbl.setText(ResSIL.getString(_betaKeyName) + SUFFIX_DD);
        }
        
        if (_betaToolTipKeyName != null)
        {
            String toolTip = ResSIL.getString(_betaToolTipKeyName);
            _betaDULbl.setToolTipText(toolTip);
            _betaDDLbl.setToolTipText(toolTip);
            _betaDU.setToolTipText(toolTip);
            _betaDD.setToolTipText(toolTip);
        }
        
        if (_existingPanel != null)
            _existingPanel.refreshUI();

        _betaExtCtrl.setText(ResBetaPlugin.getString("BETA_PLUGIN_ACTION_DEFINE"));
        _betaExtCtrl.setToolTipText(ResBetaPlugin.getString("BETA_PLUGIN_ACTION_DEFINE_TOOLTIP"));
        revalidate();
    }

    /**
     * Mise à jour en fonction de l'affichage ou non du beta DD
     */
    protected void refreshBetaDDVisibility()
    {
        if (_doc == null)
        {
            return;
        }
        
        boolean show = _doc.getDocOptions().isProperty("Display", "BetaDD");
        _betaDDPanel.setVisible(show);
    }

    /**
     * Appelée quand les options évoluent
     */
    public void optionChanged(OptionToolsInterface oldOpt, OptionToolsInterface newOpt)
    {
        super.optionChanged(oldOpt, newOpt);
        // Only the first matching option is handled; if one change affects several of these
        // options at once, the later ones are not refreshed here.
        if (OptionToolsInterface.concernProperty(oldOpt, newOpt, "Display", "ExistingArch"))
        {
            refreshExistingCompPanelVisibility();
        }        
        else if (OptionToolsInterface.concernProperty(oldOpt, newOpt, "Display", "BetaDD"))
        {
            refreshBetaDDVisibility();
        }        
        else if (OptionToolsInterface.concernProperty(oldOpt, newOpt, "Bool", "SpuriousComp"))
        {
            refreshUniqueFunctionVisibility();
        }        
    }
}
