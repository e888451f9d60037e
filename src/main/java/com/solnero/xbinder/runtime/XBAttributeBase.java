/*
 * Abstract base for an XML attribute that holds its local name, namespace URI and prefix, with
 * subclasses supplying the value text. A PrefixMapper can reassign the prefix before encoding.
 * printAttributes writes a list of attributes as indented name/value lines.
 */
package com.solnero.xbinder.runtime;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

public abstract class XBAttributeBase {
	private String name;
	private String nsUri;
	private String prefix;

	public XBAttributeBase(String name, String nsUri, String prefix) {
		this.name = name;
		this.nsUri = nsUri;
		this.prefix = prefix;
	}

	public void assignNamespacePrefixes(PrefixMapper prefixMapper) {
		// Replaces the stored prefix with the one the mapper chooses for this namespace, passing
		// the current prefix as the preferred choice.
		prefix = prefixMapper.getPrefix(nsUri, prefix, false);
	}

	public String getName() {
		return name;
	}

	abstract public String getValue();

	public void setName(String name) {
		this.name = name;
	}

	public String getNsUri() {
		return nsUri;
	}

	/**
	 * Every list element must be an XBAttributeBase or the cast fails. Each line has the form
	 * fieldName[name] = value, so fieldName "attrs" with an attribute id of 7 prints attrs[id] =
	 * 7.
	 */
	public static void printAttributes(List attributes, PrintWriter pw,
			String fieldName, int indentLevel) {
		boolean bSkipValidation = XBValidationException.skipChecks;
		Iterator it = attributes.iterator();

		while (it.hasNext()) {
			XBAttributeBase attr = (XBAttributeBase) it.next();
			XBUtil.indent(pw, indentLevel);
			pw.print(fieldName);
			pw.print("[");
			pw.print(attr.getName());
			pw.print("] = ");
			pw.println(attr.getValue());
			
			if (bSkipValidation) {
				break;
			}
		}
	}

	/**
	 * Plain attributes never ask for an empty default namespace; XBAttributeQName overrides this
	 * based on its value.
	 */
	public boolean requireEmptyDefaultNs() {
		return false;
	}

	public void setNsUri(String nsUri) {
		this.nsUri = nsUri;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
}
