/* Stand-in for the Open Mobile API's Reader (device): the slot of the stand-in e-cash card. */
package org.simalliance.openmobileapi;

import secureelement.EcashApplet;

public class Reader {
	private final String name;

	Reader(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isSecureElementPresent() {
		return EcashApplet.current() != null;
	}

	public Session openSession() throws java.io.IOException {
		if (EcashApplet.current() == null) {
			throw new java.io.IOException("no secure element in " + name);
		}
		return new Session(EcashApplet.current());
	}
}
