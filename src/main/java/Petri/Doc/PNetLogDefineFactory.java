/*
 * Adds four log type definitions to the list inherited from SimulLogDefineFactory: links, places,
 * transitions and one data type with statistics. Each definition is built with a fluent
 * LogTypeDefineBuilder. The transition definition also carries a checker on its "Delay" law. When
 * the document option Verif/lambda0Warning is set, that checker hands the value to
 * MoK12DelayManager.isCorrectLambda.
 */
package Petri.Doc;

import Cvt.Check.DefaultLogChecker;
import Cvt.Check.ValueChecker;
import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Law.Law;
import Cvt.Logical.LogTypeDefine;
import Cvt.Logical.LogTypeDefineBuilder;
import Cvt.Logical.Logical;
import Cvt.Option.OptionsTools;

import Moca.MoK12DelayManager;

import Util.Logging.GRIFMessages;

import java.util.List;

/**
 * class specialization of simulLogDefineFactory for RDP
 */
public class PNetLogDefineFactory extends SimulLogDefineFactory
{
	@Override
	public List<LogTypeDefine> getDefines()
	{
		// The parent's list is extended in place, so it must be mutable. The four new entries
		// follow the parent's entries in this order: links, places, transitions, statistics.
		List<LogTypeDefine> defines = super.getDefines();
		defines.add(createLinks());
		defines.add(createPlace());
		defines.add(createTrans());
		defines.add(createStat());
		return defines;
	}
	
	protected LogTypeDefine createLinks()
	{
		// Links use the parameter name pattern and do not define a property name.
		return new LogTypeDefineBuilder()
				.setDataType(31).setPropNameDefined(false).setNamePattern(_patternParameter)
				.setWithStatistics(true).setTypeNameKey("GLOBAL_LINKS")
				.createLogTypeDefine();
	}
	
	protected LogTypeDefine createPlace()
	{
		// Places and transitions share the node name pattern, renumbering, renaming, batch
		// modification and attributes. They differ in type key and short name.
		return new LogTypeDefineBuilder()
				.setDataType(3).setPropNameDefined(true).setNamePattern(_patternNode)
				.setIsRenumberable(true).setIsRenamable(true).setWithStatistics(true)
				.setTypeNameKey("GLOBAL_PLACES").setShortName("place")
				.setWithBatchModifier(true).setWithAttribut(true)
				.createLogTypeDefine();
	}
	
	protected LogTypeDefine createTrans()
	{
		LogTypeDefineBuilder builder = new LogTypeDefineBuilder()
				.setDataType(4).setPropNameDefined(true).setNamePattern(_patternNode)
				.setIsRenumberable(true).setIsRenamable(true).setWithStatistics(true)
				.setTypeNameKey("GLOBAL_TRANSS").setShortName("transition")
				.setWithBatchModifier(true).setWithAttribut(true);
		
		// The checker is bound to the "Delay" property of type 4, with GLOBAL_LAW as its label
		// key.
		DefaultLogChecker transChecker = new DefaultLogChecker(4, "Delay", "GLOBAL_LAW");
		transChecker.addValueChecker(new ValueChecker()
		{
			public boolean check(EvaluateHelper evaluateHelper, Object value, Logical log, GRIFMessages msgs, String propKeyForUser)
			{
				// The assert only runs when assertions are enabled. Without it, a non-Law value
				// fails at the cast in the isCorrectLambda call.
				assert value instanceof Law;
				Document doc = log.getDoc();
				OptionsTools opts = doc.getDocOptions();
				if(opts.isProperty("Verif", "lambda0Warning"))
				{
					return MoK12DelayManager.isCorrectLambda((Law)value, log, msgs, evaluateHelper);
				}
				// When the option is off, every delay value is accepted.
				return true;
			}
		});
		builder.addLogChecker(transChecker);
		
		return builder.createLogTypeDefine();
	}
	
	protected LogTypeDefine createStat()
	{
		// This is the only definition here that is cleanable, marked as data and switchable.
		return new LogTypeDefineBuilder()
				.setDataType(106).setPropNameDefined(true).setNamePattern(_patternParameter)
				.setWithStatistics(true).setIsCleanable(true)
				.setTypeNameKey("GLOBAL_ESS").setIsData(true).setIsSwitchable(true)
				.createLogTypeDefine();
	}
}
