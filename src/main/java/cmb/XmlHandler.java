package cmb;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** SAX handler that collects, in document order, the text of every element with the given name. */
public class XmlHandler extends DefaultHandler {

	/** Texts of the elements read so far. */
	public final List<String> items = new ArrayList<String>();

	private final String itemName;
	private StringBuilder text;
	private int depth;

	public XmlHandler(String itemName) {
		this.itemName = itemName;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (text != null) {
			depth++;
		} else if (qName.equals(itemName)) {
			text = new StringBuilder();
			depth = 0;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (text != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (text == null) {
			return;
		}
		if (depth > 0) {
			depth--;
		} else {
			items.add(text.toString());
			text = null;
		}
	}
}
