package belletia.quicknews.android;

import android.app.Application;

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
    }

    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }
}
