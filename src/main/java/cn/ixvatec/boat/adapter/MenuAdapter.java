/*
 * Backs a list menu whose rows each show a drawable and a label, and gives each row a click action
 * chosen by its position. Positions 0 to 2 open fixed activities. Position 3 starts a camera
 * capture into a file and sets a pending-share flag. A later call to isOpenShare reads that flag
 * and the file field, opens a share chooser for the picture, and clears the flag. The camera and
 * share steps therefore only connect through the shared filePicture and needShare fields.
 */
package cn.ixvatec.boat.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvatec.boat.ManagerPointerActivity_;
import cn.ixvatec.boat.R;
import cn.ixvatec.boat.SettingActivity_;
import cn.ixvatec.boat.WeatherActivity1_;

import java.io.File;
import java.util.List;

public class MenuAdapter extends BaseAdapter {
    Context context;
    List<MenuTextPicture> listM;
    /**
     * Only the position-3 click sets this, and isOpenShare clears it after sharing, so an older
     * camera.jpg is not shared unless a capture was asked for.
     */
    private boolean needShare = false;

    public MenuAdapter(List<MenuTextPicture> listM, Context context) {
        this.listM = listM;
        this.context = context;
    }

    /**
     * One menu row: a drawable resource id and the text shown beside it.
     */
    public static class MenuTextPicture {
        public int resPictureId;
        public String menuText;

        public MenuTextPicture(int picture, String text) {
            resPictureId = picture;
            menuText = text;
        }
    }

    @Override
    public int getCount() {
        return listM.size();
    }

    @Override
    public Object getItem(int position) {
        return listM.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; the click handler tells rows apart by position alone.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        MenuTextPicture mtp = listM.get(position);
        MyTag tag;
        // A new row is inflated once and its two child views are kept in a MyTag on the view;
        // recycled rows reuse that tag instead of looking the views up again.
        if (view == null) {
            tag = new MyTag();
            view = LayoutInflater.from(context).inflate(R.layout.list_menu_adapter, null);
            tag.textView = (TextView) view.findViewById(R.id.menu_text);
            tag.imageView = (ImageView) view.findViewById(R.id.menu_image);
            view.setTag(tag);
        } else {
            tag = (MyTag) view.getTag();
        }
        tag.imageView.setImageResource(mtp.resPictureId);
        tag.textView.setText(mtp.menuText);
        // The listener is replaced on every bind, so a recycled row acts for the position it now
        // shows. With five items, the fifth row (position 4) falls to default and does nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(context, ManagerPointerActivity_.class);
                        context.startActivity(intent);
                        break;
                    case 1:
                        Intent i1 = new Intent(context, SettingActivity_.class);
                        context.startActivity(i1);
                        break;
                    case 2:
                        Intent i2 = new Intent(context, WeatherActivity1_.class);
                        context.startActivity(i2);
                        break;
                    case 3:
                        needShare = true;
                        takePicture();
                        break;
                    default:
                        break;
                }
            }
        });

        return view;
    }

    /**
     * Target of the camera capture and source of the share; null until the first takePicture call.
     */
    File filePicture = null;

    private void takePicture() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                filePicture = new File(Environment
                        .getExternalStorageDirectory(), "camera.jpg");
            } catch (Exception e) {
                // Fallback path, used only if the external storage lookup throws.
                filePicture = new File("/pictrue/camera.jpg");
            }
            // Removes an earlier capture, so a file that exists afterwards was written by this
            // capture, and isOpenShare finds nothing if no new picture was saved.
            if (filePicture.exists()) {
                filePicture.delete();
            }
            Uri uri = Uri.fromFile(filePicture);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Started without a result callback; the outcome is only seen when isOpenShare later
            // checks the file.
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * activityTitle titles the chooser and msgTitle becomes the subject. FLAG_ACTIVITY_NEW_TASK
     * allows the start from a context that is not an activity.
     */
    private void shareMsg(String activityTitle, String msgTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpg");

        Uri u = Uri.fromFile(filePicture);
        intent.putExtra(Intent.EXTRA_STREAM, u);

        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(Intent.createChooser(intent, activityTitle));
    }

    /**
     * Shares only when the file exists and the flag is set. Clearing the flag makes a second call
     * do nothing until position 3 is clicked again.
     */
    public void isOpenShare() {
        if (filePicture != null && filePicture.exists()) {
            if (needShare) {
                shareMsg(context.getString(R.string.fast_share), "Great!");
                needShare = false;
            }
        }
    }

    public class MyTag {
        public TextView textView;
        public ImageView imageView;
    }
}
