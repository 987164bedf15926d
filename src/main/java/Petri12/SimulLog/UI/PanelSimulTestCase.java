/*
 * Edits a test scenario's content: an optional seed, an ordered list of actions and a list of
 * model modifiers. doCreate builds the widgets first. copyToCtrl then loads the public fields into
 * list models, the buttons and popup menu change those models in place, and copyFromCtrl copies
 * the models back into new lists. Creating and editing actions is delegated to the SimulAction
 * objects, which receive this panel, _doc, _cmds and _log. Modifiers are edited in a modal
 * PanelEditModelModifier dialog.
 */
package Petri12.SimulLog.UI;

import Computation.Batch.DefaultModelModifier;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Petri12.SimulLog.LogSimulTestCase;
import Petri12.SimulLog.SimulAction;
import Petri12.SimulLog.SimulActionsRegister;
import Petri12.SimulLog.UI.Actions.PanelEditModelModifier;

import Util.Exception.DialogException;
import Util.Swing.CvtCheckBox;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJScrollPane;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Edition du contenu d'un scenario de test : la graine (optionnelle), la liste des actions
 * (ajout depuis les actions enregistrees, edition, suppression, deplacement) et la liste des
 * modifications du modele faites avant l'execution.
 * <p>
 * Les champs publics sont echanges avec la boite {@link BoxEditLogSimulTestCase} ; {@link #_cmds}
 * recoit les commandes faites pendant l'edition.
 */
@SuppressWarnings("serial")
public class PanelSimulTestCase extends CvtJPanel
{
  public CmdArray _cmds;
  public List<SimulAction> _actions;
  public List<DefaultModelModifier> _modifiers;
  public boolean _withSeed;
  public String _seed;
  public Document _doc;
  public LogSimulTestCase _log;

  private CvtCheckBox _withSeedCheck;
  private CvtJTextField _seedField;
  private DefaultListModel<SimulAction> _actionsModel;
  private JList<SimulAction> _actionsList;
  private DefaultListModel<DefaultModelModifier> _modifiersModel;
  private JList<DefaultModelModifier> _modifiersList;

  public PanelSimulTestCase()
  {
    super();
  }

  public void doCreate()
  {
    // graine
    _withSeedCheck = new CvtCheckBox();
    _withSeedCheck.setText(ResCvt.getString("DLG_SIMUL_TESTCASE_WITH_SEED"));
    // Keeps the seed field enabled only while the box is ticked; the lambda reads _seedField only
    // when it fires, so assigning the field on the next line is early enough.
    _withSeedCheck.addActionListener(e -> _seedField.setEnabled(_withSeedCheck.isSelected()));
    _seedField = new CvtJTextField();
    JPanel seedPanel = new CvtJPanel();
    seedPanel.add(_withSeedCheck, new GBC(0, 0).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
    seedPanel.add(_seedField, new GBC(1, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(2));

    // actions
    _actionsModel = new DefaultListModel<SimulAction>();
    _actionsList = new JList<SimulAction>(_actionsModel);
    _actionsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    _actionsList.setCellRenderer(new DefaultListCellRenderer()
    {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
        // Each row shows its one-based position before the action text, so index 0 is displayed as
        // "1. " followed by the action's toString.
        Component comp = super.getListCellRendererComponent(list, (index + 1) + ". " + value, index, isSelected, cellHasFocus);
        if (value instanceof SimulAction)
        {
          SimulAction action = (SimulAction)value;
          String desc = action.getDescription();
          // The tooltip is the action's own description when that is not empty, and otherwise the
          // resource text for its tooltip key; getDescription must not return null here.
          setToolTipText(desc.length() > 0 ? desc : ResCvt.findString(action.getTooltipKey()));
        }
        return comp;
      }
    });
    _actionsList.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        // A double-click edits the selected action, the same as the edit button.
        if (e.getClickCount() == 2)
          editAction();
      }
    });
    // The buttons are stacked in this order in the right-hand column of the list panel; each
    // lambda gets its button, so the add menu can open under it.
    JPanel actionsPanel = createListPanel("DLG_SIMUL_TESTCASE_ACTIONS", _actionsList,
        createButton("ADD_NEW", "GLOBAL_ADD", b -> showAddMenu(b)),
        createButton("Global.Edit", "GLOBAL_EDIT", b -> editAction()),
        createButton("REMOVE", "GLOBAL_REMOVE", b -> removeSelected(_actionsList, _actionsModel)),
        createButton("Global.Up", "GLOBAL_UP", b -> move(_actionsList, _actionsModel, -1)),
        createButton("Global.Down", "GLOBAL_DOWN", b -> move(_actionsList, _actionsModel, 1)));

    // modificateurs
    _modifiersModel = new DefaultListModel<DefaultModelModifier>();
    _modifiersList = new JList<DefaultModelModifier>(_modifiersModel);
    _modifiersList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JPanel modifiersPanel = createListPanel("DLG_SIMUL_TESTCASE_MODIFIERS", _modifiersList,
        createButton("ADD_NEW", "GLOBAL_ADD", b -> editModifier(null)),
        createButton("Global.Edit", "GLOBAL_EDIT", b -> editModifier(_modifiersList.getSelectedValue())),
        createButton("REMOVE", "GLOBAL_REMOVE", b -> removeSelected(_modifiersList, _modifiersModel)));

    int y = 0;
    add(seedPanel, new GBC(0, y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(2));
    add(actionsPanel, new GBC(0, y++).setFill(GBC.BOTH).setWeight(100, 100).setInsets(2));
    add(modifiersPanel, new GBC(0, y++).setFill(GBC.BOTH).setWeight(100, 40).setInsets(2));
  }

  private interface ButtonAction
  {
    void run(JButton source);
  }

  private JButton createButton(String icon, String tooltipKey, ButtonAction action)
  {
    final JButton button = new JButton(ResIcon.getIcon(icon));
    button.setToolTipText(ResCvt.getString(tooltipKey));
    // The button itself is handed to the action, so the handler can place popups relative to it.
    button.addActionListener(e -> action.run(button));
    return button;
  }

  private JPanel createListPanel(String titleKey, JList<?> list, JButton... buttons)
  {
    JPanel panel = new CvtJPanel();
    panel.setBorder(BorderFactory.createTitledBorder(ResCvt.getString(titleKey)));
    CvtJScrollPane scroll = new CvtJScrollPane(list);
    scroll.setPreferredSize(new Dimension(300, 150));
    // The scroll pane spans one more row than there are buttons, so it also covers the filler row;
    // with five buttons it spans rows 0 to 5.
    panel.add(scroll, new GBC(0, 0, 1, buttons.length + 1).setFill(GBC.BOTH).setWeight(100, 100).setInsets(2));
    for (int i = 0; i < buttons.length; i++)
      panel.add(buttons[i], new GBC(1, i).setAnchor(GBC.NORTH).setInsets(1).setWeight(0, 0).setFill(GBC.NONE));
    // This empty panel takes all the vertical weight of the column and pushes the buttons to the
    // top.
    panel.add(new JPanel(), new GBC(1, buttons.length).setFill(GBC.VERTICAL).setWeight(0, 100));
    return panel;
  }

  // ------------------------------------------------------------------------------------------

  private void showAddMenu(JButton source)
  {
    JPopupMenu menu = new JPopupMenu();
    // Adds one menu item per registered action; each registered action serves as a factory through
    // createAction.
    for (final SimulAction model : SimulActionsRegister.getActions())
    {
      JMenuItem item = new JMenuItem(ResCvt.getString(model.getDescKey()));
      String tooltip = ResCvt.findString(model.getTooltipKey());
      if (tooltip != null)
        item.setToolTipText(tooltip);
      item.addActionListener(e -> {
        // A null result from createAction inserts nothing.
        SimulAction action = model.createAction(this, _doc, _cmds, _log);
        if (action != null)
        {
          int idx = _actionsList.getSelectedIndex();
          // The new action goes right after the selected one, or at the end when nothing is
          // selected. With 3 actions and row 1 selected it lands at index 2; with nothing selected
          // it lands at index 3. It then becomes the selection.
          idx = (idx < 0) ? _actionsModel.size() : idx + 1;
          _actionsModel.add(idx, action);
          _actionsList.setSelectedIndex(idx);
        }
      });
      menu.add(item);
    }
    menu.show(source, 0, source.getHeight());
  }

  private void editAction()
  {
    int idx = _actionsList.getSelectedIndex();
    if (idx < 0)
      return;
    // The selected action edits itself and returns a replacement, which takes its slot; a null
    // result leaves the list unchanged.
    SimulAction edited = _actionsModel.get(idx).editAction(this, _doc, _cmds, _log);
    if (edited != null)
      _actionsModel.set(idx, edited);
  }

  private void editModifier(DefaultModelModifier modifier)
  {
    PanelEditModelModifier panel = new PanelEditModelModifier();
    // _doc must be set before a modifier is edited, since its data manager is read here.
    panel.mng = _doc.getLogicalManager();
    panel.modifier = modifier;
    DefaultBoxDialogEx box = new DefaultBoxDialogEx(SwingUtilities.getWindowAncestor(this), panel);
    // Nothing changes unless the dialog is confirmed and leaves a modifier.
    if (!box.DoModal() || panel.modifier == null)
      return;
    // A null argument means add at the end. Otherwise the edited modifier replaces the original at
    // the position indexOf finds for it.
    if (modifier == null)
      _modifiersModel.addElement(panel.modifier);
    else
      _modifiersModel.set(_modifiersModel.indexOf(modifier), panel.modifier);
  }

  private static <T> void removeSelected(JList<T> list, DefaultListModel<T> model)
  {
    int idx = list.getSelectedIndex();
    if (idx < 0)
      return;
    model.remove(idx);
    // The selection moves to the item that took the removed slot, or to the new last item:
    // removing index 4 of 5 selects index 3. An emptied list keeps no selection.
    if (model.size() > 0)
      list.setSelectedIndex(Math.min(idx, model.size() - 1));
  }

  private static <T> void move(JList<T> list, DefaultListModel<T> model, int delta)
  {
    int idx = list.getSelectedIndex();
    int target = idx + delta;
    // Does nothing when there is no selection or the move would leave the list; moving index 0 up
    // gives target -1 and is ignored.
    if (idx < 0 || target < 0 || target >= model.size())
      return;
    // Removing and re-inserting at the target swaps the item with its neighbour, because delta is
    // -1 or 1 in every call here.
    T item = model.remove(idx);
    model.add(target, item);
    list.setSelectedIndex(target);
  }

  // ------------------------------------------------------------------------------------------

  public void copyToCtrl()
  {
    // Loads the public fields into the widgets and replaces any earlier list content; null lists
    // leave the lists empty.
    _withSeedCheck.setSelected(_withSeed);
    _seedField.setText(_seed == null ? "" : _seed);
    _seedField.setEnabled(_withSeed);
    _actionsModel.clear();
    if (_actions != null)
      for (SimulAction action : _actions)
        _actionsModel.addElement(action);
    _modifiersModel.clear();
    if (_modifiers != null)
      for (DefaultModelModifier modifier : _modifiers)
        _modifiersModel.addElement(modifier);
  }

  public void copyFromCtrl() throws DialogException
  {
    _withSeed = _withSeedCheck.isSelected();
    // The seed is trimmed, and an empty seed is an error only when the seed box is ticked;
    // _withSeed and _seed are already updated when the exception is thrown.
    _seed = _seedField.getText().trim();
    if (_withSeed && _seed.length() == 0)
      throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _seedField);
    // New lists are built from the models, so the lists given before copyToCtrl are not changed,
    // although the action and modifier objects are shared.
    _actions = new ArrayList<SimulAction>();
    for (int i = 0; i < _actionsModel.size(); i++)
      _actions.add(_actionsModel.get(i));
    _modifiers = new ArrayList<DefaultModelModifier>();
    for (int i = 0; i < _modifiersModel.size(); i++)
      _modifiers.add(_modifiersModel.get(i));
  }
}
