package com.mobile.androidapprecharge;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlParser {

    /*
     * This function parses passed XML to Document object.
     */
    public Document parseXml(String xml){
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);
        }
        catch(ParserConfigurationException e){
            Log.e("Error: ", e.getMessage());
            return null;
        }
        catch(SAXException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        }
        catch(IOException e){
            Log.e("Error: ", e.getMessage());
            return null;
        }

        return doc;
    }

    /** Returns element value
     * @param elem element (it is XML tag)
     * @return Element value otherwise empty String
     */
    public final String getNodeText(Node elem) {
        Node child;

        if (elem != null && elem.hasChildNodes()) {
            for (child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.TEXT_NODE) {
                    return(child.getNodeValue());
                }
            }
        }
        return("");
    }

    /*
     * Returns the text of the first descendant element with the passed tag name.
     */

    public  String getTagText(Element eElement, String tagName) {
        return getNodeText(eElement.getElementsByTagName(tagName).item(0));
    }
}
