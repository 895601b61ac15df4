/*
 * Shows the appeal history of one freight record and lets the user file a new appeal with photos
 * and text, or, for tags other than "cargo", lift one. onCreate reads the tag and freightId
 * extras, builds both lists in initViews, then loadFreight fetches the record and turns each
 * appeal into a text row followed by a three-column grid of its photos in the main list. The photo
 * picker list holds local paths ending in a "default" marker cell. onActivityResult updates it
 * from the gallery or camera, and uploadBeef sends each non-marker path as a file. uploadBeef and
 * releaseBeef both close the screen when the server answers Success.
 */
package com.fenrazo.common.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutAdapter;
import com.bumptech.glide.Glide;
import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.R;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.scfreight.ScfBeefAttrData;
import com.fenrazo.common.domain.scfreight.ScfBeefData;
import com.fenrazo.common.domain.scfreight.ScfFreightData;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.ProgressResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PostActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result code for the gallery picker; onActivityResult matches it, while the camera result is
     * handled under 10002.
     */
    public static final int REQUEST_CODE = 0x11; // 请求码

    /**
     * Selects the endpoint path in each request method and, in initViews, whether the release
     * button is shown.
     */
    private String tag;
    /**
     * Kept as a string from the intent and parsed with Long.parseLong right before each request,
     * so a non-numeric value ends up as the caught exception's toast and no request is sent.
     */
    private String freightId;
    /**
     * Absolute path of the last camera photo; set in onActivityResult and also handed to the media
     * scanner.
     */
    private String photoPath = "";
    /**
     * Placeholder that Glide draws while appeal photos load; initViews sets the same icon for both
     * tags.
     */
    private int placeholderResId;

    private RecyclerView imageRecyclerView;
    private RecyclerView mainRecyclerView;
    private EditText contentEditText;

    private ImagePickerAdapter imageAdapter;
    /**
     * Local photo paths for the picker, with the "default" marker as the last entry standing for
     * the add-photo cell; uploadBeef skips that marker.
     */
    private ArrayList<String> imagePaths;

    private Button uploadButton;
    private Button releaseButton;

    private ApiClient httpClient;

    private VirtualLayoutManager layoutManager;
    /**
     * Main-list adapter whose item count is summed from the layout helpers and whose view types
     * are read from itemMap.
     */
    private VirtualLayoutAdapter delegateAdapter;
    /**
     * Maps an adapter position to its row: a text row for each appeal and an image row for each of
     * its photos. Grid padding positions have no entry.
     */
    private Map<Integer, ActivityItem> itemMap;
    /**
     * Helpers in display order, one single-item helper per appeal followed by one three-column
     * grid for its photos; their item counts must add up to the positions used in itemMap.
     */
    private List<LayoutHelper> layoutHelpers;
    /**
     * One entry per appeal from the server, in server order; image rows point back into it by
     * index so that a tap can open all photos of that appeal.
     */
    private List<ActivityItem> postItems;

    public PostActivity() {
        this.itemMap = new HashMap<>();
        this.layoutHelpers = new LinkedList<>();
        this.postItems = new ArrayList<>();
        this.photoPath = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is only printed, which leaves the screen open without data.
        try {
            this.setContentView(R.layout.activity_post);
            this.httpClient = new ApiClient();

            // 接收参数
            this.tag = getIntent().getStringExtra("mTag"); // cargo或者ship
            this.freightId = getIntent().getStringExtra("freightId"); // 业务id
            this.initViews();

            // Both extras are needed: the tag picks the endpoint and freightId becomes the numeric
            // request parameter.
            if (!TextUtils.isEmpty(this.tag) && !TextUtils.isEmpty(this.freightId)) {
                this.loadFreight(this.tag);
            } else {
                Toast.makeText(this, "页面参数有误！", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views, wires the buttons by tag and builds both lists. It must run before
     * loadFreight, because the load callback fills layoutManager and delegateAdapter, which are
     * created here.
     */
    private void initViews() {
        // UI Views
        this.mainRecyclerView = (RecyclerView) findViewById(R.id.main_view);
        this.imageRecyclerView = (RecyclerView) this.findViewById(R.id.rv_image);
        this.uploadButton = (Button) this.findViewById(R.id.btn_upload);
        this.releaseButton = (Button) this.findViewById(R.id.btn_jiechu);
        this.contentEditText = (EditText) this.findViewById(R.id.et_content);
        this.setTitleText("申诉");

        // 差异性处理
        if ("cargo".equals(this.tag)) {
            this.releaseButton.setVisibility(View.GONE);
            this.placeholderResId = R.mipmap.app_logo;
        } else {
            this.placeholderResId = R.mipmap.app_logo;
            this.releaseButton.setOnClickListener(this);
        }
        this.uploadButton.setOnClickListener(this);

        // 照片列表
        this.imageRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        this.imageAdapter = new ImagePickerAdapter(this);
        this.imagePaths = new ArrayList<>();
        // Seeds the list with only the marker so the picker starts with just the add-photo cell.
        this.imagePaths.add("default");
        this.imageRecyclerView.setAdapter(imageAdapter);
        imageAdapter.setImagePaths(imagePaths);

        // 主列表
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        this.mainRecyclerView.setRecycledViewPool(viewPool);
        this.imageRecyclerView.setRecycledViewPool(viewPool);
        viewPool.setMaxRecycledViews(0, 10);
        this.layoutManager = new VirtualLayoutManager(this);
        this.mainRecyclerView.setLayoutManager(layoutManager);
        this.mainRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {//通过添加ItemDecoration控制间隔
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(5, 5, 5, 5);
            }
        });

        // 关于Adapter 和 Data，需要建立从组件类型到ViewHolder的映射关系
        this.delegateAdapter = new VirtualLayoutAdapter(layoutManager) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                //viewType和ItemType的value相对应
                if (viewType == ActivityItem.ItemType.TYPE_TextVIew.getValue()) { // 文本
                    View content = LayoutInflater.from(PostActivity.this).inflate(R.layout.post_item, null);
                    return new PostViewHolder(content);
                } else if (viewType == ActivityItem.ItemType.TYPE_ImageVIew.getValue()) { // 照片
                    ImageView imageView = new ImageView(PostActivity.this);
                    return new PostViewHolder(imageView);
                } else if (viewType == ActivityItem.ItemType.TYPE_LAYOUT.getValue()) { // 布局
                    View view = LayoutInflater.from(PostActivity.this).inflate(R.layout.crop_image_view, null);
                    return new PostViewHolder(view);
                } else {
                    ImageView imageView = new ImageView(PostActivity.this);
                    return new PostViewHolder(imageView);
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                // Every bound view gets full-width, wrap-content params of the virtual layout
                // manager's type; image rows then raise the height on that same params object.
                VirtualLayoutManager.LayoutParams lp = new VirtualLayoutManager.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                holder.itemView.setLayoutParams(lp);
                if (this.getItemViewType(position) == ActivityItem.ItemType.TYPE_TextVIew.getValue()) {
                    TextView tv_content = (TextView) holder.itemView.findViewById(R.id.tv_content);
                    TextView tv_post_time = (TextView) holder.itemView.findViewById(R.id.tv_post_time);
                    // Text rows carry the appeal content in path and its creation time in title,
                    // as loadFreight sets them.
                    tv_content.setText(itemMap.get(position).getPath());
                    tv_post_time.setText(itemMap.get(position).getTitle());
                } else if (this.getItemViewType(position) == ActivityItem.ItemType.TYPE_ImageVIew.getValue()) {
                    final ActivityItem item = itemMap.get(position);
                    final ImageView imageView = (ImageView) holder.itemView;
                    // When the image type is reached without a map entry, the cell is made
                    // invisible so that no empty image is drawn.
                    if (item != null) {
                        //设置布局属性，和Layout设置的属性匹配相同，否则会出现不匹配
                        lp.height = 300;
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        //添加监听事件
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityItem imgItem = itemMap.get(position);
                                int pos = imgItem.getWidth();
                                int index = imgItem.getHeight();
                                ArrayList<String> tempImgs = (ArrayList<String>) (postItems.get(pos).getItems());
                                ArrayList<String> imgs = new ArrayList<String>();
                                // Each stored photo value is passed as the url query parameter of
                                // the download endpoint, both here and in the Glide load below.
                                for (String url : tempImgs) {
                                    imgs.add("http://api.freight.example:80/scfreight/download/imageDownload?url=" + url);
                                }
                                Intent intent = new Intent(PostActivity.this, ImageBrowseActivity.class);
                                intent.putExtra("position", index);
                                intent.putStringArrayListExtra("imgs", imgs);
                                intent.putExtra("mTag", tag);
                                PostActivity.this.startActivity(intent);
                            }
                        });
                        // 加载图片
                        Glide.with(PostActivity.this).load("http://api.freight.example:80/scfreight/download/imageDownload?url="
                                + itemMap.get(position).getUrl()).placeholder(placeholderResId).into(imageView);
                    } else {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }

            }

            @Override
            public int getItemCount() {
                // The total is the sum of every helper's count, padding cells included, so it
                // matches the positions laid out in loadFreight.
                List<LayoutHelper> layoutHelperList = this.getLayoutHelpers();
                if (layoutHelperList == null) {
                    return 0;
                } else {
                    int count = 0;
                    for (int i = 0, size = layoutHelperList.size(); i < size; i++) {
                        count += layoutHelperList.get(i).getItemCount();
                    }
                    return count;
                }
            }

            @Override
            public int getItemViewType(int position) {
                // The view type comes from the row's ItemType; a missing row or type uses the
                // superclass value.
                ActivityItem item = itemMap.get(position);
                if (item != null) {
                    ActivityItem.ItemType type = item.getType();
                    if (type != null) {
                        return type.getValue();
                    }
                }
                return super.getItemViewType(position);
            }
        };

        this.mainRecyclerView.setAdapter(this.delegateAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled, so a cancelled pick leaves imagePaths unchanged.
        if (resultCode == RESULT_OK) { // 处理结果
            switch (requestCode) {
                case REQUEST_CODE://调起相册
                    if (data != null) {
                        // The gallery result replaces the whole list, so the marker has to be
                        // appended again to stay the last cell.
                        this.imagePaths = data.getStringArrayListExtra("select_result");
                        this.imagePaths.add("default");
                        this.imageAdapter.setImagePaths(imagePaths);
                    }
                    break;
                case 10002://调起相机
                    // The camera branch reads ImagePickerAdapter's static photoFile. It removes
                    // the trailing marker, appends the photo and re-adds the marker, so [a,
                    // default] becomes [a, photo, default]. The file is then scanned so that the
                    // media store indexes it.
                    if (ImagePickerAdapter.photoFile != null && ImagePickerAdapter.photoFile.exists()) {
                        this.photoPath = ImagePickerAdapter.photoFile.getAbsolutePath();
                        if (this.imagePaths.size() > 0) {
                            this.imagePaths.remove(this.imagePaths.size() - 1);
                        }
                        this.imagePaths.add(this.photoPath);
                        this.imagePaths.add("default");
                        this.imageAdapter.setImagePaths(this.imagePaths);
                        MediaScannerConnection.scanFile(this, new String[]{this.photoPath}, null, null);
                    } else {
                        Toast.makeText(this, "获取照片失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Upload needs both extras. The size check counts the marker, so with only the marker
        // present the request still goes out with the text and no files.
        if (v.getId() == R.id.btn_upload) { // 申诉
            if (TextUtils.isEmpty(this.tag) || TextUtils.isEmpty(this.freightId)) {
                Toast.makeText(this, "参数有误,无法操作！", Toast.LENGTH_SHORT).show();
                return;
            }

            if (this.imagePaths.size() > 0) {
                this.uploadBeef(this.tag);
            }
        } else if (v.getId() == R.id.btn_jiechu) { // 解除
            if (TextUtils.isEmpty(this.tag) || TextUtils.isEmpty(this.freightId)) {
                Toast.makeText(this, "参数有误,无法操作！", Toast.LENGTH_SHORT).show();
                return;
            }
            this.releaseBeef(this.tag);
        }
    }

    static class PostViewHolder extends RecyclerView.ViewHolder {
        public PostViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Fetches the freight record with a GET and builds the main list from its appeals. An unknown
     * tag leaves url null; onCreate calls this only after checking that both extras are non-empty.
     */
    private void loadFreight(String mTag) {

        // 根据标签判断是加载货源还是船源
        String url;
        if ("cargo".equals(mTag)) {
            url = "/scfreight/cargo/freight/getFreight"; // 货源
        } else if ("ship".equals(mTag)) {
            url = "/scfreight/ship/freight/getFreight"; // 船源
        } else {
            url = null;
        }

        try {
            Map<String, Object> paramsMap = new HashMap<String, Object>();
            ProgressResponseHandler httpHandler = new ProgressResponseHandler(this, httpClient, url, paramsMap, "get") {
                @Override
                public void handleSuccess(String result) {
                    final ConvertData convertData = new ConvertData(result, url, paramsMap);
                    // Only Success and Failure are acted on; any other return code is ignored
                    // without a message.
                    if (convertData.getReturnCode().equals("Success")) {
                        try {
                            // The content is expected to be a map holding freightData; any other
                            // shape throws, and the catch below shows the error as a toast.
                            Map freightDataMap = (Map) ((HashMap) convertData.getContent()).get("freightData");
                            ScfFreightData scfFreightData = new ScfFreightData(freightDataMap);
                            if (scfFreightData != null) {
                                // 加载申诉列表
                                List<ScfBeefData> scfBeefDataList = scfFreightData.getCargoBeefDatas();
                                // Each appeal becomes one postItem holding its content in path,
                                // its creation time in title and its attachment urls in items.
                                if (scfBeefDataList.size() > 0) {
                                    for (int index = 0; index < scfBeefDataList.size(); index++) {
                                        ActivityItem postItem = new ActivityItem();
                                        List<String> imageUrls = new ArrayList<String>();
                                        //个人申诉
                                        ScfBeefData scfBeefData = scfBeefDataList.get(index);
                                        postItem.setPath(scfBeefData.getBeefContent());
                                        postItem.setTitle(scfBeefData.getCreateTime());
                                        //个人申诉照片
                                        List<ScfBeefAttrData> scfBeefAttrDatas = scfBeefData.getBeefAttrDatas();
                                        for (int ix = 0; ix < scfBeefAttrDatas.size(); ix++) {
                                            imageUrls.add(scfBeefAttrDatas.get(ix).getUrl());
                                        }
                                        postItem.setItems(imageUrls);
                                        //单个申诉增加相关的信息
                                        postItems.add(postItem);
                                    }

                                    if (postItems.size() > 0) {
                                        // 数据设置
                                        int pos = 0;
                                        for (int j = 0; j < postItems.size(); j++) {
                                            ActivityItem textItem = postItems.get(j);
                                            textItem.setType(ActivityItem.ItemType.TYPE_TextVIew);
                                            textItem.setPath(textItem.getPath());
                                            textItem.setTitle(textItem.getTitle());
                                            itemMap.put(pos, textItem);
                                            LayoutHelper lh = com.alibaba.android.vlayout.layout.DefaultLayoutHelper.newHelper(1);
                                            layoutHelpers.add(lh);
                                            // 每张图片单独一项
                                            List<String> items = textItem.getItems();
                                            // Photo rows take positions pos+1 to pos+n, directly
                                            // after the text row.
                                            for (int i = 0; i < items.size(); i++) {
                                                pos++;
                                                ActivityItem imageItem = new ActivityItem();
                                                imageItem.setType(ActivityItem.ItemType.TYPE_ImageVIew);
                                                imageItem.setUrl(items.get(i));
                                                imageItem.setWidth(j);
                                                imageItem.setHeight(i);
                                                itemMap.put(pos, imageItem);
                                            }

                                            GridLayoutHelper gh = new GridLayoutHelper(3); // 每行3个
                                            // 照片数量不是3的倍数时补齐

                                            if (items.size() % 3 == 1) { // 余1张
                                                gh.setItemCount(items.size() + 2);// 个数
                                                pos += 3;
                                            } else if (items.size() % 3 == 2) { // 余2张
                                                gh.setItemCount(items.size() + 1);// 个数
                                                pos += 2;
                                            } else {
                                                gh.setItemCount(items.size());// 个数
                                                pos++;
                                            }
                                            layoutHelpers.add(gh);
                                        }
                                        // 添加数据
                                        layoutManager.setLayoutHelpers(layoutHelpers);
                                        delegateAdapter.notifyDataSetChanged();
                                    }

                                }
                            }
                        } catch (Exception e1) {
                            // Parsing or casting failures are shown as a toast instead of crashing
                            // the callback.
                            Toast.makeText(getApplicationContext(), e1.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else if (convertData.getReturnCode().equals("Failure")) {
                        Toast.makeText(getApplicationContext(), convertData.getMessage().toString(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void handleError(Throwable error, String message) {
                    // Two transport messages are translated into fixed texts; any other message is
                    // shown as given, and a null message gets a generic failure text.
                    if (message != null && message.equals("can't resolve host")) {
                        Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_LONG).show();
                    } else if (message != null && message.equals("socket time out")) {
                        Toast.makeText(getApplicationContext(), "连接服务器超时", Toast.LENGTH_LONG).show();
                    } else if (message != null) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_LONG).show();
                    }
                }
            };

            // A non-numeric freightId throws here, the outer catch shows it, and the request is
            // never sent.
            paramsMap.put("freightId", Long.parseLong(freightId));
            httpClient.logDeprecatedRequest(httpHandler, url, paramsMap, "get");
        } catch (java.lang.Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts a new appeal made of freightId, one file entry per picked photo and the typed text,
     * and finishes the activity on Success.
     */
    private void uploadBeef(String mTag) {

        // 根据标签判断是货源还是船源
        String url;
        if ("cargo".equals(mTag)) {
            url = "/scfreight/cargo/freight/beef"; // 货源
        } else if ("ship".equals(mTag)) {
            url = "/scfreight/ship/freight/beef"; // 船源
        } else {
            url = null;
        }

        try {
            Map<String, Object> paramsMap = new HashMap<String, Object>();
            ProgressResponseHandler httpHandler = new ProgressResponseHandler(this, httpClient, url, paramsMap, "post") {
                @Override
                public void handleSuccess(String result) {
                    final ConvertData convertData = new ConvertData(result, url, paramsMap);
                    if (convertData.getReturnCode().equals("Success")) {
                        try {
                            Toast.makeText(getApplicationContext(), convertData.getMessage(), Toast.LENGTH_SHORT).show();
                            PostActivity.this.finish();
                        } catch (Exception e1) {
                            Toast.makeText(getApplicationContext(), e1.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else if (convertData.getReturnCode().equals("Failure")) {
                        Toast.makeText(getApplicationContext(), convertData.getMessage().toString(), Toast.LENGTH_SHORT).show();
                    }
                }

                private boolean progressToastShown;

                @Override
                public void onProgress(long bytesWritten, long totalSize, long currentSpeedInKb) {
                    super.onProgress(bytesWritten, totalSize, currentSpeedInKb);
                    // Shows a toast on the first progress callback while any path is listed.
                    if (imagePaths.size() > 0 && !progressToastShown) {
                        progressToastShown = true;
                        Toast.makeText(getApplicationContext(), "进度回调", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void handleError(Throwable error, String message) {
                    if (message != null && message.equals("can't resolve host")) {
                        Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_LONG).show();
                    } else if (message != null && message.equals("socket time out")) {
                        Toast.makeText(getApplicationContext(), "连接服务器超时", Toast.LENGTH_LONG).show();
                    } else if (message != null) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_LONG).show();
                    }
                }
            };

            paramsMap.put("freightId", Long.parseLong(freightId));
            // 多张照片
            if (this.imagePaths != null && imagePaths.size() > 0) {
                File file = null;
                for (int i = 0; i < imagePaths.size(); i++) {
                    // 末尾的 "default" 是添加图片的按钮，不是照片
                    if ("default".equals(imagePaths.get(i))) {
                        continue;
                    }
                    file = new File(imagePaths.get(i));
                    // Keys are file0, file1, ... in list order, one per photo in imagePaths.
                    paramsMap.put("file" + i, file);
                }
            }

            // The typed text is sent as entered, which is an empty string when nothing was typed.
            paramsMap.put("beefContent", this.contentEditText.getText().toString() == null ? "" : this.contentEditText.getText().toString());
            httpClient.logDeprecatedRequest(httpHandler, url, paramsMap, "post");
        } catch (java.lang.Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a GET to the unbeef endpoint with only freightId and finishes the screen on Success.
     * It is reached only through the release button, which is wired up for tags other than
     * "cargo".
     */
    private void releaseBeef(String mTag) {

        // 根据标签判断是货源还是船源
        String url;
        if ("cargo".equals(mTag)) {
            url = "/scfreight/cargo/freight/unbeef"; // 货源
        } else if ("ship".equals(mTag)) {
            url = "/scfreight/ship/freight/unbeef"; // 船源
        } else {
            url = null;
        }

        try {
            Map<String, Object> paramsMap = new HashMap<String, Object>();
            ProgressResponseHandler httpHandler = new ProgressResponseHandler(this, httpClient, url, paramsMap, "get") {
                @Override
                public void handleSuccess(String result) {
                    final ConvertData convertData = new ConvertData(result, url, paramsMap);
                    if (convertData.getReturnCode().equals("Success")) {
                        try {
                            Toast.makeText(getApplicationContext(), convertData.getMessage(), Toast.LENGTH_SHORT).show();
                            PostActivity.this.finish();
                        } catch (Exception e1) {
                            Toast.makeText(getApplicationContext(), e1.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else if (convertData.getReturnCode().equals("Failure")) {
                        Toast.makeText(getApplicationContext(), convertData.getMessage().toString(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void handleError(Throwable error, String message) {
                    if (message != null && message.equals("can't resolve host")) {
                        Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_LONG).show();
                    } else if (message != null && message.equals("socket time out")) {
                        Toast.makeText(getApplicationContext(), "连接服务器超时", Toast.LENGTH_LONG).show();
                    } else if (message != null) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_LONG).show();
                    }
                }
            };

            paramsMap.put("freightId", Long.parseLong(freightId));
            httpClient.logDeprecatedRequest(httpHandler, url, paramsMap, "get");
        } catch (java.lang.Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
