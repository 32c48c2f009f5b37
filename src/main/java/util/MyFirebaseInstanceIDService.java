/*
 * Responds to a token refresh by fetching the current Firebase instance token and subscribing to
 * the dailynews topic. The token is kept only in a field, which is reset to empty on failure.
 */
package util;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    String refreshedToken="";

    @Override
    public void onTokenRefresh() {
        try{
            refreshedToken = FirebaseInstanceId.getInstance().getToken();
            FirebaseMessaging.getInstance().subscribeToTopic("dailynews");
        }catch (Exception ee){
            refreshedToken="";
            ee.printStackTrace();
        }
    }
}
