/*
 * Swing panel that edits the font name, size, bold, italic and colour of a TextPaintConfiguration
 * and draws a sample text with those values. readConfig fills the controls, and the underline
 * flag, from a configuration; writeToConfig copies the font and colour back. Every control change,
 * and every colour picked in the chooser, only repaints the inner PreviewPanel. That panel
 * rebuilds its Font from the current controls on each paint. The preview text and background come
 * from their own setters.
 */
package Cvt.Util.Draw;

import Cvt.Res.ResCvt;

import Util.Graphics.TextPaintConfiguration;
import Util.Swing.CvtColorChooser;
import Util.Swing.GBC;
import Util.Swing.RectangleIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextAttribute;
import java.text.AttributedString;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Swing panel that edits one {@link TextPaintConfiguration} (font name, size, bold, italic and
 * colour) and shows a live preview of a text with it. {@link #readConfig} loads the controls and
 * {@link #writeToConfig} writes them back; the preview never touches the configuration.
 */
public class TextPaintConfigurator extends JPanel implements ActionListener {

    /** Sizes proposed in the size combo */
    private static final Integer[] SIZES = new Integer[]{6, 7, 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 28, 32, 36, 48};

    /**
     * Filled with the font family names of the local graphics environment; readConfig may append
     * names missing from that list.
     */
    private JComboBox<String> _fontCbx;
    /**
     * Holds Integer items; getSelectedSize falls back to 10 when the selection is not an Integer.
     */
    private JComboBox<Integer> _sizeCbx;
    private JCheckBox _boldChbx;
    private JCheckBox _italicChbx;
    private JButton _colorBut;
    /**
     * The only place the chosen colour is stored: writeToConfig and the preview both read it from
     * this icon.
     */
    private RectangleIcon _colorIcon;
    private PreviewPanel _previewPanel;

    /** Underline is not edited here but shown in the preview as it is in the configuration */
    private boolean _underline;
    private String _previewText = "AaBbCc 123";
    private Color _previewBack = Color.WHITE;

    /**
     * The controls get their listeners before _previewPanel exists, which is why updatePreview
     * checks it for null.
     */
    public TextPaintConfigurator() {
        super(new GridBagLayout());

        String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        _fontCbx = new JComboBox<String>(families);
        _fontCbx.addActionListener(this);

        _sizeCbx = new JComboBox<Integer>(SIZES);
        _sizeCbx.addActionListener(this);

        _boldChbx = new JCheckBox(ResCvt.getString("DLG_TXTPAINT_BOLD"));
        _boldChbx.addActionListener(this);
        _italicChbx = new JCheckBox(ResCvt.getString("DLG_TXTPAINT_ITALIC"));
        _italicChbx.addActionListener(this);

        _colorIcon = new RectangleIcon(20, 20, Color.BLACK);
        _colorBut = new JButton(_colorIcon);
        _colorBut.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A null result means the chooser was cancelled: the colour is kept.
                Color selected = CvtColorChooser.showDialog(TextPaintConfigurator.this, null, _colorIcon.getColor());
                if (selected == null)
                    return;
                _colorIcon.setColor(selected);
                _colorBut.repaint();
                updatePreview();
            }
        });

        int inset = 4;
        JPanel config = new JPanel(new GridBagLayout());
        int y = 0;
        // Two-column grid: labels and the bold box go in column 0 with a double left inset, the
        // other controls in column 1. The y++ on the second item of each row moves to the next
        // row, giving four rows: font, size, bold/italic, colour.
        config.add(new JLabel(ResCvt.getString("DLG_TXTPAINT_FONT")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(inset, 2 * inset, inset, inset).setWeight(0, 0).setFill(GBC.NONE));
        config.add(_fontCbx, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(inset).setWeight(0, 0).setFill(GBC.NONE));
        config.add(new JLabel(ResCvt.getString("DLG_TXTPAINT_FONT_SIZE")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(inset, 2 * inset, inset, inset).setWeight(0, 0).setFill(GBC.NONE));
        config.add(_sizeCbx, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(inset).setWeight(0, 0).setFill(GBC.NONE));
        config.add(_boldChbx, new GBC(0, y).setAnchor(GBC.WEST).setInsets(inset, 2 * inset, inset, inset).setWeight(0, 0).setFill(GBC.NONE));
        config.add(_italicChbx, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(inset).setWeight(0, 0).setFill(GBC.NONE));
        config.add(new JLabel(ResCvt.getString("DLG_TXTPAINT_COLOR")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(inset, 2 * inset, inset, inset).setWeight(0, 0).setFill(GBC.NONE));
        config.add(_colorBut, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(inset).setFill(GBC.NONE).setWeight(0, 0));
        // The controls take grid row 0 of this panel and the titled preview box takes row 1.
        add(config, new GBC(0, 0).setFill(GBC.BOTH).setAnchor(GBC.WEST));

        _previewPanel = new PreviewPanel();
        _previewPanel.setPreferredSize(new Dimension(300, 80));
        JPanel previewBorder = new JPanel(new GridBagLayout());
        previewBorder.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResCvt.getString("DLG_LINEPAINT_PREVIEW")));
        previewBorder.add(_previewPanel, new GBC(0, 0).setFill(GBC.BOTH).setInsets(5).setAnchor(GBC.CENTER));
        add(previewBorder, new GBC(0, 1).setFill(GBC.BOTH).setAnchor(GBC.CENTER));
    }

    /**
     * Load the controls from <code>config</code>.
     */
    public void readConfig(TextPaintConfiguration config) {
        if (config == null)
            return;
        String name = config.getFontName();
        // On a non-editable JComboBox, selecting a value that is not in the list keeps the
        // previous selection, and the comparison below detects that.
        _fontCbx.setSelectedItem(name);
        // A font unknown on this machine is added, so the configuration keeps it.
        if (name != null && !name.equals(_fontCbx.getSelectedItem())) {
            _fontCbx.addItem(name);
            _fontCbx.setSelectedItem(name);
        }
        // A size outside SIZES, such as 13, is appended at the end of the list rather than in
        // sorted order, then selected.
        Integer size = Integer.valueOf(config.getFontSize());
        _sizeCbx.setSelectedItem(size);
        if (!size.equals(_sizeCbx.getSelectedItem())) {
            _sizeCbx.addItem(size);
            _sizeCbx.setSelectedItem(size);
        }
        // The style is a bit mask: Font.BOLD | Font.ITALIC (value 3) ticks both boxes, and
        // Font.PLAIN (0) ticks neither.
        int style = config.getFontStyle();
        _boldChbx.setSelected((style & Font.BOLD) != 0);
        _italicChbx.setSelected((style & Font.ITALIC) != 0);
        _underline = config.isUnderlined();
        // A configuration without a colour is shown and later written back as black.
        _colorIcon.setColor(config.getColor() != null ? config.getColor() : Color.BLACK);
        _colorBut.repaint();
        updatePreview();
    }

    /**
     * Write the controls into <code>config</code>.
     */
    public void writeToConfig(TextPaintConfiguration config) {
        if (config == null)
            return;
        config.setFont(getSelectedFontName(), getSelectedSize(), _boldChbx.isSelected(), _italicChbx.isSelected());
        config.setColor(_colorIcon.getColor());
    }

    /**
     * Text of the preview; <code>null</code> keeps the default sample.
     */
    public void setPreviewText(String text) {
        // Blank or whitespace-only text keeps the text already shown rather than restoring the
        // default sample.
        if (text != null && text.trim().length() > 0)
            _previewText = text;
        updatePreview();
    }

    /**
     * Background colour of the preview; <code>null</code> gives white.
     */
    public void setPreviewBack(Color color) {
        _previewBack = color != null ? color : Color.WHITE;
        updatePreview();
    }

    private String getSelectedFontName() {
        Object sel = _fontCbx.getSelectedItem();
        // Falls back to SansSerif when nothing is selected, for example when no font family was
        // found.
        return sel != null ? sel.toString() : "SansSerif";
    }

    private int getSelectedSize() {
        Object sel = _sizeCbx.getSelectedItem();
        return sel instanceof Integer ? ((Integer) sel).intValue() : 10;
    }

    private void updatePreview() {
        if (_previewPanel != null)
            _previewPanel.repaint();
    }

    /**
     * One listener serves the font, size, bold and italic controls; a change only repaints the
     * preview.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        updatePreview();
    }

    /**
     * Draws the preview text with the font of the controls, centred.
     */
    private class PreviewPanel extends JPanel {
        @Override
        protected void paintComponent(Graphics g) {
            // Works on a copy of the Graphics so that its colour, font and hints do not carry over
            // to the caller; the finally block disposes of it.
            Graphics2D g2d = (Graphics2D) g.create();
            try {
                g2d.setColor(_previewBack);
                g2d.fillRect(0, 0, getWidth(), getHeight());
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                // Rebuilt from the checkboxes on every paint, for example bold alone gives
                // Font.BOLD and both give Font.BOLD | Font.ITALIC.
                int style = (_boldChbx.isSelected() ? Font.BOLD : 0) | (_italicChbx.isSelected() ? Font.ITALIC : 0);
                Font font = new Font(getSelectedFontName(), style, getSelectedSize());
                g2d.setFont(font);
                g2d.setColor(_colorIcon.getColor());
                int w = g2d.getFontMetrics().stringWidth(_previewText);
                // Centres the text horizontally but keeps it at least 2 pixels from the left:
                // width 300 and text 120 give 90, while text 400 gives max(2, -50) = 2.
                int x = Math.max(2, (getWidth() - w) / 2);
                // Baseline that centres the glyph box vertically: height 80, ascent 12 and descent
                // 3 give (80 + 12 - 3) / 2 = 44.
                int y = (getHeight() + g2d.getFontMetrics().getAscent() - g2d.getFontMetrics().getDescent()) / 2;
                // The background is already painted at this point. Adding an attribute to
                // zero-length AttributedString text throws IllegalArgumentException, so empty text
                // stops here.
                if (_previewText.length() == 0)
                    return;
                AttributedString as = new AttributedString(_previewText);
                // Drawing an attributed iterator takes its font from this attribute; the font set
                // on g2d above only serves the width and baseline measurements.
                as.addAttribute(TextAttribute.FONT, font);
                if (_underline)
                    as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
                g2d.drawString(as.getIterator(), x, y);
            } finally {
                g2d.dispose();
            }
        }
    }
}
