package Cvt.Att.Box;

import Cvt.Att.AttConstraint;
import Cvt.Att.AttEvaluateHelper;
import Cvt.Att.Attribut;
import Cvt.Att.Tables.AttValuesTableCellEditor;
import Cvt.Box.BoxDialogEXPanel;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.AssocValue;
import Cvt.Logical.AssocValues;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.TableModelWithDataManager;
import Cvt.Util.Swing.table.CvtJXTable;

import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;
import Util.Swing.GBC;
import Util.Swing.Table.CvtDefaultTableModel;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Panel d'edition des valeurs d'un objet.
 */
public class PanelEditAttValues extends BoxDialogEXPanel
{
    private DataManager _mng; // Le gestionnaire;
    private CmdArray _cmds;
    /**
     * The attributes are ordered by name, so the rows appear in alphabetical order.
     */
    private Set<Attribut> _attSet = new TreeSet<Attribut>(new LogComparatorName());
    private CvtJXTable _attributsCtrl; // Les attributs graphiques
    private EditAttValuesTableModel _model; // La table des attributs

    private transient AssocValues _attValues; // Valeurs des attributs globaux

    private static final Font ATT_VALUE_FONT = new Font("Dialog", Font.PLAIN, 12);
    private static final Font ATT_NAME_FONT = new Font("Dialog", Font.BOLD, 12);


    /**
     * Initialise le panel de saisie des valeurs d'attributs globaux.
     * @param mng Le data manager
     * @param cmds Les commandes utilisees pour verifier la syntaxe des valeurs
     * @param atts Les attributs a editer
     * @param attValues Les valeurs des attributs globaux
     */
    public void init(DataManager mng, CmdArray cmds, Collection<Attribut> atts, AssocValues attValues)
    {
        this._mng = mng;
        this._cmds = cmds;
        // Replaces any earlier set instead of adding to it, so calling init again does not keep
        // attributes from a previous call.
        this._attSet = new TreeSet<Attribut>(new LogComparatorName());
        this._attSet.addAll(atts);
        this._attValues = attValues;
    }

    @Override
    public void doCreate()
    {
        // Edition des valeurs des attributs globaux
        this._model = new EditAttValuesTableModel();
        this._attributsCtrl = new CvtJXTable()
        {
            @Override
            public TableCellEditor getCellEditor(int row, int column)
            {
                // The column is mapped to the model because the user may have reordered the view
                // columns.
                int realCol = convertColumnIndexToModel(column);

                if (realCol == EditAttValuesTableModel.VALUE_IDX) // Edition de la valeur
                {
                    TableModelWithDataManager model = ((TableModelWithDataManager)this.getModel());
                    // The row is converted to the model index because sorting can make view rows
                    // differ from model rows.
                    Attribut att = (Attribut)model.getValueAt(this.convertRowIndexToModel(row), EditAttValuesTableModel.ATT_IDX); // L'attribut concerne
                    return AttValuesTableCellEditor.getDelegateEditor(model, att, column);
                }
                else // Edition du nom de l'attribut
                {
                    return super.getCellEditor(row, column);
                }
            }

            @Override
            public TableCellRenderer getCellRenderer(int row, int col)
            {
                // A new renderer is created on every call to getCellRenderer.
                return new AttValRenderer();
            };
        };
        this._attributsCtrl.setModel(this._model);
        this._attributsCtrl.setRowHeight(23);

        JScrollPane scrollLog = new JScrollPane(this._attributsCtrl);
        scrollLog.setPreferredSize(new Dimension(250, 100));
        this.add(scrollLog,
                new GBC(0, 0)
                .setFill(GridBagConstraints.BOTH));
    }

    @Override
    public void copyToCtrl()
    {
        // Edition des valeurs des attributs globaux
        this._model.populate(this._attSet, this._attValues);
    }

    @Override
    public void copyFromCtrl()
        throws DialogException
    {
        // Ends any edit in progress so that the value being typed reaches the model before it is
        // checked.
        this._attributsCtrl.fireEditingStopped(); // Force la fin de monde editor

        // On verifie qu'il n'y a pas d'erreurs dans les attributs globaux
        String attValueStr;
        Attribut att;
        Attribut.AttDomain domain;
        AttConstraint constraint;
        boolean syntaxOK;

        // Rows are checked in order and the first one with an error stops the loop. The syntax is
        // checked first, and the constraint is checked only on a value that parses.
        for(int rowIdx=0; rowIdx<this._model.getRowCount(); rowIdx++)
        {
            // L'attribut et la valeur donnee
            att = (Attribut)this._model.getValueAt(rowIdx, EditAttValuesTableModel.ATT_IDX);
            // String.valueOf turns a null cell into the string "null" rather than failing.
            attValueStr = String.valueOf(this._model.getValueAt(rowIdx, EditAttValuesTableModel.VALUE_IDX));

            // On verifie si on a une expression valide
            domain = (Attribut.AttDomain)att.getProperty("Domain");
            GRIFMessages errors = new GRIFMessages();
            try
            {
                syntaxOK = domain.getEvaluateHelper().verifySyntax(this._mng, this._cmds, true, attValueStr);
            }
            catch(GrifException e)
            {
                errors.addException(e);
                syntaxOK = false;
            }

            if (!syntaxOK)
            {
                // Message d'erreur
                StringBuilder sb = new StringBuilder();
                sb.append(ResCvt.getString("GLOBAL_LINE")); // Nous souhaitons afficher le numero de la ligne
                sb.append(":");
                // Row numbers shown to the user start at 1.
                sb.append(String.valueOf(rowIdx+1)); // +1 => Ne pas partir de zero
                sb.append("\n");
                sb.append(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
                sb.append(":");
                sb.append(attValueStr);

                errors.addError(sb.toString());
                throw new DialogException(errors, this._attributsCtrl);
            }

            // On verifie si on a une valeur valide
            constraint = (AttConstraint)att.getProperty("Constraint");
            if (constraint != null)
            {
                boolean match = false;
                try
                {
                    AttEvaluateHelper helper = domain.getEvaluateHelper();
                    Object attValue = helper.evaluate(this._mng, attValueStr);
                    match = constraint.match(attValue);
                }
                catch(GrifException e)
                {
                    throw new DialogException(e, this._attributsCtrl);
                }

                // A value that evaluates but falls outside the constraint is reported together
                // with the constraint's text.
                if (!match)
                    throw new DialogException(ResCvt.msgFormat("DLG_ATTRIBUT_CONSTRAINT_VERIFY", constraint.toString(), attValueStr.toString()), this._attributsCtrl);
            }
        }
    }

    @Override
    public void onCancel()
    {
        this._attributsCtrl.fireEditingCanceled(); // Force la fin de monde editor

        super.onCancel();
    }


    /**
     * Le renderu pour le tableau des donnees.
     */
    private class AttValRenderer extends CvtTableCellRenderer
    {
        @Override
        protected String getToolTipText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
        {
            StringBuilder sb = new StringBuilder();

            Attribut att = (Attribut)table.getModel().getValueAt(table.convertRowIndexToModel(tableRow), EditAttValuesTableModel.ATT_IDX);
            // Returns an empty tooltip when there is no attribute on the row.
            if (att == null) return sb.toString();

            if (tableColumn == EditAttValuesTableModel.ATT_IDX) // Colonne des attributs => description de l'attribut
            {
                sb.append(att.getProperty("Desc")); // Description
                AttConstraint constraint = (AttConstraint)att.getProperty("Constraint"); // Contrainte
                if (constraint != null)
                {
                    sb.append("\n");
                    sb.append(constraint.toString());
                }
            }
            else // Colonne des valeurs => affiche la valeur de l'attribut
            {
                sb.append(value);
            }

            return sb.toString();
        }

        @Override
        protected void setPersonalisedComponent(JTable table, Component comp, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
        {
            super.setPersonalisedComponent(table, comp, value, isSelected, hasFocus, tableRow, tableColumn);

            // Mise en forme
            int realCol = table.convertColumnIndexToModel(tableColumn);
            if (realCol == EditAttValuesTableModel.VALUE_IDX)
            {
                comp.setFont(PanelEditAttValues.ATT_VALUE_FONT);
            }
            else
            {
                comp.setFont(PanelEditAttValues.ATT_NAME_FONT);
            }

            JLabel label = (JLabel)comp;
            Border outsideBorder = label.getBorder();
            // Adds a 3-pixel left margin inside the existing border instead of replacing that
            // border.
            Border insideBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0); // Ajoute une marge a gauche
            ((JLabel)comp).setBorder(BorderFactory.createCompoundBorder(outsideBorder, insideBorder));
        }
    }


    /**
     * Le table model pour editer les donnees de l'objet.
     */
    private class EditAttValuesTableModel extends CvtDefaultTableModel implements TableModelWithDataManager
    {
        private static final int ATT_IDX = 0; // Les index des differentes colonnes
        private static final int VALUE_IDX = 1;

        /**
         * Constructeur.
         */
        public EditAttValuesTableModel()
        {
            super();

            this.addColumn(ResCvt.getString("GLOBAL_ATTRIBUT"), null);
            this.addColumn(ResCvt.getString("GLOBAL_VALUE"), null);
        }

        @Override
        public boolean isCellEditable(int row, int column)
        {
            // Only the value column can be edited; the attribute column shows the attribute only.
            return column == EditAttValuesTableModel.VALUE_IDX;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            if (columnIndex == EditAttValuesTableModel.ATT_IDX) return Attribut.class;
            else return String.class;
        }

        @Override
        public DataManager getDataManager()
        {
            return PanelEditAttValues.this._mng;
        }

        @Override
        public Logical getLogical(int rawIdx)
        {
            // Rows here are attributes with their values, not Logical objects, so there is nothing
            // to return.
            return null;
        }

        @Override
        public int indexOf(Logical log)
        {
            return 0;
        }

        /**
         * Remplit la table de donnees avec les donnees proposees.
         * @param atts Les attributs affiches
         * @param values Les valeurs des attributs
         */
        public void populate(Set<Attribut> atts, AssocValues values)
        {
            List<Object> newRow;

            this.clearRows();
            for(Attribut attribut:atts)
            {
                Object[] row = new Object[2];

                // On ajoute l'attribut
                row[EditAttValuesTableModel.ATT_IDX] = attribut;

                // On ajoute la valeur pour l'objet
                AssocValue attValue = values.get(attribut);
                String value;

                // A missing value or a null value both give an empty cell.
                if (attValue != null)
                {
                    Object currentValue = attValue.getProperty("value");
                    if (currentValue != null)
                    {
                        value = currentValue.toString();
                    }
                    else
                    {
                        value = "";
                    }
                }
                else
                {
                    value = "";
                }

                row[EditAttValuesTableModel.VALUE_IDX] = value;

                // On ajoute la ligne a la table
                newRow = Arrays.asList(row);
                this.addRow(newRow);
            }

            this.fireTableDataChanged();
        }

    }


    /**
     * Ajoute un nouvel attribut a la table.
     * @param attr L'attribut a ajouter.
     */
    public void addNewValue(Attribut attr)
    {
        // The new row is appended at the end of the table rather than in name order, until
        // populate rebuilds the table from _attSet.
        this._model.addRow(attr, "");
        this._attSet.add(attr);
    }


    /**
     * Renvoie les valeurs saisies.
     */
    public Map<Attribut, String> getValues()
    {
        Map<Attribut, String> map = new HashMap<Attribut, String>();
        // Reads through the table view, so view rows are used; a null cell is stored as the string
        // "null".
        for(int row=0; row<this._attributsCtrl.getRowCount(); row++)
        {
            Attribut att = (Attribut)this._attributsCtrl.getValueAt(row, this._attributsCtrl.convertColumnIndexToView(EditAttValuesTableModel.ATT_IDX));
            String value = String.valueOf(this._attributsCtrl.getValueAt(row, this._attributsCtrl.convertColumnIndexToView(EditAttValuesTableModel.VALUE_IDX)));
            map.put(att, value);
        }

        return map;
    }
}
