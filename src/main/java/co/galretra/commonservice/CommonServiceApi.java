/*
 * Sends JSON requests to the common service endpoint off the main thread and reports the outcome
 * to a ServiceListener. A public call such as checkVersion picks an action code and a request
 * entity and hands them to sendRequest, which wraps them in a Task and runs that Task on an
 * AsyncTask. The background step builds a ServiceRequest, posts it with HttpUtil to
 * BuildConfig.SERVICE_URL and parses the reply into the Task. The main-thread step maps the
 * response code to an ErrorCode and calls the listener. Every failure path ends as a response
 * carrying a code, so delivery always has one to map.
 */
package co.galretra.commonservice;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import co.galretra.commonservice.entity.BaseServiceEntity;
import co.galretra.commonservice.entity.Device;
import co.galretra.commonservice.entity.Version;
import co.galretra.commonservice.utils.HttpUtil;
import co.galretra.commonservice.utils.json.JsonUtil;

import com.galretra.sixcompetition.BuildConfig;

import java.lang.ref.WeakReference;
import java.net.URL;

/** 通用服务 */
public class CommonServiceApi {
    static WeakReference<Device> cachedDevice = new WeakReference<>(null);

    /** 版本检查接口 */
    public static void checkVersion(Context context, String channelId, int protocolVersion,
        ServiceListener<Version> listener) {
        // Serializes an empty Version as the request data; the reply's data field is parsed into
        // whatever type the listener declares.
        sendRequest(context, 1000101, channelId, protocolVersion, new Version(), listener);
    }

    private static <T> void sendRequest(Context context, final int action, final String channelId,
        final int protocolVersion, final BaseServiceEntity entity, final ServiceListener<T> listener) {
        // Each call creates a fresh AsyncTask, and the Task object is the only state passed from
        // the background step to the main-thread step.
        new AsyncTask<Task, Integer, Task<T>>() {
            @Override protected Task<T> doInBackground(Task... tasks) {
                return request(tasks);
            }

            // Runs on the main thread after doInBackground returns, so listener callbacks can
            // touch the UI.
            @Override protected void onPostExecute(Task task) {
                deliver(task);
            }

            protected Task<T> request(Task... tasks) {
                Task<T> task = tasks[0];
                task.buildRequest();
                try {
                    String requestJson = JsonUtil.toJson(task.request);
                    // An empty reply leaves response null, which the finally block turns into
                    // SERVER_ERROR (800).
                    String responseJson = HttpUtil.post(new URL(BuildConfig.SERVICE_URL), requestJson);
                    if (!TextUtils.isEmpty(responseJson)) {
                        task.response = JsonUtil.fromJson(responseJson, ServiceResponse.class);
                        // code is an Integer, so a reply without a code throws on unboxing here
                        // and falls into the catch. result is filled only for code 0 with
                        // non-empty data; otherwise it stays null.
                        if (task.response.code == ErrorCode.SUCCESS.code && !TextUtils.isEmpty(task.response.data)) {
                            task.result = JsonUtil.fromJson(task.response.data, task.listener.type);
                        }
                    }
                } catch (Exception e) {
                    // 响应缺少code或数据解析失败
                    task.response = null;
                } finally {
                    // 无有效响应时按服务器错误处理
                    if (task.response == null) {
                        task.response = new ServiceResponse();
                        task.response.code = ErrorCode.SERVER_ERROR.code;
                    }
                }
                return task;
            }

            protected void deliver(Task<T> task) {
                // response is never null here because request always fills it. A code that is not
                // listed maps to UNKOWN, so 123 becomes UNKOWN (10099).
                ErrorCode errorCode = ErrorCode.fromCode(task.response.code);
                if (errorCode == ErrorCode.SUCCESS) {
                    task.listener.onSuccess(task.context, task.result);
                } else {
                    task.listener.onError(task.context, errorCode);
                }
                // onComplete follows onSuccess or onError on every path and gets the same
                // ErrorCode.
                task.listener.onComplete(task.context, errorCode);
            }
        }.execute(new Task<>(context, action, channelId, protocolVersion, entity, listener));
    }

    /**
     * Carries the call's inputs into the background step and carries the request, response and
     * parsed result back out; there is one instance per call.
     */
    private static class Task<T> {
        private Context context;
        private int action;
        private String channelId;
        private BaseServiceEntity entity;
        private int protocolVersion;
        private ServiceListener<T> listener;

        private ServiceRequest request;
        private ServiceResponse response;
        private T result;

        private Task(Context context, int action, String channelId, int protocolVersion, BaseServiceEntity entity,
            ServiceListener<T> listener) {
            this.action = action;
            this.channelId = channelId;
            this.entity = entity;
            this.protocolVersion = protocolVersion;
            this.listener = listener;

            // Only the application context is kept, so the task holds no reference to a caller's
            // Activity; a null context stays null.
            if (context != null) {
                this.context = context.getApplicationContext();
            }
        }

        /**
         * Called in the background step before the HTTP post; ServiceRequest reads the package
         * name from context here.
         */
        private void buildRequest() {
            request = new ServiceRequest(context, action, channelId, entity, protocolVersion);
        }
    }
}
