/*
 * A singleton PurchaseRecordDao that keeps an order flag and a pre-registration reward flag in its
 * own preferences file. It checks whether the Play Store is present through PackageManager.
 */
package com.lanrato.riversdk.global.purchase.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.lanrato.riversdk.core.purchase.dao.PurchaseRecordDao;

/**
 * The purchase records, kept in the app's preferences.
 */
public class GlobalPurchaseRecordDao implements PurchaseRecordDao {
    private static final String PREFS = "river_purchase_record";
    private static final String KEY_ORDER_STATUS = "order_status";
    private static final String KEY_PRE_REGISTER_REWARD = "pre_register_reward";
    public static final String PLAY_STORE_PACKAGE = "com.android.vending";

    private static final GlobalPurchaseRecordDao INSTANCE = new GlobalPurchaseRecordDao();

    public static GlobalPurchaseRecordDao getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Whether the last web payment order was made.
     */
    public void setOrderStatus(Context context, boolean ordered) {
        prefs(context).edit().putBoolean(KEY_ORDER_STATUS, ordered).apply();
    }

    public void setPreRegisterReward(Context context) {
        // Only ever writes true; no method here clears it, so hasPreRegisterReward stays true once
        // it is set.
        prefs(context).edit().putBoolean(KEY_PRE_REGISTER_REWARD, true).apply();
    }

    @Override
    public boolean hasPreRegisterReward(Context context) {
        // Defaults to false when the flag was never written.
        return prefs(context).getBoolean(KEY_PRE_REGISTER_REWARD, false);
    }

    /**
     * Whether the Play Store app is installed.
     */
    @Override
    public boolean isPlayStoreAvailable(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is missing, which gives
            // the false case; flags 0 asks for no extra package details.
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
