/*
 * Builds a dialog panel that collects one table edit: a find/replace, a prefix or a suffix. It
 * also collects the row and column scope the edit applies to. doCreate lays out the controls, and
 * copyToCtrl loads the public _findTxt, _replaceTxt and _useRegExpr into them. copyFromCtrl writes
 * the user's choice back into those same three fields, turning a prefix or suffix into a
 * regular-expression replacement so every choice ends up as one find/replace triple. The scopes
 * live in _rowsMode and _colsMode and are read through getMode. setTable must run before doCreate,
 * because building the column panel already reads the table's model for its preview.
 */
package Cvt.TableLog;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.List;
import java.util.regex.Matcher;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

public class FindReplacePanel extends BoxDialogEXPanel {
    
	// Fields utilisées
    private CvtJXTableLog _table;

    // Choix
    private JRadioButton _findReplaceRadio;
    private JRadioButton _prefixRadio;
    private JRadioButton _suffixRadio;

    /**
     * Holds the find and replace fields and the regex box; updateJTF enables it only while the
     * find/replace radio is chosen.
     */
    private CvtJPanel _findReplacePanel;
    private JTextField _findJTF;
    /**
     * Public results: copyFromCtrl fills them and copyToCtrl shows them again, with a null text
     * shown as an empty field.
     */
    public String _findTxt;
    private JTextField _replaceJTF;
    public String _replaceTxt;
    private JCheckBox _useRegExprCBx;
    public boolean _useRegExpr;
    private JTextField _prefixJTF;
    private JTextField _suffixJTF;

    /**
     * Each holds one of the MODE_* constants below; MODE_ALL matches the All radio that
     * createConfigPanel selects by default.
     */
    private int _rowsMode = MODE_ALL;
    private int _colsMode = MODE_ALL;

    // Trois options possibles pour selectionner la plage d'action
    public static final int MODE_ALL = 0;
    public static final int MODE_FILTERED = 1;
    public static final int MODE_SELECTED = 2;
    
    /**
     * Lays out a two-column grid: a note row, the row and column scope boxes side by side, and
     * then the three edit modes stacked below; y only advances once a full grid row is placed.
     */
    @Override
	public void doCreate() {
        JLabel onStringLbl = new JLabel(ResCvt.getString("DLG_PANEL_FIND_REPLACE_ONLY_ON_STR_COL"));
        JPanel rowsPanel = createConfigPanel(ResCvt.getString("GLOBAL_ROW"), true);
        // Creating the column box already fills its preview from _table, so the table must be set
        // by this point.
        JPanel colsPanel = createConfigPanel(ResCvt.getString("GLOBAL_COLUMN"), false);

        int y = 0;

        // Layout; nous ne pouvons pas utiliser des options de qualité pour placer cela
        // puisque la ligne nécessite à la fois le JPanel de JRadioButton et JPanel de préfixe / suffixe
        // d'occuper la place disponible

        // Utiliser l'index de ligne comme y pour éviter d'avoir à changer le numéro de ligne lorsque l'ajout ajouté
        add(onStringLbl, new GBC(0,y++,2,1).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.WEST).setWeight(100, 0).setInsets(5));
        add(rowsPanel, new GBC(0,y).setFill(GridBagConstraints.BOTH).setAnchor(GridBagConstraints.NORTHWEST).setWeight(0, 100).setInsets(5, 5, 5, 0));
        // Only the column box gets horizontal weight, so extra width goes to it and its preview
        // area while the row box keeps its natural width.
        add(colsPanel, new GBC(1,y++).setFill(GridBagConstraints.BOTH).setAnchor(GridBagConstraints.NORTHEAST).setWeight(100, 100).setInsets(5, 0, 5, 5));

        _findReplaceRadio = new JRadioButton(ResCvt.getString("DLG_PANEL_FIND_REPLACE_CHOICE_FIND_REPLACE"));
        // Every edit-mode radio calls updateJTF on any selection change; updateJTF recomputes all
        // three enabled states, so it does not matter which item event arrives.
        _findReplaceRadio.addItemListener(e -> updateJTF());
        add(_findReplaceRadio, new GBC(0,y++,2,1).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setInsets(5, 5, 2, 5));

        _findJTF = new CvtJTextField(10);
        _replaceJTF = new CvtJTextField(10);
        _findReplacePanel = new CvtJPanel();
        
        JLabel findLabel = new JLabel(ResCvt.getString("DLG_DUPLICATE_FIND_EXPR"));
        JLabel replaceLabel = new JLabel(ResCvt.getString("DLG_DUPLICATE_REPLACE_EXPR"));
        
        _useRegExprCBx = new JCheckBox(ResCvt.getString("DLG_DUPLICATE_USE_REGEXP"));

        _findReplacePanel.add(findLabel, new GBC(0, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setInsets(5, 5, 2, 5));
        _findReplacePanel.add(_findJTF, new GBC(1, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL).setInsets(5, 5, 2, 5));

        _findReplacePanel.add(replaceLabel, new GBC(0, 1).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setInsets(2, 5, 5, 5));
        _findReplacePanel.add(_replaceJTF, new GBC(1, 1).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL).setInsets(2, 5, 5, 5));

        _findReplacePanel.add(_useRegExprCBx, new GBC(0,2,2,1).setAnchor(GridBagConstraints.WEST));

        // Nous devons utiliser la ligne d'index pour ne pas avoir à changer le numéro de ligne lors de l'ajout
        add(_findReplacePanel, new GBC(0,y++,2,1).setFill(GridBagConstraints.BOTH).setInsets(2, 25, 5, 5));

        _prefixRadio = new JRadioButton(ResCvt.getString("DLG_PANEL_FIND_REPLACE_CHOICE_PREFIX"));
        _prefixJTF = new CvtJTextField();
        _prefixRadio.addItemListener(e -> updateJTF());
        add(_prefixRadio, new GBC(0,y).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setInsets(2, 5, 5, 5).setWeight(0,0));
        add(_prefixJTF, new GBC(1,y++).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL).setInsets(2, 5, 5, 5));

        _suffixRadio = new JRadioButton(ResCvt.getString("DLG_PANEL_FIND_REPLACE_CHOICE_SUFFIX"));
        _suffixJTF = new CvtJTextField();
        _suffixRadio.addItemListener(e -> updateJTF());
        add(_suffixRadio, new GBC(0, y).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setInsets(2, 5, 5, 5).setWeight(0,0));
        // y is not advanced because this is the last grid row.
        add(_suffixJTF, new GBC(1,y).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL).setInsets(2, 5, 5, 5));

        ButtonGroup grp = new ButtonGroup();
        grp.add(_findReplaceRadio);
        grp.add(_prefixRadio);
        grp.add(_suffixRadio);
        // This is selected only after every field and panel exists: it fires the item listener,
        // and updateJTF touches _findReplacePanel, _prefixJTF and _suffixJTF.
        _findReplaceRadio.setSelected(true);

        setPreferredSize(new Dimension(550, 350));
    }

    /**
     * Only the find/replace inputs are restored; the prefix and suffix fields and the chosen radio
     * stay as they are, and updateJTF then syncs the enabled states with that radio.
     */
    @Override
	public void copyToCtrl() {
        _findJTF.setText(_findTxt == null ? "" : _findTxt);
        _replaceJTF.setText(_replaceTxt == null ? "" : _replaceTxt);
        _useRegExprCBx.setSelected(_useRegExpr);
        updateJTF();
    }

    @Override
	public void copyFromCtrl() throws DialogException {
        // The three radios share a ButtonGroup, so only one branch runs. In find/replace mode the
        // texts are taken exactly as typed, even when empty.
        if (_findReplaceRadio.isSelected()) {
            _findTxt = _findJTF.getText();
            _replaceTxt = _replaceJTF.getText();
            _useRegExpr = _useRegExprCBx.isSelected();
        }
        else if (_suffixRadio.isSelected()) {
            String suffix = _suffixJTF.getText();
            // Blank or whitespace-only input is rejected with a DialogException that carries the
            // offending field, and the three result fields keep their previous values.
            if (suffix.trim().length() == 0)
                throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"), _suffixJTF);

            // The pattern captures the whole cell text in group 1. Putting the quoted suffix after
            // $1 turns, for example, abc with suffix _v2 into abc_v2.
            _findTxt = "(^.*)";
            // Puisque nous utilisons l'expression régulière et que cette chaîne peut avoir des caractères spéciaux, nous devons traiter cela
            // sinon un crash et des résultats invalides se produisent.
            _replaceTxt = "$1" + Matcher.quoteReplacement(suffix);
            _useRegExpr = true;
        }
        else if (_prefixRadio.isSelected()) {
            String prefix = _prefixJTF.getText();
            if (prefix.trim().length() == 0)
                throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"), _prefixJTF);

            // This uses the same capture as the suffix case, with the quoted prefix placed before
            // $1. A prefix of $x becomes the replacement \$x$1, so abc turns into $xabc instead of
            // $x being read as a group reference.
            _findTxt = "(^.*)";
            // Puisque nous utilisons l'expression régulière et que cette chaîne peut avoir des caractères spéciaux, nous devons traiter cela
            // sinon un crash et des résultats invalides se produisent.
            _replaceTxt = Matcher.quoteReplacement(prefix) + "$1";
            _useRegExpr = true;
        }
    }

    /**
     * Must be called before doCreate, since updateText dereferences _table when the column box is
     * built and on every change of column scope.
     */
    public void setTable(CvtJXTableLog table) {
        _table = table;
    }

    /**
     * Enables only the inputs of the edit mode whose radio is selected.
     */
    private void updateJTF() {
        _findReplacePanel.setEnabled(_findReplaceRadio.isSelected());
        _suffixJTF.setEnabled(_suffixRadio.isSelected());
        _prefixJTF.setEnabled(_prefixRadio.isSelected());
    }

    /**
     * Builds one titled scope box with All, Filtered and Selected radios. forRows decides whether
     * the radios write _rowsMode or _colsMode, and whether a column preview is added.
     */
    private JPanel createConfigPanel(String borderTitle, boolean forRows) {
        ButtonGroup grp = new ButtonGroup();

        JRadioButton btnAll = new JRadioButton(ResCvt.getString("DLG_PANEL_FIND_REPLACE_ALL"));
        btnAll.setSelected(true);

        JRadioButton btnFiltered = new JRadioButton(ResCvt.getString("DLG_PANEL_FIND_REPLACE_ON_FILTERED"));
        JRadioButton btnSelected = new JRadioButton(ResCvt.getString("DLG_PANEL_FIND_REPLACE_ON_SELECTED"));

        grp.add(btnAll);
        grp.add(btnFiltered);
        grp.add(btnSelected);
        
        CvtJPanel panel = new CvtJPanel();
        panel.setBorder(BorderFactory.createTitledBorder(borderTitle));

        int yRows = 0;
        panel.add(btnAll, new GBC(0, yRows++).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.WEST).setInsets(2).setWeight(0,0));
        panel.add(btnFiltered, new GBC(0, yRows++).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.WEST).setInsets(2).setWeight(0,0));
        panel.add(btnSelected, new GBC(0, yRows++).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.WEST).setInsets(2).setWeight(0, 0));
        // An empty filler holding all the vertical weight keeps the three radios packed at the
        // top.
        panel.add(new JPanel(), new GBC(0, yRows).setFill(GridBagConstraints.VERTICAL).setAnchor(GridBagConstraints.WEST).setInsets(2).setWeight(0, 100));

        // Pour la partie colonnes, nous avons besoin de prévisualiser les colonnes étant donné que nous ne savons pas à quoi ces options
        // exécuter. Cela explique l'utilisation d'un 'JTextArea' supplémentaire.
        if (!forRows) {
            JTextArea colsAffectedArea = new JTextArea();
            // Action listeners fire on user clicks only, so each one first records the new mode
            // and then rebuilds the preview from it.
            btnAll.addActionListener(e -> {
            	updateMode(forRows, MODE_ALL);
                updateText(colsAffectedArea);
            });
            btnSelected.addActionListener(e -> {
            	updateMode(forRows, MODE_SELECTED);
                updateText(colsAffectedArea);
            });
            btnFiltered.addActionListener(e -> {
                updateMode(forRows, MODE_FILTERED);
                updateText(colsAffectedArea);
            });

            // The preview sits in a second grid column spanning the three radios and the filler.
            panel.add(new JScrollPane(colsAffectedArea), new GBC(1, 0, 1, 4).setAnchor(GridBagConstraints.EAST).setFill(GridBagConstraints.BOTH).setWeight(100, 100));
            // Fills the preview once for the default All mode, because no click has happened yet.
            updateText(colsAffectedArea);
        }
        else {
            btnAll.addActionListener(e -> updateMode(forRows, MODE_ALL));
            btnFiltered.addActionListener(e -> updateMode(forRows, MODE_FILTERED));
            btnSelected.addActionListener(e -> updateMode(forRows, MODE_SELECTED));
        }
        return panel;
    }

    private final void updateMode(boolean forRows, int mode) {
        if (forRows)
            _rowsMode = mode; 
        else 
        	_colsMode = mode;
    }

    /**
     * Lists, under a header line, the names of the columns the current _colsMode would touch,
     * using the indices from CmdFindReplaceInTableLog as model column indices; an unknown mode
     * leaves the area untouched.
     */
    private final void updateText(JTextArea area) {
    	List<Integer> cols = null;
        
    	switch (_colsMode) {
            case MODE_ALL:
                cols = CmdFindReplaceInTableLog.getAllElements(_table, false);
                break;
            case MODE_FILTERED:
                cols = CmdFindReplaceInTableLog.getFilteredElements(_table, false);
                break;
            case MODE_SELECTED:
                cols = CmdFindReplaceInTableLog.getSelectedElements(_table, false);
                break;
            default: 
            	return;
        }

        TableModel model = _table.getModel();
        StringBuilder sb = new StringBuilder();
        
        // Nous sommes limités à la largeur de la boîte de dialogue. Ajouter un saut de ligne à l'en-tête l'empêchera d'être trop large.
        sb.append(ResCvt.getString("DLG_PANEL_FIND_REPLACE_PREVIEW")); 
        sb.append('\n');

        for (Integer i : cols) {
            int col = (int)i;
            String columnName = model.getColumnName(col);
            sb.append(columnName);
            sb.append('\n');
        }

        // Drops the last newline; when no column matches, that is the header's own newline, so the
        // area shows just the header.
        sb.setLength(sb.length() - 1);
        area.setText(sb.toString());
        // Revalidates so the layout can adapt to the new preview text.
        revalidate();
    }
    
    /**
     * Returns a MODE_* value: the row scope when forRows is true, otherwise the column scope.
     */
    public int getMode(boolean forRows) {
        return forRows ? _rowsMode : _colsMode;
    }
}
