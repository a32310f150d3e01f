/*
 * Carries a recharge transaction's fields between Java and SOAP. On input,
 * ExtendedSoapSerializationEnvelope.get picks this class for elements named RechargeBean in its
 * registered namespace and calls the (Object, envelope) constructor, which copies the matching
 * named properties out of a SoapObject. On output, ksoap2 reads getPropertyCount, getPropertyInfo
 * and getProperty by index 0 to 13, so all three must keep the same order of the fourteen fields.
 * setProperty is empty, so values arrive only through that constructor.
 */
package com.galsalix.webServices;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * AttributeContainer and KvmSerializable let ksoap2 read instances as an indexed list of
 * properties when writing requests.
 */
public class RechargeBean extends AttributeContainer
	implements Serializable, KvmSerializable
{
	/**
	 * Each field is matched on input by its exact wire name and written out at its index, 0 to 13,
	 * in declaration order.
	 */
	public String accountNumber;
	/**
	 * The only Integer field: it is parsed from text on input and declared as INTEGER_CLASS on
	 * output; its spelling is the wire property name, so renaming it breaks both directions.
	 */
	public Integer ammount;
	public String dateTime;
	public String imei;
	public String mobileNo;
	public String rechargeType;
	public String region;
	public String serviceProvider;
	public String spResponse;
	public String stdCode;
	public String trxId;
	public String walletId;
	public String appName;
	public String userMobile;
	
	/**
	 * Leaves every field null; getProperty then returns NullSkip for all fourteen indices, so
	 * ksoap2 leaves each element out when writing.
	 */
	public RechargeBean()
	{
	}

	/**
	 * The signature (Object, ExtendedSoapSerializationEnvelope) must stay, because
	 * ExtendedSoapSerializationEnvelope.get finds this constructor by reflection. A null obj
	 * leaves every field null. A container that is not a SoapObject also leaves every field null.
	 * A value that is not an AttributeContainer throws ClassCastException.
	 */
	public RechargeBean(Object obj,
			ExtendedSoapSerializationEnvelope serializationEnvelope)
	{
		if (obj != null)
		{
			AttributeContainer element = (AttributeContainer) obj;

			if(element instanceof SoapObject)
			{
				SoapObject so = (SoapObject) element;
				
				int count = so.getPropertyCount();
				
				// Properties are matched by name, not by position, so their order in the reply
				// does not matter; unknown names are ignored, and a repeated name is overwritten
				// by each later usable value.
				for(int pos = 0; pos < count; pos++)
				{
					PropertyInfo propInfo = so.getPropertyInfo(pos);
					
					// Each branch accepts only an exact SoapPrimitive, read through its text, or
					// an already typed String (Integer for ammount); any other value, such as a
					// nested SoapObject, leaves the field unchanged.
					Object val =  propInfo.getValue();
				
					if (propInfo.name.equals("accountNumber"))
					{
						if(val!=null)
						{
							// getClass().equals does not match subclasses of SoapPrimitive; such
							// values fall through to the String check and are skipped.
							if (val.getClass().equals(SoapPrimitive.class))
							{
								SoapPrimitive j =(SoapPrimitive) val;
								// SoapPrimitive.toString gives the element's text, which is null
								// when the primitive holds no value; the field then keeps its
								// earlier value.
								if(j.toString() != null)
								{
									this.accountNumber = j.toString();
								}
							}
							else if(val instanceof String)
							{
								this.accountNumber = (String)val;
							}
						}
							
					}
					else if (propInfo.name.equals("ammount"))
					{
						if(val!=null)
						{
							if (val.getClass().equals(SoapPrimitive.class))
							{
								SoapPrimitive j =(SoapPrimitive) val;
								if(j.toString() != null)
								{
									// parseInt accepts only a plain decimal int: "250" gives 250,
									// but "250.00", empty text or a value above 2147483647 throws
									// NumberFormatException, which leaves the constructor, so get
									// prints it and returns null.
									this.ammount = Integer.parseInt(j.toString());
								}
							}
							else if(val instanceof Integer)
							{
								// Only an Integer is taken here; a Long, or a String holding a
								// number, is ignored.
								this.ammount = (Integer)val;
							}
						}
							
					}
					else if (propInfo.name.equals("dateTime"))
					{
						if(val!=null)
						{
							if (val.getClass().equals(SoapPrimitive.class))
							{
								SoapPrimitive j =(SoapPrimitive) val;
								if(j.toString() != null)
								{
									this.dateTime = j.toString();
								}
							}
							else if(val instanceof String)
							{
								this.dateTime = (String)val;
							}
						}
							
					}
					else if (propInfo.name.equals("imei"))
					{
						if(val!=null)
						{
							if (val.getClass().equals(SoapPrimitive.class))
							{
								SoapPrimitive j =(SoapPrimitive) val;
								if(j.toString() != null)
								{
									this.imei = j.toString();
								}
							}
							else if(val instanceof String)
							{
								this.imei = (String)val;
							}
						}
							
					}
					else if (propInfo.name.equals("mobileNo"))
					{
						if(val!=null)
						{
							if (val.getClass().equals(SoapPrimitive.class))
							{
								SoapPrimitive j =(SoapPrimitive) val;
								if(j.toString() != null)
								{
									this.mobileNo = j.toString();
								}
							}
							else if(val instanceof String)
							{
								this.mobileNo = (String)val;
							}
						}
							
					}
					else if (propInfo.name.equals("rechargeType"))
					{
						if(val!=null)
						{
							if (val.getClass().equals(SoapPrimitive.class))
							{
								SoapPrimitive j =(SoapPrimitive) val;
								if(j.toString() != null)
								{
									this.rechargeType = j.toString();
								}
							}
							else if(val instanceof String)
							{
								this.rechargeType = (String)val;
							}
						}
							
					}
					else if (propInfo.name.equals("region"))
					{
						if(val!=null)
						{
							if (val.getClass().equals(SoapPrimitive.class))
							{
								SoapPrimitive j =(SoapPrimitive) val;
								if(j.toString() != null)
								{
									this.region = j.toString();
								}
							}
							else if(val instanceof String)
							{
								this.region = (String)val;
							}
						}
							
					}
					else if (propInfo.name.equals("serviceProvider"))
					{
						if(val!=null)
						{
							if (val.getClass().equals(SoapPrimitive.class))
							{
								SoapPrimitive j =(SoapPrimitive) val;
								if(j.toString() != null)
								{
									this.serviceProvider = j.toString();
								}
							}
							else if(val instanceof String)
							{
								this.serviceProvider = (String)val;
							}
						}
							
					}
					else if (propInfo.name.equals("spResponse"))
					{
						if(val!=null)
						{
							if (val.getClass().equals(SoapPrimitive.class))
							{
								SoapPrimitive j =(SoapPrimitive) val;
								if(j.toString() != null)
								{
									this.spResponse = j.toString();
								}
							}
							else if(val instanceof String)
							{
								this.spResponse = (String)val;
							}
						}
							
					}
					else if (propInfo.name.equals("stdCode"))
					{
						if(val!=null)
						{
							if (val.getClass().equals(SoapPrimitive.class))
							{
								SoapPrimitive j =(SoapPrimitive) val;
								if(j.toString() != null)
								{
									this.stdCode = j.toString();
								}
							}
							else if(val instanceof String)
							{
								this.stdCode = (String)val;
							}
						}
							
					}
					else if (propInfo.name.equals("trxId"))
					{
						if(val!=null)
						{
							if (val.getClass().equals(SoapPrimitive.class))
							{
								SoapPrimitive j =(SoapPrimitive) val;
								if(j.toString() != null)
								{
									this.trxId = j.toString();
								}
							}
							else if(val instanceof String)
							{
								this.trxId = (String)val;
							}
						}
							
					}
					else if (propInfo.name.equals("walletId"))
					{
						if(val!=null)
						{
							if (val.getClass().equals(SoapPrimitive.class))
							{
								SoapPrimitive j =(SoapPrimitive) val;
								if(j.toString() != null)
								{
									this.walletId = j.toString();
								}
							}
							else if(val instanceof String)
							{
								this.walletId = (String)val;
							}
						}
							
					}
					else if (propInfo.name.equals("appName"))
					{
						if(val!=null)
						{
							if (val.getClass().equals(SoapPrimitive.class))
							{
								SoapPrimitive j =(SoapPrimitive) val;
								if(j.toString() != null)
								{
									this.appName = j.toString();
								}
							}
							else if(val instanceof String)
							{
								this.appName = (String)val;
							}
						}
							
					}
					else if (propInfo.name.equals("userMobile"))
					{
						if(val!=null)
						{
							if (val.getClass().equals(SoapPrimitive.class))
							{
								SoapPrimitive j =(SoapPrimitive) val;
								if(j.toString() != null)
								{
									this.userMobile = j.toString();
								}
							}
							else if(val instanceof String)
							{
								this.userMobile = (String)val;
							}
						}
							
					}
				}

			}
		}
	}

	@Override
	public Object getProperty(int index)
	{
		// Uses the same index order as getPropertyInfo. A null field yields NullSkip, so the
		// element is left out rather than written as nil, and an index outside 0 to 13 yields
		// null; for example, with only mobileNo set, index 4 returns it and the other thirteen
		// indices return NullSkip.
		return index == 0 ? ((this.accountNumber!=null)?this.accountNumber:SoapPrimitive.NullSkip) :index == 1 ? ((this.ammount!=null)?this.ammount:SoapPrimitive.NullSkip) :index == 2 ? ((this.dateTime!=null)?this.dateTime:SoapPrimitive.NullSkip) :index == 3 ? ((this.imei!=null)?this.imei:SoapPrimitive.NullSkip) :index == 4 ? ((this.mobileNo!=null)?this.mobileNo:SoapPrimitive.NullSkip) :index == 5 ? ((this.rechargeType!=null)?this.rechargeType:SoapPrimitive.NullSkip) :index == 6 ? ((this.region!=null)?this.region:SoapPrimitive.NullSkip) :index == 7 ? ((this.serviceProvider!=null)?this.serviceProvider:SoapPrimitive.NullSkip) :index == 8 ? ((this.spResponse!=null)?this.spResponse:SoapPrimitive.NullSkip) :index == 9 ? ((this.stdCode!=null)?this.stdCode:SoapPrimitive.NullSkip) :index == 10 ? ((this.trxId!=null)?this.trxId:SoapPrimitive.NullSkip) :index == 11 ? ((this.walletId!=null)?this.walletId:SoapPrimitive.NullSkip) :index == 12 ? ((this.appName!=null)?this.appName:SoapPrimitive.NullSkip) :index == 13 ? ((this.userMobile!=null)?this.userMobile:SoapPrimitive.NullSkip) 
		:null;
	}

	@Override
	public int getPropertyCount()
	{
		// Must equal the number of indices handled by getProperty and getPropertyInfo; adding a
		// field means updating all three and the constructor.
		return 14;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable ht, PropertyInfo info)
	{
		// Each index sets the wire name, declared type and namespace used when writing; the
		// separate if blocks leave info unchanged for an index outside 0 to 13.
		if (index == 0)
		{
			// Declared as String, so ExtendedSoapSerializationEnvelope.writeProperty adds no
			// xsi:type label of its own for these values.
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "accountNumber";
			// Every property uses the same namespace as RechargeBean's key in
			// ExtendedSoapSerializationEnvelope.classNames.
			info.namespace= "http://bean.recharge.plutus.appnit.com/xsd";
		}
		if (index == 1)
		{
			// An Integer value matches this declared type exactly, which is the comparison
			// writeProperty makes before adding xsi:type.
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "ammount";
			info.namespace= "http://bean.recharge.plutus.appnit.com/xsd";
		}
		if (index == 2)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "dateTime";
			info.namespace= "http://bean.recharge.plutus.appnit.com/xsd";
		}
		if (index == 3)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "imei";
			info.namespace= "http://bean.recharge.plutus.appnit.com/xsd";
		}
		if (index == 4)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "mobileNo";
			info.namespace= "http://bean.recharge.plutus.appnit.com/xsd";
		}
		if (index == 5)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "rechargeType";
			info.namespace= "http://bean.recharge.plutus.appnit.com/xsd";
		}
		if (index == 6)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "region";
			info.namespace= "http://bean.recharge.plutus.appnit.com/xsd";
		}
		if (index == 7)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "serviceProvider";
			info.namespace= "http://bean.recharge.plutus.appnit.com/xsd";
		}
		if (index == 8)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "spResponse";
			info.namespace= "http://bean.recharge.plutus.appnit.com/xsd";
		}
		if (index == 9)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "stdCode";
			info.namespace= "http://bean.recharge.plutus.appnit.com/xsd";
		}
		if (index == 10)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "trxId";
			info.namespace= "http://bean.recharge.plutus.appnit.com/xsd";
		}
		if (index == 11)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "walletId";
			info.namespace= "http://bean.recharge.plutus.appnit.com/xsd";
		}
		if (index == 12)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "appName";
			info.namespace= "http://bean.recharge.plutus.appnit.com/xsd";
		}
		if (index == 13)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "userMobile";
			info.namespace= "http://bean.recharge.plutus.appnit.com/xsd";
		}
	}

	@Override
	public void setProperty(int index, Object value)
	{
	}

}
