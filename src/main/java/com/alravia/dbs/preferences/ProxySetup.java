/*
 * Routes HTTP traffic through the configured proxy when the proxy is switched on and a host is
 * set, and supplies proxy credentials when both a user and a password are set.
 */
package com.alravia.dbs.preferences;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Properties;

public class ProxySetup {

    public static void applyProxySettings(){
        if ( AppConfig.useProxy.getValue() && AppConfig.proxyHost.hasValue()){
            Properties systemProperties = System.getProperties();
            // Setting these system properties makes the JDK's HTTP connections use the proxy.
            systemProperties.put("http.proxyHost", AppConfig.proxyHost.getValue());
            systemProperties.put("http.proxyPort", AppConfig.proxyPort.getValue());
            if ( AppConfig.proxyUser.hasValue() && AppConfig.proxyPassword.hasValue() )
                Authenticator.setDefault(
                    new Authenticator() {
                        @Override
                        protected PasswordAuthentication getPasswordAuthentication() {
                            // Credentials are given only for proxy challenges, and other requests
                            // get null. The user and password are read from AppConfig at each
                            // challenge.
                            if (getRequestorType() != Authenticator.RequestorType.PROXY)
                                return null;
                            return new PasswordAuthentication(
                                    AppConfig.proxyUser.getValue(), AppConfig.proxyPassword.getValue().toCharArray());
                        }
                    }
                );
        }
    }

}
