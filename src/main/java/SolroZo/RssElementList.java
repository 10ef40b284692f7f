package SolroZo;

import java.util.ArrayList;
import java.util.List;

/**
 * An rss element with a name, a value and an ordered list of child elements. Property paths such
 * as "image/title" address nested children by name.
 */
public class RssElementList implements Cloneable {
	private final String name;
	private String value;
	private final List<RssElementList> children = new ArrayList<>();
	/** Set by subclasses once their defaults are applied; clone copies it. */
	protected boolean initialized;

	public RssElementList(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * The base defaults: no child elements.
	 */
	public void setDefaults() {
		children.clear();
	}

	public int size() {
		return children.size();
	}

	public RssElementList elementAt(int i) {
		return children.get(i);
	}

	/**
	 * Adds a child element, replacing any child of the same name in place.
	 */
	public void add(Object element) {
		RssElementList e = (RssElementList) element;
		RssElementList old = child(e.name);
		if (old == null) children.add(e);
		else children.set(children.indexOf(old), e);
	}

	private RssElementList child(String name) {
		for (RssElementList e : children)
			if (e.name.equals(name)) return e;
		return null;
	}

	/**
	 * Returns the value of the element at path, or "" when any step of the path is absent.
	 */
	public String getProperty(String path) {
		RssElementList e = this;
		for (String part : path.split("/")) {
			e = e.child(part);
			if (e == null) return "";
		}
		return e.value;
	}

	/**
	 * Sets the value of the element at path, creating the missing elements on the way.
	 */
	public void setProperty(String path, String value) {
		RssElementList e = this;
		for (String part : path.split("/")) {
			RssElementList c = e.child(part);
			if (c == null) e.add(c = new RssElementList(part, ""));
			e = c;
		}
		e.value = value;
	}

	/**
	 * Deep copy: every child element is cloned too.
	 */
	@Override
	public Object clone() {
		RssElementList copy = new RssElementList(name, value);
		copy.initialized = initialized;
		for (RssElementList e : children) copy.add(e.clone());
		return copy;
	}
}
