/*
 * Serializes the DOM held by a Beans object through a JAXP identity Transformer into indented
 * UTF-8 XML on the caller's Writer, and reports transform failures as IOException.
 */
package com.braberix.config.spring.generator;

import com.braberix.spring.beans.jaxb.Beans;

import java.io.IOException;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**<B>Config</B> - Writes Spring beans documents as XML.
 */
public final class SpringConfigGeneratorUtil {

	private static final Class<?> CLASS = SpringConfigGeneratorUtil.class;
	private static final String CLASS_NAME = CLASS.getName();

	private SpringConfigGeneratorUtil() {
	}

	/**
	 * Writes the beans as a UTF-8 XML document.
	 *
	 * @throws IOException if the document cannot be written
	 */
	public static void serializeBeans(Beans beans, Writer writer) throws IOException {
		final String methodTag = CLASS_NAME + ".serializeBeans(Beans, Writer)";
		try {
			// A new Transformer is made on every call, since a Transformer instance must not be
			// shared across threads.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// With a Writer as the target, this only names UTF-8 in the XML declaration; the
			// Writer decides the actual bytes.
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(beans.getDocument()), new StreamResult(writer));
		} catch (TransformerException e) {
			// The method tag prefixes the message, and the cause is kept for the stack trace.
			throw new IOException(methodTag + ": " + e.getMessage(), e);
		}
	}

}
