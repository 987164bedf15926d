/*
 * Swing panel listing the actions of the application's compute manager in a table, with an action
 * button bar above it. It reacts to language changes, to changes of compute options and to compute
 * driver events. doCreate builds the table, the button bar and the action panel. register must
 * come afterwards, because it hands the compute manager to the action panel and table model
 * created there and subscribes both panel and model as compute listeners. Status events update
 * button state, can show or hide the compute frame, and can open results on the event thread.
 */
package Computation.Ihm;

import Computation.ComputeDriver;
import Computation.ComputeDriverListener;
import Computation.ComputeManager;
import Computation.ResultDisplayableAction;
import Computation.ResultDisplayer;

import Cvt.Appl;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.CvtJXTablePanel;

import Util.Action.Action;
import Util.Appl.Option.OptionToolsInterface;
import Util.Appl.Option.OptionsToolsListener;
import Util.LanguageChangeListener;
import Util.Logging.Loggeur;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJScrollPane;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;

import java.awt.EventQueue;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ComputeManagerPanel extends CvtJXTablePanel implements LanguageChangeListener, ComputeDriverListener
{
 
  private Appl _appl;
  private ComputeManager _computeManager;
  
  private JPanel _buttonsPanel;
  
  private ComputeManagerActionPanel _actionPanel;

  public ComputeManagerPanel(Appl appl)
  {
    _appl = appl;    
    setIcon(ResIcon.getIcon("COMPUTE_MANAGER"));
  }
  
  public void register()
  {
    _appl.addLggChgListener(this);
    // Only a change to one of these five Compute options repaints the button bar; any other option
    // change is ignored.
    _appl.getApplOptions().addOptionsToolsListener(new OptionsToolsListener() {
      @Override
      public void optionChanged(OptionToolsInterface oldOpt, OptionToolsInterface newOpt)
      {
        boolean optionCompute = false;
        optionCompute |= OptionToolsInterface.concernProperty(oldOpt, newOpt, "Compute", "CPUAllowed");
        optionCompute |= OptionToolsInterface.concernProperty(oldOpt, newOpt, "Compute", "UseDefaultCA");
        optionCompute |= OptionToolsInterface.concernProperty(oldOpt, newOpt, "Compute", "AutoOpenResults");
        optionCompute |= OptionToolsInterface.concernProperty(oldOpt, newOpt, "Compute", "AlwaisVisible");
        optionCompute |= OptionToolsInterface.concernProperty(oldOpt, newOpt, "Compute", "HideOnFinish");
        if (!optionCompute) return;
        
        _buttonsPanel.repaint();
      }
    });
    _computeManager = _appl.getComputeManager();
    _actionPanel.setComputeManager(_computeManager);
    getModel().setComputeManager(_computeManager);
    // Both the panel and its table model are registered, so each receives the compute manager's
    // events.
    _computeManager.addComputeListener(this);
    _computeManager.addComputeListener(getModel());
  }

  @Override
  public ComputeManagerTable getTable()
  {
    return (ComputeManagerTable) super.getTable();
  }
  
  @Override
  public ComputeManagerTableModel getModel()
  {
    return (ComputeManagerTableModel) getTable().getModel();
  }
  
  @Override
  public void doCreate()
  {
    ComputeManagerTableModel model = new ComputeManagerTableModel();
    final ComputeManagerTable tableLog = new ComputeManagerTable(model);
    // Users can select several rows, possibly non-contiguous, but only whole rows, as set just
    // below.
    tableLog.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    tableLog.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

      @Override
      public void valueChanged(ListSelectionEvent e)
      {
        // Intermediate events during a drag are skipped so the action panel recomputes once the
        // selection settles.
        if (e.getValueIsAdjusting()) return;
        
        _actionPanel.selectionChanged();
      }
    });
    tableLog.setCellSelectionEnabled(false);
    tableLog.setColumnSelectionAllowed(false);
    tableLog.setRowSelectionAllowed(true);
    setTable(tableLog);
    
   _buttonsPanel = new CvtJPanel();
   _buttonsPanel.setBorder(new EmptyBorder(0,0,0,0));

   // The action panel keeps the table and the bar so it can read the selection and rebuild
   // buttons.
   _actionPanel =  new ComputeManagerActionPanel(tableLog, _buttonsPanel);
   _buttonsPanel.add(_actionPanel.createButtonsPanel(), new GBC(0,0).setFill(GBC.HORIZONTAL).setInsets(2,0,0,0));
   
   // _y is the row counter of the inherited layout; the button row takes no extra height and the
   // table below gets all remaining space.
   add(_buttonsPanel,    new GBC(0, _y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setAnchor(GBC.NORTH).setInsets(0));   
   add(new CvtJScrollPane(getTable()),  new GBC(0, _y++).setFill(GBC.BOTH).setWeight(100, 100).setAnchor(GBC.NORTH).setInsets(0));   
   super.doCreate();
  }
  
  /**
   * Remembered so refreshUI can reapply it after the button bar is rebuilt.
   */
  private boolean _displayOrderButton = true;
  public void setVisibleOrderButton(boolean displayOrderButton)
  {
    _displayOrderButton = displayOrderButton;
    _actionPanel.setVisibleOrderButton(displayOrderButton);
  }

  @Override
  public void refreshUI()
  {
    ComputeManagerTableModel model = getModel();
    model.refreshUI();
    // The model is refreshed and a structure change fired before the table reinitialises its
    // column model.
    model.fireTableStructureChanged();

    ComputeManagerTable table = getTable();
    table.initColumnModel();

    _actionPanel.refreshUI();
    // The bar is emptied and filled with a freshly created button panel, then revalidated to lay
    // it out again.
    _buttonsPanel.removeAll();
    _buttonsPanel.add(_actionPanel.createButtonsPanel(), new GBC(0,0).setFill(GBC.HORIZONTAL).setInsets(2,0,0,0));
    _buttonsPanel.revalidate();

    _actionPanel.setVisibleOrderButton(_displayOrderButton);

  }

  @Override
  public void statusChanged(final Action action, ComputeDriver.ActionInfo infos)
  {
    _actionPanel.selectionChanged(action, infos.status);
    
    repaint();
    
    // On a newly added action the compute frame is shown if it is set always visible or computes
    // are frozen; when frozen, a localized message also tells the user.
    if ((infos.status == ComputeDriver.ActionStatus.ADDED) && 
        (_computeManager.getAlwaisVisible() ||
         _computeManager.isFrozen()))
    {
      _appl.displayFrame("DLG_COMPUTE_TITLE");
      if (_computeManager.isFrozen())
      {
        CvtOptionPane.showMessageDialog(this, ResCvt.getString("DLG_COMPUTE_ADD_ON_FREEZE"));
      }
    }
    else if ((infos.status == ComputeDriver.ActionStatus.FINISHED) || (infos.status == ComputeDriver.ActionStatus.FAILED))
    {
      // Results open automatically only for actions that provide a displayer and only if that
      // displayer accepts the final status.
      if (_computeManager.getAutoOpenResults() &&
          (action instanceof ResultDisplayableAction))
      {
        final ResultDisplayer displayer = ((ResultDisplayableAction) action).getResultDisplayer();
        if (displayer != null && displayer.isDisplayable(action, infos.status))
        {
          // Display is deferred to the event dispatch thread; any exception is logged instead of
          // escaping the runnable.
          EventQueue.invokeLater(new Runnable() {
            @Override
            public void run()
            {
          try
          {
            displayer.showResult(Appl.getAppl().getFrame(), action);
          } 
          catch (Exception e)
          {
            Loggeur.log(e);
          }
            }
          });            
        }
      }
      // Runs for both finished and failed actions, whether or not results opened: the frame is
      // hidden once hide-on-finish is set and no action is still running.
      if (_computeManager.getHideOnFinish() && (_computeManager.getNbRunningActions() == 0))
      {
        _appl.displayFrame("DLG_COMPUTE_TITLE", false);
      }
    }
  }

  
  @Override
  public void computesFrozen()
  {
    // Freezing disables the action panel and unfreezing enables it again.
    _actionPanel.setEnabled(false, true);
  }

  @Override
  public void computesUnFrozen()
  {
    _actionPanel.setEnabled(true, true);
  }

  @Override
  public void actionProgress(Action action, ComputeDriver.ActionInfo infos)
  {
    // Progress events refresh the suspend and resume controls for the action's current status.
    _actionPanel.refreshSuspend(action, infos.status);
    _actionPanel.refreshResume(action, infos.status);
    repaint();
  }
}
