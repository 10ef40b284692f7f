package SolroZo;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Vector;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/** A parsed XML element: its name, its attributes in document order, its child elements and text. */
public class ParsedElement {
	public final String name;
	/** The element's XML attributes. */
	public final Vector<ConfigElement> attributes = new Vector<>();
	/** The child elements. */
	public final Vector<ParsedElement> elements = new Vector<>();
	public String text = "";

	public ParsedElement(String name) {
		this.name = name;
	}

	/** The value of the attribute of that name, ignoring case, or null. */
	public String getAttribute(String name) {
		for (ConfigElement attribute : attributes)
			if (attribute.getName().equalsIgnoreCase(name))
				return attribute.getValue();
		return null;
	}

	/** The name without its prefix: "rsb:set" gives "set". */
	public String getKeyword() {
		return name.substring(name.indexOf(':') + 1);
	}

	/** Parses an XML document into its root element. Prefixes need no declaration. */
	public static ParsedElement parse(String xml) throws SugarException {
		ArrayDeque<ParsedElement> open = new ArrayDeque<>();
		open.push(new ParsedElement(""));
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attrs) {
					ParsedElement element = new ParsedElement(qName);
					for (int i = 0; i < attrs.getLength(); i++)
						element.attributes.add(new ConfigElement(attrs.getQName(i), attrs.getValue(i)));
					open.peek().elements.add(element);
					open.push(element);
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					open.pop();
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					open.peek().text += new String(ch, start, length);
				}
			});
		} catch (Exception e) {
			throw new SugarException("500", "The script is not valid XML: " + Strings.errorMessage(e));
		}
		return open.peek().elements.get(0);
	}
}
