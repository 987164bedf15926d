package Petro.Templates;

import Petro.Res.ResPetro;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Choix de l'usage des modèles déposés sur le schéma : leur contenu est copié dans la page
 * courante ({@link #choice} 0) ou chacun devient un sous-système ({@link #choice} 1), avec des
 * noms donnés automatiquement ou par l'utilisateur ({@link #rename}). Un modèle fait pour un autre
 * type de page que la page courante ({@link #pageType}, {@link #currentPageType}) est signalé.
 * <p>
 * Les champs publics sont lus par {@link #copyToCtrl()} à l'ouverture et remplis par
 * {@link #copyFromCtrl()} à la validation; ils gardent le dernier choix d'un modèle à l'autre.
 */
@SuppressWarnings("serial")
public class TemplateChoiceBox extends BoxDialogEX
{
  /** Copier le contenu du modèle dans la page courante */
  public static final int CHOICE_CONTENT = 0;
  /** Créer un sous-système à partir du modèle */
  public static final int CHOICE_SUBSYSTEM = 1;

  /** Type de la page courante ({@link Cvt.Graphic.Page#getPageType()}) */
  public int currentPageType = 1000;
  /** Type de page des modèles déposés */
  public TemplatePageType pageType = TemplatePageType.PROCESS;
  /** Les éléments importés sont renommés par l'utilisateur (sinon automatiquement) */
  public boolean rename = false;
  /** Usage des modèles : {@link #CHOICE_CONTENT} ou {@link #CHOICE_SUBSYSTEM} */
  public int choice = CHOICE_SUBSYSTEM;

  private JRadioButton _contentCtrl;
  private JRadioButton _subsystemCtrl;
  private JCheckBox _renameCtrl;
  private JLabel _pageTypeLabel;
  private JLabel _warningLabel;

  /**
   * Only the title is set here; the controls are built in doCreate.
   */
  public TemplateChoiceBox(Window parent)
  {
    super(parent);
    setTitle(ResPetro.getString("DLG_MODEL_CHOICE"));
  }

  @Override
  protected void doCreate()
  {
    _contentCtrl = new JRadioButton(ResPetro.getString("DLG_MODEL_CHOICE_CONTENT"));
    _contentCtrl.setToolTipText(ResPetro.getString("DLG_MODEL_CHOICE_CONTENT_TOOLTIP"));
    _subsystemCtrl = new JRadioButton(ResPetro.getString("DLG_MODEL_CHOICE_SUBSYSTEM"));
    _subsystemCtrl.setToolTipText(ResPetro.getString("DLG_MODEL_CHOICE_SUBSYSTEM_TOOLTIP"));
    // The group makes the two radio buttons mutually exclusive.
    ButtonGroup group = new ButtonGroup();
    group.add(_contentCtrl);
    group.add(_subsystemCtrl);
    _renameCtrl = new JCheckBox(ResPetro.getString("DLG_MODEL_CHOICE_RENAME"));
    _renameCtrl.setToolTipText(ResPetro.getString("DLG_MODEL_CHOICE_RENAME_TOOLTIP"));
    _pageTypeLabel = new JLabel();
    _warningLabel = new JLabel();
    _warningLabel.setForeground(Color.RED);

    JPanel usePanel = new CvtJPanel();
    usePanel.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_MODEL_CHOICE_USE")));
    usePanel.add(_contentCtrl, new GBC(0, 0).setInsets(2, 5, 2, 5).setAnchor(GBC.WEST).setWeight(100, 0).setFill(GBC.NONE));
    usePanel.add(_subsystemCtrl, new GBC(0, 1).setInsets(2, 5, 2, 5).setAnchor(GBC.WEST).setWeight(100, 0).setFill(GBC.NONE));

    JPanel pane = new CvtJPanel();
    pane.add(_pageTypeLabel, new GBC(0, 0).setInsets(5).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0));
    pane.add(_warningLabel, new GBC(0, 1).setInsets(0, 5, 5, 5).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0));
    pane.add(usePanel, new GBC(0, 2).setInsets(5).setAnchor(GBC.NORTHWEST).setFill(GBC.HORIZONTAL).setWeight(100, 0));
    // Only this last row takes vertical weight, so extra height goes below it and the rows above
    // stay at the top.
    pane.add(_renameCtrl, new GBC(0, 3).setInsets(5).setAnchor(GBC.WEST).setWeight(100, 100).setFill(GBC.NONE));

    _root.add(pane, BorderLayout.CENTER);
    getContentPane().add(_root);
    addButtons();
    pack();
    centerBox();
  }

  @Override
  protected void copyToCtrl()
  {
    super.copyToCtrl();
    _contentCtrl.setSelected(choice == CHOICE_CONTENT);
    // Any value other than CHOICE_CONTENT selects the subsystem button, so an unknown choice is
    // stored back as CHOICE_SUBSYSTEM on validation.
    _subsystemCtrl.setSelected(choice != CHOICE_CONTENT);
    _renameCtrl.setSelected(rename);
    // A null page type is shown and checked as PROCESS.
    TemplatePageType type = pageType == null ? TemplatePageType.PROCESS : pageType;
    _pageTypeLabel.setText(ResPetro.msgFormat("DLG_MODEL_CHOICE_PAGETYPE_MF", type.getDesc()));
    if (type.isCompatible(currentPageType))
    {
      // A single space keeps the label one line high, so the dialog has the same layout with or
      // without a warning.
      _warningLabel.setText(" ");
    }
    else
    {
      // For example, a UTILITY template on a page of type 1000 names both descriptions. Any
      // current type other than 1001 is reported as process.
      _warningLabel.setText(ResPetro.msgFormat("DLG_MODEL_CHOICE_OTHER_PAGETYPE_MF", type.getDesc(),
          TemplatePageType.fromPageType(currentPageType).getDesc()));
    }
    // Packed again because the label texts change length from one template to the next.
    pack();
  }

  @Override
  protected void copyFromCtrl() throws DialogException
  {
    super.copyFromCtrl();
    // Only the subsystem button is read; if it is not selected, the choice is content.
    choice = _subsystemCtrl.isSelected() ? CHOICE_SUBSYSTEM : CHOICE_CONTENT;
    rename = _renameCtrl.isSelected();
  }
}
