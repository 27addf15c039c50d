/*
 * Declares context-based checks for mock location use and for whether the data network or the
 * phone radio is CDMA.
 */
package com.misarel.everisk.infoManagerPlus;

import android.content.Context;

public interface IRealTimeInfo {
    boolean isAllowMockLocation(Context context);

    boolean mobileNetWorkTypeIsCDMA(Context context);

    boolean phoneNetworkStandardIsCDMA(Context context);
}
