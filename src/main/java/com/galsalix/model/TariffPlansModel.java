/*
 * Builds one tariff plan from a SOAP response element by copying three named text children into
 * immutable fields. TariffPlansAdapter then shows them as a row, with getters as the only way out.
 */
package com.galsalix.model;

import com.galsalix.webServices.ExtendedSoapSerializationEnvelope;

import java.io.Serializable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * One tariff plan as a plans row shows it: price, validity and description.
 */
public class TariffPlansModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String price;
	private String validity;
	private String description;

	/**
	 * Reads the plan's children by name, as User does: names compare case-sensitively, unknown
	 * names are ignored, and only an exact SoapPrimitive or a String is read.
	 */
	public TariffPlansModel(SoapObject plan, ExtendedSoapSerializationEnvelope envelope) {
		// Walks every child, so when a name appears twice the later value wins.
		int count = plan.getPropertyCount();
		for (int i = 0; i < count; i++) {
			PropertyInfo info = plan.getPropertyInfo(i);
			Object value = info.getValue();
			// The class must be exactly SoapPrimitive, since a subclass fails the equals test; a
			// nested SoapObject or a null value is skipped, leaving that field null.
			if (value == null || !(value.getClass().equals(SoapPrimitive.class) || value instanceof String)) {
				continue;
			}
			// A child with any other name, or a different case such as "Price", sets nothing.
			if (info.name.equals("price")) {
				this.price = value.toString();
			} else if (info.name.equals("validity")) {
				this.validity = value.toString();
			} else if (info.name.equals("description")) {
				this.description = value.toString();
			}
		}
	}

	public String getPrice() {
		return price;
	}

	public String getValidity() {
		return validity;
	}

	public String getDescription() {
		return description;
	}
}
