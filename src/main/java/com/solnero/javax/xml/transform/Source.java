package com.solnero.javax.xml.transform;

/**
 * Holds the system identifier of an XML source.
 */
public interface Source {

    /**
     * Set the system identifier for this Source.
     * <p>
     * The system identifier is optional if the source does not get its data from
     * a URL, but it may still be useful to provide one. The application can use
     * a system identifier, for example, to resolve relative URIs and to include
     * in error messages and warnings.
     *
     * @param systemId The system identifier as a URI string.
     */
    public void setSystemId(String systemId);

    /**
     * Get the system identifier that was set with setSystemId.
     * This method will return null if setSystemId did not return successfully.
     *
     * @return The system identifier that was set with setSystemId, or null
     * if setSystemId was not called.
     */
    public String getSystemId();
}
