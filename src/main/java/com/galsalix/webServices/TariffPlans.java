package com.galsalix.webServices;

import com.galsalix.model.TariffPlansModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Holds the tariff plans from one response, sorted into one list per plan type. Every list starts
 * empty and is never null.
 */
public class TariffPlans extends AttributeContainer  implements
		Serializable, KvmSerializable {
private static final long serialVersionUID = 1L;
	
	public List<TariffPlansModel> isdPlans=new ArrayList<TariffPlansModel>();
	public List<TariffPlansModel> localPlans=new ArrayList<TariffPlansModel>();
	public List<TariffPlansModel> otherPlans=new ArrayList<TariffPlansModel>();
	public List<TariffPlansModel> smsPlans=new ArrayList<TariffPlansModel>();
	public List<TariffPlansModel> stdPlans=new ArrayList<TariffPlansModel>();
	public List<TariffPlansModel> threeGPlans=new ArrayList<TariffPlansModel>();
	public List<TariffPlansModel> topupPlans=new ArrayList<TariffPlansModel>();
	public List<TariffPlansModel> twoGPlans=new ArrayList<TariffPlansModel>();
	
	
	public TariffPlans() {
	}
	public TariffPlans(Object obj,
			ExtendedSoapSerializationEnvelope envelope) {
		if (obj != null) {
			// obj must be a SoapObject, or this cast throws ClassCastException.
			SoapObject object = (SoapObject) (AttributeContainer) obj;
			int n = object.getPropertyCount();
			for (int i = 0; i < n; i++) {
				// Every child must also be a SoapObject, or this cast throws. A null child is
				// skipped by the check below.
				SoapObject keyPair = (SoapObject) object.getProperty(i);
				// each child carries a "planType" that selects the list it belongs to
				if(keyPair!=null && keyPair.hasProperty("planType")) {
					String planType=((SoapObject) object.getProperty(i)).getProperty("planType").toString();	
					// Matching ignores case, so "ISDPLANS" also lands in isdPlans. A planType
					// outside these eight is dropped. Each list keeps response order, and
					// duplicates are kept.
					if(planType.equalsIgnoreCase("isdPlans")) {
						SoapObject keyPair2 = (SoapObject) object.getProperty(i);
						// This tests the exact class, so an instance of a SoapObject subclass is
						// not added.
						if (keyPair2 != null &&  keyPair2.getClass().equals(SoapObject.class)) {
							TariffPlansModel model=new TariffPlansModel((SoapObject)keyPair2,envelope);
							isdPlans.add(model);
						}
					} else if(planType.equalsIgnoreCase("localPlans")){
						SoapObject keyPair3 = (SoapObject) object.getProperty(i);
						if (keyPair3 != null &&  keyPair3.getClass().equals(SoapObject.class)) {
							TariffPlansModel model=new TariffPlansModel((SoapObject)keyPair3,envelope);
							localPlans.add(model);
						}
					} else if(planType.equalsIgnoreCase("otherPlans")){
						SoapObject keyPair4 = (SoapObject) object.getProperty(i);
						if (keyPair4 != null &&  keyPair4.getClass().equals(SoapObject.class)) {
							TariffPlansModel model=new TariffPlansModel((SoapObject)keyPair4,envelope);
							otherPlans.add(model);
						}
					} else if(planType.equalsIgnoreCase("smsPlans")){
						SoapObject keyPair5 = (SoapObject) object.getProperty(i);
						if (keyPair5 != null &&  keyPair5.getClass().equals(SoapObject.class)) {
							TariffPlansModel model=new TariffPlansModel((SoapObject)keyPair5,envelope);
							smsPlans.add(model);
						}
					} else if(planType.equalsIgnoreCase("stdPlans")){
						SoapObject keyPair6 = (SoapObject) object.getProperty(i);
						if (keyPair6 != null &&  keyPair6.getClass().equals(SoapObject.class)) {
							TariffPlansModel model=new TariffPlansModel((SoapObject)keyPair6,envelope);
							stdPlans.add(model);
						}
					} else if(planType.equalsIgnoreCase("threeGPlans")){
						SoapObject keyPair7 = (SoapObject) object.getProperty(i);
						if (keyPair7 != null &&  keyPair7.getClass().equals(SoapObject.class)) {
							TariffPlansModel model=new TariffPlansModel((SoapObject)keyPair7,envelope);
							threeGPlans.add(model);
						}
					} else if(planType.equalsIgnoreCase("topupPlans")){
						SoapObject keyPair8 = (SoapObject) object.getProperty(i);
						if (keyPair8 != null &&  keyPair8.getClass().equals(SoapObject.class)) {
							TariffPlansModel model=new TariffPlansModel((SoapObject)keyPair8,envelope);
							topupPlans.add(model);
						}
					} else if(planType.equalsIgnoreCase("twoGPlans")){
						SoapObject keyPair9 = (SoapObject) object.getProperty(i);
						if (keyPair9 != null &&  keyPair9.getClass().equals(SoapObject.class)) {
							TariffPlansModel model=new TariffPlansModel((SoapObject)keyPair9,envelope);
							twoGPlans.add(model);
						}
					}
				}	
			}
		}
	}
	/**
	 * Reports no properties, so serializing this object writes none of the plan lists. These four
	 * overrides carry no data back out.
	 */
	@Override
	public Object getProperty(int index) {
		return null;
	}
	@Override
	public int getPropertyCount() {
		return 0;
	}
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		
	}
	@Override
	public void setProperty(int index, Object value) {
		
	}
	
	

}
