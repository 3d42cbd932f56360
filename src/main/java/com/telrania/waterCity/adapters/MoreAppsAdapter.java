/*
 * Shows a list of app entries in a RecyclerView, one app_row_layout row each, with the icon loaded
 * by Picasso and the app name as text. Tapping a row parses the entry's app id as a Uri and starts
 * an ACTION_VIEW activity for it. The tap only opens something when an installed app handles that
 * URI; otherwise the ActivityNotFoundException is printed and ignored.
 */
package com.telrania.waterCity.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.waterCity.R;
import com.telrania.waterCity.pojos.MoreAppPOJO;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public final class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.ViewHolder> {
    /**
     * Kept by reference, not copied; the row count follows this list's size.
     */
    private final ArrayList<MoreAppPOJO> mAlMoreApps;
    private Context mContext;

    public MoreAppsAdapter(Context mContext, ArrayList<MoreAppPOJO> mAlMoreApps) {
        this.mContext = mContext;
        this.mAlMoreApps = mAlMoreApps;
    }

    @Override
    public int getItemCount() {
        return this.mAlMoreApps.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // Any failure while binding, such as an out-of-range position, is printed and leaves the
        // row as it was.
        try {
            if (this.mAlMoreApps.size() > 0) {
                Picasso.get().load(this.mAlMoreApps.get(holder.getAdapterPosition()).getAppiconImage()).into(holder.getItemAppIcon());
                MoreAppPOJO app = this.mAlMoreApps.get(holder.getAdapterPosition());
                holder.getItemAppName().setText(app.getAppName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        // A holder that is no longer bound to an item reports NO_POSITION (-1), so
                        // taps on it are ignored instead of indexing the list with -1.
                        if (holder.getAdapterPosition() >= 0) {
                            try {
                                // The entry is looked up again at click time, so the tap uses the
                                // row's current position rather than the one it had at bind time.
                                MoreAppPOJO app = mAlMoreApps.get(holder.getAdapterPosition());
                                String appId = app.getAppId();
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(appId));
                                ContextCompat.startActivity(mContext, intent, null);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.app_row_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Caches the icon and name views once per row, so binding does not search the layout again.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mItemAppIcon;
        private final TextView mItemAppName;

        public ViewHolder(View view) {
            super(view);
            this.mItemAppIcon = view.findViewById(R.id.appicon);
            this.mItemAppName = view.findViewById(R.id.apptext);
        }

        public final ImageView getItemAppIcon() {
            return this.mItemAppIcon;
        }

        public final TextView getItemAppName() {
            return this.mItemAppName;
        }
    }
}
