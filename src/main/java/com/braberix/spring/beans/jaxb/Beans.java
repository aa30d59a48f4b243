package com.braberix.spring.beans.jaxb;

import org.w3c.dom.Document;

/**<B>Config</B> - A Spring beans document (root element &lt;beans&gt;).
 */
public class Beans {

	private final Document mDocument;

	public Beans(Document document) {
		// The document is held as given; getDocument() returns that same object.
		mDocument = document;
	}

	public Document getDocument() {
		return mDocument;
	}

}
