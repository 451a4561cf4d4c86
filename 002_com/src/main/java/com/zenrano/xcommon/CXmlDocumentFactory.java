/*
 * Parses XML from strings, files, byte arrays or DOM nodes with one shared, hardened DOM builder,
 * and reads values out of the resulting trees through one shared XPath object. It also runs XSLT
 * over strings, serializes nodes back to text, and merges, diffs or intersects "flat" lists of
 * keyed entries between trees. The static block must run before any parse: it configures the
 * factories and builds the single builder that every createXMLDoc overload locks on. Most failures
 * are printed and reported as null, -1, 0, false or "" rather than thrown, so callers must check
 * results.
 */
package com.zenrano.xcommon;

import com.zenrano.xcommon.utils.CTextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CXmlDocumentFactory {
	// Normalize an XML string that may start with a UTF-8 BOM before parsing it into an XML document.
	public static String removeBOMIfAnyFromXmlContent(String text) {
		// Text that is null, empty or already starts with '<' is returned unchanged, without
		// trimming.
		if ( text==null || text.length()==0 || text.charAt(0)=='<' ) {
			return text;
		} else {
			Pattern p = Pattern.compile("^([\\W]+)<");
			Matcher m = p.matcher(text.trim());
			return m.replaceFirst("<");
		}
	}

	/**
	 * The one XPath object that every XPath helper below evaluates with.
	 */
	private final static XPath xpath = XPathFactory.newInstance().newXPath();
	private static DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	private static SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
	private static TransformerFactory transformerFactory = TransformerFactory.newInstance();
	private static OutputStreamWriter stderrWriter = null;
	/**
	 * The single parser that all createXMLDoc overloads share. It is null if the static block
	 * could not create it.
	 */
	private static DocumentBuilder builder = null;

	/**
	 * Pairs of feature name and boolean text, parsed with Boolean.parseBoolean and applied to both
	 * the DOM and the SAX factory.
	 */
	private static final String[][] SECURITY_FEATURES = new String[][] {
		{ "http://xml.org/sax/features/external-general-entities", "false" },
		{ "http://xml.org/sax/features/external-parameter-entities", "false" },
		{ "http://apache.org/xml/features/nonvalidating/load-external-dtd", "false" },
		{ XMLConstants.FEATURE_SECURE_PROCESSING, "true" },
	};

	static {
		// Runs once at class load and writes the Java version and the transformer factory's
		// implementation to stderr.
		System.err.println("JAVA               : "+System.getProperty("java.version"));
		System.err.println("transformerFactory : "+transformerFactory);
		// Only the SAX factory is made namespace-aware. It feeds the XSLT input in
		// getTransformedXML.
		saxParserFactory.setNamespaceAware(true);
		for ( String[] featureAndValue : SECURITY_FEATURES ) {
			// Each feature gets its own try for each factory. A parser that rejects one feature is
			// logged and still receives the rest.
			try {
				dbf.setFeature(featureAndValue[0],Boolean.parseBoolean(featureAndValue[1]));
			} catch ( Exception e ) {
				System.err.println("XML parser: couldn't set the security feature "+featureAndValue[0]+" ("+e+")");
			}
			try {
				saxParserFactory.setFeature(featureAndValue[0],Boolean.parseBoolean(featureAndValue[1]));
			} catch ( Exception e ) {
				System.err.println("XML SAX parser: couldn't set the security feature "+featureAndValue[0]+" ("+e+")");
			}
		}
		// XInclude security: disable XInclude processing
		dbf.setXIncludeAware(false);
		saxParserFactory.setXIncludeAware(false);
		try {
			transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		} catch ( Exception e ) {
			System.err.println("XSL transformer: couldn't set the security feature "+XMLConstants.FEATURE_SECURE_PROCESSING+" ("+e+")");
		}
		try {
			// As with the features, each transformer setting is tried on its own, so one rejection
			// does not stop the others.
			transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		} catch ( Exception e ) {
			System.err.println("XSL transformer: couldn't set the attribute "+XMLConstants.ACCESS_EXTERNAL_DTD+" ("+e+")");
		}
		try {
			transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
		} catch ( Exception e ) {
			System.err.println("XSL transformer: couldn't set the attribute "+XMLConstants.ACCESS_EXTERNAL_STYLESHEET+" ("+e+")");
		}
		try {
			// The builder is created only after all features are set, because a DocumentBuilder
			// takes its factory's configuration when it is created.
			builder = dbf.newDocumentBuilder();
			stderrWriter = new OutputStreamWriter(System.err,"UTF-8");
			// The handler writes UTF-8 to stderr with autoflush. It turns errors into
			// SAXExceptions, so parse fails and the overloads below return null.
			builder.setErrorHandler(new CErrorHandler(new PrintWriter(stderrWriter, true))); // parse errors are reported through the handler below
		} catch ( Exception e ) {
			// the builder stays unset
		}
	}

	//--------------------------------------------------------------------------------
	//														XML Document to objects
	//--------------------------------------------------------------------------------
	// Safer: create the XML document from a string and return null if an exception occurs
	public static synchronized Document createXMLDoc(final String xmlString) {
		// Any failure gives null, including a null string, whose StringReader throws. Exceptions
		// print to stderr, while Errors such as OutOfMemoryError print to stdout.
		Document doc = null;

		try {
			StringReader in = new StringReader(xmlString);
			InputSource is = new InputSource(in);

			// The method is already synchronized on the class, and this lock on the shared builder
			// adds exclusion for any other code that locks it. If the builder is null, this throws
			// NullPointerException, which is caught and yields null.
			synchronized(builder) {
				doc = builder.parse(is);
			}
		} catch (Exception ex) {
			System.err.println("create document exception: "+ex.toString());
		}
		catch (Throwable ex) {
			System.out.println("builder.parse: "+ex);
		}
		return doc;
	}


	// Same with a file as input
	public static synchronized Document createXMLDoc(final File xmlFile) {
		Document doc = null;

		try {
			synchronized(builder) {
				// Parsing from the file's URL makes that URL the system id, so parse errors name
				// the file through getParseExceptionInfo.
				doc = builder.parse(xmlFile.toURI().toURL().toString());
			}
		} catch (Exception ex) {
			System.err.println("create document exception: "+ex.toString());
		}
		catch (Throwable ex) {
			System.out.println("builder.parse: "+ex);
		}
		return doc;
	}

	// Same with a node as input: its own document when it is one, else a new document holding a copy of it
	public static synchronized Document createXMLDoc(final Node node) {
		if (node == null) return null;
		// A Document is returned as the same instance, not a copy.
		if (node instanceof Document) return (Document) node;
		Document doc = builder.newDocument();
		// importNode with deep=true copies the whole subtree into the new document. The input node
		// and its own document are left untouched.
		doc.appendChild(doc.importNode(node, true));
		return doc;
	}

	// Same with a byte array as input
	public static synchronized Document createXMLDoc(final byte[] xmlBytes) {
		Document doc = null;

		try {
			synchronized(builder) {
				// The parser detects the byte encoding from the stream itself, for example from a
				// byte order mark or the XML declaration.
				doc = builder.parse(new ByteArrayInputStream(xmlBytes));
			}
		} catch (Exception ex) {
			System.err.println("create document exception: "+ex.toString());
		}
		catch (Throwable ex) {
			System.out.println("builder.parse: "+ex);
		}
		return doc;
	}



	//--------------------------------------------------------------------------------
	//														XPath to NodeList
	//--------------------------------------------------------------------------------
	public static Element getDocumentElement(Document doc) {
		return doc.getDocumentElement();
	}

	public static NodeList getNodeList(Document doc, String tagName) {
		// Matches elements anywhere in the document by tag name, in document order. "*" matches
		// every element.
		return doc.getElementsByTagName(tagName);
	}

	public static Node getNode(Document doc, String tagName) {
		NodeList nodeList = CXmlDocumentFactory.getNodeList(doc, tagName);

		Node node = null;
		// An empty match gives null, otherwise the first element in document order.
		if (nodeList.getLength() > 0) {
			node = nodeList.item(0);
		}
		return node;
	}

	//--------------------------------------------------------------------------------
	//														XPath to Node Object List
	//--------------------------------------------------------------------------------
	public static NodeList getNodeObjListFromXPath(Document doc, String xpathExp) {
		NodeList nodes = null;

		try {
			// Returns null, not an empty list, when the expression is invalid, so callers that
			// call getLength directly will throw on a bad expression.
			nodes = (NodeList) xpath.evaluate(xpathExp, doc, XPathConstants.NODESET);
		}
		catch(XPathExpressionException ex) {
			System.out.println("evaluate: "+xpathExp+" --> "+ex);
		}

		return nodes;
	}

	//--------------------------------------------------------------------------------
	//														XPath to Node Object List
	//--------------------------------------------------------------------------------
	public static NodeList getNodeObjListFromXPath(Node node, String xpathExp) {
		NodeList nodes = null;

		try {
			nodes = (NodeList) xpath.evaluate(xpathExp, node, XPathConstants.NODESET);
		}
		catch(XPathExpressionException ex) {
			System.out.println("evaluate1: "+xpathExp+" --> "+ex);
		}
		catch(Exception ex) {
			// Any other runtime failure during evaluation is also printed and gives null.
			System.out.println("evaluate2: "+xpathExp+" --> "+ex);
		}

		return nodes;
	}

	public static Node getNodeFromXPath(Document doc, String xpathExp) {
		Node node = null;

		try {
			// A NODE result is the first node of the node-set in document order, or null when
			// nothing matches.
			node = (Node) xpath.evaluate(xpathExp, doc, XPathConstants.NODE);
		}
		catch(XPathExpressionException ex) {
			System.out.println("evaluate: "+xpathExp+" --> "+ex);
		}

		return node;
	}

	public static Node getNodeFromXPath(Node doc, String xpathExp) {
		Node node = null;

		try {
			node = (Node) xpath.evaluate(xpathExp, doc, XPathConstants.NODE);
		}
		catch(XPathExpressionException ex) {
			System.out.println("evaluate: "+xpathExp+" --> "+ex);
		}

		return node;
	}

	//--------------------------------------------------------------------------------
	//														get XPath String
	//--------------------------------------------------------------------------------
	// Try to get the data in the node from the XPath expression
	public static String getNodeTextOrCDataContent(Node node, String xpathExp) {
		// A missing node and a node with no usable text both give "".
		Node n = getNodeFromXPath(node, xpathExp);

		if (n == null) {
			// It means the node doesn't exist
			return "";
		}

		NodeList cl = n.getChildNodes();
        
        // Only direct children are scanned, so text inside nested elements is never returned. The
        // value is returned untrimmed, including surrounding whitespace.
        for ( int i = 0 ; i < cl.getLength() ; i++ ){
        	Node cn = cl.item(i);
		
			// Return the content of the CDATA or of the first non-blank text
			if (cn.getNodeType() == Node.CDATA_SECTION_NODE || (cn.getNodeType() == Node.TEXT_NODE && cn.getNodeValue().trim().length() > 0 ) ) {
				return cn.getNodeValue();
			}
		}

		// Nothing found, return an empty string
		return "";
	}

	public static String getNodeTextOrCDataContent(Node node) {
		// Same scan as the overload above, applied to the node itself with no XPath step.
		if ( node == null ) return "";
		NodeList cl = node.getChildNodes();
        for ( int i = 0 ; i < cl.getLength() ; i++ ){
        	Node cn = cl.item(i);
			if ( cn.getNodeType() == Node.CDATA_SECTION_NODE || (cn.getNodeType() == Node.TEXT_NODE && cn.getNodeValue().trim().length() > 0) ) {
				return cn.getNodeValue();
			}
		}
        return "";
	}

	// Try to get the data in the node from the XPath expression
	public static String getNodeStringValueFromXPath(Node node, String xpathExp) {
		String value = null;

		Node n = getNodeFromXPath(node, xpathExp);

		if (n != null) {
			// Reads only the first child. If that child is an element, getNodeValue gives null.
			// Unlike getNodeTextOrCDataContent, a missing node also gives null rather than "".
			n = n.getFirstChild();

			if (n != null) {
				value = n.getNodeValue();
			}
		}

		return value;
	}

	//--------------------------------------------------------------------------------
	//														get XPath Integer
	//--------------------------------------------------------------------------------
	public static int getNodeIntegerValueFromXPath(Node node, String xpathExp) {

		int value = -1;

		try {
			// XPath NUMBER yields NaN for a missing node or non-numeric text, and NaN.intValue()
			// is 0. So -1 appears only when the expression itself is invalid, and "3.9" gives 3.
			Double valueFromXpath = (Double) xpath.evaluate(xpathExp, node, XPathConstants.NUMBER);
			value = valueFromXpath.intValue();

		}
		catch(XPathExpressionException ex) {
			System.out.println("evaluate: "+xpathExp+" --> "+ex);
		}

		return value;
	}

	//--------------------------------------------------------------------------------
	//														Get XPath Double
	//--------------------------------------------------------------------------------
	public static double getNodeDoubleValueFromXPath(Node node, String xpathExp) {

		double value = -1;

		try {

			// A missing node or non-numeric text returns NaN here, not -1.
			value = ((Double) xpath.evaluate(xpathExp, node, XPathConstants.NUMBER)).doubleValue();
		}
		catch(XPathExpressionException ex) {
			System.out.println("evaluate:  "+xpathExp+" --> "+ex);
		}

		return value;
	}

	//--------------------------------------------------------------------------------
	//														get XPath Short
	//--------------------------------------------------------------------------------
	public static short getNodeShortValueFromXPath(Node node, String xpathExp) {

		short value = -1;

		try {

			// The double is narrowed through int, so out-of-range values wrap. For example, 70000
			// becomes 4464, and NaN becomes 0.
			value = ((Double) xpath.evaluate(xpathExp, node, XPathConstants.NUMBER)).shortValue();
		}
		catch(XPathExpressionException ex) {
			System.out.println("evaluate:  "+xpathExp+" --> "+ex);
		}

		return value;
	}

	//--------------------------------------------------------------------------------
	//														get XPath Boolean
	//--------------------------------------------------------------------------------
	// Try to get the data in the node from the XPath expression
	public static boolean getNodeBooleanValueFromXPath(Node node, String xpathExp) {
		boolean value = false;

		try {
			// Boolean.valueOf is true only for "true" in any letter case. "1", "yes" and the "" of
			// a missing node all give false.
			String valueFromXpathExp = (String) xpath.evaluate(xpathExp, node, XPathConstants.STRING);
			value= Boolean.valueOf(valueFromXpathExp);

		}
		catch(XPathExpressionException ex) {
			System.out.println("evaluate:  "+xpathExp+" --> "+ex);
		}
		return value;
	}

	/**
	 * Warnings are only printed. Errors and fatal errors are rethrown as SAXException so that
	 * parsing stops.
	 */
	private static class CErrorHandler extends DefaultHandler {

		private PrintWriter out;

		public CErrorHandler(PrintWriter out) {
			this.out = out;
		}

		/**
		 * Returns a string describing parse exception details
		 */
		private String getParseExceptionInfo(SAXParseException spe) {
			// A document parsed from a string or a stream has no system id, so "null" is printed
			// in its place.
			String systemId = spe.getSystemId();

			if (systemId == null) {
				systemId = "null";
			}

			String info = "URI=" + systemId +
				" Line=" + spe.getLineNumber() +
				": " + spe.getMessage();
			return info;
		}

		// The following methods are standard SAX ErrorHandler methods.
		public void warning(SAXParseException spe) throws SAXException {
			out.println("Warning: " + getParseExceptionInfo(spe));
		}

		/**
		 * Throwing here aborts the parse instead of letting the builder carry on after the error.
		 */
		public void error(SAXParseException spe) throws SAXException {
			String message = "Error: " + getParseExceptionInfo(spe);
			throw new SAXException(message);
		}

		public void fatalError(SAXParseException spe) throws SAXException {
			String message = "Fatal Error: " + getParseExceptionInfo(spe);
			throw new SAXException(message);
		}
	}

	// Transform XML using XSLT
	public static String getTransformedXML(String xmlInputStr, String xslInputStr) {
		try {    
			XMLReader xmlreader;
			SAXSource datasource;
   
			// newSAXParser is called under a lock on the shared factory. Each call gets its own
			// parser and XMLReader.
			synchronized (saxParserFactory) {
				xmlreader= saxParserFactory.newSAXParser().getXMLReader();
			}

			// Wrapping the secured, namespace-aware reader in a SAXSource makes the transformer
			// parse the input with it rather than with its own default parser.
			datasource= new SAXSource(xmlreader, new InputSource(new StringReader(xmlInputStr)));

         // The xsl stylesheet
         StreamSource xslSource = new StreamSource(new StringReader(xslInputStr));

         // Prepare the output
         StringWriter out = new StringWriter();
         StreamResult result = new StreamResult(out);

         // Apply the xsl to the source and write the result to the output
         transformerFactory.newTransformer(xslSource).transform(datasource, result);

         // The result is the whole text written by the stylesheet.
         return out.getBuffer().toString();
     } catch (TransformerConfigurationException e) {
         System.out.println("XSL: Configuration error: " + e.getMessage());
     } catch (TransformerException e) {
         System.out.println("XSL: Transform error: " + e.getMessage());
     } catch (ParserConfigurationException | SAXException e2) {
		 System.out.println("XSL: XML parser error: "+e2.getMessage());
	 }
	 // Configuration, transform and parser failures are printed and give null. Other runtime
	 // exceptions propagate.
	 return null;
}

    
    public static String nodeToString(Node node) {
        return nodeToString(node,false);
    }

	public static String nodeToString(Node node,boolean isHeaderInc) {
		StringWriter sw = new StringWriter();
		try {
			// A fresh factory is created on each call. It is not the shared transformerFactory
			// configured in the static block.
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// Without the header flag, the XML declaration is left out. Output is always indented.
			if ( !isHeaderInc ) t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(node), new StreamResult(sw));
		} catch (TransformerException te) {
			System.out.println("nodeToString Transformer Exception");
		}
		// On a transform error, whatever was already written, possibly nothing, is still returned.
		return sw.toString();
	}

	/**
	 * pEntry must be an element that belongs to a document. Attributes it already has are never
	 * overwritten.
	 */
	public static void addAttributes(Node pEntry, Vector pRequiredAttrNames, Hashtable pAttrValueHash) {
		for ( Enumeration e=pRequiredAttrNames.elements(); e.hasMoreElements(); ) {
			String aName = (String)e.nextElement();

			// The node lookup uses the encoded name, but pAttrValueHash is looked up with the raw
			// name.
			if (pEntry.getAttributes().getNamedItem(CTextUtils.encodeAttributeName(aName)) == null) {
				Attr newAttr = pEntry.getOwnerDocument().createAttribute(CTextUtils.encodeAttributeName(aName));
				// A name with no entry in the hash gets the value "-". Both stored values pass
				// through escapeAttributeString.
				newAttr.setValue(CTextUtils.escapeAttributeString(pAttrValueHash.containsKey(aName) ? (String)pAttrValueHash.get(aName) : "-"));
				pEntry.getAttributes().setNamedItem(newAttr);
			}
		}
	}

	// Builds an XPath string literal for any value, including values holding quote characters
	private static String xpathLiteral(String s) {
		// Picks single quotes, else double quotes, else concat. For example, a'b"c becomes
		// concat('a',"'",'b"c').
		if (s.indexOf('\'') < 0) return "'"+s+"'";
		if (s.indexOf('"') < 0) return "\""+s+"\"";
		return "concat('"+s.replace("'", "',\"'\",'")+"')";
	}


	/////////////////////////////////////////////////////////////
	//												MERGE FUNCTIONS
	/////////////////////////////////////////////////////////////
	// change FlatEntry in pDoc1 by FlatEntry in pDoc2
	// changing : specific object --> complete object is in pDoc2
	public static Node overwriteFlatNodes(Node pDoc1, Node pDoc2, String pFlatTypeName, Vector pAttrNames) {
		Hashtable idHash;
		Hashtable idHash2;
		Vector idVect;
		Node nodeEntry;
		Node nodeEntry2;



		// pDoc1 is never modified. Every replacement happens in this deep clone, which is
		// returned.
		Node ndRetDoc= pDoc1.cloneNode(true);

		// create Keys for Doc1
		idHash= new Hashtable();
		// pFlatTypeName is an XPath expression evaluated relative to the clone.
		NodeList nodLEntry= CXmlDocumentFactory.getNodeObjListFromXPath(ndRetDoc, pFlatTypeName);
		for (int i= 0; i < nodLEntry.getLength(); ++i) {
			nodeEntry= nodLEntry.item(i);
			{
				idVect= new Vector();
				for (Enumeration e= pAttrNames.elements(); e.hasMoreElements();) {
					String attrName= (String)e.nextElement();
					try {
						Node attrNode= nodeEntry.getAttributes().getNamedItem(attrName);
						if (attrNode != null) {
							idVect.add(attrNode.getNodeValue());
						}
					} catch(DOMException ex) {
						ex.printStackTrace();
					}
				}
				// An entry's key is kept only if it has every attribute in pAttrNames. Otherwise
				// the vector is shorter and the entry is skipped.
				if (pAttrNames.size() == idVect.size()) {
					idHash.put(nodeEntry, idVect);
				}
			}
		}

		// create Keys for Doc2
		idHash2= new Hashtable();
		nodLEntry= CXmlDocumentFactory.getNodeObjListFromXPath(pDoc2, pFlatTypeName);
		for (int i=0; i < nodLEntry.getLength(); ++i) {
			nodeEntry= nodLEntry.item(i);
			idVect= new Vector();
			for (Enumeration e= pAttrNames.elements(); e.hasMoreElements();) {
				String attrName= (String)e.nextElement();
				try {
					Node attrNode= nodeEntry.getAttributes().getNamedItem(attrName);
					if (attrNode != null) {
						idVect.add(attrNode.getNodeValue());
					}
				} catch(DOMException ex) {
					ex.printStackTrace();
				}
			}
			// The same rule applies to pDoc2. Entries lacking any key attribute are ignored, and
			// the loop below skips them because get returns null.
			if (pAttrNames.size() == idVect.size()) {
				idHash2.put(nodeEntry, idVect);
			}
		}

		// replace node of doc2 in doc1
		for (int i= 0; i < nodLEntry.getLength(); ++i) {
			nodeEntry= nodLEntry.item(i);
			// idHash2 is keyed by the node object itself, so each pDoc2 entry finds its own key
			// vector.
			idVect= (Vector)idHash2.get(nodeEntry);
			if (idVect == null) {
				continue;
			}

			StringBuffer s1= new StringBuffer();

			for (int j= 0; j < pAttrNames.size(); ++j) {
				String attrName= (String)pAttrNames.get(j);
				String attrCnt= (String)idVect.get(j);

				if (s1.length() > 0) {
					s1.append(" and ");
				}
				// Keys are joined in pAttrNames order. For example, names [id, lang] with values
				// [7, en] give @id='7' and @lang='en'.
				s1.append("@"+attrName+"="+xpathLiteral(attrCnt));
			}

			// Only the first matching entry in the clone is replaced. A pDoc2 entry with no match
			// is dropped, not added.
			nodeEntry2= CXmlDocumentFactory.getNodeFromXPath(ndRetDoc, pFlatTypeName+"["+s1.toString()+"]");

			if (nodeEntry2 != null) {
				// parent
				Node nodeParent= nodeEntry2.getParentNode();
				nodeEntry= nodeEntry.cloneNode(true);
				// The pDoc2 entry is copied, and the copy is moved into the clone's document, so
				// pDoc2 keeps its own node.
				ndRetDoc.getOwnerDocument().adoptNode(nodeEntry);

				// replace
				nodeParent.replaceChild(nodeEntry,nodeEntry2);
			}
		}

		return(ndRetDoc);
	}

	// merge Specific Referentials or flat referentials

	// merge only object (keyName1+keyName2) in Doc2
	public static Node mergeFlatNodes(Node doc1,Node doc2,String flatRef,String keyName1,String keyName2) {
		// doc1 is left unchanged. Missing keys are appended to this clone only.
		Node retNode = doc1.cloneNode(true);
		NodeList nl;

		nl = getNodeObjListFromXPath(doc2,flatRef);
	   for ( int i=0 ; i < nl.getLength() ; i++ ) {
		   try {
				// If either key attribute is missing, getNamedItem returns null. The resulting
				// NullPointerException is caught, "error" is printed, and only that entry is
				// skipped.
				String key1 = nl.item(i).getAttributes().getNamedItem(keyName1).getNodeValue();
				String key2 = nl.item(i).getAttributes().getNamedItem(keyName2).getNodeValue();
				// An entry counts as present only when both keys match in the same clone entry.
				if ( getNodeFromXPath(retNode,flatRef+"[@"+keyName1+"="+xpathLiteral(key1)+" and @"+keyName2+"="+xpathLiteral(key2)+"]") == null ) {
				   // The added element is always named "object" and carries only the key
				   // attributes, whatever flatRef selects. It is appended directly under the
				   // clone's root.
				   Element entry = retNode.getOwnerDocument().createElement("object");
				   entry.setAttribute(keyName1,key1);
				   entry.setAttribute(keyName2,key2);
				   retNode.appendChild(entry);
				}
		   }  catch (DOMException | NullPointerException dexc) {
			  System.err.println("error");
		   }
	   }
	   return(retNode);
	}


	// merge all object (keyName1) in Doc2
	public static Node mergeFlatNodes(Node doc1,Node doc2,String flatRef,String keyName1) {
		Node retNode = doc1.cloneNode(true);
		NodeList nl;

		nl = getNodeObjListFromXPath(doc2,flatRef);
	   for ( int i=0 ; i < nl.getLength() ; i++ ) {
		   try {
				String key1 = nl.item(i).getAttributes().getNamedItem(keyName1).getNodeValue();
				// Same as the two-key overload, but matching is on keyName1 alone. For example, a
				// doc2 entry with key "A" is added only if the clone has no entry with key "A".
				if ( getNodeFromXPath(retNode,flatRef+"[@"+keyName1+"="+xpathLiteral(key1)+"]") == null ) {
				   Element entry = retNode.getOwnerDocument().createElement("object");
				   entry.setAttribute(keyName1,key1);
				   retNode.appendChild(entry);
				}
		   }  catch (DOMException | NullPointerException dexc) {
			  System.err.println("error");
		   }

		}

		return(retNode);
	}

	/// diff

	// diff all flat special nodes in doc1 which has pKeyName in doc2
	public static Node diffFlatNodes(Node pDoc1, Node pDoc2, String pFlatTypeName, String pKeyName) {
		// pDoc1 is untouched. Entries whose key also appears in pDoc2 are removed from this clone.
		Node ndRetDoc = pDoc1.cloneNode(true);

		NodeList nlEntry= getNodeObjListFromXPath(pDoc2,pFlatTypeName);
	   for ( int i=0 ; i < nlEntry.getLength() ; i++ ) {
		   try {
				// Each pDoc2 entry removes at most the first clone entry with the same key. Two
				// pDoc2 entries with key "A" remove two such clone entries.
				Node nodeEntry = getNodeFromXPath(ndRetDoc, pFlatTypeName+"[@"+pKeyName+"="+xpathLiteral(nlEntry.item(i).getAttributes().getNamedItem(pKeyName).getNodeValue())+"]");
				if ( nodeEntry != null ) {
					// removeChild needs the match to be a direct child of the clone. Deeper
					// matches throw DOMException, which is printed as "error" and skipped.
					ndRetDoc.removeChild(nodeEntry);
				}
		   }  catch (DOMException | NullPointerException dexc) {
			  System.err.println("error");
		   }
		}

		return(ndRetDoc);
	}

	// diff specific object in pComDoc which has pKeyName in pDoc1 or in pDoc2
	public static Node diffFlatNodes(Node pComDoc, Node pDoc1, Node pDoc2, String pFlatTypeName, String pKeyName) {
		Node ndRetDoc = pComDoc.cloneNode(true);
		NodeList nlEntry;

		// Keys from pDoc1 are removed first, then keys from pDoc2 in a second pass over the
		// already reduced clone.
		nlEntry = getNodeObjListFromXPath(pDoc1,pFlatTypeName);
	   for ( int i=0 ; i < nlEntry.getLength() ; i++ ) {
		   try {
				Node nodeEntry = getNodeFromXPath(ndRetDoc, pFlatTypeName+"[@"+pKeyName+"="+xpathLiteral(nlEntry.item(i).getAttributes().getNamedItem(pKeyName).getNodeValue())+"]");
				if ( nodeEntry != null ) {
					ndRetDoc.removeChild(nodeEntry);
				}
		   }  catch (DOMException | NullPointerException dexc) {
			  System.err.println("error");
		   }
		}

		nlEntry = getNodeObjListFromXPath(pDoc2,pFlatTypeName);
	   for ( int i=0 ; i < nlEntry.getLength() ; i++ ) {
		   try {
				Node nodeEntry = getNodeFromXPath(ndRetDoc, pFlatTypeName+"[@"+pKeyName+"="+xpathLiteral(nlEntry.item(i).getAttributes().getNamedItem(pKeyName).getNodeValue())+"]");
				if ( nodeEntry != null ) {
					ndRetDoc.removeChild(nodeEntry);
				}
		   }  catch (DOMException | NullPointerException dexc) {
			  System.err.println("error");
		   }
		}

		return(ndRetDoc);
	}


	/// intersection

	// keep in pComDoc the objects found in both pDoc1 and pDoc2 (removing them from pDoc1 and pDoc2)
	// and drop those found in only one of them
	public static Node intersectFlatNodes(Node pComDoc, Node pDoc1, Node pDoc2, String pFlatTypeName, String pKeyName) {
		// The result is a clone of pComDoc, but pDoc1 and pDoc2 are changed in place by this
		// method.
		Node ndRetDoc = pComDoc.cloneNode(true);
		NodeList nlEntry;
		Node nodeEntry2;
		Node nodeEntry3;

		// The loop reads entries from the original pComDoc, not the clone, so removals from the
		// clone do not shift this list.
		nlEntry = getNodeObjListFromXPath(pComDoc,pFlatTypeName);
	   for ( int i=0 ; i < nlEntry.getLength() ; i++ ) {
		   try {
				String keyVal = nlEntry.item(i).getAttributes().getNamedItem(pKeyName).getNodeValue();

				Node nodeEntry1 = getNodeFromXPath(pDoc1, pFlatTypeName+"[@"+pKeyName+"="+xpathLiteral(keyVal)+"]");
				nodeEntry2 = getNodeFromXPath(pDoc2, pFlatTypeName+"[@"+pKeyName+"="+xpathLiteral(keyVal)+"]");
				nodeEntry3 = getNodeFromXPath(ndRetDoc, pFlatTypeName+"[@"+pKeyName+"="+xpathLiteral(keyVal)+"]");

				// A key found in both inputs stays in the result and is removed from both inputs.
				// For example, "A" in pDoc1 and pDoc2 stays, and both lose their "A" entry.
				if ((nodeEntry1 != null) && (nodeEntry2 != null)) {
					pDoc1.removeChild(nodeEntry1);
					pDoc2.removeChild(nodeEntry2);
				} else if ((nodeEntry1 != null) || (nodeEntry2 != null)) {
					// A key found in only one input is removed from the result, and that input
					// keeps it. A key found in neither input is kept.
					ndRetDoc.removeChild(nodeEntry3);
				}
		   }  catch (DOMException | NullPointerException dexc) {
			  System.err.println("error");
		   }
		}

		return(ndRetDoc);
	}


}
