/*
 * Collects a written evaluation, three 1–5 star ratings and up to six photos for the ID passed in
 * the launching intent, then posts them to the server. Photos go from the multi-image picker into
 * imageSelectList, are compressed on a pool thread into imageCompressList, and showImage draws
 * them into six fixed slots. Pressing the title bar's publish action checks the text and ratings,
 * then uploads each compressed photo at once. It gathers the returned web paths by position and
 * calls releaseEvaluation only after every upload reply has arrived. When the save succeeds, the
 * activity returns RESULT_OK to its caller and finishes.
 */
package com.welronia.hkf.module.service;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welronia.codebase.activities.BaseTitleBarActivity;
import com.welronia.codebase.http.HttpConnectListener;
import com.welronia.codebase.http.HttpResponse;
import com.welronia.codebase.utils.StringUtil;
import com.welronia.codebase.utils.ThreadPoolUtil;
import com.welronia.hkf.R;
import com.welronia.hkf.api.HttpApiAction;
import com.welronia.hkf.bean.Root;
import com.welronia.hkf.bean.UploadImg;
import com.welronia.hkf.module.project.SeePicActivity;
import com.welronia.hkf.util.ImageLocationUtil;
import com.welronia.hkf.util.PermissionUtil;
import com.welronia.hkf.widget.ImageViewFixedProportion;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class WriteEvaluationActivity extends BaseTitleBarActivity {
    /**
     * Request code for the image picker; onActivityResult only reads results that carry this code.
     */
    public static final int REQUEST_IMAGE = 1;
    /**
     * Subdirectory name passed to ImageLocationUtil.getImageFileCreatePath for the compressed
     * copies made in compressImage.
     */
    public static final String COMPRESS_IMG_FILE_DIRECTORY = "compress_img";
    /**
     * 发布评论
     */
    public static final int WRITEEVALUATION_REQUESTCODE = 23;

    private TextView weEditCount;

    private EditText weEdit;

    /**
     * Two rows of photo slots: the first row holds slots 1–3 and the second holds slots 4–6.
     */
    private LinearLayout weImgOne;
    private LinearLayout weImgTwo;
    /**
     * Slot containers; showImage also keeps the slot after the last photo visible, as the tap
     * target for adding more.
     */
    private FrameLayout weImg1Layout;
    private FrameLayout weImg2Layout;
    private FrameLayout weImg3Layout;
    private FrameLayout weImg4Layout;
    private FrameLayout weImg5Layout;
    private FrameLayout weImg6Layout;

    /**
     * Delete buttons for each slot, shown only for slots that hold a photo.
     */
    private ImageView weImg1Delete;
    private ImageView weImg2Delete;
    private ImageView weImg3Delete;
    private ImageView weImg4Delete;
    private ImageView weImg5Delete;
    private ImageView weImg6Delete;

    private ImageViewFixedProportion weImg1;
    private ImageViewFixedProportion weImg2;
    private ImageViewFixedProportion weImg3;
    private ImageViewFixedProportion weImg4;
    private ImageViewFixedProportion weImg5;
    private ImageViewFixedProportion weImg6;

    /**
     * Each rating row has five star views; clicking star k sets that row's score to k and redraws
     * stars 1 to k as filled.
     */
    private ImageView weScoreService1; //经纪人服务分数
    private ImageView weScoreService2;
    private ImageView weScoreService3;
    private ImageView weScoreService4;
    private ImageView weScoreService5;

    private ImageView weScoreMajor1; //经纪人专业分数
    private ImageView weScoreMajor2;
    private ImageView weScoreMajor3;
    private ImageView weScoreMajor4;
    private ImageView weScoreMajor5;

    private ImageView weScoreSincerity1;  //经纪人诚意评分
    private ImageView weScoreSincerity2;
    private ImageView weScoreSincerity3;
    private ImageView weScoreSincerity4;
    private ImageView weScoreSincerity5;

    /**
     * Target ID from the intent extra "ID", sent with the evaluation; it stays null when the extra
     * is missing.
     */
    private String id;

    /**
     * imageSelectList holds the original picker paths and imageCompressList the compressed copies;
     * deleteImage removes the same index from both, so position i in one list matches position i
     * in the other.
     */
    private ArrayList<String> imageSelectList = new ArrayList<>();//选择的图片
    private ArrayList<String> imageCompressList = new ArrayList<>();//压缩后的图片


    /**
     * Ratings use 0 for not yet chosen and 1–5 after a star click; releaseEvaluationAndUpLoadImage
     * refuses to post while any of them is 0.
     */
    private int serviceScore = 0;
    private int majorScore = 0;
    private int sincerityScore = 0;

    /**
     * Upload bookkeeping: the counter counts replies whether they succeed or fail, and the array
     * stores each returned web path at its image's index, so the order in which replies finish
     * does not reorder the photos.
     */
    private int receiveImageUploadCount = 0;
    private String[] imgeHttpWeb = null;
    /**
     * Final list of uploaded web paths, in photo order with failed slots removed;
     * releaseEvaluation serializes it.
     */
    private List<String> imgeHttpWebPaths = new ArrayList<>();



    /**
     * Starts this screen for a result; the "ID" key must match the one read in getIntentData, and
     * after a successful post the caller receives RESULT_OK under the given requestCode.
     */
    public static void openWriteEvaluation(Activity act, String id, int requestCode) {
        Intent intent = new Intent(act, WriteEvaluationActivity.class);
        intent.putExtra("ID", id);
        act.startActivityForResult(intent, requestCode);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.welronia.hkf.R.layout.activity_write_evaluation);

        // onClick treats the title bar's left id as back and its right id as publish.
        setTitleBar(getString(R.string.common_back), "评价", "发表", getDrawable1(R.drawable.common_btn_back_nor), null);

        // The ID is read before the views are wired; a missing ID only shows a toast, and the
        // screen stays open.
        getIntentData();
        initView();
    }

    private void getIntentData() {

        id = getIntent().getStringExtra("ID");
        if (id == null) {

            showToast("没有找到经纪人ID");
        }
    }

    /**
     * Binds the six photo slots, their delete buttons and the fifteen rating stars, and sends
     * every click to onClick. It then sets the empty starting state: only slot 1 visible, no
     * delete buttons, and the second row gone.
     */
    private void initView() {

        weEdit = $(R.id.write_evaluation_edit);

        weEditCount = $(R.id.write_evaluation_edit_count);

        weImgOne = $(R.id.write_evaluation_img_one);
        weImgTwo = $(R.id.write_evaluation_img_two);

        weImg1Layout = $(R.id.write_evaluation_img_1_layout);
        weImg2Layout = $(R.id.write_evaluation_img_2_layout);
        weImg3Layout = $(R.id.write_evaluation_img_3_layout);
        weImg4Layout = $(R.id.write_evaluation_img_4_layout);
        weImg5Layout = $(R.id.write_evaluation_img_5_layout);
        weImg6Layout = $(R.id.write_evaluation_img_6_layout);

        weImg1Delete = $(R.id.write_evaluation_img_1_delete);
        weImg2Delete = $(R.id.write_evaluation_img_2_delete);
        weImg3Delete = $(R.id.write_evaluation_img_3_delete);
        weImg4Delete = $(R.id.write_evaluation_img_4_delete);
        weImg5Delete = $(R.id.write_evaluation_img_5_delete);
        weImg6Delete = $(R.id.write_evaluation_img_6_delete);

        weImg1 = $(R.id.write_evaluation_img_1);
        weImg2 = $(R.id.write_evaluation_img_2);
        weImg3 = $(R.id.write_evaluation_img_3);
        weImg4 = $(R.id.write_evaluation_img_4);
        weImg5 = $(R.id.write_evaluation_img_5);
        weImg6 = $(R.id.write_evaluation_img_6);

        weScoreService1 = $(R.id.write_evaluation_score_service_1);
        weScoreService2 = $(R.id.write_evaluation_score_service_2);
        weScoreService3 = $(R.id.write_evaluation_score_service_3);
        weScoreService4 = $(R.id.write_evaluation_score_service_4);
        weScoreService5 = $(R.id.write_evaluation_score_service_5);

        weScoreMajor1 = $(R.id.write_evaluation_score_major_1);
        weScoreMajor2 = $(R.id.write_evaluation_score_major_2);
        weScoreMajor3 = $(R.id.write_evaluation_score_major_3);
        weScoreMajor4 = $(R.id.write_evaluation_score_major_4);
        weScoreMajor5 = $(R.id.write_evaluation_score_major_5);

        weScoreSincerity1 = $(R.id.write_evaluation_score_sincerity_1);
        weScoreSincerity2 = $(R.id.write_evaluation_score_sincerity_2);
        weScoreSincerity3 = $(R.id.write_evaluation_score_sincerity_3);
        weScoreSincerity4 = $(R.id.write_evaluation_score_sincerity_4);
        weScoreSincerity5 = $(R.id.write_evaluation_score_sincerity_5);

        weImg1Delete.setVisibility(View.GONE);
        weImg2Delete.setVisibility(View.GONE);
        weImg3Delete.setVisibility(View.GONE);
        weImg4Delete.setVisibility(View.GONE);
        weImg5Delete.setVisibility(View.GONE);
        weImg6Delete.setVisibility(View.GONE);

        // INVISIBLE, unlike GONE, keeps each empty slot's space in its row.
        weImg1Layout.setVisibility(View.VISIBLE);
        weImg2Layout.setVisibility(View.INVISIBLE);
        weImg3Layout.setVisibility(View.INVISIBLE);
        weImg4Layout.setVisibility(View.INVISIBLE);
        weImg5Layout.setVisibility(View.INVISIBLE);
        weImg6Layout.setVisibility(View.INVISIBLE);

        weImg1.setProportion(0.857f);
        weImg2.setProportion(0.857f);
        weImg3.setProportion(0.857f);
        weImg4.setProportion(0.857f);
        weImg5.setProportion(0.857f);
        weImg6.setProportion(0.857f);

        weImg1Delete.setOnClickListener(this);
        weImg2Delete.setOnClickListener(this);
        weImg3Delete.setOnClickListener(this);
        weImg4Delete.setOnClickListener(this);
        weImg5Delete.setOnClickListener(this);
        weImg6Delete.setOnClickListener(this);

        weImg1.setOnClickListener(this);
        weImg2.setOnClickListener(this);
        weImg3.setOnClickListener(this);
        weImg4.setOnClickListener(this);
        weImg5.setOnClickListener(this);
        weImg6.setOnClickListener(this);


        // The second row stays GONE until showImage has at least three photos to show.
        weImgTwo.setVisibility(View.GONE);

        weScoreService1.setOnClickListener(this);
        weScoreService2.setOnClickListener(this);
        weScoreService3.setOnClickListener(this);
        weScoreService4.setOnClickListener(this);
        weScoreService5.setOnClickListener(this);

        weScoreMajor1.setOnClickListener(this);
        weScoreMajor2.setOnClickListener(this);
        weScoreMajor3.setOnClickListener(this);
        weScoreMajor4.setOnClickListener(this);
        weScoreMajor5.setOnClickListener(this);

        weScoreSincerity1.setOnClickListener(this);
        weScoreSincerity2.setOnClickListener(this);
        weScoreSincerity3.setOnClickListener(this);
        weScoreSincerity4.setOnClickListener(this);
        weScoreSincerity5.setOnClickListener(this);

        weEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Shows the current length against 200; for example, 37 characters gives "37/200".
                // The count is display text only, and this class does not check it against 200.
                weEditCount.setText(s.length() + "/200");
            }
        });
    }


    /**
     * 发布评论
     */
    private void releaseEvaluationAndUpLoadImage() {

        // Validation runs on the trimmed text in a fixed order, so the first failing rule wins:
        // empty text, fewer than 10 characters, all three ratings unset, then any one rating
        // unset. For example, 12 characters of text with service 4, major 0 and sincerity 5 stops
        // at the last rule.
        String evaluationContent = weEdit.getText().toString().trim();

        if (evaluationContent.length() == 0) {

            showToast("请输入评价内容");
        } else if (evaluationContent.length() < 10) {

            showToast("评价不能少于10个字");
        } else if ((serviceScore == 0) && (majorScore == 0) && (sincerityScore == 0)) {
            showToast("请给经纪人评分");
        } else if ((serviceScore == 0) || (majorScore == 0) || (sincerityScore == 0)) {

            showToast("请完成经纪人评分");
        } else {

            // The dialog is shown once here and stays up through the uploads and the save request;
            // the callbacks in releaseEvaluation dismiss it.
            waitingdialog.show();


            // Photos are uploaded first because the save request carries their web paths; with no
            // photos, the path list is cleared so that paths from an earlier attempt are not sent.
            if (imageCompressList.size() > 0) {

                uploadImage();
            } else {
                imgeHttpWebPaths.clear();
                //发布
                releaseEvaluation();
            }
        }
    }


    private void uploadImage() {

        // Resets the reply counter and allocates one result slot for each compressed image before
        // any request is sent, so every reply can be placed by its index.
        receiveImageUploadCount = 0;

        if (imageCompressList.size() > 0) {

            imgeHttpWeb = new String[imageCompressList.size()];

            for (int i = 0; i < imageCompressList.size(); i++) {

                // The loop index is passed as the request mark and comes back through
                // getRequestMark, where receiveImageUploadResult uses it as the slot position. All
                // requests run at once, so replies can arrive in any order.
                HttpApiAction.doCommonUploadImg(new File(imageCompressList.get(i)), i, uploadImgHttpConnectListener);
            }
        }
    }

    /**
     * One listener serves every image upload; success and failure both call
     * receiveImageUploadResult, so the reply counter advances even when an upload fails.
     */
    private HttpConnectListener<UploadImg> uploadImgHttpConnectListener = new HttpConnectListener<UploadImg>() {

        @Override
        public void onRequestSucceed(HttpResponse<UploadImg> data) {
            super.onRequestSucceed(data);

            // Only a non-null body whose result flag is true counts as success; otherwise position
            // 0 and null paths are passed, and the receiver stores nothing because result is
            // false.
            if ((data.getData() != null) && (data.getData().isResult())) {
                receiveImageUploadResult(true, data.getRequestMark(), data.getData().getPath(), data.getData().getWebPath());
            } else {
                receiveImageUploadResult(false, 0, null, null);
            }
        }

        @Override
        public void onRequestFailure(HttpResponse<UploadImg> data) {
            super.onRequestFailure(data);
            receiveImageUploadResult(false, 0, null, null);
        }
    };

    /**
     * Called once for each upload reply. It stores a non-empty web path at its position and, once
     * the reply count reaches the number of selected images, packs the array into imgeHttpWebPaths
     * and starts the save.
     */
    private void receiveImageUploadResult(boolean result, int posistion, String path, String webPath) {

        receiveImageUploadCount++;

        if ((result) && (!StringUtil.isEmpty(webPath))) {
            //success
            if ((imgeHttpWeb != null) && (posistion < imgeHttpWeb.length)) {
                imgeHttpWeb[posistion] = webPath;
            }
        }

        // Completion is measured against the size of imageSelectList. Example: three images where
        // the second upload fails leave the array as [a, null, c], and the posted list becomes [a,
        // c].
        if (receiveImageUploadCount >= imageSelectList.size()) {
            //图片上传完毕,发布评价
            waitingdialog.dismiss();
            imgeHttpWebPaths.clear();

            if (imgeHttpWeb != null) {

                for (int i = 0; i < imgeHttpWeb.length; i++) {

                    // Null entries are skipped; these are uploads that failed or returned an empty
                    // web path. The rest keep their index order.
                    if (imgeHttpWeb[i] != null) {

                        imgeHttpWebPaths.add(imgeHttpWeb[i]);
                    }
                }
            }

            releaseEvaluation();
        }
    }


    /**
     * 发布评论
     */
    private void releaseEvaluation() {

        // The text is read from the field again here, so the post contains whatever the field
        // holds when the uploads finish.
        String evaluationContent = weEdit.getText().toString().trim();
        // With no photos an empty string is sent; otherwise Gson writes a JSON array of strings,
        // for example ["p1","p2"].
        String imagesJson = imgeHttpWebPaths.size() == 0 ? ("") : (new Gson().toJson(imgeHttpWebPaths));

        // Ratings are doubled into a 2–10 range and sent as strings in the order sincerity, major,
        // service. For example, service 3, major 5 and sincerity 4 are sent as "8", "10", "6".
        HttpApiAction.doAgentSaveEvaluate(id + "", evaluationContent, imagesJson, ("" + (sincerityScore * 2)), ("" + (majorScore * 2)), ("" + (serviceScore * 2)), new HttpConnectListener<Root>() {
            @Override
            public void onRequestSucceed(HttpResponse<Root> data) {

                super.onRequestSucceed(data);
                waitingdialog.dismiss();
                // A null body only dismisses the dialog, with no toast; a false result shows the
                // server message and leaves the screen open for another try.
                if (data.getData() != null) {

                    if (data.getData().isResult()) {

                        showToast(data.getData().getMsg());
                        // RESULT_OK tells the activity that opened this screen through
                        // openWriteEvaluation that an evaluation was saved.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToast(data.getData().getMsg());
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

    /**
     * 跳转到查看照片或选择照片
     *
     * @param index 图片位置,从1开始
     */
    private void toSelectImageOrShowImage(int index) {

        // index counts from 1 while the lists count from 0. A slot that already holds a photo
        // (size >= index) opens the viewer at index - 1, and an empty slot opens the picker. With
        // two photos, tapping slot 2 shows the second photo and tapping slot 3 opens the picker.
        if (imageCompressList.size() >= index) {
            //直接跳转到查看照片
            SeePicActivity.startAction(this, imageCompressList, (index - 1));

        } else {
            //跳转到选择照片

            if (canSelectImg()) {
                // Without permission, the picker opens later from onRequestPermissionsResult
                // instead, if the user grants it.
                toSelectImage();
            }


        }
    }

    /**
     * When storage permission is missing, a request is made and false is returned. The
     * picker is then opened from onRequestPermissionsResult if the permission is granted.
     */
    private boolean canSelectImg() {


        if (!PermissionUtil.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            showToast("选择图片需要您授权访问");
            PermissionUtil.request(this, PermissionUtil.REQ_CODE_FILESYSTEMS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // The request code must match the one used in canSelectImg. Only the first result is read,
        // because only one permission is requested; an interrupted request has none.
        if (requestCode == PermissionUtil.REQ_CODE_FILESYSTEMS) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                toSelectImage();
            } else {

                showToast("您已禁止程序访问照片");
            }
        }
    }

    /**
     * index counts from 1, like the slot numbers; the same position is removed from both lists to
     * keep them aligned. showImage then redraws every slot from the shorter lists, which moves
     * later photos one slot left.
     */
    private void deleteImage(int index) {
        imageSelectList.remove(index - 1);
        imageCompressList.remove(index - 1);
        showImage();
    }

    @Override
    public void onClick(View v) {


        // Four separate switches run on every click, and each ignores the ids it does not list; a
        // star id matches in the score switch and in one or both of the two redraw switches.
        switch (v.getId()) {

            case R.id.layout_titlebar_base_2_left:
                finish();
                break;
            case R.id.layout_titlebar_base_2_right:

                releaseEvaluationAndUpLoadImage();

                break;
            case R.id.write_evaluation_img_1:

                toSelectImageOrShowImage(1);
                break;
            case R.id.write_evaluation_img_2:

                toSelectImageOrShowImage(2);
                break;
            case R.id.write_evaluation_img_3:

                toSelectImageOrShowImage(3);
                break;
            case R.id.write_evaluation_img_4:

                toSelectImageOrShowImage(4);
                break;
            case R.id.write_evaluation_img_5:

                toSelectImageOrShowImage(5);
                break;
            case R.id.write_evaluation_img_6:

                toSelectImageOrShowImage(6);
                break;
        }

        //删除图片
        switch (v.getId()) {

            case R.id.write_evaluation_img_1_delete:
                deleteImage(1);
                break;
            case R.id.write_evaluation_img_2_delete:

                deleteImage(2);
                break;
            case R.id.write_evaluation_img_3_delete:

                deleteImage(3);
                break;

            case R.id.write_evaluation_img_4_delete:

                deleteImage(4);
                break;
            case R.id.write_evaluation_img_5_delete:

                deleteImage(5);
                break;
            case R.id.write_evaluation_img_6_delete:

                deleteImage(6);
                break;
        }


        //设置分数 刷新控件
        switch (v.getId()) {

            // Stores the chosen star count for that row; the next two switches redraw the same
            // row's stars.
            case R.id.write_evaluation_score_service_1:

                serviceScore = 1;
                break;
            case R.id.write_evaluation_score_service_2:

                serviceScore = 2;
                break;
            case R.id.write_evaluation_score_service_3:

                serviceScore = 3;
                break;
            case R.id.write_evaluation_score_service_4:

                serviceScore = 4;
                break;
            case R.id.write_evaluation_score_service_5:

                serviceScore = 5;

                break;


            case R.id.write_evaluation_score_major_1:

                majorScore = 1;
                break;
            case R.id.write_evaluation_score_major_2:

                majorScore = 2;
                break;
            case R.id.write_evaluation_score_major_3:

                majorScore = 3;
                break;
            case R.id.write_evaluation_score_major_4:

                majorScore = 4;
                break;
            case R.id.write_evaluation_score_major_5:

                majorScore = 5;

                break;


            case R.id.write_evaluation_score_sincerity_1:

                sincerityScore = 1;
                break;
            case R.id.write_evaluation_score_sincerity_2:

                sincerityScore = 2;
                break;
            case R.id.write_evaluation_score_sincerity_3:

                sincerityScore = 3;
                break;
            case R.id.write_evaluation_score_sincerity_4:

                sincerityScore = 4;
                break;
            case R.id.write_evaluation_score_sincerity_5:

                sincerityScore = 5;

                break;
        }


        //先还原 后显示分数
        switch (v.getId()) {

            // The cases fall through on purpose: clicking star k enters at case k and resets every
            // star above k to the empty drawable, so star 2 resets stars 3, 4 and 5. Star 5 has no
            // case because no star lies above it.
            case R.id.write_evaluation_score_service_1:

                weScoreService2.setImageResource(R.drawable.evaluate_bt_star_nor);
            case R.id.write_evaluation_score_service_2:

                weScoreService3.setImageResource(R.drawable.evaluate_bt_star_nor);
            case R.id.write_evaluation_score_service_3:

                weScoreService4.setImageResource(R.drawable.evaluate_bt_star_nor);
            case R.id.write_evaluation_score_service_4:

                weScoreService5.setImageResource(R.drawable.evaluate_bt_star_nor);

                break;

            case R.id.write_evaluation_score_major_1:

                weScoreMajor2.setImageResource(R.drawable.evaluate_bt_star_nor);
            case R.id.write_evaluation_score_major_2:

                weScoreMajor3.setImageResource(R.drawable.evaluate_bt_star_nor);
            case R.id.write_evaluation_score_major_3:

                weScoreMajor4.setImageResource(R.drawable.evaluate_bt_star_nor);
            case R.id.write_evaluation_score_major_4:

                weScoreMajor5.setImageResource(R.drawable.evaluate_bt_star_nor);

                break;


            case R.id.write_evaluation_score_sincerity_1:

                weScoreSincerity2.setImageResource(R.drawable.evaluate_bt_star_nor);
            case R.id.write_evaluation_score_sincerity_2:

                weScoreSincerity3.setImageResource(R.drawable.evaluate_bt_star_nor);
            case R.id.write_evaluation_score_sincerity_3:

                weScoreSincerity4.setImageResource(R.drawable.evaluate_bt_star_nor);
            case R.id.write_evaluation_score_sincerity_4:

                weScoreSincerity5.setImageResource(R.drawable.evaluate_bt_star_nor);

                break;
        }


        // Falls through downward from the clicked star to star 1 and fills each one; together with
        // the reset above, clicking star 3 leaves stars 1–3 filled and stars 4–5 empty.
        switch (v.getId()) {

            case R.id.write_evaluation_score_service_5:

                weScoreService5.setImageResource(R.drawable.evaluate_bt_star_pre);
            case R.id.write_evaluation_score_service_4:

                weScoreService4.setImageResource(R.drawable.evaluate_bt_star_pre);
            case R.id.write_evaluation_score_service_3:

                weScoreService3.setImageResource(R.drawable.evaluate_bt_star_pre);
            case R.id.write_evaluation_score_service_2:

                weScoreService2.setImageResource(R.drawable.evaluate_bt_star_pre);
            case R.id.write_evaluation_score_service_1:

                weScoreService1.setImageResource(R.drawable.evaluate_bt_star_pre);

                break;

            case R.id.write_evaluation_score_major_5:

                weScoreMajor5.setImageResource(R.drawable.evaluate_bt_star_pre);
            case R.id.write_evaluation_score_major_4:

                weScoreMajor4.setImageResource(R.drawable.evaluate_bt_star_pre);
            case R.id.write_evaluation_score_major_3:

                weScoreMajor3.setImageResource(R.drawable.evaluate_bt_star_pre);
            case R.id.write_evaluation_score_major_2:

                weScoreMajor2.setImageResource(R.drawable.evaluate_bt_star_pre);
            case R.id.write_evaluation_score_major_1:

                weScoreMajor1.setImageResource(R.drawable.evaluate_bt_star_pre);

                break;

            case R.id.write_evaluation_score_sincerity_5:

                weScoreSincerity5.setImageResource(R.drawable.evaluate_bt_star_pre);
            case R.id.write_evaluation_score_sincerity_4:

                weScoreSincerity4.setImageResource(R.drawable.evaluate_bt_star_pre);
            case R.id.write_evaluation_score_sincerity_3:

                weScoreSincerity3.setImageResource(R.drawable.evaluate_bt_star_pre);
            case R.id.write_evaluation_score_sincerity_2:

                weScoreSincerity2.setImageResource(R.drawable.evaluate_bt_star_pre);
            case R.id.write_evaluation_score_sincerity_1:

                weScoreSincerity1.setImageResource(R.drawable.evaluate_bt_star_pre);

                break;
        }


    }


	/*===============================*
     *  	选择照片
     *===============================*/

    public void toSelectImage() {
        // 启动多图选择
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, 1);
        // The limit of 6 matches the six slots. The current selection is passed as the default
        // list, so the picker opens with it, and its result replaces the whole selection.
        intent.putExtra("max_select_count", 6);
        intent.putStringArrayListExtra("default_list", imageSelectList);

        startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {

                // Get the result list of select image paths
                final List<String> imagePaths = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                // An OK result with no paths shows a failure toast and keeps the previous photos.
                if (imagePaths != null && imagePaths.size() > 0) {

                    // The picker returns the full selection, so the old list is replaced rather
                    // than added to, and every image is compressed again.
                    imageSelectList.clear();
                    imageSelectList.addAll(imagePaths);

                    compressImage();
                } else {

                    showToast("获取图片失败");
                }
            }
        }
    }

    private void compressImage() {
        // The wait dialog stays up while a pool thread compresses the images; the shared lists and
        // the views are changed only in the runOnUiThread block below.
        waitingdialog.show();
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {

                final List<String> compressPathList = new ArrayList<>();
                System.out.println(imageSelectList.toString());
                File file;
                File imageFile = null;
                // The case entered equals the number of images, and it falls through to case 1, so
                // the last image is handled first; inserting at index 0 restores the selection
                // order. For three images the list grows [c2], then [c1,c2], then [c0,c1,c2]. A
                // size outside 1–6 matches no case and gives an empty list.
                switch (imageSelectList.size()) {
                    case 6:
                        imageFile = new File(imageSelectList.get(5));
                        // The copy's file name is the hashCode of the source path plus ".jpg", so
                        // the same source path always maps to the same file name.
                        file = ImageLocationUtil.getImageFileCreatePath(COMPRESS_IMG_FILE_DIRECTORY, imageSelectList.get(5).hashCode() + ".jpg");
                        ImageLocationUtil.compressImage(imageFile, file, 100);
                        compressPathList.add(0, file.getAbsolutePath());
                    case 5:
                        imageFile = new File(imageSelectList.get(4));
                        file = ImageLocationUtil.getImageFileCreatePath(COMPRESS_IMG_FILE_DIRECTORY, imageSelectList.get(4).hashCode() + ".jpg");
                        ImageLocationUtil.compressImage(imageFile, file, 100);
                        compressPathList.add(0, file.getAbsolutePath());
                    case 4:
                        imageFile = new File(imageSelectList.get(3));
                        file = ImageLocationUtil.getImageFileCreatePath(COMPRESS_IMG_FILE_DIRECTORY, imageSelectList.get(3).hashCode() + ".jpg");
                        ImageLocationUtil.compressImage(imageFile, file, 100);
                        compressPathList.add(0, file.getAbsolutePath());
                    case 3:
                        imageFile = new File(imageSelectList.get(2));
                        file = ImageLocationUtil.getImageFileCreatePath(COMPRESS_IMG_FILE_DIRECTORY, imageSelectList.get(2).hashCode() + ".jpg");
                        ImageLocationUtil.compressImage(imageFile, file, 100);
                        compressPathList.add(0, file.getAbsolutePath());
                    case 2:
                        imageFile = new File(imageSelectList.get(1));
                        file = ImageLocationUtil.getImageFileCreatePath(COMPRESS_IMG_FILE_DIRECTORY, imageSelectList.get(1).hashCode() + ".jpg");
                        ImageLocationUtil.compressImage(imageFile, file, 100);
                        compressPathList.add(0, file.getAbsolutePath());
                    case 1:
                        imageFile = new File(imageSelectList.get(0));
                        file = ImageLocationUtil.getImageFileCreatePath(COMPRESS_IMG_FILE_DIRECTORY, imageSelectList.get(0).hashCode() + ".jpg");
                        ImageLocationUtil.compressImage(imageFile, file, 100);
                        compressPathList.add(0, file.getAbsolutePath());
                        break;
                }

                // The views and imageCompressList are updated on the UI thread, after all
                // compression is done.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println(compressPathList.toString());
                        waitingdialog.dismiss();
                        imageCompressList.clear();
                        imageCompressList.addAll(compressPathList);
                        showImage();
                    }
                });
            }
        });
    }


    /**
     * 显示照片
     */
    private void showImage() {

        // The first switch clears slots: entering at the current count and falling through, it
        // hides the containers after the add slot and clears delete buttons and bitmaps past the
        // last photo. With 2 photos it hides the containers of slots 4–6, hides the second row and
        // clears slots 3–6. Six photos match no case here.
        switch (imageCompressList.size()) {

            case 0://无照片

                weImg2Layout.setVisibility(View.INVISIBLE);
                weImg1Delete.setVisibility(View.GONE);
                weImg1.setImageBitmap(null);
            case 1:

                weImg3Layout.setVisibility(View.INVISIBLE);
                weImg2Delete.setVisibility(View.GONE);
                weImg2.setImageBitmap(null);

            case 2:

                weImgTwo.setVisibility(View.GONE);
                weImg4Layout.setVisibility(View.INVISIBLE);
                weImg3Delete.setVisibility(View.GONE);
                weImg3.setImageBitmap(null);

            case 3:
                weImg5Layout.setVisibility(View.INVISIBLE);
                weImg4Delete.setVisibility(View.GONE);
                weImg4.setImageBitmap(null);

            case 4:
                weImg6Layout.setVisibility(View.INVISIBLE);
                weImg5Delete.setVisibility(View.GONE);
                weImg5.setImageBitmap(null);

            case 5:
                weImg6Delete.setVisibility(View.GONE);
                weImg6.setImageBitmap(null);

                break;
        }

        //显示图片
        switch (imageCompressList.size()) {
            case 6://6张照片
                weImg6Layout.setVisibility(View.VISIBLE);
                // setMinimumHeight keeps a newly shown slot at least as tall as slot 1 is at this
                // moment.
                weImg6Layout.setMinimumHeight(weImg1Layout.getHeight());
                showImagePicasso(imageCompressList.get(5), weImg6);
                weImg6Delete.setVisibility(View.VISIBLE);
            case 5://5张照片
                weImg6Layout.setVisibility(View.VISIBLE);
                weImg6Layout.setMinimumHeight(weImg1Layout.getHeight());
                showImagePicasso(imageCompressList.get(4), weImg5);
                weImg5Delete.setVisibility(View.VISIBLE);
            case 4://4张照片
                weImg5Layout.setVisibility(View.VISIBLE);
                weImg5Layout.setMinimumHeight(weImg1Layout.getHeight());
                showImagePicasso(imageCompressList.get(3), weImg4);
                weImg4Delete.setVisibility(View.VISIBLE);
            case 3://3张照片
                weImg4Layout.setVisibility(View.VISIBLE);
                weImg4Layout.setMinimumHeight(weImg1Layout.getHeight());

                weImgTwo.setVisibility(View.VISIBLE);
                // The second row and slot 4's image take their minimum heights from the first row
                // and from slot 1.
                weImgTwo.setMinimumHeight(weImgOne.getHeight());
                weImg4.setVisibility(View.VISIBLE);
                weImg4.setMinimumHeight(weImg1.getHeight());

                showImagePicasso(imageCompressList.get(2), weImg3);
                weImg3Delete.setVisibility(View.VISIBLE);
            case 2://2张照片
                weImg3Layout.setVisibility(View.VISIBLE);

                showImagePicasso(imageCompressList.get(1), weImg2);
                weImg2Delete.setVisibility(View.VISIBLE);
            case 1://1张照片
                weImg2Layout.setVisibility(View.VISIBLE);

                showImagePicasso(imageCompressList.get(0), weImg1);
                weImg1Delete.setVisibility(View.VISIBLE);

                break;
        }

    }


    private void showImagePicasso(String imagePath, ImageView view) {
        if (imagePath != null && imagePath.indexOf("http://") != -1) {
            Picasso.with(this).load(imagePath).resize(200, 0).into(view);
        } else {
            Picasso.with(this).load("file:" + imagePath).resize(200, 0).into(view);
        }

    }

}
