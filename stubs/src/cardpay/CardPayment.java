package cardpay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the on-site card payment service (a card reader and its billing server) that the
 * driver's phone hands a fare to. That service is not here, so every request answers unpaid.
 */
public class CardPayment {

    public interface Callback {
        void onResult(boolean paid, String message);
    }

    /** Asks for a payment of the amount; the answer comes on the main thread. */
    public static void request(Context context, int paymentType, final int amount, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(false, String.format("%,d원이 결제되지 않았습니다. 카드결제 서비스에 연결할 수 없습니다.", amount));
            }
        });
    }
}
