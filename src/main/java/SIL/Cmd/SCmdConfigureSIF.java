package SIL.Cmd;

import Bool.Computation.BDDComputeTypes;

import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.WrongResultsComputationException;

import Cvt.Cmd.Command;
import Cvt.Courbe.CourbeCA;
import Cvt.Courbe.CourbeControleur;
import Cvt.Courbe.CourbeData;
import Cvt.Courbe.CourbesStyle;
import Cvt.Document;
import Cvt.Graphic.ToolCourbe;
import Cvt.Graphic.ToolGraph;

import SIL.Doc.SManager;
import SIL.Doc.SSIF;
import SIL.Doc.ToolSIF;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows in the chart of a SIF the result of the SIF in a case analysis: its PFD over time for a SIF
 * in low demand mode, its PFH otherwise. The curve replaces the one of the SIF the chart showed;
 * the other curves stay.
 */
public class SCmdConfigureSIF extends Command
{
	private final CaseAnalysis _ca;
	private final SSIF _sif;
	private CourbeControleur _chart;
	private ToolCourbe _tool;

	private CourbesStyle _oldStyle;
	private List<CourbeData> _oldDatas;
	private String _oldTitle;
	private CourbesStyle _newStyle;
	private List<CourbeData> _newDatas;
	private String _newTitle;

	/**
	 * @param doc the document
	 * @param ca the case analysis holding the results
	 * @param sif the SIF
	 */
	public SCmdConfigureSIF(Document doc, CaseAnalysis ca, SSIF sif)
	{
		this(doc, ca, sif, null);
	}

	/**
	 * @param doc the document
	 * @param ca the case analysis holding the results
	 * @param sif the SIF
	 * @param chart the chart to configure (null: the chart of the SIF)
	 */
	public SCmdConfigureSIF(Document doc, CaseAnalysis ca, SSIF sif, CourbeControleur chart)
	{
		super(doc);
		_ca = ca;
		_sif = sif;
		_chart = chart;
	}

	@Override
	public void firstdo()
	{
		// No effect is assumed until the new curve is fully built, so every early return leaves
		// the chart as it was.
		withoutEffect = true;
		if (_ca == null || _sif == null)
			return;
		// With no chart given, the chart is found through the drawing of the SIF; the tool is kept
		// so it can be refreshed afterwards.
		if (_chart == null)
		{
			ToolGraph toolSif = _doc.getMediator().getGraph(_sif);
			if (toolSif instanceof ToolSIF)
			{
				_tool = SManager.getSToolCourbe((ToolSIF) toolSif);
				if (_tool != null)
					_chart = (CourbeControleur) _doc.getMediator().getLogical(_tool);
			}
		}
		else
		{
			ToolGraph tool = _doc.getMediator().getGraph(_chart);
			if (tool instanceof ToolCourbe)
				_tool = (ToolCourbe) tool;
		}
		if (_chart == null || _chart.getStyle() == null)
			return;

		CATarget target;
		try
		{
			// The exception means the SIF has no result in this case analysis.
			target = _ca.getTarget(_doc.getLogicalManager().getComputeHelper(), _sif.getVariableName());
		}
		catch (WrongResultsComputationException e)
		{
			// the SIF is not computed in this case analysis
			return;
		}
		if (target == null)
			return;

		// The old title, style and curves are kept for undo; the list is copied so that later
		// changes to the chart cannot alter it.
		_oldStyle = _chart.getStyle();
		_oldDatas = new ArrayList<CourbeData>(_chart.getDatas());
		_oldTitle = _chart.getTitle();

		// The style is cloned, so removing the replaced curve leaves the old style whole for undo.
		_newStyle = _oldStyle.clone();
		_newDatas = new ArrayList<CourbeData>();
		long nextID = 0;
		for (CourbeData data : _oldDatas)
		{
			// The new ID is one past the highest ID, counting the replaced curve too; for example,
			// IDs 0 and 3 give 4.
			nextID = Math.max(nextID, data.getID() + 1);
			// the former curve of the SIF is replaced
			if (data instanceof CourbeCA && isCurveOf((CourbeCA) data, target))
			{
				_newStyle.removeData(data);
				continue;
			}
			_newDatas.add(data.clone());
		}
		// A low-demand SIF shows its PFD (PR), otherwise its PFH (UFI).
		BDDComputeTypes type = _sif.isPFD() ? BDDComputeTypes.PR : BDDComputeTypes.UFI;
		CourbeCA curve = new CourbeCA();
		curve.setDoc(_doc);
		curve.setCA(_ca);
		// Index 2 of the path holds the target, which is what isCurveOf matches.
		curve.setResultPath(new Object[] { Integer.valueOf(0), type, target });
		curve.setID(nextID);
		curve.setLegend(_sif.getUserUnderstandableName() + " - " + (_sif.isPFD() ? "PFD" : "PFH"));
		_newStyle.addData(curve);
		_newDatas.add(curve);
		_newTitle = _sif.getUserUnderstandableName();

		withoutEffect = false;
		redo();
	}

	/** @return true when the curve shows a result of the target */
	private static boolean isCurveOf(CourbeCA curve, CATarget target)
	{
		Object[] path = curve.getResultPath();
		// A path with fewer than three entries never counts as a curve of the SIF.
		return path != null && path.length > 2 && target.equals(path[2]);
	}

	private void apply(CourbesStyle style, List<CourbeData> datas, String title)
	{
		_chart.setTitle(title);
		// A fresh list is passed so the chart never holds the list kept for undo or redo.
		_chart.changeDataAndStyle(style, new ArrayList<CourbeData>(datas));
		if (_tool != null)
		{
			addClipArea(_tool);
			_tool.updateRessources(null);
			addClipArea(_tool);
		}
		_doc.setModified(true);
		refresh();
	}

	@Override
	public void redo()
	{
		apply(_newStyle, _newDatas, _newTitle);
	}

	@Override
	public void undo()
	{
		apply(_oldStyle, _oldDatas, _oldTitle);
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}
}
