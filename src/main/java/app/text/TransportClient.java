/*
 * Holds one SDK session. The constructor loads or creates a persistent app id, ensureConnected
 * creates the ChallengeCore when there is none, and disconnect discards it with all
 * per-transaction values. getSetting is a string command interface checked in order: command names
 * set flags on the core, read names return computed values, and anything else must start with a
 * value name whose remainder is stored. applyOption chooses the directory server, whose keys are
 * decoded on first use and cached. Getters read the current core and answer empty when there is
 * none.
 */
package app.text;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import api.ClientParameters;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The service's session: the SDK app id (sessionId), the collected device entries, the settings
 * of the current transaction and its protocol core. getSetting takes a setting by name: a name
 * followed by a value sets it, a name alone reads it, a command name runs it. The names are the
 * decoder calls the service and the screens use.
 */
public class TransportClient {
    /**
     * The names are built at class load from ChallengeHelper; getSetting dispatches by equality or
     * prefix against them.
     */
    static final String MESSAGE_VERSION = ChallengeHelper.formatTriple(0, 16, 46);
    static final String DEVICE_DATA = ChallengeHelper.formatTriple(16, 10, 58);
    static final String EPHEMERAL_KEY = ChallengeHelper.formatTriple(26, 21, 111);
    static final String REFERENCE_NUMBER = ChallengeHelper.formatTriple(47, 18, 25);
    static final String ACS_TRANS_ID = ChallengeHelper.formatTriple(138, 15, 107);
    static final String SERVER_TRANS_ID = ChallengeHelper.formatTriple(153, 17, 54);
    static final String ACS_REF_NUMBER = ChallengeHelper.formatTriple(170, 20, 43);
    static final String APP_URL = ChallengeHelper.formatTriple(190, 17, 119);
    static final String TIMEOUT = ChallengeHelper.formatTriple(207, 14, 21);
    static final String REMAINING = ChallengeHelper.packInts(296, 22, 3);
    static final String ERROR_CODE = ChallengeHelper.packInts(318, 9, 21);
    static final String ERROR_DESCRIPTION = ChallengeHelper.packInts(327, 16, 62);
    static final String ERROR_DETAIL = ChallengeHelper.packInts(343, 11, 95);
    static final String CANCEL = ChallengeHelper.packInts(159, 33, 124);
    static final String RESEND_ON = ChallengeHelper.packInts(114, 21, 119);
    static final String RESEND_OFF = ChallengeHelper.packInts(135, 20, 85);
    /**
     * VALUE_NAMES are prefixes matched with startsWith; READ_NAMES and COMMAND_NAMES must match
     * exactly.
     */
    static final String[] VALUE_NAMES = {MESSAGE_VERSION, ACS_TRANS_ID, SERVER_TRANS_ID, ACS_REF_NUMBER, APP_URL, TIMEOUT};
    static final String[] READ_NAMES = {DEVICE_DATA, EPHEMERAL_KEY, REFERENCE_NUMBER, REMAINING, ERROR_CODE, ERROR_DESCRIPTION, ERROR_DETAIL};
    static final String[] COMMAND_NAMES = {CANCEL, RESEND_ON, RESEND_OFF};

    public ChallengeCore core;
    public List<ReportEntry> entries;
    public Context context;
    public ClientParameters parameters;
    public String sessionId;
    /** Directory server keys already read from the configuration, by id ("s:" + id for signing keys). */
    public Map<String, PublicKey> cache = new HashMap<>();

    final ProtocolSettings settings;
    /**
     * Per-transaction values keyed by the matched value name; disconnect clears them.
     */
    final Map<String, String> values = new HashMap<>();
    String directoryServerId;
    /**
     * An absolute elapsedRealtime deadline in milliseconds, set by the timeout setting; 0 means
     * none.
     */
    long deadline;

    public TransportClient(Context context, ClientParameters parameters, ProtocolSettings settings) {
        this.context = context;
        this.parameters = parameters;
        this.settings = settings;
        // The id is written on first run and read back afterwards, so it stays the same across
        // sessions while the preferences persist.
        SharedPreferences prefs = context.getSharedPreferences("threeds_sdk", Context.MODE_PRIVATE);
        String appId = prefs.getString("sdkAppID", null);
        if (appId == null) {
            appId = UUID.randomUUID().toString();
            prefs.edit().putString("sdkAppID", appId).apply();
        }
        sessionId = appId;
    }

    /** Makes the protocol core if there is none. */
    public void ensureConnected() {
        if (core == null) {
            // The core is created only when absent, so repeated calls keep the current
            // transaction's state.
            core = new ChallengeCore(this);
        }
        if (context != null) {
            // Runs on every call, not only when the core is created.
            NetworkStatus.update(context);
        }
    }

    /** Ends the transaction: drops the core and the transaction's settings. */
    public void disconnect() {
        core = null;
        values.clear();
        directoryServerId = null;
        deadline = 0;
    }

    /** Level 1 always goes to the log, higher levels only in verbose mode. */
    public void log(int level, String message, String tag) {
        // Level 1 and below log at INFO. Higher levels log at VERBOSE, and only when settings has
        // verboseFlag set; a null message prints "null".
        if (level <= 1 || (settings != null && settings.verboseFlag)) {
            Log.println(level <= 1 ? Log.INFO : Log.VERBOSE, tag, String.valueOf(message));
        }
    }

    public String getSetting(String setting) throws ChallengeException2 {
        // Commands are checked first, so a command name is never stored as a value.
        for (String name : COMMAND_NAMES) {
            if (name.equals(setting)) {
                // Every command needs a core; without one requireCore throws code 3.
                ChallengeCore c = requireCore();
                if (name.equals(CANCEL)) {
                    c.cancel = true;
                } else {
                    // RESEND_ON sets resend to true, and RESEND_OFF sets it to false.
                    c.resend = name.equals(RESEND_ON);
                }
                return "";
            }
        }
        for (String name : READ_NAMES) {
            if (name.equals(setting)) {
                return read(name);
            }
        }
        // Longest-prefix match: when two value names share a start, the longer one wins, so a
        // setting is never split at a shorter name.
        String match = null;
        for (String name : VALUE_NAMES) {
            if (setting.startsWith(name) && (match == null || name.length() > match.length())) {
                match = name;
            }
        }
        if (match == null) {
            throw new ChallengeException2(3, "unknown setting " + setting);
        }
        // The remainder after the name is the value; a bare name stores an empty string.
        String value = setting.substring(match.length());
        if (match.equals(TIMEOUT)) {
            try {
                // The value is in minutes: "5" sets the deadline 300000 ms from now. Whitespace is
                // trimmed, and a non-number is rejected with code 3 and nothing stored.
                deadline = SystemClock.elapsedRealtime() + 60000L * Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                throw new ChallengeException2(3, "timeout is not a number: " + value);
            }
        }
        // Replaces any earlier value for the same name.
        values.put(match, value);
        return "";
    }

    String read(String name) throws ChallengeException2 {
        // The reference number and the remaining time are answered without a core; the other names
        // need one.
        if (name.equals(REFERENCE_NUMBER)) {
            return referenceNumber();
        }
        if (name.equals(REMAINING)) {
            return String.valueOf(getTimeoutSeconds());
        }
        ChallengeCore c = requireCore();
        if (name.equals(DEVICE_DATA)) {
            // Device data uses the selected server's encryption key, so applyOption must come
            // first or code 3 is thrown.
            return c.deviceData(directoryServerKey(false));
        }
        if (name.equals(EPHEMERAL_KEY)) {
            return c.ephemeralKey();
        }
        // Falls through to the three error fields, with ERROR_DETAIL as the default.
        return name.equals(ERROR_CODE) ? c.errorCode : name.equals(ERROR_DESCRIPTION) ? c.errorDescription : c.errorDetail;
    }

    ChallengeCore requireCore() throws ChallengeException2 {
        if (core == null) {
            throw new ChallengeException2(3, "no transaction");
        }
        return core;
    }

    String value(String name) {
        String value = values.get(name);
        // Unset values read as an empty string.
        return value == null ? "" : value;
    }

    /** The SDK reference number (configuration NAME). */
    String referenceNumber() {
        return settings == null || settings.nameValue == null ? "" : settings.nameValue;
    }

    /** Selects the directory server whose keys encrypt the device data and check the ACS's signed content. */
    public void applyOption(String directoryServerId) throws ChallengeException2 {
        // Only ids present in mapOne are accepted. A null or unknown id throws code 3 and keeps
        // the previous selection.
        if (directoryServerId == null || !settings.mapOne.containsKey(directoryServerId)) {
            throw new ChallengeException2(3, "unknown directory server " + directoryServerId);
        }
        this.directoryServerId = directoryServerId;
    }

    PublicKey directoryServerKey(boolean signing) throws ChallengeException2 {
        if (directoryServerId == null) {
            throw new ChallengeException2(3, "no directory server selected");
        }
        // The prefix keeps the two key kinds apart: server "A" caches under "e:A" and "s:A".
        String id = (signing ? "s:" : "e:") + directoryServerId;
        PublicKey key = cache.get(id);
        if (key == null) {
            // Signing keys come from mapTwo, encryption keys from mapOne.
            String encoded = (signing ? settings.mapTwo : settings.mapOne).get(directoryServerId);
            if (encoded == null) {
                throw new ChallengeException2(3, "no key for directory server " + directoryServerId);
            }
            try {
                key = ChallengeCore.publicKey(encoded);
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                // Decoding errors are wrapped as code 2 with the cause attached. Nothing is cached
                // then, so the next call decodes again.
                throw new ChallengeException2(2, "directory server key: " + e, e);
            }
            cache.put(id, key);
        }
        return key;
    }

    /** The SDK transaction id. */
    public String getCipherName() {
        return core == null ? "" : core.transactionId;
    }

    /** Seconds left before the challenge times out. */
    public long getTimeoutSeconds() {
        if (deadline == 0) {
            // With no deadline set, the answer is Integer.MAX_VALUE seconds.
            return Integer.MAX_VALUE;
        }
        // Integer division truncates toward zero, and the result turns negative after the
        // deadline; 2500 ms past gives -2.
        return (deadline - SystemClock.elapsedRealtime()) / 1000;
    }

    /** The out-of-band step: the next CReq says the cardholder continues. */
    public void setActive(boolean active) {
        // Without a core the call is ignored.
        if (core != null) {
            core.oobContinue = active;
        }
    }

    /** The issuer's logo URL. */
    public String getLocalAddress() {
        return core == null ? "" : core.issuerImage;
    }

    /** The payment system's logo URL. */
    public String getHostAddress() {
        return core == null ? "" : core.schemeImage;
    }

    /** The out-of-band step's extra text. */
    public String getFingerprint() {
        return core == null ? "" : core.oobText;
    }

    /** The whitelisting question. */
    public String getAuthUser() {
        return core == null ? "" : core.whitelistText;
    }

    /** The why-info label. */
    public String getServerBanner() {
        return core == null ? "" : core.whyLabel;
    }

    /** The expandable-info label. */
    public String getHostLabel() {
        return core == null ? "" : core.expandLabel;
    }
}
