package JUnit.IconsReport;

import java.util.Collection;

/**
 * A source of icon information that can be collected and printed.
 */
public interface IconStateOfTheArt
{
	/**
	 * Get icon information
	 * @return icon information
	 */
	Collection getIconInfos();

	/**
	 * Print information on icons
	 */
	void printInfos();
}
