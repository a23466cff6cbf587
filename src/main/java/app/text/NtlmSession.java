/*
 * Makes NTLM messages for a proxy login. With no challenge it returns the first message; with the
 * server's challenge it computes the responses and returns the final message. Each call adds a
 * line to debugLog, which getLog returns.
 */
package app.text;

import java.security.SecureRandom;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.smb.NtlmPasswordAuthentication;
import nts.CertificateChain;

/**
 * NTLM authentication for a proxy (MS-NLMP), over the jcifs library's NTLM messages: with no
 * challenge it makes the NEGOTIATE message, with the server's CHALLENGE message it makes the
 * AUTHENTICATE message (NTLMv2 and LMv2 responses when useNtlmv2, else NTLMv1 and LM).
 */
public class NtlmSession {
    public boolean secureOnly;
    public boolean ignoredFlag;
    public boolean useNtlmv2 = true;
    public String reservedString1 = "";
    public String reservedString2 = "";
    public String reservedString3 = "";
    public CertificateChain channelBindingsValue;
    /** One line per message made. */
    public final StringBuilder debugLog = new StringBuilder();

    public NtlmSession(boolean server, boolean flagA, boolean flagB) {
    }

    /**
     * The next message of the exchange for user in domain; workstation names the client host.
     * The label (the authentication scheme) is only logged.
     */
    public byte[] generateResponse(String label, String user, String domain, String password, String workstation, byte[] challenge) throws java.io.IOException {
        // A null or empty challenge always starts the exchange again, whatever was sent before.
        if (challenge == null || challenge.length == 0) {
            Type1Message negotiate = new Type1Message(Type1Message.getDefaultFlags(), domain, workstation);
            debugLog.append(label).append(": negotiate ").append(negotiate).append('\n');
            return negotiate.toByteArray();
        }
        Type2Message type2 = new Type2Message(challenge);
        byte[] lm;
        byte[] nt;
        if (useNtlmv2) {
            byte[] clientChallenge = new byte[8];
            // A fresh random 8-byte client challenge for each response, shared by the LMv2 and
            // NTLMv2 responses.
            new SecureRandom().nextBytes(clientChallenge);
            lm = Type3Message.getLMv2Response(type2, domain, user, password, clientChallenge);
            // The NTLMv2 response is keyed by the hash that nTOWFv2 makes of the domain, user and
            // password.
            nt = Type3Message.getNTLMv2Response(type2, NtlmPasswordAuthentication.nTOWFv2(domain, user, password), clientChallenge);
        } else {
            // With useNtlmv2 false, only the password goes into the older LM and NT responses.
            lm = Type3Message.getLMResponse(type2, password);
            nt = Type3Message.getNTResponse(type2, password);
        }
        // The flags are taken from the server's challenge message.
        Type3Message authenticate = new Type3Message(Type3Message.getDefaultFlags(type2), lm, nt, domain, user, workstation);
        // Logs the decoded challenge, not the message being returned.
        debugLog.append(label).append(": challenge ").append(type2).append('\n');
        return authenticate.toByteArray();
    }

    public String getLog() {
        return debugLog.toString();
    }
}
