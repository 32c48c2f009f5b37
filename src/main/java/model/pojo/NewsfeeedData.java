package model.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewsfeeedData {

    @SerializedName("rss")
    @Expose
    private Rss rss;

    public Rss getRss() {
        return rss;
    }
}
