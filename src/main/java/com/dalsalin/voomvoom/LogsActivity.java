/*
 * Shows the newest log records from the Firestore "logs" collection in a list and lets each be run
 * or deleted. A snapshot listener scoped to this activity feeds every update through initLogs,
 * which rebuilds the RecyclerView around a ListLogsAdapter that is given this activity.
 * runLogRecord passes a Log to RunLogRecordActivity through intent extras keyed by SELECTED_LOG
 * and WITH_TEST. deleteLog first removes the log's text file from Firebase Storage and only on
 * success removes the Firestore document. The log title serves both as that document's ID and as
 * the file name.
 */
package com.dalsalin.voomvoom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.dalsalin.voomvoom.Model.Log;
import com.dalsalin.voomvoom.UI.Adapters.ListLogsAdapter;
import com.dalsalin.voomvoom.Utils.LocalHelper;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class LogsActivity extends AppCompatActivity {

    public static final String WITH_TEST = "with_test";
    public static final String SELECTED_LOG = "selected_log";
    private static final String TAG = "LogsActivity";
    private List<Log> mLogsList;
    private ProgressBar mLoadingProgress;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the incoming context through LocalHelper.onAttach with the "en" tag; it has to
        // happen here, before onCreate, so the wrapped context becomes the activity's base.
        super.attachBaseContext(LocalHelper.onAttach(newBase, "en"));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_logs);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The home button's clicks reach onOptionsItemSelected as android.R.id.home, which goes
        // back.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        setTitle("VoomVoom Logs");
        mLoadingProgress = findViewById(R.id.progressLoading);
        // Stays visible until the first snapshot; on error it never hides.
        mLoadingProgress.setVisibility(View.VISIBLE);

        loadingTestLogsFromDB();
    }

    private void loadingTestLogsFromDB() {

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Applies a default-built settings object before querying; deleteLogFromDB repeats the
        // same step on the same shared instance.
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();
        db.setFirestoreSettings(settings);
        // Sorts by the "date" field, newest first, and caps the result at 25 documents; passing
        // the activity makes Firestore detach the listener when the activity stops.
        db.collection("logs")
                .orderBy("date", Query.Direction.DESCENDING)
                .limit(25)
                .addSnapshotListener(LogsActivity.this, new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot documentSnapshots,
                                        @Nullable FirebaseFirestoreException e) {
                        // Errors are ignored, so the last shown list stays on screen; an empty
                        // result clears the list.
                        if (e == null) {
                            if (documentSnapshots != null) {

                                // A fresh list is built for every snapshot, so each update
                                // replaces the rows: a snapshot of 3 documents shows 3 rows even
                                // if the previous one had 25.
                                mLogsList = new ArrayList<>();
                                List<DocumentSnapshot> documentSnapshotList = documentSnapshots.getDocuments();

                                for (DocumentSnapshot snapshot : documentSnapshotList) {
                                    // Only the document ID goes into the Log; the document's other
                                    // fields are not read here.
                                    mLogsList.add(new Log(snapshot.getId()));
                                }
                                initLogs(mLogsList);
                                mLoadingProgress.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * Builds a new adapter, layout manager and item animator on each call; any exception is logged
     * and swallowed, so the screen keeps whatever it showed before.
     */
    private void initLogs(List<Log> logsList) {
        try {

            RecyclerView logsRecyclerView = findViewById(R.id.recycler_view);
            // The adapter receives this activity, which exposes runLogRecord and deleteLog as
            // public methods.
            ListLogsAdapter adapter = new ListLogsAdapter(logsList, this);
            logsRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            logsRecyclerView.setItemAnimator(new DefaultItemAnimator());
            logsRecyclerView.setAdapter(adapter);

        } catch (Exception exception) {
            Logger.logError(TAG, " Crash on initLogs", exception);
        }
    }

    /**
     * Starts RunLogRecordActivity for the given log record
     */
    public void runLogRecord(Log log, final boolean withTest) {

        // The Log travels as an extra, so the started activity reads it back with the SELECTED_LOG
        // key and the flag with WITH_TEST.
        Intent intent = new Intent(LogsActivity.this, RunLogRecordActivity.class);
        intent.putExtra(SELECTED_LOG,log);
        intent.putExtra(WITH_TEST,withTest);
        startActivity(intent);
    }

    public void deleteLog(final Log logFile) {
        // Builds the storage path from the title: a log titled "trip1" maps to Logs/trip1.txt.
        FirebaseStorage.getInstance().getReference().child("Logs/" + logFile.getLog_title() + ".txt")
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Logger.logDebug(TAG, "log " + logFile.getLog_title() + " successfully deleted from storage!");
                        // The Firestore record is removed only after the file deletion succeeds;
                        // if storage fails, the record stays and the list keeps showing it.
                        deleteLogFromDB(logFile);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Logger.logError(TAG, "Error deleting " + logFile.getLog_title() + " from storage", e);
            }
        });
    }

    private void deleteLogFromDB(final Log logFile) {

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();
        db.setFirestoreSettings(settings);
        // Uses the title as the document ID; once the delete lands, the active snapshot listener
        // gets a new snapshot and the row drops out of the list.
        db.collection("logs").document(logFile.getLog_title()).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.logDebug(TAG, "log " + logFile.getLog_title() + " successfully deleted from db!");
                Toast.makeText(getApplicationContext(), "log " + logFile.getLog_title() + " successfully deleted!", Toast.LENGTH_SHORT).show();

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Logger.logError(TAG, "Error deleting " + logFile.getLog_title() + " from DB", e);
                Toast.makeText(getApplicationContext(), "Error deleting " + logFile.getLog_title() + " from DB", Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Only the home item is handled here; every other menu item goes to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
