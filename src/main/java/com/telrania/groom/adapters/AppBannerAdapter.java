/*
 * Shows a list of promotional banners, each with an icon, a large image and a name loaded from the
 * BannerItem list. Tapping a banner passes that item's package id to the BannerClickListener's
 * openPlayStore. The RecyclerView overrides only call into the typed create and bind methods.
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
import com.telrania.groom.models.BannerItem;
import com.telrania.groom.listeners.BannerClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AppBannerAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private ArrayList<BannerItem> banners;
    private Context context;
    private BannerClickListener clickListener;

    public AppBannerAdapter(LayoutInflater inflater, ArrayList<BannerItem> banners, Context context, BannerClickListener clickListener) {
        this.inflater = inflater;
        this.banners = banners;
        this.context = context;
        this.clickListener = clickListener;
    }

    public BannerViewHolder createBannerViewHolder(ViewGroup parent, int viewType) {
        return new BannerViewHolder(inflater.inflate(R.layout.item_app_banner, parent, false));
    }

    /**
     * getItemCount returns the list size, so with an empty list this is never called; the size
     * check adds a second guard. Picasso loads both images asynchronously into the holder's views,
     * and the name shown comes from getPackageName.
     */
    public void bindBanner(BannerViewHolder holder, int position) {
        if(banners.size() > 0) {
            Picasso.with(context).load(banners.get(position).getIconUrl()).into(holder.iconView);
            Picasso.with(context).load(banners.get(position).getImageUrl()).into(holder.bannerImage);
            holder.nameView.setText(banners.get(position).getPackageName());

            // The item is looked up by getAdapterPosition when the click happens, not by the
            // position it was bound with, so a recycled or moved holder still resolves to the item
            // it currently shows.
            holder.bannerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String packageId = banners.get(holder.getAdapterPosition()).getPackageId();
                    clickListener.openPlayStore(packageId);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    /**
     * RecyclerView hands over a generic holder; the cast is valid because onCreateViewHolder only
     * ever creates BannerViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBanner((BannerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBannerViewHolder(parent, viewType);
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout bannerLayout;
        private ImageView iconView;
        private ImageView bannerImage;
        TextView nameView;

        BannerViewHolder(View itemView) {
            super(itemView);
            bannerLayout = itemView.findViewById(R.id.llBanner);
            iconView = itemView.findViewById(R.id.ivIcon);
            bannerImage = itemView.findViewById(R.id.ivBanner);
            nameView = itemView.findViewById(R.id.tvBannerName);
        }
    }
}
