/*
 * Lets the user pick one node of a case analysis result tree, then turns the chosen tree path into
 * a string path, an integer data type and, when present, a target and compute type. setCase must
 * be called before the controls are filled, because copyToCtrl builds the tree model from that
 * case. On confirmation, copyFromCtrl decodes the selection and the getters return what it stored.
 * A selection that is too short leaves the previous values in place.
 */
package Computation.Ihm;

import Computation.Case.CAResultNode;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.ComputeType;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;

import java.awt.Window;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 *
 * <p>
 * Title		: CAResultSelectorBox
 * </p>
 * <p>
 * Description		: Boite de sélection d'un résultat de l'analyse de cas
 * </p>
 */
public class CAResultSelectorBox extends BoxDialogEX
{
	private JTree _tree;
	
	private CaseAnalysis _case;
	private boolean _mustBeLeaf;
	
	public CAResultSelectorBox(Window parent, boolean searchForLeaf)
	{
		super(parent);
		// When true, a decoded path that contains no CATarget is rejected with a DialogException
		// tied to the tree.
		_mustBeLeaf = searchForLeaf;
	}
	
	protected void doCreate()
	{
		_tree = new JTree();
		_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		classicInit(new JScrollPane(_tree));
	}
	
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		//Paramétrage de l'arbre des valeurs ...
		_tree.setModel(new DefaultTreeModel(_case.createResultProvider().getRoot()));
		pack();
	}
	
	public void setCase(CaseAnalysis ca)
	{
		_case = ca;
	}
	
	/**
	 * Default values returned before any selection has been decoded.
	 */
	String _path = "/";
	Integer _type = 0;
	CATarget _target;
	ComputeType _enumCode;
	
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();
		TreePath pathInTree = _tree.getSelectionPath();
		
		// Component 0 is the root and is never used, so at least one more component is needed.
		if((pathInTree == null) || (pathInTree.getPathCount() < 2))
		{
			return;//On retourne au précédent
		}
		
		int i = 1;// on jette la racine
		CAResultNode node;
		Object type;
		
		node = (CAResultNode)pathInTree.getPathComponent(i++);
		// An ignored first node also skips the component after it, so the type node becomes
		// component 3 and the path needs at least 4 components. That type node must not itself be
		// ignored.
		if(node.isPathToIgnore())
		{
			if(pathInTree.getPathCount() < 4)
			{
				return;//On retourne au précédent
			}
			i++;
			node = (CAResultNode)pathInTree.getPathComponent(i++);
			if(node.isPathToIgnore())
			{
				throw new IllegalArgumentException("The node " + node.getNodeName() + " must not be ignored.");
			}
		}
		
		type = node.getPathValue();
		
		// The type node's value is either an Integer or an array whose first element is the
		// Integer type.
		if(type instanceof Integer)
		{
			_type = (Integer)type;
		}
		else
		{
			Object[] objects = (Object[])type;
			_type = (Integer)objects[0];
		}
		
		String typeCode = _case.getTypeShortName(_type);
		
		_target = null;
		StringBuffer sb = new StringBuffer();
		sb.append("/");
		sb.append(typeCode);
		
		// Appends the remaining nodes and skips ignored ones: enums add their name (a ComputeType
		// is also recorded), targets add their engine ID, and other values add their toString. For
		// example, short name "T", a ComputeType constant C and a target with engine ID "E1" give
		// "/T/C/E1".
		for(; i < pathInTree.getPathCount(); i++)
		{
			node = (CAResultNode)pathInTree.getPathComponent(i);
			if (node.isPathToIgnore())continue;
			sb.append("/");
			Object val = node.getPathValue();
			if(val instanceof Enum)
			{
				if(val instanceof ComputeType)
				{
					_enumCode = (ComputeType)val;
				}
				sb.append(((Enum)val).name());
			}
			else if(val instanceof CATarget)
			{
				_target = (CATarget)val;
				sb.append(_target.getEngineID());
			}
			else
			{
				sb.append(val.toString());
			}
		}
		_path = sb.toString();
		
		// _target is set only when the current selection contains a target.
		if(_mustBeLeaf && _target == null)
        {
            throw new DialogException("You must select a target.", _tree);
        }
	}
	
	/**
	 * Renvoie l'emplacement de la donnée précédement sélectionnée
	 * @return chemin vers la donnée
	 */
	public String getPath()
	{
		return _path;
	}
	
	/**
	 * Renvoie le type de donnée réel (Integer)
	 * @return
	 */
	public Integer getDataType()
	{
		return _type;
	}
	
	public CATarget getTarget()
	{
		return _target;
	}
	
    public ComputeType getMocaCompute()
    {
        return _enumCode;
    }
}
