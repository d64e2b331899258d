/*
 * Abstract result callback that captures its concrete T at construction, so result data can be
 * parsed into that type.
 */
package co.galretra.commonservice;

import android.content.Context;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** 通用服务回调，type为结果数据的类型，取自子类声明的泛型参数 */
public abstract class ServiceListener<T> {
    public Type type;

    public ServiceListener() {
        // Needs a direct subclass with a concrete argument, e.g. new
        // ServiceListener<UserBean>(){...} yields UserBean; a raw subclass makes the cast throw.
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public abstract void onSuccess(Context context, T data);

    public abstract void onError(Context context, ErrorCode errorCode);

    public abstract void onFailure(Context context, ErrorCode errorCode);

    /** 请求结束后调用，默认不处理 */
    public void onComplete(Context context, ErrorCode errorCode) {
    }
}
