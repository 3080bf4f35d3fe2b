/*
 * Identifies a file's format from its leading bytes, read either from a path or from an in-memory
 * array. Up to 28 bytes go into a fixed buffer and are turned into lowercase hex. The detect
 * methods uppercase that hex and test each FileType signature against it as a prefix. Constants
 * are tried in declaration order and the first match wins, so that order decides between
 * signatures sharing a prefix. A read failure, a null array or an unmatched header gives null.
 */
package app.media;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileTypeResolver {

    /**
     * Returns null for a null or empty array; otherwise two lowercase hex digits per byte, e.g.
     * {(byte)0xFF, 0x0A} gives "ff0a".
     */
    public static String bytesToHex(byte[] src) {
        if (src == null || src.length <= 0) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (byte byte1 : src) {
            // Masking drops the sign extension, so byte -1 becomes 255 and prints as "ff" rather
            // than "ffffffff".
            int v = byte1 & 0xFF;
            String hv = Integer.toHexString(v);
            // Single-digit values get a leading zero, keeping every byte at exactly two characters
            // so signature prefixes line up with byte boundaries.
            if (hv.length() == 1) {
                stringBuilder.append("0");
            }
            stringBuilder.append(hv.toLowerCase());
        }
        return stringBuilder.toString();
    }

    public static String readFileHexHeader(String filePath) {
        // One read may fill fewer than 28 bytes, e.g. for a shorter file; unfilled bytes stay
        // zero, so the result is always 56 hex digits unless opening or reading throws.
        byte[] buffer = new byte[28];
        try (InputStream is = new FileInputStream(filePath)) {
            is.read(buffer, 0, 28);
        } catch (Exception e) {
            return null;
        }
        return bytesToHex(buffer);
    }

    public static String readBytesHexHeader(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        byte[] buffer = new byte[28];
        try (InputStream is = new ByteArrayInputStream(bytes)) {
            is.read(buffer, 0, 28);
        } catch (Exception e) {
            return null;
        }
        return bytesToHex(buffer);
    }

    public static FileType detectFileType(String filePath) {
        String fileHead = readFileHexHeader(filePath);
        if (fileHead == null || fileHead.length() == 0) {
            return null;
        }
        // Signatures are stored in uppercase while bytesToHex emits lowercase, so the case must
        // match before the prefix test.
        fileHead = fileHead.toUpperCase();
        FileType[] fileTypes = FileType.values();
        for (FileType type : fileTypes) {
            if (fileHead.startsWith(type.getValue())) {
                return type;
            }
        }
        return null;
    }

    public static FileType detectFileTypeFromBytes(byte[] bytes) {
        String fileHead = readBytesHexHeader(bytes);
        if (fileHead == null || fileHead.length() == 0) {
            return null;
        }
        fileHead = fileHead.toUpperCase();
        FileType[] fileTypes = FileType.values();
        for (FileType type : fileTypes) {
            if (fileHead.startsWith(type.getValue())) {
                return type;
            }
        }
        return null;
    }

    public enum FileType {
        // ============================JPEG
        JPEG("FFD8FF", ".jpeg", "image/jpeg"),
        // ============================PNG
        PNG("89504E47", ".png", "image/png"),
        // ============================GIF
        GIF("47494638", ".gif", "image/gif"),
        // ============================MP3
        MP3("49443303000000002176", ".mp3", "audio/mpeg3"),
        // ============================MP4
        MP4("00000020667479706D70", ".mp4", "video/mp4"),
        // ============================MICROSOFT OFFICE
        DOC("D0CF11E0", ".doc", "application/msword"),
        /**
         * Among the signatures starting 504B0304, DOCX is the longest and is tried first, then
         * XLSX, then PPTX, with ZIP declared after PPTX.
         */
        DOCX("504B0304140006000800", ".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
        XLS("D0CF11E0", ".xls", "application/vnd.ms-excel"),
        XLSX("504B0304140006", ".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
        PPT("D0CF11E0", ".ppt", "application/vnd.ms-powerpoint"),
        PPTX("504B0304", ".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"),
        // ============================XML
        XML("3C3F786D6C", ".xml", "text/plain"),
        // ============================RTF
        RTF("7B5C727466", ".rtf", "application/rtf"),
        // ============================HTML
        HTML("68746D6C3E", ".html", "text/html"),
        // ============================PDF
        PDF("255044462D312E", ".pdf", "application/pdf"),
        // ============================ZIP
        ZIP("504B0304", ".zip", "application/x-zip-compressed");
        /**
         * value is the uppercase hex signature matched as a prefix, name is the dot-prefixed
         * extension, and mimeType is the reported MIME type.
         */
        private String value = "";
        private String name = "";
        private String mimeType;

        FileType(String value, String name, String mmt) {
            this.value = value;
            this.name = name;
            this.mimeType = mmt;
        }

        public String getMimeType() {
            return mimeType;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
