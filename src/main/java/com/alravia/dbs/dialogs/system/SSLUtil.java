/*
 * Replaces the JVM-wide defaults used by HttpsURLConnection with a trust manager that accepts
 * every certificate chain and a hostname verifier that accepts every host. The static flag makes
 * later calls return early once installation has succeeded.
 */
package com.alravia.dbs.dialogs.system;

import com.alravia.dbs.sys.Log;

import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SSLUtil {

    private static boolean trustInstalled = false;

    public static void installTrustAll() {
        try {
            // If an earlier attempt threw, the flag is still false, so a later call tries again.
            if ( trustInstalled == true) return;

            TrustManager[] trustAllCerts =
                    new TrustManager[]{
                            new X509TrustManager() {
                                @Override
                                public X509Certificate[] getAcceptedIssuers() {
                                    return null;
                                }

                                @Override
                                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                                }

                                @Override
                                public void checkServerTrusted(X509Certificate[] certs, String authType) {
                                }
                            }
                    };

            SSLContext sc = SSLContext.getInstance("SSL");
            // Null key managers mean no client certificate is offered.
            sc.init(null, trustAllCerts, new java.security.SecureRandom());
            // Only connections created after this call pick up the new default factory.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

            // Create all-trusting host name verifier
            HostnameVerifier allHostsValid = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            };

            // Install the all-trusting host verifier
            HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
            trustInstalled = true;
        } catch (Throwable t) {
            // Failures are logged, not rethrown, so callers carry on with the previous defaults.
            Log.error(t);
        }
    }
}
