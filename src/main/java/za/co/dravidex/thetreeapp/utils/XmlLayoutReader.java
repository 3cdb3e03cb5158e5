/*
 * Parses an XML document, from an app asset or a caller's stream, with the standard DOM parser and
 * keeps its root element. The other methods search below a given element, or below the root, by
 * tag, list all descendant elements, and read float attributes.
 */
package za.co.dravidex.thetreeapp.utils;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlLayoutReader {

    /**
     * Set by both constructors. getRoot returns it, and findFirstByTag falls back to it when given
     * a null parent.
     */
    Element root;

    public XmlLayoutReader(String asset) throws Exception {
        InputStream assetStream = BaseApp.getInstance().getAssets().open(asset);
        Document document;
        try {
            DocumentBuilderFactory dbFactory =  DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
            document = documentBuilder.parse(assetStream  );
        } finally {
            // The finally block closes the asset stream even when parsing throws.
            assetStream.close();
        }
        root = document.getDocumentElement();
    }

    void probeRootAttributes() {
        String xstr = root.getAttribute("x");
        NodeList buttons = root.getElementsByTagName("button");
    }

    /**
     * Returns NaN whenever the attribute cannot be parsed as a float, since parseFloat throws on
     * such text. Because NaN != NaN, check the result with Float.isNaN.
     */
    public static float getFloatAttribute( Element e , String name) {
        try {
            float r = Float.parseFloat(e.getAttribute(name));
            return r;
        }
        catch (Exception ex) {
            return Float.NaN;
        }

    }

    /**
     * This constructor does not close the stream, so the caller keeps ownership of it.
     */
    public XmlLayoutReader(InputStream stream ) throws Exception {
        DocumentBuilderFactory dbFactory =  DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
        Document document = documentBuilder.parse(stream  );
        root = document.getDocumentElement();
    }

    public Element[] getDescendants(Element element ) {
        // "*" matches every element below the given one in document order, not the element itself.
        NodeList list = element.getElementsByTagName("*");
        int length = list.getLength();
        Element[] result = new Element[length];
        for (int i=0; i < length; i++) {
            Element item = (Element) list.item(i);
            result[i] = item;
        }
        return result;
    }

    public Element getRoot() {
        return root;
    }

    /**
     * A null parent searches the whole document. The result is the first match in document order,
     * or null when there is none, because item(0) of an empty NodeList is null.
     */
    public Element findFirstByTag(Element parent, String name){
        if (parent == null) {
            parent = root;
        }
        NodeList nodeList = parent.getElementsByTagName(name);
        Element item = (Element) nodeList.item(0);
        return item;
    }

}
