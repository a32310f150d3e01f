/*
 * Builds TLS trust for HTTPS calls from a certificate bundled as a raw resource, and sets the
 * resulting socket factory as the default for HttpsURLConnection. installSSLContext loads that
 * certificate into an in-memory key store. It then picks pinned-only trust, or pinned-or-platform
 * trust, by SOAP action and SDK level, and keeps the choice in the static trustManagers.
 * pinnedOrPlatform chains the two trust managers. A failure before the context is created is
 * printed and gives a null return, leaving the earlier default factory in place.
 */
package com.galsalix.webServices;

import android.content.Context;
import android.os.Build;

import com.appnit.go2pay.zen.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLConnection {

    /**
     * Overwritten on every installSSLContext call and shared across all callers through the static
     * field.
     */
    private static TrustManager[] trustManagers;

    public static class _FakeX509TrustManager implements X509TrustManager {
        private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[]{};

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return (_AcceptedIssuers);
        }
    }

    public static SSLContext installSSLContext(String soapAction, Context context) {
        SSLContext sslContext = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The resource must hold an X.509 certificate, and generateCertificate reads the first
            // one; the finally closes the stream even when parsing fails.
            InputStream caInput = context.getResources().openRawResource(R.raw.cert);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty store; without this step, setCertificateEntry
            // throws KeyStoreException because the store is uninitialised.
            keyStore.load(null, null);
            // The bundled certificate is the store's only entry, so tmf trusts chains that lead to
            // it alone.
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // On Honeycomb (SDK 11) and later, every action except the three listed trusts only the bundled
            // certificate. Those three actions, and every action on older SDKs, accept either the
            // bundled certificate or the platform CAs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                    && !(soapAction.equalsIgnoreCase("urn:getVersionUpdateStatus")
                    || soapAction.equalsIgnoreCase("urn:saveInstallationDetails")
                    || soapAction.equalsIgnoreCase("apk-download")))
                trustManagers = tmf.getTrustManagers();
            else
                trustManagers = pinnedOrPlatform(tmf);

            try {
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagers, null);
                // Affects HttpsURLConnection instances created after this point in the process,
                // which is why createTransport calls this before building its transport.
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                // failures while setting up the TLS context are ignored silently
            }
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // createTransport ignores this value, since the effect comes from the default socket
        // factory set above.
        return sslContext;
    }

    /**
     * Taking the first trust manager from each factory assumes both factories yield an
     * X509TrustManager.
     */
    private static TrustManager[] pinnedOrPlatform(TrustManagerFactory pinned)
            throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory platform = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initialising with a null KeyStore loads the platform's default CA set.
        platform.init((KeyStore) null);
        final X509TrustManager first = (X509TrustManager) pinned.getTrustManagers()[0];
        final X509TrustManager second = (X509TrustManager) platform.getTrustManagers()[0];
        return new TrustManager[]{ new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // Client chains are checked only against the platform CAs.
                second.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    // The pinned check runs first, and the platform check runs only if it rejects;
                    // a chain fails only when both reject, and then the platform's exception
                    // propagates.
                    first.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    second.checkServerTrusted(chain, authType);
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                X509Certificate[] a = first.getAcceptedIssuers();
                X509Certificate[] b = second.getAcceptedIssuers();
                // Example: one pinned issuer and 150 platform issuers give an array of 151, with
                // the pinned one first.
                X509Certificate[] all = java.util.Arrays.copyOf(a, a.length + b.length);
                System.arraycopy(b, 0, all, a.length, b.length);
                return all;
            }
        }};
    }
}
