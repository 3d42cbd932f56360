/*
 * Lists photo effects as tappable thumbnails with names and reports the chosen GPUImage filter to
 * an EffectClickListener. Three parallel arrays drive it. The icons and names have 25 entries
 * each, one per row. The filter types have only 24, because row 0 is "None" and maps to a
 * pass-through filter, while row n maps to mArrFilters[n - 1]. mPos remembers the selected row,
 * and every bind gives that row the selected border and every other row the plain one.
 */
package com.telrania.waterCity.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.waterCity.R;
import com.telrania.waterCity.interfaces.EffectClickListener;
import com.telrania.waterCity.utils.GPUImageFilterTools;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class RvEffectsAdapter extends RecyclerView.Adapter<RvEffectsAdapter.ViewHolder> {

    private Context mContext;

    /**
     * The row count comes from this array, so the names array must keep the same length and order.
     */
    private int[] mArrFilterIcons = {R.drawable.btn_noeffect, R.drawable.img_effect_01, R.drawable.img_effect_02, R.drawable.img_effect_03, R.drawable.img_effect_04, R.drawable.img_effect_05, R.drawable.img_effect_06, R.drawable.img_effect_07, R.drawable.img_effect_08, R.drawable.img_effect_09, R.drawable.img_effect_10, R.drawable.img_effect_11, R.drawable.img_effect_12, R.drawable.img_effect_13, R.drawable.img_effect_14, R.drawable.img_effect_15, R.drawable.img_effect_16, R.drawable.img_effect_17, R.drawable.img_effect_18, R.drawable.img_effect_19, R.drawable.img_effect_20, R.drawable.img_effect_21, R.drawable.img_effect_22, R.drawable.img_effect_23, R.drawable.img_effect_24};
    private String[] mArrFilterNames = {"None", "Aimei", "Danhuang", "Danlan", "Fugu", "Gaoleng", "Huijiu", "Jiaopian", "Keai", "Lomo", "Moren", "NuanXin", "Qingxin", "Rixi", "Wennuan", "Curves1", "Curves2", "Curves3", "Aqua", "Arrow", "Berry", "Green", "Mixed", "Yellow", "Zebra"};


    /**
     * One entry shorter than the icons and offset by one: e.g. row 3, "Danlan", uses index 2,
     * ACV_DANLAN.
     */
    private GPUImageFilterTools.FilterType[] mArrFilters = {GPUImageFilterTools.FilterType.ACV_AIMEI, GPUImageFilterTools.FilterType.ACV_DANHUANG, GPUImageFilterTools.FilterType.ACV_DANLAN, GPUImageFilterTools.FilterType.ACV_FUGU, GPUImageFilterTools.FilterType.ACV_GAOLENG, GPUImageFilterTools.FilterType.ACV_HUAIJIU, GPUImageFilterTools.FilterType.ACV_JIAOPIAN, GPUImageFilterTools.FilterType.ACV_KEAI, GPUImageFilterTools.FilterType.ACV_LOMO, GPUImageFilterTools.FilterType.ACV_MORENJIAQIANG, GPUImageFilterTools.FilterType.ACV_NUANXIN, GPUImageFilterTools.FilterType.ACV_QINGXIN, GPUImageFilterTools.FilterType.ACV_RIXI, GPUImageFilterTools.FilterType.ACV_WENNUAN, GPUImageFilterTools.FilterType.ACV_CURVES01, GPUImageFilterTools.FilterType.ACV_CURVES02, GPUImageFilterTools.FilterType.ACV_CURVES03, GPUImageFilterTools.FilterType.ACV_AQUA, GPUImageFilterTools.FilterType.ACV_ARROW, GPUImageFilterTools.FilterType.AV_BERRY, GPUImageFilterTools.FilterType.ACV_GREEN, GPUImageFilterTools.FilterType.ACV_MIXED, GPUImageFilterTools.FilterType.ACV_YELLOW, GPUImageFilterTools.FilterType.ACV_ZEEBRA};

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mItemImg;
        private TextView mItemTv;
        private RelativeLayout mItemRl;

        ViewHolder(View itemView) {
            super(itemView);

            mItemImg = itemView.findViewById(R.id.item_effect_iv);
            mItemTv = itemView.findViewById(R.id.item_effect_tv);
            mItemRl = itemView.findViewById(R.id.item_effect_rl);
        }
    }

    /**
     * Selected row; it starts at 0, so "None" is highlighted until the first tap.
     */
    private int mPos;
    /**
     * Last filter sent to the listener; it starts as the identity filter made from the no-filter
     * shaders.
     */
    private GPUImageFilter mFilter;
    private EffectClickListener mEffectClickListener;

    public RvEffectsAdapter(Context context, EffectClickListener effectClickListener) {
        mContext = context;

        mFilter = new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageFilter.NO_FILTER_FRAGMENT_SHADER);

        mEffectClickListener = effectClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_effect, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        try {
            // position indexes the arrays directly, so it must be below 25; an out-of-range index
            // is caught and printed below.
            holder.mItemImg.setBackgroundResource(mArrFilterIcons[position]);
            holder.mItemTv.setText(mArrFilterNames[position]);

            // Only the thumbnail image handles taps, not the whole row.
            holder.mItemImg.setOnClickListener(view -> {

                if (holder.getAdapterPosition() >= 0) {

                    // A new filter object is created on every tap, including a new pass-through
                    // filter for row 0.
                    mFilter = holder.getAdapterPosition()==0 ? new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER,
                            GPUImageFilter.NO_FILTER_FRAGMENT_SHADER) : GPUImageFilterTools.createFilterForType(mContext, mArrFilters[holder.getAdapterPosition() - 1]);

                    // The listener receives the filter before the highlight moves.
                    mEffectClickListener.onEffectClicked(mFilter);

                    mPos = holder.getAdapterPosition();

                    // Rebinds every row, so the old selection loses its border and the new one
                    // gains it.
                    notifyDataSetChanged();
                }
            });

            // Runs on every bind, outside the click handler, so recycled rows also get the correct
            // border.
            if (mPos == position) {
                holder.mItemRl.setBackgroundResource(R.drawable.selected_border);
            } else {
                holder.mItemRl.setBackgroundResource(R.drawable.border);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mArrFilterIcons.length;
    }
}
