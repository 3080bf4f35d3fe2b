/*
 * Request bean for picking or recording a video, kept by @Keep so shrinkers leave its members and
 * names in place. Its getters normalise the raw fields: the duration limit falls back to 600, the
 * quality string becomes a 0/1 flag or a per-level check, and sourceType is read the same way as
 * in the image request. getWatermarks merges the deprecated single watermark into the list.
 */
package com.zendemex.module.media.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Keep
public class BridgeVideoReq {


    public interface SourceType {
        String CAMERA = "camera";
        String ALBUM = "album";
    }


    public interface Quality {
        String Low = "Low";
        String High = "High";
        String Medium = "Medium";
    }


    private static final int MAX_DURATION = 600;


    public String current;
    public int time;
    private int videoMaximumDuration = MAX_DURATION;
    private String quality;

    public String path;

    public List<String> urls;
    private List<String> sourceType;
    private BridgeWatermark watermark;
    private List<BridgeWatermark> watermarks;

    public boolean addLocation;
    public boolean retainMetadata;

    public Map<String, Object> jwtPayload;


    public int getVideoMaximumDuration() {
        // Zero or a negative limit falls back to 600; for example, -5 gives 600 and 30 gives 30.
        return videoMaximumDuration <= 0 ? MAX_DURATION : videoMaximumDuration;
    }


    /**
     * @return 0: 如果是低质量
     * 1:其他(高质量or无指定)
     */
    public int getQuality() {
        // TextUtils.equals handles null, so an unset quality and "Medium" both give 1; only the
        // exact string "Low" gives 0.
        if (TextUtils.equals(Quality.Low, quality)) {
            return 0;
        }
        return 1;
    }

    public boolean isHighQuality() {
        return TextUtils.equals(Quality.High, quality);
    }

    public boolean isMediumQuality() {
        return TextUtils.equals(Quality.Medium, quality);
    }

    public boolean isLowQuality() {
        return TextUtils.equals(Quality.Low, quality);
    }


    public boolean isSourceCamera() {
        return sourceType != null && sourceType.size() == 1 && sourceType.contains(SourceType.CAMERA);
    }


    public boolean isSourceAlbum() {
        return sourceType != null && sourceType.size() == 1 && sourceType.contains(SourceType.ALBUM);
    }


    public boolean isSourceCameraOrAlbum() {
        // A null list means both sources; ["camera"] alone gives false.
        return sourceType == null || (sourceType.contains(SourceType.ALBUM) && sourceType.contains(SourceType.CAMERA));
    }


    /**
     * @deprecated 已经有 watermarks 代替
     */
    @Deprecated
    public BridgeWatermark getWatermark() {
        return watermark;
    }

    public List<BridgeWatermark> getWatermarks() {
        if (watermarks == null) {
            watermarks = new ArrayList<>();
        }
        // Copies the single watermark only into an empty list, so repeated calls add it once. A
        // list set through setWatermarks is changed in place.
        if (watermarks.isEmpty() && watermark != null) {
            watermarks.add(watermark);
        }
        return watermarks;
    }


    public void setWatermark(BridgeWatermark watermark) {
        this.watermark = watermark;
    }


    public void setWatermarks(List<BridgeWatermark> watermarks) {
        this.watermarks = watermarks;
    }
}
