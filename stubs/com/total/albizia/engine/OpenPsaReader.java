/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.engine;

import com.total.albizia.api.AlbiCCF;
import com.total.albizia.api.AlbiError;
import com.total.albizia.api.AlbiErrorHandler;
import com.total.albizia.expression.Expression;
import com.total.albizia.expression.ExpressionBuiltIn;
import com.total.albizia.expression.ExpressionConstant;
import com.total.albizia.expression.ExpressionOperator;
import com.total.albizia.expression.ExpressionParameter;
import com.total.albizia.expression.ExpressionRandomDeviate;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reader of the Open-PSA model exchange format (XML), the part that makes fault trees:
 * <ul>
 * <li>{@code define-fault-tree} and {@code model-data} (their content; names are global);</li>
 * <li>{@code define-gate}: {@code and}, {@code or}, {@code not}, {@code atleast}, {@code cardinality},
 * {@code xor}, {@code nand}, {@code nor}, {@code iff}, {@code imply}, {@code constant}, and the
 * references {@code gate}, {@code basic-event}, {@code house-event}, {@code event};</li>
 * <li>{@code define-basic-event} with its expression: the laws {@code exponential} (lambda, t),
 * {@code GLM} (gamma, lambda, mu, t), {@code Weibull} (alpha, beta, t0, t), {@code periodic-test}
 * (lambda, tau, theta, t / lambda, mu, tau, theta, t / the 11 parameters of the complete periodic test
 * then t), or any expression as a probability;</li>
 * <li>{@code define-house-event} (a constant), {@code define-parameter};</li>
 * <li>expressions: {@code float}, {@code int}, {@code bool}, {@code parameter},
 * {@code system-mission-time}, {@code pi}, {@code add}, {@code sub}, {@code mul}, {@code div},
 * {@code neg}, {@code pow}, {@code exp}, {@code log}, {@code log10}, {@code sqrt}, {@code abs},
 * {@code min}, {@code max}, {@code ite}, the deviates {@code uniform-deviate} (min, max),
 * {@code normal-deviate} (mean, sd), {@code lognormal-deviate} (mean, error factor, level);</li>
 * <li>{@code define-CCF-group} (models beta-factor, MGL, alpha-factor, phi-factor, with
 * {@code members}, {@code distribution}, {@code factor} or {@code factors});</li>
 * <li>{@code attributes} of gates and events.</li>
 * </ul>
 */
public final class OpenPsaReader
{
	private final StoreModel		_model;
	private final AlbiErrorHandler	_handler;
	private int						_errors	= 0;

	private OpenPsaReader(final StoreModel model, final AlbiErrorHandler handler)
	{
		_model = model;
		_handler = handler;
	}

	/**
	 * Reads a model into a store.
	 *
	 * @return true when read without error
	 */
	public static boolean parse(final Reader reader, final String buffer, final StoreModel model,
			final AlbiErrorHandler handler) throws IOException
	{
		final Document doc;
		try
		{
			final DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(false);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			final DocumentBuilder b = f.newDocumentBuilder();
			doc = b.parse(new InputSource(reader));
		}
		catch (ParserConfigurationException | SAXException e)
		{
			handler.add(new AlbiError(false, "Not an Open-PSA file: " + e.getMessage(), buffer, -1));
			return false;
		}
		final OpenPsaReader r = new OpenPsaReader(model, handler);
		r.container(doc.getDocumentElement());
		model.attachPendingAttributes();
		final AlbiErrorHandler binding = new AlbiErrorHandler();
		model.bindParameters(binding);
		for (AlbiError e : binding)
			r.error(e.getMessage());
		final AlbiErrorHandler loops = new AlbiErrorHandler();
		if (!model.checkLoops(loops))
		{
			for (AlbiError e : loops)
				r.error(e.getMessage());
		}
		return r._errors == 0;
	}

	private void error(final String message)
	{
		_errors++;
		_handler.add(new AlbiError(false, message));
	}

	private static List<Element> children(final Element e)
	{
		final List<Element> res = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element)
				res.add((Element) n);
		}
		return res;
	}

	private static List<Element> content(final Element e)
	{
		final List<Element> res = new ArrayList<>();
		for (Element c : children(e))
		{
			final String tag = c.getTagName();
			if (!tag.equals("label") && !tag.equals("attributes"))
				res.add(c);
		}
		return res;
	}

	private static String name(final Element e)
	{
		return StoreModel.canonical(e.getAttribute("name"));
	}

	/** Reads the definitions of an element that holds some. */
	private void container(final Element root)
	{
		for (Element e : children(root))
		{
			switch (e.getTagName())
			{
				case "define-fault-tree":
				case "model-data":
				case "define-component":
					container(e);
					break;
				case "define-gate":
					gate(e);
					break;
				case "define-basic-event":
					basicEvent(e);
					break;
				case "define-house-event":
					houseEvent(e);
					break;
				case "define-parameter":
					parameter(e);
					break;
				case "define-CCF-group":
					ccf(e);
					break;
				case "label":
				case "attributes":
					break;
				default:
					_handler.addWarning("Open-PSA: " + e.getTagName() + " ignored");
					break;
			}
		}
	}

	private void attributes(final Element e, final String name)
	{
		for (Element c : children(e))
		{
			if (!c.getTagName().equals("attributes"))
				continue;
			for (Element a : children(c))
			{
				if (a.getTagName().equals("attribute"))
					_model.setAttribute(name, a.getAttribute("name"), a.getAttribute("value"));
			}
		}
	}

	private void gate(final Element e)
	{
		final String name = name(e);
		final List<Element> c = content(e);
		if (c.size() != 1)
		{
			error("The gate " + name + " must have one formula");
			return;
		}
		try
		{
			final com.total.albizia.engine.Node node = _model.getOrCreate(name);
			if (node.getDefinition() != null || node.getLawExpression() != null)
			{
				error("The gate " + name + " is defined twice");
				return;
			}
			node.setDefinition(formula(c.get(0)));
			attributes(e, name);
		}
		catch (IllegalArgumentException ex)
		{
			error("Gate " + name + ": " + ex.getMessage());
		}
	}

	private void houseEvent(final Element e)
	{
		final String name = name(e);
		final List<Element> c = content(e);
		boolean value = false;
		if (!c.isEmpty() && c.get(0).getTagName().equals("constant"))
			value = Boolean.parseBoolean(c.get(0).getAttribute("value"));
		final com.total.albizia.engine.Node node = _model.getOrCreate(name);
		if (node.getDefinition() != null || node.getLawExpression() != null)
		{
			error("The house event " + name + " is defined twice");
			return;
		}
		node.setDefinition(Formula.constant(value));
		attributes(e, name);
	}

	private void basicEvent(final Element e)
	{
		final String name = name(e);
		final List<Element> c = content(e);
		final com.total.albizia.engine.Node node = _model.getOrCreate(name);
		if (node.getDefinition() != null || node.getLawExpression() != null)
		{
			error("The basic event " + name + " is defined twice");
			return;
		}
		attributes(e, name);
		if (c.isEmpty())
			return;
		try
		{
			Expression law = expression(c.get(0));
			if (!law.isLaw())
				law = new ExpressionBuiltIn(ExpressionBuiltIn.Type.CONSTANT,
						Arrays.asList(law, new ExpressionConstant(0.0), _model.getMissionTime()));
			node.setLaw(law);
		}
		catch (IllegalArgumentException ex)
		{
			error("Basic event " + name + ": " + ex.getMessage());
		}
	}

	private void parameter(final Element e)
	{
		final String name = name(e);
		final List<Element> c = content(e);
		if (c.size() != 1)
		{
			error("The parameter " + name + " must have one expression");
			return;
		}
		try
		{
			_model.defineParameter(name, expression(c.get(0)));
		}
		catch (IllegalArgumentException ex)
		{
			error("Parameter " + name + ": " + ex.getMessage());
		}
	}

	private void ccf(final Element e)
	{
		final String name = name(e);
		final CcfDefinition ccf = new CcfDefinition(name, -1);
		final String model = e.getAttribute("model");
		switch (model)
		{
			case "beta-factor":
				ccf._type = AlbiCCF.Type.BETA;
				break;
			case "MGL":
				ccf._type = AlbiCCF.Type.MGL;
				break;
			case "alpha-factor":
				ccf._type = AlbiCCF.Type.ALPHA;
				break;
			case "phi-factor":
				ccf._type = AlbiCCF.Type.PHI;
				break;
			default:
				error("CCF group " + name + ": model " + model + " not read");
				return;
		}
		try
		{
			final List<Expression> factors = new ArrayList<>();
			for (Element c : children(e))
			{
				switch (c.getTagName())
				{
					case "members":
						for (Element m : children(c))
							ccf._members.add(_model.getOrCreate(name(m)));
						break;
					case "distribution":
						ccf._law = lawOf(content(c).get(0));
						break;
					case "factor":
						factors.add(expression(content(c).get(0)));
						break;
					case "factors":
						for (Element f : children(c))
							factors.add(expression(content(f).get(0)));
						break;
					default:
						break;
				}
			}
			if (ccf._type == AlbiCCF.Type.ALPHA || ccf._type == AlbiCCF.Type.PHI)
			{
				// the factors of the first level are not given: the remainder
				Expression sum = new ExpressionConstant(0.0);
				for (Expression f : factors)
					sum = new ExpressionOperator(ExpressionOperator.Op.ADD, sum, f);
				factors.add(0, new ExpressionOperator(ExpressionOperator.Op.SUB, new ExpressionConstant(1.0), sum));
			}
			ccf._factors.addAll(factors);
			_model.addCcf(ccf);
		}
		catch (IllegalArgumentException | IndexOutOfBoundsException ex)
		{
			error("CCF group " + name + ": " + ex.getMessage());
		}
	}

	private Expression lawOf(final Element e)
	{
		final Expression x = expression(e);
		if (x.isLaw())
			return x;
		return new ExpressionBuiltIn(ExpressionBuiltIn.Type.CONSTANT,
				Arrays.asList(x, new ExpressionConstant(0.0), _model.getMissionTime()));
	}

	// ------------------------------------------------------------------ formulas

	private Formula formula(final Element e)
	{
		final String tag = e.getTagName();
		switch (tag)
		{
			case "gate":
			case "basic-event":
			case "house-event":
			case "event":
				return Formula.var(_model.getOrCreate(name(e)));
			case "constant":
				return Formula.constant(Boolean.parseBoolean(e.getAttribute("value")));
			default:
				break;
		}
		final List<Formula> args = new ArrayList<>();
		for (Element c : content(e))
			args.add(formula(c));
		switch (tag)
		{
			case "and":
				return Formula.and(args);
			case "or":
				return Formula.or(args);
			case "not":
				return Formula.not(args.get(0));
			case "nand":
				return Formula.not(Formula.and(args));
			case "nor":
				return Formula.not(Formula.or(args));
			case "atleast":
				return Formula.card(Integer.parseInt(e.getAttribute("min").trim()), args.size(), args);
			case "cardinality":
				return Formula.card(Integer.parseInt(e.getAttribute("min").trim()),
						Integer.parseInt(e.getAttribute("max").trim()), args);
			case "xor":
				return Formula.card(1, 1, args);
			case "iff":
				return Formula.ite(args.get(0), args.get(1), Formula.not(args.get(1)));
			case "imply":
				return Formula.or(Arrays.asList(Formula.not(args.get(0)), args.get(1)));
			default:
				throw new IllegalArgumentException("formula " + tag + " not read");
		}
	}

	// ------------------------------------------------------------------ expressions

	private Expression expression(final Element e)
	{
		final String tag = e.getTagName();
		switch (tag)
		{
			case "float":
			case "int":
				return new ExpressionConstant(Double.parseDouble(e.getAttribute("value").trim()));
			case "bool":
				return new ExpressionConstant(Boolean.parseBoolean(e.getAttribute("value").trim()) ? 1.0 : 0.0);
			case "pi":
				return new ExpressionConstant(Math.PI);
			case "system-mission-time":
				return _model.getMissionTime();
			case "parameter":
			{
				final ExpressionParameter p = new ExpressionParameter(name(e));
				_model.addParameterReference(p);
				return p;
			}
			default:
				break;
		}
		final List<Expression> a = new ArrayList<>();
		for (Element c : content(e))
			a.add(expression(c));
		switch (tag)
		{
			case "add":
				return fold(ExpressionOperator.Op.ADD, a);
			case "sub":
				return fold(ExpressionOperator.Op.SUB, a);
			case "mul":
				return fold(ExpressionOperator.Op.MUL, a);
			case "div":
				return fold(ExpressionOperator.Op.DIV, a);
			case "pow":
			case "power":
				return new ExpressionOperator(ExpressionOperator.Op.POW, a.get(0), a.get(1));
			case "neg":
				return new ExpressionOperator(a.get(0));
			case "exp":
				return new ExpressionBuiltIn(ExpressionBuiltIn.Type.EXP, a);
			case "log":
				return new ExpressionBuiltIn(ExpressionBuiltIn.Type.LN, a);
			case "log10":
				return new ExpressionBuiltIn(ExpressionBuiltIn.Type.LOG10, a);
			case "sqrt":
				return new ExpressionBuiltIn(ExpressionBuiltIn.Type.SQRT, a);
			case "abs":
				return new ExpressionBuiltIn(ExpressionBuiltIn.Type.ABS, a);
			case "min":
				return new ExpressionBuiltIn(ExpressionBuiltIn.Type.MIN, a);
			case "max":
				return new ExpressionBuiltIn(ExpressionBuiltIn.Type.MAX, a);
			case "ite":
				return new ExpressionBuiltIn(ExpressionBuiltIn.Type.IF, a);
			case "uniform-deviate":
				return new ExpressionRandomDeviate(ExpressionRandomDeviate.Type.UNIFORM, a);
			case "normal-deviate":
				return new ExpressionRandomDeviate(ExpressionRandomDeviate.Type.NORMAL, a);
			case "lognormal-deviate":
				return lognormal(a);
			case "exponential":
				if (a.size() != 2)
					throw new IllegalArgumentException("exponential expects (lambda, t)");
				return new ExpressionBuiltIn(ExpressionBuiltIn.Type.EXPONENTIAL, a);
			case "GLM":
				if (a.size() != 4)
					throw new IllegalArgumentException("GLM expects (gamma, lambda, mu, t)");
				return new ExpressionBuiltIn(ExpressionBuiltIn.Type.GLM, a);
			case "Weibull":
				if (a.size() != 4)
					throw new IllegalArgumentException("Weibull expects (alpha, beta, t0, t)");
				return new ExpressionBuiltIn(ExpressionBuiltIn.Type.WEIBULL, a);
			case "periodic-test":
				return periodicTest(a);
			default:
				throw new IllegalArgumentException("expression " + tag + " not read");
		}
	}

	private static Expression fold(final ExpressionOperator.Op op, final List<Expression> a)
	{
		Expression r = a.get(0);
		for (int i = 1; i < a.size(); i++)
			r = new ExpressionOperator(op, r, a.get(i));
		return r;
	}

	/** (mean, error factor, level) to the median and error factor of the engine. */
	private static Expression lognormal(final List<Expression> a)
	{
		final double level = a.size() > 2 ? a.get(2).getValue() : 0.95;
		final double z = inverseNormal(level);
		// sigma = ln(EF) / z(level); median = mean / exp(sigma^2 / 2); EF at 95% = exp(1.6449 sigma)
		final Expression sigma = new ExpressionOperator(ExpressionOperator.Op.DIV,
				new ExpressionBuiltIn(ExpressionBuiltIn.Type.LN, Arrays.asList(a.get(1))), new ExpressionConstant(z));
		final Expression median = new ExpressionOperator(ExpressionOperator.Op.DIV, a.get(0),
				new ExpressionBuiltIn(ExpressionBuiltIn.Type.EXP,
						Arrays.asList(new ExpressionOperator(ExpressionOperator.Op.MUL, new ExpressionConstant(0.5),
								new ExpressionOperator(ExpressionOperator.Op.POW, sigma, new ExpressionConstant(2.0))))));
		final Expression ef95 = new ExpressionBuiltIn(ExpressionBuiltIn.Type.EXP,
				Arrays.asList(new ExpressionOperator(ExpressionOperator.Op.MUL, new ExpressionConstant(inverseNormal(0.95)),
						sigma)));
		return new ExpressionRandomDeviate(ExpressionRandomDeviate.Type.LOGNORMAL, Arrays.asList(median, ef95));
	}

	/** @return the quantile of order p of the standard normal law (bisection on erf) */
	static double inverseNormal(final double p)
	{
		double lo = -10;
		double hi = 10;
		for (int i = 0; i < 200; i++)
		{
			final double mid = 0.5 * (lo + hi);
			if (normalCdf(mid) < p)
				lo = mid;
			else
				hi = mid;
		}
		return 0.5 * (lo + hi);
	}

	private static double normalCdf(final double x)
	{
		// Simpson integration of the density from 0
		final int n = 200;
		final double h = x / n;
		double s = 0;
		for (int i = 0; i <= n; i++)
		{
			final double t = i * h;
			final double f = Math.exp(-0.5 * t * t);
			s += (i == 0 || i == n) ? f : (i % 2 == 1 ? 4 * f : 2 * f);
		}
		return 0.5 + s * h / 3.0 / Math.sqrt(2 * Math.PI);
	}

	private Expression periodicTest(final List<Expression> a)
	{
		final Expression zero = new ExpressionConstant(0.0);
		final Expression one = new ExpressionConstant(1.0);
		final Expression inf = new ExpressionConstant(Double.POSITIVE_INFINITY);
		final List<Expression> args;
		switch (a.size())
		{
			case 4: // lambda tau theta t
				args = Arrays.asList(a.get(0), zero, inf, a.get(1), a.get(2), zero, zero, one, one, zero, zero, a.get(3));
				break;
			case 5: // lambda mu tau theta t
				args = Arrays.asList(a.get(0), zero, a.get(1), a.get(2), a.get(3), zero, zero, one, one, zero, zero,
						a.get(4));
				break;
			case 12:
				args = a;
				break;
			default:
				throw new IllegalArgumentException("periodic-test expects 4, 5 or 12 arguments");
		}
		return new ExpressionBuiltIn(ExpressionBuiltIn.Type.GPT, args);
	}
}
