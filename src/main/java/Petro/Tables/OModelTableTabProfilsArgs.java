package Petro.Tables;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Plugin.Plugins.WithPluginDefine;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.TableCellEditorHelper;
import Cvt.TableLog.TableModelWithDataManager;

import Petri.Res.ResPetri;

import Petri12.Box.QTabProfilsTableModel;
import Petri12.Doc.QLogTabProfils;
import Petri12.Doc.QLogTabProfils.ProfilsType;
import Petri12.Tables.QModelTableTabProfilsArgs;
import Petri12.Tables.TabProfilsSimulationValueToolTipRenderer;

import Petro.Box.OBoxEditOneTabProfil;
import Petro.Box.OTabProfilsTableModel;
import Petro.Cmd.CmdLogModifierCollectionFLOParamCompiler;
import Petro.Cmd.OCmdTabProfilsDefine;
import Petro.Doc.OLogFlow;

import Util.Bean.CvtBool;
import Util.Exception.DialogException;
import Util.Exception.GrifException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Le modele pour la table des Argruments des profils
 */
public class OModelTableTabProfilsArgs extends QModelTableTabProfilsArgs {

  /**
   * Constructeur 
   *
   * @param baseTableModel
   */
  public OModelTableTabProfilsArgs(ModelTableLogAbstract baseTableModel) {
    super(baseTableModel);
  }

  @Override
  public int getColumnCount() {
    return 1;
  }

  @Override
  public String getColumnName(int column) {
    switch (column) {
    case 0:
      return ResPetri.getString("DLG_TABS_VALUES");
    }
    return "";
  }

  @Override
  public Class getColumnClass(int column) {
    switch (column) {
    case 0:
      return Map.class;
    }
    return Object.class;
  }

  @Override
  public int getColPreferedSize(int col) {
    switch (col) {
    case 0:
      return 80;
    default:
      return -1;
    }
  }

  /**
   * @return une Map dont la cl&eacute; "Args" est associ&eacute;e &agrave;
   *         la List de FormatLogicals des arguments du profil, la cl&eacute;
   *         "colnames" &agrave; la liste des noms de colonnes du profil et la
   *         cl&eacute; "QtyCumulated" au param&egrave;tre de quantit&eacute;
   *         cumul&eacute;e.
   */
  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    Logical log = getLogical(rowIndex);
    switch (columnIndex) {
    case 0:
      Map<String, Object> properties = new HashMap<String, Object>();

      properties.put("Args", log.getProperty("Args"));
      properties.put("colnames", log.getProperty("colnames"));
      properties.put("QtyCumulated", log.getProperty("QtyCumulated"));

      return properties;
    }
    return "";
  }

  @Override
  public boolean isCellEditable(int r, int c) {
    Logical log = getLogical(r);
    // A plugin lock on "Args" makes the cell read-only. The renderer shows the same lock in gray.
    if (log instanceof WithPluginDefine) {
      return ! ((WithPluginDefine) log).isLockedByPlugin("Args");
    }

    return true;
  }

  /**
   * On ne peut modifier des profils multiples que si leurs types sont
   * identiques
   *
   * @return false si les types sont diff&eacute;rents
   */
  @Override
  public boolean isMultipleEditAllowed(int col, List<Integer> selectedRows) {
    // reftype stays null until the first row. An empty selection therefore counts as allowed.
    QLogTabProfils.ProfilsType reftype = null;

    for (Integer r : selectedRows) {
      QLogTabProfils tab = (QLogTabProfils) getLogical(r);

      ProfilsType type = (ProfilsType) tab.getProperty("Type");
      if (reftype == null) {
        reftype = type;
      } else if (reftype != type) {
        return false;
      }
    }

    return true;
  }

  /**
   * @return la colonne modifiable par lot 0
   */
  @Override
  public int[] getBatchMofiableColumns() {
    return new int[] { 0 };
  }

  /**
   * @return une commande {@link OCmdTabProfilsDefine} qui remplace les
   *         arguments du profil log par ceux donn&eacute;s dans item. Les
   *         commandes stock&eacute;es par l'&eacute;diteur pour item et, pour
   *         un profil de quantit&eacute;, les commandes changeant
   *         QtyCumulated et les noms de colonnes lui sont ajout&eacute;es
   *         comme commandes externes.
   */
  @Override
  public CmdLogModifier getModificationCommand(Object item, Logical log, int c) throws GrifException {
    // The editor and the paste path both produce the Map built by getValueAt/parseString, with the
    // keys "Args", "colnames" and "QtyCumulated".
    assert item instanceof Map;

    Document doc = _appl.getDocument();
    Map<String, Object> properties = (Map) item;
    QLogTabProfils tab = (QLogTabProfils) log;

    List<FormatLogicals> args = (List<FormatLogicals>) properties.get("Args");

    // construction de la commande à définir les arguments.
    OCmdTabProfilsDefine cmdDefine = new OCmdTabProfilsDefine(doc, tab, args);

    CmdArray cmds = new CmdArray(doc);

    // Commands recorded by the dialog are keyed by this exact Map instance in
    // retrieveObjectFromDialogBox. A Map coming from a paste has none, so the result is null.
    CmdArray cmdsInEditor = TableCellEditorHelper.getInstance().getCommand(item);
    if (cmdsInEditor != null) {
      cmds.add(cmdsInEditor);
    }

    if (tab.isQtyProfile()) {
      // commandes pour QtyCumulated et les colnames d'un profil de quantité.

      CvtBool cumulatedQty = (CvtBool) properties.get("QtyCumulated");

      CmdLogChgDataProperty cmdQty = new CmdLogChgDataProperty(doc, tab, "QtyCumulated", cumulatedQty);
      // firstdo is run here, while the property and column changes are being built. They are then
      // attached to cmdDefine as external commands instead of being returned on their own.
      cmdQty.firstdo();
      cmds.add(cmdQty);

      List<FormatLogicals> newColumns = (List<FormatLogicals>) properties.get("colnames");

      CmdLogModifierCollectionFLOParamCompiler cmdCols = //
          new CmdLogModifierCollectionFLOParamCompiler(doc, tab, "colnames",
              newColumns);
      // These parsing and type codes are passed through unchanged to the column compiler.
      cmdCols.setParsingType(4);
      cmdCols.setType(1);
      cmdCols.firstdo();
      cmds.add(cmdCols);
    }
    cmdDefine.setExternalsCommands(cmds);

    return cmdDefine;
  }

  @Override
  public boolean isTooltipFocusable(int row, int column) {
    return column == 0;
  }

  @Override
  public TableCellRenderer getColumnCellRenderer(int column) {
    return null;
  }

  /**
   * @return un renderer chargé d'afficher les tooltips pour un profil à la
   *         mode Flow
   */
  @Override
  public TableCellRenderer getCellRenderer(int row, int col) {
    if (col == 0) {
      return new TabProfilsSimulationValueToolTipRenderer() {
        @Override
        protected List<FormatLogicals> getArgs(Object value) {
          Map<String, Object> properties = (Map<String, Object>) value;
          return (List<FormatLogicals>) properties.get("Args");
        }

        @Override
        protected QTabProfilsTableModel createModel() {
          return new OTabProfilsTableModel();
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowInTable, int columnInTable) {

          Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowInTable, columnInTable);

          // This reads the row passed to getCellRenderer, not rowInTable, so a renderer instance
          // applies to that one row only.
          Logical log = OModelTableTabProfilsArgs.this.getLogical(row);

          if (log instanceof WithPluginDefine) {
            if (((WithPluginDefine) log).isLockedByPlugin("Args")) {
              comp.setForeground(Color.GRAY);
            }
          }

          return comp;
        }
      };
    }
    return super.getCellRenderer(row, col);
  }

  @Override
  public TableCellEditor getColumnCellEditor(int i) {
    return new OLogTabCellEditorProfil(this);
  }

  /**
   * @return "Args" pour la colonne 0
   */
  @Override
  public String getProperty(int columnIndex) {
    switch (columnIndex) {
    case 0:
      return "Args";
    }
    return super.getProperty(columnIndex);
  }

  /**
   * @return 0 si la propri&eacute;t&eacute; est "Args", super sinon
   */
  @Override
  public int getColumnIdxForProp(String prop) {
    if ("Args".equals(prop)) {
      return 0;
    }
    return super.getColumnIdxForProp(prop);
  }

  @Override
  public Object convertStringToModelObject(String value, Class expectedClass, int modelRowIdx, int modelColIdx) throws GrifException {
    if (modelColIdx == 0) {
      Map<String, Object> src = parseString(value);
      // avant d'ajouter, on verifie si le collage du profil est correct.
      QLogTabProfils tab = (QLogTabProfils) getLogical(modelRowIdx);

      // The pasted text is validated against this row before it becomes a model value. A mismatch
      // throws, and nothing is pasted.
      validateProfils(tab, src);

      return convertStringToArgs(src);
    }
    return super.convertStringToModelObject(value, expectedClass, modelRowIdx, modelColIdx);
  }

  @Override
  protected Object convertStringToArgs(Map<String, Object> src) {
    return src;
  }

  private static final Pattern ARGS_MATCHING = //
      Pattern.compile("\\[([^\\]]*)\\]");

  @Override
  protected Map<String, Object> parseArgs(java.util.regex.Pattern pattern, String value) {
    List<FormatLogicals> fls = new ArrayList<FormatLogicals>();

    // The pattern argument is ignored. The first bracketed list in the text is taken, so callers
    // must make sure "Args" comes first in the pasted string.
    Matcher matcher = ARGS_MATCHING.matcher(value);

    if (matcher.find()) {
      String elt = matcher.group(1);

      // "[]" gives an empty list rather than one empty argument. Otherwise the -1 limit keeps
      // trailing empty items, so "a, " yields "a" and "".
      if (!elt.isEmpty()) {
        // Items are separated by ", " exactly. A bare comma stays inside one item, and a ']'
        // inside an item cuts the list short.
        String[] args = elt.split(", ", -1);

        for (int i = 0; i < args.length; i++) {
          fls.add(new FormatLogicals(args[i] == null ? "" : args[i]));
        }
      }
    }

    Map<String, Object> map = new HashMap<String, Object>();
    map.put("Args", fls);
    return map;
  }

  private static final Pattern OARGS_MATCHING = //
      Pattern.compile("Args=\\[([^\\]]*)\\]");
  private static final Pattern COLS_MATCHING = //
      Pattern.compile("colnames=\\[([^\\]]*)\\]");
  private static final Pattern QTY_CUMUL_MATCHING = //
      Pattern.compile("QtyCumulated=(true|false)");

  @Override
  protected Map<String, Object> parseString(String value) {
    Map<String, Object> map = parseArgs(OARGS_MATCHING, value);

    Matcher matcher = COLS_MATCHING.matcher(value);

    List<FormatLogicals> cols = new ArrayList<FormatLogicals>();

    if (matcher.find()) {
      String elt = matcher.group(1);

      if (!elt.isEmpty()) {
        // This follows the same rules as the argument list. Empty brackets give no columns, and
        // trailing empty names are kept because they mark looping profiles.
        String[] args = elt.split(", ", -1);

        for (int i = 0; i < args.length; i++) {
          cols.add(new FormatLogicals(args[i] == null ? "" : args[i]));
        }
      }
    }

    matcher = QTY_CUMUL_MATCHING.matcher(value);

    // A missing or malformed QtyCumulated entry leaves the value false. The regex only accepts the
    // exact words true or false.
    boolean qtyCumulated = false;

    if (matcher.find()) {
      String elt = matcher.group(1);
      try {
        qtyCumulated = Boolean.parseBoolean(elt);
      } catch (Exception ex) {
        // on garde la valeur par défaut si le presse-papier est invalide.
      }
    }

    // Both keys are always set, even when their entries are missing from the text. Validation and
    // editing can rely on them being non-null.
    map.put("colnames", cols);
    map.put("QtyCumulated", new CvtBool(qtyCumulated));

    return map;
  }

  /**
   * @param tab
   * @param src une version parsée du presse papier paste.
   * @throws GrifException si les données collées ne correspondent pas au
   *           type ou aux flux du profil.
   */
  @Override
  @SuppressWarnings("unchecked")
  protected void validateProfils(QLogTabProfils tab, Map<String, Object> src) throws GrifException {
    // The pasted profile type is inferred from the shape of the pasted "colnames" and must equal
    // this row's "Type". Then each named column must resolve to a flow whose index in kind 89
    // matches its column position.
    QLogTabProfils.ProfilsType dstType = (ProfilsType) tab.getProperty("Type");
    List<FormatLogicals> dstCols = (List<FormatLogicals>) tab.getProperty("colnames");
    List<FormatLogicals> srcCols = (List<FormatLogicals>) src.get("colnames");

    QLogTabProfils.ProfilsType srcType = null;
    int dstColCount = tab.getColumnCount();

    assert dstColCount >= 2;

    // A column-count mismatch is rejected before any type inference, so a paste with a different
    // number of columns fails here even when the types would agree.
    if (dstCols.size() != srcCols.size()) {
      throw new GrifException("Conflicting profiles types");
    }

    // les types de profils sont identifiés par les tableaux de string pour
    // les noms de colonnes et les cellules vides.
    if (srcCols.isEmpty()) {
      // With no column names the paste is a time profile. A three-column row gives TIME_VALUE_LOOP
      // and any other count gives TIME_VALUE, so this branch depends on the row's column count,
      // not on the pasted data.
      srcType = dstColCount == 3 ? ProfilsType.TIME_VALUE_LOOP : ProfilsType.TIME_VALUE;
    } else {
      String lastColName = srcCols.get(srcCols.size() - 1).getFormatedText();
      // An empty last name marks a looping flow profile. This is tested before the first name, so
      // a paste whose first and last names are both empty counts as FLOWS_LOOP, not FLOWS.
      if (lastColName.isEmpty()) {
        srcType = ProfilsType.FLOWS_LOOP;
      } else {
        String firstColName = srcCols.get(0).getFormatedText();
        if (firstColName.isEmpty()) {
          srcType = ProfilsType.FLOWS;
        } else {
          srcType = ProfilsType.FLOWS_QTY;
        }
      }
    }
    assert srcType != null;

    if (dstType != srcType) {
      throw new GrifException("Invalid profiles type : " + srcType.getDesc() + " but paste values " + "are for type : " + dstType.getDesc());
    }

    // les colonnes sont des flux.
    int firstFlowIdx = 1;

    for (int i = 0; i < srcCols.size(); i++) {
      String colName = srcCols.get(i).getFormatedText();

      // on ne teste pas la 1ere colonne, sauf pour un profil de quantité.
      // pour la dernière d'un profil bouclant, le nom de colonne est vide.
      if (i == 0 && dstType != ProfilsType.FLOWS_QTY) {
        continue;
      }

      // The skipped index is tied to the row's column count, not to the pasted list size. Both
      // sizes only match when dstColCount equals the number of pasted names.
      if (i == dstColCount - 1 && dstType == ProfilsType.FLOWS_LOOP) {
        continue;
      }

      OLogFlow flow = (OLogFlow) getDataManager().findByName(89, colName);

      if (flow == null) {
        throw new GrifException("Invalid column name " + colName);
      }

      // Column i must hold the flow stored at index i - 1. For example, the name at i = 3 must be
      // the flow at index 2. Column 0 of a quantity profile only has to exist.
      if (i > 0) {
        int indice = getDataManager().indice(89, flow);
        if (indice != i - firstFlowIdx) {
          throw new GrifException("Invalid column (" + colName + ") at index " + String.valueOf(i));
        }
      }
    }
  }

  /**
   * L'&eacute;diteur pour les arguments d'un profil
   */
  private class OLogTabCellEditorProfil extends QModelTableTabProfilsArgs.QLogTabCellEditorProfil {

    /**
     * Constructeur
     *
     * @param tablemodel
     */
    public OLogTabCellEditorProfil(TableModelWithDataManager tablemodel) {
      super(tablemodel);
    }

    /**
     * Initialise la box avec le profil logical, ses arguments, la
     * donn&eacute;e QtyCumulated et le premier flux des noms de colonnes.
     */
    @Override
    protected void initialiseDialogBox(Object value, Logical logical) {
      Map<String, Object> properties = (Map<String, Object>) value;

      OBoxEditOneTabForEditor box = //
          (OBoxEditOneTabForEditor) _dlg;

      box.headerPanelVisible(false);
      box.setStepsPanelVisible(false);
      box.setDataManager(OModelTableTabProfilsArgs.this._dataManager);
      box.setLogical(logical);

      // valeurs à éditer
      box.setArgs((List<FormatLogicals>) properties.get("Args"));

      // The unboxing assumes "QtyCumulated" is present. Both getValueAt and parseString supply it.
      box._cumulatedQty = //
          ((CvtBool) properties.get("QtyCumulated")).Bool();

      List<FormatLogicals> flColumns = //
          (List<FormatLogicals>) properties.get("colnames");

      // The first column name carries the flow of a quantity profile. When there are no names,
      // box._flow keeps its value.
      if (!flColumns.isEmpty()) {
        box._flow = //
            flColumns.get(0).getFirstLogical();
      }
    }

    /**
     * Communique au mod&egrave;le sur lequel l'&eacute;dition a &eacute;t&eacute;
     * d&eacute;clench&eacute;e
     * l'objet estim&eacute; par l'&eacute;diteur et cens&eacute; remplacer la
     * valeur &eacute;dit&eacute;e.
     *
     * @return une Map dont la cl&eacute; "Args" est associ&eacute;e aux
     *         arguments de la box, la cl&eacute; "colnames" &agrave; ses noms
     *         de colonnes et la cl&eacute; "QtyCumulated" &agrave; sa
     *         quantit&eacute; cumul&eacute;e. Les commandes de la box sont
     *         stock&eacute;es pour cette Map.
     */
    @Override
    protected Object retrieveObjectFromDialogBox() {
      OBoxEditOneTabForEditor box = //
          (OBoxEditOneTabForEditor) _dlg;

      Map<String, Object> properties = new HashMap<String, Object>();

      properties.put("Args", box.getArgs());
      properties.put("colnames", box.getCols());
      properties.put("QtyCumulated", new CvtBool(box._cumulatedQty));

      // The commands are stored under this Map so that getModificationCommand can find them again
      // when the edit is applied.
      TableCellEditorHelper.getInstance().storeCommands(properties, box.getCmds());

      return properties;
    }

    @Override
    protected JDialog createBox(Window win) {
      return new OBoxEditOneTabForEditor(win);
    }

    /**
     * La Box permettant de d&eacute;finir un profil et ses arguments depuis
     * l'&eacute;diteur
     */
    class OBoxEditOneTabForEditor extends OBoxEditOneTabProfil {

      /**
       * Constructeur
       *
       * @param parent
       */
      public OBoxEditOneTabForEditor(Window parent) {
        super(parent);
      }

      @Override
      protected void onCancel() {
        super.onCancel();
        // Cancelling the dialog must also end the table edit, or the cell stays in editing mode.
        OLogTabCellEditorProfil.this.fireEditionCanceled();
      }

      @Override
      protected void copyFromCtrl() throws DialogException {
        super.copyFromCtrl();
        // The edit is reported as stopped only after super.copyFromCtrl returns. If it throws a
        // DialogException, the edit stays open.
        OLogTabCellEditorProfil.this.fireEditionStopped();
      }
    }
  }
}
