package model.pojoAsmita;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PojoAbpAsmita {

    @SerializedName("rss")
    @Expose
    private Rss rss;

    public Rss getRss() {
        return rss;
    }
}
