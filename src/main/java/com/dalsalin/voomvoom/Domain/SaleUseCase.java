/*
 * Asks a sale service whether a sale is active, at most once per several-minute window and only
 * until a sale has been seen, and stores the answer in shared preferences under sale_enabled,
 * sale_pop_up and sale_key. sendOpenRequestToSale starts the check, getSaleData separately exposes
 * the service's LiveData for the current user, and dispose cancels a pending check.
 */
package com.dalsalin.voomvoom.Domain;

import androidx.lifecycle.LiveData;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.SaleModel;
import com.dalsalin.voomvoom.Data.Service.ISaleService;
import com.dalsalin.voomvoom.Repository.IUserRepository;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.Utils.SharedDataManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class SaleUseCase {

    private static final String TAG = SaleUseCase.class.getSimpleName();
    private IUserRepository userRepository;
    private Disposable disposableOpenRequest;
    private ISaleService saleRepository;


    public SaleUseCase(IUserRepository userRepository, ISaleService saleRepository) {
        this.saleRepository = saleRepository;
        this.userRepository = userRepository;
    }


    public void sendOpenRequestToSale() {
        // avoid unnecessary requests
        if (checkSendSaleRequestCondition()) {
            sendOpenRequestToSaleCycle();
        }
    }

    /**
     * Minutes are truncated, so a stored time 5 min 59 s ago gives 5 and the request is skipped,
     * while 6 min 0 s gives 6 and it runs. A stored time of 0 means no earlier request, so only an
     * enabled sale can block the first call.
     */
    private boolean checkSendSaleRequestCondition() {
        boolean isSaleAlreadyEnabled = SharedDataManager.get().getBoolean("sale_enabled", false);
        long lastTimeRequestedInMillis = SharedDataManager.get().getLong("sale_refresh_request_time_key", 0);

        long currentTimeInMillis = System.currentTimeMillis();
        long diffInMillis = currentTimeInMillis - lastTimeRequestedInMillis;


        long minutes = TimeUnit.MILLISECONDS.toMinutes(diffInMillis);

        Logger.logInfo(TAG, "1 last in millis: " + lastTimeRequestedInMillis + " current in millis: "
                + currentTimeInMillis + " diff in millis: " + diffInMillis + " diff in minutes: " + minutes);

        Logger.logInfo(TAG, "Sale Enabled: " + isSaleAlreadyEnabled);


        // skip when requested within the last 5 minutes or the sale is already enabled
        if ((lastTimeRequestedInMillis != 0 && minutes <= 5) || isSaleAlreadyEnabled) {
            return false;
        } else {
            // The timestamp is stored before the request is sent, so a failed request still holds
            // off further attempts for the same window.
            SharedDataManager.get().putLong("sale_refresh_request_time_key", currentTimeInMillis);
            Logger.logInfo(TAG, "2 value of last is: " + lastTimeRequestedInMillis + " current is: "
                    + currentTimeInMillis + " diff in millis: " + diffInMillis + " diff in minutes: " + minutes);
            return true;
        }
    }

    private void sendOpenRequestToSaleCycle() {
        disposableOpenRequest = saleRepository.getSaleState()
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.io())
                .subscribe(model -> {
                    Logger.logDebug(TAG, model.toString());
                    // A disabled response writes nothing. Once sale_enabled is stored as true,
                    // checkSendSaleRequestCondition rejects every later request.
                    if (model.isEnabled()) {
                        // set sale enabled to true
                        SharedDataManager.get().putBoolean("sale_enabled", true);

                        SharedDataManager.get().putBoolean("sale_pop_up", true);

                        // store the discount only when positive
                        if (model.getDiscount() > 0) {
                            SharedDataManager.get().putInt("sale_key", model.getDiscount());
                        }
                    }
                }, throwable -> Logger.logError(TAG, "error on sale", throwable));
    }


    public LiveData<Resource<SaleModel>> getSaleData() {
        // Reads the user on each call; getUser must return a user, or the getTokenId call fails.
        return saleRepository.getSaleCycleData(userRepository.getUserId(), userRepository.getUser().getTokenId());
    }

    public void dispose() {
        // null if no request was sent
        if (disposableOpenRequest != null && !disposableOpenRequest.isDisposed()) {
            disposableOpenRequest.dispose();
        }
    }
}
