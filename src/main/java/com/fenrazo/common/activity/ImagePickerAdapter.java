/*
 * Drives a RecyclerView of image paths. An entry equal to "default" shows an add tile, and any
 * other entry is loaded with Glide, from the web when it starts with "http" and from a local file
 * otherwise. Tapping an image opens ImageBrowseActivity, and tapping the add tile opens a bottom
 * dialog offering camera, local gallery or cancel. The camera choice creates a new file, keeps it
 * in the static photoFile, gets the camera permission through BaseActivity on Android 6.0 and
 * later, and starts the camera with request code 10002.
 */
package com.fenrazo.common.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.R;
import com.fenrazo.common.listeners.BooleanListener;

import java.io.File;
import java.util.ArrayList;

/**
 *
 * 图片选择列表的adapter
 *
 */
public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.ImageViewHolder> {
    /**
     * This must be an Activity, because the dialog sizing and both startActivityForResult calls
     * cast it. It must also be a BaseActivity for the Android 6.0+ camera path to do anything.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list is held as given, and null counts as zero items.
     */
    private ArrayList<String> imagePaths;
    /**
     * A new Dialog replaces this each time the add tile is tapped.
     */
    private Dialog chooseDialog;

    public ImagePickerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * The second argument is not used, so every row inflates adapter_image.
     */
    public ImageViewHolder inflateViewHolder(ViewGroup parent, int position) {
        View view = inflater.inflate(R.layout.adapter_image, parent, false);
        ImageViewHolder imageViewHolder = new ImageViewHolder(view);
        return imageViewHolder;
    }


    /**
     * Any exception, such as a position past the end of the list, is printed and the holder is
     * left unchanged.
     */
    public void bindImage(ImageViewHolder holder, final int position) {
        try {
            String imagePath = imagePaths.get(position);
            if ("default".equals(imagePath)) {
                Glide.with(context).load(Integer.valueOf(R.mipmap.image_show_piceker_add)).into(holder.imageView);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showChooseDialog();
                    }
                });

            } else {
                //跳到图片查看页面
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ImageBrowseActivity.class);
                        intent.putExtra("position", position);
                        ArrayList<String> list = new ArrayList<>();
                        list.addAll(imagePaths);
                        // Drops the final entry, so the browser receives every path but the last.
                        // For example, [a, b, default] becomes [a, b], and position 1 still points
                        // at b.
                        list.remove(list.size() - 1);
                        intent.putStringArrayListExtra("imgs", list);
                        context.startActivity(intent);
                    }
                });
                // The "http" prefix also matches "https", and an empty or null path goes to the
                // File branch.
                if (!TextUtils.isEmpty(imagePath) && imagePath.startsWith("http")) {
                    Glide.with(context).load(imagePath).into(holder.imageView);
                }else {
                    Glide.with(context).load(new File(imagePath)).into(holder.imageView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ImagePickerAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        bindImage(holder, position);
    }

    @Override
    public int getItemCount() {
        // Before setImagePaths is called the list is null, so the grid shows nothing.
        return imagePaths == null ? 0 : imagePaths.size();
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }


    /**
     * Stores the list itself rather than a copy, so later edits to it appear only after another
     * notify call.
     */
    public void setImagePaths(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;
        notifyDataSetChanged();
    }

    /**
     * 选择照片的对话框
     */
    private void showChooseDialog() {
        chooseDialog = new Dialog(context, R.style.MyDialogStyle);
        chooseDialog.setContentView(R.layout.dialog_choose_img);
        chooseDialog.setCanceledOnTouchOutside(true);
        View otherView = chooseDialog.findViewById(R.id.other_view);
        otherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDialog.cancel();
            }
        });

        // 取消
        View dialogCancel = chooseDialog.findViewById(R.id.dialog_cancel);
        dialogCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseDialog.cancel();
            }
        });

        // 拍照选择
        View chooseByCamera = chooseDialog.findViewById(R.id.choose_by_camera);
        chooseByCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseDialog.cancel();
                takePhoto(context);
            }
        });

        // 本地选择
        chooseDialog.findViewById(R.id.choose_by_local).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseDialog.cancel();
                // Request code 17 is what the activity receives back for the gallery result.
                com.donkingliang.imageselector.utils.ImageSelectorUtils.openPhoto((Activity) context, 17);
            }
        });

        // Reads the display size so the dialog spans the full screen width, keeps its own height
        // and sits at the bottom.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = chooseDialog.getWindow();
        window.setLayout(dm.widthPixels, window.getAttributes().height);
        window.setWindowAnimations(R.style.exist_menu_animstyle);
        window.setGravity(Gravity.BOTTOM);
        chooseDialog.show();

    }

    /**
     * Works only when external storage reports MEDIA_MOUNTED, and otherwise just shows a toast.
     * The camera writes its output to photoFile.
     */
    private void takePhoto(final Context context) {
        if (isSdCardMounted()) {
            // The name is "userface" plus the current milliseconds plus ".png", placed in the type
            // 0 directory, which is <storage root>/<app name>/cache/.
            ImagePickerAdapter.photoFile = new File(
                    getStorageDirPath(0, context.getResources().getString(R.string.app_name), context), "userface"
                    + System.currentTimeMillis() + ".png");
            try {
                deleteRecursively(photoFile);
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                // This runs in finally so the parent directory is created even if the delete
                // threw.
                photoFile.getParentFile().mkdirs();
                // On Android 6.0 and later the permission is requested first, and the camera gets
                // a content uri from FileProvider under the authority packageName +
                // ".fileProvider". Older versions pass a file uri directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    try {
                        requestPermission(Manifest.permission.CAMERA, new BooleanListener() {
                            @Override
                            public void onToggle(boolean isOpen) {
                                if (isOpen) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    //调用系统相机申请拍照权限回调
                                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // Lets the camera app read the FileProvider uri it was given.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            FileProvider.getUriForFile(context,
                                                    context.getPackageName() + ".fileProvider",
                                                    photoFile));
                                    ((Activity) context).startActivityForResult(intent, 10002);
                                } else {
                                    Toast.makeText(context, "照相机无法正常使用", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                        ((Activity) context).startActivityForResult(intent, 10002);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {

            Toast.makeText(context, "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static so the capture target stays reachable after the camera returns. Each takePhoto call
     * overwrites it.
     */
    public static File photoFile = null;

    private boolean isSdCardMounted() {
        // Only MEDIA_MOUNTED counts as mounted, so a read-only mount returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes the children of a directory depth first, then the file or directory itself. A path
     * that does not exist is ignored.
     */
    private void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                for (File f : file.listFiles()) {
                    deleteRecursively(f);
                }
            }
            file.delete();
        }
    }

    /**
     * Builds <root>/<appName>/<sub>/. The root is external storage when mounted, otherwise the app
     * cache dir. The directory is created if it is missing, and the path is returned with a
     * trailing slash.
     */
    private String getStorageDirPath(int type, String appName, Context context) {
        String rootDirPath;
        if (isSdCardMounted()) {
            rootDirPath = Environment.getExternalStorageDirectory().getPath() + "/" + appName + "/";
        } else {
            rootDirPath = context.getCacheDir().getAbsolutePath() + "/" + appName + "/";
        }
        // Type 0 and any type outside 1 to 5 keep this "cache/" default. For example, type 5 gives
        // <root>/<appName>/photos/.
        String dirPath = rootDirPath + "cache/";
        // 按类型选择子目录
        switch (type) {
            case 1:
                dirPath = rootDirPath + "cache1/"; // 一些临时缓存文件
                break;
            case 2:
                dirPath = rootDirPath + "video/"; // 本地视频文件目录
                break;
            case 3:
                dirPath = rootDirPath + "voice/"; // 本地音频文件目录
                break;
            case 4:
                dirPath = rootDirPath + "file/"; // 本地文件目录
                break;
            case 5:
                dirPath = rootDirPath + "photos/"; // 本地图片目录
                break;
            default:
                break;
        }
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dirPath;
    }

    /**
     * 检查权限
     *
     * @param permission 需要检查的权限
     */
    private void requestPermission(String permission, BooleanListener onPermissionListener) {
        // When context is not a BaseActivity nothing is requested and the listener is never
        // called.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).onPermissionListener = onPermissionListener;
            // The listener is set on the activity before the check, so either outcome below
            // reaches it.
            int checkSelfPermission = ContextCompat.checkSelfPermission(context, permission);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                //先判断有没有权限 ，没有就在这里进行权限的申请
                ActivityCompat.requestPermissions(((Activity) context), new String[]{permission}, 1);
            } else {
                //已有权限，直接回调
                ((BaseActivity) context).onPermissionListener.onToggle(true);
            }
        }
    }
}
