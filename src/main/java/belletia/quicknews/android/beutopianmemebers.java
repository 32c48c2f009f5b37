package belletia.quicknews.android;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up the image loader that the adapters and detail screens share.
 */
public class beutopianmemebers extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The adapters apply TextColor unless it is Color.BLACK, so a reader who never chose a
        // colour keeps the layouts' own colours instead of colour 0 (transparent).
        SharedPreferences prefUserLoginData = getSharedPreferences("UserLogInPref", 0);
        if (!prefUserLoginData.contains("TextColor")) {
            prefUserLoginData.edit().putInt("TextColor", Color.BLACK).commit();
        }
    }

    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }
}
