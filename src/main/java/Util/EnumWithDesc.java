package Util;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Enumération dont chaque valeur a un libellé traduit, affiché à l'utilisateur (listes, tableaux,
 * documentation) à la place du nom de la constante. Le nom ({@link #name()}) reste la forme écrite
 * dans les fichiers.
 */
public interface EnumWithDesc
{
	/**
	 * @return le libellé de la valeur dans la langue courante
	 */
	String getDesc();

	/**
	 * @return les valeurs proposées au choix de l'utilisateur (toutes les valeurs de l'énumération,
	 *         ou les plus usuelles)
	 */
	EnumWithDesc[] getValues();

	/**
	 * @return le nom de la constante (fourni par {@link Enum#name()})
	 */
	String name();

	/**
	 * Trie des valeurs par libellé, dans l'ordre alphabétique de la langue courante.
	 *
	 * @param enums les valeurs
	 * @return une nouvelle liste des valeurs triées
	 */
	static <T extends EnumWithDesc> List<T> getSortedEnums(Collection<? extends T> enums)
	{
		final Collator collator = Collator.getInstance();
		// SECONDARY strength ignores case but tells accented letters apart.
		collator.setStrength(Collator.SECONDARY);
		List<T> sorted = new ArrayList<>(enums);
		// String.valueOf turns a null label into "null" instead of throwing. Ties on label are
		// broken by name, so equal labels keep a fixed order.
		sorted.sort(Comparator.comparing((T e) -> String.valueOf(e.getDesc()), collator)
				.thenComparing(EnumWithDesc::name));
		return sorted;
	}
}
