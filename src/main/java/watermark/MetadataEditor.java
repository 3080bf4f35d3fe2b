/*
 * Rewrites an MP4 file's moov box in place after its metadata is edited. The constructor parses
 * the file and records three things: moov's size, whether moov comes before mdat, and headerSize,
 * the byte position where moov starts. setDescription and setLocation add or update boxes,
 * normally under the user-data box. save then does four steps in order. It shrinks a free box to
 * absorb growth where it can, and shifts chunk offsets if the media data will move. It then
 * serialises moov and closes the parsed file. Last, it writes the new moov at headerSize, first
 * opening or closing a gap when the size changed.
 */
package watermark;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.List;

import org.mp4parser.BasicContainer;
import org.mp4parser.Box;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.ChunkOffsetBox;
import org.mp4parser.boxes.iso14496.part12.FreeBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.UserDataBox;
import org.mp4parser.boxes.threegpp.ts26244.DescriptionBox;
import org.mp4parser.boxes.threegpp.ts26244.LocationInformationBox;
import org.mp4parser.tools.Path;

public class MetadataEditor {

    public final IsoFile isoFile;
    public final MovieBox movieBox;
    public final File file;

    /**
     * moov's size when parsed. save subtracts it from the current size to get how many bytes the
     * rewrite adds, or removes when negative.
     */
    public long originalSize;
    /**
     * True only when the file is not fragmented and moov precedes mdat. Only then do moov size
     * changes move the media data and require chunk-offset shifts.
     */
    public boolean moovAtFront;

    /**
     * Sum of the sizes of the top-level boxes before moov. For example, a 32-byte ftyp followed by
     * an 8-byte free box gives 40.
     */
    public long headerSize;
    public UserDataBox userDataBox;

    public MetadataEditor(String filePath) throws IOException {
        super();
        // A null or empty path fails here, before any File is built.
        if (TextUtils.isEmpty(filePath)) {
            throw new FileNotFoundException("File " + filePath + " not exists");
        }

        file = new File(filePath);
        if (!file.exists()) {
            throw new FileNotFoundException("File " + filePath + " not exists");
        }

        // save rewrites this same file, so write access is checked up front.
        if (!file.canWrite()) {
            throw new IllegalStateException("No write permissions to file " + filePath);
        }

        isoFile = new IsoFile(file);
        movieBox = isoFile.getMovieBox();
        originalSize = movieBox.getSize();
        moovAtFront = isMoovFirst(isoFile);

        UserDataBox udta = (UserDataBox) Path.getPath(movieBox, "");
        // When no user-data box is found, a new one is appended to moov. That alone makes moov
        // larger than originalSize.
        if (udta == null) {
            udta = new UserDataBox();
            movieBox.addBox(udta);
        }
        userDataBox = udta;

        headerSize = 0;
        // Stops at the first moov. If moov is the first box, headerSize stays 0.
        for (Box box : isoFile.getBoxes()) {
            if ("moov".equals(box.getType())) {
                break;
            } else {
                headerSize += box.getSize();
            }
        }
    }

    public MetadataEditor setDescription(String description) {
        // The search covers the whole file. A new box is created under the user-data box only when
        // none is found anywhere.
        DescriptionBox descriptionBox = (DescriptionBox) BoxFinder.findBox(isoFile, "");
        if (descriptionBox == null) {
            BasicContainer userDataBox = getUserDataBox();
            descriptionBox = new DescriptionBox();
            userDataBox.addBox(descriptionBox);
        }

        descriptionBox.setLanguage("");
        descriptionBox.setDescription(description);
        return this;
    }

    public MetadataEditor setLocation(double lat, double lng) {
        // Reuses the first location box found anywhere in the tree. Otherwise it adds one under
        // the user-data box.
        LocationInformationBox locationInformationBox = (LocationInformationBox)
                BoxFinder.findBox(isoFile, LocationInformationBox.TYPE);

        if (locationInformationBox == null) {
            BasicContainer userDataBox = getUserDataBox();
            locationInformationBox = new LocationInformationBox();
            userDataBox.addBox(locationInformationBox);
        }

        locationInformationBox.setLatitude(lat);
        locationInformationBox.setLongitude(lng);
        locationInformationBox.setLanguage("");
        return this;
    }

    public void save() throws IOException {
        FileChannel fc = null;
        FreeBox freeBox = (FreeBox) BoxFinder.findBox(isoFile, FreeBox.TYPE);
        long sizeDiff = movieBox.getSize() - originalSize;

        // When moov grew by less than the free payload, the payload shrinks by that amount. For
        // example, 100 free bytes and 30 bytes of growth leave 70. If moov shrank, the test always
        // holds and the payload grows instead. sizeDiff is recomputed from moov's size, so it
        // reaches 0 only when that free box lies inside moov.
        if (freeBox != null && freeBox.getData() != null
                && freeBox.getData().limit() > sizeDiff) {
            long newSize = freeBox.getData().limit() - sizeDiff;
            freeBox.setData(ByteBuffer.allocate((int) newSize));
            sizeDiff = movieBox.getSize() - originalSize;
        }

        // Must run before moov is serialised. When moov sits ahead of mdat, the media bytes move
        // by sizeDiff. When moov sits after mdat, they stay put.
        if (moovAtFront && sizeDiff != 0) {
            shiftChunkOffsets(movieBox, sizeDiff);
        }

        ExposedByteStream bb = new ExposedByteStream();
        WritableByteChannel wbc = Channels.newChannel(bb);
        // moov is rendered to memory first, because the IsoFile is closed before the file is
        // reopened for writing.
        movieBox.getBox(wbc);

        isoFile.close();

        if (sizeDiff != 0) {
            fc = insertGap(file, headerSize, sizeDiff);
        } else {
            fc = new RandomAccessFile(file, "").getChannel();
        }

        // The new moov exactly covers the gap plus the shifted old moov. For example, an old
        // 1000-byte moov at 40 that grows to 1030 is written over bytes 40 to 1070, and mdat then
        // starts at 1070.
        fc.position(headerSize);
        fc.write(ByteBuffer.wrap(bb.getBuffer(), 0, bb.size()));
        fc.close();
    }

    public final void shiftChunkOffsets(MovieBox moov, final long offset) {
        // stco offsets are used if any track has them. co64 is consulted only when none do. Only
        // the first mdia, minf and stbl in each track are followed.
        List<Box> boxes = Path.getPaths((Box) moov, "trak/mdia[0]/minf[0]/stbl[0]/stco[0]");
        if (boxes.isEmpty()) {
            boxes = Path.getPaths((Box) moov, "trak/mdia[0]/minf[0]/stbl[0]/co64[0]");
        }

        for (Box box : boxes) {
            ChunkOffsetBox chunkOffsetBox = (ChunkOffsetBox) box;
            long[] old = chunkOffsetBox.getChunkOffsets();
            for (int i = 0; i < old.length; i++) {
                old[i] += offset;
            }
        }
    }

    /**
     * Copies everything from index to the end into a temp file, then writes it back starting at
     * index + length. A positive length leaves length stale bytes at index for the caller to
     * overwrite. The returned channel is still open, and the caller must write to it and close it.
     */
    public FileChannel insertGap(File file, long index, long length) throws IOException {
        //Growing file
        FileChannel file1Channel = new RandomAccessFile(file, "").getChannel();
        // Created in the default temp directory and deleted once its contents are copied back.
        File temp = File.createTempFile("ChangeMetaData", "splitFileAndInsert");
        FileChannel file2Channel = new RandomAccessFile(temp, "").getChannel();
        file1Channel.position(index);
        file2Channel.transferFrom(file1Channel, 0, file1Channel.size() - index);
        file1Channel.close();
        file1Channel = new RandomAccessFile(file, "").getChannel();
        file1Channel.position(index + length);
        long l2 = 0;
        file2Channel.position(0);
        // transferTo may move fewer bytes than asked. The loop continues from the running total l2
        // until the whole tail is written, printing the total after each partial pass.
        while ((l2 += file2Channel.transferTo(l2, file2Channel.size() - l2, file1Channel)) != file2Channel.size()) {
            System.out.println(l2);
        }
        // A negative length (the metadata shrank) moved the data earlier: the old tail goes.
        file1Channel.truncate(index + length + file2Channel.size());

        file2Channel.close();
        temp.delete();
        return file1Channel;
    }

    /**
     * Falls back to creating a user-data box under moov when the field is null. The constructor
     * normally sets it already.
     */
    public final UserDataBox getUserDataBox() {
        UserDataBox userDataBox = this.userDataBox;
        if (userDataBox == null) {
            userDataBox = new UserDataBox();
            this.isoFile.getMovieBox().addBox(userDataBox);
            this.userDataBox = userDataBox;
        }
        return userDataBox;
    }

    /**
     * Returns <code>true</code> if the movie is not fragmented and its 'moov' box comes
     * before the 'mdat' box, otherwise <code>false</code>.
     */
    public final boolean isMoovFirst(IsoFile isoFile) {
        // A movie-extends box marks the file as fragmented, which counts as not moov-first.
        if (Path.getPath(isoFile, "moov[0]/mvex[0]") != null) {
            return false;
        }

        // Whichever of moov or mdat appears first among the top-level boxes decides the result.
        for (Box b : isoFile.getBoxes()) {
            if ("moov".equals(b.getType())) {
                return true;
            } else if ("mdat".equals(b.getType())) {
                return false;
            }
        }
        // Reached only when the file has neither a top-level moov nor a top-level mdat.
        throw new RuntimeException("I need moov or mdat. Otherwise all this doesn't make sense");
    }

    /**
     * Exposes ByteArrayOutputStream's internal array so save can wrap it without a copy. The array
     * may be longer than the data, so only its first size() bytes are valid.
     */
    private static class ExposedByteStream extends ByteArrayOutputStream {

        public ExposedByteStream() {
            super();
        }

        public byte[] getBuffer() {
            return buf;
        }
    }
}
