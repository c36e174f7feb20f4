package com.dalterex.libs.transport.model;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An XML reply, parsed.
 */
public class XmlResponse extends ApiResponse {
    public Document document;

    /**
     * The document element of document.
     */
    public Element root;
}
