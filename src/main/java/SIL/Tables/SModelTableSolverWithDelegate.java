package SIL.Tables;

import Bool.BooleanReference;
import Bool.Law.ArlLawTableCellEditor;

import Cvt.Appl;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Law.Law;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogDelegateInterface;
import Cvt.TableLog.ModelTableLogUtils;
import Cvt.TableLog.ModelTableLogWithDelegates;

import SIL.BDD.BDDTableModel;
import SIL.Doc.LawType;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentSolver;
import SIL.Doc.SManager;
import SIL.Res.ResSIL;
import SIL.Tables.delegates.SModelTableAbsDelegate;
import SIL.Tables.delegates.SModelTableAdvParamDelegate;
import SIL.Tables.delegates.SModelTableIdentificationDelegate;
import SIL.Tables.delegates.SModelTableMTTRDelegate;
import SIL.Tables.delegates.SModelTableSolverSimpleDelegate;
import SIL.Tables.delegates.SModelTableTestDelegate;

import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.TableCellEditor;

/**
 * Modele de la table des solveurs tous mode confondus.
 */

public class SModelTableSolverWithDelegate extends
        SModelTableComponentWithDelegatesAbstract implements BDDTableModel {

    public static final int TYPE_SOLVER = 2;

    public SModelTableSolverWithDelegate(Appl appl) {
        super(appl);
    }

    /**
     * Registration order defines the global column layout and the code order used by
     * getColumnIndex and getColumnSetOrder, so inserting or moving a delegate shifts every later
     * column index.
     */
    protected void addDelegates() {
        super.addDelegates();
        addDelegate("TABLEMODEL_TEST_TYPE", new SModelTableTestTypeDelegate(this));
        addDelegate("TABLEMODEL_KEY_SIMPLE_SOLVER", new SModelTableSolverSimpleDelegate(this));
        // Test columns are only editable when the dangerous-mode law is TPC, on top of the
        // delegate's own rules.
        addDelegate("TABLEMODEL_KEY_TEST", new SModelTableTestDelegate(this, false) {
            public boolean isCellEditable(int row, int col) {
                Logical log = getLogical(row);

                LawType lawType = (LawType) log.getProperty("LawType");
                return (lawType == LawType.TPC) && super.isCellEditable(row, col);
            }
        });
        // MTTR columns stay visible when disabled instead of being hidden.
        addDelegate("TABLEMODEL_KEY_MTTR", new SModelTableMTTRDelegate.WithLambdaDU(this) {
            /**
             * Indique si la ligne doit être masquée lorsqu'elle est désactivée
             *
             * @param row
             * @param column
             * @return
             */
            public boolean hideIfDisable(int row, int column) {
                return false;
            }
        });
        // Advanced parameters are editable only for unlocked rows whose dangerous-mode law is TPC.
        // The base delegate's own editability rule is not consulted here.
        addDelegate("TABLEMODEL_KEY_ADV_PARAM", new SModelTableAdvParamDelegate(this) {
            public boolean isCellEditable(int row, int col) {
                Logical log = getLogical(row);

                boolean isLocked = log.getBoolProperty("Lock");
                LawType lawType = (LawType) log.getProperty("LawType");

                return ((!isLocked) && (lawType == LawType.TPC));
            }

            /**
             * Indique si la ligne doit être masquée lorsqu'elle est désactivée
             *
             * @param row
             * @param column
             * @return
             */
            public boolean hideIfDisable(int row, int column) {
                return false;
            }
        });
        // The law-spec columns follow the test-type columns, whose LawType and SafeModeLaw values
        // decide whether they are editable.
        addDelegate("TABLEMODEL_PARAM_LAWSPEC", new SModelTableLawSpecDelegate(this));
        addDelegate(new ModelTableLogWithDelegates.SModelTableAttValuesBDD(this));
    }

    /**
     * Cree le delegue qui gere les type identification
     *
     * @return delegue gerant les types identification
     */
    protected SModelTableAbsDelegate createDelegateIndentification() {
        // TYPE_SOLVER tells the identification delegate which component kind this table shows.
        return new SModelTableIdentificationDelegate(this, TYPE_SOLVER);
    }


    //
    // BDD
    //
    public boolean isColumnBDD(int modelcol) {
        // Global column index is split into a delegate and the column within it; every delegate is
        // cast to BDDTableModel, so adding one that does not implement it fails here with a
        // ClassCastException.
        return ((BDDTableModel) getDelegate(modelcol)).isColumnBDD(getIndexInDelegate(modelcol));
    }

    /**
     * A row takes part in the BDD view only for a solver component owned by this table that is not
     * nested and is not already shown in the boolean law view of itself or a parent.
     */
    public boolean isRowBDD(int row) {
        SLogComponent log = (SLogComponent) getLogical(row);

        // Composant affiché dans la vue booléenne des lois
        BooleanReference ref = SManager.getBooleanReferenceIncludeParents(log);
        if (ref != null) {
            return false;
        }

        // Composant imbriqué
        SLogComponent identicalTo = log.getIdenticalTo();

        if (isDataForMe(log) && (identicalTo == null)) {
            if (log instanceof SLogComponentSolver) {
                return true;
            }
        }

        return false;
    }

    public String getColumnCode(int modelcol) {
        return ((BDDTableModel) getDelegate(modelcol)).getColumnCode(getIndexInDelegate(modelcol));
    }

    /**
     * Delegates are scanned in registration order and the local index is offset by the column
     * counts of the delegates before it. For example, if the first delegate has 3 columns and the
     * second answers 1 for the code, the result is 4. The first delegate that knows the code wins,
     * and -1 means no delegate knows it.
     */
    public int getColumnIndex(String code) {
        int count = 0;
        for (ModelTableLogDelegateInterface model : getDelegates()) {
            int index = ((BDDTableModel) model).getColumnIndex(code);
            if (index != -1) {
                return index + count;
            }
            count += model.getColumnCount();
        }
        return -1;
    }

    /**
     * Concatenates the column codes of all delegates in registration order, so reordering
     * addDelegates changes the saved column order.
     */
    public String[] getColumnSetOrder() {

        List<String> listTmp = new ArrayList<>();

        for (ModelTableLogDelegateInterface model : getDelegates()) {

            // The raw list from Arrays.asList keeps this working whatever element type the
            // delegate declares. Each code is later converted with toString, so a null code would
            // throw.
            List list = Arrays.asList(((BDDTableModel) model).getColumnSetOrder());

            listTmp.addAll(list);
        }

        Object[] resArrayObj = listTmp.toArray();
        String[] result = new String[resArrayObj.length];

        int i = 0;
        for (Object object : resArrayObj) {
            result[i++] = object.toString();
        }

        return result;
    }

    public String getFullSavingProperty() {
        return "Solver";
    }

    /**
     * Table de choix du mode de test (DANGEROUS/SAFE)
     */
    static public class SModelTableTestTypeDelegate extends
            SModelTableAbsDelegate {
        /**
         * Column indices must stay in sync with getProperty, getModificationCommand, getColumnCode
         * and getColumnIndex. COL_COUNT must equal the number of indices.
         */
        protected static final int IDX_LAW_MODE_DANGEROUS = 0; // mode DANGEROUS (CODE_TEST_TYPE_DANGEROUS)
        protected static final int IDX_LAW_MODE_SAFE = 1; // mode SAFE (CODE_TEST_TYPE_SAFE)
        private static final int COL_COUNT = 2;

        /**
         * Identification du champ principal CODE_TEST_TYPE_SAFE
         */
        protected static final String CODE_TEST_TYPE_SAFE = "TEST_TYPE_SAFE";
        /**
         * Identification du champ principal CODE_TEST_TYPE_DANGEROUS
         */
        protected static final String CODE_TEST_TYPE_DANGEROUS = "TEST_TYPE_DANGEROUS";

        /**
         * Constructeur
         */
        public SModelTableTestTypeDelegate(ModelTableLogAbstract baseTableModel) {
            super(baseTableModel);
        }

        /**
         * @return le nombre de colonnes
         */
        public int getColumnCount() {
            return COL_COUNT;
        }

        /**
         * @param col = le numero de la colonne
         * @return le type de cette colonne
         */
        public Class<?> getColumnClass(int col) {
            switch (col) {
                case IDX_LAW_MODE_DANGEROUS:
                case IDX_LAW_MODE_SAFE:
                    return LawType.class;
            }
            assert (false);
            return null;
        }

        /**
         * @param column = le numero de la colonne
         * @return le nom de cette colonne
         */
        public String getColumnName(int column) {
            switch (column) {
                case IDX_LAW_MODE_DANGEROUS:
                    return ResSIL.getString("TABLEMODEL_DANGEROUS");
                case IDX_LAW_MODE_SAFE:
                    return ResSIL.getString("TABLEMODEL_SAFE");
            }
            assert (false);
            return null;
        }

        /**
         * @param rowIndex    = numero de la ligne
         * @param columnIndex = numero de la colonne
         * @return le test si cette cellule est editable
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Nested components mirror another component and locked ones are frozen, so neither
            // can change its law type.
            SLogComponent log = (SLogComponent) getLogical(rowIndex);

            // Composant imbriqué
            SLogComponent identicalTo = log.getIdenticalTo();

            boolean locked = log.getBoolProperty("Lock");

            if ((identicalTo != null) || locked) {
                return false;
            }

            return true;
        }

        /**
         * @param columnIndex
         * @return le nom de la propriete de la cellule
         */
        public String getProperty(int columnIndex) {
            switch (columnIndex) {
                case IDX_LAW_MODE_DANGEROUS:
                    return "LawType";
                case IDX_LAW_MODE_SAFE:
                    return "SafeModeLaw";
            }
            // Unknown columns have no backing property.
            return null;
        }

        /**
         * Cree la commande de modification de l'attribut
         *
         * @param item   l'element editable de la cellule
         * @param log    le logique trouve
         * @param column le numero de la colonne
         * @return
         */
        public CmdLogModifier getModificationCommand(Object item,
                                                     Logical log, int column) throws GrifException,
                GrifRuntimeException {
            switch (column) {
                case IDX_LAW_MODE_DANGEROUS:
                    return new CmdLogChgDataProperty(getDoc(), log,
                            "LawType", item);
                case IDX_LAW_MODE_SAFE:
                    return new CmdLogChgDataProperty(getDoc(), log,
                            "SafeModeLaw", item);
            }
            assert (false);
            return null;
        }

        /**
         * Cree le gestionnaire de cellule
         *
         * @param column le numero de la colonne
         * @return l'editeur de cellule
         */
        public TableCellEditor getColumnCellEditor(int column) {
            switch (column) {
                case IDX_LAW_MODE_DANGEROUS:
                    // Only the dangerous mode offers TPC. The safe mode choice is limited to CST
                    // and LAW_SPEC.
                    return ModelTableLogUtils.createEnumCombo(
                            new LawType[]{LawType.CST, LawType.TPC, LawType.LAW_SPEC});
                case IDX_LAW_MODE_SAFE:
                    return ModelTableLogUtils.createEnumCombo(
                            new LawType[]{LawType.CST, LawType.LAW_SPEC});
            }
            assert (false);
            return super.getColumnCellEditor(column);
        }

        /**
         * Redefinition de la methode pour fixer la taille des colonnes
         *
         * @param column
         * @return la taille préférée de la colonne
         */
        public int getColPreferedSize(int column) {
            int baseSize = 10;

            switch (column) {
                case IDX_LAW_MODE_DANGEROUS:
                case IDX_LAW_MODE_SAFE:
                    return baseSize * 4;
            }
            assert (false);
            return super.getColPreferedSize(column);
        }

        /**
         * Safe comes before dangerous here, the reverse of the column indices, so the saved code
         * order differs from display order.
         */
        String[] CODE_ORDER = new String[]{CODE_TEST_TYPE_SAFE,
                CODE_TEST_TYPE_DANGEROUS};

        public boolean isColumnBDD(int modelcol) {
            switch (modelcol) {
                case IDX_LAW_MODE_DANGEROUS:
                case IDX_LAW_MODE_SAFE:
                    return true;
            }
            assert (false);
            return false;
        }

        public String getColumnCode(int modelcol) {
            switch (modelcol) {
                case IDX_LAW_MODE_DANGEROUS:
                    return CODE_TEST_TYPE_DANGEROUS;
                case IDX_LAW_MODE_SAFE:
                    return CODE_TEST_TYPE_SAFE;
            }
            assert (false);
            return null;
        }

        public int getColumnIndex(String code) {
            // Switching on a String throws NullPointerException for a null code. Any other unknown
            // code gives -1, which the outer getColumnIndex treats as "not mine".
            switch (code) {
                case CODE_TEST_TYPE_DANGEROUS:
                    return IDX_LAW_MODE_DANGEROUS;
                case CODE_TEST_TYPE_SAFE:
                    return IDX_LAW_MODE_SAFE;
            }
            return -1;
        }

        public String[] getColumnSetOrder() {
            return CODE_ORDER;
        }
    }

    /**
     * Two law columns, one for dangerous mode stored in Law and one for safe mode stored in
     * LawSafe. Each is editable only when the matching law type column is set to LAW_SPEC.
     */
    static public class SModelTableLawSpecDelegate extends
            SModelTableAbsDelegate {
        protected static final int IDX_PARAM_LAWSPEC_DANGEROUS = 0;
        protected static final int IDX_PARAM_LAWSPEC_SAFE = 1;
        private static final int COL_COUNT = 2;

        /**
         * Identification du champ principal CODE_PARAM_LAWSPEC_DANGEROUS
         */
        protected static final String CODE_PARAM_LAWSPEC_DANGEROUS = "LAWSPEC_DANGEROUS";
        /**
         * Identification du champ principal CODE_PARAM_LAWSPEC_SAFE
         */
        protected static final String CODE_PARAM_LAWSPEC_SAFE = "LAWSPEC_SAFE";

        /**
         * Constructeur
         */
        public SModelTableLawSpecDelegate(ModelTableLogAbstract baseTableModel) {
            super(baseTableModel);
        }

        /**
         * @return le nombre de colonnes
         */
        public int getColumnCount() {
            return COL_COUNT;
        }

        /**
         * @param column = le numero de la colonne
         * @return le type de cette colonne
         */
        public Class<?> getColumnClass(int column) {
            switch (column) {
                case IDX_PARAM_LAWSPEC_DANGEROUS:
                case IDX_PARAM_LAWSPEC_SAFE:
                    return Law.class;
            }
            assert (false);
            return null;
        }

        /**
         * @param column
         * @return le nom de cette colonne
         */
        public String getColumnName(int column) {
            switch (column) {
                case IDX_PARAM_LAWSPEC_DANGEROUS:
                    return ResSIL.getString("TABLEMODEL_DANGEROUS");
                case IDX_PARAM_LAWSPEC_SAFE:
                    return ResSIL.getString("TABLEMODEL_SAFE");
            }
            // Unlike the other switches, an unknown column falls back to the base name and does
            // not assert.
            return super.getColumnName(column);
        }

        /**
         * @param rowIndex    = numero de la ligne
         * @param columnIndex = numero de la colonne
         * @return le test si cette cellule est editable
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            SLogComponent log = (SLogComponent) getLogical(rowIndex);

            // Composant imbriqué
            SLogComponent identicalTo = log.getIdenticalTo();

            boolean locked = log.getBoolProperty("Lock");

            if ((identicalTo != null) || locked) {
                return false;
            }

            // These casts assume both properties hold LawType values or null. A null law type
            // simply makes the cell read-only.
            LawType lawTypeDangerous = (LawType) log
                    .getProperty("LawType");

            LawType lawTypeSafe = (LawType) log
                    .getProperty("SafeModeLaw");

            switch (columnIndex) {
                case IDX_PARAM_LAWSPEC_DANGEROUS:
                    return (lawTypeDangerous == LawType.LAW_SPEC);
                case IDX_PARAM_LAWSPEC_SAFE:
                    return (lawTypeSafe == LawType.LAW_SPEC);
            }
            assert (false);
            return false;
        }

        /**
         * @param columnIndex
         * @return le nom de la propriete de la cellule
         */
        public String getProperty(int columnIndex) {
            switch (columnIndex) {
                case IDX_PARAM_LAWSPEC_DANGEROUS:
                    return "Law";
                case IDX_PARAM_LAWSPEC_SAFE:
                    return "LawSafe";
            }
            return null;
        }

        /**
         * Cree la commande de modification de l'attribut
         *
         * @param item   l'element editable de la cellule
         * @param log    le logique trouve
         * @param column le numero de la colonne
         * @return
         */
        public CmdLogModifier getModificationCommand(Object item,
                                                     Logical log, int column) throws GrifException,
                GrifRuntimeException {
            switch (column) {
                case IDX_PARAM_LAWSPEC_DANGEROUS:
                    return createLawModifier(getDoc(), log, (Law) item);
                case IDX_PARAM_LAWSPEC_SAFE:
                    // The safe mode law is the property LawSafe (see getProperty).
                    return createLawModifier(getDoc(), log, (Law) item, getProperty(column));
            }
            assert (false);
            return null;
        }

        /**
         * Cree le gestionnaire de cellule
         *
         * @param column
         * @return l'editeur de cellule
         */
        public TableCellEditor getColumnCellEditor(int column) {
            switch (column) {
                case IDX_PARAM_LAWSPEC_DANGEROUS:
                case IDX_PARAM_LAWSPEC_SAFE:
                    // Both columns share one editor type, which is created anew for each call.
                    return new ArlLawTableCellEditor(this, true);
            }

            assert (false);
            return null;
        }

        /**
         * Redefinition de la methode pour fixer la taille des colonnes
         *
         * @param col
         * @return la taille préférée de la colonne
         */
        public int getColPreferedSize(int col) {
            int baseSize = 10;

            switch (col) {
                case IDX_PARAM_LAWSPEC_DANGEROUS:
                case IDX_PARAM_LAWSPEC_SAFE:
                    // For example, 10 * 5 gives 50 for law columns, wider than the 40 used for the
                    // law type choice.
                    return baseSize * 5;
            }
            assert (false);
            return 0;
        }

        /**
         * Here the code order matches the column index order, dangerous first.
         */
        protected String[] CODE_ORDER = new String[]{
                CODE_PARAM_LAWSPEC_DANGEROUS, CODE_PARAM_LAWSPEC_SAFE};

        public boolean isColumnBDD(int modelcol) {
            switch (modelcol) {
                case IDX_PARAM_LAWSPEC_DANGEROUS:
                case IDX_PARAM_LAWSPEC_SAFE:
                    return true;
            }
            assert (false);
            return false;
        }

        public String getColumnCode(int modelcol) {
            switch (modelcol) {
                case IDX_PARAM_LAWSPEC_DANGEROUS:
                    return CODE_PARAM_LAWSPEC_DANGEROUS;
                case IDX_PARAM_LAWSPEC_SAFE:
                    return CODE_PARAM_LAWSPEC_SAFE;
            }
            assert (false);
            return null;
        }

        public int getColumnIndex(String code) {
            switch (code) {
                case CODE_PARAM_LAWSPEC_DANGEROUS:
                    return IDX_PARAM_LAWSPEC_DANGEROUS;
                case CODE_PARAM_LAWSPEC_SAFE:
                    return IDX_PARAM_LAWSPEC_SAFE;
            }
            return -1;
        }

        public String[] getColumnSetOrder() {
            return CODE_ORDER;
        }
    }

}
