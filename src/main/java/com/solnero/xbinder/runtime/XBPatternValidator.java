/*
 * Checks a string against a list of compiled regular expressions and, once one matches, against an
 * optional chained validator that was passed to the constructor.
 */
package com.solnero.xbinder.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XBPatternValidator {
    List <Pattern> patterns = new ArrayList <Pattern> ();
    XBPatternValidator next;

    public XBPatternValidator () {
    }

    public XBPatternValidator (XBPatternValidator next) {
	this.next = next;
    }
    
    public void addPattern (String regex) {
	patterns.add (Pattern.compile (regex));
    }

    /**
     * Passes when any pattern matches the whole value, because Matcher.matches is used rather than
     * find, and then the next validator in the chain must pass as well; with no patterns added,
     * every value is rejected.
     */
    public void validate (String value)
	throws XBPatternViolation {
	
	boolean skipChecks = XBValidationException.skipChecks;
	for (Pattern p : patterns) {
	    Matcher m = p.matcher (value);
	    if (m.matches ()) {
		if (!skipChecks && next == null)
		    return;
		next.validate (value);
		return;
	    }
	    if (skipChecks)
		break;
	}
	throw new XBPatternViolation 
	    ("'" + value + "' does not match any of the pattern facets");
    }
}
