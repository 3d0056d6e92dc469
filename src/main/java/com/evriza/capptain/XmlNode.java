package com.evriza.capptain;

/**
 * Represents an XML node.
 * 
 */
public interface XmlNode {

  /**
   * Returns the element name.
   * 
   * @return the name
   */
  String getName();

  /**
   * Returns the element namespace.
   * 
   * @return the namespace
   */
  String getNamespace();

  /**
   * Returns XML representation.
   * 
   * @return an XML representation as a String
   */
  String toXml();
}
