/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.engine;

import com.total.albizia.api.AlbiError;
import com.total.albizia.api.AlbiErrorHandler;
import com.total.albizia.expression.Expression;
import com.total.albizia.expression.ExpressionBuiltIn;
import com.total.albizia.expression.ExpressionConstant;
import com.total.albizia.expression.ExpressionFactor;
import com.total.albizia.expression.ExpressionMissionTime;
import com.total.albizia.expression.ExpressionOperator;
import com.total.albizia.expression.ExpressionParameter;
import com.total.albizia.expression.ExpressionRandomDeviate;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Writes the model of a store in the DAG language ({@link DagParser}) or in the Open-PSA model
 * exchange format ({@link OpenPsaReader}).
 */
public final class DagWriter
{
	private static final String		CR			= "\n";
	private static final Pattern	WORD		= Pattern.compile("[A-Za-z][A-Za-z0-9_.\\-]*");
	private static final Pattern	NUMBER		= Pattern.compile("[-+]?([0-9]+\\.?[0-9]*|\\.[0-9]+)([eE][-+]?[0-9]+)?");

	private DagWriter()
	{
	}

	/**
	 * Writes a store in the DAG language: parameters, formulas, laws, groups of CCF (when not
	 * expanded), attributes.
	 */
	public static void writeAralia(final StoreModel model, final Writer out) throws IOException
	{
		if (!model.getParameters().isEmpty())
		{
			out.write("/* Parameters */" + CR);
			for (Map.Entry<String, Expression> p : model.getParameters().entrySet())
				out.write("parameter " + p.getKey() + " = " + p.getValue() + ";" + CR);
			out.write(CR);
		}
		out.write("/* Formulas */" + CR);
		for (Node n : model.getNodes().values())
		{
			if (n.getDefinition() != null)
				out.write(n.getName() + " := " + n.getDefinition() + ";" + CR);
		}
		out.write(CR + "/* Laws */" + CR);
		for (Node n : model.getNodes().values())
		{
			if (n.getLawExpression() != null)
				out.write("law " + n.getName() + " " + n.getLawExpression() + ";" + CR);
		}
		if (model.getCcfEvents() == null && !model.getCcfs().isEmpty())
		{
			out.write(CR + "/* CCF */" + CR);
			for (CcfDefinition ccf : model.getCcfs())
			{
				out.write("ccf " + ccf.getName() + " {" + CR + " members ");
				for (int i = 0; i < ccf._members.size(); i++)
					out.write((i > 0 ? "," : "") + ccf._members.get(i).getName());
				out.write(CR + " model " + ccf._type.getID() + "( ");
				for (int i = 0; i < ccf._factors.size(); i++)
					out.write((i > 0 ? ", " : "") + ccf._factors.get(i));
				out.write(")" + CR);
				if (ccf._nonLethalLaw != null)
				{
					out.write(" law lethal " + (ccf._lethalLaw != null ? ccf._lethalLaw : ccf._law) + CR);
					out.write(" law nonlethal " + ccf._nonLethalLaw + CR);
				}
				else if (ccf._law != null)
					out.write(" law " + ccf._law + CR);
				out.write("};" + CR);
				for (String att : new String[] { "Desable", "BFR" })
				{
					final String v = model.getPendingAttribute(ccf.getName(), att);
					if (v != null)
						out.write("attribute " + ccf.getName() + " " + att + " = " + attributeValue(v) + ";" + CR);
				}
			}
		}
		boolean first = true;
		for (Node n : model.getNodes().values())
		{
			for (Map.Entry<String, String> a : n.getAttributes().entrySet())
			{
				if (first)
				{
					out.write(CR + "/* Attributes */" + CR);
					first = false;
				}
				out.write("attribute " + n.getName() + " " + StoreModel.canonical(a.getKey()) + " = "
						+ attributeValue(a.getValue()) + ";" + CR);
			}
		}
		out.flush();
	}

	private static String attributeValue(final String v)
	{
		if (NUMBER.matcher(v).matches() || WORD.matcher(v).matches())
			return v;
		return "\"" + v.replace("\"", "''") + "\"";
	}

	// ------------------------------------------------------------------ Open-PSA

	/**
	 * Writes a store in the Open-PSA model exchange format. The laws and expressions that the
	 * format does not have are written as their value at the current mission time (a warning
	 * tells it).
	 *
	 * @return true when written without error
	 */
	public static boolean writeOpenPsa(final StoreModel model, final Writer out, final AlbiErrorHandler handler)
			throws IOException
	{
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + CR);
		out.write("<opsa-mef>" + CR);
		out.write("  <define-fault-tree name=\"model\">" + CR);
		for (Node n : model.getNodes().values())
		{
			if (n.getDefinition() == null)
				continue;
			out.write("    <define-gate name=\"" + xml(StoreModel.unquote(n.getName())) + "\">" + CR);
			writeAttributes(n, out, "      ");
			out.write("      ");
			writeFormula(n.getDefinition(), out);
			out.write(CR + "    </define-gate>" + CR);
		}
		out.write("  </define-fault-tree>" + CR);
		out.write("  <model-data>" + CR);
		for (Map.Entry<String, Expression> p : model.getParameters().entrySet())
		{
			out.write("    <define-parameter name=\"" + xml(StoreModel.unquote(p.getKey())) + "\">" + CR + "      ");
			writeExpression(p.getValue(), out, handler, p.getKey());
			out.write(CR + "    </define-parameter>" + CR);
		}
		for (Node n : model.getNodes().values())
		{
			if (n.getDefinition() != null)
				continue;
			out.write("    <define-basic-event name=\"" + xml(StoreModel.unquote(n.getName())) + "\">" + CR);
			writeAttributes(n, out, "      ");
			out.write("      ");
			if (n.getLawExpression() == null)
				out.write("<float value=\"0\"/>");
			else
				writeExpression(n.getLawExpression(), out, handler, n.getName());
			out.write(CR + "    </define-basic-event>" + CR);
		}
		out.write("  </model-data>" + CR);
		out.write("</opsa-mef>" + CR);
		out.flush();
		if (model.getCcfEvents() == null && !model.getCcfs().isEmpty())
			handler.add(new AlbiError(true, "The groups of CCF are not written (expand them first)"));
		return !handler.containsErrors();
	}

	private static void writeAttributes(final Node n, final Writer out, final String indent) throws IOException
	{
		if (n.getAttributes().isEmpty())
			return;
		out.write(indent + "<attributes>" + CR);
		for (Map.Entry<String, String> a : n.getAttributes().entrySet())
			out.write(indent + "  <attribute name=\"" + xml(a.getKey()) + "\" value=\"" + xml(a.getValue()) + "\"/>" + CR);
		out.write(indent + "</attributes>" + CR);
	}

	private static void writeFormula(final Formula f, final Writer out) throws IOException
	{
		switch (f.getKind())
		{
			case CONST:
				out.write("<constant value=\"" + f.getValue() + "\"/>");
				break;
			case VAR:
			{
				final Node v = f.getVar();
				out.write("<" + (v.isLeaf() ? "basic-event" : "gate") + " name=\"" + xml(StoreModel.unquote(v.getName()))
						+ "\"/>");
				break;
			}
			case NOT:
				out.write("<not>");
				writeFormula(f.getArgs().get(0), out);
				out.write("</not>");
				break;
			case AND:
			case OR:
			{
				final String tag = f.getKind() == Formula.Kind.AND ? "and" : "or";
				out.write("<" + tag + ">");
				for (Formula a : f.getArgs())
					writeFormula(a, out);
				out.write("</" + tag + ">");
				break;
			}
			case CARD:
				if (f.getMax() >= f.getArgs().size())
					out.write("<atleast min=\"" + f.getMin() + "\">");
				else
					out.write("<cardinality min=\"" + f.getMin() + "\" max=\"" + f.getMax() + "\">");
				for (Formula a : f.getArgs())
					writeFormula(a, out);
				out.write(f.getMax() >= f.getArgs().size() ? "</atleast>" : "</cardinality>");
				break;
			case ITE:
			{
				final List<Formula> a = f.getArgs();
				out.write("<or><and>");
				writeFormula(a.get(0), out);
				writeFormula(a.get(1), out);
				out.write("</and><and><not>");
				writeFormula(a.get(0), out);
				out.write("</not>");
				writeFormula(a.get(2), out);
				out.write("</and></or>");
				break;
			}
			default:
				break;
		}
	}

	private static void writeExpression(final Expression e, final Writer out, final AlbiErrorHandler handler,
			final String owner) throws IOException
	{
		if (e instanceof ExpressionConstant)
		{
			out.write("<float value=\"" + ExpressionConstant.formatNumber(e.getValue()) + "\"/>");
			return;
		}
		if (e instanceof ExpressionParameter)
		{
			out.write("<parameter name=\"" + xml(StoreModel.unquote(((ExpressionParameter) e).getName())) + "\"/>");
			return;
		}
		if (e instanceof ExpressionMissionTime)
		{
			out.write("<system-mission-time/>");
			return;
		}
		if (e instanceof ExpressionOperator)
		{
			final ExpressionOperator op = (ExpressionOperator) e;
			final String tag;
			switch (op.getOp())
			{
				case ADD:
					tag = "add";
					break;
				case SUB:
					tag = "sub";
					break;
				case MUL:
					tag = "mul";
					break;
				case DIV:
					tag = "div";
					break;
				case POW:
					tag = "pow";
					break;
				default:
					tag = "neg";
					break;
			}
			writeTag(tag, e.getArguments(), out, handler, owner);
			return;
		}
		if (e instanceof ExpressionRandomDeviate)
		{
			final ExpressionRandomDeviate d = (ExpressionRandomDeviate) e;
			switch (d.getType())
			{
				case UNIFORM:
					writeTag("uniform-deviate", e.getArguments(), out, handler, owner);
					return;
				case NORMAL:
					writeTag("normal-deviate", e.getArguments(), out, handler, owner);
					return;
				case LOGNORMAL:
				{
					// written as (mean, error factor, level 0.95)
					out.write("<lognormal-deviate><float value=\"" + d.getMean() + "\"/>");
					writeExpression(e.getArguments().get(1), out, handler, owner);
					out.write("<float value=\"0.95\"/></lognormal-deviate>");
					return;
				}
				default:
					break;
			}
		}
		if (e instanceof ExpressionBuiltIn)
		{
			final ExpressionBuiltIn b = (ExpressionBuiltIn) e;
			switch (b.getType())
			{
				case EXP:
				case LOG10:
				case SQRT:
				case ABS:
				case SIN:
				case COS:
				case TAN:
				case MIN:
				case MAX:
				case FLOOR:
				case CEIL:
					writeTag(b.getType().getExportName(), e.getArguments(), out, handler, owner);
					return;
				case LN:
				case LOG:
					writeTag("log", e.getArguments(), out, handler, owner);
					return;
				case POW:
					writeTag("pow", e.getArguments(), out, handler, owner);
					return;
				case IF:
					writeTag("ite", e.getArguments(), out, handler, owner);
					return;
				case EXPONENTIAL:
					writeTag("exponential", e.getArguments(), out, handler, owner);
					return;
				case GLM:
					writeTag("GLM", e.getArguments(), out, handler, owner);
					return;
				case WEIBULL:
					writeTag("Weibull", e.getArguments(), out, handler, owner);
					return;
				case GPT:
					writeTag("periodic-test", e.getArguments(), out, handler, owner);
					return;
				case CONSTANT:
				case NRD:
					writeExpression(e.getArguments().get(0), out, handler, owner);
					return;
				default:
					break;
			}
		}
		if (e instanceof ExpressionFactor)
		{
			out.write("<mul>");
			writeExpression(e.getArguments().get(0), out, handler, owner);
			writeExpression(e.getArguments().get(1), out, handler, owner);
			out.write("</mul>");
			return;
		}
		handler.add(new AlbiError(true, "Written as its value at the mission time (no such expression in Open-PSA): "
				+ owner + " " + e));
		out.write("<float value=\"" + ExpressionConstant.formatNumber(e.getValue()) + "\"/>");
	}

	private static void writeTag(final String tag, final List<Expression> args, final Writer out,
			final AlbiErrorHandler handler, final String owner) throws IOException
	{
		out.write("<" + tag + ">");
		for (Expression a : args)
			writeExpression(a, out, handler, owner);
		out.write("</" + tag + ">");
	}

	private static String xml(final String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
