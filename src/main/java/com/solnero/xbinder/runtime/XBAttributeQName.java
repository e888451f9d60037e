/*
 * Attribute whose value is a QName, written as "prefix:local" text. When prefixes are reassigned,
 * both the attribute's own prefix and the prefix inside the QName value are remapped, so the value
 * text matches whatever prefix the mapper chose for that namespace.
 */
package com.solnero.xbinder.runtime;

import javax.xml.namespace.QName;

public class XBAttributeQName extends XBAttributeBase {
	private QName qname;

	public XBAttributeQName(String name, String nsUri, String prefix, QName qname) {
		super(name, nsUri, prefix);
		this.qname = qname;
	}

	@Override
	public void assignNamespacePrefixes(PrefixMapper prefixMapper) {
		super.assignNamespacePrefixes(prefixMapper);

		String oldPrefix = qname.getPrefix();
		String ns = qname.getNamespaceURI();
		// Passes true, whereas the attribute's own prefix in the superclass call was mapped with
		// false.
		String newPrefix = prefixMapper.getPrefix(ns, oldPrefix, true);

		// QName is immutable, so a new one is built, keeping the URI and local part, only when the
		// prefix actually changed.
		if (!newPrefix.equals(oldPrefix)) {
			qname = new QName(ns, qname.getLocalPart(), newPrefix);
		}
	}

	@Override
	public String getValue() {
		String prefix = qname.getPrefix();

		if (!XBValidationException.skipChecks) {
			// For example, prefix "xs" with local part "string" gives "xs:string", and an empty
			// prefix gives just "string".
			if (prefix.length() != 0) {
				StringBuilder sb = new StringBuilder(prefix);
				sb.append(':');
				sb.append(qname.getLocalPart());
				return sb.toString();
			}
			else {
				return qname.getLocalPart();
			}
		}
		else {
			return prefix;
		}
	}
	
	@Override
	public boolean requireEmptyDefaultNs() {
		// True when the QName value carries no namespace URI.
		return qname.getNamespaceURI().length() == 0;
	}
}
