// Stand-in for the in-app billing service: there is no store on this device; nothing is ever paid unless a test says so.
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * initialize() reports ready. purchase() fails with error 6 unless a test has called
 * setPaid(true); then it reports the product purchased. All callbacks are posted to the main Looper.
 */
public class BillingService {
    public interface Handler {
        void onBillingInitialized();

        void onProductPurchased(String productId);

        void onBillingError(int errorCode, Throwable error);
    }

    public static final int ERROR_PAYMENT_FAILED = 6;

    private static boolean paid;
    private static final Set<String> purchased = new HashSet<>();

    private final Context context;
    private final Handler handler;

    public BillingService(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** For tests only: whether the next purchases go through. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** For tests: unpaid, nothing purchased. */
    public static void reset() {
        paid = false;
        purchased.clear();
    }

    public void initialize() {
        post(new Runnable() {
            @Override
            public void run() {
                handler.onBillingInitialized();
            }
        });
    }

    public void purchase(Activity activity, final String productId) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!paid) {
                    handler.onBillingError(ERROR_PAYMENT_FAILED, new Exception("The payment could not be completed: no billing service on this device."));
                } else {
                    purchased.add(productId);
                    handler.onProductPurchased(productId);
                }
            }
        });
    }

    public boolean isPurchased(String productId) {
        return purchased.contains(productId);
    }

    private static void post(Runnable runnable) {
        new android.os.Handler(Looper.getMainLooper()).post(runnable);
    }
}
