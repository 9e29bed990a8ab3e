/*
 * Checks a host name against the first certificate a TLS peer presents. Names that
 * HostNames.isIpAddress accepts must equal an IP-address alternative name, ignoring case. Other
 * names are matched against each DNS alternative name as a pattern, and the subject common name is
 * used only when the certificate lists no DNS names. getSubjectAltNames feeds both paths and
 * returns an empty list, not an exception, when the names cannot be read.
 */
package security.hostname;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 * Verifies that a host name matches the subject alternative names, or failing those the
 * common name, of the peer certificate.
 */
public final class CertificateHostnameVerifier implements HostnameVerifier {
    public static final CertificateHostnameVerifier INSTANCE = new CertificateHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        try {
            // An SSLException from getPeerCertificates, as for an unverified peer, counts as a
            // mismatch.
            Certificate[] certificates = session.getPeerCertificates();
            return this.verifyHost(hostname, (X509Certificate)certificates[0]);
        } catch (SSLException e) {
            return false;
        }
    }

    public boolean verifyHost(String host, X509Certificate certificate) {
        return HostNames.isIpAddress(host) ? this.verifyIpAddress(host, certificate) : this.verifyDnsName(host, certificate);
    }

    public final boolean verifyDnsName(String hostname, X509Certificate certificate) {
        // A fixed locale keeps lower-casing independent of the device locale.
        hostname = hostname.toLowerCase(Locale.US);
        boolean hasDns = false;
        // In the general-name numbering used by getSubjectAlternativeNames, 2 is dNSName;
        // verifyIpAddress asks for 7, iPAddress.
        List altNames = getSubjectAltNames(certificate, 2);
        Iterator iterator = altNames.iterator();

        while(iterator.hasNext()) {
            String altName = (String) iterator.next();
            // Once any DNS name is present, the common name is never consulted, even if none of
            // the DNS names matched.
            hasDns = true;
            if (this.matchesHostPattern(hostname, altName)) {
                return true;
            }
        }

        if (!hasDns) {
            X500NameParser x500Name = new X500NameParser(certificate.getSubjectX500Principal());
            String name = x500Name.findValue("cn");
            if (name != null) {
                return this.matchesHostPattern(hostname, name);
            }
        }

        return false;
    }

    public final boolean matchesHostPattern(String host, String name) {
        if (host == null || host.length() == 0 || host.startsWith(".") || host.endsWith("..") || name == null || name.length() == 0 || name.startsWith(".") || name.endsWith("..")) {
            return false;
        }

        // Both sides end in a dot, so "example.com" and "example.com." compare equal.
        if (!host.endsWith(".")) {
            host = host + '.';
        }

        if (!name.endsWith(".")) {
            name = name + '.';
        }

        name = name.toLowerCase(Locale.US);
        if (!name.contains("*")) {
            return host.equals(name);
        } else {
            // Only a single leading "*." wildcard matching one label is accepted.
            if (name.startsWith("*.") && name.indexOf(42, 1) == -1) {
                // The wildcard must cover at least one character, so a host shorter than the
                // pattern cannot match.
                if (host.length() < name.length()) {
                    return false;
                } else if ("*.".equals(name)) {
                    return false;
                } else {
                    String remainder = name.substring(1);
                    if (!host.endsWith(remainder)) {
                        return false;
                    } else {
                        int secondDotIndex = host.length() - remainder.length();
                        return secondDotIndex <= 0 || host.lastIndexOf(46, secondDotIndex - 1) == -1;
                    }
                }
            } else {
                return false;
            }
        }
    }

    public final boolean verifyIpAddress(String ipAddress, X509Certificate cert) {
        List altNames = getSubjectAltNames(cert, 7);
        int i = 0;

        for(int size = altNames.size(); i < size; ++i) {
            // Case is ignored, which matters for hex digits in IPv6 text.
            if (ipAddress.equalsIgnoreCase((String)altNames.get(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each entry is a list holding the Integer name type and then its value. Short or null
     * entries, other types and null values are skipped.
     */
    public static List getSubjectAltNames(X509Certificate certificate, int type) {
        List result = new ArrayList();

        try {
            Collection altNames = certificate.getSubjectAlternativeNames();
            // A certificate with no alternative-name extension, or one that cannot be parsed,
            // yields an empty list.
            if (altNames == null) {
                return Collections.emptyList();
            }

            Iterator iterator = altNames.iterator();

            while(iterator.hasNext()) {
                List altName = (List)iterator.next();
                if (altName != null && altName.size() >= 2) {
                    Integer altNameType = (Integer)altName.get(0);
                    if (altNameType != null && altNameType == type) {
                        String altNameValue = (String)altName.get(1);
                        if (altNameValue != null) {
                            result.add(altNameValue);
                        }
                    }
                }
            }
        } catch (CertificateParsingException e) {
            return Collections.emptyList();
        }

        return result;
    }
}
