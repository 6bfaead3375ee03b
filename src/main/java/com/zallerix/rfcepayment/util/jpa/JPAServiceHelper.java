/*
 * Turns a Filter into a JPQL query against an entity class, using a lower-camel alias taken from
 * the class's simple name. Each item's field type is found by reflection, including superclasses
 * and dotted paths, and decides how it is rendered. Date fields become named parameters, bound
 * only after the query is created; strings are inlined as quoted literals, with like or an exact
 * comparison; other values are checked against a pattern and inlined as written. filter2Query adds
 * the head, the "where 1=1" base, the conditions and the order by clause, and creates the Query on
 * this thread's EntityManager from JPAHelper.
 */
package com.zallerix.rfcepayment.util.jpa;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JPAServiceHelper {
	private static Logger logger = LoggerFactory.getLogger(JPAServiceHelper.class);

	/**
	 * Uses this thread's manager, so JPAHelper.init must already have run.
	 */
	public static Query createQuery(String sql) {
		return JPAHelper.getEntityManager().createQuery(sql);
	}

	/**
	 * Same reflective copy as Filter.fillPropertyValue: String values go to setters found through
	 * fields declared on the runtime class, and false is returned only when a setter rejects the
	 * argument type.
	 */
	public static <T> boolean fillPropertyValue(Filter filter, T v) {
		if (v == null) {
			return false;
		}
		Class clazz = v.getClass();
		boolean filled = true;
		for (FilterItem item : filter.getFilterItems()) {
			String name = item.getName();
			String value = item.getValue();
			String temp = name.substring(0, 1).toUpperCase();
			String setMethodName = "set" + temp + name.substring(1);
			try {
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
	 * use system default alias
	 */
	public static String filter2JPQL(Filter filter, Class<?> v) {
		// For example, the class PaymentRecord gives the alias "paymentRecord".
		String defaultAlias = v.getSimpleName();
		defaultAlias = defaultAlias.substring(0, 1).toLowerCase()
				+ defaultAlias.substring(1);
		return filter2JPQL(filter, v, defaultAlias);
	}

	/**
	 * Returns null for a null or empty filter. Otherwise it returns the conditions with a leading
	 * space, for example " paymentRecord.status= 2" for an int field status with value "2".
	 */
	public static String filter2JPQL(Filter filter, Class<?> v, String alias) {
		if (filter == null || filter.getFilterItems() == null
				|| filter.getFilterItems().size() == 0) {
			return null;
		}
		int index = 0;
		String sql = "";
		for (FilterItem item : filter.getFilterItems()) {
			// The first item gets only its own join word, if it has one; each later item is
			// preceded by its own join word or by the filter's.
			if (sql != "") {
				if (item.getJoinType() != null) {
					sql += item.getJoinType();
				} else {
					sql += filter.getJoinType();
				}
			} else {
				if (item.getJoinType() != null) {
					sql = item.getJoinType() + sql;
				}
			}
			String name = item.getName();
			Class fieldClass = null;
			try {
				// simple property
				if (name.indexOf('.') == -1) {
					// A missing field is not caught here, so it escapes as an
					// IllegalArgumentException from getFieldType.
					fieldClass = getFieldType(v, name);
				} else {
					// complex property, assert the last one is a simple
					// property type
					String[] names = name.split("\\.");
					// Walks the path one segment at a time, so "payer.name" looks up payer in v
					// and then name in payer's type; the type of the last segment decides how the
					// value is rendered.
					Class<?> ownerClass = v;
					for (String str : names) {
						fieldClass = getFieldType(ownerClass, str);
						ownerClass = fieldClass;
					}
				}
			} catch (SecurityException e) {
				e.printStackTrace();
				// A SecurityException skips the item but leaves its join word already added to the
				// text.
				continue;
			}
			if (fieldClass.equals(Date.class)) {
				item.setDateType(true);
				// The parameter name replaces dots with underscores and adds the item's position,
				// so "order.date" at position 2 becomes "order_date2"; filter2Query rebuilds the
				// same name when binding.
				String argName = name.replace('.', '_') + index;
				sql = sql + alias + "." + name + item.getOperator() + ":"
						+ argName;
			} else if (fieldClass.equals(String.class)) {
				// quoteLiteral doubles single quotes, so the value O'Neil becomes 'O''Neil'.
				if (!item.isPreciseQuery()) {
					sql = sql + alias + "." + name + " like '%"
							+ quoteLiteral(item.getValue()) + "%'";
				} else {
					sql = sql + alias + "." + name + item.getOperator()
							+ "'" + quoteLiteral(item.getValue()) + "'";
				}
			} else {
				// Only an optional sign or dollar mark, word characters and dots, with optional
				// space around them, are accepted; for example "12.5" passes, while a value with
				// quotes or inner spaces throws.
				if (item.getValue() != null && !item.getValue().matches("(?U)\\s*[-+$\\w.]*\\s*")) {
					throw new IllegalArgumentException("Invalid value for " + name);
				}
				sql = sql + alias + "." + name + item.getOperator() + " "
						+ item.getValue();
			}
			index++;
		}
		if (sql != null) {
			sql = " " + sql;
		}
		logger.debug("filter:" + sql);
		return sql;
	}

	/**
	 * Binds date parameters as TemporalType.DATE, so only the date part takes part in the
	 * comparison.
	 */
	public static Query filter2Query(Filter filter, Class<?> v) {
		return filter2Query(filter, v, TemporalType.DATE);
	}

	public static Query filter2Query(Filter filter, Class<?> v,
			TemporalType timeType) {
		return filter2Query("", filter, v, timeType);
	}

	public static Query filter2Query(String head, Filter filter, Class<?> v) {
		return filter2Query(head, filter, v, TemporalType.DATE);
	}

	public static Query filter2Query(String head, Filter filter, Class<?> v,
			TemporalType timeType) {
		String defaultAlias = v.getSimpleName();
		defaultAlias = defaultAlias.substring(0, 1).toLowerCase()
				+ defaultAlias.substring(1);
		// The "1=1" lets the conditions always be joined with "and", even though they may be
		// absent.
		String queryString = head + " from " + v.getSimpleName() + " as "
				+ defaultAlias + " where 1=1 ";
		EntityManager em = JPAHelper.getEntityManager();

		String conditionString = filter2JPQL(filter, v, defaultAlias);
		if (conditionString != null) {
			queryString = queryString + "and " + conditionString;
		}
		if (filter != null && filter.getOrderByProperty() != null) {
			queryString = queryString + " order by ";
			String property = filter.getOrderByProperty();
			String orderBy = filter.getOrderByDesc();
			// A single property gets the suffix once; a list gets the suffix after each entry, and
			// the trailing comma is cut afterwards.
			if (property.indexOf(',') == -1) {
				queryString = queryString + defaultAlias + "." + property
						+ orderBy;
			} else {
				String[] properties = property.split("\\,");
				for (String str : properties) {
					queryString = queryString + defaultAlias + "." + str
							+ orderBy + ",";
				}
				queryString = queryString.substring(0, queryString
						.lastIndexOf(","));
			}
		}
		logger.debug("Query jpql :" + queryString);
		if (conditionString == null) {
			try {
				return em.createQuery(queryString);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			Query query = null;
			try {
				query = em.createQuery(queryString);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// Counts every item, including skipped ones, and uses the count to rebuild each date
			// parameter name. The dates must have been flagged by the filter2JPQL call above, or
			// their parameters stay unbound.
			int index = 0;
			for (FilterItem item : filter.getFilterItems()) {
				if (item.isDateType()) {
					query.setParameter(item.getName().replace('.', '_') + index, item
							.getDateValue(), timeType);
				}
				index++;
			}
			return query;
		}
	}
	
	/**
	 * Doubles each single quote so that the value stays inside its JPQL string literal; null
	 * passes through unchanged.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Searches the class and then each superclass in turn for a field declared with this name, and
	 * stops at the first match.
	 */
	private static Class<?> getFieldType(Class<?> claz, String fieldName) {
		Field field = null;
		try {
			field = claz.getDeclaredField(fieldName);
		} catch (NoSuchFieldException e) {
			// fall back to the superclasses
			for (Class<?> sup = claz.getSuperclass(); field == null && sup != null; sup = sup.getSuperclass()) {
				try {
					field = sup.getDeclaredField(fieldName);
				} catch (SecurityException ex) {
					logger.error("Fetch Field form super class failuer by SecurityException!");
					logger.error(ex.getMessage());
					ex.printStackTrace();
				} catch (NoSuchFieldException ex) {
					logger.error("Fetch Field form super class failuer by NoSuchFieldException!");
					logger.error(ex.getMessage());
					ex.printStackTrace();
				}
			}
		}
		// Throws when the field is found on no class in the chain; the superclass misses on the
		// way are only logged.
		if (field == null) {
			throw new IllegalArgumentException("No field " + fieldName + " in " + claz.getName());
		}
		return field.getType();
	}
}
