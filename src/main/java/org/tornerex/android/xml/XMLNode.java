package org.tornerex.android.xml;

import org.w3c.dom.Element;

public class XMLNode {

  Element element;

  public XMLNode(Element element) {
    this.element = element;
  }

  /**
   * Returns null when the element has no such attribute.
   */
  public String getAttribute(String name) {
    return element.hasAttribute(name) ? element.getAttribute(name) : null;
  }

}
