package com.apimastery.config;

/**<B>Config</B> - A named group of config objects, loaded from one resource.
 */
public class ConfigGroup {

	private final String mGroupName;
	private final ConfigResource mResource;

	/**
	 * Neither equals nor hashCode is overridden, so two groups with the same name are still
	 * different keys.
	 */
	public ConfigGroup(String groupName, ConfigResource resource) {
		mGroupName = groupName;
		mResource = resource;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public ConfigResource getResource() {
		return mResource;
	}

	@Override
	public String toString() {
		return "ConfigGroup[groupName=" + mGroupName + ", resource=" + mResource + "]";
	}

}
