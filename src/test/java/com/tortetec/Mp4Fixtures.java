package com.tortetec;

import org.mp4parser.Box;
import org.mp4parser.Container;
import org.mp4parser.boxes.iso14496.part12.ChunkOffsetBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.tracks.TextTrackImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Test helper: writes small real MP4 files with org.mp4parser. The movie is one text (subtitle)
 * track with one sample per second, so it needs no encoder and MovieCreator reads it back with
 * the asked duration.
 *
 * With GPS points the file is laid out as
 * <pre>
 *   ftyp | moov [ ..tracks.. | "gps " box ] | mdat | free [ block 0 | block 1 | ... ]
 * </pre>
 * The "gps " payload is 8 zero bytes (version, reserved), the entry count N (4 bytes, big-endian)
 * and N entries of {absolute file offset of the block, block size} (4 + 4 bytes, big-endian).
 * Each block is BLOCK_SIZE bytes; at block+56 lie the 19 bytes
 * [N/S][8 lat digits DDMMmmmm][E/W][9 lng digits DDDMMmmmm], every byte XOR 0xAA, the rest is zero.
 * Adding the box makes moov longer, so the chunk offsets that point behind moov are moved by the
 * box's size before the file is written.
 */
public class Mp4Fixtures {

    public static final int BLOCK_SIZE = 80;
    public static final int RECORD_OFFSET = 56;

    public static void writeMp4(File file, int seconds) throws IOException {
        writeMp4(file, seconds, null);
    }

    /**
     * points: {lat, lng} pairs in degrees (negative for S/W), or null for a file without GPS.
     */
    public static void writeMp4(File file, int seconds, double[][] points) throws IOException {
        TextTrackImpl track = new TextTrackImpl();
        for (int i = 0; i < seconds; i++) {
            track.getSubs().add(new TextTrackImpl.Line(i * 1000L, (i + 1) * 1000L, "second " + (i + 1)));
        }
        Movie movie = new Movie();
        movie.addTrack(track);
        Container container = new DefaultMp4Builder().build(movie);

        if (points == null || points.length == 0) {
            write(container, file, null);
            return;
        }

        int n = points.length;
        long boxSize = 8 + 8 + 4 + 8L * n;

        MovieBox moov = container.getBoxes(MovieBox.class).get(0);
        long moovEnd = 0;
        long fileSize = 0;
        for (Box box : container.getBoxes()) {
            fileSize += box.getSize();
            if (box == moov) {
                moovEnd = fileSize;
            }
        }
        for (ChunkOffsetBox chunkOffsets : moov.getBoxes(ChunkOffsetBox.class, true)) {
            long[] offsets = chunkOffsets.getChunkOffsets();
            for (int i = 0; i < offsets.length; i++) {
                if (offsets[i] >= moovEnd) {
                    offsets[i] += boxSize;
                }
            }
            chunkOffsets.setChunkOffsets(offsets);
        }
        fileSize += boxSize;

        // The blocks follow the 8-byte header of the "free" box appended after everything else.
        long firstBlock = fileSize + 8;
        ByteBuffer payload = ByteBuffer.allocate((int) (boxSize - 8));
        payload.putInt(0).putInt(0).putInt(n);
        ByteBuffer blocks = ByteBuffer.allocate(8 + n * BLOCK_SIZE);
        blocks.putInt(8 + n * BLOCK_SIZE).put("free".getBytes("ISO-8859-1"));
        for (int k = 0; k < n; k++) {
            payload.putInt((int) (firstBlock + (long) k * BLOCK_SIZE)).putInt(BLOCK_SIZE);
            byte[] record = record(points[k][0], points[k][1]);
            blocks.position(8 + k * BLOCK_SIZE + RECORD_OFFSET);
            blocks.put(record);
        }
        moov.addBox(new RawBox("gps ", payload.array()));

        write(container, file, blocks.array());
        if (file.length() != fileSize + blocks.capacity()) {
            throw new IllegalStateException("layout mismatch: " + file.length() + " != " + (fileSize + blocks.capacity()));
        }
    }

    /**
     * The 19 masked bytes of one GPS record.
     */
    public static byte[] record(double lat, double lng) {
        String text = (lat < 0 ? "S" : "N") + digits(Math.abs(lat), 2) + (lng < 0 ? "W" : "E") + digits(Math.abs(lng), 3);
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ 0xAA);
        }
        return bytes;
    }

    /**
     * Degrees as whole degrees then minutes with four decimals, without the point: 31.5 gives
     * "31300000", 121.5 with three degree digits gives "121300000".
     */
    private static String digits(double degrees, int degreeDigits) {
        long total = Math.round(degrees * 60 * 10000);
        return String.format(Locale.US, "%0" + degreeDigits + "d%06d", total / 600000, total % 600000);
    }

    private static void write(Container container, File file, byte[] tail) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            container.writeContainer(out.getChannel());
            if (tail != null) {
                out.write(tail);
            }
        } finally {
            out.close();
        }
    }

    private static class RawBox implements Box {
        private final String type;
        private final byte[] payload;

        RawBox(String type, byte[] payload) {
            this.type = type;
            this.payload = payload;
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public long getSize() {
            return 8 + payload.length;
        }

        @Override
        public void getBox(WritableByteChannel channel) throws IOException {
            ByteBuffer buffer = ByteBuffer.allocate(8 + payload.length);
            buffer.putInt(8 + payload.length).put(type.getBytes("ISO-8859-1")).put(payload);
            buffer.flip();
            while (buffer.hasRemaining()) {
                channel.write(buffer);
            }
        }
    }
}
