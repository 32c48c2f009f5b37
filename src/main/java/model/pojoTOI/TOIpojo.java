package model.pojoTOI;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TOIpojo {

    @SerializedName("rss")
    @Expose
    private Rss rss;

    public Rss getRss() {
        return rss;
    }
}
