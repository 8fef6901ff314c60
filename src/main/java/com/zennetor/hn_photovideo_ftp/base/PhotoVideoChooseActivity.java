/*
 * Lists the names of saved photo or video files in one ListView, switched by two tabs, while the
 * back label closes the screen. Each switch rebuilds the list from the folders on disk, so files
 * saved meanwhile appear on the next tap. With the extra "isTF" true, the files of a second folder
 * join the same sorted list.
 */
package com.zennetor.hn_photovideo_ftp.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privavio.fyd.hornet.R;
import com.zennetor.hn_photovideo_ftp.data.AppData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The gallery: the photos or the videos of Path_Photo_Video_Save, newest first, and those of
 * Path_FTP_Photo_Video_Save too when the extra "isTF" is true.
 */
public class PhotoVideoChooseActivity extends Activity implements View.OnClickListener {
    private TextView tv_back, tv_photos, tv_videos;
    private ListView lv_files;
    private boolean isTF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_video_choose);
        isTF = getIntent().getBooleanExtra("isTF", false);
        tv_back = findViewById(R.id.tv_back);
        tv_photos = findViewById(R.id.tv_photos);
        tv_videos = findViewById(R.id.tv_videos);
        lv_files = findViewById(R.id.lv_files);
        tv_back.setOnClickListener(this);
        tv_photos.setOnClickListener(this);
        tv_videos.setOnClickListener(this);
        show(false);
    }

    @Override
    public void onClick(View v) {
        if (v == tv_back) {
            finish();
        } else {
            // Any other click picks the video list only when it came from tv_videos.
            show(v == tv_videos);
        }
    }

    private void show(boolean isVideo) {
        // The chosen tab is painted blue and the other dark grey.
        tv_photos.setBackgroundColor(isVideo ? Color.DKGRAY : Color.rgb(0, 120, 215));
        tv_videos.setBackgroundColor(isVideo ? Color.rgb(0, 120, 215) : Color.DKGRAY);
        List<File> files = new ArrayList<>();
        addFiles(files, AppData.Path_Photo_Video_Save, isVideo);
        if (isTF) {
            addFiles(files, AppData.Path_FTP_Photo_Video_Save, isVideo);
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Newest first; equal times fall back to names in reverse order, so "b.jpg" comes
                // before "a.jpg".
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                return byTime != 0 ? byTime : b.getName().compareTo(a.getName());
            }
        });
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        lv_files.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private static void addFiles(List<File> files, String folder, boolean isVideo) {
        File[] list = new File(folder).listFiles();
        // listFiles gives null for a folder that does not exist or cannot be read, which leaves
        // the list unchanged.
        if (list == null) {
            return;
        }
        for (File file : list) {
            // Lower-casing lets "CLIP.MP4" match ".mp4"; folders are left out by isFile.
            String name = file.getName().toLowerCase();
            boolean video = name.endsWith(".mjpeg") || name.endsWith(".mp4") || name.endsWith(".avi");
            boolean photo = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
            if (file.isFile() && (isVideo ? video : photo)) {
                files.add(file);
            }
        }
    }
}
