/*
 * Request bean for picking images, kept by @Keep so shrinkers leave its members and names in
 * place. Its public fields default to a count of 9 and a quality of 80. The predicates read the
 * sourceType and sizeType lists: a null list counts as allowing both options, and a single-entry
 * list selects just one. getWatermarks merges the deprecated single watermark into the watermark
 * list.
 */
package com.zendemex.module.media.bean;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Keep
public class BridgeImageReq {


    public interface SourceType {
        String CAMERA = "camera";
        String ALBUM = "album";
    }


    public interface SizeType {
        String ORIGINAL = "original";
        String COMPRESSED = "compressed";
    }


    public String current;
    public int ratio;
    /**
     * Starts at MAX_IMAGE_COUNT, so an unset count allows 9 images.
     */
    public int count = MAX_IMAGE_COUNT;
    /**
     * Starts at 80; NO_COMPRESSED (100) marks an uncompressed request.
     */
    public int quality = DEFAULT_COMPRESSED_QUALITY;
    public int width;
    public int height;
    public int dx;
    public int dy;

    private BridgeWatermark watermark;
    private List<BridgeWatermark> watermarks;

    public List<String> urls;
    public List<String> sourceType;
    public List<String> sizeType;

    public boolean addLocation;
    public boolean retainMetadata;

    public String src;
    public Map<String, Object> jwtPayload;

    public static final int DEFAULT_RATIO = 100;
    // max image count 9
    public static final int MAX_IMAGE_COUNT = 9;
    // no compressed
    public static final int NO_COMPRESSED = 100;
    // compressed default quality
    public static final int DEFAULT_COMPRESSED_QUALITY = 80;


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
        // Creates the list on first call and copies the single watermark into it only while it is
        // empty. A second call finds one entry and adds no duplicate. The list passed to
        // setWatermarks is changed in place.
        if (watermarks.isEmpty() && watermark != null) {
            watermarks.add(watermark);
        }
        return watermarks;
    }

    /**
     * 图片只支持压缩和原图
     */
    public boolean isSizeOriginalOrCompressed() {
        // A null list means both sizes. ["original","compressed"] gives true; ["original"] or an
        // empty list gives false.
        return sizeType == null || (sizeType.contains(SizeType.ORIGINAL) && sizeType.contains(SizeType.COMPRESSED));
    }


    public boolean isSourceCamera() {
        // Needs exactly one entry, so ["camera","album"] is false here but true for
        // isSourceCameraOrAlbum.
        return sourceType != null && sourceType.size() == 1 && sourceType.contains(SourceType.CAMERA);
    }


    public boolean isSourceAlbum() {
        return sourceType != null && sourceType.size() == 1 && sourceType.contains(SourceType.ALBUM);
    }


    public boolean isSourceCameraOrAlbum() {
        // A null list means both sources; an empty list gives false.
        return sourceType == null || (sourceType.contains(SourceType.ALBUM) && sourceType.contains(SourceType.CAMERA));
    }


    public boolean isSizeCompressed() {
        return sizeType != null && sizeType.size() == 1 && sizeType.contains(SizeType.COMPRESSED);
    }


    public boolean isSizeOriginal() {
        return sizeType != null && sizeType.size() == 1 && sizeType.contains(SizeType.ORIGINAL);
    }


    public void setWatermark(BridgeWatermark watermark) {
        this.watermark = watermark;
    }


    public void setWatermarks(List<BridgeWatermark> watermarks) {
        this.watermarks = watermarks;
    }
}
