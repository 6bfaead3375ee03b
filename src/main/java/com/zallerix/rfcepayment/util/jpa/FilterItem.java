/*
 * Describes one query condition: a property name, possibly dotted, an operator, a string value,
 * and flags for date handling, exact string matching and its own join word. Date values are kept
 * as text in formatDate's pattern and parsed back by getDateValue once filter2JPQL has marked the
 * item as a date.
 */
package com.zallerix.rfcepayment.util.jpa;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FilterItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;

	/**
	 * Used for dates, for exact strings and for non-string values; fuzzy string matching ignores
	 * it and uses like.
	 */
	private String operator = "=";

	private String value;

	/**
	 * The formatter must always match this pattern, so change the pattern only through
	 * setFormatDate.
	 */
	String formatDate = "yyyy-MM-dd";
	SimpleDateFormat formatter = new SimpleDateFormat(formatDate);

	private boolean isDateType = false;

	private String joinType = null;

	/**
	 * False makes string fields match with like '%value%'; true compares with the operator and a
	 * quoted value.
	 */
	private boolean preciseQuery = false;

	/**
	 * Returns null until the item is flagged as a date; a value that does not fit the current
	 * pattern becomes an IllegalArgumentException that carries the ParseException.
	 */
	public Date getDateValue() {
		if (!isDateType) {
			return null;
		}
		try {
			return formatter.parse(value);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Date value '" + value + "' does not match pattern '" + formatDate + "'", e);
		}
	}

	public String getFormatDate() {
		return formatDate;
	}

	/**
	 * @return the joinType
	 */
	public String getJoinType() {
		return joinType;
	}

	public String getName() {
		return name;
	}

	public String getOperator() {
		return operator;
	}

	public String getValue() {
		return value;
	}

	/**
	 * @return the isDateType
	 */
	public boolean isDateType() {
		return isDateType;
	}

	public boolean isPreciseQuery() {
		return preciseQuery;
	}

	/**
	 * @param isDateType
	 *            the isDateType to set
	 */
	public void setDateType(boolean isDateType) {
		this.isDateType = isDateType;
	}

	/**
	 * Values that are already stored keep their old text, so set the pattern before calling
	 * setValue(Date).
	 */
	public void setFormatDate(String formatDate) {
		this.formatDate = formatDate;
		formatter = new SimpleDateFormat(formatDate);
	}

	/**
	 * @param joinType
	 *            the joinType to set
	 */
	public void setJoinType(String joinType) {
		this.joinType = joinType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setPreciseQuery(boolean preciseQuery) {
		this.preciseQuery = preciseQuery;
	}

	/**
	 * Stores the date as text in the current pattern, so with the default pattern any time of day
	 * is dropped.
	 */
	public void setValue(Date date) {
		value = formatter.format(date);
	}

	public void setValue(String value) {
		this.value = value;
	}
}
