package com.misarel.everisk.checkers.servicePrority.mapping;

import java.util.Map;
import java.util.Set;

/**
 * One monitored category from the config: its white list, the policy of each SDK and how many
 * segments of the caller's class name make the SDK name.
 */
public class Category {
	private String categoryName;
	private Set<String> whiteList;
	private Map<String, String> policy;
	private int sdkNameInterceptLevel;

	public Category(String categoryName, Set<String> whiteList, Map<String, String> policy, int sdkNameInterceptLevel) {
		this.categoryName = categoryName;
		this.whiteList = whiteList;
		this.policy = policy;
		this.sdkNameInterceptLevel = sdkNameInterceptLevel;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public Set<String> getWhiteList() {
		return whiteList;
	}

	public Map<String, String> getPolicy() {
		return policy;
	}

	public int getSdkNameInterceptLevel() {
		return sdkNameInterceptLevel;
	}
}
