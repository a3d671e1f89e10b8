/*
 * Builds the weekly leaderboard from Firestore and attaches a gold reward to each rank. The
 * constructor starts a one-off read of the reward table from the topTen/weekly document and stores
 * it through SharedDataManager. getAllWeeklyTopTenUsers queries the users under that document,
 * highest sumDistance first, and createTopTenWeeklyUserListFromServer reads the stored table back
 * to price each rank. getWeeklyETA listens to the same document for the time left in the week.
 * Firestore callbacks run on a per-call single-thread executor, so results reach observers through
 * postValue and postData.
 */
package com.dalsalin.voomvoom.Repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.dalsalin.voomvoom.Controller.Common.DocumentLiveData;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.TopTenETA;
import com.dalsalin.voomvoom.Data.Entity.TopTenUser;
import com.dalsalin.voomvoom.Data.Service.ITopTenWeeklyService;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.Utils.SharedDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TopTenDailyWeeklyRepository implements ITopTenWeeklyService {
    private static final String TAG = TopTenDailyWeeklyRepository.class.getSimpleName();
    /**
     * Query limit, so the list can hold up to 100 ranked users; every rank past MAX_USERS_REWARDED
     * takes the last slot of the reward table.
     */
    private static final int TOP_TEN_MAX_USERS = 100;
    private final FirebaseFirestore firestore;
    /**
     * Default reward table: slots 0 to 9 pay ranks 1 to 10 and slot 10 pays every lower rank, so
     * its length must stay MAX_USERS_REWARDED + 1.
     */
    private int[] GoldsWeeklyArray = {2000, 1700, 1500, 1300, 1200, 1100, 900, 700, 600, 500, 0};
    private static final int MAX_USERS_REWARDED = 10;
    private static final String WEEKLY_GOLDS_ARRAY_KEY = "weekly_golds_array_key";


    public TopTenDailyWeeklyRepository() {
        firestore = FirebaseFirestore.getInstance();
        // Only starts an asynchronous read; a list built before it finishes prices ranks with
        // whatever SharedDataManager returns at that moment.
        getWeeklyGoldsArray();
    }


    @Override
    public LiveData<Resource<List<TopTenUser>>> getAllWeeklyTopTenUsers() {
        final MutableLiveData<Resource<List<TopTenUser>>> liveData = new MutableLiveData<>();
        // A fresh executor per call runs the listeners off the main thread, which is why results
        // are posted rather than set; the complete listener shuts it down afterwards.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        firestore.collection("topTen")
                .document("weekly")
                .collection("users")
                .orderBy("sumDistance", Query.Direction.DESCENDING)
                .limit(TOP_TEN_MAX_USERS)
                .get()
                .addOnSuccessListener(executorService, (queryDocumentSnapshots) -> {
                    createTopTenWeeklyUserListFromServer(liveData, queryDocumentSnapshots);
                })
                .addOnFailureListener(executorService, e -> {
                    liveData.postValue(new Resource<>(e));
                    Logger.logError(TAG, "unable to fetch top ten user weekly", e);
                })
                .addOnCompleteListener(executorService, task -> executorService.shutdown());
        return liveData;

    }

    /**
     * Turns the query result into TopTenUser rows in query order, giving each a 1-based rank and
     * the reward for that rank, then posts the list or, on any exception, an error Resource.
     */
    private void createTopTenWeeklyUserListFromServer(final MutableLiveData<Resource<List<TopTenUser>>> liveData,
                                                      final QuerySnapshot queryDocumentSnapshots) {
        try {
            Logger.logInfo(TAG, "start updating top ten users...");
            // The built-in table is handed over as a comma-separated string together with its
            // length, for SharedDataManager to use alongside whatever the constructor's read
            // stored under WEEKLY_GOLDS_ARRAY_KEY.
            String goldsArrayString = convertIntArrayToString(GoldsWeeklyArray);
            int[] weeklyGoldsArray = SharedDataManager.get().getIntArray(WEEKLY_GOLDS_ARRAY_KEY,
                    goldsArrayString, GoldsWeeklyArray.length);
            int ranking = 0;
            // No documents yields an empty list as success, not an error.
            if (queryDocumentSnapshots.isEmpty()) {
                liveData.postValue(new Resource<>(new ArrayList<>()));
            } else {
                List<TopTenUser> topTenAllWeekUsers = new ArrayList<>();
                for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                    ranking++;
                    String uid = doc.getId();
                    // Missing fields fall back to fixed defaults instead of failing the whole
                    // list.
                    String name = "Anon";
                    if (doc.getString("name") != null) {
                        name = doc.getString("name");
                    }
                    String car = "dodge_srt_hellcat";
                    if (doc.getString("car") != null) {
                        car = doc.getString("car");
                    }
                    double distance = 0;
                    if (doc.getDouble("distance") != null) {
                        distance = doc.getDouble("distance");
                    }
                    double sumDist = 0;
                    if (doc.getDouble("sumDistance") != null) {
                        sumDist = doc.getDouble("sumDistance");
                    }
                    int golds = 0;
                    if (doc.getLong("golds") != null) {
                        // Stored as a long; intValue keeps only the low 32 bits, so values beyond
                        // int range wrap.
                        golds = doc.getLong("golds").intValue();
                    }
                    int level = 0;
                    if (doc.getLong("level") != null) {
                        level = doc.getLong("level").intValue();
                    }
                    String location = "US";
                    if (doc.getString("location") != null) {
                        location = doc.getString("location");
                    }
                    int goldsToReward = 0;
                    // Example with the default table: rank 3 reads slot 2 and gets 1500, rank 10
                    // reads slot 9 and gets 500, rank 12 reads slot 10 and gets 0. A stored table
                    // shorter than eleven entries makes this lookup throw, and the catch below
                    // posts that as an error.
                    if (ranking > MAX_USERS_REWARDED) {
                        goldsToReward = weeklyGoldsArray[MAX_USERS_REWARDED];
                    } else {
                        goldsToReward = weeklyGoldsArray[ranking - 1];
                    }
                    TopTenUser user = new TopTenUser(ranking,
                            uid, sumDist, location, level, name,
                            golds, null, distance, goldsToReward, car);
                    topTenAllWeekUsers.add(user);
                }
                liveData.postValue(new Resource<>(topTenAllWeekUsers));
                Logger.logInfo(TAG, "top ten users of weekly fetched..");
            }
        } catch (Exception e) {
            // Posting here means observers still get a result when building fails partway.
            liveData.postValue(new Resource<>(e));
            Logger.logError(TAG, "unable to fetch top ten user weekly", e);
        }
    }


    /**
     * Returns a live view of the topTen/weekly document that turns its dayOfWeek and time fields
     * into a TopTenETA on every snapshot; listener errors and parse errors are posted as errors.
     */
    @Override
    public DocumentLiveData<TopTenETA> getWeeklyETA() {
        DocumentReference documentReference = firestore
                .collection("topTen")
                .document("weekly");
        final DocumentLiveData<TopTenETA> liveData = new DocumentLiveData<>(documentReference);
        liveData.setDocumentSnapshotEventListener(((documentSnapshot, e) -> {
            if (e != null) {
                Logger.logError(TAG, "unable to work with event", e);
                liveData.postError(e);
                return;
            }
            // If either field is absent, nothing is posted for that snapshot.
            if (documentSnapshot.get("dayOfWeek") != null &&
                    documentSnapshot.get("time") != null) {
                try {
                    int dayOfWeekSunday_0 = documentSnapshot.getLong("dayOfWeek").intValue();
                    // Firestore returns whole numbers inside a map as Long; a missing hour or min
                    // key leaves a null that throws on intValue and is posted as an error by the
                    // catch.
                    @SuppressWarnings("unchecked") Map<String, Long> timeMap = (Map<String, Long>) documentSnapshot.get("time");
                    Long hours = timeMap.get("hour");
                    Long mins = timeMap.get("min");
                    // Example: dayOfWeek 3 gives 7 - 3 = 4 days left, 0 gives 7, and 9 gives 7 - 2
                    // = 5.
                    int daysLeft = 7 - (dayOfWeekSunday_0 % 7);
                    TopTenETA topTenETA = new TopTenETA(daysLeft, hours.intValue(), mins.intValue());
                    liveData.postData(topTenETA);
                } catch (Exception exception) {
                    Logger.logError(TAG, "unable to parse daily time", exception);
                    liveData.postError(exception);
                }

            }
        }));
        return liveData;
    }

    /**
     * Copies the weeklyGoldsArray list from topTen/weekly into the shared store as an int array.
     * Read and cast failures are only logged, so the stored table keeps its previous contents.
     */
    private void getWeeklyGoldsArray() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        firestore.collection("topTen")
                .document("weekly")
                .get()
                .addOnSuccessListener(executorService, (documentSnapshot) -> {
                    if (documentSnapshot.exists()) {
                        try {
                            if (documentSnapshot.get("weeklyGoldsArray") != null) {
                                // Firestore returns array fields as lists of Long; any other type
                                // throws here and is logged by the catch.
                                ArrayList<Long> longGoldsList = (ArrayList<Long>) documentSnapshot.get("weeklyGoldsArray");
                                final int[] goldsArray = new int[longGoldsList.size()];
                                int i = 0;
                                for (Long value : longGoldsList) {
                                    int int32Value = value.intValue();
                                    goldsArray[i] = int32Value;
                                    i++;
                                }
                                convertIntArrayToString(goldsArray);
                                SharedDataManager.get().putIntArray(WEEKLY_GOLDS_ARRAY_KEY, goldsArray);

                            }
                        } catch (Exception e) {
                            Logger.logError(TAG, "unable to cast daily int array of golds", e);
                        }
                    }
                })
                .addOnFailureListener(executorService, e -> Logger.logError(TAG, "unable to fetch daily int array of golds", e))
                .addOnCompleteListener(executorService, task -> executorService.shutdown());
    }

    /**
     * Joins the values with a comma after each one, trailing comma included: {2000, 0} becomes
     * "2000,0,".
     */
    private String convertIntArrayToString(final int[] array) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int dailyGolds : array) {
            stringBuilder.append(dailyGolds);
            stringBuilder.append(",");
        }
        return stringBuilder.toString();
    }
}
