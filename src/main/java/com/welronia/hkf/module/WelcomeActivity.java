/*
 * Runs the splash screen: on creation it asks the server for app version info and either shows an
 * update dialog or moves toward the main screen. Entering the main screen goes through doEnterApp,
 * which opens MainActivity only on its second call, so the version check path and doEnterInto must
 * each call it once. The dialog's button code, together with the stored mandatory-update flag,
 * decides whether the app closes or enters.
 */
package com.welronia.hkf.module;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.welronia.codebase.activities.BaseWelcomeActivity;
import com.welronia.codebase.dialog.VersionCheckDialog;
import com.welronia.codebase.http.HttpConnectListener;
import com.welronia.codebase.http.HttpResponse;
import com.welronia.codebase.utils.ThreadPoolUtil;
import com.welronia.hkf.R;
import com.welronia.hkf.api.HttpApiAction;
import com.welronia.hkf.bean.AppVersionResult;

/**
 * Description   :启动页
 */
public class WelcomeActivity extends BaseWelcomeActivity {

	/**
	 * Gate for doEnterApp: false until its first call, after which the next call starts
	 * MainActivity. For example, a failed version check sets it true, and the later doEnterInto
	 * call then opens the main screen.
	 */
	protected boolean isCanEnter = false;
	/**
	 * Written while the update dialog is being shown so the click handler, which runs later, can
	 * read it.
	 */
	protected boolean isEnforcementUpdate = false;  //true 强制更新,false非强制更新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		httpRequestAppVersion();
	}

	@Override
	protected boolean isInvadeSystemBar() {
		return true;
	}

	@Override
	protected long delayTime() {
		return 2000;
	}

	/**
	 * 模拟app升级测试
	 */
	protected void mockUpdate() {
		ThreadPoolUtil.executeDelay(delayTime(),new ThreadPoolUtil.ThreadPoolMethodCallBack() {
			@Override
			public void callBack(String methodName, Object object) {
				String url = "http://filelx.liqucn.com/upload/2015/tianqi/mojiweather-P5.8.7.02-0217-release-5539.apk";
				showAppUpdateDialog(url,"1.0",false);
			}
		});
	}

	/**
	 * 请求app升级信息
	 */
	protected void httpRequestAppVersion() {
		HttpApiAction.doCommonCheckVersion(new HttpConnectListener<AppVersionResult>() {
			@Override
			public void onRequestSucceed(HttpResponse<AppVersionResult> data) {
				super.onRequestSucceed(data);
				// An update is offered only when the response has data, its result flag is true
				// and it carries version info; otherwise this counts as one of the two calls
				// doEnterApp needs. The mandatory flag is stored inside the argument expression
				// itself.
				if(data.getData()!=null&&data.getData().isResult()&&data.getData().getAppVersion()!=null){
					//有新版本提示升级
					showAppUpdateDialog(data.getData().getAppVersion().getDownloadUrl(),data.getData().getAppVersion().getVersionName(),
							isEnforcementUpdate = data.getData().getAppVersion().isEnforcement());//是否强制更新
					return;
				}
				doEnterApp();
			}

			@Override
			public void onRequestFailure(HttpResponse<AppVersionResult> data) {
				super.onRequestFailure(data);
				// A failed check is not fatal: the message is shown and entry still proceeds.
				showToast(data.getRequestMsg());
				doEnterApp();
			}
		});
	}

	/**
	 * 显示app升级dialog
	 * @param downUrl
	 * @param version
	 * @param isEnforcement
	 */
	protected void showAppUpdateDialog(String downUrl, String version, boolean isEnforcement) {
		new VersionCheckDialog(this,R.mipmap.ic_launcher,
				downUrl,version,isEnforcement,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// These button codes come from VersionCheckDialog; apart from WHICH_SKIP, each one
				// handled here closes the app only when the update is mandatory. A failed optional
				// download offers the update again, where putting it off enters the app.
				switch (which){
					case VersionCheckDialog.WHICH_DOWNLOAD_FAILED:
						showToast(getString(R.string.welcome_update_app_error));
						if(isEnforcementUpdate){
							finish();//强制更新，且更新失败关闭应用
						}
						break;
					case VersionCheckDialog.WHICH_NO_VERSION:
						if(isEnforcementUpdate){
							finish();//强制更新，没有检查到新版本异常关闭应用
						}else{
							doEnterApp();//不强制更新，没有新版本可下载，进入应用
						}
						break;
					case VersionCheckDialog.WHICH_SKIP:
						doEnterApp();//不强制更新，取消更新进入应用
						break;
					case VersionCheckDialog.WHICH_NOT_UPDATE:
						if(isEnforcementUpdate){
							finish();//强制更新，没有启动应用
						}else{
							doEnterApp();//无更新，或取消更新进入应用
						}
						break;
				}
			}
		}).show();
	}

	@Override
	protected void doEnterInto() {
		doEnterApp();
	}

	protected void doEnterApp() {
		if(isCanEnter){
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}else {
			isCanEnter = true;
		}
	}
}
