package com.fenberio.thiefguard.utility;

import android.view.View;

public interface ItemClick {
    void onItemClick(View v);
}
