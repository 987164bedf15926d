/*
 * Holds the date, author, description, document version and software version of one document
 * modification, and shows them in a two-column grid of labels and controls. Callers set the values
 * through the setters before the box opens. copyToCtrl pushes the values into the controls, and
 * copyFromCtrl commits the date spinner, reads every control back and stores the results, which
 * the getters then return. doCreate has to run before copyToCtrl or copyFromCtrl, because both use
 * the controls it creates.
 */
package Cvt.Box.DocInfo;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerDateModel;

/**
 * Saisie d'une modification du document : date, auteur, description, version du document et
 * version du logiciel.
 */
public class ModificationPanel extends BoxDialogEXPanel
{
	private static final long serialVersionUID = 1L;

	private String _userName = "";
	/**
	 * Defaults to the time the panel is built, in milliseconds since the epoch; copyToCtrl wraps
	 * it in a Date for the spinner.
	 */
	private long _date = System.currentTimeMillis();
	private String _desc = "";
	private String _versionUser = "";
	private String _versionSoftware = "";

	private CvtJTextField _userCtrl;
	private JSpinner _dateCtrl;
	private JTextArea _descCtrl;
	private CvtJTextField _versionUserCtrl;
	private CvtJTextField _versionSoftwareCtrl;

	public ModificationPanel()
	{
		super();
	}

	@Override
	public void doCreate()
	{
		_userCtrl = new CvtJTextField(20);
		// The spinner starts at the current time, has no lower or upper bound and steps by one
		// minute; copyToCtrl then replaces this value with _date.
		_dateCtrl = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.MINUTE));
		// The pattern shows only day, month, year, hours and minutes, so a date typed by the user
		// is parsed without seconds.
		_dateCtrl.setEditor(new JSpinner.DateEditor(_dateCtrl, "dd/MM/yyyy HH:mm"));
		_descCtrl = new JTextArea(5, 30);
		_descCtrl.setLineWrap(true);
		_descCtrl.setWrapStyleWord(true);
		_versionUserCtrl = new CvtJTextField(20);
		_versionSoftwareCtrl = new CvtJTextField(20);
		// The software version can only be shown, not typed, so copyFromCtrl normally reads back
		// the caller's value, trimmed.
		_versionSoftwareCtrl.setEditable(false);

		// y counts grid rows: each label goes in column 0 and its control in column 1 of the same
		// row, and the y++ on the control moves on to the next row.
		int y = 0;
		add(new JLabel(ResCvt.getString("DLG_MODIFICATIONS_DATE")), new GBC(0, y).setAnchor(GridBagConstraints.WEST).setInsets(3).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		add(_dateCtrl, new GBC(1, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(3));
		add(new JLabel(ResCvt.getString("GLOBAL_USER")), new GBC(0, y).setAnchor(GridBagConstraints.WEST).setInsets(3).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		add(_userCtrl, new GBC(1, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(3));
		add(new JLabel(ResCvt.getString("HEADER_MODIFICATIONS_USER_VERSION")), new GBC(0, y).setAnchor(GridBagConstraints.WEST).setInsets(3).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		add(_versionUserCtrl, new GBC(1, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(3));
		add(new JLabel(ResCvt.getString("HEADER_MODIFICATIONS_SOFTWARE_VERSION")), new GBC(0, y).setAnchor(GridBagConstraints.WEST).setInsets(3).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		add(_versionSoftwareCtrl, new GBC(1, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(3));
		// Anchored north-west so the label stays at the top of the only row that grows in height.
		add(new JLabel(ResCvt.getString("DLG_MODIFICATIONS_MODIF_DESC")), new GBC(0, y).setAnchor(GridBagConstraints.NORTHWEST).setInsets(3).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		JScrollPane scroll = new JScrollPane(_descCtrl);
		scroll.setPreferredSize(new Dimension(300, 100));
		// This is the only row with vertical weight, so any extra height of the panel goes to the
		// description.
		add(scroll, new GBC(1, y++).setFill(GridBagConstraints.BOTH).setWeight(100, 100).setInsets(3));
	}

	@Override
	public void copyToCtrl()
	{
		_userCtrl.setText(_userName);
		_dateCtrl.setValue(new Date(_date));
		_descCtrl.setText(_desc);
		_versionUserCtrl.setText(_versionUser);
		_versionSoftwareCtrl.setText(_versionSoftware);
	}

	@Override
	public void copyFromCtrl() throws DialogException
	{
		try
		{
			// The text typed in the spinner must be committed before getValue is called, or an
			// edit not yet committed would be lost and the previous date returned. Text that does
			// not parse raises a DialogException on the spinner, which keeps the box open, and no
			// field is changed because all reads come after this step.
			_dateCtrl.commitEdit();
		}
		catch (java.text.ParseException e)
		{
			throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"), _dateCtrl);
		}
		// The user name and both versions are trimmed; the description below keeps its spaces and
		// line breaks as typed.
		_userName = _userCtrl.getText().trim();
		_date = ((Date) _dateCtrl.getValue()).getTime();
		_desc = _descCtrl.getText();
		_versionUser = _versionUserCtrl.getText().trim();
		_versionSoftware = _versionSoftwareCtrl.getText().trim();
	}

	@Override
	public String getTitle()
	{
		return ResCvt.getString("DLG_MODIFICATIONS_TITLE");
	}

	public String getUserName()
	{
		return _userName;
	}

	public void setUserName(String userName)
	{
		// A null value is stored as an empty string, so this getter and the other text getters
		// return "" rather than null.
		_userName = userName == null ? "" : userName;
	}

	/**
	 * @return la date en millisecondes
	 */
	public long getDate()
	{
		return _date;
	}

	/**
	 * @param date la date en millisecondes
	 */
	public void setDate(long date)
	{
		_date = date;
	}

	public String getDesc()
	{
		return _desc;
	}

	public void setDesc(String desc)
	{
		_desc = desc == null ? "" : desc;
	}

	public String getVersionUser()
	{
		return _versionUser;
	}

	public void setVersionUser(String versionUser)
	{
		_versionUser = versionUser == null ? "" : versionUser;
	}

	public String getVersionSoftware()
	{
		return _versionSoftware;
	}

	public void setVersionSoftware(String versionSoftware)
	{
		_versionSoftware = versionSoftware == null ? "" : versionSoftware;
	}
}
