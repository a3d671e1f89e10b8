/*
 * Builds the daily and previous-day distance leaderboards from Firestore, plus a live countdown
 * for the daily round. Each list query fetches up to 100 user documents ordered by sumDistance,
 * highest first. The builder numbers them by position, fills missing fields with defaults and
 * attaches a gold reward looked up by rank in a table read from shared preferences. The
 * constructor starts fetching the server's dailyGoldsArray in the background and stores it under
 * the same key, so a list built before that fetch finishes reads whatever the preference lookup
 * returns at that moment. Every query gets its own single-thread executor, which is shut down when
 * the query completes, and results are posted to LiveData from that thread.
 */
package com.dalsalin.voomvoom.Repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.dalsalin.voomvoom.Controller.Common.DocumentLiveData;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Controller.Common.StateLiveData;
import com.dalsalin.voomvoom.Data.Entity.TopTenETA;
import com.dalsalin.voomvoom.Data.Entity.TopTenUser;
import com.dalsalin.voomvoom.Data.Service.ITopTenDailyService;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.Utils.SharedDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

public class TopTenDailyDailyRepository implements ITopTenDailyService {


    private static final String TAG = TopTenDailyDailyRepository.class.getSimpleName();
    private final FirebaseFirestore firestore;

    /**
     * Preference key for the reward table: getDailyGoldsArray writes it and both list builders
     * read it.
     */
    private static final String DAILY_GOLDS_ARRAY_KEY = "daily_golds_array_key";
    /**
     * Ranks 1 to 10 each get their own reward. This value is also the index of the single reward
     * shared by every lower rank.
     */
    private static final int MAX_USERS_REWARDED = 10;
    /**
     * Query limit, so each leaderboard has at most 100 entries.
     */
    private static final int TOP_TEN_MAX_USERS = 100;


    /**
     * Default reward per rank: index i is for rank i+1, and the last entry (index 10) covers rank
     * 11 and beyond. Its string form is passed as the preference default.
     */
    private int[] GoldsDailyArray = new int[]{
            250, 150, 100, 70, 60, 50, 40, 30, 20, 10, 0
    };

    /**
     * Starts the reward-table fetch without waiting for it; a network error is only logged and
     * does not stop construction.
     */
    @Inject
    public TopTenDailyDailyRepository() {

        firestore = FirebaseFirestore.getInstance();
        getDailyGoldsArray();
    }

    @Override
    public LiveData<Resource<List<TopTenUser>>> getAllDailyTopTenUsers() {
        MutableLiveData<Resource<List<TopTenUser>>> topTenResults = new MutableLiveData<>();
        // Creates a fresh single-thread executor for each call. The complete listener shuts it
        // down, and shutdown does not cancel listener work already submitted to it.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        firestore.collection("topTen")
                .document("oneDay")
                .collection("users")
                .orderBy("sumDistance", Query.Direction.DESCENDING)
                .limit(TOP_TEN_MAX_USERS)
                .get()
                .addOnSuccessListener(executor, runner -> createTopTenDailyUserListFromServer(topTenResults, runner)).addOnFailureListener(executor, error -> {
            // Listeners run on the executor thread, so results go out with postValue; in this case
            // the Resource carries the error instead of a list.
            topTenResults.postValue(new Resource<>(error));
            Logger.logError(TAG, "unable to fetch top ten user day", error);

        }).addOnCompleteListener(executor, task -> executor.shutdown());
        return topTenResults;
    }


    /**
     * Turns the query result into ranked TopTenUser entries. It posts the list, an empty list for
     * an empty result, or an error Resource if any exception occurs while building it.
     */
    private void createTopTenDailyUserListFromServer(MutableLiveData<Resource<List<TopTenUser>>> topTenResults, QuerySnapshot runner) {
        try {
            Logger.logInfo(TAG, "start updating top ten users...");
            //define default gold array;
            String goldArray = convertIntArrayToString(GoldsDailyArray);
            //take sharedPreference array or set default
            int[] activeGoldsArray = SharedDataManager.get().getIntArray(DAILY_GOLDS_ARRAY_KEY, goldArray, GoldsDailyArray.length);
            if (runner.isEmpty()) {
                topTenResults.postValue(new Resource<>(new ArrayList<>()));
            } else {
                List<TopTenUser> topTenUsers = new ArrayList<>();
                // Rank is the 1-based position in the result sorted by sumDistance, highest first,
                // so ties are ranked in the order Firestore returns them.
                int rank = 0;
                for (DocumentSnapshot doc : runner) {
                    rank++;
                    String uid = doc.getId();
                    // Absent fields fall back to defaults, so one incomplete document does not
                    // drop its entry; Firestore numbers arrive as Long or Double and are narrowed
                    // to int where needed.
                    String name = doc.getString("name") != null ? doc.getString("name") : "Anon";
                    String car = doc.getString("car") != null ? doc.getString("car") : "dodge_srt_hellcat";

                    double distance = doc.getDouble("distance") != null ? doc.getDouble("distance") : 0;
                    double sumDistance = doc.getDouble("sumDistance") != null ? doc.getDouble("sumDistance") : 0;
                    int golds = doc.getLong("golds") != null ? doc.getLong("golds").intValue() : 0;
                    int level = doc.getLong("level") != null ? doc.getLong("level").intValue() : 0;
                    String country = doc.getString("location") != null ? doc.getString("location") : "US";

                    // Worked example with the default table: rank 3 reads index 2 and gets 100,
                    // and rank 25 reads index 10 and gets 0. A table from preferences with fewer
                    // than 11 entries would make this index throw, which the catch turns into an
                    // error result.
                    int gold = rank > MAX_USERS_REWARDED ? activeGoldsArray[MAX_USERS_REWARDED] : activeGoldsArray[rank - 1];
                    TopTenUser topTenUser = new TopTenUser(rank, uid, sumDistance, country, level, name,
                            golds, null, distance, gold, car);
                    topTenUsers.add(topTenUser);
                }

                topTenResults.postValue(new Resource<>(topTenUsers));
                Logger.logInfo(TAG, "top ten users of day fetched..");
            }

        } catch (Exception e) {
            topTenResults.postValue(new Resource<>(e));
            Logger.logError(TAG, "unable to fetch top ten user day", e);
        }
    }


    /**
     * Same flow as getAllDailyTopTenUsers, but it reads the yesterday document and reports through
     * StateLiveData's postData and postError.
     */
    @Override
    public StateLiveData<List<TopTenUser>> getAllYesterdayTopTenUsers() {
        StateLiveData<List<TopTenUser>> topTenResults = new StateLiveData<>();
        ExecutorService executor = Executors.newSingleThreadExecutor();

        firestore.collection("topTen")
                .document("yesterday")
                .collection("users")
                .orderBy("sumDistance", Query.Direction.DESCENDING)
                .limit(TOP_TEN_MAX_USERS)
                .get()
                .addOnSuccessListener(executor, runner -> createTopTenYesterdayUserListFromServer(topTenResults, runner)).addOnFailureListener(executor, error -> {
            topTenResults.postError(error);
            Logger.logError(TAG, "unable to fetch top ten user day", error);

        }).addOnCompleteListener(executor, task -> executor.shutdown());
        return topTenResults;
    }

    /**
     * Returns LiveData tied to the oneDay document. The listener turns each snapshot's time map
     * into a TopTenETA, and a snapshot without a time field posts nothing.
     */
    @Override
    public DocumentLiveData<TopTenETA> getDailyETA() {

        DocumentReference docRef = firestore.collection("topTen")
                .document("oneDay");

        DocumentLiveData<TopTenETA> documentLiveData = new DocumentLiveData<>(docRef);

        documentLiveData.setDocumentSnapshotEventListener((doc, e) -> {
            if(e != null){
                Logger.logError(TAG, "unable to work with event", e);
                documentLiveData.postError(e);
                return;
            }
            if(doc.get("time") != null) {
                try {
                    // Firestore returns whole numbers as Long, hence the cast. A missing hour or
                    // min unboxes null and throws, which is reported through postError; e.g.
                    // {hour: 5, min: 30} becomes TopTenETA(0, 5, 30).
                    Map<String, Long> timeMap = (Map<String, Long>) doc.get("time");
                    long hour = timeMap.get("hour");
                    long min = timeMap.get("min");
                    TopTenETA topTenETA = new TopTenETA(0, (int) hour, (int) min);
                    documentLiveData.postData(topTenETA);
                }catch (Exception ex){
                    Logger.logError(TAG, "unable to parse daily time", ex);
                    documentLiveData.postError(ex);
                    return;
                }
            }
        });
        return documentLiveData;
    }

    /**
     * Mirrors the daily builder but posts through StateLiveData, so any change to ranking,
     * defaults or rewards has to be made in both builders.
     */
    private void createTopTenYesterdayUserListFromServer(StateLiveData<List<TopTenUser>> topTenResults, QuerySnapshot runner) {
        try {
            Logger.logInfo(TAG, "start updating top ten users...");
            //define default gold array;
            String goldArray = convertIntArrayToString(GoldsDailyArray);
            //take sharedPreference array or set default
            int[] activeGoldsArray = SharedDataManager.get().getIntArray(DAILY_GOLDS_ARRAY_KEY, goldArray, GoldsDailyArray.length);
            if (runner.isEmpty()) {
                topTenResults.postData(new ArrayList<>());
            } else {
                List<TopTenUser> topTenUsers = new ArrayList<>();
                int rank = 0;
                for (DocumentSnapshot doc : runner) {
                    rank++;
                    String uid = doc.getId();
                    String name = doc.getString("name") != null ? doc.getString("name") : "Anon";
                    String car = doc.getString("car") != null ? doc.getString("car") : "dodge_srt_hellcat";

                    double distance = doc.getDouble("distance") != null ? doc.getDouble("distance") : 0;
                    double sumDistance = doc.getDouble("sumDistance") != null ? doc.getDouble("sumDistance") : 0;
                    int golds = doc.getLong("golds") != null ? doc.getLong("golds").intValue() : 0;
                    int level = doc.getLong("level") != null ? doc.getLong("level").intValue() : 0;
                    String country = doc.getString("location") != null ? doc.getString("location") : "US";

                    int gold = rank > MAX_USERS_REWARDED ? activeGoldsArray[MAX_USERS_REWARDED] : activeGoldsArray[rank - 1];
                    TopTenUser topTenUser = new TopTenUser(rank, uid, sumDistance, country, level, name,
                            golds, null, distance, gold, car);
                    topTenUsers.add(topTenUser);
                }

                topTenResults.postData(topTenUsers);
                Logger.logInfo(TAG, "top ten users of yesterday fetched..");
            }

        } catch (Exception e) {
            topTenResults.postError(e);
            Logger.logError(TAG, "unable to fetch top ten user day yesterday", e);
        }
    }


    /**
     * get daily gold Array from the server and save it to shared preference
     */
    private void getDailyGoldsArray() {
        // Runs once, from the constructor, and nothing waits for it. A missing document or field
        // leaves the stored table as it was.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        firestore.collection("topTen")
                .document("oneDay")
                .get()
                .addOnSuccessListener(executor, result -> {
                    if (result.exists()) {
                        try {
                            if (result.get("dailyGoldsArray") != null) {
                                // Firestore delivers number arrays as lists of Long. Each value is
                                // narrowed to int in order, so index i is still the reward for
                                // rank i+1.
                                ArrayList<Long> dailyGoldArrayList = (ArrayList<Long>) result.get("dailyGoldsArray");
                                int[] goldsArray = new int[dailyGoldArrayList.size()];
                                int i = 0;
                                for (Long golds : dailyGoldArrayList) {
                                    goldsArray[i++] = golds.intValue();
                                }
                                String stringGoldPayArray = convertIntArrayToString(goldsArray);
                                // Stores the table in shared preferences, where the list builders
                                // read it on their next run. Its length comes from the server list
                                // and is not checked against 11.
                                SharedDataManager.get().putIntArray(DAILY_GOLDS_ARRAY_KEY, goldsArray);
                            }
                        }catch (Exception e){
                            Logger.logError(TAG, "unable to cast daily int array of golds", e);
                        }
                    }
                }).addOnFailureListener(executor,exception -> {
                    Logger.logError(TAG, "unable to fetch daily int array of golds", exception);
        }).addOnCompleteListener(executor, task -> executor.shutdown());

    }

    /**
     * Joins the values with a trailing comma, e.g. {250, 150} gives "250,150,", and an empty array
     * gives an empty string. Used to pass the default table as the preference default.
     */
    private String convertIntArrayToString(int[] array){
        StringBuilder intArrayString = new StringBuilder();
        for (int num : array) {
            intArrayString.append(num).append(",");
        }

        return intArrayString.toString();
    }
}
