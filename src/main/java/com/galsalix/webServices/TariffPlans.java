/*
 * Builds tariff plan lists from a parsed SOAP reply: the second constructor walks each child
 * element of the reply, reads its planType and appends a TariffPlansModel built from that child to
 * one of eight public lists. The lists start empty, so the no-argument constructor and a null
 * reply both yield eight empty lists. The KvmSerializable methods report no properties, so the
 * object takes data in from a response but exposes none of it for writing back out.
 */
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

public class TariffPlans extends AttributeContainer  implements
		Serializable, KvmSerializable {
private static final long serialVersionUID = 1L;
	
	/**
	 * One list per plan category; each is filled only by the parsing constructor, in the order
	 * children appear in the reply, and callers read the lists directly.
	 */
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
			SoapObject object = (SoapObject) obj;
			int n = object.getPropertyCount();
			for (int i = 0; i < n; i++) {
				// Every child is cast to SoapObject, so a reply whose children are primitives
				// would throw ClassCastException here rather than be skipped.
				SoapObject plan = (SoapObject) object.getProperty(i);
				// each child carries a "planType" that selects the list it belongs to
				if(plan!=null && plan.hasProperty("planType")) {
					String planType=plan.getProperty("planType").toString();	
					// Matching ignores case, so a planType of "SMSPLANS" still lands in smsPlans;
					// a planType matching none of the eight names is dropped without error.
					if(planType.equalsIgnoreCase("isdPlans")) {
						// The exact-class test admits plain SoapObject instances only; a subclass
						// of SoapObject fails it and the plan is skipped.
						if (plan.getClass().equals(SoapObject.class)) {
							TariffPlansModel model=new TariffPlansModel(plan,envelope);
							isdPlans.add(model);
						}
					} else if(planType.equalsIgnoreCase("localPlans")){
						if (plan.getClass().equals(SoapObject.class)) {
							TariffPlansModel model=new TariffPlansModel(plan,envelope);
							localPlans.add(model);
						}
					} else if(planType.equalsIgnoreCase("otherPlans")){
						if (plan.getClass().equals(SoapObject.class)) {
							TariffPlansModel model=new TariffPlansModel(plan,envelope);
							otherPlans.add(model);
						}
					} else if(planType.equalsIgnoreCase("smsPlans")){
						if (plan.getClass().equals(SoapObject.class)) {
							TariffPlansModel model=new TariffPlansModel(plan,envelope);
							smsPlans.add(model);
						}
					} else if(planType.equalsIgnoreCase("stdPlans")){
						if (plan.getClass().equals(SoapObject.class)) {
							TariffPlansModel model=new TariffPlansModel(plan,envelope);
							stdPlans.add(model);
						}
					} else if(planType.equalsIgnoreCase("threeGPlans")){
						if (plan.getClass().equals(SoapObject.class)) {
							TariffPlansModel model=new TariffPlansModel(plan,envelope);
							threeGPlans.add(model);
						}
					} else if(planType.equalsIgnoreCase("topupPlans")){
						if (plan.getClass().equals(SoapObject.class)) {
							TariffPlansModel model=new TariffPlansModel(plan,envelope);
							topupPlans.add(model);
						}
					} else if(planType.equalsIgnoreCase("twoGPlans")){
						if (plan.getClass().equals(SoapObject.class)) {
							TariffPlansModel model=new TariffPlansModel(plan,envelope);
							twoGPlans.add(model);
						}
					}
				}	
			}
		}
	}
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
