/*
 * Specialises the period table panel for a detailed planning held in a CvtPeriodSet. copyToCtrl
 * loads the set's periods after the base setup. copyFromCtrl builds a new set from the table rows
 * after limiting the row count, checking the t0 and length cells and, if a comparator is supplied,
 * ordering the periods. Periods from the add dialog or copied from one selected component go
 * through addPeriodsToModel, which merges them with the current rows through FusionUtils when a
 * comparator exists and otherwise replaces the rows.
 */
package Petro.Box.PM;

import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petro.Planning.Box.CvtBoxNewPeriods;
import Petro.Planning.CvtPeriod;
import Petro.Planning.CvtPeriodComparator;
import Petro.Planning.CvtPeriodSet;
import Petro.Planning.CvtPeriodsProvider;
import Petro.Planning.Impl.PM.Box.OBoxSelectComponents;
import Petro.Planning.Impl.PM.FusionUtils;
import Petro.Planning.WithPlanning;
import Petro.Res.ResPetro;
import Petro.Util.ComponentCheck;

import Util.Exception.DialogException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;

public abstract class OPanelEditPeriodsDetailedAbstract extends OPanelEditPeriodsAbstract {

    /**
     * Holds the set passed in until copyFromCtrl succeeds, after which it holds the newly built
     * set returned by getPeriodSet.
     */
    protected CvtPeriodSet _periodSet;


    /** Définit la liste des planning détaillés. */
    public void setPeriodSet(CvtPeriodSet periodSet) {
	_periodSet = periodSet;
    }

    /** Retourne la liste de période modifiée par l'utilisateur. */
    public CvtPeriodSet getPeriodSet() {
	return _periodSet;
    }

    /** Opérations à faire au moment d'afficher le panel. */
    @Override
    public void copyToCtrl() {
	super.copyToCtrl();
	_periodModel.init(_mng, _otherCmds);
	if (_periodSet != null)
	    addPeriodsToModel(_periodSet.getPeriods());
    }

    /** Accès aux données saisies par l'utilisateur. */
    @Override
    public void copyFromCtrl() throws DialogException {
	super.copyFromCtrl();
	int rows = _periodModel.getRowCount();
	// Allows at most 5000 rows; 5001 raises an error that points at the table.
	if (rows > 5000)
	    throw new DialogException(ResCvt.msgFormat("DLG_ERROR_PERIOD_NB_SUP_MAXVALUE", 5000), _periodTable);
	Collection<CvtPeriod> periods = getPeriodsFromModel();
	CvtPeriodComparator<?> comparator = getPeriodsComparator();
	if (comparator != null) {
	    periods = FusionUtils.makeOrder(comparator, periods);
	    // A null result from makeOrder means the periods could not be ordered, and it is reported
	    // as a dialog error.
	    if (periods == null) {
		throw new DialogException(ResPetro.getString("DLG_FUSION_EXCEPTION"), _periodTable);
	    }
	}
	
	_periodSet = new CvtPeriodSet();
	// The logical given to init must implement CvtPeriodsProvider, or this cast fails.
	_periodSet.setPeriodsProvider((CvtPeriodsProvider) _log);
	_periodSet.setPeriods(periods);
    }


    protected final void addPeriodsToModel(Collection<CvtPeriod> periodsToAdd) {
	if ((periodsToAdd == null) || periodsToAdd.isEmpty())
	    return;
	CvtPeriodComparator<?> comparator = getPeriodsComparator();
	Collection<CvtPeriod> periods = null;
	if (comparator != null) {
	    try {
		// Existing rows are read with verification; if a cell fails, its message is shown and
		// nothing is merged.
		periods = getPeriodsFromModel();
	    } catch (DialogException e) { // model dégradé ! -> on ne peut pas faire de fusion
		GRIFMessagesBox.showMessages(e.getSrc(), e);
		return;
	    }
	    periods = FusionUtils.fusion(comparator, periods, periodsToAdd);
	    // A null result from fusion leaves the model unchanged.
	    if (periods == null)
		return;
	} else {
	    periods = periodsToAdd;
	}
	// The model is rebuilt in the iteration order of the merged or incoming collection.
	_periodModel.clearRows();
	for (CvtPeriod period : periods) {
	    _periodModel.addPeriods(period);
	}
    }

    private List<CvtPeriod> getPeriodsFromModel() throws DialogException {
	List<CvtPeriod> periods = new ArrayList<CvtPeriod>();
	for (int i=0; i<_periodModel.getRowCount(); i++)
	    periods.add(getPeriod(i, true));
	return periods;
    }
    
    protected CvtPeriodComparator<?> getPeriodsComparator() {
	return null;
    }

    @Override
    protected void actionAdd() {
	CvtBoxNewPeriods dlg = getDlgNewPeriod();
	dlg.init(_mng, (CvtPeriodsProvider) _log, _otherCmds);
	if (!dlg.DoModal())
	    return;

	addPeriodsToModel(dlg.getPeriodSet().getPeriods());
    }
    
    @Override
    protected JButton createButtonEdit() {
	return null;
    }
    
    @Override
    protected JButton createButtonDuplicate() {
	return null;
    }
    
    @Override
    protected void actionEdit() {
    }
    
    @Override
    protected void actionDuplicate() {
    }
    
    @Override
    protected void actionCopy() {
	OBoxSelectComponents dlg = getDlgSelectComponents();
	dlg.doc = _mng.getDoc();
	
	if (!dlg.DoModal())
	    return;
	
	List<Logical> logs = dlg.logicals;
	// Periods are copied only when exactly one component is selected; zero or several are ignored.
	if ((logs == null) || (logs.size() != 1))
	    return;
	
	WithPlanning log = (WithPlanning) logs.get(0);
	CvtPeriodSet set = log.getPlanningDetailed();
	Collection<CvtPeriod> periodsToAdd = set.getPeriods();
	addPeriodsToModel(periodsToAdd);
    }
    
    public abstract CvtPeriod createPeriod();

    /**
     * Reads columns 0 to 3 as name, description, t0 and length strings; with verify set, the t0
     * and length cells are checked first and may throw a DialogException, and both values are
     * wrapped in FormatLogicals.
     */
    public CvtPeriod getPeriod(int row, boolean verify) throws DialogException {
	CvtPeriod p = createPeriod();

	String name = (String) _periodModel.getValueAt(row, 0);
	String desc = (String) _periodModel.getValueAt(row, 1);

	String t0 = (String) _periodModel.getValueAt(row, 2);
	String length = (String) _periodModel.getValueAt(row, 3);
	
	if (verify) {
	    ComponentCheck.checkConstant(_mng, _otherCmds, _periodTable, row, 2);
	    ComponentCheck.checkConstant(_mng, _otherCmds, _periodTable, row, 3);
	}
	
	p.setProperty("Name", name);
	p.setProperty("Desc", desc);
	p.setProperty("t0", new FormatLogicals(t0));
	p.setProperty("length", new FormatLogicals(length));
	
	return p;
    }
}
