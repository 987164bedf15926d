/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.engine;

import com.total.albizia.api.AlbiCCF;
import com.total.albizia.api.AlbiErrorHandler;
import com.total.albizia.expression.Expression;
import com.total.albizia.expression.ExpressionMissionTime;
import com.total.albizia.expression.ExpressionParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The content of a store: variables (leaves and gates), parameters, groups of CCF, the mission
 * time shared by the laws, and the order of the leaves.
 */
public final class StoreModel
{
	/** Names written without quotes. */
	private static final Pattern			IDENTIFIER		= Pattern.compile("[A-Za-z][A-Za-z0-9_.\\-]*");

	private final Map<String, Node>			_nodes			= new LinkedHashMap<>();
	private final Map<String, Expression>	_parameters		= new LinkedHashMap<>();
	private final List<ExpressionParameter>	_parameterRefs	= new ArrayList<>();
	private final List<CcfDefinition>		_ccfs			= new ArrayList<>();
	private final ExpressionMissionTime		_missionTime	= new ExpressionMissionTime();
	private List<Node>						_leafOrder		= null;
	private List<AlbiCCF.Event>				_ccfEvents		= null;
	/** Attributes of names that are not variables (yet): groups of CCF, variables of a later text. */
	private final Map<String, Map<String, String>>	_pendingAttributes	= new LinkedHashMap<>();

	public StoreModel()
	{
	}

	/**
	 * @param inner a name without its quotes
	 * @return the name as written in the DAG: bare for an identifier, between single quotes otherwise
	 */
	public static String canonical(final String inner)
	{
		if (IDENTIFIER.matcher(inner).matches())
			return inner;
		return "'" + inner + "'";
	}

	/**
	 * @param name a name, quoted or not
	 * @return the name without its quotes
	 */
	public static String unquote(final String name)
	{
		if (name.length() >= 2)
		{
			final char c = name.charAt(0);
			if ((c == '\'' || c == '`' || c == '"') && name.charAt(name.length() - 1) == c)
				return name.substring(1, name.length() - 1);
		}
		return name;
	}

	/** @return the variables by name, in order of appearance */
	public Map<String, Node> getNodes()
	{
		return Collections.unmodifiableMap(_nodes);
	}

	/**
	 * @param name a name, quoted or not
	 * @return the variable, null when none
	 */
	public Node getNode(final String name)
	{
		if (name == null)
			return null;
		Node n = _nodes.get(name);
		if (n == null)
			n = _nodes.get(canonical(unquote(name)));
		return n;
	}

	/**
	 * @param canonicalName a name as written in the DAG
	 * @return the variable, created when new
	 */
	public Node getOrCreate(final String canonicalName)
	{
		Node n = _nodes.get(canonicalName);
		if (n == null)
		{
			n = new Node(canonicalName, _nodes.size());
			_nodes.put(canonicalName, n);
			_leafOrder = null;
		}
		return n;
	}

	/** @return a name not yet used, made from the given one */
	String freeName(final String inner)
	{
		String name = canonical(inner);
		int i = 2;
		while (_nodes.containsKey(name) || _parameters.containsKey(name))
			name = canonical(inner + "#" + (i++));
		return name;
	}

	/**
	 * Sets an attribute of a name: of its variable when there is one, kept for later otherwise.
	 */
	void setAttribute(final String name, final String att, final String value)
	{
		final Node n = _nodes.get(name);
		if (n != null)
		{
			n.setAttribute(att, value);
			return;
		}
		Map<String, String> atts = _pendingAttributes.get(name);
		if (atts == null)
		{
			atts = new LinkedHashMap<>();
			_pendingAttributes.put(name, atts);
		}
		if (value == null)
			atts.remove(att);
		else
			atts.put(att, value);
	}

	/** Gives the attributes kept for later to the variables that now exist. */
	void attachPendingAttributes()
	{
		for (java.util.Iterator<Map.Entry<String, Map<String, String>>> it = _pendingAttributes.entrySet().iterator(); it
				.hasNext();)
		{
			final Map.Entry<String, Map<String, String>> e = it.next();
			final Node n = _nodes.get(e.getKey());
			if (n == null)
				continue;
			for (Map.Entry<String, String> a : e.getValue().entrySet())
			{
				if (n.getAttribute(a.getKey()) == null)
					n.setAttribute(a.getKey(), a.getValue());
			}
			it.remove();
		}
	}

	/**
	 * @param name a name that is not a variable (a group of CCF)
	 * @param att an attribute
	 * @return its value, null when not given
	 */
	public String getPendingAttribute(final String name, final String att)
	{
		final Map<String, String> atts = _pendingAttributes.get(name);
		return atts == null ? null : atts.get(att);
	}

	/** @return the parameters by name */
	public Map<String, Expression> getParameters()
	{
		return Collections.unmodifiableMap(_parameters);
	}

	void defineParameter(final String name, final Expression definition)
	{
		_parameters.put(name, definition);
	}

	void addParameterReference(final ExpressionParameter ref)
	{
		_parameterRefs.add(ref);
	}

	/** Binds the references to the parameters; an unknown parameter is an error. */
	void bindParameters(final AlbiErrorHandler handler)
	{
		for (ExpressionParameter ref : _parameterRefs)
		{
			final Expression def = _parameters.get(ref.getName());
			if (def == null)
			{
				final Expression other = _parameters.get(canonical(unquote(ref.getName())));
				if (other == null)
				{
					if (ref.getDefinition() == null)
						handler.addError("Unknown parameter " + ref.getName());
					continue;
				}
				ref.setDefinition(other);
			}
			else
				ref.setDefinition(def);
		}
	}

	/** @return the groups of CCF */
	public List<CcfDefinition> getCcfs()
	{
		return _ccfs;
	}

	void addCcf(final CcfDefinition ccf)
	{
		_ccfs.add(ccf);
	}

	/** @return the mission time shared by the laws of the store */
	public ExpressionMissionTime getMissionTime()
	{
		return _missionTime;
	}

	/** @return the events created by the expansion of the CCF, null before it */
	public List<AlbiCCF.Event> getCcfEvents()
	{
		return _ccfEvents;
	}

	void setCcfEvents(final List<AlbiCCF.Event> events)
	{
		_ccfEvents = events;
	}

	/** @return the leaves, in the order of the index (the order of appearance when none) */
	public List<Node> getSortedLeaves()
	{
		final List<Node> current = new ArrayList<>();
		for (Node n : _nodes.values())
		{
			if (n.isLeaf())
				current.add(n);
		}
		if (_leafOrder == null || _leafOrder.size() != current.size() || !_leafOrder.containsAll(current))
		{
			// leaves added or removed since the order was computed: the new ones go after
			final List<Node> order = new ArrayList<>();
			if (_leafOrder != null)
			{
				for (Node n : _leafOrder)
				{
					if (n.isLeaf() && _nodes.get(n.getName()) == n)
						order.add(n);
				}
			}
			final Map<Node, Boolean> in = new IdentityHashMap<>();
			for (Node n : order)
				in.put(n, Boolean.TRUE);
			for (Node n : current)
			{
				if (!in.containsKey(n))
					order.add(n);
			}
			_leafOrder = order;
		}
		return Collections.unmodifiableList(_leafOrder);
	}

	/** @param order the leaves in their new order */
	void setLeafOrder(final List<Node> order)
	{
		_leafOrder = new ArrayList<>(order);
	}

	/** @return the variables used by no formula */
	public List<Node> getRoots()
	{
		final Map<Node, Boolean> used = new IdentityHashMap<>();
		final List<Node> vars = new ArrayList<>();
		for (Node n : _nodes.values())
		{
			if (n.getDefinition() == null)
				continue;
			vars.clear();
			n.getDefinition().collectVariables(vars);
			for (Node v : vars)
				used.put(v, Boolean.TRUE);
		}
		final List<Node> roots = new ArrayList<>();
		for (Node n : _nodes.values())
		{
			if (!used.containsKey(n))
				roots.add(n);
		}
		return roots;
	}

	/** @return true when no formula has a negation or a non monotone operator */
	public boolean isCoherent()
	{
		for (Node n : _nodes.values())
		{
			if (n.getDefinition() != null && n.getDefinition().hasNonMonotoneOperator())
				return false;
		}
		return true;
	}

	/**
	 * Checks that no variable is defined from itself.
	 *
	 * @param handler receives the errors
	 * @return true when there is no loop
	 */
	boolean checkLoops(final AlbiErrorHandler handler)
	{
		final Map<Node, Integer> state = new IdentityHashMap<>();
		boolean ok = true;
		for (Node n : _nodes.values())
		{
			if (!state.containsKey(n) && !visit(n, state, handler))
				ok = false;
		}
		return ok;
	}

	private static boolean visit(final Node root, final Map<Node, Integer> state, final AlbiErrorHandler handler)
	{
		// iterative depth first search: 1 on the path, 2 done
		final List<Node> stack = new ArrayList<>();
		final List<List<Node>> children = new ArrayList<>();
		final List<Integer> positions = new ArrayList<>();
		stack.add(root);
		children.add(childrenOf(root));
		positions.add(0);
		state.put(root, 1);
		while (!stack.isEmpty())
		{
			final int top = stack.size() - 1;
			final List<Node> ch = children.get(top);
			final int pos = positions.get(top);
			if (pos >= ch.size())
			{
				state.put(stack.get(top), 2);
				stack.remove(top);
				children.remove(top);
				positions.remove(top);
				continue;
			}
			positions.set(top, pos + 1);
			final Node c = ch.get(pos);
			final Integer s = state.get(c);
			if (s == null)
			{
				state.put(c, 1);
				stack.add(c);
				children.add(childrenOf(c));
				positions.add(0);
			}
			else if (s.intValue() == 1)
			{
				handler.add(new com.total.albizia.api.AlbiError(false, "The variable " + c.getName()
						+ " is defined from itself", null, c.getLine()));
				return false;
			}
		}
		return true;
	}

	private static List<Node> childrenOf(final Node n)
	{
		final List<Node> vars = new ArrayList<>();
		if (n.getDefinition() != null)
			n.getDefinition().collectVariables(vars);
		return vars;
	}
}
