/*
 * Two checks a purchase record source answers for a Context: store presence and pre-registration
 * reward.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;

public interface PurchaseRecordDao {
    boolean isPlayStoreAvailable(Context context);

    boolean hasPreRegisterReward(Context context);
}
