package com.cisco.database.util;

/**
 * Reports the state of a named service as an int.
 */
public interface LocalNode
{

	/**
	 *<B>Comments</B>
	 *<P>
	 * Gets the state of Service
	 *</P>
	 * @param service
	 * @return Service State
	 */
	int getState(String service);
}
