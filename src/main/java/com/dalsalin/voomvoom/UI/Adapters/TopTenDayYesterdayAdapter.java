package com.dalsalin.voomvoom.UI.Adapters;

import android.content.Context;

import com.dalsalin.voomvoom.Data.Entity.TopTenUser;
import com.dalsalin.voomvoom.R;

import java.util.List;

/**
 * Rows of yesterday's top ten (YesterdayTopTenDialogFragment): rank, name, distance and the golds
 * the rank won. The signed-in user's row is highlighted. A tap passes the TopTenUser to the
 * listener.
 */
public class TopTenDayYesterdayAdapter extends TopTenDayAdapter {

    public TopTenDayYesterdayAdapter(Context context, List<TopTenUser> topTenUserList, String currentUid, IOnItemClickListener listener) {
        super(context, topTenUserList, currentUid, listener);
    }

    @Override
    protected int rowLayout() {
        return R.layout.item_top_ten_yesterday;
    }
}
