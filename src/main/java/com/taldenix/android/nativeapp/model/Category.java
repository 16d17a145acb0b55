/*
 * A named category with a list of Child entries, each a string id and name. The lists are held by
 * reference and are null until set, so callers must check them before iterating.
 */
package com.taldenix.android.nativeapp.model;

import java.util.List;

/**
 * 地点分类，含子分类
 */
public class Category {

	private String name;
	private List<Child> children;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Child> getChildren() {
		return children;
	}

	public void setChildren(List<Child> children) {
		this.children = children;
	}

	public static class Child {

		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
