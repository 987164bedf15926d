/*
 * Builds and drives a Swing panel that edits consequence and matrix display settings held in a
 * CourbesStyleOptions. It has check boxes for zero frequencies, centering, uncertainty and
 * consequence coloring, a radio group choosing what is drawn on consequences, and combos for label
 * style, label size and square size. doCreate must run before copyToCtrl or copyFromCtrl, and
 * setOptions must supply the options first, because both copy methods use _options and every
 * control without null checks. copyToCtrl and copyFromCtrl read and write the same property keys.
 * The display mode is stored as one of JFreeChartRiskMatrixConfig's CSQ_DISPLAY_ constants.
 */
package ETree.Courbe.riskmatrix;

import Cvt.Courbe.CourbesStyleOptions;

import ETree.Res.ResETree;

import Util.Swing.GBC;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PanelConsequenceConfig extends JPanel
{
    /**
     * setOptions keeps the reference it is given, so copyFromCtrl writes straight into the
     * caller's options object.
     */
    private CourbesStyleOptions _options;

    protected boolean _activatePropa = false;
    private JCheckBox _freqNullCtrl;
    protected JCheckBox _centerConsequences;
    private JCheckBox _displayIncertitudeCtrl;
    private JCheckBox _conseqColorCtrl;
    private JRadioButton _csqDisplayNothing;
    private JRadioButton _csqDisplayName;
    private JRadioButton _csqDisplayId;
    private JLabel _lblSize;
    private JComboBox _csqSizeCtrl;
    private JLabel _lblSquareSize;
    private JComboBox _csqSquareSizeCtrl;
    private JLabel _lblStyle;
    private JComboBox _csqStyleCtrl;


    public void setOptions(CourbesStyleOptions options)
    {
        _options = options;
    }

    /**
     * The uncertainty box is enabled only while propagation is active, and it is cleared
     * otherwise, so copyFromCtrl then stores DisplayUncertainty as false. The null check allows
     * this call before doCreate.
     */
    public void setActivatePropag(boolean activatePropag)
    {
        _activatePropa = activatePropag;
        if(_displayIncertitudeCtrl != null)
        {
            _displayIncertitudeCtrl.setEnabled(activatePropag);
            if(!activatePropag)
            {
                _displayIncertitudeCtrl.setSelected(false);
            }
        }
    }

    /**
     * The box is cleared before it is hidden, so copyFromCtrl saves false for it. A later
     * copyToCtrl can still select it again from the options.
     */
    public void hideActivatePropag()
    {
        if(_displayIncertitudeCtrl != null)
        {
            _displayIncertitudeCtrl.setSelected(false);
            _displayIncertitudeCtrl.setVisible(false);
        }
    }

    protected void copyToCtrl()
    {
        // doClick(0) is used instead of setSelected so the radio's action listener runs and greys
        // out or enables the style and size controls to match. A value other than the three
        // constants clicks nothing and keeps the current radio selection.
        int csqDisplay = _options.getIntProperty("Consequence", "Display");
        switch(csqDisplay)
        {
            case JFreeChartRiskMatrixConfig.CSQ_DISPLAY_NOTHING : _csqDisplayNothing.doClick(0); break;
            case JFreeChartRiskMatrixConfig.CSQ_DISPLAY_NAME : _csqDisplayName.doClick(0); break;
            case JFreeChartRiskMatrixConfig.CSQ_DISPLAY_ID : _csqDisplayId.doClick(0); break;
        }
        // The style combo holds CsqDisplayStyle objects, so the stored int is mapped through
        // CsqDisplayStyle.getStyle. The size combo holds Integer values and takes the int
        // directly. A value outside the 2 to 16 list does not change the selection of a
        // non-editable combo.
        _csqStyleCtrl.setSelectedItem(CsqDisplayStyle.getStyle(_options.getIntProperty("Consequence", "Style")));
        _csqSizeCtrl.setSelectedItem(_options.getIntProperty("Consequence", "Size"));
        _conseqColorCtrl.setSelected(_options.isProperty("Consequence", "conseqColor"));
        // The square size shares the "Courbe"/"Heavy" key with the curve line width edited in the
        // style table. Changing either control changes the other's stored value.
        _csqSquareSizeCtrl.setSelectedItem(_options.getIntProperty("Courbe", "Heavy"));
        _freqNullCtrl.setSelected(_options.isProperty("Matrix", "FreqNull"));
        _centerConsequences.setSelected(_options.isProperty("Matrix", "CenterConseq"));
        _displayIncertitudeCtrl.setSelected(_options.isProperty("Matrix", "DisplayUncertainty"));
    }

    protected void copyFromCtrl()
    {
        // Defaults to name display if no radio is selected. The ButtonGroup allows at most one
        // selection, so at most one of the three checks overrides the default.
        int csqDisplay = JFreeChartRiskMatrixConfig.CSQ_DISPLAY_NAME;
        if(_csqDisplayNothing.isSelected()) csqDisplay = JFreeChartRiskMatrixConfig.CSQ_DISPLAY_NOTHING;
        if(_csqDisplayName.isSelected()) csqDisplay = JFreeChartRiskMatrixConfig.CSQ_DISPLAY_NAME;
        if(_csqDisplayId.isSelected()) csqDisplay = JFreeChartRiskMatrixConfig.CSQ_DISPLAY_ID;
        _options.setProperty("Consequence", "Display", csqDisplay);
        // The combo items are Integer objects and are stored as they are, which copyToCtrl reads
        // back with getIntProperty.
        _options.setProperty("Consequence", "Size", _csqSizeCtrl.getSelectedItem());
        _options.setProperty("Courbe", "Heavy", _csqSquareSizeCtrl.getSelectedItem());
        // The selected CsqDisplayStyle is stored as its int style, the form that
        // CsqDisplayStyle.getStyle(int) in copyToCtrl turns back into the object.
        _options.setProperty("Consequence", "Style", ((CsqDisplayStyle)_csqStyleCtrl.getSelectedItem()).getStyle());
        _options.setProperty("Consequence", "conseqColor", new Boolean(_conseqColorCtrl.isSelected()));
        _options.setProperty("Matrix", "FreqNull", new Boolean(_freqNullCtrl.isSelected()));
        _options.setProperty("Matrix", "CenterConseq", new Boolean(_centerConsequences.isSelected()));
        _options.setProperty("Matrix", "DisplayUncertainty", new Boolean(_displayIncertitudeCtrl.isSelected()));
    }

    protected void doCreate()
    {
        setLayout(new GridBagLayout());
        setToolTipText(ResETree.getString("DLG_COURBE_CSQ_DISPLAY_TOOLTIP"));

        _freqNullCtrl = new JCheckBox(ResETree.getString("DLG_COURBE_OPTION_DISPLAY_FREQ_NULL"));
        _freqNullCtrl.setToolTipText(ResETree.getString("DLG_COURBE_OPTION_DISPLAY_FREQ_NULL_TOOLTIP"));

        _centerConsequences = new JCheckBox(ResETree.getString("DLG_COURBE_OPTION_CENTER_CONSEQUENCES"));
        _centerConsequences.setToolTipText(ResETree.getString("DLG_COURBE_OPTION_CENTER_CONSEQUENCES_TOOLTIP"));

        // Options de matrice pour les propagations d'incertitudes
        _displayIncertitudeCtrl = new JCheckBox(ResETree.getString("DLG_COURBE_OPTION_DISPLAY_UNCERTAINTY"));
        _displayIncertitudeCtrl.setToolTipText(ResETree.getString("DLG_COURBE_OPTION_DISPLAY_UNCERTAINTY_TOOLTIP"));

        _conseqColorCtrl = new JCheckBox(ResETree.getString("DLG_COURBE_OPTION_CONSEQ_COLOR"));
        _conseqColorCtrl.setToolTipText(ResETree.getString("DLG_COURBE_OPTION_CONSEQ_COLOR_TOOLTIP"));

        _csqDisplayNothing = new JRadioButton(ResETree.getString("DLG_COURBE_CSQ_DISPLAY_NOTHING"));
        _csqDisplayNothing.setToolTipText(ResETree.getString("DLG_COURBE_CSQ_DISPLAY_NOTHING_TOOLTIP"));
        // Choosing "nothing" greys out and disables the style and size controls, while the
        // square-size combo stays active. These listeners use _lblSize and _csqSizeCtrl, which are
        // assigned later in doCreate, so they work only on clicks made after doCreate has
        // finished.
        _csqDisplayNothing.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                _lblSize.setForeground(Color.LIGHT_GRAY);
                _csqSizeCtrl.setEnabled(false);
                _lblStyle.setForeground(Color.LIGHT_GRAY);
                _csqStyleCtrl.setEnabled(false);
            }
        });

        _csqDisplayName = new JRadioButton(ResETree.getString("DLG_COURBE_CSQ_DISPLAY_NAME"));
        _csqDisplayName.setToolTipText(ResETree.getString("DLG_COURBE_CSQ_DISPLAY_NAME_TOOLTIP"));
        _csqDisplayName.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // A null foreground returns the label to its look-and-feel default color, undoing
                // the grey set by the "nothing" listener.
                _lblSize.setForeground(null);
                _csqSizeCtrl.setEnabled(true);
                _lblStyle.setForeground(null);
                _csqStyleCtrl.setEnabled(true);
            }
        });

        _csqDisplayId = new JRadioButton(ResETree.getString("DLG_COURBE_CSQ_DISPLAY_ID"));
        _csqDisplayId.setToolTipText(ResETree.getString("DLG_COURBE_CSQ_DISPLAY_ID_TOOLTIP"));
        _csqDisplayId.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                _lblSize.setForeground(null);
                _csqSizeCtrl.setEnabled(true);
                _lblStyle.setForeground(null);
                _csqStyleCtrl.setEnabled(true);
            }
        });

        // The group makes the three display radios mutually exclusive, which copyFromCtrl relies
        // on when it reads them.
        ButtonGroup grp = new ButtonGroup();
        grp.add(_csqDisplayNothing);
        grp.add(_csqDisplayName);
        grp.add(_csqDisplayId);

        // y counts grid rows. Full-width controls span both columns and take one row each, while
        // each label and its combo share a row in columns 0 and 1.
        int y = 0;
        add(_freqNullCtrl, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(2, 0, 2, 0));
        add(_centerConsequences, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(2, 0, 2, 0));

        add(_displayIncertitudeCtrl, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(2, 0, 2, 0));
        add(_conseqColorCtrl, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(2, 0, 2, 0));
        add(_csqDisplayNothing, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(2, 0, 2, 0));
        add(_csqDisplayName, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(2, 0, 2, 0));
        add(_csqDisplayId, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(2, 0, 2, 0));

        // Default index 2 selects a size of 6 until copyToCtrl loads the stored value.
        _csqSizeCtrl = new JComboBox(new Object[] {2, 4, 6, 8, 10, 12, 14, 16});
        _csqSizeCtrl.setSelectedIndex(2);
        _csqStyleCtrl = new JComboBox(CsqDisplayStyle.STYLES);
        _csqStyleCtrl.setSelectedIndex(0);

        _lblStyle = new JLabel(ResETree.getString("DLG_CSQ_STYLE"));
        add(_lblStyle, new GBC(0, y).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(0, 5, 0, 0));
        add(_csqStyleCtrl, new GBC(1, y++).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(2, 0, 2, 0));

        _lblSize = new JLabel(ResETree.getString("DLG_CSQ_SIZE"));
        add(_lblSize, new GBC(0, y).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(0, 5, 0, 0));

        add(_csqSizeCtrl, new GBC(1, y++).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(2, 0, 2, 0));

        // Same choices as the label size combo, and index 2 again selects 6. copyToCtrl replaces
        // this value from "Courbe"/"Heavy".
        _csqSquareSizeCtrl = new JComboBox(new Object[] {2, 4, 6, 8, 10, 12, 14, 16});
        _csqSquareSizeCtrl.setSelectedIndex(2);

        _lblSquareSize = new JLabel(ResETree.getString("DLG_CSQ_SQUARE_SIZE"));
        add(_lblSquareSize, new GBC(0, y).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(0, 5, 0, 0));

        add(_csqSquareSizeCtrl, new GBC(1, y++).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(2, 0, 2, 0));
    }
}
