package cmb;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * dom4j helpers for the configuration, menu and reply XML: parsing, attribute and child
 * values, children by index or name, and searches through a tree.
 */
public class XmlUtils {

	/** Attribute that names a node of a menu or page tree (looked up by findNode). */
	private static final String KEY_ATTRIBUTE = StringDecoder.toString("");

	/** The root element of the XML text; throws when the text is not well-formed. */
	public static Element parse(String xml) throws DocumentException {
		if (xml == null) {
			throw new DocumentException(StringDecoder.toString(""));
		}
		return DocumentHelper.parseText(xml).getRootElement();
	}

	/** Value of the attribute, or null without the element or the attribute. */
	public static String getAttribute(Element element, String name) {
		if (element == null || name == null) {
			return null;
		}
		return element.attributeValue(name);
	}

	/**
	 * Value of the attribute on the element or, when it is missing or blank there, on the
	 * nearest ancestor that has it; null when no element on the way up has it.
	 */
	public static String getInheritedAttribute(Element element, String name) {
		for (Element e = element; e != null; e = e.getParent()) {
			String value = getAttribute(e, name);
			if (value != null && value.length() > 0) {
				return value;
			}
		}
		return null;
	}

	/** Text of the first child element with the name, or null without one. */
	public static String getChildText(Element element, String name) {
		if (element == null || name == null) {
			return null;
		}
		return element.elementText(name);
	}

	/** The child element at the index (counting elements only), or null. */
	public static Element getChild(Element element, int index) {
		if (element == null || index < 0) {
			return null;
		}
		List<Element> children = element.elements();
		return index < children.size() ? children.get(index) : null;
	}

	/** The first child element with the name, or null. */
	public static Element getChild(Element element, String name) {
		if (element == null || name == null) {
			return null;
		}
		return element.element(name);
	}

	/** The child elements (an empty list without the element). */
	public static List<Element> getChildren(Element element) {
		if (element == null) {
			return new ArrayList<Element>();
		}
		return element.elements();
	}

	/**
	 * Kind of a node: 0 for a construct (an element holding other elements), 1 for a leaf,
	 * -1 without the element.
	 */
	public static int getType(Element element) {
		if (element == null) {
			return -1;
		}
		return element.elements().isEmpty() ? 1 : 0;
	}

	/** The first element below the root (depth first) with the name, or null. */
	public static Element findElement(Element root, String name) {
		if (root == null || name == null) {
			return null;
		}
		for (Iterator<Element> it = root.elementIterator(); it.hasNext();) {
			Element child = it.next();
			if (name.equals(child.getName())) {
				return child;
			}
			Element found = findElement(child, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first element of the tree (the root included, depth first) whose attribute has the value, or null. */
	public static Element findElement(Element root, String attribute, String value) {
		if (root == null || attribute == null || value == null) {
			return null;
		}
		if (value.equals(root.attributeValue(attribute))) {
			return root;
		}
		for (Iterator<Element> it = root.elementIterator(); it.hasNext();) {
			Element found = findElement(it.next(), attribute, value);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The node of the tree (the root included) named by the key, or null. */
	public static Element findNode(Element root, String key) {
		return findElement(root, KEY_ATTRIBUTE, key);
	}
}
