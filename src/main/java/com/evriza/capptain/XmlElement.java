package com.evriza.capptain;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Represents an XML element with arbitrary attributes.
 * 
 */
public final class XmlElement implements XmlNode {

  private final Map attributes;
  private String name;
  private String text;
  private Long sequence;
  private boolean namespaced;

  /**
   * Creates XML element with specified name.
   * 
   * @param name the name of XML element
   */
  public XmlElement(String name) {
    attributes = new HashMap();
    this.name = name;
  }

  /**
   * Returns specified attribute of this element.
   * 
   * @param name the name of the attribute
   * @return the value of the attribute
   */
  public String getAttribute(String name) {
    return (String) attributes.get(name);
  }

  /**
   * Sets specified attribute of this element.
   * 
   * @param name the name of the attribute
   * @param value the value of the attribute
   * @throws IllegalArgumentException if trim(value) length == 0
   */
  public void setAttribute(String name, String value) {
    // A null value removes the attribute rather than storing it, so null never reaches toXml.
    if (value == null) {
      attributes.remove(name);
    } else {
      // The stored value is trimmed, so getAttribute returns " a " as "a".
      String trimmedValue = value.trim();
      if (trimmedValue.length() > 0) {
        attributes.put(name, trimmedValue);
      } else {
        throw new IllegalArgumentException("Whitespace only value is not allowed.");
      }
    }
  }

  /**
   * Returns the text content of this element, null if absent.
   * 
   * @return the text content of this element
   */
  public String getText() {
    return text;
  }

  /**
   * Sets the text content of this element. This automatically trims input 'value' from whitespaces prior
   * setting it. If resulting value has length 0, the text content of this element is considered null.
   * 
   * @param value the text content of this element
   */
  public void setText(String value) {
    if (value != null) {
      String trimmedValue = value.trim();
      if (trimmedValue.length() > 0) {
        this.text = trimmedValue;
        return;
      }
    }
    text = null;
  }

  /**
   * Sets the text content of this element to the encoded value, followed by a newline.
   * 
   * @param value the value to encode
   */
  public void setRawText(String value) {
    // Unlike setText, this neither trims nor turns an empty value into null, and it always ends
    // the text with a newline.
    this.text = HexUtil.encode(value, false) + '\n';
  }

  /**
   * Sets the text content of this element from a serialized and encoded Bundle, wrapped in an x element.
   * 
   * @param bundle the bundle of this element
   */
  public void setBundle(Bundle bundle) {
    // A null bundle leaves the current text unchanged instead of clearing it.
    if (bundle != null) {
      final String bundleStr = "<x>\n"
          + HexUtil.encode(BundleSerializer.serialize(bundle), false) + "\n</x>";
      text = bundleStr;
    }
  }

  /**
   * Returns the sequence number of this element, null if absent.
   * 
   * @return the sequence number of this element
   */
  public Long getSequence() {
    return sequence;
  }

  /**
   * Sets the sequence number of this element.
   * 
   * @param sequence the sequence number
   */
  public void setSequence(Long sequence) {
    this.sequence = sequence;
  }

  // implement XmlNode ----------------------------------------------
  /**
   * {@inheritDoc}
   */
  @Override
  public String getName() {
    return name;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getNamespace() {
    return "urn:evriza:ermin:0";
  }

  /**
   * If namespaced, 'xmlns' attribute is added to opening tag.
   * 
   * @param namespaced whether this element should contain its namespace
   */
  public void setNamespaced(boolean namespaced) {
    this.namespaced = namespaced;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toXml() {
    StringBuilder output = new StringBuilder();

    // Every attribute is followed by a space, so the one written after the name may end up as the
    // tag's last character.
    output.append('<').append(name).append(" ");

    if (namespaced) {
      output.append("xmlns='").append("urn:evriza:ermin:0").append("' ");
    }

    for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      output.append((String) entry.getKey()).append("=\"");
      output.append(HexUtil.escape((String) entry.getValue())).append("\" ");
    }
    // Removes the trailing space from the last attribute, or from after the name when there are no
    // attributes, so "<a " becomes "<a".
    output.deleteCharAt(output.length() - 1);

    // Null text gives a self-closing tag; any text, even from setRawText, gives an opening and a
    // closing tag.
    if (text != null) {
      output.append(">\n");
      output.append(text);
      output.append("</").append(name).append(">");
    } else {
      output.append("/>");
    }

    return output.toString();
  }

}
