package TalveVel.Doc;

import TalveVel.Cmd.CmdEditConnect;

import Cvt.Bloc.LogConnect;
import Cvt.Bloc.ToolTagOutput;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Option.ViewOrToolTipOption;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * Output tag tool; edited with the connector editor and shows name and K/N info.
 */
public class BToolTagOutput extends ToolTagOutput {
	// ********************************************************************
	// Constructors
	// ********************************************************************
	
	/**
	 * Constructeur
	 */
	public BToolTagOutput() {
	}
	
	// ********************************************************************
	// ToolGraph interface
	// ********************************************************************
	@Override
	public Object clone() {
		BToolTagOutput clone = new BToolTagOutput();
		clone.copy(this);
		return clone;
	}
	
	/**
	 * setProperty for connector (CmdEditConnect)
	 */
	@Override
	public void setProperties() {
		CmdEditConnect cmd = new CmdEditConnect(getParentDoc(), this);
		cmd.firstdo();
		getParentDoc().addCommandUndo(cmd);
	}
	
	/**
	 * toString
	 * @param g : graphic context
	 * @return the string who contains information
	 */
	@Override
	public String getInfo(Graphics2D g) {
		return getInfo(false);
	}

	/**
	 * toString for toolTipText
	 * @param e : source (for position)
	 * @return the string who contains information (Name, K of N)
	 */
	@Override
	public String getToolTip(MouseEvent e) {
		return getInfo(true);
	}
	
	/**
	 * @param forToolTip : if true display to tool tip
	 * @return the information associated to block TagOutput
	 */
	public String getInfo(boolean forToolTip) {
		StringBuffer sb = new StringBuffer(64);

		Mediator mediator = getParentDoc().getMediator();
		Logical log = mediator.getLogical(this);
		if (log == null) {
			return "Internal Error : no find logical information";
		}

		if (((ViewOrToolTipOption) getOption("Tag", "Name")).getValue(forToolTip)) {
			String key = log.getExport();
			if (key.length() > 0) {
				sb.append(key).append("\n");
			}
		}
		
		// Uses the Connector option for K/N, unlike the Tag option for the name.
		if (((ViewOrToolTipOption) getOption("Connector", "KofN")).getValue(forToolTip)) {
			int N = ((LogConnect) log).getCountPrev();
			if (N > 1) {
				// Shows the raw KofN property, so gate type is not taken into account here, unlike
				// in BToolConnect.
				sb.append(log.getProperty("KofN"));
				sb.append("/");
				sb.append(N);
				sb.append("\n");
			}
		}

		return sb.toString();
	}
}
