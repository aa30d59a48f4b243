package com.braberix.common.type;

/**<B>Type</B> - An object with a rank; a higher rank comes first.
 */
public interface Ranked {

	/**
	 * Sorted descending: rank 5 comes before rank 2.
	 */
	int getRank();

}
