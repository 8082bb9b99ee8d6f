/*
 * Thin DOM helpers around the JAXP factories: they build empty documents, parse documents from a
 * file path or a string, and serialize them with indentation to a file or a string. A new
 * DocumentBuilder and Transformer are made on every call, so no parser state is shared between
 * calls. Parse and transform failures reach the caller as checked exceptions.
 */
package com.SoldeBex.Tools;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class Tools_XML {

    protected static DocumentBuilder builder() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }

    public static Document createDocument() throws Exception {
        return builder().newDocument();
    }

    public static Document readDocument(String fileName) throws Exception {
        return builder().parse(new File(fileName));
    }

    public static Document readDocumentFromString(String xml) throws Exception {
        // Wrapping the text in an InputSource over a StringReader makes parse read the characters
        // themselves instead of treating the string as a URI.
        return builder().parse(new InputSource(new StringReader(xml)));
    }

    protected static void write(Document document, Result result) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(document), result);
    }

    public static void writeDocumentToFile(Document document, String fileName) throws Exception {
        write(document, new StreamResult(new File(fileName)));
    }

    public static String writeDocumentToString(Document document) throws Exception {
        StringWriter writer = new StringWriter();
        write(document, new StreamResult(writer));
        return writer.toString();
    }

    // the direct children of parent with this tag name
    public static ArrayList<Element> getChildListWithTagName(Element parent, String tagName) {
        ArrayList<Element> children = new ArrayList<>();
        // Walks only the sibling chain directly under parent, unlike getElementsByTagName, so
        // deeper descendants with the same tag are excluded; non-element nodes such as text are
        // skipped.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals(tagName))
                children.add((Element) n);
        return children;
    }
}
