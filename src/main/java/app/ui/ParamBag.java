/*
 * Named holder around a public Hashtable that takes neither null keys nor null values.
 */
package app.ui;

import java.util.Hashtable;

final public class ParamBag {
	public Hashtable<Object, Object> values = null;
	private String name = null;
	/**
	 * Only the Hashtable is exposed; name is stored privately.
	 */
	public ParamBag(String name) {
		super();
		this.values = new Hashtable<Object, Object>();
		this.name = name;
	}
}
