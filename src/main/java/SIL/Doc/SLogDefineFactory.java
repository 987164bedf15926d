/*
 * Builds the list of LogTypeDefine descriptors for the SIL data types on top of the list inherited
 * from BoolLogDefineFactory. getDefines takes the parent's list and appends one define per type,
 * each made by a create method that chains LogTypeDefineBuilder setters (data type number, naming,
 * renaming, statistics, table model) and ends with createLogTypeDefine. Three inherited creators
 * are overridden so they adjust the parent's define through a builder started from it. Among the
 * defines built here, only the component define gets value checks: addComponentCheckers registers
 * one log checker per numeric field on its builder before the define is built.
 */
package SIL.Doc;

import Bool.Doc.BoolLogDefineFactory;
import Bool.Tables.ModelTableSysComp;

import Cvt.Check.ClassLogChecker;
import Cvt.Check.DefaultLogChecker;
import Cvt.Check.IntegerFLValueChecker;
import Cvt.Check.IntervalFLValueChecker;
import Cvt.Check.ValueChecker;
import Cvt.Logical.LogTypeDefine;
import Cvt.Logical.LogTypeDefineBuilder;

import SIL.Tables.SModelTableComponentWithDelegate;
import SIL.Tables.SModelTableFailureModeWithDelegate;
import SIL.Tables.SModelTableSIF;

import Util.Math.Interval;

import java.util.List;

/**
 * Factory of the {@link LogTypeDefine} list for the SIL data
 * ({@link SLogFailureMode}, {@link SLogComponent}, {@link SLogChanel},
 * {@link SLogGroup}, {@link SLogPart} and {@link SLogSIF}), added to the
 * defines of {@link BoolLogDefineFactory}.
 */

public class SLogDefineFactory extends BoolLogDefineFactory{

    public SLogDefineFactory() {
    }
    
    /**
     * Calls super.getDefines first and appends twelve defines to the list it returns, so the
     * result keeps the parent's entries in front, followed by these in the order of the add calls.
     * Because createSRS and createELogMatrixModel are overridden below, the adjusted versions are
     * the ones appended here.
     */
    @Override
    public List<LogTypeDefine> getDefines() {
        List<LogTypeDefine> list = super.getDefines();
        list.add(createSLogFailureMode());
        list.add(createSLogComponent());
        list.add(createSLogGroup());
        list.add(createSLogChanel());
        list.add(createSLogPart());
        list.add(createSLogSIF());
        list.add(createSLogSys());
        list.add(createLogCCF());
        list.add(createSRS());
        list.add(createELogMatrixModel());
        list.add(createELogAcceptability());
        list.add(createELogConsequence());
        return list;
    }

    
    /**
     * Starts a builder from the define the superclass creates and turns statistics off before
     * building.
     */
    @Override
    protected LogTypeDefine  createELogMatrixModel() {
        return new LogTypeDefineBuilder (super.createELogMatrixModel())
        .setWithStatistics(false)
        .createLogTypeDefine();
    }


    /**
     * Same pattern as createELogMatrixModel: starts from the superclass define, then switches off
     * the switchable flag and the data renamer.
     */
    @Override
    protected LogTypeDefine createSRS() {
        return new LogTypeDefineBuilder (super.createSRS())
        .setIsSwitchable(false)
        .setWithDataRenamer(false)
        .createLogTypeDefine();
    }

    /**
     * Uses data type 53, the same value SLogFailureMode.getDataType returns, and
     * SModelTableFailureModeWithDelegate as its table model. Failure modes may be both renumbered
     * and renamed, and the names must match _patternNodeIdentifier.
     */
    protected LogTypeDefine createSLogFailureMode(){
        return new LogTypeDefineBuilder()
        .setDataType(53)
        .setPropNameDefined(true)
        .setIsData(true)
        .setWithStatistics(true)
        .setWithAttribut(true)
        .setTypeNameKey("GLOBAL_FAILURE_MODES_SIL")
        .setShortName("fm")
        .setIsRenumberable(true)
        .setIsRenamable(true)
        .setNamePattern(_patternNodeIdentifier)
        .setTableModel(SModelTableFailureModeWithDelegate.class)
        .createLogTypeDefine();
    }
    
    /**
     * The builder is kept in a local variable instead of being chained straight into
     * createLogTypeDefine, so that addComponentCheckers can add the field checkers to it first.
     * Unlike the failure mode define, the data renamer is turned off and renumbering is not set.
     */
    protected LogTypeDefine createSLogComponent(){
        LogTypeDefineBuilder builder = new LogTypeDefineBuilder()
        .setDataType(500)
        .setPropNameDefined(true)
        .setIsData(true)
        .setIsRenamable(true)
        .setWithDataRenamer(false)
        .setWithStatistics(true)
        .setWithAttribut(true)
        .setTypeNameKey("GLOBAL_COMPONENTS").setShortName("comp")
        .setNamePattern(_patternNodeIdentifier)
        .setTableModel(SModelTableComponentWithDelegate.class);
        
        // Must run before createLogTypeDefine below; the checkers are added to this builder, not
        // to the finished define.
        addComponentCheckers(builder);
        
        return builder.createLogTypeDefine();
    }

    /**
     * Groups, channels and parts (data types 504, 503 and 502) share one minimal setup: data,
     * renamable, no data renamer, names checked against _patternNodeIdentifier. None of them sets
     * a type name key, short name, table model or statistics, unlike the failure mode, component,
     * SIF and system defines.
     */
    protected LogTypeDefine createSLogGroup(){
        return  new LogTypeDefineBuilder().setDataType(504).
        setPropNameDefined(true).setIsData(true).setIsRenamable(true).
        setWithDataRenamer(false).setNamePattern(_patternNodeIdentifier).createLogTypeDefine();
    }
    
     /**
      * Identical to createSLogGroup except for data type 503.
      */
     protected LogTypeDefine createSLogChanel(){
        return  new LogTypeDefineBuilder().setDataType(503).
        setPropNameDefined(true).setIsData(true).setIsRenamable(true).
        setWithDataRenamer(false).setNamePattern(_patternNodeIdentifier).
        createLogTypeDefine();
    }
    
    /**
     * Identical to createSLogGroup except for data type 502.
     */
    protected LogTypeDefine createSLogPart(){
        return  new LogTypeDefineBuilder().setDataType(502).
        setPropNameDefined(true).setIsData(true).setIsRenamable(true).
        setWithDataRenamer(false).setNamePattern(_patternNodeIdentifier).
        createLogTypeDefine();
    }
    
     /**
      * Unlike the other SIL defines in this class, setIsData(true) is not called for the SIF type
      * 501. It keeps statistics, renumbering and renaming, with SModelTableSIF as its table.
      */
     protected LogTypeDefine createSLogSIF(){
        return new LogTypeDefineBuilder().setDataType(501)
        .setPropNameDefined(true)
        .setWithStatistics(true)
        .setTypeNameKey("GLOBAL_SSIFS")
        .setShortName("sif")
        .setIsRenumberable(true)
        .setIsRenamable(true)
        .setNamePattern(_patternNodeIdentifier)
        .setTableModel(SModelTableSIF.class)
        .createLogTypeDefine();
    }
     
         
    /**
     * Uses ModelTableSysComp from the Bool tables package as its table model, while the failure
     * mode, component and SIF defines use SIL table classes.
     */
    protected LogTypeDefine createSLogSys(){
        return new LogTypeDefineBuilder().setDataType(505)
        .setPropNameDefined(true)
        .setIsData(true)
        .setIsRenumberable(true)
        .setIsRenamable(true)
        .setWithDataRenamer(false)
        .setTypeNameKey("GLOBAL_SIFSYS")
        .setShortName("sys")
        .setNamePattern(_patternNodeIdentifier)
        .setTableModel(ModelTableSysComp.class)
        .setWithStatistics(true)
        .createLogTypeDefine();
    }

    /**
     * Creates all ValueCheckers for SIL Component fields and adds them to the builder.
     */
    protected void addComponentCheckers(LogTypeDefineBuilder builder){
        // The two rate intervals share the bounds 0 and 1 and differ only in the third constructor
        // argument (false here, true for rateChecker). Each ValueChecker built here is one
        // instance reused by several log checkers below. For example, probabilityChecker serves
        // Gamma, Sigma, Omega, OmegaTest and the four solver fields.
        ValueChecker nonNullrateChecker = new IntervalFLValueChecker( new Interval(0.,1.,false,false));
        ValueChecker rateChecker = new IntervalFLValueChecker( new Interval(0.,1.,true,false));
        ValueChecker nonNullTimeChecker = new IntervalFLValueChecker( Interval.POSITIV_INTERVAL);
        ValueChecker timeChecker = new IntervalFLValueChecker( Interval.POSITIV_OR_NULL_INTERVAL );
        ValueChecker probabilityChecker = new IntervalFLValueChecker( Interval.PROBABILITY );
        ValueChecker percentChecker = new IntervalFLValueChecker( Interval.PERCENTAGE );
        // Used only for nbTestsPartialStroking, which holds a count of tests rather than a real
        // value.
        ValueChecker posIntergerChecker = new IntegerFLValueChecker();
        
        // Every checker here is built with data type 500, the value createSLogComponent sets, so
        // it is tied to the component define. The second argument is the checked field name and
        // the third is the text key passed with it.
        DefaultLogChecker sComplambdaChecker = new DefaultLogChecker(500,"Lambda", "DLG_SIF_LAMBDA");
        sComplambdaChecker.addValueChecker(nonNullrateChecker);
        builder.addLogChecker(sComplambdaChecker);
        
        
        // T1 takes nonNullTimeChecker, while T0, MTTR, MTTR2 and Pi take timeChecker. The two
        // differ only in the interval, POSITIV_INTERVAL against POSITIV_OR_NULL_INTERVAL.
        DefaultLogChecker sCompT1Checker = new DefaultLogChecker(500,"T1", "DLG_SIF_T1");
        sCompT1Checker.addValueChecker(nonNullTimeChecker);
        builder.addLogChecker(sCompT1Checker);
        
        DefaultLogChecker sCompT0Checker = new DefaultLogChecker(500,"T0", "DLG_SIF_T0");
        sCompT0Checker.addValueChecker(timeChecker);
        builder.addLogChecker(sCompT0Checker);

        // LambdaStar uses rateChecker, while Lambda above uses nonNullrateChecker.
        DefaultLogChecker sComplambdaStarChecker = new DefaultLogChecker(500,"LambdaStar", "SYMBOL_LAMBDA_STAR");
        sComplambdaStarChecker.addValueChecker(rateChecker);
        builder.addLogChecker(sComplambdaStarChecker);
        
        DefaultLogChecker sCompMTTRChecker = new DefaultLogChecker(500,"MTTR", "DLG_SIF_MTTR");
        sCompMTTRChecker.addValueChecker(timeChecker);
        builder.addLogChecker(sCompMTTRChecker);
        
        DefaultLogChecker sCompMTTR2Checker = new DefaultLogChecker(500,"MTTR2", "DLG_SIF_MTTR2");
        sCompMTTR2Checker.addValueChecker(timeChecker);
        builder.addLogChecker(sCompMTTR2Checker);
        
        DefaultLogChecker sCompGammaChecker = new DefaultLogChecker(500,"Gamma", "DLG_SIF_GAMMA");
        sCompGammaChecker.addValueChecker(probabilityChecker);
        builder.addLogChecker(sCompGammaChecker);
        
        DefaultLogChecker sCompPIChecker = new DefaultLogChecker(500,"Pi", "DLG_SIF_PI");
        sCompPIChecker.addValueChecker(timeChecker);
        builder.addLogChecker(sCompPIChecker);
        
        DefaultLogChecker sCompSigmaChecker = new DefaultLogChecker(500,"Sigma", "DLG_SIF_SIGMA");
        sCompSigmaChecker.addValueChecker(probabilityChecker);
        builder.addLogChecker(sCompSigmaChecker);
        
        DefaultLogChecker sCompOmegaRepChecker = new DefaultLogChecker(500,"Omega", "DLG_SIF_OMEGA");
        sCompOmegaRepChecker.addValueChecker(probabilityChecker);
        builder.addLogChecker(sCompOmegaRepChecker);

        DefaultLogChecker sCompOmegaTestChecker = new DefaultLogChecker(500,"OmegaTest", "DLG_SIF_OMEGA_TEST");
        sCompOmegaTestChecker.addValueChecker(probabilityChecker);
        builder.addLogChecker(sCompOmegaTestChecker);

        // From here on ClassLogChecker is used. It takes the same three arguments as
        // DefaultLogChecker plus a class: SLogComponentActuSensor for these fields,
        // SLogComponentSensor for DCAlarmedOnly and SLogComponentSolver for the solver PFD and PFH
        // fields.
        DefaultLogChecker sCompDFFChecker = new ClassLogChecker(500,"Dff", "DLG_SIF_DFF", SLogComponentActuSensor.class);
        sCompDFFChecker.addValueChecker(percentChecker);
        builder.addLogChecker(sCompDFFChecker);
        
        DefaultLogChecker sCompDCDChecker = new ClassLogChecker(500,"DC", "DLG_SIF_DC_D", SLogComponentActuSensor.class);
        sCompDCDChecker.addValueChecker( percentChecker);
        builder.addLogChecker(sCompDCDChecker);
        
        DefaultLogChecker sCompDCSChecker= new ClassLogChecker(500,"DCs", "DLG_SIF_DC_S", SLogComponentActuSensor.class);
        sCompDCSChecker.addValueChecker(percentChecker);
        builder.addLogChecker(sCompDCSChecker);
        
        DefaultLogChecker sCompLambdaDUChecker = new ClassLogChecker(500,"LambdaDU", "DLG_SIF_LAMBDA_DU",  SLogComponentActuSensor.class);
        sCompLambdaDUChecker.addValueChecker(percentChecker);
        builder.addLogChecker(sCompLambdaDUChecker);
        
        DefaultLogChecker sCompLambdaDDChecker = new ClassLogChecker(500,"LambdaDD", "DLG_SIF_LAMBDA_DD", SLogComponentActuSensor.class );
        sCompLambdaDDChecker.addValueChecker(percentChecker);
        builder.addLogChecker(sCompLambdaDDChecker);
        
        DefaultLogChecker sCompLambdaSUChecker = new ClassLogChecker(500,"LambdaSU", "DLG_SIF_LAMBDA_SU", SLogComponentActuSensor.class );
        sCompLambdaSUChecker.addValueChecker(percentChecker);
        builder.addLogChecker(sCompLambdaSUChecker);
        
        DefaultLogChecker sCompLambdaSDChecker = new ClassLogChecker(500,"LambdaSD", "DLG_SIF_LAMBDA_SD", SLogComponentActuSensor.class );
        sCompLambdaSDChecker.addValueChecker(percentChecker);
        builder.addLogChecker(sCompLambdaSDChecker);

        // PiPartialStroking passes the same text key, DLG_SIF_PI, as the Pi checker above, and
        // uses timeChecker like it.
        DefaultLogChecker sCompPiPartialChecker = new ClassLogChecker(500,"PiPartialStroking", "DLG_SIF_PI", SLogComponentActuSensor.class);
        sCompPiPartialChecker.addValueChecker(timeChecker);
        builder.addLogChecker(sCompPiPartialChecker);
        
        DefaultLogChecker sCompEffPartialChecker = new ClassLogChecker(500,"EffPartialStroking", "DLG_SIF_EFF_PARTIAL_STROKING", SLogComponentActuSensor.class);
        sCompEffPartialChecker.addValueChecker(percentChecker);
        builder.addLogChecker(sCompEffPartialChecker);

        // Because the IntegerFLValueChecker has no interval argument, any range limit it applies
        // comes from that class itself, not from this factory.
        DefaultLogChecker sCompNbTestPartialChecker = new ClassLogChecker(500,"nbTestsPartialStroking", "DLG_SIF_NB_TESTS_PARTIAL_STROKING", SLogComponentActuSensor.class);
        sCompNbTestPartialChecker.addValueChecker(posIntergerChecker);
        builder.addLogChecker(sCompNbTestPartialChecker);

        // The only checker bound to SLogComponentSensor; it shares percentChecker with the
        // actuator and sensor fields above.
        DefaultLogChecker sCompDCAlarmedChecker = new ClassLogChecker(500,"DCAlarmedOnly", "DLG_SIF_DC_ALARMED_ONLY", SLogComponentSensor.class);
        sCompDCAlarmedChecker.addValueChecker(percentChecker);
        builder.addLogChecker(sCompDCAlarmedChecker);

        // The four solver checkers (dangerous and safe PFD and PFH) all use probabilityChecker, so
        // each of their values is checked against Interval.PROBABILITY.
        DefaultLogChecker sCompPFDCheckerD = new ClassLogChecker(500,"SolverPFD", "DLG_SIF_PFD_DANGEROUS", SLogComponentSolver.class);
        sCompPFDCheckerD.addValueChecker(probabilityChecker);
        builder.addLogChecker(sCompPFDCheckerD);
        
        DefaultLogChecker sCompPFHCheckerD = new ClassLogChecker(500,"SolverPFH", "DLG_SIF_PFH_DANGEROUS", SLogComponentSolver.class);
        sCompPFHCheckerD.addValueChecker(probabilityChecker);
        builder.addLogChecker(sCompPFHCheckerD);
        
        DefaultLogChecker sCompPFDCheckerS = new ClassLogChecker(500,"SolverPFDSafe", "DLG_SIF_PFD_SAFE", SLogComponentSolver.class);
        sCompPFDCheckerS.addValueChecker(probabilityChecker);
        builder.addLogChecker(sCompPFDCheckerS);

        DefaultLogChecker sCompPFHChecker = new ClassLogChecker(500,"SolverPFHSafe", "DLG_SIF_PFH_SAFE", SLogComponentSolver.class);
        sCompPFHChecker.addValueChecker(probabilityChecker);
        builder.addLogChecker(sCompPFHChecker);
    }

    

}
