package JUnit.IconsReport;

/**
 * Common view of an icon found by any of the report sources.
 */
public interface IconInfo
{
	/**
	 * Get icon path
	 * @return icon path
	 */
	String getIconPath();
}
