package com.garletra.android.framework.service;

import com.garletra.android.utils.Logger;

import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XMLDOMNode class
 */
public class XMLDOMNode {

    /**
     * Instance Variables
     */
	private static final String TAG = XMLDOMNode.class.getSimpleName();

    private XPath xPath;

    /**
     * Constructors
     */
	public XMLDOMNode() {
        Logger.i(TAG, "XMLDOMNode()");

        // Initialize an XPath instance
        XPathFactory xpf = XPathFactory.newInstance();
        // One XPath object is reused by every GetNode call on this instance. XPath objects are not
        // thread safe, so one instance should not serve several threads at once.
        xPath = xpf.newXPath();
    }

    /**
     * Functions
     */

    /**
     * Splits the given name with "<b>:</b>".
     *
     * @param aName The name to split
     * @param aIndex 0 - Prefix, 1 - Namespace
     * @return Splitted name
     */
	private static String splitNamePart(String aName, int aIndex) {
        String[] names = aName.split(":");
		String ret = null;
		
		// ":" splits to an empty array. "ns:Item" gives "ns" at index 0 and "Item" at index 1.
		if (names == null || names.length == 0) {
            Logger.e(TAG, "Invalid Prefix, Name pair!");
            return ret;
		}
		ret = names[aIndex];
		return ret;
	}

    /**
     * Log Node Xml.
     *
     * @param aNode Input node to dump
     * @param aMsg  Message to dump alongside
     */
	private static void logNodeXml(Node aNode, String aMsg) {
		// This dump is called only on failure paths, to show the node that was searched.
		Logger.i(TAG, "--- " + aMsg + " -----------------");
		if (aNode == null) {
            Logger.i(TAG, "null");
		}
		else {
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer;
			try {
				transformer = tf.newTransformer();
				StringWriter writer = new StringWriter();
				DOMSource domSource = new DOMSource(aNode);
				StreamResult sr = new StreamResult(writer);
				transformer.transform(domSource, sr);
				Logger.i(TAG, writer.toString());
			}
			catch (TransformerConfigurationException tce) {
				// A custom configuration was specified which was invalid, or
		        // the implementation can't create a Transformer for some other reason
                Logger.e(TAG, "Exception :" + tce.toString());
            }
			catch (TransformerException te) {
                Logger.e(TAG, "Exception :" + te.toString());
			}
		}
        Logger.i(TAG, "-----------------------------------");
	}

    /**
     * Add a Node to the parent XML Node.
     *
     * @param aNode XML Node, which is the parent
     * @param aOldNode XML Node, to add to aNode
     * @return newly added node;
     *         <code>null<code> on error.
     */
	public Node AddNode(Node aNode, Node aOldNode) {
        Logger.i(TAG, "AddNode()");

		Node newNode = null;
		
		/* Check for null aNode input */
		if (aNode == null) {
            Logger.e(TAG, "aNode is null!");
			return newNode;
		}
		
		/* Check for null aOldNode input */
		if (aOldNode == null) {
            Logger.e(TAG, "aOldNode is null!");
			return newNode;
		}

		/* Get document of the Node */
		Document aXMLDoc = aNode.getOwnerDocument();

        // adoptNode moves aOldNode into the parent's document and detaches it from its previous
        // parent, so the node is moved, not copied. Without this step, appending a node from
        // another document throws WRONG_DOCUMENT_ERR.
        newNode = aNode.appendChild(aXMLDoc.adoptNode(aOldNode));
		return newNode;
	}

    /**
     * Add a new child node with the given name to a node.
     *
     * @param aParentNode Parent XML Node
     * @param aNodeName Name of the new node
     * @return reference to newly added node;
     *         <code>null<code> on error.
     */
	public Node AddNode(Node aParentNode, String aNodeName) {
        Logger.i(TAG, "AddNode()");
		Node newNode = null;
		
		/* Check for null aParentNode input */
		if (aParentNode == null) {
            Logger.e(TAG, "aNode is null!");
			return newNode;
		}

		/* Check for null node name input */
		if ((aNodeName == null) || (0 == aNodeName.length())) {
            Logger.e(TAG, "Node name is null!");
            return newNode;
		}
		
		/* Get the document object */
		Document aXMLDoc = aParentNode.getOwnerDocument();

		/* Cast to Element */
		Element aElement = (Element)aParentNode;

		/* Create a node with the given name */
		newNode = aXMLDoc.createElement(aNodeName);

		/* Append the newly created node */
		aElement.appendChild(newNode);

		// Right after appendChild the parent is aParentNode, so this check and the cast below
		// hold. aParentNode itself must be an Element, or the earlier cast throws
		// ClassCastException.
		Node parentNode = newNode.getParentNode();
        if (parentNode == null) {
            Logger.e(TAG, "No parent in the created node!");
            return null;
        }

        Element parentElement = (Element)parentNode;
        NodeList list = parentElement.getElementsByTagName(aNodeName);
        if (list == null || list.getLength() == 0) {
            Logger.e(TAG, "Can't find node with name " + aNodeName + " in the parent node!");
            return null;
        }

        return newNode;
    }

    /**
     * Get hold of XML content of the given node.
     *
     * @param aNode XML node to dump into XML string
     * @return XML String;
     *         <code>null<code> on error.
     */
	public String GetXML(Node aNode) {
        Logger.i(TAG, "GetXML()");

		String strXML = null;
        if (aNode == null) {
            Logger.e(TAG, "aNode is null!");
            return strXML;
        }

        //prepare node dump
		DOMSource domSource;
		StringWriter writer = null;
		StreamResult sr = null;
		TransformerFactory tf = null;
		Transformer transformer;

		// dump node to XML string
		domSource = new DOMSource(aNode);											
        writer = new StringWriter();
        sr = new StreamResult(writer);
        tf = TransformerFactory.newInstance();
        try {
            // This uses an identity transformer with default settings, so unlike
            // XMLDOMDocument.GetXML no indentation or encoding is set.
            transformer = tf.newTransformer();
            transformer.transform(domSource, sr);
        } catch (TransformerConfigurationException tce) {
            // A custom configuration was specified which was invalid, or
            // the implementation can't create a Transformer for some other reason
            Logger.e(TAG, "Configuration exception:" + tce.getMessage());
            return strXML;
        } catch (TransformerException te) {
            Logger.e(TAG, "Transaformer exception:" + te.getMessage());
            return strXML;
        }

        strXML = writer.toString();
		return strXML;
	}

    /**
     * Get name of the XML Node.
     *
     * @param aNode Input node
     * @return name of the node;
     *         <code>null<code> on error.
     */
	public String GetName(Node aNode) {
        Logger.i(TAG, "GetName()");

        String sName = null;

        /* Check for null aNode input */
        if (aNode == null) {
            Logger.e(TAG, "aNode is null!");
            return sName;
        }

        // getNodeName returns the qualified name. For "ns:Item", only "Item" is returned below.
        sName = aNode.getNodeName();
        /* Check for empty or null node name */
        if ((null == sName) || (0 == sName.length())) {
            Logger.e(TAG, "Invalid node name!");
            return null;

        }
        Logger.i(TAG, "Node Name is: " + sName);

        /* The name has been prefixed also. */
        if (sName.contains(":")) {
            /* Get the name from prefix and Name pair. */
            sName = splitNamePart(sName, 1);
            Logger.i(TAG, "Namespace is: " + sName);
        }
        return sName;
    }

    /**
     * Get Text of the XML Node.
     *
     * @param aNode Input node
     * @return text of the node;
     *         <code>null<code> on error.
     */
	public String GetText(Node aNode) {
        Logger.i(TAG, "GetText()");
		String strNodeText = null;
		/* Check for null aNode input */
		if (aNode == null) {
            Logger.e(TAG, "aNode is null!");
            return strNodeText;
		}
        // getTextContent joins the text of all descendants, so a node with child elements returns
        // their text run together. For a Document node it returns null.
        strNodeText = aNode.getTextContent();
        Logger.i(TAG, "Node Text is: " + strNodeText);
        return strNodeText;
    }

    /**
     * Get next sibling node of the node.
     *
     * @param aNode Input node
     * @return reference to next sibling node;
     *         <code>null<code> on error.
     */
	public Node GetNextSibling(Node aNode) {
        Logger.i(TAG, "GetNextSibling()");

		Node sib = null;
		/* Check for null aNode input */
		if (aNode == null) {
            Logger.e(TAG, "aNode is null!");
            return sib;
		}

        // The next sibling may be a whitespace text node rather than the next element.
        sib = aNode.getNextSibling();
        return sib;
    }

    /**
     * Set Text to the XML Node.
     *
     * @param aNode Input XML Node
     * @param aStrText Text to set
     * @return <code>true</code> if written;
     *         <code>false<code> on error.
     */
	public boolean SetText(Node aNode, String aStrText) {
        Logger.i(TAG, "SetText()");

		/* Check for null aNode input */
		if (aNode == null) {
            Logger.e(TAG, "aNode is null!");
            return false;
		}
		
		/* Check for null aStrText */
		if (aStrText == null) {
            Logger.e(TAG, "Invalie text to set!");
			return false;
		}

        /* Set node text content */
        aNode.setTextContent(aStrText);
        return true;
    }

    /**
     * Get child node of the node with the given name.
     *
     * @param aNode Input XML Node
     * @param aNodeName Name of the child node to get
     * @return reference to the child node, if found;
     *         <code>null</code> on error.
     */
	public Node GetNode(Node aNode, String aNodeName) {
        Logger.i(TAG, "GetNode()");
		Node ndNode = null;
			
		/* Check for null aNode input */
		if (aNode == null) {
            Logger.e(TAG, "aNode is null!");
			return ndNode;
		}

        /* Check for null node name input */
        if ((aNodeName == null) || (0 == aNodeName.length())) {
            Logger.e(TAG, "Can't get node with given name. Invalid name!");
            return ndNode;
        }

        //get node with the given name
        if (aNodeName.contains(":")) {
            // Each step's prefix is dropped because the XPath has no namespace context. "ns:Item"
            // compiled as is would fail with an unbound prefix; "a:X/b:Y" becomes "X/Y".
            aNodeName = aNodeName.replaceAll("[^/:]+:", "");
        }

        // Evaluate the name as an XPath expression relative to the node
        XPathExpression expr = null;
        try {
            // The name is compiled as an XPath relative to aNode. "Item" selects a child element
            // named Item, and path syntax such as "a/b" also works. An element in a namespace does
            // not match an unprefixed name.
            expr = xPath.compile(aNodeName);
            // NODE yields the first match in document order, or null when nothing matches.
            ndNode = (Node) expr.evaluate(aNode, XPathConstants.NODE);
        } catch (XPathExpressionException e) {
            Logger.e(TAG, "XPathExpressionException: " + e.getMessage());
            return null;
        }

        if (ndNode != null) {
            return ndNode;
        }

        logNodeXml(aNode, "Get Node");
        Logger.e(TAG, "Can't get node with name: " + aNodeName);
        return null;
    }

    /**
     * Get the prefix of the input XML node.
     *
     * @param aNode Input XML Node
     * @return prefix of the node if found;
     *         <code>null</code> on error.
     */
	public String GetPrefix(Node aNode) {
        Logger.i(TAG, "GetPrefix()");
		
		/* Check for null aNode input */
		if (aNode == null) {
            Logger.e(TAG, "aNode is null!");
            return null;
		}
		
		/* Get the name of the node */
		String sName = aNode.getNodeName();
		
		/* Check for empty or null node name */
		if ((null == sName) || (0 == sName.length())) {
            Logger.e(TAG, "Invalid node name!");
            return null;
		}
		Logger.i(TAG, "Node Name is: " + sName);
		
		/* The name has been prefixed also. */
		if(sName.contains(":")) {
			/* Get the Prefix from prefix:Name pair. */
			sName = splitNamePart(sName, 0);
            Logger.i(TAG, "Prefix is: " + sName);
		}
		else {
            Logger.e(TAG, "This node contais no prefix!");
			sName = null;
		}
		return sName;
	}

    /**
     * Get first child node.
     *
     * @param aNode Input XML Node
     * @return reference to the first child node;
     *         <code>null<code> on error.
     */
	public Node GetFirstChild(Node aNode) {
        Logger.i(TAG, "GetFirstChild()");

		Node pChild = null;
		
		/* Check for null aNode input */
		if (aNode == null) {
            Logger.e(TAG, "aNode is null!");
            return null;
		}
		
		/* Check whether node have child nodes */
		if (!aNode.hasChildNodes()) {
            logNodeXml(aNode, "Get First Child");
            Logger.e(TAG, "Can't get child node as node have no child nodes!");
            return null;
		}
        pChild = aNode.getFirstChild();
        return pChild;
    }

    /**
     * Add new attribute to the XML node.
     *
     * @param aNode Input XML Node
     * @param aAttrName Name of the attribute to add
     * @param aAttrValue Value of the attribute to add
     * @return <code>true</code> if added;
     *         <code>false<code> on error.
     */
	public boolean AddAttr(Node aNode, String aAttrName, String aAttrValue) {
        Logger.i(TAG, "AddAttr()");

        // Name and value are logged before validation, so null values appear in the log.
        Logger.i(TAG, "Attribute Name is: " + aAttrName);
        Logger.i(TAG, "Attribute Value is: " + aAttrValue);

		/* Check for null aNode input */
		if (aNode == null) {
            Logger.e(TAG, "aNode is null!");
			return false;
		}
		
		/* Check for empty or null aAttrName */
		if ((aAttrName == null) || (0 == aAttrName.length())) {
            Logger.e(TAG, "aAttrName must not be null or empty!");
			return false;
		}

		/* Check for null aAttrValue */
		if (aAttrValue == null) {
            Logger.e(TAG, "aAttrValue must not be null or empty!");
			return false;
		}

		/* Set the attribute on the element */
		Element aElement = (Element)aNode;
		// setAttribute overwrites an existing attribute of the same name. An empty value is
		// allowed; only null is rejected. aNode must be an Element, or the cast above throws
		// ClassCastException.
		aElement.setAttribute(aAttrName, aAttrValue);
        return true;
    }

    /**
     * Get value of an attribute of the node.
     *
     * @param aNode Input XML Node
     * @param aStrAttrName Name of the attribute to get
     * @return Value of the attribute, if found;
     *         <code>null<code> on error.
     */
	public String GetAttrValue(Node aNode, String aStrAttrName) {
        Logger.i(TAG, "GetAttrValue()");

		String sName = null;
        Logger.i(TAG, "Attribute Name is: " + aStrAttrName);

		/* Check for null aNode input */
		if (aNode == null) {
            Logger.e(TAG, "aNode is null!");
			return sName;
		}
		
		/* Check for empty or null aStrAttrName */
		if ((aStrAttrName == null) || (0 == aStrAttrName.length())) {
            Logger.e(TAG, "aStrAttrName must not be null or empty!");
			return sName;
		}

        Element aElement = (Element)aNode;
        // getAttribute returns "" for a missing attribute, so an absent attribute and an empty one
        // cannot be told apart.
        sName = aElement.getAttribute(aStrAttrName);
        Logger.i(TAG, "Attribute Value is: " + sName);
        return sName;
    }

    /**
     * Remove child node from the node.
     *
     * @param aNode Input XML Node
     * @param aNodeToRemove XML Node to remove
     * @return node that removed;
     *         <code>null<code> on error.
     */
	public Node RemoveNode(Node aNode, Node aNodeToRemove) {
        Logger.i(TAG, "RemoveNode()");

		Node ndRemovedNode=null;
		
		/* Check for null aNode input */
		if (aNode == null) {
            Logger.e(TAG, "aNode is null!");
            return ndRemovedNode;
		}
		
		/* Check for null aNodeToRemove input */
		if (aNodeToRemove == null) {
            Logger.e(TAG, "aNodeToRemove is null!");
			return ndRemovedNode;
		}

        // removeChild throws an uncaught DOMException when aNodeToRemove is not a direct child of
        // aNode.
        ndRemovedNode = aNode.removeChild(aNodeToRemove);
        return ndRemovedNode;
	}
}
