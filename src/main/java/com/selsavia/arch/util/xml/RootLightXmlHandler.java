/*
 * Delegates the element named rootTagName to the wrapped handler. It keeps the object delivered
 * under that name and returns it from end, or null if nothing arrived.
 */
package com.selsavia.arch.util.xml;

public final class RootLightXmlHandler extends DefaultLightXmlHandler
{
  private final String rootTagName;
  private final LightXmlHandler handler;
  private Object result;

  public RootLightXmlHandler(String rootTagName, LightXmlHandler handler)
  {
    this.rootTagName = rootTagName;
    this.handler = handler;
  }

  public LightXmlHandler handlerFor(String tagName)
  {
    // Any other tag name gets null. rootTagName must be non-null or this throws.
    return rootTagName.equals(tagName) ? handler : null;
  }

  public void child(String childPath, Object child)
  {
    if (rootTagName.equals(childPath))
    {
      // A later delivery under the same name replaces an earlier one.
      result = child;
    }
  }

  public Object end(String path)
  {
    return result;
  }
}
