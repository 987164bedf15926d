package TalveVel.Doc;

import TalveVel.Cmd.BCmdEditBloc;
import TalveVel.Cmd.CmdEditBloc;

import Bool.BooleanReference;
import Bool.Doc.BoolGetInfoUtils;
import Bool.Law.LawUtils;
import Bool.Law.ParameterMathTypeArl;
import Bool.ToolDecorationUtils;
import Bool.WithBooleanReference;

import Cvt.Bloc.ToolBloc;
import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.GetInfoUtils;
import Cvt.Graphic.ToolGraph;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Option.ViewOrToolTipOption;

import Util.Graphics.UtilDrawText;
import Util.IO.IndentWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.io.IOException;

/**
 * Adapted to fiab graphics toolBloc
 */
public class BToolBloc extends ToolBloc {
	// ********************************************************************
	// Static zone
	// ********************************************************************
	
	/**
	 * Dimension X
	 */
	public static final int BBLOCWIDTH = 45;

	/**
	 * Dimension Y
	 */
	public static final int BBLOCHEIGHT = 34;

	/**
	 * Font LAW ID 
	 */
	private final static Font LAW_ID_FONT = new Font("SansSerif", Font.PLAIN, 8);

	/**
	 * Font M/N 
	 */
	private final static Font MOON_FONT = new Font("SansSerif", Font.BOLD, 9);
	
	// ********************************************************************
	// Fields
	// ********************************************************************
	
	/**
	 * name of law in right top corner
	 */
	private final UtilDrawText _utilDrawLawID;
	
	/**
	 * Morn info in rigth bottom corner
	 */
	private final UtilDrawText _utilDrawMooN;
	
	// ********************************************************************
	// Constructor
	// ********************************************************************
	
	/**
	 * Constructor
	 */
	public BToolBloc() {
		super();
		// initialize runs before the text helpers exist, so nothing it calls may use them.
		initialize();
		
		// LawID
		_utilDrawLawID = new UtilDrawText(g -> {
			Logical log = getLogical();
			// The law code text is empty when there is no logical or no law, so nothing shows in
			// the corner.
			Law law = log == null ? null : log.getLawProperty("Law");
			if (log != null && law != null) {
				LawManager mng = law.getManager();
				return mng.getLawCode(law.getID());
			}
			return "";
		});
		_utilDrawLawID.setBorder(0);
		
		// MOON
		_utilDrawMooN = new UtilDrawText(g -> {
			Logical log = getLogical();
			Law law = log == null ? null : log.getLawProperty("Law");
			// The M/N text needs the document for the evaluator and formatter, and only applies to
			// M-or-N laws.
			if (log != null && law != null && log.getDoc() != null && LawUtils.isMorNLaw(law)) {
				EvaluateHelper helper = log.getDoc().getLogicalManager().getEvaluateHelper();
				StringBuilder sb = new StringBuilder();
				sb.append(LawUtils.getParamValue(helper, law, ParameterMathTypeArl.M, log.getDoc().getDocOptions().getFormater()));
				sb.append('/');
				sb.append(LawUtils.getParamValue(helper, law, ParameterMathTypeArl.N, log.getDoc().getDocOptions().getFormater()));
				return sb.toString();
			}
			return "";
		});
		// Alignment 2 on both axes with the coordinates set in updateRessources anchors the text
		// to the bottom-right corner.
		_utilDrawMooN.setXAlignment(2);
		_utilDrawMooN.setYAlignment(2);
		_utilDrawMooN.setBorder(0);
	}

	/**
	 * clone
	 * @return the clone
	 */
	@Override
	public Object clone() {
		BToolBloc clone = new BToolBloc();
		clone.copy(this);
		return clone;
	}
	
	/**
	 * toString
	 * @param g : graphic context
	 * @return the string who contains information (initial for bloc, ID, validateScript)
	 */
	@Override
	public String getInfo(Graphics2D g) {
		return getInfo(false);
	}
	
	/**
	 * toString for toolTipText
	 * @param e : source (for position)
	 * @return the string who contains information (initial for bloc, ID, validateScript)
	 */
	@Override
	public String getToolTip(MouseEvent e) {
		StringBuilder sb = new StringBuilder();

		// Assumes the tool belongs to a document; a detached tool fails here.
		Mediator mediator = getParentDoc().getMediator();
		Logical log = mediator.getLogical(this);
		if (log == null) {
			return "Internal Error : no find logical information";
		}

		if (((ViewOrToolTipOption) getOption("Bloc", "Id")).getValue(true)) {
			String key = log.getProperty("ID").toString();
			if (key.length() > 0) {
				sb.append(key).append("\n");
			}
		}

		sb.append(getInfo(true));

		return sb.toString();
	}
	
	/**
	 * Do Draw
	 * @param g : graphic context
	 * @param log : logical associated to draw
	 * @param drawingInfo : drawing infos
	 */
	@Override
	protected void doDraw(Graphics2D g, Logical log, DrawingInfos drawingInfo) {
		super.doDraw(g, log, drawingInfo);
		
		// If CCF => draw it 
		ToolDecorationUtils.drawCCF(g, log, 0, _x, false, _y, false);
		
		// if ref : draw ref
		ToolDecorationUtils.drawReference(g, getView(), log, _x + 2, false, _y + getRectHeight() - 1, true);
		
		// Draw Law, ....
		Document doc = log == null ? null : log.getDoc();
		Law law = log == null ? null : log.getLawProperty("Law");
		// Law decorations are skipped on source and target blocs, which carry no law.
		if (doc != null && law != null && !log.isBoolProperty("Src") && !log.isBoolProperty("Tgt")) {
			// Draw M/N
			if (LawUtils.isMorNLaw(law)) {
				// Draw rectangle
				g.setFont(MOON_FONT);
				// The filled rectangle behind the M/N text is colored by law ID.
				g.setColor(getColorLawMorN(law));
				g.fill(_utilDrawMooN.getBounds());
				// Draw text
				g.setColor(Color.BLACK);
				_utilDrawMooN.draw(g);
			}
			
			// Law ID
			if (doc.getDocOptions().isProperty("Bloc", "WriteLaw")) {
				g.setFont(LAW_ID_FONT);
				g.setColor(Color.BLACK);
				_utilDrawLawID.draw(g);
			}
		}
	}
	
	/**
	 * Info for bloc
	 * @param forToolTip : if true display to tool tip
	 * @return the information associated to bloc
	 */
	private String getInfo(boolean forToolTip) {
		Mediator mediator = getParentDoc().getMediator();
		// The cast assumes every logical drawn by this tool is a BLogBlocRep.
		BLogBlocRef log = (BLogBlocRef) mediator.getLogical(this);
		if (log == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		GetInfoUtils.GetInfoParams params = new GetInfoUtils.GetInfoParams(this);
		params.ref = (Logical) log.getBooleanReference();
		params.forToolTip = forToolTip;
		params.displayLawAndCCF = !log.isBoolProperty("Src") && !log.isBoolProperty("Tgt");

		// Name and desc
		BoolGetInfoUtils.appendName(sb, params);
		GetInfoUtils.appendDesc(sb, params);

		// Possibility and formula
		BoolGetInfoUtils.appendLawCCF(sb, params);

		// Script for bloc or target
		if (log.isBoolProperty("Tgt")) {
			params.optionKey = "BlocTarget";
		}
		BoolGetInfoUtils.appendScriptItems(sb, params);
		// Restores the option key so later sections and later calls use this tool's key.
		params.optionKey = getOptionKey();
		
		// Target value
		BoolGetInfoUtils.appendTargetValue(sb, params);
		
		// Atributes Property
		GetInfoUtils.appendAttributs(sb, params);

		return sb.toString();
	}

	/**
	 * setProperty for bloc (BCmdEditBloc or CmdEditBloc)
	 */
	@Override
	public void setProperties() {
		// Bloc editor for Bloc or bloc ref
		Document doc = getParentDoc();
		// The cast assumes the logical implements WithBooleanReference and is never null.
		WithBooleanReference log = (WithBooleanReference) doc.getMediator().getLogical(this);
		BooleanReference ref = log.getBooleanReference();
		// A referencing bloc is not edited here; the view jumps to the referenced bloc instead.
		if (ref != null) {
			ToolGraph refTg = doc.getMediator().getGraph((Logical) ref);
			if (refTg != null) {
				doc.getAppl().displayGraphical(refTg);
			}
		} else {
			// Input and output blocs get the reduced editor with negation disabled.
			if (!isInOrOut()) {
				BCmdEditBloc cmd = new BCmdEditBloc(doc, this);
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			} else {
				// Only ID and Prop
				CmdEditBloc cmd = new CmdEditBloc(doc, this);
				cmd.setNegateEnable(false);
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}
		}
	}
	
	/**
	 * Need for update dimension of bloc
	 * @param g : graphic context
	 */
	@Override
	public void updateRessources(Graphics2D g) {
		super.updateRessources(g);
		
		// Falls back to the view graphics when called without a context; with neither, positions
		// stay unchanged.
		if (g == null) {
			g = getViewGraphics();
		}
		if (g != null) {
			// LawID
			g.setFont(LAW_ID_FONT);
			_utilDrawLawID.computeDimension(g);
			// Fonts must be set before computeDimension, since the measured size depends on them.
			_utilDrawLawID.setCoord(_x + _rectWidth - _utilDrawLawID.getWidth() - 2, _y);
			
			// MOON
			g.setFont(MOON_FONT);
			_utilDrawMooN.computeDimension(g);
			// Places the M/N text 1 pixel inside the bottom-right corner, using this tool's width
			// and height.
			_utilDrawMooN.setCoord(_x + _rectWidth - _utilDrawMooN.getWidth() - 1, _y + _rectHeight - _utilDrawMooN.getHeight() - 1);
		}
	}

	/**
	 * Specific fiab for Beg or End
	 * @param out : writer
	 * @exception IOException : write exception
	 */
	@Override
	protected void writeAttributXML(IndentWriter out) throws IOException {
		super.writeAttributXML(out);
		Logical log = getParentDoc().getMediator().getLogical(this);
		if (log.isBoolProperty("Src")) {
			out.write(" beg=\"true\" ");
		}
		if (log.isBoolProperty("Tgt")) {
			out.write(" end=\"true\" ");
		}
	}

	private Color getColorLawMorN(Law law) {
		// IDs without a listed color get white.
		switch(law.getID()) {
		case 50:
			return Color.CYAN;
			
		case 51:
			return Color.GREEN;
			
		case 52:
			return Color.ORANGE;
			
		case 53:
			return Color.WHITE;
			
		case 54:
			return Color.YELLOW;
			
		default:
			return Color.WHITE;
		}
	}
}
