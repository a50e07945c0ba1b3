/*
 * Sends the SDK's JSON requests to its server, parses the replies, and runs the APK self-update
 * download and install. Most endpoint methods pass a body to doRequest, set the shared static flag
 * DialogUtil.lastRequestFailed from whether text came back, then parse that text into a JSONObject
 * and hand it to a ResultCode method. doRequest adds device and game fields from addCommonParam to
 * the body, except for the guest id and route URLs, and posts it with a token header once logged
 * in. It returns the reply text, a "responseCode=N" string, or null. downloadAPK runs a download
 * task whose callbacks update one reused progress dialog, write channel info into the finished
 * file, and start the system installer or fall back to the browser.
 */
package com.game.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.game.sdk.SDKAppService;
import com.game.sdk.bean.BaseBean;
import com.game.sdk.bean.BuffInfo;
import com.game.sdk.bean.ForgetPasswdBean;
import com.game.sdk.domain.PushBean;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.provider.GameFileProvider;
import com.game.sdk.ui.asyTask.HttpDownloadAsyncTask;
import com.game.sdk.ui.dialog.ShowDowningDialog;
import com.game.sdk.util.v2.SignV2Utils;
import com.game.sdk.util.zip.ZipChannelKit;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance; the only instance state is the lazily
 * built progress dialog.
 */
public class GetDataImpl {
	private static final String TAG = "-----GetDataImpl-----";
	/**
	 * Static, so it is shared by every caller; it holds the context from the first call that
	 * supplied one.
	 */
	private static Context ctx;
	private static GetDataImpl instance;
	private static final String LOG_DIVIDER = "============================";

	/**
	 * Built on the first progress update and reused by later downloads; hidedownloadProgress
	 * dismisses it but keeps the object.
	 */
	ShowDowningDialog downloadProgress;

	/**
	 * The first call creates the instance. Later calls return the same object and ignore their
	 * context unless ctx is still null.
	 */
	public static GetDataImpl getInstance(Context context) {

		if (instance == null) {
			instance = new GetDataImpl(context);

		}
		if (ctx == null) {
			ctx = context;
		}
		return instance;
	}

	private GetDataImpl(Context context) {
		ctx = context;
	}



	/**
	 * Unlike the endpoints below, a parse failure returns null without setting lastRequestFailed.
	 * So a "responseCode=500" reply leaves the flag false even though null is returned.
	 */
	public ForgetPasswdBean ForGetPas(String jsonStr) {

	    String response = doRequest(Constants.PWDCHECKACC(), jsonStr);

		// doRequest gives null only when it threw or got no input stream; a non-200 status arrives
		// here as text.
		if (response == null) {
			DialogUtil.lastRequestFailed = true;
			return null;
		} else {
			DialogUtil.lastRequestFailed = false;
		}

		JSONObject json;
		ResultCode resultCode = new ResultCode();
		try {

			// A non-200 reply such as "responseCode=404" is not JSON, so it ends up in the catch
			// below.
			json = new JSONObject(response);
			return resultCode.ForGetJson(json);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return null;

	}

	/**
	 * Same pattern as the endpoint methods that follow: null from doRequest or an unparsable reply
	 * both set lastRequestFailed to true and return null. Otherwise the ResultCode filled in by
	 * the matching method is returned.
	 */
	public ResultCode getMobileSms(String jsonStr) {
        LogUtil.getInstance(TAG).d(Constants.GETVERTIFY());

        String response = doRequest(Constants.GETVERTIFY(), jsonStr);

        if (response == null) {
            DialogUtil.lastRequestFailed = true;
            return null;
        } else {
            DialogUtil.lastRequestFailed = false;
        }

        JSONObject json;
        ResultCode result = new ResultCode();

        try {
            // A non-200 reply first clears the flag above, then fails to parse here and sets it
            // back to true. For example "responseCode=502" ends with the flag true and a null
            // result.
            json = new JSONObject(response);
            result.getMobileSms(json);

        } catch (JSONException e1) {
            e1.printStackTrace();
            DialogUtil.lastRequestFailed = true;
            return null;
        }
        return result;
    }


	public ResultCode getPwdSms(String jsonStr) {
		LogUtil.getInstance(TAG).d(Constants.GETPWDVERTIFY());

		String response = doRequest(Constants.GETPWDVERTIFY(), jsonStr);

		if (response == null) {
			DialogUtil.lastRequestFailed = true;
			return null;
		} else {
			DialogUtil.lastRequestFailed = false;
		}

		JSONObject json;
		ResultCode result = new ResultCode();

		try {
			json = new JSONObject(response);

			LogUtil.getInstance(TAG).d("\u624b\u673a\u83b7\u53d6\u9a8c\u8bc1\u7801getPwdSms = " + json.toString());

			result.getPwdSms(json);

		} catch (JSONException e1) {
			e1.printStackTrace();
			DialogUtil.lastRequestFailed = true;
			return null;
		}
		return result;
	}

    /**
     * Returns the raw reply without parsing, so a "responseCode=N" string reaches the caller as is
     * and leaves lastRequestFailed false.
     */
    public String quickLogin(String jsonStr) {

        LogUtil.getInstance(TAG).d(Constants.NEW_REGUSER());
        String response = doRequest(Constants.NEW_REGUSER(), jsonStr);

        if (response == null) {
			DialogUtil.lastRequestFailed = true;
			return null;
		} else {
			DialogUtil.lastRequestFailed = false;
		}
		return response;
	}


	/**
	 * Same fetch, flag and parse steps as getMobileSms, with the reply handed to
	 * getQuickAccountPwd.
	 */
	public ResultCode quickAccountPwd(String jsonStr) {

	    LogUtil.getInstance(TAG).d(Constants.QUICKACCOUNTPWD());
        String response = doRequest(Constants.QUICKACCOUNTPWD(), jsonStr);

        if (response == null) {
            DialogUtil.lastRequestFailed = true;
            return null;
        } else {
            DialogUtil.lastRequestFailed = false;
        }
        JSONObject json;
        ResultCode result = new ResultCode();
        try {
            json = new JSONObject(response);
            result.getQuickAccountPwd(json);
        } catch (JSONException e1) {
            e1.printStackTrace();
            DialogUtil.lastRequestFailed = true;
            return null;
        }
        return result;
	}


	/**
	 * Same fetch, flag and parse steps as getMobileSms, with the reply handed to getPwdByPhone.
	 */
	public ResultCode ForGetPasByPhone(String jsonStr) {
        LogUtil.getInstance(TAG).d("\u901a\u8fc7\u624b\u673a\u53f7\u627e\u56de\u5bc6\u7801ForGetPasByPhone :" + Constants.PWDBYPHONE());
        String response = doRequest(Constants.PWDBYPHONE(), jsonStr);
        if (response == null) {
            DialogUtil.lastRequestFailed = true;
            return null;
        } else {
            DialogUtil.lastRequestFailed = false;
        }
        JSONObject json;
        ResultCode result = new ResultCode();
        try {
            json = new JSONObject(response);
            result.getPwdByPhone(json);
        } catch (JSONException e1) {
            e1.printStackTrace();
            DialogUtil.lastRequestFailed = true;
            return null;
        }
        return result;
	}

    public ResultCode ForGetPasByEmail(String jsonStr) {
        LogUtil.getInstance(TAG).d("\u901a\u8fc7\u90ae\u4ef6\u627e\u56de\u5bc6\u7801ForGetPasByEmail :" + Constants.PWDBYEMAIL());
        String response = doRequest(Constants.PWDBYEMAIL(), jsonStr);
        if (response == null) {
            DialogUtil.lastRequestFailed = true;
            return null;
        } else {
            DialogUtil.lastRequestFailed = false;
        }
        JSONObject json;
        ResultCode result = new ResultCode();
        try {
            json = new JSONObject(response);
            result.getPwdByEmail(json);
        } catch (JSONException e1) {
            e1.printStackTrace();
            DialogUtil.lastRequestFailed = true;
            return null;
        }
        return result;
    }

	/**
	 * Same fetch, flag and parse steps, with the reply handed to submitIdentity.
	 */
	public ResultCode submitIdentity(String jsonStr) {
		LogUtil.getInstance(TAG).d("\u5b9e\u540d\u9a8c\u8bc1\u63a5\u53e3submitIdentity :" + Constants.SUBMITIDENTITY());
		String response = doRequest(Constants.SUBMITIDENTITY(), jsonStr);
		if (response == null) {
			DialogUtil.lastRequestFailed = true;
			return null;
		} else {
			DialogUtil.lastRequestFailed = false;
		}
		JSONObject json;
		ResultCode result = new ResultCode();
		try {
			json = new JSONObject(response);
			result.submitIdentity(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
			DialogUtil.lastRequestFailed = true;
			return null;
		}
		return result;
	}

	/**
	 * Same fetch, flag and parse steps, with the reply handed to getUserGameInfo.
	 */
	public ResultCode getUserGameInfo(String jsonStr) {
		LogUtil.getInstance(TAG).d("\u4e0a\u4f20\u89d2\u8272\u4fe1\u606fgetUserGameInfo :" + Constants.GAMEINFO());
		String response = doRequest(Constants.GAMEINFO(), jsonStr);
		if (response == null) {
			DialogUtil.lastRequestFailed = true;
			return null;
		} else {
			DialogUtil.lastRequestFailed = false;
		}
		JSONObject json;
		ResultCode result = new ResultCode();
		try {
			json = new JSONObject(response);
			result.getUserGameInfo(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
			DialogUtil.lastRequestFailed = true;
			return null;
		}

		return result;
	}

	/**
	 * Same pattern without a log line; the URL comes from Constants.REDPOINT().
	 */
	public ResultCode getRedPoint(String jsonStr) {
		String response = doRequest(Constants.REDPOINT(), jsonStr);
		if (response == null) {
			DialogUtil.lastRequestFailed = true;
			return null;
		} else {
			DialogUtil.lastRequestFailed = false;
		}
		JSONObject json;
		ResultCode result = new ResultCode();
		try {
			json = new JSONObject(response);
			result.getRedPoint(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
			DialogUtil.lastRequestFailed = true;
			return null;
		}
		return result;
	}

	/**
	 * Same pattern without a log line; the URL comes from Constants.LATESTVERSION().
	 */
	public ResultCode getLatestVersion(String jsonStr) {
		String response = doRequest(Constants.LATESTVERSION(), jsonStr);
		if (response == null) {
			DialogUtil.lastRequestFailed = true;
			return null;
		} else {
			DialogUtil.lastRequestFailed = false;
		}
		JSONObject json;
		ResultCode result = new ResultCode();
		try {
			json = new JSONObject(response);
			result.getLatestVersion(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
			DialogUtil.lastRequestFailed = true;
			return null;
		}
		return result;
	}

	/**
	 * Same fetch, flag and parse steps, with the reply handed to uploadClickData.
	 */
	public ResultCode uploadClickData(String jsonStr) {
		LogUtil.getInstance(TAG).d("\u57cb\u70b9\u6536\u96c6uploadClickData :" + Constants.CLICKDATA());
		String response = doRequest(Constants.CLICKDATA(), jsonStr);
		if (response == null) {
			DialogUtil.lastRequestFailed = true;
			return null;
		} else {
			DialogUtil.lastRequestFailed = false;
		}
		JSONObject json;
		ResultCode result = new ResultCode();
		try {
			json = new JSONObject(response);
			result.uploadClickData(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
			DialogUtil.lastRequestFailed = true;
			return null;
		}
		return result;
	}

	/**
	 * Same fetch, flag and parse steps, with the reply handed to sendVoiceVerifyCode.
	 */
	public ResultCode sendVoiceVerifyCode(String jsonStr) {
		LogUtil.getInstance(TAG).d("\u53d1\u9001\u8bed\u97f3\u9a8c\u8bc1\u7801sendVoiceVerifyCode :" + Constants.SENDVOICEVERIFY());
		String response = doRequest(Constants.SENDVOICEVERIFY(), jsonStr);
		if (response == null) {
			DialogUtil.lastRequestFailed = true;
			return null;
		} else {
			DialogUtil.lastRequestFailed = false;
		}
		JSONObject json;
		ResultCode result = new ResultCode();
		try {
			json = new JSONObject(response);
			result.sendVoiceVerifyCode(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
			DialogUtil.lastRequestFailed = true;
			return null;
		}
		return result;
	}

	/**
	 * Same fetch, flag and parse steps, with the reply handed to addReadRecord.
	 */
	public ResultCode addReadRecord(String jsonStr) {
		LogUtil.getInstance(TAG).d("\u6dfb\u52a0\u6d88\u606f\u9605\u8bfb\u8bb0\u5f55addReadRecord :" + Constants.ADDREADRECORD());
		String response = doRequest(Constants.ADDREADRECORD(), jsonStr);
		if (response == null) {
			DialogUtil.lastRequestFailed = true;
			return null;
		} else {
			DialogUtil.lastRequestFailed = false;
		}
		JSONObject json;
		ResultCode result = new ResultCode();
		try {
			json = new JSONObject(response);
			result.addReadRecord(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
			DialogUtil.lastRequestFailed = true;
			return null;
		}
		return result;
	}



	/**
	 * Changes the given object in place and returns it. A key the caller already set under one of
	 * these names is replaced, because JSONObject.put overwrites.
	 */
	public static JSONObject addCommonParam(JSONObject jsonObject) {
		String deviceinfo = "";
		String androidId = "";
		// With no device info object, deviceinfo and androidId are sent as empty strings rather
		// than left out.
		if (SDKAppService.dm != null) {
			deviceinfo = SDKAppService.dm.deviceinfo;
			androidId = SDKAppService.dm.android_id;
		}
		try {
			jsonObject.put("version", Constants.SDK_VERSION_CODE);
			jsonObject.put("versionCode", Constants.SDK_CODE);
			jsonObject.put("device", "2");
			jsonObject.put("agent", SDKAppService.agentid);
			jsonObject.put("fanChannel", BuffInfo.getFanChannel());
			jsonObject.put("buffAppUserId", BuffInfo.getAppUserId());
			jsonObject.put("gameid", SDKAppService.gameid);
			jsonObject.put("deviceinfo", deviceinfo);
			jsonObject.put("oaid", SDKAppService.oaid);
			jsonObject.put("guestid", BffKit.getGuestId());
			jsonObject.put("androidId", androidId);
			jsonObject.put("model", Build.MODEL);
			jsonObject.put("phoneSupplier", Build.BRAND);
			jsonObject.put("systemVersion", Build.VERSION.RELEASE);
			jsonObject.put("buffGuestid", BuffInfo.getBuffGuestId());
			jsonObject.put("buffSpreadChannel", BuffInfo.getFanSpreadChannel());
			jsonObject.put("clientType", 1);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.getInstance(TAG).d("addCommonParam exception");
		}
		return jsonObject;
	}



	/**
	 * Sends a GET request with the given parameters appended as a URL-encoded query string.
	 *
	 * @param url
	 *            request address
	 * @param params
	 *            query parameters
	 */
	public static String doGetRequest(String url, Map<String, String> params) {

		HttpURLConnection connection = null;
		try {

			StringBuilder sb = new StringBuilder(url).append('?');
			Set<String> keys = params.keySet();
			for (String key : keys) {
				sb.append(key).append('=').append(URLEncoder.encode(params.get(key))).append('&');
			}
			// Removes the trailing '&'. With an empty map it removes the '?', leaving the bare
			// url.
			sb.deleteCharAt(sb.length() - 1);
			String link = sb.toString();

			LogUtil.getInstance(TAG).d(LOG_DIVIDER);
			LogUtil.getInstance(TAG).d("doRequest Url : " + link);

			URL requestUrl = new URL(link);
			connection = (HttpURLConnection) requestUrl.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoInput(true);

			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// readLine drops line breaks, so a multi-line body comes back joined into one
				// line.
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuilder sb2 = new StringBuilder();
				String tmp;
				while ((tmp = bufferedReader.readLine()) != null) {
					sb2.append(tmp);
				}

				bufferedReader.close();
				connection.disconnect();

				String response = sb2.toString();
				LogUtil.getInstance(TAG).d("doRequest Response : " + response);
				return response;
			} else {
				LogUtil.getInstance(TAG).d("doGetRequest Error. code = " + responseCode);
				// A non-200 status returns a marker string, not null, so callers can tell it apart
				// from a transport failure.
				return String.format("responseCode=%s", responseCode);
			}

		} catch (MalformedURLException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			// also on a failed read or a non-200 status
			if (connection != null) {
				connection.disconnect();
			}
		}
		// Reached only after an exception, once the finally block has closed the connection.
		return null;
	}

	/**
	 * Same POST with no extra headers; only the login token header may be added.
	 */
	public static String doRequest(String mUrl, String body) {
		return doRequest(mUrl, body, null);
	}

	/**
	 * Sends the body as a JSON POST request. Common parameters are added to the body
	 * unless the URL is the guest id or route URL.
	 * @param mUrl
	 * @param body
	 * @param header
	 * @return the response text, "responseCode=..." on a non-200 status, or null on failure
	 */
	public static String doRequest(String mUrl, String body, Map<String, String> header) {

		// Normalizes the body into a JSONObject; a null or empty body becomes an empty object
		// before any fields are added. If the body is not valid JSON, the catch leaves it
		// unchanged and it is sent as given.
		try {
			JSONObject new_json;
			// The guest id and route requests get only the caller's fields, without the common
			// device and game parameters.
			if(Util.isGetGuestIdUrl(mUrl) || Util.isGetRouteUrl(mUrl)){
				new_json = TextUtils.isEmpty(body)?new JSONObject():new JSONObject(body);
			} else {
				new_json = addCommonParam(TextUtils.isEmpty(body)?new JSONObject():new JSONObject(body));
			}
			body = new_json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "doRequest:123 " + e.toString());
		}
		HttpURLConnection conn = null;
		try {
			URL url = new URL(mUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);

			conn.setRequestProperty("Content-Type", "application/json");
			// The token comes from the logged-in user info; the log line masks its value.
			if (SDKAppService.isLogin) {
				conn.setRequestProperty("token", SDKAppService.yxfUserInfo.getToken());
				LogUtil.getInstance(TAG).d("doRequest Header : token=***");
			}
			// Extra headers are set after the token, so a "token" key here replaces it, because
			// setRequestProperty overwrites.
			if (header != null) {
				Set<String> set = header.keySet();
				for (String key : set) {
					conn.setRequestProperty(key, header.get(key));
					LogUtil.getInstance(TAG).d("doRequest Header : " + key + "=" + header.get(key));
				}
			}
			LogUtil.getInstance(TAG).d(LOG_DIVIDER);
			LogUtil.getInstance(TAG).d("doRequest Url : " + mUrl);
			LogUtil.getInstance(TAG).d("doRequest Body : " + body);
			// Timeouts must be set before getOutputStream below, which opens the connection.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);

			OutputStream os = conn.getOutputStream();
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			os.write(body.getBytes());
			os.flush();
			os.close();

			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				// A missing stream counts as a failed request: the shared flag is set here as well
				// as returning null.
				if (in == null) {
					LogUtil.getInstance(TAG).d("\u6ca1\u6709\u8f93\u5165\u6d41========");
					DialogUtil.lastRequestFailed = true;
					return null;
				}
				// If reading fails this is null, new String then throws, and the outer catch turns
				// that into a null return.
				byte[] resultData = getBytesByInputStream(in);
				in.close();
				conn.disconnect();
				String str_result = new String(resultData);
				LogUtil.getInstance(TAG).d("doRequest Response : " + str_result);

				// Every 200 reply passes through V2Safe.handle before it reaches the caller.
				V2Safe.handle(str_result);

				return str_result;
			} else {
				LogUtil.getInstance(TAG).e("doRequest Error. code = " + responseCode);
				// For example a 500 status returns "responseCode=500"; endpoint methods then fail
				// to parse it as JSON.
				return String.format("responseCode=%s", responseCode);
			}

		} catch (Exception e) {
			// Any failure, such as a bad URL, a timeout or an I/O error, is logged with its stack
			// trace and becomes null.
			LogUtil.getInstance(TAG).d("\u8bf7\u6c42\u5931\u8d25 , " + getStackElement(e));
			return null;
		} finally {
			// also on a non-200 status or a failure after connecting
			if (conn != null) {
				conn.disconnect();
			}
		}
	}


	// Downloads the APK and installs it; falls back to the browser when installing fails
	public void downloadAPK(final String url, final String name, final Context context, final Activity activity) {
		// Marks a download as running. hidedownloadProgress clears it again in both the success
		// and error callbacks.
		HttpDownloadAsyncTask.downloading = true;
		HttpDownloadAsyncTask.download(new HttpDownloadAsyncTask.CallBack() {

			@Override
			public void updateProgress(int progress) {
				// Each progress tick shows the shared dialog if it is hidden and updates its
				// value.
				downloadProgress(progress, context, activity);
			}

			@Override
			public void onSuccess(String result) {
				hidedownloadProgress();
				try {
					// name is the downloaded file's path. An exception from writing channel info
					// or starting the installer sends the user to the browser with the same URL.
					installNormal(context, name);
				} catch (Exception e) {
					DialogUtil.toast(context, "\u5b89\u88c5\u5931\u8d25");
					useBrowserDownApk(context, url);
				}
			}

			@Override
			public void onError(String msg) {
				hidedownloadProgress();
				// retry from the alternative location if one is set, otherwise (or when that fails too) open the browser
				if ("".equals(SDKAppService.downUrlLocation) || url.equals(SDKAppService.downUrlLocation)) {
					DialogUtil.toast(context, msg);
					useBrowserDownApk(context, url);
				} else {
					// Example: the first URL fails and downUrlLocation is set, so the download
					// restarts from it. If that also fails, url now equals downUrlLocation and the
					// browser branch runs.
					downloadAPK(SDKAppService.downUrlLocation,name, context, activity);
				}
			}
		}, url, context, name);
	}

	protected void downloadProgress(final int progress, Context context, Activity activity) {

		if (downloadProgress == null) {
			// The dialog style is looked up by name through MResource, using the activity's
			// resources.
			downloadProgress = new ShowDowningDialog(context,
					MResource.getIdentifier(activity, "style", "YXFcustomDialog"), 0, activity);
			// swallow the first back key press so the dialog cannot be dismissed
			downloadProgress.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean mResult = false;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (event.getRepeatCount() == 0) {

                                mResult = true;
                            } else {
                                mResult = false;
                            }
                            break;
                        default:
                            break;
                    }
                    return mResult;
                }
            });
		}
		// Shows the dialog only when hidden, so frequent progress updates do not re-show it.
		if (downloadProgress != null && !downloadProgress.isShowing()) {
			downloadProgress.show();
		}
		downloadProgress.setProgress(progress);
	}

	protected void hidedownloadProgress() {

        // Cleared before the dialog check, so the flag resets even if no progress was ever shown.
        HttpDownloadAsyncTask.downloading = false;
        if (downloadProgress != null && downloadProgress.isShowing()) {
            // Resets the value so the reused dialog starts at zero on the next download.
            downloadProgress.setProgress(0);
            downloadProgress.dismiss();
        }

    }

	/**
	 * Opens the URL with ACTION_VIEW. A failure such as no matching app is only printed, so the
	 * user sees nothing.
	 */
	public void useBrowserDownApk(Context context, String siteUrl) {
		try {

			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(siteUrl);
			intent.setData(content_url);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Installs the APK, using a content URI on Android 7.0 and later.
	 */
	public void installNormal(Context context, String apkPath) {
		// write the channel info into the APK before installing
        addComment(apkPath);

        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(apkPath);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = GameFileProvider.getUriForFile(context, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

	/**
	 * Writes channel info into the downloaded APK if it has none yet.
	 * @param apkPath path of the downloaded APK
	 */
	private void addComment(String apkPath) {
		// Channel info lives in one of two places: the signing block for v2-signed files, or the
		// zip comment otherwise.
		File downLoadApk = new File(apkPath);
		// downloaded APK is v2 signed
		if (SignV2Utils.getInstance().apkV2Sign(downLoadApk)) {
			// already has info in the signing block
			if (!Util.isEmpty(SignV2Utils.getInstance().getInfoInSignArea(downLoadApk))) {
				// Info already present is kept; nothing is written.
				return;
			}

			// is the running APK v2 signed
			File apkFile = SignV2Utils.getInstance().getSelfApkPath();
			// Whether the running APK is v2 signed decides where its own channel info is read
			// from.
			if (SignV2Utils.getInstance().apkV2Sign(apkFile)) {
				saveInfoInV2SignApk(downLoadApk, true);
			} else {
				saveInfoInV2SignApk(downLoadApk, false);
			}

		} else {
			// For a file that is not v2 signed, an existing zip comment means the channel is
			// already set.
			String apkChannel = ZipChannelKit.getZipComment(apkPath);
			if (!TextUtils.isEmpty(apkChannel)) {
				return;
			}
			// is the running APK v2 signed
			File apkFile = SignV2Utils.getInstance().getSelfApkPath();
			if (SignV2Utils.getInstance().apkV2Sign(apkFile)) {
				saveInfoInV1SignApk(apkPath, true);
			} else {
				saveInfoInV1SignApk(apkPath, false);
			}
		}
	}

	// writes channel info into the signing block of a v2 signed APK
	private void saveInfoInV2SignApk(File apkFile, boolean isGetSignInfo) {
		// Sources are tried in order: ZipInfoUtils, then the running APK's signing block or zip
		// comment, then preloaded buff info. If all are empty, the file is left unchanged.
		String activeChannel = ZipInfoUtils.getInstance().getZipInfo();
		if (!Util.isEmpty(activeChannel)) {
			SignV2Utils.getInstance().putInfoInSignArea(apkFile, activeChannel);
		} else {
			String apkChannel;
			// read the channel from the running APK's signing block or zip comment
			if (isGetSignInfo) {
				File localApk = SignV2Utils.getInstance().getSelfApkPath();
				apkChannel = SignV2Utils.getInstance().getInfoInSignArea(localApk);
			} else {
				// Uses the global context from ContextManager, not the ctx field, to find the
				// installed package path.
				apkChannel = ZipChannelKit.getZipComment(ZipChannelKit.getPackagePath(ContextManager.getGlobalContext()));
			}

			if (!Util.isEmpty(apkChannel)) {
				SignV2Utils.getInstance().putInfoInSignArea(apkFile, apkChannel);
			} else {
				// fall back to preloaded buff info
				if (Util.hasPreLoadBuffInfo()) {
					String channel = BuffInfo.getExpandJson();
					if (!TextUtils.isEmpty(channel)) {
						SignV2Utils.getInstance().putInfoInSignArea(apkFile, channel);
					}
				}
			}
		}
	}

	// writes channel info into the zip comment of a v1 signed APK
	private void saveInfoInV1SignApk(String apkPath, Boolean isGetSignInfo) {
		// Reads only one source before the buff fallback: the running APK's signing block when it
		// is v2 signed, otherwise ZipInfoUtils.
		String channel;
		if (isGetSignInfo) {
			File localApk = SignV2Utils.getInstance().getSelfApkPath();
			channel = SignV2Utils.getInstance().getInfoInSignArea(localApk);
		} else {
			channel = ZipInfoUtils.getInstance().getZipInfo();
		}
		if (!Util.isEmpty(channel)) {
			ZipChannelKit.setZipComment(apkPath, channel);
		} else {
			// fall back to preloaded buff info
			if (Util.hasPreLoadBuffInfo()) {
				channel = BuffInfo.getExpandJson();
				if (!TextUtils.isEmpty(channel)) {
					ZipChannelKit.setZipComment(apkPath, channel);
				}
			}
		}
	}

	// reads the whole input stream into a byte[]
	private static byte[] getBytesByInputStream(InputStream is) {
		// Returns null if a read fails. Closing bis also closes the caller's stream, so the later
		// in.close() is a second close.
		byte[] bytes = null;
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BufferedOutputStream bos = new BufferedOutputStream(baos);
		byte[] buffer = new byte[1024 * 8];
		int length = 0;
		try {
			// read returns -1 at end of stream; the loop also stops on a zero-length read.
			while ((length = bis.read(buffer)) > 0) {
				bos.write(buffer, 0, length);
			}
			// Needed before toByteArray: the buffered stream holds up to 8 KB that would otherwise
			// be missing from the result.
			bos.flush();
			bytes = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
                bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
                bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bytes;
	}

	/**
	 * Returns the stack trace of the throwable as text.
	 * 
	 * @return the stack trace, or an empty string on failure
	 */
	public static String getStackElement(Throwable ex) {
		// Writes the full trace, including causes, into a string; an empty string comes back only
		// if that fails.
		String msg = "";

		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			msg = sw.toString();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Returns doRequest's raw result: text, a "responseCode=N" string, or null. It never touches
	 * lastRequestFailed.
	 */
	public String exitGame(String jsonStr) {
		return doRequest(Constants.LOGOUTPOPUP(), jsonStr);
	}

	/**
	 * Leaves lastRequestFailed alone. A non-200 marker string fails to parse and also ends in
	 * null.
	 */
	public PushBean loginPopup(String jsonStr) {
		String response = doRequest(Constants.LOGINSUCCESSPOPUP(), jsonStr);
		if (response == null) {
			return null;
		}
		JSONObject json;
		try {
			json = new JSONObject(response);
			return ResultCode.loginPopup(json);
		} catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
	}

	/**
	 * Leaves lastRequestFailed alone; null and unparsable replies both return null.
	 */
	public ResultCode clickPopup(String jsonStr) {

		String response = doRequest(Constants.POPUPCLICK(), jsonStr);
		if (response == null) {
			return null;
		}
		JSONObject json;
		ResultCode result = new ResultCode();

		try {

			json = new JSONObject(response);
			result.clickPopup(json);

		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}
		return result;
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike. A non-200 marker string is not empty and goes
	 * straight to parseBuriedPoint.
	 */
	public static BaseBean collectBuriedPoint(String jsonStr) {
		String response = doRequest(Constants.COLLECT_BURIED_POINT(), jsonStr);
		if (TextUtils.isEmpty(response)) {
			LogUtil.getInstance(TAG).d("\u57cb\u70b9\u6536\u96c6\u51fa\u73b0\u5f02\u5e38");
			return null;
		}
		return ResultCode.parseBuriedPoint(response);
	}


}
