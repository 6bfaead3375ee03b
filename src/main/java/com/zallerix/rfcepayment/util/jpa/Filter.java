/*
 * Holds an ordered list of FilterItem conditions plus the settings JPAServiceHelper reads to join
 * them and to order results: the join word, the order-by property list and the order suffix. It
 * can also copy its items' string values onto a bean through setters found by reflection. The
 * items vector is shared by reference with callers through its getter and setter, so changes made
 * there show up in later queries.
 */
package com.zallerix.rfcepayment.util.jpa;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Filter implements Serializable {
	public static final String PREFIX_RDERBY = " order by ";

	public static final String PREFIX_WHERE = " where ";

	private static final long serialVersionUID = 1L;

	/**
	 * Standalone demo that parses a fourteen-digit compact timestamp and prints it again with
	 * dashes, spaces and colons; no other method calls it.
	 */
	public static void main(String[] args) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String input = "20060823143437";
		Date date = sdf.parse(input);
		sdf = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
		String formatted = sdf.format(date);
		System.out.println(formatted);
	}

	private static Logger logger = LoggerFactory.getLogger(Filter.class);

	/**
	 * Items are rendered in insertion order, and that order also fixes the numeric suffix of each
	 * date parameter name.
	 */
	private Vector<FilterItem> filterItems = new Vector<FilterItem>();

	/**
	 * Placed between two conditions unless the later item carries its own join type.
	 */
	private String joinType = " AND ";

	/**
	 * Null means no order by clause; a comma-separated list such as "a,b" orders by each property
	 * in turn.
	 */
	private String orderByProperty = null;

	/**
	 * Appended after every order-by property, so the list "a,b" becomes "alias.a DESC,alias.b
	 * DESC" with this default.
	 */
	private String orderByDesc = " DESC";

	public void addFilterItem(FilterItem item) {
		filterItems.add(item);
	}

	/**
	 * For each item it builds the setter name by capitalising the first letter ("amount" gives
	 * "setAmount"), looks up the field declared directly on the runtime class to get the parameter
	 * type, and calls the setter with the item's String value.
	 */
	public <T> boolean fillPropertyValue(T v) {
		if (v == null) {
			return false;
		}
		Class clazz = v.getClass();
		boolean filled = true;
		for (FilterItem item : filterItems) {
			String name = item.getName();
			String value = item.getValue();
			String temp = name.substring(0, 1).toUpperCase();
			String setMethodName = "set" + temp + name.substring(1);
			try {
				// Dotted paths are only logged and skipped, so no nested object is set.
				int index = name.indexOf('.');
				if (index == -1) {
					Field field = clazz.getDeclaredField(name);
					Class parameterType = field.getType();
					Method method = clazz.getMethod(setMethodName,
							parameterType);
					method.invoke(v, (Object) value);
				} else {
					logger.error("complex property");
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				// This is reached when the setter's parameter is not a String and so cannot accept
				// the value; only this failure makes the result false, while a missing field or
				// setter is printed and skipped.
				filled = false;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		return filled;
	}

	/**
	 * Returns the live vector, not a copy.
	 */
	public Vector<FilterItem> getFilterItems() {
		return filterItems;
	}

	/**
	 * @return the joinType
	 */
	public String getJoinType() {
		return joinType;
	}

	/**
	 * @return the orderByDesc
	 */
	public String getOrderByDesc() {
		return orderByDesc;
	}

	/**
	 * @return the orderByProperty
	 */
	public String getOrderByProperty() {
		return orderByProperty;
	}

	/**
	 * With a null vector, filter2JPQL returns null and fillPropertyValue throws a
	 * NullPointerException.
	 */
	public void setFilterItems(Vector<FilterItem> filterItems) {
		this.filterItems = filterItems;
	}

	/**
	 * @param joinType
	 *            the joinType to set
	 */
	public void setJoinType(String joinType) {
		this.joinType = joinType;
	}

	/**
	 * @param orderByDesc
	 *            the orderByDesc to set
	 */
	public void setOrderByDesc(String orderByDesc) {
		this.orderByDesc = orderByDesc;
	}

	/**
	 * @param orderByProperty
	 *            the orderByProperty to set
	 */
	public void setOrderByProperty(String orderByProperty) {
		this.orderByProperty = orderByProperty;
	}

}
