/*
 * Orders Ranked objects highest rank first through one shared, stateless instance obtained from
 * getInstance.
 */
package com.braberix.common.type;

import java.util.Comparator;

/**<B>Type</B> - Orders ranked objects by rank, highest first.
 */
public final class RankedObjectsComparator implements Comparator<Ranked> {

	private static final RankedObjectsComparator INSTANCE = new RankedObjectsComparator();

	public static RankedObjectsComparator getInstance() {
		return INSTANCE;
	}

	private RankedObjectsComparator() {
	}

	public int compare(Ranked r1, Ranked r2) {
		// Swapped arguments reverse the order: ranks 5 and 2 compare negative, so 5 sorts first.
		return Integer.compare(r2.getRank(), r1.getRank());
	}

}
