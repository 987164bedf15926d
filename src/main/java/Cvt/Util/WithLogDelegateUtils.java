package Cvt.Util;

import Cvt.Logical.Logical;
import Cvt.Logical.WithLogDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Outils des Logicals délégués ({@link Cvt.Logical.LogDelegate}) : un délégué porte des
 * propriétés pour d'autres Logicals ({@link WithLogDelegate}), qui l'utilisent.
 */
public final class WithLogDelegateUtils {

	private WithLogDelegateUtils() {
	}

	/**
	 * @param delegate un Logical délégué
	 * @return les Logicals qui utilisent ce délégué, dans l'ordre de leurs utilisateurs
	 */
	public static List<Logical> getLogWithDelegates(Logical delegate) {
		List<Logical> result = new ArrayList<>();
		if (delegate == null)
			return result;
		// The users that reference the delegate are known to it; the whole model is searched when
		// the delegate has no known user (reference not attached yet).
		Collection<Logical> users = delegate.getParentUsers();
		for (Logical user : users)
			addIfUser(result, user, delegate);
		// The whole document is scanned only when the known users gave no result.
		if (result.isEmpty() && delegate.getDoc() != null) {
			Iterator<? extends Logical> it = delegate.getDoc().getLogicalManager().iterator(0);
			while (it.hasNext())
				addIfUser(result, it.next(), delegate);
		}
		return result;
	}

	private static void addIfUser(List<Logical> result, Logical user, Logical delegate) {
		// The delegate is compared by identity. The contains check stops a user met twice from
		// being added twice.
		if (user instanceof WithLogDelegate && !result.contains(user) && ((WithLogDelegate) user).getLogDelegate() == delegate)
			result.add(user);
	}
}
