// Stand-in for the app's two SOAP 1.1 services (UserManager and RechargeManager), whose server
// this build cannot have: a small working server on this machine, written from the bindings in
// com.galsalix.webServices. It keeps its state in memory and answers every operation the bindings
// call from that state. It needs the JDK alone, so it also runs by itself:
//     java stubs/server/standin/SoapStandIn.java
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Both services at their paths under /MPRService/services/ on localhost, over plain HTTP and over
 * HTTPS with the localhost key store whose certificate is res/raw/cert. The same server also plays
 * the SMS gateway's outbox (GET /sms/&lt;mobile&gt; gives the last SMS sent to that number) and
 * serves the update APK (GET /downloads/&lt;file&gt;).
 *
 * <p>Settings (system properties): go2pay.standin.keystore (default stubs/server.p12, password
 * changeit), read at start; read on each request: go2pay.standin.plans (default stubs/plans.csv),
 * go2pay.standin.latestVersion (the latest version code; unset means no update) and
 * go2pay.standin.apk (the APK file served for it).
 */
public class SoapStandIn {

    static final String USER_NS = "http://user.plutus.appnit.com";
    static final String RECHARGE_NS = "http://recharge.plutus.appnit.com";
    static final String USER_BEAN_NS = "http://bean.user.plutus.appnit.com/xsd";
    static final String RECHARGE_BEAN_NS = "http://bean.recharge.plutus.appnit.com/xsd";
    /** The sender that the app's OTP receiver listens for. */
    static final String SMS_SENDER = "AD-PAYPTS";

    private final HttpServer http;
    private final HttpsServer https;
    private final SecureRandom random = new SecureRandom();

    /** Users by mobile; each is a map of the User element's fields. */
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, String> lastOtp = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, String> profilePics = new HashMap<>();
    private final List<Map<String, String>> recharges = new ArrayList<>();
    private final List<String[]> paymentUrls = new ArrayList<>();
    private final List<String> installations = new ArrayList<>();

    /** A request the server cannot answer; it becomes a SOAP Fault with this message. */
    static class Fault extends Exception {
        Fault(String message) {
            super(message);
        }
    }

    /** Starts both servers on free ports of localhost, the HTTPS one presenting the key in the given PKCS12 key store. */
    public SoapStandIn(String keyStorePath) throws Exception {
        InetAddress localhost = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(localhost, 0), 0);
        https = HttpsServer.create(new InetSocketAddress(localhost, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStorePath)));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::handle);
            server.start();
        }
    }

    private static SSLContext sslContext(String keyStorePath) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    public String userManagerUrl() {
        return "http://localhost:" + http.getAddress().getPort()
                + "/MPRService/services/UserManager.UserManagerHttpSoap11Endpoint/";
    }

    public String rechargeManagerUrl() {
        return "https://localhost:" + https.getAddress().getPort()
                + "/MPRService/services/RechargeManager.RechargeManagerHttpsSoap11Endpoint/";
    }

    public static void main(String[] args) throws Exception {
        SoapStandIn standIn = new SoapStandIn(System.getProperty("go2pay.standin.keystore", "stubs/server.p12"));
        System.out.println("SOAP stand-in running; start the app with");
        System.out.println("  -Dgo2pay.usermanager.url=" + standIn.userManagerUrl());
        System.out.println("  -Dgo2pay.rechargemanager.url=" + standIn.rechargeManagerUrl());
    }

    /**
     * Runs the stand-in in a JVM of its own, as a server runs apart from the app, with the given
     * settings ("-Dname=value"); returns its process once it has printed both URLs and sets url[0]
     * (UserManager) and url[1] (RechargeManager). The rest of its console is copied to this one.
     */
    public static Process launch(String[] url, List<String> settings) throws IOException {
        List<String> command = new ArrayList<>(settings);
        command.add(0, System.getProperty("java.home") + "/bin/java");
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), SoapStandIn.class.getName()));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader console = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        for (String line; url[1] == null && (line = console.readLine()) != null; ) {
            System.out.println(line);
            if (line.trim().startsWith("-Dgo2pay.usermanager.url=")) {
                url[0] = line.substring(line.indexOf('=') + 1);
            } else if (line.trim().startsWith("-Dgo2pay.rechargemanager.url=")) {
                url[1] = line.substring(line.indexOf('=') + 1);
            }
        }
        if (url[1] == null) {
            throw new IOException("The SOAP stand-in did not start");
        }
        Thread copy = new Thread(() -> console.lines().forEach(System.out::println));
        copy.setDaemon(true);
        copy.start();
        return process;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            File apk = apkFile();
            if (path.startsWith("/sms/")) {
                String sms;
                synchronized (this) {
                    sms = lastSms.get(path.substring(5));
                }
                reply(exchange, sms == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, "text/plain", sms == null ? "" : sms);
            } else if (path.equals("/downloads/" + apk.getName()) && apk.isFile()) {
                reply(exchange, HttpURLConnection.HTTP_OK, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
            } else if (path.startsWith("/MPRService/services/UserManager") && "POST".equals(exchange.getRequestMethod())) {
                soap(exchange, USER_NS);
            } else if (path.startsWith("/MPRService/services/RechargeManager") && "POST".equals(exchange.getRequestMethod())) {
                soap(exchange, RECHARGE_NS);
            } else {
                reply(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
    }

    private void soap(HttpExchange exchange, String serviceNs) throws IOException {
        String body;
        try {
            Element request = parse(exchange.getRequestBody());
            String operation = request.getLocalName();
            if (!serviceNs.equals(request.getNamespaceURI())) {
                throw new Fault("Unknown operation: " + operation);
            }
            Map<String, Element> params = new HashMap<>();
            for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    params.put(n.getLocalName(), (Element) n);
                }
            }
            System.out.println("[SOAP stand-in] " + operation);
            String returns;
            synchronized (this) {
                returns = serviceNs.equals(USER_NS) ? userOperation(operation, params)
                        : rechargeOperation(operation, params, exchange.getRequestHeaders().getFirst("APPNAME"));
            }
            body = envelope("<ns:" + operation + "Response xmlns:ns=\"" + serviceNs + "\">" + returns
                    + "</ns:" + operation + "Response>");
        } catch (Fault fault) {
            reply(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/xml; charset=UTF-8", envelope("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>"
                    + escape(fault.getMessage()) + "</faultstring></soapenv:Fault>"));
            return;
        }
        reply(exchange, HttpURLConnection.HTTP_OK, "text/xml; charset=UTF-8", body);
    }

    /** The operation element inside the envelope's Body. */
    private static Element parse(InputStream in) throws Fault {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
            Element body = firstElement(envelope);
            Element operation = body == null ? null : firstElement(body);
            if (!"Envelope".equals(envelope.getLocalName()) || operation == null || !"Body".equals(body.getLocalName())) {
                throw new Fault("Malformed request: no operation in a SOAP Body");
            }
            return operation;
        } catch (Fault fault) {
            throw fault;
        } catch (Exception e) {
            throw new Fault("Malformed request: " + e.getMessage());
        }
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    /** The text of a parameter; a missing or nil one is a fault. */
    private static String required(Map<String, Element> params, String name) throws Fault {
        String value = optional(params, name);
        if (value == null) {
            throw new Fault("Missing parameter: " + name);
        }
        return value;
    }

    private static String optional(Map<String, Element> params, String name) {
        Element e = params.get(name);
        if (e == null || "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))) {
            return null;
        }
        return e.getTextContent().trim();
    }

    private String userOperation(String operation, Map<String, Element> params) throws Fault {
        switch (operation) {
            case "signUp": {
                String email = required(params, "email");
                String mobile = required(params, "mobileNo");
                Map<String, String> byMobile = users.get(mobile);
                if (byMobile != null && email.equalsIgnoreCase(byMobile.get("email"))) {
                    return text("duplicate|all");
                } else if (userByEmail(email) != null) {
                    return text("duplicate|email");
                } else if (byMobile != null) {
                    return text("duplicate|mobile|" + byMobile.get("email"));
                }
                Map<String, String> user = new LinkedHashMap<>();
                user.put("email", email);
                user.put("mobile", mobile);
                user.put("creationDate", now());
                users.put(mobile, user);
                sendOtp(mobile);
                return text("success");
            }
            case "signIn":
            case "sendOtpForUpdateEmail": {
                String mobile = required(params, operation.equals("signIn") ? "userId" : "mobileNo");
                if (!users.containsKey(mobile)) {
                    return text("invalid user: " + mobile + " is not registered");
                }
                sendOtp(mobile);
                return text("success");
            }
            case "verifyOTP": {
                String mobile = required(params, "mobile");
                return object(otpMatches(mobile, required(params, "OTP")) ? users.get(mobile) : null, USER_BEAN_NS);
            }
            case "updateEmailByOTP": {
                String mobile = required(params, "mobileNo");
                String newEmail = required(params, "newEmail");
                if (!otpMatches(mobile, required(params, "OTP"))) {
                    return object(null, USER_BEAN_NS);
                }
                users.get(mobile).put("email", newEmail);
                return object(users.get(mobile), USER_BEAN_NS);
            }
            case "getProfilePic":
                return text(profilePics.get(required(params, "userid")));
            case "saveProfilePic": {
                String mobile = required(params, "userid");
                String picture = required(params, "profilepic");
                if (!users.containsKey(mobile)) {
                    return text("false");
                }
                profilePics.put(mobile, picture);
                return text("true");
            }
            case "savePaymentURL":
                paymentUrls.add(new String[]{required(params, "txnId"), required(params, "URL"), optional(params, "appName")});
                return text("true");
            case "showProfile":
                return object(userByEmail(required(params, "email")), USER_BEAN_NS);
            case "updateProfile": {
                Map<String, String> user = userByEmail(required(params, "email"));
                Element fields = params.get("user");
                if (fields == null) {
                    throw new Fault("Missing parameter: user");
                }
                if (user == null) {
                    return text("false");
                }
                for (Node n = fields.getFirstChild(); n != null; n = n.getNextSibling()) {
                    String name = n.getLocalName();
                    if (n instanceof Element && !name.equals("mobile") && !name.equals("creationDate")) {
                        user.put(name, n.getTextContent().trim());
                    }
                }
                return text("true");
            }
            case "changePassword": {
                Map<String, String> user = userByEmail(required(params, "email"));
                String oldPassword = optional(params, "oldPassword");
                String newPassword = required(params, "newPassword");
                String current = user == null ? null : user.get("password");
                if (user == null || !(current == null ? "" : current).equals(oldPassword == null ? "" : oldPassword)) {
                    return text("false");
                }
                user.put("password", newPassword);
                return text("true");
            }
            case "forgetPassword": {
                Map<String, String> user = userByEmail(required(params, "email"));
                if (user == null) {
                    return text("invalid email");
                }
                String password = String.format("%08d", random.nextInt(100000000));
                user.put("password", password);
                sms(user.get("mobile"), "Your new password is " + password + ".");
                return text("success");
            }
            default:
                throw new Fault("Unknown operation: " + operation);
        }
    }

    private String rechargeOperation(String operation, Map<String, Element> params, String appName) throws Fault {
        switch (operation) {
            case "recharge": {
                String trxId = required(params, "trxId");
                String amount = required(params, "amount");
                String mobileNo = required(params, "mobileNo");
                for (Map<String, String> done : recharges) {
                    if (trxId.equals(done.get("trxId"))) {
                        return text("Failed: transaction " + trxId + " was already used");
                    }
                }
                Map<String, String> bean = new LinkedHashMap<>();
                bean.put("accountNumber", optional(params, "accountNumber"));
                bean.put("ammount", amount);
                bean.put("dateTime", now());
                bean.put("imei", optional(params, "imei"));
                bean.put("mobileNo", mobileNo);
                bean.put("rechargeType", optional(params, "serviceType"));
                bean.put("region", optional(params, "circle"));
                bean.put("serviceProvider", optional(params, "serviceOperator"));
                bean.put("spResponse", "Success");
                bean.put("stdCode", optional(params, "stdCode"));
                bean.put("trxId", trxId);
                bean.put("appName", appName);
                bean.put("userMobile", optional(params, "userMobile"));
                bean.put("email", optional(params, "email"));
                recharges.add(bean);
                return text("Success");
            }
            case "showTransaction": {
                String email = optional(params, "email");
                String userMobile = optional(params, "userMobile");
                StringBuilder returns = new StringBuilder();
                for (Map<String, String> bean : recharges) {
                    boolean mine = userMobile != null ? userMobile.equals(bean.get("userMobile"))
                            : email != null && email.equalsIgnoreCase(bean.get("email"));
                    if (mine) {
                        Map<String, String> fields = new LinkedHashMap<>(bean);
                        fields.remove("email");
                        returns.append(object(fields, RECHARGE_BEAN_NS));
                    }
                }
                return returns.toString();
            }
            case "getPlans":
                return plans(required(params, "serviceOperator"), required(params, "circle"));
            case "getVersionUpdateStatus": {
                int version;
                try {
                    version = Integer.parseInt(required(params, "version"));
                } catch (NumberFormatException e) {
                    throw new Fault("Malformed request: version is not a number");
                }
                String latest = System.getProperty("go2pay.standin.latestVersion");
                if (latest == null || Integer.parseInt(latest) <= version) {
                    return text("latest version installed");
                }
                return text("https://localhost:" + https.getAddress().getPort() + "/downloads/" + apkFile().getName());
            }
            case "saveInstallationDetails":
                installations.add(required(params, "details"));
                return text("success");
            default:
                throw new Fault("Unknown operation: " + operation);
        }
    }

    /** The plans of the data file for that operator and circle, each as an element named after its list. */
    private String plans(String operator, String circle) throws Fault {
        StringBuilder plans = new StringBuilder();
        try {
            for (String line : Files.readAllLines(new File(System.getProperty("go2pay.standin.plans", "stubs/plans.csv")).toPath())) {
                String[] f = line.split(",", 6);
                if (f.length == 6 && f[0].trim().equalsIgnoreCase(operator) && f[1].trim().equalsIgnoreCase(circle)) {
                    plans.append("<ax:").append(f[2].trim()).append(">");
                    field(plans, "planType", f[2].trim());
                    field(plans, "price", f[3].trim());
                    field(plans, "validity", f[4].trim());
                    field(plans, "description", f[5].trim());
                    plans.append("</ax:").append(f[2].trim()).append(">");
                }
            }
        } catch (IOException e) {
            throw new Fault("Plans unavailable: " + e.getMessage());
        }
        return plans.length() == 0 ? nil() : "<ns:return xmlns:ax=\"http://tariff.plutus.appnit.com/xsd\">" + plans + "</ns:return>";
    }

    private static File apkFile() {
        return new File(System.getProperty("go2pay.standin.apk", "go2pay.apk"));
    }

    private Map<String, String> userByEmail(String email) {
        for (Map<String, String> user : users.values()) {
            if (email.equalsIgnoreCase(user.get("email"))) {
                return user;
            }
        }
        return null;
    }

    /** A six-digit OTP, sent to the mobile by SMS; it stays valid until it is used or replaced. */
    private void sendOtp(String mobile) {
        String otp = String.format("%06d", random.nextInt(1000000));
        lastOtp.put(mobile, otp);
        sms(mobile, "Your OTP is " + otp + ". It is valid for one login.");
    }

    private boolean otpMatches(String mobile, String otp) {
        if (otp.equals(lastOtp.get(mobile)) && users.containsKey(mobile)) {
            lastOtp.remove(mobile);
            return true;
        }
        return false;
    }

    /** Delivers an SMS as the gateway would: printed on the console and kept as the last one for that number. */
    private void sms(String mobile, String message) {
        lastSms.put(mobile, SMS_SENDER + "\n" + message);
        System.out.println("[SMS to " + mobile + " from " + SMS_SENDER + "] " + message);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String text(String value) {
        return value == null ? nil() : "<ns:return>" + escape(value) + "</ns:return>";
    }

    private static String nil() {
        return "<ns:return xsi:nil=\"true\"/>";
    }

    /** A bean as a "return" element with one child per field that has a value. */
    private static String object(Map<String, String> fields, String beanNs) {
        if (fields == null) {
            return nil();
        }
        StringBuilder xml = new StringBuilder("<ns:return xmlns:ax=\"" + beanNs + "\">");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() != null && !field.getKey().equals("password")) {
                field(xml, field.getKey(), field.getValue());
            }
        }
        return xml.append("</ns:return>").toString();
    }

    private static void field(StringBuilder xml, String name, String value) {
        xml.append("<ax:").append(name).append(">").append(escape(value)).append("</ax:").append(name).append(">");
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
