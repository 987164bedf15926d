/*
 * Default builders for the logical type definitions of blocks (20), connectors (21) and links
 * (22), the same data type codes that BlocManager and LogConnect use. Blocks alone also carry
 * attributes. Links are neither renamable nor renumberable and are marked as not comparable.
 */
package Cvt.Bloc;

import Cvt.Logical.LogTypeDefineBuilder;

public interface BlocLogDefineFactory {

	default LogTypeDefineBuilder createLogBlocEx() {
		return new LogTypeDefineBuilder()
				.setDataType(20)
				.setPropNameDefined(true)
				.setIsRenumberable(true)
				.setIsRenamable(true)
				.setTypeNameKey("GLOBAL_BLOCS")
				.setShortName("block")
				.setWithStatistics(true)
				.setWithAttribut(true);
	}

	default LogTypeDefineBuilder createLogConnectEx() {
		return new LogTypeDefineBuilder()
				.setDataType(21)
				.setPropNameDefined(true)
				.setIsRenumberable(true)
				.setIsRenamable(true)
				.setTypeNameKey("GLOBAL_CONNECTS")
				.setShortName("connector")
				.setWithStatistics(true);
	}

	default LogTypeDefineBuilder createLogLinkEx() {		
		return new LogTypeDefineBuilder()
				.setDataType(22)
				.setTypeNameKey("GLOBAL_LINKS")
				.setShortName("link")
				.setIsNotComparable(true);
	}

}
