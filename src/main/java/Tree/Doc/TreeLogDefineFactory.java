/*
 * Extends the parent factory's list of logical type definitions with the fault-tree ones: gates
 * (data type 11), events (10) and links (12), plus two more from creators this class inherits. The
 * gate and event defines differ only in data type, table model, name key and short name, so a
 * change to shared settings such as statistics or renaming applies to both.
 */
package Tree.Doc;

import Bool.Doc.BoolLogDefineFactory;
import Bool.Tables.TModelTableEvent;
import Bool.Tables.TModelTableGate;

import Cvt.Logical.LogTypeDefine;
import Cvt.Logical.LogTypeDefineBuilder;

import java.util.List;

public class TreeLogDefineFactory extends BoolLogDefineFactory
{
	@Override
	public List<LogTypeDefine> getDefines()
		{
		// Appends to the list the parent returns, so that list must accept additions; the order of
		// the add calls is the order callers get back.
		List<LogTypeDefine> defines = super.getDefines();
		defines.add(createGate());
		defines.add(createEvent());
		defines.add(createLink());
		defines.add(createLogCCF());
		defines.add(createLogSysComp());
		return defines;
		}

	protected LogTypeDefine createGate()
		{
		return new LogTypeDefineBuilder()
					.setDataType		(11)
					.setPropNameDefined	(true)
					.setWithStatistics	(true)
					.setWithBatchModifier(true)
					.setWithAttribut	(true)
					.setTableModel		(TModelTableGate.class)
					.setTypeNameKey		("GLOBAL_GATES")
					.setShortName		("gate")
					.setNamePattern		(_patternNodeIdentifier)
					.setIsRenumberable	(true)
					.setIsRenamable		(true)
					.createLogTypeDefine();
		}

	protected LogTypeDefine createEvent()
		{
		return new LogTypeDefineBuilder()
					.setDataType		(10)
					.setPropNameDefined	(true)
					.setWithStatistics	(true)
					.setWithBatchModifier(true)
					.setWithAttribut	(true)
					.setTableModel		(TModelTableEvent.class)
					.setTypeNameKey		("GLOBAL_EVENTS")
					.setShortName		("event")
					.setNamePattern		(_patternNodeIdentifier)
					.setIsRenumberable	(true)
					.setIsRenamable		(true)
					.createLogTypeDefine();
		}

	protected LogTypeDefine createLink()
		{
		// Links get no table model, statistics, batch modifier or rename flags; they carry only a
		// name key and the shared name pattern, and are marked not comparable.
		return new LogTypeDefineBuilder()
					.setDataType		(12)
					.setIsNotComparable	(true)
					.setTypeNameKey		("GLOBAL_LINKS")
					.setNamePattern		(_patternNodeIdentifier)
					.createLogTypeDefine();
		}
}
