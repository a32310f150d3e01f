// Stand-in for the ksoap2 library, which this build cannot get: written from its callers in
// com.galsalix.webServices, with only the members they use.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A SOAP envelope: writes bodyOut (a SoapObject) as the request body and reads a reply body into
 * bodyIn, as a SoapObject (element with children), a SoapPrimitive (text) or a SoapFault.
 * Class mappings give the xsi:type written for a value; a Marshal mapping also reads and writes
 * the text of its xsd type.
 */
public class SoapSerializationEnvelope {
    public static final int VER11 = 110;
    public static final int VER12 = 120;

    public final int version;
    public final String env;
    public final String enc;
    public final String xsi = "http://www.w3.org/2001/XMLSchema-instance";
    public final String xsd = "http://www.w3.org/2001/XMLSchema";

    /** The parsed reply body. */
    public Object bodyIn;
    /** The request body. */
    public Object bodyOut;
    /** When set, xsi:type is left out for values whose class is the declared type. */
    protected boolean implicitTypes;
    private boolean addAdornments = true;

    private final Map<Class, String[]> classToQName = new HashMap<Class, String[]>();
    private final Map<Class, Marshal> classToMarshal = new HashMap<Class, Marshal>();
    private final Map<String, Marshal> qNameToMarshal = new HashMap<String, Marshal>();

    public SoapSerializationEnvelope(int version) {
        this.version = version;
        env = version >= VER12 ? "http://www.w3.org/2003/05/soap-envelope" : "http://schemas.xmlsoap.org/soap/envelope/";
        enc = version >= VER12 ? "http://www.w3.org/2003/05/soap-encoding" : "http://schemas.xmlsoap.org/soap/encoding/";
        classToQName.put(String.class, new String[]{xsd, "string"});
        classToQName.put(Integer.class, new String[]{xsd, "int"});
        classToQName.put(Long.class, new String[]{xsd, "long"});
        classToQName.put(Boolean.class, new String[]{xsd, "boolean"});
    }

    /** Adornments: the SOAP-encoding root="1" marker on the request body element. */
    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public void addMapping(String namespace, String name, Class clazz) {
        addMapping(namespace, name, clazz, null);
    }

    public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
        classToQName.put(clazz, new String[]{namespace, name});
        if (marshal != null) {
            classToMarshal.put(clazz, marshal);
            qNameToMarshal.put(namespace + "^^" + name, marshal);
        }
    }

    /**
     * Type info for a value (or, with a null instance, for a declared Class): 0 namespace and
     * 1 name of its xsd type (namespace null when unknown), 2 the item PropertyInfo when it is
     * written as a SOAP-encoded array (a Vector that is not KvmSerializable), 3 its Marshal.
     */
    public Object[] getInfo(Object type, Object instance) {
        if (instance instanceof SoapObject) {
            return new Object[]{((SoapObject) instance).getNamespace(), ((SoapObject) instance).getName(), null, null};
        }
        // A SoapPrimitive instance falls through to its simple class name with no namespace, so no
        // xsi:type is written for it; ksoap2 gives it its own namespace and name.
        Class clazz = instance != null ? instance.getClass() : type instanceof Class ? (Class) type : Object.class;
        String[] qName = classToQName.get(clazz);
        if (qName != null) {
            return new Object[]{qName[0], qName[1], null, classToMarshal.get(clazz)};
        }
        if (instance instanceof Vector && !(instance instanceof KvmSerializable)) {
            PropertyInfo item = new PropertyInfo();
            item.name = "item";
            return new Object[]{enc, "Array", item, null};
        }
        // An unmapped class gets no namespace and so no xsi:type; ksoap2 reports xsd anyType for
        // it.
        return new Object[]{null, clazz.getSimpleName(), null, null};
    }

    /** Writes the whole envelope with the request body. */
    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", xsi);
        writer.setPrefix("d", xsd);
        writer.setPrefix("c", enc);
        writer.setPrefix("v", env);
        writer.startTag(env, "Envelope");
        // No Header element comes before Body here; ksoap2's SoapEnvelope writes v:Header, empty
        // when headerOut is unset.
        writer.startTag(env, "Body");
        // A null bodyOut fails at this cast; ksoap2 allows it and writes an empty Body.
        SoapObject body = (SoapObject) bodyOut;
        writer.startTag(body.getNamespace(), body.getName());
        if (addAdornments) {
            // Only root is added; with adornments on, ksoap2 also writes an id attribute on the
            // body element.
            writer.attribute(enc, "root", "1");
        }
        writeObjectBody(writer, body);
        writer.endTag(body.getNamespace(), body.getName());
        writer.endTag(env, "Body");
        writer.endTag(env, "Envelope");
    }

    /**
     * Writes the attributes and then one element per property of a SoapObject or a
     * KvmSerializable; a NullSkip value is left out.
     */
    protected void writeObjectBody(XmlSerializer writer, Object obj) throws IOException {
        writeAttributes(writer, obj);
        Hashtable properties = new Hashtable();
        int count = obj instanceof SoapObject ? ((SoapObject) obj).getPropertyCount() : ((KvmSerializable) obj).getPropertyCount();
        for (int i = 0; i < count; i++) {
            PropertyInfo info;
            Object value;
            if (obj instanceof SoapObject) {
                info = ((SoapObject) obj).getPropertyInfo(i);
                value = info.getValue();
            } else {
                info = new PropertyInfo();
                ((KvmSerializable) obj).getPropertyInfo(i, properties, info);
                value = ((KvmSerializable) obj).getProperty(i);
            }
            if (value == SoapPrimitive.NullSkip) {
                continue;
            }
            writer.startTag(info.namespace, info.name);
            writeProperty(writer, value, info);
            writer.endTag(info.namespace, info.name);
        }
    }

    private void writeAttributes(XmlSerializer writer, Object obj) throws IOException {
        if (obj instanceof AttributeContainer) {
            AttributeContainer container = (AttributeContainer) obj;
            for (int i = 0; i < container.getAttributeCount(); i++) {
                PropertyInfo attribute = container.getAttributeInfo(i);
                writer.attribute(attribute.namespace, attribute.name, String.valueOf(attribute.getValue()));
            }
        }
    }

    /**
     * Writes the attributes and content of one property element whose start tag is open: xsi:nil
     * (xsi:null before SOAP 1.2) for null, else xsi:type unless implicit types allow leaving it
     * out, then the items of an array or the value itself.
     */
    protected void writeProperty(XmlSerializer writer, Object obj, PropertyInfo type) throws IOException {
        if (obj == null || obj == SoapPrimitive.NullNilElement) {
            writer.attribute(xsi, version >= VER12 ? "nil" : "null", "true");
            return;
        }
        Object[] qName = getInfo(null, obj);
        if (qName[0] != null && (!implicitTypes || obj.getClass() != type.type)) {
            writer.attribute(xsi, "type", writer.getPrefix((String) qName[0], true) + ":" + qName[1]);
        }
        // No arrayType attribute is written for the array; ksoap2 writes c:arrayType with the item
        // type and count.
        if (qName[2] != null) {
            PropertyInfo item = (PropertyInfo) qName[2];
            for (Object element : (Vector) obj) {
                writer.startTag(item.namespace, item.name);
                writeProperty(writer, element, item);
                writer.endTag(item.namespace, item.name);
            }
        } else {
            writeElement(writer, obj, type, qName[3]);
        }
    }

    /** Writes the content of an element: through its Marshal, as nested properties, or as text. */
    protected void writeElement(XmlSerializer writer, Object element, PropertyInfo type, Object marshal) throws IOException {
        if (marshal != null) {
            ((Marshal) marshal).writeInstance(writer, element);
        } else if (element instanceof SoapObject || element instanceof KvmSerializable) {
            writeObjectBody(writer, element);
        } else if (element instanceof SoapPrimitive) {
            writeAttributes(writer, element);
            writer.text(String.valueOf(element));
        } else if (element instanceof String || element instanceof Number || element instanceof Boolean) {
            writer.text(element.toString());
        } else {
            throw new IOException("Cannot serialize " + element.getClass().getName() + " as " + type.name);
        }
    }

    /**
     * Reads a reply envelope (parser with namespace processing on, before the document) and sets
     * bodyIn from the first element in Body: a SoapFault for a Fault, else the element read as
     * any value is, except that an element without children and without text gives an empty
     * SoapObject.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, env, "Envelope");
        parser.nextTag();
        // The reply Header is skipped; ksoap2 keeps its elements in headerIn.
        if (env.equals(parser.getNamespace()) && "Header".equals(parser.getName())) {
            skip(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, env, "Body");
        if (parser.nextTag() == XmlPullParser.END_TAG) {
            return;
        }
        if (env.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
            String code = null;
            String string = null;
            // Only the SOAP 1.1 faultcode and faultstring children are read, so a SOAP 1.2 Fault
            // (Code, Reason) leaves both null; ksoap2 reads that form through SoapFault12.
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                if ("faultcode".equals(parser.getName())) {
                    code = parser.nextText();
                } else if ("faultstring".equals(parser.getName())) {
                    string = parser.nextText();
                } else {
                    skip(parser);
                }
            }
            bodyIn = new SoapFault(code, string);
            return;
        }
        String namespace = parser.getNamespace();
        String name = parser.getName();
        bodyIn = readValue(parser);
        if (bodyIn instanceof SoapPrimitive && bodyIn.toString().trim().length() == 0) {
            bodyIn = new SoapObject(namespace, name);
        }
    }

    /**
     * With the parser on a start tag, adds the element's attributes to obj and each child element
     * to obj as a property (read as readValue does); leaves the parser on the end tag.
     */
    public void readSerializable(XmlPullParser parser, SoapObject obj) throws IOException, XmlPullParserException {
        readAttributes(parser, obj);
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                readProperty(parser, obj);
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
        }
    }

    private void readProperty(XmlPullParser parser, SoapObject obj) throws IOException, XmlPullParserException {
        PropertyInfo property = new PropertyInfo();
        property.name = parser.getName();
        property.namespace = parser.getNamespace();
        property.setValue(readValue(parser));
        obj.addProperty(property);
    }

    /**
     * Reads the element at the parser's start tag: null when marked nil, through a Marshal when
     * its xsi:type has one, a SoapObject when it has child elements, else a SoapPrimitive of its
     * text. Leaves the parser on the end tag.
     */
    private Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        if ("true".equals(parser.getAttributeValue(xsi, "nil")) || "true".equals(parser.getAttributeValue(xsi, "null"))) {
            skip(parser);
            return null;
        }
        String type = parser.getAttributeValue(xsi, "type");
        if (type != null) {
            int colon = type.indexOf(':');
            String typeNamespace = parser.getNamespace(colon < 0 ? null : type.substring(0, colon));
            Marshal marshal = qNameToMarshal.get(typeNamespace + "^^" + type.substring(colon + 1));
            if (marshal != null) {
                return marshal.readInstance(parser, typeNamespace, type.substring(colon + 1), null);
            }
        }
        // Class mappings from addMapping are never used when reading, so a type without a Marshal
        // becomes a SoapObject or SoapPrimitive; ksoap2 creates an instance of the mapped class.
        SoapObject obj = new SoapObject(parser.getNamespace(), parser.getName());
        readAttributes(parser, obj);
        StringBuilder text = new StringBuilder();
        boolean children = false;
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                children = true;
                readProperty(parser, obj);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
        }
        if (children) {
            return obj;
        }
        SoapPrimitive primitive = new SoapPrimitive(obj.getNamespace(), obj.getName(), text.toString());
        for (int i = 0; i < obj.getAttributeCount(); i++) {
            primitive.addAttribute(obj.getAttributeInfo(i));
        }
        return primitive;
    }

    /** Keeps the element's attributes, except the xsi ones (type, nil), which this class reads. */
    private void readAttributes(XmlPullParser parser, AttributeContainer obj) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (!xsi.equals(parser.getAttributeNamespace(i))) {
                PropertyInfo attribute = new PropertyInfo();
                attribute.name = parser.getAttributeName(i);
                attribute.namespace = parser.getAttributeNamespace(i);
                attribute.setValue(parser.getAttributeValue(i));
                obj.addAttribute(attribute);
            }
        }
    }

    /** Moves the parser from a start tag to its matching end tag. */
    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        for (int depth = 1; depth > 0; ) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
        }
    }
}
