/*
 * Loads the remote album listing of a connected camera device, one file type at a time (0 video, 1
 * photo, 2 event, 3 park) and, for each type, from up to four channels: the main one plus rear,
 * mid and outside when the device reports enough cameras. fetchFileList resets all paging state,
 * works out which channels exist and whether to fetch everything, then hands off to fetchAllPages
 * (channel by channel) or fetchPagesCombined (all channels per request round). Both of these pass
 * each finished list to DeviceMsgHelper.notifyRemoteFileList. getFileList then serves further
 * pages on demand through nextPageOfType or fetchPageOfType. Those continue from the per-type,
 * per-channel offsets, end flags and channel flags held in this object's public fields. That state
 * is shared and mutable: fetchFileList and getFileList are synchronized, and getFileList continues
 * from wherever the last fetchFileList and later calls left the fields.
 */
package app.album.filelist;

import androidx.annotation.NonNull;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiResponse;

import app.api.ApiCaller;
import app.bytes.Logger;
import app.bytes.ThreadUtils;
import app.detect.QueryConfig;
import app.detect.SocUtils;
import app.menu.CommandEntry;
import app.mode.OemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// File types used for parsing and paging: 0 video, 1 photo, 2 event, 3 park.
public class RemoteFileListLoader {
    private static final String TAG = "MstarAlbumFileListHelper";

    /**
     * Caps the number of rounds taken by the loops in fetchPagesCombined when not fetching
     * everything. It is static and mutable, so a change applies to every loader. With the value 2
     * the loop stops after the second round even if that page was full. fetchAllPages uses its own
     * literal 2 for its limited case and does not read this field.
     */
    public static int maxPagesPerQuery = 2;

    /**
     * Turns an offset into request parameters. fetchPagesCombined and the full case of
     * fetchAllPages set its pageSize to the static QueryConfig.QUERY_FILE_PAGE_SIZE before paging.
     * Every offset field advances by that same static value, so the two have to agree for
     * consecutive pages to line up.
     */
    public QueryConfig queryConfig = new QueryConfig();
    //offset
    public int videoOffset = 0;
    /**
     * Each end flag marks one channel of one type as exhausted for nextPageOfType, which moves on
     * to the next channel once the flag is true. fetchAllPages sets these flags as it pages, while
     * fetchPagesCombined and fetchPageOfType neither read nor write them.
     */
    public boolean videoEnd = false;
    public int rearVideoOffset = 0;
    public boolean rearVideoEnd = false;
    public int midVideoOffset = 0;
    public boolean midVideoEnd = false;
    public int outsideVideoOffset = 0;
    public boolean outsideVideoEnd = false;

    /**
     * An offset is the start index sent for the next page of one type on one channel, and it grows
     * by QUERY_FILE_PAGE_SIZE after each non-empty page; with a page size of 600, the third photo
     * page of a channel is requested at offset 1200.
     */
    public int photoOffset = 0;
    public boolean photoEnd = false;
    public int rearPhotoOffset = 0;
    public boolean rearPhotoEnd = false;
    public int midPhotoOffset = 0;
    public boolean midPhotoEnd = false;
    public int outsidePhotoOffset = 0;
    public boolean outsidePhotoEnd = false;

    public int eventOffset = 0;
    public boolean eventEnd = false;
    public int rearEventOffset = 0;
    public boolean rearEventEnd = false;
    public int midEventOffset = 0;
    public boolean midEventEnd = false;
    public int outsideEventOffset = 0;
    public boolean outsideEventEnd = false;

    public int parkOffset = 0;
    public boolean parkEnd = false;
    public int rearParkOffset = 0;
    public boolean rearParkEnd = false;
    public int midParkOffset = 0;
    public boolean midParkEnd = false;
    public int outsideParkOffset = 0;
    public boolean outsideParkEnd = false;

    /**
     * Channel flags are computed in fetchFileList and read on every request path. While a flag is
     * false no request is sent for that channel, though the combined legacy paths still advance
     * its offset along with the others.
     */
    public boolean hasRearCam = false;
    public boolean hasMidCam = false;
    public boolean hasOutsideCam = false;


    /**
     * Starts a fresh listing. It clears three lists on the album module's remote resource service,
     * zeroes every offset and clears every end flag and channel flag, then rebuilds the channel
     * flags from the device and fetches. The reset matters because every paging path resumes from
     * these fields, and without it a new listing would continue from the previous session's
     * offsets. The returned ApiResponse is the new empty one built by the chosen fetch method; the
     * file lists themselves are delivered through notifyRemoteFileList.
     */
    public synchronized ApiResponse fetchFileList(Device device) {
        RemoteResService remoteResService = DalterexSDK.getModule(AlbumService.class).remoteResService;
        remoteResService.eventFileList.clear();
        remoteResService.warnFileList.clear();
        remoteResService.parkFileList.clear();
        videoOffset = 0;
        videoEnd = false;
        rearVideoOffset = 0;
        rearVideoEnd = false;
        midVideoOffset = 0;
        midVideoEnd = false;
        outsideVideoOffset = 0;
        this.outsideVideoEnd = false;
        photoOffset = 0;
        photoEnd = false;
        rearPhotoOffset = 0;
        rearPhotoEnd = false;
        midPhotoOffset = 0;
        midPhotoEnd = false;
        outsidePhotoOffset = 0;
        this.outsidePhotoEnd = false;
        eventOffset = 0;
        eventEnd = false;
        rearEventOffset = 0;
        rearEventEnd = false;
        midEventOffset = 0;
        midEventEnd = false;
        outsideEventOffset = 0;
        this.outsideEventEnd = false;
        parkOffset = 0;
        this.parkEnd = false;
        rearParkOffset = 0;
        rearParkEnd = false;
        midParkOffset = 0;
        midParkEnd = false;
        outsideParkOffset = 0;
        outsideParkEnd = false;

        // hasRearCam is reassigned unconditionally below, but hasMidCam and hasOutsideCam are only
        // ever set to true there. Clearing them here keeps a device with fewer cameras from
        // inheriting channels from the previous one.
        hasRearCam = false;
        hasMidCam = false;
        hasOutsideCam = false;

        // A device that is not a recorder type gets a full fetch of every type and channel. A
        // recorder type gets only a first batch of video, and the rest is left to getFileList.
        boolean isFetchAll = !SocUtils.isRecorderType(device);
        // This writes the static page size shared by every user of QueryConfig. A full fetch sets
        // it to 600; otherwise it keeps whatever value it already holds, including a 600 left
        // behind by an earlier full fetch.
        QueryConfig.QUERY_FILE_PAGE_SIZE = isFetchAll ? 600 : QueryConfig.QUERY_FILE_PAGE_SIZE;
        // The rear channel exists when the device reports double-camera mode or its params count
        // two or more cameras. The mid and outside checks below read device.getCamCount() instead,
        // so the two counts come from different calls.
        hasRearCam = device.isDoubleCam() || device.params.getCamCount(device) >= 2 ? true : false;
        // A count of three adds only the mid channel; four or more add both mid and outside. For
        // example, a count of 4 sets hasMidCam and hasOutsideCam, while hasRearCam comes from the
        // line above.
        if (device.getCamCount() == 3) {
            hasMidCam = true;
        } else if (device.getCamCount() >= 4) {
            hasMidCam = true;
            hasOutsideCam = true;
        }
        Logger.w(TAG, "isCheckRear:" + hasRearCam + ",isCheckMid:" + hasMidCam + ",isCheckOutSide:" + hasOutsideCam + ",isFetchAll:" + isFetchAll);

        ApiResponse response = null;
        // Legacy devices go through fetchPagesCombined, which asks every channel in each round and
        // advances them together. All others go through fetchAllPages, which drains each channel
        // separately.
        if (isLegacyDevice(device)) {
            response = fetchPagesCombined(device, isFetchAll);
        } else {
            response = fetchAllPages(device, isFetchAll);
        }
        return response;
    }

    /**
     * Returns the next page of one type (0 video, 1 photo, 2 event, 3 park) using the state left
     * by fetchFileList and earlier calls. nextPageOfType calls back into this method to move on to
     * the next channel. Both methods are synchronized on the same object, and Java monitors are
     * reentrant, so that recursion does not block.
     */
    public synchronized List<RemoteFile> getFileList(Device device, int type) {
        if (isLegacyDevice(device)) {
            return fetchPageOfType(device, type);
        }
        return nextPageOfType(device, type);
    }

    /**
     * Fetches the listing for non-legacy devices. In the limited case it takes at most two
     * main-channel video pages and returns. In the full case it drains video for each present
     * channel in the order main, rear, mid, outside, then drains photo, event and park the same
     * way, notifying each type's list once it is gathered. Either way it returns a new empty
     * ApiResponse; the files go out only through notifyRemoteFileList.
     */
    public final ApiResponse fetchAllPages(Device device, boolean isFetchAll) {
        List<RemoteFile> allRemoteFiles = new ArrayList<RemoteFile>();
        ApiResponse videoResp;
        ApiResponse photoResp;
        ApiResponse eventResp;
        ApiResponse parkResp;
        List<RemoteFile> remoteFiles;
        // In the limited case only the main video channel is read. The rear, mid and outside
        // channels keep offset 0 and a clear end flag, so nextPageOfType picks them up later.
        if (!isFetchAll) {
            List<RemoteFile> filteredVideo = new ArrayList<RemoteFile>();
            // The limit of two pages is fixed here, with 200 ms between pages, and the loop breaks
            // early on an empty page or one shorter than the page size. For example, with a page
            // size of 20, pages of 20 and then 7 files give 27 files, videoOffset 40 and videoEnd
            // true.
            for (int page = 0; page < 2; page++) {
                videoResp = ApiCaller.request(device, AbsApi.Album_Video_FileList, queryConfig.buildParams(videoOffset));
                // The response goes in slot 0 of the array, the slot this class uses for the main
                // channel. Rear, mid and outside responses go in slots 1, 2 and 3, preceded by
                // nulls.
                remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{videoResp}, 0);
                if (remoteFiles.size() > 0) {
                    filteredVideo.addAll(remoteFiles);
                    videoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                    ThreadUtils.sleep(200L);
                }
                // A short or empty page sets videoEnd, so later getFileList calls go straight to
                // the next present channel instead of asking this one again.
                if (remoteFiles.isEmpty() || DeviceMsgHelper.getFileCount(videoResp) < QueryConfig.QUERY_FILE_PAGE_SIZE) {
                    videoEnd = true;
                    break;
                }
            }
            // Video is notified as type 0 with the still-empty allRemoteFiles as the first
            // argument. Type 3 is then notified with that same empty list.
            DeviceMsgHelper.notifyRemoteFileList(allRemoteFiles, filteredVideo, 0, device);
            DeviceMsgHelper.notifyRemoteFileList(null, allRemoteFiles, 3, device);
            return new ApiResponse();
        } else {
            // In the full case the shared queryConfig takes the static page size before any
            // request is made; that size is 600 when this is reached through fetchFileList.
            queryConfig.pageSize = QueryConfig.QUERY_FILE_PAGE_SIZE;
            List<RemoteFile> remoteFileList = new ArrayList<RemoteFile>();
            // Main-channel video loop: each non-empty page is kept and the offset advances, and
            // the loop ends only once an empty or short page sets videoEnd. With 600 per page and
            // 1300 files, requests go to offsets 0, 600 and 1200 and return 600, 600 and 100
            // files, leaving videoOffset at 1800.
            do {
                videoResp = ApiCaller.request(device, AbsApi.Album_Video_FileList, queryConfig.buildParams(videoOffset));
                remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{videoResp}, 0);
                if (remoteFiles.size() > 0) {
                    remoteFileList.addAll(remoteFiles);
                    videoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                    ThreadUtils.sleep(100L);
                }
                if (remoteFiles.isEmpty() || DeviceMsgHelper.getFileCount(videoResp) < QueryConfig.QUERY_FILE_PAGE_SIZE) {
                    videoEnd = true;
                }
            } while (videoEnd == false);
            // The rear, mid and outside video loops follow the same pattern, each with its own
            // offset and end flag. They all add into remoteFileList, so one type 0 notification
            // covers every channel.
            if (hasRearCam) {
                do {
                    videoResp = ApiCaller.request(device, AbsApi.Album_Video_Rear_FileList, queryConfig.buildParams(rearVideoOffset));
                    remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{null, videoResp}, 0);
                    if (remoteFiles.size() > 0) {
                        remoteFileList.addAll(remoteFiles);
                        rearVideoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                        ThreadUtils.sleep(100L);
                    }
                    if (remoteFiles.isEmpty() || DeviceMsgHelper.getFileCount(videoResp) < QueryConfig.QUERY_FILE_PAGE_SIZE) {
                        rearVideoEnd = true;
                    }
                } while (!rearVideoEnd);
            }
            if (hasMidCam) {
                //中摄
                do {
                    videoResp = ApiCaller.request(device, AbsApi.Album_Video_Mid_FileList, queryConfig.buildParams(midVideoOffset));
                    remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{null, null, videoResp}, 0);
                    if (remoteFiles.size() > 0) {
                        remoteFileList.addAll(remoteFiles);
                        midVideoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                        ThreadUtils.sleep(100L);
                    }
                    if (remoteFiles.isEmpty() || DeviceMsgHelper.getFileCount(videoResp) < QueryConfig.QUERY_FILE_PAGE_SIZE) {
                        midVideoEnd = true;
                    }
                } while (midVideoEnd == false);
            }
            if (hasOutsideCam) {
                do {
                    videoResp = ApiCaller.request(device, AbsApi.Album_Video_Outside_FileList, queryConfig.buildParams(outsideVideoOffset));
                    remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{null, null, null, videoResp}, 0);
                    if (remoteFiles.size() > 0) {
                        remoteFileList.addAll(remoteFiles);
                        outsideVideoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                        ThreadUtils.sleep(100L);
                    }
                    if (remoteFiles.isEmpty() || DeviceMsgHelper.getFileCount(videoResp) < QueryConfig.QUERY_FILE_PAGE_SIZE) {
                        outsideVideoEnd = true;
                    }
                } while (!outsideVideoEnd);
            }
            // last video page; the end flags below are checked against it
            List<RemoteFile> videoList = remoteFiles;
            // All channels' video goes out in one type 0 notification. allRemoteFiles is passed
            // here too, and the same list is later filled with park files and sent as type 3.
            DeviceMsgHelper.notifyRemoteFileList(allRemoteFiles, remoteFileList, 0, device);
            List<RemoteFile> photoList = new ArrayList<RemoteFile>();
            // Photo loops continue only while the page just parsed has files, so a channel ends
            // after an empty page and not because its end flag was set. For example, with 600 per
            // page and 700 photos, requests go to offsets 0, 600 and 1200 and return 600, 100 and
            // 0, leaving photoOffset at 1200.
            do {
                photoResp = ApiCaller.request(device, AbsApi.Album_Photo_FileList, queryConfig.buildParams(photoOffset));
                remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{photoResp}, 1);
                if (remoteFiles.size() > 0) {
                    photoList.addAll(remoteFiles);
                    photoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                    ThreadUtils.sleep(100L);
                }
                if (videoList.isEmpty() || DeviceMsgHelper.getFileCount(photoResp) < QueryConfig.QUERY_FILE_PAGE_SIZE) {
                    photoEnd = true;
                }
            } while (remoteFiles.size() > 0);
            // Each extra photo channel runs the same loop into the shared photoList, so the single
            // type 1 notification carries every channel together.
            if (hasRearCam) {
                do {
                    photoResp = ApiCaller.request(device, AbsApi.Album_Photo_Rear_FileList, queryConfig.buildParams(rearPhotoOffset));
                    remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{null, photoResp}, 1);
                    if (remoteFiles.size() > 0) {
                        photoList.addAll(remoteFiles);
                        rearPhotoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                        ThreadUtils.sleep(100L);
                    }
                    if (videoList.isEmpty() || DeviceMsgHelper.getFileCount(photoResp) < QueryConfig.QUERY_FILE_PAGE_SIZE) {
                        rearPhotoEnd = true;
                    }
                } while (remoteFiles.size() > 0);
            }
            if (hasMidCam) {
                do {
                    photoResp = ApiCaller.request(device, AbsApi.Album_Photo_Mid_FileList, queryConfig.buildParams(midPhotoOffset));
                    remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{null, null, photoResp}, 1);
                    if (remoteFiles.size() > 0) {
                        photoList.addAll(remoteFiles);
                        midPhotoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                        ThreadUtils.sleep(100L);
                    }
                    if (videoList.isEmpty() || DeviceMsgHelper.getFileCount(photoResp) < QueryConfig.QUERY_FILE_PAGE_SIZE) {
                        midPhotoEnd = true;
                    }
                } while (remoteFiles.size() > 0);
            }
            if (hasOutsideCam) {
                do {
                    photoResp = ApiCaller.request(device, AbsApi.Album_Photo_Outside_FileList, queryConfig.buildParams(outsidePhotoOffset));
                    remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{null, null, null, photoResp}, 1);
                    if (remoteFiles.size() > 0) {
                        photoList.addAll(remoteFiles);
                        outsidePhotoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                        ThreadUtils.sleep(100L);
                    }
                    if (videoList.isEmpty() || DeviceMsgHelper.getFileCount(photoResp) < QueryConfig.QUERY_FILE_PAGE_SIZE) {
                        outsidePhotoEnd = true;
                    }
                } while (remoteFiles.size() > 0);
            }
            // Photos are notified as type 1 with a null first argument, unlike the video call,
            // which passed allRemoteFiles.
            DeviceMsgHelper.notifyRemoteFileList(null, photoList, 1, device);
            List<RemoteFile> eventList = new ArrayList<RemoteFile>();
            // Event loops mirror the photo loops. Each present channel is read until it returns an
            // empty page, and its files are collected into eventList for one type 2 notification.
            do {
                eventResp = ApiCaller.request(device, AbsApi.Album_Event_FileList, queryConfig.buildParams(eventOffset));
                remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{eventResp}, 2);
                if (remoteFiles.size() > 0) {
                    eventList.addAll(remoteFiles);
                    eventOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                    ThreadUtils.sleep(100L);
                }
                if (videoList.isEmpty() || DeviceMsgHelper.getFileCount(eventResp) < QueryConfig.QUERY_FILE_PAGE_SIZE) {
                    eventEnd = true;
                }
            } while (remoteFiles.size() > 0);
            if (hasRearCam) {
                do {
                    eventResp = ApiCaller.request(device, AbsApi.Album_Event_Rear_FileList, queryConfig.buildParams(rearEventOffset));
                    remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{null, eventResp}, 2);
                    if (remoteFiles.size() > 0) {
                        eventList.addAll(remoteFiles);
                        rearEventOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                        ThreadUtils.sleep(100L);
                    }
                    if (videoList.isEmpty() || DeviceMsgHelper.getFileCount(eventResp) < QueryConfig.QUERY_FILE_PAGE_SIZE) {
                        rearEventEnd = true;
                    }
                } while (remoteFiles.size() > 0);
            }
            if (hasMidCam) {
                do {
                    eventResp = ApiCaller.request(device, AbsApi.Album_Event_Mid_FileList, queryConfig.buildParams(midEventOffset));
                    remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{null, null, eventResp}, 2);
                    if (remoteFiles.size() > 0) {
                        eventList.addAll(remoteFiles);
                        midEventOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                        ThreadUtils.sleep(100L);
                    }
                    if (videoList.isEmpty() || DeviceMsgHelper.getFileCount(eventResp) < QueryConfig.QUERY_FILE_PAGE_SIZE) {
                        midEventEnd = true;
                    }
                } while (remoteFiles.size() > 0);
            }
            if (hasOutsideCam) {
                do {
                    eventResp = ApiCaller.request(device, AbsApi.Album_Event_Outside_FileList, queryConfig.buildParams(outsideEventOffset));
                    remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{null, null, null, eventResp}, 2);
                    if (remoteFiles.size() > 0) {
                        eventList.addAll(remoteFiles);
                        outsideEventOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                        ThreadUtils.sleep(100L);
                    }
                    if (videoList.isEmpty() || DeviceMsgHelper.getFileCount(eventResp) < QueryConfig.QUERY_FILE_PAGE_SIZE) {
                        outsideEventEnd = true;
                    }
                } while (remoteFiles.size() > 0);

            }
            DeviceMsgHelper.notifyRemoteFileList(null, eventList, 2, device);
            // Park files from every channel accumulate in allRemoteFiles, the list that
            // accompanied the video notification, and are sent as type 3 at the end.
            do {
                parkResp = ApiCaller.request(device, AbsApi.Album_Park_FileList, queryConfig.buildParams(parkOffset));
                remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{parkResp}, 3);
                if (remoteFiles.size() > 0) {
                    allRemoteFiles.addAll(remoteFiles);
                    parkOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                    ThreadUtils.sleep(100L);
                }
                if (videoList.isEmpty() || DeviceMsgHelper.getFileCount(parkResp) < QueryConfig.QUERY_FILE_PAGE_SIZE) {
                    parkEnd = true;
                }
            } while (remoteFiles.size() > 0);
            if (hasRearCam) {
                do {
                    parkResp = ApiCaller.request(device, AbsApi.Album_Park_Rear_FileList, queryConfig.buildParams(rearParkOffset));
                    remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{null, parkResp}, 3);
                    if (remoteFiles.size() > 0) {
                        allRemoteFiles.addAll(remoteFiles);
                        rearParkOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                        ThreadUtils.sleep(100L);
                    }
                    if (videoList.isEmpty() || DeviceMsgHelper.getFileCount(parkResp) < QueryConfig.QUERY_FILE_PAGE_SIZE) {
                        rearParkEnd = true;
                    }
                } while (remoteFiles.size() > 0);
            }
            if (hasMidCam) {
                do {
                    parkResp = ApiCaller.request(device, AbsApi.Album_Park_Mid_FileList, queryConfig.buildParams(midParkOffset));
                    remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{null, null, parkResp}, 3);
                    if (remoteFiles.size() > 0) {
                        allRemoteFiles.addAll(remoteFiles);
                        midParkOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                        ThreadUtils.sleep(100L);
                    }
                    if (videoList.isEmpty() || DeviceMsgHelper.getFileCount(parkResp) < QueryConfig.QUERY_FILE_PAGE_SIZE) {
                        midParkEnd = true;
                    }
                } while (remoteFiles.size() > 0);
            }
            if (hasOutsideCam) {
                do {
                    parkResp = ApiCaller.request(device, AbsApi.Album_Park_Outside_FileList, queryConfig.buildParams(outsideParkOffset));
                    remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{null, null, null, parkResp}, 3);
                    if (remoteFiles.size() > 0) {
                        allRemoteFiles.addAll(remoteFiles);
                        outsideParkOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                        ThreadUtils.sleep(100L);
                    }
                    if (videoList.isEmpty() || DeviceMsgHelper.getFileCount(parkResp) < QueryConfig.QUERY_FILE_PAGE_SIZE) {
                        outsideParkEnd = true;
                    }
                } while (remoteFiles.size() > 0);
            }
            DeviceMsgHelper.notifyRemoteFileList(null, allRemoteFiles, 3, device);
            return new ApiResponse();
        }
    }

    /**
     * Fetches the listing for legacy devices by requesting every present channel in the same
     * round, 500 ms apart, and parsing the four responses together as one page. Whenever the
     * combined page is non-empty, all four offsets of the type advance together, even for channels
     * that are absent or returned fewer files, so every channel stays on the same page index.
     * Video is always fetched. Photo, event and park are fetched only in the full case and when
     * SocUtils.isSupportedCamera accepts the device.
     */
    public final ApiResponse fetchPagesCombined(Device device, boolean isFetchAll) {
        List<RemoteFile> allRemoteFiles = new ArrayList<RemoteFile>();
        queryConfig.pageSize = QueryConfig.QUERY_FILE_PAGE_SIZE;
        List<RemoteFile> remoteFileList = new ArrayList<RemoteFile>();
        // Absent channels keep null responses, so parseFileList sees null in their slots. A
        // present channel's variable is reassigned in every round, so its slot always holds that
        // round's response.
        ApiResponse videoResp = null;
        ApiResponse rearResp = null;
        ApiResponse midResp = null;
        ApiResponse outsideResp = null;
        List<RemoteFile> remoteFiles;
        int index = 0;
        // In the full case only an empty combined page stops this loop; otherwise it stops after
        // maxPagesPerQuery rounds. With the limit at 2, round one leaves index at 1, and 1 < 2
        // continues; round two leaves index at 2 and the loop ends, even if page two was full.
        do {
            videoResp = ApiCaller.request(device, AbsApi.Album_Video_FileList, queryConfig.buildParams(videoOffset));
            if (hasRearCam) {
                ThreadUtils.sleep(500L);
                rearResp = ApiCaller.request(device, AbsApi.Album_Video_Rear_FileList, queryConfig.buildParams(rearVideoOffset));
            }
            if (hasMidCam) {
                ThreadUtils.sleep(500L);
                midResp = ApiCaller.request(device, AbsApi.Album_Video_Mid_FileList, queryConfig.buildParams(midVideoOffset));
            }
            if (hasOutsideCam) {
                ThreadUtils.sleep(500L);
                outsideResp = ApiCaller.request(device, AbsApi.Album_Video_Outside_FileList, queryConfig.buildParams(outsideVideoOffset));
            }

            // Slots 0 to 3 hold the main, rear, mid and outside responses. Because they are parsed
            // together, one empty combined result ends paging for every channel at once, while any
            // one non-empty channel keeps all of them being requested.
            remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{videoResp, rearResp, midResp, outsideResp}, 0);
            if (remoteFiles.size() > 0) {
                remoteFileList.addAll(remoteFiles);
                videoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                rearVideoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                midVideoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                outsideVideoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                ThreadUtils.sleep(500L);
            }
            index++;
        } while ((isFetchAll || index < maxPagesPerQuery) && remoteFiles.size() > 0);
        DeviceMsgHelper.notifyRemoteFileList(allRemoteFiles, remoteFileList, 0, device);
        // Inside this block isFetchAll is true, so the index checks in the loops below never cut
        // them short, and each loop runs until an empty combined page.
        if (isFetchAll && SocUtils.isSupportedCamera(device)) {
            List<RemoteFile> photoList = new ArrayList<RemoteFile>();
            index = 0;
            do {
                // Photos go through queryPhotoListByCommand, which may rewrite the device's photo
                // command entries before querying. It reads the four photo offsets, and those are
                // advanced here after each non-empty page.
                remoteFiles = queryPhotoListByCommand(device);
                if (remoteFiles.isEmpty() == false) {
                    photoList.addAll(remoteFiles);
                    photoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                    rearPhotoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                    midPhotoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                    outsidePhotoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                    ThreadUtils.sleep(500L);
                }
                index++;
            } while ((isFetchAll || index < maxPagesPerQuery) && remoteFiles.size() > 0);
            DeviceMsgHelper.notifyRemoteFileList(null, photoList, 1, device);

            List<RemoteFile> eventList = new ArrayList<RemoteFile>();
            ApiResponse eventResp;
            ApiResponse rearEventResp = null;
            ApiResponse midEventResp = null;
            ApiResponse outsideEventResp = null;
            index = 0;
            // Each event round requests every present channel's next page, 500 ms apart, and
            // parses them together as type 2. The rear, mid and outside responses stay null for
            // absent channels.
            do {
                eventResp = ApiCaller.request(device, AbsApi.Album_Event_FileList, queryConfig.buildParams(eventOffset));
                if (hasRearCam) {
                    ThreadUtils.sleep(500L);
                    rearEventResp = ApiCaller.request(device, AbsApi.Album_Event_Rear_FileList, queryConfig.buildParams(rearEventOffset));
                }
                if (hasMidCam) {
                    ThreadUtils.sleep(500L);
                    midEventResp = ApiCaller.request(device, AbsApi.Album_Event_Mid_FileList, queryConfig.buildParams(midEventOffset));
                }
                if (hasOutsideCam) {
                    ThreadUtils.sleep(500L);
                    outsideEventResp = ApiCaller.request(device, AbsApi.Album_Event_Outside_FileList, queryConfig.buildParams(outsideEventOffset));
                }
                remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{eventResp, rearEventResp, midEventResp, outsideEventResp}, 2);
                if (remoteFiles.size() > 0) {
                    eventList.addAll(remoteFiles);
                    eventOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                    rearEventOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                    midEventOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                    outsideEventOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                    ThreadUtils.sleep(500L);
                }
                index++;
            } while ((isFetchAll || index < maxPagesPerQuery) && remoteFiles.size() > 0);
            DeviceMsgHelper.notifyRemoteFileList(null, eventList, 2, device);

            ApiResponse parkEventResp;
            ApiResponse rearParkEventResp = null;
            ApiResponse midParkEventResp = null;
            ApiResponse outsideParkEventResp = null;
            index = 0;
            // Park rounds do the same for type 3, adding into allRemoteFiles, which is sent once
            // as the type 3 list.
            do {
                parkEventResp = ApiCaller.request(device, AbsApi.Album_Park_FileList, queryConfig.buildParams(parkOffset));
                if (hasRearCam) {
                    ThreadUtils.sleep(500L);
                    rearParkEventResp = ApiCaller.request(device, AbsApi.Album_Park_Rear_FileList, queryConfig.buildParams(rearParkOffset));
                }
                if (hasMidCam) {
                    ThreadUtils.sleep(500L);
                    midParkEventResp = ApiCaller.request(device, AbsApi.Album_Park_Mid_FileList, queryConfig.buildParams(midParkOffset));
                }
                if (hasOutsideCam) {
                    ThreadUtils.sleep(500L);
                    outsideParkEventResp = ApiCaller.request(device, AbsApi.Album_Park_Outside_FileList, queryConfig.buildParams(outsideParkOffset));
                }
                remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{parkEventResp, rearParkEventResp, midParkEventResp, outsideParkEventResp}, 3);
                if (remoteFiles.size() > 0) {
                    allRemoteFiles.addAll(remoteFiles);
                    parkOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                    rearParkOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                    midParkOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                    outsideParkOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                    ThreadUtils.sleep(500L);
                }
                index++;
            } while ((isFetchAll || index < maxPagesPerQuery) && remoteFiles.size() > 0);
            DeviceMsgHelper.notifyRemoteFileList(null, allRemoteFiles, 3, device);

            return new ApiResponse();
        }
        // This is reached in the limited case or for an unsupported device. Only video was
        // fetched, and the empty allRemoteFiles is still notified as type 3.
        DeviceMsgHelper.notifyRemoteFileList(null, allRemoteFiles, 3, device);
        return new ApiResponse();
    }

    /**
     * Serves one page of the given type for non-legacy devices. It walks the channels in the order
     * main, rear, mid, outside and reads the first one that is present and whose end flag is
     * clear. A non-empty page advances that channel's offset and sets its end flag when the
     * reported count is below the page size. An empty page marks the channel ended and retries
     * through getFileList; each retry sets one more flag, so a call makes at most three retries.
     * Once every channel has ended, or for a type outside 0 to 3, the result is an empty list.
     */
    public final synchronized List<RemoteFile> nextPageOfType(Device device, int type) {
        ApiResponse response = null;
        List<RemoteFile> remoteFiles = new ArrayList<RemoteFile>();
        if (type == 0) {
            if (!videoEnd) {
                response = ApiCaller.request(device, AbsApi.Album_Video_FileList, queryConfig.buildParams(videoOffset));
                remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{response}, 0);

                if (remoteFiles.size() > 0) {
                    // With a page size of 600, a main page of 600 files keeps videoEnd false (600
                    // < 600 fails) and moves videoOffset to 600. The next call, at 600, gets 250
                    // files, sets videoEnd and moves videoOffset to 1200. The call after that
                    // reads the rear channel, if there is one.
                    videoEnd = DeviceMsgHelper.getFileCount(response) < QueryConfig.QUERY_FILE_PAGE_SIZE;
                    videoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                } else {
                    // The recursive call tries the next channel, so the caller does not get an
                    // empty list while a later channel may still have files.
                    videoEnd = true;
                    return getFileList(device, type);
                }
            } else if (hasRearCam && !rearVideoEnd) {
                response = ApiCaller.request(device, AbsApi.Album_Video_Rear_FileList, queryConfig.buildParams(rearVideoOffset));
                remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{null, response}, 0);

                if (remoteFiles.size() > 0) {
                    rearVideoEnd = DeviceMsgHelper.getFileCount(response) < QueryConfig.QUERY_FILE_PAGE_SIZE;
                    rearVideoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                } else {
                    rearVideoEnd = true;
                    return getFileList(device, type);
                }
            } else if (hasMidCam && !midVideoEnd) {
                response = ApiCaller.request(device, AbsApi.Album_Video_Mid_FileList, queryConfig.buildParams(midVideoOffset));
                remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{null, null, response}, 0);

                if (remoteFiles.size() > 0) {
                    midVideoEnd = DeviceMsgHelper.getFileCount(response) < QueryConfig.QUERY_FILE_PAGE_SIZE;
                    midVideoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                } else {
                    midVideoEnd = true;
                    return getFileList(device, type);
                }
            } else if (hasOutsideCam && !this.outsideVideoEnd) {
                response = ApiCaller.request(device, AbsApi.Album_Video_Outside_FileList, queryConfig.buildParams(outsideVideoOffset));
                remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{null, null, null, response}, 0);

                if (remoteFiles.size() > 0) {
                    this.outsideVideoEnd = DeviceMsgHelper.getFileCount(response) < QueryConfig.QUERY_FILE_PAGE_SIZE;
                    outsideVideoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                } else {
                    // The outside channel is the last one, so an empty page here only ends it, and
                    // the empty list is returned with no further retry.
                    this.outsideVideoEnd = true;
                }

            }
        } else if (type == 1) {
            // The photo, event and park branches repeat the video pattern with their own offsets
            // and flags, parsing as types 1, 2 and 3.
            if (!photoEnd) {
                response = ApiCaller.request(device, AbsApi.Album_Photo_FileList, queryConfig.buildParams(photoOffset));
                remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{response}, 1);

                if (remoteFiles.size() > 0) {
                    photoEnd = DeviceMsgHelper.getFileCount(response) < QueryConfig.QUERY_FILE_PAGE_SIZE;
                    photoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                } else {
                    photoEnd = true;
                    return getFileList(device, type);
                }

            } else if (hasRearCam && !rearPhotoEnd) {
                response = ApiCaller.request(device, AbsApi.Album_Photo_Rear_FileList, queryConfig.buildParams(rearPhotoOffset));
                remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{null, response}, 1);

                if (remoteFiles.size() > 0) {
                    rearPhotoEnd = DeviceMsgHelper.getFileCount(response) < QueryConfig.QUERY_FILE_PAGE_SIZE;
                    rearPhotoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                } else {
                    rearPhotoEnd = true;
                    return getFileList(device, type);
                }
            } else if (hasMidCam && !midPhotoEnd) {
                response = ApiCaller.request(device, AbsApi.Album_Photo_Mid_FileList, queryConfig.buildParams(midPhotoOffset));
                remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{null, null, response}, 1);

                if (remoteFiles.size() > 0) {
                    midPhotoEnd = DeviceMsgHelper.getFileCount(response) < QueryConfig.QUERY_FILE_PAGE_SIZE;
                    midPhotoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                } else {
                    midPhotoEnd = true;
                    return getFileList(device, type);
                }
            } else if (hasOutsideCam && !this.outsidePhotoEnd) {
                response = ApiCaller.request(device, AbsApi.Album_Photo_Outside_FileList, queryConfig.buildParams(outsidePhotoOffset));
                remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{null, null, null, response}, 1);

                if (remoteFiles.size() > 0) {
                    this.outsidePhotoEnd = DeviceMsgHelper.getFileCount(response) < QueryConfig.QUERY_FILE_PAGE_SIZE;
                    outsidePhotoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                } else {
                    this.outsidePhotoEnd = true;
                }

            }
        } else if (type == 2) {
            if (!eventEnd) {
                response = ApiCaller.request(device, AbsApi.Album_Event_FileList, queryConfig.buildParams(eventOffset));
                remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{response}, 2);

                if (remoteFiles.size() > 0) {
                    eventEnd = DeviceMsgHelper.getFileCount(response) < QueryConfig.QUERY_FILE_PAGE_SIZE;
                    eventOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                } else {
                    eventEnd = true;
                    return getFileList(device, type);
                }
            } else if (hasRearCam && !rearEventEnd) {
                response = ApiCaller.request(device, AbsApi.Album_Event_Rear_FileList, queryConfig.buildParams(rearEventOffset));
                remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{null, response}, 2);

                if (remoteFiles.size() > 0) {
                    rearEventEnd = DeviceMsgHelper.getFileCount(response) < QueryConfig.QUERY_FILE_PAGE_SIZE;
                    rearEventOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                } else {
                    rearEventEnd = true;
                    return getFileList(device, type);
                }
            } else if (hasMidCam && !midEventEnd) {
                response = ApiCaller.request(device, AbsApi.Album_Event_Mid_FileList, queryConfig.buildParams(midEventOffset));
                remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{null, null, response}, 2);

                if (remoteFiles.size() > 0) {
                    midEventEnd = DeviceMsgHelper.getFileCount(response) < QueryConfig.QUERY_FILE_PAGE_SIZE;
                    midEventOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                } else {
                    midEventEnd = true;
                    return getFileList(device, type);
                }
            } else if (hasOutsideCam && !this.outsideEventEnd) {
                response = ApiCaller.request(device, AbsApi.Album_Event_Outside_FileList, queryConfig.buildParams(outsideEventOffset));
                remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{null, null, null, response}, 2);

                if (remoteFiles.size() > 0) {
                    this.outsideEventEnd = DeviceMsgHelper.getFileCount(response) < QueryConfig.QUERY_FILE_PAGE_SIZE;
                    outsideEventOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                } else {
                    this.outsideEventEnd = true;
                }

            }
        } else if (type == 3) {
            if (!parkEnd) {
                response = ApiCaller.request(device, AbsApi.Album_Park_FileList, queryConfig.buildParams(parkOffset));
                remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{response}, 3);

                if (remoteFiles.size() > 0) {
                    parkEnd = DeviceMsgHelper.getFileCount(response) < QueryConfig.QUERY_FILE_PAGE_SIZE;
                    parkOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                } else {
                    parkEnd = true;
                    return getFileList(device, type);
                }
            } else if (hasRearCam && !rearParkEnd) {
                response = ApiCaller.request(device, AbsApi.Album_Park_Rear_FileList, queryConfig.buildParams(rearParkOffset));
                remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{null, response}, 3);

                if (remoteFiles.size() > 0) {
                    rearParkEnd = DeviceMsgHelper.getFileCount(response) < QueryConfig.QUERY_FILE_PAGE_SIZE;
                    rearParkOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                } else {
                    rearParkEnd = true;
                    return getFileList(device, type);
                }
            } else if (hasMidCam && !midParkEnd) {
                response = ApiCaller.request(device, AbsApi.Album_Park_Mid_FileList, queryConfig.buildParams(midParkOffset));
                remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{null, null, response}, 3);

                if (remoteFiles.size() > 0) {
                    midParkEnd = DeviceMsgHelper.getFileCount(response) < QueryConfig.QUERY_FILE_PAGE_SIZE;
                    midParkOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                } else {
                    midParkEnd = true;
                    return getFileList(device, type);
                }
            } else if (hasOutsideCam && !this.outsideParkEnd) {
                response = ApiCaller.request(device, AbsApi.Album_Park_Outside_FileList, queryConfig.buildParams(outsideParkOffset));
                remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{null, null, null, response}, 3);

                if (remoteFiles.size() > 0) {
                    this.outsideParkEnd = DeviceMsgHelper.getFileCount(response) < QueryConfig.QUERY_FILE_PAGE_SIZE;
                    outsideParkOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                } else {
                    this.outsideParkEnd = true;
                }
            }

        }
        return remoteFiles;
    }

    /**
     * Serves one combined page of the given type for legacy devices, pausing 500 ms before each
     * request to a present channel and parsing the responses together. It reads no end flags and
     * always requests at the current offsets. When the combined page is empty the offsets stay
     * put, so the next call repeats the same requests and again returns an empty list. A non-empty
     * page moves all four offsets of the type forward by the page size. For a type outside 0 to 3
     * it returns null, not an empty list.
     */
    public final synchronized List<RemoteFile> fetchPageOfType(Device device, int type) {
        List<RemoteFile> remoteFiles = null;
        if (type == 0) {
            ThreadUtils.sleep(500L);
            ApiResponse videoResp = ApiCaller.request(device, AbsApi.Album_Video_FileList, queryConfig.buildParams(videoOffset));
            ApiResponse rearResp = null;
            if (hasRearCam) {
                ThreadUtils.sleep(500L);
                rearResp = ApiCaller.request(device, AbsApi.Album_Video_Rear_FileList, queryConfig.buildParams(rearVideoOffset));
            }
            ApiResponse midResp = null;
            if (hasMidCam) {
                ThreadUtils.sleep(500L);
                midResp = ApiCaller.request(device, AbsApi.Album_Video_Mid_FileList, queryConfig.buildParams(midVideoOffset));
            }
            ApiResponse outSideResp = null;
            if (hasOutsideCam) {
                ThreadUtils.sleep(500L);
                outSideResp = ApiCaller.request(device, AbsApi.Album_Video_Outside_FileList, queryConfig.buildParams(outsideVideoOffset));
            }
            remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{videoResp, rearResp, midResp, outSideResp}, 0);
            // The null check guards only the offset step; the list is returned as parsed either
            // way.
            if (remoteFiles != null && remoteFiles.size() > 0) {
                videoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                rearVideoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                midVideoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                outsideVideoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
            }
        } else if (type == 1) {
            ThreadUtils.sleep(500L);
            // Photos use the command-selecting query, which requests every present channel itself.
            // Its result is annotated non-null, so the check here is only for emptiness.
            remoteFiles = queryPhotoListByCommand(device);
            if (!remoteFiles.isEmpty()) {
                photoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                rearPhotoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                midPhotoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                outsidePhotoOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
            }
        } else if (type == 2) {
            ThreadUtils.sleep(500L);
            ApiResponse eventResp = ApiCaller.request(device, AbsApi.Album_Event_FileList, queryConfig.buildParams(eventOffset));
            ApiResponse rearEventResp = null;
            if (hasRearCam) {
                ThreadUtils.sleep(500L);
                rearEventResp = ApiCaller.request(device, AbsApi.Album_Event_Rear_FileList, queryConfig.buildParams(rearEventOffset));
            }

            ApiResponse midEventResp = null;
            if (hasMidCam) {
                ThreadUtils.sleep(500L);
                midEventResp = ApiCaller.request(device, AbsApi.Album_Event_Mid_FileList, queryConfig.buildParams(midEventOffset));
            }

            ApiResponse outSideEventResp = null;
            if (hasOutsideCam) {
                ThreadUtils.sleep(500L);
                outSideEventResp = ApiCaller.request(device, AbsApi.Album_Event_Outside_FileList, queryConfig.buildParams(outsideEventOffset));
            }
            remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{eventResp, rearEventResp, midEventResp, outSideEventResp}, 2);
            if (remoteFiles != null && remoteFiles.size() > 0) {
                eventOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                rearEventOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                midEventOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                outsideEventOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
            }
        } else if (type == 3) {
            ThreadUtils.sleep(500L);
            ApiResponse parkResp = ApiCaller.request(device, AbsApi.Album_Park_FileList, queryConfig.buildParams(parkOffset));
            ApiResponse rearParkResp = null;
            if (hasRearCam) {
                ThreadUtils.sleep(500L);
                rearParkResp = ApiCaller.request(device, AbsApi.Album_Park_Rear_FileList, queryConfig.buildParams(rearParkOffset));
            }

            ApiResponse midParkResp = null;
            if (hasMidCam) {
                ThreadUtils.sleep(500L);
                midParkResp = ApiCaller.request(device, AbsApi.Album_Park_Mid_FileList, queryConfig.buildParams(midParkOffset));
            }

            ApiResponse outsideParkResp = null;
            if (hasOutsideCam) {
                ThreadUtils.sleep(500L);
                outsideParkResp = ApiCaller.request(device, AbsApi.Album_Park_Outside_FileList, queryConfig.buildParams(outsideParkOffset));
            }
            remoteFiles = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{parkResp, rearParkResp, midParkResp, outsideParkResp}, 3);
            if (remoteFiles != null && remoteFiles.size() > 0) {
                parkOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                rearParkOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                midParkOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
                outsideParkOffset += QueryConfig.QUERY_FILE_PAGE_SIZE;
            }
        }
        return remoteFiles;
    }

    /**
     * Selects the combined-request paths. It returns true when the app runs in one of three
     * specific modes, or when the device brand matches one specific name ignoring case, and false
     * otherwise. fetchFileList and getFileList both consult it, so a listing and its follow-up
     * pages take the same path as long as the mode and brand stay the same.
     */
    public final boolean isLegacyDevice(Device device) {
        if (OemUtils.isAppMode(AppMode.mufuvideo, AppMode.gomotoplus, AppMode.gomoto)) {
            return true;
        }
        // Calling equalsIgnoreCase on the literal means a null brand gives false rather than
        // throwing.
        if ("PAPAGO".equalsIgnoreCase(device.brand)) {
            return true;
        }
        return false;
    }

    /**
     * Requests one photo page at the current photo offsets from the main channel and from each
     * present extra channel, 500 ms between requests, and parses them together as type 1. It moves
     * no offset; its callers advance the photo offsets after a non-empty result.
     */
    @NonNull
    public final List<RemoteFile> queryPhotoList(Device device) {
        List<RemoteFile> photoList;
        ApiResponse photoResp = ApiCaller.request(device, AbsApi.Album_Photo_FileList, queryConfig.buildParams(photoOffset));
        ApiResponse rearPhotoResp = null;
        if (hasRearCam) {
            ThreadUtils.sleep(500L);
            rearPhotoResp = ApiCaller.request(device, AbsApi.Album_Photo_Rear_FileList, queryConfig.buildParams(rearPhotoOffset));
        }

        ApiResponse midPhotoResp = null;
        if (hasMidCam) {
            ThreadUtils.sleep(500L);
            midPhotoResp = ApiCaller.request(device, AbsApi.Album_Photo_Mid_FileList, queryConfig.buildParams(midPhotoOffset));
        }

        ApiResponse outsidePhotoResp = null;
        if (hasOutsideCam) {
            ThreadUtils.sleep(500L);
            outsidePhotoResp = ApiCaller.request(device, AbsApi.Album_Photo_Outside_FileList, queryConfig.buildParams(outsidePhotoOffset));
        }
        photoList = DeviceMsgHelper.parseFileList(device, new ApiResponse[]{photoResp, rearPhotoResp, midPhotoResp, outsidePhotoResp}, 1);
        return photoList;
    }

    /**
     * On one particular platform, this picks the command used by the four photo list APIs. It does
     * so by replacing their entries, keyed by API name, in the map from device.cmdMap.getMap(),
     * and then calls queryPhotoList. Other platforms query with the entries as they stand.
     * device.params.isSupportPhotoCommQuery caches the choice: null means untested, true selects
     * the Photo property and false the Picture property.
     */
    @NonNull
    public final List<RemoteFile> queryPhotoListByCommand(Device device) {
        if (OemUtils.isPlatformIn(device, "OULI")) {
            Map<String, CommandEntry> map = device.cmdMap.getMap();
            Boolean isSupportPhotoCommQuery = device.params.isSupportPhotoCommQuery;
            // When nothing is cached yet, up to two full photo queries are made in this call.
            // Their outcome decides what later calls use.
            if (isSupportPhotoCommQuery == null) {
                // unknown yet: try the "Picture" property first, then "Photo"
                map.put(AbsApi.Album_Photo_FileList.name(), new CommandEntry("dir&property=Picture&format=all"));
                map.put(AbsApi.Album_Photo_Rear_FileList.name(), new CommandEntry("reardir&property=Picture&format=all"));
                map.put(AbsApi.Album_Photo_Mid_FileList.name(), new CommandEntry("middir&property=Picture&format=all"));
                map.put(AbsApi.Album_Photo_Outside_FileList.name(), new CommandEntry("outsidedir&property=Picture&format=all"));
                List<RemoteFile> remoteFileList = queryPhotoList(device);
                // A non-empty Picture result caches false and is returned at once, so later calls
                // go straight to the Picture entries.
                if (!remoteFileList.isEmpty()) {
                    device.params.isSupportPhotoCommQuery = false;
                    return remoteFileList;
                }
                map.put(AbsApi.Album_Photo_FileList.name(), new CommandEntry("dir&property=Photo&format=all"));
                map.put(AbsApi.Album_Photo_Rear_FileList.name(), new CommandEntry("reardir&property=Photo&format=all"));
                map.put(AbsApi.Album_Photo_Mid_FileList.name(), new CommandEntry("middir&property=Photo&format=all"));
                map.put(AbsApi.Album_Photo_Outside_FileList.name(), new CommandEntry("outsidedir&property=Photo&format=all"));
                remoteFileList = queryPhotoList(device);
                // Only a non-empty Photo result is cached as true. When both properties yield
                // nothing, the cache stays null, the empty result is returned, and the next call
                // probes both again.
                if (!remoteFileList.isEmpty()) {
                    device.params.isSupportPhotoCommQuery = true;
                }
                return remoteFileList;
            } else if (isSupportPhotoCommQuery) {
                map.put(AbsApi.Album_Photo_FileList.name(), new CommandEntry("dir&property=Photo&format=all"));
                map.put(AbsApi.Album_Photo_Rear_FileList.name(), new CommandEntry("reardir&property=Photo&format=all"));
                map.put(AbsApi.Album_Photo_Mid_FileList.name(), new CommandEntry("middir&property=Photo&format=all"));
                map.put(AbsApi.Album_Photo_Outside_FileList.name(), new CommandEntry("outsidedir&property=Photo&format=all"));
            } else {
                map.put(AbsApi.Album_Photo_FileList.name(), new CommandEntry("dir&property=Picture&format=all"));
                map.put(AbsApi.Album_Photo_Rear_FileList.name(), new CommandEntry("reardir&property=Picture&format=all"));
                map.put(AbsApi.Album_Photo_Mid_FileList.name(), new CommandEntry("middir&property=Picture&format=all"));
                map.put(AbsApi.Album_Photo_Outside_FileList.name(), new CommandEntry("outsidedir&property=Picture&format=all"));
            }
        }
        // This is reached for other platforms and for both cached cases, and the query uses the
        // photo offsets as they stand.
        return queryPhotoList(device);
    }
}
