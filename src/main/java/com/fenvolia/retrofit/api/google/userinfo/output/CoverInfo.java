/*
 * Gson-mapped holder for a cover's left and top image offsets, each read from the JSON key of the
 * same name. Boxed Integer fields leave null rather than 0 when a key is absent.
 */
package com.fenvolia.retrofit.api.google.userinfo.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CoverInfo {
    @Expose
    @SerializedName("leftImageOffset")
    private Integer leftImageOffset;
    public Integer getLeftImageOffset(){
        return leftImageOffset;
    }
    @Expose
    @SerializedName("topImageOffset")
    private Integer topImageOffset;
    public Integer getTopImageOffset(){
        return topImageOffset;
    }

    public void setLeftImageOffset(Integer leftImageOffset) {
        this.leftImageOffset = leftImageOffset;
    }

    public void setTopImageOffset(Integer topImageOffset) {
        this.topImageOffset = topImageOffset;
    }
}
