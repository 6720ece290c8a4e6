/*
 * Displays a fixed strip of 25 effect thumbnails and marks the selected one with a tick. A tap
 * reports the position to the EffectClickListener, stores it as the new selection and redraws
 * every item, so only one tick appears at a time. The initial selection comes from the
 * constructor.
 */
package com.telrania.groom.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrania.groom.R;
import com.telrania.groom.listeners.EffectClickListener;
import com.telrania.groom.view.CircleImageView;

public class EffectsAdapter extends RecyclerView.Adapter {

    private final EffectClickListener listener;
    /**
     * Index into effectIcons of the item that shows a tick instead of its thumbnail.
     */
    private int selectedPosition;
    private final LayoutInflater inflater;
    // none (the pass-through filter), then one per FilterFactory type in BackgroundsActivity's effectFilters order
    private int[] effectIcons = {
            R.drawable.icon_none, R.drawable.icon_effect_fugu, R.drawable.icon_effect_danhuang,
            R.drawable.icon_effect_danlan, R.drawable.icon_effect_aimei, R.drawable.icon_effect_gaoleng,
            R.drawable.icon_effect_huaijiu, R.drawable.icon_effect_jiaopian, R.drawable.icon_effect_keai,
            R.drawable.icon_effect_lomo, R.drawable.icon_effect_morenjiaqiang, R.drawable.icon_effect_nuanxin,
            R.drawable.icon_effect_qingxin, R.drawable.icon_effect_rixi, R.drawable.icon_effect_wennuan,
            R.drawable.icon_effect_curves01, R.drawable.icon_effect_curves02, R.drawable.icon_effect_curves03,
            R.drawable.icon_effect_aqua, R.drawable.icon_effect_arrow, R.drawable.icon_effect_berry,
            R.drawable.icon_effect_green, R.drawable.icon_effect_mixed, R.drawable.icon_effect_yellow,
            R.drawable.icon_effect_zeebra
    };

    public EffectsAdapter(LayoutInflater inflater, EffectClickListener listener, int selectedPosition) {
        this.inflater = inflater;
        this.listener = listener;
        this.selectedPosition = selectedPosition;
    }

    /**
     * The listener gets the new position before selectedPosition changes. notifyDataSetChanged
     * then rebinds all items, which clears the tick on the previous selection and draws it on the
     * new one.
     */
    private void onEffectClick(EffectViewHolder holder, View view) {
        listener.onRvEffectsClick(holder.getAdapterPosition());
        selectedPosition = holder.getAdapterPosition();
        notifyDataSetChanged();
    }

    public EffectViewHolder createEffectViewHolder(ViewGroup parent, int viewType) {
        return new EffectViewHolder(inflater.inflate(R.layout.item_effects, parent, false));
    }

    /**
     * The thumbnail is set first and then replaced for the selected item. Index 0 gets the
     * transparent tick and the others get the normal tick; with selectedPosition 3, item 3 shows
     * icon_effect_tick instead of icon_effect_danlan.
     */
    public void bindEffect(EffectViewHolder holder, int position) {
        holder.effectImage.setImageResource(effectIcons[position]);
        holder.effectImage.setOnClickListener(view -> onEffectClick(holder, view));

        if(selectedPosition == position) {
            holder.effectImage.setImageResource(position == 0 ? R.drawable.icon_effect_tick_transperent : R.drawable.icon_effect_tick);
        }
    }

    /**
     * The item count is the length of the icon array, 25, so adding an icon adds an item.
     */
    @Override
    public int getItemCount() {
        return effectIcons.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEffect((EffectViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEffectViewHolder(parent, viewType);
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView effectImage;

        EffectViewHolder(View itemView) {
            super(itemView);
            effectImage = itemView.findViewById(R.id.civ_effects);
        }
    }
}
