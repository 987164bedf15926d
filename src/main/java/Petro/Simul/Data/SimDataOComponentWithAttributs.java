package Petro.Simul.Data;

import Cvt.Images.DocImage;
import Cvt.Logical.Logical;

import Petri12.Doc.QNetManager;

import Petro.Doc.OComponentWithAttributs;
import Petro.Export.OExportUtils;

/**
 * Simulated attributes of a component: its state, its real state (a hidden failure is a real
 * state shown while the state is still Work), its capacities Ak, Pk, Nk, and, for the components
 * whose model chooses their image, the image to show.
 */
public class SimDataOComponentWithAttributs extends SimData {

	/** Variable of the model giving the identifier of the image of the component (images of the document). */
	public static final String VAR_ICON_ID = "IconId";

	private final Logical _state;
	private final Logical _realState;
	private final Logical _ak;
	private final Logical _pk;
	private final Logical _nk;
	private final Logical _iconId;

	/**
	 * Each field may stay null. The has methods tell which values this component simulates, and
	 * the getters of Ak, Pk and Nk do not check it themselves.
	 */
	public SimDataOComponentWithAttributs(final QNetManager qMng, final OComponentWithAttributs comp) {
		super(qMng, (Logical) comp);
		_state = watchVar(comp.getVarNameState());
		_realState = watchVar(comp.getVarNameRealState());
		_ak = watchVar(comp.getVarNameAk());
		_pk = watchVar(comp.getVarNamePk());
		_nk = watchVar(comp.getVarNameNk());
		// The component has no getter for the image variable, so its name is built from the shared
		// name IconId.
		_iconId = watchVar(OExportUtils.getVarNameFromRdp((Logical) comp, VAR_ICON_ID));
	}

	public boolean hasState() {
		return _state != null;
	}

	/** The state, null if unknown. */
	public OComponentWithAttributs.ComponentState getComponentState() {
		// The model gives the state as an int, which is turned into a ComponentState here.
		return _state == null ? null : OComponentWithAttributs.ComponentState.getComponentState(getInt(_state));
	}

	public boolean hasRealState() {
		return _realState != null;
	}

	/** The real state, null if unknown. */
	public OComponentWithAttributs.ComponentState getComponentRealState() {
		return _realState == null ? null : OComponentWithAttributs.ComponentState.getComponentState(getInt(_realState));
	}

	public boolean hasAk() {
		return _ak != null;
	}

	public double getAk() {
		return getDouble(_ak);
	}

	public boolean hasPk() {
		return _pk != null;
	}

	public double getPk() {
		return getDouble(_pk);
	}

	public boolean hasNk() {
		return _nk != null;
	}

	public double getNk() {
		return getDouble(_nk);
	}

	/** True when the model of the component chooses its image. */
	public boolean hasIcon() {
		return _iconId != null;
	}

	/** The image chosen by the model among the images of the document, null if none. */
	public DocImage getIcon() {
		// If the document, its general information or its variable is missing, the result is null
		// and nothing throws.
		if (_iconId == null || _petroLog.getDoc() == null || _petroLog.getDoc().getGenInfo() == null)
			return null;
		final int id = getInt(_iconId);
		// A negative identifier gives null without searching the images of the document.
		if (id < 0)
			return null;
		return _petroLog.getDoc().getGenInfo().getImages().getWithId(id);
	}
}
