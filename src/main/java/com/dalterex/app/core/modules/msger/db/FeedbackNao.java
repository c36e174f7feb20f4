package com.dalterex.app.core.modules.msger.db;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.msger.model.Feedback;
import com.dalterex.app.core.modules.msger.model.IssueType;
import com.dalterex.app.core.modules.msger.model.IssueTypeList;

import org.json.JSONObject;

import java.util.List;

import api.ApiUrls;
import api.RemoteFileHelper;
import app.bytes.Logger;
import app.transport.http.HttpRequest;

/**
 * Feedback on the app's server (ApiUrls.SERVER): the issue types offered and the sending of a
 * feedback.
 */
public class FeedbackNao {
    private static final String TAG = "FeedbackNao";

    /** POST {model, lang}; answers {"data":[{id, des} ...]} */
    public static final String PATH_FEEDBACK_TYPES = "/feedback/types";
    /** POST the feedback with the app's model and version; 200 when stored */
    public static final String PATH_FEEDBACK_ADD = "/feedback/add";

    private volatile IssueTypeList feedbackTypes;

    public FeedbackNao() {
    }

    /**
     * The issue types: with refresh, asked of the server (on a worker thread) and kept; without,
     * the ones kept from the last successful request, or null when there are none yet.
     */
    public IssueTypeList getFeedbackTypes(boolean refresh) {
        if (!refresh) {
            return feedbackTypes;
        }
        String url = ApiUrls.SERVER + PATH_FEEDBACK_TYPES;
        try {
            JSONObject param = new JSONObject();
            param.put("model", DalterexSDK.appMode.getModel());
            param.put("lang", ConfigMgr.appInfo.curLocale == null ? "" : ConfigMgr.appInfo.curLocale.toString());

            HttpRequest httpRequest = HttpRequest.create(url);
            httpRequest.setContentType("application/json");
            httpRequest.send(param.toString());
            int rsp = httpRequest.code();
            String rbody = httpRequest.body();
            Logger.warn(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param, rsp, rbody));
            RemoteFileHelper response = RemoteFileHelper.parse(rsp, rbody, IssueType.class);
            if (response.code == 200) {
                IssueTypeList list = new IssueTypeList();
                list.data = (List<IssueType>) response.data;
                feedbackTypes = list;
            }
        } catch (Exception err) {
            Logger.error(TAG, err);
        }
        return feedbackTypes;
    }

    /**
     * Sends the feedback; true when the server took it. Network work: not on the main thread.
     */
    public boolean addFeedback(Feedback feedback) {
        String url = ApiUrls.SERVER + PATH_FEEDBACK_ADD;
        try {
            JSONObject param = new JSONObject();
            param.put("type", feedback.type);
            param.put("catalog", feedback.catalog);
            param.put("imei", feedback.imei);
            param.put("content", feedback.content);
            param.put("contactType", feedback.contactType);
            param.put("contact", feedback.contact);
            param.put("model", DalterexSDK.appMode.getModel());
            param.put("version", ConfigMgr.appInfo.appVersion);

            HttpRequest httpRequest = HttpRequest.create(url);
            httpRequest.setContentType("application/json");
            httpRequest.send(param.toString());
            int rsp = httpRequest.code();
            Logger.warn(TAG, String.format("url:%s|rsp:%s", url, rsp));
            return rsp == 200;
        } catch (Exception err) {
            Logger.error(TAG, err);
        }
        return false;
    }
}
