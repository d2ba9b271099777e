/*
 * Fetches a payment transaction number over HTTP, starts the UnionPay plugin with it and reports
 * the plugin's result in a dialog. A tap on the title runs run() on a new thread, and run() posts
 * the downloaded text to handler. The handler calls startUnionPay on the main thread, and the
 * plugin's answer comes back through onActivityResult.
 */
package com.ixletia.ui.view.unionPay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.base.network.UrlConfiguration;
import com.unionpay.UPPayAssistEx;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

@Deprecated
public class MyActivity extends AppCompatActivity
        implements View.OnClickListener, Runnable
{

	// 银联控件启动模式
	private final String payMode;

	private TextView titleView;


	public MyActivity()
	{
		payMode = "00";
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_title_rightimg);

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("asdfg");
		titleView.setOnClickListener(this);
	}

	@Override public void onClick(View v)
	{
		if(v.getId() == R.id.tv_title)
		{
			// Network I/O has to stay off the main thread, so the download runs here; each tap
			// starts a new thread and therefore sends a new request.
			Thread thread = new Thread(this);
			thread.start();
		}
	}

	@Override public void run()
	{
		String tn = null;
		InputStream is;
		try {
			String url = UrlConfiguration.getElementByName("union_pay_tn_url");
			URL myURL = new URL(url);
			URLConnection ucon = myURL.openConnection();
			// Only connecting is bounded, at 120000 ms (two minutes); no read timeout is set here.
			ucon.setConnectTimeout(120000);
			is = ucon.getInputStream();
			int i = -1;
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// Copies the body one byte at a time until read() returns -1. toString() then decodes
			// it with the platform default charset, and that untrimmed text becomes the
			// transaction number.
			while( (i = is.read()) != -1)
			{
				byteArrayOutputStream.write(i);
			}

			tn = byteArrayOutputStream.toString();
			is.close();
			byteArrayOutputStream.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// The message is sent even after a failure; tn is then still null, and startUnionPay
		// receives null.
		Message msg = handler.obtainMessage();
		msg.obj = tn;
		handler.sendMessage(msg);
	}

	/**
	 * The handler is built on the main thread while the activity is constructed, so handleMessage
	 * runs there, which the dialog in startUnionPay needs.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String tn = (String) msg.obj;
			startUnionPay(MyActivity.this, tn, payMode);
		}
	};

	/**
	 * 启动支付控件
	 */
	public void startUnionPay(Activity context, String tn, String mode)
	{
		int ret = UPPayAssistEx.startPay(this, null, null, tn, mode);

		if(ret == 2
		   || ret == -1)
		{
			Log.e("ggggg", "插件没有发现或需要升级");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			// The button labelled 确定 sits in the negative slot and installs the plugin; 取消 sits in
			// the positive slot and only dismisses.
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener()
					{
						@Override public void onClick(DialogInterface dialog,
								int which)
						{
							UPPayAssistEx.installUPPayPlugin(MyActivity.this);
							dialog.dismiss();
						}
					});
			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener()
					{
						@Override public void onClick(DialogInterface dialog,
								int which)
						{
							dialog.dismiss();
						}
					});
			builder.create().show();
		}

		Log.e("ggggg", "" + ret);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		// With no intent there is no pay_result to read, so no dialog is shown.
		if(data == null)
		{
			return;
		}

		String msg = "";
		/**
		 * 支付控件返回字符串:success、fail、cancel
		 * 分别代表支付成功，支付失败，支付取消
		 */
		String str = data.getExtras().getString("pay_result");
		if(str.equalsIgnoreCase("success"))
		{
			// 支付成功后，extra中如果存在result_data，取出校验
			if(data.hasExtra("result_data"))
			{
				String result = data.getExtras().getString("result_data");
				try
				{
					JSONObject resultJson = new JSONObject(result);
					String sign = resultJson.getString("sign");
					String dataOrg = resultJson.getString("data");

					// The verifySign result is ignored and JSON errors are swallowed, so the
					// success message appears whether or not result_data parses.
					verifySign(dataOrg, sign, payMode);
				}
				catch(Exception e)
				{}
			}
			msg = "支付成功！";
		}
		else if(str.equalsIgnoreCase("fail"))
		{
			msg = "支付失败！";
		}
		else if(str.equalsIgnoreCase("cancel"))
		{
			msg = "用户取消了支付";
		}

		// A pay_result outside the three handled values leaves msg empty, and the dialog still
		// shows.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener()
				{
					@Override public void onClick(DialogInterface dialog,
							int which)
					{
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 验签占位，始终返回通过
	 */
	private boolean verifySign(String msg, String sign, String mode)
	{
		boolean ret = true;
		return ret;
	}

}
