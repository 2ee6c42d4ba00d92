/*
 * Maps a ProxyConfig's numeric type, address and port onto a java.net.Proxy, or onto null when no
 * proxy should be used.
 */
package com.gallavio.syncml.spds.net;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;

/**
 * Class to factory the java.net.Proxy instance from a ProxyConfig instance.
 */
public class ProxyFactory {

    public ProxyFactory() {
        
    }
    
    public static Proxy createProxyInstance(ProxyConfig config) {
        Proxy proxy;
        
        // Config types: 1 = no proxy, 2 = HTTP, 3 = SOCKS
        if (config == null || config.getType() == 1) {
            proxy = null;
        } else {
            // Any type other than 2 or 3 falls back to DIRECT, still paired with the configured
            // address.
            Proxy.Type type = Proxy.Type.DIRECT;
            int configType = config.getType();
            if (configType == 2) {
                type = Proxy.Type.HTTP;
            } else if (configType == 3) {
                type = Proxy.Type.SOCKS;
            }
            
            // createUnresolved skips the DNS lookup and leaves the host name as given.
            SocketAddress address = InetSocketAddress.createUnresolved(config.getAddress(), config.getPort());
            
            proxy = new Proxy(type, address);
        }
            
        return proxy;
            
    }
    
}
