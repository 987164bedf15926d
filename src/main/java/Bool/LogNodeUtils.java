package Bool;

import Bool.Doc.DagVariable;
import Bool.Doc.GateType;
import Bool.Doc.IGate;
import Bool.Doc.LogCCF;

import Cvt.Bloc.LogBloc;
import Cvt.Bloc.LogConnect;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import SIL.Doc.SLogFailureMode;

import Util.Appl.Option.OptionsToolsInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Helpers of the nodes of the boolean models (gates, blocks, states...) to write their formula in
 * the DAG and to flag what they use. The formulas of the gates are written in the syntax of the DAG
 * (see {@link Bool.Doc.BooleanManagerUtils}): {@code (a & b)}, {@code (a | b)}, {@code -a},
 * {@code @(k, [a, b, c])}, {@code @([k, l], [a, b, c])}, {@code (c ? a : b)}. Not instantiable.
 */
public final class LogNodeUtils
{
	/** The formula of an input of a gate. */
	@FunctionalInterface
	public interface ChildPrinter
	{
		/**
		 * @param child an input of the gate
		 * @return its formula in the DAG
		 * @throws IOException when it cannot be written
		 */
		String print(Logical child) throws IOException;
	}

	private LogNodeUtils()
	{
	}

	/**
	 * Writes the formula of a gate from the formulas of its inputs, according to its type. The
	 * connectors of the block diagrams ({@link LogConnect}) count the inputs that must work: their
	 * formula is written on the failures of their inputs.
	 * @param out the formulas part of the DAG
	 * @param gate the gate
	 * @param children gives the inputs of the gate
	 * @param printer gives the formula of an input
	 * @param withParenthesis true to put the and and the or between parentheses
	 * @throws IOException when writing fails
	 */
	public static <G extends IGate> void printForGateType(final Appendable out, final G gate,
			final Function<G, List<? extends Logical>> children, final ChildPrinter printer,
			final boolean withParenthesis) throws IOException
	{
		// Null or empty formulas are skipped, so the input count used below, including for K out
		// of N, is the count of written inputs.
		final List<String> args = new ArrayList<>();
		final List<? extends Logical> inputs = children.apply(gate);
		if (inputs != null)
		{
			for (final Logical child : inputs)
			{
				final String formula = printer.print(child);
				if (formula != null && !formula.isEmpty())
					args.add(formula);
			}
		}
		// A gate with no type is written as an or.
		GateType type = gate.getGateType() == null ? GateType.OR : gate.getGateType();
		int k = gate.getK();
		// For example, a connector needing 2 of 3 inputs working fails when 3-2+1 = 2 fail, giving
		// @(2, [a, b, c]).
		if (gate instanceof LogConnect && !args.isEmpty())
		{
			// a connector of a block diagram tells how many of its inputs must work (K out of N, or
			// one of them, or all of them) while the DAG is written on failures: the output fails
			// when N - K + 1 inputs fail, when all fail (or) or when one fails (and)
			if (type == GateType.OR)
				type = GateType.AND;
			else if (type == GateType.AND)
				type = GateType.OR;
			else if (type == GateType.KOFN)
				k = args.size() - k + 1;
		}
		// Checked before the empty case because the if-then-else can read its own condition, then
		// and else nodes even without inputs.
		if (type == GateType.ITE)
		{
			printIfThenElse(out, gate, printer, args);
			return;
		}
		if (args.isEmpty())
		{
			// no input: an and is true, the others are false
			out.append(type == GateType.AND ? "1" : "0");
			return;
		}
		switch (type)
		{
			case AND:
				printOperator(out, "&", args, withParenthesis);
				break;
			case NEG:
				// The negation of several inputs is the negation of their or.
				if (args.size() == 1)
					out.append('-').append(args.get(0));
				else
				{
					out.append("-(");
					printOperator(out, "|", args, false);
					out.append(')');
				}
				break;
			case KOFN:
				// A negative K is written as 0.
				out.append("@(").append(String.valueOf(Math.max(0, k))).append(", [");
				printList(out, args);
				out.append("])");
				break;
			case CARD:
			{
				// Reads the gate's K, not the connector-adjusted one. The upper bound is capped by
				// the input count and kept at least the lower bound. For example, K=1, at most 5,
				// and 3 inputs give @([1, 3], [...]).
				final int min = Math.max(0, gate.getK());
				final int max = Math.max(min, Math.min(gate.getAtMost(), args.size()));
				out.append("@([").append(String.valueOf(min)).append(", ").append(String.valueOf(max)).append("], [");
				printList(out, args);
				out.append("])");
				break;
			}
			case RMK:
				// Only the first input is written; the others are ignored.
				out.append(args.get(0));
				break;
			case OR:
			default:
				printOperator(out, "|", args, withParenthesis);
				break;
		}
	}

	private static void printOperator(final Appendable out, final String operator, final List<String> args,
			final boolean withParenthesis) throws IOException
	{
		// A single input is written alone, without parentheses even when they are asked for.
		if (args.size() == 1)
		{
			out.append(args.get(0));
			return;
		}
		if (withParenthesis)
			out.append('(');
		for (int i = 0; i < args.size(); i++)
		{
			if (i > 0)
				out.append(' ').append(operator).append(' ');
			out.append(args.get(i));
		}
		if (withParenthesis)
			out.append(')');
	}

	private static void printList(final Appendable out, final List<String> args) throws IOException
	{
		for (int i = 0; i < args.size(); i++)
		{
			if (i > 0)
				out.append(", ");
			out.append(args.get(i));
		}
	}

	/** An if-then-else: its condition, "then" and "else" inputs, else the first three inputs. */
	private static void printIfThenElse(final Appendable out, final IGate gate, final ChildPrinter printer,
			final List<String> args) throws IOException
	{
		// Explicit nodes win. Otherwise the positions in args are used, after the empty formulas
		// have been removed. A missing branch is "0", and no condition at all makes the whole
		// formula "0".
		String cond = gate.getIfNode() == null ? null : printer.print(gate.getIfNode());
		String thenF = gate.getThenNode() == null ? null : printer.print(gate.getThenNode());
		String elseF = gate.getElseNode() == null ? null : printer.print(gate.getElseNode());
		if (cond == null && args.size() > 0)
			cond = args.get(0);
		if (thenF == null)
			thenF = args.size() > 1 ? args.get(1) : "0";
		if (elseF == null)
			elseF = args.size() > 2 ? args.get(2) : "0";
		if (cond == null)
		{
			out.append("0");
			return;
		}
		out.append('(').append(cond).append(" ? ").append(thenF).append(" : ").append(elseF).append(')');
	}

	/**
	 * Writes the formula of a gate whose inputs are written by the gate itself
	 * ({@link IGate#getGateChildFormula(Logical, OptionsToolsInterface)}, else the name of the input
	 * in the DAG).
	 * @param gate the gate
	 * @param formulaWriter the formulas part of the DAG
	 * @param lawsAndParamsWriter the laws part of the DAG (the gates write nothing there)
	 * @param opts the computation options
	 * @throws IOException when writing fails
	 */
	public static void printGateEquation(final IGate gate, final Appendable formulaWriter,
			final Appendable lawsAndParamsWriter, final OptionsToolsInterface opts) throws IOException
	{
		// The gate's own formula for the input comes first, then the variable name. A null is
		// skipped by printForGateType.
		printForGateType(formulaWriter, gate, IGate::getChildren, child -> {
			final String formula = gate.getGateChildFormula(child, opts);
			if (formula != null)
				return formula;
			return child instanceof DagVariable ? ((DagVariable) child).getVariableName() : null;
		}, true);
	}

	/**
	 * @param bloc a block of a block diagram
	 * @param opts the computation options
	 * @return the variable of the DAG of the block: the variable it refers to when it has a boolean
	 *         reference, else the block itself
	 */
	public static DagVariable getDagVariable(final LogBloc bloc, final OptionsToolsInterface opts)
	{
		if (bloc instanceof WithBooleanReference)
		{
			final BooleanReference ref = BooleanReferenceUtils.getBooleanReference((WithBooleanReference) bloc);
			// A reference to the block itself falls back to the block. The cast below requires
			// every other block to be a DagVariable.
			if (ref != null && ref != bloc)
				return ref;
		}
		return (DagVariable) bloc;
	}

	/**
	 * Flags what a failure mode uses in the DAG: the variable it refers to (boolean reference) and
	 * its common cause failures.
	 * @param fm the failure mode
	 * @param flag the flag
	 * @param setFlag true to set it, false to clear it
	 * @param opts the computation options
	 */
	public static void flagDataUsedByDagVariable(final SLogFailureMode fm, final long flag, final boolean setFlag,
			final OptionsToolsInterface opts)
	{
		if (fm instanceof WithBooleanReference)
		{
			final BooleanReference ref = BooleanReferenceUtils.getBooleanReference((WithBooleanReference) fm);
			if (ref != null)
				ref.flagDAGChildren(flag, setFlag, opts);
		}
		for (final LogCCF ccf : BoolCCFUtils.getCCF(fm))
			ccf.changeFlag(flag, setFlag);
	}

	/**
	 * @param node a node
	 * @return its inputs that are variables of the DAG
	 */
	public static List<DagVariable> getDagInputs(final LogNode node)
	{
		final List<DagVariable> res = new ArrayList<>();
		// Only direct predecessors are looked at; those that are not variables are skipped, not
		// traversed.
		for (final LogNode prev : node.getPreviousNodes())
		{
			if (prev instanceof DagVariable)
				res.add((DagVariable) prev);
		}
		return res;
	}
}
