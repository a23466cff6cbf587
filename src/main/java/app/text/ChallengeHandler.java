/*
 * Drives one challenge exchange through the session held by AppState.instance.
 * getAuthenticationRequestParameters reads the nonce and other settings from that session once and
 * caches them in authParams. doChallenge checks its arguments and the network, installs the
 * callback and hands the exchange to a worker thread. That thread shows the wait dialog, passes
 * the item's fields to the session, submits the challenge, always dismisses the dialog, and opens
 * the challenge screen only when submission succeeds; close clears the cache and dialog and
 * disconnects the session.
 */
package app.text;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import c8.b_2;
import c8.c_2;
import c8.l_2;

import f8.a_2;

import java.util.Objects;

public class ChallengeHandler implements l_2
{
	/**
	 * Used as the wait dialog's text and also passed to the session's applyOption when the
	 * parameters are built.
	 */
	public final String dialogMessage;
	public final String endpoint;
	/**
	 * Built on the first request and reused until close sets it back to null.
	 */
	public AuthRequestParams authParams;
	/**
	 * Created lazily by start or getProgressView; stop only dismisses it, so it is shown again
	 * later, while close drops it.
	 */
	public WaitDialog progressDialog;

	public ChallengeHandler(String dialog, String endpointUrl)
    {
		dialogMessage = dialog;
		endpoint = endpointUrl;
	}

	public static ChallengeMode getChallengeType()
	{
		AppState state = AppState.instance;
		ChallengeCore coreRequest = state.getSession().core;
		// With no current core request the code is empty, which matches none of the cases below.
		String typeCode = ((coreRequest == null) ? ""
				: coreRequest.challengeCore.challengeType.value());
		if ("01".equals(typeCode))
		{
			return ChallengeMode.TEXT;
		}
		if ("02".equals(typeCode))
		{
			return ChallengeMode.SINGLE_SELECT;
		}
		if ("03".equals(typeCode))
		{
			return ChallengeMode.MULTI_SELECT;
		}
		if ("04".equals(typeCode))
		{
			return ChallengeMode.OOB;
		}
		if ("05".equals(typeCode))
		{
			return ChallengeMode.HTML;
		}
		// Any other code, the empty one included, is logged with the code appended and mapped to
		// INVALID.
		state.logError(ChallengeHelper.formatTriple(306, 16, 66) + typeCode);
		return ChallengeMode.INVALID;
	}

    @Override
	public c8.a_2 getAuthenticationRequestParameters()
    {
		// When offline no parameters are built and the caller gets null; isNetworkDown has already
		// reported the event.
		if (isNetworkDown())
        {
			return null;
		}
		if (authParams == null)
		{
			TransportClient provider = AppState.instance.getSession();
			// The connection is established before any setting is read from it.
			provider.ensureConnected();
			EventTracker.track(8);
			String nonce;
			String sessionId;
			String deviceId;
			String tlsHash;
			try
			{
				// The result of this call is discarded; it is made only for its effect, with the
				// endpoint appended to the prefix.
				provider.getSetting(ChallengeHelper.formatTriple(0, 16, 46) + endpoint);
				provider.applyOption(dialogMessage);
				ChallengeCore coreRequest = provider.core;
				// A missing core request yields an empty nonce rather than a failure.
				nonce = ((coreRequest == null) ? "" : coreRequest.getNonce());
				sessionId = provider.getSetting(ChallengeHelper.formatTriple(16, 10, 58));
				deviceId = provider.getSetting(ChallengeHelper.formatTriple(26, 21, 111));
				tlsHash = provider.getSetting(ChallengeHelper.formatTriple(47, 18, 25));
			}
			catch (ChallengeException2 e)
			{
				AppState.instance.logDebug(ChallengeHelper.formatTriple(65, 25, 31) + e.toString());
				// The session error is logged and rethrown wrapped, so authParams stays null and
				// the next call tries again from the start.
				throw new WrappedException(e);
			}
			ChallengeCore currentRequest;
			// The identifier also falls back to an empty string when no core request exists.
			this.authParams = new AuthRequestParams(
					provider.getCipherName(),
					sessionId,
					deviceId,
					((currentRequest = provider.core) != null) ? currentRequest.challengeCore.getIdentifier() : "",
					tlsHash,
					endpoint,
					nonce);
		}
		return this.authParams;
	}

    @Override
	public void doChallenge(Activity hostActivity, b_2 item, c_2 callback, int attempts)
    {
		// attempts must be at least 5; a lower value is rejected with an a_2 before the network is
		// even checked.
		if (attempts < 5)
        {
			throw new a_2(ChallengeHelper.formatTriple(90, 48, 123));
		}
		if (isNetworkDown())
        {
			// Offline: returns without starting the exchange and without calling the callback
			// here.
			return;
		}

        EventTracker.track(4);
		// The callback is wrapped and stored on AppState before the worker starts, so it is in
		// place for the whole exchange.
		AppState.instance.runtime = new CallbackDelegate(callback);
        // The exchange with the ACS runs on a worker thread, so this may be called on the UI thread.
        new Thread()
        {
            public void run()
            {
                exchange(hostActivity, item, attempts);
            }
        }.start();
    }

    /**
     * Both the dialog show and its dismissal are queued through runOnUiThread, and since the show
     * is queued first the UI thread always runs them in that order.
     */
    private void exchange(final Activity hostActivity, b_2 item, int attempts)
    {
        boolean success;
        try
        {
            // The dialog must be shown on the UI thread.
            hostActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    ChallengeHandler.this.start(hostActivity);
                }
            });
            try
            {
                TransportClient client = AppState.instance.getSession();
                // A non-empty tag goes straight to challenge; a null or empty tag instead sends
                // the c, a and b fields and calls challenge with null.
                String tag = item.e();
                // The d field is always sent; Objects.toString turns a null field into an empty
                // string, so only the bare prefix is passed.
                client.getSetting(ChallengeHelper.formatTriple(138, 15, 107) + Objects.toString(item.d(), ""));
                if (tag == null || tag.length() == 0)
                {
                    client.getSetting(ChallengeHelper.formatTriple(153, 17, 54) + Objects.toString(item.c(), ""));
                    client.getSetting(ChallengeHelper.formatTriple(170, 20, 43) + Objects.toString(item.a(), ""));
                    client.getSetting(ChallengeHelper.formatTriple(190, 17, 119) + Objects.toString(item.b(), ""));
                    ChallengeCore coreRequest = client.core;
                    if (coreRequest != null)
                    {
                        coreRequest.challenge((String) null);
                    }
                }
                else
                {
                    ChallengeCore coreRequest = client.core;
                    if (coreRequest != null)
                    {
                        coreRequest.challenge(tag);
                    }
                }
                // The attempt count is sent after the challenge call, appended as a decimal number
                // to its prefix.
                client.getSetting(ChallengeHelper.formatTriple(207, 14, 21) + attempts);
            }
            catch (ChallengeException2 exception)
            {
                AppState.instance.logDebug(ChallengeHelper.formatTriple(221, 41, 38) + exception.toString());
                AppState.instance.reportRuntimeError(exception);
                // After reporting, the method ends here: the finally block still dismisses the
                // dialog, and no challenge screen is opened.
                return;
            }

            // The result decides below whether the challenge screen opens.
            success = ChallengeActivity.submitChallenge((Handler) null);
        } finally
        {
            // Runs on every exit, a thrown runtime exception included, so the dialog is taken down
            // whenever the exchange ends.
            hostActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    ChallengeHandler.this.stop();
                }
            });
        }
        if (!success)
            return;
        // The intent is built from the host activity and started from this worker thread.
        hostActivity.startActivity(ChallengeHelper.createChallengeIntent(hostActivity));
	}

	/**
	 * Builds the dialog on first use from the config flags and dialogMessage, then shows it; later
	 * calls show the same instance.
	 */
	private void start(Activity activity)
    {
		if (progressDialog == null)
		{
			AppState state = AppState.instance;
			state.logWarning(ChallengeHelper.formatTriple(262, 26, 111));
			boolean strict = state.config.strictFlag;
			boolean required = state.config.requiredFlag;
			String message = dialogMessage;
			WaitDialog dialog = new WaitDialog(activity);
			dialog.setStyle(2);
			dialog.cancelable = required;
			dialog.indeterminate = strict;
			dialog.messageText = message;
			dialog.spinning = true;
			progressDialog = dialog;
		}
		progressDialog.show();
	}

	private void stop()
    {
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}

	/**
	 * Builds the same dialog as start without showing it, logging through the session only when
	 * one exists, and returns the shared instance.
	 */
	public ProgressDialog getProgressView(Activity activity)
    {
		if (progressDialog == null)
		{
			AppState state = AppState.instance;
			String logMessage = ChallengeHelper.formatTriple(262, 26, 111);
			TransportClient session = state.session;
			if (session != null)
			{
				session.log(2, logMessage, AppState.warningTag);
			}
			boolean strict = state.config.strictFlag;
			boolean required = state.config.requiredFlag;
			String message = dialogMessage;
			WaitDialog dialog = new WaitDialog(activity);
			dialog.setStyle(2);
			dialog.cancelable = required;
			dialog.indeterminate = strict;
			dialog.messageText = message;
			dialog.spinning = true;
			progressDialog = dialog;
		}
		return progressDialog;
	}

	/**
	 * Checked before any work in both entry points; every offline check reports the security event
	 * again.
	 */
	public final boolean isNetworkDown()
    {
		if (!NetworkStatus.online)
		{
			AppState.instance.reportSecurityEvent(3, 3);
			return true;
		}
		return false;
	}

    @Override
	public void close()
    {
		AppState state = AppState.instance;
		String logMessage = ChallengeHelper.formatTriple(288, 18, 116);
		TransportClient session = state.session;
		if (session != null)
		{
			session.log(2, logMessage, AppState.warningTag);
		}
		// Clearing the cache makes the next getAuthenticationRequestParameters read the session
		// afresh.
		authParams = null;
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		// Unlike stop, the reference is dropped, so the next start builds a new dialog for
		// whatever activity it is given.
		progressDialog = null;
		if (session != null)
		{
			session.disconnect();
		}
	}
}
