/*
 * Shows the logged-in user's avatar, name and mobile number, and lets the user replace the avatar
 * or the name. The avatar path runs from a storage-permission check to a single-image picker, then
 * the system crop screen, then a local save of the cropped bitmap, then an upload. The name path
 * opens ModifyNameActivity and sends the returned text to the server. On success, both uploads
 * update the shared User, store it through KFTApp.saveUser, set RESULT_OK for the caller and
 * redraw from the stored user. The picked path, the cropped bitmap and the name live in fields
 * because each step runs in a separate activity-result callback.
 */
package com.welronia.hkf.module.mycenter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welronia.codebase.activities.BaseTitleBarActivity;
import com.welronia.codebase.http.HttpConnectListener;
import com.welronia.codebase.http.HttpResponse;
import com.welronia.codebase.utils.ClickRippleUtil;
import com.welronia.codebase.utils.StringUtil;
import com.welronia.hkf.R;
import com.welronia.hkf.api.HttpApiAction;
import com.welronia.hkf.app.KFTApp;
import com.welronia.hkf.bean.Root;
import com.welronia.hkf.bean.UploadImg;
import com.welronia.hkf.bean.User;
import com.welronia.hkf.util.ImageLocationUtil;
import com.welronia.hkf.util.PermissionUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class UserInfoActivity extends BaseTitleBarActivity {

    private ImageView userInfoHead;
    private TextView userInfoName;
    private TextView userInfoPhone;
    private View userInfoHeadLayout;
    private View userInfoNameLayout;
    private View userInfoPhoneLayout;
    /**
     * Subdirectory name passed to ImageLocationUtil when creating the file that holds the cropped
     * avatar.
     */
    public static final String CROP_IMG_FILE_DIRECTORY = "crop_img";
    /**
     * Side length in pixels requested from the crop screen; with a 1:1 aspect the avatar comes
     * back as 160 by 160.
     */
    private static final int HEAD_IMAGE_WH = 160;
    private User user;
    /**
     * Set after a crop succeeds and read by httpModifyHead to build the upload file.
     */
    private String cropImagePath;
    /**
     * Path chosen in the picker, kept so the crop result can reuse its file name for the saved
     * copy.
     */
    private String selectImagePath;
    /**
     * Request codes that separate the three results handled in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 1;
    private static final int REQUEST_CROP = 2;
    private static final int REQUEST_NAME = 3;
    /**
     * Cropped avatar returned in the crop result; it is recycled before a new one replaces it and
     * again on destroy.
     */
    private Bitmap headBitmap;
    /**
     * Current nickname: seeded from the stored user, replaced by ModifyNameActivity's result, and
     * sent by httpModifyName.
     */
    private String name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_userinfo);

        setTitleBar(getString(R.string.common_back), "个人信息", null,
                getDrawable1(R.drawable.common_btn_back_nor), null);
        initView();
        initData();
    }

    private void initView() {
        userInfoHead = $(R.id.userinfo_head);
        userInfoName = $(R.id.userinfo_name);
        userInfoPhone = $(R.id.userinfo_phone);
        userInfoHeadLayout =  $(R.id.userinfo_head_layout);
        userInfoNameLayout =  $(R.id.userinfo_name_layout);
        userInfoPhoneLayout =  $(R.id.userinfo_phone_layout);
        // Only the avatar and name rows get click handling; the phone row is display-only.
        userInfoHeadLayout.setOnClickListener(this);
        userInfoNameLayout.setOnClickListener(this);
        ClickRippleUtil.applyRipple(userInfoHeadLayout);
        ClickRippleUtil.applyRipple(userInfoNameLayout);
    }

    /**
     * Reads the user from KFTApp on each call, so after a successful upload it redraws from the
     * saved copy; with no logged-in user the views keep their layout defaults.
     */
    private void initData() {
        user = KFTApp.getLoginUser();
        if(user!=null){
            name = user.getName();
            userInfoName.setText(name);
            userInfoPhone.setText(user.getMobile());
            // Picasso is skipped when there is no avatar URL, leaving the layout's default image
            // in place.
            if (!StringUtil.isEmpty(user.getHeadImg())) {
                Picasso.with(this).
                        load(user.getHeadImg()).
                        into(userInfoHead);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_titlebar_base_2_left:
                this.finish();
                break;
            case R.id.userinfo_head_layout:
                requestPermission();//选择头像
                break;
            case R.id.userinfo_name_layout:
                toModifyName();//修改昵称
                break;
            default:
                break;
        }
    }

    /**
     * Goes straight to the picker if write-storage access is already granted; otherwise the system
     * asks, and the answer arrives in onRequestPermissionsResult.
     */
    public void requestPermission(){
        if(PermissionUtil.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            toSelectImage();
        }else {
            PermissionUtil.request(this,PermissionUtil.REQ_CODE_FILESYSTEMS,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public void toModifyName(){
        Intent intent = new Intent(this,ModifyNameActivity.class);
        // The current name is passed under "data", and ModifyNameActivity's reply is read back
        // under the same key.
        intent.putExtra("data",name);
        startActivityForResult(intent,REQUEST_NAME);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode==PermissionUtil.REQ_CODE_FILESYSTEMS){
            // An empty results array is treated like a denial, so only the toast is shown.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                toSelectImage();
            else
                showToast("请赋予文件系统读写权限");
        }

    }

    public void toSelectImage(){
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        boolean showCamera  = true;
        // 是否显示调用相机拍照
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
        // Mode 0 selects a single picture, and only the first path of the result list is used.
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, 0);//0单张1多张
        startActivityForResult(intent, REQUEST_IMAGE);
    }
    /**
     * Hands the picked file to the system crop action; "return-data" makes the crop screen return
     * the bitmap in the result extras under "data", which onActivityResult reads.
     */
    private void openCrop(String imgPath) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        File file = new File(imgPath);
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        intent.putExtra("crop", "true");
        // 调用系统裁剪
        intent.putExtra("return-data", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", HEAD_IMAGE_WH);
        intent.putExtra("outputY", HEAD_IMAGE_WH);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);

        startActivityForResult(intent, REQUEST_CROP);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the bitmap memory; the isRecycled check prevents recycling the same bitmap twice.
        if(headBitmap!=null && !headBitmap.isRecycled()){
            headBitmap.recycle();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // 获取返回的图片列表
            List<String> paths  = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            // A missing or empty picker list shows a toast and stops; otherwise the crop screen
            // opens, and its result comes back as REQUEST_CROP.
            if(paths != null && paths.size() > 0){
                selectImagePath = paths.get(0);
                openCrop(selectImagePath);//打开编辑裁剪
            }else{
                showToast("获取图片失败");
                return;
            }
        }
        if(requestCode == REQUEST_CROP && resultCode == RESULT_OK){
            // The old avatar is freed before the new bitmap is taken, and the ImageView is then
            // pointed at the new one.
            if(headBitmap!=null && !headBitmap.isRecycled()){
                headBitmap.recycle();
            }
            // The crop file goes into the crop_img directory under a name ImageLocationUtil
            // derives from the picked path.
            File cropedFile = ImageLocationUtil.getImageFileCreatePath(CROP_IMG_FILE_DIRECTORY,
                    ImageLocationUtil.getLocationImageFileName(selectImagePath));
            cropImagePath = cropedFile.getPath();
            headBitmap = data.getExtras().getParcelable("data");
            // The upload reads this saved file, so the save has to happen before httpModifyHead.
            ImageLocationUtil.saveBitmapToFile(cropedFile, headBitmap);//将裁剪后的图保存至本地
            userInfoHead.setImageBitmap(headBitmap);
            httpModifyHead();//网络请求提交头像
        }
        if(requestCode == REQUEST_NAME && resultCode == RESULT_OK){
            if (data != null) {
                String dataName = data.getStringExtra("data");
                // A null name leaves both the field and the server untouched.
                if(dataName != null){
                    name = dataName;
                    userInfoName.setText(name);
                    httpModifyName();
                }

            }
        }

    }

    //修改头像
    private void httpModifyHead() {
        // The dialog is dismissed in both the success and failure callbacks.
        waitingdialog.show();
        HttpApiAction.doUploadHeadImg(new File(cropImagePath),//修改头像
                new HttpConnectListener<UploadImg>(){
                    @Override
                    public void onRequestSucceed(HttpResponse<UploadImg> data) {
                        super.onRequestSucceed(data);
                        waitingdialog.dismiss();
                        // With no payload the stored user is left unchanged, but initData still
                        // reloads the views from it.
                        if(data.getData() != null){
                            showToast(data.getData().getMsg());
                            // The server returns the new avatar location, which becomes the user's
                            // headImg and is persisted.
                            user.setHeadImg(data.getData().getPath());
                            KFTApp.saveUser(user);
                            // Tells the opening screen that the profile changed.
                            setResult(RESULT_OK);
                        }
                        initData();
                    }

                    @Override
                    public void onRequestFailure(HttpResponse<UploadImg> data) {
                        super.onRequestFailure(data);
                        waitingdialog.dismiss();
                        showToast(data.getRequestMsg());
                    }
                });
    }

    //修改昵称
    private void httpModifyName() {
        waitingdialog.show();
        HttpApiAction.doModifyName(name,//修改昵称
                new HttpConnectListener<Root>(){
                    @Override
                    public void onRequestSucceed(HttpResponse<Root> data) {
                        super.onRequestSucceed(data);
                        waitingdialog.dismiss();
                        if(data.getData() != null){
                            showToast(data.getData().getMsg());
                            // The name is written to the user only after the server accepts it;
                            // the text view already shows it from onActivityResult.
                            user.setName(name);
                            KFTApp.saveUser(user);
                            setResult(RESULT_OK);
                        }
                        initData();
                    }

                    @Override
                    public void onRequestFailure(HttpResponse<Root> data) {
                        super.onRequestFailure(data);
                        waitingdialog.dismiss();
                        // On failure the stored user keeps the old name while the view still shows
                        // the new one.
                        showToast(data.getRequestMsg());
                    }
                });
    }
}
