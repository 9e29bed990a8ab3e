package security.hostname;

import java.util.regex.Pattern;

/** Tells IP literals from DNS names for CertificateHostnameVerifier. */
final class HostNames {
    private static final Pattern IPV4 = Pattern.compile("(\\d{1,3})(\\.\\d{1,3}){3}");

    private HostNames() {
    }

    static boolean isIpAddress(String host) {
        // IPv6 literals hold a colon, which a DNS name never does.
        return IPV4.matcher(host).matches() || host.indexOf(':') >= 0;
    }
}
