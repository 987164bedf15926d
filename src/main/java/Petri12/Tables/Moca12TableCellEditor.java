package Petri12.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.TableLog.DefaultBoxDialogExEditor;
import Cvt.TableLog.TableCellEditorHelper;
import Cvt.TableLog.TableModelWithLogical;

import Petri12.MoK12LawPanel;

import Util.Swing.Table.Editor.DialogTableCellEditor;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JTable;

/**
 * Editeur de cellule d'une loi Moca (delai "Delay12" ou tir "Fire12") : la loi est editee dans une
 * boite contenant un {@link MoK12LawPanel} du gestionnaire de la loi. Les commandes faites pendant
 * l'edition (creation de donnees) sont rangees avec la nouvelle loi
 * ({@link TableCellEditorHelper}).
 * <p>
 * La donnee editee est celle de la ligne dans le modele de la table ; les sous-classes peuvent la
 * donner autrement ({@link #getLogical(JTable, Object, int, int)}).
 */
@SuppressWarnings("serial")
public class Moca12TableCellEditor extends DialogTableCellEditor
{
  /** Cible de compilation des parametres de la loi */
  protected int _type = MoK12LawPanel.LAW_PARAM_TARGET;

  private LawManager _lawManager = null;
  private MoK12LawPanel _panel = null;
  private CmdArray _cmds = null;

  public Moca12TableCellEditor()
  {
    super();
  }

  /** @param type la cible de compilation des parametres de la loi */
  public void setType(int type)
  {
    _type = type;
  }

  public int getType()
  {
    return _type;
  }

  /** @param mng le gestionnaire des lois de la colonne, celui de la loi creee quand la cellule n'en a pas (delai par defaut) */
  public void setLawManager(LawManager mng)
  {
    _lawManager = mng;
  }

  /** @return la donnee dont la loi est editee */
  protected Logical getLogical(JTable table, Object value, int row, int column)
  {
    if (table.getModel() instanceof TableModelWithLogical)
      return ((TableModelWithLogical)table.getModel()).getLogical(table.convertRowIndexToModel(row));
    return null;
  }

  @Override
  protected JDialog createBox(Window owner)
  {
    LawManager mng = (_lawManager != null) ? _lawManager : LawManager.getManager("Delay12");
    _panel = new MoK12LawPanel(mng);
    return new DefaultBoxDialogExEditor(owner, _panel, this);
  }

  @Override
  protected void initialiseDialogBox(JTable table, Object value, int row, int column)
  {
    Law law = (value instanceof Law) ? ((Law)value).clone() : null;
    LawManager mng = (law != null) ? law.getManager() : _lawManager;
    if (mng != null && mng != _lawManager)
    {
      _lawManager = mng;
      _dlg = createBox(SwingUtilitiesHelper.getOwner(table));
      if (_component != null)
        _component.setDlg(_dlg);
    }
    Logical log = getLogical(table, value, row, column);
    Document doc = (log != null && log.getDoc() != null) ? log.getDoc() : Appl.getAppl().getDocument();
    DataManager dataMng = (doc == null) ? null : doc.getLogicalManager();
    _cmds = (doc == null) ? null : new CmdArray(doc);
    if (law == null && _lawManager != null)
      law = _lawManager.createLaw(LawManager.IDLAW_DEFAULT);
    _panel.init(dataMng, _cmds, law, log);
  }

  @Override
  protected Object retrieveObjectFromDialogBox()
  {
    Law law = _panel.getLaw();
    if (_cmds != null && law != null)
      TableCellEditorHelper.getInstance().storeCommands(law, _cmds);
    return law;
  }

  /** Fenetre parente de la boite */
  private static final class SwingUtilitiesHelper
  {
    static Window getOwner(JTable table)
    {
      return javax.swing.SwingUtilities.getWindowAncestor(table);
    }
  }
}
