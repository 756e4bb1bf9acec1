// Stand-in for the mobile ads SDK's ad request.
package com.google.android.gms.ads;

public class AdRequest {

    /** The code the listener gets when no ad came. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** No ad comes here: the listener current when the answer arrives is told so. */
    static void answer(AdListenerHolder holder) {
        // The answer comes only when the main looper runs, as when a test idles it, and nothing
        // happens if no listener is set then; the real SDK fetches an ad over the network and may
        // call onAdLoaded.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (holder.listener() != null) {
                holder.listener().onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    interface AdListenerHolder {
        AdListener listener();
    }
}
