/*
 * Maps each category constant to the string id it was built with.
 */
package com.cynevex.autoedit;

public enum Category {
	MyEmail("22205"), Me("22201");

	private String categoryId;

	private Category(String categoryId) {
		this.categoryId = categoryId;
	}

	public String categoryId() {
		return categoryId;
	}
}
