/*
 * Wraps one DOM document and answers XPath queries against it. The document is built either by
 * parsing XML text or by turning a JSON value into elements. The constructor sets mDocument to an
 * empty document first, so if the tokenizer or the XML parser throws, the queries run against that
 * empty document and return "" or 0 instead of failing. appendJson creates every element through
 * mDocument, so it can only run after mDocument is assigned. Both getters share one XPath
 * instance, and each logs a bad expression instead of throwing.
 */
package com.veltavo.health.models.parsers;

import com.veltavo.health.managers.LogMgr;

import java.io.StringReader;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A reply read with XPath. JSON is read into the same kind of document: the top-level value is
 * the element "root", an object member becomes an element named after its key (characters not
 * allowed in an element name become '_'), each item of an array becomes one such element (items of
 * a top-level array are "item"; nested arrays are flattened), and a number, string or boolean
 * becomes the element's text. So {"feed":{"item":[{"title":"a"},{"title":"b"}]}} is read with
 * "/root/feed/item[2]/title". Text that cannot be read gives an empty document.
 */
public class XmlDocument {
	/**
	 * Tag used on this class's log lines.
	 */
	private static final String CLASS_TAG = XmlDocument.class.getSimpleName();

	private Document mDocument;
	private final XPath mXPath = XPathFactory.newInstance().newXPath();

	public XmlDocument(String xml) {
		this(xml, false);
	}

	public XmlDocument(String data, boolean isJson) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// Parse errors are thrown and logged below, not also printed by the parser.
			builder.setErrorHandler(new DefaultHandler());
			// This is assigned before either branch, so a failure in the JSON tokenizer or the XML
			// parser leaves an empty document here, not a null one.
			mDocument = builder.newDocument();
			if (isJson) {
				Object value = new JSONTokener(data).nextValue();
				// A DOM document may hold only one root element. Passing the array straight to
				// appendJson would append one "root" element per item, so the array is wrapped as
				// {"item": [...]} first.
				if (value instanceof JSONArray) {
					value = new JSONObject().put("item", value);
				}
				appendJson(mDocument, "root", value);
			} else {
				mDocument = builder.parse(new InputSource(new StringReader(data)));
			}
		} catch (Exception e) {
			LogMgr.warn(CLASS_TAG, "Unreadable document: " + e);
		}
	}

	/**
	 * Adds value under parent as elements called name. An array adds one element per item, all
	 * with that same name, and items of nested arrays go flat under the same parent:
	 * {"a":[1,[2,3]]} gives three <a> elements inside the object's element.
	 */
	private void appendJson(Node parent, String name, Object value) throws JSONException {
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				appendJson(parent, name, array.get(i));
			}
			return;
		}
		// The key "2nd item" becomes "2nd_item" here, then "_2nd_item" below, because an element
		// name may not start with a digit, '.' or '-'. An empty key becomes "_".
		String elementName = name.replaceAll("[^A-Za-z0-9_.-]", "_");
		if (!elementName.matches("[A-Za-z_].*")) {
			elementName = "_" + elementName;
		}
		Element element = mDocument.createElement(elementName);
		parent.appendChild(element);
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				appendJson(element, key, object.get(key));
			}
		} else if (value != JSONObject.NULL) {
			element.setTextContent(value.toString());
		}
	}

	/**
	 * The string value of the expression: the text of the first node matched, "" when none.
	 */
	public String getStringForXPath(String xpath) {
		try {
			return mXPath.evaluate(xpath, mDocument);
		} catch (XPathExpressionException e) {
			LogMgr.warn(CLASS_TAG, "Bad XPath " + xpath + ": " + e);
			return "";
		}
	}

	/**
	 * The number value of the expression (e.g. "count(/feed/item)"), 0 when it is not a number.
	 */
	public int getIntForXPath(String xpath) {
		try {
			// A NUMBER result is a Double. NaN, which a path to non-numeric text gives, becomes 0
			// through intValue, and fractions are truncated toward zero, so 2.7 gives 2.
			return ((Double) mXPath.evaluate(xpath, mDocument, XPathConstants.NUMBER)).intValue();
		} catch (XPathExpressionException e) {
			LogMgr.warn(CLASS_TAG, "Bad XPath " + xpath + ": " + e);
			return 0;
		}
	}
}
