/*
 * Lets a worker sign in by typing an ID card number, using the photo path, project and location
 * data passed in as intent extras. After the photo view is first laid out, a background thread
 * uploads the photo to get its server reference and then shows a scaled copy of the file on the UI
 * thread. Submitting checks the ID number, then an AsyncTask posts the photo reference, ID number
 * and project data and branches on the reply's response code. That path can show a worker card,
 * which a delayed message closes along with the activity, and most exits delete the local photo
 * file first.
 */
package com.privovia.workersign.activity.sign;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.privovia.workersign.R;
import com.privovia.workersign.base.BaseActivity;
import com.privovia.workersign.base.BaseDialog;
import com.privovia.workersign.global.GlobalContants;
import com.privovia.workersign.utils.IdcardValidator;
import com.privovia.workersign.utils.JsonUtils;
import com.privovia.workersign.utils.SDCardUtils;
import com.privovia.workersign.utils.WebOkHttpApi;
import com.privovia.workersign.utils.WebUtil;
import com.privovia.workersign.view.MyLoadingDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoMatchingActivity extends BaseActivity{

	private ImageView takePhotoAgain;
	private TextView submit;
	private ImageView ivPhoto;
	// Set by the upload thread, read by the sign task's thread.
	private volatile String photoImage;
	/**
	 * Local path of the photo file, taken from the "photoImageUrl" extra; it is uploaded,
	 * displayed and deleted on most exits.
	 */
	private String photoImageUrl;
	private  BaseDialog mBackDialog;
	private EditText et_idnum;
	private String projectId;
	private String baiduLongitude;
	private String baiduLatitude;
	private String projectCoordinate;
	private BitmapUtils bitmapUtils;
	private String projectName;
	/**
	 * initData replaces this default with the caller's "machineType" extra.
	 */
	private String machineType="2";//机器类型
	/**
	 * Worker card built by showWorkerInfo; it is kept so reStartScan and onDestroy can dismiss it.
	 */
	AlertDialog workerDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_nomatching);
		buildTitleBar();
		initView();
		initData();
	}
	
	private void initData() {
		machineType=getIntent().getStringExtra("machineType");
		
	}

	private void buildTitleBar() {
		((TextView) findViewById(R.id.center_view)).setText("匹配人脸");
		findViewById(R.id.right_view).setVisibility(View.GONE);
		findViewById(R.id.left_view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//返回 删除拍照创建的图片文件
				SDCardUtils.deleteFile(photoImageUrl);
				finish();
			}
		});
	}
	
	
	
	private void initBackDialog(){
		mBackDialog = BaseDialog.getDialog(this, "提示",
				"该项目查无此人，请重新输入身份证，或重扫人脸",
				 "好的", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
						
					}
					
				}, null, null);
		mBackDialog.setButton1Background(R.drawable.btn_default_popsubmit);

    }

	
	private void initView() {
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadFailedImage(R.mipmap.portrait_big);
		Intent intent = getIntent();
		photoImageUrl = intent.getStringExtra("photoImageUrl");
		projectId = intent.getStringExtra("projectId");
		projectName = intent.getStringExtra("projectName");
		baiduLongitude = intent.getStringExtra("longitude");
		baiduLatitude = intent.getStringExtra("latitude");
		projectCoordinate = intent.getStringExtra("projectCoordinate");
		ivPhoto = findViewById(R.id.iv_show_signphoto);
		et_idnum = findViewById(R.id.et_idnum);
		submit = findViewById(R.id.tv_submit);
		takePhotoAgain = findViewById(R.id.tv_againtake);
		// Waits for the first layout because setPic divides by the view's width and height, which
		// are still zero before layout.
		ivPhoto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				//移除监听，只在首次布局完成后执行一次
				ivPhoto.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// With a null path or a missing file nothing is uploaded, and the view keeps the
				// image from its layout.
				if (photoImageUrl != null) {
					if (SDCardUtils.isFileExists(photoImageUrl)) {
						//拍照成功
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// The upload blocks on the network, so it runs off the UI thread;
								// its result goes into the volatile field that the submit task
								// reads.
								photoImage=uploadImageToYun(photoImageUrl);
								
								// setPic touches the view, so it is posted back to the UI thread;
								// it runs even when the upload returned an empty string.
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										setPic(photoImageUrl);
									}
								});
							}
						}).start();
					}
				}
			
			}
		});
	}
	
	/**
	 * Receives message 0x11, which showWorkerInfo posts 5000 ms after showing the card, and hands
	 * it to reStartScan.
	 */
	Handler handlertime = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0x11){
				reStartScan();
			}
		};
	};
	/**
	 * 按钮点击事件
	 * @param view
	 */
	public void myclick(View view){
		// Submit goes ahead only when validate passes, retake deletes the photo file before
		// finishing, and tv_noworker does nothing.
		switch (view.getId()) {
		case R.id.tv_submit:
				if(!validate())
					return;
				upDataSignPhotoBitmap();
		
			break;
			
		case R.id.tv_againtake:
				//删除原文件
				SDCardUtils.deleteFile(photoImageUrl);
				finish();
	
			break;
		case R.id.tv_noworker:
			break;
		}
	}

	/**
	 * Sends the file as the multipart field "photo" with code "10013" and returns "result" from
	 * the reply's "entry" object. On an IOException or JSONException it returns an empty string,
	 * which the submit task sees as no upload and retries. It is only called here from background
	 * threads.
	 */
	public String  uploadImageToYun(String filePath){
		
		Map<String, String> paramsMap = new HashMap<String, String>();//发送参数
		paramsMap.put("code", "10013");
		Map<String, String> fileMap = new HashMap<String, String>();//发送图形文件的路径
		fileMap.put("photo", filePath);
		String url = "comm/photo/uploadPhotoSingle/v2";
		try {
			String data = WebUtil.doJsonPostWithImage(this,url, paramsMap, fileMap);
			JSONObject object = new JSONObject(data);
			JSONObject entryJsonObject = object.getJSONObject("entry");
			return entryJsonObject.getString("result");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return "";
	}
	
	private boolean validate() {
		// An empty trimmed input is rejected first, and only then is the format checked by
		// IdcardValidator; each failure shows a toast and returns false.
		if(et_idnum.getText().toString().trim()==null||"".equals(et_idnum.getText().toString().trim())){
			showToastMsgShort("请输入身份证号码");
			return  false;
		}
		if(!IdcardValidator.isValidatedAllIdcard(et_idnum.getText().toString().trim())){
			showToastMsgShort("身份证格式不合格");
			return false;
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 0 with RESULT_OK it repeats the upload-then-display sequence used after
		// the first layout; any other result shows the default portrait.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			//拍照成功
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					photoImage=uploadImageToYun(photoImageUrl);
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							setPic(photoImageUrl);
						}
					});
				}
			}).start();
		}else{
			ivPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.portrait_big)); 
		}
	}
	
	//显示拍照获取到的图片
	private void setPic(String imgPath) {
		// Get the dimensions of the View
		int targetW = ivPhoto.getWidth();
		int targetH = ivPhoto.getHeight();

		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// The first decode pass only fills outWidth and outHeight and allocates no pixels.
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;
		System.out.println("图片宽" + targetW + "高" + targetH + "~~~~~~~~" + "照片宽" + photoW + "~~~~~~~~" + "照片高" + photoH);

	

		// Determine how much to scale down the image
		int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

		// Decode the image file into a Bitmap sized to fill the view
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;// 采样率，即长和宽都会缩小inSampleSize倍
		bmOptions.inPurgeable = true;
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath, bmOptions);// 获取缩放图像，这就不会内存溢出。
		ivPhoto.setImageBitmap(bitmap);//得到缩略图。
	}
	
	/**
	 * 上传前面生成的人脸截图
	 */
	public void upDataSignPhotoBitmap() {

		// onPreExecute runs on the UI thread and disables both buttons so no second submit or
		// retake can start mid-request; onPostExecute turns them back on before handling the
		// result.
		new AsyncTask<Void, Void, String>() {
			private MyLoadingDialog mDialog;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mDialog = new MyLoadingDialog(NoMatchingActivity.this);
				mDialog.setTitle("请稍等");
				mDialog.setMessage("等待验证");
				mDialog.show();
				submit.setClickable(false);
				takePhotoAgain.setClickable(false);
			}
			@Override
			protected String doInBackground(Void... params) {

				Map<String, String> mMap = new HashMap<String, String>();
				String url = "facesign/employees/insertEmployeesFaceSignByIdCard/v4";
				//判断文件是否存在，防止出意外不能拍照，文件不存在
				if (SDCardUtils.isFileExists(photoImageUrl)) {
					// Submitted before the photo upload ended, or after it failed: upload it now.
					if (TextUtils.isEmpty(photoImage)) {
						photoImage = uploadImageToYun(photoImageUrl);
					}
					// Every value is sent as read at this point, and the photo reference may still
					// be empty if the retry upload also failed.
					mMap.put("face", photoImage);
					mMap.put("idNumber", et_idnum.getText().toString().trim());
					mMap.put("projectId", projectId);
					mMap.put("longitude", baiduLongitude);
					mMap.put("latitude", baiduLatitude);
					mMap.put("machineType", machineType);
					mMap.put("projectCoordinate", projectCoordinate);
					return WebOkHttpApi.doJsonPost(url, mMap);
				} else {
					// A sentinel string that lets onPostExecute tell a missing photo apart from a
					// server reply.
					return "filenotfound999";
				}
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mDialog.dismiss();
				submit.setClickable(true);
				takePhotoAgain.setClickable(true);
				// A null result from doJsonPost is reported as a network error.
				if (result == null) {
					showToastMsgShort("网络异常，请检查网络");
				} else if ("filenotfound999".equals(result)) {
					showToastMsgShort("未能找到拍照照片，请确认是否拍照");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int respCode = jsonObject.getInt("respCode");
						JSONObject entryJsonObject = jsonObject.getJSONObject("entry");
						String respMsg = entryJsonObject.getString("respMsg");
						// Codes 1, 988, 104020 and, just below, 956 all show respMsg, delete the
						// photo and close the screen. Codes not listed only show the message and
						// leave the screen open so the number can be corrected.
						if(respCode == 1 || respCode == 988 || respCode == 104020){
							showToastMsgShort(respMsg);
							SDCardUtils.deleteFile(photoImageUrl);
							finish();
						}else if(respCode == 956){
							showToastMsgShort(respMsg);
							//返回 删除拍照创建的图片文件
							SDCardUtils.deleteFile(photoImageUrl);
							finish();
						}else if(respCode == 998){
							//有工人信息时弹窗显示
							if(!entryJsonObject.isNull("worker")){
								JSONObject worker  = entryJsonObject.getJSONObject("worker");
								showWorkerInfo(JsonUtils.getJsonValue(worker, "name", null),
										JsonUtils.getJsonValue(worker, "time", null),
										JsonUtils.getJsonValue(worker, "idImage", null));
								// showFlag defaults to "0", so the extra toast with the worker's
								// msg appears only when the server sends a positive flag.
								if(Integer.parseInt(JsonUtils.getJsonValue(worker, "showFlag", "0"))>0){
									showToastMsgShort(JsonUtils.getJsonValue(worker, "msg", ""));
								}
							}else{
								showToastMsgShort("没有这个工人");
							}
							showToastMsgShort(respMsg);
							//返回 删除拍照创建的图片文件
							SDCardUtils.deleteFile(photoImageUrl);
							// The activity finishes straight after the card is shown, so the card
							// is closed by onDestroy rather than by the delayed message.
							finish();
						}else{
							showToastMsgShort(respMsg);
						}
					} catch (JSONException e) {
						// A malformed reply is only logged, and the buttons have already been
						// re-enabled above.
						e.printStackTrace();
					}
				}

			}
		}.execute();

	}

	/**
	 * Fills the card with the worker's name and time plus this screen's projectName. The photo is
	 * loaded through BitmapUtils from GlobalContants.ALIPY_IMAGE_URL + "/" + imageidcard, or the
	 * default portrait is shown when that value is null or empty. It then schedules message 0x11
	 * to close everything after 5 seconds.
	 */
	private void showWorkerInfo(String name, String time, String imageidcard) {
		
		View mToastView = LayoutInflater.from(this).inflate(R.layout.toast_show_workerinfo_view, null);
		ImageView image = mToastView.findViewById(R.id.iv_worker_face);
		TextView tv_workername = mToastView.findViewById(R.id.tv_show_worker_name);
		TextView tv_signtime = mToastView.findViewById(R.id.tv_show_worker_time);
		TextView tv_projectname = mToastView.findViewById(R.id.tv_show_worker_projectname);
		//显示照片
		if(imageidcard==null||"".equals(imageidcard)){
			image.setImageResource(R.mipmap.portrait_big);
		}else {
			bitmapUtils.display(image, GlobalContants.ALIPY_IMAGE_URL+"/"+imageidcard);
		}
		tv_workername.setText(name);
		tv_signtime.setText(time);
		tv_projectname.setText(projectName);
		
		workerDialog = new AlertDialog.Builder(this).create();
		workerDialog.setView(mToastView);
		workerDialog.show();
		handlertime.sendEmptyMessageDelayed(0x11, 5000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The 998 branch finishes at once, before message 0x11 could close the worker card.
		if (workerDialog != null) {
			workerDialog.dismiss();
		}
	}

	public void reStartScan(){
		// If the activity is already finishing, for example after the 998 branch, the delayed
		// message does nothing.
		if(isFinishing())
			return;
		if(workerDialog!=null)
		workerDialog.dismiss();
		finish();
	}
}
