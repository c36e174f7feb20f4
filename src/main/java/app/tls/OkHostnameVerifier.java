package app.tls;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import app.net.AddressUtil;

/**
 * A HostnameVerifier that checks the host against the subject alternative names of the peer
 * certificate.
 */
public final class OkHostnameVerifier implements HostnameVerifier {
    /**
     * Holds no state, so one shared instance serves all callers.
     */
    public static final OkHostnameVerifier INSTANCE = new OkHostnameVerifier();

    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            Certificate[] certificates = session.getPeerCertificates();
            // The first peer certificate is the leaf. SSLPeerUnverifiedException is an
            // SSLException, so an unverified peer gives false.
            return verifyHostnameCert(host, (X509Certificate)certificates[0]);
        } catch (SSLException e) {
            return false;
        }
    }

    /**
     * @param host    请求的host
     * @param cert x509校验的证书
     */
    public boolean verifyHostnameCert(String host, X509Certificate cert) {
        // IP literals match only IP SANs and other hosts only DNS SANs; the subject CN is never
        // consulted, despite the name verifyCommonName.
        return AddressUtil.isIpAddress(host)
                ? verifySubjectAltNames(host, cert)
                : verifyCommonName(host, cert);
    }

    /**
     * Returns false for null, empty, leading-dot or double-dot-ending input. Only pattern is
     * lowercased here, so hostname must already be lowercase, as verifyCommonName ensures.
     */
    public boolean verifyHostname(String hostname, String pattern) {
        // Basic sanity checks
        if ((hostname == null) || (hostname.length() == 0) || (hostname.startsWith(".")) || (hostname.endsWith(".."))) {
            // Invalid domain name
            return false;
        }
        if ((pattern == null) || (pattern.length() == 0) || (pattern.startsWith(".")) || (pattern.endsWith(".."))) {
            // Invalid pattern/domain name
            return false;
        }

        // Normalize hostname and pattern by turning them into absolute domain
        // names if they are not yet absolute.
        // e.g. *.example.com => *.example.com.
        //      example.com. => example.com.
        //      example.com => example.com.
        if (!hostname.endsWith(".")) {
            // After this, "example.com" and "example.com." compare equal.
            hostname += '.';
        }
        if (!pattern.endsWith(".")) {
            pattern += '.';
        }
        pattern = pattern.toLowerCase(Locale.US);

        // hostname and pattern are now absolute domain names.

        // Special case - pattern is equal to hostname.
        if (!pattern.contains("*")) {
            // Not a wildcard pattern - equal to hostname means match
            return hostname.equals(pattern);
        }

        // Wildcard pattern

        if (!pattern.startsWith("*.") || pattern.indexOf('*', 1) != -1) {
            // A single asterisk is only permitted in the left-most label and
            // the only permitted pattern is *.<domain> or *.<hostname>.
            return false;
        }

        // E.g. "example.com." (12 chars) is shorter than "*.example.com." (14), so a wildcard
        // never matches the bare domain.
        if (hostname.length() < pattern.length()) {
            // Hostname too short to match the pattern.
            return false;
        }

        if ("*.".equals(pattern)) {
            // Wildcard pattern is for top level domain.
            return false;
        }

        // hostname.length() >= pattern.length()
        String suffix = pattern.substring(1);
        if (!hostname.endsWith(suffix)) {
            // Hostname does not end with the suffix.
            return false;
        }
        // For "a.example.com." (14) and suffix ".example.com." (13) this is 1; there is no dot
        // before index 1, so the match holds.
        int suffixStartIndexInHostname = hostname.length() - suffix.length();

        if ((suffixStartIndexInHostname > 0) && (hostname.lastIndexOf('.', suffixStartIndexInHostname - 1) != -1)) {
            // The wildcard would have to match more than one label.
            // E.g. pattern=*.example.com, hostname=a.b.example.com
            return false;
        }

        return true;
    }

    /**
     * IP names come first, then DNS names.
     */
    public static List<String> allSubjectAltNames(X509Certificate certificate) {
        List<String> altIpAddresses = getSubjectAltNames(certificate, ALT_IPA_NAME);
        List<String> altDnsNames = getSubjectAltNames(certificate, ALT_DNS_NAME);
        List<String> result = new ArrayList<>(altIpAddresses.size() + altDnsNames.size());
        result.addAll(altIpAddresses);
        result.addAll(altDnsNames);
        return result;
    }

    /** Returns a list containing all the subject alt names of {@code type}. */
    public static List<String> getSubjectAltNames(X509Certificate certificate, int type) {
        // Parse failures and certificates without SANs give an empty list; entries that are short,
        // untyped or hold a null name are skipped.
        List<String> result = new ArrayList<>();
        try {
            Collection<?> subjectAltNames = certificate.getSubjectAlternativeNames();
            if (subjectAltNames == null) {
                return Collections.emptyList();
            }
            for (Object subjectAltName : subjectAltNames) {
                // Each entry is a list of an Integer type tag and its value.
                List<?> entry = (List<?>) subjectAltName;
                if (entry == null || entry.size() < 2) {
                    continue;
                }
                Integer altNameType = (Integer) entry.get(0);
                if (altNameType == null) {
                    continue;
                }
                if (altNameType == type) {
                    String altName = (String) entry.get(1);
                    if (altName != null) {
                        result.add(altName);
                    }
                }
            }
            return result;
        } catch (CertificateParsingException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Returns {@code true} if {@code hostName} matches one of the certificate's DNS subject
     * alternative names.
     */
    public final boolean verifyCommonName(String hostName, X509Certificate certificate) {
        String commonName = hostName.toLowerCase(Locale.US);
        List<String> altNames = getSubjectAltNames(certificate, ALT_DNS_NAME);
        for (String altName : altNames) {
            if (verifyHostname(commonName, altName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns {@code true} if {@code ipAddress} matches one of the certificate's IP subject
     * alternative names.
     */
    public final boolean verifySubjectAltNames(String ipAddress, X509Certificate certificate) {
        List<String> altNames = getSubjectAltNames(certificate, ALT_IPA_NAME);
        for (int i = 0, size = altNames.size(); i < size; i++) {
            // Plain string comparison, so two spellings of one IPv6 address do not match.
            if (ipAddress.equalsIgnoreCase(altNames.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * GeneralName tags from X.509: 2 is dNSName, 7 is iPAddress.
     */
    private static final int ALT_DNS_NAME = 2;
    private static final int ALT_IPA_NAME = 7;
}
