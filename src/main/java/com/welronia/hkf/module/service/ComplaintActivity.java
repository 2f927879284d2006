/*
 * Lets the user file a complaint against the id passed in the "ID" extra, and shows a
 * customer-service number to call when the server has one. onCreate reads the id, wires the views,
 * hides the phone row and asks the server for the number; the row appears only if a non-empty
 * number comes back. The title bar's right button runs submit, which checks the content and phone
 * locally, then sends them with a device identifier and closes the screen only when the server
 * reports success. The waiting dialog is shown before each request and dismissed in both the
 * success and failure callbacks.
 */
package com.welronia.hkf.module.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welronia.codebase.activities.BaseTitleBarActivity;
import com.welronia.codebase.http.HttpConnectListener;
import com.welronia.codebase.http.HttpResponse;
import com.welronia.codebase.utils.ClickRippleUtil;
import com.welronia.codebase.utils.DeviceInfoUtil;
import com.welronia.codebase.utils.KeyStoreUtil;
import com.welronia.codebase.utils.StringUtil;
import com.welronia.codebase.utils.ViewOpeUtil;
import com.welronia.hkf.R;
import com.welronia.hkf.api.HttpApiAction;
import com.welronia.hkf.bean.ComplainTel;
import com.welronia.hkf.bean.Root;

public class ComplaintActivity extends BaseTitleBarActivity {
	private EditText complaintEdit, complaintPhone;
	private LinearLayout complaintCustomerServicePhone;
	private TextView complaintEditCount, complaintCustomerServicePhoneNumber;

	private String id = null;
	private String customerServicePhone;

	/**
	 * The id goes under the "ID" extra that getIntentData reads back; it may be null, and requests
	 * send it as "" + id, so a null id goes out as the text "null".
	 */
	public static void toComplaint(Activity act, String id) {
		Intent it = new Intent(act, ComplaintActivity.class);
		it.putExtra("ID", id);
		act.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint);
		setTitleBar(getString(R.string.common_cancel), "投诉", "提交",
				getDrawable1(R.drawable.common_btn_back_nor), null);
		// getIntentData must run before initView, because initView ends by calling getComplainTel,
		// which sends id.
		getIntentData();
		initView();
	}

	private void getIntentData() {
		id = getIntent().getStringExtra("ID");
	}

	private void initView() {
		complaintEdit = $(R.id.complaint_edit);
		complaintPhone = $(R.id.complaint_phone);
		complaintEditCount = $(R.id.complaint_edit_count);

		complaintCustomerServicePhoneNumber = $(R.id.complaint_customer_service_phone_number);
		complaintCustomerServicePhone = $(R.id.complaint_customer_service_phone);
		complaintCustomerServicePhone.setOnClickListener(this);
		ClickRippleUtil.applyRipple(complaintCustomerServicePhone);
		// The whole parent container is hidden, not just the clickable row, and only the success
		// callback of getComplainTel makes it visible again.
		View parent = (View) complaintCustomerServicePhone.getParent();
		parent.setVisibility(View.GONE);
		complaintEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This only displays the count, e.g. 23 characters show "23/500"; nothing here
				// stops input past 500.
				complaintEditCount.setText(s.length() + "/500");
			}
		});

		// Starting empty means a tap on the row shows a toast instead of dialing until the server
		// has supplied a number.
		customerServicePhone = "";
		complaintCustomerServicePhoneNumber.setText(customerServicePhone);

		getComplainTel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// These ids belong to the base title bar: the left button cancels and the right one
			// submits.
			case R.id.layout_titlebar_base_2_left:
				finish();
				break;
			case R.id.layout_titlebar_base_2_right:
				submit();
				break;
			case R.id.complaint_customer_service_phone:
				callCustomerService();
				break;
		}
	}

	/***
	 * 调用客服电话
	 */
	private void callCustomerService() {
		if (customerServicePhone == null || customerServicePhone.length() == 0) {
			showToast("没有找到客户电话");
			return;
		}
		// Dashes are stripped before dialing, e.g. "400-123-4567" is dialed as "4001234567".
		String number = customerServicePhone.replace("-", "");
		ViewOpeUtil.toDialCallPhone(this, number);
	}

	private void submit() {
		// Both fields are trimmed, so whitespace-only input counts as empty, and the 10-character
		// minimum is checked on the trimmed text, e.g. 9 characters are rejected.
		String edit = complaintEdit.getText().toString().trim();
		String edit_phone = complaintPhone.getText().toString().trim();

		if (edit.length() == 0) {
			showToast("请输入投诉内容");
		} else if (edit.length() < 10) {
			showToast("投诉不能少于10个字");
		} else if (edit_phone.length() == 0) {
			showToast("请输入您的手机号");
		} else if (!StringUtil.isMobileSimple(edit_phone)) {
			showToast("请输入正确的手机号！");
		} else {
			waitingdialog.show();
			// The value stored under the account key is preferred; only when it is blank is the
			// device IMEI sent instead.
			String imei = KeyStoreUtil.getInstance(this).get("easemob_account", null);
			if (StringUtil.isBlank(imei))
				imei = DeviceInfoUtil.getImei(ComplaintActivity.this);
			HttpApiAction.doAgentSaveComplain("" + id, edit, edit_phone, imei, new HttpConnectListener<Root>() {
				@Override
				public void onRequestSucceed(HttpResponse<Root> data) {
					super.onRequestSucceed(data);
					waitingdialog.dismiss();
					// If the response has no body, the dialog closes and nothing is shown.
					if (data.getData() != null) {
						showToast(data.getData().getMsg());
						if (data.getData().isResult()) {
							finish();
						}
					}
				}

				@Override
				public void onRequestFailure(HttpResponse<Root> data) {
					super.onRequestFailure(data);
					waitingdialog.dismiss();
					showToast(data.getRequestMsg());
				}
			});
		}
	}

	/***
	 * 获取经纪人客服电话
	 */
	private void getComplainTel() {
		waitingdialog.show();
		HttpApiAction.getAgentComplainTel("" + id, new HttpConnectListener<ComplainTel>() {
			@Override
			public void onRequestSucceed(HttpResponse<ComplainTel> data) {
				super.onRequestSucceed(data);
				waitingdialog.dismiss();
				if (data.getData() != null) {
					if (data.getData().isResult()) {
						// The field is overwritten even with an empty or null value;
						// callCustomerService handles both by showing a toast, and the row stays
						// hidden.
						customerServicePhone = data.getData().getComplainTel();
						if (!StringUtil.isEmpty(customerServicePhone)) {
							View parent = (View) complaintCustomerServicePhone.getParent();
							parent.setVisibility(View.VISIBLE);
							complaintCustomerServicePhoneNumber.setText(customerServicePhone);
						}
					} else {
						showToast(data.getData().getMsg());
					}
				}
			}

			@Override
			public void onRequestFailure(HttpResponse<ComplainTel> data) {
				super.onRequestFailure(data);
				waitingdialog.dismiss();
				showToast(data.getRequestMsg());
			}
		});
	}
}
