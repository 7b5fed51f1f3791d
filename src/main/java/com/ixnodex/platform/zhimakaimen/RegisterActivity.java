/*
 * Collects a new account's nickname, sex, account name, password, optional referral code and
 * optional avatar, then hands them to RegisterAsyncTask for submission. onCreate wires the widgets
 * so that the register button is enabled only while the nickname, account and password fields all
 * hold text. A register click validates the trimmed values, asks the user to confirm the account
 * name, and then starts the task. onActivityResult turns a photo picked from the gallery into a
 * cropped Base64 JPEG kept in Figure, which the register click sends along. The back button, the
 * back key and onDestroy each dismiss the progress and confirm dialogs before the activity goes
 * away.
 */
package com.ixnodex.platform.zhimakaimen;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RegisterActivity extends ActionBarActivity {

	/**
	 * 注册提交的数据
	 */
	String NickName = "";
	/**
	 * Each register click overwrites these values from the widgets and passes them to the task.
	 * Sex is "1" when the label reads 男 and "0" otherwise.
	 */
	String Sex = "1";
	String Passport = "";
	String Password = "";
	String RecNumber = "";
	/**
	 * Only onActivityResult sets Figure, so it is sent empty when no avatar was picked, and a
	 * later pick replaces it.
	 */
	String Figure = "";

	/**
	 * 我的Layout控件
	 */
	Button btnBack;
	ImageView myFigure;
	TextView txtSexName;
	TextView txtLinkRecNumber;
	RadioGroup radioSex;
	RadioButton radioMale;
	RadioButton radioFemale;
	EditText txtNickName;
	EditText txtPassport;
	EditText txtPassword;
	EditText txtRecNumber;
	Button btnClearNickName;
	Button btnClearPassport;
	CheckBox chkBoxEye;
	Button btnClearRecNumber;
	Button btnRegister;
	LinearLayout lytRecNumberClose;
	LinearLayout lytRecNumberOpen;
	
	/**
	 * 我的自定义控件
	 */
	MyDevice myDevice;
	MyProgressDialog myProgressDialog;
	MyMessageDialog myMessageDialog;
	MyConfirmDialog myConfirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		/**
		 * 设置自定义控件
		 */
		myDevice = new MyDevice(RegisterActivity.this);
		myProgressDialog = new MyProgressDialog(RegisterActivity.this);
		myMessageDialog = new MyMessageDialog(RegisterActivity.this);
		myConfirmDialog = new MyConfirmDialog(RegisterActivity.this);
		/**
		 * 设置控件
		 */
		btnBack = (Button) findViewById(R.id.btnBack);
		myFigure = (ImageView) findViewById(R.id.myFigure);
		txtSexName = (TextView) findViewById(R.id.txtSexName);
		txtLinkRecNumber = (TextView) findViewById(R.id.txtLinkRecNumber);
		radioSex = (RadioGroup) findViewById(R.id.radioSex);
		radioMale = (RadioButton) findViewById(R.id.radioMale);
		radioFemale = (RadioButton) findViewById(R.id.radioFemale);
		txtNickName = (EditText) findViewById(R.id.txtNickName);
		txtPassport = (EditText) findViewById(R.id.txtPassport);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtRecNumber = (EditText) findViewById(R.id.txtRecNumber);
		btnClearNickName = (Button) findViewById(R.id.btnClearNickName);
		btnClearPassport = (Button) findViewById(R.id.btnClearPassport);
		chkBoxEye = (CheckBox) findViewById(R.id.chkBoxEye);
		btnClearRecNumber = (Button) findViewById(R.id.btnClearRecNumber);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		lytRecNumberClose = (LinearLayout) findViewById(R.id.lytRecNumberClose);
		lytRecNumberOpen = (LinearLayout) findViewById(R.id.lytRecNumberOpen);
		// 初始化
		lytRecNumberClose.setVisibility(View.VISIBLE);
		lytRecNumberOpen.setVisibility(View.GONE);
		// The button stays disabled until the text watchers below find the nickname, account and
		// password all non-empty; the referral input above starts hidden behind its link row.
		btnRegister.setEnabled(false);
		txtRecNumber.setText("");
		chkBoxEye.setChecked(false);
		/**
		 * 绑定事件
		 */
		// 返回
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissing the dialogs before finish keeps none of them open over the finishing
				// activity.
				myProgressDialog.dismissProgressDialog();
				myConfirmDialog.dismissConfirmDialog();
				finish();
			}
		});
		// 昵称
		txtNickName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int j,
					int k) {
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
					int j, int k) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Enabling checks the raw, untrimmed lengths, so a nickname of only spaces still
				// enables the button, and the register click then rejects it after trimming.
				// Emptying any of the three required fields disables the button.
				if (txtNickName.getText().toString().length() > 0) {
					btnClearNickName.setVisibility(View.VISIBLE);
					if (txtPassport.getText().toString().length() > 0
							&& txtPassword.getText().toString().length() > 0) {
						btnRegister.setEnabled(true);
					}
				} else {
					btnRegister.setEnabled(false);
					btnClearNickName.setVisibility(View.GONE);
				}
			}
		});
		// 清除昵称
		btnClearNickName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// setText fires the watcher above, which also hides this clear button and disables
				// registration.
				txtNickName.setText("");
				btnRegister.setEnabled(false);
			}
		});
		// 照片
		myFigure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Request code 100 is the value onActivityResult checks to recognise this gallery
				// result.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
				RegisterActivity.this.startActivityForResult(intent, 100);
			}
		});
		// 性别
		txtSexName.setText("男");
		// The register click reads txtSexName, not the radio group, to derive Sex, so this label
		// must stay in step with the checked button.
		radioSex.check(radioMale.getId());
		radioSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioSex, int id) {
				if (id == radioMale.getId()) {
					txtSexName.setTextColor(getResources().getColor(
							R.color.sex_male_color));
					txtSexName.setText("男");
				} else if (id == radioFemale.getId()) {
					txtSexName.setTextColor(getResources().getColor(
							R.color.sex_female_color));
					txtSexName.setText("女");
				}
			}
		});
		// 账号
		txtPassport.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int j,
					int k) {
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
					int j, int k) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (txtPassport.getText().toString().length() > 0) {
					btnClearPassport.setVisibility(View.VISIBLE);
					if (txtNickName.getText().toString().length() > 0
							&& txtPassword.getText().toString().length() > 0) {
						btnRegister.setEnabled(true);
					}
				} else {
					btnRegister.setEnabled(false);
					btnClearPassport.setVisibility(View.GONE);
				}
			}
		});
		// 清除账号
		btnClearPassport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				txtPassport.setText("");
				btnRegister.setEnabled(false);
			}
		});
		// 密码
		txtPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int j,
					int k) {
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
					int j, int k) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Unlike the other two watchers, this one has no clear button to show or hide.
				if (txtPassword.getText().toString().length() > 0) {
					if (txtNickName.getText().toString().length() > 0
							&& txtPassport.getText().toString().length() > 0) {
						btnRegister.setEnabled(true);
					}
				} else {
					btnRegister.setEnabled(false);
				}
			}
		});
		// 显示或隐藏密码
		chkBoxEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (buttonView.isChecked()) {
					txtPassword.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					txtPassword
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
				// After either toggle the cursor is placed at the end of the text, so typing
				// continues after the last character.
				CharSequence text = txtPassword.getText();
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		});
		// 是否有推荐码
		txtLinkRecNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The link swaps the collapsed referral row for the input row. The clear button
				// below reverses this and empties the code, so while the input is hidden the code
				// is empty.
				lytRecNumberClose.setVisibility(View.GONE);
				lytRecNumberOpen.setVisibility(View.VISIBLE);
			}
		});
		// 清除推荐码
		btnClearRecNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				lytRecNumberClose.setVisibility(View.VISIBLE);
				lytRecNumberOpen.setVisibility(View.GONE);
				txtRecNumber.setText("");
			}
		});
		// 注册
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Values are trimmed before validation, and the account name is also lower-cased,
				// so "AbcDef" is checked and registered as "abcdef". Checks run in this order:
				// nickname present, account at least 6, password at least 6, network connected.
				// Only the first failure is shown.
				NickName = txtNickName.getText().toString().trim();
				if ("男".equals(txtSexName.getText().toString().trim())) {
					Sex = "1";
				} else {
					Sex = "0";
				}
				Passport = txtPassport.getText().toString().trim().toLowerCase();
				Password = txtPassword.getText().toString().trim();
				RecNumber = txtRecNumber.getText().toString().trim();
				if (NickName.length() < 1) {
					myMessageDialog.openMessageDialog("请填写昵称");
				} else if (Passport.length() < 6) {
					myMessageDialog.openMessageDialog("账号至少6位");
				} else if (Password.length() < 6) {
					myMessageDialog.openMessageDialog("密码至少6位");
				} else if (myDevice.isNetworkConnected()) {
					// The confirmation text embeds the chosen account name in red bold markup for
					// the dialog to display.
					String Message = "人生只有一次，改号得找阎王，确定用"
							+ "<font color='#ff0000'><b>" + Passport
							+ "</font></b>作为登录账号吗？";
					myConfirmDialog.openConfirmDialog("账号确认", Message,
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									myConfirmDialog.closeConfirmDialog();
									// Password is passed through MySecurity.MD5Encrypt and written
									// back, so the task receives the transformed value. The button
									// is disabled here, and the task re-enables it when it
									// finishes.
									Password = MySecurity.MD5Encrypt(Password);
									btnRegister.setEnabled(false);
									/**
									 * 开启异步提交注册
									 */
									RegisterAsyncTask registerAsyncTask = new RegisterAsyncTask(
											RegisterActivity.this,
											myMessageDialog, myProgressDialog);
									// The argument order must match the indices doInBackground
									// reads: account, password, nickname, sex, referral code,
									// avatar.
									registerAsyncTask.execute(Passport,
											Password, NickName, Sex, RecNumber,
											Figure);
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									myConfirmDialog.closeConfirmDialog();
								}
							});
				} else {
					myMessageDialog.openMessageDialog("请检查网络是否连通");
				}
			}
		});
	}

	/**
	 * 处理从系统相册获取头像
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request code 100 is handled; any other result goes straight to the
		// superclass.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			Uri Picture = data.getData();
			ContentResolver contentResolver = this.getContentResolver();
			try {
				Bitmap bitmap = null;
				// 最终大小
				int imgWidth = 300;
				int imgHeight = 300;
				// 解码参数
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode reads only the bounds and consumes its stream, so the picture
				// URI is opened again for the real decode.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(
						contentResolver.openInputStream(Picture), null,
						options);
				// 原始大小
				int Height = options.outHeight;
				int Width = options.outWidth;
				// In the portrait case the width is fitted to 300 and the centre square is kept.
				// For example, 900 wide by 1200 high gives imgHeight 1200*300/900 = 400 and
				// inSampleSize 900/300 = 3. The image is scaled to 300 by 400 and imgTop is
				// (400-300)/2 = 50, so rows 50 to 349 are kept.
				if (Height > Width) {
					imgHeight = Height * imgWidth / Width;
					options.outHeight = imgWidth;
					options.outWidth = imgWidth;
					// Width / imgWidth is integer division, so the sample size rounds down. An
					// image narrower than 300 gives 0, which the decoder treats as no subsampling.
					options.inSampleSize = (int) Math.floor(Width / imgWidth);
					options.inJustDecodeBounds = false;
					// 从中间裁剪
					int imgTop = (int) Math.floor((imgHeight - imgWidth) / 2);
					bitmap = Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(
									contentResolver.openInputStream(Picture), null,
									options), imgWidth, imgHeight, true), 0, imgTop, imgWidth, imgWidth);
				} else if (Height < Width) {
					// The landscape case mirrors the portrait one, with the height fitted to 300.
					// For example, 1600 by 1200 gives imgWidth 400, inSampleSize 4 and imgLeft 50.
					imgWidth = Width * imgHeight / Height;
					options.outHeight = imgHeight;
					options.outWidth = imgHeight;
					options.inSampleSize = (int) Math.floor(Height / imgHeight);
					options.inJustDecodeBounds = false;
					// 从中间裁剪
					int imgLeft = (int) Math.floor((imgWidth - imgHeight) / 2);
					bitmap = Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(
									contentResolver.openInputStream(Picture), null,
									options), imgWidth, imgHeight, true), imgLeft, 0, imgHeight, imgHeight);
				} else {
					// A square image is only subsampled, not scaled or cropped, so its final size
					// follows the sample size rather than being exactly 300 by 300.
					options.outHeight = imgHeight;
					options.outWidth = imgWidth;
					options.inSampleSize = (int) Math.floor(Height / imgHeight);
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeStream(
							contentResolver.openInputStream(Picture), null,
							options);
				}
				// A stream that cannot be decoded yields null. Throwing here sends that case to
				// the catch below, which leaves the shown avatar and Figure unchanged.
				if (bitmap == null) throw new IOException("not an image");
				myFigure.setImageBitmap(bitmap);
				/**
				 * 压缩
				 */
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				// The avatar is re-encoded as a JPEG at quality 80 and stored as single-line
				// Base64 text, which the task sends as the figure parameter.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
						byteArrayOutputStream);
				Figure = Base64.encodeToString(
						byteArrayOutputStream.toByteArray(),
						Base64.NO_WRAP);
				byteArrayOutputStream.close();
			} catch (FileNotFoundException e) {
				// Load failures, including running out of memory on a large picture, are only
				// logged; the user sees no message and the earlier Figure stays.
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 按返回键时关闭对话框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the dialogs first, and the event still reaches the superclass, so
		// the default back handling follows.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			myProgressDialog.dismissProgressDialog();
			myConfirmDialog.dismissConfirmDialog();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// The dialogs are dismissed before destruction so that none remains attached to this
		// activity's window.
		myProgressDialog.dismissProgressDialog();
		myConfirmDialog.dismissConfirmDialog();
		super.onDestroy();
	}
}
