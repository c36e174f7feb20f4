/*
 * A recorded clip's time span with warning time points and split points where appended files join.
 * appendFile merges a following clip into this span, and delPartFile cuts a part out: it trims the
 * head or tail in place, or for a middle cut splits off the tail as a new object. Each change
 * recomputes duration, clamped at zero. The clone copies both lists so edits to a copy leave the
 * original alone.
 */
package com.dalterex.app.core.modules.camera.livemgr.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.bytes.Logger;

public class PlaybackFileInfo implements Cloneable, Comparable<PlaybackFileInfo> {
    private static String TAG = "PlaybackFileInfo";
    /**
     * Groups: 1 prefix, 2 fourteen digits, 3 and 4 numbers of up to five digits, 5 optional
     * suffix; group 4 is read as the compress ratio.
     */
    public static final String PLAYBACK_FILENAME_PATTERN = "(S|Q)_([0-9]{14})_([0-9]{0,5})_([0-9]{0,5})((_S|_A|_H)?).MP4";
    public static final int G_SENSOR_DURATION = 10;
    public String name;
    public long startTime;
    public long endTime;
    public long duration;
    public List<Long> warnTimeList = new ArrayList<Long>();
    public float compressRaito = 1.0F;
    public List<Long> splitTimeList;
    public boolean isDelete = false;
    public long fileSize;
    public int scaleStart;
    public int scaleEnd;
    public int cropStart;
    public int cropEnd;

    /**
     * A negative duration is stored as 0.
     */
    public PlaybackFileInfo(String name, long startTime, long endTime,
                            long duration, float compressRaito) {
        super();
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        if (duration < 0) {
            this.duration = 0;
        }
        this.compressRaito = compressRaito;
    }

    /**
     * The name is upper-cased before matching, so lower-case names also match. For example,
     * "s_12345678901234_60_8.mp4" gives 8.0. Names that don't match, or a null name, give 1.0.
     */
    public static float getCompressRaitoByName(String filename) {
        float compressRaito = 1.0F;
        if (filename != null) {
            Pattern p = Pattern
                    .compile(PLAYBACK_FILENAME_PATTERN);
            Matcher m = p.matcher(filename.toUpperCase());
            if (m.matches()) {
                Logger.info(TAG, "name:" + filename + ":matcher PLAYBACK_FILENAME_PATTERN");
                compressRaito = Float.parseFloat(m.group(4));
            }
        }
        return compressRaito;
    }


    public static boolean isGsensorFile(String name){
       return name.startsWith("G_") || name.startsWith("U_");
    }

    /**
     * Checks for the markers anywhere in the name, unlike isGsensorFile, which checks only the
     * prefix.
     */
    public static boolean isSFile(String name){
       return name.contains("S_") || name.contains("Q_");
   }

    /**
     * The appended clip must start after this one. For example, 0 to 100 plus 101 to 200 gives end
     * 200, duration 200 and split points [101]. An earlier clip leaves duration clamped to 0.
     */
    public void appendFile(PlaybackFileInfo append){
        endTime = append.endTime;
        duration = endTime - startTime;
        if(duration < 0){
            duration = 0;
        }
        if (splitTimeList == null) {
            splitTimeList = new ArrayList<Long>();           
        }
        splitTimeList.add(append.startTime);
    }

    @Override
    public Object clone() {
        Object obj = null;
        try {
            // The class implements Cloneable, so super.clone succeeds; the list copies hold the
            // same immutable Long values.
            obj = super.clone();
            if (warnTimeList != null) {
                ((PlaybackFileInfo) obj).warnTimeList = new ArrayList<Long>();
                ((PlaybackFileInfo) obj).warnTimeList.addAll(warnTimeList);
            }
            if (splitTimeList != null) {
                ((PlaybackFileInfo) obj).splitTimeList = new ArrayList<Long>();
                ((PlaybackFileInfo) obj).splitTimeList.addAll(splitTimeList);
            }
        } catch (CloneNotSupportedException e) {

        }
        return obj;
    }

    public PlaybackFileInfo() {
        super();
    }

    public PlaybackFileInfo(String name, long startTime, long endTime,
                            long duration, float compressRaito, long fileSize) {
        super();
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        if (duration < 0) {
            this.duration = 0;
        }
        this.compressRaito = compressRaito;
        this.fileSize = fileSize;
    }

    /**
     * splitList must be non-null; an empty list leaves splitTimeList null.
     */
    public PlaybackFileInfo(String name, long startTime, long endTime,
                            long duration, float compressRaito, List<Long> splitList) {
        super();
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        if (duration < 0) {
            this.duration = 0;
        }
        this.compressRaito = compressRaito;
        if (splitList.size() > 0) {
            this.splitTimeList = splitList;
        }
    }

    /**
     * delete the part of the file and return the remain part of the file
     * <p>
     * <b>note</b>:this method is not thread safe.
     *
     * @param fl the part to delete
     * @return the new file when the fl didn't delete the whole file
     */
    public PlaybackFileInfo delPartFile(PlaybackFileInfo fl) {
        PlaybackFileInfo newFl = null;
        // Head cut: the start moves to the cut's end and earlier warnings are dropped. The first
        // split point goes too, since it is taken to belong to the removed head. Cutting the whole
        // file leaves duration 0.
        if (fl.startTime == startTime) {
            startTime = fl.endTime;
            duration = endTime - startTime;
            if (duration < 0) {
                duration = 0;
            }

            Iterator<Long> iterator = warnTimeList.iterator();
            while (iterator.hasNext()) {
                Long warnTime = iterator.next();
                if (warnTime < startTime) {
                    iterator.remove();
                }
            }
            if (splitTimeList != null) {
                splitTimeList.remove(0);
                if (splitTimeList.size() == 0) {
                    splitTimeList = null;
                }
            }
        } else if (fl.endTime == endTime) {
            endTime = fl.startTime;
            duration = endTime - startTime;
            if (duration < 0) {
                duration = 0;
            }
            Iterator<Long> iterator = warnTimeList.iterator();
            while (iterator.hasNext()) {
                Long warnTime = iterator.next();
                if (warnTime > endTime) {
                    iterator.remove();
                }
            }
            if (splitTimeList != null && splitTimeList.size() > 0) {
                splitTimeList.remove(splitTimeList.size() - 1);
                if (splitTimeList.size() == 0) {
                    splitTimeList = null;
                }
            }
        } else {
            // Middle cut: for example, 0 to 300 cut at 100 to 150 leaves this file as 0 to 99. The
            // new file runs 150 to 300 and takes the cut's name.
            long bkEndTime = endTime;
            newFl = new PlaybackFileInfo(fl.name, fl.endTime,
                    bkEndTime, bkEndTime - fl.endTime,
                    compressRaito);

            endTime = fl.startTime - 1;
            duration = endTime - startTime;
            if (duration < 0) {
                duration = 0;
            }
            Iterator<Long> iterator = warnTimeList.iterator();
            while (iterator.hasNext()) {
                Long warnTime = iterator.next();
                if (warnTime > endTime) {
                    // Warnings inside the cut, such as 120, are dropped, while a warning at 200
                    // moves to the new file.
                    if (warnTime >= newFl.startTime) {
                        newFl.warnTimeList.add(warnTime);
                    }
                    iterator.remove();
                }
            }

            // move the split points behind the deleted part to the new file
            List<Long> splitlist = new ArrayList<Long>();
            if (splitTimeList != null) {
                iterator = splitTimeList.iterator();
                while (iterator.hasNext()) {
                    Long splitTime = iterator.next();
                    if (splitTime >= endTime) {
                        // A split point equal to the new file's start is dropped, since the new
                        // file begins there.
                        if (splitTime > newFl.startTime) {
                            splitlist.add(splitTime);
                        }
                        iterator.remove();
                    }
                }
                if (splitTimeList.size() == 0) {
                    splitTimeList = null;
                }
            }

            if (splitlist.size() > 0) {
                newFl.splitTimeList = splitlist;                
            }
        }
        return newFl;
    }

    @Override
    public int compareTo(PlaybackFileInfo another) {
        if (another == null) return 1;
        if (this.startTime > another.startTime) {
            return 1;
        } else if (this.startTime < another.startTime) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "PlaybackFileInfo [name=" + name + ", startTime=" + startTime
                + ", endTime=" + endTime + ", duration=" + duration
                + ", warnTimeList=" + warnTimeList
                + ", splitTimeList=" + splitTimeList
                + ", scaleStart=" + scaleStart + ", scaleEnd=" + scaleEnd
                + ", isDelete=" + isDelete
                + "]";
    }
}
