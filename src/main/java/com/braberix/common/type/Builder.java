package com.braberix.common.type;

/**<B>Type</B> - Builds an object.
 */
public interface Builder<T> {

	/**
	 * BuilderException is checked, so every caller must handle it.
	 */
	T build() throws BuilderException;

}
