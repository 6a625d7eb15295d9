/*
 * Builds the answer list for one question: each row's typeName entry is matched against a slice of
 * Configure.FIELDNAME to pick its title from the title_answer array and how its content is shown.
 * Rows are bound through ViewHolder_Lv_Answers, which is handed text, a video or audio address, or
 * the related-answer list. refreshData swaps all three lists, stops any audio and video, and
 * redraws. typeName and content are read at the same index, so they must stay the same length.
 */
package com.king.syntraining.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.king.syntraining.R;
import com.king.syntraining.util.AudioPlayer;
import com.king.syntraining.util.Configure;
import com.king.syntraining.util.VideoPlayer;

import java.util.ArrayList;

public class Adapter_Lv_Answer extends BaseAdapter {

    private LayoutInflater mInflater;
    //规定题型数据的集合
    private ArrayList<String> typeName;
    // 规定题型数据对应的内容
    private ArrayList<String> content;
    //关联答案的地址集合
    private ArrayList<String> list_related;

    private Activity activity;

    /**
     * Read in step with FIELDNAME from index 5 onward, so it needs at least 14 entries.
     */
    private String[] titles;

    private final String Tag = "Adapter_lv_answer";


    public Adapter_Lv_Answer(Activity activity, ArrayList<String> typeName, ArrayList<String> content, ArrayList<String> list_related) {
        mInflater = activity.getLayoutInflater();
        this.typeName = typeName;
        this.content = content;
        this.list_related = list_related;
        this.activity = activity;
        titles = activity.getResources().getStringArray(R.array.title_answer);

    }


    @Override
    public int getCount() {
        // The row count follows typeName; content is read at the same position.
        return typeName.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // A fresh row and holder are made on every call and convertView is not reused, so no
            // state carries over from an earlier row.
            convertView = mInflater.inflate(R.layout.item_lv_answer, parent, false);
            ViewHolder_Lv_Answers holder = new ViewHolder_Lv_Answers(activity, convertView);
            //答案过滤显示
            for (int i = 0; i < 14; i++) {
                if (typeName.get(position).equals(Configure.FIELDNAME[i + 5])) {
                    holder.setTitle(titles[i]);
                    switch (i) {
                        case 9:// 关联答案
                            holder.setRelatedAnswer(list_related);
                            break;
                        case 11:// 视频
                            Log.e("Adapter_lv_Answer", "视频：" + content.get(position));
                            if (content.get(position) != null)
                                holder.setVideo(content.get(position));
                            break;
                        case 12:// 音频
                            Log.e("Adapter_lv_Answer", "音频：" + content.get(position));
                            // A null audio or video address leaves its row unset.
                            if (content.get(position) != null)
                                holder.setAudio(content.get(position));
                            break;
                        default:// 其他字符串类型答案
                            holder.setContent(content.get(position));
                            break;
                    }
                }
            }

        } catch (Exception e) {
            // An out-of-range index or any holder failure is printed, and the row is returned as
            // far as it was filled.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * 刷新内容
     */
    public void refreshData(ArrayList<String> typeName, ArrayList<String> content, ArrayList<String> list_related) {
        this.typeName = typeName;
        this.content = content;
        this.list_related = list_related;
        // The players are stopped before the rows are redrawn, so playback from the previous
        // question does not continue.
        AudioPlayer.stopPlayer();
        VideoPlayer.stopPlayer();
        notifyDataSetChanged();
    }

}
