/*
 * Hosts the law selector and picks a parameter editor for the chosen law, optionally adding a
 * factor panel at grid row 2. When the factor panel is enabled, creation, loading, saving, law
 * switching and parameter updates are also forwarded to it, next to the base panel's own work.
 * Parameter panels are built lazily per law ID and cached in fields, so switching back to a law
 * reuses the same panel and its contents. Validation adds an expression check for Aralia laws that
 * the manager cannot transform.
 */
package Bool.Law;

import Cvt.Law.DefaultParamsPanel;
import Cvt.Law.JLawPanel;
import Cvt.Law.JParamsPanel;
import Cvt.Law.Law;
import Cvt.Law.LawManager;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.DialogException;
import Util.Logging.GRIFMessages;
import Util.Swing.GBC;

import com.total.albizia.api.AlbiErrorHandler;
import com.total.albizia.api.AlbiExpression;

public class ArlLawPanel extends JLawPanel {
	private static final int MODIFIER_PANEL_POSITION = 2;
	private boolean _withFactorPanel;
	private ApplyFactorPanel _factorPanel;
	private DefaultParamsPanel _arlDefaultParamPanel;
	private ArlEmpiricParamsPanel _arlEmpiricParamPanel;
	private ArlHistogramPanel _arlHistogramPanel;
	private ArlOmegaNPPanel _arlOmegaNPPanel;
	private ArlMarkovRedondancePanel _arlMarkovRedondancePanel;
	
	
	public ArlLawPanel(LawManager mng, boolean withFactor) {
		// The manager must be an ArlLawManager, since its available laws are fetched through a
		// cast.
		this(mng, ((ArlLawManager) mng).getAvailableLaws(), withFactor);
	}
	
	
	public ArlLawPanel(LawManager mng, int[] laws, boolean withFactor) {
		super(mng, laws);
		_withFactorPanel = withFactor;
	}
	
	@Override
	public void doCreate() {
		super.doCreate();
		if (_withFactorPanel) {
			_factorPanel = new ApplyFactorPanel(_lawManager);
			_factorPanel.doCreate();
			add(
			    _factorPanel,
			    new GBC(0, MODIFIER_PANEL_POSITION)
			        .setAnchor(GBC.NORTHWEST)
			        .setFill(GBC.HORIZONTAL)
			        .setWeight(100, 0));
		}
	}
	
	@Override
	public void copyToCtrl() {
		super.copyToCtrl();
		if (_withFactorPanel) {
			// Without a data manager the factor panel gets null options instead of a document
			// lookup.
			final OptionsToolsInterface opts = null == _dataManager ? null
			    : _dataManager.getDoc().getDocOptions();
			_factorPanel.init(_dataManager, _law, _otherCmds, opts);
			_factorPanel.copyToCtrl();
		}
	}
	
	@Override
	public void copyFromCtrl() throws DialogException {
		super.copyFromCtrl();
		if (_withFactorPanel) {
			_factorPanel.copyFromCtrl();
		}
	}
	
	@Override
	public void validateParamsEx() throws DialogException {
		super.validateParamsEx();
		// Errors collected while building the expression are reported first, then a null
		// expression, then any problem that verify records.
		if ("Aralia".equals(_lawManager.getID())
		    && !_lawManager.isTransformableLaw(_law.getID())) {
			// Validate non-transformable Aralia expressions
			final GRIFMessages msgs = new GRIFMessages();
			final AlbiExpression expression = LawUtils.getAlbiExpression(
			    _dataManager.getDoc(), _law, msgs);
			if (msgs.containsErrors())
				throw new DialogException(msgs, null);
			if (null == expression)
				throw new DialogException("Invalid distribution type", null);
			final AlbiErrorHandler error = new AlbiErrorHandler();
			expression.verify(error, null);
			if (!error.isEmpty())
				throw new DialogException(error.toString(), null);
		}
	}
	
	@Override
	protected void updateParams() {
		// Also update params in the factor panel.
		if (_withFactorPanel) {
			_factorPanel.updateParams();
		}
		super.updateParams();
	}
	
	protected boolean withAction() {
		// Actions are offered only when the manager has a parameter manager.
		return _lawManager.getParamManager() != null;
	}
	
	@Override
	protected void setLawFromCombo(final Law law) {
		super.setLawFromCombo(law);
		if (_withFactorPanel) {
			final OptionsToolsInterface opts = null == _dataManager ? null
			    : _dataManager.getDoc().getDocOptions();
			// Re-initialises the factor panel with the newly selected law so that its state
			// follows the combo choice.
			_factorPanel.init(_dataManager, law, _otherCmds, opts);
		}
	}
	
	@Override
	protected JParamsPanel getJParamsPanel(final LawManager manager, final Law law) {
		// The default panel is created first, so it exists as the fallback for a null law and for
		// every ID other than 25, 30 and 40.
		if (null == _arlDefaultParamPanel) {
			_arlDefaultParamPanel = new ArlParamsPanel(manager, _dataManager, _otherCmds);
		}
		if (null == law) {
			return _arlDefaultParamPanel;
		}
		switch (law.getID()) {
		case 25:
			if (null == _arlEmpiricParamPanel) {
				_arlEmpiricParamPanel = new ArlEmpiricParamsPanel(manager, _dataManager, _otherCmds);
			}
			return _arlEmpiricParamPanel;
		case 30:
			if (null == _arlOmegaNPPanel) {
				_arlOmegaNPPanel = new ArlOmegaNPPanel(manager, _dataManager, _otherCmds);
			}
			return _arlOmegaNPPanel;
		case 40:
			if (null == _arlHistogramPanel) {
				_arlHistogramPanel = new ArlHistogramPanel(manager, _dataManager, _otherCmds);
			}
			return _arlHistogramPanel;
		default:
			return _arlDefaultParamPanel;
		}
	}
	
	@Override
	protected JParamsPanel getSpecLawPanel(final LawManager manager, final Law law) {
		// Returns null for any law outside IDs 50 to 54, so only those get a special panel.
		switch (law.getID()) {
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
			if (null == _arlMarkovRedondancePanel) {
				// The single cached panel validates through the parameter panel chosen for the law
				// captured when it was first created, not through its own checks.
				_arlMarkovRedondancePanel = new ArlMarkovRedondancePanel(manager, _dataManager, _otherCmds) {
					@Override
					public void validateParamsEx() throws DialogException {
						ArlLawPanel.this.getJParamsPanel(manager, law).validateParamsEx();
					}
				};
			}
			return _arlMarkovRedondancePanel;
		default:
			return null;
		}
	}
	
	
}
