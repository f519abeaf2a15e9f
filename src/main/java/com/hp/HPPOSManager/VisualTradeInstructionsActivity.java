/*
 * Shows the instructions layout after calling LocaleUtil.applySavedLanguage, and holds no data,
 * requests or navigation logic.
 */
package com.hp.HPPOSManager;

import android.os.Bundle;

import com.hp.HPPOSManager.theme.LocaleUtil;

public class VisualTradeInstructionsActivity extends androidx.appcompat.app.AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.activity_visual_trade_instructions);
    }
}
