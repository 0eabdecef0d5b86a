/*
 * Asks the authority service whether the current user may play a movie and posts the parsed
 * AuthorityPo, or the authority error code, on the default EventBus. setMovie must be called
 * before the task starts, because onStart reads the movie's product id to build the url. The
 * device peer id and the constant second code fill the other query slots. A logged-in user's
 * session and user ids travel as extra params, while no user means none are added.
 */
package com.alnolia.pad.business.detail.task;

import android.content.Context;

import com.alnolia.pad.business.detail.po.AuthorityPo;
import com.alnolia.pad.business.detail.util.DetailErrorCode;
import com.alnolia.pad.business.user.data.UserPo;
import com.alnolia.pad.business.user.manager.UserManager;
import com.alnolia.pad.framework.data.DataTask;
import com.alnolia.pad.framework.data.DataTask.DataTaskListener;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.support.manager.ConstantManager;
import com.alnolia.pad.support.network.AppInfo;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class UserAuthorityDTask extends DataTask implements DataTask.DataTaskListener {

    private Context context;
    private MoviePo movie;

    public UserAuthorityDTask(Context context) {
        this.context = context;
        setListener(this);
    }

    public void setMovie(MoviePo movie) {
        this.movie = movie;
    }

    @Override
    public void onStart(DataTask task) {
        // Format slots in order: the product id as %d, then the peer id and the second code as %s.
        final String tmpAuthorityUrl = "http://auth.vip.video.example/vod/auth?rtnformat=1&productids=%d&peerid=%s&filtertype=0&refid=androidpad&callback=callback&version=2&clientoperationid=%s";
        UserPo userPo = UserManager.getInstance().getCurrentUser();
        String peerId = AppInfo.getPeerId(context);
        // Locale.US keeps the %d digits ASCII whatever the device locale.
        String url = String.format(Locale.US, tmpAuthorityUrl, movie.productId,
                peerId, String.valueOf(ConstantManager.secondCode));
        if (null != userPo) {
            addParam("sessionid", userPo.sessionID);
            addParam("userid", String.valueOf(userPo.userID));
        }
        setUrl(url);
    }

    @Override
    public void onFinish(int errorCode, String message, DataTask task) {
        // As in the other detail tasks, errorCode is ignored and only the parse result picks which
        // event is posted.
        if (!isCancelled()) {
            AuthorityPo authorityPo = parseResponse(AuthorityPo.class);
            if (null != authorityPo) {
                EventBus.getDefault().post(authorityPo);
            } else {
                EventBus.getDefault().post(DetailErrorCode.ERROR_CODE_AUTHORITY);
            }
        }
    }
}
