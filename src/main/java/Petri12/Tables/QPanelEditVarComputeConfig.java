/*
 * Restricts the variable panel to variables whose column 15 reads true and adds a dialog to
 * configure how each one is computed. doCreate installs the filter and the help ID after the
 * inherited setup. Add and type-switch actions are removed by returning null. A double click on a
 * non-editable cell opens a compute-configuration command for that variable.
 */
package Petri12.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Help.CvtHelp;

import Petri12.Cmd.QCmdConfigVarCompute;
import Petri12.Doc.QLogVar;

import Util.Swing.Table.Filter.ProxyRowFilter;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.RowFilter;
import javax.swing.SwingUtilities;

public class QPanelEditVarComputeConfig extends QPanelEditVar{


    public QPanelEditVarComputeConfig(Appl appl){
        super(appl);
    }

    @Override
    public void doCreate() {
        super.doCreate();
        //on ne travaille qu'avec les variables observées (colonne 15)
        hideUser();
        // The regex filter keeps rows whose column 15 text contains "true", the string value of
        // Boolean.TRUE.
        getTable().setDevRowFilter(new ProxyRowFilter<QLogVar>(RowFilter.regexFilter(String.valueOf(Boolean.TRUE), 15), 15));
        CvtHelp.setHelpID(this,"etatstat.EtatStat.configuration");
    }

    protected void createModelLog(){
        m_modelLog = new QModelTableVarCompute(m_appl);
    }

    /**
     * Boolean cells are editable in this panel.
     */
    protected boolean isBoolEditable(){
        return true;
    }


    /**
     * Returns null, so no add action is created here.
     */
    protected GrifAbstractAction createAddAction(){
        return null;
    }

    /**
     * Both type-switch factories return null; updateActions checks ACTION_SWITCH_TYPE for null
     * before using it.
     */
    protected GrifAbstractAction change2ParameterAction(){
        return null;
    }
    protected GrifAbstractAction change2VariableAction(){
        return null;
    }
    
    
    //_____________________________________________________________________________
    protected void doubleClicData(final MouseEvent e){
        final Point pt = new Point(e.getX(), e.getY());
        final int row = getTable().convertRowIndexToModel(getTable().rowAtPoint(pt));
        final int col = getTable().convertColumnIndexToModel(getTable().columnAtPoint(pt));
        // Editable cells are left to the table's own editor, so a double click only opens the
        // configuration dialog on read-only cells.
        if (m_modelLog.isCellEditable(row, col))
                //on ne réagit que sur un doubleInput pas sur l'edition des cases :)
            return;

        final QLogVar var=(QLogVar)m_modelLog.getLogical(row);
        final Window window=(Window) SwingUtilities.getAncestorOfClass(Window.class, this);

        // One command is created for the clicked variable, owned by its enclosing window and
        // registered for undo after it runs.
        final QCmdConfigVarCompute cmd= new QCmdConfigVarCompute(m_appl.getDocument(), var, window);
        cmd.firstdo();
        m_appl.getDocument().addCommandUndo(cmd);
   }
}
