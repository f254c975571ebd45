/*
 * A single shared Category constant built from the key "client".
 */
package com.valdador.lm.categories;

import com.valdador.pwfl.component.Category;

public class Categories {

	// kategoria aplikacji klienta
	public static final Category CLIENT = new Category("client");
}
