/*
 * Stores string-keyed byte values in one fixed-size file that is used as a ring of 128-byte
 * blocks. Block 0 holds the cache info, each index region takes 11 blocks, and records are
 * appended after the current index region until the ring end forces a wrap back to block 1 with a
 * new phase number. A pending index buffer collects 22-byte entries in memory and is written to
 * its reserved region when 63 entries fill it, when the ring wraps, or on close. Opening the file
 * walks the index chain and scans unindexed blocks to fill an in-memory map from key hash and
 * category to entry; reads check an entry against the current phase and write head before reading
 * the record, and copy frequently read values that are about to be overwritten back to the head.
 * One instance per file name lives in a static pool and is guarded by a process file lock, a
 * read-write lock and a map monitor.
 */
package com.qx.wz.net.cache;

import android.os.Build;
import android.os.FileObserver;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.SparseArray;

import com.qx.wz.net.utils.Ulog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Each instance owns the file handle, its exclusive channel lock, the cursors in mCossCacheInfo
 * and the in-memory index built from the file.
 */
public class ChocolateCache {
    private static final String LOG_TAG = "ChocolateCache";

    /**
     * Upper bound on the key's encoded byte length, checked on write and read; it equals the size
     * of the 1024-byte buffers handed out by BufferPool, so a valid key fits in one buffer.
     */
    public static final short MAX_KEY_LEN = 1024;
    /**
     * Upper bound on data plus description bytes of one record, 5 MiB, which alone spans 40960
     * blocks.
     */
    public static final int MAX_VALUE_LEN = 5242880;

    private static final boolean DEBUG = false;

    /**
     * Every file offset is a block number times this value, and align relies on it being a power
     * of two.
     */
    private final static int BLOCKSIZE = 128;
    /**
     * Block 0 holds the cache info, so index and data positions start at block 1.
     */
    private static final int FILEINFO_BLOCKNUM = 1;
    /**
     * Each index region reserves 11 blocks, or 1408 bytes: 64 slots of 22 bytes, one for the index
     * header and 63 for entries.
     */
    private static final int INDEX_BLOCKNUM = 11;

    /**
     * open rejects sizes below 1 MiB, and init caps the aligned size at 1 GiB, which is 8388608
     * blocks.
     */
    private static final int FILESIZE_MIN = 1024 * 1024;
    private static final int FILESIZE_MAX = 1024 * 1024 * 1024;

    /**
     * Marker stored first in block 0; loadFile discards the file contents when it does not match.
     */
    private static final int COSSCACHE_FLAG = 427951654;
    private static final int VERSION = 1;

    /**
     * Scale of the hot-object test in isHot: the byte distance must stay under HOT_FACTOR times
     * the heat level times the average entry size.
     */
    private final int HOT_FACTOR = 50;
    /**
     * read rewrites the stored heat count on every third read, and isHot divides the count by this
     * value to get a heat level.
     */
    private final int HEATED_STEP = 3;
    /**
     * Caps the heat level at 10, so the header is rewritten up to a count of 30 and isHot's
     * threshold stops growing after 10 levels.
     */
    private final int MAX_HEATED_STEP = 10;

    /**
     * Set in init to a quarter of the ring's block count; isHot ignores objects that are farther
     * than this from being overwritten.
     */
    private int MAX_BLOCK_INTERFAL;

    /**
     * When true, read neither promotes hot objects nor rewrites heat counts, so records are
     * evicted in write order.
     */
    private boolean mFIFO = false;

    /**
     * Holds the in-memory cursors plus the persisted part of block 0. Only the flag, block count,
     * phase and block size go to disk; the three positions are rebuilt by init and loadFile.
     */
    static class CossCacheInfo {
        private int mCossCacheFlag = COSSCACHE_FLAG;
        private int mMaxBlockNum; // set as BLOCKSIZE * Max = mCossCacheFileSize
        private byte mPharse;
        private int mBlockSize;
        /**
         * Block where the pending index buffer will be written; data for this region starts 11
         * blocks later.
         */
        private int mFIndexPos;
        /**
         * Block of the last index written; the next index written stores it as its back link so
         * loadFile can check the chain.
         */
        private int mPreIndexPos;
        /**
         * Next free block for record data, the write head of the ring.
         */
        private int mFDataPos;

        /**
         * Writes 13 bytes in the order readCossInfo expects: flag, block count, phase byte, block
         * size.
         */
        public static void writeCossInfo(ByteBuffer buffer, CossCacheInfo info) {
            if (info == null || buffer == null) {
                return;
            }
            buffer.putInt(info.mCossCacheFlag);
            buffer.putInt(info.mMaxBlockNum);
            buffer.put(info.mPharse);
            buffer.putInt(info.mBlockSize);
        }

        public static CossCacheInfo readCossInfo(ByteBuffer buffer) {
            if (buffer == null) {
                return null;
            }

            CossCacheInfo info = new CossCacheInfo();
            info.mCossCacheFlag = buffer.getInt();
            info.mMaxBlockNum = buffer.getInt();
            info.mPharse = buffer.get();
            info.mBlockSize = buffer.getInt();
            return info;
        }

        /**
         * Copies every field except the flag and mPreIndexPos. After readCossInfo the positions in
         * source are still zero, so the target's positions stay zero until loadFile walks the
         * chain.
         */
        public static void Copy(CossCacheInfo source, CossCacheInfo target){
            target.mFIndexPos = source.mFIndexPos;
            target.mMaxBlockNum = source.mMaxBlockNum;
            target.mFDataPos = source.mFDataPos;
            target.mPharse = source.mPharse;
            target.mBlockSize = source.mBlockSize;
        }
    }

    CossCacheInfo mCossCacheInfo;

    /**
     * Header of one index region, stored in the region's first 22-byte slot (4+1+1+4+4+8 bytes).
     * mNextIndexPos points to the next region, which is the write head at flush time, and
     * mPreIndexPos points to the previous one.
     */
    static class CossObjectIndex {
        public static final int COSS_OBJECT_INDEX_FLAG = 428216579;

        public int mFlags = COSS_OBJECT_INDEX_FLAG;
        public byte mPharse;
        /**
         * Count of entries after the header; parseIndex rejects counts that would not fit in the
         * 64 slots.
         */
        public byte mObjectNum;
        public int mPreIndexPos;
        public int mNextIndexPos;
        public long m4Extends = 0;

        public static void writeCossIndex(ByteBuffer buffer, CossObjectIndex index) {
            if (index == null || buffer == null) {
                return;
            }
            buffer.putInt(index.mFlags);
            buffer.put(index.mPharse);
            buffer.put(index.mObjectNum);
            buffer.putInt(index.mPreIndexPos);
            buffer.putInt(index.mNextIndexPos);
            buffer.putLong(index.m4Extends);
        }

        /**
         * Returns null when the flag does not match, which is how loadFile tells a written index
         * from stale or empty blocks; the buffer has then consumed 4 bytes.
         */
        public static CossObjectIndex readCossIndex(ByteBuffer buffer) {
            CossObjectIndex index = new CossObjectIndex();
            index.mFlags = buffer.getInt();
            if (index.mFlags == COSS_OBJECT_INDEX_FLAG) {
                index.mPharse = buffer.get();
                index.mObjectNum = buffer.get();
                index.mPreIndexPos = buffer.getInt();
                index.mNextIndexPos = buffer.getInt();
                index.m4Extends = buffer.getLong();
                return index;
            }
            return null;
        }
    }

    /**
     * One index entry, 22 bytes on disk: record block, phase, heat, key hash, length, category and
     * a spare int. mDataLen holds data plus description length, and zero marks a removed key.
     */
    static class CossObject {
        public static final short COSS_OBJECT_SIZE = 22;
        public int mFpos;
        public byte mPharse;
        public byte mHeatedCount;
        public int m4Extends = 0;
        public int mKeyHash;
        public int mDataLen;
        public int mCategory;

        /**
         * Saturates at 127 so the byte cannot wrap negative, and returns the new count.
         */
        public byte heatCossObject() {
            if (mHeatedCount < Byte.MAX_VALUE)
                mHeatedCount++;
            return mHeatedCount;
        }

        public static void writeOneObject(ByteBuffer buffer, CossObject object) {
            if (object == null || buffer == null) {
                return;
            }
            buffer.putInt(object.mFpos);
            buffer.put(object.mPharse);
            // The heat byte is written as 0, so entries loaded from an index start cold and read
            // takes the count from the record header on first access.
            buffer.put((byte) 0);
            buffer.putInt(object.mKeyHash);
            buffer.putInt(object.mDataLen);
            buffer.putInt(object.mCategory);
            buffer.putInt(object.m4Extends);
        }

        public static CossObject readOneObject(ByteBuffer buffer) {
            if (buffer == null) {
                return null;
            }

            CossObject object = new CossObject();
            object.mFpos = buffer.getInt();
            object.mPharse = buffer.get();
            object.mHeatedCount = buffer.get();
            object.mKeyHash = buffer.getInt();
            object.mDataLen = buffer.getInt();
            object.mCategory = buffer.getInt();
            object.m4Extends = buffer.getInt();
            return object;
        }
    }

    /**
     * Fixed 25-byte record header (4+1+4+2+4+2+1+1+2+4) followed on disk by the key bytes, the
     * data and the description; each record starts on a block boundary.
     */
    static class CossObjectHeader {
        public static final int COSS_OBJECT_HEADER_FLAG = 538052376;
        public static final short COSS_OBJECT_HEADER_FIXSIZE = 25;

        public int mFlags = COSS_OBJECT_HEADER_FLAG;
        public byte mPharse;
        public int mDataLen;
        public short mDescriptionLen;
        public short mKeyLen;
        public byte mHeatedCount;
        public byte m4Extends1;
        public short m4Extends2;
        public int m4Extends3;
        public String mKey;
        public int mCategory;

        /**
         * mKeyLen is the key's byte length in the platform default charset, the same encoding
         * WriteObjectHeaderKey and key2Byte use; the heat and spare fields start at zero.
         */
        public CossObjectHeader(byte pharse, int dataLen, short desCriptionLen,
                String key, int category) {
            this.mKey = key;
            if (this.mKey != null) {
                this.mKeyLen = (short) mKey.getBytes().length;
            }
            this.mPharse = pharse;
            this.mDataLen = dataLen;
            this.mDescriptionLen = desCriptionLen;
            this.mCategory = category;
        }

        /**
         * Builds the index entry for a record at block pos. Its length is data plus description,
         * so the size totals and the removed marker cover the whole payload; the key must be set
         * because its hash is taken.
         */
        public static CossObject toCossObject(CossObjectHeader objHeader,
                int pos) {
            if (objHeader == null) {
                return null;
            }
            CossObject object = new CossObject();
            object.mDataLen = objHeader.mDataLen + objHeader.mDescriptionLen;
            object.mPharse = objHeader.mPharse;
            object.mKeyHash = objHeader.mKey.hashCode();
            object.mHeatedCount = objHeader.mHeatedCount;
            object.mFpos = pos;
            object.mCategory = objHeader.mCategory;
            return object;
        }

        /**
         * Writes 25 bytes; the key length follows the category, and readObjectHeaderFix reads them
         * back in this same order.
         */
        public static void writeObjectHeaderFix(ByteBuffer buffer,
                CossObjectHeader header) {
            if (header == null || buffer == null) {
                return;
            }
            buffer.putInt(header.mFlags);
            buffer.put(header.mPharse);
            buffer.putInt(header.mDataLen);
            buffer.putShort(header.mDescriptionLen);
            buffer.putInt(header.mCategory);
            buffer.putShort(header.mKeyLen);
            buffer.put(header.mHeatedCount);
            buffer.put(header.m4Extends1);
            buffer.putShort(header.m4Extends2);
            buffer.putInt(header.m4Extends3);
        }

        public static void WriteObjectHeaderKey(ByteBuffer buffer,
                CossObjectHeader header) {
            if (header == null || buffer == null) {
                return;
            }
            buffer.put(header.mKey.getBytes());
        }

        /**
         * Returns null if the flag is missing. Java evaluates constructor arguments left to right,
         * so the getters below consume phase, data length, description length and category in the
         * order writeObjectHeaderFix wrote them.
         */
        public static CossObjectHeader readObjectHeaderFix(ByteBuffer buffer) {
            if (buffer == null
                    || buffer.getInt() != CossObjectHeader.COSS_OBJECT_HEADER_FLAG) {
                return null;
            }

            CossObjectHeader header = new CossObjectHeader(buffer.get(),// mPharse
                    buffer.getInt(),// mDataLen
                    buffer.getShort(),// mDescriptionLen
                    null, buffer.getInt()/* mCategory */);
            header.mKeyLen = buffer.getShort();
            header.mHeatedCount = buffer.get();
            header.m4Extends1 = buffer.get();
            header.m4Extends2 = buffer.getShort();
            header.m4Extends3 = buffer.getInt();
            return header;
        }

        /**
         * Decodes from index 0 of the backing array whatever the buffer's position is, so callers
         * must have read the key bytes into the start of the array.
         */
        public static void readObjectHeaderKey(ByteBuffer buffer, int keyLen,
                CossObjectHeader header) {
            if (header != null) {
                header.mKey = new String(buffer.array(), 0, keyLen);
            }
        }

        public static byte[] key2Byte(String key) {
            return key.getBytes();
        }
    }

    /**
     * Recycles up to five key buffers shared by readers and writers; obtain and recycle
     * synchronize on the list because readers call them concurrently under the shared read lock.
     */
    static class BufferPool {
        private final int KEY_BUFFER_CAPACITY = 5;

        private List<ByteBuffer> mKeyBuffer = new ArrayList<ByteBuffer>();

        /**
         * Reuses the most recently recycled buffer with only its position reset, leaving the limit
         * as it was; a new 1024-byte buffer is allocated when the pool is empty.
         */
        public ByteBuffer obtainKeyBuffer() {

            synchronized (mKeyBuffer) {
                if (mKeyBuffer.size() > 0) {
                    ByteBuffer buffer = mKeyBuffer.get(mKeyBuffer.size() - 1);
                    mKeyBuffer.remove(mKeyBuffer.size() - 1);
                    buffer.position(0);
                    return buffer;
                }
            }
            return ByteBuffer.allocate(1024);
        }

        /**
         * Buffers beyond the five kept are left to the garbage collector.
         */
        public void recycleKeyBuffer(ByteBuffer buffer) {
            if (buffer == null) {
                return;
            }

            synchronized (mKeyBuffer) {
                if (mKeyBuffer.size() < KEY_BUFFER_CAPACITY) {
                    mKeyBuffer.add(buffer);
                }
            }
        }

        public void clear() {
            synchronized (mKeyBuffer) {
                mKeyBuffer.clear();
            }
        }
    }

    /**
     * Result of read: the data and description arrays and the heat count after this read.
     */
    public static class CacheObject {
        public byte[] mData;

        public byte[] mDescription;

        public byte mHeated;
    }

    /**
     * Closes the handles of the pooled cache whose file was deleted, so the next write, remove or
     * clear finds a closed channel or a missing file in recoverDeleteFile.
     */
    class FileOperationObserver extends FileObserver {

        private String mCossFileDir;

        public FileOperationObserver(String coss_file_dir, String coss_file) {
            // Watches the whole directory for DELETE events; the file name argument is not used
            // for filtering, so every deletion there triggers a pool lookup.
            super(coss_file_dir, FileObserver.DELETE);
            this.mCossFileDir = coss_file_dir;
        }

        @Override
        public void onEvent(int event, String path) {
            // only a real delete of a cache file closes its handle
            if ((event & FileObserver.ALL_EVENTS) == FileObserver.DELETE) {
                File file = new File(mCossFileDir, path);
                ChocolateCache cosscache;
                synchronized (ChocolateCache.class) {
                    // The event path is relative to the watched directory, so it is joined with it
                    // and looked up by absolute path under the class monitor that guards pool.
                    cosscache = pool.get(file.getAbsolutePath());
                }
                if (cosscache != null) {
                    // closeFile does not set mIsClosed, so the instance stays in the pool and can
                    // reopen or recreate the file later.
                    cosscache.closeFile();
                }
            }
        }
    }

    /**
     * Open instances keyed by the name passed to open; reads and updates synchronize on
     * ChocolateCache.class.
     */
    public static Map<String, ChocolateCache> pool = new HashMap<String, ChocolateCache>();
    private CacheStatistics mStatistics;
    private String mFileName;
    private BufferPool mBufferPool;

    private File mCossCacheFile;
    private RandomAccessFile mFile;
    private FileChannel mFileChannel;
    /**
     * Exclusive lock on the whole file from tryLock; init fails if another holder has it, so two
     * processes do not write the same ring.
     */
    private FileLock mProcessLock;

    /**
     * Set by close; most operations check it under mLock and then return without touching the
     * file.
     */
    private boolean mIsClosed = false;
    /**
     * read, hasCategorys and hasCache share the read lock; write, remove, clear, close, closeFile
     * and setStatistics take the write lock, so cursor and index changes exclude each other and
     * all readers.
     */
    private ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();

    /**
     * Maps key hash to a map from category to entry. Keys with the same hash share a slot, and
     * read tells them apart by comparing the stored key.
     */
    private SparseArray<SparseArray<CossObject>> mCossObjectMap;
    /**
     * Guards mCossObjectMap among readers, which hold only the shared read lock yet remove stale
     * entries from the map.
     */
    private final Object mMapLock = new Object();

    /**
     * Running sums of payload bytes and entry count, added to in addIndex2Map; isHot divides them
     * to get the average entry size.
     */
    private long mCacheSizeSum;
    private long mCacheNumSum;

    /**
     * Pending index region of 1408 bytes. Slot 0 receives the header at flush time and entries are
     * appended from offset 22; loadFile also borrows it as a read buffer before init positions it.
     */
    private ByteBuffer mCossObjectBuffer = ByteBuffer
            .allocate(INDEX_BLOCKNUM * BLOCKSIZE);

    /**
     * Scratch space for one record header, used by write and by loadFile's block scan, both of
     * which run with exclusive access.
     */
    private ByteBuffer mHeaderByteBuffer = ByteBuffer
            .allocate(CossObjectHeader.COSS_OBJECT_HEADER_FIXSIZE);

    // if coss file was delete by other reason
    private FileOperationObserver mFileStateObserver;

    /**
     * open constructs instances and calls init before publishing them in pool.
     */
    protected ChocolateCache() {
        mBufferPool = new BufferPool();
    }

    /**
     * Returns the pooled instance for fileName, or creates and initializes one if none exists; a
     * size given for a name that is already open is ignored. Returns null for an empty name, a
     * size under 1 MiB, or when init fails, for example because another process holds the file
     * lock.
     */
    public static ChocolateCache open(String fileName, int size) {

        if (TextUtils.isEmpty(fileName)) {
            Ulog.e(LOG_TAG, "fileName is null");
            return null;
        }

        if (size < FILESIZE_MIN) {
            Ulog.e(LOG_TAG, "size must larger than" + FILESIZE_MIN);
            return null;
        }

        synchronized (ChocolateCache.class) {
            ChocolateCache cache = pool.get(fileName);
            if (cache == null) {
                cache = new ChocolateCache();
                if (cache.init(fileName, size)) {
                    pool.put(fileName, cache);
                } else {
                    cache = null;
                }
            }
            return cache;
        }
    }

    /**
     * Taking the write lock makes the new statistics object visible to readers, which check it
     * under the read lock.
     */
    public void setStatistics(CacheStatistics statistics) {
        try {
            mLock.writeLock().lock();
            mStatistics = statistics;
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * Takes the class monitor before the write lock, so the instance leaves pool before its
     * handles close and a later open of the same name builds a fresh instance.
     */
    public void close() {
        synchronized (ChocolateCache.class) {

            pool.remove(mFileName);

            try {
                mLock.writeLock().lock();

                mIsClosed = true;

                // Writes any pending index entries so a later load finds them through the index
                // chain instead of the block scan; if the head is at the ring end this also wraps
                // and rewrites block 0.
                flushCossIndex(false);

                try {
                    if (mProcessLock != null)
                        mProcessLock.release();

                    if (mFile != null)
                        mFile.close();

                    if (mFileChannel != null)
                        mFileChannel.close();
                } catch (IOException e) {

                    Ulog.e(LOG_TAG, "close file failed : on close cosscache :"
                            + e.getMessage());
                }

                mCossObjectMap.clear();
                mBufferPool.clear();

            } finally {
                mLock.writeLock().unlock();
            }
        }
    }

    /**
     * Called from the deletion observer. It releases the lock and closes the handles but leaves
     * the map, cursors and mIsClosed untouched, so recoverDeleteFile can rebuild later.
     */
    private void closeFile() {
        Ulog.w(LOG_TAG, "CossCache: " + mCossCacheFile.toString()
                + " has been delete & now close the handle");
        try {
            mLock.writeLock().lock();
            if (mProcessLock != null)
                mProcessLock.release();

            if (mFile != null)
                mFile.close();
            if (mFileChannel != null)
                mFileChannel.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * Runs under the write lock before write, remove and clear. If the file still exists but the
     * channel was closed, the channel is reopened without taking the process lock again; if the
     * file is gone, the handles are closed and init rebuilds with the same byte size, block count
     * times 128, and close runs if that fails.
     */
    private void recoverDeleteFile() {
        if (mCossCacheFile.exists()) {
            if (!mFileChannel.isOpen()) {
                try {
                    mFile = new RandomAccessFile(mCossCacheFile.getAbsolutePath(), "rw");
                    mFileChannel = mFile.getChannel();
                } catch (Exception e) {
                    Ulog.e(LOG_TAG, "reopen file failed: " + e.getMessage());
                }
            }
            return;
        }

        Ulog.w(LOG_TAG, "CossCache: " + mFileName
                + " has been delete & recovering");
        try {
            if (mProcessLock != null)
                mProcessLock.release();

            if (mFile != null)
                mFile.close();

            if (mFileChannel != null)
                mFileChannel.close();

        } catch (IOException e) {
            Ulog.e(LOG_TAG, "close file failed : on delete event: "
                    + e.getMessage());
        }

        // init replaces the map and cursors; because the recreated file is empty, loadFile writes
        // a fresh info block and index, leaving the cache empty.
        boolean bFlag = init(mFileName,
                mCossCacheInfo.mMaxBlockNum * BLOCKSIZE);
        if (!bFlag) {
            Ulog.w(LOG_TAG, "reinit failed : on delete event");
            close();
        }
    }

    /**
     * Sets the default cursors (index at block 1, data at block 12, phase 0), opens and locks the
     * file, loads the existing index, replays recovered entries into the pending index buffer, and
     * fits the file to the requested block count. Returns false when the instance is closed, when
     * the file cannot be created, or when the lock is not obtained.
     */
    private boolean init(String fileName, int size) {
        if (mIsClosed) {
            return false;
        }

        long startTime = System.nanoTime();
        // open coss cache file
        mFileName = fileName;
        mCossCacheFile = new File(fileName);
        File dir = new File(mCossCacheFile.getParent());
        dir.mkdirs();

        mCossCacheInfo = new CossCacheInfo();
        mCossCacheInfo.mFIndexPos = FILEINFO_BLOCKNUM;
        mCossCacheInfo.mPreIndexPos = 0;
        mCossCacheInfo.mFDataPos = FILEINFO_BLOCKNUM + INDEX_BLOCKNUM;
        mCossCacheInfo.mPharse = 0;
        mCossCacheInfo.mBlockSize = BLOCKSIZE;
        // Rounds the size up to whole blocks: 1500000 bytes becomes 1500032, which is 11719
        // blocks. Anything above 1 GiB is capped.
        int maxColumSize = align(size, BLOCKSIZE);
        if (maxColumSize > FILESIZE_MAX) {
            maxColumSize = FILESIZE_MAX;
        }
        mCossCacheInfo.mMaxBlockNum = maxColumSize / BLOCKSIZE;

        if (!mCossCacheFile.exists()) {
            try {
                mCossCacheFile.createNewFile();
            } catch (IOException e) {
                Ulog.e(LOG_TAG, "create file failed: " + e.getMessage());
                return false;
            }
        }

        try {
            mFile = new RandomAccessFile(mCossCacheFile.getAbsolutePath(), "rw");
            mFileChannel = mFile.getChannel();
        } catch (Exception e) {
            Ulog.e(LOG_TAG, "open file failed: " + e.getMessage());
        }

        try {
            // tryLock returns null instead of blocking when another process holds an overlapping
            // lock, and that null sends init to the failure path below.
            if (mFileChannel != null)
                mProcessLock = mFileChannel.tryLock();
        } catch (IOException e) {
            Ulog.e(LOG_TAG, "lock file failed: " + e.getMessage());
        }

        if (mProcessLock == null) {

            try {
                if (mFile != null) {
                    mFile.close();
                }
            } catch (IOException e) {
                Ulog.e(LOG_TAG, "close file failed: on lock failed "
                        + e.getMessage());
            }

            try {
                if (mFileChannel != null) {
                    mFileChannel.close();
                }
            } catch (IOException e) {
                Ulog.e(LOG_TAG, "close file failed: on lock failed "
                        + e.getMessage());
            }
            return false;
        }

        // The observer is kept in a field because a FileObserver stops reporting events once it is
        // garbage collected.
        mFileStateObserver = new FileOperationObserver(
                mCossCacheFile.getParent(), mCossCacheFile.getName());
        mFileStateObserver.startWatching();
        Ulog.d(LOG_TAG, "lock success process is " + android.os.Process.myPid());

        mCossObjectMap = new SparseArray<SparseArray<CossObject>>(1024);
        Vector<CossObject> vector = loadFile();
        // the first slot of the index buffer is reserved for the index header
        mCossObjectBuffer.position(CossObject.COSS_OBJECT_SIZE);
        // Entries recovered from unindexed current-phase blocks are appended to the pending index
        // buffer and the map as if just written; each full set of 63 triggers an index flush on
        // the way.
        if (vector != null) {
            for (CossObject object : vector) {
                writeCossIndex(object);
            }
        }

        try {
            // Shrinks a file that was created with a larger size. loadFile has already clamped the
            // block count, and addIndex2Map's range check rejected entries starting past the new
            // end.
            if (mFileChannel.size() > (mCossCacheInfo.mMaxBlockNum * BLOCKSIZE)) {
                Ulog.d(LOG_TAG, "file to be set smaller:to truncate file");
                mFileChannel.truncate(mCossCacheInfo.mMaxBlockNum * BLOCKSIZE);
            }
        } catch (IOException e) {
            Ulog.e(LOG_TAG,
                    "file to be set smaller:to truncate file failed: "
                            + e.getMessage());
        }

        // Grows the ring when the requested size exceeds the stored one: a file stored with 16384
        // blocks and reopened with 4 MiB gets 32768 blocks, and the file lengthens as writes pass
        // its end.
        if ((maxColumSize / BLOCKSIZE) > mCossCacheInfo.mMaxBlockNum) {
            Ulog.d(LOG_TAG, "file to be set larger");
            mCossCacheInfo.mMaxBlockNum = maxColumSize / BLOCKSIZE;
        }

        // For example, 8192 blocks (1 MiB) give an interval of 2048 blocks, or 256 KiB.
        MAX_BLOCK_INTERFAL = mCossCacheInfo.mMaxBlockNum / 4;

        Ulog.i(LOG_TAG, "chocloate cache item num : " + mCossObjectMap.size() + "init time cost: " + (System.nanoTime() - startTime) /  1000000);

        return true;
    }

    /**
     * Rebuilds the cursors and the map from the file. Returns current-phase entries found by
     * scanning blocks past the last written index, or null when there are none; on a parse failure
     * it falls through to wipe the file and write a fresh info block and empty index.
     */
    private Vector<CossObject> loadFile() {

        load:
        {
            try {
                // A file no larger than the info block plus one index region (1536 bytes) holds no
                // records, so it is wiped and reinitialized.
                if (mFileChannel.size() <= FILEINFO_BLOCKNUM * BLOCKSIZE + INDEX_BLOCKNUM * BLOCKSIZE) {
                    mFileChannel.truncate(0);
                    break load;
                }
            } catch (IOException e) {
                Ulog.e(LOG_TAG, "clean file failed: on load file " + e.getMessage());
            }

            try {
                // read coss info
                mCossObjectBuffer.position(mCossObjectBuffer.capacity()
                        - BLOCKSIZE);
                // Block 0 is read into the last 128 bytes of the index buffer; fewer than 128
                // bytes read means a damaged file.
                if (mFileChannel.read(mCossObjectBuffer, 0) < BLOCKSIZE ) {
                    Ulog.w(LOG_TAG, "load file failed: on read info");
                    break load;
                }

                mCossObjectBuffer.position(mCossObjectBuffer.capacity()
                        - BLOCKSIZE);
                CossCacheInfo info = CossCacheInfo.readCossInfo(mCossObjectBuffer);
                if (info.mCossCacheFlag != COSSCACHE_FLAG) {
                    Ulog.w(LOG_TAG, "load file failed: not a cosscache file");
                    break load;
                }

                if (info.mBlockSize != BLOCKSIZE) {
                    Ulog.w(LOG_TAG, "load file failed: err file info");
                    break load;
                }

                // A stored ring larger than the requested one is clamped, and init truncates the
                // file afterwards.
                if (info.mMaxBlockNum > mCossCacheInfo.mMaxBlockNum) {
                    Ulog.d(LOG_TAG, "file to be set smaller");
                    info.mMaxBlockNum = mCossCacheInfo.mMaxBlockNum;
                }

                CossCacheInfo.Copy(info, mCossCacheInfo);

                // read all CossObject
                mCossObjectBuffer.position(0);

                // The first index region starts at block 1 and must be fully present, all 1408
                // bytes.
                if (mFileChannel.read(mCossObjectBuffer, BLOCKSIZE) < mCossObjectBuffer
                        .capacity()) {
                    Ulog.w(LOG_TAG, "load file failed: on read first index");
                    break load;
                }

                mCossObjectBuffer.position(0);
                // Parsing also adds the region's entries to the map; force lets them replace an
                // existing entry for the same key and category.
                CossObjectIndex index = parseIndex(mCossObjectBuffer, true);
                int maxBlockNum = 0;
                boolean startFindMax = false;
                if (index != null) {
                    // When the first region holds entries, the walk below expects the next index's
                    // back link to be block 1; otherwise the expected link stays 0.
                    if ((index.mObjectNum != 0)
                            && (index.mNextIndexPos != INDEX_BLOCKNUM)) {
                        maxBlockNum = FILEINFO_BLOCKNUM;
                    }

                    // The first region's back link points at the last index written in the
                    // previous phase; when it lies at or beyond block 12, that old chain is walked
                    // backwards after the forward walk.
                    if (index.mPreIndexPos >= FILEINFO_BLOCKNUM + INDEX_BLOCKNUM) {
                        startFindMax = true;
                    }

                    int beginFindPos = index.mPreIndexPos;

                    // Follows the chain of written indexes in the current phase. After each hop
                    // the pending index position becomes the next link just read and the data head
                    // 11 blocks past it, capped at the ring end; the walk stops at a link to block
                    // 0 or 1, at the ring end, at an unreadable or invalid index, or when a back
                    // link does not match. For example, if the first index points to block 100 and
                    // block 100 holds no index, the cursors end at 100 and 111.
                    do {
                        mCossCacheInfo.mPreIndexPos = maxBlockNum;
                        maxBlockNum = index.mNextIndexPos;
                        mCossCacheInfo.mFIndexPos = maxBlockNum > 0 ? maxBlockNum
                                : FILEINFO_BLOCKNUM;
                        mCossCacheInfo.mFDataPos = maxBlockNum + INDEX_BLOCKNUM;
                        mCossCacheInfo.mFDataPos = mCossCacheInfo.mFDataPos > info.mMaxBlockNum ? info.mMaxBlockNum
                                : mCossCacheInfo.mFDataPos;

                        // A next position of 0 or 1 means no further index was written.
                        if (maxBlockNum <= 1) {
                            break;
                        }

                        // The chain reached the ring end, so the backward walk below is skipped.
                        if (maxBlockNum >= info.mMaxBlockNum) {
                            startFindMax = false;
                            break;
                        }

                        mCossObjectBuffer.position(0);
                        if (mFileChannel.read(mCossObjectBuffer,
                                maxBlockNum * BLOCKSIZE) < mCossObjectBuffer
                                .capacity())
                            break;
                        mCossObjectBuffer.position(0);
                        index = parseIndex(mCossObjectBuffer, true);
                    } while ((index != null)
                            && (maxBlockNum < index.mNextIndexPos)
                            && (index.mPreIndexPos == mCossCacheInfo.mPreIndexPos)
                            && (maxBlockNum > 1));

                    // walk back along the index chain to find where data recovery ends
                    if (startFindMax) {
                        // Walks back from the previous phase's last index through its back links
                        // while positions stay at or after the current pending index, leaving
                        // beginFindPos at the earliest valid one; the block scan below stops
                        // there.
                        int findNextIndexPos = beginFindPos;
                        beginFindPos = mCossCacheInfo.mMaxBlockNum;
                        while (findNextIndexPos > 1
                                && findNextIndexPos < info.mMaxBlockNum
                                && findNextIndexPos >= mCossCacheInfo.mFIndexPos) {
                            mCossObjectBuffer.position(0);
                            if (mFileChannel.read(mCossObjectBuffer, findNextIndexPos * BLOCKSIZE) < mCossObjectBuffer
                                            .capacity()) {
                                break;
                            }

                            mCossObjectBuffer.position(0);
                            CossObjectIndex objectIndex = parseIndex(mCossObjectBuffer,
                                    true);
                            if (objectIndex == null) {
                                break;
                            }

                            beginFindPos = findNextIndexPos;
                            findNextIndexPos = objectIndex.mPreIndexPos;
                        }
                    }

                    // Without a previous-phase pointer the scan runs to the end of the file,
                    // rounded up to blocks: a 2000-byte file gives 16.
                    if (beginFindPos == 0) {
                        beginFindPos = (int) ((mFileChannel.size() + BLOCKSIZE - 1) / BLOCKSIZE);
                    }
                    // end find

                    if (beginFindPos > mCossCacheInfo.mFIndexPos) {
                        Ulog.d(LOG_TAG, "recover data index: start: " +  mCossCacheInfo.mFIndexPos + " end: " + beginFindPos);
                        ByteBuffer keyBuffer = mBufferPool.obtainKeyBuffer();
                        Vector<CossObject> objectVector = new Vector<CossObject>(63);
                        // Scans from the pending index position up to beginFindPos, reading record
                        // headers directly to recover records written after the last index flush.
                        for (int i = mCossCacheInfo.mFIndexPos; i < beginFindPos; ) {
                            mHeaderByteBuffer.position(0);
                            mFileChannel.read(mHeaderByteBuffer, i * BLOCKSIZE);
                            mHeaderByteBuffer.position(0);
                            CossObjectHeader header = CossObjectHeader.readObjectHeaderFix(mHeaderByteBuffer);
                            // A block without a valid header, or with an empty key, is skipped one
                            // block at a time.
                            if (header == null || header.mKeyLen == 0 || header.mFlags != CossObjectHeader.COSS_OBJECT_HEADER_FLAG) {
                                i++;
                                continue;
                            }

                            // Reads the key into the start of the pooled buffer, where
                            // readObjectHeaderKey expects it.
                            ByteBuffer buffer = ByteBuffer.wrap(keyBuffer.array(), 0, header.mKeyLen);
                            if (mFileChannel.read(buffer, i * BLOCKSIZE + CossObjectHeader.COSS_OBJECT_HEADER_FIXSIZE) == (int)header.mKeyLen) {
                                buffer.position(0);
                                CossObjectHeader.readObjectHeaderKey(buffer, header.mKeyLen, header);
                                CossObject object = CossObjectHeader.toCossObject(header, i);
                                // Current-phase records go back to init to be listed again in the
                                // pending index; older ones go straight into the map without
                                // replacing existing entries.
                                if (header.mPharse == mCossCacheInfo.mPharse) {
                                    objectVector.add(object);
                                } else {
                                    addIndex2Map(object, false, null);
                                }
                            }

                            // Jumps over the whole record: a 25-byte header, a 3-byte key and 200
                            // bytes of data span 228 bytes, so the scan advances 2 blocks.
                            i += (CossObjectHeader.COSS_OBJECT_HEADER_FIXSIZE + header.mKeyLen + header.mDataLen + header.mDescriptionLen + BLOCKSIZE - 1) / BLOCKSIZE;//next

                            // The data head ends up after the last current-phase record found.
                            if (header.mPharse == mCossCacheInfo.mPharse) {
                                mCossCacheInfo.mFDataPos = i;
                            }
                        }
                        mBufferPool.recycleKeyBuffer(keyBuffer);

                        return objectVector;
                    }
                    return null;
                } else {
                    Ulog.w(LOG_TAG, "load file failed: on parse first index");
                    break load;
                }

            } catch (IOException e) {
                Ulog.e(LOG_TAG, "load file failed: " + e.getMessage());
            }
        }

        // coss file maybe was damaged
        try {
            // Reached by every break out of load and after I/O errors: the file contents are
            // discarded.
            mFileChannel.truncate(0);
        } catch (IOException e) {
            Ulog.e(LOG_TAG, "clean file failed: on load file " + e.getMessage());
        }

        // write the info & main index
        try {
            // Writes block 0 and, at offset 128, an empty index whose next link points to block 1
            // itself, which loadFile reads back as an empty chain; 150 bytes in all.
            if (mFileChannel.size() == 0) {
                mCossObjectBuffer.position(0);
                CossCacheInfo.writeCossInfo(mCossObjectBuffer, mCossCacheInfo);
                mCossObjectBuffer.position(FILEINFO_BLOCKNUM * BLOCKSIZE);
                CossObjectIndex index = new CossObjectIndex();
                index.mNextIndexPos = FILEINFO_BLOCKNUM;
                index.mObjectNum = 0;
                index.mPharse = 0;
                index.mPreIndexPos = 0;
                CossObjectIndex.writeCossIndex(mCossObjectBuffer, index);
                mFileChannel.write(ByteBuffer.wrap(mCossObjectBuffer.array(),
                        0, mCossObjectBuffer.position()));
            }
        } catch (IOException e) {
            Ulog.e(LOG_TAG, "write coss header failed: " + e.getMessage());
        }


        return null;
    }

    /**
     * Reads an index header and, if its entry count fits the region, adds each entry to the map,
     * checked against the header's phase. Returns null for a bad flag or count.
     */
    private CossObjectIndex parseIndex(ByteBuffer buffer, boolean force) {
        CossObjectIndex index = CossObjectIndex.readCossIndex(buffer);
        if (index != null
                && ((index.mObjectNum + 1) * CossObject.COSS_OBJECT_SIZE) <= INDEX_BLOCKNUM
                        * BLOCKSIZE) { // check valid
            for (int i = 0; i < index.mObjectNum; i++) {
                addIndex2Map(CossObject.readOneObject(buffer), force, index);
            }
        } else {
            index = null;
        }

        return index;
    }

    /**
     * Validates and stores one entry. Entries with hash 0, a block past the ring, or a phase
     * different from their index are dropped, and entries that are not removed add to the size
     * totals. An existing entry for the same hash and category is replaced only when force is set.
     */
    private void addIndex2Map(CossObject object, boolean force, CossObjectIndex referIndex) {
        if (object == null || object.mKeyHash == 0) {
            Ulog.e(LOG_TAG, "err hashcode 0: on load file");
            return;
        }

        if (object.mFpos >= mCossCacheInfo.mMaxBlockNum
                || (referIndex != null && object.mPharse != referIndex.mPharse)) {
            Ulog.e(LOG_TAG, "err object: on load file");
            return;
        }

        if (object.mDataLen != 0) {
            mCacheSizeSum += object.mDataLen;
            mCacheNumSum += 1;
        }

        SparseArray<CossObject> val = mCossObjectMap.get(object.mKeyHash);
        if (val == null) {
            val = new SparseArray<CossObject>(1);
            mCossObjectMap.put(object.mKeyHash, val);
        }
        if (val.get(object.mCategory) == null || force) {
            val.put(object.mCategory, object);
        }
    }

    /**
     * Rounds n up to a multiple of blocksize, which must be a power of two: align(200, 128) is
     * 256.
     */
    private int align(int n, int blocksize) {
        return (n + blocksize - 1) & ~(blocksize - 1);
    }

    public CacheObject read(String key) {
        return read(key, 0);
    }

    /**
     * Looks up the entry and rejects it if overwritten, then reads the header, key, data and
     * description from its block and compares the stored key. Each read raises the heat, and if
     * the entry is hot the value is written again at the write head after the read lock is
     * released. Returns null on a miss, a mismatch or an I/O error.
     */
    public CacheObject read(String key, int category) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        CossObject targetObj = null;
        CacheObject obj = null;
        boolean bHot = false;
        boolean bFailed = false;
        long startTime = 0;
        try {
            mLock.readLock().lock();

            if (mIsClosed) {
                if (mStatistics != null) {
                    mStatistics.hitProportion(false);
                }
                return null;
            }

            // Reads miss while the file is absent; write, remove and clear recreate it through
            // recoverDeleteFile.
            if (!mCossCacheFile.exists()) {
                if (mStatistics != null) {
                    mStatistics.hitProportion(false);
                }
                return null;
            }

            startTime = System.nanoTime();
            int hashcode = key.hashCode();
            synchronized (mMapLock) {
                SparseArray<CossObject> objs = mCossObjectMap.get(hashcode);
                if (objs == null) {
                    if (mStatistics != null) {
                        mStatistics.hitProportion(false);
                    }
                    return null;
                }

                if (objs.size() == 0) {
                    mCossObjectMap.remove(hashcode);
                    if (mStatistics != null) {
                        mStatistics.hitProportion(false);
                    }
                    return null;
                }

                targetObj = objs.get(category);
                if (targetObj == null) {
                    if (mStatistics != null) {
                        mStatistics.hitProportion(false);
                    }
                    return null;
                }

                // An entry whose block has been reused since it was written is dropped from the
                // map here.
                if (isOverWrited(targetObj)) {
                    objs.remove(category);
                    if (mStatistics != null) {
                        mStatistics.hitProportion(false);
                    }
                    return null;
                }
            }

            int pos = targetObj.mFpos * BLOCKSIZE;
            ByteBuffer keyBuffer = mBufferPool.obtainKeyBuffer();

            try {
                // Position 999 leaves exactly 25 bytes up to the 1024 limit, so the header lands
                // in the tail of the buffer and the key can be read into its start.
                keyBuffer.position(999);
                int num = mFileChannel.read(keyBuffer, pos);
                if (num != CossObjectHeader.COSS_OBJECT_HEADER_FIXSIZE) {
                    Ulog.w(LOG_TAG, "read cache header failed");
                    return null;
                }

                keyBuffer.position(999);
                // Before any further reads, the header must match the requested key's byte length
                // and stay within the size limits.
                CossObjectHeader header = CossObjectHeader.readObjectHeaderFix(keyBuffer);

                // key is wrong error
                if ((header == null)
                        || (header.mKeyLen != CossObjectHeader
                                .key2Byte(key).length)
                        || (header.mDataLen + header.mDescriptionLen) > MAX_VALUE_LEN
                        || header.mKeyLen > MAX_KEY_LEN) {
                    Ulog.w(LOG_TAG, "err cache data");
                    return null;
                }

                ByteBuffer keyByte = ByteBuffer.wrap(keyBuffer.array(), 0, header.mKeyLen);
                pos += CossObjectHeader.COSS_OBJECT_HEADER_FIXSIZE;
                num = mFileChannel.read(keyByte, pos);
                if (header.mKeyLen != num) {
                    Ulog.w(LOG_TAG, "read cache key err");
                    return null;
                }

                // readObjectHeaderKey takes the key from the start of the array, where keyByte
                // placed it.
                CossObjectHeader.readObjectHeaderKey(keyBuffer, header.mKeyLen, header);
                if (!key.equals(header.mKey)) {
                    Ulog.w(LOG_TAG, "hash Conflict");
                    return null;
                }

                pos += header.mKeyLen;

                // Data and description are read into arrays of exactly their stored size, and
                // these arrays become the result.
                ByteBuffer data = ByteBuffer.allocate(header.mDataLen);
                // read content
                num = mFileChannel.read(data, pos);
                if (num != header.mDataLen) {
                    Ulog.w(LOG_TAG, "read data failed");
                    return null;
                }
                pos += header.mDataLen;

                ByteBuffer description = ByteBuffer.allocate(header.mDescriptionLen);
                num = mFileChannel.read(description, pos);
                if (num != header.mDescriptionLen) {
                    Ulog.w(LOG_TAG, "read description failed");
                    return null;
                }

                obj = new CacheObject();
                obj.mData = data.array();
                obj.mDescription = description.array();
                // Entries loaded from an index carry heat 0, so the first read seeds the count
                // from the record header.
                if (targetObj.mHeatedCount == 0) {
                    targetObj.mHeatedCount = header.mHeatedCount;
                }

                obj.mHeated = targetObj.heatCossObject();
                // object is hot or not
                if (!mFIFO && targetObj.mHeatedCount % HEATED_STEP == 0 && targetObj.mHeatedCount <= MAX_HEATED_STEP * HEATED_STEP) {
                    // Rewrites the 25-byte header in place at the record's block so the new heat
                    // survives a reload; with HEATED_STEP 3 this happens at counts 3, 6, and so on
                    // up to 30.
                    header.mHeatedCount = targetObj.mHeatedCount;
                    keyBuffer.position(999);
                    CossObjectHeader.writeObjectHeaderFix(keyBuffer, header);
                    keyBuffer.position(999);
                    mFileChannel.write(keyBuffer, targetObj.mFpos * BLOCKSIZE);
                }

            } catch (IOException e) {
                Ulog.e(LOG_TAG, "read cache failed: " + e.getMessage());
                bFailed = true;
            } finally {
                mBufferPool.recycleKeyBuffer(keyBuffer);
                // A hot hit skips statistics here; they are recorded after the write-back below.
                if (targetObj != null && isHot(targetObj) && obj != null) {
                    bHot = true;

                } else if (mStatistics != null) {
                    if (obj != null) {
                        long time = (System.nanoTime() - startTime) / 1000000;
                        mStatistics.readPerformace(time);
                        mStatistics.hitProportion(true);
                    } else {
                        mStatistics.hitProportion(false);
                    }

                }
            }
        } finally {
            mLock.readLock().unlock();
        }

        // write back
        if (bHot) {
            // Runs after the read lock is released because write takes the write lock, which a
            // thread holding the read lock cannot acquire. The true flag keeps write statistics
            // from counting this copy, and the new copy's header starts with heat 0.
            write(key, category, obj.mData, obj.mDescription, true);

            try {
                mLock.readLock().lock();
                if (mStatistics != null && obj != null) {
                    long time = (System.nanoTime() - startTime) / 1000000;
                    mStatistics.readPerformace(time);
                    mStatistics.hitProportion(true);
                }
            } finally {
                mLock.readLock().unlock();
            }
        }

        // An I/O error in the read block makes the result null even when obj was already built.
        return bFailed ? null : obj;
    }

    /**
     * FIFO mode turns off the hot write-backs in read and makes isHot return false.
     */
    public void set2FIFO(boolean flag) {
        mFIFO = flag;
    }

    /**
     * Decides whether a value should be copied to the write head: it must lie within
     * MAX_BLOCK_INTERFAL blocks of being overwritten, and its heat must outweigh that distance.
     */
    protected boolean isHot(CossObject object) {
        if (mFIFO) {
            return false;
        }

        // first not in current block
        int block_intreval = 0;
        // Same phase: the object sits behind the head, so the head reaches it after running to the
        // ring end; with 8192 blocks, the head at 5000 and the object at 100, the distance is 3292
        // blocks, beyond the 2048-block limit.
        if (object.mPharse == mCossCacheInfo.mPharse) {
            block_intreval = mCossCacheInfo.mMaxBlockNum
                    - mCossCacheInfo.mFDataPos + object.mFpos;
        } else {
            // Previous phase: the object lies ahead of the head; with the head at 5000 and the
            // object at 5300, the distance is 300 blocks.
            block_intreval = object.mFpos - mCossCacheInfo.mFDataPos;
        }

        if (block_intreval > MAX_BLOCK_INTERFAL) {
            return false;
        }

        // then check how hot the object is against the average object size
        int heated = object.mHeatedCount / HEATED_STEP;
        // Threshold in bytes: heat level (count divided by 3, at most 10) times 50 times the
        // average entry size. A count of 6 and an average of 1000 bytes give 2 * 50 * 1000 =
        // 100000.
        int inteval = (int) ((float) (HOT_FACTOR * (Math.min(heated, MAX_HEATED_STEP))) * ((float) mCacheSizeSum / (float) mCacheNumSum));
        // 300 blocks is 38400 bytes, below 100000, so that object is hot.
        int distance = block_intreval * BLOCKSIZE;
        if (distance < inteval) {
            return true;
        }

        return false;
    }

    /**
     * Marks the entry removed by zeroing its length, tagging it with the current phase and
     * appending it to the pending index, so the removal reaches disk at the next index flush; the
     * record bytes stay in place. Returns true when nothing is stored for the key and category,
     * and false when closed or when the index flush fails.
     */
    public boolean remove(String key, int category) {
        if (null == key) {
            return false;
        }

        long startTime = 0;
        boolean obj = false;
        try {
            mLock.writeLock().lock();

            if (mIsClosed) {
                return obj;
            }

            // May reopen the channel or rebuild the cache first; after a rebuild the map is empty
            // and the call returns true.
            recoverDeleteFile();

            startTime = System.nanoTime();
            int hashcode = key.hashCode();
            SparseArray<CossObject> objs = mCossObjectMap.get(hashcode);
            if (objs == null)
                return true;
            CossObject targetObj = objs.get(category);
            if (targetObj == null)
                return true;
            // The map holds this same object, and isOverWrited treats length 0 as gone.
            targetObj.mDataLen = 0;
            targetObj.mPharse = mCossCacheInfo.mPharse;
            obj = writeCossIndex(targetObj);

            if (obj && mStatistics != null) {
                long time = (System.nanoTime() - startTime) / 1000000;
                mStatistics.writePerformace(time, targetObj.mDataLen);
            }
        } finally {
            mLock.writeLock().unlock();
        }

        return obj;
    }

    public boolean remove(String key) {
        return remove(key, 0);
    }

    /**
     * Returns the categories with live entries under the key's hash, or null if there are none;
     * overwritten or removed entries found along the way are purged from the map.
     */
    public int[] hasCategorys(String key) {
        try {
            mLock.readLock().lock();

            if (mIsClosed) {
                return null;
            }

            int hashcode = key.hashCode();
            List<Integer> cateArray = new ArrayList<Integer>(5);
            synchronized (mMapLock) {
                SparseArray<CossObject> objs = mCossObjectMap.get(hashcode);
                if (objs == null) {
                    return null;
                }

                int sizeNum = objs.size();
                if (sizeNum == 0) {
                    mCossObjectMap.remove(hashcode);
                    return null;
                }

                List<Integer> cateArrayRmv = new ArrayList<Integer>();
                // Iterates from the last slot down and collects removals to apply after the loop,
                // so the slot indexes stay valid during iteration.
                for (int i = 1; i <= sizeNum; i++) {
                    CossObject tmp = objs.valueAt(sizeNum - i);
                    if (!isOverWrited(tmp)) {
                        cateArray.add(tmp.mCategory);
                    } else {
                        cateArrayRmv.add(tmp.mCategory);
                    }
                }

                for (Integer item : cateArrayRmv){
                    objs.remove(item);
                }

                if (objs.size() == 0){
                    mCossObjectMap.remove(hashcode);
                }
            }

            if (cateArray.size() == 0){
                return null;
            }

            int[] categorys = new int[cateArray.size()];
            int index = 0;
            for (Integer cate : cateArray){
                categorys[index] = cate;
                index++;
            }

            return categorys;
        } finally {
            mLock.readLock().unlock();
        }
    }

    /**
     * Checks only the map: an entry is reported without testing isOverWrited or reading the stored
     * key.
     */
    public boolean hasCache(String key, int category) {
        try {
            mLock.readLock().lock();

            if (mIsClosed) {
                return false;
            }

            int hashcode = key.hashCode();
            CossObject targetObj;
            synchronized (mMapLock) {
                SparseArray<CossObject> objs = mCossObjectMap.get(hashcode);
                if (objs == null)
                    return false;

                if (objs.size() == 0) {
                    mCossObjectMap.remove(hashcode);
                    return false;
                }

                targetObj = objs.get(category);
            }

            if (targetObj != null) {
                return true;
            }
            return false;
        } finally {
            mLock.readLock().unlock();
        }
    }

    /**
     * True when the entry is missing, removed, or its block has been reused. Same-phase entries
     * are live below the head; previous-phase entries are live at or after the head or inside the
     * pending index region, which is not written until the next flush; older phases count as
     * overwritten. With the head at 5000, a current-phase entry at 4000 is live, and a
     * previous-phase entry at 4000 is gone but one at 6000 is live.
     */
    private boolean isOverWrited(CossObject object) {
        if (object == null || object.mDataLen == 0) {
            return true;
        }

        if (object.mPharse == mCossCacheInfo.mPharse) {
            if (object.mFpos < mCossCacheInfo.mFDataPos) {
                return false;
            }
        } else if ((object.mPharse + 1) == mCossCacheInfo.mPharse) {
            // written in the previous pass and not yet reached by the current one
            if (object.mFpos >= mCossCacheInfo.mFDataPos) {
                return false;
            }

            if (object.mFpos >= mCossCacheInfo.mFIndexPos
                    && object.mFpos < (mCossCacheInfo.mFIndexPos + INDEX_BLOCKNUM)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Removes every overwritten entry and every emptied hash slot from the map; it is called just
     * before a wrap, while the cursors still describe the finished pass.
     */
    private void cleanOverWriteMap() {
        int sizeNum = mCossObjectMap.size();
        List<Integer> hashCodeArray = new ArrayList<Integer>(1024);
        List<Integer> cateArray = new ArrayList<Integer>(5);
        for (int i = 1; i <= sizeNum; i++) {
            SparseArray<CossObject> objs = mCossObjectMap.valueAt(sizeNum - i); // last
                                                                                // in
                                                                                // first
                                                                                // out
            int hashCode = mCossObjectMap.keyAt(sizeNum - i);

            int objSize = objs.size();
            for (int j = 1; j <= objSize; j++) {
                CossObject tmp = objs.valueAt(objSize - j);
                if (isOverWrited(tmp)) {
                    cateArray.add(tmp.mCategory);
                }
            }

            for (Integer item : cateArray) {
                objs.remove(item);
            }
            cateArray.clear();

            if (objs.size() == 0) {
                hashCodeArray.add(hashCode);
            }
        }

        for (Integer hashCode : hashCodeArray) {
            mCossObjectMap.remove(hashCode);
        }
    }

    /**
     * Writes the pending index region if it holds at least one entry, then wraps the ring when the
     * head has reached its end or blockFull is set. Returns false only if writing the index fails,
     * with the buffer position restored so the entries can be written later.
     */
    private boolean flushCossIndex(boolean blockFull) {
        // flush over the index once it holds at least one object
        int dataLen = mCossObjectBuffer.position();
        if (dataLen >= 2 * CossObject.COSS_OBJECT_SIZE) {
            mCossObjectBuffer.position(0);

            CossObjectIndex index = new CossObjectIndex();
            // The next index goes where data would continue, so each region links to the region
            // reserved right after its records.
            index.mNextIndexPos = mCossCacheInfo.mFDataPos;
            // Entry count from the buffer fill: 22 + 63 * 22 = 1408 bytes gives 63.
            index.mObjectNum = (byte) (dataLen / CossObject.COSS_OBJECT_SIZE - 1);
            index.mPharse = mCossCacheInfo.mPharse;
            index.mPreIndexPos = mCossCacheInfo.mPreIndexPos;
            CossObjectIndex.writeCossIndex(mCossObjectBuffer, index);

            try {
                mFileChannel.write(ByteBuffer.wrap(mCossObjectBuffer.array(),
                        0, dataLen), mCossCacheInfo.mFIndexPos * BLOCKSIZE);

                // After a successful write, the new pending region is reserved at the old data
                // head and data resumes 11 blocks later.
                mCossCacheInfo.mPreIndexPos = mCossCacheInfo.mFIndexPos;

                mCossCacheInfo.mFIndexPos = mCossCacheInfo.mFDataPos;

                mCossCacheInfo.mFDataPos += INDEX_BLOCKNUM;

                mCossObjectBuffer.position(CossObject.COSS_OBJECT_SIZE);
            } catch (IOException e) {
                Ulog.e(LOG_TAG, "write file info failed: " + e.getMessage());
                mCossObjectBuffer.position(dataLen);
                return false;
            }
        }

        if ((mCossCacheInfo.mFDataPos >= mCossCacheInfo.mMaxBlockNum)
                || blockFull) {
            // flush over the info
            cleanOverWriteMap();
            // Wrap: the cursors return to blocks 1 and 12, the phase increments, and block 0 plus
            // an empty index at block 1 are rewritten; that index's back link keeps the last index
            // of the old pass for loadFile.
            ByteBuffer buffer = mBufferPool.obtainKeyBuffer();

            mCossCacheInfo.mFIndexPos = FILEINFO_BLOCKNUM;
            mCossCacheInfo.mFDataPos = FILEINFO_BLOCKNUM + INDEX_BLOCKNUM;
            mCossCacheInfo.mPharse = (byte) (mCossCacheInfo.mPharse + 1);
            CossCacheInfo.writeCossInfo(buffer, mCossCacheInfo);
            // The index header goes at offset 128 (block 1) in the same buffer, so both parts are
            // written in one call at offset 0.
            buffer.position(FILEINFO_BLOCKNUM * BLOCKSIZE);
            CossObjectIndex index = new CossObjectIndex();
            index.mNextIndexPos = FILEINFO_BLOCKNUM;
            index.mObjectNum = 0;
            index.mPharse = mCossCacheInfo.mPharse;
            index.mPreIndexPos = mCossCacheInfo.mPreIndexPos;
            CossObjectIndex.writeCossIndex(buffer, index);
            try {
                mFileChannel.write(
                        ByteBuffer.wrap(buffer.array(), 0, buffer.position()),
                        0);
            } catch (IOException e) {
                Ulog.e(LOG_TAG, "write file info failed: " + e.getMessage());
            }

            mBufferPool.recycleKeyBuffer(buffer);
        }
        return true;
    }

    /**
     * Appends one entry to the pending index buffer and flushes the region once no further 22-byte
     * slot fits. On a failed flush the entry is taken back out and false is returned; otherwise
     * the entry goes into the map, replacing any entry for the same key and category.
     */
    private boolean writeCossIndex(CossObject object) {
        boolean flag = false;
        int pos = mCossObjectBuffer.position();
        CossObject.writeOneObject(mCossObjectBuffer, object);

        // With 63 entries the position reaches 1408, the capacity, so the flush fires exactly when
        // the region is full.
        if ((mCossObjectBuffer.position()
                + CossObject.COSS_OBJECT_SIZE > mCossObjectBuffer
                .capacity())) {
            if (!flushCossIndex(false)) {
                mCossObjectBuffer.position(pos); // write error rollback
                return flag;
            }
        }

        // write to memory map
        addIndex2Map(object, true, null);
        flag = true;

        return flag;
    }

    /**
     * Validates sizes, then under the write lock writes the header, key, data and description in
     * one gathering write at the data head, advances the head by the record's block count, and
     * indexes the record. flag marks a hot write-back from read, which skips write statistics.
     */
    private boolean write(String key, int category, byte[] data, byte[] description, boolean flag) {
        if (TextUtils.isEmpty(key) || data == null || data.length == 0) {
            return false;
        }

        short descriptionLength = 0;
        if(description != null) {
            if (description.length > Short.MAX_VALUE) {
                Ulog.w(LOG_TAG, "description need less than " + Short.MAX_VALUE + " byte;");
                return false;
            }
            descriptionLength = (short) description.length;
        }

        CossObjectHeader header = new CossObjectHeader((byte)0, data.length, descriptionLength, key, category);
        // A key over 1024 bytes or more than 5 MiB of data plus description is refused before any
        // lock is taken.
        if (header.mKeyLen > MAX_KEY_LEN || (data.length + descriptionLength) > MAX_VALUE_LEN || data.length == 0) {
            Ulog.w(LOG_TAG, "key need less than " + MAX_KEY_LEN + "byte; value need less than " + MAX_VALUE_LEN + " byte;");
            Ulog.w(LOG_TAG, "key is " + key + "value length is " + data.length);
            return false;
        }

        long startTime = 0;
        try {
            mLock.writeLock().lock();

            if (mIsClosed) {
                return false;
            }

            recoverDeleteFile();
            startTime = System.nanoTime();
            int len  = CossObjectHeader.COSS_OBJECT_HEADER_FIXSIZE + header.mKeyLen + header.mDataLen + descriptionLength;

            // Record blocks, rounded up: a 25-byte header, a 10-byte key, 1000 bytes of data and a
            // 20-byte description make 1055 bytes, so 9 blocks.
            int blockNum = (len + BLOCKSIZE - 1) / BLOCKSIZE;

            if (mCossCacheFile.exists()) {

                // Free space on the file's file system. When it cannot hold the record, the ring
                // wraps so the record reuses existing blocks instead of growing the file.
                StatFs stat = new StatFs(mCossCacheFile.getAbsolutePath());
                long availableSize = Build.VERSION.SDK_INT >= 18 ? stat.getAvailableBytes() :
                                    stat.getAvailableBlocks() * (long)stat.getBlockSize();

                // if false flush the data to disk
                if (!(((mCossCacheInfo.mFDataPos + blockNum) <= mCossCacheInfo.mMaxBlockNum) && (availableSize >= (blockNum * BLOCKSIZE)))) {
                    // The ring also wraps when the record would run past its end; a failed index
                    // flush aborts the write.
                    if (!flushCossIndex(true)) {
                        // if the flush failed, return failed
                        return false;
                    }
                }

                // Phase and block are taken after any wrap, so the entry names the block the
                // record actually lands on.
                header.mPharse = mCossCacheInfo.mPharse;
                CossObject object = CossObjectHeader.toCossObject(header, mCossCacheInfo.mFDataPos);

                ByteBuffer keyBuffer = mBufferPool.obtainKeyBuffer();

                try {
                    mHeaderByteBuffer.position(0);
                    CossObjectHeader.writeObjectHeaderFix(mHeaderByteBuffer, header);
                    mHeaderByteBuffer.position(0);

                    // The key bytes are placed at the start of a pooled buffer, which is wrapped
                    // to their exact length.
                    ByteBuffer keyWrap = ByteBuffer.wrap(keyBuffer.array(), 0, header.mKeyLen);
                    CossObjectHeader.WriteObjectHeaderKey(keyWrap, header);
                    keyWrap.position(0);

                    ByteBuffer[] buffers = null;
                    if(description != null) {
                        buffers = new ByteBuffer[]{mHeaderByteBuffer, keyWrap, ByteBuffer.wrap(data), ByteBuffer.wrap(description)};
                    } else {
                        buffers = new ByteBuffer[]{mHeaderByteBuffer, keyWrap, ByteBuffer.wrap(data)};
                    }

                    // Sets the channel position, then writes the buffers in order: header, key,
                    // data, description.
                    mFileChannel.position(mCossCacheInfo.mFDataPos * BLOCKSIZE);
                    mFileChannel.write(buffers);
                    mCossCacheInfo.mFDataPos += blockNum;

                    // write success or failed
                    if (writeCossIndex(object)) {
                        if (mStatistics != null && !flag) {
                            long time = (System.nanoTime() - startTime) / 1000000;
                            mStatistics.writePerformace(time, object.mDataLen);
                        }
                    } else {
                        // roll back the data position
                        mCossCacheInfo.mFDataPos -= blockNum;
                        return false;
                    }
                } catch (IOException e) {
                    Ulog.e(LOG_TAG, "write data failed: " + e.getMessage());
                    return false;
                } finally {
                    mBufferPool.recycleKeyBuffer(keyBuffer);
                }

                return true;
            } else {
                return false;
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public boolean write(String key, int category, byte[] data, byte[] description) {
        return write(key, category, data, description, false);
    }

    public boolean write(String key, byte[] data, byte[] description) {
        return write(key, 0, data, description, false);
    }

    public boolean write(String key, byte[] data) {
        return write(key, 0, data, null, false);
    }

    /**
     * Truncates the file to block 0 and resets the map, the pending index and the cursors, so the
     * next record goes to block 12; the phase and the size totals are kept.
     */
    public boolean clear() {
        try {
            mLock.writeLock().lock();

            if (mIsClosed) {
                return false;
            }

            recoverDeleteFile();
            try {
                mFileChannel.truncate(BLOCKSIZE);
            } catch (IOException e) {
                Ulog.e(LOG_TAG, "clear data failed: " + e.getMessage());
                return false;
            }
            mCossObjectBuffer.position(CossObject.COSS_OBJECT_SIZE);
            mCossObjectMap.clear();
            mCossCacheInfo.mFDataPos = FILEINFO_BLOCKNUM + INDEX_BLOCKNUM;
            mCossCacheInfo.mFIndexPos = FILEINFO_BLOCKNUM;
            mCossCacheInfo.mPreIndexPos = 0;
        } finally {
            mLock.writeLock().unlock();
        }

        return true;
    }

    // return filesize
    public long getCacheSize() {
        // File length in bytes, which grows as writes pass the old end, up to the ring size;
        // returns 0 if the size cannot be read.
        try {
            return mFileChannel.size();
        } catch (IOException e) {
            return 0;
        }
    }
}
