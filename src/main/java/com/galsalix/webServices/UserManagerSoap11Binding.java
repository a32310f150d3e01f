/*
 * Calls a SOAP 1.1 user-account service (sign-up, sign-in, OTP checks, password, profile and
 * payment-URL operations) through ksoap2, with blocking and AsyncTask variants. Each blocking
 * operation passes an anonymous IWcfMethod to execute, which builds a transport with
 * createTransport, takes the request envelope from CreateSoapEnvelope, sends it, and gives the
 * reply body to ProcessResult. The transport step writes the shared httpHeaders field and the send
 * step reads it, so the two must run in that order for every call. Each Async variant wraps the
 * blocking call in executeAsync, which reports start and finish through the IServiceEvents
 * callback.
 */
package com.galsalix.webServices;

import android.content.Context;
import android.os.AsyncTask;

import com.appnit.go2pay.zen.R;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.ksoap2.transport.Transport;
import org.xmlpull.v1.XmlPullParserException;

public class UserManagerSoap11Binding {

    /**
     * Needed by createTransport on every call to read the APPNAME header value from resources, so
     * a null context makes every operation fail.
     */
    private Context context;

    /**
     * Endpoint address, taken from the go2pay.usermanager.url system property when it is set and
     * otherwise from the built-in default; the three- and four-argument constructors replace it.
     */
    String url = System.getProperty("go2pay.usermanager.url", "https://payments.example/MPRService/services/UserManager.UserManagerHttpsSoap11Endpoint/");

    /**
     * Connect and read timeout handed to the ksoap2 transport, in milliseconds, so the default
     * 60000 is one minute.
     */
    int timeOut = 60000;

    /**
     * Copied into the transport's debug flag before each request in execute.
     */
    public boolean enableLogging;

    /**
     * Receives Starting and Completed from executeAsync; it stays null with the one-argument
     * constructor, so only the blocking methods work there.
     */
    IServiceEvents callback;
    /**
     * Rebuilt by every createTransport call and read by sendRequest, so one instance shared by
     * concurrent calls shares this list too.
     */
    public List<HeaderProperty> httpHeaders;

    /**
     * Leaves callback null and keeps the default url and timeOut, which suits callers that use
     * only the blocking methods.
     */
    public UserManagerSoap11Binding(Context context) {

        this.context = context;
    }

    public UserManagerSoap11Binding(Context context, IServiceEvents callback) {

        this.context = context;
        this.callback = callback;
    }

    /**
     * A url given here must carry a scheme, because createTransport calls getScheme on it and a
     * missing scheme fails there.
     */
    public UserManagerSoap11Binding(Context context, IServiceEvents callback, String url) {

        this.context = context;
        this.callback = callback;
        this.url = url;
    }

    /**
     * Sets every configurable field; timeOut is in milliseconds, as with the default.
     */
    public UserManagerSoap11Binding(Context context, IServiceEvents callback, String url, int timeOut) {

        this.context = context;
        this.callback = callback;
        this.url = url;
        this.timeOut = timeOut;
    }

    /**
     * Every request uses SOAP 1.1 (VER11); a subclass can override this to supply another
     * envelope.
     */
    protected ExtendedSoapSerializationEnvelope createEnvelope() {
        return new ExtendedSoapSerializationEnvelope(ExtendedSoapSerializationEnvelope.VER11);
    }

    /**
     * The soapAction argument plays no part in building the transport. Any exception reaches the
     * caller unchanged through sneakyThrow.
     */
    protected Transport createTransport(String soapAction) {
        HttpTransportSE httpTransport = null;
        try {
            // A new list is built for each call, so the single APPNAME header is never sent twice
            // even when one instance makes many requests.
            httpHeaders = new ArrayList();
            httpHeaders.add(new HeaderProperty("APPNAME", context.getString(R.string.oem_pg_appname)));

            // URI parsing splits the address so that the HTTPS branch can pass host, port and path
            // separately; a malformed address raises URISyntaxException here, which sneakyThrow
            // rethrows.
            URI uri = new URI(url);
            if (uri.getScheme().equalsIgnoreCase("https")) {
                int port = (uri.getPort() > 0) ? uri.getPort() : 443;
                // Any query part of the address is dropped here, since only host, port and path
                // are passed on; other schemes pass the whole address string unchanged.
                httpTransport = new HttpsTransportSE(uri.getHost(), port, uri.getPath(), timeOut);
            } else
                httpTransport = new HttpTransportSE(url, timeOut);
        } catch (Exception e) {
            // Rethrows the original exception, checked or not, without wrapping it, so callers see
            // URISyntaxException or NullPointerException themselves.
            throw sneakyThrow(e);
        }

        return httpTransport;
    }

    /**
     * Sends the request with the header list that createTransport just built; execute ignores the
     * returned list and reads the reply from the envelope instead.
     */
    protected List sendRequest(String soapAction, ExtendedSoapSerializationEnvelope envelope, Transport transport) throws IOException, XmlPullParserException {

        return transport.call(soapAction, envelope, httpHeaders);
    }

    /**
     * Keeps only the fault string as the message of a plain Exception, so fault code and detail do
     * not reach the caller.
     */
    Exception convertToException(SoapFault fault, ExtendedSoapSerializationEnvelope envelope) {

        return new Exception(fault.faultstring);
    }

    /**
     * Runs one round trip: transport, envelope, send, then fault check or result mapping; every
     * failure, including the Exception built from a SOAP fault, leaves through sneakyThrow
     * unchanged and undeclared.
     */
    protected Object execute(IWcfMethod caller, String soapAction) {

        try {
            // Must come before sendRequest, because this call fills the httpHeaders list that
            // sendRequest passes to the transport.
            Transport httpTransport = createTransport(soapAction);
            httpTransport.debug = enableLogging;
            // The envelope is built fresh for each call, so one envelope is never reused across
            // requests.
            ExtendedSoapSerializationEnvelope envelope = caller.CreateSoapEnvelope();
            try {
                // The reply is parsed into the envelope, so the body is read from envelope.bodyIn
                // below rather than from this call's return value.
                sendRequest(soapAction, envelope, httpTransport);
            } finally {
                if (httpTransport.debug) {
                    if (httpTransport.responseDump != null) {

                    }
                }
            }

            // bodyIn holds either the parsed response element or a SoapFault when the server
            // answered with a fault.
            Object response = envelope.bodyIn;
            // Faults are turned into exceptions here, so ProcessResult only ever sees a non-fault
            // body.
            if (response instanceof SoapFault)
                throw convertToException((SoapFault) response, envelope);
            else
                return caller.ProcessResult(envelope, response);
        } catch (Throwable e) {
            // Catches Throwable so that errors as well as checked exceptions leave unchanged;
            // sneakyThrow always throws, and the throw keyword only satisfies flow analysis.
            throw sneakyThrow(e);
        }
    }

    /**
     * Finds the element named resultName in a reply and converts it with the envelope's get to
     * instanceClass; a missing match or a null value yields null rather than an error.
     */
    Object getResult(Class instanceClass, Object source, String resultName, ExtendedSoapSerializationEnvelope __envelope) {

        if (source == null)
            return null;

        // A primitive counts only when its own element name is resultName; for example a primitive
        // named "status" searched for as "return" gives null.
        if (source instanceof SoapPrimitive) {
            SoapPrimitive soap = (SoapPrimitive) source;

            if (soap.getName().equals(resultName)) {
                return __envelope.get(source, instanceClass);
            }

            return null;
        } else {
            // Any source that is neither null nor a SoapPrimitive is cast to SoapObject, so
            // another type fails here with ClassCastException.
            SoapObject soap = (SoapObject) source;
            // A child property named resultName is preferred; its value is converted, not the
            // wrapping object.
            if (soap.hasProperty(resultName)) {
                Object j = soap.getProperty(resultName);
                if (j == null)
                    return null;

                return __envelope.get(j, instanceClass);
            } else if (soap.getName().equals(resultName)) {
                return __envelope.get(source, instanceClass);
            }

            return null;
        }
    }

    /**
     * Runs caller.Func on AsyncTask's background thread and reports to callback on the main
     * thread; exceptions are returned inside the OperationResult rather than thrown, and callback
     * must be non-null.
     */
    protected <T> AsyncTask<Void, Void, OperationResult<T>> executeAsync(Functions.IFunc<T> caller) {

        AsyncTask<Void, Void, OperationResult<T>> task = new AsyncTask<Void, Void, OperationResult<T>>() {
            @Override
            protected OperationResult<T> doInBackground(Void... voids) {
                // Exactly one of Result or Exception is set: Result when Func returns, Exception
                // when it throws.
                OperationResult<T> res = new OperationResult<T>();

                try {
                    res.Result = caller.Func();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Exceptions rethrown by sneakyThrow, including IOException and
                    // XmlPullParserException, land here too, since they are all Exception
                    // subclasses; Errors are not caught.
                    res.Exception = ex;
                }

                return res;
            }

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before doInBackground starts, so listeners can show
                // progress.
                callback.Starting();
            }

            @Override
            protected void onPostExecute(OperationResult<T> res) {
                // Runs on the main thread with the finished result, whether it holds a value or an
                // exception.
                callback.Completed(res);
            }
        };

        // Starts a new task on each call and returns that same task, which callers can use to
        // cancel or wait on it; per AsyncTask rules this must be called from the main thread.
        return task.execute();
    }

    /**
     * Sends email, oldPassword and newPassword and returns the "return" element as a Boolean, or
     * null when that element is neither a primitive nor a Boolean.
     */
    public Boolean changePassword(final String email, final String oldPassword, final String newPassword) {

        return (Boolean) execute(new IWcfMethod() {

            @Override
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                // The namespace and element name here must match the service contract; the same
                // namespace is repeated on every parameter below.
                SoapObject __soapReq = new SoapObject("http://user.plutus.appnit.com", "changePassword");
                __envelope.setOutputSoapObject(__soapReq);
                PropertyInfo __emailPI = new PropertyInfo();
                __emailPI.setNamespace("http://user.plutus.appnit.com");
                __emailPI.setName("email");
                __emailPI.setType(PropertyInfo.STRING_CLASS);
                // A null argument is sent as SoapPrimitive.NullSkip rather than as null; every
                // operation below treats its parameters the same way.
                __emailPI.setValue(email != null ? email : SoapPrimitive.NullSkip);
                __soapReq.addProperty(__emailPI);
                PropertyInfo __oldPasswordPI = new PropertyInfo();
                __oldPasswordPI.setNamespace("http://user.plutus.appnit.com");
                __oldPasswordPI.setName("oldPassword");
                __oldPasswordPI.setType(PropertyInfo.STRING_CLASS);
                __oldPasswordPI.setValue(oldPassword != null ? oldPassword : SoapPrimitive.NullSkip);
                __soapReq.addProperty(__oldPasswordPI);
                PropertyInfo __newPasswordPI = new PropertyInfo();
                __newPasswordPI.setNamespace("http://user.plutus.appnit.com");
                __newPasswordPI.setName("newPassword");
                __newPasswordPI.setType(PropertyInfo.STRING_CLASS);
                __newPasswordPI.setValue(newPassword != null ? newPassword : SoapPrimitive.NullSkip);
                __soapReq.addProperty(__newPasswordPI);

                return __envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope __envelope, Object __result) {
                // Casting to SoapObject assumes the body is an element with children; a primitive
                // body would throw ClassCastException, which execute rethrows.
                SoapObject __soapResult = (SoapObject) __result;
                Boolean __retBoolean;
                Object j = __soapResult.getProperty("return");
                // The exact-class test matches only SoapPrimitive itself, not subclasses, which
                // fall through to the Boolean check.
                if (j != null && j.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive __soapPrimitive = (SoapPrimitive) __soapResult.getProperty("return");
                    // The Boolean(String) constructor yields true only for "true" in any case, so
                    // "TRUE" gives true while "1" or "yes" give false.
                    __retBoolean = new Boolean(__soapPrimitive.toString());
                } else if (j != null && j instanceof Boolean) {
                    __retBoolean = (Boolean) j;
                } else
                    __retBoolean = null;

                return __retBoolean;
            }
        }, "urn:changePassword");
    }

    /**
     * Same call as changePassword on a background thread; the outcome arrives through
     * callback.Completed.
     */
    public AsyncTask<Void, Void, OperationResult<Boolean>> changePasswordAsync(final String email, final String oldPassword, final String newPassword) {

        return executeAsync(new Functions.IFunc<Boolean>() {
            @Override
            public Boolean Func() {
                return changePassword(email, oldPassword, newPassword);
            }
        });
    }

    /**
     * Sends only the email and returns the "return" element's text, the String value itself, or
     * null.
     */
    public String forgetPassword(final String email) {

        return (String) execute(new IWcfMethod() {

            @Override
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                SoapObject __soapReq = new SoapObject("http://user.plutus.appnit.com", "forgetPassword");
                __envelope.setOutputSoapObject(__soapReq);
                PropertyInfo __emailPI = new PropertyInfo();
                __emailPI.setNamespace("http://user.plutus.appnit.com");
                __emailPI.setName("email");
                __emailPI.setType(PropertyInfo.STRING_CLASS);
                __emailPI.setValue(email != null ? email : SoapPrimitive.NullSkip);
                __soapReq.addProperty(__emailPI);

                return __envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope __envelope, Object __result) {
                SoapObject __soapResult = (SoapObject) __result;
                String __return;
                Object j = __soapResult.getProperty("return");
                // A primitive's text comes from toString; a value already converted to String is
                // used directly; anything else becomes null.
                if (j != null && j.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive __soapPrimitive = (SoapPrimitive) __soapResult.getProperty("return");
                    __return = __soapPrimitive.toString();
                } else if (j != null && j instanceof String) {
                    __return = (String) j;
                } else
                    __return = null;

                return __return;
            }
        }, "urn:forgetPassword");
    }

    /**
     * Background version of forgetPassword; the result or the exception arrives through
     * callback.Completed.
     */
    public AsyncTask<Void, Void, OperationResult<String>> forgetPasswordAsync(final String email) {

        return executeAsync(new Functions.IFunc<String>() {
            @Override
            public String Func() {
                return forgetPassword(email);
            }
        });
    }

    /**
     * Sends userid and returns the "return" element as text, or null when it is neither a
     * primitive nor a String.
     */
    public String getProfilePic(final String userid) {

        return (String) execute(new IWcfMethod() {

            @Override
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                SoapObject __soapReq = new SoapObject("http://user.plutus.appnit.com", "getProfilePic");
                __envelope.setOutputSoapObject(__soapReq);
                PropertyInfo __useridPI = new PropertyInfo();
                __useridPI.setNamespace("http://user.plutus.appnit.com");
                __useridPI.setName("userid");
                __useridPI.setType(PropertyInfo.STRING_CLASS);
                __useridPI.setValue(userid != null ? userid : SoapPrimitive.NullSkip);
                __soapReq.addProperty(__useridPI);

                return __envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope __envelope, Object __result) {
                SoapObject __soapResult = (SoapObject) __result;
                String __return;
                Object j = __soapResult.getProperty("return");
                if (j != null && j.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive __soapPrimitive = (SoapPrimitive) __soapResult.getProperty("return");
                    __return = __soapPrimitive.toString();
                } else if (j != null && j instanceof String) {
                    __return = (String) j;
                } else
                    __return = null;

                return __return;
            }
        }, "urn:getProfilePic");
    }

    /**
     * Background version of getProfilePic; the outcome arrives through callback.Completed.
     */
    public AsyncTask<Void, Void, OperationResult<String>> getProfilePicAsync(final String userid) {

        return executeAsync(new Functions.IFunc<String>() {
            @Override
            public String Func() {
                return getProfilePic(userid);
            }
        });
    }

    /**
     * Sends txnId, URL and appName in that order and maps "return" to a Boolean with the same
     * rules as changePassword.
     */
    public Boolean savePaymentURL(final String txnId, final String URL, final String appName) {

        return (Boolean) execute(new IWcfMethod() {

            @Override
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                SoapObject __soapReq = new SoapObject("http://user.plutus.appnit.com", "savePaymentURL");
                __envelope.setOutputSoapObject(__soapReq);
                PropertyInfo __txnIdPI = new PropertyInfo();
                __txnIdPI.setNamespace("http://user.plutus.appnit.com");
                __txnIdPI.setName("txnId");
                __txnIdPI.setType(PropertyInfo.STRING_CLASS);
                __txnIdPI.setValue(txnId != null ? txnId : SoapPrimitive.NullSkip);
                __soapReq.addProperty(__txnIdPI);
                PropertyInfo __URLPI = new PropertyInfo();
                __URLPI.setNamespace("http://user.plutus.appnit.com");
                __URLPI.setName("URL");
                __URLPI.setType(PropertyInfo.STRING_CLASS);
                __URLPI.setValue(URL != null ? URL : SoapPrimitive.NullSkip);
                __soapReq.addProperty(__URLPI);
                PropertyInfo __appNamePI = new PropertyInfo();
                __appNamePI.setNamespace("http://user.plutus.appnit.com");
                __appNamePI.setName("appName");
                __appNamePI.setType(PropertyInfo.STRING_CLASS);
                __appNamePI.setValue(appName != null ? appName : SoapPrimitive.NullSkip);
                __soapReq.addProperty(__appNamePI);

                return __envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope __envelope, Object __result) {
                SoapObject __soapResult = (SoapObject) __result;
                Boolean __retBoolean;
                Object j = __soapResult.getProperty("return");
                if (j != null && j.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive __soapPrimitive = (SoapPrimitive) __soapResult.getProperty("return");
                    __retBoolean = new Boolean(__soapPrimitive.toString());
                } else if (j != null && j instanceof Boolean) {
                    __retBoolean = (Boolean) j;
                } else
                    __retBoolean = null;

                return __retBoolean;
            }
        }, "urn:savePaymentURL");
    }

    /**
     * Background version of savePaymentURL; callback must be set by the constructor.
     */
    public AsyncTask<Void, Void, OperationResult<Boolean>> savePaymentURLAsync(final String txnId, final String URL, final String appName) {

        return executeAsync(new Functions.IFunc<Boolean>() {
            @Override
            public Boolean Func() {
                return savePaymentURL(txnId, URL, appName);
            }
        });
    }

    /**
     * Sends userid and profilepic as strings and returns the "return" element as a Boolean, so
     * "true" in any case gives true and other text gives false.
     */
    public Boolean saveProfilePic(final String userid, final String profilepic) {

        return (Boolean) execute(new IWcfMethod() {

            @Override
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                SoapObject __soapReq = new SoapObject("http://user.plutus.appnit.com", "saveProfilePic");
                __envelope.setOutputSoapObject(__soapReq);
                PropertyInfo __useridPI = new PropertyInfo();
                __useridPI.setNamespace("http://user.plutus.appnit.com");
                __useridPI.setName("userid");
                __useridPI.setType(PropertyInfo.STRING_CLASS);
                __useridPI.setValue(userid != null ? userid : SoapPrimitive.NullSkip);
                __soapReq.addProperty(__useridPI);
                PropertyInfo __profilepicPI = new PropertyInfo();
                __profilepicPI.setNamespace("http://user.plutus.appnit.com");
                __profilepicPI.setName("profilepic");
                __profilepicPI.setType(PropertyInfo.STRING_CLASS);
                __profilepicPI.setValue(profilepic != null ? profilepic : SoapPrimitive.NullSkip);
                __soapReq.addProperty(__profilepicPI);

                return __envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope __envelope, Object __result) {
                SoapObject __soapResult = (SoapObject) __result;
                Boolean __retBoolean;
                Object j = __soapResult.getProperty("return");
                if (j != null && j.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive __soapPrimitive = (SoapPrimitive) __soapResult.getProperty("return");
                    __retBoolean = new Boolean(__soapPrimitive.toString());
                } else if (j != null && j instanceof Boolean) {
                    __retBoolean = (Boolean) j;
                } else
                    __retBoolean = null;

                return __retBoolean;
            }
        }, "urn:saveProfilePic");
    }

    /**
     * Background version of saveProfilePic; its outcome reaches callback.Completed.
     */
    public AsyncTask<Void, Void, OperationResult<Boolean>> saveProfilePicAsync(final String userid, final String profilepic) {

        return executeAsync(new Functions.IFunc<Boolean>() {
            @Override
            public Boolean Func() {
                return saveProfilePic(userid, profilepic);
            }
        });
    }

    /**
     * Sends mobileNo and returns the text of the "return" element, or null when no usable value
     * comes back.
     */
    public String sendOtpForUpdateEmail(final String mobileNo) {

        return (String) execute(new IWcfMethod() {

            @Override
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                SoapObject __soapReq = new SoapObject("http://user.plutus.appnit.com", "sendOtpForUpdateEmail");
                __envelope.setOutputSoapObject(__soapReq);
                PropertyInfo __mobileNoPI = new PropertyInfo();
                __mobileNoPI.setNamespace("http://user.plutus.appnit.com");
                __mobileNoPI.setName("mobileNo");
                __mobileNoPI.setType(PropertyInfo.STRING_CLASS);
                __mobileNoPI.setValue(mobileNo != null ? mobileNo : SoapPrimitive.NullSkip);
                __soapReq.addProperty(__mobileNoPI);

                return __envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope __envelope, Object __result) {
                SoapObject __soapResult = (SoapObject) __result;
                String __return;
                Object j = __soapResult.getProperty("return");
                if (j != null && j.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive __soapPrimitive = (SoapPrimitive) __soapResult.getProperty("return");
                    __return = __soapPrimitive.toString();
                } else if (j != null && j instanceof String) {
                    __return = (String) j;
                } else
                    __return = null;

                return __return;
            }
        }, "urn:sendOtpForUpdateEmail");
    }

    /**
     * Background version of sendOtpForUpdateEmail; the outcome arrives through callback.Completed.
     */
    public AsyncTask<Void, Void, OperationResult<String>> sendOtpForUpdateEmailAsync(final String mobileNo) {

        return executeAsync(new Functions.IFunc<String>() {
            @Override
            public String Func() {
                return sendOtpForUpdateEmail(mobileNo);
            }
        });
    }

    /**
     * Sends the email and returns the "return" element converted to User through getResult, or
     * null when no matching element is found.
     */
    public User showProfile(final String email) {

        return (User) execute(new IWcfMethod() {

            @Override
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                SoapObject __soapReq = new SoapObject("http://user.plutus.appnit.com", "showProfile");
                __envelope.setOutputSoapObject(__soapReq);
                PropertyInfo __emailPI = new PropertyInfo();
                __emailPI.setNamespace("http://user.plutus.appnit.com");
                __emailPI.setName("email");
                __emailPI.setType(PropertyInfo.STRING_CLASS);
                __emailPI.setValue(email != null ? email : SoapPrimitive.NullSkip);
                __soapReq.addProperty(__emailPI);

                return __envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope __envelope, Object __result) {
                // getResult accepts either a child named "return" or a body that is itself named
                // "return", so both reply shapes map to a User.
                return getResult(User.class, __result, "return", __envelope);
            }
        }, "urn:showProfile");
    }

    /**
     * Background version of showProfile; callback.Completed receives the User or the exception.
     */
    public AsyncTask<Void, Void, OperationResult<User>> showProfileAsync(final String email) {

        return executeAsync(new Functions.IFunc<User>() {
            @Override
            public User Func() {
                return showProfile(email);
            }
        });
    }

    /**
     * Sends userId and returns the "return" element as text, or null.
     */
    public String signIn(final String userId) {

        return (String) execute(new IWcfMethod() {

            @Override
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                SoapObject __soapReq = new SoapObject("http://user.plutus.appnit.com", "signIn");
                __envelope.setOutputSoapObject(__soapReq);
                PropertyInfo __userIdPI = new PropertyInfo();
                __userIdPI.setNamespace("http://user.plutus.appnit.com");
                __userIdPI.setName("userId");
                __userIdPI.setType(PropertyInfo.STRING_CLASS);
                __userIdPI.setValue(userId != null ? userId : SoapPrimitive.NullSkip);
                __soapReq.addProperty(__userIdPI);

                return __envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope __envelope, Object __result) {
                SoapObject __soapResult = (SoapObject) __result;
                String __return;
                Object j = __soapResult.getProperty("return");
                if (j != null && j.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive __soapPrimitive = (SoapPrimitive) __soapResult.getProperty("return");
                    __return = __soapPrimitive.toString();
                } else if (j != null && j instanceof String) {
                    __return = (String) j;
                } else
                    __return = null;

                return __return;
            }
        }, "urn:signIn");
    }

    /**
     * Background version of signIn; the outcome arrives through callback.Completed.
     */
    public AsyncTask<Void, Void, OperationResult<String>> signInAsync(final String userId) {

        return executeAsync(new Functions.IFunc<String>() {
            @Override
            public String Func() {
                return signIn(userId);
            }
        });
    }

    /**
     * Sends email then mobileNo and returns the "return" element as text, or null.
     */
    public String signUp(final String email, final String mobileNo) {

        return (String) execute(new IWcfMethod() {

            @Override
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                SoapObject __soapReq = new SoapObject("http://user.plutus.appnit.com", "signUp");
                __envelope.setOutputSoapObject(__soapReq);
                PropertyInfo __emailPI = new PropertyInfo();
                __emailPI.setNamespace("http://user.plutus.appnit.com");
                __emailPI.setName("email");
                __emailPI.setType(PropertyInfo.STRING_CLASS);
                __emailPI.setValue(email != null ? email : SoapPrimitive.NullSkip);
                __soapReq.addProperty(__emailPI);
                PropertyInfo __mobileNoPI = new PropertyInfo();
                __mobileNoPI.setNamespace("http://user.plutus.appnit.com");
                __mobileNoPI.setName("mobileNo");
                __mobileNoPI.setType(PropertyInfo.STRING_CLASS);
                __mobileNoPI.setValue(mobileNo != null ? mobileNo : SoapPrimitive.NullSkip);
                __soapReq.addProperty(__mobileNoPI);

                return __envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope __envelope, Object __result) {
                SoapObject __soapResult = (SoapObject) __result;
                String __return;
                Object j = __soapResult.getProperty("return");
                if (j != null && j.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive __soapPrimitive = (SoapPrimitive) __soapResult.getProperty("return");
                    __return = __soapPrimitive.toString();
                } else if (j != null && j instanceof String) {
                    __return = (String) j;
                } else
                    __return = null;

                return __return;
            }
        }, "urn:signUp");
    }

    /**
     * Background version of signUp; the outcome arrives through callback.Completed.
     */
    public AsyncTask<Void, Void, OperationResult<String>> signUpAsync(final String email, final String mobileNo) {

        return executeAsync(new Functions.IFunc<String>() {
            @Override
            public String Func() {
                return signUp(email, mobileNo);
            }
        });
    }

    /**
     * Sends mobileNo, newEmail and OTP and returns the "return" element converted to User through
     * getResult, or null when none matches.
     */
    public User updateEmailByOTP(final String mobileNo, final String newEmail, final String OTP) {

        return (User) execute(new IWcfMethod() {

            @Override
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                SoapObject __soapReq = new SoapObject("http://user.plutus.appnit.com", "updateEmailByOTP");
                __envelope.setOutputSoapObject(__soapReq);
                PropertyInfo __mobileNoPI = new PropertyInfo();
                __mobileNoPI.setNamespace("http://user.plutus.appnit.com");
                __mobileNoPI.setName("mobileNo");
                __mobileNoPI.setType(PropertyInfo.STRING_CLASS);
                __mobileNoPI.setValue(mobileNo != null ? mobileNo : SoapPrimitive.NullSkip);
                __soapReq.addProperty(__mobileNoPI);
                PropertyInfo __newEmailPI = new PropertyInfo();
                __newEmailPI.setNamespace("http://user.plutus.appnit.com");
                __newEmailPI.setName("newEmail");
                __newEmailPI.setType(PropertyInfo.STRING_CLASS);
                __newEmailPI.setValue(newEmail != null ? newEmail : SoapPrimitive.NullSkip);
                __soapReq.addProperty(__newEmailPI);
                PropertyInfo __OTPPI = new PropertyInfo();
                __OTPPI.setNamespace("http://user.plutus.appnit.com");
                __OTPPI.setName("OTP");
                __OTPPI.setType(PropertyInfo.STRING_CLASS);
                __OTPPI.setValue(OTP != null ? OTP : SoapPrimitive.NullSkip);
                __soapReq.addProperty(__OTPPI);

                return __envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope __envelope, Object __result) {
                return getResult(User.class, __result, "return", __envelope);
            }
        }, "urn:updateEmailByOTP");
    }

    /**
     * Background version of updateEmailByOTP; callback.Completed receives the User or the
     * exception.
     */
    public AsyncTask<Void, Void, OperationResult<User>> updateEmailByOTPAsync(final String mobileNo, final String newEmail, final String OTP) {

        return executeAsync(new Functions.IFunc<User>() {
            @Override
            public User Func() {
                return updateEmailByOTP(mobileNo, newEmail, OTP);
            }
        });
    }

    /**
     * Sends the email plus a complex User parameter and maps "return" to a Boolean like
     * changePassword.
     */
    public Boolean updateProfile(final String email, final User user) {

        return (Boolean) execute(new IWcfMethod() {

            @Override
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                // Registers User under the element name "user" in the service namespace on this
                // envelope, so the complex parameter added below can be written out.
                __envelope.addMapping("http://user.plutus.appnit.com", "user", User.class);
                SoapObject __soapReq = new SoapObject("http://user.plutus.appnit.com", "updateProfile");
                __envelope.setOutputSoapObject(__soapReq);
                PropertyInfo __emailPI = new PropertyInfo();
                __emailPI.setNamespace("http://user.plutus.appnit.com");
                __emailPI.setName("email");
                __emailPI.setType(PropertyInfo.STRING_CLASS);
                __emailPI.setValue(email != null ? email : SoapPrimitive.NullSkip);
                __soapReq.addProperty(__emailPI);
                PropertyInfo __userPI = new PropertyInfo();
                __userPI.setNamespace("http://user.plutus.appnit.com");
                __userPI.setName("user");
                // The parameter type is the User class rather than a string type, matching the
                // mapping registered above.
                __userPI.setType(User.class);
                __userPI.setValue(user != null ? user : SoapPrimitive.NullSkip);
                __soapReq.addProperty(__userPI);

                return __envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope __envelope, Object __result) {
                SoapObject __soapResult = (SoapObject) __result;
                Boolean __retBoolean;
                Object j = __soapResult.getProperty("return");
                if (j != null && j.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive __soapPrimitive = (SoapPrimitive) __soapResult.getProperty("return");
                    __retBoolean = new Boolean(__soapPrimitive.toString());
                } else if (j != null && j instanceof Boolean) {
                    __retBoolean = (Boolean) j;
                } else
                    __retBoolean = null;

                return __retBoolean;
            }

            @Override
            protected void finalize() {

            }
        }, "urn:updateProfile");
    }

    /**
     * Background version of updateProfile; the User object is captured as given and sent when the
     * task runs.
     */
    public AsyncTask<Void, Void, OperationResult<Boolean>> updateProfileAsync(final String email, final User user) {

        return executeAsync(new Functions.IFunc<Boolean>() {
            @Override
            public Boolean Func() {
                return updateProfile(email, user);
            }
        });
    }

    /**
     * Sends mobile and OTP and returns the "return" element converted to User through getResult,
     * or null when no element matches.
     */
    public User verifyOTP(final String mobile, final String OTP) {

        return (User) execute(new IWcfMethod() {

            @Override
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                SoapObject __soapReq = new SoapObject("http://user.plutus.appnit.com", "verifyOTP");
                __envelope.setOutputSoapObject(__soapReq);
                PropertyInfo __mobilePI = new PropertyInfo();
                __mobilePI.setNamespace("http://user.plutus.appnit.com");
                __mobilePI.setName("mobile");
                __mobilePI.setType(PropertyInfo.STRING_CLASS);
                __mobilePI.setValue(mobile != null ? mobile : SoapPrimitive.NullSkip);
                __soapReq.addProperty(__mobilePI);
                PropertyInfo __OTPPI = new PropertyInfo();
                __OTPPI.setNamespace("http://user.plutus.appnit.com");
                __OTPPI.setName("OTP");
                __OTPPI.setType(PropertyInfo.STRING_CLASS);
                __OTPPI.setValue(OTP != null ? OTP : SoapPrimitive.NullSkip);
                __soapReq.addProperty(__OTPPI);

                return __envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope __envelope, Object __result) {
                // Uses the same lookup as showProfile, so a missing or differently named result
                // gives null rather than an error.
                return getResult(User.class, __result, "return", __envelope);
            }
        }, "urn:verifyOTP");
    }

    /**
     * Background version of verifyOTP; callback.Completed receives the User or the exception.
     */
    public AsyncTask<Void, Void, OperationResult<User>> verifyOTPAsync(final String mobile, final String OTP) {

        return executeAsync(new Functions.IFunc<User>() {
            @Override
            public User Func() {
                return verifyOTP(mobile, OTP);
            }
        });
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler needs no throws
        // clause, while the actual object thrown keeps its real type; the method never returns.
        throw (T) thrown;
    }

    /**
     * Contract that execute drives for one operation: it calls CreateSoapEnvelope once before
     * sending and ProcessResult once afterward, and ProcessResult runs only when the reply is not
     * a fault.
     */
    interface IWcfMethod {
        /**
         * Must return a new envelope whose output object is the request; execute sends it and then
         * reads the reply from the same envelope.
         */
        ExtendedSoapSerializationEnvelope CreateSoapEnvelope();

        /**
         * Receives the same envelope and its bodyIn, and returns the value that the public method
         * casts to its declared result type.
         */
        Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result);
    }
}
