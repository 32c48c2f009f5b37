package model.pojoGujaratiNews;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GujaratiNewsPojo {

    @SerializedName("rss")
    @Expose
    private Rss rss;

    public Rss getRss() {
        return rss;
    }
}
