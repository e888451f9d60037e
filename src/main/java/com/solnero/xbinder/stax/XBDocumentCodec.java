package com.solnero.xbinder.stax;

import com.solnero.xbinder.runtime.XBException;

import javax.xml.stream.XMLStreamReader;

/**
 * Document decoder interface for documents using the StAX API.
 */
public interface XBDocumentCodec extends com.solnero.xbinder.runtime.XBDocumentCodec {

    /**
     * Decodes a document.
     * @param reader the XML stream reader
     * @exception XBException on error
     */
    void decodeDocument(XMLStreamReader reader) throws XBException;
}
