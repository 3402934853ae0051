package com.garletra.android.framework.service;

import com.garletra.android.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XMLDOMDocument class
 */
public class XMLDOMDocument {

    /**
     * Instance Variables
     */
	private static final String TAG = XMLDOMDocument.class.getSimpleName();

    /* Resolves every external entity to empty content, so parsing never loads external resources */
    private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // Only external entities reach this resolver; entities declared inside the document
            // are still expanded. Returning empty content rather than null stops the parser from
            // fetching the system id itself.
            return new InputSource(new StringReader(""));
        }
    };


    /**
     * Constructors
     */
    public XMLDOMDocument() {
        Logger.i(TAG, "XMLDOMDocument()");
    }

    /**
     * Functions
     */

    /**
     * Load the given XML file. Create Document out of it.
     *
     * @param path Path of the XML file to load.
     * @return XML Document object; null on error
     */
	public Document Load(String path) {
        Logger.i(TAG, "Load()");

		// Every failure path returns this null.
		Document XMLDocument = null;
		
		/* Check for empty or null input */
		if ((null == path) || (0 == path.length())) {
            Logger.e(TAG, "Can't load document, invalid path!");
            return XMLDocument;
		}
		
		try	{
			// A relative path resolves against the process working directory. A missing file ends
			// as an IOException and a null return.
			File inputFile = new File(path);

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			// The resolver must be set before parse. Without it, a DOCTYPE naming an external DTD
			// or entity would make the parser open that system id.
			dBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
			XMLDocument = dBuilder.parse(inputFile);
		}
		catch (ParserConfigurationException e) {
            Logger.e(TAG, "ParserConfigurationException: " + e.getMessage());
		}
		catch (SAXException e) {
            Logger.e(TAG, "SAXException: " + e.getMessage());
		}
		catch (IOException e) {
            Logger.e(TAG, "IOException: " + e.getMessage());
		}
		return XMLDocument;
	}

    /**
     * Load the given XML string. Create Document out of it.
     *
     * @param aStrXmlDoc String variable to hold XML file content
     * @return XML Document object; null on error
     */
	public Document LoadXml(String aStrXmlDoc) {
        Logger.i(TAG, "LoadXML()");

		Document XMLDocument = null;
		
		/* Check for empty or null input */
		if ((null == aStrXmlDoc) || (0 == aStrXmlDoc.length())) {
            Logger.e(TAG, "aStrXmlDoc is null or empty!");
			return XMLDocument;
		}
		
		try	{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			dBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);

			// The string is handed over as UTF-8 bytes. A declaration naming another encoding
			// would make the parser read these bytes in that encoding.
			InputStream is = new ByteArrayInputStream(aStrXmlDoc.getBytes("UTF-8"));
			XMLDocument = dBuilder.parse(is);
		}
		catch (ParserConfigurationException e) {
            Logger.e(TAG, "ParserConfigurationException: " + e.getMessage());
		}
		catch (SAXException e) {
            Logger.e(TAG, "SAXException: " + e.getMessage());
		}
		catch (IOException e) {
            Logger.e(TAG, "IOException: " + e.getMessage());
		}
		return XMLDocument;
	}

    /**
     * Get the XML. Dump Document content as String.
     *
     * @return XML String; null on error
     */
	public String GetXML(Document aXMLDocument) {
        Logger.i(TAG, "GetXML()");

		String 		strXMLDoc = null;
		Transformer transformer = null;
		StringWriter writer = null;
		
		/* Check for null aXMLDocument input */
		if (aXMLDocument == null) {
            Logger.e(TAG, "aXMLDocument is null!");
            return strXMLDoc;
		}
		
		try {
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			transformer = transformerFactory.newTransformer();
			// "encoding" is the same key as OutputKeys.ENCODING.
			transformer.setOutputProperty("encoding", "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			writer = new StringWriter();
			transformer.transform(new DOMSource(aXMLDocument), new StreamResult(writer));
            Logger.e(TAG, writer.toString());

            strXMLDoc = writer.toString();
		}
		catch(Exception e) {
            Logger.e(TAG, "Exception: " + e.getMessage());
		}
		return strXMLDoc;
	}

    /**
     * Save the give document to the path.
     *
     * @param aXMLDocument XML Document to save
     * @param aPath Full path to save the XML File
     * @return <code>true</code> if the XML Document is saved;
     *         <code>false</code> on error.
     */
	public boolean Save(Document aXMLDocument, String aPath) {
        Logger.i(TAG, "Save()");

		Transformer transformer = null;
		StringWriter writer = null;
		
		/* Check for null aXMLDocument input */
		if (aXMLDocument == null) {
            Logger.e(TAG, "aXMLDocument is null!");
			return false;
		}

		/* Check for empty or null input */
		if ((null == aPath) || (0 == aPath.length())) {
            Logger.e(TAG, "aPath is null or empty!");
			return false;
		}

		TransformerFactory transformerFactory = null;
		try {
			transformerFactory = TransformerFactory.newInstance();
			transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty("encoding", "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			writer = new StringWriter();
		}
		catch (Exception e) {
            Logger.e(TAG, "" + e.getMessage());
			return false;
		}
		try	{
			// Serializing into memory first means a transform failure returns false before the
			// target file is opened or truncated.
			transformer.transform(new DOMSource(aXMLDocument), new StreamResult(writer));
		}
		catch (TransformerException e) {
            Logger.e(TAG, "" + e.getMessage());
			return false;
		}
		
		/* Write the dumped string into the file */			
		File file = new File(aPath);
		FileWriter fileWriter = null;
		try	{
			// FileWriter creates or truncates the file and writes with the platform default
			// charset.
			fileWriter = new FileWriter(file);
			fileWriter.write(writer.toString());
			// Returning here still runs the finally block, which closes and so flushes the writer.
			// A failure on close is only logged.
			return true;
		}
		catch (IOException ex) {
            Logger.e(TAG, "Cannot read the file:" + ex.getMessage());
		}
		finally	{
			if (null != fileWriter) {
				try	{
					fileWriter.close();
				}
				catch (IOException e) {
                    Logger.e(TAG, "Cannot close the file:" + e.getMessage());
				}
			}
		}

		return false;
	}

    /**
     * Get the reference to root node of XML Document.
     *
     * @param aXMLDocument XML Document to process
     * @return reference to root node if found;
     *         <code>null<code> on error.
     */
	public Node GetRootNode(Document aXMLDocument) {
        Logger.i(TAG, "GetRootNode()");

		/* Check for null mXMLDocument input */
		if (aXMLDocument == null)
		{
            Logger.e(TAG, "mXMLDocument is null!");
			return null;
		}

        // The root element, past any comment or processing instruction before it.
        return aXMLDocument.getDocumentElement();
	}

    /**
     * Initialize the XML Document.
     *
     * @return XML Document;
     *         <code>null<code> on error.
     */
	public Document Initialize() {
        Logger.i(TAG, "Initialize()");

		DocumentBuilderFactory factory;
		DocumentBuilder builder=null;
		Document xmlDoc = null;
		try 
		{
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			// The new document has no root element yet; AddNode adds the single root.
			xmlDoc = builder.newDocument();
		} 
		catch (ParserConfigurationException e) 
		{
            Logger.e(TAG, "Can't initialize document.");
		}
		return xmlDoc;
	}

    /**
     * Add a new node to XML document.
     *
     * @param aXMLDocument XML Document to process
     * @param aNodeName Name of the node to add
     * @return reference to newly added node;
     *         <code>null<code> on error.
     */
	public Node AddNode(Document aXMLDocument, String aNodeName) {
        Logger.i(TAG, "AddNode()");

		Node newNode = null;
		
		/* Check for null aXMLDocument input */
		if (aXMLDocument == null) {
            Logger.e(TAG, "aXMLDocument is null!");
            return newNode;
		}
		
		/* Check for empty or null node name */
		if ((aNodeName == null) || (0 == aNodeName.length())) {
            Logger.e(TAG, "Invalid node name!");
            return newNode;
		}
		
		try	{
			Element newElement = aXMLDocument.createElement(aNodeName);
			// A Document holds at most one element child. A second call on the same document
			// throws DOMException, which is caught below, and null is returned. An invalid name
			// fails the same way in createElement.
			newNode = aXMLDocument.appendChild(newElement);
		}
		catch (Exception e) {
            Logger.e(TAG, e.getMessage());
		}
		return newNode;
	}
}
