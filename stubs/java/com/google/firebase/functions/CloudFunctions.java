package com.google.firebase.functions;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.AdminAccess;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the Cloud Functions replacement (stubs/): the server side of the four callables the app
 * calls, computed on the Firestore replacement (AdminAccess) for the signed-in caller.
 *
 * callCopyAnonDataToNewUser {sourceId, destinationId}: the caller must be the destination user.
 * Copies users/{sourceId} and every document of its subcollections to the same paths under
 * users/{destinationId}; what the destination already holds wins over the copied fields, so the
 * new account's own fields stay. Answers {text: "success"}; a missing source is NOT_FOUND.
 *
 * updateCarRatingCallback {rating, productId}: stores the caller's rating in
 * users/{uid}/carRating/{productId} {rating} and keeps carRating/{productId} {users, rated} as the
 * number of raters and their average (a changed rating replaces the caller's old one). Answers
 * {text: "success"}.
 *
 * createSaleCycleUser {}: the running sale cycle is the document Sale/saleCycle: {discount (per
 * cent), timer (minutes a user's sale lasts)}; without it (or with no positive timer) no sale
 * runs. A caller's first call opens its sale: Sale/saleCycle/users/{uid} {discount, timer,
 * startDate, endDate, userState: 1}; each call counts down its timer (minutes left, rounded up)
 * there, and when it reaches 0 the caller's sale is over (userState 2) and is not opened again.
 * Answers {discount, userState (0 no sale, 1 in sale, 2 sale over), userInSale, timer (minutes
 * left)} as Integer/Boolean, as the app's SaleModel.fromJson reads them.
 *
 * cancelSubCallback {packageName, productId, purchaseToken}: cancels a subscription at Google
 * Play, which here is the billing stand-in (com.anjlab.android.iab.v3.BillingProcessor): if it
 * holds that subscription with that purchase token, its renewal is turned off and the answer is
 * {text: "success"}; else the call fails with NOT_FOUND (the app then changes nothing). The
 * billing stand-in holds no subscription, so the app meets NOT_FOUND.
 */
final class CloudFunctions {

    private static final String SALE_CYCLE = "Sale/saleCycle";
    private static final int NO_SALE = 0;
    private static final int IN_SALE = 1;
    private static final int SALE_OVER = 2;

    private CloudFunctions() {
    }

    static Object run(String name, Object data, FirebaseUser caller) throws Exception {
        Map<?, ?> arguments = data instanceof Map ? (Map<?, ?>) data : new HashMap<>();
        switch (name) {
            case "callCopyAnonDataToNewUser":
                return copyAnonDataToNewUser(arguments, uidOf(caller));
            case "updateCarRatingCallback":
                return updateCarRating(arguments, uidOf(caller));
            case "createSaleCycleUser":
                return createSaleCycleUser(uidOf(caller));
            case "cancelSubCallback":
                return cancelSubscription(arguments, uidOf(caller));
            default:
                throw new FirebaseFunctionsException("NOT_FOUND", FirebaseFunctionsException.Code.NOT_FOUND, null);
        }
    }

    private static String uidOf(FirebaseUser caller) throws FirebaseFunctionsException {
        if (caller == null) {
            throw new FirebaseFunctionsException("The function must be called while authenticated.",
                    FirebaseFunctionsException.Code.UNAUTHENTICATED, null);
        }
        return caller.getUid();
    }

    private static String stringArgument(Map<?, ?> arguments, String key) throws FirebaseFunctionsException {
        Object value = arguments.get(key);
        if (!(value instanceof String) || ((String) value).isEmpty()) {
            throw new FirebaseFunctionsException("The argument " + key + " must be a non-empty string.",
                    FirebaseFunctionsException.Code.INVALID_ARGUMENT, null);
        }
        return (String) value;
    }

    private static Map<String, Object> answer(String text) {
        HashMap<String, Object> answer = new HashMap<>();
        answer.put("text", text);
        return answer;
    }

    // ---- callCopyAnonDataToNewUser ----

    private static Object copyAnonDataToNewUser(Map<?, ?> arguments, String uid) throws Exception {
        final String sourceId = stringArgument(arguments, "sourceId");
        final String destinationId = stringArgument(arguments, "destinationId");
        if (!destinationId.equals(uid)) {
            throw new FirebaseFunctionsException("Only the signed-in user's own account can receive data.",
                    FirebaseFunctionsException.Code.PERMISSION_DENIED, null);
        }
        final String source = "users/" + sourceId;
        final String destination = "users/" + destinationId;
        return AdminAccess.atomically(() -> {
            if (AdminAccess.read(source) == null) {
                throw new FirebaseFunctionsException("No user " + sourceId + " to copy.",
                        FirebaseFunctionsException.Code.NOT_FOUND, null);
            }
            copyUnder(source, destination);
            for (String path : AdminAccess.documentsUnder(source)) {
                copyUnder(path, destination + path.substring(source.length()));
            }
            return answer("success");
        });
    }

    private static void copyUnder(String from, String to) {
        Map<String, Object> fields = new HashMap<>(AdminAccess.read(from));
        Map<String, Object> existing = AdminAccess.read(to);
        if (existing != null) {
            fields.putAll(existing);
        }
        AdminAccess.set(to, fields);
    }

    // ---- updateCarRatingCallback ----

    private static Object updateCarRating(Map<?, ?> arguments, final String uid) throws Exception {
        final String productId = stringArgument(arguments, "productId");
        if (!(arguments.get("rating") instanceof Number)) {
            throw new FirebaseFunctionsException("The argument rating must be a number.",
                    FirebaseFunctionsException.Code.INVALID_ARGUMENT, null);
        }
        final double rating = ((Number) arguments.get("rating")).doubleValue();
        final String userRatingPath = "users/" + uid + "/carRating/" + productId;
        final String carRatingPath = "carRating/" + productId;
        return AdminAccess.atomically(() -> {
            Map<String, Object> userRating = AdminAccess.read(userRatingPath);
            Number previous = userRating != null && userRating.get("rating") instanceof Number
                    ? (Number) userRating.get("rating") : null;

            Map<String, Object> car = AdminAccess.read(carRatingPath);
            if (car == null) {
                car = new HashMap<>();
            }
            long users = car.get("users") instanceof Number ? ((Number) car.get("users")).longValue() : 0;
            double rated = car.get("rated") instanceof Number ? ((Number) car.get("rated")).doubleValue() : 0;

            double sum = rated * users;
            if (previous == null || users == 0) {
                users++;
            } else {
                sum -= previous.doubleValue();
            }
            car.put("users", users);
            car.put("rated", (sum + rating) / users);
            AdminAccess.set(carRatingPath, car);

            if (userRating == null) {
                userRating = new HashMap<>();
            }
            userRating.put("rating", rating);
            AdminAccess.set(userRatingPath, userRating);
            return answer("success");
        });
    }

    // ---- createSaleCycleUser ----

    private static Object createSaleCycleUser(final String uid) throws Exception {
        final String userSalePath = SALE_CYCLE + "/users/" + uid;
        return AdminAccess.atomically(() -> {
            long now = System.currentTimeMillis();
            Map<String, Object> userSale = AdminAccess.read(userSalePath);
            if (userSale == null) {
                Map<String, Object> cycle = AdminAccess.read(SALE_CYCLE);
                long minutes = cycle != null && cycle.get("timer") instanceof Number
                        ? ((Number) cycle.get("timer")).longValue() : 0;
                if (minutes <= 0) {
                    return saleAnswer(0, NO_SALE, false, 0);
                }
                long discount = cycle.get("discount") instanceof Number ? ((Number) cycle.get("discount")).longValue() : 0;
                userSale = new HashMap<>();
                userSale.put("discount", discount);
                userSale.put("timer", minutes);
                userSale.put("startDate", new Date(now));
                userSale.put("endDate", new Date(now + minutes * 60_000L));
                userSale.put("userState", (long) IN_SALE);
                AdminAccess.set(userSalePath, userSale);
                return saleAnswer(discount, IN_SALE, true, minutes);
            }

            long discount = userSale.get("discount") instanceof Number ? ((Number) userSale.get("discount")).longValue() : 0;
            long left = 0;
            if (userSale.get("endDate") instanceof Date) {
                long leftMillis = ((Date) userSale.get("endDate")).getTime() - now;
                left = leftMillis > 0 ? (leftMillis + 59_999L) / 60_000L : 0;
            }
            int state = left > 0 ? IN_SALE : SALE_OVER;
            Map<String, Object> countdown = new HashMap<>();
            countdown.put("timer", left);
            countdown.put("userState", (long) state);
            AdminAccess.update(userSalePath, countdown);
            return saleAnswer(discount, state, state == IN_SALE, left);
        });
    }

    private static Map<String, Object> saleAnswer(long discount, int userState, boolean userInSale, long timer) {
        HashMap<String, Object> answer = new HashMap<>();
        answer.put("discount", (int) discount);
        answer.put("userState", userState);
        answer.put("userInSale", userInSale);
        answer.put("timer", (int) timer);
        return answer;
    }

    // ---- cancelSubCallback ----

    private static Object cancelSubscription(Map<?, ?> arguments, String uid) throws FirebaseFunctionsException {
        stringArgument(arguments, "packageName");
        String productId = stringArgument(arguments, "productId");
        String purchaseToken = stringArgument(arguments, "purchaseToken");
        PurchaseInfo owned = BillingProcessor.newBillingProcessor(
                FirebaseApp.getInstance().getApplicationContext(), null, null).getSubscriptionPurchaseInfo(productId);
        if (owned == null || owned.purchaseData == null || !purchaseToken.equals(owned.purchaseData.purchaseToken)) {
            HashMap<String, Object> details = new HashMap<>();
            details.put("productId", productId);
            details.put("purchaseToken", purchaseToken);
            throw new FirebaseFunctionsException("Google Play has no subscription " + productId
                    + " with this purchase token for user " + uid + ".",
                    FirebaseFunctionsException.Code.NOT_FOUND, details);
        }
        owned.purchaseData.autoRenewing = false;
        return answer("success");
    }
}
