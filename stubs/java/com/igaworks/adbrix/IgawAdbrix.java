// Stand-in for IGAWorks' adbrix purchase tracking: it logs what it is given.
package com.igaworks.adbrix;

import android.content.Context;
import android.util.Log;

public class IgawAdbrix {

    public enum Currency { JP_JPY }

    public static void purchase(Context context, String orderId, String productId, String productName,
            float price, int quantity, Currency currency, String category) {
        Log.i("IgawAdbrix", "purchase order=" + orderId + " product=" + productId + " name=" + productName
                + " price=" + price + " quantity=" + quantity + " currency=" + currency + " category=" + category);
    }
}
