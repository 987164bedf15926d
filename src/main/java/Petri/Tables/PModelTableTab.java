/*
 * Supplies the table model for PLogTab logicals, showing each one's ID and its list of argument
 * values, and lets that list be edited in a modal dialog opened from the cell. Column 1 gets an
 * ArgsTabTableCellEditor. When editing starts, it copies the cell's list into a UtilityListModel
 * shown by a BoxEditArgs dialog. The dialog's OK, Cancel and close paths tell the table's cell
 * editor listeners that editing stopped or was canceled. getCellEditorValue hands back the edited
 * copy, and getModificationCommand turns a new column 1 value into a CmdLogChgDataProperty on the
 * "Args" property.
 */
package Petri.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.TableLog.ModelTableLog;

import Petri.Doc.PLogTab;
import Petri.PArgsTableCellRenderer;
import Petri.Res.ResPetri;

import Util.Bean.CvtLong;
import Util.BoxDialog.BoxDialog;
import Util.Exception.GrifException;
import Util.Swing.CvtOptionPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

// Traite l'edition des tableaux
public class PModelTableTab extends ModelTableLog
{
 /**
  * Set to a new ArgsTabTableCellEditor each time column 1's editor is requested, then overwritten
  * with the dialog table's own editor when a BoxEditArgs is created; the delete button relies on
  * that later value.
  */
 public TableCellEditor _argEditor;
//------------------------------------------------------------------------------
 public PModelTableTab(Appl appl)
 {
  super(appl,105);
 }
 
 // Indique si logical appartient a la classe geree
 protected boolean isDataForMe(Logical log)
 {
  // Any other logical, including null, is rejected because instanceof is false for null.
  return (log instanceof PLogTab);
 }

 // Retourne l'edileur de cellule pour la colonne
 public TableCellEditor getColumnCellEditor(int i)
 {
  // Column 1 gets a fresh editor on each call and the field keeps the latest one; every other
  // column gets null, so this model names no specific editor for it.
  if (i==1) return _argEditor=new ArgsTabTableCellEditor();
  else return null;
 }

 // Retourne le rendu de cellule pour la colonne
 public TableCellRenderer getColumnCellRenderer(int column)
 {
  // The editor below extends this same renderer, so the cell looks unchanged while its dialog is
  // open.
  if (column==1) return new PArgsTableCellRenderer();
  else return super.getColumnCellRenderer(column);
 }
//------------------------------------------------------------------------------
 // Editeur de cellule pour Args
 class ArgsTabTableCellEditor extends PArgsTableCellRenderer implements TableCellEditor
 {
  // Permet l'edition les arguments d'une table
  class BoxEditArgs extends BoxDialog
  {
   /**
    * Working copy of the list being edited; setData fills it with a copy, so adding, removing or
    * changing rows here does not touch the cell's own list.
    */
   UtilityListModel _model;
   JTable _tabTable;
   BoxEditArgs(JFrame frm) { super(frm); }
   protected boolean create()
   {
    if (!super.create()) return false;
    setTitle(ResPetri.getString("DLG_TABS_ADD_ARGS_TITLE"));
    
    _model=new UtilityListModel();

    // Creation de la table d'edition
    _tabTable=new JTable(_model);
    // Keeps a keystroke from starting an edit in the dialog table, so its cells are edited only by
    // explicit gestures such as a double click.
    _tabTable.putClientProperty("JTable.autoStartsEdit",Boolean.FALSE);
    ListSelectionModel selMod=_tabTable.getSelectionModel();
    selMod.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // getDefaultEditor looks up String through its superclasses and so returns the editor
    // registered for Object, the class this single column reports; that editor returns typed text
    // as a String, which UtilityListModel.setValueAt wraps.
    _argEditor=_tabTable.getDefaultEditor(String.class);
    
    // Ajout d'un argument
    JButton addBut=new JButton(ResIcon.getIcon("ADD_NEW"));
    addBut.addActionListener(new ActionListener()
    {
     public void actionPerformed(ActionEvent e)
     {
      String add=CvtOptionPane.showInputDialog(BoxEditArgs.this,
       ResPetri.getString("DLG_TABS_ADD_ARGS"),""); // Demande l'argument
      // Cancel returns null, and an empty entry adds nothing.
      if ((add==null)||(add.length()==0)) return;
      
      // Ajoute l'argument dans la liste
      int idx=_tabTable.getSelectedRow();
      // With no row selected the value is appended; otherwise it is inserted before the selected
      // row, e.g. selecting row 2 of [a,b,c] and typing x gives [a,b,x,c].
      if (idx==-1) _model.addData(new FormatLogicals(add));
      else _model.insertData(new FormatLogicals(add),idx);
      // Clearing the selection makes the next add append unless a row is selected again.
      _tabTable.clearSelection();
     }
    });
    addBut.setBorder(BorderFactory.createEmptyBorder());

    // Suppression de l'argument selectionne
    JButton delBut=new JButton(ResIcon.getIcon("REMOVE"));
    delBut.addActionListener(new ActionListener()
    {
     public void actionPerformed(ActionEvent e)
     {
      int idx=_tabTable.getSelectedRow();
      // With no row selected the button only beeps.
      if (idx<0) { Toolkit.getDefaultToolkit().beep(); return; }
      
      // Ends any edit open in the dialog table first, so no pending edit is left on the row being
      // removed.
      _argEditor.cancelCellEditing();
      _model.removeData(idx);
     }
    });
    delBut.setBorder(BorderFactory.createEmptyBorder());
    
    _root.setLayout(new BorderLayout());
    _root.add(new JScrollPane(_tabTable),BorderLayout.CENTER);
    Box but=Box.createHorizontalBox();
    but.add(Box.createGlue());
    but.add(addBut);
    but.add(Box.createRigidArea(new Dimension(10,30)));
    but.add(delBut);
    _root.add(but,BorderLayout.NORTH);
    getContentPane().add(_root);
  	addButtons();  
    setSize(260,200);
    // Modal, so the setVisible(true) in shouldSelectCell blocks until OK, Cancel or closing hides
    // the dialog again.
    setModal(true);

    // En cas de fermeture, ne conserve pas les modifications
    addWindowListener(new WindowAdapter()
    {
     // Closing the window counts as a cancel, so listeners see editingCanceled rather than
     // editingStopped.
     public void windowClosing(WindowEvent e) { fireEditionCanceled(); }
    });
    return true;
   }
   
   // Boutons standards
   public void actionPerformed(ActionEvent event)
   {
    String cmd=event.getActionCommand();
    // OK tells listeners that editing stopped, which lets them fetch the edited list through
    // getCellEditorValue; CANCEL sends a cancel instead. Both then hide the dialog, which ends the
    // blocking show.
    if (cmd=="OK")
    {
     fireEditionStopped();
     setVisible(false);
    }
    else if (cmd=="CANCEL")
    {
     fireEditionCanceled();
     setVisible(false);
    }
   }
  }
//------------------------------------------------------------------------------
  BoxEditArgs _dlg=null;
   
  
  public ArgsTabTableCellEditor() {}

  /**
   * Builds the dialog only on first use, owned by the table's window if that is a JFrame and by
   * none otherwise, then loads the cell's list and places the dialog. The returned component is
   * just the renderer drawn with focus; the dialog itself is shown later by shouldSelectCell.
   */
  public Component getTableCellEditorComponent(JTable table, Object value, 
   boolean isSelected, int row, int column)
  {
   if (_dlg==null) // Dialogue non encore cree
   {
    Window win=SwingUtilities.getWindowAncestor(table);
    JFrame frm=(win instanceof JFrame)?(JFrame)win:null;    
    _dlg=new BoxEditArgs(frm);
   }

   // The cell value is taken to be a List, as column 1 declares in getColumnClass.
   _dlg._model.setData((List)value); // Passe une copie des donnees a editer
   
   // Calcule l'emplacement du dialogue (situe a la postion de la cellule)
   Rectangle rect=table.getCellRect(row,column,false);
   Point pt=new Point(rect.x,rect.y);
   SwingUtilities.convertPointToScreen(pt,table);
   Dimension size=_dlg.getSize();
   // Centres the dialog on the cell, e.g. for a 100x16 cell at screen point (300,200) and a
   // 260x200 dialog, x=300+(100-260)/2=220 and y=200+(16-200)/2=108.
   _dlg.setLocation(pt.x+(rect.width-size.width)/2,
                    pt.y+(rect.height-size.height)/2);    
   return getTableCellRendererComponent(table,value,isSelected,true,row,column);
  }

  /**
   * Only hides the dialog; unlike the OK and close paths it sends no event to listeners.
   */
  public void cancelCellEditing() { if (_dlg!=null) _dlg.setVisible(false); }

  /**
   * Returns false before the first edit has built a dialog, and true afterwards.
   */
  public boolean stopCellEditing() 
  { if (_dlg!=null) { _dlg.setVisible(false); return true; } else return false; }

  /**
   * Returns the dialog model's own list, which is the edited copy rather than the original cell
   * value, or null before any dialog exists.
   */
  public Object getCellEditorValue()
  { if (_dlg!=null) return _dlg._model.getData(); else return null; }

  /**
   * A mouse event starts editing only on a double click; any other event, or null, starts it at
   * once.
   */
  public boolean isCellEditable(EventObject anEvent)
  {
   if ((anEvent instanceof MouseEvent)&&
       (((MouseEvent)anEvent).getClickCount()<2)) return false;
   else return true;
  }

  /**
   * Because the dialog is modal, this call waits until the user ends the edit; it returns false
   * only before any dialog exists.
   */
  public boolean shouldSelectCell(EventObject anEvent)
  {
   if (_dlg!=null) { _dlg.setVisible(true); return true; } else return false;
  }
  
  // Gestion des listeners
  private EventListenerList _listeners = new EventListenerList();
  /**
   * One event, with this editor as its source, is reused for every notification.
   */
  private ChangeEvent _evt=new ChangeEvent(this);

  public void addCellEditorListener(CellEditorListener l) { _listeners.add(CellEditorListener.class, l); }

  public void removeCellEditorListener(CellEditorListener l) { _listeners.remove(CellEditorListener.class, l); }

  protected void fireEditionStopped()
  {
   // EventListenerList stores pairs of listener class and listener, so the loop steps by two and
   // reads the listener at i+1.
   Object[] lists = _listeners.getListenerList();
   // Process the listeners last to first, notifying those
   // that are interested in this event
   for (int i = lists.length-2; i>=0; i-=2)
    ((CellEditorListener)lists[i+1]).editingStopped(_evt);
  }
   
  protected void fireEditionCanceled()
  {
   // Same pairwise walk as above, calling editingCanceled on each listener.
   Object[] lists = _listeners.getListenerList();
   // Process the listeners last to first, notifying those
   // that are interested in this event
   for (int i = lists.length-2; i>=0; i-=2)
    ((CellEditorListener)lists[i+1]).editingCanceled(_evt);
  }
 }
//------------------------------------------------------------------------------
 // Reecriture du modele de la liste
 class UtilityListModel extends AbstractTableModel
 {
  /**
   * Replaced rather than cleared by setData, so a list returned earlier by getData keeps its rows.
   */
  protected ArrayList _data=new ArrayList();
  
  public List getData() { return _data; }
  
  public void setData(List data)
  {
   // Copying leaves the caller's list unchanged, so the cell's Args list stays as it was if the
   // edit is canceled.
   _data=new ArrayList(data);
   fireTableDataChanged();
  }
  
  public int getColumnCount() { return 1; }
  
  public String getColumnName(int column)
  { return ResPetri.getString("DLG_TABS_VALUES"); }
  
  public int getRowCount() { return _data.size(); }

  public Object getValueAt(int rowIndex, int columnIndex)
  { return _data.get(rowIndex); }

  public boolean isCellEditable(int r, int c) { return true; }
  public void setValueAt(Object item, int r, int c)
  {
   // Text from the dialog's editor comes back as a String and is wrapped as a FormatLogicals,
   // matching the rows the add button creates.
   if (item instanceof String) _data.set(r,new FormatLogicals((String)item));
   else if (item instanceof FormatLogicals) _data.set(r,item);
   else assert false;
   fireTableRowsUpdated(r,r);
  }

  public void addData(Object obj)
  {
   int idx=_data.size();
   _data.add(obj);
   // The new row's index is the size before the add, e.g. 3 for a list of three.
   fireTableRowsInserted(idx,idx);
  }

  public void insertData(Object obj, int idx)
  {
   _data.add(idx,obj);
   fireTableRowsInserted(idx,idx);
  }
  
  public void removeData(Object obj)
  {
   // Finds the row by equality through indexOf; an absent object is ignored.
   int idx=_data.indexOf(obj);
   if (idx<0) return;
   removeData(idx);
  }

  public void removeData(int idx)
  {
   fireTableRowsDeleted(idx,idx);
   _data.remove(idx);
  }

  public void changeData(Object obj)
  {
   // Only signals that the row holding obj was updated; the list itself is not changed, and an
   // absent object is ignored.
   int idx=_data.indexOf(obj);
   if (idx<0) return;
   fireTableRowsUpdated(idx,idx);
  }
 }
//------------------------------------------------------------------------------
 // Retourne le nombre de colonnes du tableau
 public int getColumnCount() { return 2; }
 
 // Retourne le nom de la colonne column
 public String getColumnName(int column)
 {
  // Any column outside 0 to 2 is named "Error".
  switch (column)
  {
   case 0: return ResCvt.getString("GLOBAL_NAME");
   case 1: return ResPetri.getString("DLG_TABS_VALUES");
   case 2: return ResCvt.getString("DLG_DATA_CREATION_ORDER");
  }
  return "Error";
 }
 
 // Retourne le type de la colonne
 public Class<?> getColumnClass(int columnIndex)
 {
  switch (columnIndex)
  {
   case 0: return String.class;
   case 1: return List.class;
   case 2: return CvtLong.class;
   default: return Object.class;
  }
 }
 
 // Retourne la largeur de la colonne
 public int getColPreferedSize(int col)
 {
  // Preferred widths for the three known columns; any other column gets 0.
  switch (col)
  {
   case 0: return 20;
   case 1: return 80;
   case 2: return 40;
   default: return 0;
  }
 }

 // Retourne la valeur de la cellule (rowIndex, columnIndex)
 public Object getValueAt(int rowIndex, int columnIndex)
 {
  assert _dataManager!=null;

  Logical log=getLogical(rowIndex);
  assert log!=null;
  // Column 0 shows the ID as text, and column 1 returns the stored Args list itself, which the
  // editor copies before changing it.
  switch (columnIndex)
  {
   case 0: return log.getProperty("ID").toString();
   case 1: return log.getProperty("Args");
   case 2: return log.getProperty("$Create");
  }
  return null;
 }
 
 // Les cellules d'arguments sont editables
 public boolean isCellEditable(int r, int c) { return (c>0)&&(c<=1); }
 
 // Commande de modification de la valeur de la cellule
 public CmdLogModifier getModificationCommand(Object item, Logical log, int c)
   throws GrifException
 {
  assert _dataManager!=null;
  assert log!=null;
  
  // Only column 1 yields a command, which sets item as the new Args property of log; any other
  // column returns null.
  if (c==1)
  {
   Document doc=_appl.getDocument();
   CmdLogChgDataProperty cmd=
    new CmdLogChgDataProperty(doc,log,"Args",item); // Specifie la nouvelle valeur
   return cmd;
  }
  else return null;
 }
//------------------------------------------------------------------------------
}
