/*
 * Represents a list of RechargeBean entries parsed from a SOAP reply, storing them directly as
 * Vector elements so callers iterate it like any list.
 */
package com.galsalix.webServices;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class showTransactionResponse extends Vector<RechargeBean> implements
		Serializable, KvmSerializable {
	public showTransactionResponse() {
	}

	public showTransactionResponse(Object obj,
			ExtendedSoapSerializationEnvelope envelope) {
		if (obj != null) {
			SoapObject response = (SoapObject) obj;
			int size = response.getPropertyCount();
			for (int i0 = 0; i0 < size; i0++) {
				Object soapChild = response.getProperty(i0);
				if (soapChild == null) {
					continue;
				}
				// Only element-like children are converted, with envelope.get building each
				// RechargeBean; primitive and null children are skipped, so the list may be
				// shorter than the reply's child count.
				if (soapChild instanceof AttributeContainer) {
					RechargeBean bean = (RechargeBean) envelope.get(
							(AttributeContainer) soapChild, RechargeBean.class);
					this.add(bean);
				}
			}
		}
	}

	@Override
	public Object getProperty(int index) {
		// A null entry is written as a nil element; an index outside the list throws from
		// Vector.get.
		return this.get(index) != null ? this.get(index)
				: SoapPrimitive.NullNilElement;
	}

	@Override
	public int getPropertyCount() {
		return this.size();
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Same name and type for every index, so each entry serializes as a return element.
		info.name = "return";
		info.type = RechargeBean.class;
		info.namespace = "http://recharge.plutus.appnit.com";
	}

	@Override
	public void setProperty(int index, Object value) {
	}
}
