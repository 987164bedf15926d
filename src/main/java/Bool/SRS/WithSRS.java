package Bool.SRS;

/**
 * A logical described by a safety requirement specification (a safety function): the SRS is one
 * of its users, whose "resultRef" designates it.
 */
public interface WithSRS
{
	/** @return the SRS of the logical, or null when it has none */
	LogSRS getSRS();
}
