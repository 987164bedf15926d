/*
 * Directory node of the result tree: it holds an ordered list of children, either case analyses or
 * further directories, and answers tree-node queries over that list. Aggregate queries (case
 * lookup by name, collection of all cases, latest computation date, memory size) recurse through
 * the children. Its kind is an integer type; 1 (batch) and 2 (frozen cases) change the icon,
 * displayed name and tooltip. Writing nests the children inside a bankdir element, while reading
 * sets only type and name.
 */
package Computation.Bank;

import Computation.Case.CaseAnalysis;

import Cvt.Import.XMLHelperReader;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Util.IO.IndentWriter;
import Util.Xml.XMLEscape;

import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.tree.TreeNode;

import org.xml.sax.SAXParseException;

public class ResultBankDir implements BankNode {
	/**
	 * Integer kind, 0 by default; only setType asserts that it is not 3, the case-analysis type.
	 */
	public  int _type=0; 	
	public void setType(int type) {
		// un répertoire ne peut pas être de type cas d'analyse (3)
		assert(type!=3);
		_type=type;
	}
	
	/**
	 * Protected so ResultBank can use the list directly; order matters because XML paths address
	 * children by index.
	 */
	protected List<BankNode> _children;
	private String _name="";
	private BankNode _parent;

	
	
	public ResultBankDir() {
		 _children=new ArrayList<BankNode>();
	}

	/**
	 * Deep copy: each child is cloned and reparented to this node, while this node's own parent is
	 * reset to null, so the copy starts detached.
	 */
	public void copy(ResultBankDir src) {
		_parent=null;
		_type=src._type;
		_name=src._name;
		_children=new ArrayList<BankNode>();
		Iterator<BankNode> i=src._children.iterator();
		while (i.hasNext()) {
			BankNode srcNode=i.next();
			BankNode clone=srcNode.clone();
			clone.setParent(this);
			_children.add(clone);
		}
	}
	@Override
	public BankNode clone() {
		ResultBankDir clone=new ResultBankDir();
		clone.copy(this);
		return clone;
	}

	@Override
	public void addChild(BankNode son, int idx) {
		_children.add(idx,son);
	}
	@Override
	public void clearResults() {
		for(BankNode child : _children) {
			child.clearResults();
		}
	}
	@Override
	public void fillAllCA_Rec(Collection<CaseAnalysis> cases) {
		for (BankNode child : _children) {
			child.fillAllCA_Rec(cases);
		}
	}	
	@Override
	public int getObjectType() {
		return _type;
	}
	@Override
	public void removeChild(int idx) {
		_children.remove(idx);
	}

	@Override
	public void writeExternalXML(IndentWriter out,boolean writeDefaultValues) throws IOException {
		// Only the name needs XML escaping since the type is numeric. No newline follows the
		// closing tag because the parent appends one.
		out.write("<bankdir pathtype=\"");
		out.write(String.valueOf(_type));
		out.write("\" name=\"");
		out.write(XMLEscape.toXML(_name));
		out.write("\">\n");
		out.addIndent(1);
		for(BankNode child:_children) {
			child.writeExternalXML(out,writeDefaultValues);
			out.write("\n");
		}
		out.addIndent(-1);
		out.write("</bankdir>");
	}
	/**
	 * Children are not read here; pathtype is read as a long and narrowed to int.
	 */
	public void readExternalXML(Map attribMap, XMLHelperReader helper) throws SAXParseException {
		_type=helper.getLongAttribut(attribMap,"pathtype").intValue();
		_name=helper.getAttribut(attribMap,"name");
	}
	//------ show

	private static Icon _iconImgFrozen;
	private static Icon _iconImgBatch;
	/**
	 * Icons are loaded on first request and shared by all directories; types other than 1 and 2
	 * have no icon.
	 */
	@Override
	public Icon getDisplayedIcon() {
		// type 2 : cas gelés, type 1 : batch
		if (_type==2) {
			if (_iconImgFrozen==null) {
				_iconImgFrozen=( ResIcon.getIcon("flake16.gif"));
			}
			return  _iconImgFrozen;	
		}
		else if (_type==1) {
			if (_iconImgBatch==null) {
				_iconImgBatch=( ResIcon.getIcon("batch.gif"));
			}
			return  _iconImgBatch;	
		}
		return null;
	}

	@Override
	public String getDisplayedName() {
		// The frozen-case directory shows a localized label instead of its stored name.
		if (_type==2) {
			return ResCvt.getString("DLG_CASEANALYSIS_FROZEN_CURVES_DIR");
		}
		return getName();
	}
	@Override
	public String getName() {
		return _name;
	}
	@Override
	public void setName(String name) {
		this._name=name;
	}
	@Override
	public String  getToolTip(MouseEvent e) {
		// Batch directories prefix their displayed name with a localized batch label.
		if (_type==1) {
			StringBuffer sb=new StringBuffer();
			sb.append(ResCvt.getString("DLG_BATCH_NAME"));
			sb.append(" ");
			sb.append(getDisplayedName());
			return sb.toString();
		}
		return getDisplayedName(); 
	}

	@Override
	@SuppressWarnings("unchecked")
	public Enumeration children() {
		// The enumeration iterates over the live child list.
		return (Enumeration)Collections.enumeration(_children);
	}
	@Override
	public boolean getAllowsChildren() {
		return true;
	}
	@Override
	public BankNode getChildAt(int childIndex) {
		return _children.get(childIndex);
	}
	@Override
	public int getChildCount() {
		return _children.size();
	}
	@Override
	public int getIndex(TreeNode node) {
		return _children.indexOf(node);
	}
	/**
	 * A single backslash.
	 */
	public static final String PATH_SEPARATOR="\\"; 
	/**
	 * Joins ancestor names with the separator and stops at an ancestor whose getPath is null.
	 * Under ResultBank, directory "batch1" inside "runs" gives "runs\batch1".
	 */
	public String getPath() {
		String me=getName();
		if (getParent()!=null) {
			String parentPath=getParent().getPath();
			if (parentPath!=null) {
				return  parentPath+PATH_SEPARATOR+me;
			}
		}
		return  me;
	}
	@Override
	public BankNode getParent() {
		return _parent;
	}
	@Override
	public void setParent(BankNode parent) {
		_parent=parent;		
	}
	@Override
	public boolean isLeaf() {
		return _children.size()==0;
	}
	
	/**
	 * Exact, case-sensitive match on direct children only; the first match wins.
	 */
	public BankNode getNode(String name) {
		if (getChildCount()==0) {
			return null;
		}		
		for(BankNode node : _children) {
			if (node.getName().equals(name)) {
				return node;	
			}
		}
		return null;
	}
	/**
	 * The list is built once per call, so later tree changes are not seen by the iterator.
	 */
	public Iterator<CaseAnalysis> iterator() {
		ArrayList<CaseAnalysis> cases=new ArrayList<CaseAnalysis>(); 
		this.fillAllCA_Rec(cases);
		return cases.iterator();
	}
	/**
	 * Searches depth-first in child order, so a case name present in several directories resolves
	 * to the earliest one found.
	 */
	public CaseAnalysis getCaseAnalysis(String name) {
		if (getChildCount()==0) {
			return null;
		}
		for(BankNode node : _children) {
			if (node instanceof CaseAnalysis && node.getName().equals(name)) {
				return (CaseAnalysis)node;
			}
			else if (node instanceof ResultBankDir) {
				CaseAnalysis found=((ResultBankDir)node).getCaseAnalysis(name); 
				if (found!=null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * récupère tous les cas.
	 */
	public List<CaseAnalysis> getAllCases() {
		// Cases are detected by type 3, not by instanceof; any other node is descended into
		// through getChildAt, so cases are collected at any depth.
		List<CaseAnalysis> list=new ArrayList<CaseAnalysis>();
		for (BankNode node:_children) {
			if (node.getObjectType()==3) {
				list.add((CaseAnalysis)node);
			}
			else {
				list.addAll(getChildren_Rec(node));
			}
		}
		return list;
	}
	private List<CaseAnalysis> getChildren_Rec(BankNode node) {
		List<CaseAnalysis> list=new ArrayList<CaseAnalysis>();
		int childrenCount=node.getChildCount();
		for(int i=0;i<childrenCount;i++) {
			BankNode child=node.getChildAt(i);
			if (child.getObjectType()==3) {
				list.add((CaseAnalysis)child);				
			}
			else {
				list.addAll(getChildren_Rec(child));
			}
		}
		return list;
	}
	
	@Override
	public CaseAnalysis getLastComputingCaseAnalysis() {
		// Compares the dates of all cases at any depth and ignores undated ones. Because the
		// comparison is strict, ties keep the first case found; the result is null when no case
		// has a date.
		long last=-1;
		CaseAnalysis lastCA=null;
		List<CaseAnalysis> cases=getAllCases();
		for (CaseAnalysis ca:cases) {
			Date nodeDate=ca.getLastComputing();
			if (nodeDate!=null && nodeDate.getTime()>last) {
				lastCA=ca;
				last=nodeDate.getTime();
			}
		}
		if (last<0) {
			return null;
		} 
		return lastCA;
	}

	@Override
	public Date getLastComputing() {
		// Maximum over direct children, each of which may aggregate its own subtree; starting at
		// -1 makes an all-null result return null.
		long last=-1;
		for (BankNode node:_children) {
			Date nodeDate=node.getLastComputing();
			if (nodeDate!=null) {
				last=Math.max(last, nodeDate.getTime());
			}
		}
		if (last<0) {
			return null;
		}
		else {
			return new Date(last);
		}
	}

	@Override
	public long getMemorySize() {
		// Sum of the children's sizes, recursing through nested directories; zero for an empty
		// directory.
		long totalSize=0;
		for (BankNode node:_children) {
			totalSize+=node.getMemorySize();
		}
		return totalSize;
	}

}
