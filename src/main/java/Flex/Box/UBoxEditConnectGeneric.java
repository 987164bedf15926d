/*
 * Edits a generic connector block: it adds a file selector, two reorderable lists of LogNode items
 * (amonts and avals) and tabs of variables, constants and resources to the inherited
 * name/ID/description editor. createPanel builds every control, so it must run before copyToCtrl,
 * which loads the public fields into those controls and initialises the tabs. copyFromCtrl reads
 * the controls back, rejects an empty file path, checks the file by building an
 * OGenericContentHelper, and merges the properties of the tabs currently shown into
 * _mapProperties. Choosing a file in the file panel rebuilds that content, refills the three tabs
 * and keeps only the tabs that report differing data.
 */
package Flex.Box;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.LogNode;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Petro.Box.OPanelEditFile2;
import Petro.Box.OPanelEditGenericLogVar;
import Petro.Box.OPanelEditGenericRessources;
import Petro.Doc.OLogBlocRessource;
import Petro.Doc.PetroDoc;
import Petro.Res.ResPetro;
import Petro.Util.GenericPropDefine;
import Petro.Util.OGenericContentHelper;

import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Swing.ArrayListModel;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class UBoxEditConnectGeneric extends BoxEditLogNameIDDesc
{
   /** Other params */
   private CmdArray _otherCmds;

   // File
   public String                  _filePath;               // use by copy to
   /**
    * Created in createPanel as an anonymous subclass whose doNotifyAction reloads the file content
    * and refreshes the tabs.
    */
   private OPanelEditFile2   _filePanel;

   // Components
   public boolean ///////////////// used by copy to
                                  withDetach;
   /**
    * Red bold label whose visibility follows withDetach in copyToCtrl.
    */
   protected JLabel               _withDetachLbl;          // use by copy to

   public List<LogNode> ////////// updated by copy from
                                  amonts;
   /**
    * Titled wrapper holding the amonts list, scrolled, with its up/down bar.
    */
   protected JPanel               _amontsPanel;
   protected JList                _amontsCtrl;             // use by copy to
   protected AbstractButton       _upAmontCtrl;            // use by copy to
   protected AbstractButton       _downAmontCtrl;          // use by copy to

   /**
    * Like amonts, replaced by a new list on each copyFromCtrl, so a list held from an earlier call
    * is not changed.
    */
   public List<LogNode> ////////// updated by copy from
                                  avals;
   protected JPanel               _avalsPanel;
   protected JList                _avalsCtrl;              // use by copy to
   protected AbstractButton       _upAvalCtrl;             // use by copy to
   protected AbstractButton       _downAvalCtrl;           // use by copy to
   
   // Properties
   public Map<String, GenericPropDefine> _mapProperties;

   // Tabs
   private JTabbedPane                          _rootTabbedPane;
   private OPanelEditGenericLogVar         _tabVars;
   private OPanelEditGenericLogVar         _tabCsts;
   private OPanelEditGenericRessources _tabRessources;

   /** Initializer.
    * @param win
    * @return the dialog created. */
   public static UBoxEditConnectGeneric create (Window win)
   {
      UBoxEditConnectGeneric dlg = null;

      // A null win fails both instanceof tests, so it, like any other Window type, falls back to
      // the application frame as parent.
      if (win instanceof JFrame)
         dlg = new UBoxEditConnectGeneric ((JFrame) win);
      else if (win instanceof JDialog)
         dlg = new UBoxEditConnectGeneric ((JDialog) win);
      else
         dlg = new UBoxEditConnectGeneric (Appl.getAppl ().getFrame ());
      
      return dlg;
   }
   
   /** Constructor (use create function).
    * @param parent
    * @see #create(Window)*/
   protected UBoxEditConnectGeneric (JFrame parent)
   {
      super (parent);
      return;
   }

   /** Constructor (use create function).
    * @param parent
    * @see #create(Window)*/
   public UBoxEditConnectGeneric (JDialog parent)
   {
      super (parent);
      return;
   }

   @Override
   public String getJavaHelpID ()
   {
      // Help topic key returned to the inherited help support for this dialog.
      return "Diagramme.Saisie.Bloc.Gen";
   }

   /** Set the other command parameter. */
   public void setOtherCommands (CmdArray otherCmds)
   {
      _otherCmds = otherCmds;
      return;
   }

   /** Update the tabbed pane from content dialog panels.
    * @param rootTabPane the tabbed pane
    * @param tabVars
    * @param tabCsts
    * @param tabRessources */
   public static void updateTabbedPane (JTabbedPane rootTabPane, OPanelEditGenericLogVar tabVars, OPanelEditGenericLogVar tabCsts, OPanelEditGenericRessources tabRessources)
   {
      // Global variables tab
      if (tabVars.hasDiffData ())
      {
         // A tab is appended only when absent, so a tab removed earlier is re-added at the end of
         // the pane rather than at its first position.
         if (rootTabPane.indexOfComponent (tabVars) == -1)
            rootTabPane.addTab (ResCvt.getString ("GLOBAL_VARIABLES"), tabVars);
      }
      else
         rootTabPane.remove (tabVars);

      // Global constants tab
      if (tabCsts.hasDiffData ())
      {
         // A constants tab added here is titled with GLOBAL_CONSTANTS, while createPanel first
         // adds it under GLOBAL_PARAMETERS.
         if (rootTabPane.indexOfComponent (tabCsts) == -1)
            rootTabPane.addTab (ResCvt.getString ("GLOBAL_CONSTANTS"), tabCsts);
      }
      else
         rootTabPane.remove (tabCsts);

      // Global ressources tab
      if (tabRessources.hasDiffData ())
      {
         // The resources tab follows the same rule: present only while hasDiffData is true.
         if (rootTabPane.indexOfComponent (tabRessources) == -1)
            rootTabPane.addTab (ResPetro.getString ("MENU_NET_RESSOURCES"), tabRessources);
      }
      else
         rootTabPane.remove (tabRessources);

      return;
   }
   
   @Override
   protected JComponent createPanel ()
   {
      JComponent headerPanel;
      JPanel lstsPanel;    
      JPanel pane;
      JPanel panelDesc;

      // Local
      headerPanel = super.createPanel ();

      // The anonymous subclass hooks the file panel's notification so that choosing a file
      // immediately refreshes the tabs.
      _filePanel = new OPanelEditFile2 ()
      {
         @Override
         protected void doNotifyAction ()
         {
            String filePath;
            OGenericContentHelper genericContent;
            
            super.doNotifyAction ();

            // Stores the current controls first; among other things this rebuilds _mapProperties
            // from the open tabs, so values already edited there are passed on to the reloaded
            // tabs below.
            copyFromCtrl ();

            // Read content
            filePath     = path;
            genericContent = null;
            try {
               genericContent = new OGenericContentHelper ((PetroDoc) _mng.getDoc (), filePath, null);
               // The second argument is false only when the edited block is an OLogBlocRessource.
               genericContent.build (false, !(_log instanceof OLogBlocRessource));
            } 
            catch (GrifException e) {
               // On a read error all three tabs are reset with null content, and the method
               // returns before updateTabbedPane, so the set of visible tabs stays as it was.
               CvtOptionPane.showErrorDialog (_filePanel, e.getMessage ());
               _tabVars.setProperties (null, _mapProperties);
               _tabCsts.setProperties (null, _mapProperties);
               _tabRessources.setProperties (null, _mapProperties);
               return;
            }
            // Constants, variables and resources all come from the same helper built from the
            // chosen path, and each tab gets the current _mapProperties.
            _tabVars.setProperties (genericContent.getVars (), _mapProperties);
            _tabCsts.setProperties (genericContent.getCsts (), _mapProperties);
            _tabRessources.setProperties (genericContent, _mapProperties);

            // Update tabs
            updateTabbedPane (_rootTabbedPane, _tabVars, _tabCsts, _tabRessources);

            return;
         }
      };

      lstsPanel = createListPanel ();

      _tabVars = new OPanelEditGenericLogVar ();
      _tabVars.doCreate ();

      _tabCsts = new OPanelEditGenericLogVar ();
      _tabCsts.doCreate ();

      _tabRessources = new OPanelEditGenericRessources ();
      _tabRessources.doCreate ();

      _rootTabbedPane = new JTabbedPane ();
      // All four tabs start present; updateTabbedPane later removes the ones without differing
      // data.
      _rootTabbedPane.add (lstsPanel, ResPetro.getString ("DLG_EDIT_CONNECTOR_TOPOLOGY"));
      _rootTabbedPane.add (_tabVars, ResCvt.getString ("GLOBAL_VARIABLES"));
      _rootTabbedPane.add (_tabCsts, ResCvt.getString ("GLOBAL_PARAMETERS"));
      _rootTabbedPane.add (_tabRessources, ResPetro.getString ("MENU_NET_RESSOURCES"));

      panelDesc = createDescPanel();
      
      pane = new CvtJPanel();
      // Asks for a 500 by 400 default size; the grid weights then share out any extra height.
      pane.setPreferredSize (new Dimension (500, 400));
      
      int grdy = 0;
      // Header and file panel have vertical weight 0 and keep their natural height; the
      // description takes 15 and the tabs 100 parts of any extra height.
      pane.add(headerPanel, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100.0, 0.0));
      pane.add(panelDesc, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100.0, 15.0));
      pane.add(_filePanel, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100.0, 0.0));
      pane.add (_rootTabbedPane, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100.0, 100.0));

      return pane;
   }

   /** @return the panel of components list. */
   protected JPanel createListPanel ()
   {
      int y;
      JPanel componentsPanel;

      // The label spans both columns above the two lists, which share the width equally (weights
      // 50 and 50).
      _withDetachLbl = new JLabel (ResPetro.getString ("DLG_EDIT_CONNECTOR_COMPONENTS_CHANGED"));
      _withDetachLbl.setForeground (Color.RED);
      _withDetachLbl.setFont (new Font ("Dialog", Font.BOLD, 12));

      // Components
      _amontsCtrl = new JList (new ArrayListModel ());
      // The two lists are built the same way, each with its own up and down buttons, which are
      // passed on to updateActions by the selection listener.
      _upAmontCtrl = createButton (createUpAction (_amontsCtrl));
      _downAmontCtrl = createButton (createDownAction (_amontsCtrl));
      _amontsPanel = createListPanel (_amontsCtrl, _upAmontCtrl, _downAmontCtrl);
      _amontsCtrl.setToolTipText (ResPetro.getString ("DLG_EDIT_CONNECTOR_AMONTS_TOOLTIP"));
      _amontsPanel.setBorder (BorderFactory.createTitledBorder (ResPetro.getString ("DLG_EDIT_CONNECTOR_AMONTS")));

      _avalsCtrl = new JList (new ArrayListModel ());
      _upAvalCtrl = createButton (createUpAction (_avalsCtrl));
      _downAvalCtrl = createButton (createDownAction (_avalsCtrl));
      _avalsPanel = createListPanel (_avalsCtrl, _upAvalCtrl, _downAvalCtrl);
      _avalsCtrl.setToolTipText (ResPetro.getString ("DLG_EDIT_CONNECTOR_AVALS_TOOLTIP"));
      _avalsPanel.setBorder (BorderFactory.createTitledBorder (ResPetro.getString ("DLG_EDIT_CONNECTOR_AVALS")));

      y = 0;
      componentsPanel = new CvtJPanel ();
      componentsPanel.add (_withDetachLbl, new GBC (0, y++, 2, 1).setFill (GBC.HORIZONTAL).setWeight (100, 0).setInsets (5, 2, 5, 2).setAnchor (GBC.WEST));
      componentsPanel.add (_amontsPanel, new GBC (0, y).setFill (GBC.BOTH).setWeight (50, 100).setInsets (5, 2, 5, 2).setAnchor (GBC.WEST));
      componentsPanel.add (_avalsPanel, new GBC (1, y++).setFill (GBC.BOTH).setWeight (50, 100).setInsets (5, 2, 5, 2).setAnchor (GBC.WEST));

      return componentsPanel;
   }

   /** @return the panel holding a list and its up/down buttons. */
   protected JPanel createListPanel (JList lstCtrl, AbstractButton up, AbstractButton down)
   {
      JPanel panelCtrl;
      
      lstCtrl.setCellRenderer (new DefaultListCellRenderer ()
         {
            @Override
            public Component getListCellRendererComponent (JList<? > list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
               JLabel lbl;
               LogNode node;

               // The inherited renderer supplies colours and selection state; only the text is
               // replaced by the node's displayed name, so every list element must be a LogNode or
               // the cast fails.
               lbl = (JLabel) super.getListCellRendererComponent (list, value, index, isSelected, cellHasFocus);
               node = (LogNode) value;
               lbl.setText (node.getDisplayedName ());
               return lbl;
            }
         });
      lstCtrl.addListSelectionListener (new ListSelectionListener ()
         {
            @Override
            public void valueChanged (ListSelectionEvent e)
            {
               // Re-evaluates the button states on each selection change, so the buttons follow
               // the selected row.
               updateActions (lstCtrl, up, down);
               return;
            }
         });
      lstCtrl.setBorder (BorderFactory.createEmptyBorder ());

      panelCtrl = new CvtJPanel ();
      panelCtrl.add (createButtonBar (up, down), new GBC (0, 0).setFill (GBC.NONE).setWeight (0, 0).setInsets (5, 2, 5, 2).setAnchor (GBC.NORTHEAST));
      // Only the list row has default constraints so that it takes the remaining space below the
      // right-aligned button bar.
      panelCtrl.add (new JScrollPane (lstCtrl), new GBC (0, 1).setFill (GBC.BOTH));

      return panelCtrl;
   }

   /** @return the button bar.
    * @param up
    * @param down */
   protected Container createButtonBar (AbstractButton up, AbstractButton down)
   {
      JToolBar bar;

      bar = new JToolBar ();
      // A fixed, non-floating bar; GridBagLayout replaces the toolbar's default layout so the
      // constraints below apply.
      bar.setFloatable (false);
      bar.setRollover (true);
      bar.setLayout (new GridBagLayout ());
      int x, y;
      x = 0;
      y = 0;
      GBC constraint = new GBC (x, y).setAnchor (GBC.WEST).setFill (GBC.NONE).setWeight (0, 0).setInsets (0, 1, 0, 1);
      // x++ places up in column 0 and down in column 1 while reusing the same constraint object.
      bar.add (up, constraint.setGridX (x++));
      bar.add (down, constraint.setGridX (x++));
      return bar;
   }

   /** @return a button.
    * @param action the action or null.
    * @see ApplFrame#getIconSize() */
   private AbstractButton createButton (GrifAbstractAction action)
   {
      // Returns null for a null action; the actions built in this class are never null.
      if (action == null)
         return null;
      AbstractButton but = action.createButton ();
      but.setHideActionText (true);
      // The text and tooltip are cleared so that only the icon is shown, sized to the application
      // icon size.
      but.setToolTipText ((String) null);
      but.setSize (ApplFrame.getIconSize (), ApplFrame.getIconSize ());
      return but;
   }

   /** @return the up action. */
   protected GrifAbstractAction createUpAction (JList lstCtrl)
   {
      return new GrifAbstractAction ("GLOBAL_UP", ResIcon.getIcon ("Global.Up"))
         {
            @Override
            public void actionPerformed (ActionEvent e)
            {
               int index;
               ArrayListModel model;

               index = lstCtrl.getSelectedIndex ();
               model = (ArrayListModel) lstCtrl.getModel ();
               // Moves the selected row one place toward the top through the model's down method,
               // then selects index - 1 so the selection follows it; for example row 3 becomes row
               // 2. updateActions disables this button at row 0 or with no selection, so the index
               // is not negative here.
               model.down (index);
               lstCtrl.setSelectedIndex (index - 1);
               return;
            }
         };
   }

   /** @return the down action. */
   protected GrifAbstractAction createDownAction (JList lstCtrl)
   {
      return new GrifAbstractAction ("GLOBAL_DOWN", ResIcon.getIcon ("Global.Down"))
         {
            @Override
            public void actionPerformed (ActionEvent e)
            {
               int index;
               ArrayListModel model;

               index = lstCtrl.getSelectedIndex ();
               model = (ArrayListModel) lstCtrl.getModel ();
               // Mirror of the up action: the model's up method moves the row toward the bottom
               // and the selection goes to index + 1; the button is disabled on the last row.
               model.up (index);
               lstCtrl.setSelectedIndex (index + 1);
               return;
            }
         };
   }

   /** Update the action enabled state.
    * @param lstCtrl
    * @param up
    * @param down */
   protected void updateActions (JList lstCtrl, AbstractButton up, AbstractButton down)
   {
      int i;
      
      // Both buttons start enabled and are switched off case by case. With 4 rows, selection 0
      // disables up, selection 3 disables down, selection 1 or 2 leaves both on; with a single row
      // both are off, as they are with no selection (index -1).
      up.setEnabled (true);
      down.setEnabled (true);

      i = lstCtrl.getSelectedIndex ();
      if (i < 0)
      {
         up.setEnabled (false);
         down.setEnabled (false);
      }
      else
      {
         if (i == 0)
            up.setEnabled (false);
         if (i == lstCtrl.getModel ().getSize () - 1)
            down.setEnabled (false);
      }

      return;
   }

   /** Copy the model to control. */
   @Override
   protected void copyToCtrl ()
   {
      ArrayListModel lstModel;

      super.copyToCtrl ();

      lstModel = (ArrayListModel) _amontsCtrl.getModel ();
      // The list models take amonts and avals as they stand; the selection is then cleared, so
      // both pairs of buttons start disabled.
      lstModel.setList (amonts);
      _amontsCtrl.revalidate ();
      _amontsCtrl.clearSelection ();
      updateActions (_amontsCtrl, _upAmontCtrl, _downAmontCtrl);

      lstModel = (ArrayListModel) _avalsCtrl.getModel ();
      lstModel.setList (avals);
      _avalsCtrl.revalidate ();
      _avalsCtrl.clearSelection ();
      updateActions (_avalsCtrl, _upAvalCtrl, _downAvalCtrl);

      _withDetachLbl.setVisible (withDetach);

      // Each variable tab gets its own distinct number (100 or 101) besides the manager, block and
      // extra commands.
      _tabVars.init (_mng, _log, 100, _otherCmds);
      _tabCsts.init (_mng, _log, 101, _otherCmds);
      
      _tabRessources.init (_mng, _log, _otherCmds);

      // The path must be set on the file panel before its copyToCtrl so that the panel shows it.
      _filePanel.path = _filePath;

      _filePanel.copyToCtrl ();

      return;
   }

   /** Copy the controls to the model. */
   @Override
   protected void copyFromCtrl () throws DialogException
   {
      ArrayListModel lstModel;
      
      super.copyFromCtrl ();

      // The file panel stores its edits first, so _filePath receives the path currently entered.
      _filePanel.copyFromCtrl ();
      
      _filePath = _filePanel.path;
      // A null or empty path aborts with a DialogException tied to the file panel, before the
      // lists or properties are changed.
      if ((_filePath == null) || (_filePath.isEmpty ()))
         throw new DialogException (ResCvt.msgFormat ("DLG_MSG_FILE_OPEN_ERROR_NOTFOUND_MF", _filePath), _filePanel);

      // The lists are copied into new ArrayList instances rather than kept as the model's lists.
      amonts = new ArrayList<> ();
      lstModel = (ArrayListModel) _amontsCtrl.getModel ();
      amonts.addAll (lstModel.getList ());

      avals = new ArrayList<> ();
      lstModel = (ArrayListModel) _avalsCtrl.getModel ();
      avals.addAll (lstModel.getList ());
      
      // Check content
      OGenericContentHelper genericContent;
      try {
         genericContent = new OGenericContentHelper ((PetroDoc) _mng.getDoc (), _filePath, null);
         // Builds the content only to check that it can be read; a GrifException becomes a
         // DialogException on the file panel and leaves _mapProperties unchanged.
         genericContent.build (false, !(_log instanceof OLogBlocRessource));
      } 
      catch (GrifException e) {
         throw new DialogException (e.getMessage (), _filePanel);
      }

      // Copy the properties
      Component       oldSelection = _rootTabbedPane.getSelectedComponent ();
      
      _mapProperties = new HashMap<> ();
      
         // variables
      boolean withVars = (_rootTabbedPane.indexOfComponent (_tabVars) != -1);
      if (withVars)
      {
         _rootTabbedPane.setSelectedComponent (_tabVars);
         _mapProperties.putAll (_tabVars.getProperties ());
      }
      
         // csts
      boolean withCsts    = (_rootTabbedPane.indexOfComponent (_tabCsts) != -1);
      if (withCsts)
      {
         _rootTabbedPane.setSelectedComponent (_tabCsts);
         _mapProperties.putAll (_tabCsts.getProperties ());
      }
      
         // ressources
      boolean withRessources = (_rootTabbedPane.indexOfComponent (_tabRessources) != -1);
      if (withRessources)
      {
         _rootTabbedPane.setSelectedComponent (_tabRessources);
         _mapProperties.putAll (_tabRessources.getProperties ());
      }
      
      if (oldSelection != null)
         _rootTabbedPane.setSelectedComponent (oldSelection);

      return;
   }
}
