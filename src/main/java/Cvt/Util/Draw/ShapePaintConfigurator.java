/*
 * Builds a Swing panel for editing a shape's paint settings, with a live preview below: stroke
 * style, stroke width, optional border and background colors, and a rounded-corner flag. The owner
 * sets the public _configuration, calls copyToCtrl to load it into the controls, and later calls
 * copyFromCtrl to write the controls back. writeToConfig is the single path from controls to a
 * configuration, used both for that write-back and for the preview. Most controls send their
 * action events to actionPerformed, which refreshes the preview from a throwaway configuration, so
 * the edited configuration changes only in copyFromCtrl.
 */
package Cvt.Util.Draw;

import Cvt.Res.ResCvt;

import Util.Swing.CvtColorChooser;
import Util.Swing.GBC;
import Util.Swing.RectangleIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class ShapePaintConfigurator extends JPanel implements ActionListener {
    /**
     * Source for copyToCtrl and target for copyFromCtrl; it must be set before either is called,
     * since copyToCtrl asserts it is non-null and copyFromCtrl passes it to writeToConfig, which
     * calls setDatas on it.
     */
    public ShapePaintConfiguration _configuration;
    private JComboBox _styleCbx;
    private JComboBox _sizeCbx;
    private JCheckBox _borderColorChbx;
    private JButton _borderColorBut;
    private RectangleIcon _borderColorIcon;
    private JCheckBox _backgroundColorChbx;
    private JButton _backgroundColorBut;
    private RectangleIcon _backgroundColorIcon;
    /**
     * Read only in copyToCtrl, so a change affects the rounded checkbox's visibility at the next
     * load.
     */
    private boolean _canUseRoundRect;
    private JCheckBox _roundedChbx;
    private Color _previewBackgroundColor;
    private ShapePaintPreviewIcon _previewIcon;
    private JLabel _previewLbl;
    private JPanel _previewInsidePanel;

    public ShapePaintConfigurator(boolean canUseRoundRect) {
        super(new GridBagLayout());
        _canUseRoundRect = canUseRoundRect;
        JPanel config = new JPanel(new GridBagLayout());

        // Style
        Object[][] elements = new Object[StrokeUtils.STROKES.length][2];
        // Each combo entry is a pair: index 0 holds the stroke and index 1 an icon drawing a
        // sample line with it. The selected index doubles as the stroke style number stored in the
        // configuration.
        for (int i = 0; i < StrokeUtils.STROKES.length; ++i) {
            elements[i][0] = StrokeUtils.STROKES[i];
            elements[i][1] = new LineIconCombo(StrokeUtils.STROKES[i]);
        }
        _styleCbx = new JComboBox<Object>(elements);
        LineCellRenderer renderer = new LineCellRenderer();
        // Each cell is the combo width wide and three icon heights tall, 80 by 21 with the current
        // getters, leaving room around the 7-pixel-high sample line.
        renderer.setPreferredSize(new Dimension(getComboWidth(), getComboHeight() * 3));
        _styleCbx.setRenderer(renderer);
        _styleCbx.setMaximumRowCount(3);
        _styleCbx.addActionListener(this);

        // Size
        _sizeCbx = new JComboBox<Object>(new Integer[]{
                Integer.valueOf(1),
                Integer.valueOf(2),
                Integer.valueOf(3),
                Integer.valueOf(4),
                Integer.valueOf(5),
                Integer.valueOf(6),
                Integer.valueOf(7),
                Integer.valueOf(8),
                Integer.valueOf(9),
                Integer.valueOf(10),
                Integer.valueOf(12),
                Integer.valueOf(14),
                Integer.valueOf(16),
                Integer.valueOf(18),
                Integer.valueOf(20),
                Integer.valueOf(22),
                Integer.valueOf(24),
                Integer.valueOf(28),
                Integer.valueOf(32)
        });
        // Widths offered are 1 to 10 in steps of one, then even values up to 24, then 28 and 32.
        // copyToCtrl selects by Integer value, and an uneditable combo keeps its current selection
        // when given a width not in this list.
        _sizeCbx.addActionListener(this);

        //border color
        _borderColorChbx = new JCheckBox(ResCvt.getString("DLG_SHAPEPAINT_BORDER_COLOR"), true);
        // Only the button's visibility follows the checkbox; writeToConfig reads the checkbox
        // itself, so an unchecked border is written as null while the swatch keeps its color.
        _borderColorChbx.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (_borderColorChbx.isSelected())
                    _borderColorBut.setVisible(true);
                else
                    _borderColorBut.setVisible(false);
            }
        });

        _borderColorIcon = new RectangleIcon(20, 20, Color.BLACK);
        _borderColorBut = new JButton(_borderColorIcon);
        _borderColorBut.addActionListener(this);
        _borderColorBut.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The chooser opens on the swatch's current color, and a null result leaves that
                // color unchanged.
                Color selected = CvtColorChooser.showDialog(ShapePaintConfigurator.this, null, _borderColorIcon.getColor());
                if (selected == null)
                    return;

                _borderColorIcon.setColor(selected);
                // The icon is changed in place, so the button is repainted to show the new swatch.
                _borderColorBut.repaint();
            }
        });

        //background color
        _backgroundColorChbx = new JCheckBox(ResCvt.getString("DLG_SHAPEPAINT_BACKGROUND_COLOR"), false);
        _backgroundColorChbx.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (_backgroundColorChbx.isSelected())
                    _backgroundColorBut.setVisible(true);
                else
                    _backgroundColorBut.setVisible(false);
            }
        });
        _backgroundColorChbx.addActionListener(this);

        _backgroundColorIcon = new RectangleIcon(20, 20, Color.WHITE);
        _backgroundColorBut = new JButton(_backgroundColorIcon);
        _backgroundColorBut.addActionListener(this);
        _backgroundColorBut.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Color selected = CvtColorChooser.showDialog(ShapePaintConfigurator.this, null, _backgroundColorIcon.getColor());
                if (selected == null)
                    return;

                _backgroundColorIcon.setColor(selected);
                _backgroundColorBut.repaint();
            }
        });

        _roundedChbx = new JCheckBox(ResCvt.getString("DLG_SHAPEPAINT_ROUNDED"), false);
        _roundedChbx.addActionListener(this);

        int inset = 4;

        int y = 0;
        // style
        JLabel styleLbl = new JLabel(ResCvt.getString("DLG_SHAPEPAINT_STYLE"));
        // Labels get twice the left inset, 8 pixels, to indent the first column; y advances only
        // when the second-column control is added, so each label shares a row with its control.
        config.add(styleLbl, new GBC(0, y).setAnchor(GBC.WEST).setInsets(inset, 2 * inset, inset, inset));
        config.add(_styleCbx, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(inset));


        // width
        JLabel fontSizeLbl = new JLabel(ResCvt.getString("DLG_SHAPEPAINT_WIDTH"));
        config.add(fontSizeLbl, new GBC(0, y).setAnchor(GBC.WEST).setInsets(inset, 2 * inset, inset, inset));
        config.add(_sizeCbx, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(inset));


        // border color
        config.add(_borderColorChbx, new GBC(0, y).setAnchor(GBC.WEST).setInsets(inset, 2 * inset, inset, inset));
        // Fill NONE keeps the color button at its icon's size instead of stretching to the cell.
        config.add(_borderColorBut, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(inset).setFill(GBC.NONE));


        // back ground color
        config.add(_backgroundColorChbx, new GBC(0, y).setAnchor(GBC.WEST).setInsets(inset, 2 * inset, inset, inset));
        config.add(_backgroundColorBut, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(inset).setFill(GBC.NONE));


        // The rounded checkbox takes only the first column of the last row.
        config.add(_roundedChbx, new GBC(0, y++).setAnchor(GBC.WEST).setInsets(inset, 2 * inset, inset, inset));

        // The settings grid goes in row 0 and the preview panel in row 1 of this panel.
        add(config, new GBC(0, 0).setFill(GBC.BOTH).setWeight(0.0, 0.0).setAnchor(GBC.WEST));
        // preview
        int w = 250;
        int h = 100;
        _previewIcon = new ShapePaintPreviewIcon();
        _previewLbl = new JLabel(_previewIcon);
        // These starting sizes only give the label a preferred size before the first layout;
        // updatePreview later replaces them with the inside panel's current size.
        _previewIcon.setMargin(5);
        _previewIcon.setIconWidth(50);
        _previewIcon.setIconHeight(30);
        _previewInsidePanel = new JPanel(new GridBagLayout());
        _previewInsidePanel.add(_previewLbl, new GBC(0, 0).setFill(GBC.BOTH).setInsets(5).setAnchor(GBC.CENTER));

        JPanel previewPanel = new JPanel(new GridBagLayout());


        previewPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResCvt.getString("DLG_LINEPAINT_PREVIEW")));
        previewPanel.add(_previewInsidePanel, new GBC(0,0).setFill(GBC.BOTH).setInsets(5).setAnchor(GBC.CENTER));
        // Size, preferred size and maximum size are all 250 by 100, which fixes the preview area
        // whatever the label asks for.
        previewPanel.setSize(new Dimension(w, h));
        previewPanel.setPreferredSize(new Dimension(w, h));
        previewPanel.setMaximumSize(new Dimension(w, h));
        add(previewPanel, new GBC(0, 1).setFill(GBC.BOTH).setAnchor(GBC.CENTER));

    }

    /**
     * Takes effect on the rounded checkbox's visibility at the next copyToCtrl.
     */
    public void setCanUseRoundRect(boolean canUseRoundRect) {
        _canUseRoundRect = canUseRoundRect;
    }

    public void copyToCtrl() {
        assert _configuration != null;
        // The width is selected by value and the style by index, so the stored stroke style must
        // be a valid combo index or setSelectedIndex throws IllegalArgumentException.
        _sizeCbx.setSelectedItem(new Integer(_configuration.getWidth()));
        _styleCbx.setSelectedIndex(_configuration.getStrokeStyle());
        _borderColorChbx.setSelected(_configuration.getBorderColor() != null ? true : false);
        _borderColorBut.setVisible(_configuration.getBorderColor() != null ? true : false);
        // With no border color the swatch resets to white, so re-checking the box starts from
        // white rather than an earlier color.
        if (_borderColorChbx.isSelected())
            _borderColorIcon.setColor(_configuration.getBorderColor());
        else
            _borderColorIcon.setColor(Color.WHITE);

        _backgroundColorChbx.setSelected(_configuration.getBackgroundColor() != null ? true : false);
        _backgroundColorBut.setVisible(_configuration.getBackgroundColor() != null ? true : false);
        if (_backgroundColorChbx.isSelected())
            _backgroundColorIcon.setColor(_configuration.getBackgroundColor());
        else
            _backgroundColorIcon.setColor(Color.WHITE);
        _roundedChbx.setSelected(_configuration.getRoundedRect());
        // The checkbox is shown only for a rectangle shape when round rectangles are allowed; its
        // state is still loaded here and written back by writeToConfig when hidden.
        _roundedChbx.setVisible(ShapePaintConfiguration.ShapeEnum.RECTANGLE.equals(_configuration.getShape()) && _canUseRoundRect);
        // Called explicitly because setSelected on the checkboxes fires no action event, so the
        // preview would otherwise miss the loaded colors and flags.
        updatePreview();
    }

    public void copyFromCtrl() {
        writeToConfig(_configuration);
    }


    /**
     * An unchecked color becomes null, the style is the combo index, and the width is unboxed from
     * the selected Integer. The shape is read back from the target itself, so this never changes a
     * configuration's shape.
     */
    private void writeToConfig(ShapePaintConfiguration config) {
        Color borderColor = _borderColorChbx.isSelected() ? _borderColorIcon.getColor() : null;
        int strokeStyle = _styleCbx.getSelectedIndex();
        int width = ((Integer) _sizeCbx.getSelectedItem()).intValue();
        boolean rounded = _roundedChbx.isSelected();
        Color backgroundColor = _backgroundColorChbx.isSelected() ? _backgroundColorIcon.getColor() : null;
        config.setDatas(borderColor, backgroundColor, strokeStyle, width, rounded, config.getShape());
    }

    /**
     * Only stored here; it reaches the preview panel at the next updatePreview.
     */
    public void setPreviewBack(Color color) {
        _previewBackgroundColor = color;
    }

    private void updatePreview() {
        ShapePaintConfiguration config = new ShapePaintConfiguration();
        writeToConfig(config);
        _previewIcon.setMargin(5);
        // The icon takes the inside panel's current size, which is zero until that panel has been
        // laid out.
        _previewIcon.setIconWidth(_previewInsidePanel.getWidth());
        _previewIcon.setIconHeight(_previewInsidePanel.getHeight());
        _previewIcon.setConfig(config);
        _previewInsidePanel.setBackground(_previewBackgroundColor);
        // Revalidation lets the label's layout pick up the new icon size as well as repaint it.
        _previewLbl.repaint();
        _previewLbl.revalidate();
    }

    public void actionPerformed(ActionEvent e) {
        updatePreview();
    }


    /**
     * Width and height of each sample-line icon in the style combo; both LineIconCombo and the
     * renderer's preferred size read these, so overriding them resizes both together.
     */
    public int getComboWidth() {
        return 80;
    }

    public int getComboHeight() {
        return 7;
    }

    protected class LineIconCombo implements Icon {
        Stroke _stroke = null;

        public LineIconCombo(Stroke stroke) {
            _stroke = stroke;
        }

        public void paintIcon(Component compThis, Graphics comp, int x, int y) {
            Graphics2D g2d = null;
            g2d = (Graphics2D) comp;
            g2d.setStroke(_stroke);
            g2d.setBackground(Color.white);
            g2d.setColor(Color.black);
            // With the width of 80, the sample runs from x 5 to 75 at y 5, in black with the
            // entry's stroke.
            g2d.drawLine(5, 5, getComboWidth() - 5, 5);
        }

        public int getIconWidth() {
            return getComboWidth();
        }

        public int getIconHeight() {
            return getComboHeight();
        }
    }

    protected class LineCellRenderer extends JLabel implements ListCellRenderer {
        public LineCellRenderer() {
            setOpaque(true);
            setHorizontalAlignment(CENTER);
            setVerticalAlignment(CENTER);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The value is the Object[] pair from the style array; only its icon element is shown,
            // with no text.
            Object[] tmp = (Object[]) value;
            setIcon((Icon) tmp[1]);
            return this;
        }
    }

}
