package com.talmedor.ane;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * SAX handler over the top <dict> of a plist: a <string> is kept as String, <true/> and <false/>
 * as Boolean, <integer> as Integer and an <array> as ArrayList<Object>.
 */
public class MSPlistHandler extends DefaultHandler {

	private HashMap<String, Object> mDict = new HashMap<String, Object>();
	private ArrayDeque<ArrayList<Object>> mArrays = new ArrayDeque<ArrayList<Object>>();
	private StringBuilder mText = new StringBuilder();
	private String mKey = null;
	private int mDictDepth = 0;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Text is reset at every start tag, so a value's text is only what lies between its own
		// tags.
		mText.setLength(0);
		if (qName.equals("dict"))
			mDictDepth++;
		else if (qName.equals("array"))
			mArrays.push(new ArrayList<Object>());
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		mText.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String text = mText.toString();
		if (qName.equals("key")) {
			// Keys count only in the top dict and outside arrays; keys of nested dicts are
			// ignored.
			if (mDictDepth == 1 && mArrays.isEmpty())
				mKey = text;
		} else if (qName.equals("string")) {
			putValue(text);
		} else if (qName.equals("integer")) {
			// Integer.valueOf throws on text that is not an integer, and the parse ends there.
			putValue(Integer.valueOf(text.trim()));
		} else if (qName.equals("true") || qName.equals("false")) {
			putValue(Boolean.valueOf(qName));
		} else if (qName.equals("array")) {
			// Pops before putValue, so a finished array lands in its enclosing array or under the
			// pending key.
			putValue(mArrays.pop());
		} else if (qName.equals("dict")) {
			mDictDepth--;
		}
	}

	/**
	 * Inside an array the value is appended to the innermost one. Otherwise it is stored only at
	 * the top dict under a pending key, and that key is then used up. Values in nested dicts are
	 * dropped.
	 */
	private void putValue(Object value) {
		if (!mArrays.isEmpty()) {
			mArrays.peek().add(value);
		} else if (mDictDepth == 1 && mKey != null) {
			mDict.put(mKey, value);
			mKey = null;
		}
	}

	/** The value under key in the top dict, or null for an unknown key. */
	public Object valueForKey(String key) {
		return mDict.get(key);
	}

	public Object objectForKey(String key) {
		return mDict.get(key);
	}
}
