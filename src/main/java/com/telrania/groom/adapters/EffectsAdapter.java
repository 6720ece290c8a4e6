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
    private int selectedPosition;
    private final LayoutInflater inflater;
    private int[] effectIcons = {};

    public EffectsAdapter(LayoutInflater inflater, EffectClickListener listener, int selectedPosition) {
        this.inflater = inflater;
        this.listener = listener;
        this.selectedPosition = selectedPosition;
    }

    private void onEffectClick(EffectViewHolder holder, View view) {
        listener.onRvEffectsClick(holder.getAdapterPosition());
        selectedPosition = holder.getAdapterPosition();
        notifyDataSetChanged();
    }

    public EffectViewHolder createEffectViewHolder(ViewGroup parent, int viewType) {
        return new EffectViewHolder(inflater.inflate(R.layout.item_effects, parent, false));
    }

    public void bindEffect(EffectViewHolder holder, int position) {
        holder.effectImage.setImageResource(effectIcons[position]);
        holder.effectImage.setOnClickListener(view -> onEffectClick(holder, view));

        if(selectedPosition == position) {
            holder.effectImage.setImageResource(position == 0 ? R.drawable.icon_effect_tick_transperent : R.drawable.icon_effect_tick);
        }
    }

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
            effectImage = (CircleImageView) itemView.findViewById(R.id.civ_effects);
        }
    }
}
