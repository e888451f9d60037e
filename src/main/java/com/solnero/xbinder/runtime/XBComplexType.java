/*
 * Keeps a lazily created list of namespace declarations for a complex type and writes them out
 * either through an XBXmlEncoder or as indented text. addNamespace creates the list on first use,
 * and both output methods return at once while no namespace has been added.
 */
package com.solnero.xbinder.runtime;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the namespace declarations of a complex type.
 */
public class XBComplexType {
    
    int flags;
    
    /**
     * Stays null until the first addNamespace, so types that declare no namespace carry no empty
     * list.
     */
    List namespaces = null;
    
    public XBComplexType() {
        flags = XBUtil.operation(23, 15);
    }

    public void addNamespace(String uri, String prefix) {
        List namespaces = this.namespaces;

        if (!XBValidationException.skipChecks) {
            if (namespaces == null) {
                namespaces = new ArrayList();
                this.namespaces = namespaces;
            }
        }

        // XBXmlNamespace takes the prefix first and the URI second. Duplicates are not filtered,
        // so adding the same pair twice outputs it twice.
        namespaces.add(new XBXmlNamespace(prefix, uri));
    }

    /**
     * Encode the namespaces of this element.
     */
    public void encodeNamespaces(XBXmlEncoder context) {
        boolean bSkipValidation = XBValidationException.skipChecks;
        List namespaces = this.namespaces;

        if (!bSkipValidation) {
            if (namespaces == null) {
                return;
            }
        }

        Iterator it = namespaces.iterator();

        while (it.hasNext()) {
            XBXmlNamespace ns = (XBXmlNamespace) it.next();
            // Declarations are emitted in the order they were added.
            context.encodeNamespace(ns);
            
            if (bSkipValidation) {
                break;
            }
        }
    }

    public void printNamespaces(PrintWriter pw, int level) {
        boolean bSkipValidation = XBValidationException.skipChecks;
        List namespaces = this.namespaces;

        if (!bSkipValidation) {
            if (namespaces == null) {
                return;
            }
        }

        Iterator it = namespaces.iterator();

        while (it.hasNext()) {
            XBXmlNamespace ns = (XBXmlNamespace) it.next();
            XBUtil.indent(pw, level);
            pw.print("xmlns");

            if (!bSkipValidation) {
                // An empty prefix means the default namespace and prints as xmlns=uri. Prefix "a"
                // prints as xmlns:a=uri.
                if (ns.getPrefix().length() != 0) {
                    pw.print(":");
                    pw.print(ns.getPrefix());
                }
    
                pw.print("=");
                pw.println(ns.getURI());
            }
            
            if (bSkipValidation) {
                break;
            }
        }
    }
}
