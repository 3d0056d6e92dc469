/*
 * Implements the DIGEST-MD5 SASL mechanism. setCredentials stores the authentication id, host and
 * password. The first evaluateChallenge call parses the server's challenge and returns the
 * response string that proves the password; after that, nonceCount is set and any later challenge
 * gets a null reply.
 */
package com.evriza.capptain;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class DigestMd5Mechanism extends Mechanism
{
    /**
     * A single MD5 instance is reused for every hash of one exchange.
     */
    private MessageDigest digest;
    private String username;
    private String serviceName;
    private String password;
    // Nonce count sent to the server, also marks that a response was sent
    private String nonceCount;

    public DigestMd5Mechanism(final SaslContext context)
    {
        super(context);
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (final NoSuchAlgorithmException nse) {
            throw new RuntimeException("MD5 not available", nse);
        }
    }

    @Override
    protected final String setCredentials(final String authenticationId,
            final String hostname, final String password)
    {
        this.username = authenticationId;
        this.serviceName = hostname;
        this.password = password;
        return null;
    }

    @Override
    protected final String getName()
    {
        return "DIGEST-MD5";
    }

    @Override
    protected final String evaluateChallenge(final byte[] challenge)
    {
        // nonceCount is set only after a response has been built, so this branch is taken from the
        // second challenge on.
        if (nonceCount != null) {
            // Second phase: no more response required
            return null;
        }
        // First phase: challenge processing
        final Map parameters = new HashMap();
        // Splits a challenge such as realm="x",nonce="y" into key and value pairs, dropping the
        // quotes around values; parts without an "=" continue a quoted list and are skipped.
        final String[] pairs = new String(challenge).split("\"?,");
        // For realm="x",nonce="y",qop="auth", the map gets realm mapped to x and nonce mapped to
        // y.
        for (final String element : pairs) {
            final String[] pair = element.split("=\"?", 2);
            if (pair.length < 2) {
                continue;
            }
            parameters.put(pair[0].trim(), pair[1].trim());
        }
        String realm = (String) parameters.get("realm");
        // A missing realm becomes empty and is then left out of the response.
        if (realm == null) {
            realm = "";
        }
        final String nonce = (String) parameters.get("nonce");
        if (nonce == null) {
            throw new IllegalArgumentException(
                    "Challenge is missing the required nonce value");
        }
        // Compose the response
        final SecureRandom random = new SecureRandom();
        final byte[] nonceBuffer = new byte[8];
        random.nextBytes(nonceBuffer);
        final String cnonce = HexUtil.toHex(nonceBuffer);
        // Fixed at one, since only one response is ever sent.
        nonceCount = "00000001";
        final String digestUri = "xmpp/" + serviceName;
        // The first part of the secret is the raw MD5 of user:realm:password, followed by the
        // bytes ":nonce:cnonce".
        final byte[] a1Hash1 = md5Digest((username + ":" + realm + ":" + password).getBytes());
        final byte[] a1Hash2 = (":" + nonce + ":" + cnonce).getBytes();
        final byte[] a1 = new byte[a1Hash1.length + a1Hash2.length];
        for (int i = 0; i < a1Hash1.length; i++) {
            a1[i] = a1Hash1[i];
        }
        for (int i = 0; i < a1Hash2.length; i++) {
            a1[i + a1Hash1.length] = a1Hash2[i];
        }
        final byte[] a2 = ("AUTHENTICATE:" + digestUri).getBytes();
        final String a1Hex = md5Hex(a1);
        final String a2Hex = md5Hex(a2);
        // The final digest covers hex(A1):nonce:nc:cnonce:auth:hex(A2), and the response field
        // sends it as hex.
        final byte[] digestHash = md5Digest((a1Hex + ":" + nonce + ":" + nonceCount + ":"
                + cnonce + ":auth:" + a2Hex).getBytes());
        final StringBuilder response = new StringBuilder();
        response.append("username=").append(username).append(',');
        if (realm.length() > 0) {
            response.append("realm=").append(realm).append(',');
        }
        response.append("nonce=").append(nonce).append(',');
        response.append("cnonce=").append(cnonce).append(',');
        response.append("nc=").append(nonceCount).append(',');
        // Only digest-uri is quoted; the other values are written bare.
        response.append("digest-uri=\"").append(digestUri).append("\",");
        response.append("qop=auth,");
        response.append("response=").append(HexUtil.toHex(digestHash))
                .append(",");
        response.append("charset=utf-8");
        return response.toString();
    }

    private byte[] md5Digest(final byte[] data)
    {
        // MessageDigest.digest() resets the instance, so successive hashes do not mix.
        digest.update(data);
        return digest.digest();
    }

    private String md5Hex(final byte[] data)
    {
        return HexUtil.toHex(md5Digest(data));
    }
}
