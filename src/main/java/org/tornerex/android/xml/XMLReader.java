package org.tornerex.android.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

public class XMLReader {

  /**
   * Parses the XML text and returns its root element. Throws when the text is not XML.
   */
  public static XMLNode read(String xml) throws Exception {
    InputSource source = new InputSource(new StringReader(xml));
    return new XMLNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source).getDocumentElement());
  }

}
