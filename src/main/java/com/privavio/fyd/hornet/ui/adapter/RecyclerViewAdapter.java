/*
 * Lists music clips, each with a name, a time, a picture and an animated play button, and lets the
 * user preview one clip and pick one. A play tap stops any current clip, copies the tapped clip's
 * raw resource to a file under AppData.Path_H264_Save and plays it through an AudioDecoder.
 * is_uav_music_playing tracks the playing row and playImageView tracks its button. When the
 * decoder reports the end, the handler stops playback and resets the button. Tapping use stores
 * the row in DouYingActivity.isDouYingFlag and finishes the activity.
 */
package com.privavio.fyd.hornet.ui.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privavio.fyd.hornet.R;
import com.privavio.fyd.hornet.data.AppData;
import com.privavio.fyd.hornet.data.DouYingDate;
import com.privavio.fyd.hornet.ui.activity.DouYingActivity;
import com.privavio.fyd.hornet.utils.UIUtils;
import com.privavio.hnmjpeg.voice.AudioDecoder;

import java.io.InputStream;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter {
    private Activity mContext;
    public List<DouYingDate> recyclerList;
    /**
     * Bound to the thread that constructs the adapter. endPlay posts through it, so the view
     * updates in stopMusic run on that thread rather than inside the decoder callback.
     */
    Handler handler = new Handler();

    public RecyclerViewAdapter(Activity context, List<DouYingDate> recyclerList) {
        this.mContext = context;
        this.recyclerList = recyclerList;
        //播放按钮的动画
        animation = AnimationUtils.loadAnimation(context, R.anim.img_animation);
        //设置匀速插值
        animation.setInterpolator(new LinearInterpolator());
    }

    /**
     * One Animation, loaded once with a linear interpolator, is reused for whichever button is
     * playing.
     */
    private Animation animation;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //加载item的布局文件
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.layout_item_recycler,parent,false);
        return new RecyclerViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Log.d("ccc", "onBindViewHolder: position="+position+" is_uav_music_playing=" + is_uav_music_playing);
        DouYingDate itemData = recyclerList.get(position);
        final RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        recyclerViewHolder.tv_musicName .setText(itemData.musicName);
        // musicTime follows a fixed "00:" prefix, so a value of "15" shows as 00:15.
        recyclerViewHolder.tv_music_time.setText("00:"+itemData.musicTime);
        // The row whose position equals DouYingActivity.isDouYingFlag gets the chosen background.
        // Every other row gets 0, which clears the highlight on reused holders.
        if (position== DouYingActivity.isDouYingFlag) {
            recyclerViewHolder.rl_1.setBackgroundResource(R.mipmap.uav_douying_choose);
        } else {
            recyclerViewHolder.rl_1.setBackgroundResource(0);
        }
        int[]itemPhotoList=new int[]{R.mipmap.uav_music_photo_1, R.mipmap.uav_music_photo_2, R.mipmap.uav_music_photo_3, R.mipmap.uav_music_photo_4};
        // The picture cycles through four images by position. For example, position 5 uses the
        // second image, since 5 % 4 = 1.
        recyclerViewHolder.uav_music_photo_bg.setBackgroundResource(itemPhotoList[position%4]);
        // Stops whatever is playing first. If this row was not the playing one, it then starts
        // this row; otherwise the tap only clears is_uav_music_playing, so a second tap on the
        // playing row acts as stop. stopMusic also clears audioDecoder, so playMusic can build a
        // new decoder.
        recyclerViewHolder.uav_music_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playImageView!=null) {
                    stopMusic(-1);
                }
                if (is_uav_music_playing!=position) {
                    playImageView = recyclerViewHolder.uav_music_play;
                    playImageView.setBackgroundResource(R.mipmap.uav_music_play_n);
                    playImageView.startAnimation(animation);
                    playMusic(position);
                    is_uav_music_playing = position;
                } else {
                    is_uav_music_playing = -1;
                }
            }
        });
        // When the playing item is rebound, playImageView moves to this holder's button and the
        // animation is restarted there.
        if (is_uav_music_playing==position && playImageView!=null) {
            playImageView = recyclerViewHolder.uav_music_play;
            playImageView.setBackgroundResource(R.mipmap.uav_music_play_n);
            playImageView.startAnimation(animation);
        }
        // A row that is not playing gets the idle image and no animation, which also resets
        // holders reused from the playing row.
        if (is_uav_music_playing!=position) {
            recyclerViewHolder.uav_music_play.setBackgroundResource(R.mipmap.uav_music_play_f);
            recyclerViewHolder.uav_music_play.clearAnimation();
        }

        // Stores the picked row in the static field that the position check above reads, then
        // finishes the activity.
        recyclerViewHolder.tv_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DouYingActivity.isDouYingFlag = position;
                recyclerViewHolder.rl_1.setBackgroundResource(R.mipmap.uav_douying_choose);
                mContext.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return recyclerList.size();
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_musicName;
        private TextView tv_use;
        private RelativeLayout rl_1;
        private ImageView uav_music_play;
        private TextView tv_music_time;
        private ImageView uav_music_photo_bg;


        public RecyclerViewHolder(View view) {
            super(view);
            tv_musicName  = view.findViewById(R.id.tv_musicName);
            tv_music_time = view.findViewById(R.id.tv_music_time);
            tv_use        = view.findViewById(R.id.tv_use);
            uav_music_photo_bg      = view.findViewById(R.id.uav_music_photo_bg);
            uav_music_play          = view.findViewById(R.id.uav_music_play);
            rl_1                    = view.findViewById(R.id.rl_1);
        }
    }

    //正在播放音乐的位置，-1 表示未播放
    int is_uav_music_playing=-1;
    public AudioDecoder audioDecoder;
    ImageView playImageView=null;
    /**
     * Does nothing while a decoder exists. Otherwise it deletes the old palyMusic.aac, writes the
     * clip's bytes to it and starts a decoder with isVoicePlay set and audioListener attached for
     * the end callback.
     */
    private void playMusic(int position) {
        if (audioDecoder == null) {
            byte[] fromRaw = getFromRaw(recyclerList.get(position).rawResrc);
            UIUtils.deleteFile(AppData.Path_H264_Save + "palyMusic.aac");
            UIUtils.write(AppData.Path_H264_Save + "palyMusic.aac", fromRaw, 0, fromRaw.length);
            audioDecoder = new AudioDecoder(AppData.Path_H264_Save + "palyMusic.aac");
            audioDecoder.audioListener = audioListener;
            audioDecoder.isVoicePlay = true;
            audioDecoder.start();
        }
    }
    /**
     * Callers check playImageView for null first, because it is dereferenced here. The listener is
     * detached before the decoder is released and stopped, and audioDecoder is cleared so the next
     * playMusic call builds a new decoder.
     */
    public void stopMusic(int position) {
        playImageView.setBackgroundResource(R.mipmap.uav_music_play_f);
        playImageView.clearAnimation();
        playImageView=null;
        if (audioDecoder != null) {
            audioDecoder.audioListener = null;
            audioDecoder.mWorker.release();
            audioDecoder.stop();
            audioDecoder = null;
        }
    }

    /**
     * Sizes the buffer from available() and fills it with one read. Returns null if opening or
     * reading throws.
     */
    public byte[] getFromRaw(int rawId) {
        try (InputStream inputStream = mContext.getResources().openRawResource(rawId)) {

            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            return buffer;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * onPcmData is left empty. endPlay moves to the handler and, if a button is still marked as
     * playing, clears is_uav_music_playing and stops playback so the row goes back to idle.
     */
    AudioDecoder.AudioListener audioListener         = new AudioDecoder.AudioListener() {
        @Override
        public void onPcmData(byte[] pcm,int size) {
        }
        @Override
        public void endPlay() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playImageView != null) {
                        is_uav_music_playing = -1;
                        stopMusic(is_uav_music_playing);
                    }
                }
            });
        }
    };

}
