package Cvt.Law;

import Cvt.Ctrl.ComboBoxCellEditor;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Option.OptionItemLawList;
import Cvt.Option.StringListOption;
import Cvt.TableLog.TableModelWithLogical;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class JComboxLawEditor extends ComboBoxCellEditor {
  private final LawManager _lawManager;
  private final int[] _idLaws;

  public JComboxLawEditor(LawManager mng) {
    this(mng, mng.getAvailableLaws());
  }

  public JComboxLawEditor(LawManager mng, int[] idLaws) {
    super(new JComboBoxLaw(mng, idLaws));
    _lawManager = mng;
    _idLaws = idLaws;
  }

  @Override
  public Component getTableCellEditorComponent(
      JTable table, Object value, boolean isSelected, int row, int column) {
    
    // Rafraîchit la liste des lois si la clé d'option du Logical de la ligne a changé
    final TableModel tableModel = table.getModel();
    if (tableModel instanceof TableModelWithLogical) {
      final TableModelWithLogical tableModelWithLogical = (TableModelWithLogical) tableModel;
      final Logical logical = tableModelWithLogical.getLogical(table.convertRowIndexToModel(row));
      final String optionKey = logical.getOptionKey();
      // Keys are compared by reference, so an equal but distinct string still triggers a rebuild
      // of the list.
      if (optionKey != _optionKey) {
        _optionKey = optionKey;
        // The filter is computed before the combo is refilled, since getLaws reads it.
        refreshLawFiler(logical);
        refreshLawCombo();
      }
    }
    
    _editor.getEditor().setItem(value);
    _editor.setSelectedItem(value);
    return _editor;
  }

  /** Filtre les lois selon l'option "Law.List" du document du Logical */
  private void refreshLawFiler(Logical logical) {
    // Réinitialisation du filtre
    _idLawsFiltered = null;

    // Vérification du gestionnaire de paramètres
    if (_lawManager.getParamManager() == null)
      return;

    // Vérification de l'option
    if (_optionKey == null)
      return;
    
    // Vérification du Logical
    if (logical == null)
      return;

    // Vérification du document
    final Document doc = logical.getDoc();
    if (doc == null)
      return;

    // Récupération de la liste des lois dans l'option
    final StringListOption opt = (StringListOption) doc
        .getDocOptions()
        .getProperty(_optionKey, "Law.List");
    final List<Integer> inLst = OptionItemLawList
        .parseLaws(opt);
    // A missing or empty "Law.List" option means no filtering rather than an empty combo.
    if (inLst == null || inLst.isEmpty())
      return;

    _idLawsFiltered = new int[inLst.size()];
    for (int i = 0; i < inLst.size(); i++)
      _idLawsFiltered[i] = inLst.get(i).intValue();
  }
  
  /** Recharge la combo avec les lois proposées */
  private void refreshLawCombo() {
    _editor.removeAllItems();

    // Ajout des différentes lois
    final int[] laws = getLaws();
    for (int i = 0; i < laws.length; i++)
      _editor.addItem(laws[i]);
  }

  /** Lois filtrées si un filtre existe, sinon celles données au constructeur ou celles du gestionnaire */
  protected int[] getLaws() {
    // Priority: the option filter, then the ids given to the constructor, then every law of the
    // manager.
    if (_idLawsFiltered != null)
      return _idLawsFiltered;

    return _idLaws != null ? _idLaws : _lawManager.getLaws();
  }

  protected int[] _idLawsFiltered = null;
  private String _optionKey = null;
}
