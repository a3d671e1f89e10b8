/*
 * Describes a timed sale: whether it applies, its discount, a state code and how long it lasts.
 * fromJson builds one from a map of values, turns the timer into milliseconds and fixes an
 * absolute end time from the clock at parse time. As a result, leftInMili holds the full length,
 * while endInMili depends on when parsing happened.
 */
package com.dalsalin.voomvoom.Data.Entity;

import com.dalsalin.voomvoom.Utils.Logger;

import java.io.Serializable;
import java.util.Map;

public class SaleModel implements Serializable
{
    private static final String TAG = "SaleModel";
    public static String KEY = "sale_object";
    private  boolean enabled;
    private long leftInMili;
    private long endInMili;
    private int discount;
    private int state;

    public SaleModel()
    {
    }

    /**
     * Leaves state at 0; only fromJson and setState change it.
     */
    public SaleModel(boolean enabled,
                     long leftInMili,
                     long endInMili,
                     int discount)
    {
        this.enabled = enabled;
        this.leftInMili = leftInMili;
        this.endInMili = endInMili;
        this.discount = discount;
    }

    public long getLeftInMili()
    {
        return leftInMili;
    }

    public void setLeftInMili(long leftInMili)
    {
        this.leftInMili = leftInMili;
    }

    public long getEndInMili()
    {
        return endInMili;
    }

    public void setEndInMili(long endInMili)
    {
        this.endInMili = endInMili;
    }

    public int getDiscount()
    {
        return discount;
    }

    public void setDiscount(int discount)
    {
        this.discount = discount;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public String
    toString()
    {
        return "SaleModel{" + "enabled=" + enabled + ", leftInMili=" + leftInMili + ", endInMili=" + endInMili + ", discount=" + discount + '}';
    }


    /**
     * A missing or mistyped value throws: a null unboxed as Integer or boolean, or a Long cast to
     * Integer. The exception is logged and the model comes back disabled, while fields set before
     * the failure keep their values.
     */
    public static SaleModel fromJson(Map<String, Object> objectMap)
    {
        SaleModel model = new SaleModel();
        try
        {
            model.setDiscount((Integer) objectMap.get("discount"));
            model.setState((Integer) objectMap.get("userState"));
            model.setEnabled((boolean) (objectMap.get("userInSale")));

            // timer is given in minutes
            final long timerInMlis = ((Number) objectMap.get("timer")).longValue() * 1000L * 60L;
            // With a timer of 5, leftInMili is 5 * 1000 * 60 = 300000 and endInMili is the current
            // epoch millis plus 300000.
            long endTimerInMilis = System.currentTimeMillis() + timerInMlis;


            model.setLeftInMili(timerInMlis);
            model.setEndInMili(endTimerInMilis);
        } catch (Exception e)
        {
            model.setEnabled(false);
            Logger.logError(TAG, "error on sale from json: ",e);
        }

        return model;
    }
}
