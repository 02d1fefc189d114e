/*
 * Parses a message stream into its root element and reads or writes the text of direct child
 * elements. Readers fall back to a default when the child is missing, empty or, for the numeric
 * forms, not parsable; addParam builds children for outgoing documents.
 */
package com.draberia.msurvey.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 报文读写：get 系列取直接子元素的文本，缺少或无法解析时返回默认值。
 */
public class XMLHelper {

	public static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	public static DocumentBuilder builder;

	/** 解析报文，根元素名不是 rootName 或解析失败时返回 null */
	public static Element getRoot(InputStream in, String rootName) {
		try {
			// A new builder is made per call from the shared factory; any parse or I/O error is
			// printed and reported as null, the same as a wrong root name.
			Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
			return rootName.equals(root.getTagName()) ? root : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 第一个名为 name 的直接子元素，没有时返回 null */
	public static Element getSub(Element e, String name) {
		// Only direct children are searched, in document order; deeper descendants with the same
		// name are ignored.
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getNodeName()))
				return (Element) n;
		}
		return null;
	}

	public static String get(Element e, String name) {
		return get(e, name, "");
	}

	public static String get(Element e, String name, String def) {
		Element sub = getSub(e, name);
		// getTextContent joins all text under the child, so nested elements contribute their text
		// too.
		String s = sub == null ? "" : sub.getTextContent();
		return s.length() == 0 ? def : s;
	}

	public static int getI(Element e, String name) {
		return getI(e, name, 0);
	}

	public static int getI(Element e, String name, int def) {
		try {
			// The numeric readers call the two-argument get, so a missing or empty child gives ""
			// and falls to def; whitespace-only text trims to "" and also gives def. Example: " 7
			// " gives 7, "x" gives def.
			return Integer.parseInt(get(e, name).trim());
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	public static long getL(Element e, String name) {
		return getL(e, name, 0);
	}

	public static long getL(Element e, String name, long def) {
		try {
			return Long.parseLong(get(e, name).trim());
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	public static double getD(Element e, String name) {
		return getD(e, name, 0);
	}

	public static double getD(Element e, String name, double def) {
		try {
			return Double.parseDouble(get(e, name).trim());
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	/** 在 parent 下加一个 CDATA 文本的子元素，null 写为空串 */
	public static void addParam(Document doc, Element parent, String key, Object value) {
		Element e = doc.createElement(key);
		// Wrapping in CDATA keeps characters such as < and & as literal text.
		e.appendChild(doc.createCDATASection(value == null ? "" : value.toString()));
		parent.appendChild(e);
	}
}
