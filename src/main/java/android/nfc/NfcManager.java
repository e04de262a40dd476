package android.nfc;

import android.content.Context;

/**
 * A class that returns the default {@link NfcAdapter}.
 *
 * You can get the default {@link NfcAdapter} as follows:
 * <pre>NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
 * NfcAdapter adapter = manager.getDefaultAdapter();</pre>
 *
 */
public final class NfcManager {
    private Context mContext;
    private NfcAdapter mAdapter;

    /**
     * @hide
     */
    public NfcManager(Context context) {
        // The manager keeps the application-wide context, not the one passed in. A context with no
        // application is rejected here.
        context = context.getApplicationContext();
        if (context == null) {
            throw new IllegalArgumentException(
                    "context not associated with any application (using a mock context?)");
        }
        mContext = context;

        NfcAdapter adapter;
        // Missing hardware is reported as an exception and mapped to null, so construction never
        // fails for that reason.
        try {
            // Try to retrieve default adapter
            adapter = NfcAdapter.getNfcAdapter(context);
        } catch (UnsupportedOperationException e) {
            // NFC hardware not available
            adapter = null;
        }
        mAdapter = adapter;
    }

    /**
     * Get the default NFC Adapter on this Android device.
     *
     * On Android devices without NFC hardware, it will return {@code null}.
     *
     * @return the default NFC adapter, or null if no NFC adapter on this device
     */
    public NfcAdapter getDefaultAdapter() {
        // A null adapter is looked up again on every call; once a lookup succeeds, the result is
        // cached for later calls.
        if (mAdapter == null) {
            NfcAdapter adapter;
            try {
                // Try to retrieve default adapter
                adapter = NfcAdapter.getNfcAdapter(mContext);
            } catch (UnsupportedOperationException e) {
                // NFC hardware not available
                adapter = null;
            }
            mAdapter = adapter;
        }
        return mAdapter;
    }
}
