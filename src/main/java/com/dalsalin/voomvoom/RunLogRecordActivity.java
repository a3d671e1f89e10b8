/*
 * An activity that LogsActivity starts; it declares only a logging tag.
 */
package com.dalsalin.voomvoom;

import androidx.appcompat.app.AppCompatActivity;

public class RunLogRecordActivity extends AppCompatActivity {

    private static final String TAG = "RunLogRecordActivity";
}
