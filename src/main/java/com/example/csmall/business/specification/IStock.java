/*
 * One stock row: its spec values, id, quantity and prices.
 */
package com.example.csmall.business.specification;

import java.util.List;

public interface IStock {
	List<String> getValues();

	String getId();

	int getStock();

	String getPrice();

	String getPriceFalse();
}
