/*
 * Keeps the process-wide SDK state on the single eager instance and implements the service entry
 * points on it. initialize checks its inputs, builds the ProtocolSettings and TransportClient,
 * scans the device, forwards each finding to the SecurityEventListener and stores report entries
 * on the client; only then does it set initialized. cleanup, createTransaction, getSDKVersion,
 * getWarnings and getSession first call checkInitialized, so they must follow a successful
 * initialize. cleanup empties the client's state and clears the flag, which lets initialize run
 * again, while the log helpers need only session to be set.
 */
package app.text;

import android.content.Context;
import android.os.Looper;

import api.ClientParameters;
import api.Configuration;
import api.SecurityEventListener;
import api.Transaction;
import api.Warning;

import customization.ChallengeField;

import errors.InvalidInputException;
import errors.AlreadyInitializedException;
import errors.NotInitializedException;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AppState implements ThreeDsService
{
	public static final AppState instance = new AppState();
	public static final Charset utf8Charset = StandardCharsets.UTF_8;

	/**
	 * Tags passed to session.log: logWarning uses warningTag with level 2, while logDebug and
	 * logError use debugTag and errorTag with level 1.
	 */
	public static final String warningTag = ChallengeHelper.decodeFooter(0, 7, 84);
	public static final String debugTag = ChallengeHelper.decodeFooter(7, 10, 102);
	public static final String errorTag = ChallengeHelper.decodeFooter(17, 8, 37);
	public Context appContext;
	public boolean initialized = false;
	public TransportClient session;
	public List<Warning> warnings;
	public ProtocolSettings config;
	public SecurityEventListener callback;
	public CallbackDelegate runtime;
	public ChallengeField eventListener;

	/**
	 * Tears down in a fixed order. The core is sent a message before disconnect, and any failure
	 * there is swallowed so disconnect and the rest still run. Entries are disposed one by one
	 * before the list is dropped. The session object, config, callback and runtime keep their
	 * references; only the client's internals, eventListener, warnings and appContext are cleared.
	 */
	@Override
	public void cleanup(Context context) {
		checkInitialized();
		ChallengeActivity.bitmapCache.clear();
		eventListener = null;
		warnings = null;
		TransportClient client = session;
		ChallengeCore core = client.core;
		if (core != null) {
			try {
				core.submit(ChallengeHelper.decodeEntry(152, 19, 116));
			} catch (Exception ignored) {
			}
		}
		client.disconnect();
		List<ReportEntry> entries = client.entries;
		if (entries != null) {
			for (int i = 0, size = entries.size(); i < size; i++) {
				EntryUtils.dispose(client.entries.get(i));
			}
			client.entries.clear();
			client.entries = null;
		}
		client.context = null;
		client.parameters = null;
		client.sessionId = null;
		client.cache = null;
		appContext = null;
		// Cleared last, so a throw above, for example from disconnect, leaves the instance still
		// marked initialized.
		initialized = false;
	}

	/**
	 * Connects the client if needed and prepares the core. It then replaces the core's export data
	 * with the entries gathered by initialize and passes the session id. With no entries the
	 * export data is left as it was. A ChallengeException2 from these steps is rethrown as
	 * WrappedException.
	 */
	@Override
	public Transaction createTransaction(String directoryId, String version) {
		checkInitialized();
		EventTracker.mark(-1);
		TransportClient session = this.session;
		session.ensureConnected();
		try {
			session.core.prepare();
			if (session.entries != null && session.entries.size() > 0) {
				CloneableList exportData = session.core.getExportData();
				exportData.clear();
				exportData.addAll(session.entries);
			}
			session.core.setSessionId(session.sessionId);
		} catch (ChallengeException2 exception) {
			throw new WrappedException(exception);
		}
		return new ChallengeHandler(directoryId, version);
	}

	/**
	 * ensureConnected runs before client.core is read, as in createTransaction.
	 */
	@Override
	public String getSDKVersion() {
		checkInitialized();
		TransportClient client = session;
		client.ensureConnected();
		return client.core.getVersion();
	}

	/**
	 * Returns a copy, so callers can change the list without touching the stored warnings; a null
	 * store gives an empty list.
	 */
	@Override
	public List<Warning> getWarnings() {
		checkInitialized();
		if (warnings == null) {
			return new ArrayList<>();
		}
		return new ArrayList<>(warnings);
	}

	/**
	 * A second call before cleanup throws AlreadyInitializedException. configuration is checked
	 * before context, so a call with both null reports the configuration message. parameters,
	 * challengeField and listener are stored without checks. Fields are assigned as each step
	 * runs, but initialized is set only at the end. A throw partway therefore leaves the instance
	 * uninitialized with partial state, which a later initialize overwrites.
	 */
	@Override
	public void initialize(Context context, Configuration configuration, String option, ChallengeField challengeField, ClientParameters parameters, SecurityEventListener listener) {
		if (initialized) throw new AlreadyInitializedException();

		String str;
		if (configuration == null) {
			str = ChallengeHelper.decodeFooter(25, 35, 41);
			throw new InvalidInputException(str);
		} else if (context == null) {
			str = ChallengeHelper.decodeFooter(60, 37, 97);
			throw new InvalidInputException(str);
		} else {
			appContext = context;
			callback = listener;

			config = new ProtocolSettings(configuration);

			eventListener = challengeField;
			session = new TransportClient(context, parameters, config);
			warnings = new ArrayList<Warning>(SecurityScanner.create(context, config).results);
			if (warnings != null) {
				String warningType;
				// Each scanner finding with a known id becomes one listener event. Root gives
				// (3,1), HIGH and ROOT; signature (3,2), HIGH and TAMPERED; emulator (3,5), HIGH
				// and EMULATOR. Debug gives (2,7), MEDIUM and DEBUG_ENABLED, since 7 falls to the
				// default case. Other ids raise no event but still get a report entry below.
				for (int i = 0, size = warnings.size(); i < size; i++) {
					warningType = warnings.get(i).getId();
					if (SecurityScanner.KEY_ROOT.equals(warningType)) {
						instance.reportSecurityEvent(3, 1);
					} else if (SecurityScanner.KEY_SIGNATURE.equals(warningType)) {
						instance.reportSecurityEvent(3, 2);
					} else if (SecurityScanner.KEY_EMULATOR.equals(warningType)) {
						instance.reportSecurityEvent(3, 5);
					} else if (SecurityScanner.KEY_DEBUG.equals(warningType)) {
						instance.reportSecurityEvent(2, 7);
					}
				}
			}

			// collect the environment findings and append one entry per detected warning
			TransportClient client = session;
			List<Warning> detected = warnings;
			client.ensureConnected();
			// The check is built from the client's parameters, its session id and the core's
			// version, so the client is connected first.
			EnvironmentCheck check = new EnvironmentCheck(context, client.parameters, client.sessionId, client.core.getVersion());
			List<ReportEntry> entries = new ArrayList<>();
			if (check.source == null) {
				throw new InvalidInputException(ChallengeHelper.decodeErrorText(0, 26, 100));
			}
			// Fills normalizedNames once with lower-cased copies of the allowed names; when the
			// check has no settings the list stays null.
			if (check.normalizedNames == null) {
				ProtocolSettings settings = check.config;
				if (settings != null) {
					List<String> names = settings.allowedList;
					check.normalizedNames = new ArrayList<>();
					for (String name : names) {
						check.normalizedNames.add(name.toLowerCase());
					}
				}
			}
			check.collectResults(entries);
			if (detected != null) {
				for (Warning warning : detected) {
					entries.add(new ReportEntry(warning.getId(), null, 2, 3));
				}
			}
			// Stored on the client for createTransaction to copy into the core and for cleanup to
			// dispose.
			client.entries = entries;

			// The handler replaces the process-wide default for every thread. It logs the message
			// and each stack frame on its own line through logError. It then ends the process with
			// status 2 only when the crash is on the main looper's thread; on other threads it
			// just returns.
			if (config.verboseFlag) {
				Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
					@Override
					public void uncaughtException(final Thread thread, final Throwable exception) {
						String msg = ChallengeHelper.decodeFooter(97, 26, 46) + exception.getLocalizedMessage() + ChallengeHelper.decodeFooter(123, 14, 34);
						for (StackTraceElement element : exception.getStackTrace()) {
							msg = StringBuilderUtil.newBuilder(msg).append(element.toString()).append("\n").toString();
						}
						AppState.this.logError(msg);
						if (Looper.myLooper() == Looper.getMainLooper()) {
							System.exit(2);
						}
					}
				});
			}
			initialized = true;
		}
	}

	public TransportClient getSession() {
		checkInitialized();
		return session;
	}

	/**
	 * Logs nothing until initialize has created the session; cleanup keeps session set, so logging
	 * still reaches the client afterwards.
	 */
	public void logDebug(String message) {
		if (session != null) {
			session.log(1, message, debugTag);
		}
	}

	/**
	 * Throws NotInitializedException until initialize finishes, and again after cleanup.
	 */
	public final void checkInitialized() {
		if (!initialized) {
			throw new NotInitializedException(ChallengeHelper.decodeFooter(137, 31, 29));
		}
	}

	/**
	 * Maps level 1 to LOW, 2 to MEDIUM and any other value to HIGH. Ids 1 to 6 select ROOT,
	 * TAMPERED, INSTALLED_FROM_UNTRUSTED_STORE, HOOK, EMULATOR and DEBUGGING, and any other id
	 * selects DEBUG_ENABLED; for example (3, 4) gives HIGH and HOOK. Nothing happens when no
	 * listener was given.
	 */
	public void reportSecurityEvent(int level, int id) {
		if (callback != null) {
			SecurityEventListener.RiskLevel riskLevel = SecurityEventListener.RiskLevel.HIGH;
			SecurityEventListener.EventType eventType;

			switch (level) {
				case 1:
					riskLevel = SecurityEventListener.RiskLevel.LOW;
					break;
				case 2:
					riskLevel = SecurityEventListener.RiskLevel.MEDIUM;
					break;
			}

			switch (id) {
				case 1:
					eventType = SecurityEventListener.EventType.ROOT;
					break;
				case 2:
					eventType = SecurityEventListener.EventType.TAMPERED;
					break;
				case 3:
					eventType = SecurityEventListener.EventType.INSTALLED_FROM_UNTRUSTED_STORE;
					break;
				case 4:
					eventType = SecurityEventListener.EventType.HOOK;
					break;
				case 5:
					eventType = SecurityEventListener.EventType.EMULATOR;
					break;
				case 6:
					eventType = SecurityEventListener.EventType.DEBUGGING;
					break;
				default:
					eventType = SecurityEventListener.EventType.DEBUG_ENABLED;
			}
			callback.onSecurityEvent(riskLevel, eventType);
		}
	}

	public void logError(String message) {
		if (session != null) {
			session.log(1, message, errorTag);
		}
	}

	/**
	 * Builds a ChallengeError from the exception's code, turned into text, and its message, and
	 * hands it to the lazily created runtime delegate.
	 */
	public void reportRuntimeError(ChallengeException2 exception) {
		String errorCode = StringBuilderUtil.newBuilder("").append(exception.errorCode).toString();
		String errorMessage = exception.getMessage();
		getRuntime().runtimeError(new ChallengeError(errorCode, errorMessage));
	}

	/**
	 * Created on first use with a null argument and reused afterwards; cleanup does not reset it.
	 */
	public CallbackDelegate getRuntime() {
		if (runtime == null) {
			runtime = new CallbackDelegate(null);
		}
		return runtime;
	}

	public void logWarning(String message) {
		if (session != null) {
			session.log(2, message, warningTag);
		}
	}
}
