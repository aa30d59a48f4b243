package com.braberix.common.type;

import java.util.Comparator;

/**<B>Type</B> - Comparators for ordered objects.
 */
public final class OrderedObjectsComparatorFactory {

	/**
	 * Equal orders fall back to class name. Two objects of one class with one order still compare
	 * equal, so a sorted set keeps only one.
	 */
	private static final Comparator<Ordered> UNIQUE_ORDERED_OBJECTS_COMPARATOR =
			Comparator.comparingInt(Ordered::getOrder)
					.thenComparing(o -> o.getClass().getName());

	private OrderedObjectsComparatorFactory() {
	}

	/** Returns a comparator by order, then by class name, so ties sort the same way every time. */
	public static Comparator<Ordered> getUniqueOrderedObjectsComparator() {
		return UNIQUE_ORDERED_OBJECTS_COMPARATOR;
	}

}
