package TalveVel.Doc;

import TalveVel.Cmd.CmdEditBloc;

import Bool.ToolDecorationUtils;

import Cvt.Bloc.LogBlocRep;
import Cvt.Bloc.ToolBlocId;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.GetInfoUtils;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Option.ViewOrToolTipOption;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * BToolBlocId : derivate de ToolBlocId
 */
public class BToolBlocId extends ToolBlocId {
	// ********************************************************************
	// Constructors
	// ********************************************************************
	
	/**
	 * Constructor
	 */
	public BToolBlocId() {
		super();
	}
	
	// ********************************************************************
	// ToolGraph interface
	// ********************************************************************

	/**
	 * clone
	 * @return the clone
	 */
	@Override
	public Object clone() {
		BToolBlocId clone = new BToolBlocId();
		clone.copy(this);
		return clone;
	}
	
	/**
	 * @param g : graphic context
	 * @return the information string
	 */
	@Override
	public String getInfo(Graphics2D g) {
		return getInfo(false);
	}

	/**
	 * toString for toolTipText
	 * @param e : source (for position)
	 * @return the string who contains information (Ref, name, desc, location)
	 */
	@Override
	public String getToolTip(MouseEvent e) {
		return getInfo(true);
	}
	
	/**
	 * @param forToolTip : if true display to tool tip
	 * @return the information associated to block id
	 */
	public String getInfo(boolean forToolTip) {
		StringBuilder sb = new StringBuilder(64);

		Mediator mediator = getParentDoc().getMediator();
		Logical log = mediator.getLogical(this);
		// Only replicated blocs have a source; any other logical yields the internal error text.
		if (log != null && log instanceof LogBlocRep) {
			Logical logSrc = ((LogBlocRep) log).getRef();
			if (logSrc == null) {
				return "Internal Error : no find logical source";
			}
			ToolGraph src = mediator.getGraph(logSrc);
			if (src == null) {
				return "Internal Error : no find source";
			}

			if (((ViewOrToolTipOption) getOption("BlocId", "Ref")).getValue(forToolTip)) {
				String key = logSrc.getExport();
				// The Ref line shows only when the source has a non-empty export name.
				if (key.length() > 0) {
					sb.append("Ref={").append(key).append("}\n");
				}
			}
			GetInfoUtils.GetInfoParams params = new GetInfoUtils.GetInfoParams(this);
			params.forToolTip = forToolTip;
			GetInfoUtils.appendName(sb, params);
			GetInfoUtils.appendDesc(sb, params);

			if (((ViewOrToolTipOption) getOption("BlocId", "Location")).getValue(forToolTip)) {
				// The location line is the name of the page that holds the source bloc.
				String key = src.getParentPage().getName();
				if (key.length() > 0) {
					sb.append(key).append("\n");
				}
			}

			return sb.toString();
		}
		return "Internal Error : no find logical information";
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
		ToolDecorationUtils.drawCCF(g, ((BLogBlocRep) log).getRef(), 0, _x, false, _y, false);
		
		// if ref : draw ref
		ToolDecorationUtils.drawReference(g, getView(), ((BLogBlocRep)log).getRef(), _x + 2, false, _y + getRectHeight() - 1, true);
	}
	
	/**
	 * setProperty for bloc (CmdEditBloc)
	 */
	@Override
	public void setProperties() {
		CmdEditBloc cmd = new CmdEditBloc(getParentDoc(), this);
		// Unlike input and output blocs, replicas allow negation.
		cmd.setNegateEnable(true);
		cmd.firstdo();
		getParentDoc().addCommandUndo(cmd);
	}
}
