/*
 * Edits a page footer made of a description, a remark and a source text plus an optional image
 * file. The caller fills the public fields, calls init with a document and a command array, and
 * then shows the dialog. copyToCtrl pushes the fields into the text panes and draws the image, and
 * copyFromCtrl reads the three texts back. The image field is instead set directly when a file is
 * picked. The three texts can also be filled from chosen logicals, and image picks record their
 * commands in a local CmdArray that is later appended to the caller's one.
 */
package Cvt.Box;

import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.File.LogFile;
import Cvt.File.LogFileType;
import Cvt.Images.JImagePanel;
import Cvt.Logical.DataTypes;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Util.Exception.DialogException;
import Util.IconUtils;
import Util.Logging.Loggeur;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Panel DIalogBox pour crÃ©er un footer
 */
public class AddFooterPagePanel extends BoxDialogEXPanel {

	/**
	 * Source of the graphic and logical managers and of the application passed to both selection
	 * dialogs; set by init, which must run before either button is used.
	 */
	private Document _doc;

	/**
	 * Caller's command list; each image pick appends its own grouped CmdArray here.
	 */
	private CmdArray _cmds;
	public String _description;
	public String _revision;
	public String _source;
	public LogFile _imgFileLog;
	/**
	 * When true, updateImage uses the scaled-to-fit conversion; otherwise it uses the plain
	 * conversion.
	 */
	public boolean _isProportional = false;
	public JImagePanel _displayImgPanel;
	public JTextPane _textPaneDesc;
	public JTextPane _textPaneRevision;
	public JTextPane _textPaneSource;

	private JButton _selectImgBtn;
	private JButton _sameDimBtn;

	/**
	 * Cree l'interface utilisateur.
	 */
	@Override
	public void doCreate() {
		CvtJPanel descPanel = new CvtJPanel();
		JLabel descLabel = new JLabel(getRessWithColon("GLOBAL_DESCRIPTION"));
		JButton fieldLogBtn = new JButton(ResIcon.getIcon("INSERT_INTO_PAGE"));
		fieldLogBtn.setToolTipText(ResCvt.getString("DLG_FOOTER_FROM_A_DATA_TOOLTIP"));
		fieldLogBtn.addActionListener(e -> openSelectionLogical());
		_textPaneDesc = new JTextPane();

		descPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		descPanel.add(descLabel, new GBC(0, 0).setWeight(0, 0).setFill(GBC.NONE).setAnchor(GBC.NORTHWEST).setInsets(2));
		descPanel.add(new JScrollPane(_textPaneDesc),
				new GBC(0, 1).setWeight(100, 100).setFill(GBC.BOTH).setAnchor(GBC.CENTER).setInsets(2));

		CvtJPanel imgPanel = new CvtJPanel();
		JLabel imgLbl = new JLabel(getRessWithColon("GLOBAL_IMAGE"));
		_displayImgPanel = new JImagePanel() {
			@Override
			public Dimension getPreferredSize() {
				return new Dimension(120, 80);
			}
		};
		// The button must exist before setProportionalSize below, which sets its icon and tooltip.
		_sameDimBtn = new JButton();
		_sameDimBtn.addActionListener(e -> setProportionalSize(!_isProportional));
		// Runs after _displayImgPanel is built because it calls updateImage, which draws into that
		// panel.
		setProportionalSize(_isProportional);
		_selectImgBtn = new JButton(ResIcon.getIcon("ADD_NEW"));
		_selectImgBtn.addActionListener(e -> openSelectionLogImage());
		_selectImgBtn.setToolTipText(ResCvt.getString("GLOBAL_ADD"));

		imgPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		imgPanel.add(imgLbl, new GBC(0, 0).setWeight(100, 0).setAnchor(GBC.NORTHWEST).setFill(GBC.NONE).setInsets(4, 2, 2, 2));
		imgPanel.add(_selectImgBtn, new GBC(1, 0).setWeight(0, 0).setAnchor(GBC.NORTHEAST).setFill(GBC.NONE).setInsets(4, 2, 2, 2));
		imgPanel.add(_sameDimBtn, new GBC(2, 0).setWeight(0, 0).setAnchor(GBC.NORTHEAST).setFill(GBC.NONE).setInsets(4, 2, 2, 2));
		imgPanel.add(new JScrollPane(_displayImgPanel),
				new GBC(0, 1, 3, 1).setWeight(100, 100).setAnchor(GBC.CENTER).setFill(GBC.BOTH).setInsets(2));

		CvtJPanel revisionPanel = new CvtJPanel();
		JLabel revisionLbl = new JLabel(getRessWithColon("GLOBAL_REMARK"));
		_textPaneRevision = new JTextPane();

		revisionPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		revisionPanel.add(revisionLbl,
				new GBC(0, 0).setWeight(0, 0).setFill(GBC.NONE).setAnchor(GBC.NORTHWEST).setInsets(4, 2, 2, 2));
		revisionPanel.add(new JScrollPane(_textPaneRevision),
				new GBC(0, 1).setWeight(100, 100).setFill(GBC.BOTH).setAnchor(GBC.CENTER).setInsets(2));

		CvtJPanel sourcePanel = new CvtJPanel();
		JLabel sourceLbl = new JLabel(getRessWithColon("GLOBAL_SOURCE"));
		_textPaneSource = new JTextPane();

		sourcePanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		sourcePanel.add(sourceLbl, new GBC(0, 0).setWeight(0, 0).setFill(GBC.NONE).setAnchor(GBC.NORTHWEST).setInsets(2));
		sourcePanel.add(new JScrollPane(_textPaneSource),
				new GBC(0, 1).setWeight(100, 100).setFill(GBC.BOTH).setAnchor(GBC.CENTER).setInsets(2));

		int y = 0;
		add(fieldLogBtn,  new GBC(1, y++).setWeight(0, 0).setFill(GBC.NONE).setAnchor(GBC.NORTHEAST).setInsets(5, 0, 0, 5));
		add(descPanel,    new GBC(0, y++, 2, 1).setWeight(100, 100).setFill(GBC.BOTH).setAnchor(GBC.CENTER).setInsets(5, 5, 0, 5));
		// The image block spans two rows in column 0 while remark and source stack in column 1, so
		// y is only advanced on the remark line. Rows come out as: button at (1,0), description at
		// row 1 over both columns, image at (0,2) two rows high, remark at (1,2), source at (1,3).
		add(imgPanel,     new GBC(0, y, 1, 2).setWeight(38, 40).setFill(GBC.BOTH).setAnchor(GBC.CENTER).setInsets(-1, 5, 5, 0));
		add(revisionPanel,new GBC(1, y++).setWeight(100, 100).setFill(GBC.BOTH).setAnchor(GBC.CENTER).setInsets(-1, -1, -1, 5));
		add(sourcePanel,  new GBC(1, y++).setWeight(100, 100).setFill(GBC.BOTH).setAnchor(GBC.CENTER).setInsets(-1, -1, 5, 5));
	}

	/**
	 * Renvoie les dimensions autorisees pour la boite
	 */
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(500, 380);
	}

	@Override
	public void copyToCtrl() {
		_textPaneDesc.setText(_description);
		_textPaneRevision.setText(_revision);
		_textPaneSource.setText(_source);
		// A read failure here is only logged, so the dialog still opens with its texts.
		try {
			updateImage();
		} catch (Exception error) {
			Loggeur.log(Level.SEVERE, error.getMessage());
			error.printStackTrace();
		}
	}

	/**
	 * Lecture dans le panel
	 */
	@Override
	public void copyFromCtrl() throws DialogException {
		_description = _textPaneDesc.getText();
		_revision = _textPaneRevision.getText();
		_source = _textPaneSource.getText();
	}

	/**
	 * Obtient le titre Ã  dÃ©finir
	 */
	@Override
	public String getTitle() {
		return ResCvt.getString("DLG_FOOTER_TITLE");
	}

	public void init(Document doc, CmdArray cmds) {
		_doc = doc;
		_cmds = cmds;
	}
	/**
	 * Ouvre la boite de dialogue de selection des logiques pour determiner quelles
	 * composantes insÃ©rer dans le footer
	 */
	private void openSelectionLogical() {
		PanelSelectLogicals panel = new PanelSelectLogicals();
		panel.init(_doc.getGraphicManager(), _doc.getLogicalManager());
		panel.setInTablesDataTypes(_doc.getLogicalManager(), DataTypes.getMainTypes());
		DefaultBoxDialogEx box = new DefaultBoxDialogEx(getParentFrame(), panel);
		// Text is replaced only when the dialog is confirmed and a selection list exists.
		if (box.DoModal() && panel.getSelectedItems() != null) {
			fillDataFromLogical(panel.getSelectedItems());
		}
	}

	/**
	 * Rempli la description, la source et les remarques Ã  partir des donnÃ©es des logiques sÃ©lectionnÃ©es.
	 * @param logs les logiques sÃ©lectionnÃ©es
	 */
	private void fillDataFromLogical(List<Logical> logs) {
		// Each logical adds one line per non-empty value. For example, descriptions "A" and "B"
		// give "A\nB\n". The result replaces the pane contents rather than adding to them.
		StringBuilder sbDesc = new StringBuilder();
		StringBuilder sbSrc = new StringBuilder();
		StringBuilder sbRmk = new StringBuilder();
		for (Logical log : logs) {
			Object desc = null;
			Object cceDesc = log.getProperty("CCEDescription");
			// A non-empty CCEDescription takes priority; otherwise Desc is used, and it is kept
			// only if it is non-empty too.
			if (cceDesc != null && !cceDesc.toString().isEmpty()) {
				// On essaie d'abord de rÃ©cuperer la description CCE
				desc = cceDesc;
			}
			if (desc == null) {
				// Si la description CCE n'est pas dÃ©finie (ou existe pas),
				// on utilise la description "normal"
				desc = log.getProperty("Desc");
			}
			if (desc != null && !desc.toString().isEmpty()) {
				// Si la description est dÃ©finie, on l'insÃ¨re Ã  la suite
				// les une des autres dans la section de description
				sbDesc.append(desc);
				sbDesc.append('\n');
			}

			Object src = log.getProperty("datasource");
			if (src != null && !src.toString().isEmpty()) {
				// Source des logiques Ã  la suite les unes des autres
				sbSrc.append(src);
				sbSrc.append('\n');
			}

			Object rmk = log.getProperty("remark");
			if (rmk != null && !rmk.toString().isEmpty()) {
				// Remarque des logiques Ã  la suite les unes des autres
				sbRmk.append(rmk);
				sbRmk.append('\n');
			}
		}
		_textPaneDesc.setText(sbDesc.toString());
		_textPaneSource.setText(sbSrc.toString());
		// Remarks go to the revision pane, which the UI labels as the remark.
		_textPaneRevision.setText(sbRmk.toString());
	}

	private void openSelectionLogImage() {
		// Local command list so anything created inside the picker can be undone as a group or
		// handed to _cmds at the end.
		CmdArray cmds = new CmdArray(_doc);
		PanelSelectImage logFilePanel = new PanelSelectImage(_doc.getAppl(), cmds);
		logFilePanel.setCreateDataAllowed(true);
		logFilePanel.init(_doc.getGraphicManager(), _doc.getLogicalManager());
		logFilePanel.setInTablesDataTypes(_doc.getLogicalManager(), 109);
		logFilePanel.setAllowedFilter(new Predicate<Logical>() {
			@Override
			public boolean test(Logical log) {
				// Only LogFile logicals whose Type property is LogFileType.IMAGE, compared with
				// ==, are offered.
				return log instanceof LogFile logFile && logFile.getProperty("Type") == LogFileType.IMAGE;
				}
		});
		// Preselects the current image; single selection keeps at most one result.
		logFilePanel.setSelectedItem(_imgFileLog);
		logFilePanel.setMultiSelectionAllowed(false);

		DefaultBoxDialogEx box = new DefaultBoxDialogEx(getParentFrame(), logFilePanel);
		// On cancel, the method returns without undoing and without appending to _cmds.
		if (!box.DoModal()) {
			return;
		}

		final List<Logical> logs = logFilePanel.getSelectedItems();
		// A null list or more than one item undoes the picker's commands and keeps the previous
		// image.
		if (null == logs || logs.size() > 1) {
			cmds.undo();
			return;
		}
		_imgFileLog = (LogFile) logs.get(0);
		try {
			updateImage();
		} catch (Exception error) {
			// If the file cannot be read, the user is told its name, the image is cleared and the
			// picker's commands are undone.
			CvtOptionPane.showErrorDialog(this, ResCvt.msgFormat("DLG_FOOTER_ERROR_READ_IMG_MF", _imgFileLog.getFile().getName()));
			_imgFileLog = null;
			cmds.undo();
		}
		// Reached after a successful read and also after a read error, once the undo has run.
		_cmds.add(cmds);
	}

	/**
	 * Exceptions are passed to the caller. copyToCtrl and setProportionalSize log them, while
	 * openSelectionLogImage shows an error dialog. With no image or no file, the panel is left
	 * unchanged.
	 */
	private void updateImage() throws Exception {
		if (_imgFileLog == null || _imgFileLog.getFile() == null) {
			return;
		}

		URL url = _imgFileLog.getFile().toURI().toURL();
		BufferedImage imageToDisplay;
		// The plain path converts the loaded image with 180 as its size argument. The proportional
		// path scales from the URL into a 180 by 180 bound.
		if (!_isProportional) {
			imageToDisplay = IconUtils.toBufferedImage(IconUtils.getImage(url), 180);
		} else {
			imageToDisplay = IconUtils.toScaledBufferedImage(url, 180.0, 180.0);
		}
		_displayImgPanel.setImage(imageToDisplay);
		revalidate();
	}

	/**
	 * For example, a resource reading "Source" gives "Source :", with a space before the colon.
	 */
	private String getRessWithColon(String ress) {
		StringBuilder sb = new StringBuilder();
		sb.append(ResCvt.getString(ress));
		sb.append(" :");
		return sb.toString();
	}

	/**
	 * The chained icon marks proportional mode and the unchained icon marks the other mode. The
	 * field is set before updateImage so the redraw uses the new mode.
	 */
	private void setProportionalSize(boolean isProportional) {
		if (isProportional) {
			_sameDimBtn.setIcon(ResIcon.getIcon("CHAIN"));
			_sameDimBtn.setToolTipText(ResCvt.getString("DLG_FOOTER_KEEP_PROPORTIONS_BTN_TOOLTIP"));
		} else {
			_sameDimBtn.setIcon(ResIcon.getIcon("UNCHAIN"));
			_sameDimBtn.setToolTipText(ResCvt.getString("DLG_FOOTER_IGNORE_PROPORTIONS_BTN_TOOLTIP"));
		}
		_isProportional = isProportional;
		try {
			updateImage();
		} catch (Exception error) {
			Loggeur.log(Level.SEVERE, error.getMessage());
			error.printStackTrace();
		}
		revalidate();
	}
}
