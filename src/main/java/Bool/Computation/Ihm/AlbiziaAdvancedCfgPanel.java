/*
 * A Swing tab that edits the BDD engine's truncation and variable-ordering options, stored in an
 * options object under the "Aralia" section. doCreate builds the controls in a three-row grid.
 * copyToCtrl loads stored values into the controls, and copyFromCtrl writes the controls back.
 * refreshEnableState keeps the dependent controls consistent with the truncation checkbox and the
 * truncation type. doCreate and setOptions must both run before copyToCtrl or copyFromCtrl, since
 * those methods dereference the controls and _options.
 */
package Bool.Computation.Ihm;

import Bool.AraliaOptions;
import Bool.Res.ResAralia;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Ctrl.CvtJLabel;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.EnumWithDesc;
import Util.Exception.DialogException;
import Util.Swing.GBC;
import Util.Swing.WithToolTip;
import Util.Swing.combo.JComboBoxForEnum;
import Util.Swing.combo.JComboBoxForEnumRenderer;
import Util.Txt.TextWrapper;

import com.total.albizia.api.AlbiStore;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Tab of tunables for the Albizia BDD module.
 */
@SuppressWarnings("serial")
public class AlbiziaAdvancedCfgPanel extends BoxDialogEXPanel {

    
    // Albizia (BDD module) parameters display
    
    private OptionsToolsInterface _options;

    // Controls
    private JCheckBox _truncatedChbx;
    /**
     * Holds Long values 1 to MAX_BDD_TRUNCATED_ORDER; copyFromCtrl casts the selection to Long,
     * and copyToCtrl selects by Long equality.
     */
    private JComboBox _truncatedOrderCbbx;
    /**
     * Holds Truncation constants; its selection decides which of the two option keys receives the
     * order, and whether back computation may be enabled.
     */
    private JComboBox _truncationTypeCbbx;
    /**
     * Enabled only while truncation is on and BDD is the selected type; refreshEnableState clears
     * it in every other case.
     */
    private JCheckBox _backComputationChbx;
    private JLabel _truncationTypeLbl;

    private JLabel _heuristicLbl;
    /**
     * Lists every AlbiStore.Indexing constant, shown through the JComboBoxForHeuristic renderer
     * below.
     */
    private JComboBoxForEnum _heuristicCbbx;

    // The type of truncation to be used
    // These values are displayed in the combo boxes
    public enum Truncation implements EnumWithDesc, WithToolTip{
        /**
         * Each constant keeps a resource key that getDesc resolves through ResCvt; the tooltip
         * texts come from ResAralia instead.
         */
        BDD ("DLG_DATABOXADV_TRUNCATION_BDD"),
        ZBDD ("DLG_DATABOXADV_TRUNCATION_ZBDD"),;

        private final String _resKey ;
        
        Truncation(String resKey){
            _resKey = resKey ;
        }
        
        @Override
        public String getDesc() {
            return ResCvt.getString(_resKey);
        }

        @Override
        public EnumWithDesc[] getValues() {
            return values();
        }

        @Override
        public String getToolTip() {
            // Builds an advantages block and a disadvantages block of "- " bullet lines separated
            // by a blank line, then passes the whole text through TextWrapper.toHtml. The two
            // constants share effect keys in swapped roles: BIG_TREE is an advantage for BDD but a
            // disadvantage for ZBDD; EXACT_PROBA and PRIME_IMPLICANT are the reverse;
            // LOT_OF_CUTSETS is an advantage and NUMBER_OF_CUTSETS a disadvantage for both.
            StringBuffer effects = new StringBuffer();
            switch (this) {
                case BDD:
                    effects.append(ResAralia.getString("DLG_DATABOXADV_TRUNCATION_EFFECT_ADVANTAGES"));
                    effects.append("\n- ");
                    effects.append(ResAralia.getString("DLG_DATABOXADV_TRUNCATION_EFFECT_BIG_TREE"));
                    effects.append("\n- ");
                    effects.append(ResAralia.getString("DLG_DATABOXADV_TRUNCATION_EFFECT_LOT_OF_CUTSETS"));
                    effects.append("\n");
                    
                    effects.append("\n");
                    effects.append(ResAralia.getString("DLG_DATABOXADV_TRUNCATION_EFFECT_DISADVANTAGES"));
                    effects.append("\n- ");
                    effects.append(ResAralia.getString("DLG_DATABOXADV_TRUNCATION_EFFECT_EXACT_PROBA"));
                    effects.append("\n- ");
                    effects.append(ResAralia.getString("DLG_DATABOXADV_TRUNCATION_EFFECT_NUMBER_OF_CUTSETS"));
                    effects.append("\n- ");
                    effects.append(ResAralia.getString("DLG_DATABOXADV_TRUNCATION_EFFECT_PRIME_IMPLICANT"));
                break;
                case ZBDD:
                    effects.append(ResAralia.getString("DLG_DATABOXADV_TRUNCATION_EFFECT_ADVANTAGES"));
                    effects.append("\n- ");
                    effects.append(ResAralia.getString("DLG_DATABOXADV_TRUNCATION_EFFECT_LOT_OF_CUTSETS"));
                    effects.append("\n- ");
                    effects.append(ResAralia.getString("DLG_DATABOXADV_TRUNCATION_EFFECT_EXACT_PROBA"));
                    effects.append("\n- ");
                    effects.append(ResAralia.getString("DLG_DATABOXADV_TRUNCATION_EFFECT_PRIME_IMPLICANT"));
                    effects.append("\n");
                    
                    effects.append("\n");
                    effects.append(ResAralia.getString("DLG_DATABOXADV_TRUNCATION_EFFECT_DISADVANTAGES"));
                    effects.append("\n- ");
                    effects.append(ResAralia.getString("DLG_DATABOXADV_TRUNCATION_EFFECT_NUMBER_OF_CUTSETS"));
                    effects.append("\n- ");
                    effects.append(ResAralia.getString("DLG_DATABOXADV_TRUNCATION_EFFECT_BIG_TREE"));
                    break;
            }
            return TextWrapper.toHtml(effects.toString());
        }
    } ;

    
    /**
     * Upper bound of the order choices: the combo offers 1 to 10, and copyToCtrl clamps larger
     * stored orders to 10.
     */
    public static final int MAX_BDD_TRUNCATED_ORDER = 10;


    @Override
    public void doCreate() {
        // Grid row counter, incremented once per row of controls.
        int y = 0;

        // Initialize components

        _truncatedChbx = new JCheckBox (ResAralia.getString("DLG_DATABOXADV_ACTIVATE_TRUNCATION"));
        _truncationTypeLbl = new CvtJLabel(ResAralia.getString("DLG_DATABOXADV_TRUNCATION_TYPE"));
        _truncationTypeCbbx = new JComboBoxForEnum (new Truncation[] {Truncation.BDD, Truncation.ZBDD});
        _backComputationChbx = new JCheckBox(ResAralia.getString("DLG_DATABOXADV_TRUNCATION_BACK_COMPUTATION"));

        // Fills the choices with boxed values: i=0 gives 1L and i=9 gives 10L. They are Long so
        // they compare equal to the Long that copyToCtrl selects.
        Long[] ordersValues = new Long [MAX_BDD_TRUNCATED_ORDER];
        for(int i=0;i<ordersValues.length;i++)
            ordersValues[i] = Long.valueOf(i+1);
        _truncatedOrderCbbx = new JComboBox (ordersValues)  ;
        // Index 2 preselects order 3 as the default until copyToCtrl applies a stored order.
        _truncatedOrderCbbx.setSelectedIndex(2);


        // update enable state of truncation combo box when checkbox is changed
        _truncatedChbx.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Disable or enable controls
                refreshEnableState();
            } });
        // The checkbox and the order combo share row 0, so the order sits directly next to the
        // switch that enables it.
        add ( _truncatedChbx , new GBC(0, y).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5).setWeight(0,0));
        add ( _truncatedOrderCbbx , new GBC(1, y).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5));

        y++;
        // Switching between BDD and ZBDD must re-evaluate whether back computation is allowed.
        _truncationTypeCbbx.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Disable or enable controls
                refreshEnableState();
            } });
        // Selected after the listener is attached, so refreshEnableState runs here. All four
        // controls it reads already exist at this point, and with the checkbox still unselected
        // every dependent control starts disabled.
        _truncationTypeCbbx.setSelectedItem(Truncation.ZBDD);
        add ( _truncationTypeLbl , new GBC(0, y).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5, 10, 5, 5).setWeight(0,0));
        add ( _truncationTypeCbbx , new GBC(1, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5));
        _backComputationChbx.setToolTipText(ResAralia.getString("DLG_DATABOXADV_TRUNCATION_BACK_COMPUTATION_TOOLTIP"));
        add ( _backComputationChbx , new GBC(2, y).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5));
        
        y++;
        _heuristicLbl = new CvtJLabel(ResAralia.getString("DLG_DATABOXADV_HEURISTIC_LABEL"));
        _heuristicCbbx = new JComboBoxForEnum (AlbiStore.Indexing.values(), new JComboBoxForHeuristic());
        
        add ( _heuristicLbl, new GBC(0, y).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5, 10, 5, 5).setWeight(0,0));
        add ( _heuristicCbbx, new GBC(1, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5));
   }


    @Override
    public void copyToCtrl() {
        // Show truncation order in the corresponding cell
        int truncatedOrder = AraliaOptions.getTruncationOrder(_options);
        // A stored order of zero or below means truncation is off. The order combo then keeps its
        // previous selection, though refreshEnableState disables it.
        boolean truncationActivated = truncatedOrder > 0;

        _truncatedChbx.setSelected(truncationActivated);
        // Example: a stored order of 15 selects 10. A Long is built because the combo matches
        // items by equals, and an Integer would never match.
        if (truncationActivated)
            _truncatedOrderCbbx.setSelectedItem(new Long( Math.min(truncatedOrder, MAX_BDD_TRUNCATED_ORDER)));

        // The type comes only from ZBDDTruncatedOrder: a positive value gives ZBDD, and anything
        // else gives BDD, including when truncation is off.
        Truncation truncationType = Truncation.ZBDD;
        if (_options.getLongProperty("Aralia", "ZBDDTruncatedOrder") > 0)
            truncationType = Truncation.ZBDD;
        else
            truncationType = Truncation.BDD;
        _truncationTypeCbbx.setSelectedItem(truncationType);

        // The stored flag is applied before the refresh, so refreshEnableState can clear it when
        // truncation is off or the type is ZBDD. Calling the refresh explicitly also covers loads
        // where the checkbox state did not change and so fired no event.
        _backComputationChbx.setSelected(_options.isProperty("Aralia", "withBackSoP"));
        
        
        // Initialize the state of controls related to truncation order
        refreshEnableState();
        // The heuristic is applied last, then the enclosing box is repacked to fit the updated
        // controls.
        _heuristicCbbx.setSelectedItem(AraliaOptions.getIndexHeuristic(_options));
        packParentBox();
    }

    /**
     * Disable combo boxes if no truncation. Enable them otherwise
     */
    private void refreshEnableState() {
        // The truncation checkbox is the master switch for the order, the type and the
        // back-computation controls.
        boolean withTruncation = _truncatedChbx.isSelected();

        _truncatedOrderCbbx.setEnabled(withTruncation);
        _truncationTypeLbl.setEnabled(withTruncation);
        _truncationTypeCbbx.setEnabled(withTruncation);
        // Example: truncation on with ZBDD gives false, so the checkbox is disabled and unticked.
        // Truncation on with BDD enables it and keeps the user's choice.
        boolean backPossible = withTruncation && _truncationTypeCbbx.getSelectedItem() == Truncation.BDD;
        _backComputationChbx.setEnabled(backPossible);
        // if back computation is not possible anymore, deselect
        if ( ! backPossible && _backComputationChbx.isSelected())
            _backComputationChbx.setSelected(false);

   }

    @Override
    public void copyFromCtrl() throws DialogException {
            Long order;

            // With truncation off, both keys get -1, which copyToCtrl reads as off through its
            // greater-than-zero tests.
            if (! _truncatedChbx.isSelected() ) {
                _options.setProperty("Aralia", "BDDTruncatedOrder", new Long(-1));
                _options.setProperty("Aralia", "ZBDDTruncatedOrder", new Long(-1));
            } else {
                // only the order of the selected truncation type is set
                order = (Long) _truncatedOrderCbbx.getSelectedItem() ;
                // Example: order 3 with BDD stores BDDTruncatedOrder=3 and ZBDDTruncatedOrder=-1.
                // At most one of the two keys is ever positive.
                Truncation truncationType = (Truncation) _truncationTypeCbbx.getSelectedItem();
                
                _options.setProperty("Aralia", "BDDTruncatedOrder", new Long(truncationType == Truncation.BDD ? order.longValue(): -1));
                _options.setProperty("Aralia", "ZBDDTruncatedOrder", new Long(truncationType == Truncation.ZBDD ? order.longValue(): -1));
            }
            // The heuristic is stored as the enum constant's name string.
            _options.setProperty("Aralia", "AlbiziaIndexHeuristic", ((Enum) _heuristicCbbx.getSelectedItem()).name());
            // Because refreshEnableState unticks the checkbox whenever it is disabled, withBackSoP
            // is written true only for an active BDD truncation.
            _options.setProperty("Aralia", "withBackSoP", _backComputationChbx.isSelected());
    }

    /**
     * Nothing to undo: in this class only copyFromCtrl writes to the options.
     */
    @Override
    public void onCancel() {
    }


    /**
     * Sets the value of this.options
     * @param options the value of this.options
     */
    public void setOptions(OptionsToolsInterface options) {
        _options = options;
    }


    /**
     * Returns the value of this.options
     * @return the value of this.options
     */
    public OptionsToolsInterface getOptions() {
        return _options;
    }

    /**
     * Renderer for the index heuristic combo box.
     */
    class JComboBoxForHeuristic extends JComboBoxForEnumRenderer {
        
        /** {@inheritDoc} */
        @Override
        protected String getText(Enum enumValue) {
            // A null value renders as empty text. Each listed Indexing constant maps to its own
            // resource key, and any other constant falls back to the superclass text.
            if (enumValue == null)
                return ""; //$NON-NLS-1$
            AlbiStore.Indexing indexing = (AlbiStore.Indexing) enumValue;
            switch(indexing) {
            case CURRENT: return ResAralia.getString("DLG_DATABOXADV_HEURISTIC_CURRENT");
            case LEXICOGRAPHIC: return ResAralia.getString("DLG_DATABOXADV_HEURISTIC_LEXICOGRAPHIC");
            case ATTRIBUTE_INDEXING: return ResAralia.getString("DLG_DATABOXADV_HEURISTIC_ATTRIBUTE_INDEXING");
            case DEPTH_FIRST_SEARCH: return ResAralia.getString("DLG_DATABOXADV_HEURISTIC_DEPTH_FIRST_SEARCH_H1");
            case MIY90a: return ResAralia.getString("DLG_DATABOXADV_HEURISTIC_MIY90a_A3");
            case MIY90b: return ResAralia.getString("DLG_DATABOXADV_HEURISTIC_MIY90b_DWA");
            case FFK88: return ResAralia.getString("DLG_DATABOXADV_HEURISTIC_FFK88_H7");
            case BBR97: return ResAralia.getString("DLG_DATABOXADV_HEURISTIC_BBR97_H4");
            default: return super.getText(enumValue);
            }
        }
        
        /** {@inheritDoc} */
        @Override
        protected String getToolTip(Enum enumValue) {
            // The tooltip keys mirror the label keys above with a "_DESC" suffix. Null gives an
            // empty tooltip, and unlisted constants fall back to the superclass.
            if (enumValue == null)
                return ""; //$NON-NLS-1$
            AlbiStore.Indexing indexing = (AlbiStore.Indexing) enumValue;
            switch(indexing) {
            case CURRENT: return ResAralia.getString("DLG_DATABOXADV_HEURISTIC_CURRENT_DESC");
            case LEXICOGRAPHIC: return ResAralia.getString("DLG_DATABOXADV_HEURISTIC_LEXICOGRAPHIC_DESC");
            case ATTRIBUTE_INDEXING: return ResAralia.getString("DLG_DATABOXADV_HEURISTIC_ATTRIBUTE_INDEXING_DESC");
            case DEPTH_FIRST_SEARCH: return ResAralia.getString("DLG_DATABOXADV_HEURISTIC_DEPTH_FIRST_SEARCH_H1_DESC");
            case MIY90a: return ResAralia.getString("DLG_DATABOXADV_HEURISTIC_MIY90a_A3_DESC");
            case MIY90b: return ResAralia.getString("DLG_DATABOXADV_HEURISTIC_MIY90b_DWA_DESC");
            case FFK88: return ResAralia.getString("DLG_DATABOXADV_HEURISTIC_FFK88_H7_DESC");
            case BBR97: return ResAralia.getString("DLG_DATABOXADV_HEURISTIC_BBR97_H4_DESC");
            default: return super.getToolTip(enumValue);
            }
        }
    }    
}
