/*
 * Holds a user's profile and contact details as ten string fields and moves them between that form
 * and SOAP. The parsing constructor reads a reply element's children by name into the fields.
 * getPropertyCount, getProperty and getPropertyInfo together describe the same ten fields by index
 * for ksoap2 when the object is written out. Those three methods share one index order, address at
 * 0 through state at 9, which must stay aligned whenever a field is added, removed or moved.
 * setProperty does nothing, so only the parsing constructor or direct assignment fills an
 * instance.
 */
package com.galsalix.webServices;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class User extends AttributeContainer implements Serializable,
		KvmSerializable {

	/**
	 * All ten fields are null until set; a null field is left out when serialized instead of being
	 * written as an empty element.
	 */
	public String address;
	public String area;
	public String city;
	public String creationDate;
	public String email;
	public String mobile;
	public String name;
	public String password;
	public String pinCode;
	public String state;

	/**
	 * Leaves every field null; callers assign the public fields directly before the object is
	 * serialized.
	 */
	public User() {
	}

	public User(Object obj,
			ExtendedSoapSerializationEnvelope envelope) {
		if (obj != null) {
			// The argument must be an AttributeContainer or this cast throws ClassCastException; a
			// container that is not a SoapObject, such as a SoapPrimitive, passes the cast but
			// leaves every field null.
			AttributeContainer element = (AttributeContainer) obj;
			if (element instanceof SoapObject) {
		        SoapObject so = (SoapObject)element;
		        int count = so.getPropertyCount();
		        // Children are matched by exact, case-sensitive name; unknown names are ignored,
		        // and if a name appears twice the later value wins because each match overwrites
		        // the field.
		        for (int i = 0; i < count; i++) {
		          PropertyInfo propInfo = so.getPropertyInfo(i);
		          Object val = propInfo.getValue();
		          if (propInfo.name.equals("address")) {
		              if (val != null) {
		                // Each field accepts two value shapes: a SoapPrimitive of exactly that
		                // class, whose text is taken through toString, or a plain String. Any
		                // other type, and a null value, leaves the field as it was; the same
		                // pattern repeats for all ten names below.
		                if (val.getClass().equals(SoapPrimitive.class)) {
		                  SoapPrimitive primitive = (SoapPrimitive)val;
		                  // A primitive that carries no text gives a null toString, and the field
		                  // then keeps its prior value instead of being set to null.
		                  if (primitive.toString() != null) {
		                    this.address = primitive.toString();
		                  }
		                } else if (val instanceof String) {
		                  this.address = (String)val;
		                }
		              }
		            } else if (propInfo.name.equals("area")) {
		                if (val != null) {
		                  if (val.getClass().equals(SoapPrimitive.class)) {
		                    SoapPrimitive primitive = (SoapPrimitive)val;
		                    if (primitive.toString() != null) {
		                      this.area = primitive.toString();
		                    }
		                  } else if (val instanceof String) {
		                    this.area = (String)val;
		                  }
		                }
		              } else if (propInfo.name.equals("city")) {
		                  if (val != null) {
		                    if (val.getClass().equals(SoapPrimitive.class)) {
		                      SoapPrimitive primitive = (SoapPrimitive)val;
		                      if (primitive.toString() != null) {
		                        this.city = primitive.toString();
		                      }
		                    } else if (val instanceof String) {
		                      this.city = (String)val;
		                    }
		                  }
		                } else if (propInfo.name.equals("creationDate")) {
		                    if (val != null) {
		                      if (val.getClass().equals(SoapPrimitive.class)) {
		                        SoapPrimitive primitive = (SoapPrimitive)val;
		                        if (primitive.toString() != null) {
		                          this.creationDate = primitive.toString();
		                        }
		                      } else if (val instanceof String) {
		                        this.creationDate = (String)val;
		                      }
		                    }
		                  } else if (propInfo.name.equals("email")) {
		                      if (val != null) {
		                        if (val.getClass().equals(SoapPrimitive.class)) {
		                          SoapPrimitive primitive = (SoapPrimitive)val;
		                          if (primitive.toString() != null) {
		                            this.email = primitive.toString();
		                          }
		                        } else if (val instanceof String) {
		                          this.email = (String)val;
		                        }
		                      }
		                    } else if (propInfo.name.equals("mobile")) {
		                        if (val != null) {
		                          if (val.getClass().equals(SoapPrimitive.class)) {
		                            SoapPrimitive primitive = (SoapPrimitive)val;
		                            if (primitive.toString() != null) {
		                              this.mobile = primitive.toString();
		                            }
		                          } else if (val instanceof String) {
		                            this.mobile = (String)val;
		                          }
		                        }
		                      } else if (propInfo.name.equals("name")) {
		                          if (val != null) {
		                            if (val.getClass().equals(SoapPrimitive.class)) {
		                              SoapPrimitive primitive = (SoapPrimitive)val;
		                              if (primitive.toString() != null) {
		                                this.name = primitive.toString();
		                              }
		                            } else if (val instanceof String) {
		                              this.name = (String)val;
		                            }
		                          }
		                        } else if (propInfo.name.equals("password")) {
		                            if (val != null) {
		                              if (val.getClass().equals(SoapPrimitive.class)) {
		                                SoapPrimitive primitive = (SoapPrimitive)val;
		                                if (primitive.toString() != null) {
		                                  this.password = primitive.toString();
		                                }
		                              } else if (val instanceof String) {
		                                this.password = (String)val;
		                              }
		                            }
		                          } else if (propInfo.name.equals("pinCode")) {
		                              if (val != null) {
		                                if (val.getClass().equals(SoapPrimitive.class)) {
		                                  SoapPrimitive primitive = (SoapPrimitive)val;
		                                  if (primitive.toString() != null) {
		                                    this.pinCode = primitive.toString();
		                                  }
		                                } else if (val instanceof String) {
		                                  this.pinCode = (String)val;
		                                }
		                              }
		                            } else if (propInfo.name.equals("state") &&
		                                val != null) {
		                              if (val.getClass().equals(SoapPrimitive.class)) {
		                                SoapPrimitive primitive = (SoapPrimitive)val;
		                                if (primitive.toString() != null) {
		                                  this.state = primitive.toString();
		                                }
		                              } else if (val instanceof String) {
		                                this.state = (String)val;
		                              }
		          }
		        }
		      }
		}
	}

	@Override
	public Object getAttribute(int index) {
		return super.getAttribute(index);
	}

	@Override
	public Object getProperty(int index) {
		// Index order matches getPropertyInfo: for example index 4 returns email here and is named
		// "email" there, so a mismatch would write one field's value under another field's element
		// name.
		if (index == 0) {
			// SoapPrimitive.NullSkip tells the serializer to omit the element entirely, so an
			// unset address produces no address element rather than an empty or nil one.
			return address != null ? address : SoapPrimitive.NullSkip;
		} else if (index == 1) {
			return area != null ? area : SoapPrimitive.NullSkip;
		} else if (index == 2) {
			return city != null ? city : SoapPrimitive.NullSkip;
		} else if (index == 3) {
			return creationDate != null ? creationDate : SoapPrimitive.NullSkip;
		} else if (index == 4) {
			return email != null ? email : SoapPrimitive.NullSkip;
		} else if (index == 5) {
			return mobile != null ? mobile : SoapPrimitive.NullSkip;
		} else if (index == 6) {
			return name != null ? name : SoapPrimitive.NullSkip;
		} else if (index == 7) {
			return password != null ? password : SoapPrimitive.NullSkip;
		} else if (index == 8) {
			return pinCode != null ? pinCode : SoapPrimitive.NullSkip;
		} else if (index == 9) {
			return state != null ? state : SoapPrimitive.NullSkip;
		}

		// Indices outside 0 to 9 yield null rather than throwing.
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Must equal the number of indices handled in getProperty and getPropertyInfo; a larger
		// value would make the serializer request an index that returns null with an unfilled
		// PropertyInfo.
		return 10;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Each index sets the element name, String as the XML type, and the same namespace for all
		// ten fields; the checks are separate ifs, but at most one matches a given index, and for
		// any other index info is left untouched.
		if (index == 0) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "address";
			info.namespace = "http://bean.user.plutus.appnit.com/xsd";
		}
		if (index == 1) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "area";
			info.namespace = "http://bean.user.plutus.appnit.com/xsd";
		}
		if (index == 2) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "city";
			info.namespace = "http://bean.user.plutus.appnit.com/xsd";
		}
		if (index == 3) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "creationDate";
			info.namespace = "http://bean.user.plutus.appnit.com/xsd";
		}
		if (index == 4) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "email";
			info.namespace = "http://bean.user.plutus.appnit.com/xsd";
		}
		if (index == 5) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "mobile";
			info.namespace = "http://bean.user.plutus.appnit.com/xsd";
		}
		if (index == 6) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "name";
			info.namespace = "http://bean.user.plutus.appnit.com/xsd";
		}
		if (index == 7) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "password";
			info.namespace = "http://bean.user.plutus.appnit.com/xsd";
		}
		if (index == 8) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "pinCode";
			info.namespace = "http://bean.user.plutus.appnit.com/xsd";
		}
		if (index == 9) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "state";
			info.namespace = "http://bean.user.plutus.appnit.com/xsd";
		}

	}

	/**
	 * Ignores the value, so anything that fills a User through the KvmSerializable interface
	 * leaves its fields null.
	 */
	@Override
	public void setProperty(int index, Object value) {

	}

}
