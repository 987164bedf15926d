package Bool.Cmd;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.Res.ResAralia;
import Bool.WithBooleanReference;

import Cvt.Appl;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Box.PanelSelectBoolRef;
import Cvt.Cmd.AbstractContextualCommand;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventOneProp;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Mediator;

import Util.Swing.CvtOptionPane;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Undoable command that sets or clears the "Boolref" property of a logical; firstdo computes old
 * and new values once, redo and undo then swap them.
 */
public class CmdUseReference extends AbstractContextualCommand
{

	private final Logical _withReference;

	private FormatLogicals _oldRef;

	private FormatLogicals _newRef;

	private Logical _referenceToUse;

	private boolean _clearRef = false;

	public CmdUseReference( Document doc, Logical withReference )
	{
		super(doc);
		// The carrier must implement WithBooleanReference, because firstdo casts it for canBeRef.
		assert withReference != null && withReference instanceof WithBooleanReference;
		_withReference = withReference;
	}

	public void setReferenceToUse( Logical ref )
	{
		assert ref instanceof BooleanReference;
		_referenceToUse = ref;
	}

	public Logical getReferenceUsed()
	{
		return _referenceToUse;
	}

	/**
	 * Décide de supprimer une éventuelle référence
	 */
	public void setClearRef()
	{
		_clearRef = true;
	}

	/**
	 * Box utilisée lorsque l'on contruit la commande avec la référence à utiliser pas définie
	 */
	private static DefaultBoxDialogEx __box;

	/**
	 * Starts at -1 so the first getBox call builds the shared dialog; it is rebuilt whenever the
	 * application's refresh code changes.
	 */
	private static int __codeRefresh = -1;

	/**
	 * @return the box dialog used to create this command
	 */
	private DefaultBoxDialogEx getBox()
	{
		_doc.getAppl().getCurrentModal();
		Appl appl = Appl.getAppl();
		if( appl.needRefresh(__box, __codeRefresh) )
		{
			__box = new DefaultBoxDialogEx(appl.getFrame(), new PanelSelectBoolRef());
			__box.setTitle(ResAralia.getString("DLG_PANEL_BOOL_REFERENCE_COL"));
			__codeRefresh = appl.getCodeRefresh();
		}
		return __box;
	}

	@Override
	public void firstdo()
	{
		assert _withReference != null;
		_oldRef = _withReference.getFLProperty("Boolref");

		// Récupère la référence si possible
		Logical olfRefLog = (_oldRef == null) ? null : _oldRef.getFirstLogical();

		// Si pas de référence spécifié et que l'on doit en choisir une alrs on affiche une boite de
		// dialogue filtré
		if( _referenceToUse == null && !_clearRef )
		{
			DataManager mng = _doc.getLogicalManager();
			DefaultBoxDialogEx box = getBox();
			PanelSelectBoolRef panel = (PanelSelectBoolRef) box.getPanel();
			panel.init(_doc.getGraphicManager(), mng);
			panel.setWithRefLog(_withReference);
			// Preselects the current reference, so confirming without a change ends as a no-op in
			// the identity test below.
			panel.setSelectedItem(olfRefLog);

			if( !box.DoModal() )
			{
				withoutEffect = true;
				return;
			}
			// The panel may return null, which later clears the reference.
			_referenceToUse = panel.getSelectedItem();

		}

		// Test si l'on peut faire l'opération
		if( _referenceToUse == olfRefLog )
		{
			withoutEffect = true;
			return;
		}
		else if( _referenceToUse == null )
		{
			_newRef = null;

		}
		else
		{
			StringBuilder msg = new StringBuilder();
			// Any reason for refusal is written into msg and shown to the user before the command
			// is dropped.
			boolean canBeRef = BooleanReferenceUtils.canBeRef((WithBooleanReference) _withReference, (BooleanReference) _referenceToUse, msg);
			if( !canBeRef )
			{
				CvtOptionPane.showMessageDialog(_doc.getAppl().getCurrentModal(), msg.toString());
				withoutEffect = true;
				return;
			}
			// The new FormatLogicals is created unattached; redo attaches it and undo detaches it,
			// so repeated redo/undo never chains it twice.
			_newRef = FormatLogicals.createUnAttachedFormatLogicals(_referenceToUse, _withReference);
		}
		// The first execution goes through redo, so the first run and later replays follow the
		// same steps.
		redo();
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void redo()
	{
		// Sauve les zones à rafraîchir
		Collection<? extends ToolGraph> tgs = getImpactedGraphs();
		// Clip areas are recorded before the change so the old drawing regions get repainted too.
		addClipArea(tgs);

		// Chaîne le nouveau
		if( _newRef != null )
		{
			_newRef.attachs();
		}

		// Evenement
		LogEvent evt = new LogEventOneProp(_withReference, "Boolref", _oldRef, _newRef);
		// willBeModified and modified must bracket setProperty so listeners see the state before
		// and after the change.
		_doc.getLogicalManager().willBeModified(evt);

		// Met à jour le porteur
		_withReference.setProperty("Boolref", _newRef);
		_doc.getLogicalManager().modified(evt);

		// Déchaîne l'ancien
		if( _oldRef != null )
		{
			// The old reference is detached only after the property points at the new one; undo
			// mirrors this order in reverse.
			_oldRef.detachs();
		}

		// Met à jour les graphes
		updateRessource(tgs);

	}

	@Override
	public void undo()
	{
		// Sauve les zones à rafraîchir
		Collection<? extends ToolGraph> tgs = getImpactedGraphs();
		addClipArea(tgs);

		// Déchaîne le nouveau
		if( _newRef != null )
		{
			_newRef.detachs();
		}

		// Evenement
		LogEvent evt = new LogEventOneProp(_withReference, "Boolref", _newRef, _oldRef);
		_doc.getLogicalManager().willBeModified(evt);

		// Replace l'ancien
		_withReference.setProperty("Boolref", _oldRef);
		_doc.getLogicalManager().modified(evt);

		// Rechaîne l'ancien
		if( _oldRef != null )
		{
			_oldRef.attachs();
		}

		// Met à jour les graphes
		updateRessource(tgs);
	}

	/**
	 * Collects the carrier's graph plus the graphs of its parent users; logicals without a graph
	 * are skipped, so the result may be empty.
	 */
	private Collection<? extends ToolGraph> getImpactedGraphs()
	{
		Collection<ToolGraph> tgs = new ArrayList<>();
		Mediator med = _doc.getMediator();
		// Sauve les tools graphe du porteur
		ToolGraph tg = med.getGraph(_withReference);
		if( tg != null )
		{
			tgs.add(tg);
		}
		Collection<Logical> users = _withReference.getParentUsers();
		for( Logical logical : users )
		{
			tg = med.getGraph(logical);
			if( tg != null )
			{
				tgs.add(tg);
			}
		}
		return tgs;
	}

	/**
	 * Met à jour les ressources des graphes impactés puis rafraîchit
	 *
	 * @param tgs graphes impactés
	 */
	private void updateRessource( Collection<? extends ToolGraph> tgs )
	{
		for( ToolGraph toolGraph : tgs )
		{
			// Met a jour la propriété
			toolGraph.updateRessources(null);

			// Sauve les zones à rafraîchir
			addClipArea(toolGraph);
		}
		refresh();
	}
}
