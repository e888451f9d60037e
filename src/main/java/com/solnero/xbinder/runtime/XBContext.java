/*
 * Collects xsi:schemaLocation tokens and an xsi:noNamespaceSchemaLocation value and writes them
 * back as attributes in the XML Schema instance namespace. Values come in through
 * setSchemaLocationFromAttribute and setNoNamespaceSchemaLocation, encodeSchemaLocationAttrs emits
 * them, and clearSchemaLocationAttrs empties both so the object can be reused.
 */
package com.solnero.xbinder.runtime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XBContext {
    /**
     * Flat list of tokens. In schemaLocation these alternate between namespace URI and location,
     * but no pairing is kept or checked here.
     */
    private List schemaLocations = new ArrayList();
    private String noNamespaceSchemaLocation = null;
    
    public void clearSchemaLocationAttrs() {
        schemaLocations.clear();
        noNamespaceSchemaLocation = null;
    }

    /**
     * Add the entries of an xsi:schemaLocation attribute value.
     *
     * @param attrValue
     * the xsi:schemaLocation attribute value
     */
    public void setSchemaLocationFromAttribute(String attrValue) {
        boolean bSkipValidation = XBValidationException.skipChecks;
        // Tokens are appended to what is already stored, so two calls add up; only
        // clearSchemaLocationAttrs removes earlier entries.
        String[] listVal = XBSimpleType.splitList(XBSimpleType.whitespaceCollapse(attrValue));
        int i = 0;

        while (i < listVal.length) {
            String schemaLoc = listVal[i];
            schemaLocations.add(schemaLoc);
            i++;
            
            if (bSkipValidation) {
                break;
            }
        }
    }

    /**
     * Encode the xsi:noNamespaceSchemaLocation and xsi:schemaLocation attributes.
     */
    public void encodeSchemaLocationAttrs(XBXmlEncoder context) {
        boolean bSkipValidation = XBValidationException.skipChecks;
        int totalEntries = 0;
        
        if (!bSkipValidation) {
            if (noNamespaceSchemaLocation != null) {
                totalEntries = noNamespaceSchemaLocation.length();
                
                // An empty string counts as no value, so no attribute is written for it.
                if (totalEntries > 0) {
                    context.encodeAttr("noNamespaceSchemaLocation", "http://www.w3.org/2001/XMLSchema-instance", "xsi", noNamespaceSchemaLocation);
                }
            }   
        }
        
        totalEntries = schemaLocations.size();

        if (totalEntries > 0) {
            StringBuilder sb = new StringBuilder();
            Iterator it = schemaLocations.iterator();
            
            // Joins the tokens with single spaces, so ["urn:a", "a.xsd"] becomes "urn:a a.xsd " at
            // this point.
            while (it.hasNext()) {
                String schemaLocation = (String) it.next();
                sb.append(schemaLocation);
                sb.append(" ");
                
                if (bSkipValidation) {
                    break;
                }
                
                if (!bSkipValidation) {
                    continue;
                }
            }
            
            if (!bSkipValidation) {
                // Drops the trailing space left by the join, giving "urn:a a.xsd".
                sb.setLength(sb.length() - 1);
            }
            context.encodeAttr("schemaLocation", "http://www.w3.org/2001/XMLSchema-instance", "xsi", sb.toString());
        }
    }

    /**
     * Returns the stored list itself, so a caller's changes affect what is later encoded.
     */
    public List getSchemaLocation() {
        return schemaLocations;
    }

    public String getNoNamespaceSchemaLocation() {
        return noNamespaceSchemaLocation;
    }

    public void setNoNamespaceSchemaLocation(String noNamespaceSchemaLocation) {
        this.noNamespaceSchemaLocation = noNamespaceSchemaLocation;
    }
}
