/*
 * Wraps a SOAP 1.1 recharge service behind blocking methods and matching ...Async variants. Each
 * public operation hands execute an IWcfMethod that builds the request envelope and parses the
 * reply, together with its SOAP action. execute asks createTransport for an HTTP or HTTPS
 * transport, then sends through sendRequest, turns a SOAP fault into an exception and passes the
 * body to ProcessResult. On HTTPS, createTransport first installs TLS trust for that action
 * through SSLConnection. createTransport rebuilds httpHeaders, which sendRequest then reads, so
 * the two must run in that order on each call.
 */
package com.galsalix.webServices;

import android.content.Context;
import android.os.AsyncTask;

import com.appnit.go2pay.zen.R;
import com.galsalix.utils.AsusConstants;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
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

/**
 A WebService proxy class for operating with WebService methods.
 */
public class RechargeManagerSoap11Binding {
    /**
     The default service endpoint
     */
    String url = System.getProperty("go2pay.rechargemanager.url", "https://recharge-service.example/MPRService/services/RechargeManager.RechargeManagerHttpsSoap11Endpoint/");
    /**
     The default timeout for requests to the service
     */
    int timeOut = 60000;
    /**
     * Receives Starting and Completed from executeAsync. The context-only constructor leaves it
     * null, and the Async methods dereference it in onPreExecute, so that constructor suits only
     * the blocking calls.
     */
    IServiceEvents callback;

    /**
     If enabled, the transport keeps dumps of requests and responses
     */
    public boolean enableLogging;
    /**
     HTTP headers to be sent in all requests to the web service
     */
    public List<HeaderProperty> httpHeaders;
    /**
     * Read on every createTransport call to look up the APPNAME header value in the app's string
     * resources.
     */
    private Context context;

    /**
     * Keeps the default url and the 60000 timeout and sets no callback.
     */
    public RechargeManagerSoap11Binding(Context context) {
        this.context = context;
    }

    public RechargeManagerSoap11Binding(Context context, IServiceEvents callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Replaces the endpoint after field initialisation has already read the system property, so
     * the passed url always wins over that property.
     */
    public RechargeManagerSoap11Binding(Context context, IServiceEvents callback, String url) {
        this.context = context;
        this.callback = callback;
        this.url = url;
    }

    /**
     * The same timeOut goes to both the HTTP and the HTTPS transport; the default 60000 matches
     * the 60 seconds noted in createTransport.
     */
    public RechargeManagerSoap11Binding(Context context, IServiceEvents callback, String url, int timeOut) {
        this.context = context;
        this.callback = callback;
        this.url = url;
        this.timeOut = timeOut;
    }

    /**
     * Converts a SoapFault to an exception. Override this method if your service uses a Soap fault structure in any way to convert it to the appropriate exception
     * @param fault The Soap fault structure
     * @param envelope The corresponding Soap envelope
     * @return An exception that will be thrown by the calling proxy method
     */
    Exception convertToException(SoapFault fault, ExtendedSoapSerializationEnvelope envelope)
    {
        // Only faultstring is carried over, so callers get a plain Exception whose message is the
        // fault text.
        return new Exception(fault.faultstring);
    }

    /**
     * Creates and returns a new SoapSerializationEnvelope
     */
    protected ExtendedSoapSerializationEnvelope createEnvelope()
    {
        // SOAP 1.1, matching this binding's name. Every operation builds its envelope through here.
        return new ExtendedSoapSerializationEnvelope(ExtendedSoapSerializationEnvelope.VER11);
    }

    /**
     * Creates and returns a configured transport object
     * @param soapAction The SOAP Action for the WebService method that is called. Used by some implementations to determine the operation
     * @return A transport object to be used for communication with the Web service
     */
    protected Transport createTransport(String soapAction)
    {
        // A new transport is built for each request, and httpHeaders is replaced each time, so
        // headers put into that public list from outside do not survive to the next call.
        try
        {
            httpHeaders = new ArrayList<>();
            httpHeaders.add(new HeaderProperty("APPNAME", context.getString(R.string.oem_pg_appname)));
            //default timeout is 60 seconds
            URI uri = new URI(url);
            // The scheme decides the transport, and anything but https goes over plain HTTP with
            // the full url string. A url without a scheme makes getScheme return null, and the
            // resulting exception reaches the caller through sneakyThrow.
            if(!uri.getScheme().equalsIgnoreCase("https"))
            {
                return new HttpTransportSE(url, timeOut);
            }
            else
            {
                int port = uri.getPort() > 0 ? uri.getPort() : 443;

                // Sets the default HTTPS socket factory for this soapAction before the transport
                // exists, because the trust choice depends on the action; the returned context is
                // not used here.
                SSLConnection.installSSLContext(soapAction, AsusConstants.activity);
                // Only host, port and path are passed, so a query string in url is not sent on
                // this branch, unlike the plain HTTP branch, which gets the full string.
                return new HttpsTransportSE(uri.getHost(), port, uri.getPath(), timeOut);
            }
        }
        catch(URISyntaxException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {

            throw sneakyThrow(e);
        }
    }

    /**
     * Blocks the calling thread for the whole round trip; the ...Async methods reach it from
     * doInBackground.
     */
    protected Object execute(IWcfMethod wcfMethod, String soapAction) {
        try
        {
            Transport httpTransport = createTransport(soapAction);
            // Set on each call, because each call gets a fresh transport.
            httpTransport.debug = enableLogging;
            ExtendedSoapSerializationEnvelope envelope = wcfMethod.CreateSoapEnvelope();
            // The transport fills envelope.bodyIn in place, which is why the same envelope object
            // is read afterwards.
            sendRequest(soapAction, envelope, httpTransport);

            if(httpTransport.debug && httpTransport.responseDump != null) {
            }

            // After the call, bodyIn holds either the response body or a SoapFault.
            Object retObj = envelope.bodyIn;
            if (retObj instanceof SoapFault) {
                // The converted exception passes through the catch below, which rethrows it
                // unchanged.
                throw convertToException((SoapFault) retObj, envelope);
            }

            // ProcessResult gets the envelope, which getResult needs to map the body onto a class,
            // and the raw body.
            return wcfMethod.ProcessResult(envelope, retObj);
        }
        catch (Throwable e) {
            // checked exceptions are passed on to the caller undeclared
            throw sneakyThrow(e);
        }
    }

    /**
     * At each call site T is inferred as RuntimeException, so the unchecked cast lets checked
     * exceptions such as IOException leave methods that do not declare them. The method never
     * returns. Its RuntimeException return type lets callers write "throw sneakyThrow(e)", which
     * tells the compiler the branch ends there.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Starts the task at once through execute() and returns the task that is already running.
     */
    protected <T> AsyncTask<Void, Void, OperationResult<T>> executeAsync(final Functions.IFunc<T> func) {
        return new AsyncTask<Void, Void, OperationResult<T>>() {

            @Override
            protected OperationResult<T> doInBackground(Void... voids) {
                OperationResult<T> operationResult = new OperationResult<>();
                try {
                    // Since sneakyThrow lets checked exceptions escape Func undeclared, this catch
                    // of Exception also receives them; Errors are not caught here.
                    operationResult.Result = func.Func();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Result stays null on failure, so the callback tells a failure from a null
                    // reply by checking Exception.
                    operationResult.Exception = e;
                }
                return operationResult;
            }

            // onPreExecute and onPostExecute run on the main thread, so callback methods may touch
            // the UI, while doInBackground runs on a worker thread.
            @Override
            protected void onPreExecute() {
                callback.Starting();
            }

            @Override
            protected void onPostExecute(OperationResult<T> result) {
                callback.Completed(result);
            }
        }.execute();
    }

    /**
     * Calls the getPlans service operation.
     */
    public TariffPlans getPlans(final String serviceOperator, final String circle) {
        // Sends serviceOperator and circle as string elements in the service namespace, and maps
        // the reply to TariffPlans.
        return (TariffPlans)execute(new IWcfMethod(){
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                SoapObject __soapReq = new SoapObject("http://recharge.plutus.appnit.com", "getPlans");
                __envelope.setOutputSoapObject(__soapReq);
                PropertyInfo info_serviceOperator = new PropertyInfo();
                info_serviceOperator.namespace = "http://recharge.plutus.appnit.com";
                info_serviceOperator.name = "serviceOperator";
                info_serviceOperator.type = PropertyInfo.STRING_CLASS;
                // A null argument becomes SoapPrimitive.NullSkip, which the ksoap2 envelope leaves
                // out of the request instead of writing an empty element.
                info_serviceOperator.setValue(serviceOperator != null ? serviceOperator : SoapPrimitive.NullSkip);
                __soapReq.addProperty(info_serviceOperator);
                PropertyInfo info_circle = new PropertyInfo();
                info_circle.namespace = "http://recharge.plutus.appnit.com";
                info_circle.name = "circle";
                info_circle.type = PropertyInfo.STRING_CLASS;
                info_circle.setValue(circle != null ? circle : SoapPrimitive.NullSkip);
                __soapReq.addProperty(info_circle);
                return __envelope;
            }

            @Override
            public Object ProcessResult(ExtendedSoapSerializationEnvelope __envelope, Object __result) {
                // Example: a body with a "return" child maps that child. A body that is itself
                // named "return" maps as a whole. Otherwise the result is null, and the cast in
                // getPlans passes null through.
                return getResult(TariffPlans.class, __result, "return", __envelope);
            }
        }, "urn:getPlans");
    }

    /**
     * The arguments are captured as finals, and the blocking getPlans runs inside doInBackground.
     */
    public AsyncTask<Void, Void, OperationResult<TariffPlans>> getPlansAsync(final String serviceOperator, final String circle) {

        return executeAsync(new Functions.IFunc<TariffPlans>() {
            @Override
            public TariffPlans Func() {
                return getPlans(serviceOperator, circle);
            }
        });
    }

    /**
     * Maps a response body to instanceClass. A primitive is used only if its own name equals
     * resultName. An object first yields its child of that name, otherwise itself when its own name matches.
     * Any other case, or a null child, gives null.
     */
    Object getResult(Class instanceClass, Object source, String resultName, ExtendedSoapSerializationEnvelope __envelope) {
        if (source == null) {
            return null;
        }

        // A primitive body carries leaf text only, so it has no children to look up and only its
        // own name is compared.
        if (source instanceof SoapPrimitive) {
            SoapPrimitive soap = (SoapPrimitive) source;
            if (soap.getName().equals(resultName)) {
                return __envelope.get(source, instanceClass);
            }
        } else {
            // Any body that is not a SoapPrimitive is cast to SoapObject, so another body type
            // would throw ClassCastException here.
            SoapObject soap = (SoapObject) source;
            // The child lookup runs first, so a body that both is named resultName and has a child
            // of that name yields the child.
            if (soap.hasProperty(resultName)) {
                Object j = soap.getProperty(resultName);
                if (j == null) {
                    return null;
                }
                return __envelope.get(j, instanceClass);
            } else if (soap.getName().equals(resultName)) {
                return __envelope.get(source, instanceClass);
            }
        }

        return null;
    }

    /**
     * Calls the getVersionUpdateStatus service operation.
     */
    public String getVersionUpdateStatus(final Integer version) {
        return (String)execute(new IWcfMethod(){
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                SoapObject __soapReq = new SoapObject("http://recharge.plutus.appnit.com", "getVersionUpdateStatus");
                __envelope.setOutputSoapObject(__soapReq);
                PropertyInfo info_version = new PropertyInfo();
                info_version.namespace = "http://recharge.plutus.appnit.com";
                info_version.name = "version";
                info_version.type = PropertyInfo.INTEGER_CLASS;
                info_version.setValue(version != null ? version : SoapPrimitive.NullSkip);
                __soapReq.addProperty(info_version);
                return __envelope;
            }

            @Override
            public Object ProcessResult(ExtendedSoapSerializationEnvelope __envelope, Object __result) {
                // Unlike getResult, this reads "return" with getProperty(String), which in ksoap2
                // throws when the child is missing instead of giving null.
                SoapObject soapResult = (SoapObject)__result;
                Object obj = soapResult.getProperty("return");
                String resultVariable = null;
                // The exact class test means only a plain SoapPrimitive or a String yields text;
                // example: an element with text "1" gives "1", while a SoapObject child leaves the
                // result null.
                if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive j = (SoapPrimitive)obj;
                    resultVariable = j.toString();
                }
                else if (obj != null && obj instanceof String){
                    resultVariable = (String) obj;
                }
                return resultVariable;
            }
        }, "urn:getVersionUpdateStatus");
    }

    public AsyncTask<Void, Void, OperationResult<String>> getVersionUpdateStatusAsync(final Integer version) {

        return executeAsync(new Functions.IFunc<String>() {
            @Override
            public String Func() {
                return getVersionUpdateStatus(version);
            }
        });
    }

    /**
     * Calls the recharge service operation.
     */
    public String recharge(final String email, final String userMobile, final String trxId, final String imei, final String serviceType, final Integer amount, final String serviceOperator, final String circle, final String mobileNo, final String stdCode, final String accountNumber) {
        // Sends all eleven arguments as elements in the order they are added here, each skipped
        // when null.
        return (String)execute(new IWcfMethod(){
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                SoapObject __soapReq = new SoapObject("http://recharge.plutus.appnit.com", "recharge");
                __envelope.setOutputSoapObject(__soapReq);
                PropertyInfo info_email = new PropertyInfo();
                info_email.namespace = "http://recharge.plutus.appnit.com";
                info_email.name = "email";
                info_email.type = PropertyInfo.STRING_CLASS;
                info_email.setValue(email != null ? email : SoapPrimitive.NullSkip);
                __soapReq.addProperty(info_email);
                PropertyInfo info_userMobile = new PropertyInfo();
                info_userMobile.namespace = "http://recharge.plutus.appnit.com";
                info_userMobile.name = "userMobile";
                info_userMobile.type = PropertyInfo.STRING_CLASS;
                info_userMobile.setValue(userMobile != null ? userMobile : SoapPrimitive.NullSkip);
                __soapReq.addProperty(info_userMobile);
                PropertyInfo info_trxId = new PropertyInfo();
                info_trxId.namespace = "http://recharge.plutus.appnit.com";
                info_trxId.name = "trxId";
                info_trxId.type = PropertyInfo.STRING_CLASS;
                info_trxId.setValue(trxId != null ? trxId : SoapPrimitive.NullSkip);
                __soapReq.addProperty(info_trxId);
                PropertyInfo info_imei = new PropertyInfo();
                info_imei.namespace = "http://recharge.plutus.appnit.com";
                info_imei.name = "imei";
                info_imei.type = PropertyInfo.STRING_CLASS;
                info_imei.setValue(imei != null ? imei : SoapPrimitive.NullSkip);
                __soapReq.addProperty(info_imei);
                PropertyInfo info_serviceType = new PropertyInfo();
                info_serviceType.namespace = "http://recharge.plutus.appnit.com";
                info_serviceType.name = "serviceType";
                info_serviceType.type = PropertyInfo.STRING_CLASS;
                info_serviceType.setValue(serviceType != null ? serviceType : SoapPrimitive.NullSkip);
                __soapReq.addProperty(info_serviceType);
                PropertyInfo info_amount = new PropertyInfo();
                info_amount.namespace = "http://recharge.plutus.appnit.com";
                info_amount.name = "amount";
                info_amount.type = PropertyInfo.INTEGER_CLASS;
                // amount is boxed so a null can be skipped like the string fields; a value is
                // written with the integer type.
                info_amount.setValue(amount != null ? amount : SoapPrimitive.NullSkip);
                __soapReq.addProperty(info_amount);
                PropertyInfo info_serviceOperator = new PropertyInfo();
                info_serviceOperator.namespace = "http://recharge.plutus.appnit.com";
                info_serviceOperator.name = "serviceOperator";
                info_serviceOperator.type = PropertyInfo.STRING_CLASS;
                info_serviceOperator.setValue(serviceOperator != null ? serviceOperator : SoapPrimitive.NullSkip);
                __soapReq.addProperty(info_serviceOperator);
                PropertyInfo info_circle = new PropertyInfo();
                info_circle.namespace = "http://recharge.plutus.appnit.com";
                info_circle.name = "circle";
                info_circle.type = PropertyInfo.STRING_CLASS;
                info_circle.setValue(circle != null ? circle : SoapPrimitive.NullSkip);
                __soapReq.addProperty(info_circle);
                PropertyInfo info_mobileNo = new PropertyInfo();
                info_mobileNo.namespace = "http://recharge.plutus.appnit.com";
                info_mobileNo.name = "mobileNo";
                info_mobileNo.type = PropertyInfo.STRING_CLASS;
                info_mobileNo.setValue(mobileNo != null ? mobileNo : SoapPrimitive.NullSkip);
                __soapReq.addProperty(info_mobileNo);
                PropertyInfo info_stdCode = new PropertyInfo();
                info_stdCode.namespace = "http://recharge.plutus.appnit.com";
                info_stdCode.name = "stdCode";
                info_stdCode.type = PropertyInfo.STRING_CLASS;
                info_stdCode.setValue(stdCode != null ? stdCode : SoapPrimitive.NullSkip);
                __soapReq.addProperty(info_stdCode);
                PropertyInfo info_accountNumber = new PropertyInfo();
                info_accountNumber.namespace = "http://recharge.plutus.appnit.com";
                info_accountNumber.name = "accountNumber";
                info_accountNumber.type = PropertyInfo.STRING_CLASS;
                info_accountNumber.setValue(accountNumber != null ? accountNumber : SoapPrimitive.NullSkip);
                __soapReq.addProperty(info_accountNumber);
                return __envelope;
            }

            @Override
            public Object ProcessResult(ExtendedSoapSerializationEnvelope __envelope, Object __result) {
                // Uses the same "return" extraction as getVersionUpdateStatus, with the same
                // results for missing, primitive and other children.
                SoapObject soapResult = (SoapObject)__result;
                Object obj = soapResult.getProperty("return");
                String resultVariable = null;
                if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive j = (SoapPrimitive)obj;
                    resultVariable = j.toString();
                }
                else if (obj != null && obj instanceof String){
                    resultVariable = (String) obj;
                }
                return resultVariable;
            }
        }, "urn:recharge");
    }

    public AsyncTask<Void, Void, OperationResult<String>> rechargeAsync(final String email, final String userMobile, final String trxId, final String imei, final String serviceType, final Integer amount, final String serviceOperator, final String circle, final String mobileNo, final String stdCode, final String accountNumber) {

        return executeAsync(new Functions.IFunc<String>() {
            @Override
            public String Func() {
                return recharge(email, userMobile, trxId, imei, serviceType, amount, serviceOperator, circle, mobileNo, stdCode, accountNumber);
            }
        });
    }

    /**
     * Calls the saveInstallationDetails service operation.
     */
    public String saveInstallationDetails(final String details) {
        // Sends the single details string and reads the reply's "return" child as text, as the
        // other string operations do.
        return (String)execute(new IWcfMethod(){
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                SoapObject __soapReq = new SoapObject("http://recharge.plutus.appnit.com", "saveInstallationDetails");
                __envelope.setOutputSoapObject(__soapReq);
                PropertyInfo info_details = new PropertyInfo();
                info_details.namespace = "http://recharge.plutus.appnit.com";
                info_details.name = "details";
                info_details.type = PropertyInfo.STRING_CLASS;
                info_details.setValue(details != null ? details : SoapPrimitive.NullSkip);
                __soapReq.addProperty(info_details);
                return __envelope;
            }

            @Override
            public Object ProcessResult(ExtendedSoapSerializationEnvelope __envelope, Object __result) {
                SoapObject soapResult = (SoapObject)__result;
                Object obj = soapResult.getProperty("return");
                String resultVariable = null;
                if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                    SoapPrimitive j = (SoapPrimitive)obj;
                    resultVariable = j.toString();
                }
                else if (obj != null && obj instanceof String){
                    resultVariable = (String) obj;
                }
                return resultVariable;
            }
        }, "urn:saveInstallationDetails");
    }

    public AsyncTask<Void, Void, OperationResult<String>> saveInstallationDetailsAsync(final String details) {

        return executeAsync(new Functions.IFunc<String>() {
            @Override
            public String Func() {
                return saveInstallationDetails(details);
            }
        });
    }

    /**
     * Reads httpHeaders as rebuilt by createTransport for this call; execute ignores the returned
     * response header list.
     */
    protected List sendRequest(String soapAction, ExtendedSoapSerializationEnvelope envelope, Transport transport)
            throws IOException, XmlPullParserException {
        return transport.call(soapAction, envelope, httpHeaders);
    }

    /**
     * Calls the showTransaction service operation.
     */
    public showTransactionResponse showTransaction(final String email, final String userMobile) {
        // Sends email and userMobile, each skipped when null, under the showTransaction action.
        return (showTransactionResponse)execute(new IWcfMethod(){
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope __envelope = createEnvelope();
                SoapObject __soapReq = new SoapObject("http://recharge.plutus.appnit.com", "showTransaction");
                __envelope.setOutputSoapObject(__soapReq);
                PropertyInfo info_email = new PropertyInfo();
                info_email.namespace = "http://recharge.plutus.appnit.com";
                info_email.name = "email";
                info_email.type = PropertyInfo.STRING_CLASS;
                info_email.setValue(email != null ? email : SoapPrimitive.NullSkip);
                __soapReq.addProperty(info_email);
                PropertyInfo info_userMobile = new PropertyInfo();
                info_userMobile.namespace = "http://recharge.plutus.appnit.com";
                info_userMobile.name = "userMobile";
                info_userMobile.type = PropertyInfo.STRING_CLASS;
                info_userMobile.setValue(userMobile != null ? userMobile : SoapPrimitive.NullSkip);
                __soapReq.addProperty(info_userMobile);
                return __envelope;
            }

            @Override
            public Object ProcessResult(ExtendedSoapSerializationEnvelope __envelope, Object __result) {
                // Looks for "showTransactionResponse" rather than "return", so either a child of
                // that name or a body element with that name is mapped.
                return getResult(showTransactionResponse.class, __result, "showTransactionResponse", __envelope);
            }
        }, "urn:showTransaction");
    }

    public AsyncTask<Void, Void, OperationResult<showTransactionResponse>> showTransactionAsync(final String email, final String userMobile) {

        return executeAsync(new Functions.IFunc<showTransactionResponse>() {
            @Override
            public showTransactionResponse Func() {
                return showTransaction(email, userMobile);
            }
        });
    }


    /**
     * For each execute call, CreateSoapEnvelope runs once before sending, and ProcessResult runs
     * only when the reply body is not a SoapFault.
     */
    interface IWcfMethod {
        ExtendedSoapSerializationEnvelope CreateSoapEnvelope();
        Object ProcessResult(ExtendedSoapSerializationEnvelope __envelope, Object __result);
    }
}
