/*
 * Stands in for Android's MediaMuxer by collecting each track's samples in memory as a raw
 * elementary stream and building a real MP4 from them with ffmpeg when stop is called. Track
 * numbers follow addTrack order and index both tracks and streams. writeSampleData turns video
 * length prefixes into start codes and gives each audio frame an ADTS header. It also logs each
 * sample's track, time and size, both per instance and in the static samples list that tests read.
 * stop needs at least one track and waits for ffmpeg to finish.
 */
package com.telmevia.adas.media.edit;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Test shadow: a MediaMuxer that records each sample's track and time and, on stop, writes a real
 * MP4 with ffmpeg (H.264 as an Annex B stream with the csd-0/csd-1 headers, AAC as ADTS frames), as
 * Robolectric muxes nothing. The video stream's rate is taken from the written samples' times.
 */
@Implements(MediaMuxer.class)
public class ShadowRecordingMediaMuxer {
    /**
     * Static, so it gathers the samples of every muxer instance until a test clears it; each row
     * is the same array object that is stored in written.
     */
    public static final List<long[]> samples = new ArrayList<>(); // track, timeUs, size
    private final List<MediaFormat> tracks = new ArrayList<>();
    private final List<ByteArrayOutputStream> streams = new ArrayList<>();
    private final List<long[]> written = new ArrayList<>();
    private String path;

    @Implementation
    protected void __constructor__(String path, int format) throws IOException {
        this.path = path;
        // Creates the output file, or truncates it to empty.
        new FileOutputStream(path).close(); // Android's muxer makes the file at once
    }

    @Implementation
    protected int addTrack(MediaFormat format) {
        tracks.add(format);
        streams.add(new ByteArrayOutputStream());
        if (format.getString(MediaFormat.KEY_MIME).equals("video/avc")) {
            // The video stream starts with SPS and PPS copied as given, so they must already carry
            // start codes, as the extractor shadow's setCodecConfig provides.
            write(streams.get(streams.size() - 1), format.getByteBuffer("csd-0"));
            write(streams.get(streams.size() - 1), format.getByteBuffer("csd-1"));
        }
        return tracks.size() - 1;
    }

    /**
     * Location, orientation and start change nothing, so they are not reflected in the output, and
     * samples are accepted before start too.
     */
    @Implementation
    protected void setLocation(float latitude, float longitude) {
    }

    @Implementation
    protected void setOrientationHint(int degrees) {
    }

    @Implementation
    protected void start() {
    }

    @Implementation
    protected void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        byte[] bytes = new byte[info.size];
        // Copies info.size bytes from info.offset; the duplicate leaves the caller's buffer
        // position where it was.
        data.duplicate().position(info.offset).get(bytes);
        written.add(new long[] {track, info.presentationTimeUs, info.size});
        samples.add(written.get(written.size() - 1));
        ByteArrayOutputStream out = streams.get(track);
        if (tracks.get(track).getString(MediaFormat.KEY_MIME).equals("video/avc")) {
            for (int at = 0; at + 4 <= bytes.length; ) { // 4-byte NAL lengths become start codes
                // A sample of 0 0 0 5 followed by 5 bytes becomes 0 0 0 1 and the same 5 bytes. A
                // tail shorter than 4 bytes ends the loop and is not written.
                int length = ByteBuffer.wrap(bytes, at, 4).getInt();
                out.write(new byte[] {0, 0, 0, 1}, 0, 4);
                out.write(bytes, at + 4, length);
                at += 4 + length;
            }
        } else {
            // The first two bytes of csd-0 are read as a 5-bit object type, a 4-bit rate index and
            // a 4-bit channel count; bytes 0x12 0x10 give 2, 4 and 2.
            byte[] config = new byte[2];
            tracks.get(track).getByteBuffer("csd-0").duplicate().get(config);
            // The ADTS frame length counts the 7-byte header, which has no CRC, as the 0xf1 byte
            // marks.
            int length = bytes.length + 7;
            int profile = (config[0] & 0xff) >> 3;
            int rate = ((config[0] & 7) << 1) | ((config[1] & 0xff) >> 7);
            int channels = (config[1] >> 3) & 0xf;
            // ADTS stores the object type minus one. The 13-bit length spans bytes 3 to 5: a
            // 300-byte frame gives 307, so byte 4 is 38 and byte 5 is 0x7f. The remaining bits set
            // buffer fullness to all ones and mark a single raw block.
            out.write(new byte[] {(byte) 0xff, (byte) 0xf1, (byte) (((profile - 1) << 6) | (rate << 2) | (channels >> 2)),
                    (byte) (((channels & 3) << 6) | (length >> 11)), (byte) (length >> 3), (byte) (((length & 7) << 5) | 0x1f),
                    (byte) 0xfc}, 0, 7);
            out.write(bytes, 0, bytes.length);
        }
    }

    @Implementation
    protected void stop() throws IOException, InterruptedException {
        if (tracks.isEmpty()) {
            throw new IllegalStateException("Can't stop due to wrong state."); // never started, as on Android
        }
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y"));
        for (int i = 0; i < tracks.size(); i++) {
            // The side files path.0, path.1 and so on sit next to the output and are only deleted
            // when the JVM exits.
            File stream = new File(path + "." + i);
            try (FileOutputStream out = new FileOutputStream(stream)) {
                streams.get(i).writeTo(out);
            }
            stream.deleteOnExit();
            if (tracks.get(i).getString(MediaFormat.KEY_MIME).equals("video/avc")) {
                // Raw H.264 carries no times, so ffmpeg spaces the frames by this rate.
                command.addAll(List.of("-f", "h264", "-framerate", frameRate(i)));
            } else {
                command.addAll(List.of("-f", "aac"));
            }
            command.addAll(List.of("-i", stream.getPath()));
        }
        for (int i = 0; i < tracks.size(); i++) {
            // Maps all of input i, so the MP4 keeps addTrack order.
            command.addAll(List.of("-map", String.valueOf(i)));
        }
        // Stream copy, with no re-encoding; the -y given earlier lets ffmpeg overwrite the empty
        // file the constructor made.
        command.addAll(List.of("-c", "copy", "-f", "mp4", path));
        // inheritIO shows ffmpeg's errors in the test output, and a non-zero exit throws with the
        // whole command.
        Process ffmpeg = new ProcessBuilder(command).inheritIO().start();
        if (ffmpeg.waitFor() != 0) {
            throw new IllegalStateException("ffmpeg " + command);
        }
    }

    /** Frames per second over the track's written samples, as a fraction. */
    private String frameRate(int track) {
        long first = -1;
        long last = 0;
        int count = 0;
        for (long[] sample : written) {
            if (sample[0] == track) {
                first = first < 0 ? sample[1] : first;
                last = sample[1];
                count++;
            }
        }
        // There are count - 1 intervals over the span, so 26 samples from 0 to 1000000 µs give
        // "25000000/1000000", which is 25 fps; with fewer than two samples the rate is 25.
        return count < 2 ? "25" : (count - 1) * 1000000L + "/" + (last - first);
    }

    @Implementation
    protected void release() {
    }

    /**
     * Copies the remaining bytes without moving the buffer's position, so the format's csd buffers
     * stay readable.
     */
    private static void write(ByteArrayOutputStream out, ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        out.write(bytes, 0, bytes.length);
    }
}
