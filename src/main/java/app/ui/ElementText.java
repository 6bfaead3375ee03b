package app.ui;

import org.dom4j.Element;

/** The texts of a config element that the screens show and open. */
public final class ElementText {

    /** A group's title: its title attribute. */
    public static String titleOf(Element element) {
        return element.attributeValue("title");
    }

    /** The path an item opens: its text, trimmed. */
    public static String valueOf(Element element) {
        return element.getTextTrim();
    }

    /** The element's own text as written. */
    public static String plainText(Element element) {
        return element.getText();
    }

    /** The element's own text, trimmed. */
    public static String trimmedText(Element element) {
        return element.getTextTrim();
    }
}
