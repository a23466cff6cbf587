/*
 * Checks the wallet service proxy and the callback binders at the Parcel level. payload builds a
 * callback transaction, and send pushes it through the callback's own binder, so each code's read
 * order is tested directly. The first two tests run OwServiceProxy over a WalletServiceStandIn and
 * inspect what the callback gets. The third maps codes to callbacks or checks silent consumption,
 * and the last checks how WalletCallbackListener turns a status into a Task outcome.
 */
package wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.wallet.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import walletmodel.FullWalletRequest;
import walletmodel.FullWalletWrapper;
import walletmodel.GetStatusForPaymentResult;
import walletmodel.MaskedWalletRequest;
import walletmodel.MaskedWalletWrapper;

@RunWith(RobolectricTestRunner.class)
public class WalletServiceTest {
    /** Records the last callback: its name, then its arguments. */
    static final class Recorder extends WalletCallbacksAdapter {
        /**
         * Null until a recorded callback runs; tests reset it to null to catch calls that must not
         * record.
         */
        List<Object> last;

        private void record(Object... call) { last = Arrays.asList(call); }
        @Override public void onWalletAvailable(int s, boolean a, Bundle e) { record("available", s, a, e); }
        @Override public void onFullWalletResult(Status s, FullWalletWrapper w, Bundle e) { record("fullResult", s, w, e); }
        @Override public void onMaskedWalletResult(Status s, MaskedWalletWrapper w, Bundle e) { record("maskedResult", s, w, e); }
        @Override public void onCheckoutComplete(Status s, boolean c, Bundle e) { record("checkout", s, c, e); }
        @Override public void onFullWalletLoaded(int s, FullWallet w, Bundle e) { record("fullLoaded", s, w, e); }
        @Override public void onWalletUpdated(int s, Bundle e) { record("updated", s, e); }
        @Override public void onMaskedWalletLoaded(int s, MaskedWallet w, Bundle e) { record("maskedLoaded", s, w, e); }
    }

    private static Bundle extras(String value) {
        Bundle b = new Bundle();
        b.putString("k", value);
        return b;
    }

    /** A callback transaction as the service writes it: Integer as int, Boolean as int, others typed. */
    private static Parcel payload(Object... fields) {
        Parcel p = Parcel.obtain();
        // Fields follow the token in the order given, so callers must list them in the order the
        // callback reads them.
        p.writeInterfaceToken("com.google.android.gms.wallet.internal.IWalletServiceCallbacks");
        for (Object f : fields) {
            if (f instanceof Integer) p.writeInt((Integer) f);
            else if (f instanceof Boolean) p.writeInt((Boolean) f ? 1 : 0);
            else ParcelHelper.writeTyped(p, (Parcelable) f);
        }
        return p;
    }

    private static boolean send(WalletCallbacks callbacks, int code, Parcel data) throws RemoteException {
        // The reply parcel is null and flags are 0. The result is transact's own, which the test
        // expects to be false for codes it does not handle.
        return callbacks.asBinder().transact(code, data, null, 0);
    }

    @Test
    public void loadsFullWallet() throws Exception {
        Recorder cb = new Recorder();
        // The request's two ids must reappear in the FullWallet the callback receives, and the
        // extras' "k" value must come through.
        new OwServiceProxy(new WalletServiceStandIn()).loadFullWallet(new FullWalletRequest("g-1", "m-1"), extras("x"), cb);
        assertEquals("fullResult", cb.last.get(0));
        assertTrue(((Status) cb.last.get(1)).isSuccess());
        FullWallet wallet = ((FullWalletWrapper) cb.last.get(2)).fullWallet;
        assertEquals("g-1", wallet.googleTransactionId);
        assertEquals("m-1", wallet.merchantTransactionId);
        assertEquals("x", ((Bundle) cb.last.get(3)).getString("k"));
    }

    @Test
    public void loadsMaskedWallet() throws Exception {
        Recorder cb = new Recorder();
        // With null extras the callback's extras argument is null too, and the wallet carries a
        // googleTransactionId the request did not supply.
        new OwServiceProxy(new WalletServiceStandIn()).loadMaskedWallet(new MaskedWalletRequest("m-2"), null, cb);
        assertEquals("maskedResult", cb.last.get(0));
        assertTrue(((Status) cb.last.get(1)).isSuccess());
        MaskedWallet wallet = ((MaskedWalletWrapper) cb.last.get(2)).maskedWallet;
        assertEquals("m-2", wallet.merchantTransactionId);
        assertNotNull(wallet.googleTransactionId);
        assertNull(cb.last.get(3));
    }

    @Test
    public void callbackCodesDecodeInReadOrder() throws Exception {
        Recorder cb = new Recorder();
        // Code 1 reads an int, a MaskedWallet and a Bundle in that order for onMaskedWalletLoaded.
        // Codes 2, 3, 4 and 9 below map the same way to the full-wallet, availability, update and
        // checkout callbacks.
        assertTrue(send(cb, 1, payload(7, new MaskedWallet("g", "m"), extras("1"))));
        assertEquals("maskedLoaded", cb.last.get(0));
        assertEquals(7, cb.last.get(1));
        assertEquals("m", ((MaskedWallet) cb.last.get(2)).merchantTransactionId);
        assertEquals("1", ((Bundle) cb.last.get(3)).getString("k"));
        send(cb, 2, payload(7, new FullWallet("g", "m"), extras("2")));
        assertEquals("g", ((FullWallet) cb.last.get(2)).googleTransactionId);
        assertEquals("2", ((Bundle) cb.last.get(3)).getString("k"));
        send(cb, 3, payload(6, true, extras("3")));
        assertEquals(Arrays.asList("available", 6, true), cb.last.subList(0, 3));
        assertEquals("3", ((Bundle) cb.last.get(3)).getString("k"));
        send(cb, 4, payload(5, extras("4")));
        assertEquals(Arrays.asList("updated", 5), cb.last.subList(0, 2));
        assertEquals("4", ((Bundle) cb.last.get(2)).getString("k"));
        send(cb, 9, payload(new Status(CommonStatusCodes.CANCELED), true, extras("9")));
        assertEquals("checkout", cb.last.get(0));
        assertEquals(CommonStatusCodes.CANCELED, ((Status) cb.last.get(1)).getStatusCode());
        assertEquals(true, cb.last.get(2));
        assertEquals("9", ((Bundle) cb.last.get(3)).getString("k"));

        Status ok = Status.RESULT_SUCCESS;
        Object[][] consumed = {
            {6, 1, true}, {7, ok, new WalletObjectsConstants()}, {8, ok}, {10, ok, new IsReadyToPayRequest()},
            {11, ok}, {12, ok, new GetStatusForPaymentResult()}, {13, ok}, {15, ok, new NotifyTransactionStatusRequest()},
            {16, ok, new GetBuyFlowInitializationTokenRequest()}, {17, ok, new CreateWalletObjectsRequest()}, {18, 1},
        };
        for (Object[] c : consumed) {
            // Cleared each round so the null check below catches any recording by this code alone.
            cb.last = null;
            // Copying past the row's end adds one null slot, which the next line fills with a
            // Bundle. So {6, 1, true} sends 1, true, extras("e") and {18, 1} sends 1, extras("e").
            Object[] fields = Arrays.copyOfRange(c, 1, c.length + 1);
            fields[fields.length - 1] = extras("e");
            Parcel data = payload(fields);
            assertTrue("code " + c[0], send(cb, (Integer) c[0], data));
            // A read position equal to the size proves the code consumed every field written.
            assertEquals("code " + c[0], data.dataSize(), data.dataPosition());
            assertNull("code " + c[0], cb.last);
        }
        // Codes 5 and 20 are not handled, so transact returns false.
        assertFalse(send(cb, 5, payload()));
        assertFalse(send(cb, 20, payload()));
    }

    @Test
    public void listenerCompletesTaskFromStatus() throws Exception {
        TaskCompletionSource<Boolean> done = new TaskCompletionSource<>();
        // Code 9 with a success status completes the task with the boolean sent, here false.
        send(new WalletCallbackListener(done), 9, payload(Status.RESULT_SUCCESS, false, null));
        assertTrue(done.getTask().isSuccessful());
        assertEquals(false, done.getTask().getResult());

        TaskCompletionSource<Boolean> failed = new TaskCompletionSource<>();
        // Code 3 with a non-success int status fails the task with an ApiException carrying that
        // code.
        send(new WalletCallbackListener(failed), 3, payload(CommonStatusCodes.INTERNAL_ERROR, true, null));
        assertFalse(failed.getTask().isSuccessful());
        assertEquals(CommonStatusCodes.INTERNAL_ERROR, ((ApiException) failed.getTask().getException()).getStatusCode());
    }
}
