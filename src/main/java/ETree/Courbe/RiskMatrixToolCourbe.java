package ETree.Courbe;

import Cvt.Courbe.BoxEditControleur;
import Cvt.Courbe.CourbeControleur;
import Cvt.Document;
import Cvt.Graphic.ToolCourbe;
import Cvt.Res.ResIcon;

import ETree.Courbe.riskmatrix.CourbesStyleRiskMatrix;
import ETree.Res.ResETree;

import javax.swing.Icon;
import javax.swing.JFrame;

/**
 * Risk matrix chart on a page: a chart whose controller draws, with the style
 * CourbesStyleRiskMatrix, the consequences of case analyses on the acceptability grid of a matrix
 * model. Its controller is a plain CourbeControleur (XML "cou") carrying the "riskmatrix" style.
 */
public class RiskMatrixToolCourbe extends ToolCourbe
{
	/**
	 * XML type of the graphic; its controller keeps the plain curve type.
	 */
	public static final String XML_TYPE = "rmcou";

	/**
	 * The icon is loaded once and shared by every risk matrix graphic.
	 */
	private static Icon __icon;

	public RiskMatrixToolCourbe()
	{
		super();
	}

	@Override
	public Object clone()
	{
		// The clone is built through the constructor, then filled by copy, so it is a
		// RiskMatrixToolCourbe.
		RiskMatrixToolCourbe clone = new RiskMatrixToolCourbe();
		clone.copy(this);
		return clone;
	}

	@Override
	protected String getXMLType()
	{
		return XML_TYPE;
	}

	@Override
	protected CourbeControleur createControleur(Document doc)
	{
		// The default title is the menu name; getDisplayedName falls back to the same name when
		// the title is empty.
		CourbeControleur ctrl = new CourbeControleur();
		ctrl.setStyle(new CourbesStyleRiskMatrix());
		ctrl.setTitle(ResETree.getString("MENU_NET_RISK_MATRIX"));
		return ctrl;
	}

	/**
	 * The controller read from an old file may carry another style: a risk matrix is always edited
	 * with its own box, and given the risk matrix style when it has another one.
	 */
	@Override
	protected BoxEditControleur createEditBox(CourbeControleur ctrl, JFrame parent)
	{
		if (!(ctrl.getStyle() instanceof CourbesStyleRiskMatrix))
			ctrl.setStyle(new CourbesStyleRiskMatrix());
		return new BoxEditControleurRiskMatrix(ctrl, parent);
	}

	@Override
	public Icon getDisplayedIcon()
	{
		if (__icon == null)
			__icon = ResIcon.getIcon("MATRIX_RISK");
		return __icon;
	}

	@Override
	public String getDisplayedName()
	{
		CourbeControleur ctrl = getLogical();
		String title = ctrl != null ? ctrl.getTitle() : null;
		// An empty title counts as no title.
		if (title != null && title.length() > 0)
			return title;
		return ResETree.getString("MENU_NET_RISK_MATRIX");
	}
}
