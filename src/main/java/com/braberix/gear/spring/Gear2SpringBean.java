/*
 * Builds a namespace-aware DOM whose root is beans in the Spring beans namespace, then renders
 * each gear through toBean, which calls toValue for every constructor argument and property, and
 * toValue recurses back into toBean for inner gears. The identity set of top-level gears travels
 * down that recursion, so a nested value that is one of those very objects becomes a ref instead
 * of a copy. The finished document is wrapped in Beans.
 */
package com.braberix.gear.spring;

import com.braberix.gear.FactoryGear;
import com.braberix.gear.Gear;
import com.braberix.spring.beans.jaxb.Beans;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Converts gears to a Spring beans document.
 * <p>
 * Each top-level gear becomes a bean with its name as id. Inside a property, argument, list or
 * map, a gear with a reference, or the very gear object of a top-level gear, becomes
 * &lt;ref bean&gt;; any other gear becomes an inner bean. null becomes &lt;null/&gt;, other values
 * &lt;value&gt; text.
 */
public class Gear2SpringBean
{
    private static final Class<?> CLASS = Gear2SpringBean.class;
    private static final String CLASS_NAME = CLASS.getName();

    /** Namespace of Spring beans XML. */
    private static final String BEANS_NS = "http://www.springframework.org/schema/beans";

    /** Returns the beans for the gears, in list order; no gears give an empty &lt;beans&gt;. */
    public Beans convertToBeans(List<Gear> gears) {
        final String method = CLASS_NAME + ".convertToBeans(List<Gear>)";

        Document doc;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            doc = dbf.newDocumentBuilder().newDocument();
        }
        catch (ParserConfigurationException e) {
            // Rethrown unchecked with the cause kept, so callers need not declare
            // ParserConfigurationException.
            throw new IllegalStateException(method + ": " + e, e);
        }
        Element root = doc.createElementNS(BEANS_NS, "beans");
        // Declares the default namespace as an attribute so the unprefixed elements carry it when
        // the document is written out.
        root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns", BEANS_NS);
        doc.appendChild(root);

        if (gears != null) {
            // Membership is by object identity, so only the exact instance listed at top level
            // turns into a ref; a separately built gear with the same name is inlined.
            Set<Gear> topLevel = Collections.newSetFromMap(new IdentityHashMap<>());
            topLevel.addAll(gears);
            for (Gear gear : gears) {
                Element bean = toBean(doc, gear, topLevel);
                // A nameless top-level gear gets no id, and toValue inlines it wherever it is
                // nested, because a ref needs a name.
                if (gear.getName() != null) {
                    bean.setAttribute("id", gear.getName());
                }
                root.appendChild(bean);
            }
        }
        return new Beans(doc);
    }

    private Element toBean(Document doc, Gear gear, Set<Gear> topLevel) {
        Element bean = doc.createElementNS(BEANS_NS, "bean");
        FactoryGear factory = gear.getFactory();
        // A named factory bean replaces the class attribute; with only a method name, class plus
        // factory-method is emitted instead.
        if ((factory != null) && (factory.getName() != null)) {
            bean.setAttribute("factory-bean", factory.getName());
        }
        else if (gear.getType() != null) {
            bean.setAttribute("class", gear.getType());
        }
        // factory-method is set for any factory, with or without a factory bean name.
        if (factory != null) {
            bean.setAttribute("factory-method", factory.getMethod());
        }
        if (gear.getParent() != null) {
            bean.setAttribute("parent", gear.getParent());
        }
        if (gear.getScope() != null) {
            bean.setAttribute("scope", gear.getScope());
        }

        List<Object> args = gear.getArgs();
        // The index is the list position, so argument 0 binds to the first constructor parameter.
        for (int i = 0; i < args.size(); i++) {
            Element arg = doc.createElementNS(BEANS_NS, "constructor-arg");
            arg.setAttribute("index", String.valueOf(i));
            arg.appendChild(toValue(doc, args.get(i), topLevel));
            bean.appendChild(arg);
        }
        // Properties come out in first-set order, since Gear keeps them in a LinkedHashMap.
        for (Map.Entry<String,Object> prop : gear.getProps().entrySet()) {
            Element property = doc.createElementNS(BEANS_NS, "property");
            property.setAttribute("name", prop.getKey());
            property.appendChild(toValue(doc, prop.getValue(), topLevel));
            bean.appendChild(property);
        }
        return bean;
    }

    private Element toValue(Document doc, Object value, Set<Gear> topLevel) {
        if (value == null) {
            return doc.createElementNS(BEANS_NS, "null");
        }
        if (value instanceof Gear) {
            Gear gear = (Gear)value;
            String refName = gear.getReference();
            // An explicit reference wins; otherwise a named top-level gear becomes a ref to its
            // name. For example, a gear named 'p1' that is both in the list and inside another
            // gear's property yields a ref with bean 'p1'.
            if ((refName == null) && (gear.getName() != null) && topLevel.contains(gear)) {
                refName = gear.getName();
            }
            if (refName != null) {
                Element ref = doc.createElementNS(BEANS_NS, "ref");
                ref.setAttribute("bean", refName);
                return ref;
            }
            // Any other gear becomes an inner bean without an id, because only convertToBeans sets
            // ids.
            return toBean(doc, gear, topLevel);
        }
        if (value instanceof List) {
            Element list = doc.createElementNS(BEANS_NS, "list");
            for (Object elem : (List<?>)value) {
                list.appendChild(toValue(doc, elem, topLevel));
            }
            return list;
        }
        if (value instanceof Map) {
            Element map = doc.createElementNS(BEANS_NS, "map");
            for (Map.Entry<?,?> e : ((Map<?,?>)value).entrySet()) {
                Element entry = doc.createElementNS(BEANS_NS, "entry");
                // Keys become text through String.valueOf, so a null key is written as "null";
                // only values may be gears or collections.
                entry.setAttribute("key", String.valueOf(e.getKey()));
                entry.appendChild(toValue(doc, e.getValue(), topLevel));
                map.appendChild(entry);
            }
            return map;
        }
        // Strings, Booleans, Integers and any other object fall through to their toString text.
        Element text = doc.createElementNS(BEANS_NS, "value");
        text.setTextContent(value.toString());
        return text;
    }
}
