package Bool;

import Bool.Doc.DagVariable;
import Bool.Res.ResAralia;

import Cvt.Graphic.ToolNode;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogLink;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Util.Logging.GRIFMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers of the boolean references: a logical ({@link WithBooleanReference}) takes as its value a
 * variable ({@link BooleanReference}) of the document, held in its "Boolref" property. Not
 * instantiable.
 */
public final class BooleanReferenceUtils
{
	private BooleanReferenceUtils()
	{
	}

	/**
	 * @param withRef the logical that may hold a reference
	 * @return the referenced variable, null when there is none (or when the reference is detached)
	 */
	public static BooleanReference getBooleanReference(final WithBooleanReference withRef)
	{
		// A holder that is not a Logical has no properties to read, so it counts as having no
		// reference.
		if (!(withRef instanceof Logical))
			return null;
		final Object prop = ((Logical) withRef).getProperty(WithBooleanReference.PROP_BOOLREF);
		if (!(prop instanceof FormatLogicals))
			return null;
		// Only the first logical of the property counts. A first logical that is not a
		// BooleanReference gives null.
		final Logical ref = ((FormatLogicals) prop).getFirstLogical();
		return (ref instanceof BooleanReference) ? (BooleanReference) ref : null;
	}

	/**
	 * @param ref a referenced variable
	 * @return the logicals that use this variable as their reference
	 */
	public static Collection<WithBooleanReference> getUsers(final BooleanReference ref)
	{
		final List<WithBooleanReference> users = new ArrayList<>();
		if (!(ref instanceof Logical))
			return users;
		// Only the users whose resolved reference is this very object are kept. A logical that
		// merely mentions it in the property, but not first, is left out.
		for (Logical user : ((Logical) ref).getParentUsers(WithBooleanReference.PROP_BOOLREF))
		{
			if (user instanceof WithBooleanReference && getBooleanReference((WithBooleanReference) user) == ref)
				users.add((WithBooleanReference) user);
		}
		return users;
	}

	/**
	 * Tells whether the logical may take the variable as its reference: the variable accepts it,
	 * the logical accepts a reference, a variable of the same type is allowed, and the reference
	 * makes no loop (the variable must not depend on the logical).
	 *
	 * @param withRef the logical that would hold the reference
	 * @param ref the variable
	 * @param msg receives the reason of a refusal, may be null
	 * @return true when the reference is possible
	 */
	public static boolean canBeRef(final WithBooleanReference withRef, final BooleanReference ref, final StringBuilder msg)
	{
		// A null on either side is refused without any reason being added.
		if (withRef == null || ref == null)
			return false;
		final String refName = ref.getUserUnderstandableName();
		// The checks stop at the first failure, so exactly one reason is appended.
		if (withRef == ref)
		{
			append(msg, ResAralia.msgFormat("VERIFY_REFERENCE_ITSELF_MF", refName));
			return false;
		}
		if (!ref.canBeRef(withRef))
		{
			append(msg, ResAralia.msgFormat("VERIFY_REFERENCE_NOT_REFERENCABLE_MF", refName));
			return false;
		}
		final StringBuffer reason = new StringBuffer();
		if (!withRef.isReferenceAllowed(reason))
		{
			// The logical's own reason is preferred; the generic message is used only when it
			// gives none.
			if (reason.length() > 0)
				append(msg, reason.toString());
			else
				append(msg, ResAralia.msgFormat("VERIFY_REFERENCE_NOT_ALLOWED_MF", getName(withRef)));
			return false;
		}
		// Classes are compared exactly, so a subclass is not of the same type here.
		if (ref.getClass() == withRef.getClass() && !withRef.isReferenceSameTypeAllowed(ref))
		{
			append(msg, ResAralia.msgFormat("VERIFY_REFERENCE_SAME_TYPE_MF", getName(withRef), refName));
			return false;
		}
		// Loops are looked for only when the holder is a DAG variable; other holders pass this
		// check.
		if (withRef instanceof DagVariable)
		{
			// Receives the path of the loop, shown in the message as names joined by " > ".
			final List<Object> chain = new ArrayList<>();
			if (((DagVariable) withRef).isBooleanSonOfRef(ref, chain))
			{
				append(msg, ResAralia.msgFormat("VERIFY_REFERENCE_LOOP_MF", getName(withRef), refName, chainToString(chain)));
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks the reference held by a logical: a detached reference, a variable that no longer
	 * accepts it, or a loop are errors.
	 *
	 * @param withRef the logical
	 * @param mess receives the errors
	 * @return true when the logical has no reference or a correct one
	 */
	public static boolean isCorrectReference(final WithBooleanReference withRef, final GRIFMessages mess)
	{
		if (!(withRef instanceof Logical))
			return true;
		final Logical log = (Logical) withRef;
		final Object prop = log.getProperty(WithBooleanReference.PROP_BOOLREF);
		if (!(prop instanceof FormatLogicals))
			return true;
		final FormatLogicals fl = (FormatLogicals) prop;
		// A detached reference is an error before any variable is resolved.
		if (fl.withDetach())
		{
			GRIFMessageLog.addLogicalError(mess, log, ResAralia.msgFormat("VERIFY_REFERENCE_DETACHED_MF", fl.getFormatedText()));
			return false;
		}
		final BooleanReference ref = getBooleanReference(withRef);
		// A property whose first logical is not a BooleanReference counts as no reference.
		if (ref == null)
			return true;
		final StringBuilder msg = new StringBuilder();
		if (!canBeRef(withRef, ref, msg))
		{
			GRIFMessageLog.addLogicalError(mess, log, msg.toString());
			return false;
		}
		return true;
	}

	/**
	 * Walks up the DAG from a logical, through the logicals that use it as their reference and
	 * through its parents in the graph, looking for a variable.
	 *
	 * @param log the logical the walk starts from (already in the chain)
	 * @param possibleParent the variable looked for
	 * @param chain the path walked, from the first logical; the path found is left in it
	 * @return true when the possible parent is reached: the logical is then a son of it
	 */
	public static boolean isBooleanSonOfRef(final Logical log, final DagVariable possibleParent, final List<Object> chain)
	{
		// Depth first: each parent's own isBooleanSonOfRef carries the walk on, and the first path
		// found ends it.
		for (Logical parent : getDagParents(log))
		{
			// A logical already on the path is a cycle of the graph (networks), not a way up.
			if (chain.contains(parent) || !(parent instanceof DagVariable))
				continue;
			if (((DagVariable) parent).isBooleanSonOfRef(possibleParent, chain))
				return true;
		}
		return false;
	}

	/**
	 * Flags (sets the flag of), as parents in the DAG, the logicals that use this one as their
	 * reference, and their own parents. The flag walks up the DAG only to mark (the initiators'
	 * parents, the targets...): the flags are cleared by resetting them on the whole manager.
	 *
	 * @param log the referenced logical
	 * @param flag the flag
	 * @param parentOnly passed on to the users: true to flag only their parents
	 */
	public static void flagReferenceParent(final Logical log, final long flag, final boolean parentOnly)
	{
		if (!(log instanceof BooleanReference))
			return;
		for (WithBooleanReference user : getUsers((BooleanReference) log))
		{
			// Users that are not DAG variables are not flagged.
			if (user instanceof DagVariable)
				((DagVariable) user).flagDAGParent(flag, true, parentOnly);
		}
	}

	/**
	 * The parents of a logical in the DAG: the logicals that use it as their reference, the
	 * destination of a link, the outgoing links (or, when they are not variables, the next nodes)
	 * of a node.
	 *
	 * @param log the logical
	 * @return its parents, without duplicates
	 */
	public static Set<Logical> getDagParents(final Logical log)
	{
		final Set<Logical> parents = new LinkedHashSet<>();
		if (log instanceof BooleanReference)
		{
			for (WithBooleanReference user : getUsers((BooleanReference) log))
				parents.add((Logical) user);
		}
		if (log instanceof LogLink)
		{
			final LogNode dest = ((LogLink) log).getDest();
			if (dest != null)
				parents.add(dest);
		}
		else if (log instanceof LogNode)
		{
			final LogNode node = (LogNode) log;
			// The next nodes are added only when no outgoing link is a variable. If one link is a
			// variable, the non-variable links add nothing.
			boolean linksAreVariables = false;
			for (LogLink out : node.getOutLinks())
			{
				if (out instanceof DagVariable)
				{
					parents.add(out);
					linksAreVariables = true;
				}
			}
			if (!linksAreVariables)
				parents.addAll(node.getNextNodes());
		}
		// A logical that refers to itself, or a link back to its own node, would otherwise list
		// itself as its parent.
		parents.remove(log);
		return parents;
	}

	/**
	 * The text shown in the remark zone of a node: its description and, when it takes its value
	 * from a boolean reference, the name of this reference.
	 *
	 * @param tool the graphic of the node
	 * @return the text, never null
	 */
	public static String getDescToDisplay(final ToolNode tool)
	{
		if (tool == null || tool.getParentDoc() == null)
			return "";
		final Logical log = tool.getParentDoc().getMediator().getLogical(tool);
		if (log == null)
			return "";
		final Object descProp = log.getProperty(Logical.PROP_DESC);
		final String desc = descProp == null ? "" : descProp.toString();
		if (!(log instanceof WithBooleanReference))
			return desc;
		final BooleanReference ref = getBooleanReference((WithBooleanReference) log);
		if (ref == null)
			return desc;
		final StringBuilder sb = new StringBuilder(desc);
		// The newline is added only after a description, so an empty one leaves no blank first
		// line.
		if (sb.length() > 0)
			sb.append("\n");
		sb.append(ResAralia.msgFormat("DLG_BOOL_REFERENCE_DESC_MF", ref.getUserUnderstandableName()));
		return sb.toString();
	}

	private static String getName(final WithBooleanReference withRef)
	{
		// Holders that are not logicals are shown by their toString.
		return (withRef instanceof Logical) ? ((Logical) withRef).getUserUnderstandableName() : String.valueOf(withRef);
	}

	private static String chainToString(final List<Object> chain)
	{
		final StringBuilder sb = new StringBuilder();
		for (Object obj : chain)
		{
			if (sb.length() > 0)
				sb.append(" > ");
			sb.append((obj instanceof Logical) ? ((Logical) obj).getUserUnderstandableName() : String.valueOf(obj));
		}
		return sb.toString();
	}

	/**
	 * A null buffer means the caller wants no reasons. Successive reasons are separated by
	 * newlines.
	 */
	private static void append(final StringBuilder msg, final String text)
	{
		if (msg == null)
			return;
		if (msg.length() > 0)
			msg.append("\n");
		msg.append(text);
	}
}
