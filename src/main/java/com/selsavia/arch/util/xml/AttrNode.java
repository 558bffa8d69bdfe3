/*
 * Singly linked node holding one attribute's key and value slices, reached only through static
 * accessors. Each setter returns the value it stored, so it can be used inside an expression.
 * XmlAttributes keeps a chain of these nodes and reuses them after each clear.
 */
package com.selsavia.arch.util.xml;

final class AttrNode
{
  private CharSlice key;
  private CharSlice value;
  private AttrNode next;

  private AttrNode() {
  }

  @SuppressWarnings("unused")
  AttrNode(AttributeKeyIterator unused) {
    this();
  }

  static CharSlice getKey(AttrNode node) {
    return node.key;
  }
  
  static CharSlice getValue(AttrNode node) {
    return node.value;
  }
  
  static AttrNode getNext(AttrNode node) {
    return node.next;
  }
  
  static CharSlice setKey(AttrNode node, CharSlice key) {
    node.key = key;
    return key;
  }
  
  static CharSlice setValue(AttrNode node, CharSlice value) {
    node.value = value;
    return value;
  }
  
  static AttrNode setNext(AttrNode node, AttrNode next) {
    node.next = next;
    return next;
  }
}
