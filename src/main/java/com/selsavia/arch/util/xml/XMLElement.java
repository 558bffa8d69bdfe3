package com.selsavia.arch.util.xml;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XMLElement {
       private Node node = null;
       private String value = new String();
       private String name = new String();

       protected XMLElement() {}
   
      /**
       * Inserts the given element before the child at the given index.
       * Errors during insertion are ignored.
       *
       * @param newChild The element to insert
       * @param index Position of the child to insert before
       */
       public void createChildAt(XMLElement newChild,int index)
       {
              try {
                     this.node.insertBefore(newChild.getNode(), this.node.getChildNodes().item(index));
              } catch (Exception d) {}
       }
       
      /**
       * Creates a child element holding a text value and inserts it before
       * the child at the given index.
       *
       * @param name The name of the new element
       * @param value The text of the new element
       * @param index Position of the child to insert before
       * @return The new element
       */
       public XMLElement createChildAt(String name, String value, int index)
       {
              Text text = null;
              text = this.node.getOwnerDocument().createTextNode(value);
             
              Node child = this.node.getOwnerDocument().createElement(name);
              child.appendChild(text);
          
              XMLElement xmlElement = wrap(child);
          
              try {
                     this.node.insertBefore(child, this.node.getChildNodes().item(index));
              } catch (Exception d) {}
              
       return xmlElement;
       }
       
      /**
       * Creates an empty child element and inserts it before the child at
       * the given index.
       *
       * @param name The name of the new element
       * @param index Position of the child to insert before
       * @return The new element
       */
       public XMLElement createChildAt(String name, int index)
       {

              Element child = this.node.getOwnerDocument().createElement(name);
              XMLElement xmlElement = wrap(child);
          
              try {
                     this.node.insertBefore(child, this.node.getChildNodes().item(index));
              } catch (Exception d) {}
              
              return xmlElement;
       }
       
       /**
        * Appends the given element as the last child.
        *
        * @param newChild The child to append to this element
        */
        public void createChild(XMLElement newChild)
        {
               this.node.appendChild (newChild.getNode());
        }

       /**
        * Creates a child element holding a text value and appends it.
        *
        * @param name The name of the new element
        * @param value The text of the new element
        * @return The new element
        */
        public XMLElement createChild(String name, String value)
        {
              Text text = null;
              text = this.node.getOwnerDocument().createTextNode(value);
              
              Node child = this.node.getOwnerDocument().createElement(name);
              child.appendChild(text);
              
              XMLElement xmlElement = wrap(child);
              
              this.node.appendChild(child);
              return xmlElement;
        }
        
       /**
        * Creates an empty child element and appends it.
        *
        * @param name The name of the new element
        * @return The new element
        */
        public XMLElement createChild(String name)
        {
               Element child = this.node.getOwnerDocument().createElement(name);
               this.node.appendChild(child);
               
               XMLElement xmlElement = new XMLElement();
               xmlElement.setNode(child);
              
               return xmlElement;
        }
        
       /**
        * Sets an attribute in Element.
        *
        * @param name The name of attribute
        * @param value The new value for this attribute
        */
        public void setAttribute(String name, String value)
        {
               ((Element) this.node).setAttribute(name, value);
        }
   
       /**
        * Sets the node value
        *
        * @param value The new value for the element
        */
        public void setValue(String value)
        {
               if (node != null && value != null)
               {
                      this.value = value;
                      Node lastChild = this.node.getLastChild ();
                      if (lastChild != null && (lastChild.getNodeType () == Node.TEXT_NODE
                                                || lastChild.getNodeType () == Node.CDATA_SECTION_NODE))
                             lastChild.setNodeValue (value);
                      else
                             this.node.appendChild(this.node.getOwnerDocument ().createTextNode (value));
               }
        }
   
       /**
        * Sets the node base for object
        *
        * @param newNode The new base element
        */
        public void setNode(Node newNode)
        {
              this.node   = newNode;
              this.name   = newNode.getNodeName();
        }
   
        
  //////////////////////////////////////////////////////////
  // Get methods
  //////////////////////////////////////////////////////////
   
       /**
        * Returns the XMLElement value
        *
        * @return XMLElement value
        */
        public String getValue()
        {
               return this.value;
        }

       /**
        * Returns the attribute value
        *
        * @return Attribute value, or an empty string if the attribute does not exist
        */
        public String getAttribute(String name)
        {
              String answer = new String();
              Node atribute = this.node.getAttributes ().getNamedItem (name);
              if (atribute != null)
                     answer = atribute.getNodeValue();
              return answer;
        }
   
       /**
        * Returns the underlying DOM node
        *
        * @return The DOM node of this element
        */
        public Node getNode()
        {
               return this.node;
        }
   
       /**
        * Returns the node name
        *
        * @return Node name
        */
        public String getName()
        {
               return this.name;
        }

       /**
        * Returns the node parent
        *
        * @return the parent (XMLElement)
        */
        public XMLElement getParent()
        {
               return wrap(node.getParentNode ());
        }
              
       /**
        * Return a Vector with all node children
        *
        * @return The Vector with the children  Return an Empty Vector if none children 
        * is found. The children must be XMLElement class.
        */
        public Vector getChildren()
        {
           Vector answer = new Vector();
           
           NodeList nodeList = node.getChildNodes ();
           
           int size = nodeList.getLength ();
           for (int i=0; i < size; i++)
           {
               Node child = nodeList.item (i);               
               if (child.getNodeType () == Node.ELEMENT_NODE)
               {
                   answer.addElement(wrap(child));
               }
           }
           return answer;
        }
       
       /**
        * If exist children node with "name" return the first occurrence of that element
        *
        * @return the children node (XMLElement), if exists.
        */
        public XMLElement getChild(String name)
        {
           XMLElement answer = null;
           boolean perform = true;
           
           NodeList nodeList = node.getChildNodes ();
           
           int size = nodeList.getLength ();
           for (int i=0; i<size && perform; i++)
           {
               Node child = nodeList.item (i);               
               if (child.getNodeType () == Node.ELEMENT_NODE && child.getNodeName().equals(name))
               {
                   answer = wrap(child);
                   perform = false;
               }
           }
           return answer;
        }
       
       /**
        * @param name
        * @return return all element with tagName
        */
        public Vector find(String name)
        {
            Vector answer = new Vector();
            if (this.node instanceof Element)
            {
                NodeList nodeList = ((Element) this.node).getElementsByTagName (name);
                int size = nodeList.getLength ();
                for(int i = 0 ; i < size ; i++)
                {
                    answer.addElement(wrap(nodeList.item (i)));
                }
            }
            return answer;
        }
        
       /**
        * @param name
        * @param value 
        * @return return all element with tagName and Value
        */
        public Vector find(String name, String value)
        {
            Vector answer = new Vector();
            if (this.node instanceof Element)
            {
                NodeList nodeList = ((Element) this.node).getElementsByTagName (name);
                int size = nodeList.getLength ();
                for(int i = 0 ; i < size ; i++)
                {
                    Node ds = nodeList.item (i);
                    Node filho = ds.getFirstChild();
                    if ( filho != null && ( filho.getNodeType() == Node.TEXT_NODE ) && filho.getNodeValue ().equals(value))
                    {
                        answer.addElement(wrap(ds));
                    }
                }
            }
            return answer;
        }
        
       /**
        * @param name
        * @param attribute name
        * @param attribute value
        * @return return all element with node attribute name and and node attribute value
        */
        public Vector findAll(String name, String atributeName, String atributeValue)
        {
            Vector answer = new Vector();
            if (this.node instanceof Element)
            {
                NodeList nodeList = ((Element) this.node).getElementsByTagName (name);
                int size = nodeList.getLength ();
                for(int i = 0 ; i < size ; i++)
                {
                    Element Node = (Element) nodeList.item (i);
                    if (Node.getAttribute (atributeName).equals(atributeValue))
                    {
                        answer.addElement(wrap(Node));
                    }
                }
            }
            return answer;
        }
        
        
       /**
        * @param name
        * @param attribute name
        * @param attribute value
        * @return return first element with node attribute name and and node attribute value
        */
        public XMLElement find(String name, String atributeName, String atributeValue)
        {
            XMLElement answer = null;
            if (this.node instanceof Element)
            {
                boolean ok = false;
                NodeList nodeList = ((Element) this.node).getElementsByTagName (name);
                int size = nodeList.getLength ();
                for(int i = 0 ; (i < size) && !ok ; i++)
                {
                    Element Node = (Element) nodeList.item (i);
                    if (Node.getAttribute (atributeName).equals(atributeValue))
                    {
                        answer = wrap(Node);
                        ok = true;
                    }
                }
            }
            return answer;
        }
        
        /**
         * @param name
         * @return return first element with tagName
         */
         public XMLElement findFirst(String name)
         {
             XMLElement answer = null;
             
             if (this.node instanceof Element)
             {
                 NodeList nodeList = ((Element) this.node).getElementsByTagName (name);
                 
                 try
                 {
                     answer = wrap(nodeList.item(0));
                     
                 } catch (Exception ee)
                 {
                     answer = null;
                 }
             }
             return answer;
         }

       /**
        * Given a DOM node, return a XMLElement
        *
        * @param Node node
        * @return node Element
        */
        private XMLElement wrap(Node node)
        {
              XMLElement answer = new XMLElement();
              answer.setNode(node);
              
              Node value = node.getLastChild ();
              if(value != null && (value.getNodeType () == Node.TEXT_NODE
                                   || value.getNodeType () == Node.CDATA_SECTION_NODE))
                     answer.setValue(value.getNodeValue ());
              
              return answer;
        }
}
