/*
 * Base class for request callbacks: it parses the raw response into a BaseResultBean of the
 * subclass's entry type. It then calls onSuccess when respCode is 1 and onFailure otherwise. The
 * entry class is fixed in the constructor, and the optional context is used only by the default
 * onFailure toast.
 */
package com.privovia.workersign.utils.httputils;

import android.content.Context;
import android.widget.Toast;

import com.privovia.workersign.utils.gsonutils.BaseEntryBean;
import com.privovia.workersign.utils.gsonutils.BaseResultBean;
import com.privovia.workersign.utils.gsonutils.BaseResultGsonHelper;

/**
 * 请求回调函数
 */
public abstract class HttpCallback<T extends BaseEntryBean> {

	private Context mContext;
	private Class<T> mClass;

	public abstract void onSuccess(T object);

	public HttpCallback(Class<T> clazz) {
		this.mClass = clazz;
	}

	public void setmContext(Context context) {
		// Keeps the application context rather than the caller's context.
		this.mContext = context.getApplicationContext();
	}

	/**
	 * 解析返回的数据
	 * 
	 * @param result
	 */
	public void onResolve(String result) {
		BaseResultBean<T> resultBean = BaseResultGsonHelper.fromResultObject(
				result, mClass);
		// When parsing yields null, neither onSuccess nor onFailure runs.
		if (resultBean != null) {
			// respCode 为 1 表示请求成功
			if (resultBean.respCode == 1) {
				onSuccess(resultBean.entry);

			} else {
				onFailure(resultBean.respCode, resultBean.entry.respMsg, result);
			}
		}

	}

	/**
	 * 访问接口失败
	 * 
	 * @param errorCode
	 *            失败的状态码
	 * @param message
	 *            失败的提示文字描述信息
	 * @param result
	 *            服务器端返回的原始数据
	 */
	protected void onFailure(int errorCode, String message, String result) {
		if (mContext != null) {
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}
	}
}
