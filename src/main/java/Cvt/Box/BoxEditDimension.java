/*
 * Dialog for entering an integer width and height, both strictly positive. The caller sets the
 * starting values as doubles, which are rounded to whole numbers, and copyToCtrl shows them in two
 * text fields. On validation, copyFromCtrl parses both fields and raises a DialogException on the
 * faulty field when a value is not a number or not above zero. The caller reads the accepted pair
 * back through the getters.
 */
package Cvt.Box;

import Cvt.Res.ResCvt;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Saisie d'une dimension (largeur et hauteur entieres et strictement positives).
 */
public class BoxEditDimension extends BoxDialogEX
{
	private static final long serialVersionUID = 1L;

	private int _width;
	private int _height;
	private CvtJTextField _widthCtrl;
	private CvtJTextField _heightCtrl;

	protected BoxEditDimension(Window parent)
	{
		super(parent);
	}

	/**
	 * @param parent la fenetre parente
	 * @return une nouvelle boite de saisie
	 */
	public static BoxEditDimension create(Window parent)
	{
		return new BoxEditDimension(parent);
	}

	public void setUserWidth(double width)
	{
		// Math.round rounds halves up, so 12.5 gives 13 and 12.4 gives 12; the long result is then
		// narrowed to int.
		_width = (int) Math.round(width);
	}

	public void setUserHeight(double height)
	{
		_height = (int) Math.round(height);
	}

	public int getUserWidth()
	{
		return _width;
	}

	public int getUserHeight()
	{
		return _height;
	}

	@Override
	protected void doCreate()
	{
		setTitle(ResCvt.getString("GLOBAL_DIMENSION"));
		JPanel panel = new CvtJPanel();
		_widthCtrl = new CvtJTextField(8);
		_heightCtrl = new CvtJTextField(8);
		panel.add(new JLabel(ResCvt.getString("GLOBAL_WIDTH")), new GBC(0, 0).setAnchor(GridBagConstraints.WEST).setInsets(5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		panel.add(_widthCtrl, new GBC(1, 0).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(5));
		panel.add(new JLabel(ResCvt.getString("GLOBAL_HEIGHT")), new GBC(0, 1).setAnchor(GridBagConstraints.WEST).setInsets(5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		panel.add(_heightCtrl, new GBC(1, 1).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(5));
		classicInit(panel);
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		_widthCtrl.setText(String.valueOf(_width));
		_heightCtrl.setText(String.valueOf(_height));
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();
		// Both fields are parsed before either field is stored, so a bad height leaves the
		// previous width unchanged too.
		int w = readPositive(_widthCtrl);
		int h = readPositive(_heightCtrl);
		_width = w;
		_height = h;
	}

	private static int readPositive(CvtJTextField ctrl) throws DialogException
	{
		int val;
		try
		{
			// Surrounding spaces are trimmed away; an empty field or a number outside int range
			// throws NumberFormatException.
			val = Integer.parseInt(ctrl.getText().trim());
		}
		catch (NumberFormatException e)
		{
			throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_NUMBER_ERROR"), ctrl);
		}
		// Zero is refused along with negative values.
		if (val <= 0)
			throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_STRIC_POSITIVE_NUMBER_ERROR"), ctrl);
		return val;
	}
}
