package cn.fenbelix;

import cn.fenbelix.gson.stream.a;

/**
 * Stand-in for a class of the app-wall ad SDK (obfuscated; the SDK is not served): a reader
 * over an already parsed name, which o() turns into a value.
 */
public class cb extends a {

	private String name;
	private String value;

	public cb(String name) {
		this.name = name;
	}

	// Turns the pending name into a value
	public void o() {
		if (name == null) {
			throw new IllegalStateException("Expected a name but was " + f());
		}
		value = name;
		name = null;
	}

	@Override
	public String toString() {
		return "cb name=" + name + " value=" + value;
	}
}
