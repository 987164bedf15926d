package Torsalio.Doc;

import Bool.Doc.BoolLogDefineFactory;

import Cvt.Logical.LogTypeDefine;
import Cvt.Logical.LogTypeDefineBuilder;

import Torsalio.Tables.RModelTableBlocLinks;
import Torsalio.Tables.RModelTableBlocNodes;

import java.util.List;

/**
 * implement essential method to create and manage the logical ress
 */
public class RNetLogDefineFactory extends BoolLogDefineFactory {
	/**
	 * build the factory
	 */
	public RNetLogDefineFactory() {
		super();
	}

	// /////////////////////////////////////////////////////////////////
	// implement abstract method
	// ////////////////////////////////////////////////////////////////

	/**
	 * get the definitions of the logicals
	 * 
	 * @return list of LogTypeDefine
	 */
	@Override
	public List<LogTypeDefine> getDefines() {
		List<LogTypeDefine> defines = super.getDefines();
		defines.add(createNodes());
		defines.add(createLink());
        defines.add(createLogCCF());
		defines.add(createLogSysComp());
		return defines;
	}

	/**
	 * define the node type
	 */
	protected LogTypeDefine createNodes() {
	    // Data type 30 must match RLogNode.getDataType and the node checks in RNetManager.
	    return new LogTypeDefineBuilder()
		.setDataType(30)
		.setPropNameDefined(true)
		.setWithStatistics(true)
		.setWithAttribut(true)
		.setTypeNameKey("GLOBAL_NODES")
		.setShortName("node")
		.setNamePattern(_patternNodeIdentifier)
		.setIsRenumberable(true)
		.setIsRenamable(true)
		.setTableModel(RModelTableBlocNodes.class)
		.createLogTypeDefine();
	}

	/**
	 * define the link type
	 *
	 * @return LogTypeDefine
	 */
	protected LogTypeDefine createLink() {
        // Data type 31 must match RNetManager.isLink and getLinkDataType; links share the node
        // name pattern.
        return new LogTypeDefineBuilder()
        .setDataType(31)
        .setPropNameDefined(true)
        .setWithStatistics(true)
        .setWithAttribut(true)
        .setTypeNameKey("GLOBAL_LINKS")
        .setShortName("link")
        .setNamePattern(_patternNodeIdentifier)
        .setIsRenumberable(true)
        .setIsRenamable(true)
        .setTableModel(RModelTableBlocLinks.class)
        .createLogTypeDefine();
	}
}
