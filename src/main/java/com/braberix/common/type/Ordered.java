package com.braberix.common.type;

/**<B>Type</B> - An object with an order; a lower order comes first.
 */
public interface Ordered {

	/**
	 * Equal orders are then sorted by class name.
	 */
	int getOrder();

}
