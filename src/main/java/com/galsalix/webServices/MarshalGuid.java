/*
 * Lets ksoap2 read and write UUID values as the xsd guid type. register adds the mapping to an
 * envelope, reading parses the element text with UUID.fromString, and writing emits the UUID's
 * string form.
 */
package com.galsalix.webServices;

import java.io.IOException;
import java.util.UUID;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalGuid implements Marshal
{
	@Override public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected) throws IOException, XmlPullParserException
	{
		// Text that is not a valid UUID makes UUID.fromString throw IllegalArgumentException.
		return UUID.fromString(parser.nextText());
	}

	@Override public void register(SoapSerializationEnvelope cm)
	{
		cm.addMapping(cm.xsd, "guid", UUID.class, this);
	}

	@Override public void writeInstance(XmlSerializer writer, Object obj) throws IOException
	{
		writer.text(obj.toString());
	}
}
