/*
 * Post screen where the user picks an image for the paizhao view from the camera or from the
 * gallery. Clicking the image opens a chooser dialog. The camera branch writes the photo to a
 * timestamped file on external storage and remembers that file name in the "temp" shared
 * preferences. The gallery branch asks for any image. onActivityResult decodes whatever comes back
 * and shows it in the same view, while the undo and post buttons both just finish.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.facehelp.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

/**
 * 发布界面，可拍照或从相册选择图片
 * 
 */
public class MainPostActivity extends Activity {
	/**
	 * Both chooser branches start with request code 0 (this constant and the camera's local
	 * REQUEST_CODE), so both results are handled under this case.
	 */
	private static final int REQ_CODE_PICTURE = 0x000000;
	private static final int SCALE = 5;
	private GridView gridView1;
	private TextView tv_undo;
	private ImageView paizhao;
	private Button bt_post;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainpost);
		paizhao=(ImageView)findViewById(R.id.paizhao);
		paizhao.setOnClickListener(new TanDialog());
		init();

	}

	public void init() {
		tv_undo=(TextView)findViewById(R.id.tv_undo);
		bt_post=(Button)findViewById(R.id.bt_post);
		tv_undo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
		bt_post.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
	}
	class TanDialog implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			showPicturePicker(MainPostActivity.this);
		}

	}

	/**
	 * 
	 * 显示图片来源选择对话框（拍照或相册）
	 * 
	 * @param context
	 */
	private void showPicturePicker(Context context) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("图片来源");
		dialog.setNegativeButton("取消", null);
		dialog.setItems(new String[] { "拍照", "相册" },
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// "拍照"
							int REQUEST_CODE = 0;
							Intent openCameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The previously remembered temporary photo is deleted before a new
							// name is stored, so earlier camera files do not pile up in external
							// storage.
							SharedPreferences share = getSharedPreferences(
									"temp", Context.MODE_PRIVATE);
							ImageTools.deletePhotoAtPathAndName(
									Environment.getExternalStorageDirectory()
											.getAbsolutePath(),
									share.getString("tempName", ""));
							// The name is the current time in milliseconds plus .jpg, e.g.
							// 123456789.jpg; it is committed before the camera starts so
							// onActivityResult can rebuild the path later.
							String filename = String.valueOf(System
									.currentTimeMillis())
									+ ".jpg";
							SharedPreferences.Editor editor = share.edit();
							editor.putString("tempName", filename);
							editor.commit();

							Uri imguri = Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(), filename));
							// EXTRA_OUTPUT asks the camera to write the full-size photo to this
							// file.
							openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									imguri);
							startActivityForResult(openCameraIntent,
									REQUEST_CODE);
							break;

						case 1:
							// "相册"
							Intent openAlbumIntent = new Intent(
									Intent.ACTION_GET_CONTENT);
							openAlbumIntent
									.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*");
							startActivityForResult(openAlbumIntent,
									REQ_CODE_PICTURE);
							break;
						}
					}
				});
		dialog.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled or failed picks skip all handling except the call to the superclass.
		if (resultCode == RESULT_OK) {
			Uri cameraUri = null;
			switch (requestCode) {
			case REQ_CODE_PICTURE:
				// Gallery results carry a Uri in data; a null data is treated as a camera result,
				// and the file path is rebuilt from the saved name.
				if (data != null) {
					Uri uri = data.getData();
					Log.e("----?", "data");
				} else {
					Log.e("----?", "file");
					SharedPreferences share = getSharedPreferences("temp",
							Context.MODE_PRIVATE);
					String fileName = share.getString("tempName", "");
					cameraUri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), fileName));
				}
				// 继续处理返回的图片
			case 1:
				// Execution falls through from the case above into this block, so the decoding
				// also runs for request code 0.
				Bitmap bm = null;
				Uri originalUri = data != null ? data.getData() : cameraUri;
				if (originalUri != null) {
					// decodeFile reads the Uri's path as a file path, which matches the camera's
					// file Uri.
					bm = BitmapFactory.decodeFile(originalUri.getPath());
				}

				// As a fallback when decoding gave nothing, a Bitmap placed in the extras under
				// "data" is used.
				if (bm == null && data != null) {
					Bundle extra = data.getExtras();
					if (extra != null && extra.get("data") != null) {
						bm = (Bitmap) extra.get("data");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					}
				}
				paizhao.setImageBitmap(bm);
			}
			// For results carrying a Uri, the image is decoded again through the ContentResolver
			// and replaces what was set above; a missing stream is only logged.
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {// resultCode是setResult里的参数
				Uri uri = data.getData();
				Log.e("uri", uri.toString());
				ContentResolver cr = this.getContentResolver();
				try {
					Bitmap bitmap = BitmapFactory.decodeStream(cr
							.openInputStream(uri));
					/* 将Bitmap设定到ImageView */
					ImageView imageView = (ImageView) findViewById(R.id.paizhao);
					imageView.setImageBitmap(bitmap);
				} catch (FileNotFoundException e) {
					Log.e("Exception", e.getMessage(), e);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
