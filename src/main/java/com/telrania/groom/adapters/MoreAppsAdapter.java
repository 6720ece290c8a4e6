/*
 * Lists other apps, each with an icon loaded through Picasso and a name, inside a row layout
 * chosen by the caller. A tap looks up the app's URL and hands it to the ExitAppClickListener,
 * which in PreviewActivity opens it with ACTION_VIEW. The RecyclerView overrides delegate to the
 * typed create and bind methods.
 */
package com.telrania.groom.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrania.groom.R;
import com.telrania.groom.models.ExitApp;
import com.telrania.groom.listeners.ExitAppClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MoreAppsAdapter extends RecyclerView.Adapter {

    /**
     * Row layout resource supplied by the caller; it must contain llExit, ivExit and tvExit,
     * because the view holder looks up those ids.
     */
    private int layoutId;
    private LayoutInflater inflater;
    private ArrayList<ExitApp> apps;
    private Context context;
    private ExitAppClickListener listener;

    public MoreAppsAdapter(LayoutInflater inflater, int layoutId, ArrayList<ExitApp> apps, Context context, ExitAppClickListener listener) {
        this.inflater = inflater;
        this.layoutId = layoutId;
        this.apps = apps;
        this.context = context;
        this.listener = listener;
    }

    public MoreAppViewHolder createAppViewHolder(ViewGroup parent, int viewType) {
        return new MoreAppViewHolder(inflater.inflate(layoutId, parent, false));
    }

    /**
     * With an empty list getItemCount is 0 and this is never reached, so the size check is an
     * extra guard. The click handler reads getAdapterPosition at tap time, so it uses whatever app
     * the holder currently shows, not the bind-time position.
     */
    public void bindApp(MoreAppViewHolder holder, int position) {
        if (apps.size() > 0) {
            Picasso.with(context).load(apps.get(position).getIconUrl()).into(holder.appIcon);
            holder.appName.setText(apps.get(position).getName());

            holder.appLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = apps.get(holder.getAdapterPosition()).getAppUrl();
                    listener.openUrl(url);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * The cast holds because onCreateViewHolder only creates MoreAppViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindApp((MoreAppViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppViewHolder(parent, viewType);
    }

    class MoreAppViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout appLayout;
        private ImageView appIcon;
        private TextView appName;

        MoreAppViewHolder(View itemView) {
            super(itemView);
            appLayout = itemView.findViewById(R.id.llExit);
            appIcon = itemView.findViewById(R.id.ivExit);
            appName = itemView.findViewById(R.id.tvExit);
        }
    }
}
