/*
 * Compiles the formula texts carried by the new collection value for the property named by _key,
 * using a lazily created OCompilHelper. The items are first sorted into five lists: expressions,
 * components, constants, laws and assignment code. Which list gets what depends on the key: other
 * failures, critical failures, additional failures, events or periodic sets. Each list is then
 * compiled in a fixed order with its own parsing-type and target pair. The helper is bound to the
 * document's logical manager and the logical before any compile step. A key outside the five
 * handled ones leaves every list empty, so only the setup calls run.
 */
package Petro.Cmd;

import Cvt.Cmd.CmdLogModifierVirtualCollections;
import Cvt.Document;
import Cvt.Law.Law;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.RecupFL;
import Cvt.Logical.Logical;

import Petro.Doc.LogProp.AdditionalFailure;
import Petro.Doc.LogProp.CriticalFailure;
import Petro.Doc.LogProp.OStatEvent;
import Petro.Doc.LogProp.OtherFailure;
import Petro.Planning.CvtPeriodSet;
import Petro.Util.Compiler.OCompilHelper;

import java.util.ArrayList;
import java.util.List;

public class CmdLogModifierVirtualCollectionsOParamCompiler extends CmdLogModifierVirtualCollections
{

	public CmdLogModifierVirtualCollectionsOParamCompiler(Document doc, Logical log, String propKey, Object newVal)
	{
		super(doc, log, propKey, newVal); 
	}
	public CmdLogModifierVirtualCollectionsOParamCompiler(Document doc)
	{
		super(doc); 
	}
	@Override
	public CmdLogModifierVirtualCollectionsOParamCompiler clone()
	{
		// The copy is built from the same document, logical, key and new-value references as this
		// command.
		return new CmdLogModifierVirtualCollectionsOParamCompiler(_doc, _log, _key, _nVal); 
	}

	/**
	 * Created on the first getCompiler call and kept for this command, so every later compile
	 * reuses the same helper and initialises it again.
	 */
	private OCompilHelper _oCompil = null; 
	@Override
	public OCompilHelper getCompiler()
	{
		if( _oCompil == null )
			_oCompil = new OCompilHelper(); 
		return _oCompil; 
	}


	@Override
	public boolean compileCollection()
	{
		List<FormatLogicals> lstExprs = new ArrayList<FormatLogicals>(); 
		List<FormatLogicals> lstComponents = new ArrayList<FormatLogicals>(); 
		List<FormatLogicals> lstCst = new ArrayList<FormatLogicals>(); 
		List<Law> lstLaw = new ArrayList<Law>(); 
		List<FormatLogicals> lstAssignCode = new ArrayList<FormatLogicals>();  
		// The cast is unchecked: _nVal must be a list whose elements match the key, or a
		// ClassCastException is raised when the loop reads an element.
		if( "OtherFailures".equals(_key) )
		{
			List<OtherFailure> newOtherFailures = (List<OtherFailure>) _nVal; 
			for( OtherFailure of : newOtherFailures )
			{ 
				lstExprs.add(of.getLambda()); 
				lstExprs.add(of.getMttr());
			}
		}
		else if( "CriticalFailures".equals(_key)  )
		{
			List<CriticalFailure> newCriticalFailures = (List<CriticalFailure>) _nVal; 
			for( CriticalFailure cf : newCriticalFailures ) 
			{
				// Properties are read by key and cast; a missing one is added as null and dropped
				// later by the null check.
				lstExprs.add((FormatLogicals) cf.getProperty("lambdaPrct"));
				lstExprs.add((FormatLogicals) cf.getProperty("cost")); 
				lstComponents.add(cf.getTeam()); 
				lstComponents.add(cf.getSpare());
			}
		}
		else if( "AdditionalFailures".equals(_key) )
		{
			List<AdditionalFailure> newFailures = (List<AdditionalFailure>) _nVal; 
			for( AdditionalFailure af : newFailures )  
			{ 
				// Each additional failure adds 3 components, 2 constants, 2 laws, 5 expressions
				// and 2 assignment codes. For example, 2 failures give 6, 4, 4, 10 and 4 entries
				// before empty ones are filtered out.
				lstComponents.add((FormatLogicals) af.getProperty("spare")); 
				lstComponents.add((FormatLogicals) af.getProperty("team")); 
				lstComponents.add((FormatLogicals) af.getProperty("ccf")); 
				
				lstCst.add((FormatLogicals) af.getProperty("nkRelFailure"));
				lstCst.add((FormatLogicals) af.getProperty("nkRelRep")); 
				lstLaw.add((Law) af.getProperty("lawFailure"));
				lstLaw.add((Law) af.getProperty("lawRep"));				
				lstExprs.add((FormatLogicals) af.getProperty("repairPriority")); 
				lstExprs.add((FormatLogicals) af.getProperty("FailInhibCond")); 
				lstExprs.add((FormatLogicals) af.getProperty("RepairCond")); 
				lstExprs.add((FormatLogicals) af.getProperty("MemCond")); 
				lstExprs.add((FormatLogicals) af.getProperty("FailureCost")); 
				
				lstAssignCode.add((FormatLogicals) af.getProperty("FailAssign")); 
				lstAssignCode.add((FormatLogicals) af.getProperty("RepairAssign")); 
			}			
		} 
		else if( "Events".equals(_key) )
		{
			List<OStatEvent> newEvents = (List<OStatEvent>) _nVal; 
			for( OStatEvent e : newEvents )
			{ 
				lstCst.add(e.getDelayMin()); 
				lstCst.add(e.getDelayMax());
			}
		}
		else if("periodic".equals(_key) )
		{
			List<CvtPeriodSet> lst = (List<CvtPeriodSet>) _nVal; 
			// The expression list is wrapped in RecupFL, and each period set compiles its formats
			// against that wrapper. Whatever lands in lstExprs is compiled below as an expression.
			RecupFL recupFL = new RecupFL(lstExprs); 
			for( CvtPeriodSet of : lst )
			{ 
				of.compilFormat(recupFL); 
			}
		}

		OCompilHelper oCompil = getCompiler(); 
		// The helper is bound to this document's manager and logical before any mode is set or any
		// text is compiled.
		oCompil.init(_doc.getLogicalManager(), _log); 
		// ajout des expressions 
		oCompil.setParsingType(1); 
		oCompil.setTarget(1); 
		// Entries that are null, have null text or have empty text are skipped, so absent
		// properties never reach the compiler.
		for( FormatLogicals fl : lstExprs )
			if( fl != null && fl.getText() != null && fl.getText().length() > 0)
				oCompil.action(fl); 
		// ajout des composants 
		oCompil.setParsingType(2); 
		oCompil.setTarget(1); 
		for( FormatLogicals fl : lstComponents )
			if( fl != null && fl.getText() != null && fl.getText().length() > 0)
				oCompil.action(fl); 
		// ajout des constantes
		oCompil.setParsingType(3); 
		oCompil.setTarget(1); 
		for( FormatLogicals fl : lstCst )
			if( fl != null && fl.getText() != null && fl.getText().length() > 0)
				oCompil.action(fl);
		// ajout des lois
		oCompil.setParsingType(6); 
		// Laws use target 2 and compile themselves through compilFormat with the helper, instead
		// of going through action.
		oCompil.setTarget(2); 
		for( Law law : lstLaw )
			if( law != null )
				law.compilFormat(oCompil);
		// ajout des cod d'affectation
		oCompil.setParsingType(8); 
		oCompil.setTarget(7); 
		for( FormatLogicals fl : lstAssignCode )
			if( fl != null && fl.getText() != null && fl.getText().length() > 0)
				oCompil.action(fl); 		
		// Returns true whatever the compiler did.
		return true; 
	}

	@Override
	public String getXMLID()
	{ 
		return "Petro.Cmd.CmdLogModifierVirtualCollectionsOParamCompiler"; 
	}
}
