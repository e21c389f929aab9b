/*
 * SAX error handler that rethrows recoverable parse errors, so a DocumentBuilder using it stops at
 * the first error instead of continuing. Warnings and fatal errors keep DefaultHandler's
 * behaviour.
 */
package com.dalvetix.emudhraesignaar.views;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlErrorHandler extends DefaultHandler {
    final XmlLoadTask owner;

    public XmlErrorHandler() {
        this(null);
    }

    public XmlErrorHandler(XmlLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public void error(SAXParseException exception) throws SAXException {
        throw exception;
    }
}
