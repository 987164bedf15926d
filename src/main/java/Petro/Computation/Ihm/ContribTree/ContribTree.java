/*
 * Shows a contribution-to-loss tree with its root hidden, dragging enabled and a custom cell
 * renderer, and flattens it into a four-column table for spreadsheet export. The popup menu gets
 * an export action. On each click, that action builds the table from the tree and passes it to
 * ResultsExporterXLSX, together with the parent given through setXLSExportableParent. The table is
 * built by walking the nodes the model lists from the root's user object. Page nodes and root
 * nodes also get one extra row per contribution type.
 */
package Petro.Computation.Ihm.ContribTree;

import Computation.Ihm.ResultsExporterXLSX;

import Cvt.Action.GrifAbstractAction;
import Cvt.Arbo.CvtDefaultMutableTreeNode;
import Cvt.Arbo.CvtTree;
import Cvt.Export.Excel.XLSExportable;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.CvtJXTableDigits;

import Petro.Computation.CATargetContributionToLoss;
import Petro.Res.ResPetro;

import Util.Swing.Table.CvtDefaultTableModel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JPopupMenu;

@SuppressWarnings("serial")
public class ContribTree extends CvtTree {

  /**
   * Key under which createAction stores the export action in _actionsMap and under which fillPopup
   * fetches it, so both must use this same constant.
   */
  protected final static String ACTION_EXPORT_XLS = "ACTION_EXPORT_XLS";

  /**
   * Parent handed to the exporter; it stays null until setXLSExportableParent is called and is
   * passed on as is.
   */
  private XLSExportable _xlsExportableParent;

  /**
   * Column positions used by getColumnClass and setPercentColumn; each row must add its cells in
   * this order: name, path, loss, contribution.
   */
  private static final int TABLE_CONTRIB_COL_ENTITY_IDX = 0;

  private static final int TABLE_CONTRIB_COL_PATH_IDX = 1;
  private static final int TABLE_CONTRIB_COL_LOSS_IDX = 2;
  private static final int TABLE_CONTRIB_COL_CONTRIB_IDX = 3;

  public ContribTree(final ContribTreeModel model) {
    super(model);
    setDragEnabled(true);

    setCellRenderer(new ContribTreeCellRenderer());

    setRootVisible(false);
  }

  /**
   * Export pour le tableau
   */
  public CvtJXTable createTableFromTree() {

    ContribTreeModel contribTreeModel = (ContribTreeModel) getModel();

    // Numbers are formatted with the model's digit formatter, and the contribution column is set
    // to display as a percentage.
    CvtJXTableDigits table = new CvtJXTableDigits(contribTreeModel.getDigitsFormater());
    // initialisation de la colonne contribution
    table.setPercentColumn(new int[] { TABLE_CONTRIB_COL_CONTRIB_IDX });

    @SuppressWarnings("serial")
    CvtDefaultTableModel model = new CvtDefaultTableModel() {
      @Override
      public Class<?> getColumnClass(final int columnIndex) {
        // Loss and contribution report Double so the table treats them as numbers; every other
        // column reports String.
        if (columnIndex == TABLE_CONTRIB_COL_LOSS_IDX || columnIndex == TABLE_CONTRIB_COL_CONTRIB_IDX) {
          return Double.class;
        }
        return String.class;
      }
    };

    // Ajout des colonnes
    model.setColumn(TABLE_CONTRIB_COL_ENTITY_IDX, ResCvt.getString("GLOBAL_NAME"), null);
    model.setColumn(TABLE_CONTRIB_COL_PATH_IDX, ResPetro.getString("DLG_CONTRIB_TO_LOSS_COL_SYSTEM"), null);
    // The loss header carries the flow units in parentheses after the column label.
    model.setColumn(TABLE_CONTRIB_COL_LOSS_IDX,
        ResPetro.getString("DLG_CONTRIB_TO_LOSS_COL_LOSS") + "(" + contribTreeModel.getContrib().formatFlowUnits() + ")",
        null);
    model.setColumn(TABLE_CONTRIB_COL_CONTRIB_IDX, ResPetro.getString("DLG_CONTRIB_TO_LOSS_COL_CONTRIB"), null);

    CvtDefaultMutableTreeNode nodeRoot = (CvtDefaultMutableTreeNode) contribTreeModel.getRoot();
    // The root's user object is cast to ContribTreeNodeUser, so the model's root must carry one or
    // the cast throws.
    ContribTreeNodeUser nodeRootUser = (ContribTreeNodeUser) nodeRoot.getUserObject();

    List<ContribTreeNodeUser> listNodes = new ArrayList<ContribTreeNodeUser>();
    // récupération dans une liste de tous les nodes
    contribTreeModel.fillList(nodeRootUser, listNodes);

    // on remplit le tableau à partir de la liste des nodes
    List<Object> listCell;
    for (ContribTreeNodeUser node : listNodes) {
      listCell = new ArrayList<Object>();
      // Contributor nodes are exported under their contributor's export name instead of the
      // displayed tree label.
      if (node instanceof ContribTreeNodeContributor) {
        listCell.add(((ContribTreeNodeContributor) node).getContributor().getUserFriendlyExport());
      }
      else {
        listCell.add(node.getDisplayedName());
      }
      listCell.add(node.getPath());
      listCell.add(node.getLoss());
      listCell.add(node.getContrib());
      model.addRow(listCell);

      // Page and root nodes get one more row per entry of their per-type loss map, with the
      // contribution read from the per-type contribution map under the same key. For example, path
      // "A" and a type whose description is "X" give the path "A.X". The asserts only check that
      // both values exist when assertions are enabled.
      if (node instanceof ContribTreeNodePage || node instanceof ContribTreeNodeRoot ) {
        ContribTreeNode contribTreeNode = (ContribTreeNode) node;
        for (Map.Entry<CATargetContributionToLoss.ContributionType, Double> entry : contribTreeNode._lossByType.entrySet()) {
          final Double loss = entry.getValue();
          final Double contrib = contribTreeNode._contribByType.get(entry.getKey());
          assert contrib != null;
          assert loss != null;
          final String desc = entry.getKey().getDesc();

          listCell = new ArrayList<Object>();
          listCell.add(node.getDisplayedName());
          listCell.add(node.getPath() + "." + desc);
          listCell.add(loss);
          listCell.add(contrib);
          model.addRow(listCell);
            
        }
      }
      
    }
    // The model is attached only after every row has been added.
    table.setModel(model);
    return table;
  }

  @Override
  protected void fillPopup(final JPopupMenu popup) {
    super.fillPopup(popup);
    // This works only if createAction has already put the action under this key; otherwise the map
    // lookup returns null.
    popup.add(_actionsMap.get(ACTION_EXPORT_XLS));
  }

  @Override
  protected void createAction() {
    super.createAction();

    // The action is labelled and given its icon through the resource key and the icon name shown
    // here.
    _actionsMap.put(ACTION_EXPORT_XLS,
        new GrifAbstractAction("DLG_PANEL_SAVE_AS_XLS", ResIcon.getIcon("EXPORT_XLS")) {
          @Override
          public void actionPerformed(ActionEvent e) {
            // conversion de l'arbre en tableau
            ResultsExporterXLSX cmd = new ResultsExporterXLSX(_xlsExportableParent, createTableFromTree());
            cmd.export();
          }
        });
  }

  /**
   * @param xlsExportableParent the xlsExportableParent to set
   */
  public void setXLSExportableParent(XLSExportable xlsExportableParent) {
    _xlsExportableParent = xlsExportableParent;
  }

}
