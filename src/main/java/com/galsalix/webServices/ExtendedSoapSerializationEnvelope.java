/*
 * Extends the ksoap2 envelope so that SOAP replies can become typed Java objects, and outgoing
 * values get custom xsi:type labels. GetSoapObject turns a kdom element into a SoapObject tree by
 * writing it out and parsing it again. get then builds a Java object by reflection, choosing the
 * class from the static classNames map, which is keyed by namespace and type name. writeProperty
 * uses the same map in reverse to label the objects it writes.
 */
package com.galsalix.webServices;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Vector;

import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ExtendedSoapSerializationEnvelope extends SoapSerializationEnvelope
{
	private static final String TYPE_LABEL = "type";
	protected static final int QNAME_NAMESPACE = 0;

	public ExtendedSoapSerializationEnvelope()
	{
		this(ExtendedSoapSerializationEnvelope.VER11);
	}

	public ExtendedSoapSerializationEnvelope(int version)
	{
		super(version);
		// Types stay implicit, but writeProperty below still adds xsi:type when a value's runtime
		// class differs from its declared type.
		this.implicitTypes = true;
		this.setAddAdornments(false);

		// Maps UUID to the xsd guid type; MarshalFloat is ksoap2's marshal for floating-point
		// values.
		new MarshalGuid().register(this);
		new MarshalFloat().register(this);
	}

	public SoapObject GetExceptionDetail(Element envelope, String customNameSpace, String errorNameElement)
	{
		// Searches only the direct children of envelope, starting at the first; a negative index
		// means no match, and null is returned.
		int index = envelope.indexOf(customNameSpace, errorNameElement, 0);

		if (index >= 0)
		{
			Element errorElement = envelope.getElement(index);
			return GetSoapObject(errorElement);
		}

		return null;
	}

	public Object GetHeader(Element element)
	{
		// A first child that is text marks a simple header, returned as a SoapPrimitive holding
		// that text; anything else is parsed as a structured object.
		if (element.getChildCount() > 0 && element.getText(0) != null)
		{
			return new SoapPrimitive(element.getNamespace(), element.getName(), element.getText(0));
		}

		return GetSoapObject(element);
	}

	public SoapObject GetSoapObject(Element bodyIn)
	{
		SoapObject result = null;

		try
		{
			// The element is written out and parsed again because readSerializable reads from a
			// pull parser, not a kdom tree; any failure prints the trace and returns null.
			XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
			StringWriter sw = new StringWriter();
			serializer.setOutput(sw);
			bodyIn.write(serializer);
			serializer.flush();

			XmlPullParser parser = new KXmlParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(new StringReader(sw.toString()));

			parser.nextTag();

			result = new SoapObject(bodyIn.getNamespace(), bodyIn.getName());

			readSerializable(parser, result);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	// Keys are "namespace^^typeName"
	static HashMap<String, Class> classNames = new HashMap<String, Class>();
	/**
	 * Each class listed here needs a public constructor taking (Object,
	 * ExtendedSoapSerializationEnvelope), because get creates instances by reflection.
	 */
	static
	{
		classNames.put("http://bean.user.plutus.appnit.com/xsd^^User", User.class);
		classNames.put("http://bean.recharge.plutus.appnit.com/xsd^^RechargeBean", RechargeBean.class);
		classNames.put("http://tariff.plutus.appnit.com/xsd^^TariffPlans", TariffPlans.class);
		classNames.put("http://recharge.plutus.appnit.com^^showTransactionResponse", showTransactionResponse.class);
	}

	/**
	 * Calls the (Object, envelope) constructor of clazz, or of the class registered for a
	 * SoapObject's namespace and name; null input or any exception gives null. For example, a
	 * SoapObject named RechargeBean in RechargeBean's registered namespace forms the key
	 * namespace^^RechargeBean and yields a RechargeBean whatever clazz was.
	 */
	public Object get(Object propertyValue, Class clazz)
	{
		Object result = null;

		if (propertyValue == null)
		{
			result = null;
		}
		else
		{
			try
			{
				if (propertyValue instanceof Vector)
				{
					result = clazz.getConstructor(Object.class, ExtendedSoapSerializationEnvelope.class).newInstance(propertyValue, this);
					return result;
				}
				else if (propertyValue instanceof SoapObject)
				{
					if (clazz == SoapObject.class)
					{
						return propertyValue;
					}
					else
					{
						String key = String.format("%s^^%s", ((SoapObject)propertyValue).getNamespace(), ((SoapObject)propertyValue).getName());

						if (classNames.containsKey(key))
						{
							clazz = classNames.get(key);
						}
					}
				}

				result = clazz.getConstructor(Object.class, ExtendedSoapSerializationEnvelope.class).newInstance(propertyValue, this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return result;
	}

	@Override protected void writeProperty(XmlSerializer writer, Object obj, PropertyInfo type) throws IOException
	{
		// Null values are sent as xsi:nil="true" for SOAP 1.2 and later, and as xsi:null="true"
		// for older versions.
		if (obj == null || obj == SoapPrimitive.NullNilElement)
		{
			writer.attribute(this.xsi, version >= VER12 ? "nil" : "null", "true");
		}
		else
		{
			Object[] qName = getInfo(null, obj);

			if (type.multiRef || qName[2] != null)
			{
				super.writeProperty(writer, obj, type);
			}
			else
			{
				// With implicit types on, xsi:type is added only when the runtime class is not the
				// declared type, the value is not a Vector and the declared type is not String.
				if (!this.implicitTypes || (obj.getClass() != type.type && !(obj instanceof Vector) && type.type != String.class))
				{
					String prefix;

					// A non-null result has the classNames key format, so it splits into namespace
					// and type name; getPrefix with true binds a new prefix when the namespace has
					// none.
					String knownObjectFullName = Helper.getKeyByValue(classNames, obj.getClass());

					if (knownObjectFullName != null)
					{
						String[] split = knownObjectFullName.split("\\^\\^");

						prefix = writer.getPrefix(split[QNAME_NAMESPACE], true);
						writer.attribute(this.xsi, ExtendedSoapSerializationEnvelope.TYPE_LABEL, prefix + ":" + split[1]);
					}
					else if (type.type instanceof String)
					{
						prefix = writer.getPrefix(this.xsd, true);

						String typeName = (String) type.type;
						// A declared type name may carry its own namespace as ns^^name; without
						// one, the xsd prefix is used.
						String[] split = typeName.split("\\^\\^");

						if (split.length == 2)
						{
							prefix = writer.getPrefix(split[0], true);
							typeName = split[1];
						}

						writer.attribute(this.xsi, ExtendedSoapSerializationEnvelope.TYPE_LABEL, prefix + ":" + typeName);
					}
					else
					{
						prefix = writer.getPrefix(type.namespace, true);
						writer.attribute(this.xsi, ExtendedSoapSerializationEnvelope.TYPE_LABEL, prefix + ":" + obj.getClass().getSimpleName());
					}
				}

				writeElement(writer, obj, type, qName[3]);
			}
		}
	}
}
