/*
 * Lists the reports observing one graphical node and shows each report in the application as the
 * user moves through them. The constructor takes the report observers of the node once, so the
 * list stays fixed for the life of the dialog. doCreate builds a header button for the node
 * itself, previous and next buttons with a position label, and a list backed by ReportTableModel.
 * A change of list selection calls updateCtrl, which displays the chosen report and refreshes the
 * label and buttons. copyToCtrl selects the first report, so it must run after doCreate has built
 * the list.
 */
package Cvt.Box;

import Cvt.Graphic.NodeObserver;
import Cvt.Graphic.ToolNode;
import Cvt.Graphic.ToolReport;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Util.BoxDialog.BoxDialogEX;
import Util.Swing.GBC;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This dialog allows navigation between the reports observing a graphical node.<br>
 * Selecting a report in the list displays it.
 * 
 */
public class BoxReportNavigate extends BoxDialogEX {

  /**
   * Reports in the order the node returns its observers, and the same index is used by the list
   * rows and by the navigation buttons.
   */
  private final ArrayList<ToolNode> _reportsData;

  /**
   * The original graphical that was displayed when creating dialog
   */
  private final ToolNode _grf;

  /**
   * Built in doCreate, so the button listeners and updateCtrl depend on doCreate having run first.
   */
  private JList _reportsList;

  /**
   * The table model.
   */
  private ReportTableModel _reportTableModel;

  /**
   * Current position description
   */
  private JLabel _position;

  /**
   * Previous button
   */
  private JButton _prev;

  /**
   * next button
   */
  private JButton _next;

  /**
   * Constructor.
   * 
   * @param parent The parent frame.
   * @param node The graphical node whose reports are navigated.
   * 
   */
  public BoxReportNavigate(JFrame parent, ToolNode node) {
    super(parent);
    _grf = node;
    _reportsData = new ArrayList<ToolNode>();
    List<NodeObserver> observers = _grf.getObservers();
    for (NodeObserver observer : observers) {
      if (observer instanceof ToolReport) {
        // Observers of other kinds are skipped, and each ToolReport observer is treated as a
        // ToolNode so that it can be displayed later.
        _reportsData.add((ToolNode) observer);
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  protected void doCreate() {
    setSize(300, 300);
    setTitle(ResCvt.getString("MENU_TOOLS_REPORT_NAVIGATE"));
    setResizable(true);
    setModal(true);

    JPanel panel = new JPanel(new GridBagLayout());

    {
      JPanel infoPanel = new JPanel(new GridBagLayout());
      JLabel infoLbl = new JLabel(ResCvt.getString("DLG_MSG_NAVIGUATE_INFO"));
      infoPanel.add(infoLbl, new GBC(0, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE));
      String nameOrExport = "";
      Logical log = _grf.getParentDoc().getMediator().getLogical(_grf);
      String name = (String) log.getProperty("Name");
      String export = log.getExport();
      // The longer of the two strings becomes the button text, and on equal lengths the export
      // wins; with a name of length 5 and an export of length 2, the name is shown.
      if (name.length() > export.length()) {
        nameOrExport = name;
      }
      else {
        nameOrExport = export;
      }
      JButton tool = new JButton(nameOrExport);
      tool.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          // Clicking the header button goes back to the node the dialog was opened for.
          _grf.getParentDoc().getAppl().displayGraphical(_grf);
        }
      });
      tool.setBorder(BorderFactory.createEmptyBorder());
      infoPanel.add(tool, new GBC(1, 0).setFill(GridBagConstraints.HORIZONTAL).setInsets(0, 5, 0, 5));
      panel.add(infoPanel, new GBC(0, 0).setInsets(15, 20, 10, 20).setWeight(0, 0));
    }

    _position = new JLabel("");
    _prev = new JButton(ResIcon.getIcon("ARROW_PREV"));
    _prev.setBorder(BorderFactory.createEtchedBorder());
    _prev.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        int idx = _reportsList.getSelectedIndex();
        // At the first row, or with no selection, nothing moves.
        if (idx > 0) {
          _reportsList.setSelectedIndex(idx - 1);
        }
      }

    });
    _next = new JButton(ResIcon.getIcon("ARROW_NEXT"));
    _next.setBorder(BorderFactory.createEtchedBorder());
    _next.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        int idx = _reportsList.getSelectedIndex();
        // With 3 reports and row 2 selected, 2 < 2 is false, so the selection stays on the last
        // row.
        if (idx < _reportsData.size() - 1) {
          _reportsList.setSelectedIndex(idx + 1);
        }
      }

    });
    {
      JPanel buts = new JPanel(new GridBagLayout());
      buts.add(_prev, new GBC(0, 0).setFill(GridBagConstraints.NONE).setWeight(0.0, 0.0).setInsets(5));
      buts.add(_position, new GBC(1, 0).setFill(GridBagConstraints.NONE).setWeight(0.0, 0.0).setInsets(5));
      buts.add(_next, new GBC(2, 0).setFill(GridBagConstraints.NONE).setWeight(0.0, 0.0).setInsets(5));
      panel.add(buts, new GBC(0, 1).setFill(GridBagConstraints.NONE).setWeight(0.0, 0.0));
    }

    // Browser the list
    _reportTableModel = new ReportTableModel();
    // The list reads the report list directly through the model, so its rows are the reports in
    // the same order.
    _reportsList = new JList(_reportTableModel);
    _reportsList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

      public void valueChanged(ListSelectionEvent e) {
        updateCtrl();
      }
    });
    panel.add(new JScrollPane(_reportsList), new GBC(0, 2).setFill(GridBagConstraints.BOTH).setInsets(10).setWeight(100,
        200));

    _root.add(panel, BorderLayout.CENTER);
    getContentPane().add(_root);

    addButtons(true, false, false);
    pack();
    centerBox();

  }

  private void updateCtrl() {
    int row = _reportsList.getSelectedIndex();
    if (row != -1) {
      // Show selected element
      _grf.getParentDoc().getAppl().displayGraphical(_reportsData.get(row));
      StringBuffer sb = new StringBuffer();
      // The label is one-based, so row 0 of 3 reports reads 1/3.
      sb.append(String.valueOf(row + 1));
      sb.append("/");
      sb.append(String.valueOf(_reportsData.size()));
      _position.setText(sb.toString());
      _position.repaint();
    }
    // Both buttons are recomputed on every selection change, so they follow the bounds checked by
    // the button listeners.
    _next.setEnabled(row < _reportsData.size() - 1);
    _prev.setEnabled(row > 0);

  }

  /** {@inheritDoc} */
  @Override
  protected void copyToCtrl() {
    // Setting the index fires the selection listener, which runs updateCtrl, so the first report
    // is displayed at once; with no reports nothing is selected.
    if (_reportsData.size() > 0) {
      // Shift to first item by default
      _reportsList.setSelectedIndex(0);
    }
  }

  /**
   * The table model.
   */
  class ReportTableModel implements ListModel {

    /** {@inheritDoc} */
    public void addListDataListener(ListDataListener l) {
    }

    /** {@inheritDoc} */
    public Object getElementAt(int index) {
      // Each row shows the full name of the report's parent page, so two reports on the same page
      // show the same text.
      return _reportsData.get(index).getParentPage().getFullName();
    }

    /** {@inheritDoc} */
    public int getSize() {
      return _reportsData.size();
    }

    /** {@inheritDoc} */
    public void removeListDataListener(ListDataListener l) {
    }

  }

  /**
   * Help Id of the box.
   * 
   * @return The help Id.
   */
  public String getJavaHelpID() {
    return "AideSaisie.Naviguer.Renvois";
  }
}
