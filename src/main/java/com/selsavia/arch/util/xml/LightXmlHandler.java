/*
 * Declares the per-path callbacks a handler implements: attributes and text arrive through start
 * and value, handlerFor picks a child's handler, child receives its result, and end returns this
 * handler's result.
 */
package com.selsavia.arch.util.xml;

import com.selsavia.arch.util.xml.LightXmlParser.Attributes;

public abstract class LightXmlHandler
{
  public static int guard;

  public abstract void start(String path, Attributes attrs);

  public abstract void value(String path, Attributes attrs, char[] buffer, int start, int length);

  public abstract void child(String childPath, Object child);

  public abstract LightXmlHandler handlerFor(String childPath);

  public abstract Object end(String path);
}
