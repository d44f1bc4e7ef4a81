/*
 * Shows a photo taken for a waybill task, lets the user tick one event type, and reports it. The
 * image file is uploaded first, and the remote path that comes back is then sent with the type and
 * task id as an event report. The local path and the task id come from the launching intent. The
 * retake button runs the camera and then the crop screen through onActivityResult, which swaps the
 * local path for the cropped file and refreshes the preview. Only the checkbox clicks set the
 * field type, and the upload button starts upload only once type is non-null; after a successful
 * report the activity closes and stores the task id with the local path.
 */
package cn.com.teltalix.zeyi.task.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.common.utils.UploadImageUtil;
import cn.com.teltalix.zeyi.main.util.SDCardUtils;
import cn.com.teltalix.zeyi.task.entity.PhotoInfo;
import cn.com.teltalix.zeyi.widget.ProDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoCaptionActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private Button btn_cancel, btn_photograph_again, btn_upload;
	private ImageView send_photo;
	/**
	 * path holds the local image file; it starts as the intent's path extra and is replaced by the
	 * crop output after a retake, and it is what gets uploaded and later saved with the task id.
	 */
	private String path, taskId;
	private CheckBox cb_arrive, cb_reply_order, cb_refuel, cb_traffic,
			cb_delay, cb_else;
	/**
	 * Event code sent as the report's type parameter; it stays null until a checkbox is clicked
	 * and then holds one of six fixed strings.
	 */
	private String type;
	private ProDialog mProDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_caption);
		path = getIntent().getStringExtra("path");
		taskId = getIntent().getStringExtra("id");
		mContext = this;
		initView();
	}

	public void initView() {
		cb_arrive = (CheckBox) findViewById(R.id.cb_arrive);
		cb_reply_order = (CheckBox) findViewById(R.id.cb_reply_order);
		cb_refuel = (CheckBox) findViewById(R.id.cb_refuel);
		cb_traffic = (CheckBox) findViewById(R.id.cb_traffic);
		cb_delay = (CheckBox) findViewById(R.id.cb_delay);
		cb_else = (CheckBox) findViewById(R.id.cb_else);
		send_photo = (ImageView) findViewById(R.id.send_photo);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_photograph_again = (Button) findViewById(R.id.btn_photograph_again);
		btn_upload = (Button) findViewById(R.id.btn_upload);
		btn_cancel.setOnClickListener(this);
		btn_photograph_again.setOnClickListener(this);
		btn_upload.setOnClickListener(this);
		cb_arrive.setOnClickListener(this);
		cb_reply_order.setOnClickListener(this);
		cb_refuel.setOnClickListener(this);
		cb_traffic.setOnClickListener(this);
		cb_delay.setOnClickListener(this);
		cb_else.setOnClickListener(this);
		// The preview is decoded once at start; if the file cannot be read the bitmap is null and
		// the view shows no image.
		Bitmap bitmap = getLoacalBitmap(path);
		send_photo.setImageBitmap(bitmap);
	}

	/**
	 * Reads the whole file at the given filesystem path into a Bitmap; a missing or unreadable
	 * file is caught and gives null, and BitmapFactory also returns null for data it cannot
	 * decode.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public void upload() {
		// The dialog is dismissed at the top of the callback, so it closes on every outcome: null
		// reply, error code or parse failure.
		mProDialog = new ProDialog(this, "正在上传照片...");
		mProDialog.show();
		UploadImageUtil.uploadImage("hyr.mobile.uploadImageReturnPath",
				true, path, new UploadImageUtil.OnUploadImageListener() {

					@Override
					public void onUploaded(JSONObject jsonObject) {
						mProDialog.dismiss();
						// A null reply from the upload helper means the upload itself did not
						// produce a response, so only a retry message is shown.
						if (jsonObject == null) {
							ToastUtils.show(mContext, "上传失败，请重试一次");
						} else {
							try {
								// Success needs both the outer code and the nested data.file code
								// to be 0; if either is non-zero, the server's message text is
								// shown instead.
								if (jsonObject.getInt("code") == 0
										&& jsonObject.getJSONObject("data")
												.getJSONObject("file")
												.getInt("code") == 0) {
									// This local path hides the field of the same name: the remote
									// ossFilePath goes to sendThing, while the field keeps the
									// local file path used later for PhotoInfo.
									String path = jsonObject
											.getJSONObject("data")
											.getJSONObject("file")
											.getString("ossFilePath");
									sendThing(path);
								} else {
									ToastUtils.show(mContext,
											jsonObject.getString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A missing key or wrong value type anywhere in the reply ends up
								// here and shows a generic server-data error.
								ToastUtils.show(mContext, "服务器数据异常");
							}
						}

					}
				});
	}

	public void sendThing(String path) {
		// With no network the report is not sent at all, and the already uploaded remote path is
		// not kept anywhere.
		if (NetWorkDetectionUtils.checkNetworkAvailable(this)) {
			Response.Listener<String> mResponseListener = new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					Log.v("TaskDetailActivity", response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						int code = jsonObject.getInt("code");
						if (code == 0) {
							// The data value is read but not used; if the key is absent, getString
							// throws and the catch below only logs, so neither the success toast
							// nor the database save happens.
							jsonObject.getString("data");
							Toast.makeText(mContext, "上报成功", Toast.LENGTH_SHORT)
									.show();
							// finish only schedules the close, so the save on the next line still
							// runs with the outer instance's taskId and local path.
							PhotoCaptionActivity.this.finish();
							DbHelper.getDbUtils((short) 1).saveOrUpdate(new PhotoInfo(taskId, PhotoCaptionActivity.this.path));
						} else {
							ToastUtils.show(mContext,
									jsonObject.getString("message"));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// 网络请求失败回调
			Response.ErrorListener mErrorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
					Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
				}
			};
			// Coordinates are always sent as the fixed string 0.0, not a measured position.
			Map<String, String> params = new HashMap<String, String>();
			params.put("lat", "0.0");
			params.put("lng", "0.0");
			// photourl carries the remote path from the upload reply, not the local file.
			params.put("photourl", path);
			// type is set: upload does not start before one of the checkboxes has been clicked.
			params.put("type", type);
			params.put("waybill_id", taskId);
			new DataSync(this).sendRequest(
					"hyr.mobile.reportEvent", params, mResponseListener,
					mErrorListener);
		} else {
			ToastUtils.show(this, R.string.error_net_failed);
		}
	}

	private static final int REQUEST_CODE_CAPTURE = 12;
	private static final int REQUEST_CODE_CROP = 13;
	private int index = 0;
	/**
	 * Raw and cropped file URIs are kept per slot; the retake button always uses slot 0, and index
	 * records which slot the pending camera and crop results belong to.
	 */
	private Uri rawUri[] = new Uri[5];
	private Uri cropUri[] = new Uri[5];

	private void capture(int requestCode, Uri imageUri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the full image to imageUri and returns no
		// thumbnail, so the result is read from that file.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	private void startCapture(String fileName, int index) {
		if (!SDCardUtils.isExistSDCard()) {
			ToastUtils.show(this, "未找到SD卡");
			return;
		}
		// Both files live in the temp directory, named from fileName; for the retake button this
		// gives thing.jpeg and thingCrop.jpeg.
		String idPhotoStr = SDCardUtils.getTempDir() + File.separator
				+ fileName + ".jpeg";
		String idPhotoCropStr = SDCardUtils.getTempDir() + File.separator
				+ fileName + "Crop.jpeg";
		File idPhotoFile = new File(idPhotoStr);
		File idPhotoCropFile = new File(idPhotoCropStr);
		// Old files from an earlier capture are deleted first, so a cancelled camera or crop
		// cannot leave a stale image that later looks like fresh output.
		if (idPhotoFile.exists()) {
			idPhotoFile.delete();
		}
		if (idPhotoCropFile.exists()) {
			idPhotoCropFile.delete();
		}
		// index must be stored before the camera starts, because crop() and onActivityResult look
		// up the URIs by this field once control returns.
		this.index = index;
		rawUri[index] = Uri.fromFile(idPhotoFile);
		cropUri[index] = Uri.fromFile(idPhotoCropFile);
		capture(REQUEST_CODE_CAPTURE, rawUri[index]);
	}

	private void crop() {
		// Asks the crop activity to take the raw capture and write a square 800 by 800 JPEG to the
		// slot's crop file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(rawUri[index], "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 800);
		intent.putExtra("outputY", 800);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri[index]);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", "jpeg");
		startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or crop leaves path and the preview unchanged, so the earlier photo
		// is still the one uploaded.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_CAPTURE:
			// A finished capture always goes straight to cropping; the raw file is never shown or
			// uploaded on its own.
			crop();
			break;
		case REQUEST_CODE_CROP:
			// From here on, uploads send the cropped file, because upload() reads this field.
			path = cropUri[index].getPath();
			Bitmap bitmap = getLoacalBitmap(path);
			send_photo.setImageBitmap(bitmap);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			this.finish();
			break;
		// Each checkbox clears the other five and forces itself checked, so the group acts as
		// single choice and clicking a ticked box again leaves it ticked; the type codes are
		// task_finished, task_receipt, truck_refuel, traffic_blocked, task_delayed and other.
		case R.id.cb_arrive:
			cb_reply_order.setChecked(false);
			cb_refuel.setChecked(false);
			cb_traffic.setChecked(false);
			cb_delay.setChecked(false);
			cb_else.setChecked(false);
			cb_arrive.setChecked(true);
			type = "task_finished";
			break;
		case R.id.cb_reply_order:
			cb_arrive.setChecked(false);
			cb_refuel.setChecked(false);
			cb_traffic.setChecked(false);
			cb_delay.setChecked(false);
			cb_else.setChecked(false);
			cb_reply_order.setChecked(true);
			type = "task_receipt";
			break;
		case R.id.cb_refuel:
			cb_arrive.setChecked(false);
			cb_reply_order.setChecked(false);
			cb_traffic.setChecked(false);
			cb_delay.setChecked(false);
			cb_else.setChecked(false);
			cb_refuel.setChecked(true);
			type = "truck_refuel";
			break;
		case R.id.cb_traffic:
			cb_arrive.setChecked(false);
			cb_reply_order.setChecked(false);
			cb_refuel.setChecked(false);
			cb_delay.setChecked(false);
			cb_else.setChecked(false);
			cb_traffic.setChecked(true);
			type = "traffic_blocked";
			break;
		case R.id.cb_delay:
			cb_arrive.setChecked(false);
			cb_reply_order.setChecked(false);
			cb_refuel.setChecked(false);
			cb_traffic.setChecked(false);
			cb_else.setChecked(false);
			cb_delay.setChecked(true);
			type = "task_delayed";
			break;
		case R.id.cb_else:
			cb_arrive.setChecked(false);
			cb_reply_order.setChecked(false);
			cb_refuel.setChecked(false);
			cb_traffic.setChecked(false);
			cb_delay.setChecked(false);
			cb_else.setChecked(true);
			type = "other";
			break;
		case R.id.btn_photograph_again:
			// Retake always uses the file name thing and slot 0, so each retake overwrites the
			// previous one.
			this.startCapture("thing", 0);
			break;
		case R.id.btn_upload:
			// Nothing is sent before an event type is ticked.
			if (type == null) {
				ToastUtils.show(this, "请选择上报类型");
				break;
			}
			upload();
			break;
		}
	}
}
