/*
 * Presents a real media file to code under test the way Android's MediaExtractor would, by asking
 * ffprobe for the file's streams and packets once in setDataSource and then serving each sample
 * straight from the file's bytes. Each probed stream becomes a MediaFormat at the same track
 * index, and each packet becomes a row holding its stream, time in microseconds, size, file offset
 * and key flag. A single cursor into that packet list is shared by the seek, read, getter and
 * advance methods and stands for the extractor's position. selectTrack and advance move the cursor
 * past packets of tracks that are not selected. setDataSource must run first, since probe and
 * readSampleData both use the path it stores.
 */
package com.telmevia.adas.media.edit;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Test shadow: a MediaExtractor over a real file, whose tracks (with Android's codec config:
 * csd-0/csd-1) and packets (time, size, offset, key flag) are read with ffprobe, as Robolectric
 * parses no media.
 */
@Implements(MediaExtractor.class)
public class ShadowProbedMediaExtractor {
    /**
     * Entry i is built from ffprobe's stream i, so track indices are ffprobe's stream indices.
     */
    private final List<MediaFormat> formats = new ArrayList<>();
    /**
     * Rows stay in file order across all streams; a pts_time of 0.040000, for example, becomes
     * 40000.
     */
    private final List<long[]> packets = new ArrayList<>(); // stream, timeUs, size, pos, key
    private final Set<Integer> selected = new HashSet<>();
    private String path;
    /**
     * Cursor into packets: it starts at 0, and it equals packets.size() at the end, where the
     * getters return -1 and readSampleData returns -1.
     */
    private int at;

    @Implementation
    protected void setDataSource(String path) throws IOException {
        this.path = path;
        // Packets are read before the formats are built, because each track's max input size is
        // the largest packet of its stream.
        Map<String, String> streams = probe("-show_data", "-show_entries",
                "stream=index,codec_type,width,height,sample_rate,channels,duration,extradata");
        Map<String, String> pkts = probe("-show_entries", "packet=stream_index,pts_time,size,pos,flags");
        // The loop stops at the first index with no size key, so a file without packets leaves the
        // list empty and gives every track a max input size of 0.
        for (int i = 0; pkts.containsKey("packets.packet." + i + ".size"); i++) {
            String p = "packets.packet." + i + ".";
            packets.add(new long[] {Long.parseLong(pkts.get(p + "stream_index")),
                    Math.round(Double.parseDouble(pkts.get(p + "pts_time")) * 1e6), Long.parseLong(pkts.get(p + "size")),
                    Long.parseLong(pkts.get(p + "pos")), pkts.get(p + "flags").startsWith("K") ? 1 : 0});
        }
        for (int i = 0; streams.containsKey("streams.stream." + i + ".codec_type"); i++) {
            String s = "streams.stream." + i + ".";
            int maxSize = 0;
            for (long[] packet : packets) {
                if (packet[0] == i) {
                    maxSize = Math.max(maxSize, (int) packet[2]);
                }
            }
            MediaFormat format;
            // Every video stream is labelled AVC and every other stream AAC audio, whatever codec
            // ffprobe reported.
            if (streams.get(s + "codec_type").equals("video")) {
                format = MediaFormat.createVideoFormat("video/avc", Integer.parseInt(streams.get(s + "width")),
                        Integer.parseInt(streams.get(s + "height")));
            } else {
                format = MediaFormat.createAudioFormat("audio/mp4a-latm", Integer.parseInt(streams.get(s + "sample_rate")),
                        Integer.parseInt(streams.get(s + "channels")));
            }
            setCodecConfig(format, hex(streams.get(s + "extradata")));
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxSize);
            format.setLong(MediaFormat.KEY_DURATION, Math.round(Double.parseDouble(streams.get(s + "duration")) * 1e6));
            formats.add(format);
        }
    }

    /** AVC: the avcC record's SPS and PPS, each with a start code; AAC: the config as it is. */
    private static void setCodecConfig(MediaFormat format, byte[] extra) {
        if (!format.getString(MediaFormat.KEY_MIME).equals("video/avc")) {
            format.setByteBuffer("csd-0", ByteBuffer.wrap(extra));
            return;
        }
        // In the avcC record, bytes 0 to 4 are the header, byte 5 is the SPS count, and a 2-byte
        // big-endian length and the SPS follow; after that come one PPS count byte, a length and
        // the PPS. Only the first SPS and the first PPS are taken: with a 25-byte SPS at offset 8,
        // at moves from 5 to 33, so the PPS length is read from bytes 34 and 35 and the PPS from
        // byte 36.
        int at = 5;
        for (int csd = 0; csd < 2; csd++) {
            int length = ((extra[at + 1] & 0xff) << 8) | (extra[at + 2] & 0xff);
            // The 0 0 0 1 start code matches what ShadowRecordingMediaMuxer.addTrack copies as-is
            // into its Annex B stream.
            ByteBuffer nal = ByteBuffer.allocate(4 + length).put(new byte[] {0, 0, 0, 1}).put(extra, at + 3, length);
            // flip sets the limit to 4 + length and the position to 0, so the whole NAL is
            // readable.
            format.setByteBuffer("csd-" + csd, (ByteBuffer) nal.flip());
            at += 3 + length;
        }
    }

    /** The bytes of ffprobe's hex dump ("00000000: 0164 000a ...  .d.."). */
    private static byte[] hex(String dump) {
        StringBuilder digits = new StringBuilder();
        // The regex matches a backslash followed by n, which is the escaped line break inside the
        // flat value, not a real newline character.
        for (String line : dump.split("\\\\n")) {
            if (line.length() > 10) {
                // For a full 16-byte line, characters 10 to 48 hold eight 4-digit groups and their
                // seven spaces; the offset before them and the text column after them are dropped,
                // and the spaces are removed.
                digits.append(line.substring(10, Math.min(line.length(), 49)).replace(" ", ""));
            }
        }
        // Two hex digits make one byte, and an odd trailing digit is ignored.
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Runs ffprobe with flat output on path and maps each key=value line, such as
     * streams.stream.0.width, with the quotes stripped from the value. Lines with no '=' after the
     * first character are skipped, and stdout is read to its end without checking the exit status.
     */
    private Map<String, String> probe(String... args) throws IOException {
        List<String> command = new ArrayList<>(List.of("ffprobe", "-v", "error", "-of", "flat"));
        command.addAll(List.of(args));
        command.add(path);
        Process process = new ProcessBuilder(command).start();
        Map<String, String> values = new HashMap<>();
        for (String line : new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                values.put(line.substring(0, eq), line.substring(eq + 1).replace("\"", ""));
            }
        }
        return values;
    }

    @Implementation
    protected int getTrackCount() {
        return formats.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return formats.get(index);
    }

    @Implementation
    protected void selectTrack(int index) {
        // The cursor only moves forward here, so packets already passed stay passed.
        selected.add(index);
        skipUnselected();
    }

    @Implementation
    protected void unselectTrack(int index) {
        // The cursor is not moved, so the current packet may belong to the removed track until the
        // next advance.
        selected.remove(index);
    }

    /** Moves to the selected tracks' last key packet at or before timeUs (the first one if none). */
    @Implementation
    protected void seekTo(long timeUs, int mode) {
        // mode is ignored. The cursor starts at the end, so with no selected key packet every read
        // returns -1. With key packets at 0, 2000000 and 4000000 µs, seeking to 3000000 lands on
        // the one at 2000000, and seeking below 0 lands on the first.
        at = packets.size();
        for (int i = 0; i < packets.size(); i++) {
            long[] p = packets.get(i);
            if (selected.contains((int) p[0]) && p[4] == 1 && (p[1] <= timeUs || at == packets.size())) {
                at = i;
            }
        }
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) throws IOException {
        if (at >= packets.size()) {
            return -1;
        }
        long[] p = packets.get(at);
        // The file is reopened on every call, and the cursor is not advanced.
        byte[] data = new byte[(int) p[2]];
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.seek(p[3]);
            file.readFully(data);
        }
        // The sample is written at offset, then position and limit are set to frame exactly its
        // bytes. put throws BufferOverflowException if fewer than size bytes fit after offset.
        buffer.clear();
        buffer.position(offset);
        buffer.put(data);
        buffer.position(offset);
        buffer.limit(offset + data.length);
        return data.length;
    }

    @Implementation
    protected int getSampleTrackIndex() {
        return at < packets.size() ? (int) packets.get(at)[0] : -1;
    }

    @Implementation
    protected long getSampleTime() {
        return at < packets.size() ? packets.get(at)[1] : -1;
    }

    @Implementation
    protected int getSampleFlags() {
        return at < packets.size() && packets.get(at)[4] == 1 ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
    }

    @Implementation
    protected boolean advance() {
        at++;
        skipUnselected();
        // Returns false once the cursor passes the last selected packet.
        return at < packets.size();
    }

    private void skipUnselected() {
        while (at < packets.size() && !selected.contains((int) packets.get(at)[0])) {
            at++;
        }
    }

    @Implementation
    protected void release() {
    }
}
