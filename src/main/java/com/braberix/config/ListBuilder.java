package com.braberix.config;

import com.braberix.common.type.Builder;

import java.util.ArrayList;
import java.util.List;

/**<B>Config</B> - Builds a list from a source list; used in Spring configs as a factory bean
 * (factory-method "build").
 */
public class ListBuilder implements Builder<List<Object>> {

	private List<?> mSourceList = null;

	public void setSourceList(List<?> sourceList) {
		mSourceList = sourceList;
	}

	/** Returns a new list holding the source list's elements; empty when there is no source list. */
	public List<Object> build() {
		// Returns a new list on every call, so callers may change it without touching the source
		// list.
		return (mSourceList != null) ? new ArrayList<Object>(mSourceList) : new ArrayList<Object>();
	}

}
