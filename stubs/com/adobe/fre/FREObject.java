// Stand-in for AIR's Java API (com.adobe.fre): an ActionScript value held as a Java value, or an
// object of an ActionScript class with its properties. A getter on a value of another type throws
// FRETypeMismatchException, as AIR does.
package com.adobe.fre;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FREObject {

	/** Constructor parameters of the ActionScript classes that the extension builds. */
	private static final Map<String, List<String>> CONSTRUCTORS = Map.of(
			"flash.geom.Rectangle", Arrays.asList("x", "y", "width", "height"));

	private final Object value;
	private final String className;
	private final Map<String, FREObject> properties = new LinkedHashMap<String, FREObject>();

	protected FREObject(Object value, String className) {
		this.value = value;
		this.className = className;
	}

	public static FREObject newObject(int value) throws FREWrongThreadException {
		return new FREObject(value, "int");
	}

	public static FREObject newObject(double value) throws FREWrongThreadException {
		return new FREObject(value, "Number");
	}

	public static FREObject newObject(boolean value) throws FREWrongThreadException {
		return new FREObject(value, "Boolean");
	}

	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value, "String");
	}

	public static FREObject newObject(String className, FREObject[] args) throws FRETypeMismatchException,
			FREInvalidObjectException, FREASErrorException, FRENoSuchNameException, FREWrongThreadException {
		// Any class name builds an empty object here. Arguments are taken only for
		// flash.geom.Rectangle, stored as its properties in order, and any other class given
		// arguments throws. AIR instead runs the ActionScript constructor of the named class with
		// the arguments.
		FREObject obj = new FREObject(null, className);
		List<String> names = CONSTRUCTORS.get(className);
		int count = args == null ? 0 : args.length;
		if (names == null && count > 0 || names != null && count > names.size())
			throw new FREASErrorException("ArgumentError: " + className + " takes no " + count + " arguments");
		for (int i = 0; i < count; i++)
			obj.properties.put(names.get(i), args[i]);
		return obj;
	}

	public String getClassName() {
		return className;
	}

	public Object getValue() {
		return value;
	}

	public Map<String, FREObject> getProperties() {
		return properties;
	}

	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		if (!"String".equals(className))
			throw new FRETypeMismatchException(className + " is no String");
		return (String) value;
	}

	public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		if (!(value instanceof Integer))
			throw new FRETypeMismatchException(className + " is no int");
		return (Integer) value;
	}

	public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		if (!(value instanceof Number))
			throw new FRETypeMismatchException(className + " is no Number");
		return ((Number) value).doubleValue();
	}

	public void setProperty(String name, FREObject prop) throws FRETypeMismatchException, FREInvalidObjectException,
			FREASErrorException, FRENoSuchNameException, FREReadOnlyException, FREWrongThreadException {
		if (value != null)
			throw new FRENoSuchNameException(className + " has no property " + name);
		properties.put(name, prop);
	}
}
