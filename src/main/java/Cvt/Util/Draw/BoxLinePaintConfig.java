/*
 * Dialog that edits how a line is painted: stroke style, width, colour and source and destination
 * arrows, with a live preview. setConfiguration must be called before the dialog loads its
 * controls, since copyToCtrl asserts a configuration and replaces it with a clone. Any control
 * change builds a new configuration from the controls and draws it in LinePreviewIcon. Validation
 * writes the controls into the clone, which getConfiguration then returns. The style combo holds
 * {stroke, icon} pairs drawn by StrokeCellRenderer, and the selected index is the stroke style
 * stored in the configuration.
 */
package Cvt.Util.Draw;

import Cvt.Graphic.AbstractToolLine;
import Cvt.Res.ResCvt;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Swing.CvtColorChooser;
import Util.Swing.GBC;
import Util.Swing.RectangleIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog to get the paint configuration of a line: stroke style, width, colour and arrows.
 * <p>
 * The dialog edits a clone of the configuration given with {@link #setConfiguration}; after
 * validation {@link #getConfiguration()} returns the edited configuration.
 */
public class BoxLinePaintConfig extends BoxDialogEX implements ActionListener, ChangeListener
{
    /** Widths proposed in the width combo */
    private static final Integer[] WIDTHS = new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 14, 16};

    //Controls
    private JComboBox<Object> _styleCbx;
    /**
     * Starts with WIDTHS; copyToCtrl may append a width that is not in the list.
     */
    private JComboBox<Integer> _sizeCbx;
    private JButton _colorBut;
    /**
     * Holds the current colour; writeToConfig reads it back from here, since the button has no
     * other colour state.
     */
    private RectangleIcon _colorIcon;
    private JCheckBox _arrowSrcChbx;
    private JCheckBox _arrowDstChbx;
    private JSpinner _arrowWidthSpn;
    private JSpinner _arrowHeightSpn;
    private JLabel _previewLbl;
    /**
     * Null until doCreate builds it; updatePreview returns early while it is null, so listener
     * events fired before that point do nothing.
     */
    private LinePreviewIcon _previewIcon;

    //Datas
    private LinePaintConfiguration _configuration;

    public BoxLinePaintConfig(Window parent)
    {
        super(parent);
    }

    @Override
    public String getTitle()
    {
        return ResCvt.getString("DLG_LINEPAINT_TITLE");
    }

    @Override
    protected void doCreate()
    {
        // Style: each item is a {stroke, icon} pair, the index is the stroke style index.
        Object[][] elements = new Object[StrokeUtils.STROKES.length][2];
        // Row i pairs STROKES[i] with its icon, so the combo index maps directly to stroke style
        // i.
        for (int i = 0; i < StrokeUtils.STROKES.length; ++i) {
            elements[i][0] = StrokeUtils.STROKES[i];
            elements[i][1] = new StrokeIcon(StrokeUtils.STROKES[i]);
        }
        _styleCbx = new JComboBox<Object>(elements);
        _styleCbx.setRenderer(new StrokeCellRenderer());
        _styleCbx.addActionListener(this);

        _sizeCbx = new JComboBox<Integer>(WIDTHS);
        _sizeCbx.addActionListener(this);

        _colorIcon = new RectangleIcon(20, 20, Color.BLACK);
        _colorBut = new JButton(_colorIcon);
        // The chooser opens on the current colour and, when a colour is chosen, updates the button
        // swatch and the preview together.
        _colorBut.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A null result means the chooser was cancelled: the colour is kept.
                Color selected = CvtColorChooser.showDialog(BoxLinePaintConfig.this, null, _colorIcon.getColor());
                if (selected == null)
                    return;
                _colorIcon.setColor(selected);
                _colorBut.repaint();
                updatePreview();
            }
        });

        _arrowSrcChbx = new JCheckBox(ResCvt.getString("DLG_LINEPAINT_ARROW_SRC"));
        _arrowSrcChbx.addActionListener(this);
        _arrowDstChbx = new JCheckBox(ResCvt.getString("DLG_LINEPAINT_ARROW_DST"));
        _arrowDstChbx.addActionListener(this);
        // Both arrow spinners range from 1 to 50, step 1, starting at 10; copyToCtrl clamps the
        // configuration's values into this range.
        _arrowWidthSpn = new JSpinner(new SpinnerNumberModel(10, 1, 50, 1));
        _arrowWidthSpn.addChangeListener(this);
        _arrowHeightSpn = new JSpinner(new SpinnerNumberModel(10, 1, 50, 1));
        _arrowHeightSpn.addChangeListener(this);

        // Labels go in column 0 with a doubled left inset and controls in column 1; y moves down
        // after each control, and each arrow checkbox takes a row alone.
        int inset = 4;
        JPanel config = new JPanel(new GridBagLayout());
        int y = 0;
        config.add(new JLabel(ResCvt.getString("DLG_SHAPEPAINT_STYLE")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(inset, 2 * inset, inset, inset).setWeight(0, 0).setFill(GBC.NONE));
        config.add(_styleCbx, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(inset).setWeight(0, 0).setFill(GBC.NONE));
        config.add(new JLabel(ResCvt.getString("DLG_SHAPEPAINT_WIDTH")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(inset, 2 * inset, inset, inset).setWeight(0, 0).setFill(GBC.NONE));
        config.add(_sizeCbx, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(inset).setWeight(0, 0).setFill(GBC.NONE));
        config.add(new JLabel(ResCvt.getString("DLG_LINEPAINT_COLOR")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(inset, 2 * inset, inset, inset).setWeight(0, 0).setFill(GBC.NONE));
        config.add(_colorBut, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(inset).setFill(GBC.NONE).setWeight(0, 0));
        config.add(_arrowSrcChbx, new GBC(0, y++).setAnchor(GBC.WEST).setInsets(inset, 2 * inset, inset, inset).setWeight(0, 0).setFill(GBC.NONE));
        config.add(_arrowDstChbx, new GBC(0, y++).setAnchor(GBC.WEST).setInsets(inset, 2 * inset, inset, inset).setWeight(0, 0).setFill(GBC.NONE));
        config.add(new JLabel(ResCvt.getString("DLG_LINEPAINT_ARROW_WIDTH")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(inset, 2 * inset, inset, inset).setWeight(0, 0).setFill(GBC.NONE));
        config.add(_arrowWidthSpn, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(inset).setWeight(0, 0).setFill(GBC.NONE));
        config.add(new JLabel(ResCvt.getString("DLG_LINEPAINT_ARROW_HEIGHT")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(inset, 2 * inset, inset, inset).setWeight(0, 0).setFill(GBC.NONE));
        config.add(_arrowHeightSpn, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(inset).setWeight(0, 0).setFill(GBC.NONE));

        // A fixed 230 by 60 preview drawn on an opaque white label, so the stroke colour shows
        // against a known background.
        _previewIcon = new LinePreviewIcon(230, 60);
        _previewLbl = new JLabel(_previewIcon);
        _previewLbl.setOpaque(true);
        _previewLbl.setBackground(Color.WHITE);
        JPanel previewPanel = new JPanel(new GridBagLayout());
        previewPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResCvt.getString("DLG_LINEPAINT_PREVIEW")));
        previewPanel.add(_previewLbl, new GBC(0, 0).setFill(GBC.BOTH).setInsets(5).setAnchor(GBC.CENTER));

        JPanel tmp = new JPanel(new GridBagLayout());
        tmp.add(config, new GBC(0, 0).setFill(GBC.BOTH).setInsets(5).setAnchor(GBC.WEST));
        tmp.add(previewPanel, new GBC(0, 1).setFill(GBC.BOTH).setInsets(5).setAnchor(GBC.CENTER));

        classicInit(tmp);

        setResizable(false);
    }

    /**
     * Update controls with data
     */
    @Override
    protected void copyToCtrl()
    {
        // The controls edit a clone, so cancelling leaves the caller's configuration untouched.
        assert _configuration != null;
        // All further edits go to this clone.
        _configuration = _configuration.clone();
        int style = _configuration.getStrokeStyle();
        // A style below 0 or not below STROKES.length selects the first stroke instead of an
        // invalid index.
        _styleCbx.setSelectedIndex(style >= 0 && style < StrokeUtils.STROKES.length ? style : 0);
        _sizeCbx.setSelectedItem(Integer.valueOf(_configuration.getWidth()));
        // A width that the combo does not propose is added, so it is kept as it is.
        if (((Integer) _sizeCbx.getSelectedItem()).intValue() != _configuration.getWidth()) {
            // Example: a width of 11 is not in the list, so the selection stays on the previous
            // item; 11 is then appended after 16 and selected.
            _sizeCbx.addItem(Integer.valueOf(_configuration.getWidth()));
            _sizeCbx.setSelectedItem(Integer.valueOf(_configuration.getWidth()));
        }
        // A null colour is shown as black.
        _colorIcon.setColor(_configuration.getColor() != null ? _configuration.getColor() : Color.BLACK);
        _arrowSrcChbx.setSelected(_configuration.getArrowSrc());
        _arrowDstChbx.setSelected(_configuration.getArrowDst());
        // Values outside the spinners' range are clamped: an arrow width of 80 shows as 50 and 0
        // shows as 1.
        _arrowWidthSpn.setValue(Integer.valueOf(Math.max(1, Math.min(50, _configuration.getArrowWidth()))));
        _arrowHeightSpn.setValue(Integer.valueOf(Math.max(1, Math.min(50, _configuration.getArrowHeight()))));
        // The preview is drawn from the loaded controls before the base class finishes loading.
        updatePreview();
        super.copyToCtrl();
    }

    /**
     * Read data from controls
     *
     * @throws DialogException if data is wrong
     */
    @Override
    protected void copyFromCtrl() throws DialogException
    {
        // Only the clone is changed, and only on validation, before the base class completes.
        writeToConfig(_configuration);
        super.copyFromCtrl();
    }

    /**
     * Copies every control into config in setDatas order: colour, style, width, source arrow,
     * destination arrow, arrow width and arrow height. A style index of -1, meaning nothing
     * selected, is stored as 0.
     */
    private void writeToConfig(LinePaintConfiguration config)
    {
        config.setDatas(_colorIcon.getColor(),
                Math.max(0, _styleCbx.getSelectedIndex()),
                ((Integer) _sizeCbx.getSelectedItem()).intValue(),
                _arrowSrcChbx.isSelected(),
                _arrowDstChbx.isSelected(),
                ((Number) _arrowWidthSpn.getValue()).intValue(),
                ((Number) _arrowHeightSpn.getValue()).intValue());
    }

    private void updatePreview()
    {
        if (_previewIcon == null)
            return;
        // The preview uses a new configuration each time, so control changes reach _configuration
        // only through copyFromCtrl.
        LinePaintConfiguration config = new LinePaintConfiguration();
        writeToConfig(config);
        _previewIcon.setConfiguration(config);
        _previewLbl.repaint();
    }

    /**
     * Returns the clone after copyToCtrl has run, with the edited values once validation has
     * written them; before that, the object passed to setConfiguration.
     */
    public LinePaintConfiguration getConfiguration()
    {
        return _configuration;
    }

    public void setConfiguration(LinePaintConfiguration config)
    {
        _configuration = config;
    }

    /**
     * Style and width combos and both arrow checkboxes all refresh the preview.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        updatePreview();
    }

    /**
     * Both arrow-size spinners refresh the preview.
     */
    @Override
    public void stateChanged(ChangeEvent e)
    {
        updatePreview();
    }

    /**
     * Preview: a horizontal line drawn with the configuration, with its arrows.
     */
    private static class LinePreviewIcon implements Icon
    {
        private final int _w, _h;
        /**
         * Drawn until updatePreview sets the first edited configuration.
         */
        private LinePaintConfiguration _config = LinePaintConfiguration.DEFAULT_CONFIGURATION;

        LinePreviewIcon(int w, int h)
        {
            _w = w;
            _h = h;
        }

        void setConfiguration(LinePaintConfiguration config)
        {
            _config = config;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            // Drawing on a copy of the Graphics keeps the stroke and colour set by
            // configureGraphic from leaking into the label; the finally block disposes it even if
            // painting fails.
            Graphics2D g2d = (Graphics2D) g.create();
            try {
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                _config.configureGraphic(g2d);
                // The margin leaves room for the arrow heads and thick strokes. Example: arrow
                // height 10 and width 3 give a margin of 20, so the line runs from x+20 to x+210
                // at y+30.
                int margin = 10 + Math.max(_config.getArrowHeight(), _config.getWidth());
                Point2D src = new Point2D.Double(x + margin, y + _h / 2.0);
                Point2D dst = new Point2D.Double(x + _w - margin, y + _h / 2.0);
                g2d.drawLine((int) src.getX(), (int) src.getY(), (int) dst.getX(), (int) dst.getY());
                // The destination arrow is built from (src, dst) and the source arrow from the
                // same two points swapped.
                if (_config.getArrowDst()) {
                    Polygon arrow = new Polygon();
                    AbstractToolLine.makeArrow(arrow, src, dst, _config.getArrowWidth(), _config.getArrowHeight());
                    g2d.fillPolygon(arrow);
                }
                if (_config.getArrowSrc()) {
                    Polygon arrow = new Polygon();
                    AbstractToolLine.makeArrow(arrow, dst, src, _config.getArrowWidth(), _config.getArrowHeight());
                    g2d.fillPolygon(arrow);
                }
            } finally {
                g2d.dispose();
            }
        }

        @Override
        public int getIconWidth()
        {
            return _w;
        }

        @Override
        public int getIconHeight()
        {
            return _h;
        }
    }

    /**
     * Icon of one stroke style in the style combo.
     */
    private static class StrokeIcon implements Icon
    {
        private final Stroke _stroke;

        StrokeIcon(Stroke stroke)
        {
            _stroke = stroke;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            Graphics2D g2d = (Graphics2D) g.create();
            try {
                g2d.setStroke(_stroke);
                g2d.setColor(Color.BLACK);
                // An 80 by 12 icon: the sample line is drawn at mid height, 5 pixels in from each
                // side.
                g2d.drawLine(x + 5, y + getIconHeight() / 2, x + getIconWidth() - 5, y + getIconHeight() / 2);
            } finally {
                g2d.dispose();
            }
        }

        @Override
        public int getIconWidth()
        {
            return 80;
        }

        @Override
        public int getIconHeight()
        {
            return 12;
        }
    }

    /**
     * Renders the {stroke, icon} pairs of the style combo with their icon only.
     */
    private static class StrokeCellRenderer extends JLabel implements ListCellRenderer<Object>
    {
        StrokeCellRenderer()
        {
            // Opaque so that the selection background set for each cell is actually painted.
            setOpaque(true);
            setHorizontalAlignment(CENTER);
            setPreferredSize(new Dimension(90, 18));
        }

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            // Combo values are {stroke, icon} arrays, so only element 1, the icon, is shown and no
            // text is set; any other value shows an empty cell.
            setIcon(value instanceof Object[] ? (Icon) ((Object[]) value)[1] : null);
            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            return this;
        }
    }
}
